/*
 * Turns CSV text back into a Data in two passes: parse splits the text into lines of unquoted
 * cells, then loadEntry reads each line's name and type cell and hands the value cells to
 * loadScalar or loadArray, which convert them and append the entry. Nested Data and discrete
 * function cells are themselves CSV and go through deserialize again, recursively. Number and type
 * name errors raised while loading a line become SerializerExceptions naming that line, while
 * DataExceptions from the container pass through.
 */
package cern.cmw.data.impl;

import cern.cmw.data.Data;
import cern.cmw.data.DataFactory;
import cern.cmw.data.DataType;
import cern.cmw.data.DiscreteFunction;
import cern.cmw.data.SerializerException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Reads the CSV written by {@link CsvDataSerializer} back into a Data: one entry per line, the cells being the name, the
 * type (with the dimensions of an array, e.g. <code>DT_INT_ARRAY_2D[2:3]</code>) and the value cells written by
 * {@link CsvDataConverter}. A quoted cell may hold commas, new lines and doubled double quotes.
 */
class CsvDataDeserializer {

    private static final char QUOTE = '"';
    private static final char CELL_SEPARATOR = ',';
    private static final char LINE_SEPARATOR = '\n';

    private CsvDataDeserializer() {
    }

    /**
     * @param csv the CSV representation
     * @return the Data holding the entries
     * @throws SerializerException when the CSV is malformed
     */
    public static Data deserialize(final String csv) {
        // Entries are appended in line order, so a repeated name keeps the value from its last
        // line.
        final Data data = DataFactory.createData();
        for (List<String> cells : parse(csv)) {
            // The catch covers NumberFormatException from the parse calls and the
            // IllegalArgumentException that DataType.valueOf throws for an unknown type name;
            // SerializerException is not an IllegalArgumentException and passes through unwrapped.
            try {
                loadEntry(data, cells);
            } catch (IllegalArgumentException e) {
                // NumberFormatException included
                throw new SerializerException("Invalid CSV line " + cells + ": " + e.getMessage(), e);
            }
        }
        return data;
    }

    private static void loadEntry(final Data data, final List<String> cells) {
        // Fewer than three cells means the value cells are missing; an empty value list is still
        // written as one empty cell, so a line for an empty array has three cells.
        if (cells.size() < 3) {
            throw new SerializerException("Invalid CSV line " + cells + ": name, type and value expected.");
        }
        final String name = cells.get(0);
        final String typeCell = cells.get(1);
        final List<String> values = cells.subList(2, cells.size());

        final int bracket = typeCell.indexOf('[');
        // The type cell holds the enum constant name such as DT_INT, not the short text of
        // getAsString; on a scalar type, anything from a bracket on is ignored.
        final DataType type = DataType.valueOf(bracket < 0 ? typeCell : typeCell.substring(0, bracket));

        if (type.getStorageType() == DataType.StorageType.SCALAR) {
            loadScalar(data, name, type, values);
        } else {
            // Array types must carry their dimensions in brackets, e.g. DT_INT_ARRAY_2D[2:3].
            if (bracket < 0 || !typeCell.endsWith("]")) {
                throw new SerializerException("Missing dimensions of the array entry '" + name + "'.");
            }
            // The text between the brackets is split on colons: [2:3] gives dims {2, 3}, while
            // empty brackets give one empty cell, which parseInt rejects.
            final String[] dimCells = typeCell.substring(bracket + 1, typeCell.length() - 1).split(":");
            final int[] dims = new int[dimCells.length];
            for (int i = 0; i < dims.length; i++) {
                dims[i] = Integer.parseInt(dimCells[i]);
            }
            loadArray(data, name, type, dims, values);
        }
    }

    private static void loadScalar(final Data data, final String name, final DataType type, final List<String> values) {
        // A function list has one cell per function and no fixed count, so it is handled before
        // the single-value check; an empty list arrives as one empty cell.
        if (type == DataType.DT_DISCRETE_FUNCTION_LIST) {
            data.append(name, new DiscreteFunctionListImpl(toFunctionArray(withoutEmptyCell(values))));
            return;
        }
        if (values.size() != 1) {
            throw new SerializerException("One value expected for the entry '" + name + "', found " + values.size() + ".");
        }
        final String value = values.get(0);

        switch (type) {
        case DT_BOOL:
            data.append(name, toBool(value));
            break;
        case DT_BYTE:
            data.append(name, Byte.parseByte(value));
            break;
        case DT_SHORT:
            data.append(name, Short.parseShort(value));
            break;
        case DT_INT:
            data.append(name, Integer.parseInt(value));
            break;
        case DT_LONG:
            data.append(name, Long.parseLong(value));
            break;
        case DT_FLOAT:
            data.append(name, Float.parseFloat(value));
            break;
        case DT_DOUBLE:
            data.append(name, Double.parseDouble(value));
            break;
        case DT_STRING:
            data.append(name, value);
            break;
        case DT_DATA:
            // parse has already unquoted the cell, and its content is a full CSV that is read
            // recursively.
            data.append(name, deserialize(value));
            break;
        case DT_DISCRETE_FUNCTION:
            data.append(name, toFunction(value));
            break;
        default:
            throw new SerializerException("Unexpected scalar data type " + type + ".");
        }
    }

