package com.garvonor.fplibrary;

import com.garvonor.natives.FPLibraryNative;

/**
 * The FPPool represents a connection to a FilePool Store and provides
 * FPClip, FPQuery and FPPool operations.
 *
 * @see FPClip
 * @see FPMonitor
 */
public class FPPool implements FPLibraryErrors
{
    /**
     * Protected so FPQuery and FPPoolQuery in this package can check whether the pool is still
     * open. Zero means closed or never opened.
     */
    protected long mPoolRef = 0;

    private static String kLoadLibraryMsg = "Error loading FPLibrary or one of its dependencies";
    
    /**
     * Create a new FPPool object.
     *
     * @param ip the IP addresses of the pool you wish to connect to.
     */
    public FPPool(String [] ip) throws FPLibraryException
    {
        try
        {
            // Make sure the native library is loaded.
            LoadFPLibrary();
        }
        catch(Throwable w)
        {
            throw new FPLibraryException(FP_FILESYS_ERR,kLoadLibraryMsg);
        }

        // Both the null array and null elements throw a NullPointerException without a message.
        if (ip == null)
            throw new NullPointerException();

        // The addresses are joined with commas as in FPMonitor: {"a","b"} becomes "a,b".
        String strList = "";

        for (int i=0; i<ip.length; i++)
        {
            if (ip[i] == null)
                throw new NullPointerException();
            strList = strList + ip[i];
            if (i < ip.length-1)
                strList = strList + ",";
        }
        
        mPoolRef = FPLibraryNative.FPPool_Open(strList);
        
        // Unlike FPMonitor, a failed open is detected by a zero reference rather than by the
        // last-error value.
        if (mPoolRef == 0)
        {
            throw new FPLibraryException();
        }
    }
    
    public FPPool(String ip) throws FPLibraryException
    {
        try
        {
            // Make sure the native library is loaded.
            LoadFPLibrary();
        }
        catch(Throwable w)
        {
            throw new FPLibraryException(FP_FILESYS_ERR,kLoadLibraryMsg);
        }

        if (ip == null)
            throw new NullPointerException();

        mPoolRef = FPLibraryNative.FPPool_Open(ip);
        
        if (mPoolRef == 0)
        {
            throw new FPLibraryException();
        }
    }

    /**
     * Releases any resources associated with the object.
     */
    protected void finalize()
    {
        // Close() is only attempted while the reference is non-zero, and its exception is dropped.
        if (mPoolRef != 0)
        {
            try
            {
                Close();
            }
            catch(FPLibraryException e)
            {
                // swallow close warning at finalize time
            }
        }
    }

    /**
     * Closes the connection to the FilePool Store this 
     * object represents.
    */
    public void Close() throws FPLibraryException
    {
        // The native close runs even if the reference is already zero. The reference is cleared
        // only after success, so after a failed close the pool still counts as open for dependent
        // queries.
        FPLibraryNative.FPPool_Close(mPoolRef);
        if (FPLibraryNative.getLastError() != 0)
        {
            throw new FPLibraryException();
        }
        mPoolRef = 0;
    }

    /**
     * Set an option only for the FPPool object.
     *
     * @param option A string containing the option name.
     * @param value  A value for the set option.
     *
     */
    public void setOption(String option, int value) throws FPLibraryException
    {
        // The closed-pool error is raised before the option name is checked for null.
        if(mPoolRef == 0)
        {
            throw new FPLibraryException(FP_POOLCLOSED_ERR);
        }
        if (option == null)
            throw new NullPointerException();

        FPLibraryNative.FPPool_SetOption(mPoolRef, option, value);
        if (FPLibraryNative.getLastError() != 0)
        {
            throw new FPLibraryException();
        }
    }
 
    /**
     * Get the value of an option from the FPPool.
     *
     * @param option A string containing the option name.
     *
     * @return An integer value for the supplied option name.
     */
    public int getOption(String option) throws FPLibraryException
    {
        int optionVal;
        
        if(mPoolRef == 0)
        {
            throw new FPLibraryException(FP_POOLCLOSED_ERR);
        }
        if (option == null)
            throw new NullPointerException();

        optionVal = FPLibraryNative.FPPool_GetOption(mPoolRef, option);
        if (FPLibraryNative.getLastError() != 0)
        {
            throw new FPLibraryException();
        }

        return(optionVal); 
    }
    
