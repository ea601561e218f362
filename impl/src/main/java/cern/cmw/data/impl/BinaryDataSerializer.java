package cern.cmw.data.impl;

import cern.cmw.data.Array2D;
import cern.cmw.data.Data;
import cern.cmw.data.DataFactory;
import cern.cmw.data.DataType;
import cern.cmw.data.DiscreteFunction;
import cern.cmw.data.DiscreteFunctionList;
import cern.cmw.data.Entry;
import cern.cmw.data.MultiArray;
import cern.cmw.data.SerializerException;

import java.nio.BufferOverflowException;
import java.nio.BufferUnderflowException;
import java.util.ArrayList;
import java.util.List;

/**
 * BinaryDataSerializer is a class which implements the serialization and deserialization of <code>Data</code> to/from binary format.
 * 
 * @see cern.cmw.data.Data
 * @see cern.cmw.data.impl.SafeBuffer
 */
class BinaryDataSerializer {

    private BinaryDataSerializer() {
    }

    /**
     * <p>Main serialization method: adds the binary representation of the given <code>Data</code> to the given
     * <code>SafeBuffer</code>.
     *
     * @param data the <code>Data</code> instance to be serialized
     * @param buffer the <code>SafeBuffer</code> instance to serialize to
     */
    static void serializeToBinary(final Data data, final SafeBuffer buffer) {
        try {
            // serialize the number of entries
            buffer.putInt(data.getSize());
            for (Entry entry : data.getEntries()) {
                serializeToBinary(entry, buffer);
            }
        } catch (BufferOverflowException e) {
            throw new SerializerException("SafeBuffer overflow: " + e.getMessage(), e);
        }
    }

