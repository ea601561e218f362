/*
 * Holds one named, typed value and serves it through type-checked accessors, string rendering,
 * size counting, copying, equality and hashing. The stored type decides everything. Each typed
 * getter compares it with the type it serves and throws a DataException on a mismatch. The string
 * and hash paths branch on whether the type's storage is scalar, and the copy constructor switches
 * on the type to choose how deep to copy. One-dimensional arrays are kept wrapped in a
 * MultiArrayImpl, so the plain array getters unwrap the elements, while the multi-array and 2D
 * getters return the wrapper; the hash is computed once and cached.
 */
package cern.cmw.data.impl;

import cern.cmw.data.Array2D;
import cern.cmw.data.Data;
import cern.cmw.data.DataException;
import cern.cmw.data.DataType;
import cern.cmw.data.DiscreteFunction;
import cern.cmw.data.DiscreteFunctionList;
import cern.cmw.data.Entry;
import cern.cmw.data.MultiArray;

import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.Objects;

/**
 * Represents a concrete entry implementation as a pair "name-value", that holds one (scalar value) of the following
 * types:
 * <ul>
 * <li>Boolean</li>
 * <li>byte</li>
 * <li>short</li>
 * <li>int</li>
 * <li>long</li>
 * <li>float</li>
 * <li>double</li>
 * <li>String</li>
 * <li>Data</li>
 * <li>DiscreteFunction</li>
 * <li>DiscreteFunctionList</li>
 * </ul>
 * <p>
 * or a MultiArray or Array2D of previous types.<br>
 * <p>
 *
 * The null-value is not allowed.
 *
 */
class EntryImpl implements Entry {
    private static final long serialVersionUID = 1L;
    /**
     * Multiplier and seed for hashCode(), which starts from 17 and folds in each part as result =
     * 31 * result + part.
     */
    private static final int ODD_PRIME_VALUE = 31;
    private static final int ANTICOLLISION_ARBRITARY_VALUE = 17;
    /**
     * Default print limit for the no-argument toString and getValueAsString; at Integer.MAX_VALUE
     * no real array is cut short.
     */
    private static final int MAX_ARRAY_ELEMENTS_TO_PRINT = Integer.MAX_VALUE;

    private final String name;
    private final DataType type;
    /**
     * Scalars are held boxed; array kinds are held as MultiArrayImpl or Array2DImpl wrappers, the
     * form getValueClone builds.
     */
    private Object value;

    /**
     * Cached hash, where 0 means not yet computed. Volatile, so a hash written by one thread is
     * seen by others; a race only makes two threads compute the same number.
     */
    private volatile int hashCode;

    /**
     * Creates an entry
     *
     * @param name
     *            entry name
     * @param type
     *            entry type
     * @param value
     *            the value of entry
     */
    EntryImpl(final String name, final DataType type, final Object value) {
        // Stores the arguments as given, with no checks. Callers must pass a value whose class
        // matches the type, because the getters cast without checking further.
        this.name = name;
        this.type = type;
        this.value = value;
    }

    /**
     * Copy constructor
     *
     * @param source
     *            an object to copy
     */
    EntryImpl(final Entry source) {
        // The value is copied through getValueClone before delegating, so the new entry gets its
        // own array storage rather than the source's.
        this(source.getName(), source.getType(), getValueClone(source));
    }

