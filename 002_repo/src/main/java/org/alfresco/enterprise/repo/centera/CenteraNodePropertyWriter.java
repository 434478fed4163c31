package org.alfresco.enterprise.repo.centera;

import com.garvonor.fplibrary.FPClip;
import com.garvonor.fplibrary.FPLibraryException;
import com.garvonor.fplibrary.FPTag;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;

import org.alfresco.enterprise.repo.content.centera.AbstractCenteraFPClipWriter;
import org.alfresco.service.cmr.repository.MLText;
import org.alfresco.service.cmr.repository.NodeRef;
import org.alfresco.service.cmr.repository.NodeService;
import org.alfresco.service.cmr.repository.Path;
import org.alfresco.service.cmr.repository.datatype.DefaultTypeConverter;
import org.alfresco.service.cmr.repository.datatype.TypeConversionException;
import org.alfresco.service.descriptor.Descriptor;
import org.alfresco.service.descriptor.DescriptorService;
import org.alfresco.service.namespace.NamespaceService;
import org.alfresco.service.namespace.QName;
import org.alfresco.util.PropertyCheck;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.context.ApplicationEvent;
import org.springframework.util.PropertyPlaceholderHelper;

/**
 * Associates configured global and node properties with the Centera
 * FPClip.
 * 
 */
public class CenteraNodePropertyWriter extends AbstractCenteraFPClipWriter
{
    public static final String CENTERA_PROP_GLOBAL_PROPERTIES = "xam.archive.global-properties";
    public static final String CENTERA_PROP_NODE_PROPERTIES = "xam.archive.node-properties";
    public static final String CENTERA_PROP_APP_VENDOR = "xam.archive.app.vendor";
    public static final String CENTERA_PROP_APP_NAME = "xam.archive.app.name";
    public static final String CENTERA_PROP_APP_VERSION = "xam.archive.app.version";
    public static final String CENTERA_PROP_NODE_REF = "sys:ref";
    public static final String CENTERA_PROP_NODE_PATH = "sys:path";
    /**
     * Listing this QName among the node properties to write turns on the path attribute in
     * fpClipCreated.
     */
    public static final QName CENTERA_PROP_NODE_PATH_QNAME = QName.createQName(NamespaceService.SYSTEM_MODEL_1_0_URI, "path");
    
    private static Log logger = LogFactory.getLog(CenteraNodePropertyWriter.class);
    
    private NamespaceService namespaceService;
    private NodeService nodeService;
    private DescriptorService descriptorService;
    
    private Properties globalPropertiesRaw;
    private String globalPropertiesPrefix;
    /**
     * Built in onBootstrap from the raw properties and copied for each clip; null until bootstrap.
     */
    private Map<String, String> globalProperties;
    /**
     * Names of global properties to keep and node properties to read. A name given twice is stored
     * once.
     */
    private Set<String> extractGlobal = new HashSet<String>(13);
    private Set<QName> extractNode = new HashSet<QName>(13);
    private String nodePropertiesPrefix;

    /**
     * Required to convert strings to QNames
     * 
     * @param namespaceService the repository namespace service
     */
    public void setNamespaceService(NamespaceService namespaceService)
    {
        this.namespaceService = namespaceService;
    }

    /**
     * Required to get properties of a node
     * 
     * @param nodeService the repository node service
     */
    public void setNodeService(NodeService nodeService)
    {
        this.nodeService = nodeService;
    }

    /**
     * The descriptor can provide the repository name
     * and version information.
     * 
     * @param descriptorService the repository descriptor
     */
    public void setDescriptorService(DescriptorService descriptorService)
    {
        this.descriptorService = descriptorService;
    }

    /**
     * Global key-value constants retriever.
     * 
     * @param globalProperties the globally set constants
     * @see #globalProperties
     */
    public void setGlobalProperties(Properties globalProperties)
    {
        this.globalPropertiesRaw = globalProperties;
    }

    /**
     * Prefix all the global property names with this value.  Will not be used
     * if it is is invalid.
     * 
     * @param globalPropertiesPrefix a string prefix for global properties
     * @see PropertyCheck#isValidPropertyString(Object)
     */
    public void setGlobalPropertiesPrefix(String globalPropertiesPrefix)
    {
        // An invalid prefix is ignored and leaves the field unset, which the mandatory check in
        // onBootstrap then reports.
        if (PropertyCheck.isValidPropertyString(globalPropertiesPrefix))
        {
            this.globalPropertiesPrefix = globalPropertiesPrefix;
        }
    }

    /**
     * Specify global properties to write.  The entries are specified as a comma-
     * separated string.  If the list is empty, then nothing will be extracted
     * and written.
     * 
     * @param globalPropsCommaSeparated comma-separated list of {@link #setGlobalProperties(Properties) global properties}
     */
    public void setGlobalPropertiesToWrite(String globalPropsCommaSeparated)
    {
        if (!PropertyCheck.isValidPropertyString(globalPropsCommaSeparated))
            return;
        
        // Tokens are trimmed, and the tokenizer skips empty tokens between adjacent commas, so
        // "a,,b" yields a and b. Names are added to any already set.
        StringTokenizer tokenizer = new StringTokenizer(globalPropsCommaSeparated, ",");
        while (tokenizer.hasMoreTokens())
        {
            String propName = tokenizer.nextToken().trim();
            extractGlobal .add(propName);
        }
    }
    