    // serializes the given entry to the provided buffer
    private static void serializeToBinary(final Entry entry, final SafeBuffer buffer) {
        // first the name...
        buffer.putString(entry.getName());

        // ... then the type
        buffer.putByte(entry.getType().getAsByte());

        // ... and finally the actual data
        switch (entry.getType()) {
        case DT_BOOL:
            buffer.putBoolean(entry.getBool());
            break;
        case DT_BYTE:
            buffer.putByte(entry.getByte());
            break;
        case DT_SHORT:
            buffer.putShort(entry.getShort());
            break;
        case DT_INT:
            buffer.putInt(entry.getInt());
            break;
        case DT_LONG:
            buffer.putLong(entry.getLong());
            break;
        case DT_FLOAT:
            buffer.putFloat(entry.getFloat());
            break;
        case DT_DOUBLE:
            buffer.putDouble(entry.getDouble());
            break;
        case DT_STRING:
            buffer.putString(entry.getString());
            break;
        case DT_DATA:
            serializeToBinary(entry.getData(), buffer);
            break;

        case DT_DISCRETE_FUNCTION:
            serializeDiscreteFunction(entry.getDiscreteFunction(), buffer);
            break;

        // Array types

        // boolean array: dimensions count, dimension, array size as integer, then the values
        case DT_BOOL_ARRAY:
            buffer.putInt(1);
            buffer.putInt(entry.getBoolArray().length);
            buffer.putBooleanArray(entry.getBoolArray());
            break;

        // 2D boolean array: dimensions count, then row count and column count as integers, then the values
        case DT_BOOL_ARRAY_2D:
            buffer.putInt(2);
            buffer.putInt(entry.getBoolArray2D().getRowCount());
            buffer.putInt(entry.getBoolArray2D().getColumnCount());
            buffer.putBooleanArray((boolean[]) entry.getBoolArray2D().getElements());
            break;

        // boolean multi-dimensional array: number of dimensions, then each dimension and finally the contents
        case DT_BOOL_MULTI_ARRAY:
            int[] dimensions = entry.getBoolMultiArray().getDimensions();
            buffer.putInt(dimensions.length);
            for (int i : dimensions) {
                buffer.putInt(i);
            }
            buffer.putBooleanArray((boolean[]) entry.getBoolMultiArray().getElements());
            break;

        // byte array: dimensions count, dimension, array size as integer, then the values
        case DT_BYTE_ARRAY:
            buffer.putInt(1);
            buffer.putInt(entry.getByteArray().length);
            buffer.putByteArray(entry.getByteArray());
            break;

        // 2D byte array: dimensions count, then row count and column count as integers, then the contents
        case DT_BYTE_ARRAY_2D:
            buffer.putInt(2);
            buffer.putInt(entry.getByteArray2D().getRowCount());
            buffer.putInt(entry.getByteArray2D().getColumnCount());
            buffer.putByteArray((byte[]) entry.getByteArray2D().getElements());
            break;

        // byte multi-dimensional array: number of dimensions, then each dimension and finally the contents
        case DT_BYTE_MULTI_ARRAY:
            dimensions = entry.getByteMultiArray().getDimensions();
            buffer.putInt(dimensions.length);
            for (int i : dimensions) {
                buffer.putInt(i);
            }
            buffer.putByteArray((byte[]) entry.getByteMultiArray().getElements());
            break;

        // short array: dimensions count, dimension, array size as integer, then the values
        case DT_SHORT_ARRAY:
            buffer.putInt(1);
            buffer.putInt(entry.getShortArray().length);
            buffer.putShortArray(entry.getShortArray());
            break;

        // 2D short array: dimensions count, then row count and column count as integers, then the contents
        case DT_SHORT_ARRAY_2D:
            buffer.putInt(2);
            buffer.putInt(entry.getShortArray2D().getRowCount());
            buffer.putInt(entry.getShortArray2D().getColumnCount());
            buffer.putShortArray((short[]) entry.getShortArray2D().getElements());
            break;

        // short multi-dimensional array: number of dimensions, then each dimension and finally the contents
        case DT_SHORT_MULTI_ARRAY:
            dimensions = entry.getShortMultiArray().getDimensions();
            buffer.putInt(dimensions.length);
            for (int i : dimensions) {
                buffer.putInt(i);
            }
            buffer.putShortArray((short[]) entry.getShortMultiArray().getElements());
            break;

        // int array: dimensions count, dimension, array size as integer, then the values
        case DT_INT_ARRAY:
            buffer.putInt(1);
            buffer.putInt(entry.getIntArray().length);
            buffer.putIntArray(entry.getIntArray());
            break;

        // 2D int array: dimensions count, then row count and column count as integers, then the contents
        case DT_INT_ARRAY_2D:
            buffer.putInt(2);
            buffer.putInt(entry.getIntArray2D().getRowCount());
            buffer.putInt(entry.getIntArray2D().getColumnCount());
            buffer.putIntArray((int[]) entry.getIntArray2D().getElements());
            break;

        // int multi-dimensional array: number of dimensions, then each dimension and finally the contents
        case DT_INT_MULTI_ARRAY:
            dimensions = entry.getIntMultiArray().getDimensions();
            buffer.putInt(dimensions.length);
            for (int i : dimensions) {
                buffer.putInt(i);
            }
            buffer.putIntArray((int[]) entry.getIntMultiArray().getElements());
            break;

        // long array: dimensions count, dimension, array size as integer, then the values
        case DT_LONG_ARRAY:
            buffer.putInt(1);
            buffer.putInt(entry.getLongArray().length);
            buffer.putLongArray(entry.getLongArray());
            break;

        // 2D long array: dimensions count, then row count and column count as integers, then the contents
        case DT_LONG_ARRAY_2D:
            buffer.putInt(2);
            buffer.putInt(entry.getLongArray2D().getRowCount());
            buffer.putInt(entry.getLongArray2D().getColumnCount());
            buffer.putLongArray((long[]) entry.getLongArray2D().getElements());
            break;

        // long multi-dimensional array: number of dimensions, then each dimension and finally the contents
        case DT_LONG_MULTI_ARRAY:
            dimensions = entry.getLongMultiArray().getDimensions();
            buffer.putInt(dimensions.length);
            for (int i : dimensions) {
                buffer.putInt(i);
            }
            buffer.putLongArray((long[]) entry.getLongMultiArray().getElements());
            break;

        // float array: dimensions count, dimension, array size as integer, then the values
        case DT_FLOAT_ARRAY:
            buffer.putInt(1);
            buffer.putInt(entry.getFloatArray().length);
            buffer.putFloatArray(entry.getFloatArray());
            break;

        // 2D float array: dimensions count, then row count and column count as integers, then the contents
        case DT_FLOAT_ARRAY_2D:
            buffer.putInt(2);
            buffer.putInt(entry.getFloatArray2D().getRowCount());
            buffer.putInt(entry.getFloatArray2D().getColumnCount());
            buffer.putFloatArray((float[]) entry.getFloatArray2D().getElements());
            break;

        // float multi-dimensional array: number of dimensions, then each dimension and finally the contents
        case DT_FLOAT_MULTI_ARRAY:
            dimensions = entry.getFloatMultiArray().getDimensions();
            buffer.putInt(dimensions.length);
            for (int i : dimensions) {
                buffer.putInt(i);
            }
            buffer.putFloatArray((float[]) entry.getFloatMultiArray().getElements());
            break;

        // double array: dimensions count, dimension, array size as integer, then the values
        case DT_DOUBLE_ARRAY:
            buffer.putInt(1);
            buffer.putInt(entry.getDoubleArray().length);
            buffer.putDoubleArray(entry.getDoubleArray());
            break;

        // 2D double array: dimensions count, then row count and column count as integers, then the contents
        case DT_DOUBLE_ARRAY_2D:
            buffer.putInt(2);
            buffer.putInt(entry.getDoubleArray2D().getRowCount());
            buffer.putInt(entry.getDoubleArray2D().getColumnCount());
            buffer.putDoubleArray((double[]) entry.getDoubleArray2D().getElements());
            break;

        // double multi-dimensional array: number of dimensions, then each dimension and finally the contents
        case DT_DOUBLE_MULTI_ARRAY:
            dimensions = entry.getDoubleMultiArray().getDimensions();
            buffer.putInt(dimensions.length);
            for (int i : dimensions) {
                buffer.putInt(i);
            }
            buffer.putDoubleArray((double[]) entry.getDoubleMultiArray().getElements());
            break;

        // string array: dimensions number, dimension, then array size (num of elements), then the contents
        case DT_STRING_ARRAY:
            String[] array = entry.getStringArray();
            buffer.putInt(1);
            buffer.putInt(array.length);
            buffer.putInt(array.length); // array size
            for (String element : array) {
                buffer.putString(element);
            }
            break;

        // 2D string array: dimensions number, then each dimension, array size (num of elements), then the contents
        case DT_STRING_ARRAY_2D:
            Array2D<String[]> array2D = entry.getStringArray2D();
            buffer.putInt(2);
            buffer.putInt(array2D.getRowCount());
            buffer.putInt(array2D.getColumnCount());
            buffer.putInt(array2D.getElements().length);
            for (String element : array2D.getElements()) {
                buffer.putString(element);
            }
            break;

        // string multi-dimensional array: dimensions number, then each dimension, array size (num of elements), then the
        // contents
        case DT_STRING_MULTI_ARRAY:
            MultiArray<String[]> multiArray = entry.getStringMultiArray();
            buffer.putInt(multiArray.getDimensions().length);
            for (int dimSize : multiArray.getDimensions()) {
                buffer.putInt(dimSize);
            }
            buffer.putInt(multiArray.getElements().length);
            for (String element : multiArray.getElements()) {
                buffer.putString(element);
            }
            break;

        // Data array
        case DT_DATA_ARRAY:
            Data[] arrayOfData = entry.getDataArray();
            buffer.putInt(1);
            buffer.putInt(arrayOfData.length);
            buffer.putInt(arrayOfData.length); // array size
            for (Data dataEntry : arrayOfData) {
                serializeToBinary(dataEntry, buffer);
            }
            break;

        case DT_DATA_ARRAY_2D:
            Array2D<Data[]> arrayOfData2d = entry.getDataArray2D();
            buffer.putInt(2);
            buffer.putInt(arrayOfData2d.getRowCount());
            buffer.putInt(arrayOfData2d.getColumnCount());
            buffer.putInt(arrayOfData2d.getElements().length);
            for (Data dataEntry : arrayOfData2d.getElements()) {
                serializeToBinary(dataEntry, buffer);
            }
            break;

        case DT_DATA_MULTI_ARRAY:
            MultiArray<Data[]> arrayOfDataM = entry.getDataMultiArray();
            buffer.putInt(arrayOfDataM.getDimensions().length);
            for (int dimSize : arrayOfDataM.getDimensions()) {
                buffer.putInt(dimSize);
            }
            buffer.putInt(arrayOfDataM.getElements().length);
            for (Data dataEntry : arrayOfDataM.getElements()) {
                serializeToBinary(dataEntry, buffer);
            }
            break;

        // DiscreteFunction types
        case DT_DISCRETE_FUNCTION_ARRAY:

            DiscreteFunction[] arrayOfDf = entry.getDiscreteFunctionArray();
            buffer.putInt(1);
            buffer.putInt(arrayOfDf.length);
            serializeDiscreteFunctionArray(arrayOfDf, buffer);
            break;

        case DT_DISCRETE_FUNCTION_LIST:

            // convert discrete function list to discrete function array and serialize it
            List<DiscreteFunction> functions = entry.getDiscreteFunctionList().getFunctions();
            serializeDiscreteFunctionArray(functions.toArray(new DiscreteFunction[functions.size()]), buffer);
            break;

        default:
            throw new SerializerException("Unexpected entry data type " + entry.getType() + ".");
        }
    }

