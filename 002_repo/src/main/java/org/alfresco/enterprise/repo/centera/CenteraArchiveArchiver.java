/*
 * Removes the xam:archivePending aspect from every node that still carries it, one page of up to
 * 100 search hits per pass, while holding a cluster job lock. execute checks the injected services
 * and the read-only state, then takes the lock. It then runs executeInternal, which loops over
 * findAndArchive passes until one pass processes no nodes. Each pass runs as the system user
 * inside a retrying transaction. The lock token and the time it was last taken live in a
 * per-thread slot that refreshLock fills and releaseLock clears in execute's finally block.
 */
package org.alfresco.enterprise.repo.centera;

import org.alfresco.model.ContentModel;
import org.alfresco.repo.lock.JobLockService;
import org.alfresco.repo.lock.LockAcquisitionException;
import org.alfresco.repo.security.authentication.AuthenticationUtil;
import org.alfresco.repo.transaction.RetryingTransactionHelper;
import org.alfresco.service.cmr.repository.NodeRef;
import org.alfresco.service.cmr.repository.NodeService;
import org.alfresco.service.cmr.repository.StoreRef;
import org.alfresco.service.cmr.search.ResultSet;
import org.alfresco.service.cmr.search.ResultSetRow;
import org.alfresco.service.cmr.search.SearchParameters;
import org.alfresco.service.cmr.search.SearchService;
import org.alfresco.service.namespace.NamespaceService;
import org.alfresco.service.namespace.QName;
import org.alfresco.service.transaction.TransactionService;
import org.alfresco.util.Pair;
import org.alfresco.util.PropertyCheck;
import org.alfresco.util.VmShutdownListener;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Job to archive nodes with aspect xam:archivePending
 */

public class CenteraArchiveArchiver
{
    /**
     * Name of the job lock that every run competes for, so a second concurrent run fails with
     * LockAcquisitionException instead of doing the work twice.
     */
    private static final QName LOCK_QNAME = QName.createQName(NamespaceService.SYSTEM_MODEL_1_0_URI, "CenteraArchiveArchiver");

    /** timeout for cluster lock */
    private static final long LOCK_TTL = 30000L;

    /**
     * Holds the time in milliseconds when the lock was last taken and its token for the current
     * thread; null means this thread holds no lock, which is what makes refreshLock call getLock
     * rather than refreshLock.
     */
    private static ThreadLocal<Pair<Long, String>> lockThreadLocal = new ThreadLocal<Pair<Long, String>>();

    private static Log logger = LogFactory.getLog(CenteraArchiveArchiver.class);

    /**
     * Shared by all instances and polled after each pass so a shutdown stops the loop between
     * transactions.
     */
    private static VmShutdownListener vmShutdownListener = new VmShutdownListener("CenteraArchiveArchiver");

    private JobLockService jobLockService;

    private TransactionService transactionService;

    private SearchService searchService;

    private NodeService nodeService;

    public void setJobLockService(JobLockService jobLockService)
    {
        this.jobLockService = jobLockService;
    }

    public void setTransactionService(TransactionService transactionService)
    {
        this.transactionService = transactionService;
    }

    public void setSearchService(SearchService searchService)
    {
        this.searchService = searchService;
    }

    public void setNodeService(NodeService nodeService)
    {
        this.nodeService = nodeService;
    }

    private void checkProperties()
    {
        // Throws if any collaborator was not injected, before any lock is taken.
        PropertyCheck.mandatory(this, "jobLockService", jobLockService);
        PropertyCheck.mandatory(this, "transactionService", transactionService);
        PropertyCheck.mandatory(this, "nodeService", nodeService);
        PropertyCheck.mandatory(this, "searchService", searchService);
    }

    private void refreshLock()
    {
        Pair<Long, String> lockPair = lockThreadLocal.get();
        String lockToken;
        Long lastLock;

        // The first call on a thread acquires the lock; getLock throws LockAcquisitionException if
        // another holder has it, and execute catches that.
        if (lockPair == null)
        {
            lockToken = jobLockService.getLock(LOCK_QNAME, LOCK_TTL);
            lastLock = new Long(System.currentTimeMillis());
            lockPair = new Pair<Long, String>(lastLock, lockToken);
            lockThreadLocal.set(lockPair);
        }
        else
        {
            long now = System.currentTimeMillis();
            lastLock = lockPair.getFirst();
            lockToken = lockPair.getSecond();

            // Refreshes only once more than half the 30000 ms TTL has passed: with a lock time of
            // 0, a call at 10000 does nothing and a call at 16000 renews the lock.
            if ((now - lastLock.longValue()) > (LOCK_TTL / 2L))
            {
                jobLockService.refreshLock(lockToken, LOCK_QNAME, LOCK_TTL);
                lastLock = Long.valueOf(System.currentTimeMillis());
                lockPair = new Pair<Long, String>(lastLock, lockToken);
            }
        }
    }

