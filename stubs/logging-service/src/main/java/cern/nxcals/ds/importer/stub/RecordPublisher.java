/*
 * Stand-in for the logging service the importer publishes its records to: it logs each record at INFO.
 */
package cern.nxcals.ds.importer.stub;

import cern.cmw.datax.ImmutableData;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RecordPublisher {
    private static final Logger log = LoggerFactory.getLogger(RecordPublisher.class);

    public void publish(ImmutableData record) {
        log.info("Published {}", record);
    }
}
