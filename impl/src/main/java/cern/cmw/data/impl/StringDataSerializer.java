package cern.cmw.data.impl;

import cern.cmw.data.Data;
import cern.cmw.data.DataFactory;
import cern.cmw.data.DataType;
import cern.cmw.data.DiscreteFunction;
import cern.cmw.data.DiscreteFunctionList;
import cern.cmw.data.Entry;
import cern.cmw.data.MultiArray;
import cern.cmw.data.SerializerException;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Scanner;

/**
 * Converts a Data tree to and from a flat text form: an entry count, then for each entry its name,
 * type string and value, joined by a caller-chosen separator. Writing recurses through nested Data
 * and discrete functions via serializeToString, and reading mirrors it token by token from a
 * Scanner, choosing first by storage type and then by exact type. Because every nested value
 * starts with its own count or dimensions, the text needs no closing markers, but reading depends
 * on tokens arriving in exactly the order the writer emitted them.
 */
class StringDataSerializer {

  private StringDataSerializer() {
  }

  /**
   * The output begins with the entry count and has no trailing separator; a Data with no entries
   * becomes just "0".
   */
  static String serializeToString(Data data, char separator) {
    StringBuilder buf = new StringBuilder();
    List<Entry> entries = data.getEntries();
    buf.append(entries.size());
    for (Entry entry : entries) {
      buf.append(separator).append(entry.getName());
      buf.append(separator).append(entry.getType().getAsString());
      buf.append(separator).append(entryValueToString(entry, separator));
    }

    return buf.toString();
  }

  /**
   * Non-scalar entries hold a MultiArray, whose flat element array and dimension vector are
   * written; scalars go straight to scalarToString.
   */
  private static String entryValueToString(Entry entry, char separator) {
    if (entry.getType().getStorageType() == DataType.StorageType.SCALAR) {
      return scalarToString(entry.getType(), entry.getValue(), separator);
    } else {
      MultiArray<?> array = (MultiArray<?>) entry.getValue();
      return arrayToString(entry.getType(), array.getElements(), array.getDimensions(), separator);
    }
  }

  /**
   * Array types appear in the cases because arrayToString calls back here once per element with
   * the array's type, so each element is formatted as the matching scalar.
   */
  private static String scalarToString(DataType type, Object value, char separator) {
    switch (type) {

    case DT_DATA:
    case DT_DATA_ARRAY:
    case DT_DATA_ARRAY_2D:
    case DT_DATA_MULTI_ARRAY:
      return serializeToString((Data) value, separator);

    case DT_DISCRETE_FUNCTION:
    case DT_DISCRETE_FUNCTION_ARRAY:
      // A discrete function is written as the Data form produced by toData; the reader rebuilds it
      // from that Data's X and Y double arrays.
      return serializeToString(((DiscreteFunctionImpl) value).toData(), separator);

    case DT_DISCRETE_FUNCTION_LIST:
      // A function list is written like a one-dimensional array of DT_DISCRETE_FUNCTION, its count
      // and then each function's Data text, which loadScalarFromScanner reads back through the
      // count and loadDiscreteFunctionArray.
      List<DiscreteFunction> functions = ((DiscreteFunctionList) value).getFunctions();
      DiscreteFunction[] functionArray = functions.toArray(new DiscreteFunction[functions.size()]);
      int[] dims = { functionArray.length };
      return arrayToString(DataType.DT_DISCRETE_FUNCTION, functionArray, dims, separator);

    case DT_BOOL:
    case DT_BOOL_ARRAY:
    case DT_BOOL_ARRAY_2D:
    case DT_BOOL_MULTI_ARRAY:
      return StringDataConverter.toString((Boolean) value);

    case DT_SHORT:
    case DT_SHORT_ARRAY:
    case DT_SHORT_ARRAY_2D:
    case DT_SHORT_MULTI_ARRAY:
      return StringDataConverter.toString((Short) value);

    case DT_INT:
    case DT_INT_ARRAY:
    case DT_INT_ARRAY_2D:
    case DT_INT_MULTI_ARRAY:
      return StringDataConverter.toString((Integer) value);

    case DT_LONG:
    case DT_LONG_ARRAY:
    case DT_LONG_ARRAY_2D:
    case DT_LONG_MULTI_ARRAY:
      return StringDataConverter.toString((Long) value);

    case DT_BYTE:
    case DT_BYTE_ARRAY:
    case DT_BYTE_ARRAY_2D:
    case DT_BYTE_MULTI_ARRAY:
      return StringDataConverter.toString((Byte) value);

    case DT_FLOAT:
    case DT_FLOAT_ARRAY:
    case DT_FLOAT_ARRAY_2D:
    case DT_FLOAT_MULTI_ARRAY:
      return StringDataConverter.toString((Float) value);

    case DT_DOUBLE:
    case DT_DOUBLE_ARRAY:
    case DT_DOUBLE_ARRAY_2D:
    case DT_DOUBLE_MULTI_ARRAY:
      return StringDataConverter.toString((Double) value);

    case DT_STRING:
      String str = (String) value;
      // A scalar string is preceded by its character count, which the reader skips; elements of
      // string arrays carry no such count.
      return Integer.toString(str.length()) + separator + StringDataConverter.toString(str);

    case DT_STRING_ARRAY:
    case DT_STRING_ARRAY_2D:
    case DT_STRING_MULTI_ARRAY:
      return StringDataConverter.toString((String) value);

    default:
      throw new SerializerException("Unexpected entry data type " + type + ".");
    }
  }

