/*
 * Stand-in for the outside class of the same name, which cannot be had: a function given by its x
 * and y points. Functions compare equal by content.
 */
package cern.japc.value;

import java.util.Arrays;

public class DiscreteFunction {

    private final double[] xArray;
    private final double[] yArray;

    public DiscreteFunction(double[] xArray, double[] yArray) {
        if (xArray.length != yArray.length) {
            throw new IllegalArgumentException("x and y arrays differ in length");
        }
        this.xArray = xArray.clone();
        this.yArray = yArray.clone();
    }

    public double[] toXArray() {
        return this.xArray.clone();
    }

    public double[] toYArray() {
        return this.yArray.clone();
    }

    @Override
    public int hashCode() {
        return 31 * Arrays.hashCode(this.xArray) + Arrays.hashCode(this.yArray);
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof DiscreteFunction)) {
            return false;
        }
        DiscreteFunction other = (DiscreteFunction) obj;
        return Arrays.equals(this.xArray, other.xArray) && Arrays.equals(this.yArray, other.yArray);
    }

    @Override
    public String toString() {
        return "x=" + Arrays.toString(this.xArray) + " y=" + Arrays.toString(this.yArray);
    }
}