    /**
     * Chooses a copy depth per type. Scalars and strings are returned as they are, and nested Data
     * is cloned. Discrete functions and function lists are returned as the source gives them, with
     * no copy. Each array kind gets a new wrapper around cloned element and dimension arrays; any
     * type not listed ends in a DataException.
     */
    private static Object getValueClone(Entry source) {

        switch (source.getType()) {
        case DT_BOOL:
        case DT_BYTE:
        case DT_SHORT:
        case DT_INT:
        case DT_LONG:
        case DT_FLOAT:
        case DT_DOUBLE:
        case DT_STRING:
            // Boxed primitives and strings are immutable, so sharing the same object is enough.
            return source.getValue();

        case DT_DATA:
            // Data is cloned so that later changes to the source's nested entries do not reach the
            // copy.
            return source.getData().clone();

        case DT_DISCRETE_FUNCTION:
            return source.getDiscreteFunction();

        case DT_DISCRETE_FUNCTION_LIST:
            return source.getDiscreteFunctionList();

        case DT_BOOL_ARRAY: {
            boolean[] arr = source.getBoolArray();
            // A plain array is stored wrapped, so the copy wraps the cloned array in a new
            // MultiArrayImpl, the form getBoolArray unwraps.
            return new MultiArrayImpl<>(arr.clone());
        }
        case DT_BOOL_MULTI_ARRAY: {
            MultiArray<boolean[]> arr = source.getBoolMultiArray();
            // Both the element array and the dimension array are cloned, so neither is shared with
            // the source's wrapper.
            return new MultiArrayImpl<>(arr.getElements().clone(), arr.getDimensions().clone());
        }
        case DT_BOOL_ARRAY_2D: {
            Array2D<boolean[]> arr = source.getBoolArray2D();
            // Only the elements need cloning here; the row and column counts are plain ints.
            return new Array2DImpl<>(arr.getElements().clone(), arr.getRowCount(), arr.getColumnCount());
        }
        case DT_BYTE_ARRAY: {
            byte[] arr = source.getByteArray();
            return new MultiArrayImpl<>(arr.clone());
        }
        case DT_BYTE_MULTI_ARRAY: {
            MultiArray<byte[]> arr = source.getByteMultiArray();
            return new MultiArrayImpl<>(arr.getElements().clone(), arr.getDimensions().clone());
        }
        case DT_BYTE_ARRAY_2D: {
            Array2D<byte[]> arr = source.getByteArray2D();
            return new Array2DImpl<>(arr.getElements().clone(), arr.getRowCount(), arr.getColumnCount());
        }
        case DT_SHORT_ARRAY: {
            short[] arr = source.getShortArray();
            return new MultiArrayImpl<>(arr.clone());
        }
        case DT_SHORT_MULTI_ARRAY: {
            MultiArray<short[]> arr = source.getShortMultiArray();
            return new MultiArrayImpl<>(arr.getElements().clone(), arr.getDimensions().clone());
        }
        case DT_SHORT_ARRAY_2D: {
            Array2D<short[]> arr = source.getShortArray2D();
            return new Array2DImpl<>(arr.getElements().clone(), arr.getRowCount(), arr.getColumnCount());
        }
        case DT_INT_ARRAY: {
            int[] arr = source.getIntArray();
            return new MultiArrayImpl<>(arr.clone());
        }
        case DT_INT_MULTI_ARRAY: {
            MultiArray<int[]> arr = source.getIntMultiArray();
            return new MultiArrayImpl<>(arr.getElements().clone(), arr.getDimensions().clone());
        }
        case DT_INT_ARRAY_2D: {
            Array2D<int[]> arr = source.getIntArray2D();
            return new Array2DImpl<>(arr.getElements().clone(), arr.getRowCount(), arr.getColumnCount());
        }
        case DT_LONG_ARRAY: {
            long[] arr = source.getLongArray();
            return new MultiArrayImpl<>(arr.clone());
        }
        case DT_LONG_MULTI_ARRAY: {
            MultiArray<long[]> arr = source.getLongMultiArray();
            return new MultiArrayImpl<>(arr.getElements().clone(), arr.getDimensions().clone());
        }
        case DT_LONG_ARRAY_2D: {
            Array2D<long[]> arr = source.getLongArray2D();
            return new Array2DImpl<>(arr.getElements().clone(), arr.getRowCount(), arr.getColumnCount());
        }
        case DT_FLOAT_ARRAY: {
            float[] arr = source.getFloatArray();
            return new MultiArrayImpl<>(arr.clone());
        }
        case DT_FLOAT_MULTI_ARRAY: {
            MultiArray<float[]> arr = source.getFloatMultiArray();
            return new MultiArrayImpl<>(arr.getElements().clone(), arr.getDimensions().clone());
        }
        case DT_FLOAT_ARRAY_2D: {
            Array2D<float[]> arr = source.getFloatArray2D();
            return new Array2DImpl<>(arr.getElements().clone(), arr.getRowCount(), arr.getColumnCount());
        }

        case DT_DOUBLE_ARRAY: {
            double[] arr = source.getDoubleArray();
            return new MultiArrayImpl<>(arr.clone());
        }
        case DT_DOUBLE_MULTI_ARRAY: {
            MultiArray<double[]> arr = source.getDoubleMultiArray();
            return new MultiArrayImpl<>(arr.getElements().clone(), arr.getDimensions().clone());
        }
        case DT_DOUBLE_ARRAY_2D: {
            Array2D<double[]> arr = source.getDoubleArray2D();
            return new Array2DImpl<>(arr.getElements().clone(), arr.getRowCount(), arr.getColumnCount());
        }
        case DT_STRING_ARRAY: {
            String[] arr = source.getStringArray();
            return new MultiArrayImpl<>(arr.clone());
        }
        case DT_STRING_MULTI_ARRAY: {
            MultiArray<String[]> arr = source.getStringMultiArray();
            return new MultiArrayImpl<>(arr.getElements().clone(), arr.getDimensions().clone());
        }
        case DT_STRING_ARRAY_2D: {
            Array2D<String[]> arr = source.getStringArray2D();
            return new Array2DImpl<>(arr.getElements().clone(), arr.getRowCount(), arr.getColumnCount());
        }
        case DT_DATA_ARRAY: {
            Data[] arr = source.getDataArray();
            // Each Data element is cloned separately, because cloning the array itself would copy
            // only the references.
            return new MultiArrayImpl<>(cloneDataArray(arr));
        }
        case DT_DATA_MULTI_ARRAY: {
            MultiArray<Data[]> arr = source.getDataMultiArray();
            return new MultiArrayImpl<>(cloneDataArray(arr.getElements()), arr.getDimensions().clone());
        }
        case DT_DATA_ARRAY_2D: {
            Array2D<Data[]> arr = source.getDataArray2D();
            return new Array2DImpl<>(cloneDataArray(arr.getElements()), arr.getRowCount(), arr.getColumnCount());
        }

        case DT_DISCRETE_FUNCTION_ARRAY:
            DiscreteFunction[] arr = source.getDiscreteFunctionArray();
            // Cloning this array copies only references, so the copied entry points at the same
            // DiscreteFunction objects as the source.
            return new MultiArrayImpl<>(arr.clone());

        default:
            // Reached for any type without a case above; the copy constructor then fails instead
            // of creating an entry.
            throw new DataException("Unexpected entry type " + source.getType() + ".");
        }
    }

