package com.garvonor.fplibrary;

import com.garvonor.natives.FPLibraryNative;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Public interface to an open Filepool Clip
 * <p>
 * An FPClip represents a clip in a Filepool, either newly created or
 * opened from the pool. It gives access to the clip's tags, attributes
 * and retention settings.
 *
 * @see FPPool
 * @see FPTag
 * @see FPRetentionClass
 */
public class FPClip implements FPLibraryErrors
{
	/**
	 * 0 means no clip is open: it stays 0 if the open call fails and is reset to 0 by Close. Every
	 * accessor refuses to run while it is 0.
	 */
	protected long mClipRef = 0;
	/**
	 * Set only after the native open or create succeeds, and reset to null by Close. A non-null
	 * value is what lets Close and finalize reach the native clip.
	 */
	protected FPPool mPool = null;

	// Public Constructors
    /**
     * Open an existing FPClip for reading
     * @param Pool Reference to an open FPPool
     * @param ClipID The ClipID of the clip to open
     * @param Flags Flags used for opening the clip.
     * @throws NullPointerException
     * @throws FPLibraryException Thrown if the FPPool is not open or the
     *                        clip could not be opened.
     */
	public FPClip(FPPool Pool, String ClipID, int Flags) throws FPLibraryException
	{
		// Both arguments are checked before any native call.
		if ((Pool == null) || (ClipID == null))
		{
			throw new NullPointerException();	
		}	
		
		// A pool whose reference is 0 is closed. It is rejected here so the native open never
		// receives a zero pool reference. Every method uses the same code for this case.
		if (Pool.mPoolRef == 0)
		{
			throw new FPLibraryException(FP_POOLCLOSED_ERR);					
		}
		 
		// Open reports failure by returning 0, so success is judged by the returned reference
		// rather than by getLastError.
		mClipRef = FPLibraryNative.FPClip_Open (Pool.mPoolRef, ClipID, Flags);
		if (mClipRef == 0)
		{
			throw new FPLibraryException();
		}
		// This is assigned last. If the constructor throws, mPool stays null, so finalize skips
		// Close on the half-built object.
		mPool = Pool;
	}
    /**
     * Create a new, empty Clip in the specified pool
     * @param Pool An open FPPool
     * @param PoolEntry The PoolEntry to give to the clip.
     * @throws NullPointerException
     * @throws FPLibraryException if the specified Pool is closed
     */
	public FPClip(FPPool Pool, String PoolEntry) throws FPLibraryException
	{
		
		if ((Pool == null) || (PoolEntry == null))
		{
			throw new NullPointerException();	
		}
		
		if (Pool.mPoolRef == 0)
		{
			throw new FPLibraryException(FP_POOLCLOSED_ERR);					
		}
		
		// Create is judged by getLastError, not by the returned reference.
		mClipRef = FPLibraryNative.FPClip_Create(Pool.mPoolRef, PoolEntry);
		if (FPLibraryNative.getLastError() != 0)
		{
			throw new FPLibraryException();
		}
		mPool = Pool;
	}	
    /**
     * Create a new, empty Clip in the specified pool
     * @param Pool An open FPPool
     * @throws NullPointerException
     * @throws FPLibraryException
     */
    public FPClip(FPPool Pool) throws FPLibraryException
	{
	    if (Pool == null)
	    {
	        throw new NullPointerException();
	    }
		
		if (Pool.mPoolRef == 0)
		{
			throw new FPLibraryException(FP_POOLCLOSED_ERR);					
		}
		
		// A null PoolEntry goes to the same native create as the two-argument constructor.
		mClipRef = FPLibraryNative.FPClip_Create(Pool.mPoolRef, null);
		if (FPLibraryNative.getLastError() != 0)
		{
			throw new FPLibraryException();
		}
		mPool = Pool;
	}
	
    /*
     * Opens a clip from raw clip data read from the given stream.
     */
	public FPClip(FPPool Pool, String PoolEntry, InputStream InStream, long InLength) throws FPLibraryException, IOException
	{
		// InLength is passed through unchecked. Only the object references are validated.
		if ((Pool == null) || (PoolEntry == null) || (InStream == null))
		{
			throw new NullPointerException();	
		}	
		
		if (Pool.mPoolRef == 0)
		{
			throw new FPLibraryException(FP_POOLCLOSED_ERR);					
		}		
		
		// The native call reads the raw clip data from InStream.
		mClipRef = FPLibraryNative.FPClip_RawOpen(Pool.mPoolRef, PoolEntry, InStream, InLength);
		if (FPLibraryNative.getLastError() != 0)
		{
			throw new FPLibraryException();
		}
		mPool = Pool;
	}	
	
	/**
	 * This runs only while the clip and its pool are both still open. Close errors are swallowed
	 * because nothing can receive them from a finalizer.
	 */
	protected void finalize()
	{
	    // Auto close this clip if its reference is still valid (clip may have already been closed by the programmer)
		if ((mClipRef != 0) && (mPool != null) && (mPool.mPoolRef != 0))
		{
		    try
		    {
		        Close();
		    }
		    catch (FPLibraryException fple)
		    {
		    }
		}
	}
	
