package com.garvonor.fplibrary;

import com.garvonor.natives.FPLibraryNative;

/**
 * The FPQuery represents a programmatic query of a FilePool cluster by 
 * a time range and an optional clip id.
 *
 * @see FPPool
 */
public class FPQuery implements FPLibraryErrors
{
    protected long mQueryRef = 0;
    /**
     * The pool is kept so each call can check that it is still open. It is null after Close().
     */
    protected FPPool mPool = null;

    public FPQuery(FPPool pool) throws FPLibraryException
    {
       this(pool,FPLibraryConstants.FP_QUERY_START_TIME_UNBOUNDED,FPLibraryConstants.FP_QUERY_END_TIME_UNBOUNDED);
    }
    public FPQuery(FPPool pool, long starttime, long endtime) throws FPLibraryException
    {
       this(pool,starttime,endtime,null);
    }
    /**
     * clipid may be null; the three-argument constructor always passes null.
     */
    public FPQuery(FPPool pool, long starttime, long endtime, String clipid) throws FPLibraryException
    {
        if (pool == null)
            throw new NullPointerException();

        if (pool.mPoolRef == 0)
        {
            throw new FPLibraryException(FP_POOLCLOSED_ERR);
        }
        
        mQueryRef = FPLibraryNative.FPQuery_Open(pool.mPoolRef, starttime, endtime, clipid);
        
        if (FPLibraryNative.getLastError() != 0)
        {
            throw new FPLibraryException();
        }

        // The pool is stored only after a successful open, so a failed constructor leaves mPool
        // null.
        mPool = pool;
    }
    
    /**
     * Releases any memory or resources associated with the object.
     */
    protected void finalize()
    {
        // Close() is skipped when the pool is already closed, because it would throw there.
        if (mQueryRef != 0 && mPool != null && mPool.mPoolRef != 0)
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
     * Ends the FPQuery.
     */
    public void Close() throws FPLibraryException
    {
        // With mPool null (already closed), this only resets the fields, so a second Close() does
        // nothing.
        if (mPool != null)
        {
            if (mPool.mPoolRef == 0)
            {
                // If the pool is closed first, this throws and leaves mQueryRef set.
                throw new FPLibraryException(FP_POOLCLOSED_ERR);
            }
            FPLibraryNative.FPQuery_Close(mQueryRef);
            if (FPLibraryNative.getLastError() != 0)
            {
                throw new FPLibraryException();
            }
        }
        mQueryRef = 0;
        mPool = null;
    }
   
    /**
     * Provides access to the FPPool object that this FPQuery 
     * object was created with.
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

    /**
     * Fetches the next result of the query without a timeout.
     *
     * @return QueryResult object.
     */
    public QueryResult FetchResult() throws FPLibraryException
    {
        return FetchResult(-1);
    }

    /**
     * Fetches the next result of the query.
     *
     * @param timeout The time to wait for the next result.
     *
     * @return QueryResult object.
     */
    public QueryResult FetchResult(long timeout) throws FPLibraryException
    {
        // The pool check runs before the query check, so after the pool is closed the closed-pool
        // error is raised even for an open query.
        if (mPool != null && mPool.mPoolRef == 0)
        {
            throw new FPLibraryException(FP_POOLCLOSED_ERR);
        }
        if (mQueryRef == 0)
        {
            throw new FPLibraryException(FP_QUERYCLOSED_ERR);
        }

        // The result is allocated empty and filled in place by the native fetch. As an inner
        // instance it keeps a reference to this FPQuery.
        QueryResult queryResult = new QueryResult();

        FPLibraryNative.FPQuery_FetchResult(mQueryRef, queryResult, timeout);

        if (FPLibraryNative.getLastError() != 0)
        {
            throw new FPLibraryException();
        }

        return queryResult;
    }

    /**
     * This provides access to the result of the FPQuery object.
     */
    public class QueryResult implements FPLibraryConstants
    {
        protected long mTimeStamp = 0;
        /**
         * This starts at 0, the value isQueryOK() accepts, until the native fetch sets it.
         */
        protected int mStatus;
        protected String mClipID = null;

        /**
         * Returns one of the following status values
         *
         *     PROGRESS = 99,
         *     OK = 0,
         *     INCOMPLETE = 1,
         *     COMPLETE = 2,
         *     END = 3,
         *     ABORT = 4
         */
        public int getStatus()
        {
            return mStatus;
        }

        /**
         * Get the timestamp of the result.
         *
         * @return long value of the timestamp.
         */
        public long getTimeStamp()
        {
            return mTimeStamp;
        }

        /**
         * Get the ClipID of the result as a string.
         */
        public String getClipID()
        {
            return mClipID;
        }

        /**
         * Checks if the FPQuery is currently in progress.
         */
        public boolean isQueryProgress()
        {
            // The codes tested here must match the list in getStatus() and the cases in
            // toString().
            return mStatus == FP_QUERY_RESULT_CODE_PROGRESS;
        }
        /**
         * Checks if the result status is OK.
         */
        public boolean isQueryOK()
        {
            return mStatus == FP_QUERY_RESULT_CODE_OK;
        }

        /**
         * Checks if the FPQuery returned an incomplete result set.
         */
        public boolean isQueryIncomplete()
        {
            return mStatus == FP_QUERY_RESULT_CODE_INCOMPLETE;
        }

        /**
         * Checks if the FPQuery was complete without error.
         */
        public boolean isQueryComplete()
        {
            return mStatus == FP_QUERY_RESULT_CODE_COMPLETE;
        }

        /**
         * Checks to see if the FPQuery has ended.
         */
        public boolean isQueryEnd()
        {
            return mStatus == FP_QUERY_RESULT_CODE_END;
        }
        /**
         * Checks to see if the FPQuery aborted.
         */
        public boolean isQueryAborted()
        {
            return mStatus == FP_QUERY_RESULT_CODE_ABORT;
        }
        /**
         * Returns a string representation of the status, timestamp
         * and clip id of this result.
         */
        public String toString()
        {
            String s;
            // An unlisted status still prints its raw number. For example, status 7 with time 0
            // and no clip id gives "status=7(UNKNOWN) time=0 clipid=null".
            switch(mStatus)
            {
                case FP_QUERY_RESULT_CODE_PROGRESS:
                    s = "PROGRESS";
                    break;
                case FP_QUERY_RESULT_CODE_OK:
                    s = "OK";
                    break;
                case FP_QUERY_RESULT_CODE_INCOMPLETE:
                    s = "INCOMPLETE";
                    break;
                case FP_QUERY_RESULT_CODE_COMPLETE:
                    s = "COMPLETE";
                    break;
                case FP_QUERY_RESULT_CODE_END:
                    s = "END";
                    break;
                case FP_QUERY_RESULT_CODE_ABORT:
                    s = "ABORT";
                    break;
                default:
                    s = "UNKNOWN";
                    break;
            }
            return "status="+mStatus+"("+s+") time="+mTimeStamp+" clipid="+mClipID;
        }
    }
}
