// Stand-in for the host content repository's model bootstrap, written from its callers.
package stubs.host;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.alfresco.error.AlfrescoRuntimeException;
import org.alfresco.service.namespace.NamespaceService;
import org.springframework.core.io.ClassPathResource;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Registers the namespaces that each content model (a classpath resource) declares under
 * &lt;namespaces&gt;; the rest of a model is not read.
 */
public class ModelBootstrap
{
    private NamespaceService namespaceService;
    private List<String> models = List.of();

    public void setNamespaceService(NamespaceService namespaceService)
    {
        this.namespaceService = namespaceService;
    }

    public void setModels(List<String> models)
    {
        this.models = models;
    }

    public void init()
    {
        for (String model : models)
        {
            try (InputStream is = new ClassPathResource(model).getInputStream())
            {
                NodeList namespaces = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(is).getElementsByTagName("namespace");
                for (int i = 0; i < namespaces.getLength(); i++)
                {
                    Element namespace = (Element) namespaces.item(i);
                    if ("namespaces".equals(namespace.getParentNode().getNodeName()))
                    {
                        // An already registered prefix is silently remapped here; Alfresco refuses
                        // a model whose prefix is already in use.
                        namespaceService.registerNamespace(namespace.getAttribute("prefix"), namespace.getAttribute("uri"));
                    }
                }
            }
            catch (IOException | ParserConfigurationException | SAXException e)
            {
                throw new AlfrescoRuntimeException("Failed to read the model " + model, e);
            }
        }
    }
}