	// Public Member Functions

    /**
     * Close the clip
     * <p>
     * Close cleans up internal state from the FPLibrary and the clip object
     *
     * @throws FPLibraryException if the parent pool was closed or the
     *                        clip could not be closed.
     * @see FPClip#Write
     */
	public void Close() throws FPLibraryException
	{
	    // With mPool null the clip is already closed. The native call is skipped and only the
	    // fields are reset, so a second Close does nothing.
	    if (mPool != null)
	    {
	    	// The closed-pool error is thrown before any field is cleared, so the clip still
	    	// counts as open.
	    	if (mPool.mPoolRef == 0)
	    	{
				throw new FPLibraryException(FP_POOLCLOSED_ERR);					
	    	}

	        // If this native close fails, the exception below leaves mClipRef and mPool set. The
	        // object then still counts as open, and finalize will try Close again.
	        FPLibraryNative.FPClip_Close (mClipRef);
			if (FPLibraryNative.getLastError() != 0)
			{
				throw new FPLibraryException();
			}
	    }
		
		// Clearing both fields is what marks the object closed, both for every accessor and for
		// finalize.
		mClipRef = 0;
		mPool = null;
	}
	
    /**
     * Returns the top tag of the clip
     * @return the top tag, or null if there is none
     * @throws FPLibraryException if the parent pool is closed, the clip closed, or if for some reason the top tag
     *                        cannot be retrieved from the clip
     */
	public FPTag getTopTag() throws FPLibraryException
	{
		// The pool is checked before the clip. On a closed clip mPool is null, so this test is
		// skipped and the clip check below throws instead.
		if ((mPool != null) && (mPool.mPoolRef == 0))
		{
			throw new FPLibraryException(FP_POOLCLOSED_ERR);					
		}
				
		if (mClipRef == 0)
		{
			throw new FPLibraryException(FP_CLIPCLOSED_ERR);
		}
		
		// Errors are judged by getLastError. A zero TagRef without an error means the clip has no
		// top tag, and null is returned.
		long TagRef = FPLibraryNative.FPClip_GetTopTag(mClipRef);
		if (FPLibraryNative.getLastError() != 0)
		{
			throw new FPLibraryException();
		}
		if (TagRef != 0)
		{
			// The new tag keeps this clip as its parent.
			return new FPTag(TagRef, this);
		}
		else
		{
			return null;
		}
	}
	
    /**
     * This runs the same checks as the accessors, so a closed clip throws instead of returning the
     * null mPool.
     */
    public FPPool getPoolRef() throws FPLibraryException
	{
        if ((mPool != null) && (mPool.mPoolRef == 0))
		{
			throw new FPLibraryException(FP_POOLCLOSED_ERR);					
		}
				
		if (mClipRef == 0)
		{
			throw new FPLibraryException(FP_CLIPCLOSED_ERR);
		}		
		
	    return mPool;
	}

	
    /**
     * Iterates through the tags of this clip
     * <p>
     * Returns the next tag of the clip, or null if there is none.
     * @return tag
     * @throws FPLibraryException if the parent pool is closed, the clip closed, or if for some reason the next tag
     *                        cannot be retrieved from the clip
     */
	public FPTag FetchNext() throws FPLibraryException
	{
		if ((mPool != null) && (mPool.mPoolRef == 0))
		{
			throw new FPLibraryException(FP_POOLCLOSED_ERR);					
		}
				
		if (mClipRef == 0)
		{
			throw new FPLibraryException(FP_CLIPCLOSED_ERR);
		}		
		
		// Each call advances the clip's native tag iteration. A zero reference without an error
		// marks the end and becomes null.
		long TagRef = FPLibraryNative.FPClip_FetchNext(mClipRef);
		if (FPLibraryNative.getLastError() != 0)
		{
			throw new FPLibraryException();
		}
		if (TagRef != 0)
		{
			return new FPTag(TagRef, this);
		}	
		else
		{
			return null;
		}
	}
		

