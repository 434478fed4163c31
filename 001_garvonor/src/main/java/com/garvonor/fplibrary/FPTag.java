package com.garvonor.fplibrary;

import com.garvonor.natives.FPLibraryNative;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * This class wraps a native tag reference. Each operation checks its state in a fixed order: the
 * tag reference (FP_TAGCLOSED_ERR), then the presence of the clip and pool (FP_CLIPCLOSED_ERR),
 * then whether the pool is still open (FP_POOLCLOSED_ERR). Only after those checks does it call
 * native code and test getLastError.
 */
public class FPTag implements FPLibraryErrors
{
	/**
	 * A value of 0 means the tag was closed, deleted or never created. Every public operation
	 * checks this first and throws FP_TAGCLOSED_ERR.
	 */
	protected long mTagRef; // Ptr to C++ FPTag
	/**
	 * Every method that reaches native code first requires mClip and mClip.mPool to be non-null
	 * (FP_CLIPCLOSED_ERR) and mPoolRef to be non-zero (FP_POOLCLOSED_ERR).
	 */
	protected FPClip mClip; // Keep a copy to the original clip object that was used to create this
							    // tag.
							    // In that way accidentally having its clip object being closed first,
							    // and
							    // then having the tag being used afterwards will not make it possible
							    // to
							    // bypass the error-tests on a closed clip.

	protected FPTag(long FPTagRef, FPClip clip)
	{
		// No validation happens here. Callers must pass a reference already returned by the native
		// library, together with the clip that owns it.
		mTagRef = FPTagRef;
		mClip = clip;
	}
    
    /**
     * Creates a new FPTag from an parent
     * 
     * @param   parent : Parent tag (must have a valid FPClip object)
     * @param   name : Tag name
     * @throws FPLibraryException
     */
	public FPTag( FPTag parent, String name ) throws FPLibraryException
	{
		// The fields are cleared before any check can throw. The finalizer can still run on an
		// object whose constructor threw, and with mTagRef at 0 it skips Close instead of acting
		// on an unset reference.
		mTagRef = 0;
		mClip = null;
		
        if ( parent == null || name == null )
			throw new NullPointerException();

        if (parent.mClip == null)
            throw new FPLibraryException(FP_CLIPCLOSED_ERR);

		// Try to use the pool reference for this tag to see if the pool has been closed.
		if (parent.mClip.mPool == null || parent.mClip.mPool.mPoolRef == 0)
				throw new FPLibraryException(FP_POOLCLOSED_ERR);

		// Create the tag.
		mTagRef = FPLibraryNative.FPTag_Create(parent.mTagRef, name);
		// Native failures are detected through getLastError, not through the returned value. The
		// check has to stay directly after the native call so that the error belongs to that call.
		if (FPLibraryNative.getLastError() != 0)
			throw new FPLibraryException();

        // Create reference to the clip object and its pool that was used to create the tag.
		mClip = parent.mClip;

    }
    
   /**
     * Copies clip tag to this tag
     * 
     * @param   destParent : Destination parent tag
     * @param   tag : Tag to copy from
     * @param   copyMode : Copy mode
     * @throws FPLibraryException
     */
	public FPTag( FPTag destParent, FPTag tag, int copyMode) throws FPLibraryException
	{
		// The fields are cleared first for the same reason as in the other constructor: if a check
		// throws, the finalizer sees mTagRef == 0 and does nothing.
		mTagRef = 0;
		mClip = null;

		// Make sure that the source parameter is not null.
        if (tag == null)
			throw new NullPointerException();

		// Both tags are validated before the native copy, the source first and then the
		// destination. A failure on either side throws before any native copy is made.
		if (tag.mClip == null)
			throw new FPLibraryException(FP_CLIPCLOSED_ERR);

		// Make sure that the object reference exists or an access violation will occur.
		if (tag.mClip.mPool == null || tag.mClip.mPool.mPoolRef == 0 )
			throw new FPLibraryException(FP_POOLCLOSED_ERR);

		// Make sure that the destination parent is not null.
		if (destParent == null)
			throw new NullPointerException();

		if (destParent.mClip == null)
			throw new FPLibraryException(FP_CLIPCLOSED_ERR);

		// Make sure that the object reference exists or an access violation will occur.
		if (destParent.mClip.mPool == null || destParent.mClip.mPool.mPoolRef == 0 )
			throw new FPLibraryException(FP_POOLCLOSED_ERR);

        // Copy the tag.
		mTagRef = FPLibraryNative.FPTag_Copy(destParent.mTagRef, tag.mTagRef, copyMode);
		if (FPLibraryNative.getLastError() != 0)
			throw new FPLibraryException();

		// The copy lives in the clip of the destination parent.
        mClip = destParent.mClip;
    }

