/*
 * Checks tags and values before use and throws on the first problem: a NullPointerException for a
 * null tag, otherwise a DataException. Tags must be non-empty and values non-null. An array's
 * length must equal the product of the expected dimensions, object arrays may hold no null
 * elements, and strings may contain only ASCII characters.
 */
package cern.cmw.data.impl;

import cern.cmw.data.DataException;

import java.lang.reflect.Array;
import java.util.Objects;

class EntryValidator {

    /**
     * Holds static helpers only, so the constructor is private to block instances.
     */
    private EntryValidator() {
    }

    private static void validateTagNotNullOrEmpty(String tag) {
        Objects.requireNonNull(tag, "Tag can't be null.");

        if (tag.isEmpty()) {
            throw new DataException("Tag can't be an empty string.");
        }
    }

    static void validateNotNull(String tag, Object obj) {
        validateTagNotNullOrEmpty(tag);

        if (Objects.isNull(obj)) {
            throw new DataException("Can't assign null value for the field '" + tag + "'.");
        }
    }


    /**
     * Only the tag and the size are checked, since primitive arrays cannot hold nulls.
     */
    static void validatePrimitiveArray(String tag, Object array, int... sizes) {
        validateTagNotNullOrEmpty(tag);

        validateArraySize(tag, array, sizes);
    }

    /**
     * With no sizes, a null array already fails in validateArraySize, before the element scan.
     */
    static void validateObjectArray(String tag, Object[] array, int... sizes) {
        validateTagNotNullOrEmpty(tag);

        validateArraySize(tag, array, sizes);
        validateObjectArrayElements(tag, array);
    }

    static void validateString(String tag, String str) {
        validateNotNull(tag, str);

        for (char ch : str.toCharArray()) {
            // Allows only characters up to 0x7F, the ASCII range; a single character outside it
            // rejects the whole string.
            if (ch < 0 || ch > 0x7F) {
                throw new DataException(
                        "Invalid String (contains forbidden symbols): \"" + str + "\" for the field '" + tag + "'.");
            }
        }
    }

    static void validateStringArray(String tag, String[] array, int... sizes) {
        // The size is checked against the given dimensions first. The next call passes no sizes,
        // so it also rejects a null array or null elements before each string is checked.
        validateArraySize(tag, array, sizes);
        validateObjectArray(tag, array);

        if (!Objects.isNull(array)) {
            for (String s : array) {
                validateString(tag, s);
            }
        }
    }

    private static void validateArraySize(String tag, Object array, int[] sizes) {
        if (sizes.length == 0) {
            if (Objects.isNull(array)) {
                throw new DataException("Can't assign null value for the field '" + tag + "'.");
            }
            return;
        }

        // The expected length is the product of all dimensions; sizes {2, 3} give 6.
        int expectedLength = 1;
        for (int dim : sizes) {
            expectedLength *= dim;
        }

        if (Objects.isNull(array)) {
            // A null array is accepted only when the expected length is 0, as with sizes {0, 4}.
            if (expectedLength == 0) {
                return;
            }

            throw new DataException(
                    "Can't assign null value for array with expected size " + expectedLength + " for the field '"
                            + tag + "'.");
        }

        // Array.getLength handles both primitive and object arrays, and throws
        // IllegalArgumentException for an object that is not an array.
        int actualLength = Array.getLength(array);

        if (expectedLength != actualLength) {
            throw new DataException(
                    "Wrong size of array or dimensions for field '" + tag + "': expected " + expectedLength
                            + " but was " + actualLength + ".");
        }
    }

    private static void validateObjectArrayElements(String tag, Object[] array) {
        if (Objects.isNull(array)) {
            return;
        }

        for (Object obj : array) {
            if (Objects.isNull(obj)) {
                throw new DataException("Can't assign an array with null elements for the field '" + tag + "'.");
            }
        }
    }
}
