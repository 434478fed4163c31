// Stand-in for the host content repository's API, written from its callers.
package org.alfresco.service.namespace;

public interface NamespaceService extends NamespacePrefixResolver
{
    String SYSTEM_MODEL_1_0_URI = "http://www.alfresco.org/model/system/1.0";
    String SYSTEM_MODEL_PREFIX = "sys";
    String CONTENT_MODEL_1_0_URI = "http://www.alfresco.org/model/content/1.0";
    String CONTENT_MODEL_PREFIX = "cm";

    void registerNamespace(String prefix, String uri);
}
