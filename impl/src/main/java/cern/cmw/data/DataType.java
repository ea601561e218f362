/*
 * Lists every entry type with a one-byte code, a text name and a storage kind, and maps codes and
 * names back to types for the serialised forms. Both lookups scan the constants in declaration
 * order and throw a SerializerException when nothing matches, so unknown input from a stream fails
 * instead of yielding null.
 */
package cern.cmw.data;

/**
 * The type of an {@link Entry}: its element type and how it is stored. Each type has a fixed byte code and name, used by
 * the binary and string serialised forms.
 */
public enum DataType {

    /**
     * Codes run from 1 to 39 in declaration order and must stay unique, since fromByte returns the
     * first match; the names must stay unique for fromString.
     */
    DT_BOOL(1, "bool", StorageType.SCALAR),
    DT_BYTE(2, "byte", StorageType.SCALAR),
    DT_SHORT(3, "short", StorageType.SCALAR),
    DT_INT(4, "int", StorageType.SCALAR),
    DT_LONG(5, "long", StorageType.SCALAR),
    DT_FLOAT(6, "float", StorageType.SCALAR),
    DT_DOUBLE(7, "double", StorageType.SCALAR),
    DT_STRING(8, "string", StorageType.SCALAR),
    DT_DATA(9, "data", StorageType.SCALAR),
    DT_BOOL_ARRAY(10, "boolArray", StorageType.ARRAY),
    DT_BYTE_ARRAY(11, "byteArray", StorageType.ARRAY),
    DT_SHORT_ARRAY(12, "shortArray", StorageType.ARRAY),
    DT_INT_ARRAY(13, "intArray", StorageType.ARRAY),
    DT_LONG_ARRAY(14, "longArray", StorageType.ARRAY),
    DT_FLOAT_ARRAY(15, "floatArray", StorageType.ARRAY),
    DT_DOUBLE_ARRAY(16, "doubleArray", StorageType.ARRAY),
    DT_STRING_ARRAY(17, "stringArray", StorageType.ARRAY),
    DT_DATA_ARRAY(18, "dataArray", StorageType.ARRAY),
    DT_BOOL_ARRAY_2D(19, "boolArray2D", StorageType.ARRAY_2D),
    DT_BYTE_ARRAY_2D(20, "byteArray2D", StorageType.ARRAY_2D),
    DT_SHORT_ARRAY_2D(21, "shortArray2D", StorageType.ARRAY_2D),
    DT_INT_ARRAY_2D(22, "intArray2D", StorageType.ARRAY_2D),
    DT_LONG_ARRAY_2D(23, "longArray2D", StorageType.ARRAY_2D),
    DT_FLOAT_ARRAY_2D(24, "floatArray2D", StorageType.ARRAY_2D),
    DT_DOUBLE_ARRAY_2D(25, "doubleArray2D", StorageType.ARRAY_2D),
    DT_STRING_ARRAY_2D(26, "stringArray2D", StorageType.ARRAY_2D),
    DT_DATA_ARRAY_2D(27, "dataArray2D", StorageType.ARRAY_2D),
    DT_BOOL_MULTI_ARRAY(28, "boolMultiArray", StorageType.MULTI_ARRAY),
    DT_BYTE_MULTI_ARRAY(29, "byteMultiArray", StorageType.MULTI_ARRAY),
    DT_SHORT_MULTI_ARRAY(30, "shortMultiArray", StorageType.MULTI_ARRAY),
    DT_INT_MULTI_ARRAY(31, "intMultiArray", StorageType.MULTI_ARRAY),
    DT_LONG_MULTI_ARRAY(32, "longMultiArray", StorageType.MULTI_ARRAY),
    DT_FLOAT_MULTI_ARRAY(33, "floatMultiArray", StorageType.MULTI_ARRAY),
    DT_DOUBLE_MULTI_ARRAY(34, "doubleMultiArray", StorageType.MULTI_ARRAY),
    DT_STRING_MULTI_ARRAY(35, "stringMultiArray", StorageType.MULTI_ARRAY),
    DT_DATA_MULTI_ARRAY(36, "dataMultiArray", StorageType.MULTI_ARRAY),
    /**
     * The discrete function types follow the multi-arrays with codes 37 to 39; only the function
     * array is stored as a 1-D array.
     */
    DT_DISCRETE_FUNCTION(37, "discreteFunction", StorageType.SCALAR),
    DT_DISCRETE_FUNCTION_LIST(38, "discreteFunctionList", StorageType.SCALAR),
    DT_DISCRETE_FUNCTION_ARRAY(39, "discreteFunctionArray", StorageType.ARRAY);

    /**
     * How the value of an entry is held: a single value, or a {@link MultiArray} of 1, 2 or any number of dimensions.
     */
    public enum StorageType {
        /**
         * ARRAY, ARRAY_2D and MULTI_ARRAY values are MultiArrays with 1, 2 or any number of
         * dimensions; readers derive the expected dimension count from this kind.
         */
        SCALAR, ARRAY, ARRAY_2D, MULTI_ARRAY
    }

    private final byte code;
    private final String text;
    private final StorageType storageType;

    DataType(int code, String text, StorageType storageType) {
        // The int argument is narrowed to a byte; every code used here is at most 39, so it keeps
        // its value.
        this.code = (byte) code;
        this.text = text;
        this.storageType = storageType;
    }

    public byte getAsByte() {
        return code;
    }

    public String getAsString() {
        return text;
    }

    public StorageType getStorageType() {
        return storageType;
    }

    /**
     * @throws SerializerException when no type has the code
     */
    public static DataType fromByte(byte code) {
        // Linear scan over values(), which returns a fresh copy of the constant array on each
        // call.
        for (DataType type : values()) {
            if (type.code == code) {
                return type;
            }
        }
        throw new SerializerException("Unknown data type code " + code + ".");
    }

    /**
     * @throws SerializerException when no type has the name
     */
    public static DataType fromString(String text) {
        // Matching is exact and case-sensitive on the text, not on the constant name; a null text
        // matches nothing and ends in the exception.
        for (DataType type : values()) {
            if (type.text.equals(text)) {
                return type;
            }
        }
        throw new SerializerException("Unknown data type name '" + text + "'.");
    }
}
