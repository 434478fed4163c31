// Stand-in for the host content repository's API, written from its callers.
package org.alfresco.service.cmr.repository;

import java.io.Serializable;
import java.util.Objects;

public final class NodeRef implements Serializable
{
    private static final long serialVersionUID = 1L;

    private final StoreRef storeRef;
    private final String id;

    /**
     * Unlike the repository's NodeRef, which rejects a null store or id, this stub accepts both.
     */
    public NodeRef(StoreRef storeRef, String id)
    {
        this.storeRef = storeRef;
        this.id = id;
    }

    public StoreRef getStoreRef()
    {
        return storeRef;
    }

    public String getId()
    {
        return id;
    }

    @Override
    public boolean equals(Object o)
    {
        return o instanceof NodeRef n && storeRef.equals(n.storeRef) && id.equals(n.id);
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(storeRef, id);
    }

    /**
     * @return e.g. workspace://SpacesStore/id
     */
    @Override
    public String toString()
    {
        return storeRef + "/" + id;
    }
}
