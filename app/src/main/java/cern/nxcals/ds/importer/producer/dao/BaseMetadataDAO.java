/*
 * Reads and updates transfer metadata through SQL that subclasses supply, each abstract method
 * returning one statement. getMetadata maps each row to the group id and its last checked stamp;
 * the other methods count locked rows, pending changes and registrations, lock a variable after a
 * failed publish, lock NEW changes together with their variables, and fill in missing checked
 * stamps. All statements use named parameters, so the names set here must match those in the
 * subclass SQL.
 */
package cern.nxcals.ds.importer.producer.dao;

import cern.nxcals.ds.importer.common.model.VariableChangeStatus;
import cern.nxcals.ds.importer.producer.model.Metadata;

import java.sql.Timestamp;
import java.time.Instant;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.transaction.annotation.Transactional;

public abstract class BaseMetadataDAO {
    /**
     * Written as the lock flag; the cycle test reads it back from meta_variables.locked.
     */
    private static final String LOCKED = "Y";

    /**
     * Set by field injection, so it is null until the container has built the bean, and no
     * statement can run from a constructor.
     */
    @Autowired
    protected NamedParameterJdbcTemplate jdbcTemplate;

    protected abstract String metadataQuery();

    protected abstract String metadataLocked();

    protected abstract String metadataLock();

    protected abstract String getVariableChanges();

    protected abstract String lockVariables();

    protected abstract String lockVariableChanges();

    protected abstract String resetNullCheckedStamps();

    protected abstract String pendingVariableChanges();

    protected abstract String pendingVariableRegistrations();

    public List<Metadata> getMetadata(int groupId) {
        // Only the checked stamp is read from each row; a null column gives a null stamp, which
        // collectAndProcess keeps out of processing.
        return jdbcTemplate.query(metadataQuery(), Collections.singletonMap("groupId", groupId), (rs, rowNum) -> {
            Timestamp lastChecked = rs.getTimestamp("last_checked_utc_stamp");
            return new Metadata(groupId, lastChecked == null ? null : lastChecked.toInstant());
        });
    }

    public int countLockedMetadata() {
        return count(metadataLocked(), Collections.emptyMap());
    }

    public void lockMetadata(String variableName, Instant lockDue) {
        Map<String, Object> params = new HashMap<>();
        params.put("variableName", variableName);
        // lockDue must not be null, since Timestamp.from needs an instant.
        params.put("lockDue", Timestamp.from(lockDue));
        jdbcTemplate.update(metadataLock(), params);
    }

    public int countVariableChanges(VariableChangeStatus currentStatus) {
        return count(getVariableChanges(), Collections.singletonMap("currentStatus", currentStatus.name()));
    }

    /**
     * Locks the variables having changes in the current status, then sets those changes to LOCKED at the stamp.
     */
    @Transactional
    public void lockVariablesAndChanges(VariableChangeStatus currentStatus, Instant atStamp) {
        Map<String, Object> params = new HashMap<>();
        // One map serves both statements, so both see the same flag, target status, current status
        // and stamp.
        params.put("locked", LOCKED);
        params.put("status", VariableChangeStatus.LOCKED.name());
        params.put("currentStatus", currentStatus.name());
        params.put("atStamp", Timestamp.from(atStamp));
        // Variables are locked first, while their changes still carry the current status both
        // statements are given; the transaction keeps the two updates together.
        jdbcTemplate.update(lockVariables(), params);
        jdbcTemplate.update(lockVariableChanges(), params);
    }

    public void resetNullCheckedStamps(Instant atStamp) {
        jdbcTemplate.update(resetNullCheckedStamps(), Collections.singletonMap("atStamp", Timestamp.from(atStamp)));
    }

    public int countPendingVariableChanges() {
        return count(pendingVariableChanges(), Collections.emptyMap());
    }

    public int countPendingVariableRegistrations() {
        return count(pendingVariableRegistrations(), Collections.emptyMap());
    }

    private int count(String query, Map<String, ?> params) {
        // The statement must return exactly one row with one column, as queryForObject requires.
        return jdbcTemplate.queryForObject(query, params, Integer.class);
    }
}
