/*
 * Contract for one named, typed value, plus the two factories that create entries. of infers the
 * type from the class of a non-null value, while ofNull records a type and dimensions with no
 * value, so an absent value still carries its expected shape.
 */
package cern.cmw.datax;

/**
 * An immutable Data entry. Stores the entry name, value and type.
 */
public interface ImmutableEntry {

    /**
     * @return The entry name
     */
    String getName();

    /**
     * @return The entry type
     */
    EntryType<?> getType();

    /**
     * The entry value dimensions, e.g. {} = scalar, {2} = array of 2 elements,
     * {2,2} = 2D array of 2x2 elements
     *
     * @return Entry value's dimensions
     */
    int[] getDims();

    /**
     * Retrieves the entry value as an object.
     *
     * @return The value as an object
     */
    Object get();

    /**
     * Retrieves the entry value corresponding to the indicated class, if the entry
     * has the indicated type. The value will be casted to the type: it helps to
     * prevent ClassCastExceptions at compile time if the type as not the
     * right one for this entry.
     *
     * @param requestedType The requested type, for example EntryType.STRING
     * @return The entry value casted into the requested type
     * @throws DataException Thrown in case the indicated type doesn't match the entry
     *                       type
     */
    <T> T getAs(final EntryType<T> requestedType);

    /**
     * @param maxEntries The max number of entries to print
     * @return A string representation of the entry value, for debugging purposes for example
     */
    String toString(long maxEntries);

    /**
     * Builds a new Entry using the provided data.
     *
     * @param name Entry name, which identifies it.
     * @param value Entry value
     * @param dims Entry dimensionality (0D for scalar, 1D for 1D array, 2D for 2D array, etc)
     */
    static ImmutableEntry of(final String name, final Object value, final int... dims) {
        // Null is refused here because the type is derived from the value; ofNull is the path for
        // null values.
        if (value == null) {
            throw new DataException("Entry value cannot be null.");
        }
        // A primitive int argument arrives boxed as Integer and becomes INT32, while new int[] {1,
        // 2, 3} becomes INT32_ARRAY, and with no dims the implementation derives {3} from the
        // array length. Unsupported classes make EntryType.of throw a DataException.
        return new ImmutableEntryImpl(name, value, EntryType.of(value.getClass()), dims);
    }

    /**
     * Builds a new null entry.
     * Indicated entry type and dimensions must correspond to the ones that would be used for a not-null value.
     *
     * @param name Entry name, which identifies it.
     * @param type Expected type
     * @param dims Expected dimensionality (0D for scalar, 1D for 1D array, 2D for 2D array, etc)
     */
    static ImmutableEntry ofNull(final String name, final EntryType<?> type, final int... dims) {
        // Dims left empty stay empty here, since there is no value to measure.
        return new ImmutableEntryImpl(name, null, type, dims);
    }
}
