// Stand-in for the host content repository's API, written from its callers.
package org.alfresco.service.transaction;

import org.alfresco.repo.transaction.RetryingTransactionHelper;

public interface TransactionService
{
    boolean isReadOnly();

    RetryingTransactionHelper getRetryingTransactionHelper();
}
