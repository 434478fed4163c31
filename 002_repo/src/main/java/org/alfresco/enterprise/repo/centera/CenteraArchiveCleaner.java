/*
 * Deletes documents in the workspace SpacesStore whose xam:retainUntil date has passed, in batches
 * of up to 100 nodes. execute() checks the injected services, skips read-only systems, takes a
 * cluster job lock and runs executeInternal(). That method calls findAndDelete() again and again,
 * each time as the system user inside a retrying transaction, until a batch deletes nothing. The
 * lock token and the time it was last taken or refreshed live in a thread-local shared by
 * refreshLock() and releaseLock(), so every lock call must run on the job's own thread. A JVM
 * shutdown stops the loop between batches.
 */
package org.alfresco.enterprise.repo.centera;

import java.util.Date;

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
import org.alfresco.util.ISO8601DateFormat;
import org.alfresco.util.Pair;
import org.alfresco.util.PropertyCheck;
import org.alfresco.util.VmShutdownListener;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Searches for and removes any and all Centera archives that have
 * expired according to the <b>xam:retainUntil</b> property of the
 * XAM archive aspect.
 * 
 */
public class CenteraArchiveCleaner
{
    private static final QName LOCK_QNAME = QName.createQName(NamespaceService.SYSTEM_MODEL_1_0_URI, "CenteraArchiveCleaner");
    /**
     * Lock lifetime in milliseconds (30 s); refreshLock() renews the lock once more than half of
     * it has passed.
     */
    private static final long LOCK_TTL = 30000L;
    /**
     * Holds the lock's last acquire or refresh time and its token for the current thread; null
     * means this thread holds no lock.
     */
    private static ThreadLocal<Pair<Long, String>> lockThreadLocal = new ThreadLocal<Pair<Long, String>>();
    
    /**
     * The %s placeholder receives the current time in ISO 8601 form, so the query matches archives
     * whose retention date lies strictly in the past.
     */
    static final String SEARCH_QUERY = "select * from cmis:document as d join xam:archive as x on d.cmis:objectId = x.cmis:objectId where x.xam:retainUntil < TIMESTAMP '%s'";

    private static Log logger = LogFactory.getLog(CenteraArchiveCleaner.class);
    /**
     * Polled after each batch so a shutting-down JVM ends the loop instead of starting another
     * transaction.
     */
    private static VmShutdownListener vmShutdownListener = new VmShutdownListener("CenteraArchiveCleaner");
    
    private JobLockService jobLockService;
    private TransactionService transactionService;
    private SearchService searchService;
    private NodeService nodeService;
    
