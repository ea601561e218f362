package cern.cmw.data;

import java.io.Serializable;
import java.util.List;

/**
 * An ordered list of {@link DiscreteFunction}s. Created by {@link DataFactory#createDiscreteFunctionList(List)}.
 */
public interface DiscreteFunctionList extends Serializable {

    int getSize();

    /**
     * @throws DataException when the index is out of range
     */
    DiscreteFunction getFunction(int index);

    /**
     * @return a copy of the list of functions
     */
    List<DiscreteFunction> getFunctions();

    /**
     * @param maxElements the maximal number of points printed per function
     */
    String toString(int maxElements);
}