  private static String arrayToString(DataType arrayType, Object array, int[] dims, char separator) {
    StringBuilder buf = new StringBuilder();
    printArrayDimensions(arrayType, dims, separator, buf);
    // Elements are preceded by the separator, except for byte arrays whose elements are written back to back.
    boolean separatorBeforeEach = arrayType != DataType.DT_BYTE_ARRAY && arrayType != DataType.DT_BYTE_ARRAY_2D
        && arrayType != DataType.DT_BYTE_MULTI_ARRAY;

    int length = Array.getLength(array);
    // An empty array contributes only its dimensions, so no separator follows the last dimension.
    if (length > 0) {

      if (!separatorBeforeEach) {
        buf.append(separator);
      }

      for (int i = 0; i < length; i++) {
        if (separatorBeforeEach) {
          buf.append(separator);
        }
        buf.append(scalarToString(arrayType, Array.get(array, i), separator));
      }
    }
    return buf.toString();
  }

  private static void printArrayDimensions(DataType arrayType, int[] dims, char separator, StringBuilder buf) {
    // Only multi-arrays carry the dimension count, since the reader knows that one-dimensional and
    // 2D arrays have 1 and 2 dimensions; with separator ',' and dims {2, 3} a multi-array writes
    // "2,2,3" while a 2D array writes "2,3".
    if (arrayType.getStorageType() == DataType.StorageType.MULTI_ARRAY) {
      buf.append(dims.length).append(separator);
    }
    for (int i = 0; i < dims.length; i++) {
      buf.append(dims[i]);
      
      if (i < dims.length - 1) {
        buf.append(separator);
      }
    }
  }

  /**
   * Reads one Data level, the count and then that many entries, and nested Data values re-enter
   * here. InputMismatchException is a subclass of NoSuchElementException, so malformed numbers as
   * well as early end of input become a SerializerException.
   */
  static Data deserializeFromScanner(Scanner scanner) {
    Data data = DataFactory.createData();

    try {
      int entryCount = scanner.nextInt();
      for (int i = 0; i < entryCount; i++) {
        loadFromScanner(scanner, data);
      }

      return data;
    } catch (NoSuchElementException ex) {
      throw new SerializerException("Invalid format of the serialized data: " + ex.getMessage(), ex);
    }
  }

  private static void loadFromScanner(Scanner scanner, Data data) {
    String name = scanner.next();
    // The name and the type string are each read as one token, so both must be single tokens of
    // the scanner for the following reads to stay aligned.
    DataType type = DataType.fromString(scanner.next());

    if (type.getStorageType() == DataType.StorageType.SCALAR) {
      loadScalarFromScanner(scanner, data, type, name);
    } else {
      loadArrayFromScaner(scanner, data, type, name);
    }
  }

