/*
 * Calls the TaskScheduler methods directly to finish and then move a screening job. The test
 * checks that the job ends as FINISHED_SUCCESS with four hits, and that its directory stays put
 * while the moveFinishedJobs setting is off. Once the setting is on, the directory moves under
 * finished/<user>.
 */
package ilib.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ilib.server.api.dto.screening.ScreeningRequestDTO;
import ilib.server.persistence.entity.JobStatus;
import ilib.server.persistence.entity.ScreeningJob;
import ilib.server.persistence.service.ScreeningJobService;

import java.io.File;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

public class TaskSchedulerTest extends ServerTestBase {

	@Autowired
	private TaskScheduler taskScheduler;

	@Autowired
	private ScreeningJobService screeningJobService;

	@Test
	public void finishedJobsAreMarkedAndMoved() throws Exception {
		// the user name goes into the destination directory as it is, dollar sign included
		ScreeningRequestDTO request = screeningRequest("sample.ldb", 0);
		request.setUsername("alice$1");
		// The submission answers with the job id as text.
		Long jobId = Long.valueOf(submitted(submitScreening(request, "eth")));

		// nothing but the task looks at the job, so only the task can finish it
		for (int attempt = 0; attempt < 120 && screeningJobService.findByID(jobId).isRunningOrPending(); attempt++) {
			Thread.sleep(500);
			// Each round sleeps, then runs the marking pass once; after 120 rounds the assertions
			// below report the state reached.
			taskScheduler.markFinishedJobs();
		}
		ScreeningJob job = screeningJobService.findByID(jobId);
		assertEquals(JobStatus.FINISHED_SUCCESS, job.getJobStatus());
		// Four of the five names in sample.ldb contain "eth".
		assertEquals(4, job.getCurrentHitCount());

		File jobDirectory = new File(job.getDirectory());
		taskScheduler.moveJobDirectories();
		assertTrue("moving is off in the settings", jobDirectory.isDirectory());

		settingsManager.setMoveFinishedJobs(true);
		try {
			taskScheduler.moveJobDirectories();
		} finally {
			// Restored in finally because the Spring context, and with it this setting, is shared
			// with the other test classes.
			settingsManager.setMoveFinishedJobs(false);
		}
		job = screeningJobService.findByID(jobId);
		assertTrue(job.isDirectoryMoved());
		// The destination is RUN/finished/<user name>/<old directory name>, with the user name
		// unchanged.
		assertEquals(RUN.resolve("finished/alice$1").resolve(jobDirectory.getName()).toString(), job.getDirectory());
		assertTrue(new File(job.getDirectory(), "pharmacophores.pmz").isFile());
		assertFalse(jobDirectory.exists());
	}
}
