/*
 * Filters each variable's values against its deadband, leaving data with no deadband type
 * untouched and otherwise returning a copy that holds only the kept values.
 */
package cern.nxcals.ds.importer.producer.dao;

import cern.nxcals.ds.importer.common.model.DeadbandType;
import cern.nxcals.ds.importer.producer.model.VariableData;
import cern.nxcals.ds.importer.producer.model.VariableValue;

import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Component;

/**
 * Deadband filter: keeps the values (in time order) that leave the deadband around the reference, which is the last
 * logged value and stamp, then each kept value.
 */
@Component
public class VariableDataFilter {

    public VariableData filter(VariableData data) {
        if (data.getDeadbandType() == null) {
            return data;
        }

        List<VariableValue> kept = new ArrayList<>();
        Object refValue = data.getLastLoggedValue();
        Instant refStamp = data.getLastLoggedStamp();
        for (VariableValue value : data.getValues()) {
            if (isKept(data, value, refValue, refStamp)) {
                kept.add(value);
                refValue = value.getValue();
                refStamp = value.getStamp();
            }
        }
        return data.toBuilder().values(kept).build();
    }

    private boolean isKept(VariableData data, VariableValue value, Object refValue, Instant refStamp) {
        // With no reference value the first value is always kept; e.g. with no logged value, 5 is
        // kept and, inside a width of 1, 5.5 is then dropped.
        if (refValue == null) {
            return true;
        }
        if (value.getValue() instanceof Number && refValue instanceof Number) {
            double actual = ((Number) value.getValue()).doubleValue();
            double ref = ((Number) refValue).doubleValue();
            // RELATIVE scales the width by the reference: a 0.1 band around 100 is 10, so 105 is
            // dropped and 111 kept; around 111 the band is 11.1, so 120 is dropped and 125 kept.
            double deadband = data.getDeadbandType() == DeadbandType.ABSOLUTE
                    ? data.getValueDeadband()
                    : data.getValueDeadband() * Math.abs(ref);
            // A value is kept past the value band, or, when a time deadband is set, once at least
            // that many milliseconds have passed since the reference stamp; e.g. with 60000 ms
            // from +0 s, values at +60 s and then +120 s are kept.
            return Math.abs(actual - ref) > deadband
                    || data.getTimeDeadband() > 0
                    && Duration.between(refStamp, value.getStamp()).toMillis() >= data.getTimeDeadband();
        }
        // Non-numeric values ignore both bands and are kept only when unequal to the reference;
        // e.g. on, off, off, on after on keeps off and then on.
        return !value.getValue().equals(refValue);
    }
}
