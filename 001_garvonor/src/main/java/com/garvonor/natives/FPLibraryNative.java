/*
 * Declares the Java side of a JNI binding: one final class of static native methods, implemented
 * in the shared library that LoadFPLibrary loads and grouped to mirror a C API covering errors,
 * pools, clips, tags, queries, logging, retention and monitoring. Native objects cross the
 * boundary as long values, so the long returned by an open or create call is what later calls take
 * back as their pool, clip, tag, query or state argument. LoadFPLibrary must run before any native
 * method here is called, because the JVM links these declarations only once the library is loaded.
 * Getters that return void, such as getErrorInfo, FPPool_GetPoolInfo and FPQuery_FetchResult, take
 * a caller-supplied holder object instead of returning one.
 */
package com.garvonor.natives;

import com.garvonor.fplibrary.FPLibraryException;
import com.garvonor.fplibrary.FPPool;
import com.garvonor.fplibrary.FPQuery;

import java.io.InputStream;
import java.io.OutputStream;

public final class FPLibraryNative {

	/**
	 * Starts true and is cleared only after System.loadLibrary returns normally, so a failed load
	 * leaves it true and the next LoadFPLibrary call tries again.
	 */
	private static boolean sNeverLoaded = true;
	
    /**
     * Returns at once after the first successful load. The throws Throwable clause passes on
     * whatever System.loadLibrary raises, for example UnsatisfiedLinkError when no matching
     * library is found on java.library.path.
     */
    public static void LoadFPLibrary() throws Throwable {
        if (sNeverLoaded) {
			// The bare name is mapped to a platform file name, such as libFPLibrary.so on Linux or
			// FPLibrary.dll on Windows, before the search.
			System.loadLibrary("FPLibrary");
			// Placed after the load so that the flag records only a load that succeeded.
			sNeverLoaded = false;
        }
    }

	/* FPLibraryError C api calls */
    public static native int		getLastError();			
    public static native void		setLastError(int errorCode);
	/**
	 * The caller creates the FPLibraryException.ErrorInfo instance and passes it in; nothing is
	 * returned.
	 */
	public static native void		getErrorInfo(FPLibraryException.ErrorInfo errorInfo);
	
	/* FPLibraryPool C api calls */
    public static native long		FPPool_Open (String address);
    /**
     * Takes the long produced by FPPool_Open; the clip, query, retention class and clip ID prefix
     * calls below take that same value as their pool argument.
     */
    public static native void		FPPool_Close (long pool);
    public static native void		FPPool_RegisterApplication(String appName, String appVersion);
    /**
     * Options are addressed by a String name and carry int values, and FPPool_GetOption reads them
     * back by the same name.
     */
    public static native void		FPPool_SetOption (long pool, String what, int value);
    public static native int		FPPool_GetOption (long pool, String what);
    public static native void		FPPool_GetPoolInfo(long pool, FPPool.PoolInfo poolInfo);
    public static native String		FPPool_GetCapability(long pool, String cap, String application);
    public static native long		FPPool_GetClusterTime(long pool);
    public static native String		FPPool_GetComponentVersion(int component);