    private static Data[] cloneDataArray(Data[] arr) {
        // Clones element by element into a new array of the same length; an empty input gives an
        // empty Data array.
        return Arrays.stream(arr).map(Data::clone).toArray(Data[]::new);
    }

    /**
     * Retrieves the name of particular entry instance
     *
     * @return a name of current entry
     */
    @Override
    public String getName() {
        return name;
    }

    /**
     * Retrieves the type of particular entry instance
     *
     * @return a type of current entry
     */
    @Override
    public DataType getType() {
        return type;
    }

    /**
     * Retrieves the value of particular entry instance
     *
     * @return a value of current entry
     */
    @Override
    public Object getValue() {
        return value;
    }

    @Override
    public String getValueAsString() {
        // Delegates with the maximum limit, so whole arrays are rendered.
        return getValueAsString(MAX_ARRAY_ELEMENTS_TO_PRINT);
    }

    @Override
    public String getValueAsString(final int limit) {

        // Scalars go to StringUtils with the limit. Every other storage type is cast to
        // MultiArrayImpl, so array values must be held in that form.
        if (type.getStorageType() == DataType.StorageType.SCALAR) {
            return StringUtils.toString(value, limit);
        } else {
            return getArrayAsString((MultiArrayImpl<?>) value, limit);
        }
    }

