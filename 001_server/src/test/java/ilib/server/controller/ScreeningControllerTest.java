/*
 * Runs screening jobs end to end on the local Slurm against sample.ldb and big.ldb. It checks hit
 * counts, hit lists, session data, status filters, refused requests, and a job's cancel, restart
 * and delete. A chunk that lost its scheduler id must not stop the status query. Tests that need
 * chunks to stay pending occupy the cluster first and release everything in finally, so the local
 * Slurm is left free for the next test.
 */
package ilib.server.controller;

import static org.hamcrest.Matchers.containsString;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.header;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import ilib.server.ServerTestBase;
import ilib.server.api.dto.JobStatusDTO;
import ilib.server.api.dto.screening.ScreeningJobSessionDTO;
import ilib.server.api.dto.screening.ScreeningJobStatusDTO;
import ilib.server.api.dto.screening.ScreeningRequestDTO;
import ilib.server.persistence.entity.JobStatus;
import ilib.server.persistence.entity.ScreeningGridExecution;
import ilib.server.persistence.service.ScreeningGridExecutionService;
import ilib.server.persistence.service.ScreeningJobService;

import java.util.Arrays;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

public class ScreeningControllerTest extends ServerTestBase {

	@Autowired
	private ScreeningJobService screeningJobService;

	@Autowired
	private ScreeningGridExecutionService screeningGridExecutionService;

	@Test
	public void wholeDatabaseAsOneChunk() throws Exception {
		// sample.ldb holds methanol, ethanol, acetic_acid, methylamine and ethylamine
		String jobId = submitted(submitScreening(screeningRequest("sample.ldb", 0), "eth"));

		ScreeningJobStatusDTO status = awaitScreening(jobId);
		assertTrue(status.isFinished());
		assertEquals(JobStatus.FINISHED_SUCCESS, screeningJobService.findByID(Long.valueOf(jobId)).getJobStatus());
		assertEquals(5, status.getTotalAmountCompounds());
		assertEquals(5, status.getCompoundsScreened());
		assertEquals(4, status.getCurrentHitCount());
		assertEquals(Arrays.asList("sample.ldb"), status.getScreeningDatabases());

		String hitlist = mockMvc.perform(get("/jobs/screening/" + jobId + "/hitlist")).andExpect(status().isOk())
				.andExpect(header().string("Content-disposition", "attachment;filename=hitlist-job" + jobId + ".sdf")).andReturn().getResponse().getContentAsString();
		assertEquals(4, hitlist.split("\\$\\$\\$\\$").length - 1);
		// The hit list starts with methanol, the first of the hits.
		assertTrue(hitlist.startsWith("methanol"));
		// The stored query file comes back unchanged: its content is the submitted word.
		mockMvc.perform(get("/jobs/screening/" + jobId + "/pharmacophores")).andExpect(status().isOk()).andExpect(content().string("eth"));

		ScreeningJobSessionDTO session = read(mockMvc.perform(get("/jobs/screening/" + jobId + "/session")), ScreeningJobSessionDTO.class);
		// The session reports the library size and the hash the listing shows for the database.
		assertEquals(5, session.getScreeningDatabasePropertiesDTOs().get(0).getLibSize());
		assertEquals(hashOf("sample.ldb"), session.getScreeningDatabasePropertiesDTOs().get(0).getHash());
		assertEquals(4, session.getJobStatus().getCurrentHitCount());
	}

	@Test
	public void databaseSplitIntoChunks() throws Exception {
		String jobId = submitted(submitScreening(screeningRequest("big.ldb", 100), "eth"));

		ScreeningJobStatusDTO status = awaitScreening(jobId);
		assertEquals(JobStatus.FINISHED_SUCCESS, screeningJobService.findByID(Long.valueOf(jobId)).getJobStatus());
		assertEquals(250, status.getCompoundsScreened());
		// Every tenth of the 250 titles contains "eth", giving 25 hits.
		assertEquals(25, status.getCurrentHitCount());
		// chunks 1-100, 101-200 and 201-250, each reported once
		assertEquals(3, status.getSchedulerExecutions().size());
		assertEquals(3, status.getSchedulerExecutions().stream().map(execution -> execution.getSchedulerId()).distinct().count());
		String hitlist = mockMvc.perform(get("/jobs/screening/" + jobId + "/hitlist")).andReturn().getResponse().getContentAsString();
		assertEquals(25, hitlist.split("\\$\\$\\$\\$").length - 1);
	}

	@Test
	public void chunkSizeBelowHundredIsRefused() throws Exception {
		// Asks for a chunk size of 50, which the server refuses with 500 and this exact message.
		submitScreening(screeningRequest("sample.ldb", 50), "eth").andExpect(status().isInternalServerError())
				.andExpect(content().string("Please provide a maximum chunk size of more than 100 molecules."));
	}

	@Test
	public void unknownDatabaseIsRefused() throws Exception {
		ScreeningRequestDTO request = screeningRequest("sample.ldb", 0);
		// A hash the server does not list makes it reject the database by name, with a comma after
		// each name.
		request.getScreeningDatabasePropertiesDTOs().get(0).setHash("0123");
		submitScreening(request, "eth").andExpect(status().isInternalServerError())
				.andExpect(content().string("Failed - Database(s) not present on server: sample.ldb,"));
	}

