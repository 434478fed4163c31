// Stand-in for the host content repository's API, written from its callers.
package org.alfresco.service.namespace;

import java.io.Serializable;
import java.util.Collection;

import org.alfresco.error.AlfrescoRuntimeException;
import org.alfresco.util.ParameterCheck;

/**
 * A name in a namespace: prints as {uri}local, or prefix:local through a resolver.
 */
public final class QName implements Serializable
{
    private static final long serialVersionUID = 1L;

    private final String namespaceURI;
    private final String localName;

    private QName(String namespaceURI, String localName)
    {
        this.namespaceURI = namespaceURI;
        this.localName = localName;
    }

    public static QName createQName(String namespaceURI, String localName)
    {
        ParameterCheck.mandatoryString("localName", localName);
        return new QName(namespaceURI == null ? "" : namespaceURI, localName);
    }

    /**
     * @param qname "{uri}local" or "prefix:local"
     */
    public static QName createQName(String qname, NamespacePrefixResolver resolver)
    {
        ParameterCheck.mandatoryString("qname", qname);
        if (qname.startsWith("{"))
        {
            int end = qname.indexOf('}');
            if (end < 0)
            {
                throw new IllegalArgumentException("Not a QName: " + qname);
            }
            return createQName(qname.substring(1, end), qname.substring(end + 1));
        }
        int colon = qname.indexOf(':');
        if (colon < 0)
        {
            throw new IllegalArgumentException("Not a prefixed QName: " + qname);
        }
        // A prefix the resolver maps to null lands in the empty namespace here, whereas the
        // repository's QName throws a NamespaceException.
        return createQName(resolver.getNamespaceURI(qname.substring(0, colon)), qname.substring(colon + 1));
    }

    public String getNamespaceURI()
    {
        return namespaceURI;
    }

    public String getLocalName()
    {
        return localName;
    }

    public String toPrefixString(NamespacePrefixResolver resolver)
    {
        Collection<String> prefixes = resolver.getPrefixes(namespaceURI);
        if (prefixes.isEmpty())
        {
            // The repository's QName throws a NamespaceException here; this stub throws its base
            // AlfrescoRuntimeException.
            throw new AlfrescoRuntimeException("No prefix is registered for the namespace " + namespaceURI);
        }
        return prefixes.iterator().next() + ":" + localName;
    }

    @Override
    public boolean equals(Object o)
    {
        return o instanceof QName q && namespaceURI.equals(q.namespaceURI) && localName.equals(q.localName);
    }

    @Override
    public int hashCode()
    {
        return namespaceURI.hashCode() * 31 + localName.hashCode();
    }

    @Override
    public String toString()
    {
        return "{" + namespaceURI + "}" + localName;
    }
}
