// Stand-in for the host content repository's node service, written from its callers.
package stubs.host;

import java.io.Serializable;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Date;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;

import org.alfresco.error.AlfrescoRuntimeException;
import org.alfresco.model.ContentModel;
import org.alfresco.repo.node.NodeServicePolicies;
import org.alfresco.repo.policy.Behaviour;
import org.alfresco.service.cmr.repository.NodeRef;
import org.alfresco.service.cmr.repository.NodeService;
import org.alfresco.service.cmr.repository.Path;
import org.alfresco.service.cmr.repository.StoreRef;
import org.alfresco.service.namespace.NamespaceService;
import org.alfresco.service.namespace.QName;

/**
 * Nodes in memory. Changes fire the behaviours bound to the node's classes unless the filter
 * disables them; when a behaviour throws, what that call changed is put back and the exception
 * passes on, as a rolled-back transaction would leave it. One lock guards every call.
 */
public class HostNodeService implements NodeService
{
    private static final QName TYPE_ROOT = QName.createQName(NamespaceService.SYSTEM_MODEL_1_0_URI, "root");

    private static final class Node
    {
        final QName type;
        final NodeRef parent;
        final Set<QName> aspects;
        final Map<QName, Serializable> properties;

        Node(QName type, NodeRef parent, Set<QName> aspects, Map<QName, Serializable> properties)
        {
            this.type = type;
            this.parent = parent;
            this.aspects = aspects;
            this.properties = properties;
        }

        Node copy()
        {
            return new Node(type, parent, new LinkedHashSet<QName>(aspects), new HashMap<QName, Serializable>(properties));
        }
    }

    private final Map<NodeRef, Node> nodes = new LinkedHashMap<NodeRef, Node>();
    private final Map<StoreRef, NodeRef> roots = new HashMap<StoreRef, NodeRef>();
    /** One map a running call (nested when behaviours call in): each node it touched as it was before, null if new. */
    private final Deque<Map<NodeRef, Node>> undo = new ArrayDeque<Map<NodeRef, Node>>();
    private HostPolicyComponent policyComponent;
    private HostBehaviourFilter behaviourFilter;

    public void setPolicyComponent(HostPolicyComponent policyComponent)
    {
        this.policyComponent = policyComponent;
    }

    public void setBehaviourFilter(HostBehaviourFilter behaviourFilter)
    {
        this.behaviourFilter = behaviourFilter;
    }

    public synchronized NodeRef getRootNode(StoreRef storeRef)
    {
        return roots.computeIfAbsent(storeRef, s ->
        {
            NodeRef root = new NodeRef(s, UUID.randomUUID().toString());
            nodes.put(root, new Node(TYPE_ROOT, null, new LinkedHashSet<QName>(), new HashMap<QName, Serializable>()));
            return root;
        });
    }

    /**
     * Creates a child node with the properties and cm:created; no policies fire.
     */
    public synchronized NodeRef createNode(NodeRef parentRef, QName type, Map<QName, Serializable> properties)
    {
        node(parentRef);
        NodeRef nodeRef = new NodeRef(parentRef.getStoreRef(), UUID.randomUUID().toString());
        record(nodeRef);
        Map<QName, Serializable> nodeProperties = new HashMap<QName, Serializable>(properties);
        nodeProperties.put(ContentModel.PROP_CREATED, new Date());
        // No behaviours run when a node is created, unlike Alfresco, which fires BeforeCreateNode
        // and OnCreateNode.
        nodes.put(nodeRef, new Node(type, parentRef, new LinkedHashSet<QName>(), nodeProperties));
        return nodeRef;
    }

    /**
     * @return the child nodes in the order they were created
     */
    public synchronized List<NodeRef> getChildren(NodeRef parentRef)
    {
        node(parentRef);
        List<NodeRef> children = new ArrayList<NodeRef>();
        nodes.forEach((nodeRef, node) ->
        {
            if (parentRef.equals(node.parent))
            {
                children.add(nodeRef);
            }
        });
        return children;
    }

    /**
     * @return every node, roots included, in the order they were created
     */
    public synchronized List<NodeRef> getNodes()
    {
        return List.copyOf(nodes.keySet());
    }

    public synchronized boolean exists(NodeRef nodeRef)
    {
        return nodes.containsKey(nodeRef);
    }

    public synchronized QName getType(NodeRef nodeRef)
    {
        return node(nodeRef).type;
    }

    /**
     * @return the path from below the root to the node, each element cm:&lt;name&gt;
     */
    public synchronized Path getPath(NodeRef nodeRef)
    {
        List<QName> elements = new ArrayList<QName>();
        for (Node node = node(nodeRef); node.parent != null; nodeRef = node.parent, node = node(nodeRef))
        {
            Serializable name = node.properties.get(ContentModel.PROP_NAME);
            elements.add(0, QName.createQName(NamespaceService.CONTENT_MODEL_1_0_URI, name == null ? nodeRef.getId() : name.toString()));
        }
        return new Path(elements);
    }

    public synchronized Map<QName, Serializable> getProperties(NodeRef nodeRef)
    {
        return new HashMap<QName, Serializable>(node(nodeRef).properties);
    }

    public synchronized Serializable getProperty(NodeRef nodeRef, QName qname)
    {
        return node(nodeRef).properties.get(qname);
    }

