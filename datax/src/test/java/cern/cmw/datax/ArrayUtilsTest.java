/*
 * Checks ArrayUtils.toPrimitive. Arrays of each boxed number type and of Boolean come back as the
 * matching primitive array with the same elements. Primitive and String arrays come back as the
 * very same instance, and other input raises IllegalArgumentException.
 */
package cern.cmw.datax;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class ArrayUtilsTest {

    @Test
    void toPrimitiveUnboxesEachWrapperType() {
        // The cast also checks the result's runtime type, so a Boolean[] must become a boolean[],
        // not just any array with equal elements.
        assertArrayEquals(new boolean[] { true, false }, (boolean[]) ArrayUtils.toPrimitive(new Boolean[] { true, false }));
        assertArrayEquals(new byte[] { 1, -2 }, (byte[]) ArrayUtils.toPrimitive(new Byte[] { 1, -2 }));
        assertArrayEquals(new short[] { 3 }, (short[]) ArrayUtils.toPrimitive(new Short[] { 3 }));
        assertArrayEquals(new int[] { 4, 5 }, (int[]) ArrayUtils.toPrimitive(new Integer[] { 4, 5 }));
        assertArrayEquals(new long[] { 6L }, (long[]) ArrayUtils.toPrimitive(new Long[] { 6L }));
        assertArrayEquals(new float[] { 7.5f }, (float[]) ArrayUtils.toPrimitive(new Float[] { 7.5f }));
        assertArrayEquals(new double[] { 8.25 }, (double[]) ArrayUtils.toPrimitive(new Double[] { 8.25 }));
    }

    @Test
    void toPrimitivePassesPrimitiveAndStringArraysAndRefusesOthers() {
        final int[] ints = { 1 };
        final String[] strings = { "a" };
        // assertSame shows these arrays are passed through, not copied.
        assertSame(ints, ArrayUtils.toPrimitive(ints));
        assertSame(strings, ArrayUtils.toPrimitive(strings));
        // A non-array, a Character[] and an Object[] are refused even though that Object[] holds
        // an Integer, so the array's declared element type picks the case, not its contents.
        assertThrows(IllegalArgumentException.class, () -> ArrayUtils.toPrimitive(1));
        assertThrows(IllegalArgumentException.class, () -> ArrayUtils.toPrimitive(new Character[] { 'c' }));
        assertThrows(IllegalArgumentException.class, () -> ArrayUtils.toPrimitive(new Object[] { 1 }));
    }
}
