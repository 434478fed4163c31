/*
 * Shared fixture for the module's integration tests. It builds one Spring context per test class
 * from host-context.xml and keeps its repository, lock, content-store, aspect and pool beans in
 * static fields. It also offers helpers that create folders and files in the workspace store.
 * loadContext must run before any helper, since each helper reads these fields, and closeContext
 * ends the context after the class's last test. newFile writes content through the module's store
 * and then points the node's content property at the written URL, so tests can read, archive or
 * move that content afterwards.
 */
package org.alfresco.enterprise.repo;

import com.garvonor.fplibrary.FPPool;

import org.alfresco.enterprise.repo.centera.CenteraArchiveAspect;
import org.alfresco.enterprise.repo.centera.CenteraConnectionComponent;
import org.alfresco.enterprise.repo.content.centera.CenteraContentStore;
import org.alfresco.model.ContentModel;
import org.alfresco.repo.content.NodeContentContext;
import org.alfresco.service.cmr.lock.LockService;
import org.alfresco.service.cmr.model.FileFolderService;
import org.alfresco.service.cmr.repository.ContentWriter;
import org.alfresco.service.cmr.repository.NodeRef;
import org.alfresco.service.cmr.repository.NodeService;
import org.alfresco.service.cmr.repository.StoreRef;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/** Loads the host stand-in's context, which picks up the module's context, once a test class. */
public abstract class ModuleTestBase
{
    protected static ClassPathXmlApplicationContext context;
    protected static NodeService nodeService;
    protected static FileFolderService fileFolderService;
    protected static LockService lockService;
    protected static CenteraContentStore store;
    protected static CenteraArchiveAspect archiveAspect;
    protected static FPPool pool;

    @BeforeAll
    static void loadContext()
    {
        context = new ClassPathXmlApplicationContext("host-context.xml");
        nodeService = context.getBean("nodeService", NodeService.class);
        fileFolderService = context.getBean("fileFolderService", FileFolderService.class);
        lockService = context.getBean("lockService", LockService.class);
        store = context.getBean(CenteraContentStore.class);
        archiveAspect = context.getBean(CenteraArchiveAspect.class);
        // The pool is taken from the connection component rather than from a bean of its own, so
        // tests can open clips directly, for example to read a clip's retention period.
        pool = context.getBean(CenteraConnectionComponent.class).getFPPool();
    }

    @AfterAll
    static void closeContext()
    {
        context.close();
    }

    protected static NodeRef newFolder(String name)
    {
        NodeRef root = nodeService.getRootNode(StoreRef.STORE_REF_WORKSPACE_SPACESSTORE);
        return fileFolderService.create(root, name, ContentModel.TYPE_FOLDER).getNodeRef();
    }

    /** A file node whose content the module's store holds, as the host writes it. */
    protected static NodeRef newFile(NodeRef folder, String name, String content)
    {
        NodeRef file = fileFolderService.create(folder, name, ContentModel.TYPE_CONTENT).getNodeRef();
        // The node context ties the writer to this file and its content property; the two nulls
        // are the existing and the wanted content URL, so the store picks the URL itself.
        ContentWriter writer = store.getWriter(new NodeContentContext(null, null, file, ContentModel.PROP_CONTENT));
        writer.putContent(content);
        // putContent closes the writer, so getContentData already carries the final URL, size and
        // mimetype; without this step the node would not reference the written content.
        nodeService.setProperty(file, ContentModel.PROP_CONTENT, writer.getContentData());
        return file;
    }

    protected static String clipId(String contentUrl)
    {
        return contentUrl.substring("centera://".length());
    }
}
