// Stand-in for the host content repository's API, written from its callers.
package org.alfresco.repo.content;

import org.alfresco.service.cmr.repository.ContentReader;

public class ContentContext
{
    private final ContentReader existingContentReader;
    private final String contentUrl;

    /**
     * @param existingContentReader the reader of the content being replaced, or null
     * @param contentUrl            the URL wanted for the new content, or null
     */
    public ContentContext(ContentReader existingContentReader, String contentUrl)
    {
        this.existingContentReader = existingContentReader;
        this.contentUrl = contentUrl;
    }

    public ContentReader getExistingContentReader()
    {
        return existingContentReader;
    }

    public String getContentUrl()
    {
        return contentUrl;
    }

    @Override
    public String toString()
    {
        return getClass().getSimpleName() + "[contentUrl=" + contentUrl + ", existing=" + (existingContentReader != null) + "]";
    }
}
