/*
 * Holds a sampled function as two parallel double arrays of equal length, where xArray must be
 * strictly ascending and yArray[i] is the value at xArray[i]. The constructor checks for nulls and
 * matching lengths first, and only then checks the ordering, so the ordering check can rely on a
 * non-null array. The arrays are kept by reference rather than copied, so getXArray and getYArray
 * return the same arrays the caller passed in. toData, toString, equals and hashCode all read
 * those same fields.
 */
package cern.cmw.data.impl;

import cern.cmw.data.Data;
import cern.cmw.data.DataException;
import cern.cmw.data.DataFactory;
import cern.cmw.data.DiscreteFunction;

import java.util.Arrays;
import java.util.Objects;

/**
 * Implementation of a DiscreteFunction
 * 
 * @see DiscreteFunction
 */
class DiscreteFunctionImpl implements DiscreteFunction {

    private static final long serialVersionUID = 1L;

    /**
     * Keys under which toData stores the two arrays in the Data container.
     */
    static final String X_ARRAY_TAG = "xArray";
    static final String Y_ARRAY_TAG = "yArray";

    /**
     * Equal to the length of both arrays and fixed at construction.
     */
    private final int size;
    private final double[] xArray;
    private final double[] yArray;

    DiscreteFunctionImpl(final double[] inXArray, final double[] inYArray) {
        validateArrays(inXArray, inYArray);
        validateArrayIsAscending(inXArray);

        this.size = inXArray.length;
        this.xArray = inXArray;
        this.yArray = inYArray;
    }

    /**
     * Validate the content of given input arrays and throw DataException when it is not valid.
     * 
     * @param inXArray the input X array
     * @param inYArray the input Y array
     */
    private static void validateArrays(final double[] inXArray, final double[] inYArray) {
        if (inXArray == null) {
            throw new DataException("Input xArray is null.");
        }

        if (inYArray == null) {
            throw new DataException("Input yArray is null.");
        }

        if (inXArray.length != inYArray.length) {
            throw new DataException(String.format("Input arrays size mismatch: xArray[%d] <--> yArray[%d].",
                    inXArray.length, inYArray.length));
        }
    }

    /**
     * Validate that the input array is ascending and throw a DataException when the array contains duplicated or non
     * ascending X-coordinates.
     * 
     * @param array the input X array
     */
    private static void validateArrayIsAscending(final double[] array) {
        if (array.length == 0) {
            return;
        }

        // Each element is compared only with its neighbour, and together these checks give strict
        // ascent of the whole array. For example, {1.0, 2.0, 2.0} fails at index 2 as a duplicate,
        // and {1.0, 3.0, 2.0} fails at index 2 as descending. Comparisons with NaN are false, so a
        // NaN value triggers neither exception.
        for (int idx = 1; idx < array.length; idx++) {
            final double previous = array[idx - 1];
            final double current = array[idx];

            if (previous == current) {
                throw new DataException(
                        String.format("Input array has duplicated X-coordinate: xArray[%d] --> %f .", idx, current));
            }

            if (previous > current) {
                throw new DataException(
                        String.format("Input array has descending X-coordinate: xArray[%d] -->OFS %f .", idx, current));
            }
        }
    }

    /**
     * @return A <code>Data</code> representation of this object
     */
    Data toData() {
        final Data data = DataFactory.createData();
        data.appendArray(X_ARRAY_TAG, xArray);
        data.appendArray(Y_ARRAY_TAG, yArray);

        return data;
    }

    @Override
    public double[] getXArray() {
        return xArray;
    }

    @Override
    public double[] getYArray() {
        return yArray;
    }

    @Override
    public int getSize() {
        return size;
    }

    @Override
    public String toString() {
        // Integer.MAX_VALUE is never below size, so every point is printed and no ellipsis is
        // added.
        return toString(Integer.MAX_VALUE);
    }

    @Override
    public String toString(final int maxElements) {
        // Points are printed as x|y pairs separated by commas inside angle brackets, with each
        // number formatted by StringUtils.toString.
        final StringBuilder builder = new StringBuilder().append('<');

        for (int i = 0; i < Math.min(size, maxElements); i++) {
            if (i != 0) {
                builder.append(',');
            }

            final String x = StringUtils.toString(getXArray()[i]);
            final String y = StringUtils.toString(getYArray()[i]);
            builder.append(x).append('|').append(y);
        }

        // For size 3 and maxElements 2, the loop prints the first two pairs and this step appends
        // " ... ", giving "<x0|y0,x1|y1 ... >". A negative maxElements prints no pairs but still
        // adds the ellipsis, even for an empty function.
        if (maxElements < size) {
            builder.append(" ... ");
        }

        return builder.append('>').toString();
    }

    @Override
    public int hashCode() {
        // Combines the same fields that equals compares, so equal objects get equal hash codes.
        // Arrays.hashCode works on element values, not on array identity.
        final int prime = 31;
        int result = 1;
        result = prime * result + size;
        result = prime * result + Arrays.hashCode(xArray);
        result = prime * result + Arrays.hashCode(yArray);
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (Objects.isNull(obj)) {
            return false;
        }
        // The exact class comparison means an instance is never equal to another DiscreteFunction
        // implementation or to a subclass, even when the points are identical.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final DiscreteFunctionImpl other = (DiscreteFunctionImpl) obj;
        if (size != other.size) {
            return false;
        }
        // Arrays.equals compares doubles element by element via their bit patterns. So two
        // instances built from separate arrays that both hold {0.0, 1.0} are equal, NaN matches
        // NaN, and 0.0 does not match -0.0.
        if (!Arrays.equals(xArray, other.xArray)) {
            return false;
        }
        if (!Arrays.equals(yArray, other.yArray)) {
            return false;
        }
        return true;
    }
}
