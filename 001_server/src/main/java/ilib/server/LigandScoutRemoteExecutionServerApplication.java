/*
 * Starts the Spring Boot server with scheduling and transaction management switched on, so
 * @Scheduled methods fire on their timers and @Transactional methods run inside transactions.
 */
package ilib.server;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.transaction.annotation.EnableTransactionManagement;

/**
 * Submit screening jobs to the Sun Grid Engine by using the command-line tool of
 * LigandScout.
 */
@SpringBootApplication
@EnableScheduling
@EnableTransactionManagement
public class LigandScoutRemoteExecutionServerApplication {

    /**
     * The listener is registered before run() so that it is already attached when the startup
     * events are published.
     */
    public static void main(String[] args) throws NoSuchAlgorithmException, FileNotFoundException, IOException {
        SpringApplication application = new SpringApplication(LigandScoutRemoteExecutionServerApplication.class);
        application.addListeners(new LoggingDirectoryInitializationListener());
        application.run(args);
    }

}
