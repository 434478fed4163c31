package org.alfresco.enterprise.repo.centera;

import com.garvonor.fplibrary.FPClip;
import com.garvonor.fplibrary.FPLibraryConstants;
import com.garvonor.fplibrary.FPLibraryException;
import com.garvonor.fplibrary.FPTag;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.alfresco.enterprise.repo.content.centera.CenteraContentReader;
import org.alfresco.enterprise.repo.content.centera.CenteraContentStore;
import org.alfresco.enterprise.repo.content.centera.CenteraContentWriter;
import org.alfresco.error.AlfrescoRuntimeException;
import org.alfresco.model.ContentModel;
import org.alfresco.repo.node.NodeServicePolicies;
import org.alfresco.repo.policy.Behaviour;
import org.alfresco.repo.policy.BehaviourFilter;
import org.alfresco.repo.policy.JavaBehaviour;
import org.alfresco.repo.policy.PolicyComponent;
import org.alfresco.repo.security.authentication.AuthenticationUtil;
import org.alfresco.repo.security.permissions.AccessDeniedException;
import org.alfresco.service.cmr.lock.LockService;
import org.alfresco.service.cmr.lock.LockStatus;
import org.alfresco.service.cmr.lock.LockType;
import org.alfresco.service.cmr.model.FileFolderService;
import org.alfresco.service.cmr.model.FileFolderServiceType;
import org.alfresco.service.cmr.model.FileInfo;
import org.alfresco.service.cmr.repository.ContentData;
import org.alfresco.service.cmr.repository.ContentReader;
import org.alfresco.service.cmr.repository.NodeRef;
import org.alfresco.service.cmr.repository.NodeService;
import org.alfresco.service.namespace.QName;
import org.alfresco.util.ParameterCheck;
import org.alfresco.util.PropertyCheck;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.context.ApplicationEvent;
import org.springframework.extensions.surf.util.AbstractLifecycleBean;

/**
 * Behaviour bean that listens to the "xam:archive" aspect and ensures that the item is
 * <ul>
 *   <li>moved to the Centera storage</li>
 *   <li>persist the set retention date in the ClipID</li>
 * </ul>
 * In addition, it ensure that base retention is added to a clip after creation
 * and also ensures that nodes on which retention is set are locked to prevent update.
 * For moving to the Centera, either the "xam:archivePending" aspect is used or
 * the {@link ContentModel#ASPECT_STORE_SELECTOR storeSelector} aspect is applied
 * for moving the content immediately.
 * <p>
 * Retention dates <b>CANNOT</b> be downgraded or removed once applied.  It is also necessary
 * to apply retention before a node is locked, otherwise it will be impossible to apply.  When
 * applying retention to folders, all folders and descendants <b>MUST</b> be unlocked before the
 * retention policy is applied.
 */
