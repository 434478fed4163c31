// Stand-in for the host content repository's job lock service, written from its callers.
package stubs.host;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.alfresco.repo.lock.JobLockService;
import org.alfresco.repo.lock.LockAcquisitionException;
import org.alfresco.service.namespace.QName;
import org.alfresco.util.Pair;

/**
 * One holder a lock name, until it releases the lock or its time to live has passed.
 */
public class HostJobLockService implements JobLockService
{
    /** token and expiry time, a lock name */
    private final Map<QName, Pair<String, Long>> locks = new HashMap<QName, Pair<String, Long>>();

    public synchronized String getLock(QName lockQName, long timeToLive)
    {
        Pair<String, Long> lock = locks.get(lockQName);
        if (lock != null && lock.getSecond() > System.currentTimeMillis())
        {
            throw new LockAcquisitionException("The lock is held: " + lockQName);
        }
        String token = UUID.randomUUID().toString();
        locks.put(lockQName, new Pair<String, Long>(token, System.currentTimeMillis() + timeToLive));
        return token;
    }

    /**
     * Extends the lock while no other holder has taken it, even past its time to live.
     */
    public synchronized void refreshLock(String lockToken, QName lockQName, long timeToLive)
    {
        Pair<String, Long> lock = locks.get(lockQName);
        if (lock == null || !lock.getFirst().equals(lockToken))
        {
            throw new LockAcquisitionException("The lock is no longer held with this token: " + lockQName);
        }
        locks.put(lockQName, new Pair<String, Long>(lockToken, System.currentTimeMillis() + timeToLive));
    }

    /**
     * Does nothing when the token no longer holds the lock.
     */
    public synchronized void releaseLock(String lockToken, QName lockQName)
    {
        Pair<String, Long> lock = locks.get(lockQName);
        if (lock != null && lock.getFirst().equals(lockToken))
        {
            locks.remove(lockQName);
        }
    }
}