	/* FPLibraryClip C api calls */
    public static native long 		FPClip_Create (long pool, String tag);
    /**
     * Clips come from FPClip_Create with a pool and a name, or from FPClip_Open with a pool and a
     * String clip ID such as the one FPClip_Write or FPClip_GetClipID returns; either way the long
     * result is the clip argument the remaining FPClip methods take.
     */
    public static native long 		FPClip_Open (long pool, String clipID, int flags);
    public static native void		FPClip_Close(long clip); 
    public static native boolean	FPClip_Exists(long pool, String clipID);
    public static native void		FPClip_Delete(long pool, String clipID);
    public static native void		FPClip_AuditedDelete(long pool, String clipID, String comment, long userName);
    public static native void		FPClip_Purge(long pool, String clipID);
    public static native void		FPClip_RawRead(long clip, OutputStream out);
    /**
     * Like FPClip_Create, this returns a new clip value, but it takes its content from the given
     * InputStream, with countHint passed alongside as a long.
     */
    public static native long		FPClip_RawOpen(long pool, String tag, InputStream in, long countHint);
    /**
     * The returned tag value is the starting point for the FPTag navigation calls, which move from
     * tag to tag through FPTag_GetFirstChild, FPTag_GetSibling, FPTag_GetPrevSibling and
     * FPTag_GetParent.
     */
    public static native long		FPClip_GetTopTag(long clip);
    public static native int		FPClip_GetNumBlobs(long clip);
    public static native int		FPClip_GetNumTags(long clip);
    public static native long		FPClip_GetTotalSize(long clip);
    public static native String		FPClip_GetClipID(long clip);
    public static native void		FPClip_SetName(long clip, String name);
    public static native String		FPClip_GetName(long clip);
    public static native long		FPClip_GetCreationDate(long clip);
    public static native void		FPClip_SetRetentionPeriod(long clip, long period);
    public static native long		FPClip_GetRetentionPeriod(long clip);
    public static native void		FPClip_SetDescriptionAttribute(long clip, String name, String value);
    public static native String		FPClip_GetDescriptionAttribute(long clip, String name);
    public static native String[]	FPClip_GetDescriptionAttributes(long clip);
    public static native long		FPClip_GetNumDescriptionAttributes(long clip);
    public static native void		FPClip_RemoveDescriptionAttribute(long clip, String name);
    /**
     * This call and FPClip_GetStringFormat convert between the String and byte array forms of a
     * clip ID, and neither needs a pool or an open clip.
     */
    public static native byte[]		FPClip_GetCanonicalFormat(String clipID);
    public static native String		FPClip_GetStringFormat(byte[] buffer);    
    public static native boolean	FPClip_IsModified(long clip);
    public static native long		FPClip_FetchNext(long clip);
    public static native String		FPClip_Write(long clip);

	/* FPLibraryTag C api calls */
    public static native long   	FPTag_Create(long clip, String name);
    public static native void   	FPTag_Close(long tag);
    /**
     * Takes a tag from one clip and a destination clip value, so a tag can be copied across clips,
     * with flags passed through unchanged.
     */
    public static native long   	FPTag_Copy(long srcTag, long destClip, int flags);
    public static native long   	FPTag_GetSibling(long tag);
    public static native long   	FPTag_GetPrevSibling(long tag);
    public static native long   	FPTag_GetFirstChild(long tag);
    public static native long   	FPTag_GetParent(long tag);
    public static native void   	FPTag_Delete(long tag);
    public static native String   	FPTag_GetTagName(long tag);    
    /**
     * Attribute values are always written as Strings, while they can be read back as String, long
     * or boolean through the three getters that follow.
     */
    public static native void   	FPTag_SetAttribute(long tag, String what, String value);
    public static native String   	FPTag_GetStringAttribute(long tag, String name);
    public static native long   	FPTag_GetLongAttribute(long tag, String name);
    public static native boolean   	FPTag_GetBooleanAttribute(long tag, String name);
    public static native void   	FPTag_RemoveAttribute(long tag, String name);
    public static native int   		FPTag_GetNumAttributes(long tag);
    public static native String[]  	FPTag_GetAttributes(long tag);
    public static native void   	FPTag_BlobPurge(long tag);
    public static native void   	FPTag_BlobWrite(long tag, InputStream in, long countHint);
    /**
     * Unlike FPTag_BlobWrite, this takes a startOffset, so content can be written beginning at a
     * position other than the start.
     */
    public static native void   	FPTag_BlobWritePartial(long tag, InputStream in, long startOffset, long countHint);
    /**
     * Reads requestedSize bytes from startOffset into the stream; optimalBlockSize is passed
     * through as a separate long.
     */
    public static native void   	FPTag_BlobReadPartial(long tag, OutputStream out, long startOffset, long requestedSize, long optimalBlockSize);    
    public static native long   	FPTag_GetBlobSize(long tag);    
    public static native int   		FPTag_BlobExists(long tag);