	/**
	 * Get a reference to the clip that created this tag.
	 * 
	 * @return  FPClip
	 * @throws  FPLibraryException
	 */
	public FPClip getClipRef() throws FPLibraryException
	{
		if (mTagRef == 0) throw new FPLibraryException(FP_TAGCLOSED_ERR);

		// The clip and pool are checked before they are returned, so a reference to a clip whose
		// pool has been closed is never handed out.
		if (mClip == null || mClip.mPool == null) throw new FPLibraryException(FP_CLIPCLOSED_ERR);
		// Try to use the pool reference for this tag to see if the pool has been closed.
		if( mClip.mPool.mPoolRef == 0 )
			throw new FPLibraryException(FP_POOLCLOSED_ERR);
            
		return mClip; 
	}

	/**
	 * Get a reference to the pool of this tag.
	 * 
	 * @return  FPPool
	 * @throws  FPLibraryException 
	 */
	public FPPool getPoolRef() throws FPLibraryException
	{
		// Tag Ref must not be cleared
		if (mTagRef == 0) throw new FPLibraryException(FP_TAGCLOSED_ERR);

		// Clip Ref pointer must exist
		if (mClip == null || mClip.mPool == null ) throw new FPLibraryException(FP_CLIPCLOSED_ERR);

		// Pool Ref must not be cleared
		if( mClip.mPool.mPoolRef == 0 ) throw new FPLibraryException(FP_POOLCLOSED_ERR);
    
		// The pool is only returned while its reference is non-zero.
		return mClip.mPool;
	}

    /**
	 * Get a handle to a sibling tag that follows the current tag. Returns null if no sibling tag
	 * exists.
	 * 
	 * @return  FPTag, the tag object of the next sibling
	 * @throws  FPLibraryException
	 */
	public FPTag getSibling() throws FPLibraryException
	{
		// Tag Ref must not be cleared
		if (mTagRef == 0) throw new FPLibraryException(FP_TAGCLOSED_ERR);

		// Clip Ref pointer must exist
		if (mClip == null || mClip.mPool == null ) throw new FPLibraryException(FP_CLIPCLOSED_ERR);
        
		// Pool Ref must not be cleared
		if( mClip.mPool.mPoolRef == 0 ) throw new FPLibraryException(FP_POOLCLOSED_ERR);

        long tagRef = FPLibraryNative.FPTag_GetSibling(mTagRef);
        if( FPLibraryNative.getLastError() != 0 ) throw new FPLibraryException();
        // A native reference of 0 means there is no sibling and maps to null. A found tag gets a
        // new wrapper sharing this tag's clip, and its own finalizer closes it if the caller does
        // not.
        return (tagRef != 0) ? new FPTag(tagRef, mClip) : null;
    }

    /**
	 * Get a handle to a sibling tag that precedes the current tag. Returns null if no sibling tag
	 * exists.
	 * 
	 * @return  FPTag, the tag object of the previous sibling
	 * @throws  FPLibraryException  
	 */
    public FPTag getPrevSibling() throws FPLibraryException
	{
		// Tag Ref must not be cleared
		if (mTagRef == 0) throw new FPLibraryException(FP_TAGCLOSED_ERR);

		// Clip Ref pointer must exist
		if (mClip == null || mClip.mPool == null ) throw new FPLibraryException(FP_CLIPCLOSED_ERR);
        
		// Pool Ref must not be cleared
		if( mClip.mPool.mPoolRef == 0 ) throw new FPLibraryException(FP_POOLCLOSED_ERR);

        long tagRef = FPLibraryNative.FPTag_GetPrevSibling(mTagRef);
        if( FPLibraryNative.getLastError() != 0 ) throw new FPLibraryException();
        // A reference of 0 maps to null. Otherwise the new wrapper shares this tag's clip for its
        // open-state checks.
        return (tagRef != 0) ? new FPTag(tagRef, mClip) : null;
    }

