/*
 * Converts JAPC acquisition results into nested ImmutableData trees whose entries have fixed
 * "japc-..." names. The public toImmutableData overloads split a fail-safe or acquired value into
 * its parameter name, header and payload. They recurse into private overloads for the ValueHeader
 * and ParameterException, and into toImmutableData(ParameterValue) for the payload and for any
 * selector data filter. Map and simple parameters are written field by field through
 * convertJapcSimpleParameter. It uses two static lookup tables filled during class initialisation:
 * one rebuilds objects whose JAPC form differs from DataX (discrete functions and enums), the
 * other gives the DataX entry type to use when a field's value is null.
 */
package cern.cmw.datax.converters;

import cern.accsoft.commons.util.ExceptionUtils;
import cern.cmw.data.DataFactory;
import cern.cmw.datax.DataBuilder;
import cern.cmw.datax.EntryType;
import cern.cmw.datax.ImmutableData;
import cern.cmw.datax.enumeration.EnumDefinition;
import cern.cmw.datax.enumeration.EnumFactory;
import cern.cmw.datax.enumeration.EnumValue;
import cern.cmw.datax.enumeration.EnumValueSet;
import cern.japc.core.AcquiredParameterValue;
import cern.japc.core.FailSafeParameterValue;
import cern.japc.core.ParameterException;
import cern.japc.core.ValueHeader;
import cern.japc.value.EnumItem;
import cern.japc.value.EnumItemSet;
import cern.japc.value.EnumType;
import cern.japc.value.MapParameterValue;
import cern.japc.value.ParameterValue;
import cern.japc.value.SimpleParameterValue;
import cern.japc.value.Type;
import cern.japc.value.ValueType;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Function;

/**
 * Class responsible for conversion from JAPC to DataX.
 */
public final class JapcToDataxConverter {
    /**
     * Throwing here, rather than leaving the constructor empty, stops instantiation even through
     * reflection; every member is static.
     */
    private JapcToDataxConverter() {
        throw new UnsupportedOperationException("Don't instantiate this class!");
    }

    /**
     * Holds only value types whose JAPC objects must be rebuilt as cmw-data or DataX objects
     * before they are stored. Types not listed here, such as primitives, strings and their arrays,
     * are passed to the builder unchanged.
     */
    private static Map<ValueType, Function<Object, Object>> japcValueToDatax = new HashMap<>();
    static {
        japcValueToDatax.put(ValueType.DISCRETE_FUNCTION, value -> JapcToDataxConverter
                .convertJapcObject((cern.japc.value.DiscreteFunction) value));
        japcValueToDatax.put(ValueType.DISCRETE_FUNCTION_LIST, value -> JapcToDataxConverter
                .convertJapcObject((cern.japc.value.DiscreteFunctionList) value));
        japcValueToDatax.put(ValueType.ENUM, value -> JapcToDataxConverter.convertJapcObject((EnumItem) value));
        japcValueToDatax.put(ValueType.ENUM_SET, value -> JapcToDataxConverter.convertJapcObject((EnumItemSet) value));
        japcValueToDatax.put(ValueType.ENUM_ARRAY,
                value -> JapcToDataxConverter.convertJapcObject((EnumItem[]) value));
        japcValueToDatax.put(ValueType.ENUM_SET_ARRAY,
                value -> JapcToDataxConverter.convertJapcObject((EnumItemSet[]) value));
    }

