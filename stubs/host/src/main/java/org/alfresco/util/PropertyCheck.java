// Stand-in for the host content repository's API, written from its callers.
package org.alfresco.util;

import org.alfresco.error.AlfrescoRuntimeException;

public final class PropertyCheck
{
    private PropertyCheck()
    {
    }

    public static void mandatory(Object target, String propertyName, Object value)
    {
        if (value == null)
        {
            throw new AlfrescoRuntimeException("Property '" + propertyName + "' must be set on " + target);
        }
    }

    /**
     * @return true for a non-empty string that is not an unresolved placeholder such as ${name}
     */
    public static boolean isValidPropertyString(Object value)
    {
        if (!(value instanceof String str) || str.isEmpty())
        {
            return false;
        }
        return !(str.startsWith("${") && str.endsWith("}"));
    }
}
