/*
 * Launches the application through its real main method on a free port and checks the running
 * server over real HTTP. It checks that the log directory was created, that /status answers true
 * and that both submission-details endpoints return the configured defaults. It also checks that
 * the queue usage reads as busy slots over this machine's CPU count.
 */
package ilib.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.ServerSocket;

import org.junit.Test;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.ClassPathScanningCandidateComponentProvider;
import org.springframework.core.type.filter.AnnotationTypeFilter;
import org.springframework.web.client.RestTemplate;

/**
 * Starts the server through the main method of the application class, as the start command does,
 * with the stand-in settings and the scheduler sge.
 */
public class StartupTest {

	@Test
	public void serverStartsAndAnswers() throws Exception {
		File logDirectory = ServerTestBase.RUN.resolve("main-logs").toFile();
		int port;
		// Binding to port 0 gets a free port from the operating system; the socket is closed again
		// so the server can bind that port.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		ClassPathScanningCandidateComponentProvider scanner = new ClassPathScanningCandidateComponentProvider(false);
		scanner.addIncludeFilter(new AnnotationTypeFilter(SpringBootApplication.class));
		// Scans ilib.server for the class annotated with @SpringBootApplication and takes the
		// first match.
		Class<?> application = Class.forName(scanner.findCandidateComponents("ilib.server").iterator().next().getBeanClassName());
		// main is static, so the target is null; the cast to Object passes the array as the one
		// argument instead of spreading it as varargs.
		application.getMethod("main", String[].class).invoke(null, (Object) new String[] { "--server.port=" + port, "--logging.path=" + logDirectory, "--scheduler=sge" });

		assertTrue(logDirectory.isDirectory());
		RestTemplate restTemplate = new RestTemplate();
		String server = "http://localhost:" + port;
		assertEquals("true", restTemplate.getForObject(server + "/status", String.class));
		// An exact string comparison, so field order and defaults in the JSON must match as
		// written.
		assertEquals("{\"schedulerSlotsPerJob\":1,\"maxChunkSize\":100,\"negativePriority\":0,\"sgeOptionString\":\"\",\"iscreenCores\":1,\"iscreenMemory\":0}",
				restTemplate.getForObject(server + "/jobs/screening/submissionDetails", String.class));
		assertEquals("{\"schedulerSlotsPerJob\":1,\"maxChunkSize\":100,\"negativePriority\":0,\"sgeOptionString\":\"\"}",
				restTemplate.getForObject(server + "/jobs/confGen/submissionDetails", String.class));
		// Grid Engine's queue usage, from the qstat stand-in
		String usage = restTemplate.getForObject(server + "/status/queue", String.class);
		assertTrue(usage, usage.matches("[0-9]+/" + Runtime.getRuntime().availableProcessors()));
	}
}
