// Stand-in for the host content repository's API, written from its callers.
package org.alfresco.repo.policy;

import org.alfresco.service.namespace.QName;

public interface PolicyComponent
{
    /**
     * Binds the behaviour to the policy for nodes of the class (a type or an aspect).
     */
    void bindClassBehaviour(QName policy, QName classRef, Behaviour behaviour);
}