    private static void serializeDiscreteFunction(final DiscreteFunction function, final SafeBuffer buffer) {
        // a <code>DiscreteFunction</code> is serialized by converting it to a <code>Data</code> first
        serializeToBinary(((DiscreteFunctionImpl) function).toData(), buffer);
    }

    // serializes an array of DiscreteFunction

    private static void serializeDiscreteFunctionArray(final DiscreteFunction[] functionArr, final SafeBuffer buffer) {
        // the size of the array
        buffer.putInt(functionArr.length);
        // each element of the array
        for (DiscreteFunction element : functionArr) {
            serializeDiscreteFunction(element, buffer);
        }
    }

    /**
     * Main deserialization method: extracts a <code>Data</code> instance from a <code>SafeBuffer</code>.
     *
     * @param buffer the <code>SafeBuffer</code> instance which contains the serialized data
     *
     * @return a new <code>Data</code> instance constructed from the provided buffer
     * @throws SerializerException if the provided buffer cannot be deserialized for some reason
     */
    static Data deserializeFromBuffer(final SafeBuffer buffer) {
        Data data = DataFactory.createData();
        try {
            int entryCount = buffer.getInt();
            for (int i = 0; i < entryCount; i++) {
                loadFromBuffer(buffer, data);
            }
            return data;
        } catch (BufferUnderflowException e) {
            throw new SerializerException("SafeBuffer underflow: " + e.getMessage(), e);
        }
    }

