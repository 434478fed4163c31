// Stand-in for the host content repository's API, written from its callers.
package org.alfresco.service.cmr.model;

public enum FileFolderServiceType
{
    FILE,
    FOLDER,
    SYSTEM_FOLDER,
    INVALID
}
