/*
 * Binds one group's id and the cron expression that schedules its cycles.
 */
package cern.nxcals.ds.importer.producer.scheduler;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
public class SchedulerConfig {

    private int groupId;
    private String scheduledAtCron;
}
