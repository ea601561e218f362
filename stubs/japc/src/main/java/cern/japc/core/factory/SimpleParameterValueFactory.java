/*
 * Stand-in for the outside factory of the same name, which cannot be had: only the members this
 * project calls. The value type is inferred from the value's class.
 */
package cern.japc.core.factory;

import cern.japc.value.SimpleParameterValue;

public final class SimpleParameterValueFactory {

    private SimpleParameterValueFactory() {
    }

    /**
     * @param value A scalar or a one-dimensional array
     */
    public static SimpleParameterValue newSimpleParameterValue(Object value) {
        return new SimpleParameterValue(value, new int[0]);
    }

    /**
     * @param value The array, flattened in row-major order
     * @param dims The dimensions; two dims make a 2-D array
     */
    public static SimpleParameterValue newSimpleParameterValue(Object value, int[] dims) {
        return new SimpleParameterValue(value, dims);
    }
}
