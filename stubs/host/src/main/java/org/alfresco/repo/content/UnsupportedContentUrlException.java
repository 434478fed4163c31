// Stand-in for the host content repository's API, written from its callers.
package org.alfresco.repo.content;

import org.alfresco.error.AlfrescoRuntimeException;

public class UnsupportedContentUrlException extends AlfrescoRuntimeException
{
    private static final long serialVersionUID = 1L;

    public UnsupportedContentUrlException(ContentStore contentStore, String contentUrl)
    {
        super("The content URL is not supported by the store: " + contentUrl + " (" + contentStore + ")");
    }
}