    /**
     * Set a clip id string value on the FilePool Store.
     *
     * @param clipid a string value representing a clip's clip id.
     */
    public void SetClipID(String clipid) throws FPLibraryException
    {
        if(mPoolRef == 0)
        {
            throw new FPLibraryException(FP_POOLCLOSED_ERR);
        }

        // clipid is passed to the native call without a null check.
        FPLibraryNative.FPPool_SetClipID(mPoolRef, clipid);

        if (FPLibraryNative.getLastError() != 0)
        {
            throw new FPLibraryException();
        }
    }

    /**
     * Get the clip id string value from the FilePool Store.
     *
     * @return a String of the clip id.
     */
    public String GetClipID() throws FPLibraryException
    {
        String clipid;

        if(mPoolRef == 0)
        {
            throw new FPLibraryException(FP_POOLCLOSED_ERR);
        }
        
        clipid = FPLibraryNative.FPPool_GetClipID(mPoolRef);

        if (FPLibraryNative.getLastError() != 0)
        {
            throw new FPLibraryException();
        }

        return(clipid);
    }

    /**
     * Registers the name of the calling application.
     *
     * @param name A String Reference with the name of the application.
     * @param version A String reference with an optional version to associate
     *        with the application name.
     */    
    public static void RegisterApplication(String name, String version) throws FPLibraryException
    {
        // This is a static call that needs no pool, so it loads the library itself first.
        try
        {
            // Make sure the native library is loaded.
            LoadFPLibrary();
        }
        catch(Throwable w)
        {
            throw new FPLibraryException(FP_FILESYS_ERR,kLoadLibraryMsg);
        }
        
        if (name == null)
            throw new NullPointerException();

        // version is passed as given and may be null; only name is required.
        FPLibraryNative.FPPool_RegisterApplication(name, version);

        if (FPLibraryNative.getLastError() != 0)
            throw new FPLibraryException();
    }

    /**
     * Set the value for one of the library level options
     *
     * @param optionName A string containing the option name
     * @param value An integer value for the supplied option name
     */
    public static void setGlobalOption(String optionName, int value) throws FPLibraryException
    {
        try
        {
            // Make sure the native library is loaded.
            LoadFPLibrary();
        }
        catch(Throwable w)
        {
            throw new FPLibraryException(FP_FILESYS_ERR,kLoadLibraryMsg);
        }

        if (optionName == null)
            throw new NullPointerException();
        
        // we provide a null mPoolRef to signify a library level call
        FPLibraryNative.FPPool_SetOption(0, optionName, value);
        
        if (FPLibraryNative.getLastError() != 0)
            throw new FPLibraryException();
    }
    
    /**
     * Returns the value for one of the library level options
     *
     * @param optionName A string containing the option name
     * @return An integer value for the supplied option name
     */
    public static int getGlobalOption(String optionName) throws FPLibraryException
    {
        int result;
        
        try
        {
            // Make sure the native library is loaded.
            LoadFPLibrary();
        }
        catch(Throwable w)
        {
            throw new FPLibraryException(FP_FILESYS_ERR,kLoadLibraryMsg);
        }
        
        if (optionName == null)
            throw new NullPointerException();

        // we provide a null mPoolRef to signify a library level call
        result = FPLibraryNative.FPPool_GetOption(0, optionName);

        if (FPLibraryNative.getLastError() != 0)
            throw new FPLibraryException();
        
        return result;
    }
    
    /**
     * Same as setGlobalOption().
     */
    public static void setLibOption(String optionName, int value) throws FPLibraryException
    {
        // This is an alias for setGlobalOption; there is no matching getter under this name.
        setGlobalOption(optionName, value);
    }

    /**
     * Get pool information from FilePool.
     *
     * @return A PoolInfo object for the pool.
     */
    public PoolInfo getPoolInfo() throws FPLibraryException
    {
        if(mPoolRef == 0)
        {
            throw new FPLibraryException(FP_POOLCLOSED_ERR);
        }

        // The PoolInfo starts empty and is filled in place by the native call. As an inner
        // instance it keeps a reference to this FPPool.
        PoolInfo pInfo = new PoolInfo();

        FPLibraryNative.FPPool_GetPoolInfo(mPoolRef, pInfo);

        if (FPLibraryNative.getLastError() != 0)
            throw new FPLibraryException();

        return(pInfo);
    }

