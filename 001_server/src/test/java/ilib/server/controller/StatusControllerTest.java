/*
 * Requires /status/queue to answer with digits, a slash and a total equal to the CPUs this JVM
 * sees, such as 5/8 on an eight-CPU machine.
 */
package ilib.server.controller;

import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import ilib.server.ServerTestBase;

import org.junit.Test;

public class StatusControllerTest extends ServerTestBase {

	@Test
	public void queueUsageOfTheSlurmPartition() throws Exception {
		int cpus = Runtime.getRuntime().availableProcessors();
		String usage = mockMvc.perform(get("/status/queue")).andExpect(status().isOk()).andReturn().getResponse().getContentAsString();
		assertTrue(usage, usage.matches("[0-9]+/" + cpus));
	}
}
