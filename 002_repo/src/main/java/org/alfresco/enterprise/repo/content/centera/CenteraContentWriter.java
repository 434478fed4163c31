package org.alfresco.enterprise.repo.content.centera;

import com.garvonor.fplibrary.FPClip;
import com.garvonor.fplibrary.FPLibraryConstants;
import com.garvonor.fplibrary.FPLibraryException;
import com.garvonor.fplibrary.FPPool;
import com.garvonor.fplibrary.FPTag;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.Channels;
import java.nio.channels.WritableByteChannel;
import java.util.ArrayList;
import java.util.List;

import org.alfresco.repo.content.AbstractContentWriter;
import org.alfresco.service.cmr.repository.ContentIOException;
import org.alfresco.service.cmr.repository.ContentReader;
import org.alfresco.service.cmr.repository.ContentStreamListener;
import org.alfresco.service.cmr.repository.NodeRef;
import org.alfresco.util.ParameterCheck;
import org.alfresco.util.TempFileProvider;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Listens to its own stream so that contentStreamClosed can write the clip once the caller
 * finishes writing.
 */
public class CenteraContentWriter extends AbstractContentWriter implements ContentStreamListener
{
    private static Log logger = LogFactory.getLog(CenteraContentWriter.class);
    public static final String UNKNOWN_ID = "centera://UNKNOWN_ID";
    private final FPPool fpPool;
    private final String contentFieldName;
    private String clipID;
    private FPClip clip;
    private List<CenteraContentStore.CenteraFPClipWriter> clipWriters;
    private NodeRef nodeRef;
    private boolean guessEncodingOnClose = false;
    private boolean guessMimetypeOnClose = false;
    private String filenameForMimeTypeGuessing = null;

    FPTag contentTag;
    
    private File tmpFile;

    protected CenteraContentWriter(FPPool fpPool, ContentReader existingContentReader, String contentFieldName)
    {
        super(UNKNOWN_ID, existingContentReader);
        this.fpPool = fpPool;
        this.contentFieldName = contentFieldName;
        super.addListener(this);
    }
    
    
    /**
     * Sets the node and the {@link CenteraContentStore.CenteraFPClipWriter FPClipWriters}
     * to notify when the FPClip is created and closed.
     */
    public void setFPClipWriters(NodeRef nodeRef, List<CenteraContentStore.CenteraFPClipWriter> clipWriters)
    {
        this.nodeRef = nodeRef;
        // The list is copied, so later changes to the caller's list do not change who is notified.
        this.clipWriters = new ArrayList<CenteraContentStore.CenteraFPClipWriter>(clipWriters);
        if (logger.isDebugEnabled())
        {
            logger.debug(
                    "Received CenteraFPClipWriters: \n" +
                    "   Writer:      " + this + "\n" +
                    "   Node:        " + nodeRef + "\n" +
                    "   FPClipWriters: " + clipWriters);
        }
    }

    @Override
    protected ContentReader createReader() throws ContentIOException
    {
        // Create the read-only instance
        return new CenteraContentReader(fpPool, contentFieldName, this.getContentUrl());
    }

    @Override
    protected synchronized WritableByteChannel getDirectWritableChannel() throws ContentIOException
    {
        // open up streams and channel
        FileOutputStream os = null;
        try
        {
            clip = new FPClip(fpPool);
            FPTag topTag = clip.getTopTag();
            contentTag = new FPTag(topTag, contentFieldName);
            contentTag.setAttribute(CenteraContentStore.CENTERA_MODIFIED_DATE, System.currentTimeMillis());
            // Only the top tag handle is closed here. contentTag stays open until the blob is
            // written on close.
            topTag.Close();
            
            try
            {
                // Bytes go to a local temp file first. contentStreamClosed copies the file into
                // the content tag as one blob and then deletes it.
                this.tmpFile = TempFileProvider.createTempFile("centera", "upload");

                os = new FileOutputStream(tmpFile);
                
                // Notify any FPClipWriters that we've got our new FPClip
                if (clipWriters != null && nodeRef != null)
                {
                    if (logger.isDebugEnabled())
                    {
                        logger.debug(
                                "Notifying CenteraFPClipWriters of open FPCLip: \n" +
                                "   Writer:      " + this + "\n" +
                                "   Node:        " + nodeRef + "\n" +
                                "   FPClipWriters: " + clipWriters);
                    }
                    for (CenteraContentStore.CenteraFPClipWriter fpClipWriter : clipWriters)
                    {
                        fpClipWriter.fpClipCreated(nodeRef, clip);
                    }
                }
            }
            catch (Throwable e)
            {
                try { if (os != null) { os.close(); } }
                catch (IOException ioe)
                {
                    // If the stream cannot be closed, that failure is thrown in place of the
                    // notification failure.
                    throw new ContentIOException(
                            "FPTagOutputStream failed to close: \n" +
                            "   Writer:      " + this + "\n" +
                            "   Node:     " + nodeRef,
                            ioe);
                }
                finally
                {
                    // No channel is returned, so the content tag, the clip and the temp file are
                    // released here.
                    try { contentTag.Close(); } catch (Throwable ee) { logger.error(ee); }
                    try { clip.Close(); } catch (Throwable ee) { logger.error(ee); }
                    if (tmpFile != null && !tmpFile.delete())
                    {
                        logger.warn("Unable to delete temporary file after failed open of centera channel.");
                    }
                }
                throw new ContentIOException(
                        "FPClip created notification failed: \n" + 
                        "   Writer:      " + this + "\n" +
                        "   Node:     " + nodeRef,
                        e);
            }
            // Wrap the write stream as a channel
            return Channels.newChannel(os);
        }
        catch (FPLibraryException fple)
        {
            throw new ContentIOException("Failed to open centera channel: " + this, fple);
        }
    }
    
