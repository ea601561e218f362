/*
 * Holds named entries in a hash map, one entry per name. Each typed append method validates its
 * input through EntryValidator and wraps the value in an EntryImpl tagged with a DataType. Arrays
 * are first wrapped in MultiArrayImpl or Array2DImpl. All appends then go through appendEntry,
 * which replaces any entry of the same name. Typed getters resolve the name through
 * findExistingEntry and leave the type-specific read to the Entry. Every mutator sets hasChanged,
 * and hashCode uses that flag to decide when its cached value must be rebuilt. Equality and
 * hashing ignore map iteration order, and toString prints entries sorted by name.
 */
package cern.cmw.data.impl;

import cern.cmw.data.Array2D;
import cern.cmw.data.Data;
import cern.cmw.data.DataException;
import cern.cmw.data.DataType;
import cern.cmw.data.DiscreteFunction;
import cern.cmw.data.DiscreteFunctionList;
import cern.cmw.data.Entry;
import cern.cmw.data.MultiArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;

/**
 * DataImpl (internal implementation) holds its Entries in a hash map keyed by name.
 *
 */
class DataImpl implements Data {

	private static final long serialVersionUID = 1L;

	/**
	 * Multiplier applied once in hashCode to fold the entry count into the seed.
	 */
	private static final int ODD_PRIME_VALUE = 31; // For rich distribution based on prime numbers

	/**
	 * Starting seed of the hash computed in hashCode.
	 */
	private static final int ANTICOLLISION_ARBRITARY_VALUE = 17;

	/**
	 * Set by append, remove, clear and the copy methods, and cleared only by hashCode after it
	 * rebuilds the cache; volatile so a write made by one thread is seen by hashCode in another.
	 */
	private volatile boolean hasChanged;

	/**
	 * Keyed by each entry's getName(), so appending a name that already exists replaces the old
	 * entry whatever its type.
	 */
	private final Map<String, Entry> values = new HashMap<>();

	/**
	 * Cached result of hashCode; 0 means not yet computed.
	 */
	private volatile int hashCode;

	@Override
	public void append(String tag, boolean value) {
		EntryValidator.validateNotNull(tag, value);
		// The DataType passed here is what the Entry's typed getters later check the stored value
		// against.
		appendEntry(new EntryImpl(tag, DataType.DT_BOOL, value));
	}

	@Override
	public void append(String tag, byte value) {
		EntryValidator.validateNotNull(tag, value);
		appendEntry(new EntryImpl(tag, DataType.DT_BYTE, value));
	}

	@Override
	public void append(String tag, short value) {
		EntryValidator.validateNotNull(tag, value);
		appendEntry(new EntryImpl(tag, DataType.DT_SHORT, value));
	}

	@Override
	public void append(String tag, int value) {
		EntryValidator.validateNotNull(tag, value);
		appendEntry(new EntryImpl(tag, DataType.DT_INT, value));
	}

	@Override
	public void append(String tag, long value) {
		EntryValidator.validateNotNull(tag, value);
		appendEntry(new EntryImpl(tag, DataType.DT_LONG, value));
	}

	@Override
	public void append(String tag, float value) {
		EntryValidator.validateNotNull(tag, value);
		appendEntry(new EntryImpl(tag, DataType.DT_FLOAT, value));
	}

	@Override
	public void append(String tag, double value) {
		EntryValidator.validateNotNull(tag, value);
		appendEntry(new EntryImpl(tag, DataType.DT_DOUBLE, value));
	}

	@Override
	public void append(String tag, Data value) {
		EntryValidator.validateNotNull(tag, value);
		// The check is by identity, so only appending this very instance to itself is refused with
		// DataException.
		if (value == this) {
			throw new DataException("Recursive serialization: input Data value is the same as this instance.");
		}
		appendEntry(new EntryImpl(tag, DataType.DT_DATA, value));
	}

	@Override
	public void append(String tag, DiscreteFunction value) {
		EntryValidator.validateNotNull(tag, value);
		appendEntry(new EntryImpl(tag, DataType.DT_DISCRETE_FUNCTION, value));
	}

