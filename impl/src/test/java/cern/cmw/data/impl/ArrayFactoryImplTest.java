/*
 * Checks that ArrayFactoryImpl.createArray turns Java 2-D arrays of primitives or objects into an
 * Array2D that holds its elements row after row with row and column counts. Rows of unequal length
 * throw DataException, while a zero-row array or null gives an empty Array2D.
 */
package cern.cmw.data.impl;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import cern.cmw.data.Array2D;
import cern.cmw.data.DataException;

import org.junit.jupiter.api.Test;

class ArrayFactoryImplTest {

    @Test
    void rectangularArrayGivesRowMajorElements() {
        Array2D<int[]> array = ArrayFactoryImpl.createArray(new int[][] { { 1, 2, 3 }, { 4, 5, 6 } });

        assertEquals(2, array.getRowCount());
        assertEquals(3, array.getColumnCount());
        assertArrayEquals(new int[] { 1, 2, 3, 4, 5, 6 }, array.getElements());
        // Index {1, 0} is row 1, column 0; with 3 columns that is flat position 1 * 3 + 0 = 3,
        // which holds 4.
        assertEquals(4, array.getElementAt(new int[] { 1, 0 }));
        assertArrayEquals(new String[] { "a", "b" }, ArrayFactoryImpl.createArray(new String[][] { { "a" }, { "b" } })
                .getElements());
    }

    @Test
    void raggedArrayIsRefusedAndEmptyGivesEmpty() {
        assertThrows(DataException.class, () -> ArrayFactoryImpl.createArray(new double[][] { { 1, 2 }, { 3 } }));

        for (Array2D<?> empty : new Array2D<?>[] { ArrayFactoryImpl.createArray(new long[0][]),
                ArrayFactoryImpl.createArray((boolean[][]) null) }) {
            assertEquals(0, empty.getRowCount());
            assertEquals(0, empty.getColumnCount());
            assertEquals(0, empty.getElementsCount());
        }
    }
}