    @Override
    public boolean getBool() {
        // Each scalar getter checks the type first, so calling getInt on a DT_LONG entry throws a
        // DataException rather than casting; the cast then unboxes the stored wrapper.
        validateDataType(DataType.DT_BOOL);
        return (boolean) value;
    }

    @Override
    public byte getByte() {
        validateDataType(DataType.DT_BYTE);
        return (byte) value;
    }

    @Override
    public short getShort() {
        validateDataType(DataType.DT_SHORT);
        return (short) value;
    }

    @Override
    public int getInt() {
        validateDataType(DataType.DT_INT);
        return (int) value;
    }

    @Override
    public long getLong() {
        validateDataType(DataType.DT_LONG);
        return (long) value;
    }

    @Override
    public float getFloat() {
        validateDataType(DataType.DT_FLOAT);
        return (float) value;
    }

    @Override
    public double getDouble() {
        validateDataType(DataType.DT_DOUBLE);
        return (double) value;
    }

    @Override
    public String getString() {
        validateDataType(DataType.DT_STRING);
        return (String) value;
    }

    @Override
    public Data getData() {
        validateDataType(DataType.DT_DATA);
        return (Data) value;
    }

    @Override
    public DiscreteFunction getDiscreteFunction() {
        validateDataType(DataType.DT_DISCRETE_FUNCTION);
        return (DiscreteFunction) value;
    }

    @Override
    public DiscreteFunctionList getDiscreteFunctionList() {
        validateDataType(DataType.DT_DISCRETE_FUNCTION_LIST);
        return (DiscreteFunctionList) value;
    }

    @Override
    public boolean[] getBoolArray() {
        validateDataType(DataType.DT_BOOL_ARRAY);
        @SuppressWarnings("unchecked")
        final MultiArray<boolean[]> returnValue = (MultiArray<boolean[]>) value;
        // Unwraps the element array held by the MultiArray wrapper; this method makes no copy of
        // its own.
        return returnValue.getElements();
    }

    @Override
    public byte[] getByteArray() {
        validateDataType(DataType.DT_BYTE_ARRAY);
        @SuppressWarnings("unchecked")
        final MultiArray<byte[]> returnValue = (MultiArray<byte[]>) value;
        return returnValue.getElements();
    }

    @Override
    public short[] getShortArray() {
        validateDataType(DataType.DT_SHORT_ARRAY);
        @SuppressWarnings("unchecked")
        final MultiArray<short[]> returnValue = (MultiArray<short[]>) value;
        return returnValue.getElements();
    }

    @Override
    public int[] getIntArray() {
        validateDataType(DataType.DT_INT_ARRAY);
        @SuppressWarnings("unchecked")
        final MultiArray<int[]> returnValue = (MultiArray<int[]>) value;
        return returnValue.getElements();
    }

    @Override
    public long[] getLongArray() {
        validateDataType(DataType.DT_LONG_ARRAY);
        @SuppressWarnings("unchecked")
        final MultiArray<long[]> returnValue = (MultiArray<long[]>) value;
        return returnValue.getElements();
    }

    @Override
    public float[] getFloatArray() {
        validateDataType(DataType.DT_FLOAT_ARRAY);
        @SuppressWarnings("unchecked")
        final MultiArray<float[]> returnValue = (MultiArray<float[]>) value;
        return returnValue.getElements();
    }

    @Override
    public double[] getDoubleArray() {
        validateDataType(DataType.DT_DOUBLE_ARRAY);
        @SuppressWarnings("unchecked")
        final MultiArray<double[]> returnValue = (MultiArray<double[]>) value;
        return returnValue.getElements();
    }

