/*
 * Stand-in for the outside class of the same name, which cannot be had: named simple values, kept
 * in name order. Maps compare equal by content.
 */
package cern.japc.value;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Collectors;

public class MapParameterValue implements ParameterValue {

    private final Map<String, SimpleParameterValue> values = new TreeMap<>();

    @Override
    public Type getType() {
        return Type.MAP;
    }

    public Set<String> getNames() {
        return Collections.unmodifiableSet(this.values.keySet());
    }

    /**
     * @return The value of the indicated field, or null if there is no such field
     */
    public SimpleParameterValue get(String name) {
        return this.values.get(name);
    }

    public void put(String name, SimpleParameterValue value) {
        this.values.put(name, value);
    }

    /**
     * @param value The string, or null for a string field without a value
     */
    public void setString(String name, String value) {
        put(name, new SimpleParameterValue(ValueType.STRING, value));
    }

    public void setDouble(String name, double value) {
        put(name, new SimpleParameterValue(ValueType.DOUBLE, value));
    }

    public void setInt(String name, int value) {
        put(name, new SimpleParameterValue(ValueType.INT, value));
    }

    /**
     * @param values The elements, row after row
     * @param dims The row and column counts
     */
    public void setInts2D(String name, int[] values, int[] dims) {
        put(name, new SimpleParameterValue(ValueType.INT_ARRAY_2D, values, dims));
    }

    /**
     * A field without a value holds no content, so it takes no part in equality.
     */
    private Map<String, SimpleParameterValue> setValues() {
        return this.values.entrySet().stream().filter(e -> e.getValue().getObject() != null)
                .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));
    }

    @Override
    public int hashCode() {
        return setValues().hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof MapParameterValue && setValues().equals(((MapParameterValue) obj).setValues());
    }

    @Override
    public String toString() {
        return this.values.entrySet().stream().map(e -> e.getKey() + ": " + e.getValue()).collect(Collectors.joining("\n"));
    }
}
