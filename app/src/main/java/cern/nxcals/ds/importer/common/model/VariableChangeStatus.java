/*
 * Stages of a variable change; processMetadata moves NEW changes to LOCKED.
 */
package cern.nxcals.ds.importer.common.model;

public enum VariableChangeStatus {
    NEW,
    LOCKED,
    DONE
}
