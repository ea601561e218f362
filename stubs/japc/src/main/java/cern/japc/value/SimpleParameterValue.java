/*
 * Stand-in for the outside class of the same name, which cannot be had: one value with its value
 * type and, for a 2-D array, its dims. Values compare equal by content.
 */
package cern.japc.value;

import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.Objects;
import java.util.StringJoiner;

public class SimpleParameterValue implements ParameterValue {

    private final ValueType valueType;
    private final Object value;
    private final int[] dims;

    /**
     * @param value A non-null value, whose type is inferred from its class
     * @param dims Its dims: two make a 2-D array, none a scalar or a 1-D array
     */
    public SimpleParameterValue(Object value, int[] dims) {
        this(ValueType.of(Objects.requireNonNull(value, "value"), dims), value, dims);
    }

    SimpleParameterValue(ValueType valueType, Object value, int... dims) {
        this.valueType = valueType;
        this.value = value;
        this.dims = dims;
    }

    @Override
    public Type getType() {
        return Type.SIMPLE;
    }

    public ValueType getValueType() {
        return this.valueType;
    }

    /**
     * @return The value, a flat array for a 2-D array, or null if the value is not set
     */
    public Object getObject() {
        return this.value;
    }

    public Array2D getArray2D() {
        if (!this.valueType.isArray2d()) {
            throw new IllegalStateException("Not a 2-D array: " + this.valueType);
        }
        return new Array2D(this.value, this.dims[0], this.dims[1]);
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.valueType, Arrays.deepHashCode(new Object[] { this.value }), Arrays.hashCode(this.dims));
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof SimpleParameterValue)) {
            return false;
        }
        SimpleParameterValue other = (SimpleParameterValue) obj;
        return this.valueType == other.valueType && Objects.deepEquals(this.value, other.value) && Arrays.equals(this.dims, other.dims);
    }

    @Override
    public String toString() {
        String text = this.valueType + (this.valueType.isArray2d() ? Arrays.toString(this.dims) : "") + " ";
        if (this.value == null || !this.value.getClass().isArray()) {
            return text + this.value;
        }
        StringJoiner joiner = new StringJoiner(", ", "[", "]");
        for (int i = 0; i < Array.getLength(this.value); i++) {
            joiner.add(String.valueOf(Array.get(this.value, i)));
        }
        return text + joiner;
    }
}
