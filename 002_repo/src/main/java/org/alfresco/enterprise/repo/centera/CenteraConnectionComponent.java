/*
 * Owns one shared Centera FPPool connection, created on first use by getFPPool() and closed on
 * application shutdown or by an explicit closeFPPool(). A read/write lock guards the pool field:
 * readers share the fast path, and creation and closing run under the write lock. During creation
 * the application name and version are registered, global options are applied before the pool is
 * constructed, and per-pool options are applied to the new pool afterwards. On bootstrap the
 * component only checks that a Centera URL has been set.
 */
package org.alfresco.enterprise.repo.centera;

import com.garvonor.fplibrary.FPLibraryConstants;
import com.garvonor.fplibrary.FPLibraryException;
import com.garvonor.fplibrary.FPPool;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.alfresco.error.AlfrescoRuntimeException;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.context.ApplicationEvent;
import org.springframework.extensions.surf.util.AbstractLifecycleBean;
import org.springframework.extensions.surf.util.ParameterCheck;

public class CenteraConnectionComponent extends AbstractLifecycleBean
{
    private static final Log logger = LogFactory.getLog(CenteraConnectionComponent.class);
    
    private String appVersion;
    private String appName;
    private ReentrantReadWriteLock.ReadLock readLock;
    private ReentrantReadWriteLock.WriteLock writeLock;
    private FPPool pool;
    private String centeraUrl;
    /**
     * Keys are names of public static fields in FPLibraryConstants, not option names;
     * setPoolOptions() reads each field to obtain the real option name.
     */
    private Map<String, Integer> poolGlobalOptions = new HashMap<String, Integer>();
    private Map<String, Integer> poolOptions = new HashMap<String, Integer>();

    public void setCenteraUrl(String centeraUrl)
    {
        this.centeraUrl = centeraUrl;
    }
    
    public String getCenteraUrl()
    {
      return this.centeraUrl;
    }
    
  public void setPoolGlobalOptions(Map<String, Integer> poolGlobalOptions)
  {
    this.poolGlobalOptions = poolGlobalOptions;
  }

  public void setPoolOptions(Map<String, Integer> poolOptions)
  {
    this.poolOptions = poolOptions;
  }

  public CenteraConnectionComponent()
    {
        ReentrantReadWriteLock readWriteLock = new ReentrantReadWriteLock();
        readLock = readWriteLock.readLock();
        writeLock = readWriteLock.writeLock();
    }
    
    public void onBootstrap(ApplicationEvent event)
    {
        // Only the URL is checked at startup; no connection is opened until getFPPool() is first
        // called.
        ParameterCheck.mandatoryString("centeraUrl", centeraUrl);
    }
    
    public void onShutdown(ApplicationEvent event)
    {
        closeFPPool();
    }
    
    public void closeFPPool()
    {
        writeLock.lock();
        try
        {
            if (pool != null)
            {
                pool.Close();
                pool = null;
            }
        }
        catch (FPLibraryException e)
        {
            logger.error("Failed to close Centera pool.", e);
            // the failed pool is dropped, so the next getFPPool connects again
            pool = null;
        }
        finally
        {
            writeLock.unlock();
        }
    }
    
    /**
     * Returns the pool under the shared read lock when it exists, otherwise builds it through
     * createFPPool().
     */
    public FPPool getFPPool()
    {
        readLock.lock();
        try
        {
            if (pool != null)
            {
                return pool;
            }
        }
        finally
        {
            // The read lock is released before createFPPool() takes the write lock, because a
            // ReentrantReadWriteLock cannot upgrade a held read lock and the thread would block on
            // itself.
            readLock.unlock();            
        }
        return createFPPool();
    }
    
    private FPPool createFPPool()
    {
        writeLock.lock();
        try
        {
            // Checked again under the write lock because another thread may have created the pool
            // between the read-lock check and this point; without it a second pool would be built
            // and the first lost.
            if (pool == null)
            {
                if (logger.isDebugEnabled())
                {
                  logger.debug("Creating new Centera Pool: " + centeraUrl);
                }
                FPPool.RegisterApplication(appName, appVersion);
                // Global options take effect only if set before the FPPool is constructed, so the
                // null-pool call comes first.
                setPoolOptions(null, this.poolGlobalOptions);
                pool = new FPPool(centeraUrl);
                setPoolOptions(this.pool, this.poolOptions);
                return pool;
            }
            else
            {
                return pool;
            }
        }
        catch (FPLibraryException e)
        {
            // A failed connection leaves the pool null, so the next getFPPool() call tries again.
            throw new AlfrescoRuntimeException("Failed to establish Centera connection " + centeraUrl, e);
        }
        finally
        {
            writeLock.unlock();
        }
    }
    
    public void setAppVersion(String appVersion)
    {
        this.appVersion = appVersion;
    }
    public void setAppName(String appName)
    {
        this.appName = appName;
    }
    
  /**
   * A null pool selects the global option calls; otherwise the options are set on that pool. For
   * an entry whose key names a constant field, the field's string value is the option passed to
   * the library. Any failure, such as an unknown field name, is logged and that single entry is
   * skipped while the rest are still applied.
   */
  private void setPoolOptions(FPPool pool, Map<String, Integer> poolOptions)
  {
    for (Map.Entry<String, Integer> entry : poolOptions.entrySet())
    {
      try
      {
        Field optionNameField = FPLibraryConstants.class.getField(entry.getKey());
        String optionName = (String) optionNameField.get(null);
        int previousValue;
        if (pool == null)
        {
          previousValue = FPPool.getGlobalOption(optionName);
          FPPool.setGlobalOption(optionName, entry.getValue());
        }
        else
        {
          previousValue = pool.getOption(optionName);
          pool.setOption(optionName, entry.getValue());
        }
        if(logger.isDebugEnabled())
        {
          logger.debug((pool == null ? "Global" : "Local") + " pool option " + optionName + " has been set to "
              + entry.getValue() + " instead of " + previousValue);
        }
      }
      catch (Throwable e)
      {
        logger.warn((pool == null ? "Global" : "Local") + " property " + entry.getKey()
            + " was ignored due to error: ", e);
      }
    }
  }
}
