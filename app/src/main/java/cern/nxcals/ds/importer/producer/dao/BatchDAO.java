/*
 * Contract for reading a metadata row's values over a time span, returned as an immutable batch
 * holding the row, the span's from and to, and the variable data read.
 */
package cern.nxcals.ds.importer.producer.dao;

import cern.nxcals.ds.importer.producer.model.Metadata;
import cern.nxcals.ds.importer.producer.model.VariableData;

import java.time.Instant;
import java.util.Collection;

import lombok.Getter;
import lombok.RequiredArgsConstructor;
import lombok.ToString;

public interface BatchDAO {

    Batch getBatchFor(Metadata md, Instant from, Instant to);

    Batch getBatchFor(Metadata md, Instant checkedTo, Instant from, Instant to);

    @Getter
    @ToString
    @RequiredArgsConstructor
    class Batch {
        private final Metadata metadata;
        /**
         * When built by processMetadata, from is the row's last checked stamp and to is the cycle
         * end; the audit row records both.
         */
        private final Instant from;
        private final Instant to;
        private final Collection<VariableData> data;
    }
}
