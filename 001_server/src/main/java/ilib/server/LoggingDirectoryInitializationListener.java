package ilib.server;

import java.io.File;

import org.springframework.boot.context.event.ApplicationEnvironmentPreparedEvent;
import org.springframework.context.ApplicationListener;
import org.springframework.core.Ordered;

/**
 * Creates the log directory that the setting logging.path names, once the settings are read and
 * before the logging system opens its files there.
 */
public class LoggingDirectoryInitializationListener implements ApplicationListener<ApplicationEnvironmentPreparedEvent>, Ordered {

	@Override
	public void onApplicationEvent(ApplicationEnvironmentPreparedEvent event) {
		// A missing or empty logging.path leaves the file system untouched; mkdirs also creates
		// parents, and its false result when the directory exists is ignored.
		String loggingPath = event.getEnvironment().getProperty("logging.path");
		if (loggingPath != null && !loggingPath.isEmpty()) {
			new File(loggingPath).mkdirs();
		}
	}

	/**
	 * Runs before Spring Boot's LoggingApplicationListener.
	 */
	@Override
	public int getOrder() {
		return Ordered.HIGHEST_PRECEDENCE;
	}
}