  private static void loadScalarFromScanner(Scanner scanner, Data data, DataType type, String name) {
    switch (type) {
    case DT_BOOL:
      data.append(name, scanner.nextBoolean());
      break;
    case DT_SHORT:
      data.append(name, scanner.nextShort());
      break;
    case DT_INT:
      data.append(name, scanner.nextInt());
      break;
    case DT_LONG:
      data.append(name, scanner.nextLong());
      break;
    case DT_BYTE:
      data.append(name, StringDataConverter.strToByte(scanner.next()));
      break;
    case DT_FLOAT:
      // The float is read as an int token and passed on as its decimal text, so the written form
      // of a float must parse as an int; doubles likewise go through a long token.
      data.append(name, StringDataConverter.strToFloat(Integer.toString(scanner.nextInt())));
      break;
    case DT_DOUBLE:
      data.append(name, StringDataConverter.strToDouble(Long.toString(scanner.nextLong())));
      break;
    case DT_STRING:
      scanner.next(); // read String length
      // Only one token is read for the value, so the string must be a single token of the scanner.
      data.append(name, StringDataConverter.strToString(scanner.next()));
      break;
    case DT_DATA:
      data.append(name, deserializeFromScanner(scanner));
      break;
    case DT_DISCRETE_FUNCTION:
      data.append(name, createDiscreteFunction(deserializeFromScanner(scanner)));
      break;
    case DT_DISCRETE_FUNCTION_LIST:
      // A negative count is rejected explicitly; loadDiscreteFunctionArray would otherwise just
      // return an empty array for it.
      int numElements = scanner.nextInt();
      if (numElements < 0) {
        throw new SerializerException("Invalid number of discrete functions " + numElements + ".");
      }
      data.append(name, new DiscreteFunctionListImpl(loadDiscreteFunctionArray(scanner, numElements)));
      break;
    default:
      throw new SerializerException("Unexpected scalar data type " + type + ".");
    }
  }

