/*
 * Registration state; a NEW variable becomes REGISTERED_ENTITY once a transfer sends it values.
 */
package cern.nxcals.ds.importer.common.model;

public enum VariableStatus {
    NEW,
    REGISTERED_ENTITY
}
