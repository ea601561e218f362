package cern.cmw.data;

import java.io.Serializable;

/**
 * A named, typed value held by {@link Data}. The typed getters throw a {@link DataException} when the entry has another
 * type.
 */
public interface Entry extends Serializable, Cloneable {

    String getName();

    DataType getType();

    /**
     * @return the scalar value, or the {@link MultiArray} (an {@link Array2D} for 2-D arrays) for the other storage
     *         types
     */
    Object getValue();

    String getValueAsString();

    /**
     * @param limit the maximal number of array elements printed
     */
    String getValueAsString(int limit);

    boolean getBool();

    byte getByte();

    short getShort();

    int getInt();

    long getLong();

    float getFloat();

    double getDouble();

    String getString();

    Data getData();

    DiscreteFunction getDiscreteFunction();

    DiscreteFunctionList getDiscreteFunctionList();

    boolean[] getBoolArray();

    byte[] getByteArray();

    short[] getShortArray();

    int[] getIntArray();

    long[] getLongArray();

    float[] getFloatArray();

    double[] getDoubleArray();

    String[] getStringArray();

    Data[] getDataArray();

    DiscreteFunction[] getDiscreteFunctionArray();

    Array2D<boolean[]> getBoolArray2D();

    Array2D<byte[]> getByteArray2D();

    Array2D<short[]> getShortArray2D();

    Array2D<int[]> getIntArray2D();

    Array2D<long[]> getLongArray2D();

    Array2D<float[]> getFloatArray2D();

    Array2D<double[]> getDoubleArray2D();

    Array2D<String[]> getStringArray2D();

    Array2D<Data[]> getDataArray2D();

    MultiArray<boolean[]> getBoolMultiArray();

    MultiArray<byte[]> getByteMultiArray();

    MultiArray<short[]> getShortMultiArray();

    MultiArray<int[]> getIntMultiArray();

    MultiArray<long[]> getLongMultiArray();

    MultiArray<float[]> getFloatMultiArray();

    MultiArray<double[]> getDoubleMultiArray();

    MultiArray<String[]> getStringMultiArray();

    MultiArray<Data[]> getDataMultiArray();

    /**
     * @return 1 for a scalar, the number of elements for an array, the sum of the entry sizes for a nested Data
     */
    int getSize();

    /**
     * @param maxArrayElementsToPrint the maximal number of array elements printed
     */
    String toString(int maxArrayElementsToPrint);

    Entry clone();
}
