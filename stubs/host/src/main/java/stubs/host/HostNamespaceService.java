// Stand-in for the host content repository's namespace service, written from its callers.
package stubs.host;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.alfresco.error.AlfrescoRuntimeException;
import org.alfresco.service.namespace.NamespaceService;

/**
 * Knows the sys and cm prefixes and those that the model bootstraps register.
 */
public class HostNamespaceService implements NamespaceService
{
    private final Map<String, String> uris = new ConcurrentHashMap<String, String>();

    public HostNamespaceService()
    {
        registerNamespace(SYSTEM_MODEL_PREFIX, SYSTEM_MODEL_1_0_URI);
        registerNamespace(CONTENT_MODEL_PREFIX, CONTENT_MODEL_1_0_URI);
    }

    public void registerNamespace(String prefix, String uri)
    {
        uris.put(prefix, uri);
    }

    public String getNamespaceURI(String prefix)
    {
        String uri = uris.get(prefix);
        if (uri == null)
        {
            throw new AlfrescoRuntimeException("Namespace prefix is not registered: " + prefix);
        }
        return uri;
    }

    public Collection<String> getPrefixes(String namespaceURI)
    {
        return uris.entrySet().stream().filter(e -> e.getValue().equals(namespaceURI)).map(Map.Entry::getKey).sorted().toList();
    }
}
