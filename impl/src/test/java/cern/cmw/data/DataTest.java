/*
 * JUnit tests of the Data container API, reached through DataFactory and the shared builders in
 * Samples. They cover reading back every appended type, entry bookkeeping, deep cloning and
 * merging, content-based equality and hash codes, the printed form, refusal of invalid calls, and
 * discrete functions and lists. Each test builds its own objects, so no state is shared between
 * tests.
 */
package cern.cmw.data;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

class DataTest {

    @Test
    void everyAppendedTypeReadsBack() {
        Data d = Samples.fullData();

        assertTrue(d.getBool("bool"));
        // The byte comes back signed, as -128, not as an unsigned 128.
        assertEquals(-128, d.getByte("byte"));
        assertEquals(-300, d.getShort("short"));
        assertEquals(Integer.MIN_VALUE, d.getInt("int"));
        assertEquals(Long.MAX_VALUE, d.getLong("long"));
        // Floating-point values are compared exactly, so the stored value must be the very value
        // appended.
        assertEquals(-1.25e-7f, d.getFloat("float"));
        assertEquals(Math.PI, d.getDouble("double"));
        assertEquals("", d.getString("emptyString"));
        assertEquals(Samples.inner(), d.getData("data"));
        assertEquals(Samples.function(), d.getDiscreteFunction("function"));
        assertEquals(2, d.getDiscreteFunctionList("functions").getSize());

        assertArrayEquals(new boolean[] { true, false }, d.getBoolArray("bools"));
        assertArrayEquals(new byte[] { -128, -1, 0, 127 }, d.getByteArray("bytes"));
        assertArrayEquals(new short[] { Short.MIN_VALUE, 7 }, d.getShortArray("shorts"));
        assertArrayEquals(new int[] { 1, -2, 3 }, d.getIntArray("ints"));
        assertArrayEquals(new long[] { Long.MIN_VALUE, 0 }, d.getLongArray("longs"));
        // JUnit compares float elements by their bits, so NaN must match NaN and -0f must stay
        // negative zero.
        assertArrayEquals(new float[] { Float.NaN, -0f, 1.5f, Float.MAX_VALUE }, d.getFloatArray("floats"));
        assertArrayEquals(new double[] { Double.NEGATIVE_INFINITY, -0.0, 1e-300 }, d.getDoubleArray("doubles"));
        // A string holding a comma, a new line and quotes must come back unchanged.
        assertArrayEquals(new String[] { "x", "", "y,z\n\"w\"" }, d.getStringArray("strings"));
        assertEquals(Samples.inner(), d.getDataArray("datas")[0]);
        assertEquals(Samples.function(), d.getDiscreteFunctionArray("functionArray")[0]);

        Array2D<int[]> ints2D = d.getIntArray2D("ints2D");
        assertEquals(2, ints2D.getRowCount());
        assertEquals(3, ints2D.getColumnCount());
        // Elements are stored row by row: row 1, column 2 of a 2 by 3 array is flat index 1*3+2 =
        // 5, which holds 6.
        assertEquals(6, ints2D.getElementAt(new int[] { 1, 2 }));
        assertEquals(3, d.getShortArray2D("shorts2D").getRowCount());
        assertEquals(6, d.getLongArray2D("longs2D").getRowCount());
        assertEquals(6, d.getDoubleArray2D("doubles2D").getColumnCount());
        // The single-int getter takes a flat index: index 3 of {1, 2, 3, -4, -5, -6} is -4.
        assertEquals((byte) -4, d.getByteArray2D("bytes2D").getElementAt(3));
        assertEquals(6.5f, d.getFloatArray2D("floats2D").getElementAt(5));
        // Row 1, column 2 of the 2 by 3 bools is flat index 5, which holds true.
        assertEquals(true, d.getBoolArray2D("bools2D").getElementAt(new int[] { 1, 2 }));
        // Row 1, column 1 is flat index 1*3+1 = 4, which holds "e,".
        assertEquals("e,", d.getStringArray2D("strings2D").getElementAt(new int[] { 1, 1 }));
        assertEquals(2, d.getDataArray2D("datas2D").getElementsCount());

        MultiArray<int[]> intsM = d.getIntMultiArray("intsM");
        assertArrayEquals(new int[] { 2, 1, 2 }, intsM.getDimensions());
        assertEquals(4, intsM.getElementsCount());
        // With dimensions {2, 1, 2}, index {1, 0, 0} is flat index 1*(1*2) + 0*2 + 0 = 2, which
        // holds 3.
        assertEquals(3, intsM.getElementAt(new int[] { 1, 0, 0 }));
        // The same flat index 2 in the bools {true, false, false, true} holds false.
        assertEquals(false, d.getBoolMultiArray("boolsM").getElementAt(new int[] { 1, 0, 0 }));
        assertEquals((byte) -3, d.getByteMultiArray("bytesM").getElementAt(2));
        assertEquals((short) 4, d.getShortMultiArray("shortsM").getElementAt(3));
        assertEquals(4L, d.getLongMultiArray("longsM").getElementAt(3));
        assertEquals(4.5f, d.getFloatMultiArray("floatsM").getElementAt(3));
        assertEquals(4.5, d.getDoubleMultiArray("doublesM").getElementAt(3));
        assertEquals("c", d.getStringMultiArray("stringsM").getElementAt(2));
        assertArrayEquals(new int[] { 1, 1, 2 }, d.getDataMultiArray("datasM").getDimensions());
    }