    @Override
    public String[] getStringArray() {
        validateDataType(DataType.DT_STRING_ARRAY);
        @SuppressWarnings("unchecked")
        final MultiArray<String[]> returnValue = (MultiArray<String[]>) value;
        return returnValue.getElements();
    }

    @Override
    public Data[] getDataArray() {
        validateDataType(DataType.DT_DATA_ARRAY);
        @SuppressWarnings("unchecked")
        final MultiArray<Data[]> returnValue = (MultiArray<Data[]>) value;
        return returnValue.getElements();
    }

    @Override
    public DiscreteFunction[] getDiscreteFunctionArray() {
        validateDataType(DataType.DT_DISCRETE_FUNCTION_ARRAY);
        @SuppressWarnings("unchecked")
        final MultiArray<DiscreteFunction[]> returnValue = (MultiArray<DiscreteFunction[]>) value;
        return returnValue.getElements();
    }

    @Override
    public Array2D<boolean[]> getBoolArray2D() {
        validateDataType(DataType.DT_BOOL_ARRAY_2D);
        @SuppressWarnings("unchecked")
        final Array2D<boolean[]> returnValue = (Array2D<boolean[]>) value;
        // Returns the stored wrapper itself, unlike the one-dimensional getters, which unwrap it.
        return returnValue;
    }

    @Override
    public Array2D<byte[]> getByteArray2D() {
        validateDataType(DataType.DT_BYTE_ARRAY_2D);
        @SuppressWarnings("unchecked")
        final Array2D<byte[]> returnValue = (Array2D<byte[]>) value;
        return returnValue;
    }

    @Override
    public Array2D<short[]> getShortArray2D() {
        validateDataType(DataType.DT_SHORT_ARRAY_2D);
        @SuppressWarnings("unchecked")
        final Array2D<short[]> returnValue = (Array2D<short[]>) value;
        return returnValue;
    }

    @Override
    public Array2D<int[]> getIntArray2D() {
        validateDataType(DataType.DT_INT_ARRAY_2D);
        @SuppressWarnings("unchecked")
        final Array2D<int[]> returnValue = (Array2D<int[]>) value;
        return returnValue;
    }

    @Override
    public Array2D<long[]> getLongArray2D() {
        validateDataType(DataType.DT_LONG_ARRAY_2D);
        @SuppressWarnings("unchecked")
        final Array2D<long[]> returnValue = (Array2D<long[]>) value;
        return returnValue;
    }

    @Override
    public Array2D<float[]> getFloatArray2D() {
        validateDataType(DataType.DT_FLOAT_ARRAY_2D);
        @SuppressWarnings("unchecked")
        final Array2D<float[]> returnValue = (Array2D<float[]>) value;
        return returnValue;
    }

    @Override
    public Array2D<double[]> getDoubleArray2D() {
        validateDataType(DataType.DT_DOUBLE_ARRAY_2D);
        @SuppressWarnings("unchecked")
        final Array2D<double[]> returnValue = (Array2D<double[]>) value;
        return returnValue;
    }

    @Override
    public Array2D<String[]> getStringArray2D() {
        validateDataType(DataType.DT_STRING_ARRAY_2D);
        @SuppressWarnings("unchecked")
        final Array2D<String[]> returnValue = (Array2D<String[]>) value;
        return returnValue;
    }

    @Override
    public Array2D<Data[]> getDataArray2D() {
        validateDataType(DataType.DT_DATA_ARRAY_2D);
        @SuppressWarnings("unchecked")
        final Array2D<Data[]> returnValue = (Array2D<Data[]>) value;
        return returnValue;
    }

    @Override
    public MultiArray<boolean[]> getBoolMultiArray() {
        validateDataType(DataType.DT_BOOL_MULTI_ARRAY);
        @SuppressWarnings("unchecked")
        final MultiArray<boolean[]> returnValue = (MultiArray<boolean[]>) value;
        return returnValue;
    }