    /**
     * Queries the pool for a capability.
     *
     * @param capability a string containing the capabilty to query for.
     * @param additional a string used for additional information about
     *        the capability query
     *
     * @return a String containing the result of the capabilty query.
     */
    public String getCapability(String capability, String additional) throws FPLibraryException
    {
        if(mPoolRef == 0)
        {
            throw new FPLibraryException(FP_POOLCLOSED_ERR);
        }

        // capability and additional are passed to the native call without null checks.
        String cmdResult = FPLibraryNative.FPPool_GetCapability(mPoolRef, capability, additional);

        if (FPLibraryNative.getLastError() != 0)
            throw new FPLibraryException();

        return(cmdResult);
    }

    /**
     * Get the current time for the FilePool Store.
     *
     * @return long value of the cluster time.
     */
    public long getClusterTime() throws FPLibraryException
    {
        if(mPoolRef == 0)
        {
            throw new FPLibraryException(FP_POOLCLOSED_ERR);
        }

        long timeStamp = FPLibraryNative.FPPool_GetClusterTime(mPoolRef); 

        if (FPLibraryNative.getLastError() != 0)
            throw new FPLibraryException();

        return(timeStamp);
    }

    /**
     * This provides access to the PoolInfo of the FilePool Store for the
     * FPPool object.
     */
    public class PoolInfo implements FPPoolInfo
    {
        // all these will be set by the FPLibraryNative methods
        private long 	mCapacity = 0;
        /**
         * Until the native fill sets them, the numbers read 0 and the strings read null.
         */
        private long 	mFreeSpace = 0;
        private String 	mClusterID = null;
        private String 	mClusterName = null;
        private String 	mVersion = null;
        private	String	mReplicaAddress = null;
        
        public long getCapacity()
        {return mCapacity;}
        
        public long getFreeSpace()
        {return mFreeSpace;}

        public String getClusterID()
        {return mClusterID;}

        public String getClusterName()
        {return mClusterName;}

        public String getVersion()
        {return mVersion;}

        public String getReplicaAddress()
        {return mReplicaAddress;}
    }

    /**
     *  This is used to load the FPLibraryNative library.
     */
    public static void LoadFPLibrary() throws Throwable
    {
       FPLibraryNative.LoadFPLibrary();
    }
    
    /**
     * Return the version of one of the FPLibrary components:
     * 1 for the native library, 2 for the Java library.
     *
     * @param component the component to get the version of
     * @return String reference with the version string of the FPLibrary
     *         for one of the specified components
     */
    public static String getComponentVersion(int component) throws FPLibraryException
    {
        try
        {
            // Make sure the native library is loaded.
            LoadFPLibrary();
        }
        catch(Throwable w)
        {
            throw new FPLibraryException(FP_FILESYS_ERR,kLoadLibraryMsg);
        }

        // The library is loaded even for component 2, which never calls native code. Any component
        // other than 1 or 2 throws.
        switch(component)
        {
            case FPLibraryConstants.FP_VERSION_FPLIBRARY_DLL:
            {
                return getFPLibraryNativeVersion(component);
            }
            case FPLibraryConstants.FP_VERSION_FPLIBRARY_JAR:
            {
                return getFPLibraryJavaVersion();
            }
            default:
            {
                throw new FPLibraryException(FP_PARAM_ERR);
            }
        }
    }
    
    /**
     * Provides the version of the native FPLibrary.
     *
     * @param component the component to get the version of
     * @return String reference with the version string of the FPLibrary
     *              loaded
     */
    private static String getFPLibraryNativeVersion(int component) throws FPLibraryException
    {
        String version = FPLibraryNative.FPPool_GetComponentVersion(component);
        
        if (FPLibraryNative.getLastError() != 0)
            throw new FPLibraryException();
        
        return version;
    }
    
    /**
     * Provides the version of the FPLibrary Java library.
     *
     * @return String reference with the version string
     */
    private static String getFPLibraryJavaVersion()
    {
        // This string is fixed in this class and does not depend on the loaded native library.
        return "3.3.718";
    }

    /**
     *  Get an object referencing this pool's current 
     *  Retention Class Context.
     *
     *  @return the FPRetentionClassContext referencing this
     *          pool's Retention Class Context
     */
    public FPRetentionClassContext getRetentionClassContext() throws FPLibraryException
    {
        long retentionClassContextRef = 0;
        
        // The reference is passed as held; failure is reported only through the last-error value.
        retentionClassContextRef = FPLibraryNative.FPPool_GetRetentionClassContext(mPoolRef);

        if (FPLibraryNative.getLastError() != 0)
        {
            throw new FPLibraryException();
        }
        
        return new FPRetentionClassContext(retentionClassContextRef);
    }
}
