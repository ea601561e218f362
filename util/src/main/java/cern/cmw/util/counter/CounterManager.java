package cern.cmw.util.counter;

/**
 * The {@link CounterManager} interface allows the management of a hierarchical set of counters
 * based on a {@link CounterSet} object, which is basically a map of named {@code long} values.
 * The access to the values is achieved through a full dot separated name, creating within
 * this dot separator a hierarchical structure.
 * <p>
 * Every node of this hierarchy is actually a {@link CounterSet}, and a value can also be associated with any of
 * the leave nodes. In case the value is required on an intermediary node, the value will be internally
 * calculated as the sum of its children values plus its own (if one exists).
 */
public interface CounterManager
{
    /**
     * Creates a new counter with the given name.
     * @param name hierarchical name of the counter
     * @return the newly created counter
     */
    CounterSet createCounter(String name);

    /**
     * Returns the counter that is associated with the given hierarchical name, if it exists. The name is
     * hierarchical and the elements are dot "." separated.
     * @param name name of the counter
     * @return the counter if it exists, {@code null} otherwise
     */
    CounterSet getCounter(String name);

    /**
     * Returns the root counter, which is an useful entry point for building complex hierarchical
     * counters.
     * @return the root counter
     */
    CounterSet getRootCounter();

    /**
     * Returns the counter associated with the hierarchical name if it exists, otherwise creates a new one.
     * @param name hierarchical name of the counter
     * @return the newly or previously created counter
     */
    CounterSet createOrGetCounter(String name);

    /**
     * Removes the counter branch associated with the hierarchical name from the tree.
     * @param name hierarchical name of the counter
     */
    void removeCounter(String name);

    /**
     * Removes the subtree rooted at the given counter.
     * @param counter subtree to be removed
     */
    void removeCounter(ImmutableCounterSet counter);

    /**
     * Moves a subtree rooted at 'oldPath' to the new hierarchical name given by the 'newPath'.
     * @param oldPath previous hierarchical name of the counter
     * @param newPath new hierarchical name of the counter
     */
    void moveCounter(String oldPath, String newPath);

    /**
     * Moves a subtree rooted at 'oldCounter' to the new hierarchical name given by 'newPath'.
     * @param oldCounter the counter to be moved
     * @param newPath new hierarchical name of the counter
     */
    void moveCounter(CounterSet oldCounter, String newPath);

    /**
     * Returns the delimiter string (by default .) which is used to separate the elements
     * of the hierarchical counter names.
     * @return the delimiter character
     */
    String getDelimiter();
}