    // Static Methods
    /**
     * Test for the existence of a clip in a pool
     * @param Pool Reference to an open FPPool
     * @param ClipID The ClipID of the clip to check for.
     * @return true if the specified clip exists, false otherwise
     * @throws NullPointerException if either the ClipID or Pool is null
     * @throws FPLibraryException if the pool is closed
     */
	public static boolean Exists(FPPool Pool, String ClipID) throws FPLibraryException
	{
		if ((Pool == null) || (ClipID == null))
		{
			throw new NullPointerException();	
		}	
	
		if (Pool.mPoolRef == 0)
		{
			throw new FPLibraryException(FP_POOLCLOSED_ERR);					
		}			

		// The returned flag is trusted only when getLastError is 0 afterwards.
		boolean ClipExists = FPLibraryNative.FPClip_Exists (Pool.mPoolRef, ClipID);
		
		if (FPLibraryNative.getLastError() != 0)
		{
			throw new FPLibraryException();
		}
		return ClipExists;
	}
	
		
	/**
	 * Return the Environment Independent Form of a clip
     * @param string the ClipID or PoolEntry of a clip
     *
     * @throws FPLibraryException
     * @see FPClip#GetStringFormat
	 */
	public static byte[] GetCanonicalFormat(String string) throws FPLibraryException
	{
	    if (string == null)
	    {
	        throw new NullPointerException();
	    }	    

        // This static method needs no pool, so the native library may not be loaded yet. Any
        // Throwable from loading, including linkage errors, becomes FPLibraryException FP_FILESYS_ERR.
        try
        {
            FPPool.LoadFPLibrary();
		}
		catch (Throwable t)
		{
		    throw new FPLibraryException(FP_FILESYS_ERR, "Error loading FPLibrary");
		}
		
		// The byte form returned here is the input accepted by GetStringFormat.
		byte[] result = FPLibraryNative.FPClip_GetCanonicalFormat(string);
		if (FPLibraryNative.getLastError() != 0)
		{
			throw new FPLibraryException();
		}		
		return result;
	}

	
    /**
     * Return the human readable form of an environment independent clip ID
     * @return Converted Clip ID
     * @param canonicalClip Clip ID in Environment independent form
     *
     * @throws FPLibraryException
     * @see FPClip#GetCanonicalFormat
     */
	public static String GetStringFormat(byte[] canonicalClip) throws FPLibraryException
	{
	    if (canonicalClip == null)
	    {
	        throw new NullPointerException();
	    }
	    
	    // As in GetCanonicalFormat, loading happens first so the first native call does not fail
	    // on an unloaded library.
	    try
	    {
	        FPLibraryNative.LoadFPLibrary();
	    }
	    catch (Throwable t)
	    {
	        throw new FPLibraryException(FP_FILESYS_ERR, "Error loading FPLibrary");
	    }
	    
	    String result = FPLibraryNative.FPClip_GetStringFormat(canonicalClip);
	    
	    if (FPLibraryNative.getLastError() != 0)
	    {
	        throw new FPLibraryException();
	    }

	    return result;
	}

    /**
     * Delete a clip from a pool
     *
     * @param Pool The FPPool from which to delete the clip.
     * @param ClipID The ClipID of the clip to delete.
     * @throws NullPointerException if either Pool or ClipID is null
     * @throws FPLibraryException thrown if the clip could not be deleted, or if the clip pool is closed.
     */
	public static void Delete(FPPool Pool, String ClipID) throws FPLibraryException
	{
		if ((Pool == null) || (ClipID == null))
		{
			throw new NullPointerException();	
		}

	    if (Pool.mPoolRef == 0)
		{
			throw new FPLibraryException(FP_POOLCLOSED_ERR);					
		}			
	
		
		// Only errors are reported. Nothing is returned on success.
		FPLibraryNative.FPClip_Delete(Pool.mPoolRef, ClipID);
		if (FPLibraryNative.getLastError() != 0)
		{
			throw new FPLibraryException();
		}
	}
	
    /**
     * Delete a clip from a pool and add the given audit string
     * to the pool's audit log
     *
     * @param Pool The FPPool from which to delete the clip.
     * @param ClipID The ClipID of the clip to delete.
     * @param Text The text to store in the pool's audit log
     * @param TTL  The period of time that the audit record is retained
     *
     * @throws NullPointerException if either Pool or ClipID is null
     * @throws FPLibraryException thrown if the clip could not be deleted, or if the clip pool is closed.
     */
	public static void AuditedDelete(FPPool Pool, String ClipID, String Text, long TTL) throws FPLibraryException
	{
		// Only Pool and ClipID are checked. Text and TTL go to the native call as given.
		if ((Pool == null) || (ClipID == null))
		{
			throw new NullPointerException();	
		}

	    if (Pool.mPoolRef == 0)
		{
			throw new FPLibraryException(FP_POOLCLOSED_ERR);					
		}			
	
		
		FPLibraryNative.FPClip_AuditedDelete(Pool.mPoolRef, ClipID, Text, TTL);
		if (FPLibraryNative.getLastError() != 0)
		{
			throw new FPLibraryException();
		}
	}
	
    /**
     * Purge a clip from a pool
     *
     * @param Pool The FPPool from which to purge the clip.
     * @param ClipID The ClipID of the clip to purge.
     * @throws NullPointerException if either Pool or ClipID is null
     * @throws FPLibraryException thrown if the clip could not be purged, or if the clip pool is closed.
     */
	public static void Purge(FPPool Pool, String ClipID) throws FPLibraryException
	{
		if ((Pool == null) || (ClipID == null))
		{
			throw new NullPointerException();	
		}

	    if (Pool.mPoolRef == 0)
		{
			throw new FPLibraryException(FP_POOLCLOSED_ERR);					
		}			
	
		
		// This follows the same checks and error rule as Delete.
		FPLibraryNative.FPClip_Purge(Pool.mPoolRef, ClipID);
		if (FPLibraryNative.getLastError() != 0)
		{
			throw new FPLibraryException();
		}
	}
	
	
    // Property Accessors
    /**
     * Return the number of blobs on a clip
     * @return The number of blobs in the clip
     * @throws FPLibraryException if the pool containing the clip is closed, or if the clip instance is closed
     */
	public int getNumBlobs() throws FPLibraryException
	{
	    if ((mPool != null) && (mPool.mPoolRef == 0))
		{
			throw new FPLibraryException(FP_POOLCLOSED_ERR);					
		}
				
		if (mClipRef == 0)
		{
			throw new FPLibraryException(FP_CLIPCLOSED_ERR);
		}		
		
		// The count is meaningful only when getLastError is 0.
		int retval = FPLibraryNative.FPClip_GetNumBlobs(mClipRef);
		
		if (FPLibraryNative.getLastError() != 0)
		{
			throw new FPLibraryException();
		}
		
	    return retval;
	}
	
