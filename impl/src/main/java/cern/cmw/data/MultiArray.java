package cern.cmw.data;

import java.io.Serializable;

/**
 * A multi-dimensional array held as its elements in row-major order and its dimensions.
 *
 * @param <T> type of the elements array (e.g. <code>double[]</code>)
 */
public interface MultiArray<T> extends Serializable {

    /**
     * @return the elements in row-major order
     */
    T getElements();

    int getElementsCount();

    /**
     * @param index the index in the row-major elements
     */
    Object getElementAt(int index);

    /**
     * @param indexes one index per dimension
     */
    Object getElementAt(int[] indexes);

    int[] getDimensions();
}
