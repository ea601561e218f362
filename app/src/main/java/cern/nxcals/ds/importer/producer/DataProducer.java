/*
 * Runs one transfer cycle for a group. collectAndProcess fixes the cycle end and session id, reads
 * the group's metadata, and hands the rows that have a last checked stamp to the subclass's
 * process, which must call processMetadata for each row. processMetadata locks pending variable
 * changes, reads the batch from the row's checked stamp up to the cycle end, publishes each
 * variable's records through the converter and publisher, and records the transfer through the
 * batch DAO. A variable whose publishing fails is locked instead of recorded. Rows with no checked
 * stamp are handled only after the others, by setting their stamp to the cycle end.
 */
package cern.nxcals.ds.importer.producer;

import cern.nxcals.ds.importer.common.model.VariableChangeStatus;
import cern.nxcals.ds.importer.producer.dao.BaseBatchDAO;
import cern.nxcals.ds.importer.producer.dao.BaseMetadataDAO;
import cern.nxcals.ds.importer.producer.dao.BatchDAO;
import cern.nxcals.ds.importer.producer.model.Metadata;
import cern.nxcals.ds.importer.producer.model.VariableData;
import cern.nxcals.ds.importer.producer.model.VariableValue;
import cern.nxcals.ds.importer.stub.RecordPublisher;

import java.time.Instant;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * One transfer cycle of a group: reads the metadata, gets the batch of each metadata with a last checked stamp,
 * publishes the records of each variable and records the transfer.
 */
public abstract class DataProducer implements IDataProducer {
    private static final Logger log = LoggerFactory.getLogger(DataProducer.class);

    private final BaseMetadataDAO metadataDAO;
    private final BaseBatchDAO batchDAO;
    private final DefaultBatchConverter converter;
    private final RecordPublisher publisher;

    protected DataProducer(BaseMetadataDAO metadataDAO, BaseBatchDAO batchDAO, DefaultBatchConverter converter,
                           RecordPublisher publisher) {
        this.metadataDAO = Objects.requireNonNull(metadataDAO);
        this.batchDAO = Objects.requireNonNull(batchDAO);
        this.converter = Objects.requireNonNull(converter);
        this.publisher = Objects.requireNonNull(publisher);
    }

    @Override
    public void initialDataProcessingScheduled(int groupId, Instant runAt) {
        log.info("First data processing for group {} scheduled at {}", groupId, runAt);
    }

    @Override
    public void collectAndProcess(int groupId) {
        // The cycle end: every batch in this cycle reads up to it, and every transferred variable
        // gets it as its new last checked stamp, so all rows of one cycle share one stamp.
        Instant to = Instant.now();
        // The session id is the cycle end in epoch milliseconds, e.g. an end 1.5 s after the epoch
        // gives 1500; it ties together the audit rows of one cycle.
        long sessionId = to.toEpochMilli();

        // No group id is passed, so the count is not narrowed to this group; it only warns and
        // never stops the cycle.
        int locked = metadataDAO.countLockedMetadata();
        if (locked > 0) {
            log.warn("Group {}: {} locked metadata", groupId, locked);
        }

        List<Metadata> metadata = metadataDAO.getMetadata(groupId);
        // A row with no last checked stamp has no start for its batch, so it is kept out of
        // processing.
        List<Metadata> checked = metadata.stream()
                .filter(md -> md.getLastCheckedUtcStamp() != null)
                .collect(Collectors.toList());
        process(groupId, checked, to, sessionId);
        // The reset runs only after processing, and only when some row was left out, so those
        // variables start from this cycle's end next time; an exception from process skips it.
        if (checked.size() < metadata.size()) {
            metadataDAO.resetNullCheckedStamps(to);
        }

        log.info("Group {}: {} pending variable changes, {} pending variable registrations", groupId,
                metadataDAO.countPendingVariableChanges(), metadataDAO.countPendingVariableRegistrations());
    }

    /**
     * Ends what the producer runs for the group.
     */
    public void shutdown(int groupId) {
    }

    /**
     * Subclasses decide how the rows are run; each row must go through processMetadata with this
     * cycle's end and session id.
     */
    protected abstract void process(int groupId, List<Metadata> metadata, Instant to, long sessionId);

    protected void processMetadata(Metadata md, Instant to, long sessionId) {
        Instant checked = md.getLastCheckedUtcStamp();
        // Pending NEW changes are locked at this row's checked stamp before its batch is read;
        // when none are pending, the lock is skipped.
        if (metadataDAO.countVariableChanges(VariableChangeStatus.NEW) > 0) {
            metadataDAO.lockVariablesAndChanges(VariableChangeStatus.NEW, checked);
        }

        BatchDAO.Batch batch = batchDAO.getBatchFor(md, checked, to);
        // a variable renamed within the batch comes as one data per name: the latest is recorded last
        List<VariableData> variables = batch.getData().stream()
                .sorted(Comparator.comparing(DataProducer::lastStamp, Comparator.nullsFirst(Comparator.naturalOrder())))
                .collect(Collectors.toList());
        // Counts only the variables whose records were all handed to the publisher and whose
        // transfer was then recorded.
        int transferred = 0;
        for (VariableData data : variables) {
            try {
                // Records are published one at a time, so an exception from the converter or from
                // any publish call sends the whole variable to the catch.
                converter.convert(data).forEach(publisher::publish);
            } catch (RuntimeException e) {
                log.error("Publishing failed for variable {}, locking it", data.getName(), e);
                // The failed variable is locked with the cycle end as its lock due stamp and
                // skipped, so its stamps, status and audit row stay as they were this cycle.
                metadataDAO.lockMetadata(data.getName(), to);
                continue;
            }
            // Recorded only after every record of the variable was published.
            batchDAO.updateTransferredVariable(batch, data, sessionId);
            transferred++;
        }
        log.info("Group {}: transferred {} of {} variables checked at {}", md.getGroupId(), transferred,
                variables.size(), checked);
    }

    /**
     * Sort key: the stamp of the last value, or the last logged stamp when no values remain; it
     * may be null, and nulls sort first. E.g. a variable renamed at +2 s, with a value at +1 s
     * under the old name and one at +3 s under the new name, is recorded old name first, so its
     * stored status ends at the +3 s value.
     */
    private static Instant lastStamp(VariableData data) {
        List<VariableValue> values = data.getValues();
        return values.isEmpty() ? data.getLastLoggedStamp() : values.get(values.size() - 1).getStamp();
    }
}
