/*
 * Runs the rows of a cycle on a fixed pool of four threads per group, each pool built at
 * construction for a given group id, with threads named producer-group-<id>-<n>. process submits
 * every row, then waits on each future in submission order, so a cycle returns only when all rows
 * are done or one has failed. shutdown ends a group's pool; its threads are not daemons, so they
 * keep the process alive until then.
 */
package cern.nxcals.ds.importer.producer;

import cern.nxcals.ds.importer.common.Utils;
import cern.nxcals.ds.importer.producer.dao.BaseBatchDAO;
import cern.nxcals.ds.importer.producer.dao.BaseMetadataDAO;
import cern.nxcals.ds.importer.producer.model.Metadata;
import cern.nxcals.ds.importer.stub.RecordPublisher;

import java.time.Instant;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Processes the metadata of a group in parallel, on a fixed pool per group.
 */
@Component
public class ParallelDataProducer extends DataProducer {
    private static final int THREADS_PER_GROUP = 4;

    /**
     * Keyed by group id and filled only in the constructor, so a group not given there has no
     * pool.
     */
    private final Map<Integer, ExecutorService> executors = new ConcurrentHashMap<>();

    @Autowired
    public ParallelDataProducer(BaseMetadataDAO metadataDAO, BaseBatchDAO batchDAO, DefaultBatchConverter converter,
                                RecordPublisher publisher, Set<Integer> groupIds) {
        super(metadataDAO, batchDAO, converter, publisher);
        // Each pool gets its own named, non-daemon thread factory from Utils.
        groupIds.forEach(groupId -> executors.put(groupId, Executors.newFixedThreadPool(THREADS_PER_GROUP,
                Utils.createThreadFactory("producer-group-" + groupId + "-%d"))));
    }

    @Override
    protected void process(int groupId, List<Metadata> metadata, Instant to, long sessionId) {
        ExecutorService executor = executors.get(groupId);
        List<Future<?>> futures = metadata.stream()
                .map(md -> executor.submit(() -> processMetadata(md, to, sessionId)))
                .collect(Collectors.toList());
        // Futures are checked in submission order, so a failure is reported only when its future
        // is reached, and rows already submitted keep running on the pool.
        for (Future<?> future : futures) {
            try {
                future.get();
            } catch (InterruptedException e) {
                // Restores the interrupt flag before turning the interrupt into an unchecked
                // exception.
                Thread.currentThread().interrupt();
                throw new IllegalStateException(e);
            } catch (ExecutionException e) {
                // Unwraps the task's own exception; processMetadata already catches publishing
                // failures, so this carries failures from reading batches or recording transfers.
                throw new IllegalStateException("Processing failed for group " + groupId, e.getCause());
            }
        }
    }

    @Override
    public void shutdown(int groupId) {
        executors.get(groupId).shutdown();
    }
}