    // loads an entry from the buffer and adds it to the given Data instance
    private static void loadFromBuffer(final SafeBuffer buffer, final Data data) {
        // first, deserialise the entry name
        String name = buffer.getString();

        // then load the type
        DataType type = DataType.fromByte(buffer.getByte());

        // now, if the type is SCALAR
        if (type.getStorageType() == DataType.StorageType.SCALAR) {
            loadScalarFromBuffer(buffer, data, type, name);
        } else {
            // if not, type is ARRAY
            loadArrayFromBuffer(buffer, data, type, name);
        }
    }

    // loads a SCALAR entry from the buffer and adds it to the given Data instance
    private static void loadScalarFromBuffer(final SafeBuffer buffer, final Data data, final DataType type,
            final String name) {
        switch (type) {
        case DT_BOOL:
            data.append(name, buffer.getBoolean());
            break;
        case DT_BYTE:
            data.append(name, buffer.getByte());
            break;
        case DT_SHORT:
            data.append(name, buffer.getShort());
            break;
        case DT_INT:
            data.append(name, buffer.getInt());
            break;
        case DT_LONG:
            data.append(name, buffer.getLong());
            break;
        case DT_FLOAT:
            data.append(name, buffer.getFloat());
            break;
        case DT_DOUBLE:
            data.append(name, buffer.getDouble());
            break;
        case DT_STRING:
            data.append(name, buffer.getString());
            break;
        case DT_DATA:
            data.append(name, deserializeFromBuffer(buffer));
            break;
        case DT_DISCRETE_FUNCTION:
            data.append(name, createDiscreteFunction(deserializeFromBuffer(buffer)));
            break;
        case DT_DISCRETE_FUNCTION_LIST:
            data.append(name, new DiscreteFunctionListImpl(loadDiscreteFunctionArray(buffer)));
            break;
        default:
            throw new SerializerException("Unexpected scalar entry data type " + type + ".");
        }
    }

