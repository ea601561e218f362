/*
 * Stand-in for the outside enum of the same name, which cannot be had: the kinds of parameter value.
 */
package cern.japc.value;

public enum Type {
    SIMPLE,
    MAP
}
