// Stand-in for the host content repository's API, written from its callers.
package org.springframework.extensions.surf.util;

public final class ParameterCheck
{
    private ParameterCheck()
    {
    }

    public static void mandatoryString(String name, String value)
    {
        if (value == null || value.isEmpty())
        {
            throw new IllegalArgumentException(name + " is a mandatory parameter");
        }
    }
}
