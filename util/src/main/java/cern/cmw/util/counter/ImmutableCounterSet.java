package cern.cmw.util.counter;

/**
 * Immutable subtree element of the counter hierarchy, cannot add or remove children
 * nor its own value.
 */
public interface ImmutableCounterSet
{
    /**
     * Returns the named value of this counter, summed with the same value of all its children.
     * @return the current counter value
     * @param name name of the value
     */
    long getValue(String name);
}
