/*
 * Exercises full transfer cycles on an in-memory database loaded with the stub schema, with the
 * publisher spied so each published record can be read back. Helpers insert variables with their
 * status rows and values, storing each value's tag time as Paris local time and its server time in
 * UTC. The tests check which values are published, the record fields, the stored last logged and
 * checked stamps, registration, audit rows, locks on changes and on failed variables, and a
 * variable with no checked stamp. Where the cycle test is parameterized, it runs with both
 * producers.
 */
package cern.nxcals.ds.importer.app;

import static org.assertj.core.api.Assertions.assertThat;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.mockito.ArgumentMatchers.argThat;
import static org.mockito.Mockito.doThrow;

import cern.cmw.datax.ImmutableData;
import cern.nxcals.ds.importer.producer.DataProducer;
import cern.nxcals.ds.importer.producer.ParallelDataProducer;
import cern.nxcals.ds.importer.producer.SequentialDataProducer;
import cern.nxcals.ds.importer.stub.RecordPublisher;

import java.sql.Timestamp;
import java.time.Instant;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;
import org.mockito.Mockito;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.mock.mockito.SpyBean;
import org.springframework.jdbc.BadSqlGrammarException;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Each test class uses its own named in-memory database in Oracle mode, kept for the JVM's life by
 * DB_CLOSE_DELAY=-1, with the schema loaded at startup.
 */
@SpringBootTest(properties = {
        "spring.datasource.url=jdbc:h2:mem:cycle;MODE=Oracle;NON_KEYWORDS=VALUE;DB_CLOSE_DELAY=-1",
        "spring.sql.init.mode=always",
        "spring.sql.init.schema-locations=file:../stubs/tim-db/schema.sql",
        "producer.transfer.group[0].group-id=1",
        "producer.transfer.group[0].scheduled-at-cron=0 0 0 1 1 *" })
class TransferCycleTest {
    // TimBatchDAO reads tagtime as Europe/Paris local time
    private static final ZoneId PARIS = ZoneId.of("Europe/Paris");
    // Instants on either side of the Paris daylight-saving change, to check that a stored local
    // tag time converts back to the same UTC stamp.
    private static final Instant WINTER = Instant.parse("2026-01-15T12:00:00Z");
    private static final Instant SUMMER = Instant.parse("2026-07-15T12:00:00Z");
    // Checked stamp an hour back, truncated to whole seconds so that stored timestamps compare
    // equal to it.
    private static final Instant C1 = Instant.now().minus(1, ChronoUnit.HOURS).truncatedTo(ChronoUnit.SECONDS);
    // A minute earlier, a second checked stamp, so the audit rows show each variable's own batch
    // start.
    private static final Instant C2 = C1.minusSeconds(60);

    @Autowired
    private JdbcTemplate jdbc;
    @Autowired
    private ParallelDataProducer parallelProducer;
    @Autowired
    private SequentialDataProducer sequentialProducer;
    // The spy wraps the real publisher, so calls go through while records() reads each argument.
    @SpyBean
    private RecordPublisher publisher;

    @BeforeEach
    void clearDatabase() {
        // The database persists across tests, so every table is emptied first.
        for (String table : List.of("meta_variables", "nxcals_transfer_var_statuses", "meta_variables_name_stamps",
                "shorttermlog", "variable_changes", "audit_nxcals_var_transfers")) {
            jdbc.update("delete from " + table);
        }
    }

