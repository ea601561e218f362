/*
 * Test builders that create fresh objects on every call, so a test can change what it gets without
 * affecting other tests. The inner and function methods yield equal content on each call. DataTest
 * relies on that when it compares them with the entries stored by fullData.
 */
package cern.cmw.data;

import java.util.Arrays;
import java.util.Collections;

/**
 * A Data holding every entry type, with edge values (extremes, NaN, -0, empty arrays and strings, quotes, commas,
 * separators and new lines in strings, nested Data).
 */
final class Samples {

    private Samples() {
    }

    static DiscreteFunction function() {
        // The y values hold -0.0 and NaN, and DataTest expects a newly built copy to equal the
        // stored one.
        return DataFactory.createDiscreteFunction(new double[] { -1, 0.5, 3 }, new double[] { 2.5, -0.0, Double.NaN });
    }

    static Data inner() {
        Data inner = DataFactory.createData();
        // Holds a new line, quotes, a comma and a semicolon, all of which must survive as plain
        // text.
        inner.append("text", "line 1\n\"line 2\", end;");
        inner.appendArray("numbers", new long[] { -1, 1 });
        return inner;
    }

    static Data fullData() {
        // A function with no points, used as an edge case in the function list and function array.
        DiscreteFunction emptyFunction = DataFactory.createDiscreteFunction(new double[0], new double[0]);
        // The same array object is appended three times: as a plain array, as a 1 by 2 array and
        // as a multi-array.
        Data[] datas = { inner(), DataFactory.createData() };
        Data d = DataFactory.createData();

        d.append("bool", true);
        d.append("byte", (byte) -128);
        d.append("short", (short) -300);
        d.append("int", Integer.MIN_VALUE);
        d.append("long", Long.MAX_VALUE);
        d.append("float", -1.25e-7f);
        d.append("double", Math.PI);
        // Mixes separators, quotes, a new line and a literal "%41", all of which must be kept as
        // text.
        d.append("string", "a, b; c \"d\" %41 e\nf");
        d.append("emptyString", "");
        d.append("data", inner());
        d.append("function", function());
        d.append("functions", DataFactory.createDiscreteFunctionList(Arrays.asList(function(), emptyFunction)));
        // An empty function list.
        d.append("noFunctions", DataFactory.createDiscreteFunctionList(Collections.emptyList()));

        d.appendArray("bools", new boolean[] { true, false });
        d.appendArray("bytes", new byte[] { -128, -1, 0, 127 });
        d.appendArray("shorts", new short[] { Short.MIN_VALUE, 7 });
        d.appendArray("ints", new int[] { 1, -2, 3 });
        d.appendArray("longs", new long[] { Long.MIN_VALUE, 0 });
        d.appendArray("floats", new float[] { Float.NaN, -0f, 1.5f, Float.MAX_VALUE });
        d.appendArray("doubles", new double[] { Double.NEGATIVE_INFINITY, -0.0, 1e-300 });
        d.appendArray("strings", new String[] { "x", "", "y,z\n\"w\"" });
        d.appendArray("datas", datas);
        d.appendArray("functionArray", new DiscreteFunction[] { function(), emptyFunction });
        // Zero-length arrays of a fixed-width type and of strings.
        d.appendArray("emptyBytes", new byte[0]);
        d.appendArray("emptyStrings", new String[0]);

        d.appendArray2D("bools2D", new boolean[] { true, false, true, false, false, true }, 2, 3);
        d.appendArray2D("bytes2D", new byte[] { 1, 2, 3, -4, -5, -6 }, 2, 3);
        d.appendArray2D("shorts2D", new short[] { 1, 2, 3, 4, 5, 6 }, 3, 2);
        d.appendArray2D("ints2D", new int[] { 1, 2, 3, 4, 5, 6 }, 2, 3);
        // A single column and, below it, a single row, shaped 6 by 1 and 1 by 6.
        d.appendArray2D("longs2D", new long[] { 1, 2, 3, 4, 5, 6 }, 6, 1);
        d.appendArray2D("floats2D", new float[] { 1, 2, 3, 4, 5, 6.5f }, 2, 3);
        d.appendArray2D("doubles2D", new double[] { 1, 2, 3, 4, 5, 6.5 }, 1, 6);
        d.appendArray2D("strings2D", new String[] { "a", "b", "", "d", "e,", "f" }, 2, 3);
        d.appendArray2D("datas2D", datas, 1, 2);

        // The element count is 2*1*2 = 4, which matches each four-element array below.
        int[] dims = { 2, 1, 2 };
        d.appendMultiArray("boolsM", new boolean[] { true, false, false, true }, dims);
        d.appendMultiArray("bytesM", new byte[] { 1, 2, -3, 4 }, dims);
        d.appendMultiArray("shortsM", new short[] { 1, 2, 3, 4 }, dims);
        d.appendMultiArray("intsM", new int[] { 1, 2, 3, 4 }, dims);
        d.appendMultiArray("longsM", new long[] { 1, 2, 3, 4 }, dims);
        d.appendMultiArray("floatsM", new float[] { 1, 2, 3, 4.5f }, dims);
        d.appendMultiArray("doublesM", new double[] { 1, 2, 3, 4.5 }, dims);
        d.appendMultiArray("stringsM", new String[] { "a", "b", "c", "" }, dims);
        // The count is 1*1*2 = 2, which matches the two Data in datas.
        d.appendMultiArray("datasM", datas, new int[] { 1, 1, 2 });
        // Multi-arrays with one and two dimensions, shapes that plain and 2D arrays can also hold.
        d.appendMultiArray("ints1D", new int[] { 5, 6, 7 }, new int[] { 3 });
        d.appendMultiArray("doubles2DM", new double[] { 1, 2, 3, 4 }, new int[] { 2, 2 });
        return d;
    }
}
