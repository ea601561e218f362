/*
 * Runnable examples of DataX, each of which prints its intermediate results. They cover building
 * and reading entries, typed null entries, and 1D and multi-dimensional arrays. They also show
 * round trips of JAPC map, acquired and fail-safe values into ImmutableData through
 * JapcToDataxConverter and back through DataxToJapcConverter. main runs only the nulls example.
 */
package cern.cmw.datax.demo;

import cern.cmw.datax.DataBuilder;
import cern.cmw.datax.EntryType;
import cern.cmw.datax.ImmutableData;
import cern.cmw.datax.ImmutableEntry;
import cern.cmw.datax.converters.DataxToJapcConverter;
import cern.cmw.datax.converters.JapcToDataxConverter;
import cern.japc.core.AcquiredParameterValue;
import cern.japc.core.FailSafeParameterValue;
import cern.japc.core.ParameterException;
import cern.japc.core.Selector;
import cern.japc.core.Selectors;
import cern.japc.core.ValueHeader;
import cern.japc.core.factory.AcquiredParameterValueFactory;
import cern.japc.core.factory.FailSafeParameterValueFactory;
import cern.japc.core.factory.MapParameterValueFactory;
import cern.japc.core.factory.SelectorFactory;
import cern.japc.core.factory.ValueHeaderFactory;
import cern.japc.value.MapParameterValue;

import java.util.Arrays;
import java.util.stream.Collectors;

public class Demo {

    private static void simple() {
        ImmutableData data = ImmutableData.builder().add("entry1", 1).add("entry2", 2).build();
        System.out.println(data.getEntry("entry1").get());
        // Passing the EntryType.INT32 token to getAs yields a typed Integer without a cast.
        Integer value = data.getEntry("entry1").getAs(EntryType.INT32);
        System.out.println("value=" + value);
    }

    private static void nulls() {
        DataBuilder builder = ImmutableData.builder();
        // addNull records a type even though no value exists, so getType still reports INT32 for
        // this entry.
        builder.addNull("nullIntEntry", EntryType.INT32);
        // The extra arguments 2, 2 give the null array a shape, so it carries dimensions as well
        // as a type.
        builder.addNull("nullIntArray", EntryType.INT32_ARRAY, 2, 2);
        System.out.println("Entry names: " + builder.getEntryNames());
        ImmutableData data = builder.build();
        System.out.println(data.getEntry("nullIntEntry").getType());
        System.out.println(data.getEntry("nullIntEntry").getAs(EntryType.INT32));
        System.out.println(data.getEntry("nullIntArray").getType());
        System.out.println(data.getEntry("nullIntArray").getAs(EntryType.INT32_ARRAY));
    }

    private static void array1d() {
        DataBuilder builder = ImmutableData.builder();
        builder.add("array1d", new int[] { 0, 1, 2 });
        ImmutableData data = builder.build();
        ImmutableEntry entry = data.getEntry("array1d");
        int[] array = entry.getAs(EntryType.INT32_ARRAY);
        // The loop bound comes from the first dimension stored with the entry, which is 3 for this
        // array.
        for (int i = 0; i < entry.getDims()[0]; i++) {
            System.out.println(array[i]);
        }
    }

    private static void multiArray() {
        DataBuilder builder = ImmutableData.builder();
        // The eight elements are stored with dims 2, 4, 1, whose product is 8. getAs still returns
        // the flat array, printed below in stored order.
        builder.add("array3d", new int[] { 0, 1, 2, 3, 4, 5, 6, 7 }, 2, 4, 1);
        ImmutableData data = builder.build();
        ImmutableEntry entry = data.getEntry("array3d");
        System.out.println("by index");
        int[] array = entry.getAs(EntryType.INT32_ARRAY);
        for (int i = 0; i < array.length; i++) {
            System.out.println(array[i]);
        }

        System.out.println("iterate");
        // Boxes the same flat array into a List<Integer> to show ordinary iteration over the
        // elements.
        for (Integer element : Arrays.stream(array).boxed().collect(Collectors.toList())) {
            System.out.println(element);
        }
    }

