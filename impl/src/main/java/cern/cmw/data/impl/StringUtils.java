package cern.cmw.data.impl;

import cern.cmw.data.Data;
import cern.cmw.data.DiscreteFunction;
import cern.cmw.data.DiscreteFunctionList;

import java.util.Objects;

class StringUtils {
    private StringUtils() {

    }

    /**
     * Converts a float number into a String. If the provided number is an integer (for example: 5 or
     * -23), then the method removes the decimal part.
     *
     * @param number A float number to convert.
     * @return The String representation of the float number, without the trailing decimal zero
     * (5.0 becomes 5).
     */
    static String toString(float number) {
        if (number == (long) number) {
            return String.valueOf((long) number);
        }

        return String.valueOf(number);
    }

    /**
     * Converts a double number into a String. If the provided number is an integer (for example: 5 or
     * -23), then the method removes the decimal part.
     *
     * @param number A double number to convert.
     * @return The String representation of the double number, without the trailing decimal zero
     * (5.0 becomes 5).
     */
    static String toString(double number) {
        if (number == (long) number) {
            return String.valueOf((long) number);
        }

        return String.valueOf(number);
    }

    /**
     * Converts an object into a String with the possibility to limit the number of elements to
     * include into the result (in case of {@link Data}, {@link DiscreteFunction} or
     * {@link DiscreteFunctionList}).
     * <p>
     * The method removes any trailing decimal zero from a float or a double number.
     *
     * @param obj           An object to convert into a String.
     * @param maxElements   A maximum number of elements to include.
     * @return The String representation of the object.
     */
    static String toString(Object obj, int maxElements) {
        if (Objects.isNull(obj)) {
            return "null";
        }

        if (obj instanceof Float) {
            return toString(((Float) obj).floatValue());
        }

        if (obj instanceof Double) {
            return toString(((Double) obj).doubleValue());
        }

        if (obj instanceof Data) {
            return ((Data) obj).toString(maxElements);
        }

        if (obj instanceof DiscreteFunction) {
            return ((DiscreteFunction) obj).toString(maxElements);
        }

        if (obj instanceof DiscreteFunctionList) {
            return ((DiscreteFunctionList) obj).toString(maxElements);
        }

        return obj.toString();
    }
}
