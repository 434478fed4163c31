// Stand-in for the host content repository's API, written from its callers.
package org.alfresco.repo.policy;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;

import org.alfresco.error.AlfrescoRuntimeException;

/**
 * Calls the public method of the given name on the instance, with the policy's arguments.
 */
public class JavaBehaviour implements Behaviour
{
    private final Object instance;
    private final String methodName;

    /**
     * The frequency argument is ignored in this stub; with EVERY_EVENT as the only value, invoke
     * runs on each call, as the host does for every-event behaviours.
     */
    public JavaBehaviour(Object instance, String methodName, NotificationFrequency frequency)
    {
        if (Arrays.stream(instance.getClass().getMethods()).noneMatch(m -> m.getName().equals(methodName)))
        {
            throw new AlfrescoRuntimeException("No public method " + methodName + " on " + instance.getClass().getName());
        }
        this.instance = instance;
        this.methodName = methodName;
    }

    public void invoke(Object... args)
    {
        Method method = Arrays.stream(instance.getClass().getMethods())
                .filter(m -> m.getName().equals(methodName) && m.getParameterCount() == args.length)
                .findFirst()
                .orElseThrow(() -> new AlfrescoRuntimeException("No public method " + methodName + " with " + args.length + " parameters on " + instance.getClass().getName()));
        try
        {
            method.invoke(instance, args);
        }
        catch (InvocationTargetException e)
        {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException re)
            {
                throw re;
            }
            if (cause instanceof Error err)
            {
                throw err;
            }
            throw new AlfrescoRuntimeException("Behaviour " + this + " failed", cause);
        }
        catch (IllegalAccessException e)
        {
            throw new AlfrescoRuntimeException("Behaviour " + this + " cannot be called", e);
        }
    }

    @Override
    public String toString()
    {
        return "JavaBehaviour[" + instance.getClass().getName() + "." + methodName + "]";
    }
}
