/*
 * Runs conformer-generation jobs end to end on the local Slurm. It checks merged and unmerged
 * output databases, refused inputs, the progress shown for a chunk that reports only a message
 * line, and a job's cancel, restart and delete. Tests that need a chunk to stay pending occupy the
 * cluster first and release it in finally. The @After hook turns merging back on, because one test
 * switches it off on the shared settings.
 */
package ilib.server.controller;

import static org.hamcrest.Matchers.containsString;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import ilib.server.ServerTestBase;
import ilib.server.api.dto.JobStatusDTO;
import ilib.server.api.dto.confgen.ConfGenJobStatusDTO;
import ilib.server.api.dto.screening.AvailableLibrariesDTO;
import ilib.server.api.dto.screening.ScreeningDatabasePropertiesDTO;
import ilib.server.persistence.entity.ConfGenGridExecution;
import ilib.server.persistence.service.ConfgenGridExecutionService;
import ilib.server.persistence.service.ConfgenJobService;
import ilib.server.utils.PathUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

public class ConfGenControllerTest extends ServerTestBase {

	@Autowired
	private ConfgenJobService confgenJobService;

	@Autowired
	private ConfgenGridExecutionService confgenGridExecutionService;

	@Autowired
	private PathUtils pathUtils;

	@After
	public void mergeAgain() {
		settingsManager.setMergeConfGenDatabases(true);
	}

	/**
	 * Lists the databases the server offers and checks whether the name is among them.
	 */
	private boolean listed(String databaseName) throws Exception {
		AvailableLibrariesDTO libraries = read(mockMvc.perform(get("/databases")), AvailableLibrariesDTO.class);
		return libraries.getScreeningDatabasePropertiesDTOs().stream().map(ScreeningDatabasePropertiesDTO::getName).anyMatch(databaseName::equals);
	}

	@Test
	public void chunksAreMergedIntoOneDatabase() throws Exception {
		// 150 molecules in chunks of 100; the first chunk repeats the title conf0, which is dropped
		String input = molecules("conf", 150).replaceFirst("conf1\n", "conf0_eth\n");
		// 150 molecules in chunks of 100 give two chunks of 100 and 50 molecules, matching the two
		// scheduler executions asserted below.
		String jobId = submitted(submitConfgen(confgenRequest("merged_1.ldb", 100), "input.sdf", input));

		ConfGenJobStatusDTO status = awaitConfgen(jobId);
		assertTrue(status.getErrorMessage(), status.isFinished());
		assertEquals(100, status.getProgressPercent());
		assertEquals(149, status.getConfGenStatisticsDTO().getInsertedEntries());
		assertEquals(1, status.getConfGenStatisticsDTO().getRemovedDuplicates());
		assertEquals(2, status.getSchedulerExecutions().size());
		assertTrue(listed("merged_1.ldb"));
		String merged = new String(Files.readAllBytes(RUN.resolve("databases/confgen/merged_1.ldb/molecules.sdf")), StandardCharsets.UTF_8);
		// The merged file holds 149 records: 150 molecules minus the one duplicate title.
		assertEquals(149, merged.split("\\$\\$\\$\\$").length - 1);

		// Filters the user's status list on the JSON field internadId, spelled as the server
		// writes it, and expects the maxConfs value 25 passed in confgenRequest.
		mockMvc.perform(get("/jobs/confGen/bob/statuses")).andExpect(jsonPath("$[?(@.internadId == " + jobId + ")].confgenSettingsDTO.maxConfs").value(25));
	}

	@Test
	public void unmergedChunksAreMovedIntoTheDatabasesDirectory() throws Exception {
		// Without merging, each chunk stays its own database named after the output name with a
		// _chunk suffix, stored in a folder named after the output name without .ldb.
		settingsManager.setMergeConfGenDatabases(false);
		// Two SMILES lines, so two inserted entries.
		String jobId = submitted(submitConfgen(confgenRequest("single.ldb", 100), "input.smi", "CCO ethanol\nCO methanol\n"));

		ConfGenJobStatusDTO status = awaitConfgen(jobId);
		assertTrue(status.getErrorMessage(), status.isFinished());
		assertEquals(2, status.getConfGenStatisticsDTO().getInsertedEntries());
		assertEquals("single_chunk1.ldb", status.getScreeningDatabasePropertiesDTOs().get(0).getName());
		assertTrue(new File(RUN.toFile(), "databases/confgen/single/single_chunk1.ldb").isDirectory());
		assertTrue(listed("single_chunk1.ldb"));
	}

