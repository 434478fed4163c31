// Stand-in for the host content repository's API, written from its callers.
package org.alfresco.service.namespace;

import java.util.Collection;

public interface NamespacePrefixResolver
{
    String getNamespaceURI(String prefix);

    Collection<String> getPrefixes(String namespaceURI);
}
