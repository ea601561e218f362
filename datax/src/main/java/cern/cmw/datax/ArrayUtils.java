/*
 * Static helpers for flat, row-major array storage: getIndex maps an n-dimensional index onto the
 * position of an element in a one-dimensional array, which entry printing uses to walk
 * multi-dimensional values. toPrimitive unboxes wrapper arrays and passes primitive and String
 * arrays through unchanged.
 */
package cern.cmw.datax;

public final class ArrayUtils {

    private ArrayUtils() {}

    /**
     * Returns the (assumed) one-dimensional array index corresponding to the n-dimensional index given the dimensions of the n-dimensional shape.
     * @param dims The shape dimensions
     * @param indexes The index of the n-dimensional array
     * @return The flattened index
     */
    static int getIndex(final int[] dims, final int[] indexes) {
        // Row-major order, so the last index varies fastest: for dims {2,3} and indexes {1,2}, the
        // loop first adds 2*1 = 2, then 1*3 = 3, giving 5. indexes drives the loop, so dims must
        // be at least as long, and each index is expected to lie below its dimension because none
        // is checked here.
        int index = 0;
        int multiplier = 1;
        for (int iIdx = indexes.length - 1; iIdx >= 0; iIdx--) {
            index += indexes[iIdx] * multiplier;
            multiplier *= dims[iIdx];
        }
        return index;
    }

    /**
     * Helper method converting an object array of a primitive wrapper type
     * to an array of the underlying primitive type e.g. Integer[] -> int[]
     * @param objArr Object array of primitive wrapper type e.g. Short[], or an array of primitive types or strings, which is returned as is
     * @return Primitive array of underlying primitive type e.g. int[] or short[] etc., or the given array
     * @throws IllegalArgumentException when the given object is not an array or its component type is neither a primitive, a primitive wrapper nor a string.
     */
    public static Object toPrimitive(final Object objArr) {
        final Class<?> clazz = objArr.getClass();
        if (!clazz.isArray()) {
            throw new IllegalArgumentException("Not an array type: " + clazz);
        }
        final Class<?> compType = clazz.getComponentType();
        // Only the listed component types are accepted; a Character[] or any other array reaches
        // the final branch and throws.
        if (compType == Boolean.class) {
            return org.apache.commons.lang3.ArrayUtils.toPrimitive((Boolean[])objArr);
        } else if (compType == Byte.class) {
            return org.apache.commons.lang3.ArrayUtils.toPrimitive((Byte[])objArr);
        } else if (compType == Short.class || compType == Integer.class || compType == Long.class) {
            // The untyped commons-lang3 overload unboxes any wrapper array reflectively, e.g.
            // Integer[] {1, 2} becomes int[] {1, 2}.
            return org.apache.commons.lang3.ArrayUtils.toPrimitive(objArr);
        } else if (compType == Float.class || compType == Double.class) {
            return org.apache.commons.lang3.ArrayUtils.toPrimitive(objArr);
        } else if (compType == boolean.class || compType == byte.class || compType == short.class || compType == int.class || compType == long.class || compType == float.class || compType == double.class || compType == String.class) {
            return objArr;
        } else {
            throw new IllegalArgumentException("Array component type is not an object scalar: " + compType);
        }
    }
}