    /**
	 * Get a handle to the first child tag of the current tag. Returns null if no child tag exists.
	 * 
	 * @return  FPTag, the tag object of the first subtag.
	 * @throws  FPLibraryException  
	 */
    public FPTag getFirstChild() throws FPLibraryException
	{
		// Tag Ref must not be cleared
		if (mTagRef == 0) throw new FPLibraryException(FP_TAGCLOSED_ERR);

		// Clip Ref pointer must exist
		if (mClip == null || mClip.mPool == null ) throw new FPLibraryException(FP_CLIPCLOSED_ERR);
        
		// Pool Ref must not be cleared
		if( mClip.mPool.mPoolRef == 0 ) throw new FPLibraryException(FP_POOLCLOSED_ERR);

        long tagRef = FPLibraryNative.FPTag_GetFirstChild(mTagRef);
        if( FPLibraryNative.getLastError() != 0 ) throw new FPLibraryException();
        // A reference of 0 means the tag has no children. Otherwise the new wrapper shares this
        // tag's clip.
        return (tagRef != 0) ? new FPTag(tagRef, mClip) : null;
    }
    
    /**
     * Return the tag's parent tag, or null if it has none.
     * @return   FPTag
     * @throws  FPLibraryException
     */
    public FPTag getParent() throws FPLibraryException
    {
        // Tag Ref must not be cleared
		if (mTagRef == 0)throw new FPLibraryException(FP_TAGCLOSED_ERR);

		// Clip Ref pointer must exist
		if( mClip == null || mClip.mPool == null ) throw new FPLibraryException(FP_CLIPCLOSED_ERR);

		// Pool Ref must not be cleared.
		if ( mClip.mPool.mPoolRef == 0 )throw new FPLibraryException(FP_POOLCLOSED_ERR);

        long tagRef = FPLibraryNative.FPTag_GetParent(mTagRef);
        if( FPLibraryNative.getLastError() != 0 ) throw new FPLibraryException();
        // A reference of 0 means the tag has no parent. Otherwise the new wrapper shares this
        // tag's clip.
        return (tagRef != 0) ? new FPTag(tagRef, mClip) : null;
    }

    /**
	 * The JVM will automatically call this function when the object is removed from memory. The
	 * call to this function goes through the VM and is therefore not very accurate in time but
	 * guaranteed to be called. <br>
	 * Note: Objects that have been moved to the "almost garbage collectable" state are not
	 * guaranteed to be closed at the time the java virtual machine exits.
	 */
    protected void finalize()
	{
		try
        {
        	// Close is only attempted while the reference is still set, so tags already closed or
        	// deleted are skipped. Exceptions are swallowed because a finalizer has no caller to
        	// report to, for example when the pool was closed before the tag.
        	if (mTagRef != 0) Close();
		}
		catch (FPLibraryException exc) {}
	}

	/**
	 * Close this tag object.
	 * 
	 * @throws  FPLibraryException
	 */
	public void Close() throws FPLibraryException
	{
		// Check for non cleared reference
		if (mTagRef == 0) throw new FPLibraryException(FP_TAGCLOSED_ERR);
		// The native close only runs when a clip is held. A tag built through the protected
		// constructor with a null clip is still marked closed below, but no native close is made
		// for it.
		if (mClip != null)
		{
  			if (mClip.mPool == null) throw new FPLibraryException(FP_CLIPCLOSED_ERR);

    		// FPTag has a pool reference. Check that object is valid
    		if (mClip.mPool.mPoolRef == 0) throw new FPLibraryException(FP_POOLCLOSED_ERR);

        	FPLibraryNative.FPTag_Close(mTagRef);
        	if( FPLibraryNative.getLastError() != 0 ) throw new FPLibraryException();
		}
		
		// If this point is reached we know that the tag object has been closed. To prevent further use of the object, clear the internal data.
		mTagRef = 0;
		mClip = null;
	}

