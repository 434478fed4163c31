/*
 * Turns every write into one partial write to a tag's blob, numbered by a counter that rises by
 * one per call. A single byte and a buffer prefix are each sent as one chunk. Library failures
 * come back as IOException, and close closes the tag and then the base stream.
 */
package org.alfresco.enterprise.repo.centera;

import com.garvonor.fplibrary.FPLibraryConstants;
import com.garvonor.fplibrary.FPLibraryException;
import com.garvonor.fplibrary.FPTag;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * A wrapper around an FPTag which provides standard java.io.OutputStream like
 * interface to tag's blob.
 * 
 */
public class FPTagOutputStream extends OutputStream
{
    // The tag which contains the BLOB we need to stream to
    private FPTag tag;
    /**
     * Sequence number for the next partial write; it is post-incremented on each call, so chunks
     * are numbered 0, 1, 2 in call order.
     */
    private int sequenceID = 0;

    public FPTagOutputStream(final FPTag tag)
    {
        this.tag = tag;
    }
    
    @Override
    public void write(int b) throws IOException
    {
        try
        {
            final ByteArrayInputStream bais = new ByteArrayInputStream(new byte[] {(byte)b});
            // Even one byte becomes its own partial write and uses up a sequence number.
            this.tag.BlobWritePartial(bais, FPLibraryConstants.FP_OPTION_CLIENT_CALCID, this.sequenceID++);
        }
        catch (FPLibraryException fple)
        {
            throw new IOException(fple);
        }
    }
    
    public void write(byte b[], int off, int len) throws IOException
    {
        if (b == null) 
        {
            throw new NullPointerException();
        }
        else if ( (off < 0) || (off > b.length) || (len < 0) || ((off + len) > b.length) || ((off + len) < 0))
        {
            // The (off + len) < 0 test catches int overflow, e.g. off 1 with len
            // Integer.MAX_VALUE.
            throw new IndexOutOfBoundsException();
        }
        else if (len == 0)
        {
            return;
        }
        else if (off > 0)
        {
            // Only ranges that start at index 0 are accepted.
            throw new UnsupportedOperationException("Offset should be 0 while writing to FPTag Blob.");
        }
        try
        {
            final ByteArrayInputStream bais;
            // Only pass on the used part of the buffer
            if (len < b.length)
            {
                // With len 3 and a 10-byte buffer, only b[0..2] is sent; a full-length write
                // passes b itself.
                bais = new ByteArrayInputStream(Arrays.copyOf(b, len));
            }
            else
            {
                bais = new ByteArrayInputStream(b);
            }
            this.tag.BlobWritePartial(bais, FPLibraryConstants.FP_OPTION_CLIENT_CALCID, this.sequenceID++);
        }
        catch (FPLibraryException fple)
        {
            throw new IOException(fple);
        }
    }
    
    @Override
    public void flush() throws IOException
    {
        super.flush();
    };
    
    @Override
    public void close() throws IOException
    {
        try
        {
            // If closing the tag fails, super.close still runs before the IOException is thrown.
            this.tag.Close();
        }
        catch (FPLibraryException fple)
        {
            throw new IOException(fple);
        }
        finally // make sure we still close the java streams.
        {
            super.close();
        }
    }

}
