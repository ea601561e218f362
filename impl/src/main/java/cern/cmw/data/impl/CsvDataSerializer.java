package cern.cmw.data.impl;

import cern.cmw.data.Data;
import cern.cmw.data.DataException;
import cern.cmw.data.DataType;
import cern.cmw.data.DiscreteFunction;
import cern.cmw.data.Entry;
import cern.cmw.data.MultiArray;

import java.util.Arrays;
import java.util.StringJoiner;
import java.util.stream.Collectors;

/**
 * Serializes Data Map to its CSV representation: one line per entry, cells separated by commas,
 * no whitespaces between rows and cells except the ones belonging to values.
 */
class CsvDataSerializer {

    private CsvDataSerializer() {
    }

    /**
     * Serializes the entries of a Data object to a String, one entry per line.
     *
     * @param data the data to serialize
     * @return the CSV representation
     */
    public static String serialize(final Data data) {
        if (data == null) {
            throw new DataException("Object to serialize is null.");
        }

        final StringJoiner entriesJoiner = new StringJoiner("\n");
        for (Entry entry : data.getEntries()) {
            entriesJoiner.add(buildEntryString(entry));
        }

        return entriesJoiner.toString();
    }

    /**
     * Builds an Entry String from an Entry: name, type (with dimensions for arrays) and value.
     *
     * @param entry the entry to convert
     * @return the CSV line of the entry
     */
    private static String buildEntryString(final Entry entry) {
        final StringBuffer builder = new StringBuffer();

        builder.append(entry.getName()).append(",");

        if (entry.getType().getStorageType() == DataType.StorageType.SCALAR) {
            builder.append(entry.getType()).append(",").append(CsvDataConverter.toCsv(entry.getValue()));
        } else {
            builder.append(entry.getType()).append("[").append(readDims(entry)).append("]").append(",")
                    .append(arrayToCsv((MultiArray) entry.getValue()));
        }
        return builder.toString();
    }

    private static String readDims(final Entry entry) {
        return Arrays.stream(((MultiArray) entry.getValue()).getDimensions()).mapToObj(Integer::toString)
                .collect(Collectors.joining(":"));
    }

    private static String arrayToCsv(final MultiArray<?> array) {
        if (array.getElementsCount() != 0 && array.getElementAt(0) instanceof DiscreteFunction) {
            return (CsvDataConverter.toCsv((DiscreteFunction[]) array.getElements()));
        } else {
            final int[] indexes = new int[array.getDimensions().length];
            return (CsvDataConverter.toCsv(array, indexes, 0));
        }
    }

}