    /**
     * Return the  number of tags on a clip
     * @return The number of tags on a clip
     * @throws FPLibraryException if the pool is closed, if the clip instance is closed, or if for some other reason the
     *                        number of tags for the clip cannot be determined.
     */	
	 public int getNumTags() throws FPLibraryException
    {
        if ((mPool != null) && (mPool.mPoolRef == 0))
        {
            throw new FPLibraryException(FP_POOLCLOSED_ERR);                    
        }
                
        if (mClipRef == 0)
        {
            throw new FPLibraryException(FP_CLIPCLOSED_ERR);
        }        
        
        int retval = FPLibraryNative.FPClip_GetNumTags(mClipRef);
        
        if (FPLibraryNative.getLastError() != 0)
        {
            throw new FPLibraryException();
        }
        
        return retval;
    }
	
    /**
     * Return the total size of the clip in bytes
     * @return The total size of the clip
     * @throws FPLibraryException if the owner pool has been closed, if the clip instance is closed
     */
	public long getTotalSize() throws FPLibraryException
	{
	    if ((mPool != null) && (mPool.mPoolRef == 0))
		{
			throw new FPLibraryException(FP_POOLCLOSED_ERR);					
		}
				
		if (mClipRef == 0)
		{
			throw new FPLibraryException(FP_CLIPCLOSED_ERR);
		}		
		
		// The size is a long. It is returned only when no native error is set.
		long retval = FPLibraryNative.FPClip_GetTotalSize(mClipRef);
		
		if (FPLibraryNative.getLastError() != 0)
		{
			throw new FPLibraryException();
		}
		
	    return retval;
	}
	
    /**
     * Return the Filepool-assigned ClipID for a clip instance
     * @return The Filepool-assigned ClipID for a clip instance
     * @throws FPLibraryException if the owner pool has been closed, if the clip instance is closed,
     */
	public String getClipID() throws FPLibraryException
	{
	    if ((mPool != null) && (mPool.mPoolRef == 0))
		{
			throw new FPLibraryException(FP_POOLCLOSED_ERR);					
		}
				
		if (mClipRef == 0)
		{
			throw new FPLibraryException(FP_CLIPCLOSED_ERR);
		}		
		
	    // The ID string is returned only when no native error is set.
	    String retval = FPLibraryNative.FPClip_GetClipID(mClipRef);
	    
    	if (FPLibraryNative.getLastError() != 0)
		{
			throw new FPLibraryException();
		}
		
	    return retval;
	}
	
    /**
     * Set the name attribute on a clip instance
     * @param name The new name of the clip
     * @throws FPLibraryException if the owner pool has been closed, if the clip instance is closed,
     */
	public void setName(String name) throws FPLibraryException
	{
	    if ((mPool != null) && (mPool.mPoolRef == 0))
		{
			throw new FPLibraryException(FP_POOLCLOSED_ERR);					
		}
				
		if (mClipRef == 0)
		{
			throw new FPLibraryException(FP_CLIPCLOSED_ERR);
		}		
		
	    // The name is not checked here and goes to the native call as given.
	    FPLibraryNative.FPClip_SetName(mClipRef, name);
		
   	    if (FPLibraryNative.getLastError() != 0)
		{
			throw new FPLibraryException();
		}
	}
	
    /**
     * Return the name attribute of the clip instance.
     * @return The name of the clip
     * @throws FPLibraryException if the owner pool has been closed,
     *                        if the clip instance is closed
     */
	public String getName() throws FPLibraryException
	{
	    if ((mPool != null) && (mPool.mPoolRef == 0))
		{
			throw new FPLibraryException(FP_POOLCLOSED_ERR);					
		}
				
		if (mClipRef == 0)
		{
			throw new FPLibraryException(FP_CLIPCLOSED_ERR);
		}		
		
	    String retval = FPLibraryNative.FPClip_GetName(mClipRef);
	    
	   	if (FPLibraryNative.getLastError() != 0)
		{
			throw new FPLibraryException();
		}
		
	    return retval;
	}
	
    /**
     * Return the creation date of the clip
     *
     * @return The creation date of the clip.
     * @throws FPLibraryException if the owner pool has been closed, if the clip instance is closed
     */
	 public long getCreationDate() throws FPLibraryException
    {
        if ((mPool != null) && (mPool.mPoolRef == 0))
        {
            throw new FPLibraryException(FP_POOLCLOSED_ERR);                    
        }
                
        if (mClipRef == 0)
        {
            throw new FPLibraryException(FP_CLIPCLOSED_ERR);
        }        
        
        // The date is returned as the raw long from the native call.
        long retval = FPLibraryNative.FPClip_GetCreationDate(mClipRef);
        
        if (FPLibraryNative.getLastError() != 0)
        {
            throw new FPLibraryException();
        }
        
        return retval;
    }
	
