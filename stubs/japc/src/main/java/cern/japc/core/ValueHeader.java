/*
 * Stand-in for the outside interface of the same name, which cannot be had: only the members this
 * project calls.
 */
package cern.japc.core;

public interface ValueHeader {

    Selector getSelector();

    long getAcqStamp();

    long getCycleStamp();

    long getSetStamp();

    boolean isImmediateUpdate();

    boolean isFirstUpdate();
}
