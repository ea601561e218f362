/*
 * Stand-in for the outside factory of the same name, which cannot be had: only the members this
 * project calls.
 */
package cern.japc.core.factory;

import cern.japc.core.FailSafeParameterValue;
import cern.japc.core.ParameterException;
import cern.japc.core.ValueHeader;
import cern.japc.value.ParameterValue;

public final class FailSafeParameterValueFactory {

    private FailSafeParameterValueFactory() {
    }

    public static FailSafeParameterValue newFailSafeParameterValue(String parameterName, ValueHeader header, ParameterValue value) {
        return new FailSafeParameterValue(parameterName, header, value);
    }

    public static FailSafeParameterValue newFailSafeParameterValue(String parameterName, ParameterException exception) {
        return new FailSafeParameterValue(parameterName, exception);
    }
}