  private static void loadArrayFromScaner(Scanner scanner, Data data, DataType type, String name) {
    // One-dimensional arrays imply one dimension and 2D arrays two, matching printArrayDimensions;
    // only multi-arrays read their dimension count from the text.
    int arrayDims = 1;
    if (type.getStorageType() == DataType.StorageType.ARRAY_2D) {
      arrayDims = 2;
    } else if (type.getStorageType() == DataType.StorageType.MULTI_ARRAY) {
      arrayDims = scanner.nextInt();
      if (arrayDims < 0) {
        throw new SerializerException("Invalid number of array dimensions " + arrayDims + ".");
      }
    }

    int[] dims = new int[arrayDims];
    int numElements = 1;
    for (int i = 0; i < arrayDims; i++) {
      dims[i] = scanner.nextInt();
      // Checks that the running product stays within int before multiplying, and a zero dimension
      // skips the check and makes the count zero. Example: dims 3 then 4 give counts 1, 3, 12;
      // with no dimensions the count stays 1.
      if (dims[i] < 0 || (dims[i] != 0 && numElements > Integer.MAX_VALUE / dims[i])) {
        throw new SerializerException("Invalid array dimension " + dims[i] + ".");
      }
      numElements *= dims[i];
    }

    switch (type) {
    case DT_BOOL_ARRAY: {
      // Each case reads exactly numElements values into one flat array; 2D cases pass dims[0] and
      // dims[1] as the two sizes and multi-array cases pass the whole dimension vector.
      boolean[] value = StringDataConverter.loadBoolArray(scanner, numElements);
      data.appendArray(name, value);
      break;
    }
    case DT_BOOL_ARRAY_2D: {
      boolean[] value = StringDataConverter.loadBoolArray(scanner, numElements);
      data.appendArray2D(name, value, dims[0], dims[1]);
      break;
    }
    case DT_BOOL_MULTI_ARRAY: {
      boolean[] value = StringDataConverter.loadBoolArray(scanner, numElements);
      data.appendMultiArray(name, value, dims);
      break;
    }
    case DT_SHORT_ARRAY: {
      short[] value = StringDataConverter.loadShortArray(scanner, numElements);
      data.appendArray(name, value);
      break;
    }
    case DT_SHORT_ARRAY_2D: {
      short[] value = StringDataConverter.loadShortArray(scanner, numElements);
      data.appendArray2D(name, value, dims[0], dims[1]);
      break;
    }
    case DT_SHORT_MULTI_ARRAY: {
      short[] value = StringDataConverter.loadShortArray(scanner, numElements);
      data.appendMultiArray(name, value, dims);
      break;
    }
    case DT_INT_ARRAY: {
      int[] value = StringDataConverter.loadIntArray(scanner, numElements);
      data.appendArray(name, value);
      break;
    }
    case DT_INT_ARRAY_2D: {
      int[] value = StringDataConverter.loadIntArray(scanner, numElements);
      data.appendArray2D(name, value, dims[0], dims[1]);
      break;
    }
    case DT_INT_MULTI_ARRAY: {
      int[] value = StringDataConverter.loadIntArray(scanner, numElements);
      data.appendMultiArray(name, value, dims);
      break;
    }
    case DT_LONG_ARRAY: {
      long[] value = StringDataConverter.loadLongArray(scanner, numElements);
      data.appendArray(name, value);
      break;
    }
    case DT_LONG_ARRAY_2D: {
      long[] value = StringDataConverter.loadLongArray(scanner, numElements);
      data.appendArray2D(name, value, dims[0], dims[1]);
      break;
    }
    case DT_LONG_MULTI_ARRAY: {
      long[] value = StringDataConverter.loadLongArray(scanner, numElements);
      data.appendMultiArray(name, value, dims);
      break;
    }
    case DT_BYTE_ARRAY: {
      byte[] value = StringDataConverter.loadByteArray(scanner, numElements);
      data.appendArray(name, value);
      break;
    }
    case DT_BYTE_ARRAY_2D: {
      byte[] value = StringDataConverter.loadByteArray(scanner, numElements);
      data.appendArray2D(name, value, dims[0], dims[1]);
      break;
    }
    case DT_BYTE_MULTI_ARRAY: {
      byte[] value = StringDataConverter.loadByteArray(scanner, numElements);
      data.appendMultiArray(name, value, dims);
      break;
    }
    case DT_FLOAT_ARRAY: {
      float[] value = StringDataConverter.loadFloatArray(scanner, numElements);
      data.appendArray(name, value);
      break;
    }
    case DT_FLOAT_ARRAY_2D: {
      float[] value = StringDataConverter.loadFloatArray(scanner, numElements);
      data.appendArray2D(name, value, dims[0], dims[1]);
      break;
    }
    case DT_FLOAT_MULTI_ARRAY: {
      float[] value = StringDataConverter.loadFloatArray(scanner, numElements);
      data.appendMultiArray(name, value, dims);
      break;
    }
    case DT_DOUBLE_ARRAY: {
      double[] value = StringDataConverter.loadDoubleArray(scanner, numElements);
      data.appendArray(name, value);
      break;
    }
    case DT_DOUBLE_ARRAY_2D: {
      double[] value = StringDataConverter.loadDoubleArray(scanner, numElements);
      data.appendArray2D(name, value, dims[0], dims[1]);
      break;
    }
    case DT_DOUBLE_MULTI_ARRAY: {
      double[] value = StringDataConverter.loadDoubleArray(scanner, numElements);
      data.appendMultiArray(name, value, dims);
      break;
    }
    case DT_STRING_ARRAY: {
      String[] value = StringDataConverter.loadStringArray(scanner, numElements);
      data.appendArray(name, value);
      break;
    }
    case DT_STRING_ARRAY_2D: {
      String[] value = StringDataConverter.loadStringArray(scanner, numElements);
      data.appendArray2D(name, value, dims[0], dims[1]);
      break;
    }
    case DT_STRING_MULTI_ARRAY: {
      String[] value = StringDataConverter.loadStringArray(scanner, numElements);
      data.appendMultiArray(name, value, dims);
      break;
    }
    case DT_DATA_ARRAY: {
      // Each Data element is a complete nested serialization with its own entry count.
      Data[] value = loadDataArray(scanner, numElements);
      data.appendArray(name, value);
      break;
    }
    case DT_DATA_ARRAY_2D: {
      Data[] value = loadDataArray(scanner, numElements);
      data.appendArray2D(name, value, dims[0], dims[1]);
      break;
    }
    case DT_DATA_MULTI_ARRAY: {
      Data[] value = loadDataArray(scanner, numElements);
      data.appendMultiArray(name, value, dims);
      break;
    }
    // Function arrays are read only in one-dimensional form, each element being a nested Data
    // holding the X and Y arrays.
    case DT_DISCRETE_FUNCTION_ARRAY:
      DiscreteFunction[] value = loadDiscreteFunctionArray(scanner, numElements);
      data.appendArray(name, value);
      break;
    default:
      throw new SerializerException("Unexpected array data type " + type + ".");
    }
  }

  private static Data[] loadDataArray(Scanner scanner, int size) {
    List<Data> list = new ArrayList<>();
    for (int i = 0; i < size; i++) {
      list.add(deserializeFromScanner(scanner));
    }
    return list.toArray(new Data[list.size()]);
  }

  private static DiscreteFunction[] loadDiscreteFunctionArray(Scanner scanner, int size) {
    List<DiscreteFunction> list = new ArrayList<>();
    for (int i = 0; i < size; i++) {
      Data functionData = deserializeFromScanner(scanner);
      list.add(createDiscreteFunction(functionData));
    }
    return list.toArray(new DiscreteFunction[list.size()]);
  }

  /**
   * Rebuilds a function from the double arrays stored under the X and Y tag names; the two arrays
   * are passed on as read, with no length check here.
   */
  private static DiscreteFunction createDiscreteFunction(Data functionData) {
    return new DiscreteFunctionImpl(functionData.getDoubleArray(DiscreteFunctionImpl.X_ARRAY_TAG),
        functionData.getDoubleArray(DiscreteFunctionImpl.Y_ARRAY_TAG));
  }  
}
