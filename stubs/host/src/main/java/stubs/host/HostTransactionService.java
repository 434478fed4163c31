// Stand-in for the host content repository's transaction service, written from its callers.
package stubs.host;

import org.alfresco.repo.transaction.RetryingTransactionHelper;
import org.alfresco.service.transaction.TransactionService;

public class HostTransactionService implements TransactionService
{
    private final RetryingTransactionHelper retryingTransactionHelper = new RetryingTransactionHelper();
    private volatile boolean readOnly;

    public void setReadOnly(boolean readOnly)
    {
        this.readOnly = readOnly;
    }

    public boolean isReadOnly()
    {
        return readOnly;
    }

    public RetryingTransactionHelper getRetryingTransactionHelper()
    {
        // One helper for all callers; Alfresco creates one per call.
        return retryingTransactionHelper;
    }
}
