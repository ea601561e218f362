package cern.cmw.datax.enumeration;

import java.util.Objects;
import java.util.Set;

/**
 * A set of values of one {@link EnumDefinition}. Sets compare equal by definition and values.
 */
public final class EnumValueSet {

    private final EnumDefinition definition;
    private final Set<EnumValue> values;

    EnumValueSet(final EnumDefinition definition, final Set<EnumValue> values) {
        this.definition = definition;
        this.values = Set.copyOf(values);
    }

    public EnumDefinition getDefinition() {
        return this.definition;
    }

    /**
     * @return The values, in no particular order
     */
    public EnumValue[] toArray() {
        return this.values.toArray(new EnumValue[0]);
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.definition, this.values);
    }

    @Override
    public boolean equals(final Object obj) {
        if (!(obj instanceof EnumValueSet)) {
            return false;
        }
        final EnumValueSet other = (EnumValueSet) obj;
        return this.definition.equals(other.definition) && this.values.equals(other.values);
    }

    @Override
    public String toString() {
        return this.values.toString();
    }
}
