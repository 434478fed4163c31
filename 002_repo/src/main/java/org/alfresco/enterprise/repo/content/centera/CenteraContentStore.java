package org.alfresco.enterprise.repo.content.centera;

import com.garvonor.fplibrary.FPClip;
import com.garvonor.fplibrary.FPLibraryConstants;
import com.garvonor.fplibrary.FPLibraryException;
import com.garvonor.fplibrary.FPPool;
import com.garvonor.fplibrary.FPTag;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.alfresco.enterprise.repo.centera.CenteraConnectionComponent;
import org.alfresco.model.ContentModel;
import org.alfresco.repo.content.AbstractContentStore;
import org.alfresco.repo.content.ContentContext;
import org.alfresco.repo.content.NodeContentContext;
import org.alfresco.repo.content.UnsupportedContentUrlException;
import org.alfresco.service.cmr.repository.ContentIOException;
import org.alfresco.service.cmr.repository.ContentReader;
import org.alfresco.service.cmr.repository.ContentWriter;
import org.alfresco.service.cmr.repository.NodeRef;
import org.alfresco.service.namespace.NamespaceService;
import org.alfresco.util.ISO8601DateFormat;
import org.alfresco.util.Pair;
import org.alfresco.util.PropertyCheck;
import org.apache.commons.codec.binary.Base64;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Content storage facility using a Centera pool provided by the configured
 * {@link CenteraConnectionComponent}.
 * <p>
 * The URL scheme for the centera provider is: <br/>
 * <tt>centera://&lt;clipID&gt;</tt> <br/>
 * 
 */
public class CenteraContentStore extends AbstractContentStore
{
    public static final String CENTERA_STORE_PROTOCOL = "centera";
    /**
     * URLs with this older scheme are still accepted. Their id is decoded into a clip ID and the
     * URL is rewritten to the centera scheme.
     */
    public static final String OLD_XAM_STORE_PROTOCOL = "xam";
    
    /**
     * This attribute holds a time in milliseconds. The reader takes it from the top tag, and
     * delete takes it from the first child tag.
     */
    public static final String CENTERA_MODIFIED_DATE = "modified-date";
    
    private static final Log logger = LogFactory.getLog(CenteraContentStore.class);
    private CenteraConnectionComponent centeraConnection;
    private String contentFieldName;
    private boolean readOnly;
    private String globalPropertiesPrefix;
    private String nodePropertiesPrefix;
    private NamespaceService namespaceService;

    /**
     * Sets the prefix which is used to prepend all global properties of a node 
     * with for tagging metatdata.
     * 
     * @param globalPropertiesPrefix [eg. com.alfresco] which gets prefixed to [nodePropertiesPrefix]
     * @see CenteraContentStore#globalPropertiesPrefix
     */
    public void setGlobalPropertiesPrefix(String globalPropertiesPrefix)
    {
        // Invalid values are ignored, so the earlier value stays. The initial value is null.
        if (PropertyCheck.isValidPropertyString(globalPropertiesPrefix))
        {
            this.globalPropertiesPrefix =  globalPropertiesPrefix;
        }
    }

    /**
     * Sets the prefix which is used to prepend all node properties for a node 
     * with for tagging metatdata.
     * 
     * @param nodePropertiesPrefix [eg. Alfresco:] which gets prefixed the [globalPropertiesPrefix]
     * @see CenteraContentStore#globalPropertiesPrefix
     */
    public void setNodePropertiesPrefix(String nodePropertiesPrefix)
    {
        if (PropertyCheck.isValidPropertyString(nodePropertiesPrefix))
        {
            this.nodePropertiesPrefix =  nodePropertiesPrefix;
        }
    }
    
    /**
     * Sets the namespace service for building out prefix based QNames
     * 
     * @param namespaceService the namespace service used to resolve QName prefixes
     */
    public void setNamespaceService(NamespaceService namespaceService)
    {
        this.namespaceService = namespaceService;
    }    
    
    
    /**
     * @see CenteraFPClipWriter
     */
    private List<CenteraFPClipWriter> clipWriters = new ArrayList<CenteraFPClipWriter>(1);
    
    /**
     * Interface for implementations that wish to use a callback during the
     * creation of a Centera clip.  The implementation will be able to write out
     * any tagged or raw metadata as it sees fit and will be able to make use of
     * the node data if necessary.
     * <p>
     * Note that the {@link #fpClipCreated callback} will not necessarily only
     * be called once for a given node instance
     * 
     * @see #registerFPClipWriter(CenteraFPClipWriter)
     */
    public interface CenteraFPClipWriter
    {
        /**
         * @param fpClip    the clip header - no tags will have been written yet
         * @throws FPLibraryException
         */
        void fpClipCreated(NodeRef nodeRef, FPClip fpClip) throws FPLibraryException;

