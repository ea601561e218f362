/*
 * Stand-in for the outside factory of the same name, which cannot be had: only the member this
 * project calls.
 */
package cern.japc.core.factory;

import cern.japc.core.Selector;
import cern.japc.core.ValueHeader;
import cern.japc.core.spi.ValueHeaderImpl;

public final class ValueHeaderFactory {

    private ValueHeaderFactory() {
    }

    /**
     * @return The header of a regular update: neither the first nor an immediate one, with no set stamp
     */
    public static ValueHeader newAcquisitionRegularUpdateHeader(long acqStamp, long cycleStamp, Selector selector) {
        return new ValueHeaderImpl(acqStamp, cycleStamp, selector);
    }
}