    @Test
    void entriesNamesSizesRemoveAndClear() {
        Data d = DataFactory.createData();
        assertTrue(d.isEmpty());
        d.append("b", 1);
        d.appendArray("a", new double[] { 1, 2, 3 });
        d.append("c", Samples.inner());
        // Appending under an existing name replaces that entry, so the count stays at 3.
        d.append("b", "replaced");

        assertEquals(3, d.size());
        assertEquals(3, d.getSize());
        // The names are expected as a, b, c, not in the append order b, a, c.
        assertEquals(Arrays.asList("a", "b", "c"), List.copyOf(d.getEntryNames()));
        assertEquals(3, d.getEntries().size());
        assertEquals("replaced", d.getEntry("b").getValue());
        assertEquals(DataType.DT_DOUBLE_ARRAY, d.getEntry("a").getType());
        // Elements are counted through nested Data: 3 doubles for a, 1 int for b, and for c its
        // text (1) plus two longs (2), giving 7.
        assertEquals(3 + 1 + 3, d.getAllEntriesSize());
        assertTrue(d.exists("c"));

        // Remove returns the removed entry; a second remove of the same name returns null.
        assertEquals("b", d.remove("b").getName());
        assertNull(d.remove("b"));
        assertNull(d.getEntry("b"));
        assertFalse(d.exists("b"));
        d.clear();
        assertTrue(d.isEmpty());
    }

    @Test
    void cloneIsDeepAndMergeMovesEntries() {
        Data d = Samples.fullData();
        Data clone = d.clone();
        assertEquals(d, clone);
        // Changing the clone's array and nested Data must not reach the original, so the clone
        // copies deeply.
        clone.getIntArray("ints")[0] = 99;
        clone.getData("data").append("added", 1);
        assertEquals(1, d.getIntArray("ints")[0]);
        assertEquals(Samples.inner(), d.getData("data"));

        Data target = DataFactory.createData();
        target.append("kept", 1);
        target.append("x", 2);
        Data source = DataFactory.createData();
        source.append("x", "from source");
        // Adding entries overwrites the target's "x" and leaves the source with its one entry.
        target.addAllEntries(source);
        assertEquals("from source", target.getString("x"));
        assertEquals(1, source.size());
        source.append("y", 3);
        // Merging moves the entries: the target ends with kept, x and y, and the source is
        // emptied.
        target.merge(source);
        assertEquals(3, target.size());
        assertTrue(source.isEmpty());
        // Merging a Data into itself must neither lose nor duplicate entries.
        target.merge(target);
        assertEquals(3, target.size());
        // A null source is refused with a DataException, not a NullPointerException.
        assertThrows(DataException.class, () -> target.addAllEntries(null));
    }

    @Test
    void equalsAndHashCodeFollowTheContent() {
        Data a = Samples.fullData();
        Data b = Samples.fullData();
        assertEquals(a, b);
        assertEquals(a.hashCode(), b.hashCode());

        // Changing one value must change both equality and the hash code.
        b.append("int", 0);
        assertNotEquals(a, b);
        assertNotEquals(a.hashCode(), b.hashCode());
        // Restoring the original value restores the original hash code.
        b.append("int", Integer.MIN_VALUE);
        assertEquals(a.hashCode(), b.hashCode());
        b.remove("int");
        assertNotEquals(a, b);
        // The same number stored as a long is a different entry from the int, so the two Data stay
        // unequal.
        b.append("int", (long) Integer.MIN_VALUE);
        assertNotEquals(a, b);

        // the same entries in a grown map iterate in another order
        Data grown = DataFactory.createData();
        // Adding and then removing 100 keys grows the underlying map first, and "b" and "q" then
        // go in the opposite order to the small Data; equality and hash must not depend on that.
        for (int i = 0; i < 100; i++) {
            grown.append("k" + i, i);
        }
        for (int i = 0; i < 100; i++) {
            grown.remove("k" + i);
        }
        grown.append("b", 1);
        grown.append("q", 2);
        Data small = DataFactory.createData();
        small.append("q", 2);
        small.append("b", 1);
        assertEquals(small, grown);
        assertEquals(small.hashCode(), grown.hashCode());

        Array2D<int[]> ints2D = a.getIntArray2D("ints2D");
        assertEquals(ints2D, b.getIntArray2D("ints2D"));
        assertEquals(ints2D.hashCode(), b.getIntArray2D("ints2D").hashCode());
        // Comparing with an object of another class gives false instead of throwing.
        assertNotEquals(ints2D, "ints2D");
        // The same six elements reshaped as 3 by 2 must differ from the 2 by 3 original, so the
        // shape takes part in equality.
        b.appendArray2D("ints2D", ints2D.getElements().clone(), 3, 2);
        assertNotEquals(ints2D, b.getIntArray2D("ints2D"));
    }

