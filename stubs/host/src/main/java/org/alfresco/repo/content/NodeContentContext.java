// Stand-in for the host content repository's API, written from its callers.
package org.alfresco.repo.content;

import org.alfresco.service.cmr.repository.ContentReader;
import org.alfresco.service.cmr.repository.NodeRef;
import org.alfresco.service.namespace.QName;

/**
 * Null node or property is accepted here; the real class rejects either.
 */
public class NodeContentContext extends ContentContext
{
    private final NodeRef nodeRef;
    private final QName propertyQName;

    public NodeContentContext(ContentReader existingContentReader, String contentUrl, NodeRef nodeRef, QName propertyQName)
    {
        super(existingContentReader, contentUrl);
        this.nodeRef = nodeRef;
        this.propertyQName = propertyQName;
    }

    public NodeRef getNodeRef()
    {
        return nodeRef;
    }

    public QName getPropertyQName()
    {
        return propertyQName;
    }
}
