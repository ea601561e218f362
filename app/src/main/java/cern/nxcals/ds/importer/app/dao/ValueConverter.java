/*
 * Turns a value stored as text into a Java object chosen by its type name, accepting both simple
 * and fully qualified names.
 */
package cern.nxcals.ds.importer.app.dao;

public class ValueConverter {

    private ValueConverter() {
    }

    public static Object convert(String value, String type) {
        // An unlisted type returns the text unchanged, and a null type throws NullPointerException
        // from the switch. Numeric parsing throws NumberFormatException on bad text, while
        // Boolean.valueOf gives false for anything except "true" in any letter case.
        switch (type) {
            case "Boolean":
            case "java.lang.Boolean":
                return Boolean.valueOf(value);
            case "Double":
            case "java.lang.Double":
                return Double.valueOf(value);
            case "Float":
            case "java.lang.Float":
                return Float.valueOf(value);
            case "Integer":
            case "java.lang.Integer":
                return Integer.valueOf(value);
            case "Long":
            case "java.lang.Long":
                return Long.valueOf(value);
            default:
                return value;
        }
    }
}
