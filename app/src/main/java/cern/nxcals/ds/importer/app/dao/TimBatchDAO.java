/*
 * Reads transfer batches from the short-term log tables and supplies the update and audit SQL that
 * the base DAO runs. getBatchFor first loads each point's name history for the same window, then
 * hands the ordered data query and a DataMapper to the base class. DataMapper groups rows by point
 * and builds one VariableData per point. When a point was renamed, it splits that point's values
 * by the name valid at each value's time. VariableNameStampMapper is stateless and shared, while a
 * DataMapper is made per call because it holds that call's name history.
 */
package cern.nxcals.ds.importer.app.dao;

import avro.shaded.com.google.common.collect.ImmutableMap;

import cern.nxcals.ds.importer.common.model.DeadbandType;
import cern.nxcals.ds.importer.common.model.VariableStatus;
import cern.nxcals.ds.importer.producer.dao.BaseBatchDAO;
import cern.nxcals.ds.importer.producer.dao.BatchDAO;
import cern.nxcals.ds.importer.producer.dao.VariableDataFilter;
import cern.nxcals.ds.importer.producer.model.Metadata;
import cern.nxcals.ds.importer.producer.model.VariableData;
import cern.nxcals.ds.importer.producer.model.VariableValue;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.OffsetTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.NavigableSet;
import java.util.TreeSet;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component
public class TimBatchDAO extends BaseBatchDAO {
    private static final Logger log = LoggerFactory.getLogger(TimBatchDAO.class);
    private static final VariableNameStampMapper VARIABLE_NAME_STAMPS_MAPPER = new VariableNameStampMapper();
    private static final String TAG_DATATYPE_COLUMN = "tagdatatype";

    /**
     * Selects values whose server time lies in the window (from, to] for variables whose last
     * checked stamp equals the batch's, skipping rows with no time or value. Ascending tagtime
     * order means each point's values are appended in time order.
     */
    private static final String DATA_QUERY = 
            "select d.tagid tagid, v.timtag tagname, d.tagtime tagtime, d.tagdatatype tagdatatype, v.sysname sysname, v.subsname subsname, "
         + "     v.valdbtype deadband_type, v.logtimedb time_deadband, v.logvaldb value_deadband, v.variable_status, "
            + "     v.last_logged_utc_stamp last_logged_stamp, v.last_logged_value last_logged_value, d.tagvalue value, "
            + "     d.tagstatus tagstatus from shorttermlog d "
         + " join v_nxcals_transfer_variables v on v.pointid = d.tagid"
         + " where v.last_checked_utc_stamp = :checked "
            + "  and d.tagservertime > :from "
            + "  and d.tagservertime <= :to "
         + "  and d.tagtime is not null "
         + "  and d.tagvalue is not null "
         + "  order by d.tagtime ASC";

    /**
     * Loads the name and valid-from history of every point that has rows in the same window, with
     * the same parameters as DATA_QUERY.
     */
    private static final String VARIABLE_NAME_STAMPS_QUERY = 
            "select mvns.pointid, mvns.timtag, mvns.valid_from "
          + "  from meta_variables_name_stamps mvns "
          + "  where mvns.pointid in "
          + "  ("
          + "     select v.pointid from v_nxcals_transfer_variables v "
          + "      join shorttermlog d on d.tagid = mvns.pointid "
          + "      where v.last_checked_utc_stamp = :checked "
          + "        and d.tagservertime > :from "
          + "        and d.tagservertime <= :to "
          + "        and d.tagtime is not null "
          + "        and d.tagvalue is not null "
          + ")";

    /**
     * Writes a point's new last logged stamp, last checked stamp and last logged value. The
     * checked stamp written here is what DATA_QUERY later matches against, so it decides which
     * batch group the point falls into next.
     */
    private static final String DATA_STAMPS_AND_VALUE_UPDATE = 
            "update nxcals_transfer_var_statuses "
                    + " set last_logged_utc_stamp = :lastLoggedStamp, "
                    + "      last_checked_utc_stamp = :lastCheckedStamp, "
                    + "      last_logged_value = :lastLoggedValue "
                    + "where pointid = :variableId ";

    private static final String VARIABLE_STATUS_UPDATE = "update meta_variables  set variable_status = :status where pointid = :variableId ";
    
    /**
     * Records one audit row per point and session with the checked window and the number of
     * records logged.
     */
    private static final String CREATE_AUDIT_DATA = "insert into audit_nxcals_var_transfers (pointid, audit_session_id, first_checked_utc_stamp, last_logged_utc_stamp,"
            + "                                      last_checked_utc_stamp, no_recs_logged) "
            + "   values (:variableId, :sessionId, :firstChecked, :lastLogged, :lastChecked, :noRecords) ";
    
    @Autowired()
    public TimBatchDAO(NamedParameterJdbcTemplate jdbcTemplate, VariableDataFilter dataFilter) {
        super(jdbcTemplate, dataFilter);
    }

