/*
 * Builds a Data holding scalars, 1-D, 2-D and 3-D arrays, discrete functions, a function list and
 * nested Data, converts it with CmwDataConverter and compares the result with an ImmutableData
 * built by hand from the same values. Because entry equality ignores dimensions, these are then
 * compared entry by entry, and a null Data must convert to an empty result.
 */
package cern.cmw.datax.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import cern.cmw.data.Data;
import cern.cmw.data.DataFactory;
import cern.cmw.data.DiscreteFunction;
import cern.cmw.data.DiscreteFunctionList;
import cern.cmw.datax.ImmutableData;
import cern.cmw.datax.ImmutableEntry;

import java.util.List;

import org.junit.jupiter.api.Test;

class CmwDataConverterTest {

    @Test
    void dataBecomesImmutableDataWithTheSameNamesValuesAndDims() {
        final DiscreteFunction df = DataFactory.createDiscreteFunction(new double[] { 0, 1 }, new double[] { 2, 3 });
        final DiscreteFunctionList dfl = DataFactory.createDiscreteFunctionList(List.of(df, df));
        final int[] ints = { 1, 2, 3, 4, 5, 6 };
        final String[] strings = { "a", "b", "c", "d", "e", "f", "g", "h" };
        final Data nested = DataFactory.createData();
        nested.append("x", 1);
        final Data data = DataFactory.createData();
        data.append("bool", true);
        data.append("long", 5L);
        data.append("string", "s");
        data.appendArray("doubles", new double[] { 1, 2 });
        // Six ints read as 2 rows of 3 columns in row-major order.
        data.appendArray2D("ints2D", ints, 2, 3);
        // Eight strings fill the dimensions 2 x 2 x 2.
        data.appendMultiArray("strings3D", strings, new int[] { 2, 2, 2 });
        data.append("function", df);
        data.append("functions", dfl);
        data.appendArray("functionArray", new DiscreteFunction[] { df });
        data.append("nested", nested);
        data.appendArray("nestedArray", new Data[] { nested, nested });
        // The two nested Data form one row of two columns.
        data.appendArray2D("nested2D", new Data[] { nested, nested }, 1, 2);

        // A nested Data is expected back as a nested ImmutableData holding the same entry.
        final ImmutableData immutableNested = ImmutableData.builder().add("x", 1).build();
        final ImmutableData[] immutableNestedArray = { immutableNested, immutableNested };
        final ImmutableData expected = ImmutableData.builder().add("bool", true).add("long", 5L).add("string", "s")
                .add("doubles", new double[] { 1, 2 }).add("ints2D", ints, 2, 3).add("strings3D", strings, 2, 2, 2)
                .add("function", df).add("functions", dfl).add("functionArray", new DiscreteFunction[] { df })
                .add("nested", immutableNested).add("nestedArray", immutableNestedArray)
                .add("nested2D", immutableNestedArray, 1, 2).build();

        final ImmutableData converted = CmwDataConverter.convertToImmutableData(data);
        assertEquals(expected, converted);
        // entry equality leaves dims out
        for (ImmutableEntry entry : expected.getEntries()) {
            // The entry name is the failure message, so a mismatch names the entry whose
            // dimensions differ.
            assertArrayEquals(entry.getDims(), converted.getEntry(entry.getName()).getDims(), entry.getName());
        }
        // A null Data converts to an empty ImmutableData rather than to null.
        assertEquals(0, CmwDataConverter.convertToImmutableData(null).size());
    }
}