    /**
     * The list of node properties to extract.  Each name is specified as a
     * QName string.  If this list is empty, then no extraction will be done.
     * 
     * @param nodePropsCommaSeparated comma-separated list of property names
     */
    public void setNodePropertiesToWrite(String nodePropsCommaSeparated)
    {
        if (!PropertyCheck.isValidPropertyString(nodePropsCommaSeparated))
            return;
            
        StringTokenizer tokenizer = new StringTokenizer(nodePropsCommaSeparated, ",");
        while (tokenizer.hasMoreTokens())
        {
            String propName = tokenizer.nextToken().trim();
            // Prefixed names are resolved here, when the setter runs, not at bootstrap.
            QName propQName = QName.createQName(propName, namespaceService);
            extractNode.add(propQName);
        }
    }
    
    /**
     * Prefix all the extracted node properties with this key string.
     * 
     * @param nodePropertiesPrefix a string prefix for node properties
     * @see PropertyCheck#isValidPropertyString(Object)
     */
    public void setNodePropertiesPrefix(String nodePropertiesPrefix)
    {
        if (!PropertyCheck.isValidPropertyString(nodePropertiesPrefix))
            return;
        
        this.nodePropertiesPrefix = nodePropertiesPrefix;
    }
    
    @Override
    protected void onBootstrap(ApplicationEvent event)
    {
        super.onBootstrap(event);
        
        PropertyCheck.mandatory(this, "namespaceService", namespaceService);
        PropertyCheck.mandatory(this, "nodeService", nodeService);
        PropertyCheck.mandatory(this, "descriptorService", descriptorService);
        PropertyCheck.mandatory(this, "globalProperties", globalPropertiesRaw);
        PropertyCheck.mandatory(this, "globalPropertiesPrefix", globalPropertiesPrefix);
        PropertyCheck.mandatory(this, "nodePropertiesPrefix", nodePropertiesPrefix);
        
        // Keep the raw copy and resolve placeholders in the string values
        // against the raw properties.
        globalProperties = new HashMap<String, String>(globalPropertiesRaw.size());
        // Each value is resolved against the raw properties: with raw entries a=x and b=${a}-y, b
        // becomes x-y. Keys and values must be strings for the casts below.
        PropertyPlaceholderHelper propHelper = new PropertyPlaceholderHelper("${", "}", "", true);
        for (Map.Entry<Object, Object> entry : globalPropertiesRaw.entrySet())
        {
            String key = (String) entry.getKey();
            String value = (String) entry.getValue();
            value = propHelper.replacePlaceholders(value, globalPropertiesRaw);
            globalProperties.put(key, value);
        }
        
        // Add descriptor information, if required
        Descriptor appDescriptor = descriptorService.getCurrentRepositoryDescriptor();
        // Vendor, name and version get defaults only when missing or invalid. They are added
        // before the filter below, so they are written only if listed in
        // setGlobalPropertiesToWrite; with an empty list no global property is written at all.
        if (!PropertyCheck.isValidPropertyString(globalProperties.get(CenteraNodePropertyWriter.CENTERA_PROP_APP_VENDOR)))
        {
            globalProperties.put(CenteraNodePropertyWriter.CENTERA_PROP_APP_VENDOR, "Alfresco Software");
        }
        if (!PropertyCheck.isValidPropertyString(globalProperties.get(CenteraNodePropertyWriter.CENTERA_PROP_APP_NAME)))
        {
            globalProperties.put(CenteraNodePropertyWriter.CENTERA_PROP_APP_NAME, appDescriptor.getName());
        }
        if (!PropertyCheck.isValidPropertyString(globalProperties.get(CenteraNodePropertyWriter.CENTERA_PROP_APP_VERSION)))
        {
            globalProperties.put(CenteraNodePropertyWriter.CENTERA_PROP_APP_VERSION, appDescriptor.getVersion());
        }
        // Retain only the entries that we want to write
        globalProperties.keySet().retainAll(extractGlobal);
        
        // Report
        if (logger.isDebugEnabled())
        {
            logger.debug("Registered to write properties: \n" +
                    "   Global properties: " + globalProperties + "\n" +
                    "   Node properties: " + extractNode);
        }
    }