    @Override
    protected String variableStatusUpdateQuery() {
        return VARIABLE_STATUS_UPDATE;
    }

    @Override
    protected String createAuditDataQuery() {
        return CREATE_AUDIT_DATA;
    }

    @Override
    protected String dataStampsUpdateQuery() {
        return DATA_STAMPS_AND_VALUE_UPDATE;
    }

    @Override
    public BatchDAO.Batch getBatchFor(Metadata md, Instant from, Instant to) {
        Map<String, Object> params = new ImmutableMap.Builder<String, Object>()
                .put("groupId", md.getGroupId())
                .put("from", Timestamp.from(from))
                .put("to", Timestamp.from(to))
                .put("checked", Timestamp.from(md.getLastCheckedUtcStamp()))
                .build();
        
        // Runs before the data query because DataMapper needs this history to split renamed
        // points. A point with no history is absent from the map.
        Map<Long, NavigableSet<VariableNameStamp>> variableNameStamps = jdbcTemplate.query(VARIABLE_NAME_STAMPS_QUERY, params, VARIABLE_NAME_STAMPS_MAPPER);

        return super.getBatchFor(md, from, to, DATA_QUERY, params, new DataMapper(variableNameStamps));
    }

    @Override
    @Transactional(readOnly = true)
    public BatchDAO.Batch getBatchFor(Metadata md, Instant checkedTo, Instant from, Instant to) {
        throw new RuntimeException("Not implemented!");
    }
    
    private static class DataMapper implements ResultSetExtractor<Collection<VariableData>> {
        private final Map<Long, NavigableSet<VariableNameStamp>> variableNameStamps;

        public DataMapper(Map<Long, NavigableSet<VariableNameStamp>> variableNameStamps) {
            this.variableNameStamps = variableNameStamps;
        }

        @Override
        public Collection<VariableData> extractData(ResultSet rs) throws SQLException {
            // Maps each point id to its builder, made from the point's first successfully
            // converted row, and to the list of its values.
            Map<Long, Pair<VariableData.VariableDataBuilder, List<VariableValue>>> data = new HashMap<>();
            while (rs.next()) {
                long variableId = rs.getLong("tagid");
                String dbValue = rs.getString("value");
                // A null tagstatus reads as 0, giving status "0".
                String status = String.valueOf(rs.getInt("tagstatus"));
                // A value that cannot be parsed for its declared type is logged and its row
                // dropped. Because conversion runs before computeIfAbsent, such a row never
                // creates an entry. A NumberFormatException from the last logged value inside
                // createTuple likewise drops the row without creating an entry.
                try {
                    Object value = ValueConverter.convert(dbValue, rs.getString(TAG_DATATYPE_COLUMN));
                    data.computeIfAbsent(variableId, k -> createTuple(rs)).getRight().add(new VariableValue(value, getTagTimeInUTC(rs), status));
                } catch (NumberFormatException e) {
                    log.error("Exception converting database value {} to type {}", dbValue, rs.getString(TAG_DATATYPE_COLUMN));
                }
            }

            // Each point contributes one or more VariableData. The order between points follows
            // the HashMap and is not defined.
            return data.entrySet().stream()
                    .flatMap(e -> getVariableData(e.getKey(), variableNameStamps.get(e.getKey()), e.getValue().getLeft(), e.getValue().getRight()).stream())
                    .collect(Collectors.toList());
        }

        /**
         * With no name history or a single name, the point keeps the name from its data row.
         * Otherwise each value goes to the name valid at its stamp. The one builder is reused,
         * with name and values overwritten before each build, so every result shares the other
         * fields. Example: with names A valid from 10:00 and B from 12:00, values at 11:00 and
         * 12:00 give A and B one value each, while a value at 09:00 throws.
         */
        Collection<VariableData> getVariableData(
                                                        long pointId,
                                                        NavigableSet<VariableNameStamp> variableNameStamps,
                                                        VariableData.VariableDataBuilder builder,
                                                        List<VariableValue> values) {
            if (variableNameStamps == null || variableNameStamps.size() == 1) {
                return Collections.singletonList(builder.values(values).build());
            }

            List<VariableData> variableData = new ArrayList<>();
            Map<String, List<VariableValue>> valuesByVariableName = new HashMap<>();
            for (VariableValue value : values) {
                VariableNameStamp varName = getVariableNameForInstant(variableNameStamps, value.getStamp());
                // A value older than the earliest valid-from has no name, so extraction fails for
                // the whole result set.
                if (varName == null) {
                    String msg = String.format("Could not find variable name for pointid %d at %s", pointId, value.getStamp());
                    log.error(msg);
                    throw new RuntimeException(msg);
                }
                valuesByVariableName.computeIfAbsent(varName.getName(), t -> new ArrayList<>()).add(value);
            }

            for (Map.Entry<String, List<VariableValue>> entry : valuesByVariableName.entrySet()) {
                variableData.add(builder.name(entry.getKey()).values(entry.getValue()).build());
            }

            return variableData;
        }

