/*
 * Producer contract: note the first scheduled run, then run group cycles.
 */
package cern.nxcals.ds.importer.producer;

import java.time.Instant;

public interface IDataProducer {

    void initialDataProcessingScheduled(int groupId, Instant runAt);

    void collectAndProcess(int groupId);
}
