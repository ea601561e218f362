/*
 * Wraps an ordered list of DiscreteFunction objects. Both constructors reject a null input, or any
 * null element, with DataException and then copy the elements into a private ArrayList. Later
 * changes to the caller's array or list therefore do not alter this one, though the function
 * objects themselves are shared. Reads go through getFunction, which checks the index range, or
 * through getFunctions, which hands out a fresh copy. Equality, hashing and printing all follow
 * the list's order.
 */
package cern.cmw.data.impl;

import cern.cmw.data.DataException;
import cern.cmw.data.DiscreteFunction;
import cern.cmw.data.DiscreteFunctionList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

/**
 * Implementation of the DiscreteFunctionList
 * 
 * @see DiscreteFunctionList
 */
class DiscreteFunctionListImpl implements DiscreteFunctionList {

    private static final long serialVersionUID = 1L;

    private final List<DiscreteFunction> functions;

    /**
     * @param functionArray An initial array of DiscreteFunctions
     */
    DiscreteFunctionListImpl(final DiscreteFunction[] functionArray) {
        if (functionArray == null) {
            throw new DataException("Input DiscreteFunction array is null.");
        }

        // Every element is checked before any copy is made, so a null anywhere in the array stops
        // construction before the field is set.
        for (final DiscreteFunction function : functionArray) {
            if (Objects.isNull(function)) {
                throw new DataException("Input DiscreteFunction array contains a null function.");
            }
        }

        // Arrays.asList only wraps the array, so the new ArrayList is what makes the stored list
        // independent of the caller's array.
        this.functions = new ArrayList<>(Arrays.asList(functionArray));
    }

    /**
     * @param functionList An initial list of DiscreteFunctions
     */
    DiscreteFunctionListImpl(final List<DiscreteFunction> functionList) {
        if (Objects.isNull(functionList)) {
            throw new DataException("Input DiscreteFunction list is null.");
        }

        // Throwing inside forEach leaves the lambda and aborts the constructor at the first null
        // element found.
        functionList.forEach(function -> {
            if (Objects.isNull(function)) {
                throw new DataException("Input DiscreteFunction list contains a null function.");
            }
        });

        this.functions = new ArrayList<>(functionList);
    }

    @Override
    public int getSize() {
        return functions.size();
    }

    @Override
    public DiscreteFunction getFunction(final int index) {
        // On an empty list the message reports the range as [0, -1], because getSize() - 1 is -1.
        if ((index < 0) || (index >= getSize())) {
            throw new DataException(String.format("Provided function index '%d' is out of allowed range [0, %d].",
                    index, getSize() - 1));
        }

        return functions.get(index);
    }

    @Override
    public List<DiscreteFunction> getFunctions() {
        // Returns a copy, so callers can add or remove entries without changing this list.
        return new ArrayList<>(functions);
    }

    @Override
    public String toString() {
        return toString(Integer.MAX_VALUE);
    }

    @Override
    public String toString(final int maxElements) {
        // Each function is printed with the same maxElements limit, and entries are joined with a
        // comma and newline inside one pair of angle brackets. An empty list prints "<>".
        return functions.stream().map(f -> f.toString(maxElements)).collect(Collectors.joining(",\n", "<", ">"));
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((functions == null) ? 0 : functions.hashCode());
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (Objects.isNull(obj)) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final DiscreteFunctionListImpl other = (DiscreteFunctionListImpl) obj;
        if (Objects.isNull(functions)) {
            if (!Objects.isNull(other.functions)) {
                return false;
            }
        } else if (!functions.equals(other.functions)) {
            return false;
        }
        return true;
    }
}