	@Test
	public void invalidOutputDatabaseNameIsRefused() throws Exception {
		// Validation refuses this name with 400 and this exact message.
		submitConfgen(confgenRequest("results.sdf", 0), "input.sdf", molecules("m", 1)).andExpect(status().isBadRequest())
				.andExpect(content().string("Validation error(s):\nInvalid value submitted for outputDatabaseName: results.sdf"));
	}

	@Test
	public void unknownMoleculeFileIsRefused() throws Exception {
		// A .txt upload is refused with 500 and this message, while .sdf and .smi are accepted.
		submitConfgen(confgenRequest("x.ldb", 0), "input.txt", "CCO").andExpect(status().isInternalServerError())
				.andExpect(content().string("Invalid molecule file."));
	}

	@Test
	public void collectingResultsBeforeTheFirstValueLine() throws Exception {
		// The cluster is busy, so the job's single chunk stays pending and its progress file can
		// be written before the chunk would run.
		String blocker = occupyCluster();
		String jobId;
		try {
			jobId = submitted(submitConfgen(confgenRequest("collecting.ldb", 0), "input.sdf", molecules("m", 3)));
			Long schedulerId = read(mockMvc.perform(get("/jobs/confGen/" + jobId + "/status")), ConfGenJobStatusDTO.class).getSchedulerExecutions().get(0).getSchedulerId();
			ConfGenGridExecution execution = confgenGridExecutionService.findBySchedulerID(schedulerId);
			// The file holds a message line and no value line; the server then reports 99 percent
			// for the chunk.
			Files.write(Paths.get(pathUtils.getErrorAndProgressOutputFileForId(execution.getJob(), execution.getFileIdentifier())),
					"MSG=Collecting Results\n".getBytes(StandardCharsets.UTF_8));
			// Cancels the chunk in Slurm so it does not start and rewrite the file.
			release(schedulerId.toString());
		} finally {
			release(blocker);
		}
		ConfGenJobStatusDTO status = read(mockMvc.perform(get("/jobs/confGen/" + jobId + "/status")), ConfGenJobStatusDTO.class);
		assertEquals(99, status.getSchedulerExecutions().get(0).getProgress());
	}

	@Test
	public void cancelRestartAndDelete() throws Exception {
		String blocker = occupyCluster();
		String jobId;
		try {
			jobId = submitted(submitConfgen(confgenRequest("canceled.ldb", 0), "input.sdf", molecules("m", 3)));
			// The job is canceled while its chunk is still pending on the busy cluster.
			mockMvc.perform(post("/jobs/confGen/" + jobId + "/cancel")).andExpect(status().isOk());
		} finally {
			release(blocker);
		}
		ConfGenJobStatusDTO canceled = read(mockMvc.perform(get("/jobs/confGen/" + jobId + "/status")), ConfGenJobStatusDTO.class);
		assertEquals(JobStatusDTO.JobState.FINISHED_CANCELED, canceled.getJobState());
		mockMvc.perform(post("/jobs/confGen/" + jobId + "/cancel")).andExpect(status().isInternalServerError())
				.andExpect(content().string(containsString("already been canceled")));

		Long oldSchedulerId = canceled.getSchedulerExecutions().get(0).getSchedulerId();
		// Restart takes the chunk's scheduler id, not the job id, and answers with the new
		// scheduler id.
		String newSchedulerId = mockMvc.perform(post("/jobs/confGen/" + oldSchedulerId + "/restart")).andExpect(status().isOk()).andReturn().getResponse()
				.getContentAsString();
		assertNotEquals(oldSchedulerId.toString(), newSchedulerId);
		ConfGenJobStatusDTO restarted = awaitConfgen(jobId);
		assertTrue(restarted.isFinished());
		// The three molecules of the restarted chunk are all inserted.
		assertEquals(3, restarted.getConfGenStatisticsDTO().getInsertedEntries());
		// a finished job's chunks are not restarted
		mockMvc.perform(post("/jobs/confGen/" + newSchedulerId + "/restart")).andExpect(status().isInternalServerError());

		String directory = confgenJobService.findByID(Long.valueOf(jobId)).getDirectory();
		// Deleting removes both the database row and the job directory.
		mockMvc.perform(delete("/jobs/confGen/" + jobId)).andExpect(status().isOk());
		assertNull(confgenJobService.findByID(Long.valueOf(jobId)));
		assertTrue(!new File(directory).exists());
	}
}
