// Stand-in for the host content repository's API, written from its callers.
package org.alfresco.service.cmr.repository;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;

public interface ContentWriter extends ContentAccessor
{
    OutputStream getContentOutputStream() throws ContentIOException;

    void putContent(String content) throws ContentIOException;

    void putContent(File file) throws ContentIOException;

    void putContent(InputStream is) throws ContentIOException;

    void guessMimetype(String filename);

    void guessEncoding();
}