    private static void loadArray(final Data data, final String name, final DataType type, final int[] dims,
            List<String> values) {
        // 1-D and 2-D types require exactly 1 or 2 dimensions; a multi-array accepts any count, so
        // for it the check below tests only the element count.
        final int expectedDims = type.getStorageType() == DataType.StorageType.ARRAY ? 1
                : type.getStorageType() == DataType.StorageType.ARRAY_2D ? 2 : dims.length;
        // The element count is the product of the dimensions: [2:3] needs 6 value cells and
        // [2:2:2] needs 8.
        int numElements = 1;
        for (int dim : dims) {
            numElements *= dim;
        }
        // Only a zero-element array drops a lone empty cell, so a one-element string array holding
        // an empty string keeps its value.
        if (numElements == 0) {
            values = withoutEmptyCell(values);
        }
        if (dims.length != expectedDims || values.size() != numElements) {
            throw new SerializerException("Values do not match the dimensions of the entry '" + name + "'.");
        }

        switch (type) {
        case DT_BOOL_ARRAY:
            data.appendArray(name, toBoolArray(values));
            break;
        case DT_BOOL_ARRAY_2D:
            data.appendArray2D(name, toBoolArray(values), dims[0], dims[1]);
            break;
        case DT_BOOL_MULTI_ARRAY:
            data.appendMultiArray(name, toBoolArray(values), dims);
            break;
        case DT_BYTE_ARRAY:
            data.appendArray(name, toByteArray(values));
            break;
        case DT_BYTE_ARRAY_2D:
            data.appendArray2D(name, toByteArray(values), dims[0], dims[1]);
            break;
        case DT_BYTE_MULTI_ARRAY:
            data.appendMultiArray(name, toByteArray(values), dims);
            break;
        case DT_SHORT_ARRAY:
            data.appendArray(name, toShortArray(values));
            break;
        case DT_SHORT_ARRAY_2D:
            data.appendArray2D(name, toShortArray(values), dims[0], dims[1]);
            break;
        case DT_SHORT_MULTI_ARRAY:
            data.appendMultiArray(name, toShortArray(values), dims);
            break;
        case DT_INT_ARRAY:
            data.appendArray(name, toIntArray(values));
            break;
        case DT_INT_ARRAY_2D:
            data.appendArray2D(name, toIntArray(values), dims[0], dims[1]);
            break;
        case DT_INT_MULTI_ARRAY:
            data.appendMultiArray(name, toIntArray(values), dims);
            break;
        case DT_LONG_ARRAY:
            data.appendArray(name, toLongArray(values));
            break;
        case DT_LONG_ARRAY_2D:
            data.appendArray2D(name, toLongArray(values), dims[0], dims[1]);
            break;
        case DT_LONG_MULTI_ARRAY:
            data.appendMultiArray(name, toLongArray(values), dims);
            break;
        case DT_FLOAT_ARRAY:
            data.appendArray(name, toFloatArray(values));
            break;
        case DT_FLOAT_ARRAY_2D:
            data.appendArray2D(name, toFloatArray(values), dims[0], dims[1]);
            break;
        case DT_FLOAT_MULTI_ARRAY:
            data.appendMultiArray(name, toFloatArray(values), dims);
            break;
        case DT_DOUBLE_ARRAY:
            data.appendArray(name, toDoubleArray(values));
            break;
        case DT_DOUBLE_ARRAY_2D:
            data.appendArray2D(name, toDoubleArray(values), dims[0], dims[1]);
            break;
        case DT_DOUBLE_MULTI_ARRAY:
            data.appendMultiArray(name, toDoubleArray(values), dims);
            break;
        case DT_STRING_ARRAY:
            data.appendArray(name, toStringArray(values));
            break;
        case DT_STRING_ARRAY_2D:
            data.appendArray2D(name, toStringArray(values), dims[0], dims[1]);
            break;
        case DT_STRING_MULTI_ARRAY:
            data.appendMultiArray(name, toStringArray(values), dims);
            break;
        case DT_DATA_ARRAY:
            data.appendArray(name, toDataArray(values));
            break;
        case DT_DATA_ARRAY_2D:
            data.appendArray2D(name, toDataArray(values), dims[0], dims[1]);
            break;
        case DT_DATA_MULTI_ARRAY:
            data.appendMultiArray(name, toDataArray(values), dims);
            break;
        case DT_DISCRETE_FUNCTION_ARRAY:
            data.appendArray(name, toFunctionArray(values));
            break;
        default:
            throw new SerializerException("Unexpected array data type " + type + ".");
        }
    }

    // an empty list of values is written as one empty cell
    private static List<String> withoutEmptyCell(final List<String> values) {
        // Only exactly one empty cell counts as empty; two empty cells stay two values.
        if (values.size() == 1 && values.get(0).isEmpty()) {
            return Collections.emptyList();
        }
        return values;
    }

