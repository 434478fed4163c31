// Stand-in for the host content repository's API, written from its callers.
package org.alfresco.service.descriptor;

public interface Descriptor
{
    String getName();

    String getVersion();
}
