// Stand-in for the host content repository's API, written from its callers.
package org.alfresco.service.cmr.repository;

import java.io.Serializable;
import java.util.Objects;

public final class StoreRef implements Serializable
{
    private static final long serialVersionUID = 1L;

    public static final StoreRef STORE_REF_WORKSPACE_SPACESSTORE = new StoreRef("workspace", "SpacesStore");

    private final String protocol;
    private final String identifier;

    /**
     * Unlike the repository's StoreRef, which rejects a null protocol or identifier, this stub
     * accepts both.
     */
    public StoreRef(String protocol, String identifier)
    {
        this.protocol = protocol;
        this.identifier = identifier;
    }

    @Override
    public boolean equals(Object o)
    {
        return o instanceof StoreRef s && protocol.equals(s.protocol) && identifier.equals(s.identifier);
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(protocol, identifier);
    }

    @Override
    public String toString()
    {
        return protocol + "://" + identifier;
    }
}