    /**
     * Read only in the null branch of convertJapcSimpleParameter, to give a null entry its DataX
     * type. A value type missing from this table yields a null entry type passed to addNull.
     */
    private static Map<ValueType, EntryType<?>> japcTypeToDatax = new HashMap<>();
    static {
        japcTypeToDatax.put(ValueType.BOOLEAN, EntryType.BOOL);
        japcTypeToDatax.put(ValueType.BYTE, EntryType.INT8);
        japcTypeToDatax.put(ValueType.SHORT, EntryType.INT16);
        japcTypeToDatax.put(ValueType.INT, EntryType.INT32);
        japcTypeToDatax.put(ValueType.LONG, EntryType.INT64);
        japcTypeToDatax.put(ValueType.FLOAT, EntryType.FLOAT);
        japcTypeToDatax.put(ValueType.DOUBLE, EntryType.DOUBLE);
        japcTypeToDatax.put(ValueType.STRING, EntryType.STRING);

        japcTypeToDatax.put(ValueType.DISCRETE_FUNCTION, EntryType.DISCRETE_FUNCTION);
        japcTypeToDatax.put(ValueType.DISCRETE_FUNCTION_LIST, EntryType.DISCRETE_FUNCTION_LIST);
        japcTypeToDatax.put(ValueType.ENUM, EntryType.ENUM);
        japcTypeToDatax.put(ValueType.ENUM_SET, EntryType.ENUM_SET);

        japcTypeToDatax.put(ValueType.BOOLEAN_ARRAY, EntryType.BOOL_ARRAY);
        japcTypeToDatax.put(ValueType.BYTE_ARRAY, EntryType.INT8_ARRAY);
        japcTypeToDatax.put(ValueType.SHORT_ARRAY, EntryType.INT16_ARRAY);
        japcTypeToDatax.put(ValueType.INT_ARRAY, EntryType.INT32_ARRAY);
        japcTypeToDatax.put(ValueType.LONG_ARRAY, EntryType.INT64_ARRAY);
        japcTypeToDatax.put(ValueType.FLOAT_ARRAY, EntryType.FLOAT_ARRAY);
        japcTypeToDatax.put(ValueType.DOUBLE_ARRAY, EntryType.DOUBLE_ARRAY);
        japcTypeToDatax.put(ValueType.STRING_ARRAY, EntryType.STRING_ARRAY);
        japcTypeToDatax.put(ValueType.ENUM_ARRAY, EntryType.ENUM_ARRAY);
        japcTypeToDatax.put(ValueType.ENUM_SET_ARRAY, EntryType.ENUM_SET_ARRAY);
    }

    /**
     * @param fspv
     *            initialised FailSafeParameterValue object
     * @return {@link FailSafeParameterValue} represented as an ImmutableData object.
     * @throws NullPointerException
     *             {@code fspv} is {@code null}
     * @throws NullPointerException
     *             JAPC Parameter name of {@code fspv} is {@code null}
     * @throws NullPointerException
     *             JAPC ValueHeader of {@code fspv} is {@code null}
     */
    public static ImmutableData toImmutableData(FailSafeParameterValue fspv) {
        Objects.requireNonNull(fspv, "JAPC FailSafeParameterValue cannot be null");
        String parameterName = Objects.requireNonNull(fspv.getParameterName(), "JAPC parameter name cannot be null");

        DataBuilder builder = ImmutableData.builder();
        builder.add("japc-parameter-name", parameterName);

        // Writes the header from the ParameterException rather than from fspv. It uses the same
        // "japc-value-header" key as the value branch, so the header is found under that key
        // whichever branch runs. The lambda ignores its argument and reads the exception from fspv
        // again.
        Consumer<ParameterException> excConsumer = exc -> {
            ParameterException paramExc = fspv.getException();
            ValueHeader header = Objects.requireNonNull(paramExc.getHeader(), "JAPC ValueHeader cannot be null");
            builder.add("japc-value-header", JapcToDataxConverter.toImmutableData(header));
            builder.add("japc-exception", JapcToDataxConverter.toImmutableData(paramExc));
        };

        Consumer<AcquiredParameterValue> valueConsumer = value -> {
            ValueHeader header = Objects.requireNonNull(fspv.getHeader(), "JAPC ValueHeader cannot be null");
            builder.add("japc-value-header", JapcToDataxConverter.toImmutableData(header));
            builder.add("japc-parameter-value", JapcToDataxConverter.toImmutableData(fspv.getValue()));
        };

        // accept chooses which consumer runs. The result therefore holds the name, the header and
        // whatever the chosen consumer added: either "japc-exception" or "japc-parameter-value".
        fspv.accept(excConsumer, valueConsumer);

        return builder.build();
    }

