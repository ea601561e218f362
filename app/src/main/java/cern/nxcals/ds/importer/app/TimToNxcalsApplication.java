/*
 * Starts a Spring Boot application that scans the app, consumer, producer and common packages and
 * enables scheduled tasks. It also writes its process id to a file. Once run returns, it stops the
 * context's lifecycle components.
 */
package cern.nxcals.ds.importer.app;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.context.ApplicationPidFileWriter;
import org.springframework.context.ApplicationListener;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.scheduling.annotation.EnableScheduling;

@SpringBootApplication
@EnableScheduling
@ComponentScan(basePackages = { "cern.nxcals.ds.importer.app", "cern.nxcals.ds.importer.consumer",
        "cern.nxcals.ds.importer.producer", "cern.nxcals.ds.importer.common" })
public class TimToNxcalsApplication {

	public static void main(String[] args) {
		SpringApplication app = new SpringApplication(TimToNxcalsApplication.class);
		app.addListeners(
                new ApplicationPidFileWriter());
        app.run(args).stop();
	}
}
