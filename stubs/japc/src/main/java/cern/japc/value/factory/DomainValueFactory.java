/*
 * Stand-in for the outside factory of the same name, which cannot be had: only the members this
 * project calls.
 */
package cern.japc.value.factory;

import cern.japc.value.DiscreteFunction;
import cern.japc.value.DiscreteFunctionList;

public final class DomainValueFactory {

    private DomainValueFactory() {
    }

    public static DiscreteFunction newDiscreteFunction(double[] xArray, double[] yArray) {
        return new DiscreteFunction(xArray, yArray);
    }

    public static DiscreteFunctionList newDiscreteFunctionList(DiscreteFunction[] functions) {
        return new DiscreteFunctionList(functions);
    }
}
