package cern.cmw.datax.enumeration;

import cern.cmw.datax.DataException;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A labelled enumeration: its values by name, each with a code. Definitions compare equal by
 * label, names and codes.
 */
public final class EnumDefinition {

    private final String label;
    private final Map<String, Long> codesByName;
    private final Map<String, EnumValue> valuesByName = new LinkedHashMap<>();

    EnumDefinition(final String label, final Map<String, Long> codesByName) {
        this.label = label;
        this.codesByName = new LinkedHashMap<>(codesByName);
        this.codesByName.forEach((name, code) -> this.valuesByName.put(name, new EnumValue(this, name, code)));
    }

    public String getLabel() {
        return this.label;
    }

    /**
     * @return The read-only collection of values
     */
    public Collection<EnumValue> values() {
        return Collections.unmodifiableCollection(this.valuesByName.values());
    }

    /**
     * @param name The value name
     * @return The value with the indicated name
     * @throws DataException Thrown if the definition has no such value
     */
    public EnumValue valueOf(final String name) {
        final EnumValue value = this.valuesByName.get(name);
        if (value == null) {
            throw new DataException("Enum '" + this.label + "' has no value '" + name + "'.");
        }
        return value;
    }

    @Override
    public int hashCode() {
        return 31 * this.label.hashCode() + this.codesByName.hashCode();
    }

    @Override
    public boolean equals(final Object obj) {
        if (!(obj instanceof EnumDefinition)) {
            return false;
        }
        final EnumDefinition other = (EnumDefinition) obj;
        return this.label.equals(other.label) && this.codesByName.equals(other.codesByName);
    }

    @Override
    public String toString() {
        return this.label + this.codesByName;
    }
}
