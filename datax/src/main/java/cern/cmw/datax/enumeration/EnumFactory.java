package cern.cmw.datax.enumeration;

import java.util.Map;
import java.util.Set;

/**
 * Creates enumeration definitions and value sets.
 */
public final class EnumFactory {

    private EnumFactory() {
        throw new UnsupportedOperationException("Don't instantiate this class!");
    }

    /**
     * @param label The enumeration label
     * @param codesByName The code of each value, by value name
     * @return The new definition
     */
    public static EnumDefinition createDefinition(final String label, final Map<String, Long> codesByName) {
        return new EnumDefinition(label, codesByName);
    }

    /**
     * @param definition The definition the values belong to
     * @param values The values of the set
     * @return The new value set
     */
    public static EnumValueSet createEnumSet(final EnumDefinition definition, final Set<EnumValue> values) {
        return new EnumValueSet(definition, values);
    }
}
