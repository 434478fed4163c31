package com.garvonor.fplibrary;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * This is a read-only stream over a RandomAccessFile. Optionally it is limited to a window of the
 * file, and it supports mark and reset by absolute file position.
 */
public class FPFileInputStream extends InputStream implements FPStreamInterface {
	
	private java.io.RandomAccessFile mFile;
	/**
	 * This is an absolute file position, not an offset within the window.
	 */
	private long mMarkPos =  0;
	
	/**
	 * The -1 values mark the window fields as unused when the whole file is read.
	 */
	private boolean mPartialStream = false;
	private long mPartialOffset = 0;
	private long mPartialLength = -1;
	private long mPartialEOF = -1;
	
	
	/**
	 * Creates an input stream on an incoming file. 
	 * 
	 * @param file  reference to a File.  
	 * 
	 * @throws FileNotFoundException
	 */	
	public FPFileInputStream(java.io.File file) throws FileNotFoundException
	{
		mFile = new java.io.RandomAccessFile(file.getAbsolutePath(), "r");	
	}
	
	/**
	 * Creates a partial input stream from the specified file.
	 * 
	 * The stream covers partialLength bytes starting at partialOffset.
	 * 
	 * @param file  reference to a File.  
	 * @param partialOffset  offset into the file where the segment starts
	 * @param partialLength  length of this segment
	 * @throws IOException, FileNotFoundException
	 */
	public FPFileInputStream(java.io.File file, long partialOffset, long partialLength) throws FileNotFoundException, IOException 		
	{
		mFile = new java.io.RandomAccessFile(file.getAbsolutePath(), "r");	
			
		mPartialStream = true; // true allows for additional partial stream logic enforcement.
		this.mPartialOffset = partialOffset;
		this.mPartialLength = partialLength;


		// RandomAccessFile.seek throws IOException for a negative offset, so that case fails here,
		// before the range check below. Either failure closes the file first, since no stream is
		// returned that could close it.
		try{
			mFile.seek(this.mPartialOffset); // initial start offset position
		}catch(IOException e){
			close();
			throw e;
		}
		
		// The mark starts at the window start, so reset before any mark returns to the offset
		// rather than to 0.
		mMarkPos =  this.mPartialOffset; // adjust to appropriate offset
		
		// Compute EOF	
		long flen = mFile.length() - partialOffset; 		
		// The window must fit inside the file. For example, with a 100-byte file and offset 40,
		// flen is 60: lengths 0 to 60 are accepted and 61 throws.
		if(partialOffset < 0 || partialLength < 0 || partialLength > flen){
			close();
			throw new ArrayIndexOutOfBoundsException();
		}
		else{
			// This is the absolute position one past the last byte. With offset 40 and length 60
			// it is 100.
			mPartialEOF = this.mPartialOffset + this.mPartialLength; 
		}	
	
	}
	
	public boolean FPMarkSupported() {
		return true;
	}
	
	public void FPMark() {
		try{
			// If the position cannot be read, the previous mark is kept.
			mMarkPos = mFile.getFilePointer();
		}catch(IOException e){}
	}
	
	public void FPReset() throws IOException {
		mFile.seek(mMarkPos);	
	}
	
    /**
     * Return true if streams supports Mark/Reset operation
     * 
     * @return true
     *  
     */
	public boolean markSupported(){
		return FPMarkSupported();		
	}
	
    /**
     * Mark a position in the stream (Reset will return to this position)
     * 
     * 
     */
	public void mark(int readlimit){
		// readlimit is ignored. The mark holds indefinitely because the file can always seek back.
		FPMark();
	}
	
    /**
     * Reset back to mark position
     * 
     * @throws IOException
     */
	public void reset() throws IOException {
		FPReset();
	}
	
	/**
	 * 
	 * @return true if this is a partial stream that has reached its termination.
	 */
	private boolean isPartStreamAtEOF(){
		boolean r = false;
		if(mPartialStream){			
			try{
				// A failed position query is treated as the end of the window.
				if(mFile.getFilePointer() >= mPartialEOF)
					r = true;
			}catch(IOException e){
				r = true;
			}
			
		}
		return r;
	}
	
    /** 
     * Read a single byte.
     * 
     * @return the byte read, or -1 at the end of the stream
     * @throws IOException
     */
	public int read() throws IOException{

		int b = -1; 
		if(!isPartStreamAtEOF())
			b = mFile.read();
		return b;
	}
	
    /**
     * Read an amount of data from the current position
     * 
     * @param buf [] to be filled
     * @return number of bytes read
     * 
     * @throws IOException
     */
	public int read(byte buf[]) throws IOException{
		return read(buf,0,buf.length);
	}
	
    /**
     * Read an amount of data from the current position
     * 
     * @param buf [] to be filled
     * @param offset
     * @param length
     * @return number of bytes read
     * 
     * @throws IOException
     */
	public int read(byte buf[], int offset, int length) throws IOException {
		int ret = -1;
		
		if(mPartialStream){
			long fp = mFile.getFilePointer();  
			// The request is clamped so it stops at the window end. For example, with fp 90, EOF
			// 100 and length 32, the read asks for 10. The cast fits in an int because the result
			// is never more than the original length.
			if((fp + length) >= mPartialEOF){
				length = (int)(mPartialEOF - fp); 
			}
		}
		
		// At the window end the clamped length is 0, but this check returns -1 before the file is
		// read.
		if(!isPartStreamAtEOF())
			ret = mFile.read(buf,offset,length);
		return ret;		
	}
	
	
    /**
     * Properly close the stream
     * 
     * @throws IOException
     */
	public void close() throws IOException {

		if(mFile != null)
			mFile.close();
		// Nulling the file makes a second close, and the finalizer, do nothing.
		mFile = null;
		
	}
	
    /**
     * Finalization safety.  Will make sure all handles have been closed properly.
     */
	protected void finalize(){
		if(mFile != null){
			try{
				close();
			}catch(Exception e){}
		}
	}

    /**
     * Return the length of the stream.
     * 
     * @return length of the stream
     */
	public long getStreamLength(){
		long flen = -1;
		try{
			
			// A partial stream reports the window length, not the bytes remaining. -1 signals that
			// the length could not be obtained.
			if(mPartialStream){
				flen = mPartialLength;
			}else{
				flen = mFile.length();
			}
		
		}catch(Exception e){
			flen = -1;
		}
		return flen;
	}
		
}
