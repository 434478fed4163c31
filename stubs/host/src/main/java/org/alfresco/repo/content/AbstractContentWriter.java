// Stand-in for the host content repository's API, written from its callers.
package org.alfresco.repo.content;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.Channels;
import java.nio.channels.WritableByteChannel;
import java.util.Locale;
import java.util.Map;

import org.alfresco.service.cmr.repository.ContentIOException;
import org.alfresco.service.cmr.repository.ContentReader;
import org.alfresco.service.cmr.repository.ContentWriter;

/**
 * The stream is a channel from getDirectWritableChannel; closing it tells the listeners.
 */
public abstract class AbstractContentWriter extends AbstractContentAccessor implements ContentWriter
{
    private static final Map<String, String> MIMETYPES = Map.of(
            "txt", "text/plain",
            "pdf", "application/pdf",
            "xml", "text/xml",
            "html", "text/html",
            "htm", "text/html",
            "png", "image/png",
            "jpg", "image/jpeg",
            "jpeg", "image/jpeg",
            "gif", "image/gif");

    /**
     * @param existingContentReader the reader of the content being replaced, or null; not used here
     */
    protected AbstractContentWriter(String contentUrl, ContentReader existingContentReader)
    {
        super(contentUrl);
    }

    protected abstract WritableByteChannel getDirectWritableChannel() throws ContentIOException;

    public OutputStream getContentOutputStream() throws ContentIOException
    {
        return Channels.newOutputStream(new ListenedChannel(getDirectWritableChannel()));
    }

    /**
     * Writes the stream's content and closes both streams.
     */
    public void putContent(InputStream is) throws ContentIOException
    {
        try (is; OutputStream os = getContentOutputStream())
        {
            is.transferTo(os);
        }
        catch (IOException e)
        {
            throw new ContentIOException("Failed to write content: " + this, e);
        }
    }

    public void putContent(File file) throws ContentIOException
    {
        InputStream is;
        try
        {
            is = new FileInputStream(file);
        }
        catch (IOException e)
        {
            throw new ContentIOException("Failed to open file " + file + " for " + this, e);
        }
        putContent(is);
    }

    /**
     * Writes the string in the writer's encoding, UTF-8 when none is set.
     */
    public void putContent(String content) throws ContentIOException
    {
        putContent(new ByteArrayInputStream(content.getBytes(charset())));
    }

    /**
     * Sets the mimetype from the file name's extension; application/octet-stream when unknown.
     */
    public void guessMimetype(String filename)
    {
        int dot = filename == null ? -1 : filename.lastIndexOf('.');
        String extension = dot < 0 ? "" : filename.substring(dot + 1).toLowerCase(Locale.ROOT);
        setMimetype(MIMETYPES.getOrDefault(extension, "application/octet-stream"));
    }

    public void guessEncoding()
    {
        setEncoding("UTF-8");
    }
}