    @Override
    public MultiArray<byte[]> getByteMultiArray() {
        validateDataType(DataType.DT_BYTE_MULTI_ARRAY);
        @SuppressWarnings("unchecked")
        final MultiArray<byte[]> returnValue = (MultiArray<byte[]>) value;
        return returnValue;
    }

    @Override
    public MultiArray<short[]> getShortMultiArray() {
        validateDataType(DataType.DT_SHORT_MULTI_ARRAY);
        @SuppressWarnings("unchecked")
        final MultiArray<short[]> returnValue = (MultiArray<short[]>) value;
        return returnValue;
    }

    @Override
    public MultiArray<int[]> getIntMultiArray() {
        validateDataType(DataType.DT_INT_MULTI_ARRAY);
        @SuppressWarnings("unchecked")
        final MultiArray<int[]> returnValue = (MultiArray<int[]>) value;
        return returnValue;
    }

    @Override
    public MultiArray<long[]> getLongMultiArray() {
        validateDataType(DataType.DT_LONG_MULTI_ARRAY);
        @SuppressWarnings("unchecked")
        final MultiArray<long[]> returnValue = (MultiArray<long[]>) value;
        return returnValue;
    }

    @Override
    public MultiArray<float[]> getFloatMultiArray() {
        validateDataType(DataType.DT_FLOAT_MULTI_ARRAY);
        @SuppressWarnings("unchecked")
        final MultiArray<float[]> returnValue = (MultiArray<float[]>) value;
        return returnValue;
    }

    @Override
    public MultiArray<double[]> getDoubleMultiArray() {
        validateDataType(DataType.DT_DOUBLE_MULTI_ARRAY);
        @SuppressWarnings("unchecked")
        final MultiArray<double[]> returnValue = (MultiArray<double[]>) value;
        return returnValue;
    }

    @Override
    public MultiArray<String[]> getStringMultiArray() {
        validateDataType(DataType.DT_STRING_MULTI_ARRAY);
        @SuppressWarnings("unchecked")
        final MultiArray<String[]> returnValue = (MultiArray<String[]>) value;
        return returnValue;
    }

    @Override
    public MultiArray<Data[]> getDataMultiArray() {
        validateDataType(DataType.DT_DATA_MULTI_ARRAY);
        @SuppressWarnings("unchecked")
        final MultiArray<Data[]> returnValue = (MultiArray<Data[]>) value;
        return returnValue;
    }

    @Override
    public int getSize() {
        // Checked before the scalar branch, so a nested Data reports the size of all its entries
        // rather than 1.
        if (type == DataType.DT_DATA) {
            return ((Data) value).getAllEntriesSize();
        }

        if (type.getStorageType() == DataType.StorageType.SCALAR) {
            return 1;
        }

        // Arrays report their element count; a 2 by 3 multi-array gives 6.
        return ((MultiArrayImpl<?>) value).getElementsCount();
    }

    @Override
    public String toString() {
        return toString(MAX_ARRAY_ELEMENTS_TO_PRINT);
    }

    @Override
    public String toString(final int maxArrayElementsToPrint) {

        final StringBuilder builder = new StringBuilder();

        // Layout: a leading newline, then "Name : ", then "Type : " with any dimensions, then
        // "Value: " and the rendered value, each on its own line.
        builder.append("\n");
        builder.append("Name : ").append(name);
        builder.append("\n");
        builder.append("Type : ").append(type);

        int dimensions = 0;
        // Dimensions are printed only for values held as MultiArrayImpl; for a 2 by 3 array, "[2
        // 3]" follows the type directly with no space.
        if (value instanceof MultiArrayImpl) {
            int[] dims = ((MultiArrayImpl<?>) value).getDimensions();

            printArrayDimensions(dims, builder);

            dimensions = dims.length;
        }

        builder.append("\n");
        builder.append("Value: ");

        // With more than one dimension the value starts on a fresh line, since getArrayAsString
        // breaks it into rows.
        if (dimensions > 1) {
            builder.append("\n");
        }
        builder.append(getValueAsString(maxArrayElementsToPrint));
        builder.append("\n");

        return builder.toString();
    }

