/*
 * Turns ImmutableData records into JAPC parameter values. The two public methods for whole
 * parameters read a name string, a nested header record, and either a nested value record or, in
 * the fail-safe case, a nested exception record, each under a fixed entry name from
 * ConverterConstants. Header records become a ValueHeader with stamps, flags and a selector. Value
 * records become a MapParameterValue whose entries are converted one by one into
 * SimpleParameterValue objects. Discrete functions, enums and boxed wrapper arrays are rewritten
 * into their JAPC forms, while nested records inside a value are rejected.
 */
package cern.cmw.datax.converters;

import static cern.cmw.datax.converters.ConverterConstants.JAPC_ACQ_STAMP_ENTRY;
import static cern.cmw.datax.converters.ConverterConstants.JAPC_CYCLE_STAMP_ENTRY;
import static cern.cmw.datax.converters.ConverterConstants.JAPC_EXCEPTION_CAUSE_MESSAGE_ENTRY;
import static cern.cmw.datax.converters.ConverterConstants.JAPC_EXCEPTION_ENTRY;
import static cern.cmw.datax.converters.ConverterConstants.JAPC_EXCEPTION_TRACE_ENTRY;
import static cern.cmw.datax.converters.ConverterConstants.JAPC_FIRST_UPDATE_ENTRY;
import static cern.cmw.datax.converters.ConverterConstants.JAPC_IMMEDIATE_UPDATE_ENTRY;
import static cern.cmw.datax.converters.ConverterConstants.JAPC_PARAMETER_NAME_ENTRY;
import static cern.cmw.datax.converters.ConverterConstants.JAPC_PARAMETER_VALUE_ENTRY;
import static cern.cmw.datax.converters.ConverterConstants.JAPC_SELECTOR_DATA_FILTER_ENTRY;
import static cern.cmw.datax.converters.ConverterConstants.JAPC_SELECTOR_ID_ENTRY;
import static cern.cmw.datax.converters.ConverterConstants.JAPC_SET_STAMP_ENTRY;
import static cern.cmw.datax.converters.ConverterConstants.JAPC_VALUE_HEADER_ENTRY;

import cern.cmw.datax.ArrayUtils;
import cern.cmw.datax.EntryType;
import cern.cmw.datax.ImmutableData;
import cern.cmw.datax.ImmutableEntry;
import cern.cmw.datax.enumeration.EnumDefinition;
import cern.cmw.datax.enumeration.EnumValue;
import cern.cmw.datax.enumeration.EnumValueSet;
import cern.japc.core.AcquiredParameterValue;
import cern.japc.core.FailSafeParameterValue;
import cern.japc.core.ParameterException;
import cern.japc.core.Selector;
import cern.japc.core.ValueHeader;
import cern.japc.core.factory.AcquiredParameterValueFactory;
import cern.japc.core.factory.FailSafeParameterValueFactory;
import cern.japc.core.factory.MapParameterValueFactory;
import cern.japc.core.factory.SelectorFactory;
import cern.japc.core.factory.SimpleParameterValueFactory;
import cern.japc.core.spi.ValueHeaderImpl;
import cern.japc.value.EnumItem;
import cern.japc.value.EnumItemSet;
import cern.japc.value.EnumType;
import cern.japc.value.EnumTypeBitSize;
import cern.japc.value.MapParameterValue;
import cern.japc.value.ParameterValue;
import cern.japc.value.SimpleParameterValue;
import cern.japc.value.factory.DomainValueFactory;
import cern.japc.value.spi.value.EnumItemData;
import cern.japc.value.spi.value.EnumItemSetImpl;
import cern.japc.value.spi.value.EnumerationRegistry;

import java.util.Collection;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Stateless utility: every method is static and the constructor always throws.
 */
public final class DataxToJapcConverter {

	/**
	 * Cause text used when an exception record has no cause-message entry.
	 */
	private static final String NO_EXCEPTION_CAUSE_MSG = "No exception cause";

	private DataxToJapcConverter() {
		throw new UnsupportedOperationException("Don't instantiate this class!");
	}

