// Stand-in for the host content repository's API, written from its callers.
package org.alfresco.repo.lock;

import org.alfresco.error.AlfrescoRuntimeException;

public class LockAcquisitionException extends AlfrescoRuntimeException
{
    private static final long serialVersionUID = 1L;

    public LockAcquisitionException(String msg)
    {
        super(msg);
    }
}