    private static boolean toBool(final String value) {
        // Only the exact lower-case strings true and false are accepted, since
        // Boolean.parseBoolean would read TRUE as true and any other text, such as yes or 1, as
        // false.
        if (!value.equals(Boolean.TRUE.toString()) && !value.equals(Boolean.FALSE.toString())) {
            throw new SerializerException("Invalid boolean '" + value + "'.");
        }
        return Boolean.parseBoolean(value);
    }

    private static DiscreteFunction toFunction(final String value) {
        // The cell is a nested CSV holding the X and Y double arrays under the tags
        // DiscreteFunctionImpl uses; a missing tag makes getDoubleArray throw a DataException.
        final Data functionData = deserialize(value);
        return new DiscreteFunctionImpl(functionData.getDoubleArray(DiscreteFunctionImpl.X_ARRAY_TAG),
                functionData.getDoubleArray(DiscreteFunctionImpl.Y_ARRAY_TAG));
    }

    private static boolean[] toBoolArray(final List<String> values) {
        final boolean[] array = new boolean[values.size()];
        for (int i = 0; i < array.length; i++) {
            array[i] = toBool(values.get(i));
        }
        return array;
    }

    private static byte[] toByteArray(final List<String> values) {
        final byte[] array = new byte[values.size()];
        for (int i = 0; i < array.length; i++) {
            // A value outside the byte range throws NumberFormatException, which deserialize turns
            // into a SerializerException.
            array[i] = Byte.parseByte(values.get(i));
        }
        return array;
    }

    private static short[] toShortArray(final List<String> values) {
        final short[] array = new short[values.size()];
        for (int i = 0; i < array.length; i++) {
            array[i] = Short.parseShort(values.get(i));
        }
        return array;
    }

    private static int[] toIntArray(final List<String> values) {
        return values.stream().mapToInt(Integer::parseInt).toArray();
    }

    private static long[] toLongArray(final List<String> values) {
        return values.stream().mapToLong(Long::parseLong).toArray();
    }

    private static float[] toFloatArray(final List<String> values) {
        final float[] array = new float[values.size()];
        for (int i = 0; i < array.length; i++) {
            array[i] = Float.parseFloat(values.get(i));
        }
        return array;
    }

    private static double[] toDoubleArray(final List<String> values) {
        return values.stream().mapToDouble(Double::parseDouble).toArray();
    }

    private static String[] toStringArray(final List<String> values) {
        return values.toArray(new String[values.size()]);
    }

    private static Data[] toDataArray(final List<String> values) {
        // Each cell is a nested CSV read by a recursive deserialize call.
        return values.stream().map(CsvDataDeserializer::deserialize).toArray(Data[]::new);
    }

    private static DiscreteFunction[] toFunctionArray(final List<String> values) {
        return values.stream().map(CsvDataDeserializer::toFunction).toArray(DiscreteFunction[]::new);
    }

    /**
     * Splits the CSV into lines of cells, removing the quotes around quoted cells. Empty lines are skipped.
     */
    private static List<List<String>> parse(final String csv) {
        final List<List<String>> lines = new ArrayList<>();
        List<String> cells = new ArrayList<>();
        final StringBuilder cell = new StringBuilder();
        // True between an opening quote and its closing quote; only then are commas and new lines
        // kept as cell text.
        boolean quoted = false;

        for (int i = 0; i < csv.length(); i++) {
            final char ch = csv.charAt(i);
            if (quoted) {
                if (ch != QUOTE) {
                    cell.append(ch);
                } else if (i + 1 < csv.length() && csv.charAt(i + 1) == QUOTE) {
                    // Inside quotes a doubled quote stands for one quote and the second one is
                    // skipped, e.g. "a""b" gives a"b.
                    cell.append(QUOTE);
                    i++;
                } else {
                    // Text after the closing quote joins the same cell, so "a"b reads as ab.
                    quoted = false;
                }
            } else if (ch == QUOTE) {
                // A quote opens quoting wherever it appears in an unquoted cell, not only at its
                // start.
                quoted = true;
            } else if (ch == CELL_SEPARATOR || ch == LINE_SEPARATOR) {
                // A separator ends the cell; a carriage return is not a separator and stays in the
                // cell text.
                cells.add(cell.toString());
                cell.setLength(0);
                if (ch == LINE_SEPARATOR) {
                    addLine(lines, cells);
                    cells = new ArrayList<>();
                }
            } else {
                cell.append(ch);
            }
        }

        // Reaching the end inside quotes means the closing quote is missing.
        if (quoted) {
            throw new SerializerException("Unterminated quoted cell in the CSV.");
        }
        // The last cell and line are kept even without a trailing new line; an empty CSV yields
        // one line of one empty cell, which addLine drops, so the result is an empty Data.
        cells.add(cell.toString());
        addLine(lines, cells);
        return lines;
    }

    private static void addLine(final List<List<String>> lines, final List<String> cells) {
        // A line of one empty cell is a blank line and is skipped; any other line, even one of
        // several empty cells, is kept and reaches loadEntry.
        if (!withoutEmptyCell(cells).isEmpty()) {
            lines.add(cells);
        }
    }
}
