// Stand-in for the host content repository's policy component, written from its callers.
package stubs.host;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.alfresco.repo.policy.Behaviour;
import org.alfresco.repo.policy.PolicyComponent;
import org.alfresco.service.namespace.QName;

public class HostPolicyComponent implements PolicyComponent
{
    private final Map<List<QName>, List<Behaviour>> bindings = new ConcurrentHashMap<List<QName>, List<Behaviour>>();

    public void bindClassBehaviour(QName policy, QName classRef, Behaviour behaviour)
    {
        bindings.computeIfAbsent(List.of(policy, classRef), k -> new CopyOnWriteArrayList<Behaviour>()).add(behaviour);
    }

    public List<Behaviour> getBehaviours(QName policy, QName classRef)
    {
        // Exact class match only; Alfresco also returns behaviours bound to the class's
        // superclasses.
        return bindings.getOrDefault(List.of(policy, classRef), List.of());
    }
}
