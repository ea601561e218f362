/*
 * At startup, schedules one recurring collect-and-process job per scheduler config on the
 * dataCheckExecutor pool, each driven by its config's cron expression. A property picks between
 * the sequential and parallel producer, and the chosen producer is told each group's first run
 * time before that group's job is registered. On bean destruction, the parallel producer is asked
 * to shut down every configured group.
 */
package cern.nxcals.ds.importer.app.scheduler;

import cern.nxcals.ds.importer.producer.DataProducer;
import cern.nxcals.ds.importer.producer.IDataProducer;
import cern.nxcals.ds.importer.producer.ParallelDataProducer;
import cern.nxcals.ds.importer.producer.SequentialDataProducer;
import cern.nxcals.ds.importer.producer.scheduler.SchedulerConfig;

import java.time.Instant;
import java.util.List;
import java.util.Objects;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.scheduling.concurrent.ThreadPoolTaskScheduler;
import org.springframework.scheduling.support.CronTrigger;
import org.springframework.scheduling.support.SimpleTriggerContext;
import org.springframework.stereotype.Component;

@Component
public class ScheduledTask {
    private static final Logger log = LoggerFactory.getLogger(ScheduledTask.class);

    private final ThreadPoolTaskScheduler executor;
    private final DataProducer parallelDataProducer;
    private final SequentialDataProducer sequentialDataProducer;
    /**
     * Each injected SchedulerConfig becomes one scheduled job, keyed by its group id.
     */
    private final List<SchedulerConfig> schedulerConfigs;

    /**
     * Spring injects this after the constructor but before run, so run sees the resolved flag;
     * without the property it is false and the parallel producer is used.
     */
    @Value("${producer.use.sequential.processing:false}")
    private boolean useSequentialProcessing;

    @Autowired
    public ScheduledTask(@Qualifier("dataCheckExecutor") ThreadPoolTaskScheduler executor,
                         ParallelDataProducer parallelDataProducer,
                         SequentialDataProducer sequentialDataProducer,
          List<SchedulerConfig> schedulerConfigs) {
        this.executor = Objects.requireNonNull(executor);
        this.parallelDataProducer = Objects.requireNonNull(parallelDataProducer);
        this.sequentialDataProducer = Objects.requireNonNull(sequentialDataProducer);
        this.schedulerConfigs = schedulerConfigs;
    }

    @PostConstruct
    public void run() {

        for (SchedulerConfig config : schedulerConfigs) {
            CronTrigger trigger = new CronTrigger(config.getScheduledAtCron());
            // A fresh SimpleTriggerContext has no earlier executions, so this is the next cron
            // match after now; for example, cron 0 0 2 * * * evaluated at 10:00 gives 02:00 the
            // next day.
            Instant runAt = trigger.nextExecutionTime(new SimpleTriggerContext()).toInstant();
            log.info("Using sequential data producer: {} ", useSequentialProcessing);
            IDataProducer producer = useSequentialProcessing ? sequentialDataProducer : parallelDataProducer;
            // Called before executor.schedule, so the producer knows the planned start before the
            // job can fire.
            producer.initialDataProcessingScheduled(config.getGroupId(), runAt);

            log.info("Scheduling work for {} group to start at {}", config.getGroupId(), runAt);

            // The trigger fires the job again at every cron match; an exception from one run is
            // logged here and not passed on to the scheduler.
            executor.schedule(() -> {
                try {
                    producer.collectAndProcess(config.getGroupId());
                } catch (Exception e) {
                    log.error("Error while collecting and processing data", e);
                }
            }, trigger);
        }
    }

    @PreDestroy
    public void shutdown() {
        schedulerConfigs.forEach(config -> parallelDataProducer.shutdown(config.getGroupId()));
    }

}
