/*
 * Stand-in for the outside class of the same name, which cannot be had: a parameter name with the
 * header and value of one acquisition.
 */
package cern.japc.core;

import cern.japc.value.ParameterValue;

public class AcquiredParameterValue {

    private final String parameterName;
    private final ValueHeader header;
    private final ParameterValue value;

    public AcquiredParameterValue(String parameterName, ValueHeader header, ParameterValue value) {
        this.parameterName = parameterName;
        this.header = header;
        this.value = value;
    }

    public String getParameterName() {
        return this.parameterName;
    }

    public ValueHeader getHeader() {
        return this.header;
    }

    public ParameterValue getValue() {
        return this.value;
    }

    @Override
    public String toString() {
        return this.parameterName + "\n" + this.header + "\n" + this.value;
    }
}
