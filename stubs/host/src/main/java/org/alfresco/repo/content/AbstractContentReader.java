// Stand-in for the host content repository's API, written from its callers.
package org.alfresco.repo.content;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;

import org.alfresco.service.cmr.repository.ContentIOException;
import org.alfresco.service.cmr.repository.ContentReader;

/**
 * Each stream is a new channel from getDirectReadableChannel; closing it tells the listeners.
 */
public abstract class AbstractContentReader extends AbstractContentAccessor implements ContentReader
{
    protected AbstractContentReader(String contentUrl)
    {
        super(contentUrl);
    }

    protected abstract ReadableByteChannel getDirectReadableChannel() throws ContentIOException;

    public InputStream getContentInputStream() throws ContentIOException
    {
        return Channels.newInputStream(new ListenedChannel(getDirectReadableChannel()));
    }

    public String getContentString() throws ContentIOException
    {
        try (InputStream is = getContentInputStream())
        {
            return new String(is.readAllBytes(), charset());
        }
        catch (IOException e)
        {
            throw new ContentIOException("Failed to read content: " + this, e);
        }
    }

    /**
     * Copies the content to the stream, which is left open.
     */
    public void getContent(OutputStream os) throws ContentIOException
    {
        try (InputStream is = getContentInputStream())
        {
            is.transferTo(os);
        }
        catch (IOException e)
        {
            throw new ContentIOException("Failed to read content: " + this, e);
        }
    }
}
