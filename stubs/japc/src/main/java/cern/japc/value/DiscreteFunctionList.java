/*
 * Stand-in for the outside class of the same name, which cannot be had: an ordered list of
 * functions. Lists compare equal by content.
 */
package cern.japc.value;

import java.util.Arrays;

public class DiscreteFunctionList {

    private final DiscreteFunction[] functions;

    public DiscreteFunctionList(DiscreteFunction[] functions) {
        this.functions = functions.clone();
    }

    public int size() {
        return this.functions.length;
    }

    public DiscreteFunction getFunction(int index) {
        return this.functions[index];
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(this.functions);
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof DiscreteFunctionList && Arrays.equals(this.functions, ((DiscreteFunctionList) obj).functions);
    }

    @Override
    public String toString() {
        return Arrays.toString(this.functions);
    }
}
