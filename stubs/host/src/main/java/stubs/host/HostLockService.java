// Stand-in for the host content repository's lock service, written from its callers.
package stubs.host;

import org.alfresco.model.ContentModel;
import org.alfresco.service.cmr.lock.LockService;
import org.alfresco.service.cmr.lock.LockStatus;
import org.alfresco.service.cmr.lock.LockType;
import org.alfresco.service.cmr.repository.NodeRef;
import org.alfresco.service.cmr.repository.NodeService;

/**
 * A node is locked while it has cm:lockable; the aspect goes through the node service, so its
 * policies fire.
 */
public class HostLockService implements LockService
{
    private NodeService nodeService;

    public void setNodeService(NodeService nodeService)
    {
        this.nodeService = nodeService;
    }

    public void lock(NodeRef nodeRef, LockType lockType)
    {
        nodeService.addAspect(nodeRef, ContentModel.ASPECT_LOCKABLE, null);
    }

    public void unlock(NodeRef nodeRef)
    {
        nodeService.removeAspect(nodeRef, ContentModel.ASPECT_LOCKABLE);
    }

    public LockStatus getLockStatus(NodeRef nodeRef)
    {
        return nodeService.hasAspect(nodeRef, ContentModel.ASPECT_LOCKABLE) ? LockStatus.LOCKED : LockStatus.NO_LOCK;
    }
}