    /**
	 * Delete the current tag and all of its subtags.
	 * 
	 * @throws  FPLibraryException
	 */
	public void Delete() throws FPLibraryException
	{
		// Check for non cleared reference
		if (mTagRef == 0) throw new FPLibraryException(FP_TAGCLOSED_ERR);

		// Clip Ref pointer must exist
    	if (mClip == null || mClip.mPool == null) throw new FPLibraryException(FP_CLIPCLOSED_ERR);

		// Pool Ref must not be cleared
		if( mClip.mPool.mPoolRef == 0 ) throw new FPLibraryException(FP_POOLCLOSED_ERR);

		// Delete the tag.
        FPLibraryNative.FPTag_Delete(mTagRef);
        // If the native delete fails, the exception leaves mTagRef set, so the object can still be
        // used or closed.
        if( FPLibraryNative.getLastError() != 0 ) throw new FPLibraryException();
        
        // Clearing the tag reference prevents any further operations from being performed on the tag object.
		mTagRef = 0;
    }

    /**
	 * Get the name of the current tag.
	 * 
	 * @return  String
	 * @throws  FPLibraryException
	 */
	public String getTagName() throws FPLibraryException
	{
		// Check tag object has not been closed.
		if (mTagRef == 0) throw new FPLibraryException(FP_TAGCLOSED_ERR);

		// Clip Ref pointer must exist
		if (mClip == null || mClip.mPool == null ) throw new FPLibraryException(FP_CLIPCLOSED_ERR);
        
		// Pool Ref must not be cleared
		if( mClip.mPool.mPoolRef == 0 ) throw new FPLibraryException(FP_POOLCLOSED_ERR);
        
        // Get tag name
        String tagName = FPLibraryNative.FPTag_GetTagName(mTagRef);
        if (FPLibraryNative.getLastError() != 0)
			throw new FPLibraryException();

		// The name is returned as the native call produced it.
		return tagName;
	}

    /**
	 * Add a string attribute to the tag.
	 * 
	 * @param   attributeName : the name of the String attribute to be added
     * @param   attributeValue : the attribute's value
	 * @throws  FPLibraryException
	 */
	public void setAttribute(String attributeName, String attributeValue) throws FPLibraryException
	{
		// Null arguments are rejected before the closed-state checks, so a null argument throws
		// NullPointerException even on a closed tag.
		if (attributeName == null || attributeValue == null)
			throw new NullPointerException();

		// Check tag object has not been closed.
		if (mTagRef == 0) throw new FPLibraryException(FP_TAGCLOSED_ERR);

		// Clip Ref pointer must exist
		if (mClip == null || mClip.mPool == null ) throw new FPLibraryException(FP_CLIPCLOSED_ERR);
        
		// Pool Ref must not be cleared
		if( mClip.mPool.mPoolRef == 0 ) throw new FPLibraryException(FP_POOLCLOSED_ERR);

		// Add attribute.
        FPLibraryNative.FPTag_SetAttribute(mTagRef, attributeName, attributeValue);
        if( FPLibraryNative.getLastError() != 0 )
        	throw new FPLibraryException();
    }

    /**
	 * Add a long attribute to the tag.
	 * 
	 * @param   attributeName : the name of the Long attribute to be added
     * @param   attributeValue :  the attribute's value as a long
	 * @throws  FPLibraryException
	 */
	public void setAttribute(String attributeName, long attributeValue) throws FPLibraryException
	{
		if (attributeName == null) throw new NullPointerException();

		// Check tag object has not been closed.
		if (mTagRef == 0) throw new FPLibraryException(FP_TAGCLOSED_ERR);

		// Clip Ref pointer must exist
		if (mClip == null || mClip.mPool == null ) throw new FPLibraryException(FP_CLIPCLOSED_ERR);
        
		// Pool Ref must not be cleared
		if( mClip.mPool.mPoolRef == 0 ) throw new FPLibraryException(FP_POOLCLOSED_ERR);

		// Add attribute.
        FPLibraryNative.FPTag_SetAttribute(mTagRef, attributeName, attributeValue + "");
        if( FPLibraryNative.getLastError() != 0 )
        	throw new FPLibraryException();
    }
    
