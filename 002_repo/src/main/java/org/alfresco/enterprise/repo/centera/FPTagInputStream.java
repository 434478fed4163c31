package org.alfresco.enterprise.repo.centera;

import com.garvonor.fplibrary.FPClip;
import com.garvonor.fplibrary.FPLibraryException;
import com.garvonor.fplibrary.FPTag;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A wrapper around an FPTag which provides standard java.io.InputStream like
 * interface to tag's blob.
 * 
 */
public class FPTagInputStream extends InputStream
{
    // The total size of the stream to be read
    private long totalSize = 0;
    // How much the stream has been read
    private long bytesRead = 0;
    // The clip and tag which contain the BLOB we need to stream from
    private FPClip clip;
    private FPTag topTag;
    // Content field name
    private String contentFieldName;
    
    /**
     * 
     * @param clip - FPClip object
     * @param contentFieldName - the content field tag name (Content FPTag object) 
     * @throws FPLibraryException
     */
    public FPTagInputStream(final FPClip clip, final String contentFieldName) throws FPLibraryException
    {
        this.clip = clip;
        this.contentFieldName = contentFieldName;
        this.topTag = clip.getTopTag();
        // The stream length is the blob size of the clip's top tag. The content field name is
        // stored but does not choose the tag.
        this.totalSize = topTag.getBlobSize(); 
    }
    
    @Override
    public void close() throws IOException
    {
        try
        {
            // The tag is closed before the clip that owns it, and the clip is closed even when
            // closing the tag fails.
            try
            {
                this.topTag.Close();
            }
            finally
            {
                this.clip.Close();
            }
        } 
        catch (FPLibraryException fple)
        {
            throw new IOException(fple);
        }
        finally // make sure we still close the java streams.
        {
            // This runs even when closing the tag or clip throws.
            super.close();
        }
    }
    
    @Override
    public int read() throws IOException
    {
        byte b[] = new byte[1];
        int result = this.read(b, 0, 1);
        if (result == -1) return result;
        // The mask keeps the result in 0..255, so byte -1 returns 255 and is not mistaken for end
        // of stream.
        return b[0] & 0xFF;
    };
    
    
    public int read(byte b[], int off, int len) throws IOException
    {
        if (b == null)
        {
            throw new NullPointerException();
        }
        else if ((off < 0) || (len < 0) || (len > b.length - off))
        {
            throw new IndexOutOfBoundsException();
        }
        if (len == 0)
        {
            return 0;
        }
        else if (off > 0)
        {
            // A nonzero offset is rejected because the blob bytes are written into b starting at
            // index 0.
            throw new UnsupportedOperationException("Offset should be 0 while reading from FPTag Blob.");
        }
        try
        {
            // A total size of -1 is treated as an empty stream.
            if (this.totalSize == -1)
            {
                return -1;
            }
            // create a byte array strams indicating that they contain the whole buffer. 
            final ByteArrayOutputStream baos = new ByteArrayOutputStreamWithUsableBuffer(b);
            // This reads at most len bytes from position bytesRead. They land directly in b, and
            // baos.size() counts them.
            this.topTag.BlobReadPartial(baos, this.bytesRead, len, 0);
            int size = baos.size();
            // Zero bytes returned means the end of the blob.
            if (size <= 0)
            {
                return -1;
            }
            // Advancing bytesRead makes the next call continue where this one stopped.
            this.bytesRead += size;
            return size;
        }
        catch (FPLibraryException fple)
        {
            throw new IOException(fple);
        }
    }
    
    @Override
    public int available()
    {
        long result = (this.totalSize - this.bytesRead);
        if (result >= 0)
        {
            return (int)result;
        }
        return 0;
    }
    
    @Override
    public boolean markSupported()
    {
        return super.markSupported();
    }
    
    /**
     * This exposes the caller's array as the internal buffer, with count starting at 0, so written
     * bytes fill b without a copy.
     */
    private class ByteArrayOutputStreamWithUsableBuffer extends ByteArrayOutputStream
    {
        public ByteArrayOutputStreamWithUsableBuffer(byte[] buffer)
        {
            this.buf = buffer;
        }
    }
}
