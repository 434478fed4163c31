// Stand-in for the host content repository's API, written from its callers.
package org.alfresco.service.cmr.search;

import org.alfresco.service.cmr.repository.NodeRef;

public interface ResultSetRow
{
    NodeRef getNodeRef();
}
