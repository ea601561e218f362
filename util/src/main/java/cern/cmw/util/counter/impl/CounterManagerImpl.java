package cern.cmw.util.counter.impl;

import cern.cmw.util.counter.CounterManager;
import cern.cmw.util.counter.CounterSet;
import cern.cmw.util.counter.ImmutableCounterSet;

public class CounterManagerImpl implements CounterManager
{
    /**
     * Root node of the tree.
     */
    private TreeNode root = new TreeNode("root");
    /**
     * Delimiter string which is used to separate the words in
     * the hierarchical name of the counters.
     */
    private String delimiter = ".";
    /**
     * Delimiter escaped with a backslash for use as a regular expression
     * by the implementation. '.' (dot) has a special meaning
     * in Java regex strings so it needs special care.
     */
    private String delimiterRegEx = "\\.";

    public CounterManagerImpl()
    {
    }

    public CounterManagerImpl(String delimiter)
    {
        this.delimiter = delimiter;
        // Only the first character of the delimiter is escaped, so a delimiter longer than one
        // character that holds regex metacharacters past its first character is still read as a
        // regex by split.
        this.delimiterRegEx = "\\" + delimiter;
    }

    @Override
    public CounterSet createCounter(String name)
    {
        return root.newChild(name, delimiterRegEx);
    }

    @Override
    public CounterSet getRootCounter()
    {
        return root;
    }

    @Override
    public CounterSet getCounter(String name)
    {
        return root.searchForElement(name, delimiterRegEx);
    }

    @Override
    public CounterSet createOrGetCounter(String name)
    {
        CounterSet counter = root.searchForElement(name, delimiterRegEx);
        if (counter == null)
        {
            return root.newChild(name, delimiterRegEx);
        }
        else
        {
            return counter;
        }
    }

    @Override
    public void removeCounter(String name)
    {
        root.removeChild(name, delimiterRegEx);
    }

    @Override
    public void removeCounter(ImmutableCounterSet counter)
    {
        root.removeChild(counter, true);
    }

    @Override
    public void moveCounter(String oldPath, String newPath)
    {
        root.moveCounter(oldPath, newPath, delimiterRegEx);
    }

    @Override
    public void moveCounter(CounterSet oldCounter, String newPath)
    {
        // findFullPath joins path parts with the plain delimiter, as moveCounter(String, String)
        // expects them.
        String oldPath = root.findFullPath(oldCounter, delimiter);
        // An empty path means the counter is the root or is not in the tree, and then nothing is
        // moved.
        if (!oldPath.isEmpty())
        {
            moveCounter(oldPath, newPath);
        }
    }

    @Override
    public String getDelimiter()
    {
        return delimiter;
    }
}