	/* FPLibraryQuery C api calls */
    public static native long   	FPQuery_Open(long pool, long queryExp, long sortOrder, String resultTag);    
    /**
     * The query value comes from FPQuery_Open, which takes an expression built with the
     * FPQueryExpression calls. Each fetch fills the caller's FPQuery.QueryResult and also takes a
     * clip value.
     */
    public static native void   	FPQuery_FetchResult(long query, FPQuery.QueryResult result, long clip);    
    public static native void   	FPQuery_Close(long query);    
    /**
     * Returns an expression value that the setters below change in place; FPQuery_Open and
     * FPPoolQuery_Open take it as their expression argument.
     */
    public static native long   	FPQueryExpression_Create();    
	public static native void   	FPQueryExpression_Close(long expression);
	public static native void   	FPQueryExpression_SetStartTime(long expression, long time);    
	public static native void   	FPQueryExpression_SetEndTime(long expression, long time);    
	public static native void   	FPQueryExpression_SetType(long expression, int type);    
    public static native long   	FPQueryExpression_GetStartTime(long expression);    
    public static native long   	FPQueryExpression_GetEndTime(long expression);    
    public static native int   		FPQueryExpression_GetType(long expression);    
	public static native void   	FPQueryExpression_IncludeDescriptionAttribute(long exp, String name);    
	public static native void   	FPQueryExpression_ExcludeDescriptionAttribute(long exp, String name);    
	public static native boolean   	FPQueryExpression_IsDescriptionAttributeIncluded(long exp, String name);    
    /**
     * The pool query route returns results as long values, which the FPQueryResult getters read
     * and FPQueryResult_Close takes.
     */
    public static native long   	FPPoolQuery_Open(long pool, long exp);    
    public static native long   	FPPoolQuery_FetchResult(long query, long result);    
    public static native void   	FPPoolQuery_Close(long query);    
    public static native void   	FPQueryResult_Close(long exp);
    public static native String   	FPQueryResult_GetClipID(long result);    
    public static native long   	FPQueryResult_GetTimestamp(long result);    
    public static native String   	FPQueryResult_GetDescriptionAttribute(long result, String name); 
    public static native int   		FPQueryResult_GetResultCode(long result);    
    public static native int   		FPQueryResult_GetType(long result);    

	/* Logging */
	public static native long		FPLogging_CreateLogState();
	/**
	 * A log state value comes from FPLogging_CreateLogState or FPLogging_OpenLogState, is
	 * configured by these setters, can be saved with FPLogState_Save and is handed to
	 * FPLogging_Start. FPLogging_Stop and FPLogging_Log take no state.
	 */
	public static native void		FPLogState_SetLogPath(long state, String path);
	public static native void		FPLogState_SetAppendMode(long state, boolean mode);
	public static native void		FPLogState_SetLogLevel(long state, int level);
	public static native void		FPLogState_SetLogFilter(long state, int filter);
	public static native void		FPLogState_SetLogFormat(long state, long format);
	public static native void		FPLogState_SetMaxLogSize(long state, long size);
	public static native void		FPLogState_SetMaxOverflows(long state, int overflows);
	public static native void		FPLogState_SetPollInterval(long state, int milliseconds);
	public static native String		FPLogState_GetLogPath(long state);
	public static native boolean	FPLogState_GetAppendMode(long state);	
	public static native int		FPLogState_GetLogLevel(long state);	
	public static native int		FPLogState_GetLogFilter(long state);
	public static native int		FPLogState_GetLogFormat(long state);	
	public static native long		FPLogState_GetMaxLogSize(long state);
	public static native int		FPLogState_GetMaxOverflows(long state);
	public static native int		FPLogState_GetPollInterval(long state);
	public static native void		FPLogState_Save(long state, String filepath);
	public static native void		FPLogState_Delete(long state);
	public static native long		FPLogging_OpenLogState(String filepath);
	public static native void		FPLogging_Start(long state);
	public static native void		FPLogging_Stop();
	public static native void		FPLogging_Log(int level, String message);

	/* Clip ID prefix */
	public static native void		FPPool_SetClipID(long pool, String prefix);
	/**
	 * Paired with FPPool_SetClipID, which stores a String prefix on the same pool value.
	 */
	public static native String		FPPool_GetClipID(long pool);

