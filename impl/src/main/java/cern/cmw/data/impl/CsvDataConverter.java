package cern.cmw.data.impl;

import cern.cmw.data.Data;
import cern.cmw.data.DiscreteFunction;
import cern.cmw.data.DiscreteFunctionList;
import cern.cmw.data.MultiArray;

import java.util.List;
import java.util.StringJoiner;

/**
 * Converts entry values to CSV cells (see {@link CsvDataSerializer}). Numbers and booleans are written as Java prints
 * them. A string is quoted, a double quote in it doubled. A nested Data is its own CSV, quoted; a DiscreteFunction is
 * the quoted CSV of its X and Y arrays. An array is its elements in row-major order, one cell each, and a
 * DiscreteFunctionList is its functions, one cell each.
 */
class CsvDataConverter {

    private static final String CELL_SEPARATOR = ",";
    private static final char QUOTE = '"';

    private CsvDataConverter() {
    }

    /**
     * @param value a scalar value or an array element
     * @return the cell (the cells of a DiscreteFunctionList)
     */
    static String toCsv(final Object value) {
        if (value instanceof String) {
            return quote((String) value);
        }

        if (value instanceof Data) {
            return quote(CsvDataSerializer.serialize((Data) value));
        }

        if (value instanceof DiscreteFunction) {
            return quote(CsvDataSerializer.serialize(((DiscreteFunctionImpl) value).toData()));
        }

        if (value instanceof DiscreteFunctionList) {
            final List<DiscreteFunction> functions = ((DiscreteFunctionList) value).getFunctions();
            return toCsv(functions.toArray(new DiscreteFunction[functions.size()]));
        }

        return String.valueOf(value);
    }

    static String toCsv(final DiscreteFunction[] functions) {
        final StringJoiner joiner = new StringJoiner(CELL_SEPARATOR);
        for (DiscreteFunction function : functions) {
            joiner.add(toCsv(function));
        }
        return joiner.toString();
    }

    /**
     * Writes the elements of the array from the given dimension on, the indexes of the outer dimensions being set.
     *
     * @param array the array to write
     * @param indexes the index in each dimension, filled in while iterating
     * @param dimension the dimension to iterate
     * @return the cells of the elements, in row-major order
     */
    static String toCsv(final MultiArray<?> array, final int[] indexes, final int dimension) {
        final StringJoiner joiner = new StringJoiner(CELL_SEPARATOR);
        if (array.getElementsCount() == 0) {
            return joiner.toString();
        }

        final int[] dims = array.getDimensions();
        for (int i = 0; i < dims[dimension]; i++) {
            indexes[dimension] = i;
            if (dimension == dims.length - 1) {
                joiner.add(toCsv(array.getElementAt(indexes)));
            } else {
                joiner.add(toCsv(array, indexes, dimension + 1));
            }
        }
        return joiner.toString();
    }

    private static String quote(final String value) {
        final String doubled = String.valueOf(QUOTE) + QUOTE;
        return QUOTE + value.replace(String.valueOf(QUOTE), doubled) + QUOTE;
    }
}
