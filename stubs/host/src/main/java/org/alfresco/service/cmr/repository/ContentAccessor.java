// Stand-in for the host content repository's API, written from its callers.
package org.alfresco.service.cmr.repository;

public interface ContentAccessor
{
    String getContentUrl();

    String getMimetype();

    void setMimetype(String mimetype);

    String getEncoding();

    void setEncoding(String encoding);

    long getSize();

    ContentData getContentData();

    /**
     * @return a new reader on the same content, with this mimetype and encoding
     */
    ContentReader getReader() throws ContentIOException;
}