    /* Retention Class */
    public static native long      	FPPool_GetRetentionClassContext(long pool);
	/**
	 * Iteration takes only the context value: GetFirstClass, GetNextClass, GetPreviousClass and
	 * GetLastClass have no class argument, so the current position must be kept with the context
	 * on the native side.
	 */
	public static native int   		FPRetentionClassContext_GetNumClasses(long fpRetentionClassContext);
	public static native long   	FPRetentionClassContext_GetFirstClass(long fpRetentionClassContext);
	public static native long   	FPRetentionClassContext_GetLastClass(long fpRetentionClassContext);
	public static native long   	FPRetentionClassContext_GetNextClass(long fpRetentionClassContext);
	public static native long   	FPRetentionClassContext_GetPreviousClass(long fpRetentionClassContext);
	public static native long   	FPRetentionClassContext_GetNamedClass(long fpRetentionClassContext,String name);
	/**
	 * Checks a clip value against the classes of this context and returns a boolean.
	 */
	public static native boolean	FPRetentionClassContext_ValidateClip(long fpRetentionClassContext,long fpClip);
    public static native void   	FPRetentionClassContext_Close(long fpRetentionClassContext);
	public static native String 	FPRetentionClass_GetName(long fpRetentionClass);
	public static native long 		FPRetentionClass_GetInterval(long fpRetentionClass);
	public static native void 	  	FPRetentionClass_Close(long fpRetentionClass);

	/* Clip Retention */
    public static native void   FPClip_SetRetentionClass(long fpClip,long fpRetentionClass);
    /**
     * Retention can be attached to a clip by a class value through FPClip_SetRetentionClass, or as
     * a plain period through FPClip_SetRetentionPeriod; this call removes the class.
     */
    public static native void   FPClip_RemoveRetentionClass(long fpClip);
    public static native String FPClip_GetRetentionClassName(long fpClip);
    public static native boolean FPClip_IsEBREnabled(long fpClip);
    public static native long   FPClip_GetEBREventTime(long fpClip);
    public static native long   FPClip_GetEBRPeriod(long fpClip);
	public static native String FPClip_GetEBRClassName(long fpClip);
    /**
     * Like the other EBR enable and trigger calls, this comes in a period form with milliseconds
     * as a long and a class form taking a retention class value.
     */
    public static native void   FPClip_EnableEBRWithPeriod(long fpClip,long milliSeconds);
    public static native void   FPClip_EnableEBRWithClass(long fpClip,long fpRetentionClass);
    public static native void   FPClip_TriggerEBREvent(long fpClip);
    public static native void   FPClip_TriggerEBREventWithPeriod(long fpClip,long milliSeconds);
    public static native void   FPClip_TriggerEBREventWithClass(long fpClip,long fpRetentionClass);
    /**
     * Sets or clears a hold as a boolean together with a String hold ID; FPClip_GetRetentionHold
     * reads back only the boolean.
     */
    public static native void   FPClip_SetRetentionHold(long fpClip,boolean hold,String holdId);
    public static native boolean FPClip_GetRetentionHold(long fpClip);
	public static native void   FPClip_SetMutableAttribute(long fpClip,String name,String value);
	public static native String FPClip_GetMutableAttribute(long fpClip, String name);
    public static native void   FPClip_DeleteMutableAttribute(long fpClip, String name);

	// monitoring
	public static native long   FPMonitor_Open(String address);
    /**
     * Monitors are opened from an address string instead of a pool value, so this group does not
     * depend on FPPool_Open.
     */
    public static native void   FPMonitor_Close(long fpMonitor);
	public static native String FPMonitor_GetDiscovery(long fpMonitor);
	/**
	 * Discovery and statistics each have two forms, one returning a String and one writing into a
	 * caller's OutputStream.
	 */
	public static native void 	FPMonitor_GetDiscoveryStream(long fpMonitor, OutputStream out);
	public static native String FPMonitor_GetAllStatistics(long fpMonitor);
	public static native void 	FPMonitor_GetAllStatisticsStream(long fpMonitor, OutputStream out);	
	/**
	 * Registers on a monitor value with a stream to receive events and returns a callback value
	 * that FPEventCallback_Close takes.
	 */
	public static native long   FPEventCallback_RegisterForAllEvents(long fpMonitor, OutputStream callbackStream);
    public static native void   FPEventCallback_Close(long fpEventCallback);
}