	@Override
	public void append(String tag, DiscreteFunctionList value) {
		EntryValidator.validateNotNull(tag, value);
		appendEntry(new EntryImpl(tag, DataType.DT_DISCRETE_FUNCTION_LIST, value));
	}

	@Override
	public void append(String tag, String value) {
		// Strings go through validateString rather than validateNotNull, so their own rules apply.
		EntryValidator.validateString(tag, value);
		appendEntry(new EntryImpl(tag, DataType.DT_STRING, value));
	}

	@Override
	public void appendArray(String tag, boolean[] value) {
		EntryValidator.validatePrimitiveArray(tag, value);
		// One-dimensional arrays are stored as a MultiArrayImpl built from the plain array, with
		// no dims argument.
		appendEntry(new EntryImpl(tag, DataType.DT_BOOL_ARRAY, new MultiArrayImpl(value)));
	}

	@Override
	public void appendArray(String tag, byte[] value) {
		EntryValidator.validatePrimitiveArray(tag, value);
		appendEntry(new EntryImpl(tag, DataType.DT_BYTE_ARRAY, new MultiArrayImpl(value)));
	}

	@Override
	public void appendArray(String tag, short[] value) {
		EntryValidator.validatePrimitiveArray(tag, value);
		appendEntry(new EntryImpl(tag, DataType.DT_SHORT_ARRAY, new MultiArrayImpl(value)));
	}

	@Override
	public void appendArray(String tag, int[] value) {
		EntryValidator.validatePrimitiveArray(tag, value);
		appendEntry(new EntryImpl(tag, DataType.DT_INT_ARRAY, new MultiArrayImpl(value)));
	}

	@Override
	public void appendArray(String tag, long[] value) {
		EntryValidator.validatePrimitiveArray(tag, value);
		appendEntry(new EntryImpl(tag, DataType.DT_LONG_ARRAY, new MultiArrayImpl(value)));
	}

	@Override
	public void appendArray(String tag, float[] value) {
		EntryValidator.validatePrimitiveArray(tag, value);
		appendEntry(new EntryImpl(tag, DataType.DT_FLOAT_ARRAY, new MultiArrayImpl(value)));
	}

	@Override
	public void appendArray(String tag, double[] value) {
		EntryValidator.validatePrimitiveArray(tag, value);
		appendEntry(new EntryImpl(tag, DataType.DT_DOUBLE_ARRAY, new MultiArrayImpl(value)));
	}

	@Override
	public void appendArray(String tag, String[] value) {
		EntryValidator.validateStringArray(tag, value);
		appendEntry(new EntryImpl(tag, DataType.DT_STRING_ARRAY, new MultiArrayImpl(value)));
	}

	@Override
	public void appendArray(String tag, Data[] value) {
		EntryValidator.validateObjectArray(tag, value);
		appendEntry(new EntryImpl(tag, DataType.DT_DATA_ARRAY, new MultiArrayImpl(value)));
	}

	@Override
	public void appendArray(String tag, DiscreteFunction[] value) {
		EntryValidator.validateObjectArray(tag, value);
		appendEntry(new EntryImpl(tag, DataType.DT_DISCRETE_FUNCTION_ARRAY, new MultiArrayImpl(value)));
	}

	@Override
	public void appendArray2D(String tag, boolean[] value, int rowCount, int columnCount) {
		EntryValidator.validatePrimitiveArray(tag, value, rowCount, columnCount);
		// The 2D forms take a flat array plus row and column counts; the validator receives the
		// counts too, so it can check them against the array before Array2DImpl is built.
		appendEntry(new EntryImpl(tag, DataType.DT_BOOL_ARRAY_2D, new Array2DImpl(value, rowCount, columnCount)));
	}

	@Override
	public void appendArray2D(String tag, byte[] value, int rowCount, int columnCount) {
		EntryValidator.validatePrimitiveArray(tag, value, rowCount, columnCount);
		appendEntry(new EntryImpl(tag, DataType.DT_BYTE_ARRAY_2D, new Array2DImpl(value, rowCount, columnCount)));
	}