    /**
	 * Add a boolean attribute to the tag.
	 * 
     * @param   attributeName : the name of the Boolean attribute to be added
	 * @param   attributeValue :  the attribute's value as a boolean
	 * @throws  FPLibraryException
	 */
	public void setAttribute(String attributeName, boolean attributeValue) throws FPLibraryException
	{
		if (attributeName == null) throw new NullPointerException();
        
        // The boolean is stored as the string "true" or "false" through the same native string
        // setter as the other overloads.
        String value = (attributeValue)? "true" : "false";
        
		// Check tag object has not been closed.
		if (mTagRef == 0) throw new FPLibraryException(FP_TAGCLOSED_ERR);

		// Clip Ref pointer must exist
		if (mClip == null || mClip.mPool == null ) throw new FPLibraryException(FP_CLIPCLOSED_ERR);
        
		// Pool Ref must not be cleared
		if( mClip.mPool.mPoolRef == 0 ) throw new FPLibraryException(FP_POOLCLOSED_ERR);

		// Add attribute.
        FPLibraryNative.FPTag_SetAttribute(mTagRef, attributeName, value);
        if( FPLibraryNative.getLastError() != 0 )
        	throw new FPLibraryException();
    }

    /**
	 * Retrieve a previously stored String attribute.
	 * 
	 * @param   attributeName : the name of the attribute to retrieve
	 * @return  String
	 * @throws  FPLibraryException
	 */
	public String getStringAttribute( String attributeName ) throws FPLibraryException
	{
		if (attributeName == null) throw new NullPointerException();

		// Check tag object has not been closed.
		if (mTagRef == 0) throw new FPLibraryException(FP_TAGCLOSED_ERR);

		// Clip Ref pointer must exist
		if (mClip == null || mClip.mPool == null ) throw new FPLibraryException(FP_CLIPCLOSED_ERR);
        
		// Pool Ref must not be cleared
		if( mClip.mPool.mPoolRef == 0 ) throw new FPLibraryException(FP_POOLCLOSED_ERR);

        // Get the attribute by name.
        String value = FPLibraryNative.FPTag_GetStringAttribute(mTagRef, attributeName);
        if (FPLibraryNative.getLastError() != 0)
			throw new FPLibraryException();

		return value;
	}

    /**
	 * Retrieve a previously stored long attribute.
	 * 
	 * @param   attributeName : the name of the attribute to retrieve
	 * @return  long
	 * @throws  FPLibraryException
	 */
	public long getLongAttribute(String attributeName) throws FPLibraryException
	{
		if (attributeName == null) throw new NullPointerException();

		// Check tag object has not been closed.
		if (mTagRef == 0) throw new FPLibraryException(FP_TAGCLOSED_ERR);

		// Clip Ref pointer must exist
		if (mClip == null || mClip.mPool == null ) throw new FPLibraryException(FP_CLIPCLOSED_ERR);
        
		// Pool Ref must not be cleared
		if( mClip.mPool.mPoolRef == 0 ) throw new FPLibraryException(FP_POOLCLOSED_ERR);

		// Get named attribute.
        long value = FPLibraryNative.FPTag_GetLongAttribute(mTagRef, attributeName);
        if (FPLibraryNative.getLastError() != 0)
			throw new FPLibraryException();

		// The value is returned as the native call produced it. Failures are reported through
		// getLastError, not through the returned value.
		return value;
	}

