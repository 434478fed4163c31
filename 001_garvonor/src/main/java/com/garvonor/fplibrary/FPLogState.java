package com.garvonor.fplibrary;

import com.garvonor.natives.FPLibraryNative;

/**
 * The FPLogState class represents a log state object. The Set log state functions 
 * configure the logging settings, the Get log state functions read them back, and 
 * the settings can be saved to or loaded from a configuration file.
 */
public class FPLogState implements FPLibraryErrors
{
	/**
	 * Native handle to the log state; 0 means it has been released.
	 */
	protected long mLogStateRef;
	
	/**
	 * Create a new logging state with default settings.
	 * 
	 * @throws FPLibraryException 
	 */
	public FPLogState() throws FPLibraryException
	{
		// Any Throwable raised while loading, including link errors, is reported as FP_FILESYS_ERR
		// with a fixed message.
		try
		{
			FPLibraryNative.LoadFPLibrary();
        }
        catch (Throwable e)
        {
        	throw new FPLibraryException(FP_FILESYS_ERR, kLoadLibraryMsg);
        }

        // Native calls report failure through getLastError and not through their return value, so
        // each call is checked right after it returns.
        mLogStateRef = FPLibraryNative.FPLogging_CreateLogState();

        // The no-argument exception reads the native error details that were just recorded.
        if (FPLibraryNative.getLastError() != 0)
        	throw new FPLibraryException();
	}

	/**
	 * Create a new logging state initialized from a log state configuration file.
	 * 
	 * @param name The log state configuration file name.
	 * @throws FPLibraryException 
	 */
	public FPLogState(String name) throws FPLibraryException
	{
		try
		{
			FPLibraryNative.LoadFPLibrary();
        }
        catch (Throwable e)
        {
        	throw new FPLibraryException(FP_FILESYS_ERR, kLoadLibraryMsg);
        }

        // The log state is initialized from the settings in the named configuration file.
        mLogStateRef = FPLibraryNative.FPLogging_OpenLogState(name);

        if (FPLibraryNative.getLastError() != 0)
        	throw new FPLibraryException();
	}

	
	/**
	 * Save log state settings in the form of a configuration file.
	 * 
	 * @param fileName The name of the configuration file to save the log state settings.
	 * @throws FPLibraryException 
	 */
	public void save(String fileName) throws FPLibraryException
	{
		FPLibraryNative.FPLogState_Save(this.mLogStateRef, fileName);
		if (FPLibraryNative.getLastError() != 0)
			throw new FPLibraryException();
	}

	/**
	 * Set path to create log files.
	 * 
	 * @param path The name of the path to save generated log files.
	 * @throws FPLibraryException 
	 */
	public void setLogPath(String path) throws FPLibraryException
	{
		FPLibraryNative.FPLogState_SetLogPath(this.mLogStateRef, path);
		if (FPLibraryNative.getLastError() != 0)
			throw new FPLibraryException();
	}

	/**
	 * Get path to save log files.
	 * 
	 * @return The name of the path to save generated log files.
	 * @throws FPLibraryException 
	 */
	public String getLogPath() throws FPLibraryException
	{
		String res = FPLibraryNative.FPLogState_GetLogPath(this.mLogStateRef);

		if (FPLibraryNative.getLastError() != 0)
			throw new FPLibraryException();

		return res;
	}

	/**
	 * Set flag to append to an existing log file.
	 * 
	 * @param appendMode true to append to an existing log, false to create a new log file.
	 * @throws FPLibraryException 
	 */
	public void setAppendMode(boolean appendMode ) throws FPLibraryException
	{
		FPLibraryNative.FPLogState_SetAppendMode(this.mLogStateRef, appendMode);
		if (FPLibraryNative.getLastError() != 0)
			throw new FPLibraryException();
	}

	/**
	 * Get flag to append to existing log file or create a new one.
	 * 
	 * @return true if append to existing log mode set, or false if to create a new log file.
	 * @throws FPLibraryException 
	 */
	public boolean getAppendMode() throws FPLibraryException
	{
		boolean res =  FPLibraryNative.FPLogState_GetAppendMode(this.mLogStateRef);

		if (FPLibraryNative.getLastError() != 0)
			throw new FPLibraryException();

		return res;
	}

	/**
	 * Set the verbosity level of logging.
	 * 
	 * @param logLevel One of the four levels of verbosity: VERBOSITY_ERROR, VERBOSITY_WARNING, VERBOSITY_LOG, or VERBOSITY_DEBUG.
	 * @throws FPLibraryException 
	 */
	public void setLogLevel(int logLevel) throws FPLibraryException
	{
		// Expects one of the FPLogging.VERBOSITY_* values, from 1 (errors only) to 4 (debug).
		FPLibraryNative.FPLogState_SetLogLevel(mLogStateRef,logLevel);
		if (FPLibraryNative.getLastError() != 0)
			throw new FPLibraryException();
	}

	/**
	 * Get the verbosity level of logging.
	 * 
	 * @return The verbosity level.
	 * @throws FPLibraryException 
	 */
	public int getLogLevel() throws FPLibraryException
	{
		int res = FPLibraryNative.FPLogState_GetLogLevel(mLogStateRef);

		if (FPLibraryNative.getLastError() != 0)
			throw new FPLibraryException();

		return res;
	}