	/**
	 * Converts {@link ImmutableData} to a new {@link FailSafeParameterValue}
	 * instance.
	 * @param data The {@link ImmutableData} object to convert to
	 *             {@link FailSafeParameterValue}.
	 * @return A new {@link FailSafeParameterValue} instance.
	 * @throws NullPointerException If the {@link ImmutableData} object or one of
	 *                              its required entries is null.
	 */
	public static FailSafeParameterValue toFailsafeParameterValue(ImmutableData data) {
		Objects.requireNonNull(data, ConverterConstants.IMMUTABLE_DATA_CANNOT_BE_NULL_ERR_MSG);

		// Name and header are required in both branches, so a null from getEntry stops here with
		// the matching message before any conversion starts.
		ImmutableEntry paramNameEntry = Objects.requireNonNull(data.getEntry(JAPC_PARAMETER_NAME_ENTRY),
				ConverterConstants.JAPC_PARAMETER_NAME_CANNOT_BE_NULL_ERR_MSG);
		ImmutableEntry headerEntry = Objects.requireNonNull(data.getEntry(JAPC_VALUE_HEADER_ENTRY),
				ConverterConstants.JAPC_VALUE_HEADER_CANNOT_BE_NULL_ERR_MSG);

		String parameterName = paramNameEntry.getAs(EntryType.STRING);
		ValueHeader header = toValueHeader(headerEntry.getAs(EntryType.DATA));
		// Whether an exception entry is present decides the result kind. With it, the value entry
		// is never read and may be absent. Without it, the value entry becomes mandatory.
		Optional<ImmutableEntry> excEntry = Optional.ofNullable(data.getEntry(JAPC_EXCEPTION_ENTRY));

		if (excEntry.isPresent()) {
			// The header converted above is attached to the exception, so its stamps and selector
			// are kept in the failed value.
			ParameterException paramExc = toParameterException(excEntry.get().getAs(EntryType.DATA), header);
			return FailSafeParameterValueFactory.newFailSafeParameterValue(parameterName, paramExc);
		} else {
			ImmutableEntry valueEntry = Objects.requireNonNull(data.getEntry(JAPC_PARAMETER_VALUE_ENTRY),
					ConverterConstants.JAPC_PARAMETER_VALUE_CANNOT_BE_NULL_ERR_MSG);
			ParameterValue value = toMapParameterValue(valueEntry.getAs(EntryType.DATA));
			return FailSafeParameterValueFactory.newFailSafeParameterValue(parameterName, header, value);
		}
	}

	/**
	 * Converts {@link ImmutableData} to a new {@link AcquiredParameterValue}
	 * instance.
	 * @param data The {@link ImmutableData} object to convert to
	 *             {@link AcquiredParameterValue}.
	 * @return A new {@link AcquiredParameterValue} instance.
	 * @throws NullPointerException If the {@link ImmutableData} object or one of
	 *                              its required entries is null.
	 */
	public static AcquiredParameterValue toAcquiredParameterValue(ImmutableData data) {
		// There is no exception branch here: the name, header and value entries are all required
		// and checked before any of them is converted. A missing value entry therefore fails even
		// when an exception entry is present.
		Objects.requireNonNull(data, ConverterConstants.IMMUTABLE_DATA_CANNOT_BE_NULL_ERR_MSG);

		ImmutableEntry paramNameEntry = Objects.requireNonNull(data.getEntry(JAPC_PARAMETER_NAME_ENTRY),
				ConverterConstants.JAPC_PARAMETER_NAME_CANNOT_BE_NULL_ERR_MSG);
		ImmutableEntry headerEntry = Objects.requireNonNull(data.getEntry(JAPC_VALUE_HEADER_ENTRY),
				ConverterConstants.JAPC_VALUE_HEADER_CANNOT_BE_NULL_ERR_MSG);
		ImmutableEntry valueEntry = Objects.requireNonNull(data.getEntry(JAPC_PARAMETER_VALUE_ENTRY),
				ConverterConstants.JAPC_PARAMETER_VALUE_CANNOT_BE_NULL_ERR_MSG);

		String parameterName = paramNameEntry.getAs(EntryType.STRING);
		ValueHeader header = toValueHeader(headerEntry.getAs(EntryType.DATA));
		ParameterValue value = toMapParameterValue(valueEntry.getAs(EntryType.DATA));

		return AcquiredParameterValueFactory.newAcquiredParameterValue(parameterName, header, value);
	}

