// Stand-in for the host content repository's API, written from its callers.
package org.alfresco.repo.content;

import org.alfresco.service.cmr.repository.ContentReader;
import org.alfresco.service.cmr.repository.ContentWriter;

public abstract class AbstractContentStore implements ContentStore
{
    /**
     * @throws UnsupportedOperationException when the store does not support writing
     */
    public ContentWriter getWriter(ContentContext context)
    {
        if (!isWriteSupported())
        {
            throw new UnsupportedOperationException("The store does not support writing: " + this);
        }
        return getWriterInternal(context.getExistingContentReader(), context.getContentUrl());
    }

    protected abstract ContentWriter getWriterInternal(ContentReader existingContentReader, String newContentUrl);
}
