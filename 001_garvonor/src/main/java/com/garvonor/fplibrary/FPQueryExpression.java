package com.garvonor.fplibrary;

import com.garvonor.natives.FPLibraryNative;

/**
 * This wraps a native query expression reference that FPPoolQuery passes to its native open. Every
 * accessor rejects a closed expression.
 */
public class FPQueryExpression implements FPLibraryErrors
{
    /**
     * Protected so FPPoolQuery in this package can read it. Zero means closed.
     */
    protected long mRef = 0;

    public FPQueryExpression() throws FPLibraryException
    {
        // This message is shorter than the one used by FPPool and FPMonitor for the same error
        // code.
        final String kLoadLibraryMsg = "Error loading FPLibrary";
    
        try
        {
            // Make sure the native library is loaded.
            FPLibraryNative.LoadFPLibrary();
        }
        catch(Throwable w)
        {
            throw new FPLibraryException(FP_FILESYS_ERR, kLoadLibraryMsg);
        }

        mRef = FPLibraryNative.FPQueryExpression_Create();

        if (FPLibraryNative.getLastError() != 0)
            throw new FPLibraryException();
    }

    protected void finalize()
    {
        // Close() is only attempted while the reference is non-zero, and its exception is dropped.
        if (mRef != 0)
        {
            try
            {
                Close();
            }
            catch(FPLibraryException e)
            {
                // swallow close exceptions at finalize time
            }
        }
    }
    
    /**
     * Closes a query expression and invalidates it - should be called
     * when the query expression is no longer used.
     */
    public void Close() throws FPLibraryException
    {
        // A zero reference skips the native close, so repeated Close() calls do nothing.
        if (mRef != 0)
        {
            FPLibraryNative.FPQueryExpression_Close(mRef);

            if (FPLibraryNative.getLastError() != 0)
                throw new FPLibraryException();
        }

        // This is reached only when no error was thrown, so after a failed close the reference
        // stays set.
        mRef = 0;
    }

    /**
     * Sets the start time for the Query Time Range.
     *
     * @param startTime
     */
    public void setStartTime(long startTime) throws FPLibraryException
    {
        // A closed expression is rejected before any native call. The same check guards every
        // accessor below.
        if(mRef == 0)
            throw new FPLibraryException(FP_QUERYCLOSED_ERR);

        FPLibraryNative.FPQueryExpression_SetStartTime(mRef,startTime);
        
        if (FPLibraryNative.getLastError() != 0)
            throw new FPLibraryException();
    }
    
    /**
     * Sets the end time for the Query Time Range.
     *
     * @param endTime
     */
    public void setEndTime(long endTime) throws FPLibraryException
    {
        if(mRef == 0)
            throw new FPLibraryException(FP_QUERYCLOSED_ERR);

        FPLibraryNative.FPQueryExpression_SetEndTime(mRef,endTime);
        
        if (FPLibraryNative.getLastError() != 0)
            throw new FPLibraryException();
    }
    
    /**
     * Set the query type.
     */
    public void setType(int type) throws FPLibraryException
    {
        if(mRef == 0)
            throw new FPLibraryException(FP_QUERYCLOSED_ERR);

        FPLibraryNative.FPQueryExpression_SetType(mRef,type);
        
        if (FPLibraryNative.getLastError() != 0)
            throw new FPLibraryException();
    }
    
    /**
     * Gets the start time for the Query Time Range.
     *
     * @return timestamp
     */
    public long getStartTime() throws FPLibraryException
    {
        if(mRef == 0)
            throw new FPLibraryException(FP_QUERYCLOSED_ERR);

        long startTime = FPLibraryNative.FPQueryExpression_GetStartTime(mRef);
        
        if (FPLibraryNative.getLastError() != 0)
            throw new FPLibraryException();

        return startTime;
    }
    
    /**
     * Gets the end time for the Query Time Range.
     *
     * @return timestamp
     */
    public long getEndTime() throws FPLibraryException
    {
        if(mRef == 0)
            throw new FPLibraryException(FP_QUERYCLOSED_ERR);
            
        long endTime = FPLibraryNative.FPQueryExpression_GetEndTime(mRef);
        
        if (FPLibraryNative.getLastError() != 0)
            throw new FPLibraryException();

        return endTime;
    }
    
    /**
     * Gets the query type.
     */
    public int getType() throws FPLibraryException
    {
        if(mRef == 0)
            throw new FPLibraryException(FP_QUERYCLOSED_ERR);

        int type = FPLibraryNative.FPQueryExpression_GetType(mRef);
        
        if (FPLibraryNative.getLastError() != 0)
            throw new FPLibraryException();

        return type;
    }
    
    /**
     * Indicates that the query shall include the given description
     * attribute in its resulting clips.
     */
    public void selectField(String field) throws FPLibraryException
    {
        if(mRef == 0)
            throw new FPLibraryException(FP_QUERYCLOSED_ERR);

        // field is passed without a null check.
        FPLibraryNative.FPQueryExpression_IncludeDescriptionAttribute(mRef, field);
        
        if (FPLibraryNative.getLastError() != 0)
            throw new FPLibraryException();
    }

    /**
     * Indicates that the query shall exclude the given description
     * attribute from its resulting clips.
     */
    public void deselectField(String field) throws FPLibraryException
    {
        if(mRef == 0)
            throw new FPLibraryException(FP_QUERYCLOSED_ERR);

        FPLibraryNative.FPQueryExpression_ExcludeDescriptionAttribute(mRef,field);
        
        if (FPLibraryNative.getLastError() != 0)
            throw new FPLibraryException();
    }
    
    /**
     * Indicates whether or not the query is to include the given
     * description attribute in its resulting clips.
     */
    public boolean isFieldSelected(String field) throws FPLibraryException
    {
        if(mRef == 0)
            throw new FPLibraryException(FP_QUERYCLOSED_ERR);

        // The returned flag is used only if the last-error value is zero.
        boolean retValue = FPLibraryNative.FPQueryExpression_IsDescriptionAttributeIncluded(mRef,field);
        
        if (FPLibraryNative.getLastError() != 0)
            throw new FPLibraryException();

        return retValue;
    }
}