    private void printArrayDimensions(int[] dims, final StringBuilder builder) {
        // An empty dimension array prints nothing at all, not "[]".
        if (dims.length > 0) {
            builder.append("[");
            for (int i = 0; i < dims.length; i++) {
                builder.append(dims[i]);

                if (i != dims.length - 1) {
                    builder.append(" ");
                }
            }
            builder.append("]");
        }
    }

    /**
     * Used as a part of method getValueAsString(...) to convert multi array to string.
     *
     * @param array
     *            MultiArray to convert
     * @param maxArrayElementsToPrint
     *            maximal amount of MultiArray elements to print
     * @return String representation of MultiArray.
     */
    private String getArrayAsString(final MultiArrayImpl<?> array, final int maxArrayElementsToPrint) {
        StringBuilder builder = new StringBuilder();

        int[] dims = array.getDimensions();

        Object elements = array.getElements();

        // Stops at whichever comes first, the limit or the array length; each element is followed
        // by a space.
        for (int index = 0; index < maxArrayElementsToPrint && index < Array.getLength(elements); index++) {

            // Starts a new row after each full run of the last dimension, skipping index 0. For
            // dimensions [2, 3] with six elements, indexes 0 to 2 share a line and index 3 begins
            // the next, giving "a b c " then "d e f ".
            if ((index % dims[dims.length - 1]) == 0 && index >= dims[dims.length - 1]) {
                builder.append("\n");
            }
            Object element = Array.get(elements, index);

            // The same limit is passed down, so nested values are cut with it as well.
            builder.append(StringUtils.toString(element, maxArrayElementsToPrint));
            builder.append(" ");
        }

        return builder.toString();
    }

    private void validateDataType(DataType expected) {
        // Compares by identity, which is exact for enum constants; the message names the entry and
        // both types.
        if (type != expected) {
            throw new DataException(
                    "Type mismatch for entry '" + getName() + "' : actual is " + type + ", but " + expected
                            + " expected.");
        }
    }

    @Override
    public Entry clone() {
        // Goes through the copy constructor, so the clone gets the per-type copy that
        // getValueClone makes.
        return new EntryImpl(this);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }

        // Requires the exact same class, so an instance of a subclass never equals an EntryImpl.
        if (Objects.isNull(obj) || obj.getClass() != this.getClass()) {
            return false;
        }

        EntryImpl entry = (EntryImpl) obj;

        // The cheap checks on type and name come before the value comparison.
        if (type != entry.type || !name.equals(entry.name)) {
            return false;
        }

        // The value's own equals decides; for array kinds that is the wrapper's equals.
        return value.equals(entry.value);
    }

    /**
     * Hash code computed lazily on first use and cached.
     *
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        // Reads the volatile field once into a local, so the check and the return use the same
        // value.
        int result = hashCode;

        // A hash that works out to 0 cannot be told apart from "not computed", so it is recomputed
        // on every call.
        if (result == 0) {
            result = ANTICOLLISION_ARBRITARY_VALUE;
            result = ODD_PRIME_VALUE * result + this.name.hashCode();

            // A scalar contributes its own hash. For an int value 5 and a name hash h, result = 31
            // * (31 * 17 + h) + 5 = 16342 + 31h.
            if (type.getStorageType() == DataType.StorageType.SCALAR) {
                result = ODD_PRIME_VALUE * result + value.hashCode();
            } else {
                // Arrays fold in each element's hash in index order, so the same elements in a
                // different order usually hash differently.
                MultiArrayImpl<?> array = (MultiArrayImpl<?>) value;
                for (int i = 0; i < array.getElementsCount(); i++) {
                    result = ODD_PRIME_VALUE * result + array.getElementAt(i).hashCode();
                }
            }

            // Stored so that later calls skip the computation, including the loop over array
            // elements.
            hashCode = result;
        }

        return result;
    }
}