	/**
	 * Converts {@link ImmutableData} object to a new
	 * {@link MapParameterValue} instance.
	 * @param data The {@link ImmutableData} object to convert to
	 *             {@link MapParameterValue}.
	 * @return A new {@link MapParameterValue} instance.
	 */
	public static MapParameterValue toMapParameterValue(ImmutableData data) {
		// A null record yields an empty map rather than an exception.
		MapParameterValue value = MapParameterValueFactory.newMapParameterValue();

		if (data != null) {
			Collection<ImmutableEntry> entries = data.getEntries();

			// Entries holding null are skipped, so they are left out of the map instead of mapped
			// to null. Any entry of type DATA makes toJapcObject throw, which aborts the whole
			// conversion.
			entries.stream().filter(entry ->
					Objects.nonNull(entry.get()))
					.forEach(entry -> value.put(entry.getName(), toSimpleParameterValue(entry)));
		}

		return value;
	}

	/*
	 * Private helper methods.
	 */
	private static ValueHeader toValueHeader(ImmutableData headerData) {
		// The selector id, the three stamps and both flags are read without null checks, so a null
		// from getEntry for any of them ends in a NullPointerException without a custom message.
		// Only the data filter is optional.
		String selectorId = headerData.getEntry(JAPC_SELECTOR_ID_ENTRY).getAs(EntryType.STRING);
		Selector selector = SelectorFactory.newSelector(selectorId);

		ImmutableEntry selectorFilterEntry = headerData.getEntry(JAPC_SELECTOR_DATA_FILTER_ENTRY);

		// With a filter entry the selector is rebuilt, using the filter converted to a map value,
		// and the selector built above is discarded.
		if (selectorFilterEntry != null) {
			ParameterValue selectorFilter = DataxToJapcConverter.toMapParameterValue(selectorFilterEntry.getAs(EntryType.DATA));
			selector = SelectorFactory.newSelector(selectorId, selectorFilter);
		}

		long acqStamp = headerData.getEntry(JAPC_ACQ_STAMP_ENTRY).getAs(EntryType.INT64);
		long cycleStamp = headerData.getEntry(JAPC_CYCLE_STAMP_ENTRY).getAs(EntryType.INT64);
		long setStamp = headerData.getEntry(JAPC_SET_STAMP_ENTRY).getAs(EntryType.INT64);

		boolean isImmediateUpdate = headerData.getEntry(JAPC_IMMEDIATE_UPDATE_ENTRY).getAs(EntryType.BOOL);
		boolean isFirstUpdate = headerData.getEntry(JAPC_FIRST_UPDATE_ENTRY).getAs(EntryType.BOOL);

		// Create the ValueHeader
		ValueHeaderImpl header = new ValueHeaderImpl(acqStamp, cycleStamp, selector);
		// The set stamp and both flags are not constructor arguments, so they are applied through
		// setters on the concrete implementation before it is returned as a plain ValueHeader.
		header.setSetStamp(setStamp);
		header.setFirstUpdate(isFirstUpdate);
		header.setImmediateUpdate(isImmediateUpdate);

		return header;
	}

	private static ParameterException toParameterException(ImmutableData exceptionData, ValueHeader header) {
		// The exception message is taken from the trace entry rather than from a message entry, so
		// the trace text becomes the ParameterException message.
		String excMsg = exceptionData.getEntry(JAPC_EXCEPTION_TRACE_ENTRY).getAs(EntryType.STRING);

		// The cause is always a plain Throwable carrying only text. When the cause-message entry
		// does not exist, that text falls back to NO_EXCEPTION_CAUSE_MSG.
		String causeMsg = NO_EXCEPTION_CAUSE_MSG;
		if (exceptionData.exists(JAPC_EXCEPTION_CAUSE_MESSAGE_ENTRY)) {
			causeMsg = exceptionData.getEntry(JAPC_EXCEPTION_CAUSE_MESSAGE_ENTRY).getAs(EntryType.STRING);
		}

		// Create exception
		return new ParameterException(excMsg, new Throwable(causeMsg), header);
	}

