// Stand-in for the host content repository's API, written from its callers.
package org.alfresco.service.cmr.model;

import java.util.List;

import org.alfresco.service.cmr.repository.ContentReader;
import org.alfresco.service.cmr.repository.NodeRef;
import org.alfresco.service.namespace.QName;

public interface FileFolderService
{
    FileFolderServiceType getType(QName typeQName);

    List<FileInfo> list(NodeRef contextNodeRef);

    FileInfo create(NodeRef parentNodeRef, String name, QName typeQName);

    /**
     * @return a reader on the node's cm:content, or null when there is none
     */
    ContentReader getReader(NodeRef nodeRef);
}
