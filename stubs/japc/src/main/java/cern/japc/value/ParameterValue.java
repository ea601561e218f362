/*
 * Stand-in for the outside interface of the same name, which cannot be had: only the member this
 * project calls.
 */
package cern.japc.value;

public interface ParameterValue {

    Type getType();
}
