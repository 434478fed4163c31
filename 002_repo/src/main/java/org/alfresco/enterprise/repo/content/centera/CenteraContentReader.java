package org.alfresco.enterprise.repo.content.centera;

import com.garvonor.fplibrary.FPClip;
import com.garvonor.fplibrary.FPLibraryConstants;
import com.garvonor.fplibrary.FPLibraryException;
import com.garvonor.fplibrary.FPPool;
import com.garvonor.fplibrary.FPTag;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;

import org.alfresco.repo.content.AbstractContentReader;
import org.alfresco.service.cmr.repository.ContentIOException;
import org.alfresco.service.cmr.repository.ContentReader;
import org.alfresco.service.cmr.repository.ContentStreamListener;
import org.alfresco.util.TempFileProvider;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This reads a clip's top-tag blob. It listens to its own streams so it can remove the temporary
 * download file.
 */
public class CenteraContentReader extends AbstractContentReader implements ContentStreamListener
{
    private static Log logger = LogFactory.getLog(CenteraContentReader.class);

    private FPPool fpPool;
    private final String contentFieldName;
    private File tmpFile;

    /**
     * 
     * @param fpPool
     * @param contentUrl
     *            cannot be <tt>null</tt>
     */
    protected CenteraContentReader(FPPool fpPool, String contentFieldName, String contentUrl)
    {
        super(contentUrl);
        this.fpPool = fpPool;
        this.contentFieldName = contentFieldName;
        // Registering itself means contentStreamClosed runs when the caller closes the stream, and
        // that deletes the temporary file.
        super.addListener(this);
    }

    @Override
    protected ContentReader createReader() throws ContentIOException
    {
        // The new reader shares the pool, the content field name and the URL.
        return new CenteraContentReader(this.fpPool, this.contentFieldName, this.getContentUrl());
    }

    /**
     * @return Returns a file channel
     */
    @Override
    protected ReadableByteChannel getDirectReadableChannel() throws ContentIOException
    {
        try
        {
            // open a clip and get the top node
            FPClip clip = openFPClipInMode(FPLibraryConstants.FP_OPEN_FLAT);
            // The whole blob is copied to a temporary file first. The stream, tag and clip are
            // closed before the channel is returned, or as the failure leaves, so the channel
            // holds only the local file.
            try
            {
                FPTag topTag = clip.getTopTag();
                try
                {
                    tmpFile = TempFileProvider.createTempFile("centera", "download");
                    FileOutputStream stream = new FileOutputStream(tmpFile);
                    try
                    {
                        topTag.BlobRead(stream);
                    }
                    finally
                    {
                        stream.close();
                    }
                }
                finally
                {
                    topTag.Close();
                }
            }
            finally
            {
                clip.Close();
            }
            return Channels.newChannel(new FileInputStream(tmpFile));
        }
        catch (Throwable fple) // expect FPLibraryException
        {
            // Every failure, including runtime errors, becomes a ContentIOException.
            throw new ContentIOException("Failed to open centera channel: " + this, fple);
        }
    }

    public boolean exists()
    {
        try
        {
            FPClip clip = openFPClip();
            try
            {
                FPTag topTag = clip.getTopTag();
                try
                {
                    // Content exists only when the top tag's name matches the configured content
                    // field name. A library error counts as absent.
                    return topTag.getTagName().equals(this.contentFieldName);
                }
                finally
                {
                    topTag.Close();
                }
            }
            finally
            {
                clip.Close();
            }
        }
        catch (FPLibraryException fple)
        {
            return false;
        }
    }

    public long getLastModified()
    {
        // A missing clip reports 0. The clip is then opened a second time to read the attribute.
        if (!exists())
        {
            return 0L;
        }
        try
        {
            // open the clip and return
            FPClip clip = openFPClip();
            try
            {
                FPTag topTag = clip.getTopTag();
                try
                {
                    // The time is read in milliseconds from the top tag's modified-date attribute.
                    return topTag.getLongAttribute(CenteraContentStore.CENTERA_MODIFIED_DATE);
                }
                finally
                {
                    topTag.Close();
                }
            }
            finally
            {
                clip.Close();
            }
        }
        catch (FPLibraryException fple)
        {
            return 0L;
        }
    }

    public long getSize()
    {
        // A missing clip reports size 0. So does any library error below.
        if (!exists())
        {
            return 0L;
        }

        Long size;
        try
        {
            // open the clip and return
            FPClip clip = openFPClip();
            try
            {
                size = clip.getTotalSize();
            }
            finally
            {
                clip.Close();
            }
        }
        catch (FPLibraryException fple)
        {
            return 0L;
        }

        return size;
    }

    /**
     * @return Returns the Centera Clip ID of the contained Centera clip
     * @throws FPLibraryException
     */
    public synchronized String getClipID() throws FPLibraryException
    {
        String contentUrl = getContentUrl();
        return CenteraContentWriter.getClipID(contentUrl);
    }

    /**
     * This will make a Centera API call to open the clip
     * 
     * @return Returns the newly-opened Centera clip
     * @throws FPLibraryException
     */
    public FPClip openFPClip() throws FPLibraryException
    {
        return CenteraContentWriter.openFPClip(fpPool, this.getContentUrl());
    }

    /**
     * This will make a Centera API call to open the clip
     * 
     * @return Returns the newly-opened Centera clip
     * @throws FPLibraryException
     */
    public FPClip openFPClipInMode(int mode) throws FPLibraryException
    {
        return CenteraContentWriter.openFPClipInMode(fpPool, this.getContentUrl(), mode);
    }

    /**
     * Only the file from the latest getDirectReadableChannel call is deleted, because each call
     * replaces tmpFile.
     */
    public synchronized void contentStreamClosed() throws ContentIOException
    {
        if ((tmpFile != null) && (!tmpFile.delete()))
        {
            logger.warn("Unable to delete temporary file after read from centera complete.");
        }
    }

}
