// Stand-in for the host content repository's API, written from its callers.
package org.alfresco.service.cmr.lock;

import org.alfresco.service.cmr.repository.NodeRef;

public interface LockService
{
    void lock(NodeRef nodeRef, LockType lockType);

    void unlock(NodeRef nodeRef);

    LockStatus getLockStatus(NodeRef nodeRef);
}