	private static SimpleParameterValue toSimpleParameterValue(ImmutableEntry entry) {
		// Only shapes with more than one dimension are passed explicitly. For example, dims {2, 3}
		// hand the factory a 2 by 3 shape, while every other entry uses the overload without dims.
		if (entry.getDims().length > 1) {
			return SimpleParameterValueFactory.newSimpleParameterValue(toJapcObject(entry), entry.getDims());
		}
		return SimpleParameterValueFactory.newSimpleParameterValue(toJapcObject(entry));
	}

	private static Object toJapcObject(ImmutableEntry entry) {
		// Types are compared by reference against the EntryType constants. A type matched by no
		// branch passes its value unchanged to the SimpleParameterValue factory.
		EntryType<?> type = entry.getType();
		Object value = entry.get();

		if (type == EntryType.DATA) {
			// Nested records are refused rather than skipped, so one inner DATA entry fails the
			// whole map conversion.
			throw new UnsupportedOperationException("Nested ImmutableData objects are not supported.");
		} else if (type == EntryType.DISCRETE_FUNCTION) {
			return toJapcDiscreteFunction((cern.cmw.data.DiscreteFunction) value);
		} else if (type == EntryType.DISCRETE_FUNCTION_ARRAY) {
			return toJapcDiscreteFunctionArray((cern.cmw.data.DiscreteFunction[]) value);
		} else if (type == EntryType.DISCRETE_FUNCTION_LIST) {
			return toJapcDiscreteFunctionList((cern.cmw.data.DiscreteFunctionList) value);
		} else if (type == EntryType.DISCRETE_FUNCTION_LIST_ARRAY) {
			return toJapcDiscreteFunctionListArray((cern.cmw.data.DiscreteFunctionList[]) value);
		} else if (type == EntryType.ENUM) {
			return toJapcEnumItem((EnumValue) value);
		} else if (type == EntryType.ENUM_ARRAY) {
			return toJapcEnumItemArray((EnumValue[]) value);
		} else if (type == EntryType.ENUM_SET) {
			return toJapcEnumItemSet((EnumValueSet) value);
		} else if (type == EntryType.ENUM_SET_ARRAY) {
			return toJapcEnumItemSetArray((EnumValueSet[]) value);
		} else if (type == EntryType.BOOL_WRAPPER_ARRAY || type == EntryType.INT8_WRAPPER_ARRAY || type == EntryType.INT16_WRAPPER_ARRAY
				|| type == EntryType.INT32_WRAPPER_ARRAY || type == EntryType.INT64_WRAPPER_ARRAY
				|| type == EntryType.FLOAT_WRAPPER_ARRAY || type == EntryType.DOUBLE_WRAPPER_ARRAY) {
			// Boxed wrapper arrays are handed to ArrayUtils.toPrimitive, and the JAPC value wraps
			// its result rather than the boxed array.
			return ArrayUtils.toPrimitive(value);
		} else {
			return value;
		}
	}

	/**
	 * Only the x and y arrays are carried over, and the JAPC function is built fresh from them.
	 */
	private static cern.japc.value.DiscreteFunction toJapcDiscreteFunction(cern.cmw.data.DiscreteFunction discreteFunction) {
		return DomainValueFactory.newDiscreteFunction(discreteFunction.getXArray(), discreteFunction.getYArray());
	}

