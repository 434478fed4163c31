// Stand-in for the host content repository's API, written from its callers.
package org.alfresco.service.cmr.repository.datatype;

import org.alfresco.error.AlfrescoRuntimeException;

public class TypeConversionException extends AlfrescoRuntimeException
{
    private static final long serialVersionUID = 1L;

    public TypeConversionException(String msg)
    {
        super(msg);
    }
}
