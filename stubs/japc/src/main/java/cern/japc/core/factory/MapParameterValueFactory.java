/*
 * Stand-in for the outside factory of the same name, which cannot be had: only the member this
 * project calls.
 */
package cern.japc.core.factory;

import cern.japc.value.MapParameterValue;

public final class MapParameterValueFactory {

    private MapParameterValueFactory() {
    }

    public static MapParameterValue newMapParameterValue() {
        return new MapParameterValue();
    }
}