        /**
         * @param fpClip    the clip just written
         * @param fpClipID  the Centera clip identifier
         * @throws FPLibraryException
         */
        void fpClipClosed(NodeRef nodeRef, FPClip fpClip, String fpClipID) throws FPLibraryException;
    }
    
    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder(64);
        sb.append("CenteraContentStore")
          .append("[ root=")
          .append(centeraConnection.getCenteraUrl())
          .append(", readOnly=")
          .append(this.readOnly)
          .append("]");
        return sb.toString();
    }
    
    /**
     * Set whether this store will allow writing and deleting. This allows certain Alfresco instances
     * to be made read-only, useful for staging/failover scenarios.
     * 
     * @param readOnly      <tt>true</tt> for read-only, <tt>false</tt> for read-write
     */
    public void setReadOnly(boolean readOnly)
    {
        this.readOnly = readOnly;
    }
    
    /**
     * @return Returns the centera connection component
     */
    public CenteraConnectionComponent getCenteraConnection()
    {
        return centeraConnection;
    }

    /**
     * Configure the connection that this content store uses to connect to
     * the centera.
     * 
     * @param centeraConnection An instance of {@link CenteraConnectionComponent}.
     */
    public void setCenteraConnection(CenteraConnectionComponent centeraConnection)
    {
        this.centeraConnection = centeraConnection;
    }
    
    /**
     * Define the tag name for storing node content on the Centera database.  Actual
     * file names do not mean anything for an FPClip, so this is useful for client
     * applications to organize data in a meaningful way.
     */
    public void setContentFieldName(String contentFieldName)
    {
        // An invalid name is ignored. If no valid name is ever set, init fails.
        if (PropertyCheck.isValidPropertyString(contentFieldName))
        {
            this.contentFieldName = contentFieldName;
        }
    }

    /**
     * Allows callback handlers to register to write out tags when FPClips are created
     * 
     * @param writer    the callback handler to register
     */
    public void registerFPClipWriter(CenteraFPClipWriter writer)
    {
        // Writers are kept in registration order, and duplicates are kept. Every writer created
        // later receives this list.
        clipWriters.add(writer);
        if (logger.isDebugEnabled())
        {
            logger.debug("Registered CenteraFPCLipWriter: " + writer);
        }
    }

    /**
     * Checks for required properties
     * 
     */
    public void init()
    {
        // Startup fails early if the connection or the content field name is missing.
        PropertyCheck.mandatory(this, "centeraConnection", centeraConnection);
        PropertyCheck.mandatory(this, "contentFieldName", contentFieldName);
    }
    
    /**
     * @return Returns <tt>true</tt> if the clip is gone, <tt>false</tt> if it is still
     *         retained or could not be deleted
     */
    public boolean delete(String contentUrl)
    {
        FPClip clip = null;
        try
        {
            // An unsupported URL throws here, and the Throwable handler below turns that into
            // false.
            String clipId = parseContentUrl(contentUrl).getSecond();
            FPPool fpPool = centeraConnection.getFPPool();
            // The placeholder is matched against the original URL, after parsing has already
            // succeeded for it.
            if (CenteraContentWriter.UNKNOWN_ID.equals(contentUrl))
            {
                // This is a "we've done all that's required to the backing store", i.e.
                // nothing, so we return true
                return true;
            }
            
            // Check whether it exists
            if (!FPClip.Exists(fpPool, clipId))
            {
                return true;
            }

            clip = new FPClip(fpPool, clipId, FPLibraryConstants.FP_OPEN_ASTREE);
            Long retentionPeriod = clip.getRetentionPeriod();
            FPTag topTag = clip.getTopTag();
            // The retention attributes are read from the first child of the top tag.
            FPTag tag = topTag.getFirstChild();
            
            // initialise to the epoch
            Long clipCreationTime = new Long(0);
           
            try 
            {
                // Try and get the modified date attribute first
                clipCreationTime = tag.getLongAttribute(CENTERA_MODIFIED_DATE);
            }
            catch (FPLibraryException fple)
            {
                if (logger.isDebugEnabled())
                    logger.debug("Didn't find the clip creation time as " + CENTERA_MODIFIED_DATE + " attribute. " + fple);
                // The fallback searches the first child's siblings for the created-date tag.
                try
                {
                    // Fall back to the created date in the tagged metadata
                    clipCreationTime = findXAMcreationDate(tag);
                }
                catch (FPLibraryException fpleInner)
                {
                    if (logger.isDebugEnabled())
                    {
                        logger.debug("Didn't find the clip creation time as  the XAM attribute. " + fpleInner);
                    }
                }

                // A null result means no sibling had the created-date tag. Retention is then
                // counted from the epoch.
                if (clipCreationTime == null)
                {
                    if (logger.isDebugEnabled())
                    {
                        logger.debug("Didn't find the clip creation time as XAM attribute.");
                    }
                }
            }
            
            // The tags are closed before the retention check, and the clip is closed on both paths
            // that follow.
            tag.Close();
            topTag.Close();
            // Check whether it's still retained
            Long retentionUntil = ((clipCreationTime == null) ? 0 : clipCreationTime.longValue()) + (retentionPeriod * 1000);
            // The comparison is inclusive, so a clip is still retained at exactly its expiry
            // millisecond.
            if (System.currentTimeMillis() <= retentionUntil)
            {
                if (logger.isDebugEnabled())
                {
                    logger.debug("ClipID is being retained: " + clipId);
                }
                clip.Close();
                return false;
            }
            clip.Close();
            // Now try and delete the clip
            try
            {
                // A refused delete returns false instead of throwing.
                FPClip.Delete(fpPool, clipId);
            }
            catch (FPLibraryException fple)
            {
                // Failed to delete
                if (logger.isDebugEnabled())
                {
                    logger.debug("The clip could not be deleted due to: " + fple);
                }
                return false;
            }
            // Check for existence, again.
            return !FPClip.Exists(fpPool, clipId);
        }
        catch (FPLibraryException e)
        {
            if (logger.isDebugEnabled())
            {
                logger.debug("Centera error occurred during delete operation.", e);
            }
            // We allow this as we can't tell between a bad clip ID and no clip ID
        }
        catch (Throwable e)
        {
            if (logger.isDebugEnabled())
            {
                logger.debug("General error occurred during delete operation.", e);
            }
        }
        finally
        {
            // A clip that a failure above left open is closed here; a clip already closed is
            // left as it is.
            if (clip != null)
            {
                try { clip.Close(); } catch (Throwable ee) { logger.error(ee); }
            }
        }
        // Any error means the clip is not known to be gone, so the result is false.
        return false;
    }

    /**
     * Recursively follows the siblings of the given tag and seeks for the
     * cm:created property. Returns the creation date. 
     * 
     * @param tag - the tag to find the creation time for.
     * @return the creation time for the clip, or <tt>null</tt> if not found.
     */
    private Long findXAMcreationDate(final FPTag tag) throws FPLibraryException
    {
        // This walks the siblings recursively, one stack frame per sibling, and closes each
        // sibling it visits. The starting tag is left open for the caller to close.
        FPTag inodeTag = tag.getSibling();
        if (inodeTag == null)
        {
            return null;
        }
        else
        {
            // The expected name joins the global prefix, the node prefix and the prefixed created
            // property. For example, "com.alfresco" + "Alfresco:" + "cm:created".
            if (inodeTag.getTagName().equals(this.globalPropertiesPrefix + this.nodePropertiesPrefix + ContentModel.PROP_CREATED.toPrefixString(this.namespaceService)))
            {
                // The value attribute must be an ISO 8601 date. It is returned in epoch
                // milliseconds.
                Date creationDate = ISO8601DateFormat.parse(inodeTag.getStringAttribute("value"));
                inodeTag.Close();
                return creationDate.getTime();
            }
            else
            {
                Long creationTime = findXAMcreationDate(inodeTag);
                inodeTag.Close();
                return creationTime;
            }
        }
    }
    
    public boolean exists(String contentUrl)
    {
        try
        {
            String clipId = parseContentUrl(contentUrl).getSecond();
            // Check whether it exists
            return FPClip.Exists(centeraConnection.getFPPool(), clipId);
        }
        catch (UnsupportedContentUrlException e)
        {
            // An unsupported URL is rethrown. Only library errors turn into false.
            throw e;
        }
        catch (FPLibraryException e) { 
            if (logger.isDebugEnabled())
            {
                logger.debug("Centera error occurred during testing content existence. Message: " + e.getMessage());
            }
            return false;
        }
    }
    
    public ContentReader getReader(String contentUrl)
    {
        try
        {
            // need to parse the URL into a usable format
            Pair<String, String> pair = parseContentUrl(contentUrl);
            
            // build the content url
            contentUrl = pair.getFirst() + "://" + pair.getSecond();
            
            // The reader always gets the normalized centera URL, so an xam URL is read through its
            // decoded clip ID.
            return new CenteraContentReader(this.centeraConnection.getFPPool(), this.contentFieldName, contentUrl);
        }
        catch (UnsupportedContentUrlException e)
        {
            throw e;
        }
        catch (Throwable fple)
        {
            // Any other failure is wrapped with the URL, which is already normalized if parsing
            // succeeded.
            throw new ContentIOException("Failed to get reader for URL: " + contentUrl, fple);
        }
    }
    
    public String getRootLocation()
    {
        return centeraConnection.getCenteraUrl();
    }
    
    @Override
    public ContentWriter getWriter(ContentContext context)
    {
        // This cast requires getWriterInternal to return a CenteraContentWriter.
        CenteraContentWriter writer = (CenteraContentWriter)(super.getWriter(context));
        // set the writer references
        if (context instanceof NodeContentContext)
        {
            NodeContentContext nodeContentContext = (NodeContentContext) context;
            NodeRef nodeRef = nodeContentContext.getNodeRef();
            // node tagging is only possible when there is a node
            if (nodeRef != null)
            {
                // There is a node - update the writers with the node ref
                writer.setFPClipWriters(nodeRef, clipWriters);
            }
        }
        if (logger.isDebugEnabled())
        {
            logger.debug(
                    "Created ContentWriter: \n" +
                    "   Context: " + context + "\n" +
                    "   Writer:  " + writer);
        }
        return writer;
    }
    
    /**
     * @return Returns an instance of the correct writer
     */
    protected ContentWriter getWriterInternal(ContentReader existingContentReader, String newContentUrl)
    {
        return new CenteraContentWriter(centeraConnection.getFPPool(), existingContentReader, this.contentFieldName);
    }
    
    /**
     * @return Returns true if the URL is a recognized centera protocol format
     */
    public boolean isContentUrlSupported(String contentUrl)
    {
        try
        {
            parseContentUrl(contentUrl);
            // parsed ok
            return true;
        }
        catch (UnsupportedContentUrlException e)
        {
            return false;
        }
    }
    
    public boolean isWriteSupported()
    {
        // Read-only stores report that writing is not supported.
        return !readOnly;
    }

    public Pair<String, String> parseContentUrl(String contentUrl)
    {
        if (contentUrl == null)
        {
            throw new IllegalArgumentException("The contentUrl may not be null");
        }
        int index = contentUrl.indexOf("://");
        // An index of 0 means the protocol is empty, as in "://id", so such URLs are rejected as
        // well.
        if (index <= 0)
        {
            // Protocol not found or not present
            throw new UnsupportedContentUrlException(this, contentUrl);
        }
        
        String protocol = contentUrl.substring(0, index);
        if (!protocol.equals(CenteraContentStore.CENTERA_STORE_PROTOCOL) &&
                !protocol.equals(CenteraContentStore.OLD_XAM_STORE_PROTOCOL))        
        {
            // not our protocol
            throw new UnsupportedContentUrlException(this, contentUrl);
        }
        
        // strip the protocol out
        String clipId = contentUrl.substring(index + "://".length(), contentUrl.length());
        if (protocol.equals(CenteraContentStore.OLD_XAM_STORE_PROTOCOL))
        {
        	// The id is decoded before the empty check. An id that decodes to 8 bytes or fewer
        	// becomes empty and is rejected.
        	clipId = getClipIDFromXUID(clipId);
        }
        
        if (clipId.length() == 0)
        {
            // missing id
            throw new UnsupportedContentUrlException(this, contentUrl);
        }
        // the protocol is the first part of the pair, the clip ID the second
        return new Pair<String, String>(CenteraContentStore.CENTERA_STORE_PROTOCOL, clipId);
    }

    /**
     * This method decodes an XUID into its clip ID part.
     * 
     * @param clipId - the clip ID (aka base64 encoded XUID)
     * @return the raw string of the clip id stored on centera.
     */
    private String getClipIDFromXUID(String clipId)
    {
    	// The id is turned into bytes with the platform default charset before it is
    	// Base64-decoded.
    	byte[] decodedXUID = Base64.decodeBase64(clipId.getBytes());
    	
    	// the clip ID follows the first 8 bytes of the decoded XUID; a shorter XUID holds none
    	byte[] clipIdBytes = Arrays.copyOfRange(decodedXUID, Math.min(8, decodedXUID.length), decodedXUID.length);
    	// The remaining bytes are read as text in the platform default charset.
    	return new String(clipIdBytes);
	}
}