    private static void japcMapParameterValue() {
        System.out.println("\n*JAPC:*");
        MapParameterValue value = MapParameterValueFactory.newMapParameterValue();
        value.setString("stringField", "stringValue");
        value.setDouble("doubleField", 3.14);
        // Six values with dims {2, 3} form two rows of three. The converter writes this field
        // through its 2D branch, with the dims kept alongside the flat array.
        value.setInts2D("int2DField", new int[] { 1, 2, 3, 4, 5, 6 }, new int[] { 2, 3 });
        System.out.println(value);

        System.out.println("\n*JAPC->cmw-datax:*");
        // Yields the entries stringField, doubleField and int2DField directly, with no "japc-"
        // wrapper, because a bare ParameterValue carries no name or header.
        ImmutableData data = JapcToDataxConverter.toImmutableData(value);
        System.out.println(data);

        System.out.println("\n*cmw-datax->JAPC:*");
        MapParameterValue value2 = DataxToJapcConverter.toMapParameterValue(data);
        System.out.println(value2);

        // Uses equals on the map values to check whether the round trip reproduced the original.
        System.out.println("\n*value =? value2: " + value.equals(value2) + "*");
    }

    private static void japcAcquiredParameterValue() {
        System.out.println("\n*JAPC:*");
        MapParameterValue mpv = MapParameterValueFactory.newMapParameterValue();
        mpv.setString("stringField", "stringValue");
        mpv.setDouble("doubleField", 3.14);
        mpv.setInts2D("int2DField", new int[] { 1, 2, 3, 4, 5, 6 }, new int[] { 2, 3 });

        Selector selector = Selectors.createUserAllSelector("PSB");
        ValueHeader header = ValueHeaderFactory.newAcquisitionRegularUpdateHeader(2, 1, selector);

        // "DEV/PROP" becomes the "japc-parameter-name" entry, and the header becomes the nested
        // "japc-value-header" entry.
        AcquiredParameterValue value = AcquiredParameterValueFactory.newAcquiredParameterValue("DEV/PROP", header, mpv);
        System.out.println(value);

        System.out.println("\n*JAPC->cmw-datax:*");
        ImmutableData data = JapcToDataxConverter.toImmutableData(value);
        System.out.println(data);

        System.out.println("\n*cmw-datax->JAPC:*");
        AcquiredParameterValue value2 = DataxToJapcConverter.toAcquiredParameterValue(data);
        System.out.println(value2);

        // Compares the string forms of the two values rather than calling equals on them.
        System.out.println("\n*value.toString() =? value2.toString(): " + value.toString().equals(value2.toString()) + "*");
    }

    private static void japcFailSafeParameterValueWithDataFilter() {
        System.out.println("\n*JAPC:*");
        MapParameterValue mpv = MapParameterValueFactory.newMapParameterValue();
        mpv.setString("stringField", "stringValue");
        mpv.setDouble("doubleField", 3.14);
        mpv.setInts2D("int2DField", new int[] { 1, 2, 3, 4, 5, 6 }, new int[] { 2, 3 });

        MapParameterValue dataFilter = MapParameterValueFactory.newMapParameterValue();
        dataFilter.setInt("field", 25);
        // The selector's data filter appears in the converted header as a nested
        // "japc-selector-data-filter" entry holding "field".
        Selector selector = SelectorFactory.newSelector("PSB.USER.ALL", dataFilter);
        ValueHeader header = ValueHeaderFactory.newAcquisitionRegularUpdateHeader(2, 1, selector);

        FailSafeParameterValue value = FailSafeParameterValueFactory.newFailSafeParameterValue("DEV/PROP", header, mpv);
        System.out.println(value);

        System.out.println("\n*JAPC->cmw-datax:*");
        ImmutableData data = JapcToDataxConverter.toImmutableData(value);
        System.out.println(data);

        System.out.println("\n*cmw-datax->JAPC:*");
        FailSafeParameterValue value2 = DataxToJapcConverter.toFailsafeParameterValue(data);
        System.out.println(value2);
    }

    private static void japcFailSafeParameterValueWithException() {
        System.out.println("\n*JAPC:*");
        Selector selector = Selectors.NO_SELECTOR;
        ValueHeader header = ValueHeaderFactory.newAcquisitionRegularUpdateHeader(2, 1, selector);

        // The header travels inside the exception. The converter takes it from there, and records
        // only the outer cause "Cause" in its separate cause entry.
        ParameterException parameterException = new ParameterException("Error",
                new RuntimeException("Cause", new RuntimeException("Cause 2")), header);

        // Built from the exception alone, so accept takes the exception branch and the result
        // holds "japc-exception" instead of a parameter value.
        FailSafeParameterValue value = FailSafeParameterValueFactory.newFailSafeParameterValue("DEV/PROP",
                parameterException);
        System.out.println(value);

        System.out.println("\n*JAPC->cmw-datax:*");
        ImmutableData data = JapcToDataxConverter.toImmutableData(value);
        System.out.println(data);

        System.out.println("\n*cmw-datax->JAPC:*");
        FailSafeParameterValue value2 = DataxToJapcConverter.toFailsafeParameterValue(data);
        System.out.println(value2);
    }

    public static void main(String[] args) {
        nulls();
    }

}