    @Test
    void toStringPrintsAllOrTheCappedElements() {
        Data d = DataFactory.createData();
        d.appendArray("values", new int[] { 1, 2, 3, 4, 5 });
        d.append("x", 2.0);

        // By default every element is printed, each followed by a space.
        assertTrue(d.toString().contains("Value: 1 2 3 4 5 "), d.toString());
        // A cap of 2 prints only the first two elements, then ends the line.
        assertTrue(d.toString(2).contains("Value: 1 2 \n"), d.toString(2));
        assertTrue(d.toString().indexOf("Name : values") < d.toString().indexOf("Name : x"));
    }

    @Test
    void invalidUsesAreRefused() {
        Data d = DataFactory.createData();
        d.append("bool", true);

        // A type mismatch and a missing name both give a DataException.
        assertThrows(DataException.class, () -> d.getInt("bool"));
        assertThrows(DataException.class, () -> d.getIntArray("bool"));
        assertThrows(DataException.class, () -> d.getInt("missing"));
        assertThrows(DataException.class, () -> d.append("", 1));
        // A null name fails with a NullPointerException, while an empty name gives a
        // DataException.
        assertThrows(NullPointerException.class, () -> d.append(null, 1));
        assertThrows(DataException.class, () -> d.append("x", (String) null));
        assertThrows(DataException.class, () -> d.append("x", (Data) null));
        assertThrows(DataException.class, () -> d.appendArray("x", (byte[]) null));
        assertThrows(DataException.class, () -> d.appendArray("x", new Data[] { null }));
        // Five elements do not fill 2 by 3 = 6, and three do not fill 2 by 2 = 4, so both shapes
        // are refused.
        assertThrows(DataException.class, () -> d.appendArray2D("x", new int[5], 2, 3));
        assertThrows(DataException.class, () -> d.appendMultiArray("x", new double[3], new int[] { 2, 2 }));
        // Strings holding é or ü are refused, both as single values and inside arrays.
        assertThrows(DataException.class, () -> d.append("x", "caf\u00e9"));
        assertThrows(DataException.class, () -> d.appendArray("x", new String[] { "\u00fc" }));
        // A Data cannot be appended into itself.
        assertThrows(DataException.class, () -> d.append("self", d));
        // None of the failed calls left an entry behind; only "bool" remains.
        assertEquals(1, d.size());
    }

    @Test
    void discreteFunctionsAndLists() {
        DiscreteFunction f = DataFactory.createDiscreteFunction(new double[] { 1, 2 }, new double[] { 10, 20 });
        assertEquals(2, f.getSize());
        assertArrayEquals(new double[] { 10, 20 }, f.getYArray());
        // Points print as x|y pairs joined by commas inside angle brackets, with whole doubles
        // printed without ".0".
        assertEquals("<1|10,2|20>", f.toString());

        DiscreteFunctionList list = DataFactory.createDiscreteFunctionList(Arrays.asList(f, Samples.function()));
        assertEquals(2, list.getSize());
        assertEquals(Samples.function(), list.getFunction(1));
        assertEquals(Arrays.asList(f, Samples.function()), list.getFunctions());
        // A cap of 1 prints each function's first point followed by " ... ", and the functions are
        // joined by a comma and a new line.
        assertEquals("<<1|10 ... >,\n<-1|2.5 ... >>", list.toString(1));
        // Index 2 is past the end of a two-function list.
        assertThrows(DataException.class, () -> list.getFunction(2));

        // Refused: x and y of different lengths, a repeated x, a decreasing x, and a null x array.
        assertThrows(DataException.class, () -> DataFactory.createDiscreteFunction(new double[] { 1 }, new double[2]));
        assertThrows(DataException.class, () -> DataFactory.createDiscreteFunction(new double[] { 1, 1 }, new double[2]));
        assertThrows(DataException.class, () -> DataFactory.createDiscreteFunction(new double[] { 2, 1 }, new double[2]));
        assertThrows(DataException.class, () -> DataFactory.createDiscreteFunction(null, new double[0]));
        // A list holding a null function and a null list are both refused.
        assertThrows(DataException.class,
                () -> DataFactory.createDiscreteFunctionList(Collections.singletonList((DiscreteFunction) null)));
        assertThrows(DataException.class, () -> DataFactory.createDiscreteFunctionList(null));
    }
}
