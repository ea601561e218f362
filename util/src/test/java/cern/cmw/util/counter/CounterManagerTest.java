/*
 * Checks CounterManagerImpl, where counters named by delimited paths form a tree. A change to a
 * counter also counts in each ancestor up to the root, and removed counters leave their values in
 * their parent. Counters can be moved by path or by reference, and paths never created look up as
 * null.
 */
package cern.cmw.util.counter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import cern.cmw.util.counter.impl.CounterManagerImpl;

import org.junit.jupiter.api.Test;

class CounterManagerTest
{
    @Test
    void countsUpTheHierarchy()
    {
        CounterManager manager = new CounterManagerImpl();
        CounterSet leaf = manager.createCounter("a.b.c");
        CounterSet sibling = manager.createOrGetCounter("a.d");
        assertSame(leaf, manager.getCounter("a.b.c"));
        // createOrGetCounter returns the existing instance rather than a new one.
        assertSame(leaf, manager.createOrGetCounter("a.b.c"));
        assertNull(manager.getCounter("a.x"));
        leaf.increment("hits");
        leaf.increment("hits");
        // Trace of a's total: +2 from the leaf, -1 from the sibling, then +1 on a itself gives 2,
        // and the root matches it.
        sibling.decrement("hits");
        manager.getCounter("a").increment("hits");
        assertEquals(2, leaf.getValue("hits"));
        assertEquals(2, manager.getCounter("a").getValue("hits"));
        assertEquals(2, manager.getRootCounter().getValue("hits"));
        // A name never touched reads as 0 rather than failing.
        assertEquals(0, manager.getRootCounter().getValue("misses"));
    }

    @Test
    void removedCountersAccumulateIntoTheirParent()
    {
        CounterManager manager = new CounterManagerImpl();
        manager.createCounter("a.b.c").increment("hits");
        CounterSet d = manager.createCounter("a.d");
        d.increment("hits");
        // Removing a.b also drops its child a.b.c. a ends at 2, one hit from each removed subtree,
        // so removal keeps values already counted in the parent.
        manager.removeCounter("a.b");
        manager.removeCounter(d);
        assertNull(manager.getCounter("a.b.c"));
        assertNull(manager.getCounter("a.d"));
        assertEquals(2, manager.getCounter("a").getValue("hits"));
        // Removing a path that does not exist is expected to change nothing, leaving the root at
        // 2.
        manager.removeCounter("a.missing.x");
        assertEquals(2, manager.getRootCounter().getValue("hits"));
    }

    @Test
    void movesCountersByPathAndByReference()
    {
        CounterManager manager = new CounterManagerImpl();
        CounterSet byPath = manager.createCounter("a.b");
        CounterSet nested = manager.createCounter("x.y.z");
        // A move keeps the same instance under the new path and frees the old one.
        manager.moveCounter("a.b", "c.d");
        manager.moveCounter(nested, "p.q");
        assertNull(manager.getCounter("a.b"));
        assertSame(byPath, manager.getCounter("c.d"));
        assertNull(manager.getCounter("x.y.z"));
        assertSame(nested, manager.getCounter("p.q"));
        // Moving onto its own path leaves the counter in place, and a move below its own old path
        // also works, so c.d.e resolves although c.d was the source.
        manager.moveCounter("c.d", "c.d");
        assertSame(byPath, manager.getCounter("c.d"));
        manager.moveCounter("c.d", "c.d.e");
        assertSame(byPath, manager.getCounter("c.d.e"));
    }

    @Test
    void usesACustomDelimiter()
    {
        // With "/" as delimiter, dots are plain characters in a name, so a.b.c is a different,
        // unknown path.
        CounterManager manager = new CounterManagerImpl("/");
        CounterSet nested = manager.createCounter("a/b/c");
        nested.increment("hits");
        assertEquals("/", manager.getDelimiter());
        assertEquals(1, manager.getCounter("a").getValue("hits"));
        assertNull(manager.getCounter("a.b.c"));
        manager.moveCounter(nested, "d/e");
        assertSame(nested, manager.getCounter("d/e"));
        assertNull(manager.getCounter("a/b/c"));
    }
}
