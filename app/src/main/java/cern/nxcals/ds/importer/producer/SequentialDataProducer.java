/*
 * Runs the rows of a cycle one after another on the calling thread, in list order. The first
 * exception from a row stops the remaining rows and propagates out of collectAndProcess, which
 * then skips resetting the null checked stamps.
 */
package cern.nxcals.ds.importer.producer;

import cern.nxcals.ds.importer.producer.dao.BaseBatchDAO;
import cern.nxcals.ds.importer.producer.dao.BaseMetadataDAO;
import cern.nxcals.ds.importer.producer.model.Metadata;
import cern.nxcals.ds.importer.stub.RecordPublisher;

import java.time.Instant;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class SequentialDataProducer extends DataProducer {

    @Autowired
    public SequentialDataProducer(BaseMetadataDAO metadataDAO, BaseBatchDAO batchDAO, DefaultBatchConverter converter,
                                  RecordPublisher publisher) {
        super(metadataDAO, batchDAO, converter, publisher);
    }

    @Override
    protected void process(int groupId, List<Metadata> metadata, Instant to, long sessionId) {
        metadata.forEach(md -> processMetadata(md, to, sessionId));
    }
}