    /**
	 * Retrieve a previously stored boolean attribute.
	 * 
	 * @param    attributeName : the name of the attribute to retrieve
	 * @return   boolean
	 * @throws  FPLibraryException
	 */
	public boolean getBooleanAttribute(String attributeName) throws FPLibraryException
	{
		if (attributeName == null) throw new NullPointerException();

		// Check tag object has not been closed.
		if (mTagRef == 0) throw new FPLibraryException(FP_TAGCLOSED_ERR);

		// Clip Ref pointer must exist
		if (mClip == null || mClip.mPool == null ) throw new FPLibraryException(FP_CLIPCLOSED_ERR);
        
		// Pool Ref must not be cleared
		if( mClip.mPool.mPoolRef == 0 ) throw new FPLibraryException(FP_POOLCLOSED_ERR);


		// Get named attribute.
        boolean value = FPLibraryNative.FPTag_GetBooleanAttribute(mTagRef, attributeName);
        if (FPLibraryNative.getLastError() != 0)
			throw new FPLibraryException();

		return value;
	}


 	/**
	 * Retrieve the number of attributes stored in the tag object.
	 * 
	 * @return  int
	 * @throws  FPLibraryException
	 */
	public int getNumAttributes() throws FPLibraryException
	{
		// Check tag object has not been closed.
		if (mTagRef == 0) throw new FPLibraryException(FP_TAGCLOSED_ERR);

		// Clip Ref pointer must exist
		if (mClip == null || mClip.mPool == null ) throw new FPLibraryException(FP_CLIPCLOSED_ERR);
        
		// Pool Ref must not be cleared
		if( mClip.mPool.mPoolRef == 0 ) throw new FPLibraryException(FP_POOLCLOSED_ERR);

		// Get the number of attributes of this tag.
        int value = FPLibraryNative.FPTag_GetNumAttributes(mTagRef);
        if (FPLibraryNative.getLastError() != 0)
			throw new FPLibraryException();

		return value;
	}

	/**
	 * Retrieve the attribute names stored in the tag object.
	 * 
	 * @return  String[]
	 * @throws  FPLibraryException
	 */
	public String[] getAttributes() throws FPLibraryException
	{
		// Check tag object has not been closed.
		if (mTagRef == 0) throw new FPLibraryException(FP_TAGCLOSED_ERR);

		// Clip Ref pointer must exist
		if (mClip == null || mClip.mPool == null ) throw new FPLibraryException(FP_CLIPCLOSED_ERR);
        
		// Pool Ref must not be cleared
		if( mClip.mPool.mPoolRef == 0 ) throw new FPLibraryException(FP_POOLCLOSED_ERR);

		// Get the attribute names.
		String[] attributeNames = FPLibraryNative.FPTag_GetAttributes(mTagRef);
        if (FPLibraryNative.getLastError() != 0)
			throw new FPLibraryException();

		// The array is returned as the native call produced it, without any copy or filtering
		// here.
		return attributeNames;
	}

    /**
	 * Return the size of the tag's blob data, if any.
	 * 
	 * @return  long, the size of the BLOB
	 * @throws  FPLibraryException
	 */
	public long getBlobSize() throws FPLibraryException
	{
		// Check tag object has not been closed.
		if (mTagRef == 0) throw new FPLibraryException(FP_TAGCLOSED_ERR);

		// Clip Ref pointer must exist
		if (mClip == null || mClip.mPool == null ) throw new FPLibraryException(FP_CLIPCLOSED_ERR);
        
		// Pool Ref must not be cleared
		if( mClip.mPool.mPoolRef == 0 ) throw new FPLibraryException(FP_POOLCLOSED_ERR);

        long size = FPLibraryNative.FPTag_GetBlobSize(mTagRef);
        if( FPLibraryNative.getLastError() != 0 ) throw new FPLibraryException();
        // The size is returned as the native library reports it.
        return size;
    }

	/**
	 * Delete an attribute of the tag object.
	 * 
	 * @param   attributeName : the name of the attribute to delete
	 * @throws  FPLibraryException
	 */
	public void RemoveAttribute(String attributeName) throws FPLibraryException
	{
		if( attributeName == null ) throw new NullPointerException();

		// Check tag object has not been closed.
		if (mTagRef == 0) throw new FPLibraryException(FP_TAGCLOSED_ERR);

		// Clip Ref pointer must exist
		if (mClip == null || mClip.mPool == null ) throw new FPLibraryException(FP_CLIPCLOSED_ERR);
      
		// Pool Ref must not be cleared
		if( mClip.mPool.mPoolRef == 0 ) throw new FPLibraryException(FP_POOLCLOSED_ERR);

		// Delete attribute.
        FPLibraryNative.FPTag_RemoveAttribute(mTagRef, attributeName);
        if( FPLibraryNative.getLastError() != 0 )
        	throw new FPLibraryException();
	}

