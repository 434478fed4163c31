// Stand-in for the host content repository's API, written from its callers.
package org.alfresco.util;

import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.Date;

import org.alfresco.error.AlfrescoRuntimeException;

public final class ISO8601DateFormat
{
    private static final DateTimeFormatter FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");

    private ISO8601DateFormat()
    {
    }

    /**
     * @return the date in UTC, with milliseconds, e.g. 2026-12-17T09:30:00.000Z
     */
    public static String format(Date date)
    {
        return date.toInstant().atOffset(ZoneOffset.UTC).format(FORMAT);
    }

    public static Date parse(String isoDate)
    {
        try
        {
            return Date.from(OffsetDateTime.parse(isoDate).toInstant());
        }
        catch (DateTimeParseException e)
        {
            throw new AlfrescoRuntimeException("Not an ISO 8601 date: " + isoDate, e);
        }
    }
}
