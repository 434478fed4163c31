// Stand-in for the host content repository's file and folder service, written from its callers.
package stubs.host;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import org.alfresco.model.ContentModel;
import org.alfresco.repo.content.ContentStore;
import org.alfresco.service.cmr.model.FileFolderService;
import org.alfresco.service.cmr.model.FileFolderServiceType;
import org.alfresco.service.cmr.model.FileInfo;
import org.alfresco.service.cmr.repository.ContentData;
import org.alfresco.service.cmr.repository.ContentReader;
import org.alfresco.service.cmr.repository.NodeRef;
import org.alfresco.service.namespace.QName;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * Files and folders over the node service; readers come from the context's content stores.
 */
public class HostFileFolderService implements FileFolderService, ApplicationContextAware
{
    private HostNodeService nodeService;
    private ApplicationContext applicationContext;

    private record Info(NodeRef nodeRef, String name, boolean folder) implements FileInfo
    {
        public NodeRef getNodeRef()
        {
            return nodeRef;
        }

        public String getName()
        {
            return name;
        }

        public boolean isFolder()
        {
            return folder;
        }

        public boolean isLink()
        {
            // Always false in this stub; the repository's service reports link nodes as links.
            return false;
        }
    }

    public void setNodeService(HostNodeService nodeService)
    {
        this.nodeService = nodeService;
    }

    @Override
    public void setApplicationContext(ApplicationContext applicationContext)
    {
        this.applicationContext = applicationContext;
    }

    public FileFolderServiceType getType(QName typeQName)
    {
        // Only exact type names match here; the repository's service also maps subtypes of
        // cm:folder and cm:content through its dictionary.
        if (ContentModel.TYPE_FOLDER.equals(typeQName))
        {
            return FileFolderServiceType.FOLDER;
        }
        if (ContentModel.TYPE_CONTENT.equals(typeQName))
        {
            return FileFolderServiceType.FILE;
        }
        if (ContentModel.TYPE_SYSTEM_FOLDER.equals(typeQName))
        {
            return FileFolderServiceType.SYSTEM_FOLDER;
        }
        return FileFolderServiceType.INVALID;
    }

    public List<FileInfo> list(NodeRef contextNodeRef)
    {
        synchronized (nodeService)
        {
            return nodeService.getChildren(contextNodeRef).stream().map(this::info).toList();
        }
    }

    public FileInfo create(NodeRef parentNodeRef, String name, QName typeQName)
    {
        synchronized (nodeService)
        {
            Map<QName, Serializable> properties = Map.of(ContentModel.PROP_NAME, name);
            // Nothing checks for a sibling with the same name, unlike the repository's service,
            // which throws a FileExistsException.
            return info(nodeService.createNode(parentNodeRef, typeQName, properties));
        }
    }

    /**
     * @return a reader from the first content store bean that supports the node's cm:content URL,
     *         with the content's mimetype and encoding; null when there is no content or no store
     */
    public ContentReader getReader(NodeRef nodeRef)
    {
        ContentData contentData = (ContentData) nodeService.getProperty(nodeRef, ContentModel.PROP_CONTENT);
        if (contentData == null || contentData.getContentUrl() == null)
        {
            return null;
        }
        for (ContentStore store : applicationContext.getBeansOfType(ContentStore.class).values())
        {
            if (store.isContentUrlSupported(contentData.getContentUrl()))
            {
                ContentReader reader = store.getReader(contentData.getContentUrl());
                reader.setMimetype(contentData.getMimetype());
                reader.setEncoding(contentData.getEncoding());
                return reader;
            }
        }
        return null;
    }

    private FileInfo info(NodeRef nodeRef)
    {
        FileFolderServiceType type = getType(nodeService.getType(nodeRef));
        boolean folder = type == FileFolderServiceType.FOLDER || type == FileFolderServiceType.SYSTEM_FOLDER;
        return new Info(nodeRef, (String) nodeService.getProperty(nodeRef, ContentModel.PROP_NAME), folder);
    }
}