    public synchronized long getSize()
    {
        try
        {
            // Before the clip has been written there is nothing to open, so the size is reported
            // as 0.
            if (UNKNOWN_ID.equals(getContentUrl()))
            {
                return 0L;
            }
            FPClip clip = openFPClip(fpPool, getContentUrl());
            try
            {
                return clip.getTotalSize();
            }
            finally
            {
                clip.Close();
            }
        }
        catch (FPLibraryException fple)
        {
            // A failure to open or read the clip is also reported as size 0 rather than an error.
            return 0L;
        }
    }
    
    private static final int CENTERA_URL_SUBSTRING_LEN =
        CenteraContentStore.CENTERA_STORE_PROTOCOL.length() + "://".length();
    
    /**
     * Opens a pre-existing clip
     */
    static FPClip openFPClip(FPPool fpPool, String contentUrl) throws FPLibraryException
    {
        return new FPClip(fpPool, getClipID(contentUrl), FPLibraryConstants.FP_OPEN_FLAT);
    }
    
    static FPClip openFPClipInMode(FPPool fpPool, String contentUrl, int mode) throws FPLibraryException
    {
        return new FPClip(fpPool, getClipID(contentUrl), mode);
    }
    
    /**
     * Gets the clip ID from a {@link #getContentUrl()}
     */
    static String getClipID(String contentUrl)
    {
        ParameterCheck.mandatoryString("contentUrl", contentUrl);
        return contentUrl.substring(CENTERA_URL_SUBSTRING_LEN);     // get the clip ID
    }
    
    /**
     * @see CenteraContentStore.CenteraFPClipWriter
     * @throws ContentIOException  if the FPClip couldn't be closed
     */
    public synchronized void contentStreamClosed() throws ContentIOException
    {
        try
        {
            // The blob must be written and the tag closed before clip.Write(), which returns the
            // ID that forms the content URL.
            FileInputStream inStream = new FileInputStream(tmpFile);
            try
            {
                contentTag.BlobWrite(inStream);
                contentTag.Close();
            }
            finally
            {
                inStream.close();
            }
            
            clipID = clip.Write();
            clip.Close();
            
            String contentUrl = "centera://" + clipID;
            // Setting the URL here is what ends deferral: later guess calls run immediately.
            setContentUrl(contentUrl);
            
            
            if (logger.isDebugEnabled())
            {
                logger.debug("Clip closed: " + clipID);
            }
            
            // Notify any FPClipWriters that the FPClip has been written
            if (clipID != null && nodeRef != null)
            {
                // clipWriters is non-null here because nodeRef is only set together with it. Each
                // callback receives the clip after it has been closed.
                for (CenteraContentStore.CenteraFPClipWriter fpClipWriter : clipWriters)
                {
                    try
                    {
                        fpClipWriter.fpClipClosed(nodeRef, clip, clipID);
                    }
                    catch (FPLibraryException e)
                    {
                        throw new ContentIOException(
                                "FPClip close notification failed: \n" +
                                "   Callback: " + fpClipWriter + "\n" + 
                                "   ClipID: " + clipID + "\n" +
                                "   Node: " + nodeRef,
                                e);
                    }
                }
            }
            // Finally, apply any content guessing if it was deferred
            if (guessEncodingOnClose)
            {
                super.guessEncoding();
            }
            if (guessMimetypeOnClose && filenameForMimeTypeGuessing != null)
            {
                super.guessMimetype(filenameForMimeTypeGuessing);
            }
        } catch (Throwable fple)
        {
            // Every failure, including a callback's ContentIOException, is wrapped again with the
            // clip.
            throw new ContentIOException(
                    "Failed to close Clip on stream closure: " + clip, fple);
        }
        finally
        {
            // A clip that a failure above left open is closed here; after success it is closed
            // already and a second Close does nothing.
            try { clip.Close(); } catch (Throwable ee) { logger.error(ee); }
        	// The temp file is deleted whether or not the upload succeeded; a failed delete only
        	// logs a warning.
        	if(tmpFile != null)
        	{
        		if(!tmpFile.delete())
        			{
        				logger.warn("Unable to delete temporary file after upload to centera complete.");
        			}
        	}
        }
    }
    
    /**
     * @return          Returns the clip ID, or <tt>null</tt> if the content hasn't
     *                  been closed yet. 
     * 
     * @see CenteraContentStore.CenteraFPClipWriter
     */
    public synchronized String getClipID()
    {
        return clipID;
    }
    
    /**
     * Overridden to ensure that the mimetype is guessed only <b>after</b> the
     * stream has closed <b>and</b> only if the guess method is called.
     */
    @Override
    public void guessMimetype(String filename)
    {
        // If the content doesn't have content, then the guessing should be defered
        String contentUrl = this.getContentUrl();
        // While the URL is the placeholder, the guess is recorded and replayed on close. A later
        // call replaces the stored filename.
        if (UNKNOWN_ID.equals(contentUrl))
        {
            // The URL hasn't been set yet, so defer
            guessMimetypeOnClose = true;
            filenameForMimeTypeGuessing = filename;
        }
        else
        {
            // A content URL has been set, so guess immediately
            super.guessMimetype(filename);
        }
    }

    /**
     * Overridden to ensure that the encoding is guessed only <b>after</b> the
     * stream has closed and <b>only</b> if the guess method is called.
     */
    @Override
    public void guessEncoding()
    {
        // If the content doesn't have content, then the guessing should be defered
        String contentUrl = this.getContentUrl();
        if (UNKNOWN_ID.equals(contentUrl))
        {
            // The URL hasn't been set yet, so defer
            guessEncodingOnClose = true;
        }
        else
        {
            // A content URL has been set, so guess immediately
            super.guessEncoding();
        }
    }
}
