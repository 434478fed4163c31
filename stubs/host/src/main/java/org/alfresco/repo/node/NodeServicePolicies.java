// Stand-in for the host content repository's API, written from its callers.
package org.alfresco.repo.node;

import java.io.Serializable;
import java.util.Map;

import org.alfresco.service.cmr.repository.NodeRef;
import org.alfresco.service.namespace.NamespaceService;
import org.alfresco.service.namespace.QName;

/**
 * These policy interfaces extend nothing, unlike the repository's, where each extends ClassPolicy.
 */
public interface NodeServicePolicies
{
    interface OnAddAspectPolicy
    {
        QName QNAME = QName.createQName(NamespaceService.SYSTEM_MODEL_1_0_URI, "onAddAspect");

        void onAddAspect(NodeRef nodeRef, QName aspectTypeQName);
    }

    interface BeforeRemoveAspectPolicy
    {
        QName QNAME = QName.createQName(NamespaceService.SYSTEM_MODEL_1_0_URI, "beforeRemoveAspect");

        void beforeRemoveAspect(NodeRef nodeRef, QName aspectTypeQName);
    }

    interface OnRemoveAspectPolicy
    {
        QName QNAME = QName.createQName(NamespaceService.SYSTEM_MODEL_1_0_URI, "onRemoveAspect");

        void onRemoveAspect(NodeRef nodeRef, QName aspectTypeQName);
    }

    interface OnUpdatePropertiesPolicy
    {
        QName QNAME = QName.createQName(NamespaceService.SYSTEM_MODEL_1_0_URI, "onUpdateProperties");

        void onUpdateProperties(NodeRef nodeRef, Map<QName, Serializable> before, Map<QName, Serializable> after);
    }
}
