/*
 * Shared base for batch DAOs: subclasses supply the three update statements and build the batch
 * query, while this class runs the query, passes each variable's data through the deadband filter
 * and records transfers. updateTransferredVariable writes, in one Spring transaction, the new last
 * logged stamp and value with the batch end as last checked stamp, the status change for newly
 * registered variables, and an audit row.
 */
package cern.nxcals.ds.importer.producer.dao;

import cern.nxcals.ds.importer.common.model.VariableStatus;
import cern.nxcals.ds.importer.producer.model.Metadata;
import cern.nxcals.ds.importer.producer.model.VariableData;
import cern.nxcals.ds.importer.producer.model.VariableValue;

import java.sql.Timestamp;
import java.time.Instant;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.transaction.annotation.Transactional;

public abstract class BaseBatchDAO implements BatchDAO {

    protected final NamedParameterJdbcTemplate jdbcTemplate;
    private final VariableDataFilter dataFilter;

    protected BaseBatchDAO(NamedParameterJdbcTemplate jdbcTemplate, VariableDataFilter dataFilter) {
        this.jdbcTemplate = Objects.requireNonNull(jdbcTemplate);
        this.dataFilter = Objects.requireNonNull(dataFilter);
    }

    protected abstract String dataStampsUpdateQuery();

    protected abstract String variableStatusUpdateQuery();

    protected abstract String createAuditDataQuery();

    /**
     * Every data from the extractor goes through the filter, so the batch holds only kept values;
     * the batch keeps the given from and to as its span.
     */
    protected BatchDAO.Batch getBatchFor(Metadata md, Instant from, Instant to, String query, Map<String, Object> params,
                                         ResultSetExtractor<Collection<VariableData>> extractor) {
        Collection<VariableData> data = jdbcTemplate.query(query, params, extractor);
        return new BatchDAO.Batch(md, from, to, data.stream().map(dataFilter::filter).collect(Collectors.toList()));
    }

    /**
     * Records the transfer of the given variable data, all of whose values were published.
     */
    @Transactional
    public void updateTransferredVariable(BatchDAO.Batch batch, VariableData data, long sessionId) {
        List<VariableValue> values = data.getValues();
        // Without values, the stored last logged stamp and value are written back unchanged, so a
        // variable whose values were all dropped keeps its reference.
        Instant lastLoggedStamp = data.getLastLoggedStamp();
        Object lastLoggedValue = data.getLastLoggedValue();
        if (!values.isEmpty()) {
            // Values are in time order, so the last one is the newest; e.g. values at +1 s and +2
            // s make +2 s the new last logged stamp.
            VariableValue last = values.get(values.size() - 1);
            lastLoggedStamp = last.getStamp();
            lastLoggedValue = last.getValue();
        }

        Map<String, Object> params = new HashMap<>();
        params.put("variableId", data.getVariableId());
        params.put("lastLoggedStamp", toTimestamp(lastLoggedStamp));
        // Stored as text: a Double 2.5 becomes "2.5", and null stays null.
        params.put("lastLoggedValue", Objects.toString(lastLoggedValue, null));
        // The batch end becomes the last checked stamp, so the next cycle's batch starts where
        // this one ended.
        params.put("lastCheckedStamp", toTimestamp(batch.getTo()));
        jdbcTemplate.update(dataStampsUpdateQuery(), params);

        // Only a NEW variable that actually sent values is registered; a NEW variable with nothing
        // kept stays NEW.
        if (data.getStatus() == VariableStatus.NEW && !values.isEmpty()) {
            params.put("status", VariableStatus.REGISTERED_ENTITY.name());
            jdbcTemplate.update(variableStatusUpdateQuery(), params);
        }

        // The same map is reused, so the audit statement also sees the earlier keys. The audit row
        // spans the batch's from and to and counts the values sent, zero when none were kept.
        params.put("sessionId", sessionId);
        params.put("firstChecked", toTimestamp(batch.getFrom()));
        params.put("lastLogged", toTimestamp(lastLoggedStamp));
        params.put("lastChecked", toTimestamp(batch.getTo()));
        params.put("noRecords", values.size());
        jdbcTemplate.update(createAuditDataQuery(), params);
    }

    private static Timestamp toTimestamp(Instant instant) {
        // Null passes through, as a variable may have no last logged stamp yet.
        return instant == null ? null : Timestamp.from(instant);
    }
}
