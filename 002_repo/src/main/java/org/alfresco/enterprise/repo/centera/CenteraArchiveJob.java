/*
 * Quartz job entry point. It reads a CenteraArchiveCleaner and a CenteraArchiveArchiver from the
 * job data map and runs them in that order. It fails with a runtime exception when either entry is
 * missing or of the wrong type.
 */
package org.alfresco.enterprise.repo.centera;

import org.alfresco.error.AlfrescoRuntimeException;
import org.quartz.Job;
import org.quartz.JobDataMap;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

/**
 * Scheduled job bean to cleanup and archive documents managed
 * by the XAM module
 * 
 * @see CenteraArchiveArchiver
 * @see CenteraArchiveCleaner
 * 
 */
public class CenteraArchiveJob implements Job {

    /**
     * At scheduled execution.
     */
    public void execute(final JobExecutionContext context) throws JobExecutionException {
        JobDataMap jobData = context.getJobDetail().getJobDataMap();

        Object centeraArchiveCleanerObj = jobData.get("centeraArchiveCleaner");
        // instanceof is already false for null; if this entry is invalid, the exception is thrown
        // before the archiver entry is read, so neither task runs.
        if((centeraArchiveCleanerObj != null) && 
           (centeraArchiveCleanerObj instanceof CenteraArchiveCleaner)) {                
            CenteraArchiveCleaner centeraArchiveCleaner = (CenteraArchiveCleaner)centeraArchiveCleanerObj;
            centeraArchiveCleaner.execute();
        }
        else
        {
            throw new AlfrescoRuntimeException("CenteraArchiveJob data must contain valid 'centeraArchiveCleaner' reference");
        }
        
        // Reached only after the cleaner returns normally. That includes the cases where it skips
        // work because the system is read-only or another process holds its lock, so the archiver
        // still runs then.
        Object centeraArchiveArchiverObj = jobData.get("centeraArchiveArchiver");
        if((centeraArchiveArchiverObj != null) && 
           (centeraArchiveArchiverObj instanceof CenteraArchiveArchiver)) {                
            CenteraArchiveArchiver centeraArchiveArchiver = (CenteraArchiveArchiver)centeraArchiveArchiverObj;
            centeraArchiveArchiver.execute();
        }
        else
        {
            throw new AlfrescoRuntimeException("CenteraArchiveJob data must contain valid 'centeraArchiveArchiver' reference");
        }
   }
}
