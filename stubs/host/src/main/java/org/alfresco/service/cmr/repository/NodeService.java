// Stand-in for the host content repository's API, written from its callers.
package org.alfresco.service.cmr.repository;

import java.io.Serializable;
import java.util.Map;

import org.alfresco.service.namespace.QName;

public interface NodeService
{
    NodeRef getRootNode(StoreRef storeRef);

    boolean exists(NodeRef nodeRef);

    QName getType(NodeRef nodeRef);

    Path getPath(NodeRef nodeRef);

    /**
     * @return a copy of the node's properties
     */
    Map<QName, Serializable> getProperties(NodeRef nodeRef);

    Serializable getProperty(NodeRef nodeRef, QName qname);

    void setProperty(NodeRef nodeRef, QName qname, Serializable value);

    void addProperties(NodeRef nodeRef, Map<QName, Serializable> properties);

    /**
     * @param aspectProperties properties to set with the aspect, or null
     */
    void addAspect(NodeRef nodeRef, QName aspectTypeQName, Map<QName, Serializable> aspectProperties);

    void removeAspect(NodeRef nodeRef, QName aspectTypeQName);

    boolean hasAspect(NodeRef nodeRef, QName aspectTypeQName);

    /**
     * Deletes the node with its descendants.
     */
    void deleteNode(NodeRef nodeRef);
}