	@Override
	public void appendArray2D(String tag, short[] value, int rowCount, int columnCount) {
		EntryValidator.validatePrimitiveArray(tag, value, rowCount, columnCount);
		appendEntry(new EntryImpl(tag, DataType.DT_SHORT_ARRAY_2D, new Array2DImpl(value, rowCount, columnCount)));
	}

	@Override
	public void appendArray2D(String tag, int[] value, int rowCount, int columnCount) {
		EntryValidator.validatePrimitiveArray(tag, value, rowCount, columnCount);
		appendEntry(new EntryImpl(tag, DataType.DT_INT_ARRAY_2D, new Array2DImpl(value, rowCount, columnCount)));
	}

	@Override
	public void appendArray2D(String tag, long[] value, int rowCount, int columnCount) {
		EntryValidator.validatePrimitiveArray(tag, value, rowCount, columnCount);
		appendEntry(new EntryImpl(tag, DataType.DT_LONG_ARRAY_2D, new Array2DImpl(value, rowCount, columnCount)));
	}

	@Override
	public void appendArray2D(String tag, float[] value, int rowCount, int columnCount) {
		EntryValidator.validatePrimitiveArray(tag, value, rowCount, columnCount);
		appendEntry(new EntryImpl(tag, DataType.DT_FLOAT_ARRAY_2D, new Array2DImpl(value, rowCount, columnCount)));
	}

	@Override
	public void appendArray2D(String tag, double[] value, int rowCount, int columnCount) {
		EntryValidator.validatePrimitiveArray(tag, value, rowCount, columnCount);
		appendEntry(new EntryImpl(tag, DataType.DT_DOUBLE_ARRAY_2D, new Array2DImpl(value, rowCount, columnCount)));
	}

	@Override
	public void appendArray2D(String tag, String[] value, int rowCount, int columnCount) {
		EntryValidator.validateStringArray(tag, value, rowCount, columnCount);
		appendEntry(new EntryImpl(tag, DataType.DT_STRING_ARRAY_2D, new Array2DImpl(value, rowCount, columnCount)));
	}

	@Override
	public void appendArray2D(String tag, Data[] value, int rowCount, int columnCount) {
		EntryValidator.validateObjectArray(tag, value, rowCount, columnCount);
		appendEntry(new EntryImpl(tag, DataType.DT_DATA_ARRAY_2D, new Array2DImpl(value, rowCount, columnCount)));
	}

	@Override
	public void appendMultiArray(String tag, boolean[] value, int[] dims) {

		EntryValidator.validatePrimitiveArray(tag, value, dims);
		// The multi-array forms pass the dims array to both the validator and MultiArrayImpl
		// alongside the flat values.
		appendEntry(new EntryImpl(tag, DataType.DT_BOOL_MULTI_ARRAY, new MultiArrayImpl(value, dims)));
	}

	@Override
	public void appendMultiArray(String tag, byte[] value, int[] dims) {

		EntryValidator.validatePrimitiveArray(tag, value, dims);
		appendEntry(new EntryImpl(tag, DataType.DT_BYTE_MULTI_ARRAY, new MultiArrayImpl(value, dims)));
	}

	@Override
	public void appendMultiArray(String tag, short[] value, int[] dims) {

		EntryValidator.validatePrimitiveArray(tag, value, dims);
		appendEntry(new EntryImpl(tag, DataType.DT_SHORT_MULTI_ARRAY, new MultiArrayImpl(value, dims)));
	}

	@Override
	public void appendMultiArray(String tag, int[] value, int[] dims) {

		EntryValidator.validatePrimitiveArray(tag, value, dims);
		appendEntry(new EntryImpl(tag, DataType.DT_INT_MULTI_ARRAY, new MultiArrayImpl(value, dims)));
	}

	@Override
	public void appendMultiArray(String tag, long[] value, int[] dims) {

		EntryValidator.validatePrimitiveArray(tag, value, dims);
		appendEntry(new EntryImpl(tag, DataType.DT_LONG_MULTI_ARRAY, new MultiArrayImpl(value, dims)));
	}