    /**
     * @param apv
     *            initialised AcquiredParameterValue object
     * @return {@link AcquiredParameterValue} represented as an ImmutableData object
     * @throws NullPointerException
     *             {@code apv} is {@code null}
     * @throws NullPointerException
     *             JAPC Parameter name of {@code apv} is {@code null}
     * @throws NullPointerException
     *             JAPC ValueHeader of {@code apv} is {@code null}
     * @throws NullPointerException
     *             JAPC ParameterValue of {@code apv} is {@code null}
     */
    public static ImmutableData toImmutableData(AcquiredParameterValue apv) {
        // All four checks run before the builder is created, so a missing part throws before any
        // partial data is built.
        Objects.requireNonNull(apv, "JAPC AcquiredParameterValue cannot be null");
        String parameterName = Objects.requireNonNull(apv.getParameterName(), "JAPC parameter name cannot be null");
        ValueHeader header = Objects.requireNonNull(apv.getHeader(), "JAPC ValueHeader cannot be null");
        ParameterValue value = Objects.requireNonNull(apv.getValue(), "JAPC ParameterValue cannot be null");

        DataBuilder builder = ImmutableData.builder();
        builder.add("japc-parameter-name", parameterName);
        builder.add("japc-value-header", JapcToDataxConverter.toImmutableData(header));
        builder.add("japc-parameter-value", JapcToDataxConverter.toImmutableData(value));

        return builder.build();
    }

    /**
     * @param value
     *            initialised ParameterValue object
     * @return {@link ParameterValue} represented as an ImmutableData object
     */
    public static ImmutableData toImmutableData(ParameterValue value) {
        DataBuilder builder = ImmutableData.builder();

        // A null value gives an empty ImmutableData rather than an exception. A type other than
        // MAP or SIMPLE falls through both branches and also gives an empty result.
        if (value == null) {
            return builder.build();

        } else if (value.getType() == Type.MAP) {
            convertJapcMapParameter(builder, (MapParameterValue) value);

        } else if (value.getType() == Type.SIMPLE) {
            // A simple value has no field name of its own, so it is stored under the single entry
            // name "value".
            convertJapcSimpleParameter(builder, (SimpleParameterValue) value, "value");

        }

        return builder.build();
    }



    /**
     * Stores the message trace produced by ExceptionUtils with its flag set to true. Only the
     * immediate cause is added as a separate entry, formatted as class name and quoted message,
     * for example "java.lang.RuntimeException: 'Cause'".
     */
    private static ImmutableData toImmutableData(ParameterException paramExc) {
        DataBuilder builder = ImmutableData.builder();

        builder.add("japc-exception-trace", ExceptionUtils.extractExceptionMessage(paramExc, true));

        if (paramExc.getCause() != null) {
            Throwable cause = paramExc.getCause();
            String causeMsg = String.format("%s: '%s'", cause.getClass().getName(), cause.getMessage());
            builder.add("japc-exception-cause-message", causeMsg);
        }

        return builder.build();
    }

    /**
     * getSelector() is dereferenced without a check. A data filter goes through
     * toImmutableData(ParameterValue), so a map filter becomes a nested data entry, and the entry
     * is left out entirely when there is no filter.
     */
    private static ImmutableData toImmutableData(ValueHeader header) {
        DataBuilder builder = ImmutableData.builder();

        builder.add("japc-selector-id", header.getSelector().getId());

        ParameterValue selectorFilter = header.getSelector().getDataFilter();
        if (selectorFilter != null) {
            builder.add("japc-selector-data-filter", JapcToDataxConverter.toImmutableData(selectorFilter));
        }

        builder.add("japc-acq-stamp", header.getAcqStamp());
        builder.add("japc-cycle-stamp", header.getCycleStamp());
        builder.add("japc-set-stamp", header.getSetStamp());

        builder.add("japc-immediate-update", header.isImmediateUpdate());
        builder.add("japc-first-update", header.isFirstUpdate());

        return builder.build();
    }

    private static void convertJapcMapParameter(DataBuilder builder, MapParameterValue value) {
        // Each field is converted under its own name, so the map becomes a flat set of sibling
        // entries in the builder.
        for (String name : value.getNames()) {
            JapcToDataxConverter.convertJapcSimpleParameter(builder, value.get(name), name);
        }
    }

