/*
 * Holds one name and code of an enumeration, tied to the definition that made it. EnumDefinition's
 * constructor builds one per entry of its code map, and EnumValueSet groups them.
 */
package cern.cmw.datax.enumeration;

import java.util.Objects;

/**
 * One named, coded value of an {@link EnumDefinition}. Values compare equal by definition, name and
 * code.
 */
public final class EnumValue {

    private final EnumDefinition definition;
    private final String name;
    private final long code;

    EnumValue(final EnumDefinition definition, final String name, final long code) {
        this.definition = definition;
        this.name = name;
        this.code = code;
    }

    public String getName() {
        return this.name;
    }

    public long getCode() {
        return this.code;
    }

    public EnumDefinition getDefinition() {
        return this.definition;
    }

    @Override
    public int hashCode() {
        // Hashing the definition does not loop back into its values, since EnumDefinition hashes
        // only its label and code map.
        return Objects.hash(this.definition, this.name, this.code);
    }

    @Override
    public boolean equals(final Object obj) {
        if (!(obj instanceof EnumValue)) {
            return false;
        }
        final EnumValue other = (EnumValue) obj;
        // Values with equal name and code are still unequal when their definitions differ in label
        // or codes.
        return this.name.equals(other.name) && this.code == other.code && this.definition.equals(other.definition);
    }

    @Override
    public String toString() {
        // For example, name ON with code 1 prints as ON(1).
        return this.name + "(" + this.code + ")";
    }
}
