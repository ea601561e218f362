/*
 * Round-trips JAPC parameter values through ImmutableData using JapcToDataxConverter one way and
 * DataxToJapcConverter back. The cases are a map value with fields of many kinds, datax types with
 * no direct JAPC twin, and acquired and fail-safe values with their name, header and exception.
 * Required parts that are null must raise NullPointerException with the exact message constants.
 * The JapcConverter calls are also checked to agree with the two direct converters.
 */
package cern.cmw.datax.converters;

import static cern.cmw.datax.converters.ConverterConstants.IMMUTABLE_DATA_CANNOT_BE_NULL_ERR_MSG;
import static cern.cmw.datax.converters.ConverterConstants.JAPC_ACQUIRED_VALUE_CANNOT_BE_NULL_ERR_MSG;
import static cern.cmw.datax.converters.ConverterConstants.JAPC_FAILSAFE_VALUE_CANNOT_BE_NULL_ERR_MSG;
import static cern.cmw.datax.converters.ConverterConstants.JAPC_PARAMETER_NAME_CANNOT_BE_NULL_ERR_MSG;
import static cern.cmw.datax.converters.ConverterConstants.JAPC_PARAMETER_NAME_ENTRY;
import static cern.cmw.datax.converters.ConverterConstants.JAPC_PARAMETER_VALUE_CANNOT_BE_NULL_ERR_MSG;
import static cern.cmw.datax.converters.ConverterConstants.JAPC_VALUE_HEADER_CANNOT_BE_NULL_ERR_MSG;
import static cern.cmw.datax.converters.ConverterConstants.JAPC_VALUE_HEADER_ENTRY;
import static cern.japc.core.factory.SimpleParameterValueFactory.newSimpleParameterValue;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cern.cmw.data.DataFactory;
import cern.cmw.datax.EntryType;
import cern.cmw.datax.ImmutableData;
import cern.cmw.datax.util.JapcConverter;
import cern.japc.core.AcquiredParameterValue;
import cern.japc.core.FailSafeParameterValue;
import cern.japc.core.ParameterException;
import cern.japc.core.Selectors;
import cern.japc.core.ValueHeader;
import cern.japc.core.factory.AcquiredParameterValueFactory;
import cern.japc.core.factory.FailSafeParameterValueFactory;
import cern.japc.core.factory.MapParameterValueFactory;
import cern.japc.core.factory.SelectorFactory;
import cern.japc.core.spi.ValueHeaderImpl;
import cern.japc.value.DiscreteFunction;
import cern.japc.value.EnumItem;
import cern.japc.value.EnumItemSet;
import cern.japc.value.EnumType;
import cern.japc.value.EnumTypeBitSize;
import cern.japc.value.MapParameterValue;
import cern.japc.value.ParameterValue;
import cern.japc.value.factory.DomainValueFactory;
import cern.japc.value.spi.value.EnumItemData;
import cern.japc.value.spi.value.EnumItemSetImpl;
import cern.japc.value.spi.value.EnumerationRegistry;

import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

class JapcConvertersTest {

    /**
     * An enum type with codes 0 for OFF and 1 for ON, registered once for the whole class under a
     * name that carries the class name.
     */
    private static final EnumType MODE = EnumerationRegistry.registerEnumTypeIfUnknown("JapcConvertersTest.MODE",
            EnumTypeBitSize.LONG, Set.of(new EnumItemData(0, "OFF"), new EnumItemData(1, "ON")));