    // loads an ARRAY entry from the buffer and adds it to the given Data instance
    private static void loadArrayFromBuffer(final SafeBuffer buffer, final Data data, final DataType type, final String name) {

        // first, we need to load the dimensionality and sizes of each dimension
        int arrayDims = readCount(buffer);
        List<Integer> dimList = new ArrayList<Integer>();

        for (int i = 0; i < arrayDims; i++) {
            dimList.add(buffer.getInt());
        }
        int[] dims = new int[dimList.size()];
        for (int i = 0; i < dims.length; i++) {
            dims[i] = dimList.get(i);
        }

        // depending on the entry type, read the values and append them with the loaded dimensions
        boolean[] value;

        switch (type) {

        case DT_BOOL_ARRAY:
            value = buffer.getBooleanArray();
            data.appendArray(name, value);
            break;
        case DT_BOOL_ARRAY_2D:
            value = buffer.getBooleanArray();
            data.appendArray2D(name, value, dims[0], dims[1]);
            break;
        case DT_BOOL_MULTI_ARRAY:
            value = buffer.getBooleanArray();
            data.appendMultiArray(name, value, dims);
            break;

        case DT_BYTE_ARRAY:
            byte[] bValue = buffer.getByteArray();
            data.appendArray(name, bValue);
            break;
        case DT_BYTE_ARRAY_2D:
            bValue = buffer.getByteArray();
            data.appendArray2D(name, bValue, dims[0], dims[1]);
            break;
        case DT_BYTE_MULTI_ARRAY:
            bValue = buffer.getByteArray();
            data.appendMultiArray(name, bValue, dims);
            break;

        case DT_SHORT_ARRAY:
            short[] sValue = buffer.getShortArray();
            data.appendArray(name, sValue);
            break;
        case DT_SHORT_ARRAY_2D:
            sValue = buffer.getShortArray();
            data.appendArray2D(name, sValue, dims[0], dims[1]);
            break;
        case DT_SHORT_MULTI_ARRAY:
            sValue = buffer.getShortArray();
            data.appendMultiArray(name, sValue, dims);
            break;

        case DT_INT_ARRAY:
            int[] iValue = buffer.getIntArray();
            data.appendArray(name, iValue);
            break;
        case DT_INT_ARRAY_2D:
            iValue = buffer.getIntArray();
            data.appendArray2D(name, iValue, dims[0], dims[1]);
            break;
        case DT_INT_MULTI_ARRAY:
            iValue = buffer.getIntArray();
            data.appendMultiArray(name, iValue, dims);
            break;

        case DT_LONG_ARRAY:
            long[] lValue = buffer.getLongArray();
            data.appendArray(name, lValue);
            break;
        case DT_LONG_ARRAY_2D:
            lValue = buffer.getLongArray();
            data.appendArray2D(name, lValue, dims[0], dims[1]);
            break;
        case DT_LONG_MULTI_ARRAY:
            lValue = buffer.getLongArray();
            data.appendMultiArray(name, lValue, dims);
            break;

        case DT_FLOAT_ARRAY:
            float[] fValue = buffer.getFloatArray();
            data.appendArray(name, fValue);
            break;
        case DT_FLOAT_ARRAY_2D:
            fValue = buffer.getFloatArray();
            data.appendArray2D(name, fValue, dims[0], dims[1]);
            break;
        case DT_FLOAT_MULTI_ARRAY:
            fValue = buffer.getFloatArray();
            data.appendMultiArray(name, fValue, dims);
            break;

        case DT_DOUBLE_ARRAY:
            double[] dValue = buffer.getDoubleArray();
            data.appendArray(name, dValue);
            break;
        case DT_DOUBLE_ARRAY_2D:
            dValue = buffer.getDoubleArray();
            data.appendArray2D(name, dValue, dims[0], dims[1]);
            break;
        case DT_DOUBLE_MULTI_ARRAY:
            dValue = buffer.getDoubleArray();
            data.appendMultiArray(name, dValue, dims);
            break;

        case DT_STRING_ARRAY:
            String[] value1D = loadStringArray(buffer);
            data.appendArray(name, value1D);
            break;
        case DT_STRING_ARRAY_2D:
            value1D = loadStringArray(buffer);
            data.appendArray2D(name, value1D, dims[0], dims[1]);
            break;
        case DT_STRING_MULTI_ARRAY:
            value1D = loadStringArray(buffer);
            data.appendMultiArray(name, value1D, dims);
            break;

        case DT_DATA_ARRAY:
            data.appendArray(name, loadDataArray(buffer));
            break;
        case DT_DATA_ARRAY_2D:
            data.appendArray2D(name, loadDataArray(buffer), dims[0], dims[1]);
            break;
        case DT_DATA_MULTI_ARRAY:
            data.appendMultiArray(name, loadDataArray(buffer), dims);
            break;

        // handle discrete function array
        case DT_DISCRETE_FUNCTION_ARRAY:
            data.appendArray(name, loadDiscreteFunctionArray(buffer));
            break;

        default:
            throw new SerializerException("Unexpected array entry data type " + type + ".");
        }
    }

