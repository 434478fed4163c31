package org.alfresco.enterprise.repo.centera;

import org.alfresco.service.namespace.QName;

/**
 * Constant definitions of the XAM archival model.
 */
public interface XAMArchiveModel
{
    /**
     * Every QName below uses this namespace, so changing it changes the names of the stored
     * aspects and properties.
     */
    public static final String NS_XAMARCHIVED = "xam.archivemodel";

    // device-specific archival meta data
    public static final QName ASPECT_ARCHIVE = QName.createQName(NS_XAMARCHIVED, "archive");
    public static final QName PROP_DATE_ARCHIVED = QName.createQName(NS_XAMARCHIVED, "dateArchived");
    public static final QName PROP_RETAIN_UNTIL = QName.createQName(NS_XAMARCHIVED, "retainUntil");
    
    // for deferred archiving
    public static final QName ASPECT_ARCHIVE_PENDING = QName.createQName(NS_XAMARCHIVED, "archivePending");
}