    /**
     * Builds a fresh map value with 14 fields on each call, so no test sees another's changes; the
     * count must match the size checked after conversion.
     */
    private static MapParameterValue mapValue() {
        final MapParameterValue value = MapParameterValueFactory.newMapParameterValue();
        value.setInt("int", 7);
        value.setDouble("double", 3.14);
        value.setString("string", "text");
        // A null string field becomes an entry with a null value, yet the converted-back map
        // leaves it out, and the test still expects that map to equal this one.
        value.setString("nullString", null);
        value.put("bool", newSimpleParameterValue(true));
        value.put("bytes", newSimpleParameterValue(new byte[] { 1, 2 }));
        value.put("strings", newSimpleParameterValue(new String[] { "a", "b" }));
        // Six flat values with dims 2 by 3 come through as a flat int array whose entry reports
        // dims { 2, 3 }.
        value.setInts2D("ints2D", new int[] { 1, 2, 3, 4, 5, 6 }, new int[] { 2, 3 });
        // Holds both items, so the converted enum set has two values.
        final EnumItemSet set = new EnumItemSetImpl(MODE, new EnumItem[] { MODE.valueOf("ON"), MODE.valueOf("OFF") });
        value.put("enum", newSimpleParameterValue(MODE.valueOf("ON")));
        value.put("enumSet", newSimpleParameterValue(set));
        value.put("enums", newSimpleParameterValue(new EnumItem[] { MODE.valueOf("OFF"), MODE.valueOf("ON") }));
        value.put("enumSets", newSimpleParameterValue(new EnumItemSet[] { set }));
        final DiscreteFunction df = DomainValueFactory.newDiscreteFunction(new double[] { 0, 1 }, new double[] { 5, 6 });
        value.put("function", newSimpleParameterValue(df));
        // The same function twice, so the converted list has size 2.
        value.put("functions", newSimpleParameterValue(DomainValueFactory.newDiscreteFunctionList(new DiscreteFunction[] { df, df })));
        return value;
    }

    /**
     * Builds a header with fixed stamps, a set stamp and the first-update flag, so that comparing
     * headers after a round trip checks that each of these survives.
     */
    private static ValueHeader header(final String selectorId, final ParameterValue dataFilter) {
        final ValueHeaderImpl header = new ValueHeaderImpl(300L, 200L, SelectorFactory.newSelector(selectorId, dataFilter));
        header.setSetStamp(100L);
        header.setFirstUpdate(true);
        return header;
    }

    @Test
    @SuppressWarnings("deprecation")
    void mapParameterValueComesBackEqual() {
        final MapParameterValue value = mapValue();
        final ImmutableData data = JapcToDataxConverter.toImmutableData(value);
        assertEquals(14, data.size());
        assertEquals(7, data.getEntry("int").getAs(EntryType.INT32));
        assertArrayEquals(new int[] { 2, 3 }, data.getEntry("ints2D").getDims());
        assertArrayEquals(new int[] { 1, 2, 3, 4, 5, 6 }, data.getEntry("ints2D").getAs(EntryType.INT32_ARRAY));
        assertNull(data.getEntry("nullString").getAs(EntryType.STRING));
        assertEquals(1L, data.getEntry("enum").getAs(EntryType.ENUM).getCode());
        assertEquals(2, data.getEntry("enumSet").getAs(EntryType.ENUM_SET).toArray().length);
        assertEquals("OFF", data.getEntry("enums").getAs(EntryType.ENUM_ARRAY)[0].getName());
        assertEquals(DataFactory.createDiscreteFunction(new double[] { 0, 1 }, new double[] { 5, 6 }),
                data.getEntry("function").getAs(EntryType.DISCRETE_FUNCTION));
        assertEquals(2, data.getEntry("functions").getAs(EntryType.DISCRETE_FUNCTION_LIST).getSize());

        final MapParameterValue back = DataxToJapcConverter.toMapParameterValue(data);
        assertEquals(value, back);
        assertFalse(back.getNames().contains("nullString"));
        assertEquals(data, JapcConverter.convertJapcToImmutableData(value));
        assertEquals(back, JapcConverter.convertImmutableDataToJapc(data));

        // A non-map value becomes data with a single entry named "value".
        assertEquals(4L, JapcToDataxConverter.toImmutableData(newSimpleParameterValue(4L)).getEntry("value").get());
        // A null value or null data converts to an empty result here rather than throwing, unlike
        // the acquired and fail-safe conversions.
        assertEquals(0, JapcToDataxConverter.toImmutableData((ParameterValue) null).size());
        assertEquals(0, DataxToJapcConverter.toMapParameterValue(null).getNames().size());
    }