	/**
	 * Set the retention period for a clip.
	 *
	 * @param Period Retention period for the clip.
	 *
	 * @throws FPLibraryException if the owner pool has been closed, if the clip instance is closed
	 *
	 * @see FPClip#getRetentionPeriod
	 */
	public void setRetentionPeriod(long Period) throws FPLibraryException
	{
	    if ((mPool != null) && (mPool.mPoolRef == 0))
		{
			throw new FPLibraryException(FP_POOLCLOSED_ERR);					
		}
				
		if (mClipRef == 0)
		{
			throw new FPLibraryException(FP_CLIPCLOSED_ERR);
		}		
		
	    // Period is passed as given, with no range check here.
	    FPLibraryNative.FPClip_SetRetentionPeriod(mClipRef, Period);
 	    
   	    if (FPLibraryNative.getLastError() != 0)
		{
			throw new FPLibraryException();
		}		
	}
	
	/**
	 * Return the retention period for a clip instance
	 *
	 * @return Retention period of the clip instance
	 *
	 * @throws FPLibraryException if the owner pool has been closed, if the clip instance is closed
	 *
	 * @see FPClip#setRetentionPeriod
	 */
	public long getRetentionPeriod() throws FPLibraryException
	{
	    if ((mPool != null) && (mPool.mPoolRef == 0))
		{
			throw new FPLibraryException(FP_POOLCLOSED_ERR);					
		}
				
		if (mClipRef == 0)
		{
			throw new FPLibraryException(FP_CLIPCLOSED_ERR);
		}		
		
	    long retval = FPLibraryNative.FPClip_GetRetentionPeriod(mClipRef);
  	    
   	    if (FPLibraryNative.getLastError() != 0)
		{
			throw new FPLibraryException();
		}   	    
		
	    return retval;
	}
	
    /**
     * Store a description attribute in the description block of the clip instance
     * @param AttrName Name of description attribute for which a value is to
     *                 be stored on the clip instance
     * @param AttrValue Specified value of this particular description
     *                  attribute to be applied to the clip instance
     * @throws FPLibraryException if the owner pool has been closed,
     *                        if the clip instance is closed
     */
	public void setDescriptionAttribute(String AttrName, String AttrValue) throws FPLibraryException
	{
        // The checks run in a different order from the accessors. A null name throws first. Then
        // the clip test also covers mPool == null, which guards the mPool.mPoolRef read below.
        if (AttrName == null)
        {
            throw new NullPointerException();
        }
        
        if ((mClipRef == 0) || (mPool == null))
        {
            throw new FPLibraryException(FP_CLIPCLOSED_ERR);
        }
        
        if (mPool.mPoolRef == 0)
        {
            throw new FPLibraryException(FP_POOLCLOSED_ERR);
        }
        
        // AttrValue is not checked and goes to the native call as given.
        FPLibraryNative.FPClip_SetDescriptionAttribute(mClipRef, AttrName, AttrValue);
        
        if (FPLibraryNative.getLastError() != 0)
        {
            throw new FPLibraryException();
        }		
	}
	
    /**
     * Return the value of a description attribute from the description block of the clip instance
     * @return The value of the description attribute
     * @param AttrName Name of description attribute from which the value is
     *                 to be retrieved for the clip instance
     * @throws FPLibraryException if the owner pool has been closed,
     *                        if the clip instance is closed,
     */
	public String getDescriptionAttribute(String AttrName) throws FPLibraryException
	{
        if (AttrName == null)
        {
            throw new NullPointerException();
        }
        
        if ((mClipRef == 0) || (mPool == null))
        {
            throw new FPLibraryException(FP_CLIPCLOSED_ERR);
        }
        
        if (mPool.mPoolRef == 0)
        {
            throw new FPLibraryException(FP_POOLCLOSED_ERR);
        }
        
        // The value is returned only when no native error is set.
        String retval = FPLibraryNative.FPClip_GetDescriptionAttribute(mClipRef, AttrName);
        
        if (FPLibraryNative.getLastError() != 0)
        {
            throw new FPLibraryException();
        }
        	
	    return retval;
	}
	
    /**
     * Returns all description attributes in the description block of the clip instance
     * @return String[] of description attributes
     * @throws FPLibraryException if the owner pool has been closed,
     *                        if the clip instance is closed,
     */
	public String[] getDescriptionAttributes() throws FPLibraryException
	{
        // A closed clip has mPool null, so this test must come before mPool.mPoolRef is read.
        if ((mClipRef == 0) || (mPool == null))
        {
            throw new FPLibraryException(FP_CLIPCLOSED_ERR);
        }
        
        if (mPool.mPoolRef == 0)
        {
            throw new FPLibraryException(FP_POOLCLOSED_ERR);
        }
        
        // The array comes straight from the native call.
        String[] retval = FPLibraryNative.FPClip_GetDescriptionAttributes(mClipRef);
        
        if (FPLibraryNative.getLastError() != 0)
        {
            throw new FPLibraryException();
        }
        
        return retval;
    }
	