	@Override
	public void appendMultiArray(String tag, float[] value, int[] dims) {

		EntryValidator.validatePrimitiveArray(tag, value, dims);
		appendEntry(new EntryImpl(tag, DataType.DT_FLOAT_MULTI_ARRAY, new MultiArrayImpl(value, dims)));
	}

	@Override
	public void appendMultiArray(String tag, double[] value, int[] dims) {

		EntryValidator.validatePrimitiveArray(tag, value, dims);
		appendEntry(new EntryImpl(tag, DataType.DT_DOUBLE_MULTI_ARRAY, new MultiArrayImpl(value, dims)));
	}

	@Override
	public void appendMultiArray(String tag, String[] value, int[] dims) {

		EntryValidator.validateStringArray(tag, value, dims);
		appendEntry(new EntryImpl(tag, DataType.DT_STRING_MULTI_ARRAY, new MultiArrayImpl(value, dims)));
	}

	@Override
	public void appendMultiArray(String tag, Data[] value, int[] dims) {

		EntryValidator.validateObjectArray(tag, value, dims);
		appendEntry(new EntryImpl(tag, DataType.DT_DATA_MULTI_ARRAY, new MultiArrayImpl(value, dims)));
	}

	@Override
	public boolean getBool(String tag) {
		// A missing name raises DataException from findExistingEntry; any type mismatch is left to
		// the Entry's getter.
		return findExistingEntry(tag).getBool();
	}

	@Override
	public byte getByte(String tag) {
		return findExistingEntry(tag).getByte();
	}

	@Override
	public short getShort(String tag) {
		return findExistingEntry(tag).getShort();
	}

	@Override
	public int getInt(String tag) {
		return findExistingEntry(tag).getInt();
	}

	@Override
	public long getLong(String tag) {
		return findExistingEntry(tag).getLong();
	}

	@Override
	public float getFloat(String tag) {
		return findExistingEntry(tag).getFloat();
	}

	@Override
	public double getDouble(String tag) {
		return findExistingEntry(tag).getDouble();
	}

	@Override
	public String getString(String tag) {
		return findExistingEntry(tag).getString();
	}

	@Override
	public Data getData(String tag) {
		return findExistingEntry(tag).getData();
	}

	@Override
	public DiscreteFunction getDiscreteFunction(String tag) {
		return findExistingEntry(tag).getDiscreteFunction();
	}

	@Override
	public DiscreteFunctionList getDiscreteFunctionList(String tag) {
		return findExistingEntry(tag).getDiscreteFunctionList();
	}

	@Override
	public boolean[] getBoolArray(String tag) {
		return findExistingEntry(tag).getBoolArray();
	}

	@Override
	public byte[] getByteArray(String tag) {
		return findExistingEntry(tag).getByteArray();
	}

	@Override
	public short[] getShortArray(String tag) {
		return findExistingEntry(tag).getShortArray();
	}

	@Override
	public int[] getIntArray(String tag) {
		return findExistingEntry(tag).getIntArray();
	}

	@Override
	public long[] getLongArray(String tag) {
		return findExistingEntry(tag).getLongArray();
	}

	@Override
	public float[] getFloatArray(String tag) {
		return findExistingEntry(tag).getFloatArray();
	}

	@Override
	public double[] getDoubleArray(String tag) {
		return findExistingEntry(tag).getDoubleArray();
	}

	@Override
	public String[] getStringArray(String tag) {
		return findExistingEntry(tag).getStringArray();
	}

	@Override
	public Data[] getDataArray(String tag) {
		return findExistingEntry(tag).getDataArray();
	}

	@Override
	public DiscreteFunction[] getDiscreteFunctionArray(String tag) {
		return findExistingEntry(tag).getDiscreteFunctionArray();
	}

	@Override
	public Array2D<boolean[]> getBoolArray2D(String tag) {
		return findExistingEntry(tag).getBoolArray2D();
	}