    @Test
    void dataxOnlyTypesAreConvertedAndNestedDataIsRefused() {
        // An Integer[] and an array of datax functions have no direct JAPC field type; the
        // converter turns them into an int[] and a JAPC DiscreteFunction[].
        final ImmutableData data = ImmutableData.builder().add("wrappers", new Integer[] { 1, 2 })
                .add("functions", new cern.cmw.data.DiscreteFunction[] {
                        DataFactory.createDiscreteFunction(new double[] { 0 }, new double[] { 1 }) })
                .build();
        final MapParameterValue value = DataxToJapcConverter.toMapParameterValue(data);
        assertArrayEquals(new int[] { 1, 2 }, (int[]) value.get("wrappers").getObject());
        assertArrayEquals(new DiscreteFunction[] { DomainValueFactory.newDiscreteFunction(new double[] { 0 }, new double[] { 1 }) },
                (DiscreteFunction[]) value.get("functions").getObject());

        // Data nested inside data cannot become a map field and is refused with
        // UnsupportedOperationException.
        final ImmutableData nested = ImmutableData.builder().add("data", data).build();
        assertThrows(UnsupportedOperationException.class, () -> DataxToJapcConverter.toMapParameterValue(nested));
    }

    @Test
    void acquiredAndFailSafeValuesKeepNameHeaderAndValue() {
        // A selector with a data filter is part of the header, so header equality after the round
        // trip also checks the filter.
        final MapParameterValue filter = MapParameterValueFactory.newMapParameterValue();
        filter.setInt("field", 25);
        final ValueHeader header = header("PSB.USER.ALL", filter);

        final AcquiredParameterValue acquired = AcquiredParameterValueFactory.newAcquiredParameterValue("DEV/PROP", header, mapValue());
        final AcquiredParameterValue acquiredBack = DataxToJapcConverter
                .toAcquiredParameterValue(JapcToDataxConverter.toImmutableData(acquired));
        assertEquals("DEV/PROP", acquiredBack.getParameterName());
        assertEquals(header, acquiredBack.getHeader());
        assertEquals(acquired.getValue(), acquiredBack.getValue());

        // Without an exception, the fail-safe value keeps its value and gives back a null
        // exception.
        final FailSafeParameterValue failSafe = FailSafeParameterValueFactory.newFailSafeParameterValue("DEV/PROP", header, mapValue());
        final FailSafeParameterValue failSafeBack = DataxToJapcConverter
                .toFailsafeParameterValue(JapcToDataxConverter.toImmutableData(failSafe));
        assertEquals("DEV/PROP", failSafeBack.getParameterName());
        assertEquals(header, failSafeBack.getHeader());
        assertEquals(failSafe.getValue(), failSafeBack.getValue());
        assertNull(failSafeBack.getException());
    }

    @Test
    void failSafeValueWithExceptionKeepsItsMessages() {
        // No selector and no filter, to check that this header form also survives.
        final ValueHeader header = header(Selectors.NO_SELECTOR.getId(), null);
        // The chain is Error, caused by "Cause", caused by "Cause 2". After the round trip the
        // message starts with Error and includes the deepest text, and the cause is rebuilt with
        // the class name and quoted message of the first cause.
        final ParameterException exception = new ParameterException("Error",
                new RuntimeException("Cause", new IllegalStateException("Cause 2")), header);
        final FailSafeParameterValue back = DataxToJapcConverter.toFailsafeParameterValue(
                JapcToDataxConverter.toImmutableData(FailSafeParameterValueFactory.newFailSafeParameterValue("DEV/PROP", exception)));
        assertEquals("DEV/PROP", back.getParameterName());
        // Built from an exception only, so there is no value to bring back.
        assertNull(back.getValue());
        assertEquals(header, back.getException().getHeader());
        assertTrue(back.getException().getMessage().startsWith("Error"));
        assertTrue(back.getException().getMessage().contains("Cause 2"));
        assertEquals("java.lang.RuntimeException: 'Cause'", back.getException().getCause().getMessage());

        // Without a cause, the rebuilt exception still gets a cause, carrying the fixed text No
        // exception cause.
        final ParameterException noCause = new ParameterException("Error", null, header);
        assertEquals("No exception cause", DataxToJapcConverter.toFailsafeParameterValue(JapcToDataxConverter.toImmutableData(
                FailSafeParameterValueFactory.newFailSafeParameterValue("DEV/PROP", noCause))).getException().getCause().getMessage());
    }