    /**
     * Returns the number of attributes in the description block of the clip instance
     * @return Number of attributes in the description block
     * @throws FPLibraryException if the owner pool has been closed,
     *                        if the clip instance is closed,
     */
	public long getNumDescriptionAttributes() throws FPLibraryException
	{
        if ((mClipRef == 0) || (mPool == null))
        {
            throw new FPLibraryException(FP_CLIPCLOSED_ERR);
        }
        
        if (mPool.mPoolRef == 0)
        {
            throw new FPLibraryException(FP_POOLCLOSED_ERR);
        }
        
        // The count is a long here, while getNumTags and getNumBlobs return int.
        long retval =  FPLibraryNative.FPClip_GetNumDescriptionAttributes(mClipRef);
        
        if (FPLibraryNative.getLastError() != 0)
        {
            throw new FPLibraryException();
        }
        
        return retval;
    }
	
    /**
     * Remove the specified attribute from the description block of the clip instance
     * @param AttrName Name of description attribute to remove from the clip instance
     * @throws FPLibraryException if the owner pool has been closed,
     *                        if the clip instance is closed,
     */
	public void RemoveDescriptionAttribute(String AttrName) throws FPLibraryException
	{
        if ((mClipRef == 0) || (mPool == null))
        {
            throw new FPLibraryException(FP_CLIPCLOSED_ERR);
        }
        
        if (mPool.mPoolRef == 0)
        {
            throw new FPLibraryException(FP_POOLCLOSED_ERR);
        }
        
        FPLibraryNative.FPClip_RemoveDescriptionAttribute(mClipRef, AttrName);
        
        if (FPLibraryNative.getLastError() != 0)
        {
            throw new FPLibraryException();
        }
        
	    return;
	}
	
    /**
     * Check whether the clip has been modified
     * @return True if this clip has been modified
     * @throws FPLibraryException if the owner pool has been closed, if the clip instance is closed
     */
	public boolean IsModified() throws FPLibraryException
	{
        if ((mPool != null) && (mPool.mPoolRef == 0))
        {
            throw new FPLibraryException(FP_POOLCLOSED_ERR);
        }
        
        if (mClipRef == 0)
        {
            throw new FPLibraryException(FP_CLIPCLOSED_ERR);
        }
        
        // The flag is trusted only when getLastError is 0.
        boolean retval = FPLibraryNative.FPClip_IsModified(mClipRef);
        
        if (FPLibraryNative.getLastError() != 0)
        {
            throw new FPLibraryException();
        }
        
        return retval;
    }
	
    /**
     * Commit a clip to the pool
     *
     * @return The PoolEntry under which the clip is written
     * @throws FPLibraryException if the clip could not be written,
     *                        or the owner pool has been closed,
     *                        or if the clip on which this method is used is already closed
     */
    public String Write() throws FPLibraryException
    {
        if ((mPool != null) && (mPool.mPoolRef == 0))
        {
            throw new FPLibraryException(FP_POOLCLOSED_ERR);
        }
        
        if (mClipRef == 0)
        {
            throw new FPLibraryException(FP_CLIPCLOSED_ERR);
        }
        
        // Write does not close the clip. mClipRef stays set, and Close must still be called.
        String retval = FPLibraryNative.FPClip_Write(mClipRef);
        
        if (FPLibraryNative.getLastError() != 0)
        {
            throw new FPLibraryException();
        }
        
        return retval;
    }
    
    
    /*
     * Writes the raw clip data to the given stream.
     */
	 public void RawRead(OutputStream OutStream) throws FPLibraryException, IOException
	{
	    // The stream is checked before the pool and clip states.
	    if (OutStream == null)
	    {
	        throw new NullPointerException ();
	    }
	    if ((mPool != null) && (mPool.mPoolRef == 0))
		{
			throw new FPLibraryException(FP_POOLCLOSED_ERR);					
		}
				
		if (mClipRef == 0)
		{
			throw new FPLibraryException(FP_CLIPCLOSED_ERR);
		}		
		
		// The native call writes the clip's raw data into OutStream. This is the counterpart of
		// the stream constructor.
		FPLibraryNative.FPClip_RawRead (mClipRef, OutStream);
		
		if (FPLibraryNative.getLastError() != 0)
		{
			throw new FPLibraryException();
		}
	}
	
	
    /**
     * Associate a retention class with a clip. Passing null clears the
     * retention class of the clip.
     *
     * @param rclass Retention class to associate with the clip, or null
     * @throws FPLibraryException if the association could not take place
     * @see FPRetentionClass#associateWithClip
     */	
	
	public void setRetentionClass(FPRetentionClass rclass) throws FPLibraryException
	{	    
	    // With a class, the class performs the association and raises its own errors. With null, 0
	    // is passed as the class reference, which clears the retention class.
	    if (rclass != null)
	    {	    
	        rclass.associateWithClip(mClipRef);
	    }
	    else
	    {
	        FPLibraryNative.FPClip_SetRetentionClass(mClipRef, 0);
	        
	        if (FPLibraryNative.getLastError() != 0)
	        {
	            throw new FPLibraryException();
	        }
	    }
	}
	
