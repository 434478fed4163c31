// Stand-in for the host content repository's API, written from its callers.
package org.alfresco.service.cmr.repository;

import java.io.InputStream;
import java.io.OutputStream;

public interface ContentReader extends ContentAccessor
{
    boolean exists();

    long getLastModified();

    InputStream getContentInputStream() throws ContentIOException;

    String getContentString() throws ContentIOException;

    void getContent(OutputStream os) throws ContentIOException;
}
