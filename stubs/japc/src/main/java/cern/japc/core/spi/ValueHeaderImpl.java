/*
 * Stand-in for the outside class of the same name, which cannot be had: a header that keeps the
 * stamps, flags and selector it is given.
 */
package cern.japc.core.spi;

import cern.japc.core.Selector;
import cern.japc.core.ValueHeader;

import java.util.Objects;

public class ValueHeaderImpl implements ValueHeader {

    private final long acqStamp;
    private final long cycleStamp;
    private final Selector selector;
    private long setStamp;
    private boolean immediateUpdate;
    private boolean firstUpdate;

    public ValueHeaderImpl(long acqStamp, long cycleStamp, Selector selector) {
        this.acqStamp = acqStamp;
        this.cycleStamp = cycleStamp;
        this.selector = Objects.requireNonNull(selector);
    }

    @Override
    public Selector getSelector() {
        return this.selector;
    }

    @Override
    public long getAcqStamp() {
        return this.acqStamp;
    }

    @Override
    public long getCycleStamp() {
        return this.cycleStamp;
    }

    @Override
    public long getSetStamp() {
        return this.setStamp;
    }

    public void setSetStamp(long setStamp) {
        this.setStamp = setStamp;
    }

    @Override
    public boolean isImmediateUpdate() {
        return this.immediateUpdate;
    }

    public void setImmediateUpdate(boolean immediateUpdate) {
        this.immediateUpdate = immediateUpdate;
    }

    @Override
    public boolean isFirstUpdate() {
        return this.firstUpdate;
    }

    public void setFirstUpdate(boolean firstUpdate) {
        this.firstUpdate = firstUpdate;
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.acqStamp, this.cycleStamp, this.setStamp, this.selector, this.immediateUpdate, this.firstUpdate);
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof ValueHeaderImpl)) {
            return false;
        }
        ValueHeaderImpl other = (ValueHeaderImpl) obj;
        return this.acqStamp == other.acqStamp && this.cycleStamp == other.cycleStamp && this.setStamp == other.setStamp
                && this.selector.equals(other.selector) && this.immediateUpdate == other.immediateUpdate
                && this.firstUpdate == other.firstUpdate;
    }

    @Override
    public String toString() {
        return "acqStamp=" + this.acqStamp + " cycleStamp=" + this.cycleStamp + " setStamp=" + this.setStamp + " selector="
                + this.selector + " immediateUpdate=" + this.immediateUpdate + " firstUpdate=" + this.firstUpdate;
    }
}