    // loads an array of Data entries: the element count, then each Data
    private static Data[] loadDataArray(final SafeBuffer buffer) {
        int arraySize = readCount(buffer);
        List<Data> array = new ArrayList<Data>();
        for (int i = 0; i < arraySize; i++) {
            array.add(deserializeFromBuffer(buffer));
        }
        return array.toArray(new Data[array.size()]);
    }

    // loads an array of strings: the element count, then each string
    private static String[] loadStringArray(final SafeBuffer buffer) {
        int numberOfEntries = readCount(buffer);
        List<String> values = new ArrayList<String>();
        for (int i = 0; i < numberOfEntries; i++) {
            values.add(buffer.getString());
        }
        return values.toArray(new String[values.size()]);
    }

    // reads an element or dimension count, which must not be negative
    private static int readCount(final SafeBuffer buffer) {
        int count = buffer.getInt();
        if (count < 0) {
            throw new SerializerException("Invalid element count " + count + ".");
        }
        return count;
    }

    // special handling of DiscreteFunction array entries
    private static DiscreteFunction[] loadDiscreteFunctionArray(final SafeBuffer buffer) {
        int arraySize = readCount(buffer);

        List<DiscreteFunction> array = new ArrayList<DiscreteFunction>();
        for (int i = 0; i < arraySize; i++) {
            Data functionData = deserializeFromBuffer(buffer);
            array.add(createDiscreteFunction(functionData));
        }
        return array.toArray(new DiscreteFunction[array.size()]);
    }

