// Stand-in for the host content repository's API, written from its callers.
package org.alfresco.repo.policy;

import org.alfresco.service.cmr.repository.NodeRef;
import org.alfresco.service.namespace.QName;

/**
 * Disables behaviours bound to a class, everywhere or on one node, for the calling thread.
 * Nested disable and enable calls pair up.
 */
public interface BehaviourFilter
{
    void disableBehaviour(QName className);

    void enableBehaviour(QName className);

    void disableBehaviour(NodeRef nodeRef, QName className);

    void enableBehaviour(NodeRef nodeRef, QName className);
}
