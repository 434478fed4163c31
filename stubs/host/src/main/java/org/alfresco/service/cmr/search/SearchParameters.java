// Stand-in for the host content repository's API, written from its callers.
package org.alfresco.service.cmr.search;

import java.util.ArrayList;
import java.util.List;

import org.alfresco.service.cmr.repository.StoreRef;

public class SearchParameters
{
    private final List<StoreRef> stores = new ArrayList<StoreRef>();
    private String language;
    private String query;
    /** -1: no limit */
    private int maxItems = -1;

    public void addStore(StoreRef store)
    {
        stores.add(store);
    }

    public List<StoreRef> getStores()
    {
        return stores;
    }

    public String getLanguage()
    {
        return language;
    }

    public void setLanguage(String language)
    {
        this.language = language;
    }

    public String getQuery()
    {
        return query;
    }

    public void setQuery(String query)
    {
        this.query = query;
    }

    public int getMaxItems()
    {
        return maxItems;
    }

    public void setMaxItems(int maxItems)
    {
        this.maxItems = maxItems;
    }
}
