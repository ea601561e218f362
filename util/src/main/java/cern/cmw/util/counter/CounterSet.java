package cern.cmw.util.counter;

/**
 * Modifiable subtree element, can modify its own values.
 */
public interface CounterSet extends ImmutableCounterSet
{
    /**
     * Increments the named value of this counter by 1.
     * @param name name of the value to be incremented
     */
    void increment(String name);

    /**
     * Decrements the named value of this counter by 1.
     * @param name name of the value to be decremented
     */
    void decrement(String name);
}