	 /**
	 * Deletes any BLOB attached to the tag.
	 * 
	 * @throws  FPLibraryException
	 */
	public void BlobPurge() throws FPLibraryException
	{
		// Check tag object has not been closed.
		if( mTagRef == 0 ) throw new FPLibraryException(FP_TAGCLOSED_ERR);

		// Clip Ref pointer must exist
		if( mClip == null || mClip.mPool == null ) throw new FPLibraryException(FP_CLIPCLOSED_ERR);
        
		// Pool Ref must not be cleared
		if (mClip.mPool.mPoolRef == 0) throw new FPLibraryException(FP_POOLCLOSED_ERR);

		// Purge the BLOB of the tag.
        FPLibraryNative.FPTag_BlobPurge(mTagRef);
        if( FPLibraryNative.getLastError() != 0 )
        	throw new FPLibraryException();
	}

	/**
	 * Write the BLOB data from a stream to the tag.
	 * 
	 * @param   stream : stream to read the data from 
	 * @throws  FPLibraryException
     * @throws IOException
	 */
	public void BlobWrite(InputStream stream) throws FPLibraryException, IOException
	{
        // The default mode is 0, whose low four bits are 0, so the stream does not need mark()
        // support.
        BlobWrite(stream, FPLibraryConstants.FP_OPTION_DEFAULT_OPTIONS);
    }
	
    /**
	 * Write the BLOB data from a stream to the tag.
	 * 
	 * @param   stream : stream to read the data from 
	 * @param   mode : specifies how the BLOB data should be written. If the lowest four bits
     *          equal 1, the stream must support mark().
	 * @throws  FPLibraryException
     * @throws IOException
	 */
    public void BlobWrite(InputStream stream, long mode) throws FPLibraryException, IOException
	{
		if (stream == null) throw new NullPointerException();

		if (mTagRef == 0) throw new FPLibraryException(FP_TAGCLOSED_ERR);

		// Clip Ref pointer must exist
        if (mClip == null || mClip.mPool == null) throw new FPLibraryException(FP_CLIPCLOSED_ERR);

		// Pool Ref must not be cleared
		if( mClip.mPool.mPoolRef == 0 ) throw new FPLibraryException(FP_POOLCLOSED_ERR);

        // Only the lowest four bits of mode select the write mode, and the full mode is still
        // passed to the native call unchanged. For example, mode 0x21 gives writeMode 1, so the
        // stream must support mark(), and mode 0x20 gives writeMode 0, which has no such
        // requirement. An unsuitable stream is rejected with FP_PARAM_ERR before any native work
        // starts.
        int writeMode = (int)(mode & 0x000000000000000fl);
		if(writeMode == FPLibraryConstants.FP_OPTION_CLIENT_CALCID && stream.markSupported() == false)
			throw new FPLibraryException(FP_PARAM_ERR);

        FPLibraryNative.FPTag_BlobWrite(mTagRef, stream, mode);
        // Get any error and throw an exception.
        if (FPLibraryNative.getLastError() != 0)
			throw new FPLibraryException();
	}

