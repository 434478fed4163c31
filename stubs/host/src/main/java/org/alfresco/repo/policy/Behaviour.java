// Stand-in for the host content repository's API, written from its callers.
package org.alfresco.repo.policy;

public interface Behaviour
{
    enum NotificationFrequency
    {
        EVERY_EVENT
    }

    /**
     * Runs the behaviour with the policy's arguments.
     */
    void invoke(Object... args);
}
