// Stand-in for the host content repository's search service, written from its callers.
package stubs.host;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.alfresco.model.ContentModel;
import org.alfresco.service.cmr.repository.NodeRef;
import org.alfresco.service.cmr.search.ResultSet;
import org.alfresco.service.cmr.search.ResultSetRow;
import org.alfresco.service.cmr.search.SearchParameters;
import org.alfresco.service.cmr.search.SearchService;
import org.alfresco.service.namespace.NamespaceService;
import org.alfresco.service.namespace.QName;
import org.alfresco.util.ISO8601DateFormat;

/**
 * Answers two query forms over the nodes in memory, in the stores given, up to maxItems:
 * full text ASPECT:"qname", and the CMIS join of documents (cm:content nodes) with an aspect
 * whose date property is below a TIMESTAMP. Anything else is refused.
 */
public class HostSearchService implements SearchService
{
    private static final Pattern FTS_ASPECT = Pattern.compile("ASPECT:\"([^\"]+)\"");
    private static final Pattern CMIS_JOIN = Pattern.compile(
            ("select \\* from cmis:document as (\\w+) join (\\S+) as (\\w+) on \\1\\.cmis:objectId = \\3\\.cmis:objectId"
                    + " where \\3\\.(\\S+) < TIMESTAMP '([^']+)'").replace(" ", "\\s+"),
            Pattern.CASE_INSENSITIVE);

    private HostNodeService nodeService;
    private NamespaceService namespaceService;

    private record Results(List<NodeRef> nodeRefs) implements ResultSet
    {
        public Iterator<ResultSetRow> iterator()
        {
            return nodeRefs.stream().map(nodeRef -> (ResultSetRow) () -> nodeRef).iterator();
        }

        public void close()
        {
        }
    }

    public void setNodeService(HostNodeService nodeService)
    {
        this.nodeService = nodeService;
    }

    public void setNamespaceService(NamespaceService namespaceService)
    {
        this.namespaceService = namespaceService;
    }

    public ResultSet query(SearchParameters searchParameters)
    {
        String query = searchParameters.getQuery() == null ? "" : searchParameters.getQuery().trim();
        Predicate<NodeRef> match;
        Matcher m;
        if (LANGUAGE_FTS_ALFRESCO.equals(searchParameters.getLanguage()) && (m = FTS_ASPECT.matcher(query)).matches())
        {
            QName aspect = QName.createQName(m.group(1), namespaceService);
            match = nodeRef -> nodeService.hasAspect(nodeRef, aspect);
        }
        else if (LANGUAGE_CMIS_ALFRESCO.equals(searchParameters.getLanguage()) && (m = CMIS_JOIN.matcher(query)).matches())
        {
            QName aspect = QName.createQName(m.group(2), namespaceService);
            QName property = QName.createQName(m.group(4), namespaceService);
            Date limit = ISO8601DateFormat.parse(m.group(5));
            // Only nodes whose type is exactly cm:content count as documents; in Alfresco a
            // cmis:document query also returns subtypes of cm:content.
            match = nodeRef -> ContentModel.TYPE_CONTENT.equals(nodeService.getType(nodeRef))
                    && nodeService.hasAspect(nodeRef, aspect)
                    && nodeService.getProperty(nodeRef, property) instanceof Date date && date.before(limit);
        }
        else
        {
            throw new UnsupportedOperationException("Query not supported: " + searchParameters.getLanguage() + " " + query);
        }
        int maxItems = searchParameters.getMaxItems();
        List<NodeRef> found = new ArrayList<NodeRef>();
        // Results come from live node state, so any change shows at once; Alfresco's search index
        // can lag behind changes.
        synchronized (nodeService)
        {
            for (NodeRef nodeRef : nodeService.getNodes())
            {
                if (maxItems >= 0 && found.size() >= maxItems)
                {
                    break;
                }
                if (searchParameters.getStores().contains(nodeRef.getStoreRef()) && match.test(nodeRef))
                {
                    found.add(nodeRef);
                }
            }
        }
        return new Results(found);
    }
}
