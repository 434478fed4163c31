// Stand-in for the host content repository's behaviour filter, written from its callers.
package stubs.host;

import java.util.HashMap;
import java.util.Map;

import org.alfresco.repo.policy.BehaviourFilter;
import org.alfresco.service.cmr.repository.NodeRef;
import org.alfresco.service.namespace.QName;
import org.alfresco.util.Pair;

/**
 * Counts, per thread, how often a class (or a class on a node) has been disabled and not yet enabled.
 */
public class HostBehaviourFilter implements BehaviourFilter
{
    private final ThreadLocal<Map<Object, Integer>> disabled = ThreadLocal.withInitial(HashMap::new);

    public void disableBehaviour(QName className)
    {
        disable(className);
    }

    public void enableBehaviour(QName className)
    {
        enable(className);
    }

    public void disableBehaviour(NodeRef nodeRef, QName className)
    {
        disable(new Pair<NodeRef, QName>(nodeRef, className));
    }

    public void enableBehaviour(NodeRef nodeRef, QName className)
    {
        enable(new Pair<NodeRef, QName>(nodeRef, className));
    }

    public boolean isEnabled(NodeRef nodeRef, QName className)
    {
        Map<Object, Integer> counts = disabled.get();
        return !counts.containsKey(className) && !counts.containsKey(new Pair<NodeRef, QName>(nodeRef, className));
    }

    private void disable(Object key)
    {
        disabled.get().merge(key, 1, Integer::sum);
    }

    private void enable(Object key)
    {
        disabled.get().computeIfPresent(key, (k, count) -> count > 1 ? count - 1 : null);
    }
}
