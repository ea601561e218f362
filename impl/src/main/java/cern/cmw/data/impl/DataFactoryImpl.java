/*
 * Static factory that returns a new implementation object on every call: data containers, discrete
 * functions, function lists and serializers. Arguments go unchanged to the constructors.
 */
package cern.cmw.data.impl;

import cern.cmw.data.Data;
import cern.cmw.data.DataFactory;
import cern.cmw.data.DataSerializer;
import cern.cmw.data.DiscreteFunction;
import cern.cmw.data.DiscreteFunctionList;

import java.util.List;

/**
 * Creates the implementations behind {@link DataFactory}.
 */
public class DataFactoryImpl {

    /**
     * Private, so the class is used only through its static methods and is never instantiated.
     */
    private DataFactoryImpl() {
    }

    public static Data createData() {
        return new DataImpl();
    }

    public static DiscreteFunction createDiscreteFunction(double[] xArray, double[] yArray) {
        return new DiscreteFunctionImpl(xArray, yArray);
    }

    public static DiscreteFunctionList createDiscreteFunctionList(List<DiscreteFunction> functions) {
        return new DiscreteFunctionListImpl(functions);
    }

    public static DataSerializer createDataSerializer() {
        return new DataSerializerImpl();
    }
}
