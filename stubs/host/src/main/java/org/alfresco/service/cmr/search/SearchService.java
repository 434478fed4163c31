// Stand-in for the host content repository's API, written from its callers.
package org.alfresco.service.cmr.search;

public interface SearchService
{
    String LANGUAGE_FTS_ALFRESCO = "fts-alfresco";
    String LANGUAGE_CMIS_ALFRESCO = "cmis-alfresco";

    ResultSet query(SearchParameters searchParameters);
}
