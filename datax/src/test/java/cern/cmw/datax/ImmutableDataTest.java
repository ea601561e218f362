/*
 * Tests ImmutableData as built through DataBuilder. The tests add a sample of every EntryType and
 * read each back with its type and dims, and they add nulls, merge other data, and check that a
 * later value wins for a name. They then check equality by content and the text layout of
 * toString, with and without a cap.
 */
package cern.cmw.datax;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cern.cmw.data.DataFactory;
import cern.cmw.data.DiscreteFunction;
import cern.cmw.data.DiscreteFunctionList;
import cern.cmw.datax.enumeration.EnumDefinition;
import cern.cmw.datax.enumeration.EnumFactory;
import cern.cmw.datax.enumeration.EnumValue;
import cern.cmw.datax.enumeration.EnumValueSet;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

class ImmutableDataTest {

    @Test
    void builderTakesValuesOfEveryEntryType() {
        // Shared values for the non-primitive entry types; nested is itself built by the builder
        // under test.
        final DiscreteFunction df = DataFactory.createDiscreteFunction(new double[] { 0, 1 }, new double[] { 2, 3 });
        final DiscreteFunctionList dfl = DataFactory.createDiscreteFunctionList(List.of(df));
        final EnumDefinition definition = EnumFactory.createDefinition("MODE", Map.of("ON", 1L));
        final EnumValue on = definition.valueOf("ON");
        final EnumValueSet set = EnumFactory.createEnumSet(definition, Set.of(on));
        final ImmutableData nested = ImmutableData.builder().add("x", 1).build();

        final Map<EntryType<?>, Object> samples = new LinkedHashMap<>();
        samples.put(EntryType.BOOL, true);
        samples.put(EntryType.INT8, (byte) 1);
        samples.put(EntryType.INT16, (short) 2);
        samples.put(EntryType.INT32, 3);
        samples.put(EntryType.INT64, 4L);
        samples.put(EntryType.FLOAT, 5f);
        samples.put(EntryType.DOUBLE, 6d);
        samples.put(EntryType.STRING, "s");
        samples.put(EntryType.DATA, nested);
        samples.put(EntryType.DISCRETE_FUNCTION, df);
        samples.put(EntryType.DISCRETE_FUNCTION_LIST, dfl);
        samples.put(EntryType.ENUM, on);
        samples.put(EntryType.ENUM_SET, set);
        samples.put(EntryType.BOOL_ARRAY, new boolean[] { true });
        samples.put(EntryType.INT8_ARRAY, new byte[] { 1 });
        samples.put(EntryType.INT16_ARRAY, new short[] { 2 });
        samples.put(EntryType.INT32_ARRAY, new int[] { 3, 4 });
        samples.put(EntryType.INT64_ARRAY, new long[] { 4 });
        samples.put(EntryType.FLOAT_ARRAY, new float[] { 5 });
        samples.put(EntryType.DOUBLE_ARRAY, new double[] { 6 });
        samples.put(EntryType.BOOL_WRAPPER_ARRAY, new Boolean[] { true });
        samples.put(EntryType.INT8_WRAPPER_ARRAY, new Byte[] { 1 });
        samples.put(EntryType.INT16_WRAPPER_ARRAY, new Short[] { 2 });
        samples.put(EntryType.INT32_WRAPPER_ARRAY, new Integer[] { 3 });
        samples.put(EntryType.INT64_WRAPPER_ARRAY, new Long[] { 4L });
        samples.put(EntryType.FLOAT_WRAPPER_ARRAY, new Float[] { 5f });
        samples.put(EntryType.DOUBLE_WRAPPER_ARRAY, new Double[] { 6d });
        samples.put(EntryType.STRING_ARRAY, new String[] { "s" });
        samples.put(EntryType.DATA_ARRAY, new ImmutableData[] { nested });
        samples.put(EntryType.DISCRETE_FUNCTION_ARRAY, new DiscreteFunction[] { df });
        samples.put(EntryType.DISCRETE_FUNCTION_LIST_ARRAY, new DiscreteFunctionList[] { dfl });
        samples.put(EntryType.ENUM_ARRAY, new EnumValue[] { on });
        samples.put(EntryType.ENUM_SET_ARRAY, new EnumValueSet[] { set });
        // Counts the public fields of type EntryType, so a new constant with no sample here makes
        // the size check fail.
        final long constants = Arrays.stream(EntryType.class.getFields()).map(Field::getType).filter(EntryType.class::equals).count();
        assertEquals(constants, samples.size());

        final DataBuilder builder = ImmutableData.builder();
        // Each entry is named after its type's toString, so two types printing alike would share
        // one name, the later add would replace the earlier, and the size check below would fail.
        samples.forEach((type, value) -> builder.add(type.toString(), value));
        final ImmutableData data = builder.build();
        assertEquals(samples.size(), data.size());
        samples.forEach((type, value) -> {
            final ImmutableEntry entry = data.getEntry(type.toString());
            assertEquals(type, entry.getType());
            // assertSame asserts that the builder keeps the given object or array and that getAs
            // hands back that same instance.
            assertSame(value, entry.getAs(type));
            // Arrays report one dimension equal to their length, scalars none; for example int[] {
            // 3, 4 } gives { 2 } and 3 gives an empty array.
            final int[] dims = value.getClass().isArray() ? new int[] { Array.getLength(value) } : new int[0];
            assertArrayEquals(dims, entry.getDims(), type.toString());
        });
    }

