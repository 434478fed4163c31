package com.garvonor.fplibrary;

import com.garvonor.natives.FPLibraryNative;

/**
 * <b>This class is used to manipulate an individual Retention Class.</b>
 *
 * <p>
 * Retention Classes are used to associate specific retention periods with
 * clips
 */
public class FPRetentionClass implements FPLibraryErrors {

    /**
     * Native handle of this class. It is set back to 0 only after a successful close.
     */
    private long mClassRef = 0;
    // -999 marks an interval that has not been fetched
    private long mInterval = -999L;
    private String mName = null;

    FPRetentionClass(long classRef) {
        mClassRef = classRef;
    }

    /**
     * Only used by FPClip.
     *
     * @param clipRef
     */
    void associateWithClip(long clipRef) throws FPLibraryException {
        // The clip handle belongs to the caller. Only this class's handle is attached to it.
        FPLibraryNative.FPClip_SetRetentionClass(clipRef, mClassRef);
        if (FPLibraryNative.getLastError() != 0) {
            throw new FPLibraryException();
        }
    }

    /**
     * Only used by FPClip.
     *
     * @param clipRef
     */
    static void clearRetClassFromClip(long clipRef) throws FPLibraryException {
        // Static because removal needs only the clip handle, not a class handle.
        FPLibraryNative.FPClip_RemoveRetentionClass(clipRef);
        if (FPLibraryNative.getLastError() != 0) {
            throw new FPLibraryException();
        }
    }

    /**
     * <p>
     * Closes the FPRetentionClass.
     */
    public void close() throws FPLibraryException {
        // Only a positive handle is closed. If the close fails, the exception skips the reset, so
        // finalize retries with the same handle.
        if (mClassRef > 0) {
            FPLibraryNative.FPRetentionClass_Close(mClassRef);
            if (FPLibraryNative.getLastError() != 0) {
                throw new FPLibraryException();
            }
            mClassRef = 0;
        }
    }

    /**
     * Exceptions are dropped because a finalizer cannot report them.
     */
    protected void finalize() {
        try {
            close();
        } catch (FPLibraryException ne) {
        }
    }

    /**
     * Retrieves the name of this retention class.
     *
     * @return The name of this retention class.
     */
    public String getName() throws FPLibraryException {
        String name = null;

        // A cached name is returned without a native call.
        if (mName != null) {
            name = mName;
        } else {
            name = FPLibraryNative.FPRetentionClass_GetName(mClassRef);
            if (FPLibraryNative.getLastError() != 0) {
                throw new FPLibraryException();
            }
        }
        return name;
    }

    /**
     * Returns the duration to which the current period is set for this retention class.
     *
     * @return A literal value representing the retention period.
     */
    public long getPeriod() throws FPLibraryException {
        long period = -2;

        // Any value other than the -999 marker counts as fetched, and is returned without a native
        // call.
        if (mInterval != -999L) {
            period = mInterval;
        } else {
            period = FPLibraryNative.FPRetentionClass_GetInterval(mClassRef);
            if (FPLibraryNative.getLastError() != 0) {
                throw new FPLibraryException();
            }
        }
        return period;
    }

    /**
     * Enables this Event Based Retention class.
     *
     * @param clipRef the reference of the clip to enable.
     */
    void enableEBRClassWithClip(long clipRef) throws FPLibraryException {
        FPLibraryNative.FPClip_EnableEBRWithClass(clipRef, mClassRef);
        if (FPLibraryNative.getLastError() != 0) {
            throw new FPLibraryException();
        }
    }

    /**
     * Triggers this Event Based Retention class.
     *
     * @param clipRef the reference of the clip to trigger.
     */
    void triggerEBRClassWithClip(long clipRef) throws FPLibraryException {
        FPLibraryNative.FPClip_TriggerEBREventWithClass(clipRef, mClassRef);
        if (FPLibraryNative.getLastError() != 0) {
            throw new FPLibraryException();
        }
    }
}