    @ParameterizedTest
    @ValueSource(booleans = { false, true })
    void cycleTransfersValuesAndRecordsTheTransfer(boolean sequential) {
        // A is checked at C1: its value before C1 is outside the batch, so only 2.0 and 2.5 are
        // sent.
        variable(1, "A", "REGISTERED_ENTITY", C1, null, 0, 0, null, null);
        value(1, "Double", "1.5", C1.minusSeconds(5));
        value(1, "Double", "2.0", C1.plusSeconds(1));
        value(1, "Double", "2.5", C1.plusSeconds(2));
        // B is NEW: the expected output has no record for its x value, while 7 and 8 are sent and
        // B becomes registered.
        variable(2, "B", "NEW", C2, null, 0, 0, null, null);
        value(2, "Integer", "7", C2.plusSeconds(1));
        value(2, "Integer", "x", C2.plusSeconds(2));
        value(2, "Integer", "8", C2.plusSeconds(3));
        // C was renamed from C_OLD to C_NEW at C1 + 2 s, so the value at +1 s goes out as C_OLD
        // and the one at +3 s as C_NEW; this gives two audit rows, and the status ends at 2.
        variable(3, "C_NEW", "REGISTERED_ENTITY", C1, null, 0, 0, null, null);
        jdbc.update("insert into meta_variables_name_stamps values (3, 'C_OLD', ?)", ts(C1.minus(1, ChronoUnit.DAYS)));
        jdbc.update("insert into meta_variables_name_stamps values (3, 'C_NEW', ?)", ts(C1.plusSeconds(2)));
        value(3, "Integer", "1", C1.plusSeconds(1));
        value(3, "Integer", "2", C1.plusSeconds(3));
        // A pending change on A, which the cycle must lock together with A.
        jdbc.update("insert into variable_changes (old_name, status) values ('A', 'NEW')");
        // logged on both sides of a daylight-saving change
        variable(4, "D", "REGISTERED_ENTITY", WINTER.minusSeconds(1), null, 0, 0, null, null);
        // D's stored tag times fall in winter and summer time; the published stamps must still be
        // the exact UTC instants.
        value(4, "Integer", "1", WINTER);
        value(4, "Integer", "2", SUMMER);

        (sequential ? sequentialProducer : parallelProducer).collectAndProcess(1);

        // Order is not checked, since the parallel producer runs rows concurrently.
        assertThat(published()).containsExactlyInAnyOrder("A=2.0", "A=2.5", "B=7", "B=8", "C_OLD=1", "C_NEW=2", "D=1", "D=2");
        ImmutableData record = records().stream().filter(r -> r.getEntry("value").get().equals(2.5)).findFirst().get();
        assertEquals("SYS SUB", record.getEntry("system_subsystem").get());
        // Epoch seconds times 10^9, as C1 + 2 s has no sub-second part.
        assertEquals(C1.plusSeconds(2).getEpochSecond() * 1_000_000_000L, record.getEntry("timestamp").get());
        assertEquals("0", record.getEntry("status").get());
        assertThat(records().stream().filter(r -> r.getEntry("variable_name").get().equals("D"))
                .map(r -> r.getEntry("timestamp").get()))
                .containsExactly(WINTER.getEpochSecond() * 1_000_000_000L, SUMMER.getEpochSecond() * 1_000_000_000L);

        Timestamp to = jdbc.queryForObject("select last_checked_utc_stamp from nxcals_transfer_var_statuses where pointid = 1",
                Timestamp.class);
        // The checked stamp is this cycle's end, so it is later than C1.
        assertThat(to.toInstant()).isAfter(C1);
        // One distinct checked stamp shows that every row got the same cycle end.
        assertEquals(1, jdbc.queryForObject("select count(distinct last_checked_utc_stamp) from nxcals_transfer_var_statuses",
                Integer.class));
        assertStatus(1, "2.5", C1.plusSeconds(2));
        assertStatus(2, "8", C2.plusSeconds(3));
        assertStatus(3, "2", C1.plusSeconds(3));
        assertStatus(4, "2", SUMMER);
        assertEquals("REGISTERED_ENTITY", jdbc.queryForObject("select variable_status from meta_variables where pointid = 2",
                String.class));
        // Audit rows of this cycle are matched by session id, which is the cycle end in
        // milliseconds, and by that end as last checked stamp; each row gives the value count and
        // the batch start.
        assertThat(jdbc.queryForList("select pointid, no_recs_logged, first_checked_utc_stamp from audit_nxcals_var_transfers"
                + " where audit_session_id = ? and last_checked_utc_stamp = ?", to.getTime(), to).stream()
                .map(row -> row.get("pointid") + ":" + row.get("no_recs_logged") + "@" + row.get("first_checked_utc_stamp")))
                .containsExactlyInAnyOrder("1:2@" + ts(C1), "2:2@" + ts(C2), "3:1@" + ts(C1), "3:1@" + ts(C1),
                        "4:2@" + ts(WINTER.minusSeconds(1)));

        // The pending change locked variable A and moved the change to LOCKED at C1.
        assertEquals("Y", jdbc.queryForObject("select locked from meta_variables where pointid = 1", String.class));
        Map<String, Object> change = jdbc.queryForMap("select status, status_at_utc from variable_changes");
        assertEquals("LOCKED", change.get("status"));
        assertEquals(ts(C1), change.get("status_at_utc"));
    }

