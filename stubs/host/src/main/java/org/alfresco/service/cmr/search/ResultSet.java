// Stand-in for the host content repository's API, written from its callers.
package org.alfresco.service.cmr.search;

public interface ResultSet extends Iterable<ResultSetRow>
{
    void close();
}
