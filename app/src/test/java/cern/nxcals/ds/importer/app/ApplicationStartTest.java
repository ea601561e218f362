/*
 * Starts the whole application on an in-memory database with two groups, one on a cron firing
 * every second and one not expected to fire during the test. It stops the context and checks from
 * the captured log that both groups were scheduled, that only the frequent group keeps running
 * after the stop, and that its pool threads are not daemons. After closing the context, it waits
 * until those pool threads are gone and the task scheduler's executor has terminated.
 */
package cern.nxcals.ds.importer.app;

import static org.assertj.core.api.Assertions.assertThat;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Timestamp;
import java.time.Instant;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.scheduling.concurrent.ThreadPoolTaskScheduler;

@ExtendWith(OutputCaptureExtension.class)
class ApplicationStartTest {

    @Test
    void programSchedulesEveryGroupOnItsCronKeepsRunningAndEndsItsPoolsOnShutdown(CapturedOutput output)
            throws InterruptedException {
        // as TimToNxcalsApplication.main: the context is stopped once started
        ConfigurableApplicationContext context = new SpringApplicationBuilder(TimToNxcalsApplication.class).run(
                "--spring.datasource.url=jdbc:h2:mem:start;MODE=Oracle;NON_KEYWORDS=VALUE;DB_CLOSE_DELAY=-1",
                "--spring.sql.init.mode=always",
                "--spring.sql.init.schema-locations=file:../stubs/tim-db/schema.sql",
                "--producer.transfer.group[0].group-id=7",
                "--producer.transfer.group[0].scheduled-at-cron=* * * * * *",
                "--producer.transfer.group[1].group-id=8",
                "--producer.transfer.group[1].scheduled-at-cron=0 0 0 1 1 *");
        // Seeds one registered variable checked an hour ago, so the cycles have a row to read.
        JdbcTemplate jdbc = context.getBean(JdbcTemplate.class);
        jdbc.update("insert into meta_variables (pointid, timtag, sysname, subsname, variable_status)"
                + " values (1, 'A', 'SYS', 'SUB', 'REGISTERED_ENTITY')");
        jdbc.update("insert into nxcals_transfer_var_statuses (pointid, last_checked_utc_stamp) values (1, ?)",
                Timestamp.from(Instant.now().minusSeconds(3600)));
        context.stop();

        assertThat(output).contains("First data processing for group 7 scheduled at",
                "First data processing for group 8 scheduled at", "Scheduling work for 7 group",
                "Scheduling work for 8 group");
        // Marks where the log stood at the stop; splitting the later text on the group 7 summary
        // into more than two parts means that summary appeared at least twice after the stop.
        int stoppedAt = output.length();
        // still running after the stop: group 7 runs every second
        assertTrue(await(() -> output.toString().substring(stoppedAt).split("Group 7: 0 pending").length > 2));
        assertThat(output.toString()).doesNotContain("Group 8:");
        // Group 7's pool threads have started, and none is a daemon, matching the thread factory's
        // setting.
        assertThat(poolThreads()).isNotEmpty().noneMatch(Thread::isDaemon);
        ThreadPoolTaskScheduler scheduler = context.getBean(ThreadPoolTaskScheduler.class);

        context.close();

        // Closing must end the pool threads and the scheduler's executor within the wait.
        assertTrue(await(() -> poolThreads().isEmpty() && scheduler.getScheduledThreadPoolExecutor().isTerminated()));
    }

    private static Set<Thread> poolThreads() {
        Set<Thread> threads = Thread.getAllStackTraces().keySet();
        // Keeps only live threads of group 7's pool.
        threads.removeIf(thread -> !thread.getName().startsWith("producer-group-7-") || !thread.isAlive());
        return threads;
    }

    private static boolean await(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 100 times, 100 ms apart, so about 10 seconds at most, then checks once more
        // for the result.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
        return condition.getAsBoolean();
    }
}
