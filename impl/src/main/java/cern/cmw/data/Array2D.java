package cern.cmw.data;

/**
 * A 2-D array: a {@link MultiArray} with the dimensions rows and columns.
 *
 * @param <T> type of the elements array (e.g. <code>double[]</code>)
 */
public interface Array2D<T> extends MultiArray<T> {

    int getRowCount();

    int getColumnCount();
}
