package cern.cmw.datax.util;

import cern.cmw.data.Data;
import cern.cmw.data.DataType;
import cern.cmw.data.Entry;
import cern.cmw.data.MultiArray;
import cern.cmw.datax.DataBuilder;
import cern.cmw.datax.ImmutableData;
import cern.cmw.datax.ImmutableEntry;

/**
 * Utility class used to convert CMW {@link Data} instances
 * to <code>immutable</code> counterparts.
 *
 */
public final class CmwDataConverter {

    private CmwDataConverter() {
        throw new UnsupportedOperationException("Don't instantiate this class!");
    }

    /**
     * Converts a CMW {@link Data} instance to an immutable one.
     * @param data the CMW {@link Data} instance
     * @return the {@link ImmutableData} instance
     */
    public static ImmutableData convertToImmutableData(final Data data) {
        DataBuilder dataBuilder = ImmutableData.builder();

        if (data != null) {
            data.getEntries().forEach(e -> dataBuilder.add(convertEntry(e)));
        }

        return dataBuilder.build();
    }

    private static ImmutableEntry convertEntry(final Entry entry) {
        if (entry.getType().getStorageType() == DataType.StorageType.SCALAR) {
            return ImmutableEntry.of(entry.getName(), convertValue(entry.getValue()));
        } else {
            @SuppressWarnings("unchecked")
            MultiArray<Object> array = (MultiArray<Object>) entry.getValue();
            return ImmutableEntry.of(entry.getName(),
                                     convertArray(array.getElements()),
                                     array.getDimensions());
        }
    }

    private static Object convertArray(final Object value) {
        // nested Data arrays are converted element by element; other arrays pass through
        if (value instanceof Data[]) {
            return convertDataArray((Data[])value);
        }

        return value;
    }

    private static ImmutableData[] convertDataArray(final Data[] array) {
        ImmutableData[] immutableArray = new ImmutableData[array.length];

        for (int i = 0; i < immutableArray.length; i++) {
            immutableArray[i] = convertToImmutableData(array[i]);
        }

        return immutableArray;
    }

    private static Object convertValue(final Object value) {
        if (value instanceof Data) {
            return convertToImmutableData((Data)value);
        }

        return value;
    }
}