	@Override
	public Array2D<byte[]> getByteArray2D(String tag) {
		return findExistingEntry(tag).getByteArray2D();
	}

	@Override
	public Array2D<short[]> getShortArray2D(String tag) {
		return findExistingEntry(tag).getShortArray2D();
	}

	@Override
	public Array2D<int[]> getIntArray2D(String tag) {
		return findExistingEntry(tag).getIntArray2D();
	}

	@Override
	public Array2D<long[]> getLongArray2D(String tag) {
		return findExistingEntry(tag).getLongArray2D();
	}

	@Override
	public Array2D<float[]> getFloatArray2D(String tag) {
		return findExistingEntry(tag).getFloatArray2D();
	}

	@Override
	public Array2D<double[]> getDoubleArray2D(String tag) {
		return findExistingEntry(tag).getDoubleArray2D();
	}

	@Override
	public Array2D<String[]> getStringArray2D(String tag) {
		return findExistingEntry(tag).getStringArray2D();
	}

	@Override
	public Array2D<Data[]> getDataArray2D(String tag) {
		return findExistingEntry(tag).getDataArray2D();
	}

	@Override
	public MultiArray<boolean[]> getBoolMultiArray(String tag) {
		return findExistingEntry(tag).getBoolMultiArray();
	}

	@Override
	public MultiArray<byte[]> getByteMultiArray(String tag) {
		return findExistingEntry(tag).getByteMultiArray();
	}

	@Override
	public MultiArray<short[]> getShortMultiArray(String tag) {
		return findExistingEntry(tag).getShortMultiArray();
	}

	@Override
	public MultiArray<int[]> getIntMultiArray(String tag) {
		return findExistingEntry(tag).getIntMultiArray();
	}

	@Override
	public MultiArray<long[]> getLongMultiArray(String tag) {
		return findExistingEntry(tag).getLongMultiArray();
	}

	@Override
	public MultiArray<float[]> getFloatMultiArray(String tag) {
		return findExistingEntry(tag).getFloatMultiArray();
	}

	@Override
	public MultiArray<double[]> getDoubleMultiArray(String tag) {
		return findExistingEntry(tag).getDoubleMultiArray();
	}

	@Override
	public MultiArray<String[]> getStringMultiArray(String tag) {
		return findExistingEntry(tag).getStringMultiArray();
	}

	@Override
	public MultiArray<Data[]> getDataMultiArray(String tag) {
		return findExistingEntry(tag).getDataMultiArray();
	}

	@Override
	public boolean exists(String tag) {
		// Unlike getEntry, there is no explicit null check on the tag here.
		return values.containsKey(tag);
	}

	@Override
	public Entry remove(String tag) {
		// The flag is set even when no entry of that name existed, which only forces a later hash
		// rebuild; the return is the removed entry or null.
		hasChanged = true;
		return values.remove(tag);
	}

	@Override
	public void clear() {
		values.clear();
		hasChanged = true;
	}

	private void appendEntry(Entry entry) {
		// Storing under the entry's own name enforces the one-entry-per-name rule; the flag is set
		// after the map has been updated.
		values.put(entry.getName(), entry);
		hasChanged = true;
	}

	@Override
	public List<Entry> getEntries() {
		// A new list in HashMap iteration order; changing the list does not change this container,
		// though the Entry objects are shared.
		return new ArrayList<>(values.values());
	}

	@Override
	public Entry getEntry(String tag) {
		// A null tag throws NullPointerException, while an unknown tag returns null.
		Objects.requireNonNull(tag, "Can't get entry with a null tag.");
		return values.get(tag);
	}

	@Override
	@Deprecated
	public List<String> getTags() {
		return new ArrayList<>(values.keySet());
	}

	@Override
    public Set<String> getEntryNames() {
		// A TreeSet copy, so names come back in natural String order, unlike the hash-ordered
		// getTags.
		return new TreeSet<>(values.keySet());
	}

	@Override
	public int getAllEntriesSize() {
		// Adds each entry's getSize(), whereas size() and getSize() count entries; an empty
		// container yields 0.
		int retValue = 0;
		for (Entry entry : values.values()) {
			retValue += entry.getSize();
		}
		return retValue;
	}

