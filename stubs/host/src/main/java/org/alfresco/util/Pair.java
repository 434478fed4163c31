// Stand-in for the host content repository's API, written from its callers.
package org.alfresco.util;

import java.io.Serializable;
import java.util.Objects;

/**
 * Immutable here, unlike the repository's Pair, which also has setFirst and setSecond.
 */
public final class Pair<F, S> implements Serializable
{
    private static final long serialVersionUID = 1L;

    private final F first;
    private final S second;

    public Pair(F first, S second)
    {
        this.first = first;
        this.second = second;
    }

    public F getFirst()
    {
        return first;
    }

    public S getSecond()
    {
        return second;
    }

    @Override
    public boolean equals(Object o)
    {
        return o instanceof Pair<?, ?> p && Objects.equals(first, p.first) && Objects.equals(second, p.second);
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(first, second);
    }

    @Override
    public String toString()
    {
        return "(" + first + ", " + second + ")";
    }
}
