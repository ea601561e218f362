/*
 * Stand-in for the outside class of the same name, which cannot be had: the outcome of one
 * acquisition, either a value or the exception that took its place.
 */
package cern.japc.core;

import cern.japc.value.ParameterValue;

import java.util.function.Consumer;

public class FailSafeParameterValue {

    private final String parameterName;
    private final AcquiredParameterValue value;
    private final ParameterException exception;

    public FailSafeParameterValue(String parameterName, ValueHeader header, ParameterValue value) {
        this.parameterName = parameterName;
        this.value = new AcquiredParameterValue(parameterName, header, value);
        this.exception = null;
    }

    public FailSafeParameterValue(String parameterName, ParameterException exception) {
        this.parameterName = parameterName;
        this.value = null;
        this.exception = exception;
    }

    public String getParameterName() {
        return this.parameterName;
    }

    /**
     * @return The header of the value, or of the exception if there is no value
     */
    public ValueHeader getHeader() {
        return this.value != null ? this.value.getHeader() : this.exception.getHeader();
    }

    /**
     * @return The value, or null if an exception took its place
     */
    public ParameterValue getValue() {
        return this.value != null ? this.value.getValue() : null;
    }

    /**
     * @return The exception, or null if there is a value
     */
    public ParameterException getException() {
        return this.exception;
    }

    /**
     * Hands the exception or the value, whichever this holds, to the matching consumer.
     */
    public void accept(Consumer<ParameterException> exceptionConsumer, Consumer<AcquiredParameterValue> valueConsumer) {
        if (this.exception != null) {
            exceptionConsumer.accept(this.exception);
        } else {
            valueConsumer.accept(this.value);
        }
    }

    @Override
    public String toString() {
        return this.exception != null ? this.parameterName + "\n" + this.exception : this.value.toString();
    }
}