    @Test
    void deadbandFilterKeepsOnlyValuesLeavingTheDeadband() {
        Instant logged = C1.minusSeconds(10);
        // ABS: a band of 1 around 10.0 drops 10.5 and 11.0 (not strictly beyond) and keeps 11.2;
        // around 11.2 it drops 11.9 and keeps 12.5.
        variable(10, "ABS", "REGISTERED_ENTITY", C1, "ABSOLUTE", 0, 1.0, logged, "10.0");
        values(10, "Double", "10.5", "11.0", "11.2", "11.9", "12.5");
        // REL: 10% of 100 drops 105 and keeps 111; 10% of 111 drops 120 and keeps 125.
        variable(11, "REL", "REGISTERED_ENTITY", C1, "RELATIVE", 0, 0.1, logged, "100");
        values(11, "Double", "105", "111", "120", "125");
        // TIME: the value band of 100 never trips, so only the 60 s time band keeps values, at +60
        // s and +120 s.
        variable(12, "TIME", "REGISTERED_ENTITY", C1, "ABSOLUTE", 60_000, 100, C1, "0");
        value(12, "Double", "1", C1.plusSeconds(10));
        value(12, "Double", "2", C1.plusSeconds(60));
        value(12, "Double", "3", C1.plusSeconds(100));
        value(12, "Double", "4", C1.plusSeconds(120));
        // TEXT: strings ignore the bands and are kept only on a change from the reference.
        variable(13, "TEXT", "REGISTERED_ENTITY", C1, "ABSOLUTE", 0, 1, logged, "on");
        values(13, "String", "on", "off", "off", "on");
        // NONE: no deadband type, so all three equal values are sent.
        variable(14, "NONE", "REGISTERED_ENTITY", C1, null, 0, 0, null, null);
        values(14, "Double", "1", "1", "1");
        // FIRST: no last logged value, so 5 is kept and becomes the reference that drops 5.5.
        variable(15, "FIRST", "REGISTERED_ENTITY", C1, "ABSOLUTE", 0, 1, logged, null);
        values(15, "Double", "5", "5.5");
        // QUIET: 11 and 12 are within 5 of 10.0, so nothing is kept and the variable stays NEW.
        variable(16, "QUIET", "NEW", C1, "ABSOLUTE", 0, 5, logged, "10.0");
        values(16, "Double", "11", "12");

        sequentialProducer.collectAndProcess(1);

        assertThat(published()).containsExactlyInAnyOrder("ABS=11.2", "ABS=12.5", "REL=111.0", "REL=125.0",
                "TIME=2.0", "TIME=4.0", "TEXT=off", "TEXT=on", "NONE=1.0", "NONE=1.0", "NONE=1.0", "FIRST=5.0");
        // nothing published: the last logged stamp and value and the status are kept, the transfer is recorded
        assertStatus(16, "10.0", logged);
        assertEquals("NEW", jdbc.queryForObject("select variable_status from meta_variables where pointid = 16", String.class));
        assertEquals(0, jdbc.queryForObject("select no_recs_logged from audit_nxcals_var_transfers where pointid = 16",
                Integer.class));
        assertThat(jdbc.queryForObject("select last_checked_utc_stamp from nxcals_transfer_var_statuses where pointid = 16",
                Timestamp.class).toInstant()).isAfter(C1);
    }

    @ParameterizedTest
    @ValueSource(booleans = { false, true })
    void variableWhosePublishingFailsIsLockedAndNotUpdated(boolean sequential) {
        // Only B's records fail, so A must transfer normally with either producer.
        doThrow(new IllegalStateException("logging service down")).when(publisher)
                .publish(argThat(r -> "B".equals(r.getEntry("variable_name").get())));
        variable(1, "A", "REGISTERED_ENTITY", C1, null, 0, 0, null, null);
        values(1, "Double", "1", "2");
        variable(2, "B", "REGISTERED_ENTITY", C1, null, 0, 0, null, null);
        values(2, "Double", "3");

        (sequential ? sequentialProducer : parallelProducer).collectAndProcess(1);

        Map<String, Object> a = jdbc.queryForMap("select * from nxcals_transfer_var_statuses where pointid = 1");
        Map<String, Object> b = jdbc.queryForMap("select * from nxcals_transfer_var_statuses where pointid = 2");
        assertStatus(1, "2.0", C1.plusSeconds(2));
        assertThat(a.get("locked_due")).isNull();
        // B's lock due is the cycle end, which A received as its checked stamp.
        assertEquals(a.get("last_checked_utc_stamp"), b.get("locked_due"));
        // B keeps its old checked stamp, and it gets no audit row.
        assertEquals(ts(C1), b.get("last_checked_utc_stamp"));
        assertThat(b.get("last_logged_utc_stamp")).isNull();
        assertEquals(List.of(1L), jdbc.queryForList("select pointid from audit_nxcals_var_transfers", Long.class));
    }

