/*
 * Stand-in for the outside 2-D array view, which cannot be had: a flat row-major array with its
 * row and column counts.
 */
package cern.japc.value;

public class Array2D {

    private final Object array1D;
    private final int rowCount;
    private final int columnCount;

    Array2D(Object array1D, int rowCount, int columnCount) {
        this.array1D = array1D;
        this.rowCount = rowCount;
        this.columnCount = columnCount;
    }

    public int getRowCount() {
        return this.rowCount;
    }

    public int getColumnCount() {
        return this.columnCount;
    }

    /**
     * @return The elements, row after row
     */
    public Object getArray1D() {
        return this.array1D;
    }
}