    /**
     * Sets the following FPTag-Attribute pairs on the clip:
     * <ol>
     *   <li>Global properties ({@link #setGlobalProperties(Properties)})</li>
     *   <li>{@link CenteraNodePropertyWriter#CENTERA_PROP_NODE_PATH} (if extracted)</li>
     *   <li>{@link CenteraNodePropertyWriter#CENTERA_PROP_NODE_REF}</li>
     *   <li>Node properties ({@link #setNodePropertiesToWrite(String)})</li>
     * </ol>
     * For each of the above, the tag name is prefixed, where required, with the values
     * specified for {@link #setGlobalPropertiesPrefix(String) global} and/or
     * {@link #setNodePropertiesPrefix(String) node} properties.
     */
    @Override
    public void fpClipCreated(NodeRef nodeRef, FPClip clip) throws FPLibraryException
    {
        // The properties that we wish to apply to the document
        Map<String, String> propsNoPrefix = new HashMap<String, String>(globalProperties);
        // Sets the path on the node if required.
        if (extractNode.contains(CENTERA_PROP_NODE_PATH_QNAME))
        {
            Path path = nodeService.getPath(nodeRef);
            String pathStr = path.toPrefixString(namespaceService);
            // Keep only the last 512 characters if it is too long
            int pathLen = pathStr.length();
            // A 600-character path keeps its last 512 characters, indexes 88 to 599.
            if (pathLen > 512)
            {
                pathStr = pathStr.substring(pathLen-512, pathLen);
            }
            propsNoPrefix.put(nodePropertiesPrefix + CenteraNodePropertyWriter.CENTERA_PROP_NODE_PATH, pathStr);
        }
        // Add the node ref
        propsNoPrefix.put(nodePropertiesPrefix + CenteraNodePropertyWriter.CENTERA_PROP_NODE_REF, nodeRef.toString());
        // Get the registered properties for the node
        Map<QName, Serializable> nodeProps = nodeService.getProperties(nodeRef);
        // Keep only those that we require
        nodeProps.keySet().retainAll(extractNode);
        // Node properties are put after the global ones, the path and the node reference, so a
        // node key equal to one of those replaces it. Null values, empty strings and values the
        // converter rejects are left out.
        for (Map.Entry<QName, Serializable> entry : nodeProps.entrySet())
        {
            QName key = entry.getKey();
            String keyStr = nodePropertiesPrefix + key.toPrefixString(namespaceService);
            Serializable value = entry.getValue();
            // If null, then just skip
            if (value == null)
                continue;
            // Convert to a string if possible
            try
            {
                String valueStr = null;
                if (value instanceof MLText)
                {
                    // MLText serializes with a useful format
                    valueStr = value.toString();
                }
                else
                {
                    valueStr = DefaultTypeConverter.INSTANCE.convert(String.class, value).toString();
                }
                if (valueStr != null && !valueStr.isEmpty())
                {
                    propsNoPrefix.put(keyStr, valueStr);
                }
            }
            catch (TypeConversionException e)
            {
                // Ignore since this is only a best-effort 'extra' data write
                // If a property isn't convertible, then we just skip it
            }
        }
        // Now add prefixes to the keys
        Map<String, String> props = new HashMap<String, String>(propsNoPrefix.size()*2);
        // Every key, global or node, receives the global prefix, so node keys carry both. With
        // prefixes g. and n. the node reference is written as g.n.sys:ref. The doubled capacity
        // keeps the map from resizing.
        for (Map.Entry<String, String> entry : propsNoPrefix.entrySet())
        {
            String newKey = globalPropertiesPrefix + entry.getKey();
            props.put(newKey, entry.getValue());
        }
        
        // Finally write the properties to Centera
        writeFPClipProperties(clip, props);
        if (logger.isDebugEnabled())
        {
            logger.debug("\n" +
                    "Wrote Centera FPClip properties: \n" +
                    "   FPClip:  " + clip + "\n" +
                    "   Props: " + props);
        }
    }

    /**
     * Only logs; nothing is written when the clip is closed.
     */
    @Override
    public void fpClipClosed(NodeRef nodeRef, FPClip fpClip, String clipID) throws FPLibraryException
    {
        if (logger.isDebugEnabled())
        {
            logger.debug("\n" +
                    "Closed Centera FPClip: \n" +
                    "   FPClip:  " + fpClip + "\n" +
                    "   ClipID:  " + clipID);
        }
    }

    /**
     * Each attribute gets its own open and close of the tags.
     */
    private void writeFPClipProperties(FPClip clip, Map<String, String> fieldValues) throws FPLibraryException
    {
        for (Map.Entry<String, String> fieldValue : fieldValues.entrySet())
        {
            String field = fieldValue.getKey();
            String value = fieldValue.getValue();
            writeFPClipProperty(clip, field, value);
        }
    }

    /**
     * Write a single attribute to a Centera FPClip
     *
     * @param fpClip the Centera FPClip
     * @param field the field to write
     * @param value the value that the attribute should receive
     * @throws FPLibraryException
     */
    private void writeFPClipProperty(FPClip fpClip, String field, String value) throws FPLibraryException
    {
        // Attributes go on the first child of the top tag, not on the top tag itself, so the clip
        // must already have that child. Both tags are closed after each attribute and fetched
        // again for the next one.
        FPTag topTag = fpClip.getTopTag();
        FPTag attributeTag = topTag.getFirstChild();
        attributeTag.setAttribute(field, value);
        attributeTag.Close();
        topTag.Close();
        
        if (logger.isDebugEnabled())
        {
            logger.debug("Added property to Centera: \n" +
                    "   FPClip:  " + fpClip + "\n" +
                    "   Field: " + field + "\n" +
                    "   Value: " + value);
        }
    }
}
