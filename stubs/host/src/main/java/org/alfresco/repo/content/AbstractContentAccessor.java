// Stand-in for the host content repository's API, written from its callers.
package org.alfresco.repo.content;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.Channel;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.alfresco.service.cmr.repository.ContentAccessor;
import org.alfresco.service.cmr.repository.ContentData;
import org.alfresco.service.cmr.repository.ContentIOException;
import org.alfresco.service.cmr.repository.ContentReader;
import org.alfresco.service.cmr.repository.ContentStreamListener;

/**
 * Keeps the URL, mimetype, encoding and stream listeners of a reader or writer.
 */
public abstract class AbstractContentAccessor implements ContentAccessor
{
    private volatile String contentUrl;
    private volatile String mimetype;
    private volatile String encoding;
    private final List<ContentStreamListener> listeners = new CopyOnWriteArrayList<ContentStreamListener>();

    protected AbstractContentAccessor(String contentUrl)
    {
        this.contentUrl = contentUrl;
    }

    public String getContentUrl()
    {
        return contentUrl;
    }

    protected void setContentUrl(String contentUrl)
    {
        this.contentUrl = contentUrl;
    }

    public String getMimetype()
    {
        return mimetype;
    }

    public void setMimetype(String mimetype)
    {
        this.mimetype = mimetype;
    }

    public String getEncoding()
    {
        return encoding;
    }

    public void setEncoding(String encoding)
    {
        this.encoding = encoding;
    }

    public void addListener(ContentStreamListener listener)
    {
        listeners.add(listener);
    }

    public ContentData getContentData()
    {
        // The data carries no locale in this stub, unlike the host API, whose accessors also keep
        // a locale and pass it into ContentData.
        return new ContentData(getContentUrl(), getMimetype(), getSize(), getEncoding());
    }

    public ContentReader getReader() throws ContentIOException
    {
        ContentReader reader = createReader();
        reader.setMimetype(mimetype);
        reader.setEncoding(encoding);
        return reader;
    }

    protected abstract ContentReader createReader() throws ContentIOException;

    /**
     * @return the encoding's charset, UTF-8 when none is set
     */
    Charset charset()
    {
        return encoding == null ? StandardCharsets.UTF_8 : Charset.forName(encoding);
    }

    @Override
    public String toString()
    {
        return getClass().getSimpleName() + "[contentUrl=" + contentUrl + ", mimetype=" + mimetype + ", encoding=" + encoding + "]";
    }

    /**
     * A channel that tells the listeners when it closes, after closing the channel it wraps.
     */
    final class ListenedChannel implements ReadableByteChannel, WritableByteChannel
    {
        private final Channel channel;
        private boolean closed;

        ListenedChannel(Channel channel)
        {
            this.channel = channel;
        }

        public int read(ByteBuffer dst) throws IOException
        {
            return ((ReadableByteChannel) channel).read(dst);
        }

        public int write(ByteBuffer src) throws IOException
        {
            return ((WritableByteChannel) channel).write(src);
        }

        public boolean isOpen()
        {
            return channel.isOpen();
        }

        public synchronized void close() throws IOException
        {
            if (closed)
            {
                return;
            }
            closed = true;
            channel.close();
            for (ContentStreamListener listener : listeners)
            {
                listener.contentStreamClosed();
            }
        }
    }
}
