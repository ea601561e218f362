/*
 * Stand-in for the outside enum of the same name, which cannot be had: the value types a simple
 * parameter value may hold, each with the Java class of its values.
 */
package cern.japc.value;

public enum ValueType {
    BOOLEAN(Boolean.class),
    BYTE(Byte.class),
    SHORT(Short.class),
    INT(Integer.class),
    LONG(Long.class),
    FLOAT(Float.class),
    DOUBLE(Double.class),
    STRING(String.class),
    DISCRETE_FUNCTION(DiscreteFunction.class),
    DISCRETE_FUNCTION_LIST(DiscreteFunctionList.class),
    ENUM(EnumItem.class),
    ENUM_SET(EnumItemSet.class),

    BOOLEAN_ARRAY(boolean[].class),
    BYTE_ARRAY(byte[].class),
    SHORT_ARRAY(short[].class),
    INT_ARRAY(int[].class),
    LONG_ARRAY(long[].class),
    FLOAT_ARRAY(float[].class),
    DOUBLE_ARRAY(double[].class),
    STRING_ARRAY(String[].class),
    DISCRETE_FUNCTION_ARRAY(DiscreteFunction[].class),
    DISCRETE_FUNCTION_LIST_ARRAY(DiscreteFunctionList[].class),
    ENUM_ARRAY(EnumItem[].class),
    ENUM_SET_ARRAY(EnumItemSet[].class),

    BOOLEAN_ARRAY_2D(boolean[].class),
    BYTE_ARRAY_2D(byte[].class),
    SHORT_ARRAY_2D(short[].class),
    INT_ARRAY_2D(int[].class),
    LONG_ARRAY_2D(long[].class),
    FLOAT_ARRAY_2D(float[].class),
    DOUBLE_ARRAY_2D(double[].class),
    STRING_ARRAY_2D(String[].class);

    private final Class<?> valueClass;

    ValueType(Class<?> valueClass) {
        this.valueClass = valueClass;
    }

    /**
     * @return true for the 2-D array types, whose values are flat arrays with a row and a column count
     */
    public boolean isArray2d() {
        return name().endsWith("_2D");
    }

    /**
     * Infers the type of a value from its class: with two dims an array is 2-D if its type has a
     * 2-D form.
     */
    static ValueType of(Object value, int[] dims) {
        boolean array2d = dims.length == 2;
        for (ValueType type : values()) {
            if (type.valueClass.isInstance(value) && type.isArray2d() == array2d) {
                return type;
            }
        }
        if (array2d) {
            return of(value, new int[0]);
        }
        throw new IllegalArgumentException("Unsupported value: " + value);
    }
}
