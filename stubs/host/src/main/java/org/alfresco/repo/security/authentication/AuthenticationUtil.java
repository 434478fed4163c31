// Stand-in for the host content repository's API, written from its callers.
package org.alfresco.repo.security.authentication;

import org.alfresco.error.AlfrescoRuntimeException;

/**
 * The user that the current thread runs as.
 */
public final class AuthenticationUtil
{
    private static final String SYSTEM_USER_NAME = "System";
    private static final ThreadLocal<String> runAsUser = new ThreadLocal<String>();

    public interface RunAsWork<Result>
    {
        Result doWork() throws Exception;
    }

    private AuthenticationUtil()
    {
    }

    /**
     * Runs the work as the user, then restores the previous user. Checked exceptions are wrapped.
     */
    public static <R> R runAs(RunAsWork<R> work, String user)
    {
        String previous = runAsUser.get();
        runAsUser.set(user);
        try
        {
            return work.doWork();
        }
        catch (RuntimeException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new AlfrescoRuntimeException("Run-as work failed", e);
        }
        finally
        {
            runAsUser.set(previous);
        }
    }

    public static String getSystemUserName()
    {
        return SYSTEM_USER_NAME;
    }

    public static boolean isRunAsUserTheSystemUser()
    {
        return SYSTEM_USER_NAME.equals(runAsUser.get());
    }

    public static void setRunAsUser(String user)
    {
        runAsUser.set(user);
    }

    public static String getRunAsUser()
    {
        return runAsUser.get();
    }

    public static void clearCurrentSecurityContext()
    {
        runAsUser.remove();
    }
}
