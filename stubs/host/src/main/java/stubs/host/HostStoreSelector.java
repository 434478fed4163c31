// Stand-in for the host content repository's content store selection, written from its callers.
package stubs.host;

import java.io.Serializable;
import java.util.Map;

import org.alfresco.model.ContentModel;
import org.alfresco.repo.content.ContentStore;
import org.alfresco.repo.content.NodeContentContext;
import org.alfresco.repo.node.NodeServicePolicies;
import org.alfresco.repo.policy.Behaviour;
import org.alfresco.repo.policy.JavaBehaviour;
import org.alfresco.repo.policy.PolicyComponent;
import org.alfresco.service.cmr.model.FileFolderService;
import org.alfresco.service.cmr.repository.ContentData;
import org.alfresco.service.cmr.repository.ContentWriter;
import org.alfresco.service.cmr.repository.NodeRef;
import org.alfresco.service.cmr.repository.NodeService;
import org.alfresco.service.namespace.QName;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * When a node with content gets cm:storeName (cm:storeSelector added with it, or the name
 * changed), its content is written anew through the store registered under that name (a bean
 * name or alias) with the node's context, and cm:content points at it; the old content stays.
 */
public class HostStoreSelector implements NodeServicePolicies.OnUpdatePropertiesPolicy, ApplicationContextAware
{
    private PolicyComponent policyComponent;
    private NodeService nodeService;
    private FileFolderService fileFolderService;
    private ApplicationContext applicationContext;

    public void setPolicyComponent(PolicyComponent policyComponent)
    {
        this.policyComponent = policyComponent;
    }

    public void setNodeService(NodeService nodeService)
    {
        this.nodeService = nodeService;
    }

    public void setFileFolderService(FileFolderService fileFolderService)
    {
        this.fileFolderService = fileFolderService;
    }

    @Override
    public void setApplicationContext(ApplicationContext applicationContext)
    {
        this.applicationContext = applicationContext;
    }

    public void init()
    {
        policyComponent.bindClassBehaviour(NodeServicePolicies.OnUpdatePropertiesPolicy.QNAME, ContentModel.ASPECT_STORE_SELECTOR,
                new JavaBehaviour(this, "onUpdateProperties", Behaviour.NotificationFrequency.EVERY_EVENT));
    }

    public void onUpdateProperties(NodeRef nodeRef, Map<QName, Serializable> before, Map<QName, Serializable> after)
    {
        Serializable storeName = after.get(ContentModel.PROP_STORE_NAME);
        ContentData contentData = (ContentData) after.get(ContentModel.PROP_CONTENT);
        if (storeName == null || storeName.equals(before.get(ContentModel.PROP_STORE_NAME))
                || contentData == null || contentData.getContentUrl() == null)
        {
            return;
        }
        // Any ContentStore bean or alias in the context is accepted; Alfresco's store selector
        // resolves names only through its configured map of stores.
        ContentStore store = applicationContext.getBean(storeName.toString(), ContentStore.class);
        ContentWriter writer = store.getWriter(new NodeContentContext(null, null, nodeRef, ContentModel.PROP_CONTENT));
        writer.setMimetype(contentData.getMimetype());
        writer.setEncoding(contentData.getEncoding());
        writer.putContent(fileFolderService.getReader(nodeRef).getContentInputStream());
        nodeService.setProperty(nodeRef, ContentModel.PROP_CONTENT, writer.getContentData());
    }
}
