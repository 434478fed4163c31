// Stand-in for the host content repository's API, written from its callers.
package org.alfresco.repo.content;

import org.alfresco.service.cmr.repository.ContentReader;
import org.alfresco.service.cmr.repository.ContentWriter;

public interface ContentStore
{
    boolean isContentUrlSupported(String contentUrl);

    boolean isWriteSupported();

    String getRootLocation();

    boolean exists(String contentUrl);

    ContentReader getReader(String contentUrl);

    ContentWriter getWriter(ContentContext context);

    boolean delete(String contentUrl);
}
