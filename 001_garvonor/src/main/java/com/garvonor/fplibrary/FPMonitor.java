package com.garvonor.fplibrary;

import com.garvonor.natives.FPLibraryNative;

import java.io.OutputStream;
import java.util.ArrayList;

/**
 * The FPMonitor class represents a connection to a FilePool storage cluster
 * and provides Monitor level operations.  The operations provided by
 * FPMonitor objects deal solely with getting information and statistics about
 * a FilePool cluster.
 *
 * @see FPPool
 */
public class FPMonitor implements FPLibraryErrors
{
    /**
     * Zero means no monitor is open. close() resets it to zero, so a second close() does nothing.
     */
    private long mMonitorRef = 0;

    private ArrayList mEventRefs = new ArrayList();

    private static String kLoadLibraryMsg = "Error loading FPLibrary or one of its dependencies";
    
    /**
     * Create a new FPMonitor object.
     *
     * @param ip the IP addresses of the monitor nodes to connect to.
     */
    public FPMonitor(String [] ip) throws FPLibraryException
    {
        // The library is loaded before the arguments are checked. A load failure is therefore
        // reported as FPLibraryException even when ip is null.
        try
        {
            // Make sure the native library is loaded.
            FPLibraryNative.LoadFPLibrary();
        }
        catch(Throwable w)
        {
            // Any Throwable from loading, including linkage errors, becomes a checked
            // FPLibraryException carrying kLoadLibraryMsg.
            throw new FPLibraryException(FP_FILESYS_ERR,kLoadLibraryMsg);
        }

        if (ip == null)
            throw new NullPointerException("FPMonitor ERROR: Cannot create a monitor because the passed in IP array is null.");

        // The addresses are joined into one comma-separated string for the native open:
        // {"a","b","c"} becomes "a,b,c", {"a"} stays "a", and an empty array gives "".
        String strList = "";

        for (int i=0; i<ip.length; i++)
        {
            // A null element throws before any native call, and the message names its index.
            if (ip[i] == null)
                throw new NullPointerException("FPMonitor ERROR: Cannot create a monitor because element "+i+" of the passed in IP array is null.");
            strList = strList + ip[i];
            if (i < ip.length-1)
                strList = strList + ",";
        }
        
        mMonitorRef = FPLibraryNative.FPMonitor_Open(strList);
        
        // Failure is detected by the native last-error value, not by the returned reference.
        if (FPLibraryNative.getLastError() != 0)
        {
            throw new FPLibraryException();
        }
    }
    
    /**
     * The string goes to the native open unchanged, so passing "a,b" here gives the same native
     * input as the array {"a","b"}.
     */
    public FPMonitor(String ip) throws FPLibraryException
    {
        try
        {
            // Make sure the native library is loaded.
            FPLibraryNative.LoadFPLibrary();
        }
        catch(Throwable w)
        {
            throw new FPLibraryException(FP_FILESYS_ERR,kLoadLibraryMsg);
        }

        if (ip == null)
            throw new NullPointerException("FPMonitor ERROR: Cannot create a monitor because the passed in IP array is null.");

        mMonitorRef = FPLibraryNative.FPMonitor_Open(ip);
        
        if (FPLibraryNative.getLastError() != 0)
        {
            throw new FPLibraryException();
        }
    }

    /*
     * Called by the garbage collector on an object when garbage collection
     * determines that there are no more references to the object.
     */
    protected void finalize()
    {
        // Any Exception from close() is dropped, so finalization never throws.
        try
        {
            close();
        }
        catch(Exception e)
        {
            // an error here is permitted to be swallowed for the sake of cleanup
        }
    }

    /**
     * Closes the connection with the FilePool storage cluster.
     */
    public void close() throws FPLibraryException
    {
        if (mMonitorRef != 0)
        {
            // The native close is only made for a non-zero reference.
            FPLibraryNative.FPMonitor_Close(mMonitorRef);

            if (FPLibraryNative.getLastError() != 0)
            {
                throw new FPLibraryException();
            }

            // The reference is cleared only after the native close reports no error. After a
            // failure it stays set, and a later close() or finalize() tries again.
            mMonitorRef = 0;
        }
    }

