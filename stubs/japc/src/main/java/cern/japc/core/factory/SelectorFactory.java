/*
 * Stand-in for the outside factory of the same name, which cannot be had: only the members this
 * project calls.
 */
package cern.japc.core.factory;

import cern.japc.core.Selector;
import cern.japc.value.ParameterValue;

public final class SelectorFactory {

    private SelectorFactory() {
    }

    public static Selector newSelector(String id) {
        return new Selector(id, null);
    }

    public static Selector newSelector(String id, ParameterValue dataFilter) {
        return new Selector(id, dataFilter);
    }
}