        /**
         * Scans in the set's iteration order, keeping the last stamp whose valid-from is at or
         * before the given instant and stopping at the first one after it. It yields the right
         * name only when the set iterates by ascending valid-from, and returns null when the
         * instant precedes every stamp.
         */
        VariableNameStamp getVariableNameForInstant(NavigableSet<VariableNameStamp> variableNameStamps, Instant at) {
            Iterator<VariableNameStamp> it = variableNameStamps.iterator();
            VariableNameStamp found = null;
            while (it.hasNext()) {
                VariableNameStamp actual = it.next();
                if (!at.isBefore(actual.getValidFrom())) {
                    found = actual;
                    continue;
                }
                break;
            }
            return found;
        }

        /**
         * Reads the timestamp's epoch value as a UTC wall clock, looks up the Europe/Paris offset
         * for that local date-time and subtracts it, so the stored value is treated as Paris local
         * time. Example: a value reading 14:00 in July has offset +02:00, so 7,200,000 ms are
         * subtracted, giving 12:00 UTC. In January the offset is +01:00, giving 13:00. During the
         * autumn overlap, the offset before the transition is used.
         */
        private Instant getTagTimeInUTC(ResultSet rs) throws SQLException {
            LocalDateTime tagTime = LocalDateTime.ofInstant(rs.getTimestamp("tagtime").toInstant(), ZoneOffset.UTC);
            ZoneId zone = ZoneId.of("Europe/Paris");
            ZoneOffset zoneOffset = zone.getRules().getOffset(tagTime);
            OffsetTime time = OffsetTime.of(tagTime.toLocalTime(), zoneOffset);
            long millis = time.getOffset().getTotalSeconds() * 1000L;
            
            return new Timestamp(rs.getTimestamp("tagtime").getTime() - millis).toInstant();
        }

        /**
         * Builds the point's fixed fields from its first row, joining sysname and subsname with
         * one space into the group. variable_status must name a VariableStatus constant.
         * SQLException is wrapped because this runs inside the computeIfAbsent lambda, which
         * cannot throw checked exceptions.
         */
        private Pair<VariableData.VariableDataBuilder, List<VariableValue>> createTuple(ResultSet rs) {
            try {
                VariableData.VariableDataBuilder builder = VariableData.builder()
                        .variableId(rs.getLong("tagid"))
                        .name(rs.getString("tagname"))
                        .group(rs.getString("sysname") + " " + rs.getString("subsname"))
                        .status(VariableStatus.valueOf(rs.getString("variable_status")));
                String deadbandType = rs.getString("deadband_type");
                // Deadband fields, including the last logged stamp and value, are read only when a
                // deadband type is set. In that case last_logged_stamp must be non-null.
                if (!StringUtils.isEmpty(deadbandType)) {
                    builder.deadbandType(DeadbandType.valueOf(deadbandType));
                    builder.timeDeadband(rs.getLong("time_deadband"));
                    builder.valueDeadband(rs.getFloat("value_deadband"));
                    builder.lastLoggedStamp(rs.getTimestamp("last_logged_stamp").toInstant());

                    String dbLastLoggedValue = rs.getString("last_logged_value");
                    // A null last logged value stays null instead of going through the converter.
                    Object lastLoggedValue = dbLastLoggedValue == null ? null : ValueConverter.convert(dbLastLoggedValue, rs.getString(TAG_DATATYPE_COLUMN));
                    builder.lastLoggedValue(lastLoggedValue);
                }
                // The value list starts empty and only grows by appends in extractData.
                return Pair.of(builder, new LinkedList<>());
            } catch (SQLException e) {
                throw new IllegalStateException(e.getMessage(), e);
            }
        }
    }
    
    /**
     * Groups name-history rows by point id into sorted sets. getVariableNameForInstant walks these
     * sets in order, and entries that compare equal keep only the first.
     */
    private static class VariableNameStampMapper implements ResultSetExtractor<Map<Long, NavigableSet<VariableNameStamp>>> {

        @Override
        public Map<Long, NavigableSet<VariableNameStamp>> extractData(ResultSet rs) throws SQLException {
            Map<Long, NavigableSet<VariableNameStamp>> variableNameStamps = new HashMap<>();
            while (rs.next()) {
                Long id = rs.getLong("pointid");
                VariableNameStamp varNameStamp = VariableNameStamp.builder()
                        .tagid(id)
                        .name(rs.getString("timtag"))
                        .validFrom(rs.getTimestamp("valid_from").toInstant())
                        .build();
                variableNameStamps.computeIfAbsent(id, k -> new TreeSet<>()).add(varNameStamp);
            }
            return variableNameStamps;
        }
    }

}
