package cern.cmw.data;

import java.io.Serializable;

/**
 * A function given by its points: ascending X-coordinates and their Y values. Created by
 * {@link DataFactory#createDiscreteFunction(double[], double[])}.
 */
public interface DiscreteFunction extends Serializable {

    double[] getXArray();

    double[] getYArray();

    /**
     * @return the number of points
     */
    int getSize();

    /**
     * @param maxElements the maximal number of points printed
     */
    String toString(int maxElements);
}