    private static void convertJapcSimpleParameter(DataBuilder builder, SimpleParameterValue value, String name) {
        ValueType valueType = value.getValueType();

        // 2D arrays are stored flattened, together with their row and column counts
        if (valueType.isArray2d()) {
            // Rows come first, then columns. For example, a 2x3 int field gives dims {2, 3} and a
            // flat six-element array.
            int[] dims = new int[2];
            dims[0] = value.getArray2D().getRowCount();
            dims[1] = value.getArray2D().getColumnCount();
            builder.add(name, value.getArray2D().getArray1D(), dims);
            // Returning here skips both lookup tables, so 2D types never go through the value
            // converters or the null-type table.
            return;
        }

        Object object = value.getObject();

        if (object != null) {
            // A null converter means the object is already in a form the builder accepts.
            Function<Object, Object> valueConverter = japcValueToDatax.get(valueType);
            if (valueConverter != null) {
                object = valueConverter.apply(object);
            }
            builder.add(name, object);
        } else {
            EntryType<?> entryType = japcTypeToDatax.get(valueType);
            builder.addNull(name, entryType);
        }
    }

    // Value converters
    private static cern.cmw.data.DiscreteFunction convertJapcObject(cern.japc.value.DiscreteFunction japcDf) {
        // The x and y arrays are passed directly to build the cmw-data discrete function.
        return DataFactory.createDiscreteFunction(japcDf.toXArray(), japcDf.toYArray());
    }

    private static cern.cmw.data.DiscreteFunctionList convertJapcObject(
            cern.japc.value.DiscreteFunctionList japcDfl) {
        List<cern.cmw.data.DiscreteFunction> functions = new LinkedList<>();
        // Functions are converted in index order, so the resulting list keeps JAPC's ordering.
        for (int i = 0; i < japcDfl.size(); i++) {
            functions.add(JapcToDataxConverter.convertJapcObject(japcDfl.getFunction(i)));
        }
        return DataFactory.createDiscreteFunctionList(functions);
    }

    private static EnumValue convertJapcObject(EnumItem japcEnum) {
        // A new EnumDefinition is built from the item's JAPC enum type on every call. The symbol
        // is then looked up in it, so the DataX value carries the same symbol and code.
        EnumDefinition definition = JapcToDataxConverter.convertJapcEnumType(japcEnum.getEnumType());
        return definition.valueOf(japcEnum.getSymbol());
    }

    private static EnumValue[] convertJapcObject(EnumItem[] japcEnumArray) {
        EnumValue[] values = new EnumValue[japcEnumArray.length];
        for (int i = 0; i < values.length; i++) {
            // Each element converts independently and builds its own definition, even when the
            // elements share one enum type.
            values[i] = convertJapcObject(japcEnumArray[i]);
        }
        return values;
    }

    private static EnumValueSet convertJapcObject(EnumItemSet japcEnumSet) {
        // One definition is built for the whole set. Each member is then mapped by its symbol into
        // it, so all values in the set share that definition.
        EnumDefinition definition = JapcToDataxConverter.convertJapcEnumType(japcEnumSet.getEnumType());
        Set<EnumValue> values = new HashSet<>(japcEnumSet.size());
        japcEnumSet.forEach(v -> values.add(definition.valueOf(v.getSymbol())));
        return EnumFactory.createEnumSet(definition, values);
    }

    private static EnumValueSet[] convertJapcObject(EnumItemSet[] japcEnumSetArray) {
        EnumValueSet[] valueSets = new EnumValueSet[japcEnumSetArray.length];
        for (int i = 0; i < valueSets.length; i++) {
            valueSets[i] = convertJapcObject(japcEnumSetArray[i]);
        }
        return valueSets;
    }

    private static EnumDefinition convertJapcEnumType(EnumType japcEnumType) {
        Map<String, Long> valuesMap = new HashMap<>(japcEnumType.values().size());
        // Symbols are the keys and codes the values, so the DataX definition keeps JAPC's
        // symbol-to-code mapping under the same type name.
        japcEnumType.values().forEach(v -> valuesMap.put(v.getSymbol(), v.getCode()));
        return EnumFactory.createDefinition(japcEnumType.getName(), valuesMap);
    }


}
