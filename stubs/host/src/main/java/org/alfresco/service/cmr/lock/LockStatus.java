// Stand-in for the host content repository's API, written from its callers.
package org.alfresco.service.cmr.lock;

public enum LockStatus
{
    NO_LOCK,
    LOCKED
}
