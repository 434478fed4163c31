// Stand-in for the host content repository's API, written from its callers.
package org.springframework.extensions.surf.util;

import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.ApplicationEvent;
import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ApplicationContextEvent;
import org.springframework.context.event.ContextClosedEvent;
import org.springframework.context.event.ContextRefreshedEvent;

/**
 * Calls onBootstrap when the bean's own context is refreshed and onShutdown when it is closed;
 * events of other contexts are ignored.
 */
public abstract class AbstractLifecycleBean implements ApplicationListener<ApplicationContextEvent>, ApplicationContextAware
{
    private ApplicationContext applicationContext;

    @Override
    public void setApplicationContext(ApplicationContext applicationContext)
    {
        this.applicationContext = applicationContext;
    }

    @Override
    public void onApplicationEvent(ApplicationContextEvent event)
    {
        if (event.getApplicationContext() != applicationContext)
        {
            return;
        }
        if (event instanceof ContextRefreshedEvent)
        {
            onBootstrap(event);
        }
        else if (event instanceof ContextClosedEvent)
        {
            onShutdown(event);
        }
    }

    protected abstract void onBootstrap(ApplicationEvent event);

    protected abstract void onShutdown(ApplicationEvent event);
}