    public synchronized void setProperty(NodeRef nodeRef, QName qname, Serializable value)
    {
        update(nodeRef, node -> node.properties.put(qname, value), null);
    }

    public synchronized void addProperties(NodeRef nodeRef, Map<QName, Serializable> properties)
    {
        update(nodeRef, node -> node.properties.putAll(properties), null);
    }

    /**
     * Fires OnUpdateProperties when the properties change, then OnAddAspect when the aspect is new.
     */
    public synchronized void addAspect(NodeRef nodeRef, QName aspectTypeQName, Map<QName, Serializable> aspectProperties)
    {
        // BeforeAddAspect is never fired by this stub, though Alfresco invokes it before an aspect
        // is added.
        boolean isNew = !node(nodeRef).aspects.contains(aspectTypeQName);
        update(nodeRef, node ->
        {
            node.aspects.add(aspectTypeQName);
            if (aspectProperties != null)
            {
                node.properties.putAll(aspectProperties);
            }
        }, isNew ? aspectTypeQName : null);
    }

    /**
     * Removes the aspect (its properties stay) between BeforeRemoveAspect and OnRemoveAspect.
     */
    public synchronized void removeAspect(NodeRef nodeRef, QName aspectTypeQName)
    {
        if (!node(nodeRef).aspects.contains(aspectTypeQName))
        {
            return;
        }
        inCall(() ->
        {
            invoke(NodeServicePolicies.BeforeRemoveAspectPolicy.QNAME, nodeRef, List.of(aspectTypeQName), nodeRef, aspectTypeQName);
            // Alfresco also strips the properties that the aspect defines when the aspect is
            // removed; this stub keeps them on the node.
            touch(nodeRef).aspects.remove(aspectTypeQName);
            invoke(NodeServicePolicies.OnRemoveAspectPolicy.QNAME, nodeRef, List.of(aspectTypeQName), nodeRef, aspectTypeQName);
        });
    }

    public synchronized boolean hasAspect(NodeRef nodeRef, QName aspectTypeQName)
    {
        return node(nodeRef).aspects.contains(aspectTypeQName);
    }

    public synchronized void deleteNode(NodeRef nodeRef)
    {
        // No behaviours fire on delete here, unlike Alfresco, which invokes BeforeDeleteNode and
        // OnDeleteNode.
        if (roots.containsValue(nodeRef))
        {
            throw new AlfrescoRuntimeException("A store's root node cannot be deleted: " + nodeRef);
        }
        for (NodeRef child : getChildren(nodeRef))
        {
            deleteNode(child);
        }
        touch(nodeRef);
        nodes.remove(nodeRef);
    }

    private Node node(NodeRef nodeRef)
    {
        Node node = nodes.get(nodeRef);
        if (node == null)
        {
            throw new AlfrescoRuntimeException("Node does not exist: " + nodeRef);
        }
        return node;
    }

    /**
     * Notes the node as it is now in every running call that has not noted it yet.
     */
    private void record(NodeRef nodeRef)
    {
        Node node = nodes.get(nodeRef);
        for (Map<NodeRef, Node> before : undo)
        {
            if (!before.containsKey(nodeRef))
            {
                before.put(nodeRef, node == null ? null : node.copy());
            }
        }
    }

    private Node touch(NodeRef nodeRef)
    {
        Node node = node(nodeRef);
        record(nodeRef);
        return node;
    }

    private void inCall(Runnable work)
    {
        undo.push(new HashMap<NodeRef, Node>());
        try
        {
            work.run();
        }
        catch (RuntimeException | Error e)
        {
            undo.peek().forEach((nodeRef, before) ->
            {
                if (before == null)
                {
                    nodes.remove(nodeRef);
                }
                else
                {
                    nodes.put(nodeRef, before);
                }
            });
            throw e;
        }
        finally
        {
            undo.pop();
        }
    }

    private void update(NodeRef nodeRef, Consumer<Node> change, QName addedAspect)
    {
        inCall(() ->
        {
            Node node = touch(nodeRef);
            Map<QName, Serializable> before = new HashMap<QName, Serializable>(node.properties);
            change.accept(node);
            if (!before.equals(node.properties))
            {
                List<QName> classes = new ArrayList<QName>(node.aspects);
                classes.add(0, node.type);
                invoke(NodeServicePolicies.OnUpdatePropertiesPolicy.QNAME, nodeRef, classes, nodeRef, before, new HashMap<QName, Serializable>(node.properties));
            }
            if (addedAspect != null)
            {
                invoke(NodeServicePolicies.OnAddAspectPolicy.QNAME, nodeRef, List.of(addedAspect), nodeRef, addedAspect);
            }
        });
    }

    private void invoke(QName policy, NodeRef nodeRef, List<QName> classes, Object... args)
    {
        for (QName className : classes)
        {
            for (Behaviour behaviour : policyComponent.getBehaviours(policy, className))
            {
                if (behaviourFilter.isEnabled(nodeRef, className))
                {
                    // Every behaviour runs at once here, whatever its notification frequency;
                    // Alfresco holds back TRANSACTION_COMMIT behaviours until the transaction
                    // commits.
                    behaviour.invoke(args);
                }
            }
        }
    }
}