    @Test
    void variableWithoutCheckedStampIsNotTransferredAndItsStampResetAfterTheOthers() {
        variable(1, "A", "REGISTERED_ENTITY", C1, null, 0, 0, null, null);
        values(1, "Double", "1");
        // N has no checked stamp, so it is kept out of processing.
        variable(2, "N", "REGISTERED_ENTITY", null, null, 0, 0, null, null);
        values(2, "Double", "2");

        // H2 rejects the given RESET_NULL_CHECKED_STAMPS statement (ambiguous pointid)
        assertThrows(BadSqlGrammarException.class, () -> sequentialProducer.collectAndProcess(1));

        // A was still transferred, since the reset runs only after processing.
        assertThat(published()).containsExactly("A=1.0");
        assertStatus(1, "1.0", C1.plusSeconds(1));
    }

    private void variable(long id, String name, String status, Instant checked, String deadbandType, long timeDeadband,
                          double valueDeadband, Instant lastLogged, String lastValue) {
        // Deadband settings go to meta_variables, and the logged and checked stamps go to the
        // status row; null stamps are stored as null.
        jdbc.update("insert into meta_variables (pointid, timtag, sysname, subsname, valdbtype, logtimedb, logvaldb,"
                + " variable_status) values (?, ?, 'SYS', 'SUB', ?, ?, ?, ?)", id, name, deadbandType, timeDeadband,
                valueDeadband, status);
        jdbc.update("insert into nxcals_transfer_var_statuses (pointid, last_logged_utc_stamp, last_logged_value,"
                + " last_checked_utc_stamp) values (?, ?, ?, ?)", id, ts(lastLogged), lastValue, ts(checked));
    }

    /** Values logged one second apart after C1. */
    private void values(long id, String type, String... values) {
        for (int i = 0; i < values.length; i++) {
            // i + 1 puts the first value at C1 + 1 s, so each value falls in a batch starting at
            // C1.
            value(id, type, values[i], C1.plusSeconds(i + 1));
        }
    }

    private void value(long id, String type, String value, Instant stamp) {
        // tagtime holds Paris wall time: the UTC millis plus the zone offset at that instant, e.g.
        // +1 h in winter and +2 h in summer; tagservertime holds the UTC instant.
        jdbc.update("insert into shorttermlog (tagid, tagtime, tagservertime, tagdatatype, tagvalue, tagstatus)"
                + " values (?, ?, ?, ?, ?, 0)", id,
                new Timestamp(stamp.toEpochMilli() + PARIS.getRules().getOffset(stamp).getTotalSeconds() * 1000L),
                ts(stamp), type, value);
    }

    // Compares the stored last logged value text and stamp with the expected ones.
    private void assertStatus(long id, String lastValue, Instant lastStamp) {
        Map<String, Object> status = jdbc.queryForMap("select * from nxcals_transfer_var_statuses where pointid = ?", id);
        assertEquals(lastValue, status.get("last_logged_value"));
        assertEquals(ts(lastStamp), status.get("last_logged_utc_stamp"));
    }

    private List<ImmutableData> records() {
        // Every invocation on the spy is taken as a publish call whose first argument is the
        // record.
        return Mockito.mockingDetails(publisher).getInvocations().stream()
                .map(invocation -> (ImmutableData) invocation.getArgument(0))
                .collect(Collectors.toList());
    }

    private List<String> published() {
        return records().stream()
                .map(r -> r.getEntry("variable_name").get() + "=" + r.getEntry("value").get())
                .collect(Collectors.toList());
    }

    private static Timestamp ts(Instant instant) {
        // Null passes through, for variables with no stamp.
        return instant == null ? null : Timestamp.from(instant);
    }
}
