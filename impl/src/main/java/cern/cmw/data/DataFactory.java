package cern.cmw.data;

import cern.cmw.data.impl.DataFactoryImpl;

import java.util.List;

/**
 * Entry point of the library: creates {@link Data}, discrete functions and the {@link DataSerializer}.
 */
public final class DataFactory {

    private DataFactory() {
    }

    public static Data createData() {
        return DataFactoryImpl.createData();
    }

    /**
     * @param xArray the X-coordinates, strictly ascending
     * @param yArray the Y values, as many as X-coordinates
     * @throws DataException when an array is null, the sizes differ or X is not strictly ascending
     */
    public static DiscreteFunction createDiscreteFunction(double[] xArray, double[] yArray) {
        return DataFactoryImpl.createDiscreteFunction(xArray, yArray);
    }

    /**
     * @throws DataException when the list is null or holds a null function
     */
    public static DiscreteFunctionList createDiscreteFunctionList(List<DiscreteFunction> functions) {
        return DataFactoryImpl.createDiscreteFunctionList(functions);
    }

    public static DataSerializer createDataSerializer() {
        return DataFactoryImpl.createDataSerializer();
    }
}
