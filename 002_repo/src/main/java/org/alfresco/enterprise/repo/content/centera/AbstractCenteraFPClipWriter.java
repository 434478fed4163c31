package org.alfresco.enterprise.repo.content.centera;

import com.garvonor.fplibrary.FPClip;
import com.garvonor.fplibrary.FPLibraryException;

import org.alfresco.service.cmr.repository.NodeRef;
import org.alfresco.util.PropertyCheck;
import org.springframework.context.ApplicationEvent;
import org.springframework.extensions.surf.util.AbstractLifecycleBean;

/**
 * This is a template class for a bean that intends to register with the
 * {@link CenteraContentStore} and receive callback notifications during the
 * creation of each {@link FPClip centera clip}.
 * <p>
 * Note that there is no guarantee that the {@link #fpClipCreated(NodeRef, FPClip)
 * callback} will only be called once per node instance, as it can be used for
 * handling updates, checkins, etc.
 *
 */
public class AbstractCenteraFPClipWriter extends AbstractLifecycleBean implements CenteraContentStore.CenteraFPClipWriter
{
    private CenteraContentStore centeraContentStore;

    public AbstractCenteraFPClipWriter()
    {
    }

    @Override
    protected void onBootstrap(ApplicationEvent event)
    {
        // The store must be set before bootstrap, or startup fails here.
        PropertyCheck.mandatory(this, "centeraContentStore", centeraContentStore);
        // The store appends writers to its list without checking for duplicates, so each bootstrap
        // adds this bean again.
        centeraContentStore.registerFPClipWriter(this);
    }

    /**
     * Nothing is unregistered on shutdown.
     */
    @Override
    protected void onShutdown(ApplicationEvent event)
    {
    }

    /**
     * By default, this method doesn't do anything.
     */
    public void fpClipCreated(NodeRef nodeRef, FPClip fpClip) throws FPLibraryException
    {
    }

    /**
     * By default, this method doesn't do anything.
     */
    public void fpClipClosed(NodeRef nodeRef, FPClip fpClip, String clipId) throws FPLibraryException
    {
    }

    /**
     * @param centeraContentStore   the centera content store to which this bean will be registered
     */
    public void setCenteraContentStore(CenteraContentStore centeraContentStore)
    {
        this.centeraContentStore = centeraContentStore;
    }
}
