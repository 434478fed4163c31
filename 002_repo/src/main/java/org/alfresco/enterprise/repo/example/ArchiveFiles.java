/*
 * Runs the module's steps in the host's context in a fixed order. Content is stored and verified
 * first, because archiving reads the content property that storing sets. The job runs last and
 * synchronously, so the final count shows what it left.
 */
package org.alfresco.enterprise.repo.example;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.Serializable;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.alfresco.enterprise.repo.centera.XAMArchiveModel;
import org.alfresco.enterprise.repo.content.centera.CenteraContentStore;
import org.alfresco.model.ContentModel;
import org.alfresco.repo.content.NodeContentContext;
import org.alfresco.service.cmr.lock.LockService;
import org.alfresco.service.cmr.model.FileFolderService;
import org.alfresco.service.cmr.repository.ContentData;
import org.alfresco.service.cmr.repository.ContentReader;
import org.alfresco.service.cmr.repository.ContentWriter;
import org.alfresco.service.cmr.repository.NodeRef;
import org.alfresco.service.cmr.repository.NodeService;
import org.alfresco.service.cmr.repository.StoreRef;
import org.alfresco.service.namespace.QName;
import org.quartz.JobDetail;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.Scheduler;
import org.quartz.listeners.JobListenerSupport;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * Example: does the host's part for the module. It loads the host's context, which picks up the
 * module's context, stores each file named on the command line as a node's content through the
 * module's store, archives the folder that holds them and runs the scheduled job once.
 */
public class ArchiveFiles
{
    public static void main(String[] args) throws Exception
    {
        // Try-with-resources closes the context even when a step throws.
        try (ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext("host-context.xml"))
        {
            NodeService nodeService = context.getBean("nodeService", NodeService.class);
            FileFolderService fileFolderService = context.getBean("fileFolderService", FileFolderService.class);
            LockService lockService = context.getBean("lockService", LockService.class);
            // The store is looked up by type, so the context must hold exactly one bean of that
            // class.
            CenteraContentStore store = context.getBean(CenteraContentStore.class);

            NodeRef root = nodeService.getRootNode(StoreRef.STORE_REF_WORKSPACE_SPACESSTORE);
            NodeRef folder = fileFolderService.create(root, "Archive", ContentModel.TYPE_FOLDER).getNodeRef();
            List<NodeRef> nodes = new ArrayList<NodeRef>();
            for (String name : args)
            {
                File file = new File(name);
                NodeRef node = fileFolderService.create(folder, file.getName(), ContentModel.TYPE_CONTENT).getNodeRef();
                // The writer comes from the store directly, so nothing links the content to the
                // node until the property is set below. The later cast of that property to
                // ContentData depends on this.
                ContentWriter writer = store.getWriter(new NodeContentContext(null, null, node, ContentModel.PROP_CONTENT));
                writer.guessMimetype(file.getName());
                writer.guessEncoding();
                writer.putContent(file);
                nodeService.setProperty(node, ContentModel.PROP_CONTENT, writer.getContentData());
                nodes.add(node);

                // The writer's content URL is enough to read the bytes back from the same store,
                // and they are compared with a fresh read of the file.
                ContentReader reader = store.getReader(writer.getContentUrl());
                ByteArrayOutputStream content = new ByteArrayOutputStream();
                reader.getContent(content);
                boolean matches = Arrays.equals(content.toByteArray(), Files.readAllBytes(file.toPath()));
                System.out.println(file.getName() + ": " + writer.getContentUrl() + " (" + writer.getMimetype()
                        + "), read back " + reader.getSize() + " bytes, " + (matches ? "matches the file" : "DIFFERS from the file"));
            }

            // The aspect is added with no properties. The loop below prints each node's properties
            // as they stand afterwards, and any property never set prints as null.
            nodeService.addAspect(folder, XAMArchiveModel.ASPECT_ARCHIVE, null);
            for (NodeRef node : nodes)
            {
                Map<QName, Serializable> props = nodeService.getProperties(node);
                System.out.println(props.get(ContentModel.PROP_NAME) + ": archived " + props.get(XAMArchiveModel.PROP_DATE_ARCHIVED)
                        + ", retained until " + props.get(XAMArchiveModel.PROP_RETAIN_UNTIL)
                        + ", store " + props.get(ContentModel.PROP_STORE_NAME)
                        + ", content " + ((ContentData) props.get(ContentModel.PROP_CONTENT)).getContentUrl()
                        + ", lock " + lockService.getLockStatus(node));
            }

            runJobOnce(context.getBean(Scheduler.class), context.getBean("centeraArchiveJobDetail", JobDetail.class));
            System.out.println("The clean-up and archive job ran; " + nodes.stream().filter(nodeService::exists).count()
                    + " of " + nodes.size() + " archived file(s) are still retained.");
        }
    }

    /** Runs the scheduled job now, through the scheduler, and waits for it; a failure of the job is thrown. */
    public static void runJobOnce(Scheduler scheduler, JobDetail job) throws Exception
    {
        // The latch makes the waiting thread see what the listener thread wrote into the one-slot
        // array. The array is used because the anonymous class can capture only effectively final
        // locals.
        CountDownLatch done = new CountDownLatch(1);
        JobExecutionException[] failure = new JobExecutionException[1];
        JobListenerSupport listener = new JobListenerSupport()
        {
            public String getName()
            {
                return "runJobOnce";
            }

            // Quartz passes null as jobException when the job succeeded, so an empty slot means
            // success.
            public void jobWasExecuted(JobExecutionContext context, JobExecutionException jobException)
            {
                failure[0] = jobException;
                done.countDown();
            }
        };
        // The listener is added before the trigger, so a job that finishes at once is still seen.
        scheduler.getListenerManager().addJobListener(listener);
        scheduler.triggerJob(job.getKey());
        if (!done.await(60, TimeUnit.SECONDS))
        {
            throw new IllegalStateException("The job did not run");
        }
        // The listener is removed before the failure is rethrown, so a failed job does not leave
        // it registered.
        scheduler.getListenerManager().removeJobListener(listener.getName());
        if (failure[0] != null)
        {
            throw failure[0];
        }
    }
}
