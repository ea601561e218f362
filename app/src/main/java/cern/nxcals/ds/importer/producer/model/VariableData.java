/*
 * Immutable snapshot of one variable in a batch: identity, group, registration status, deadband
 * settings, last logged stamp and value, and the values read; toBuilder lets the filter copy it
 * with fewer values.
 */
package cern.nxcals.ds.importer.producer.model;

import cern.nxcals.ds.importer.common.model.DeadbandType;
import cern.nxcals.ds.importer.common.model.VariableStatus;

import java.time.Instant;
import java.util.List;

import lombok.Builder;
import lombok.Getter;
import lombok.ToString;

@Getter
@ToString
@Builder(toBuilder = true)
public class VariableData {

    private final long variableId;
    private final String name;
    private final String group;
    private final VariableStatus status;
    private final DeadbandType deadbandType;
    /**
     * In milliseconds; zero or less turns the time deadband off.
     */
    private final long timeDeadband;
    private final float valueDeadband;
    private final Instant lastLoggedStamp;
    private final Object lastLoggedValue;
    private final List<VariableValue> values;
}