public class CenteraArchiveAspect extends AbstractLifecycleBean
        implements
            NodeServicePolicies.OnAddAspectPolicy,
            NodeServicePolicies.BeforeRemoveAspectPolicy,
            NodeServicePolicies.OnUpdatePropertiesPolicy,
            CenteraContentStore.CenteraFPClipWriter
{
    /** provides the name of the default Centera archive store. */
    public static final String DEFAULT_CENTERA_ARCHIVE_STORENAME = "centeraArchive";
    
    /** identifier of the default retention option */
    public static final String DEFAULT_RETENTION_ID = "event";

    /** the default retention to apply when <b>xam:archive</b> is applied */
    public static final Long DEFAULT_CENTERA_RETENTION_PERIOD = 0L;

    /** default behaviour in applying a Lock when applying <b>xam:archive</b> */
    public static final boolean DEFAULT_CENTERA_ADD_LOCK = true;
    
    /**
     * <code>false</code> move the content to the {@link #DEFAULT_CENTERA_ARCHIVE_STORENAME}
     * synchronously as soon as <b>xam:archive</b> is set.  <code>true</code> leaves the move to a background process.
     */
    public static final boolean DEFAULT_CENTERA_BACKGROUND_STORE_MOVE = false;
    
    private static final Log logger = LogFactory.getLog(CenteraArchiveAspect.class);
    
    private PolicyComponent policyComponent;
    private BehaviourFilter behaviourFilter;
    private NodeService nodeService;
    private LockService lockService;
    private FileFolderService fileFolderService; // simplifies recursive logic
    private CenteraContentStore centeraContentStore;
    /** the default store to move content to on apply <b>xam:archive</b> */
    private String centeraArchiveStoreName = CenteraArchiveAspect.DEFAULT_CENTERA_ARCHIVE_STORENAME;
    /** the default retention period in ms to apply to Centera content when <b>xam:archive</b> is applied */
    private Long centeraDefaultRetentionPeriod = CenteraArchiveAspect.DEFAULT_CENTERA_RETENTION_PERIOD;
    /**
     * Set <code>true</code> to apply a lock to the node on <b>xam:archive</b>.  It is important to bear in mind
     * that folders will also cause their children to be locked.
     */
    private boolean centeraAddLock = DEFAULT_CENTERA_ADD_LOCK;
    /**
     * Set <code>true</code> to use the asynchronous background store move mechanism
     */
    private boolean centeraBackgroundStoreMove = DEFAULT_CENTERA_BACKGROUND_STORE_MOVE;
    
    public void setPolicyComponent(PolicyComponent policyComponent)
    {
        this.policyComponent = policyComponent;
    }

    public void setBehaviourFilter(BehaviourFilter behaviourFilter)
    {
        this.behaviourFilter = behaviourFilter;
    }

    public void setNodeService(NodeService nodeService)
    {
        this.nodeService = nodeService;
    }

    public void setLockService(LockService lockService)
    {
        this.lockService = lockService;
    }

    public void setFileFolderService(FileFolderService fileFolderService)
    {
        this.fileFolderService = fileFolderService;
    }

    public void setCenteraContentStore(CenteraContentStore centeraContentStore)
    {
        this.centeraContentStore = centeraContentStore;
    }

    /**
     * @param centeraArchiveStoreName the store to move the content to when
     *                                <b>xam:archive</b> is applied
     */
    public void setCenteraArchiveStoreName(String centeraArchiveStoreName)
    {
        this.centeraArchiveStoreName = centeraArchiveStoreName;
    }

    /**
     * @param centeraDefaultRetentionPeriodDays the default number of days to retain content
     *                                            that is subsequently archived.
     *                                            Less than or equal to zero means that no
     *                                            default retention date is applied.
     */
    public void setCenteraDefaultRetentionPeriodDays(Long centeraDefaultRetentionPeriodDays)
    {
        // Days become milliseconds. For example, 30 days is 30 × 86,400,000 = 2,592,000,000 ms.
        // Zero or less stores null, which means no default retention date.
        if (centeraDefaultRetentionPeriodDays > 0)
        {
            // we need to store the retention period as ms
            this.centeraDefaultRetentionPeriod = centeraDefaultRetentionPeriodDays * 24L * 3600L * 1000L;
        }
        else
        {
            this.centeraDefaultRetentionPeriod = null;
        }
    }

    /**
     * @param centeraAddLock  <code>true</code> to apply a write <b>Lock</b> on the nodeRef
     *                        after <b>xam:archive</b> is applied. <b>Default</b>.
     */
    public void setCenteraAddLock(boolean centeraAddLock)
    {
        this.centeraAddLock = centeraAddLock;
    }

    /**
     * @param centeraBackgroundStoreMove <code>true</code> to add the <b>xam:archivePending</b>
     *                                    aspect instead of immediately triggering a store move.
     */
    public void setCenteraBackgroundStoreMove(boolean centeraBackgroundStoreMove)
    {
        this.centeraBackgroundStoreMove = centeraBackgroundStoreMove;
    }

    @Override
    protected void onBootstrap(ApplicationEvent event)
    {
        PropertyCheck.mandatory(this, "policyComponent", policyComponent);
        PropertyCheck.mandatory(this, "nodeService", nodeService);
        PropertyCheck.mandatory(this, "fileFolderService", fileFolderService);
        PropertyCheck.mandatory(this, "lockService", lockService);
        PropertyCheck.mandatory(this, "centeraArchiveStoreName", centeraArchiveStoreName);
        // A blank store name is turned into the standard missing-property failure by passing null.
        if (!PropertyCheck.isValidPropertyString(centeraArchiveStoreName))
        {
            PropertyCheck.mandatory(this, "centeraArchiveStoreName", null);
        }
        PropertyCheck.mandatory(this, "centeraContentStore", centeraContentStore);

        // Binding on the lockable aspect stops an archived node from being unlocked before its
        // retention ends.
        policyComponent.bindClassBehaviour(
                NodeServicePolicies.BeforeRemoveAspectPolicy.QNAME,
                ContentModel.ASPECT_LOCKABLE,
                new JavaBehaviour(this, "beforeRemoveAspectLockable", Behaviour.NotificationFrequency.EVERY_EVENT));

        policyComponent.bindClassBehaviour(
                NodeServicePolicies.BeforeRemoveAspectPolicy.QNAME,
                XAMArchiveModel.ASPECT_ARCHIVE,
                new JavaBehaviour(this, "beforeRemoveAspectArchive", Behaviour.NotificationFrequency.EVERY_EVENT));

        policyComponent.bindClassBehaviour(
                NodeServicePolicies.OnAddAspectPolicy.QNAME,
                XAMArchiveModel.ASPECT_ARCHIVE,
                new JavaBehaviour(this, "onAddAspect", Behaviour.NotificationFrequency.EVERY_EVENT));
        
        policyComponent.bindClassBehaviour(
                NodeServicePolicies.OnUpdatePropertiesPolicy.QNAME,
                XAMArchiveModel.ASPECT_ARCHIVE,
                new JavaBehaviour(this, "onUpdateProperties", Behaviour.NotificationFrequency.EVERY_EVENT));
        
        // Removing the pending aspect is the trigger for the deferred store move.
        policyComponent.bindClassBehaviour(
                NodeServicePolicies.OnRemoveAspectPolicy.QNAME,
                XAMArchiveModel.ASPECT_ARCHIVE_PENDING,
                new JavaBehaviour(this, "onRemoveAspectArchivePending", Behaviour.NotificationFrequency.EVERY_EVENT));
    
        // register to write the base retention period onto a newly created clip
        centeraContentStore.registerFPClipWriter(this);
    }

    @Override
    protected void onShutdown(ApplicationEvent event)
    {
    }

    /**
     * Forbids the base aspect from being removed until after the base retention expiry date
     */
    public void beforeRemoveAspectArchive(NodeRef nodeRef, QName aspectTypeQName)
    {
        beforeRemoveAspect(nodeRef, aspectTypeQName);
    }

    /**
     * Forbids the base aspect from being removed until after the base retention expiry date
     */
    public void beforeRemoveAspectLockable(NodeRef nodeRef, QName aspectTypeQName)
    {
        beforeRemoveAspect(nodeRef, aspectTypeQName);
    }
    
    /**
     * Moves a node that is pending archiving over into the store specified by
     * {@link #setCenteraArchiveStoreName(String)}.  If no such store is configured,
     * the pending aspect will simply be removed and the content will stay put.
     */
    public void onRemoveAspectArchivePending(NodeRef nodeRef, QName aspectTypeQName)
    {
        // The existing dates are copied as they are and may be null. No new dates are made here.
        Map<QName, Serializable> props = nodeService.getProperties(nodeRef);

        Map<QName, Serializable> retentionProps = new HashMap<QName, Serializable>(5);
        Date dateArchivedExisting = (Date) props.get(XAMArchiveModel.PROP_DATE_ARCHIVED);
        Date retainUntilExisting = (Date) props.get(XAMArchiveModel.PROP_RETAIN_UNTIL);

        retentionProps.put(XAMArchiveModel.PROP_DATE_ARCHIVED, dateArchivedExisting);
        retentionProps.put(XAMArchiveModel.PROP_RETAIN_UNTIL, retainUntilExisting);
        
        // set the store name
        addAspectRecursive(nodeRef, retentionProps, true);
    }

    public void beforeRemoveAspect(NodeRef nodeRef, QName aspectTypeQName)
    {
        // the system user is allowed to unlock anything
        if (AuthenticationUtil.isRunAsUserTheSystemUser())
        {
            return;
        }
        Date retainUntil = (Date) nodeService.getProperty(nodeRef, XAMArchiveModel.PROP_RETAIN_UNTIL);
        // A retention date equal to now still blocks removal. Only the system user bypasses the
        // check.
        if (retainUntil != null && retainUntil.getTime() >= System.currentTimeMillis())
        {
            throw new AccessDeniedException(
                    "Users are not allowed to unlock or unarchive archived items until after expiry.");
        }
    }
    
    public void onAddAspect(NodeRef nodeRef, QName aspectTypeQName)
    {
        // Disable behaviour whilst we add retention properties
        behaviourFilter.disableBehaviour(XAMArchiveModel.ASPECT_ARCHIVE);
        try
        {
            // make the archive date
            Date dateArchived = new Date();
            long now = System.currentTimeMillis();
            // Until the days setter is called, the period is 0 rather than null, so a new
            // retainUntil equals the archiving time. After the setter receives zero or less, no
            // default date is made.
            Date retainUntil = (centeraDefaultRetentionPeriod == null) ? null : new Date(now + centeraDefaultRetentionPeriod);

            Map<QName, Serializable> retentionProps = new HashMap<QName, Serializable>(5);
            boolean setProps = false;
            Map<QName, Serializable> props = nodeService.getProperties(nodeRef);
            Date dateArchivedExisting = (Date) props.get(XAMArchiveModel.PROP_DATE_ARCHIVED);
            // Dates already present are kept and never replaced by new ones. Properties are
            // written only if something new was added.
            if (dateArchivedExisting == null)
            {
                retentionProps.put(XAMArchiveModel.PROP_DATE_ARCHIVED, dateArchived);
                setProps = true;
            }
            else
            {
                // it is already set
                retentionProps.put(XAMArchiveModel.PROP_DATE_ARCHIVED, dateArchivedExisting);
            }
            Date retainUntilExisting = (Date) props.get(XAMArchiveModel.PROP_RETAIN_UNTIL);
            if (retainUntilExisting == null)
            {
                if (retainUntil != null)
                {
                    retentionProps.put(XAMArchiveModel.PROP_RETAIN_UNTIL, retainUntil);
                    setProps = true;
                }
            }
            else
            {
                // it is already set
                retentionProps.put(XAMArchiveModel.PROP_RETAIN_UNTIL, retainUntilExisting);
            }
            // The map still goes to the recursive step even when nothing was written, so
            // descendants receive the existing dates.
            if (setProps)
            {
                // set the properties
                nodeService.addProperties(nodeRef, retentionProps);
            }
    
            // set the store name and lock upwards
            addAspectRecursive(nodeRef, retentionProps, false);
            
        }
        finally
        {
            behaviourFilter.enableBehaviour(XAMArchiveModel.ASPECT_ARCHIVE);
        }
    }
    
    public void onUpdateProperties(NodeRef nodeRef, Map<QName, Serializable> before, Map<QName, Serializable> after)
    {
        // make sure that this isn't a system file
        QName nodeTypeQName = nodeService.getType(nodeRef);
        // Unlike addAspectRecursive, system folders and invalid types are only logged and skipped
        // here, not rejected.
        FileFolderServiceType nodeType = fileFolderService.getType(nodeTypeQName);
        switch (nodeType)
        {
            case SYSTEM_FOLDER:
            case INVALID:
                logger.warn("Unsupported node type " + nodeTypeQName + " with centera properties: " + nodeRef);
                return;
        }
        Date retainUntilBefore = (Date) before.get(XAMArchiveModel.PROP_RETAIN_UNTIL);
        Date retainUntilAfter = (Date) after.get(XAMArchiveModel.PROP_RETAIN_UNTIL);
        
        if (logger.isDebugEnabled())
        {
            logger.debug("Retention dates being set from " + retainUntilBefore + " to " + retainUntilAfter);
        }
        
        // These rules hold. Retention can never be removed or moved earlier, and an unchanged
        // value is a no-op. Only a first value, or a later date, goes on to the folder or clip
        // handling below.
        if (retainUntilBefore == null && retainUntilAfter == null)
        {
            // neither exist
            return;
        }
        else if (retainUntilBefore != null && retainUntilAfter == null)
        {
            // we have been asked to remove the property
            throw AlfrescoRuntimeException.create("centera.archive.msg.retention.noRemove");
        }
        else if (retainUntilBefore != null && retainUntilAfter.compareTo(retainUntilBefore) < 0)
        {
            // we have been asked to downgrade the property
            throw AlfrescoRuntimeException.create("centera.archive.msg.retention.noDowngrade");
        }
        else if (retainUntilBefore != null && retainUntilAfter.compareTo(retainUntilBefore) == 0)
        {
            // the property didn't actually change
            return;
        }
        
        // the property is going to be set - make sure it gets set on any underlying content and
        // forward it to any descendants
        
        if (nodeType == FileFolderServiceType.FOLDER)
        {
            // put the new retention date on all the child nodes.  The behaviour needs to be disabled
            // otherwise we will get into an infinite recursion
            behaviourFilter.disableBehaviour(XAMArchiveModel.ASPECT_ARCHIVE);
            try
            {
                setRetentionDateRecursive(nodeRef, retainUntilAfter);
            }
            finally
            {
                behaviourFilter.enableBehaviour(XAMArchiveModel.ASPECT_ARCHIVE);
            }
            // done
            return;
        }
        
        /*
         * We now know we need to operate on the underlying ClipID.  We start by
         * checking that the content data is present
         */
        // the content data is taken from the properties after the update, the content whose clip
        // gets the retention
        ContentData contentData = (ContentData) after.get(ContentModel.PROP_CONTENT);
        if (contentData == null)
        {
            // there is no content to change
            return;
        }
        
        /*
         * We now know that we are working with a file and that it has a ContentData object
         * assigned.  In this case, we can only open the file to read if it is a Centera file.
         * We could write to any file, but the modification of a clip for non-Centera content
         * would render the Node inaccessible.
         */
        String contentUrl = contentData.getContentUrl();
        // The UNKNOWN_ID placeholder also passes the prefix test, so it has to be checked
        // separately after it.
        if (contentUrl == null || !(contentUrl.startsWith(CenteraContentStore.CENTERA_STORE_PROTOCOL) || contentUrl.startsWith(CenteraContentStore.OLD_XAM_STORE_PROTOCOL)))
        {
            // it is not a Centera file
            return;
        }
        // there is a possibility of empty URLs forcing this value while content is being created
        else if (contentUrl.startsWith(CenteraContentWriter.UNKNOWN_ID))
        {
            // this doesn't matter; it is an empty piece of content
            return;
        }
        // the ClipID is embedded within the URL
        ContentReader reader = fileFolderService.getReader(nodeRef);
        // Only a Centera reader can open the underlying clip. Any other reader means there is
        // nothing to change.
        if (reader == null || !(reader instanceof CenteraContentReader))
        {
            // There is no content there
            return;
        }

        // let's go ahead and make the ClipID change
        CenteraContentReader centeraReader = (CenteraContentReader) reader;
        FPClip clip = null;
        String clipID = null;
        try
        {
            // The clip is opened before its retention is changed and is always closed in the
            // finally block below.
            clip = centeraReader.openFPClipInMode(FPLibraryConstants.FP_OPEN_ASTREE);
            
            // set the retention dates
            setRetainUntil(clip, retainUntilAfter);
    
            // commit the clip
            clipID = clip.Write();
            // check to see if the ClipID has changed
            String oldClipID = centeraReader.getClipID();
            if (!oldClipID.equals(clipID))
            {
                // do the URL update
                contentData = new ContentData(
                        "centera://" + clipID,
                        contentData.getMimetype(),
                        contentData.getSize(),
                        contentData.getEncoding());
                // set it on the noderef without triggering the NodeService policies
                behaviourFilter.disableBehaviour(nodeRef, XAMArchiveModel.ASPECT_ARCHIVE);
                try
                {
                    if (logger.isDebugEnabled())
                    {
                        logger.debug(
                                "ClipID changed on commit.  Resetting content URL: " +
                                "\n   Old ClipID: " + oldClipID +
                                "\n   New ClipID: " + clipID +
                                "\n   Old URL:  " + contentUrl +
                                "\n   New URL:  " + contentData.getContentUrl());
                    }
                    nodeService.setProperty(nodeRef, ContentModel.PROP_CONTENT, contentData);
                }
                finally
                {
                    behaviourFilter.enableBehaviour(nodeRef, XAMArchiveModel.ASPECT_ARCHIVE);
                }
            }
        }
        catch (FPLibraryException e)
        {
            // Library failures surface as a runtime exception, which fails the property update.
            throw new AlfrescoRuntimeException("Failed to open centera FPCLip: " + centeraReader, e);
        }
        finally
        {
            if (clip != null)
            {
                // Close failures are logged rather than thrown, so they cannot hide an earlier
                // exception or undo a successful update.
                try { clip.Close(); } catch (Throwable ee) { logger.error(ee); }
            }
        }
    }
    
    private void setRetentionDateRecursive(NodeRef parentNodeRef, Date retainUntil)
    {
        List<FileInfo> children = fileFolderService.list(parentNodeRef);
        for (FileInfo child : children)
        {
            // Links are skipped so that retention does not reach nodes outside this folder's own
            // children.
            if (child.isLink())
            {
                // ignore
                continue;
            }
            NodeRef childNodeRef = child.getNodeRef();

            // The properties are captured before the write so that the manual call sees the real
            // transition. A removal or downgrade on any child throws and stops the whole walk.
            Map<QName, Serializable> before = nodeService.getProperties(childNodeRef);

            // Trigger the update.  This in turn will trigger onUpdateProperties, so we can defer
            // the checks to that method's logic.  If one has changed, we get a node event that
            // we currently ignore.
            nodeService.setProperty(childNodeRef, XAMArchiveModel.PROP_RETAIN_UNTIL, retainUntil);

            Map<QName, Serializable> after = nodeService.getProperties(childNodeRef);

            // Manually invoke the behaviour.  Without this, it wouldn't get called for disabled behaviours.
            onUpdateProperties(childNodeRef, before, after);
        }
    }
        
    /**
     * This walk uses forceNow = true only when it is reached from removal of the pending aspect.
     * In that case the store move happens immediately whatever the background setting is.
     * Otherwise, with background moves on, a file only gets the pending aspect. Removing that
     * aspect later comes back here.
     */
    private void addAspectRecursive(NodeRef nodeRef, Map<QName, Serializable> retentionProps, boolean forceNow)
    {
        if (!nodeService.exists(nodeRef))
        {
            // gone
            return;
        }
        if (logger.isDebugEnabled())
        {
            logger.debug("Setting store name property to '" + centeraArchiveStoreName + "' on node " + nodeRef);
        }
        // only do the following on files
        boolean isFile = false;
        QName type = nodeService.getType(nodeRef);
        FileFolderServiceType fileFolderType = fileFolderService.getType(type);
        switch (fileFolderType)
        {
            // Only FOLDER reaches the child walk. FILE is marked here, and every other type is
            // rejected.
            case SYSTEM_FOLDER:
            case INVALID:
                throw new RuntimeException("centera:archived can only be used with files and folders.");
            case FILE:
                isFile = true;
        }
        
        // are we to move the content in the background or now
        if (isFile)
        {
            // set the store name for the archive
            if (centeraArchiveStoreName != null)
            {
                // Adding the store selector with the store name is what moves the content. The
                // retention dates travel in the same property map.
                if (forceNow || !centeraBackgroundStoreMove)
                {
                    Map<QName, Serializable> storeProps = new HashMap<QName, Serializable>(retentionProps);
                    storeProps.put(ContentModel.PROP_STORE_NAME, centeraArchiveStoreName);
                    nodeService.addAspect(nodeRef, ContentModel.ASPECT_STORE_SELECTOR, storeProps);
                }
                else
                {
                    nodeService.addAspect(nodeRef, XAMArchiveModel.ASPECT_ARCHIVE_PENDING, null);
                }
            }
        }
        else
        {
            List<FileInfo> children = fileFolderService.list(nodeRef);
            for (FileInfo child : children)
            {
                // Links are skipped for the same reason in the archive walk.
                if (child.isLink())
                {
                    // ignore
                    continue;
                }
                NodeRef childNodeRef = child.getNodeRef();
                // check
                if (nodeService.hasAspect(childNodeRef, XAMArchiveModel.ASPECT_ARCHIVE))
                {
                    // this will have done the job
                    continue;
                }
                // manually add the aspect - this will force the add back to the store name property
                nodeService.addAspect(childNodeRef, XAMArchiveModel.ASPECT_ARCHIVE, retentionProps);
                
                // add the store name aspect to all descendants
                addAspectRecursive(childNodeRef, retentionProps, false);
            }
        }
        
        // we might need to add the locks regardless of whether we're dealing with files or folders
        if (centeraAddLock && !lockService.getLockStatus(nodeRef).equals(LockStatus.LOCKED))
        {
            lockService.lock(nodeRef, LockType.WRITE_LOCK);
        }
    }
    
    /**
     * Sets the base retention duration.  If the duration is not greater than the
     * current base retention duration, the clip's retention is left unchanged.
     * 
     * @throws FPLibraryException
     */
    private void setRetainUntil(FPClip clip, Date retainUntil) throws FPLibraryException
    {
        // Both arguments are required. The creation-time path in fpClipCreated guards the date
        // against null before calling.
        ParameterCheck.mandatory("clip", clip);
        ParameterCheck.mandatory("retainUntil", retainUntil);
        
        // calculate the duration we want to apply
        long now = System.currentTimeMillis();
        long retentionDuration = retainUntil.getTime() - now;
        
        // we need to get the base lineage retention period that was set at clip creation
        try
        {
            // The "modified-date" attribute of the first child tag stands in for the clip creation
            // time. Both tags are closed once the value has been read.
            FPTag topTag = clip.getTopTag();
            FPTag tag = topTag.getFirstChild();
            // use the modified-date attribute as the clip creation time
            Long clipCreationTime = tag.getLongAttribute(CenteraContentStore.CENTERA_MODIFIED_DATE);
            tag.Close();
            topTag.Close();
            
            // yes - we have the clip creation date
            if (clipCreationTime != null)
            {
                // the retention is measured from the clip's date, so subtract that
                // from the required retention date
                retentionDuration = retainUntil.getTime() - clipCreationTime;
            }
        }
        catch (FPLibraryException e)
        {
            // Any library failure while reading the tag is reported under this message key.
            throw AlfrescoRuntimeException.create("centera.archive.msg.creationtime.error");
        }
        
        /*
         * Check the base lineage retention period:
         *   - cannot go less than it currently is
         */
        try
        {
            long currentRetentionDuration = clip.getRetentionPeriod();
            // The clip reports its retention period in seconds while retentionDuration is in
            // milliseconds, so the current value is scaled up before comparing. The period is only
            // ever raised: a shorter or equal request leaves the clip alone. For example, a
            // current period of 864,000 s (10 days) against a request of 432,000,000 ms (5 days)
            // changes nothing.
            if (retentionDuration > (currentRetentionDuration * 1000))
            {
                // The division truncates, so any sub-second remainder of the requested duration is
                // dropped.
                clip.setRetentionPeriod(retentionDuration / 1000);
            }
        }
        catch (FPLibraryException e)
        {
            // there is no base retention on the clip
            throw AlfrescoRuntimeException.create("centera.archive.msg.retention.error");
        }
        if (logger.isDebugEnabled())
        {
            logger.debug(
                    "Set base retention period: " +
                    "\n   Period (ms): " + retentionDuration);
        }
    }

    /*
     * CenteraFPClipWriter IMPLEMENTATION
     */

    /**
     * Write the current value of the <b>xam:retainUntil</b> property
     * into the Clip as a base retention period.
     */
    public void fpClipCreated(NodeRef nodeRef, FPClip clip) throws FPLibraryException
    {
        // If no retainUntil is set, the new clip is left without a base retention period.
        Date retainUntil = (Date) nodeService.getProperty(nodeRef, XAMArchiveModel.PROP_RETAIN_UNTIL);
        if (retainUntil != null)
        {
            setRetainUntil(clip, retainUntil);
        }
        else
        {
            if (logger.isDebugEnabled())
            {
                logger.debug("No centera:retainUntil value present: " + nodeRef);
            }
        }
    }

    /**
     * Nothing is needed once the clip is closed. Retention is written only at creation.
     */
    public void fpClipClosed(NodeRef nodeRef, FPClip clip, String clipID) throws FPLibraryException
    {
    }
}