	@Override
	public int size() {
		return values.size();
	}

	@Override
	public int getSize() {
		return values.size();
	}

	@Override
	public boolean isEmpty() {
		return getSize() == 0;
	}

	@Override
	public void addAllEntries(Data input) {
		// Null input is reported as DataException rather than NullPointerException.
		if (Objects.isNull(input)) {
			throw new DataException("Provided Data object is null.");
		}
		// Adding a container to itself is skipped, since it would only re-put the same entries.
		if (this != input) {
			// Entries are put as they are, not cloned, so both containers then hold the same Entry
			// objects. Names already present here are overwritten by the input's entries.
			input.getEntries().forEach(entry -> appendEntry(entry));
		}
	}

	@Override
	public void merge(Data input) {
		addAllEntries(input);
		// The input is emptied after its entries are copied; the self check stops a merge with
		// itself from wiping the result.
		if (this != input) {
			input.clear();
		}
	}

	@Override
	public Data clone() {
		DataImpl clone = new DataImpl();
		// Each entry is cloned, so the copy does not share Entry objects with this container;
		// appendEntry also marks the new container as changed.
		values.values().forEach(entry -> clone.appendEntry(entry.clone()));
		return clone;
	}

	@Override
	public String toString() {
		// Integer.MAX_VALUE is passed as the per-entry element limit.
		return toString(Integer.MAX_VALUE);
	}

	@Override
	public String toString(int maxElements) {
		StringBuilder builder = new StringBuilder();
		// Sorting by name makes the text independent of hash-map order.
		List<Entry> entries = sortEntriesByFieldName();
		entries.forEach(entry -> builder.append(entry.toString(maxElements)));
		return builder.toString();
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}

		// Exact class comparison means a subclass instance is never equal to a DataImpl.
		if (Objects.isNull(obj) || (obj.getClass() != this.getClass())) {
			return false;
		}

		DataImpl data = (DataImpl) obj;

		// With equal sizes, requiring every key here to exist in the other map with an equal entry
		// proves both hold the same names.
		if (values.size() != data.values.size()) {
			return false;
		}

		for (String key : values.keySet()) {
			Entry entry = values.get(key);
			Entry other = data.getEntry(key);
			try {
				if (!Objects.isNull(other) && entry.equals(other)) {
					continue;
				}
				return false;
			} catch (DataException ex) {
				return false;
			}
		}
		return true;
	}

	@Override
	public int hashCode() {
		// The volatile cache is read once into a local so the check and the return use the same
		// value.
		int result = hashCode;
		// The hash is rebuilt if it was never computed or a mutation set the flag; a computed hash
		// that happens to equal 0 is rebuilt on every call.
		if (result == 0 || hasChanged) {

			// Example: an empty container gives 31 * 17 + 0 = 527. Each entry's hash is then
			// added, and because addition is commutative the map's iteration order does not
			// matter.
			result = ANTICOLLISION_ARBRITARY_VALUE;
			result = ODD_PRIME_VALUE * result + values.size(); // to avoid collisions.
			for (String key : values.keySet()) {
				Entry entry = values.get(key);
				result += entry.hashCode(); // independent of the iteration order
			}

			// The cache is stored before the flag is cleared.
			hashCode = result;
			hasChanged = false;
		}
		return result;
	}

	private Entry findExistingEntry(String tag) {
		// Goes through getEntry, so a null tag throws NullPointerException before the not-found
		// DataException can be raised.
		Entry entry = getEntry(tag);
		if (Objects.isNull(entry)) {
			throw new DataException("Entry '" + tag + "' was not found in the Data container.");
		}
		return entry;
	}

	private List<Entry> sortEntriesByFieldName() {
		List<Entry> entries = new ArrayList<>(values.values());
		// String.compareTo orders by UTF-16 code units, so "Z" sorts before "a".
		entries.sort((e1, e2) -> e1.getName().compareTo(e2.getName()));
		return entries;
	}
}
