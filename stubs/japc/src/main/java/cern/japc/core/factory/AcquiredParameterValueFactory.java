/*
 * Stand-in for the outside factory of the same name, which cannot be had: only the member this
 * project calls.
 */
package cern.japc.core.factory;

import cern.japc.core.AcquiredParameterValue;
import cern.japc.core.ValueHeader;
import cern.japc.value.ParameterValue;

public final class AcquiredParameterValueFactory {

    private AcquiredParameterValueFactory() {
    }

    public static AcquiredParameterValue newAcquiredParameterValue(String parameterName, ValueHeader header, ParameterValue value) {
        return new AcquiredParameterValue(parameterName, header, value);
    }
}