	/**
	 * Set the log filter.
	 * 
	 * @param filter One or more FPLogging component values combined by bitwise OR.
	 * @throws FPLibraryException 
	 */
	public void setLogFilter(int filter) throws FPLibraryException
	{
		// Takes FPLogging component bits ORed together, e.g. component_api | component_network =
		// 0x08 | 0x10 = 0x18.
		FPLibraryNative.FPLogState_SetLogFilter(mLogStateRef,filter);
		if (FPLibraryNative.getLastError() != 0)
			throw new FPLibraryException();
	}

	/**
	 * Get the log filter.
	 * 
	 * @return The log filter.
	 * @throws FPLibraryException 
	 */
	public int getLogFilter() throws FPLibraryException
	{
		int res = FPLibraryNative.FPLogState_GetLogFilter(mLogStateRef);

		if (FPLibraryNative.getLastError() != 0)
			throw new FPLibraryException();

		return res;
	}

	/**
	 * Sets the format of the produced log file.
	 * 
	 * @param format -  FORMAT_TAB for tab delimited text or FORMAT_XML for XML.
	 * @throws FPLibraryException 
	 */
	public void setLogFormat(int format) throws FPLibraryException
	{
		FPLibraryNative.FPLogState_SetLogFormat(mLogStateRef, format);
		if (FPLibraryNative.getLastError() != 0)
			throw new FPLibraryException();
	}
	
	/**
	 * Gets the format of the produced log file.
	 * 
	 * @return format -  FORMAT_TAB or FORMAT_XML.
	 * @throws FPLibraryException 
	 */
	public int getLogFormat() throws FPLibraryException
	{
		int res =  FPLibraryNative.FPLogState_GetLogFormat(mLogStateRef);

		if (FPLibraryNative.getLastError() != 0)
			throw new FPLibraryException();

		return res;
	}

	/**
	 * Sets the maximum size of the log file that will be produced.
	 * 
	 * @param maxLogSize : the maximum size of the log file that will be produced.
	 * @throws FPLibraryException 
	 */
	public void setMaxLogSize(int maxLogSize) throws FPLibraryException
	{
		// The size is set as an int but read back as a long by getMaxLogSize.
		FPLibraryNative.FPLogState_SetMaxLogSize(mLogStateRef, maxLogSize);
		if (FPLibraryNative.getLastError() != 0)
			throw new FPLibraryException();
	}

	/**
	 * Gets the maximum size of the log file that will be produced.
	 * 
	 * @return maxlogSize : the maximum size of the log file that will be produced.
	 * @throws FPLibraryException 
	 */
	public long getMaxLogSize() throws FPLibraryException
	{
		long res =  FPLibraryNative.FPLogState_GetMaxLogSize(mLogStateRef);

		if (FPLibraryNative.getLastError() != 0)
			throw new FPLibraryException();

		return res;
	}

	/**
	 * Sets the maximum number of times the log file is allowed to overflow.
	 * 
	 * @param maxOverflows : the maximum number of times the log file is allowed to overflow.
	 * @throws FPLibraryException 
	 */
	public void setMaxOverflows(int maxOverflows) throws FPLibraryException
	{
		 FPLibraryNative.FPLogState_SetMaxOverflows(mLogStateRef,maxOverflows);
		if (FPLibraryNative.getLastError() != 0)
			throw new FPLibraryException();
	}

	/**
	 * Gets the maximum number of times the log file is allowed to overflow.
	 * 
	 * @return maxOverflows : the maximum number of times the log file is allowed to overflow.
	 * @throws FPLibraryException 
	 */
	public int getMaxOverflows() throws FPLibraryException
	{
		int res =  FPLibraryNative.FPLogState_GetMaxOverflows(mLogStateRef);

		if (FPLibraryNative.getLastError() != 0)
			throw new FPLibraryException();

		return res;
	}

	/**
	 * Sets the polling interval for configuration files. Use FPLogging.FP_LOG_NO_POLLING to disable polling.
	 * 
	 * @param PollInterval : the polling interval for configuration files
	 * @throws FPLibraryException 
	 */
	public void setPollInterval(int PollInterval) throws FPLibraryException
	{
		// FPLogging.FP_LOG_NO_POLLING (-1) turns polling off.
		FPLibraryNative.FPLogState_SetPollInterval(mLogStateRef,PollInterval);
		if (FPLibraryNative.getLastError() != 0)
			throw new FPLibraryException();
	}

	/**
	 * Gets the polling interval for configuration files.
	 * 
	 * @return interval : the polling interval for configuration files
	 * @throws FPLibraryException 
	 */
	public int getPollInterval() throws FPLibraryException
	{
		int res =  FPLibraryNative.FPLogState_GetPollInterval(mLogStateRef);

		if (FPLibraryNative.getLastError() != 0)
			throw new FPLibraryException();

		return res;
	}

	/**
	 * Release all resources associated with a log state object.
	 * 
	 * @throws FPLibraryException 
	 */
	public void delete() throws FPLibraryException
	{
		 // If the native delete reports an error, the exception is thrown before the handle is
		 // cleared, so finalize will try to delete it again.
		 FPLibraryNative.FPLogState_Delete(this.mLogStateRef);
		if (FPLibraryNative.getLastError() != 0)
			throw new FPLibraryException();
		// Zero marks the handle as released, so finalize skips it.
		this.mLogStateRef = 0;
	}

	/**
	 * finalize cannot throw a checked exception, so a failed delete here is dropped.
	 */
	protected void finalize()
	{
		if (this.mLogStateRef != 0)
			try
			{
				this.delete();
			}
	        catch (FPLibraryException e)
	        {
	        }
	}

	/**
	 * One message shared by both constructors when the library fails to load.
	 */
	private static String kLoadLibraryMsg = "Error loading FPLibrary or one of its dependencies";
	
}
