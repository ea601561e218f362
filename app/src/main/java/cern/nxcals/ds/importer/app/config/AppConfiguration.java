/*
 * Declares the producer-side beans. The scheduler settings bound from properties feed both the set
 * of group ids and the size of the task scheduler's thread pool. The class also provides a
 * conversion service, a batch converter and a record publisher.
 */
package cern.nxcals.ds.importer.app.config;

import cern.nxcals.ds.importer.common.Utils;
import cern.nxcals.ds.importer.producer.DefaultBatchConverter;
import cern.nxcals.ds.importer.producer.scheduler.SchedulerConfig;
import cern.nxcals.ds.importer.stub.RecordPublisher;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.convert.ConversionService;
import org.springframework.core.convert.support.DefaultConversionService;
import org.springframework.scheduling.concurrent.ThreadPoolTaskScheduler;

@Configuration
public class AppConfiguration {

	/**
	 * Static, so Spring can create it without first instantiating this configuration class. A bean
	 * named conversionService is used by Spring for converting values.
	 */
	@Bean
	public static ConversionService conversionService() {
		return new DefaultConversionService();
	}
	
	/**
	 * The pool gets one thread per configured group, so three group configs give three threads. An
	 * empty list gives a pool size of zero, which the scheduler rejects. The pool is shut down
	 * when the context closes.
	 */
	@Bean(destroyMethod = "shutdown")
	public ThreadPoolTaskScheduler dataCheckExecutor(List<SchedulerConfig> schedulerConfigs) {
	    ThreadPoolTaskScheduler scheduler = new ThreadPoolTaskScheduler();
	    scheduler.setThreadFactory(Utils.createThreadFactory("scheduler-%d"));
	    scheduler.setPoolSize(schedulerConfigs.size());
	    scheduler.initialize();

	    return scheduler;
	}
	
	/**
	 * Properties under producer.transfer.group are bound into this initially empty list, one
	 * SchedulerConfig per entry.
	 */
	@Bean
    @ConfigurationProperties(prefix = "producer.transfer.group")
    public List<SchedulerConfig> schedulerConfigs() {
	    return new ArrayList<>();
    }
	
	/**
	 * Configs sharing a group id collapse into one entry of the set.
	 */
	@Bean
	public Set<Integer> groupIds(List<SchedulerConfig> schedulerConfigs) {
	    return schedulerConfigs.stream()
	            .map(SchedulerConfig::getGroupId)
	            .collect(Collectors.toSet());
	}
	
	@Bean
	public DefaultBatchConverter defaultBatchConverter() {
	    return new DefaultBatchConverter("system_subsystem");
	}
	
	@Bean
	public RecordPublisher recordPublisher() {
	    return new RecordPublisher();
	}
}
