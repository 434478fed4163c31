// Stand-in for the host content repository's API, written from its callers.
package org.alfresco.util;

/**
 * Tells whether the VM has begun shutting down, through a shutdown hook.
 */
public class VmShutdownListener
{
    private volatile boolean vmShuttingDown;

    public VmShutdownListener(String name)
    {
        Runtime.getRuntime().addShutdownHook(new Thread(() -> vmShuttingDown = true, name + "-shutdown"));
    }

    public boolean isVmShuttingDown()
    {
        return vmShuttingDown;
    }

    public static class VmShutdownException extends RuntimeException
    {
        private static final long serialVersionUID = 1L;
    }
}
