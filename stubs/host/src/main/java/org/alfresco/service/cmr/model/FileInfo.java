// Stand-in for the host content repository's API, written from its callers.
package org.alfresco.service.cmr.model;

import org.alfresco.service.cmr.repository.NodeRef;

public interface FileInfo
{
    NodeRef getNodeRef();

    String getName();

    boolean isFolder();

    boolean isLink();
}
