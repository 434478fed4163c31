// Stand-in for the host content repository's API, written from its callers.
package org.alfresco.util;

import java.io.File;
import java.io.IOException;

import org.alfresco.error.AlfrescoRuntimeException;

public final class TempFileProvider
{
    private TempFileProvider()
    {
    }

    public static File createTempFile(String prefix, String suffix)
    {
        try
        {
            return File.createTempFile(prefix, suffix);
        }
        catch (IOException e)
        {
            throw new AlfrescoRuntimeException("Failed to create a temporary file", e);
        }
    }
}
