package com.garvonor.fplibrary;

import com.garvonor.natives.FPLibraryNative;

public class FPLogging implements FPLibraryErrors
{
     public static int VERBOSITY_ERROR = 1;
     public static int VERBOSITY_WARNING = 2;
     public static int VERBOSITY_LOG = 3;
     public static int VERBOSITY_DEBUG = 4;
     
     public static int FORMAT_XML=1;
     public static int FORMAT_TAB=2;
     
     public static int FP_LOG_NO_POLLING = -1;  // Do not poll for config file changes
     public static int FP_LOG_SIZE_UNBOUNDED = -1;  // No limit on the log file size
     
     /**
      * Each component is a single bit, so a filter is any OR of them; 0 selects no component.
      */
     public static int component_none = 0x00;
     public static int component_connection_pool = 0x01;
     public static int component_retry = 0x02;
     public static int component_xml_parser = 0x04;
     public static int component_api = 0x08;
     public static int component_network = 0x10;
     public static int component_nettransactions = 0x20;
     public static int component_packetlog = 0x40;
     public static int component_exceptions = 0x80;
     public static int component_check_refs = 0x100;
     public static int component_monitor = 0x200;
     public static int component_stream = 0x400;
     public static int component_md5 = 0x2000;
     public static int component_app = 0x4000;
     public static int component_sha = 0x40000;
     public static int component_lib = 0x80000;
     /**
      * 0x80000000 is the int sign bit, so this value, and any filter that contains it, is
      * negative.
      */
     public static int component_forceflush = 0x80000000;
     /**
      * Every bit except check_refs: 0xFFFFFFFF & ~0x100 = 0xFFFFFEFF; forceflush is included.
      */
     public static int component_all = (0xFFFFFFFF) & (~component_check_refs);
     
    /**
     * This function starts up the logging with the values configured by the log state.
     * 
     * @param state The log state holding the logging configuration.
     * @throws FPLibraryException 
     */
	public static void Start(FPLogState state) throws FPLibraryException{
		
		try
		{
		FPLibraryNative.LoadFPLibrary();
		}
		 
		catch (Throwable e)
		{
			throw new FPLibraryException(FP_FILESYS_ERR, "Error loading FPLibrary");
		}
		
		 FPLibraryNative.FPLogging_Start(state.mLogStateRef);
		
		if (FPLibraryNative.getLastError() != 0)
			throw new FPLibraryException();	
		
	}
	
	/**
	 *  This function suspends internal logging in the library.
	 * @throws FPLibraryException 
	 */
	public static void Stop() throws FPLibraryException
	{
		FPLibraryNative.FPLogging_Stop();
		if (FPLibraryNative.getLastError() != 0)
			throw new FPLibraryException();	
	}
	
	/**
	 * This function logs a message, for example to trace the execution of a client application.
	 * 
	 * @param verbosity - The level of this message, should be one of the following 
	 *  VERBOSITY_ERROR, VERBOSITY_WARNING, VERBOSITY_LOG, VERBOSITY_DEBUG .
	 * @param message - The text of the message to log.
	 * 
	 * @throws FPLibraryException 
	 */
	public static void Log(int verbosity, String message) throws FPLibraryException
	{
		// A null message is rejected before the native call and reported as FP_PARAM_ERR.
		if (message == null)
			throw new FPLibraryException(FP_PARAM_ERR);
		
		FPLibraryNative.FPLogging_Log(verbosity, message);
		if (FPLibraryNative.getLastError() != 0)
			throw new FPLibraryException();		
		
	}
}
