/*
 * Stand-in for the outside interface of the same name, which cannot be had: only the members this
 * project calls.
 */
package cern.japc.value;

public interface EnumItemSet extends Iterable<EnumItem> {

    EnumType getEnumType();

    int size();
}
