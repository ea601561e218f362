package cern.cmw.util.counter.impl;

import cern.cmw.util.counter.CounterSet;
import cern.cmw.util.counter.ImmutableCounterSet;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class TreeNode implements CounterSet
{
    /**
     * Counter name (or string element).
     */
    private String name;
    /**
     * Child elements in a map of names and their appropriate counter instance.
     */
    private Map<String, TreeNode> children = new HashMap<>();
    /**
     * Mutex for accessing the children map.
     */
    private final Object childrenMutex = new Object();
    /**
     * Counters stored at this node or reached by accumulation.
     */
    private Map<String, Long> counters = new HashMap<>();
    /**
     * Mutex for accessing the counters map.
     */
    private final Object counterMutex = new Object();

    public TreeNode(String name)
    {
        this.name = name;
    }

    public TreeNode newChild(String name, String delimiterRegEx)
    {
        if (name == null)
        {
            throw new IllegalArgumentException("name for the child is null");
        }
        // The limit of 2 splits off only the first element, so "a.b.c" gives "a" and "b.c" and the
        // rest is handled one level down.
        String[] nameParts = name.split(delimiterRegEx, 2);
        synchronized (childrenMutex)
        {
            if (nameParts.length == 1)
            {
                // A single-element name always creates a fresh node and replaces any existing
                // child of that name, losing its subtree and values.
                TreeNode child = new TreeNode(name);
                children.put(name, child);
                return child;
            }
            else
            {
                TreeNode element;
                // Missing intermediate nodes are created on the way down, so "a.b" builds "a" if
                // it does not exist yet.
                if (children.containsKey(nameParts[0]))
                {
                    element = children.get(nameParts[0]);
                }
                else
                {
                    element = new TreeNode(nameParts[0]);
                    children.put(nameParts[0], element);
                }
                return element.newChild(nameParts[1], delimiterRegEx);
            }
        }
    }

    public String getName()
    {
        return name;
    }

    public TreeNode searchForElement(String name, String delimiterRegEx)
    {
        if (name == null)
        {
            throw new IllegalArgumentException("name for the counter is null");
        }
        String[] nameParts = name.split(delimiterRegEx, 2);
        // Each level locks only its own children map, and the lock is held while descending, so
        // parent locks are always taken before child locks.
        synchronized (childrenMutex)
        {
            if (nameParts.length == 1)
            {
                return children.get(nameParts[0]);
            }
            else
            {
                if (children.containsKey(nameParts[0]))
                {
                    return children.get(nameParts[0]).searchForElement(nameParts[1], delimiterRegEx);
                }
                else
                {
                    return null;
                }
            }
        }
    }

    /**
     * Implementation of the insertOrReplaceCounter method to be able to implement
     * the moveCounter method.
     * @param fullPath the name and path of the counter
     * @param counter the counter to be inserted or if already exists, replaced
     * @param delimiterRegEx the delimiterRegEx string
     */
    public void insertOrReplaceCounter(String fullPath, TreeNode counter, String delimiterRegEx)
    {
        if (fullPath == null)
        {
            throw new IllegalArgumentException("name for the counter is null");
        }
        String[] nameParts = fullPath.split(delimiterRegEx, 2);
        synchronized (childrenMutex)
        {
            if (nameParts.length == 1)
            {
                // An existing child under the last name is replaced together with its subtree,
                // without accumulating its values.
                children.put(nameParts[0], counter);
            }
            else
            {
                TreeNode element;
                if (children.containsKey(nameParts[0]))
                {
                    element = children.get(nameParts[0]);
                }
                else
                {
                    element = new TreeNode(nameParts[0]);
                    children.put(nameParts[0], element);
                }
                element.insertOrReplaceCounter(nameParts[1], counter, delimiterRegEx);
            }
        }
    }

    /**
     * Implementation of the removeCounter method which removes a counter and accumulates
     * its values to the upper levels in the tree.
     * @param name name of the counter
     * @param delimiterRegEx delimiterRegEx strings
     * @param accumulateCounters if set to true, then removed counters will be accumulated
     */
    public void removeChild(String name, String delimiterRegEx, boolean accumulateCounters)
    {
        if (name == null)
        {
            return;
        }
        String[] nameParts = name.split(delimiterRegEx, 2);
        synchronized (childrenMutex)
        {
            if (nameParts.length == 1)
            {
                // The single-element branch looks up the whole name, which equals nameParts[0]
                // because the split found no delimiter.
                if (children.containsKey(name))
                {
                    if(accumulateCounters)
                    {
                        // The parent counter lock is held while the removed subtree is summed into
                        // this node's map, so concurrent increments here cannot interleave with
                        // the merge.
                        synchronized (counterMutex)
                        {
                            children.get(name).accumulateCounters(counters);
                        }
                    }
                    // Removing a missing name is silently ignored, as is a missing intermediate
                    // element.
                    children.remove(nameParts[0]);
                }
            }
            else
            {
                if (children.containsKey(nameParts[0]))
                {
                    children.get(nameParts[0]).removeChild(nameParts[1], delimiterRegEx, accumulateCounters);
                }
            }
        }
    }

    public void removeChild(String name, String delimiterRegEx)
    {
        removeChild(name, delimiterRegEx, true);
    }

    /**
     * Removes the child given by the direct object reference, searching the whole subtree.
     * The accumulated content of the removed child's counter map is moved to the counter
     * map of its parent while holding the parent's counter mutex.
     * @param counterToRemove which child we have to delete
     * @param accumulateCounters if set to true, then removed counters will be accumulated
     * @return true if the child was found and removed
     */
    public boolean removeChild(ImmutableCounterSet counterToRemove, boolean accumulateCounters)
    {
        if (counterToRemove == null)
        {
            return false;
        }
        synchronized(childrenMutex)
        {
            Iterator<Map.Entry<String, TreeNode>> it = children.entrySet().iterator();
            Map.Entry<String, TreeNode> entry;
            while (it.hasNext())
            {
                entry = it.next();
                // Matching is by reference identity, not by name, so an equal-named node elsewhere
                // is never removed.
                if (entry.getValue() == counterToRemove)
                {
                    if(accumulateCounters)
                    {
                        synchronized (counterMutex)
                        {
                            entry.getValue().accumulateCounters(counters);
                        }
                    }
                    it.remove();
                    return true;
                }
                else
                {
                    // The search is depth first; the first match stops the walk, and a direct
                    // child is only checked when its siblings visited before it did not contain
                    // the target.
                    if (entry.getValue().removeChild(counterToRemove, accumulateCounters))
                    {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Searches for the given counterToFind and constructs the full path
     * to the moment when it reaches it in the hierarchy.
     * @param counterToFind instance of the counter to search and build up the path to
     * @param delimiter delimiter construct to separate counters
     * @return the full path name to the child
     */
    protected String findFullPath(CounterSet counterToFind, String delimiter)
    {
        if (counterToFind == null)
        {
            return "";
        }
        synchronized(childrenMutex)
        {
            Iterator<Map.Entry<String, TreeNode>> it = children.entrySet().iterator();
            Map.Entry<String, TreeNode> entry;
            while (it.hasNext())
            {
                entry = it.next();
                String localPath;
                if (entry.getValue() == counterToFind)
                {
                    return entry.getKey();
                }
                else
                {
                    localPath = entry.getValue().findFullPath(counterToFind, delimiter);
                    if (!localPath.isEmpty())
                    {
                        // Example: a child "a" holding "b" that holds the target gives "a" +
                        // delimiter + "b".
                        return entry.getKey() + delimiter + localPath;
                    }
                }
            }
        }
        return "";
    }

    /**
     * Helper method to retrieve the content of all children and transfer them
     * to the parameter collection.
     * @param counterMap where the cumulated values have to be saved
     */
    protected void accumulateCounters(Map<String, Long> counterMap)
    {
        synchronized (childrenMutex)
        {
            for (Map.Entry<String, TreeNode> node: children.entrySet())
            {
                // Children are summed first, then this node's own values are added. Example: child
                // {x=2} and own {x=3} put x=5 into counterMap on top of any value already there.
                node.getValue().accumulateCounters(counterMap);
            }
        }
        synchronized (counterMutex)
        {
            for (Map.Entry<String, Long> entry: counters.entrySet())
            {
                Long value = entry.getValue();
                if (counterMap.containsKey(entry.getKey()))
                {
                    value = value + counterMap.get(entry.getKey());
                }
                counterMap.put(entry.getKey(), value);
            }
        }
    }

    /**
     * Moves a subtree from the path given by 'oldPath' to the new path given by the 'newPath'.
     * @param oldPath previous hierarchical name of the counter
     * @param newPath new hierarchical name of the counter
     * @param delimiterRegEx the delimiter which separates words in the full hierarchical names
     */
    protected void moveCounter(String oldPath, String newPath, String delimiterRegEx)
    {
        TreeNode oldCounter = searchForElement(oldPath, delimiterRegEx);
        if (oldCounter == null)
        {
            return;
        }
        // The old link is dropped without accumulating, so values are not counted twice in the old
        // parent, before the subtree is inserted at the new path, which may be the old path or
        // lie below it.
        removeChild(oldPath, delimiterRegEx, false);
        insertOrReplaceCounter(newPath, oldCounter, delimiterRegEx);
    }

    @Override
    public void increment(String name)
    {
        if (name == null)
        {
            return;
        }
        synchronized(counterMutex)
        {
            Long value = counters.get(name);
            if (value != null)
            {
                // No overflow check; a value at Long.MAX_VALUE wraps to Long.MIN_VALUE.
                counters.put(name, value + 1);
            }
            else
            {
                counters.put(name, 1L);
            }
        }
    }

    @Override
    public void decrement(String name)
    {
        if (name == null)
        {
            return;
        }
        synchronized (counterMutex)
        {
            Long value = counters.get(name);
            if (value != null)
            {
                counters.put(name, value - 1);
            }
            else
            {
                // Decrementing a missing name starts it at -1, so counters may go negative.
                counters.put(name, -1L);
            }
        }
    }

    @Override
    public long getValue(String name)
    {
        if (name == null)
        {
            return 0;
        }
        long result = 0L;
        synchronized(counterMutex)
        {
            // The own value is read under the counter lock alone, then children under the children
            // lock, so the total is not one atomic snapshot of the subtree.
            if (counters.containsKey(name))
            {
                result = counters.get(name);
            }
        }

        synchronized(childrenMutex)
        {
            for (TreeNode node : children.values())
            {
                // Recursive sum over the whole subtree. Example: own 1 and children 2 and 3 give
                // 6.
                result += node.getValue(name);
            }
        }

        return result;
    }
}
