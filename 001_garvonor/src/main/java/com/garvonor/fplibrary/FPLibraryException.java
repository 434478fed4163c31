package com.garvonor.fplibrary;

import com.garvonor.natives.FPLibraryNative;

/**
 * Wraps an FPLibrary error code, together with the native error details when they are available.
 */
public class FPLibraryException extends Exception implements FPLibraryErrors
{
  protected ErrorInfo mErrorInfo;
  
  /**
   * Filled by FPLibraryNative.getErrorInfo; the outer class also sets mError and mErrorString
   * directly.
   */
  public static class ErrorInfo
  {
	  private int mError;
	  private int mSystemError;
	  private String mTrace;
      private String mMessage;
	  private String mErrorString;
	  private int mErrorClass;
	  
	  public int getErrorCode()
	  {
		  return mError;
	  }
	  
	  public int getSystemErrorCode()
	  {
		  return mSystemError;
	  }
	  
	  public String getTrace()
	  {
          return this.mTrace;
	  }
	  
	  public String getMessage()
	  {
		  return this.mMessage;
	  }
	  
	  public String getErrorString()
	  {
		  return this.mErrorString;
	  }

    public int getErrorClass()
	  {
		  return mErrorClass;
	  }

    /**
     * Compared against mErrorClass by isClientError, isNetworkError and isServerError.
     */
    public final static int kNetworkErrorClass = 1;
    public final static int kServerErrorClass = 2;
    public final static int kClientErrorClass = 3;
  }
  
  /**
   * Reads the native last error twice, once for the message and once for the stored info, so both
   * reflect whatever error the library last recorded.
   */
  public FPLibraryException()
  {
	  super(retrieveErrorInfo().getMessage());
	  this.mErrorInfo = FPLibraryException.retrieveErrorInfo();
  }

  /**
   * Only the code and the error string are set, so the error class stays 0 and all three
   * isXxxError checks return false.
   */
  public FPLibraryException(int errorCode)
  {
	  // retrieveErrorMessage overwrites the native last error with errorCode as a side effect.
	  super(FPLibraryException.retrieveErrorMessage(errorCode));
	  this.mErrorInfo = new ErrorInfo();
	  mErrorInfo.mError = errorCode;
	  mErrorInfo.mErrorString = retrieveErrorString(errorCode);
  }

  public FPLibraryException(int errorCode, String message)
  {
	  super(message);
	  this.mErrorInfo = new ErrorInfo();
	  mErrorInfo.mError = errorCode;
	  mErrorInfo.mErrorString = FPLibraryException.retrieveErrorString(errorCode);
  }
  
  public int getErrorCode()
  {
	  return this.mErrorInfo.getErrorCode();
  }
  
  public String getErrorString()
  {
	  return this.mErrorInfo.getErrorString();
  }
  
  public int getSystemErrorCode()
  {
	  return this.mErrorInfo.getSystemErrorCode();
  }
  
  public String getTrace()
  {
	  return this.mErrorInfo.getTrace();
  }
  
  /**
   * The trace goes to System.out, while super.printStackTrace writes to System.err.
   */
  public void printStackTrace()
  {
	  System.out.println(getTrace());
	  System.out.println("");
	  super.printStackTrace();
  }
  
  /**
   * Determines if this exception indicates a client error.
   * @return Boolean indicating if this is a client error.
   */ 
  public boolean isClientError()
  {
	   return this.mErrorInfo.getErrorClass() == ErrorInfo.kClientErrorClass;
  }

  /**
   * Determines if this exception indicates a network error.
   * @return Boolean indicating if this is a network error.
   */ 
  public boolean isNetworkError()
  {
	   return this.mErrorInfo.getErrorClass() == ErrorInfo.kNetworkErrorClass;
  }

  /**
   * Determines if this exception indicates a server error.
   * @return Boolean indicating if this is a server error.
   */ 
  public boolean isServerError()
  {
	   return this.mErrorInfo.getErrorClass() == ErrorInfo.kServerErrorClass;
  }
  
  private static ErrorInfo retrieveErrorInfo()
  {
	  ErrorInfo errInfo = new ErrorInfo();

    FPLibraryNative.getErrorInfo(errInfo);
    return errInfo;
  }
  
  /**
   * Sets the native last error first, so getErrorInfo describes errorCode and not an earlier
   * failure. Without the native library the error string is null.
   */
  private static String retrieveErrorString(int errorCode)
  {
    ErrorInfo errInfo = new ErrorInfo();
    try
    {
      FPLibraryNative.setLastError(errorCode);
      FPLibraryNative.getErrorInfo(errInfo);
    }
    catch (UnsatisfiedLinkError e)
    {
      // the library could not be loaded: FP_FILESYS_ERR still reaches the caller
    }
    return errInfo.getErrorString();
  }

  private static String retrieveErrorMessage(int errorCode)
  {
    FPLibraryNative.setLastError(errorCode);
    ErrorInfo errInfo = new ErrorInfo();
    FPLibraryNative.getErrorInfo(errInfo);
    return errInfo.getMessage();
  }
}
