/*
 * Turns a variable's values into publishable records, one per value in the same order. Each record
 * carries the group under the configured entry name, the variable name, the stamp in epoch
 * nanoseconds, the value and its status.
 */
package cern.nxcals.ds.importer.producer;

import cern.cmw.datax.ImmutableData;
import cern.nxcals.ds.importer.producer.model.VariableData;
import cern.nxcals.ds.importer.producer.model.VariableValue;

import java.time.Instant;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

/**
 * Converts the values of a variable to records, one per value.
 */
public class DefaultBatchConverter {

    /**
     * Key under which each record carries the variable's group.
     */
    private final String groupEntryName;

    public DefaultBatchConverter(String groupEntryName) {
        this.groupEntryName = groupEntryName;
    }

    public List<ImmutableData> convert(VariableData data) {
        return data.getValues().stream()
                .map(value -> convert(data, value))
                .collect(Collectors.toList());
    }

    private ImmutableData convert(VariableData data, VariableValue value) {
        return ImmutableData.builder()
                .add(groupEntryName, data.getGroup())
                .add("variable_name", data.getName())
                .add("timestamp", toEpochNanos(value.getStamp()))
                .add("value", value.getValue())
                .add("status", value.getStatus())
                .build();
    }

    private static long toEpochNanos(Instant stamp) {
        // Whole seconds scaled to nanoseconds plus the nano part, e.g. 2 s and 500 ns give
        // 2,000,000,500; this keeps precision finer than milliseconds.
        return TimeUnit.SECONDS.toNanos(stamp.getEpochSecond()) + stamp.getNano();
    }
}
