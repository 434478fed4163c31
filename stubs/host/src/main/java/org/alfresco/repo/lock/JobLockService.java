// Stand-in for the host content repository's API, written from its callers.
package org.alfresco.repo.lock;

import org.alfresco.service.namespace.QName;

public interface JobLockService
{
    /**
     * @return the token of the lock
     * @throws LockAcquisitionException when another holder has the lock within its time to live
     */
    String getLock(QName lockQName, long timeToLive);

    /**
     * @throws LockAcquisitionException when the token no longer holds the lock
     */
    void refreshLock(String lockToken, QName lockQName, long timeToLive);

    void releaseLock(String lockToken, QName lockQName);
}
