/*
 * Runs the scheduled archive job once, through ArchiveFiles.runJobOnce and the
 * centeraArchiveJobDetail bean, against files archived with chosen retain-until dates. The first
 * test expects one run to delete nodes whose date has passed, keep the others and finish pending
 * background moves. The second expects a run to do nothing while the job's named lock is held
 * elsewhere or the host's transaction service is read-only, and to do the work once both clear.
 */
package org.alfresco.enterprise.repo.centera;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Date;
import java.util.Map;

import org.alfresco.enterprise.repo.ModuleTestBase;
import org.alfresco.enterprise.repo.example.ArchiveFiles;
import org.alfresco.model.ContentModel;
import org.alfresco.repo.lock.JobLockService;
import org.alfresco.service.cmr.repository.NodeRef;
import org.alfresco.service.namespace.NamespaceService;
import org.alfresco.service.namespace.QName;
import org.junit.jupiter.api.Test;
import org.quartz.JobDetail;
import org.quartz.Scheduler;

import stubs.host.HostTransactionService;

class CenteraArchiveJobTest extends ModuleTestBase
{
    private static void runJob() throws Exception
    {
        ArchiveFiles.runJobOnce(context.getBean(Scheduler.class), context.getBean("centeraArchiveJobDetail", JobDetail.class));
    }

    /**
     * Archives a new file with an explicit retain-until date; its content is its own name, so the
     * move check can compare it later.
     */
    private static NodeRef archivedFile(NodeRef folder, String name, long retainUntil)
    {
        NodeRef file = newFile(folder, name, name);
        nodeService.addAspect(file, XAMArchiveModel.ASPECT_ARCHIVE, Map.of(XAMArchiveModel.PROP_RETAIN_UNTIL, new Date(retainUntil)));
        return file;
    }

    @Test
    void jobDeletesExpiredNodesAndTakesBackgroundMoves() throws Exception
    {
        NodeRef folder = newFolder("job");
        // One second in the past, so the first run finds it expired.
        NodeRef expired = archivedFile(folder, "expired.txt", System.currentTimeMillis() - 1000L);
        // An hour ahead (3,600,000 ms), so it must survive the run.
        NodeRef kept = archivedFile(folder, "kept.txt", System.currentTimeMillis() + 3600000L);
        archiveAspect.setCenteraBackgroundStoreMove(true);
        NodeRef pending;
        try
        {
            pending = archivedFile(folder, "pending.txt", System.currentTimeMillis() + 3600000L);
        }
        finally
        {
            // Switched back in finally so that a failed archive cannot leave later tests in this
            // class on the background path.
            archiveAspect.setCenteraBackgroundStoreMove(false);
        }
        assertTrue(nodeService.hasAspect(pending, XAMArchiveModel.ASPECT_ARCHIVE_PENDING));
        String unmovedUrl = CenteraArchiveAspectTest.contentUrl(pending);

        runJob();

        assertFalse(nodeService.exists(expired));
        assertTrue(nodeService.exists(kept));
        assertFalse(nodeService.hasAspect(pending, XAMArchiveModel.ASPECT_ARCHIVE_PENDING));
        assertEquals("centeraArchive", nodeService.getProperty(pending, ContentModel.PROP_STORE_NAME));
        CenteraArchiveAspectTest.assertMovedAndRetained(pending, unmovedUrl, "pending.txt");
    }

    @Test
    void jobLeavesTheWorkWhileAnotherHolderHasItsLockOrTheRepositoryIsReadOnly() throws Exception
    {
        NodeRef expired = archivedFile(newFolder("job-locked"), "expired.txt", System.currentTimeMillis() - 1000L);
        JobLockService jobLockService = context.getBean("jobLockService", JobLockService.class);
        // The job is expected to take a lock of this name; holding it here for up to 60,000 ms
        // makes the job find it taken.
        QName lockName = QName.createQName(NamespaceService.SYSTEM_MODEL_1_0_URI, "CenteraArchiveCleaner");
        String token = jobLockService.getLock(lockName, 60000L);
        try
        {
            runJob();
            assertTrue(nodeService.exists(expired));
        }
        finally
        {
            // Released with the same token so the later runs can take it.
            jobLockService.releaseLock(token, lockName);
        }

        HostTransactionService transactionService = context.getBean("transactionService", HostTransactionService.class);
        transactionService.setReadOnly(true);
        try
        {
            runJob();
            assertTrue(nodeService.exists(expired));
        }
        finally
        {
            transactionService.setReadOnly(false);
        }
        // With the lock free and writes allowed again, the same expired node is now deleted, which
        // shows the earlier runs only skipped it.
        runJob();
        assertFalse(nodeService.exists(expired));
    }
}
