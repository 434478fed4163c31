// Stand-in for the host content repository's API, written from its callers.
package org.alfresco.util;

public final class ParameterCheck
{
    private ParameterCheck()
    {
    }

    public static void mandatory(String name, Object value)
    {
        if (value == null)
        {
            throw new IllegalArgumentException(name + " is a mandatory parameter");
        }
    }

    public static void mandatoryString(String name, String value)
    {
        if (value == null || value.isEmpty())
        {
            throw new IllegalArgumentException(name + " is a mandatory parameter");
        }
    }
}
