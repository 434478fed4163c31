// Stand-in for the host content repository's API, written from its callers.
package org.alfresco.repo.transaction;

import org.alfresco.error.AlfrescoRuntimeException;

/**
 * Runs the callback once; the stand-in has no transactions to retry.
 */
public class RetryingTransactionHelper
{
    public interface RetryingTransactionCallback<Result>
    {
        Result execute() throws Throwable;
    }

    /**
     * Runtime exceptions and errors pass through; checked exceptions are wrapped.
     */
    public <R> R doInTransaction(RetryingTransactionCallback<R> callback)
    {
        try
        {
            return callback.execute();
        }
        catch (RuntimeException | Error e)
        {
            throw e;
        }
        catch (Throwable e)
        {
            throw new AlfrescoRuntimeException("Transaction callback failed", e);
        }
    }
}
