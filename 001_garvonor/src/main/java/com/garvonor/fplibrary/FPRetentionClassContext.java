package com.garvonor.fplibrary;

import com.garvonor.natives.FPLibraryNative;

/**
 * <b>This class provides access to a retention class context and its
 * constituent FPRetentionClass instances.</b>
 *
 * <p>
 * A retention class context is a container with a collection of retention
 * classes.
 *
 * </p>
 */
public class FPRetentionClassContext implements FPLibraryErrors {

    /**
     * Native handle of the context. 0 means closed. Each retention class taken from it holds its
     * own handle.
     */
    long mContextRef = 0;
    /**
     * -1 means the count has not been fetched yet.
     */
    int mNumClasses = -1;

    FPRetentionClassContext(long contextRef) {
        mContextRef = contextRef;
    }

    /**
     * <p>
     * Closes the FPRetentionClassContext.
     */
    public void close() throws FPLibraryException {
        // Only a positive handle is closed. After a failed close the handle is kept, so finalize
        // can try again.
        if (mContextRef > 0) {
            FPLibraryNative.FPRetentionClassContext_Close(mContextRef);
            if (FPLibraryNative.getLastError() != 0) {
                throw new FPLibraryException();
            }
            mContextRef = 0;
        }
    }

    protected void finalize() {
        try {
            close();
        } catch (FPLibraryException ne) {
        }
    }

    /**
     * Returns the number of retention classes in this context.
     *
     * @return The number of retention classes in this context.
     */
    public int getNumClasses() throws FPLibraryException {
        int num = 0;

        // A count of 0 is cached too, because the test is > -1. After the first successful fetch,
        // no further native call is made.
        if (mNumClasses > -1) {
            num = mNumClasses;
        } else {
            num = FPLibraryNative.FPRetentionClassContext_GetNumClasses(mContextRef);
            if (FPLibraryNative.getLastError() != 0) {
                throw new FPLibraryException();
            }

            // Stored only after the error check, so a failed fetch leaves -1 and the next call
            // asks again.
            mNumClasses = num;
        }
        return mNumClasses;
    }

    /**
     * Gets the first retention class in the list.
     *
     * @return The first retention class or null if there are no classes in the context.
     */
    public FPRetentionClass getFirst() throws FPLibraryException {
        FPRetentionClass fpRC = null;
        long classRef = 0;

        // Each call wraps the returned handle in a new FPRetentionClass. That object releases its
        // handle in its own close or finalize.
        classRef = FPLibraryNative.FPRetentionClassContext_GetFirstClass(mContextRef);
        if (FPLibraryNative.getLastError() != 0) {
            throw new FPLibraryException();
        }

        // A handle of 0 or below means there is no class, and it is returned as null rather than
        // thrown.
        if (classRef > 0) {
            fpRC = new FPRetentionClass(classRef);
        }
        return fpRC;
    }

    /**
     * Gets the last retention class in the list.
     *
     * @return The last retention class or null if there are no classes in the context.
     */
    public FPRetentionClass getLast() throws FPLibraryException {
        FPRetentionClass fpRC = null;
        long classRef = 0;

        classRef = FPLibraryNative.FPRetentionClassContext_GetLastClass(mContextRef);
        if (FPLibraryNative.getLastError() != 0) {
            throw new FPLibraryException();
        }

        if (classRef > 0) {
            fpRC = new FPRetentionClass(classRef);
        }
        return fpRC;
    }

    /**
     * Gets the next retention class in the list, or returns null if there are no more classes in the
     * context.
     *
     * @return The next retention class in the list.
     */
    public FPRetentionClass getNext() throws FPLibraryException {
        FPRetentionClass fpRC = null;
        long classRef = 0;

        // Only the context handle is passed, so the position that next and previous move from is
        // held with the context, not in this object.
        classRef = FPLibraryNative.FPRetentionClassContext_GetNextClass(mContextRef);
        if (FPLibraryNative.getLastError() != 0) {
            throw new FPLibraryException();
        }

        if (classRef > 0) {
            fpRC = new FPRetentionClass(classRef);
        }
        return fpRC;
    }

    /**
     * Gets the previous retention class in the list, or returns null if there are no more classes in the
     * context.
     *
     * @return The previous retention class in the list.
     */
    public FPRetentionClass getPrevious() throws FPLibraryException {
        FPRetentionClass fpRC = null;
        long classRef = 0;

        classRef = FPLibraryNative.FPRetentionClassContext_GetPreviousClass(mContextRef);
        if (FPLibraryNative.getLastError() != 0) {
            throw new FPLibraryException();
        }

        if (classRef > 0) {
            fpRC = new FPRetentionClass(classRef);
        }
        return fpRC;
    }

    /**
     * Gets the named retention class in the list.
     *
     * @return The retention class with the given name.
     */
    public FPRetentionClass getNamedClass(String className) throws FPLibraryException {
        FPRetentionClass fpRC = null;
        long classRef = 0;

        classRef = FPLibraryNative.FPRetentionClassContext_GetNamedClass(mContextRef, className);
        if (FPLibraryNative.getLastError() != 0) {
            throw new FPLibraryException();
        }

        fpRC = new FPRetentionClass(classRef);
        return fpRC;
    }

    /**
     * Validates a {@link FPClip} object against this context.
     *
     * @param clip A FPClip object you want to validate in this context.
     * @return <code>false</code> if the clip is null, otherwise the result of the validation.
     */
    public boolean validateClip(FPClip clip) throws FPLibraryException {
        boolean returnValue = false;

        // A null clip returns false without any native call.
        if (clip != null) {
            returnValue = clip.validateClipInContext(mContextRef);
        }
        return returnValue;
    }
}