	/**
	 * Converts element by element into a new array of the same length, so an empty input gives an
	 * empty array.
	 */
	private static cern.japc.value.DiscreteFunction[] toJapcDiscreteFunctionArray(cern.cmw.data.DiscreteFunction[] discreteFunctions) {
		cern.japc.value.DiscreteFunction[] result = new cern.japc.value.DiscreteFunction[discreteFunctions.length];

		for (int i = 0; i < discreteFunctions.length; i++) {
			result[i] = DomainValueFactory.newDiscreteFunction(discreteFunctions[i].getXArray(), discreteFunctions[i].getYArray());
		}

		return result;
	}

	/**
	 * Sizes the array from getSize and fills it by index through getFunction, so the functions
	 * keep their order in the new list.
	 */
	private static cern.japc.value.DiscreteFunctionList toJapcDiscreteFunctionList(cern.cmw.data.DiscreteFunctionList discreteFunctionList) {
		cern.japc.value.DiscreteFunction[] dfArray = new cern.japc.value.DiscreteFunction[discreteFunctionList.getSize()];

		for (int i = 0; i < discreteFunctionList.getSize(); i++) {
			 dfArray[i] = DataxToJapcConverter.toJapcDiscreteFunction(discreteFunctionList.getFunction(i));
		}

		return DomainValueFactory.newDiscreteFunctionList(dfArray);
	}

	/**
	 * Each list is rebuilt through toJapcDiscreteFunctionList, keeping the positions of the input
	 * array.
	 */
	private static cern.japc.value.DiscreteFunctionList[] toJapcDiscreteFunctionListArray(cern.cmw.data.DiscreteFunctionList[] discreteFunctionLists) {
		cern.japc.value.DiscreteFunctionList[] result = new cern.japc.value.DiscreteFunctionList[discreteFunctionLists.length];

		for (int i = 0; i < discreteFunctionLists.length; i++) {
			result[i] = DataxToJapcConverter.toJapcDiscreteFunctionList(discreteFunctionLists[i]);
		}

		return result;
	}

	/**
	 * The item is resolved by its name, not its code, within the JAPC type derived from the
	 * value's definition.
	 */
	private static EnumItem toJapcEnumItem(EnumValue enumValue) {
		EnumType enumType = DataxToJapcConverter.toJapcEnumType(enumValue.getDefinition());
		return enumType.valueOf(enumValue.getName());
	}

	/**
	 * Each element resolves its own enum type, so the registry is consulted once per element.
	 */
	private static EnumItem[] toJapcEnumItemArray(EnumValue[] enumValues) {
		EnumItem[] enumItems = new EnumItem[enumValues.length];

		for (int i = 0; i < enumValues.length; i++) {
			enumItems[i] = DataxToJapcConverter.toJapcEnumItem(enumValues[i]);
		}

		return enumItems;
	}

	private static EnumItemSet toJapcEnumItemSet(EnumValueSet enumSet) {
		EnumType enumType = DataxToJapcConverter.toJapcEnumType(enumSet.getDefinition());
		// The set's members go through the array path, which resolves the type again for each
		// member in addition to the lookup made here.
		return new EnumItemSetImpl(enumType, DataxToJapcConverter.toJapcEnumItemArray(enumSet.toArray()));
	}

	private static EnumItemSet[] toJapcEnumItemSetArray(EnumValueSet[] enumSets) {
		EnumItemSet[] enumItemSets = new EnumItemSet[enumSets.length];

		for (int i = 0; i < enumSets.length; i++) {
			enumItemSets[i] = DataxToJapcConverter.toJapcEnumItemSet(enumSets[i]);
		}

		return enumItemSets;
	}

	/**
	 * Builds the items as code and name pairs from every value of the definition and registers
	 * them under the definition's label with LONG bit size. What the registry returns for a label
	 * it already knows is decided by the registry, not here.
	 */
	private static EnumType toJapcEnumType(EnumDefinition enumDefinition) {
		Set<EnumItemData> dataSet = enumDefinition.values().stream()
				.map(v -> new EnumItemData(v.getCode(), v.getName()))
				.collect(Collectors.toSet());

		return EnumerationRegistry.registerEnumTypeIfUnknown(enumDefinition.getLabel(), EnumTypeBitSize.LONG, dataSet);
	}
}
