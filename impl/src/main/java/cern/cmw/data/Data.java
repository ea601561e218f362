package cern.cmw.data;

import java.io.Serializable;
import java.util.List;
import java.util.Set;

/**
 * A container of named entries (see {@link Entry}): scalars, arrays, 2-D and multi-dimensional arrays of primitive
 * values, strings and nested <code>Data</code>, discrete functions and lists of them. Instances are created by
 * {@link DataFactory#createData()}. Appending an entry with an existing name replaces it.
 */
public interface Data extends Serializable, Cloneable {

    // appends a scalar entry; the tag must not be null or empty, the value not null
    void append(String tag, boolean value);

    void append(String tag, byte value);

    void append(String tag, short value);

    void append(String tag, int value);

    void append(String tag, long value);

    void append(String tag, float value);

    void append(String tag, double value);

    void append(String tag, Data value);

    void append(String tag, DiscreteFunction value);

    void append(String tag, DiscreteFunctionList value);

    /** Appends a string, which may only hold ASCII characters. */
    void append(String tag, String value);

    // appends a 1-D array
    void appendArray(String tag, boolean[] value);

    void appendArray(String tag, byte[] value);

    void appendArray(String tag, short[] value);

    void appendArray(String tag, int[] value);

    void appendArray(String tag, long[] value);

    void appendArray(String tag, float[] value);

    void appendArray(String tag, double[] value);

    void appendArray(String tag, String[] value);

    void appendArray(String tag, Data[] value);

    void appendArray(String tag, DiscreteFunction[] value);

    // appends a 2-D array given as its elements in row-major order
    void appendArray2D(String tag, boolean[] value, int rowCount, int columnCount);

    void appendArray2D(String tag, byte[] value, int rowCount, int columnCount);

    void appendArray2D(String tag, short[] value, int rowCount, int columnCount);

    void appendArray2D(String tag, int[] value, int rowCount, int columnCount);

    void appendArray2D(String tag, long[] value, int rowCount, int columnCount);

    void appendArray2D(String tag, float[] value, int rowCount, int columnCount);

    void appendArray2D(String tag, double[] value, int rowCount, int columnCount);

    void appendArray2D(String tag, String[] value, int rowCount, int columnCount);

    void appendArray2D(String tag, Data[] value, int rowCount, int columnCount);

    // appends a multi-dimensional array given as its elements in row-major order and its dimensions
    void appendMultiArray(String tag, boolean[] value, int[] dims);

    void appendMultiArray(String tag, byte[] value, int[] dims);

    void appendMultiArray(String tag, short[] value, int[] dims);

    void appendMultiArray(String tag, int[] value, int[] dims);

    void appendMultiArray(String tag, long[] value, int[] dims);

    void appendMultiArray(String tag, float[] value, int[] dims);

    void appendMultiArray(String tag, double[] value, int[] dims);

    void appendMultiArray(String tag, String[] value, int[] dims);

    void appendMultiArray(String tag, Data[] value, int[] dims);

    // the getters throw a DataException when the entry is missing or has another type
    boolean getBool(String tag);

    byte getByte(String tag);

    short getShort(String tag);

    int getInt(String tag);

    long getLong(String tag);

    float getFloat(String tag);

    double getDouble(String tag);

    String getString(String tag);

    Data getData(String tag);

    DiscreteFunction getDiscreteFunction(String tag);

    DiscreteFunctionList getDiscreteFunctionList(String tag);

    boolean[] getBoolArray(String tag);

    byte[] getByteArray(String tag);

    short[] getShortArray(String tag);

    int[] getIntArray(String tag);

    long[] getLongArray(String tag);

    float[] getFloatArray(String tag);

    double[] getDoubleArray(String tag);

    String[] getStringArray(String tag);

    Data[] getDataArray(String tag);

    DiscreteFunction[] getDiscreteFunctionArray(String tag);

    Array2D<boolean[]> getBoolArray2D(String tag);

    Array2D<byte[]> getByteArray2D(String tag);

    Array2D<short[]> getShortArray2D(String tag);

    Array2D<int[]> getIntArray2D(String tag);

    Array2D<long[]> getLongArray2D(String tag);

    Array2D<float[]> getFloatArray2D(String tag);

    Array2D<double[]> getDoubleArray2D(String tag);

    Array2D<String[]> getStringArray2D(String tag);

    Array2D<Data[]> getDataArray2D(String tag);

    MultiArray<boolean[]> getBoolMultiArray(String tag);

    MultiArray<byte[]> getByteMultiArray(String tag);

    MultiArray<short[]> getShortMultiArray(String tag);

    MultiArray<int[]> getIntMultiArray(String tag);

    MultiArray<long[]> getLongMultiArray(String tag);

    MultiArray<float[]> getFloatMultiArray(String tag);

    MultiArray<double[]> getDoubleMultiArray(String tag);

    MultiArray<String[]> getStringMultiArray(String tag);

    MultiArray<Data[]> getDataMultiArray(String tag);

    boolean exists(String tag);

    /**
     * @return the removed entry, or null when there was none
     */
    Entry remove(String tag);

    void clear();

    List<Entry> getEntries();

    /**
     * @return the entry, or null when there is none
     */
    Entry getEntry(String tag);

    /**
     * @deprecated use {@link #getEntryNames()}
     */
    @Deprecated
    List<String> getTags();

    /**
     * @return the entry names, sorted
     */
    Set<String> getEntryNames();

    /**
     * @return the sum of the sizes of all entries (see {@link Entry#getSize()})
     */
    int getAllEntriesSize();

    /**
     * @return the number of entries
     */
    int size();

    /**
     * @return the number of entries
     */
    int getSize();

    boolean isEmpty();

    /**
     * Appends (and so replaces) all entries of the input.
     */
    void addAllEntries(Data input);

    /**
     * Appends all entries of the input, then clears the input.
     */
    void merge(Data input);

    /**
     * @return a deep copy
     */
    Data clone();

    /**
     * @param maxElements the maximal number of array elements printed per entry
     * @return the entries, sorted by name
     */
    String toString(int maxElements);
}