     /**
	 * Write a part of the BLOB data from a stream to the tag.
	 * 
	 * @param   stream : data stream to be read from 
     * @param   mode : specifies how the BLOB data should be written. If the lowest four bits
     *          equal 1, the stream must support mark().
	 * @param   offset : offset to the section of the BLOB data that should be overwritten.
	 * @throws  FPLibraryException
     * @throws IOException
	 */
    public void BlobWritePartial(InputStream stream, long mode, long offset) throws FPLibraryException, IOException
	{
		if (stream == null) throw new NullPointerException();

		if (mTagRef == 0) throw new FPLibraryException(FP_TAGCLOSED_ERR);

		// Clip Ref pointer must exist
        if (mClip == null || mClip.mPool == null) throw new FPLibraryException(FP_CLIPCLOSED_ERR);

		// Pool Ref must not be cleared
		if( mClip.mPool.mPoolRef == 0 ) throw new FPLibraryException(FP_POOLCLOSED_ERR);

        // This uses the same low-four-bit rule as BlobWrite. For example, mode 0x11 gives
        // writeMode 1, which requires mark() support. The offset is not checked here and is passed
        // straight to the native call.
        int writeMode = (int)(mode & 0x000000000000000fl);
		if(writeMode == FPLibraryConstants.FP_OPTION_CLIENT_CALCID && stream.markSupported() == false)
			throw new FPLibraryException(FP_PARAM_ERR);

        FPLibraryNative.FPTag_BlobWritePartial(mTagRef, stream, mode, offset);
        // Get any error and throw an exception.
        if (FPLibraryNative.getLastError() != 0)
			throw new FPLibraryException();
	}

	/**
	 * Read a BLOB associated with this tag and appends the data to an OutputStream.
	 * 
	 * @param   stream : stream where the data should be appended
	 * @throws  FPLibraryException
     * @throws IOException
	 */
	public void BlobRead(OutputStream stream) throws FPLibraryException, IOException
	{
        // The default read mode is 0.
        BlobRead(stream, 0);
    }

     /**
	 * Read a BLOB associated with this tag and appends the data to an OutputStream.
	 * 
	 * @param   stream : stream where the data should be appended
     * @param   mode : read mode
	 * @throws  FPLibraryException
     * @throws IOException
	 */
	public void BlobRead(OutputStream stream, long mode ) throws FPLibraryException, IOException
	{
        // This reads the whole BLOB: offset 0 and length -1 read from the start through to the
        // end.
        BlobReadPartial(stream, 0, -1, mode);
    }
    
     /**
	 * Read a BLOB associated with this tag and appends the data to an OutputStream.
	 * 
	 * @param   stream : stream where the data should be appended
	 * @param   offset : offset from the start of the BLOB buffer where from the read should start.
	 * @param   length : Length of the stream part to read. If -1, data will be read from offset and to the end of the stream.
     * @param   mode : read mode
	 * @throws  FPLibraryException
     * @throws IOException
	 */
    public void BlobReadPartial(OutputStream stream, long offset, long length, long mode)
				throws FPLibraryException, IOException
	{
        // A null stream is rejected before the state checks. Offset and length are passed to the
        // native call without any range check.
        if (stream == null) throw new NullPointerException();

		// Check tag object has not been closed.
        if (mTagRef == 0) throw new FPLibraryException(FP_TAGCLOSED_ERR);

		// Clip Ref pointer must exist
        if (mClip == null || mClip.mPool == null) throw new FPLibraryException(FP_CLIPCLOSED_ERR);

		// Pool Ref must not be cleared
		if( mClip.mPool.mPoolRef == 0 ) throw new FPLibraryException(FP_POOLCLOSED_ERR);

        // Read BLOB.
        FPLibraryNative.FPTag_BlobReadPartial(mTagRef, stream, offset, length, mode);
        if (FPLibraryNative.getLastError() != 0)
			throw new FPLibraryException();
	}

    /**
     * Checks whether a BLOB is associated with the tag.
     * @return  int, the value reported by the native library
     * @throws  FPLibraryException
     */
    public int  BlobExists() throws FPLibraryException
	{
		// Check tag object has not been closed.
		if (mTagRef == 0) throw new FPLibraryException(FP_TAGCLOSED_ERR);

		// Clip Ref pointer must exist
		if (mClip == null || mClip.mPool == null ) throw new FPLibraryException(FP_CLIPCLOSED_ERR);
        
		// Pool Ref must not be cleared
		if( mClip.mPool.mPoolRef == 0 ) throw new FPLibraryException(FP_POOLCLOSED_ERR);

        int blobExists = FPLibraryNative.FPTag_BlobExists(mTagRef);
        if (FPLibraryNative.getLastError() != 0)
			throw new FPLibraryException();
        // The native result is passed through unchanged.
        return blobExists;
	}
}
