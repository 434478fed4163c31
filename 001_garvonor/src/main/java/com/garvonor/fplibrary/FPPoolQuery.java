package com.garvonor.fplibrary;

import com.garvonor.natives.FPLibraryNative;

/**
 * The FPPoolQuery represents a programmatic interface to a query of 
 * all clips on the entire pool, filtered by a query expression.
 *
 * @see FPPool
 */
public class FPPoolQuery implements FPLibraryErrors
{
    protected long mPoolQueryRef = 0;
    /**
     * The pool is kept so each call can check that it is still open. It is null after Close().
     */
    protected FPPool mPool = null;

    public FPPoolQuery(FPPool pool) throws FPLibraryException
    {
       // The default constructor creates an empty expression. That expression's own finalize()
       // closes its native reference.
       this(pool,new FPQueryExpression());
    }

    public FPPoolQuery(FPPool pool, FPQueryExpression queryExpression) throws FPLibraryException
    {
        if (pool == null)
            throw new NullPointerException();

        if (pool.mPoolRef == 0)
        {
            throw new FPLibraryException(FP_POOLCLOSED_ERR);
        }
        
        // A null queryExpression throws NullPointerException here, when its mRef is read.
        mPoolQueryRef = FPLibraryNative.FPPoolQuery_Open(pool.mPoolRef,queryExpression.mRef);
        
        if (FPLibraryNative.getLastError() != 0)
        {
            throw new FPLibraryException();
        }

        // The pool is stored only after a successful open, so a failed constructor leaves mPool
        // null.
        mPool = pool;
    }
    
    /**
     * Fetches the next result of the query without a timeout.
     *
     * @return FPQueryResult object.
     */
    public FPQueryResult FetchResult() throws FPLibraryException
    {
        return FetchResult(-1);
    }

    /**
     * Fetches the next result of the query.
     *
     * @param timeout The time to wait for the next result.
     *
     * @return FPQueryResult object.
     */
    public FPQueryResult FetchResult(long timeout) throws FPLibraryException
    {
        if (mPool != null && mPool.mPoolRef == 0)
        {
            throw new FPLibraryException(FP_POOLCLOSED_ERR);
        }
        if (mPoolQueryRef == 0)
        {
            throw new FPLibraryException(FP_QUERYCLOSED_ERR);
        }

        long ref = FPLibraryNative.FPPoolQuery_FetchResult(mPoolQueryRef, timeout);

        FPQueryResult queryResult = new FPQueryResult(ref);

        if (FPLibraryNative.getLastError() != 0)
        {
            throw new FPLibraryException();
        }

        return queryResult;
    }

    /**
     * Releases any memory or resources associated with the object.
     */
    protected void finalize()
    {
        // Close() is skipped when the pool is already closed, because it would throw there.
        if (mPoolQueryRef != 0 && mPool != null && mPool.mPoolRef != 0)
        {
            try
            {
                Close();
            }
            catch(FPLibraryException e)
            {
                // only a warning - swallow
            }
        }
    }

    /**
     * Ends the FPPoolQuery.
     */
    public void Close() throws FPLibraryException
    {
        // With mPool null (already closed), this only resets the fields, so a second Close() does
        // nothing.
        if (mPool != null)
        {
            if (mPool.mPoolRef == 0)
            {
                // If the pool is closed first, this throws and leaves mPoolQueryRef set.
                throw new FPLibraryException(FP_POOLCLOSED_ERR);
            }
            FPLibraryNative.FPPoolQuery_Close(mPoolQueryRef);
            if (FPLibraryNative.getLastError() != 0)
            {
                throw new FPLibraryException();
            }
        }
        mPoolQueryRef = 0;
        mPool = null;
    }
   
    /**
     * Provides access to the FPPool object that this FPPoolQuery 
     * was created with.
     *
     * @return the FPPool object of this query.
     */
    public FPPool getPoolRef() throws FPLibraryException
    {
        if(mPool != null&&mPool.mPoolRef == 0)
        {
            throw new FPLibraryException(FP_POOLCLOSED_ERR);
        }
        return mPool;
    }
}