	@Test
	public void statusesFilteredByDatabaseAndPharmacophore() throws Exception {
		String sampleJob = submitted(submitScreening(screeningRequest("sample.ldb", 0), "eth"));
		// Both jobs run with chunk size 0, so each database forms one chunk.
		String bigJob = submitted(submitScreening(screeningRequest("big.ldb", 0), "eth"));
		awaitScreening(sampleJob);
		awaitScreening(bigJob);

		mockMvc.perform(get("/jobs/screening/alice/statuses")).andExpect(jsonPath("$[?(@.internadId == " + sampleJob + ")]").isNotEmpty())
				.andExpect(jsonPath("$[?(@.internadId == " + bigJob + ")]").isNotEmpty());
		mockMvc.perform(get("/jobs/screening/alice/statuses").param("databaseName", "big.ldb"))
				.andExpect(jsonPath("$[?(@.internadId == " + bigJob + ")]").isNotEmpty())
				.andExpect(jsonPath("$[*].screeningDatabases[0]", org.hamcrest.Matchers.everyItem(org.hamcrest.Matchers.is("big.ldb"))));
		mockMvc.perform(get("/jobs/screening/alice/statuses").param("pharmacophoreName", "query-sample.ldb"))
				.andExpect(jsonPath("$[?(@.internadId == " + sampleJob + ")]").isNotEmpty())
				.andExpect(jsonPath("$[?(@.internadId == " + bigJob + ")]").isEmpty());
		// The two filters together match no job, because the sample job's database is not big.ldb.
		mockMvc.perform(get("/jobs/screening/alice/statuses").param("databaseName", "big.ldb").param("pharmacophoreName", "query-sample.ldb"))
				.andExpect(jsonPath("$").isEmpty());
		// An unknown user gets an empty list rather than an error.
		mockMvc.perform(get("/jobs/screening/nobody/statuses")).andExpect(jsonPath("$").isEmpty());
	}

	@Test
	public void chunkThatWasNeverSubmittedLeavesTheOthersRunning() throws Exception {
		String blocker = occupyCluster();
		try {
			// On the busy cluster all three chunks of big.ldb stay pending.
			String jobId = submitted(submitScreening(screeningRequest("big.ldb", 100), "eth"));
			ScreeningJobStatusDTO pending = read(mockMvc.perform(get("/jobs/screening/" + jobId + "/status")), ScreeningJobStatusDTO.class);
			ScreeningGridExecution first = screeningGridExecutionService.findBySchedulerID(pending.getSchedulerExecutions().get(0).getSchedulerId());
			release(first.getSchedulerId().toString());
			// After canceling the first chunk in Slurm, its scheduler id is cleared in the
			// database, like a chunk that was never submitted.
			first.setSchedulerId((Long) null);
			screeningGridExecutionService.saveScreeningGridExecution(first);

			mockMvc.perform(get("/jobs/screening/" + jobId + "/status")).andExpect(status().isOk());
			// The status request still answers 200 and the job stays running or pending instead of
			// failing.
			assertTrue(screeningJobService.findByID(Long.valueOf(jobId)).isRunningOrPending());
			for (int chunk = 1; chunk < 3; chunk++) {
				// The two remaining chunks are canceled so they do not run after the test.
				release(pending.getSchedulerExecutions().get(chunk).getSchedulerId().toString());
			}
		} finally {
			release(blocker);
		}
	}

	@Test
	public void cancelRestartAndDelete() throws Exception {
		String blocker = occupyCluster();
		String jobId;
		try {
			jobId = submitted(submitScreening(screeningRequest("sample.ldb", 0), "eth"));
			// The cancel happens while the chunk is pending behind the blocking job.
			mockMvc.perform(post("/jobs/screening/" + jobId + "/cancel")).andExpect(status().isOk());
		} finally {
			release(blocker);
		}
		ScreeningJobStatusDTO canceled = read(mockMvc.perform(get("/jobs/screening/" + jobId + "/status")), ScreeningJobStatusDTO.class);
		assertEquals(JobStatusDTO.JobState.FINISHED_CANCELED, canceled.getJobState());
		// A second cancel is refused with 500.
		mockMvc.perform(post("/jobs/screening/" + jobId + "/cancel")).andExpect(status().isInternalServerError())
				.andExpect(content().string(containsString("already been canceled")));

		// restarting the canceled chunk runs it again under a new scheduler id
		Long oldSchedulerId = canceled.getSchedulerExecutions().get(0).getSchedulerId();
		// Restart takes the chunk's scheduler id, not the job id, and answers with the new one.
		String newSchedulerId = mockMvc.perform(post("/jobs/screening/" + oldSchedulerId + "/restart")).andExpect(status().isOk()).andReturn().getResponse()
				.getContentAsString();
		assertNotEquals(oldSchedulerId.toString(), newSchedulerId);
		ScreeningJobStatusDTO restarted = awaitScreening(jobId);
		assertTrue(restarted.isFinished());
		// The rerun finds the same four hits as an uncanceled run on sample.ldb.
		assertEquals(4, restarted.getCurrentHitCount());

		String directory = screeningJobService.findByID(Long.valueOf(jobId)).getDirectory();
		mockMvc.perform(delete("/jobs/screening/" + jobId)).andExpect(status().isOk());
		assertEquals(null, screeningJobService.findByID(Long.valueOf(jobId)));
		assertTrue(!new java.io.File(directory).exists());
		// After deletion the job's hit list is gone and the server answers 404.
		mockMvc.perform(get("/jobs/screening/" + jobId + "/hitlist")).andExpect(status().isNotFound());
	}
}