    /**
     * Clears the retention class from a clip
     * @throws FPLibraryException
     */	
	public void removeRetentionClass() throws FPLibraryException
	{
	    // The retention class object performs the clearing for this clip reference.
	    FPRetentionClass.clearRetClassFromClip(mClipRef);
	}
	
    /**
     * Return the retention class name associated with a clip.
     *
     * @return The retention class name associated with a clip.
     *
     * @throws FPLibraryException
     */
	public String getRetentionClassName() throws FPLibraryException
	{	
        // Errors are judged only by getLastError after the call.
        String retval = FPLibraryNative.FPClip_GetRetentionClassName(mClipRef);
        
        if (FPLibraryNative.getLastError() != 0)
        {
            throw new FPLibraryException();
        }
        
        return retval;
	}
	
    /**
     * Check whether EBR has been enabled for this clip
     *
     * @return True if it is EBR-enabled
     * @throws FPLibraryException
     */
	public boolean isEBREnabled() throws FPLibraryException
	{
        if ((mPool != null) && (mPool.mPoolRef == 0))
        {
            throw new FPLibraryException(FP_POOLCLOSED_ERR);
        }
        
        if (mClipRef == 0)
        {
            throw new FPLibraryException(FP_CLIPCLOSED_ERR);
        }
        
        // The flag is trusted only when getLastError is 0.
        boolean retval = FPLibraryNative.FPClip_IsEBREnabled(mClipRef);
        
        if (FPLibraryNative.getLastError() != 0)
        {
            throw new FPLibraryException();
        }
        
        return retval;
    }
	
    /**
     * Return the event-based retention (EBR) event time of a clip.
     *
     * @return The EBR event time of the clip
     * @throws FPLibraryException
     */
	 public long getEBREventTime() throws FPLibraryException
    {
        if ((mPool != null) && (mPool.mPoolRef == 0))
        {
            throw new FPLibraryException(FP_POOLCLOSED_ERR);
        }
        
        if (mClipRef == 0)
        {
            throw new FPLibraryException(FP_CLIPCLOSED_ERR);
        }
        
        // The event time is returned as the raw long from the native call.
        long retval = FPLibraryNative.FPClip_GetEBREventTime(mClipRef);
        
        if (FPLibraryNative.getLastError() != 0)
        {
            throw new FPLibraryException();
        }
        
        return retval;
    }
    
	
    /**
     * Return the EBR period of a clip.
     *
     * @return The EBR period of a clip
     * @throws FPLibraryException
     *
     */
	 public long getEBRPeriod() throws FPLibraryException
    {
        if ((mPool != null) && (mPool.mPoolRef == 0))
        {
            throw new FPLibraryException(FP_POOLCLOSED_ERR);
        }
        
        if (mClipRef == 0)
        {
            throw new FPLibraryException(FP_CLIPCLOSED_ERR);
        }
        
        // The EBR period is returned as the raw long from the native call.
        long retval = FPLibraryNative.FPClip_GetEBRPeriod(mClipRef);
        
        if (FPLibraryNative.getLastError() != 0)
        {
            throw new FPLibraryException();
        }
        
        return retval;
    }
	
    /**
     * Return the EBR class name associated with a clip.
     *
     * @return The EBR class name associated with a clip.
     *
     * @throws FPLibraryException
     */
	public String getEBRClassName() throws FPLibraryException
	{
        // Errors are judged only by getLastError after the call.
        String retval = FPLibraryNative.FPClip_GetEBRClassName(mClipRef);
        
        if (FPLibraryNative.getLastError() != 0)
        {
            throw new FPLibraryException();
        }
        
        return retval;
    }
	
    /**
     * Enables event-based retention for the specified clip by setting a time period for the clip
     * @param Period The EBR period
     * @throws FPLibraryException
     */
    public void enableEBRWithPeriod(long Period) throws FPLibraryException
	{
        if ((mPool != null) && (mPool.mPoolRef == 0))
        {
            throw new FPLibraryException(FP_POOLCLOSED_ERR);
        }
        
        if (mClipRef == 0)
        {
            throw new FPLibraryException(FP_CLIPCLOSED_ERR);
        }
        
        // Period is passed as given, with no range check here.
        FPLibraryNative.FPClip_EnableEBRWithPeriod(mClipRef, Period);
        
        if (FPLibraryNative.getLastError() != 0)
        {
            throw new FPLibraryException();
        }
	}
	
    /**
     * Enables event-based retention for the specified clip by associating a retention class with the clip.
     *
     * @param EBRClass  An event-based retention class, or null
     * @throws FPLibraryException
     */
    public void enableEBRWithClass(FPRetentionClass EBRClass) throws FPLibraryException
	{   
        if ((mPool != null) && (mPool.mPoolRef == 0))
        {
            throw new FPLibraryException(FP_POOLCLOSED_ERR);
        }
        
        if (mClipRef == 0)
        {
            throw new FPLibraryException(FP_CLIPCLOSED_ERR);
        }
        
        // This follows the same split as setRetentionClass. The class enables EBR itself, and null
        // sends 0 as the class reference.
        if (EBRClass != null)
        {
	        EBRClass.enableEBRClassWithClip(mClipRef);
        }
        else
        {
            FPLibraryNative.FPClip_EnableEBRWithClass(mClipRef, 0);
            
            if (FPLibraryNative.getLastError() != 0)
            {
                throw new FPLibraryException();
            }
        }
	}
	