    @Test
    void builderTakesNullsDataAndEntriesAndKeepsTheLastOfAName() {
        // addNull takes the type and, for arrays, the dims, so "n" holds no value but still
        // reports DOUBLE_ARRAY with dims 2 by 3.
        final ImmutableData first = ImmutableData.builder().add("a", 1).addNull("n", EntryType.DOUBLE_ARRAY, 2, 3)
                .addNull("s", EntryType.STRING).build();
        final ImmutableEntry n = first.getEntry("n");
        assertEquals(EntryType.DOUBLE_ARRAY, n.getType());
        assertNull(n.getAs(EntryType.DOUBLE_ARRAY));
        assertArrayEquals(new int[] { 2, 3 }, n.getDims());
        // A null scalar has no dims.
        assertArrayEquals(new int[0], first.getEntry("s").getDims());

        // "a" is set three times, to 1 from first, then 2L, then "last"; only the last stays, and
        // its type changes with it.
        final DataBuilder builder = ImmutableData.builder().add(first)
                .addAll(List.of(ImmutableEntry.of("a", 2L), ImmutableEntry.ofNull("b", EntryType.BOOL))).add("a", "last");
        assertEquals(Set.of("a", "n", "s", "b"), builder.getEntryNames());
        final ImmutableData data = builder.build();
        // Adding after build leaves the built data unchanged: it still has four entries and no
        // "c".
        builder.add("c", 1);
        assertEquals(4, data.size());
        assertEquals("last", data.getEntry("a").getAs(EntryType.STRING));
        assertTrue(data.exists("b"));
        assertFalse(data.exists("c"));
        // A missing name gives null from getEntry rather than an exception.
        assertNull(data.getEntry("c"));

        // getAs checks the stored type: "a" is now a String, and first's "a" is an Integer, which
        // is not widened to long.
        assertThrows(DataException.class, () -> data.getEntry("a").getAs(EntryType.INT32));
        assertThrows(DataException.class, () -> first.getEntry("a").getAs(EntryType.INT64));
        // A Character, a plain Object and a bare null are each refused when added; a null entry
        // needs addNull with its type.
        assertThrows(DataException.class, () -> ImmutableData.builder().add("c", 'c'));
        assertThrows(DataException.class, () -> ImmutableData.builder().add("o", new Object()));
        assertThrows(DataException.class, () -> ImmutableData.builder().add("n", null));
    }

    @Test
    void dataCompareByEntryContent() {
        // Equality ignores insertion order and compares nested data and array elements by content,
        // so two separately built int arrays still match.
        final ImmutableData data = ImmutableData.builder().add("i", new int[] { 1, 2 })
                .add("d", ImmutableData.builder().add("x", "y").build()).build();
        final ImmutableData same = ImmutableData.builder().add("d", ImmutableData.builder().add("x", "y").build())
                .add("i", new int[] { 1, 2 }).build();
        assertEquals(data, same);
        assertEquals(data.hashCode(), same.hashCode());
        assertNotEquals(data, ImmutableData.builder().add(data).add("i", new int[] { 1, 3 }).build());
        // The same numbers in a long[] differ from the int[], so the element type counts too.
        assertNotEquals(data, ImmutableData.builder().add(data).add("i", new long[] { 1, 2 }).build());
        assertNotEquals(data, ImmutableData.builder().add(data).add("j", 1).build());
        // A value and a null of the same type and name are unequal.
        assertNotEquals(ImmutableData.builder().add("i", 1).build(), ImmutableData.builder().addNull("i", EntryType.INT32).build());
    }

    @Test
    void toStringPrintsScalarsNestedDataAndArraysWithinTheCap() {
        // "d" gets six ints with dims 2 and 3, so it prints as two rows of three.
        final ImmutableData data = ImmutableData.builder().add("a", 1).add("b", "x")
                .add("c", ImmutableData.builder().add("n", true).build())
                .add("d", new int[] { 1, 2, 3, 4, 5, 6 }, 2, 3).addNull("e", EntryType.INT32).build();
        final String a = "Name: a\nType: Integer\nValue: 1";
        final String b = "Name: b\nType: String\nValue: \"x\"";
        final String c = "Name: c\nType: ImmutableData\nValue: \n[Name: n\nType: Boolean\nValue: true]";
        // Only the array entry has a Dims line; type names are Java simple names, strings are
        // quoted, nested data is bracketed and a null prints as <null>.
        final String d = "Name: d\nType: int[]\nDims: 2,3\nValue: \n{{1,2,3},{4,5,6}}";
        final String e = "Name: e\nType: Integer\nValue: <null>";
        assertEquals(String.join("\n\n", a, b, c, d, e), data.toString());
        // On data, the argument caps how many entries are printed: 2 keeps "a" and "b".
        assertEquals(a + "\n\n" + b, data.toString(2));
        // On an entry, the cap applies to each dimension: both rows are kept, but each row is cut
        // from three values to its first two, giving {{1,2},{4,5}}.
        assertEquals("Name: d\nType: int[]\nDims: 2,3\nValue: \n{{1,2},{4,5}}", data.getEntry("d").toString(2));
    }
}
