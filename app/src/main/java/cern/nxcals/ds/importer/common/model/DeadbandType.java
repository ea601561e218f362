/*
 * Deadband kinds: a fixed width, or a width scaled by the reference's magnitude.
 */
package cern.nxcals.ds.importer.common.model;

public enum DeadbandType {
    ABSOLUTE,
    RELATIVE
}
