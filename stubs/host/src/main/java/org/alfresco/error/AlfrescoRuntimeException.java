// Stand-in for the host content repository's API, written from its callers.
package org.alfresco.error;

public class AlfrescoRuntimeException extends RuntimeException
{
    private static final long serialVersionUID = 1L;

    public AlfrescoRuntimeException(String msgId)
    {
        super(msgId);
    }

    public AlfrescoRuntimeException(String msgId, Throwable cause)
    {
        super(msgId, cause);
    }

    /**
     * The message ID becomes the message; the stand-in has no message bundles.
     */
    public static AlfrescoRuntimeException create(String msgId, Object... params)
    {
        return new AlfrescoRuntimeException(msgId);
    }
}