    public CenteraArchiveCleaner()
    {
    }
    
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
        PropertyCheck.mandatory(this, "jobLockService", jobLockService);
        PropertyCheck.mandatory(this, "transactionService", transactionService);
        PropertyCheck.mandatory(this, "nodeService", nodeService);    
        PropertyCheck.mandatory(this, "searchService", searchService);
    }
    
    /**
     * Takes the lock on the first call from a thread, and renews it on later calls only when it is
     * getting old. For example, with the lock taken at t=0, a call at t=10000 does nothing, while
     * a call at t=16000 is past 15000 and refreshes it.
     */
    private void refreshLock()
    {
        Pair<Long, String> lockPair = lockThreadLocal.get();

        if (lockPair == null)
        {
            // Throws LockAcquisitionException when another process holds the lock; the
            // thread-local then stays null, so releaseLock() has nothing to release.
            String lockToken = jobLockService.getLock(LOCK_QNAME, LOCK_TTL);
            Long lastLock = new Long(System.currentTimeMillis());
            lockPair = new Pair<Long, String>(lastLock, lockToken);
            lockThreadLocal.set(lockPair);
        }
        else
        {
            long now = System.currentTimeMillis();
            long lastLock = lockPair.getFirst();
            String lockToken = lockPair.getSecond();
            if ((now - lastLock) > LOCK_TTL/2)
            {
                jobLockService.refreshLock(lockToken, LOCK_QNAME, LOCK_TTL);
                lastLock = System.currentTimeMillis();
                lockPair = new Pair<Long, String>(lastLock, lockToken);
                lockThreadLocal.set(lockPair);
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
                jobLockService.releaseLock(lockPair.getSecond(), LOCK_QNAME);
            }
            finally
            {
                // The thread-local is cleared even when release fails, so a later run on the same
                // thread acquires a new lock instead of refreshing a stale token.
                lockThreadLocal.set(null);
            }
        }
    }
    
    public void execute()
    {
        checkProperties();
        
        // A read-only repository cannot delete nodes, so the job returns before taking any lock.
        if (transactionService.isReadOnly())
        {
            logger.debug("Centera cleanup job bypassed; the system is read-only.");
            return;
        }
        
        try
        {
            // Lock acquisition sits inside the try so that its LockAcquisitionException is caught
            // below and the finally still runs.
            refreshLock();
            logger.debug("Centera cleanup job started.");
            this.executeInternal();
            
            if (logger.isDebugEnabled())
            {
                logger.debug("Centera cleanup job completed.");
            }
        }
        catch (VmShutdownListener.VmShutdownException e)
        {
            if (logger.isDebugEnabled())
            {
                logger.debug("Centera cleanup job aborted.");
            }
            return;
        }
        catch (LockAcquisitionException e)
        {
            if (logger.isDebugEnabled())
            {
                logger.debug("Centera cleanup job is already running.");
            }
            // Job being done by another process
            return;
        }
        finally
        {
            // Releases the lock whether the job finished, was aborted by shutdown or failed with
            // another exception.
            releaseLock();
        }
    }
    
    private void executeInternal()
    {
        RetryingTransactionHelper.RetryingTransactionCallback<Integer> findAndDeleteWork = new RetryingTransactionHelper.RetryingTransactionCallback<Integer>()
        {
            @Override
            public Integer execute() throws Exception
            {
                return findAndDelete();
            }
        };
        
        AuthenticationUtil.RunAsWork<Integer> findAndDeleteRunAsWork = new AuthenticationUtil.RunAsWork<Integer>()
        {
            @Override
            public Integer doWork() throws Exception
            {
                // Each batch gets its own transaction, so deletions already committed stay
                // committed if a later batch fails.
                return transactionService.getRetryingTransactionHelper().doInTransaction(findAndDeleteWork);
            }
        };
        
        // Do the work
        while (true)
        {
            // Renewed before every batch, because the loop can last far longer than the 30 s lock
            // lifetime.
            refreshLock();
            
            // Process in batches
            Integer deleted = AuthenticationUtil.runAs(findAndDeleteRunAsWork, AuthenticationUtil.getSystemUserName());
            
            // The VmShutdownException thrown here is caught in execute(), which logs the abort and
            // releases the lock.
            if (vmShutdownListener.isVmShuttingDown())
            {
                throw new VmShutdownListener.VmShutdownException();
            }
            
            // Stop once a batch deletes nothing
            if (deleted == 0)
            {
                break;
            }
            
            if (logger.isDebugEnabled())
            {
                logger.debug("Removed " + deleted.intValue() + " centera-expired nodes.");
            }
        }
    }
    
    /**
     * Runs one query limited to 100 rows and deletes each matching node that still exists,
     * returning the number deleted. Nodes that no longer exist are skipped and not counted, so a
     * batch made only of such rows returns 0 and ends the loop in executeInternal().
     */
    private int findAndDelete()
    {
        // construct a query
        SearchParameters sp = new SearchParameters();
        sp.addStore(StoreRef.STORE_REF_WORKSPACE_SPACESSTORE);
        sp.setLanguage(SearchService.LANGUAGE_CMIS_ALFRESCO);
        Date now = new Date();
        sp.setQuery(String.format(SEARCH_QUERY, ISO8601DateFormat.format(now)));
        // Caps the batch size; the loop in executeInternal() picks up the remaining matches in
        // later batches.
        sp.setMaxItems(100);
        // query
        ResultSet rs = null;
        int result = 0;
        try
        {
            rs = searchService.query(sp);
            for (ResultSetRow row : rs)
            {
                NodeRef nodeRefToDelete = row.getNodeRef();
                // A search hit can point at a node that is already gone, for example one deleted
                // earlier; deleting it would fail.
                if (!nodeService.exists(nodeRefToDelete)) {
                    // never mind
                    continue;
                }
                
                if (logger.isDebugEnabled())
                {
                    logger.debug("Deleting " + nodeService.getProperty(nodeRefToDelete, ContentModel.PROP_NAME));
                }
                
                nodeService.deleteNode(nodeRefToDelete);
                
                result++;
            }
        }
        finally
        {
            if (rs != null)
            {
                // Closing the result set in finally releases it even when a deletion throws.
                rs.close();
            }
        }
        return result;
    }
}
