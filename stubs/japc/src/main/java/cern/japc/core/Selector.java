/*
 * Stand-in for the outside class of the same name, which cannot be had: a selector id with an
 * optional data filter.
 */
package cern.japc.core;

import cern.japc.value.ParameterValue;

import java.util.Objects;

public class Selector {

    private final String id;
    private final ParameterValue dataFilter;

    public Selector(String id, ParameterValue dataFilter) {
        this.id = Objects.requireNonNull(id);
        this.dataFilter = dataFilter;
    }

    public String getId() {
        return this.id;
    }

    /**
     * @return The data filter, or null if the selector has none
     */
    public ParameterValue getDataFilter() {
        return this.dataFilter;
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.id, this.dataFilter);
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Selector)) {
            return false;
        }
        Selector other = (Selector) obj;
        return this.id.equals(other.id) && Objects.equals(this.dataFilter, other.dataFilter);
    }

    @Override
    public String toString() {
        return this.dataFilter == null ? this.id : this.id + " filter=" + this.dataFilter;
    }
}
