// Stand-in for the host content repository's API, written from its callers.
package org.alfresco.service.cmr.repository;

import java.io.Serializable;
import java.util.List;

import org.alfresco.service.namespace.NamespacePrefixResolver;
import org.alfresco.service.namespace.QName;

/**
 * The names of the nodes from below the root down to a node; the root's own path is "/".
 */
public final class Path implements Serializable
{
    private static final long serialVersionUID = 1L;

    private final List<QName> elements;

    public Path(List<QName> elements)
    {
        this.elements = List.copyOf(elements);
    }

    public String toPrefixString(NamespacePrefixResolver resolver)
    {
        StringBuilder sb = new StringBuilder();
        for (QName element : elements)
        {
            sb.append('/').append(element.toPrefixString(resolver));
        }
        return sb.length() == 0 ? "/" : sb.toString();
    }

    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        for (QName element : elements)
        {
            sb.append('/').append(element);
        }
        return sb.length() == 0 ? "/" : sb.toString();
    }
}
