/*
 * Concrete entry holding a name, type, dimensions and value, where a multi-dimensional value is
 * stored as one flat array and dims describe its shape. Construction fills in dims when none are
 * given, and getAs checks the requested type before casting. equals and hashCode compare array
 * values element by element, and toString walks the flat array through ArrayUtils.getIndex to
 * print nested braces.
 */
package cern.cmw.datax;

import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.Objects;
import java.util.StringJoiner;
import java.util.stream.Collectors;

class ImmutableEntryImpl implements ImmutableEntry
{
    private final String name;
    private final EntryType<?> type;
    /**
     * Empty for scalars and for null-valued entries without explicit dims; otherwise it is the
     * array passed in or derived in the constructor, and getDims returns that same array.
     */
    private final int[] dims;
    private final Object value;

    /**
     * @param name Name of the entry
     * @param value Value of the entry
     * @param type Entry's {@link EntryType}
     * @param dims Dims of the entry
     */
    ImmutableEntryImpl(final String name, final Object value, final EntryType<?> type, final int... dims) {
        this.name = Objects.requireNonNull(name);
        this.type = Objects.requireNonNull(type);
        // Only the flat length can be derived, so a 2x3 value stored as six elements must pass
        // dims {2, 3} explicitly, or it is described as {6}.
        if (dims == null || dims.length == 0) {
            // No dimensions given: derive them from the value
            if (value != null && value.getClass().isArray()) {
                // 1-dimensional arrays
                this.dims = new int[] { Array.getLength(value) };
            } else {
                this.dims = new int[0];
            }
        } else {
            // The product of the dims is expected to equal the flat array length; the constructor
            // does not compare them.
            this.dims = dims;
        }

        this.value = value;
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public EntryType<?> getType() {
        return this.type;
    }

    @Override
    public int[] getDims() {
        return this.dims;
    }

    @Override
    public Object get() {
        return this.value;
    }

    @Override
    public <T> T getAs(final EntryType<T> requestedType) {
        // Requires the exact type, not a compatible one: an INT32 entry requested as INT64 or
        // INT32_WRAPPER_ARRAY throws, and a null value passes through the cast as null.
        if (!this.type.equals(requestedType)) {
            final String errMsg = String.format("Requested an invalid type '%s' --> expected '%s'.", requestedType, this.type);
            throw new DataException(errMsg);
        }
        return requestedType.cast(this.value);
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((this.name == null) ? 0 : this.name.hashCode());
        result = prime * result + ((this.type == null) ? 0 : this.type.hashCode());
        // Array values are hashed element by element through reflection, so two distinct arrays
        // with equal contents hash alike, in step with equals; dims take no part in either method.
        if (this.value != null) {
            if (this.value.getClass().isArray()) {
                for (int i = 0; i < Array.getLength(this.value); i++) {
                    final Object e = Array.get(this.value, i);
                    result = prime * result + (e == null ? 0 : e.hashCode());
                }
            } else {
                result += this.value.hashCode();
            }
        }
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        ImmutableEntryImpl other = (ImmutableEntryImpl) obj;
        // Compare names
        if (!this.name.equals(other.name)) {
            return false;
        }
        // Compare types
        if (!this.type.equals(other.type)) {
            return false;
        }
        // Compare values
        if (this.value == null) {
            if (other.value != null) {
                return false;
            }
        } else if (other.value == null) {
            return false;
        } else if (this.value.getClass().isArray()) {
            // Array
            // Arrays must have the same length
            if (Array.getLength(this.value) != Array.getLength(other.value)) {
                return false;
            }
            // Compare elements
            for (int i = 0; i < Array.getLength(this.value); i++) {
                final Object t = Array.get(this.value, i);
                final Object o = Array.get(other.value, i);
                if (t == null) {
                    if (o != null) {
                        return false;
                    }
                } else if (!t.equals(o)) {
                    return false;
                }
            }
        } else if (!this.value.equals(other.value)) {
            return false;
        }
        // All OK
        return true;
    }

    @Override
    public String toString() {
        return toString(Long.MAX_VALUE);
    }

    @Override
    public String toString(long maxEntries) {
        StringBuilder builder = new StringBuilder();
        builder.append("Name: ").append(this.name);
        builder.append("\nType: ").append(this.type);

        // Dims are printed comma-separated, e.g. Dims: 2,3; scalars have empty dims and print no
        // such line.
        if (this.dims != null && this.dims.length > 0) {
            builder.append("\nDims: ").append(Arrays.stream(this.dims).mapToObj(Integer::toString).collect(Collectors.joining(",")));
        }

        builder.append("\nValue: ");

        if (Objects.isNull(this.value)) {
            builder.append("<null>");
        } else if (this.dims != null && this.dims.length > 0) {
            builder.append("\n");
            // A fresh index array is filled in place as the recursion descends, one slot per
            // dimension.
            builder.append(arrayToString(0, new int[this.dims.length], maxEntries));
        } else {
            builder.append(scalarToString(this.value));
        }
        return builder.toString();
    }

    private String scalarToString(Object scalar) {
        if (Objects.isNull(scalar)) {
            return "<null>";
        } else if (scalar instanceof String) {
            return "\"" + scalar + "\"";
        } else if (scalar instanceof ImmutableData) {
            // Nested data starts on a new line inside brackets and uses its full, unlimited
            // toString.
            return "\n[" + scalar + "]";
        }
        return scalar.toString();
    }

    /**
     * Helper method printing formatted n-dimensional array.
     *
     * @param currentDim The current dimension being printed.
     * @param currentIndexes The current index in each dimension.
     * @param maxEntries how many elements should be dumped from the array
     * @return The string representation of {@code this.value}
     */
    private String arrayToString(int currentDim, final int[] currentIndexes, long maxEntries) {
        final StringJoiner joiner = new StringJoiner(",", "{", "}");
        // maxEntries caps each dimension separately, not the total. For dims {2,3} and value
        // {1,2,3,4,5,6}, the full output is {{1,2,3},{4,5,6}}, and with maxEntries 2 it is
        // {{1,2},{4,5}}, since index {1,0} maps to flat position 3, which holds 4.
        for (int i = 0; i < this.dims[currentDim] && i < maxEntries; ++i) {
            currentIndexes[currentDim] = i;
            if (currentDim < this.dims.length - 1) {
                joiner.add(arrayToString(currentDim + 1, currentIndexes, maxEntries));
            } else {
                joiner.add(scalarToString(Array.get(this.value, ArrayUtils.getIndex(this.dims, currentIndexes))));
            }
        }
        return joiner.toString();
    }
}
