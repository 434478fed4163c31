package com.garvonor.fplibrary;

import com.garvonor.natives.FPLibraryNative;

/**
 * <p>
 * A class describing a result of an FPTag query.
 *
 * </p>
 *
 */
public class FPQueryResult implements FPLibraryErrors {

    /**
     * Native handle of this query result. 0 means closed, and every getter checks for 0 before it
     * makes a native call.
     */
    protected long mRef = 0;

    /**
     * The handle passed in is released by this object's Close or finalize.
     */
    protected FPQueryResult(long ref) {
        mRef = ref;
    }

    @Override
    protected void finalize() {
        // A finalizer cannot pass on exceptions, so a failed close is ignored here.
        if (mRef != 0) {
            try {
                Close();
            } catch (FPLibraryException ne) {
            }
        }
    }

    /**
     * <p>
     * Closes the FPQueryResult.
     *
     * </p>
     *
     */
    public void Close() throws FPLibraryException {
        if (mRef != 0) {
            FPLibraryNative.FPQueryResult_Close(mRef);
            // Errors come from getLastError rather than from the return value, so it is read
            // straight after the call it reports on.
            if (FPLibraryNative.getLastError() != 0) {
                throw new FPLibraryException();
            }
        }
        // Reached only after a successful close or when the handle was already 0. If the close
        // fails, the exception skips this line and mRef stays set, so finalize tries again.
        mRef = 0;
    }

    /**
     * <p>
     * Gets the Clip ID
     *
     * </p>
     *
     * @return The Clip ID attribute from a query
     */
    public String getClipID() throws FPLibraryException {
        String ret = null;
        if (mRef == 0) {
            // error code for an already closed query result
            throw new FPLibraryException(FP_QUERYCLOSED_ERR);
        }
        ret = FPLibraryNative.FPQueryResult_GetClipID(mRef);
        if (FPLibraryNative.getLastError() != 0) {
            throw new FPLibraryException();
        }
        return ret;
    }

    /**
     * <p>
     * Gets the Timestamp of the clip
     *
     * @return A long value representing the timestamp of the clip.
     */
    public long getTimestamp() throws FPLibraryException {
        long ret = 0;
        if (mRef == 0) {
            throw new FPLibraryException(FP_QUERYCLOSED_ERR);
        }
        ret = FPLibraryNative.FPQueryResult_GetTimestamp(mRef);
        if (FPLibraryNative.getLastError() != 0) {
            throw new FPLibraryException();
        }
        return ret;
    }

    /**
     * <p>
     * Gets the value of a particular field
     *
     * @param field    The field to query.
     *
     * @return A string representation of the specified field
     */
    public String getField(String field) throws FPLibraryException {
        String ret = null;
        if (mRef == 0) {
            throw new FPLibraryException(FP_QUERYCLOSED_ERR);
        }
        ret = FPLibraryNative.FPQueryResult_GetDescriptionAttribute(mRef, field);
        if (FPLibraryNative.getLastError() != 0) {
            throw new FPLibraryException();
        }
        return ret;
    }

    /**
     * <p>
     * Gets the Query Result code
     *
     * @return An int representing result code
     */
    public int getResultCode() throws FPLibraryException {
        int ret = 0;
        if (mRef == 0) {
            throw new FPLibraryException(FP_QUERYCLOSED_ERR);
        }
        ret = FPLibraryNative.FPQueryResult_GetResultCode(mRef);
        if (FPLibraryNative.getLastError() != 0) {
            throw new FPLibraryException();
        }
        return ret;
    }

    /**
     * <p>
     * Gets the Result Type
     *
     * @return An int representing type of result
     */
    public int getType() throws FPLibraryException {
        int ret = 0;
        if (mRef == 0) {
            throw new FPLibraryException(FP_QUERYCLOSED_ERR);
        }
        ret = FPLibraryNative.FPQueryResult_GetType(mRef);
        if (FPLibraryNative.getLastError() != 0) {
            throw new FPLibraryException();
        }
        return ret;
    }
}