    private void releaseLock()
    {
        Pair<Long, String> lockPair = lockThreadLocal.get();
        if (lockPair != null)
        {
            try
            {
                // The slot is cleared even if the release throws, so a later run on the same
                // thread starts with a fresh getLock rather than reusing a stale token.
                jobLockService.releaseLock(lockPair.getSecond(), LOCK_QNAME);
            }
            finally
            {
                lockThreadLocal.set(null);
            }
        }
    }

    public void execute()
    {
        checkProperties();

        // Returns before the try block, so no lock is taken and none needs releasing.
        if (transactionService.isReadOnly())
        {
            logger.debug("Centera archiver job bypassed; the system is read-only.");
            return;
        }

        try
        {
            // obtain the cluster lock for appropriate timeout
            refreshLock();

            // Go
            logger.debug("Centera archive job started.");
            executeInternal();

            if (logger.isDebugEnabled())
            {
                logger.debug("Centera archive job completed.");
            }
        }
        catch (VmShutdownListener.VmShutdownException e)
        {
            if (logger.isDebugEnabled())
            {
                logger.debug("Centera archiver job aborted.");
            }
            return;
        }
        catch (LockAcquisitionException e)
        {
            // The lock could not be acquired.
            if (logger.isDebugEnabled())
            {
                logger.debug("Centera archive job is already running.");
            }
            return;
        }
        finally
        {
            // Also runs when acquisition failed; the slot is then null and releaseLock does
            // nothing.
            releaseLock();
        }
    }

    /**
     * Repeats archive passes until a pass finds no pending nodes
     */
    private void executeInternal()
    {
        // Create closures so that they can be passed to the transaction helper
        RetryingTransactionHelper.RetryingTransactionCallback<Integer> findAndArchiveWork = new RetryingTransactionHelper.RetryingTransactionCallback<Integer>() {

            public Integer execute() throws Exception
            {
                return findAndArchive();
            }
        };

        AuthenticationUtil.RunAsWork<Integer> findAndArchiveRunAsWork = new AuthenticationUtil.RunAsWork<Integer>() {

            public Integer doWork() throws Exception
            {
                // Each pass gets its own transaction, so the changes of every completed page are
                // committed before the next search.
                return transactionService.getRetryingTransactionHelper().doInTransaction(findAndArchiveWork);
            }
        };

        while (true)
        {
            // Called before every pass so that a run with many pages keeps renewing the lock.
            refreshLock();
            // Runs as the system user so that the search and the aspect removal do not depend on
            // the calling user's permissions.
            Integer found = AuthenticationUtil.runAs(findAndArchiveRunAsWork, AuthenticationUtil.getSystemUserName());

            // Checked only after a pass returns, so the shutdown exception is thrown with the last
            // page already committed; execute catches it and logs an abort.
            if (vmShutdownListener.isVmShuttingDown())
            {
                throw new VmShutdownListener.VmShutdownException();
            }

            // Zero means no hit in this page was still pending, which ends the loop.
            if (found.intValue() == 0)
            {
                break;
            }
            if (logger.isDebugEnabled())
            {
                logger.debug("Processed " + found + " centera archive-pending nodes.");
            }
        }

    }

    /**
     * Removes the archive-pending aspect from one page of matching nodes
     * and returns how many nodes were processed
     */
    private int findAndArchive()
    {
        // Search for nodes with the xam:archivePending aspect, one page at a time
        SearchParameters sp = new SearchParameters();
        sp.addStore(StoreRef.STORE_REF_WORKSPACE_SPACESSTORE);
        sp.setLanguage(SearchService.LANGUAGE_FTS_ALFRESCO);

        // Builds an FTS query on the aspect's QName, for example ASPECT:"{uri}archivePending".
        String query = "ASPECT:\"" + XAMArchiveModel.ASPECT_ARCHIVE_PENDING + "\"";
        sp.setQuery(query);
        // Limits a pass to 100 rows; later pages are reached because processed nodes no longer
        // carry the aspect.
        sp.setMaxItems(100);

        ResultSet rs = null;
        int result = 0;

        try
        {
            rs = searchService.query(sp);
            for (ResultSetRow row : rs)
            {
                // Skip nodes that no longer exist or are no longer pending
                NodeRef nodeRefToArchive = row.getNodeRef();
                // Search hits can point at nodes deleted since indexing; those are skipped and not
                // counted.
                if (!nodeService.exists(nodeRefToArchive))
                {
                    continue;
                }
                // Rechecks the live node because the index may still list nodes whose aspect is
                // already gone; only actual removals add to the count.
                if (nodeService.hasAspect(nodeRefToArchive, XAMArchiveModel.ASPECT_ARCHIVE_PENDING))
                {
                    if (logger.isDebugEnabled())
                    {
                        logger.debug("Archiving pending " + nodeService.getProperty(nodeRefToArchive, ContentModel.PROP_NAME));
                    }

                    nodeService.removeAspect(nodeRefToArchive, XAMArchiveModel.ASPECT_ARCHIVE_PENDING);
                    result++;

                }
            }
        }
        finally
        {
            // rs stays null if the query itself threw, so only an opened result set is closed.
            if (rs != null)
            {
                rs.close();
            }
        }
        return result;
    }
}