    /**
     * Triggers the event-based retention of a clip
     *
     * @throws FPLibraryException
     */
	 public void triggerEBREvent() throws FPLibraryException
    {
        if ((mPool != null) && (mPool.mPoolRef == 0))
        {
            throw new FPLibraryException(FP_POOLCLOSED_ERR);
        }
        
        if (mClipRef == 0)
        {
            throw new FPLibraryException(FP_CLIPCLOSED_ERR);
        }
        
        // The trigger uses whatever EBR setting the clip already has.
        FPLibraryNative.FPClip_TriggerEBREvent(mClipRef);
        
        if (FPLibraryNative.getLastError() != 0)
        {
            throw new FPLibraryException();
        }
    }
	
    /**
     * Triggers the event-based retention of a clip with the given period
     *
     * @param Period The EBR period
     * @throws FPLibraryException
     */
	 public void triggerEBREventWithPeriod(long Period) throws FPLibraryException
    {
        if ((mPool != null) && (mPool.mPoolRef == 0))
        {
            throw new FPLibraryException(FP_POOLCLOSED_ERR);
        }
        
        if (mClipRef == 0)
        {
            throw new FPLibraryException(FP_CLIPCLOSED_ERR);
        }
        
        FPLibraryNative.FPClip_TriggerEBREventWithPeriod(mClipRef, Period);
        
        if (FPLibraryNative.getLastError() != 0)
        {
            throw new FPLibraryException();
        }
    }
	
    /**
     * Triggers the event-based retention of a clip with the given retention class
     *
     * @param EBRClass An event-based retention class, or null
     * @throws FPLibraryException
     */
	 public void triggerEBREventWithClass(FPRetentionClass EBRClass) throws FPLibraryException
    {
        if ((mPool != null) && (mPool.mPoolRef == 0))
        {
            throw new FPLibraryException(FP_POOLCLOSED_ERR);
        }
        
        if (mClipRef == 0)
        {
            throw new FPLibraryException(FP_CLIPCLOSED_ERR);
        }
        
        // With a class, the class triggers the event itself. With null, 0 is passed as the class
        // reference.
        if (EBRClass != null)
        {
            EBRClass.triggerEBRClassWithClip(mClipRef);
        }
        else
        {
            FPLibraryNative.FPClip_TriggerEBREventWithClass(mClipRef, 0);
            
            if (FPLibraryNative.getLastError() != 0)
            {
                throw new FPLibraryException();
            }
        }
    }
	
   /**
    * Return whether a retention hold is set on a clip instance
    * @return True if a retention hold is set on a clip instance,
    *         False if there is no retention hold set on the clip.
    * @throws FPLibraryException
    */
    public boolean getRetentionHold() throws FPLibraryException
    {
        if ((mPool != null) && (mPool.mPoolRef == 0))
        {
            throw new FPLibraryException(FP_POOLCLOSED_ERR);
        }
        
        if (mClipRef == 0)
        {
            throw new FPLibraryException(FP_CLIPCLOSED_ERR);
        }
        
        // The flag is trusted only when getLastError is 0.
        boolean retval = FPLibraryNative.FPClip_GetRetentionHold(mClipRef);
        
        if (FPLibraryNative.getLastError() != 0)
        {
            throw new FPLibraryException();
        }
        
        return retval;
    }
   
   /**
    * Set or remove a retention hold on a clip instance
    * @param bHoldOn true to set a hold, false to remove a hold.
    * @param HoldText A description for the hold
    * @throws FPLibraryException if the owner pool has been closed,
    *                        if the clip instance is closed, or the hold
    *                        could not be set
    */
    public void setRetentionHold(boolean bHoldOn, String HoldText) throws FPLibraryException
    {
        if ((mPool != null) && (mPool.mPoolRef == 0))
        {
            throw new FPLibraryException(FP_POOLCLOSED_ERR);
        }
        
        if (mClipRef == 0)
        {
            throw new FPLibraryException(FP_CLIPCLOSED_ERR);
        }
        // bHoldOn false removes the hold. HoldText goes to the native call as given.
        FPLibraryNative.FPClip_SetRetentionHold(mClipRef, bHoldOn, HoldText);
        
        if (FPLibraryNative.getLastError() != 0)
        {
            throw new FPLibraryException();
        }
    }
	
    /*
     *
     * Internal methods
     *
     */
	// Validate that a clip to be added to a clip-based context is valid.
    boolean validateClipInContext(long rclassctxRef) throws FPLibraryException
	{
		// This is package-private. It asks the native context whether this clip may be added and
		// returns that verdict unless a native error is set.
		boolean valid = FPLibraryNative.FPRetentionClassContext_ValidateClip(rclassctxRef, mClipRef);
		
   	    if (FPLibraryNative.getLastError() != 0)
   		{
   			throw new FPLibraryException();
   		}

   	    return valid;
	}
}
