package cern.cmw.data.impl;

import cern.cmw.data.Array2D;

/**
 * Implementation of the {@link Array2D} interface: a {@link MultiArrayImpl} with the dimensions rows and columns.
 *
 * @param <ArrayType> type of the elements array (e.g. <code>double[]</code>).
 */
class Array2DImpl<ArrayType> extends MultiArrayImpl<ArrayType> implements Array2D<ArrayType> {

    private static final long serialVersionUID = 1L;

    Array2DImpl(ArrayType elements, int rowCount, int columnCount) {
        super(elements, new int[] { rowCount, columnCount });
    }

    /**
     * Creates an empty array: no rows, no columns, no elements.
     */
    Array2DImpl() {
        this(null, 0, 0);
    }

    @Override
    public int getRowCount() {
        return getDimensions()[0];
    }

    @Override
    public int getColumnCount() {
        return getDimensions()[1];
    }

    @Override
    public int getElementsCount() {
        return getRowCount() * getColumnCount();
    }
}