    // creates a DiscreteFunction based on the data loaded from the buffer.
    private static DiscreteFunction createDiscreteFunction(Data functionData) {
        return new DiscreteFunctionImpl(functionData.getDoubleArray(DiscreteFunctionImpl.X_ARRAY_TAG),
                functionData.getDoubleArray(DiscreteFunctionImpl.Y_ARRAY_TAG));
    }

    /**
     * <p>Returns the size of the given Data when serialized.
     *
     * @param data the <code>Data</code> instance to be serialized
     *
     * @return the size of the serialized data
     */
    static int calculateSize(final Data data) {
        int result = SafeBuffer.SIZE_OF_INT; // the size of the entry count

        for (Entry entry : data.getEntries()) {
            result += SafeBuffer.SIZE_OF_INT; // the size of the name length
            result += entry.getName().length() + 1; // the name and the \0
            result += SafeBuffer.SIZE_OF_BYTE; // the type (byte)
            result += getBinarySize(entry); // the actual payload
        }

        return result;
    }

    // calculates the serialized size of a discrete function
    private static int calculateSize(final DiscreteFunction function) {
        // note that the serialization is not direct, but the function is first converted into another
        // type of Data
        return calculateSize(((DiscreteFunctionImpl) function).toData());
    }

    // calculates the serialized size of a discrete function list
    private static int calculateSize(final DiscreteFunctionList functionList) {
        int result = SafeBuffer.SIZE_OF_INT; // the size of the functions count
        List<DiscreteFunction> functions = functionList.getFunctions();
        result += calculateSize(functions.toArray(new DiscreteFunction[functions.size()]));

        return result;
    }

    // calculates the serialized size of the functions in an array of DiscreteFunction
    private static int calculateSize(final DiscreteFunction[] functionArray) {
        int result = 0;

        for (DiscreteFunction element : functionArray) {
            result += calculateSize(element);
        }

        return result;
    }

    // depending on the type of entry, it calculates the size of the entry when serialized
    private static int getBinarySize(final Entry entry) {
        switch (entry.getType()) {
        case DT_BOOL:
            return SafeBuffer.SIZE_OF_BOOLEAN;
        case DT_BYTE:
            return SafeBuffer.SIZE_OF_BYTE;
        case DT_SHORT:
            return SafeBuffer.SIZE_OF_SHORT;
        case DT_INT:
            return SafeBuffer.SIZE_OF_INT;
        case DT_LONG:
            return SafeBuffer.SIZE_OF_LONG;
        case DT_FLOAT:
            return SafeBuffer.SIZE_OF_FLOAT;
        case DT_DOUBLE:
            return SafeBuffer.SIZE_OF_DOUBLE;
        case DT_STRING:
            return SafeBuffer.SIZE_OF_INT + entry.getString().length() + 1;
        case DT_DATA:
            return calculateSize(entry.getData());

        case DT_DISCRETE_FUNCTION:
            return calculateSize(entry.getDiscreteFunction());

            // arrays of all primitive types
        case DT_BOOL_ARRAY:
        case DT_BOOL_ARRAY_2D:
        case DT_BOOL_MULTI_ARRAY:
        case DT_BYTE_ARRAY:
        case DT_BYTE_ARRAY_2D:
        case DT_BYTE_MULTI_ARRAY:
        case DT_SHORT_ARRAY:
        case DT_SHORT_ARRAY_2D:
        case DT_SHORT_MULTI_ARRAY:
        case DT_INT_ARRAY:
        case DT_INT_ARRAY_2D:
        case DT_INT_MULTI_ARRAY:
        case DT_LONG_ARRAY:
        case DT_LONG_ARRAY_2D:
        case DT_LONG_MULTI_ARRAY:
        case DT_FLOAT_ARRAY:
        case DT_FLOAT_ARRAY_2D:
        case DT_FLOAT_MULTI_ARRAY:
        case DT_DOUBLE_ARRAY:
        case DT_DOUBLE_ARRAY_2D:
        case DT_DOUBLE_MULTI_ARRAY:
        case DT_STRING_ARRAY:
        case DT_STRING_ARRAY_2D:
        case DT_STRING_MULTI_ARRAY:
        case DT_DATA_ARRAY: // an array of Data
        case DT_DATA_ARRAY_2D: // 2D array of Data
        case DT_DATA_MULTI_ARRAY: // Multi-dimensional array of Data
        case DT_DISCRETE_FUNCTION_ARRAY: // array of DiscreteFunction
            return getBinaryArraySize(entry);

            // adds the size of each member of the list to the overall result
        case DT_DISCRETE_FUNCTION_LIST:
            return calculateSize(entry.getDiscreteFunctionList());

        default:
            throw new SerializerException("Unexpected entry data type " + entry.getType() + ".");
        }
    }

