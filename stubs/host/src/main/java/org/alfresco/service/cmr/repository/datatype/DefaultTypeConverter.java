// Stand-in for the host content repository's API, written from its callers.
package org.alfresco.service.cmr.repository.datatype;

import java.util.Date;

import org.alfresco.util.ISO8601DateFormat;

/**
 * Converts to String (dates as ISO 8601, others by toString) or to a type the value already has.
 */
public class DefaultTypeConverter
{
    public static final DefaultTypeConverter INSTANCE = new DefaultTypeConverter();

    public <T> T convert(Class<T> c, Object value)
    {
        if (value == null)
        {
            return null;
        }
        if (c == String.class)
        {
            return c.cast(value instanceof Date date ? ISO8601DateFormat.format(date) : value.toString());
        }
        if (c.isInstance(value))
        {
            return c.cast(value);
        }
        throw new TypeConversionException("Cannot convert " + value.getClass().getName() + " to " + c.getName());
    }
}