    /**
     * Get the discovery information of the FilePool cluster.
     *
     * @return Key/Value pairs in comma separated values.
     */
    public String getDiscovery() throws FPLibraryException
    {
        String discoveryVal;

        // The reference is passed as held, with no check that the monitor is still open.
        discoveryVal = FPLibraryNative.FPMonitor_GetDiscovery(mMonitorRef);

        if (FPLibraryNative.getLastError() != 0)
        {
            throw new FPLibraryException();
        }

        return(discoveryVal); 
    }
    
    /**
     * Get the discovery information of the FilePool cluster and write it
     * to an output stream.
     *
     * @param outputStream OutputSteam to write the comma separated 
     *        key/value pairs to.
     */
    public void getDiscovery(OutputStream outputStream) throws FPLibraryException
    {
        if (outputStream == null)
            throw new NullPointerException("FPMonitor ERROR: The output stream "+
                " that was passed to getDiscovery(OutputStream) is null.");
        
        // The native call writes the comma-separated pairs to the stream directly; nothing is
        // returned here.
        FPLibraryNative.FPMonitor_GetDiscoveryStream(mMonitorRef,outputStream);

        if (FPLibraryNative.getLastError() != 0)
        {
            throw new FPLibraryException();
        }
    }
        
    /**
     * Gets all the monitor statistics available for the cluster.
     *
     * @return A string of comma separated key value statistics pairs.
     */
    public String getAllStatistics() throws FPLibraryException
    {
        String stats;
        
        stats = FPLibraryNative.FPMonitor_GetAllStatistics(mMonitorRef);

        if (FPLibraryNative.getLastError() != 0)
        {
            throw new FPLibraryException();
        }

        return(stats); 
    }
    
    /**
     * Gets all the monitor statistics available for the cluster and writes
     * them to an OutputStream.
     *
     * @param outputStream An OutputStream to write the comma separated
     *        key/value pairs to.
     */
    public void getAllStatistics(OutputStream outputStream) throws FPLibraryException
    {
        if (outputStream == null)
            throw new NullPointerException("FPMonitor ERROR: The output stream "+
                " that was passed to getAllStatistics(OutputStream) is null.");
        
        FPLibraryNative.FPMonitor_GetAllStatisticsStream(mMonitorRef,outputStream);

        if (FPLibraryNative.getLastError() != 0)
        {
            throw new FPLibraryException();
        }
    }
    
    /** 
     * This is used to register any outputStream for all FilePool events.
     * The returned FPEventRef can be closed to end getting events.
     *
     * @param outputStream An OutputStream to write the events to.
     *
     * @return An FPEventRef object for the registration.
     */
    public FPEventRef registerForAllEvents(OutputStream outputStream) throws FPLibraryException
    {
        if (outputStream == null)
            throw new NullPointerException("FPMonitor ERROR: The output stream "+
                " that was passed to registerForAllEvents(OutputStream) is null.");
        
        long eventRef = 0;
        
        // The native registration delivers events to outputStream until the returned FPEventRef is
        // closed.
        eventRef = FPLibraryNative.FPEventCallback_RegisterForAllEvents(mMonitorRef, outputStream);

        if (FPLibraryNative.getLastError() != 0)
        {
            throw new FPLibraryException();
        }

        // The caller owns the returned FPEventRef and must call its close() to end the
        // registration.
        return(new FPEventRef(eventRef)); 
    }

    /**
     * This provides access to a reference for the FilePool library's callback
     * on the FPMonitor object.
     */
    public class FPEventRef
    {
        /**
         * Zero means the registration has ended. close() resets it, so repeated close() calls make
         * only one native close.
         */
        private long mEventRef = 0;

        FPEventRef(long eventRef)
        {
          mEventRef = eventRef;
        }
        
        /**
         * Closes the FPEventRef and ends the event registration.
         */
        public void close() throws FPLibraryException
        {
            if (mEventRef != 0)
            {
                FPLibraryNative.FPEventCallback_Close(mEventRef);

                if (FPLibraryNative.getLastError() != 0)
                {
                    // On error the reference stays set, so close() can be called again.
                    throw new FPLibraryException();
                }

                mEventRef = 0;
            }
        }
    }
}