    // calculates the size required to serialize the given entry value, assuming it was a MultiArray
    private static int getBinaryArraySize(final Entry entry) {

        // For details on the array serialization:
        // check the serializeToBinary method
        MultiArray<?> arrayHolder = (MultiArray<?>) entry.getValue();
        int numberOfDimensions = arrayHolder.getDimensions().length;
        int arraySize = arrayHolder.getElementsCount();
        int result = SafeBuffer.SIZE_OF_INT;
        result += SafeBuffer.SIZE_OF_INT * numberOfDimensions;
        result += SafeBuffer.SIZE_OF_INT;

        // the _ARRAY, _ARRAY_2D and _MULTI_ARRAY cases of each element type share the same computation
        switch (entry.getType()) {
        case DT_BOOL_ARRAY:
        case DT_BOOL_ARRAY_2D:
        case DT_BOOL_MULTI_ARRAY:
            result += SafeBuffer.SIZE_OF_BOOLEAN * arraySize;
            break;
        case DT_BYTE_ARRAY:
        case DT_BYTE_ARRAY_2D:
        case DT_BYTE_MULTI_ARRAY:
            result += SafeBuffer.SIZE_OF_BYTE * arraySize;
            break;
        case DT_SHORT_ARRAY:
        case DT_SHORT_ARRAY_2D:
        case DT_SHORT_MULTI_ARRAY:
            result += SafeBuffer.SIZE_OF_SHORT * arraySize;
            break;
        case DT_INT_ARRAY:
        case DT_INT_ARRAY_2D:
        case DT_INT_MULTI_ARRAY:
            result += SafeBuffer.SIZE_OF_INT * arraySize;
            break;
        case DT_LONG_ARRAY:
        case DT_LONG_ARRAY_2D:
        case DT_LONG_MULTI_ARRAY:
            result += SafeBuffer.SIZE_OF_LONG * arraySize;
            break;
        case DT_FLOAT_ARRAY:
        case DT_FLOAT_ARRAY_2D:
        case DT_FLOAT_MULTI_ARRAY:
            result += SafeBuffer.SIZE_OF_FLOAT * arraySize;
            break;
        case DT_DOUBLE_ARRAY:
        case DT_DOUBLE_ARRAY_2D:
        case DT_DOUBLE_MULTI_ARRAY:
            result += SafeBuffer.SIZE_OF_DOUBLE * arraySize;
            break;
        case DT_STRING_ARRAY:
        case DT_STRING_ARRAY_2D:
        case DT_STRING_MULTI_ARRAY:
            for (String element : (String[]) arrayHolder.getElements()) {
                result += SafeBuffer.SIZE_OF_INT;
                result += element.length() + 1;
            }
            break;
        case DT_DATA_ARRAY:
        case DT_DATA_ARRAY_2D:
        case DT_DATA_MULTI_ARRAY:
            for (Data element : (Data[]) arrayHolder.getElements()) {
                result += calculateSize(element);
            }
            break;
        case DT_DISCRETE_FUNCTION_ARRAY:
            result += calculateSize((DiscreteFunction[]) arrayHolder.getElements());
            break;
        default:
            throw new SerializerException("Unexpected array entry data type " + entry.getType() + ".");
        }

        return result;
    }

}
