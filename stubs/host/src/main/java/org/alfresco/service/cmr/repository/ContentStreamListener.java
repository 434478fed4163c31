// Stand-in for the host content repository's API, written from its callers.
package org.alfresco.service.cmr.repository;

public interface ContentStreamListener
{
    /**
     * Called once the content stream or channel has been closed.
     */
    void contentStreamClosed() throws ContentIOException;
}
