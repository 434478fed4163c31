// Stand-in for the host content repository's API, written from its callers.
package org.alfresco.service.cmr.repository;

import java.io.Serializable;
import java.util.Objects;

public final class ContentData implements Serializable
{
    private static final long serialVersionUID = 1L;

    private final String contentUrl;
    private final String mimetype;
    private final long size;
    private final String encoding;

    public ContentData(String contentUrl, String mimetype, long size, String encoding)
    {
        this.contentUrl = contentUrl;
        this.mimetype = mimetype;
        this.size = size;
        this.encoding = encoding;
    }

    public String getContentUrl()
    {
        return contentUrl;
    }

    public String getMimetype()
    {
        return mimetype;
    }

    public long getSize()
    {
        return size;
    }

    public String getEncoding()
    {
        return encoding;
    }

    @Override
    public boolean equals(Object o)
    {
        return o instanceof ContentData c && Objects.equals(contentUrl, c.contentUrl)
                && Objects.equals(mimetype, c.mimetype) && size == c.size && Objects.equals(encoding, c.encoding);
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(contentUrl, mimetype, size, encoding);
    }

    @Override
    public String toString()
    {
        // The repository's ContentData appends a locale part to this string; this stub keeps no
        // locale, so its string ends at the encoding.
        return "contentUrl=" + contentUrl + "|mimetype=" + mimetype + "|size=" + size + "|encoding=" + encoding;
    }
}