    @Test
    void missingRequiredValuesAndEntriesGiveTheConstantMessages() {
        // Going to data, a null value, name, header or parameter value each gives its own constant
        // message.
        final ValueHeader header = header("PSB.USER.ALL", null);
        assertNpe(JAPC_ACQUIRED_VALUE_CANNOT_BE_NULL_ERR_MSG, () -> JapcToDataxConverter.toImmutableData((AcquiredParameterValue) null));
        assertNpe(JAPC_FAILSAFE_VALUE_CANNOT_BE_NULL_ERR_MSG, () -> JapcToDataxConverter.toImmutableData((FailSafeParameterValue) null));
        assertNpe(JAPC_PARAMETER_NAME_CANNOT_BE_NULL_ERR_MSG, () -> JapcToDataxConverter.toImmutableData(
                AcquiredParameterValueFactory.newAcquiredParameterValue(null, header, mapValue())));
        assertNpe(JAPC_VALUE_HEADER_CANNOT_BE_NULL_ERR_MSG, () -> JapcToDataxConverter.toImmutableData(
                AcquiredParameterValueFactory.newAcquiredParameterValue("DEV/PROP", null, mapValue())));
        assertNpe(JAPC_PARAMETER_VALUE_CANNOT_BE_NULL_ERR_MSG, () -> JapcToDataxConverter.toImmutableData(
                AcquiredParameterValueFactory.newAcquiredParameterValue("DEV/PROP", header, null)));

        // The header entry is taken from a real conversion, so withHeader is well formed except
        // for the missing value.
        final ImmutableData headerData = JapcToDataxConverter.toImmutableData(
                AcquiredParameterValueFactory.newAcquiredParameterValue("DEV/PROP", header, mapValue()))
                .getEntry(JAPC_VALUE_HEADER_ENTRY).getAs(EntryType.DATA);
        final ImmutableData named = ImmutableData.builder().add(JAPC_PARAMETER_NAME_ENTRY, "DEV/PROP").build();
        final ImmutableData withHeader = ImmutableData.builder().add(named).add(JAPC_VALUE_HEADER_ENTRY, headerData).build();
        final ImmutableData empty = ImmutableData.builder().build();
        // The three inputs add name, then header, one at a time, and the message changes from name
        // to header to value, so the checks run in that order: empty data reports the name, not
        // the header.
        assertNpe(JAPC_PARAMETER_NAME_CANNOT_BE_NULL_ERR_MSG, () -> DataxToJapcConverter.toAcquiredParameterValue(empty));
        assertNpe(JAPC_PARAMETER_NAME_CANNOT_BE_NULL_ERR_MSG, () -> DataxToJapcConverter.toFailsafeParameterValue(empty));
        assertNpe(JAPC_VALUE_HEADER_CANNOT_BE_NULL_ERR_MSG, () -> DataxToJapcConverter.toAcquiredParameterValue(named));
        assertNpe(JAPC_VALUE_HEADER_CANNOT_BE_NULL_ERR_MSG, () -> DataxToJapcConverter.toFailsafeParameterValue(named));
        assertNpe(JAPC_PARAMETER_VALUE_CANNOT_BE_NULL_ERR_MSG, () -> DataxToJapcConverter.toAcquiredParameterValue(withHeader));
        assertNpe(JAPC_PARAMETER_VALUE_CANNOT_BE_NULL_ERR_MSG, () -> DataxToJapcConverter.toFailsafeParameterValue(withHeader));
        // Null data gives the data message here, while toMapParameterValue turns null into an
        // empty map.
        assertNpe(IMMUTABLE_DATA_CANNOT_BE_NULL_ERR_MSG, () -> DataxToJapcConverter.toAcquiredParameterValue(null));
        assertNpe(IMMUTABLE_DATA_CANNOT_BE_NULL_ERR_MSG, () -> DataxToJapcConverter.toFailsafeParameterValue(null));
    }

    /**
     * Asserts that the call throws NullPointerException and that its message equals the given
     * constant exactly.
     */
    private static void assertNpe(final String message, final Executable call) {
        assertEquals(message, assertThrows(NullPointerException.class, call).getMessage());
    }
}
