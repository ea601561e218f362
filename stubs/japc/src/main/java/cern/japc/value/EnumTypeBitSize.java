/*
 * Stand-in for the outside enum of the same name, which cannot be had: only the constant this
 * project calls.
 */
package cern.japc.value;

public enum EnumTypeBitSize {
    LONG
}
