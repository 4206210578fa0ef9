/*
 * Runs one screening chunk through each scheduler executor and checks its states, output files,
 * restart and termination. Every test changes the shared scheduler setting through executorFor,
 * and backToSlurm resets it afterwards. Around each submission, a blocking job from the test base
 * fills the cluster so the new job is seen queued, and the blocker is released in a finally block.
 */
package ilib.server.grid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import ilib.server.ServerTestBase;
import ilib.server.api.constants.JobProgramStatusStrings;
import ilib.server.api.dto.screening.ScreeningSubmissionDetailsDTO;
import ilib.server.grid.pbs.PBSExecutor;
import ilib.server.grid.sge.SGEExecutor;
import ilib.server.grid.slurm.SLURMExecutor;
import ilib.server.persistence.entity.ScreeningGridExecution;
import ilib.server.persistence.entity.ScreeningJob;
import ilib.server.utils.PathUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;

/**
 * Each scheduler back-end, as ExecutorFactory makes it for the scheduler setting, runs a screening
 * chunk of the sample database on the local Slurm.
 */
public class ClusterExecutorTest extends ServerTestBase {

	@Autowired
	private ApplicationContext applicationContext;

	@Autowired
	private PathUtils pathUtils;

	@After
	public void backToSlurm() {
		settingsManager.setScheduler("slurm");
	}

	/**
	 * Sets the scheduler setting first, because the fresh factory picks the executor class from
	 * it. It then autowires both the factory and the executor, so their injected fields are filled
	 * outside the context's own bean creation.
	 */
	private AbstractClusterExecutor executorFor(String scheduler) {
		settingsManager.setScheduler(scheduler);
		// a factory of its own: the context's one hands out the executor it made at startup
		ExecutorFactory executorFactory = new ExecutorFactory();
		applicationContext.getAutowireCapableBeanFactory().autowireBean(executorFactory);
		AbstractClusterExecutor executor = executorFactory.getClusterExecutor();
		applicationContext.getAutowireCapableBeanFactory().autowireBean(executor);
		return executor;
	}

	/**
	 * Polls every 500 ms for up to 120 attempts, about 60 seconds, and returns the first state
	 * that is neither queued-active nor running. The null after fail() is never reached because
	 * fail throws.
	 */
	private String awaitEnd(AbstractClusterExecutor executor, String schedulerId) throws Exception {
		for (int attempt = 0; attempt < 120; attempt++) {
			String state = executor.getJobProgramStatus(schedulerId);
			if (!state.equals(JobProgramStatusStrings.QUEUED_ACTIVE_STRING) && !state.equals(JobProgramStatusStrings.RUNNING_STRING)) {
				return state;
			}
			Thread.sleep(500);
		}
		fail("job " + schedulerId + " did not end");
		return null;
	}

	/**
	 * Submits while the cluster is full, so the chunk reads queued; lets it run to Done and checks
	 * its log files; restarts it while the cluster is full again and terminates it.
	 */
	private void runChunk(String scheduler, Class<?> executorClass, String terminatedState) throws Exception {
		AbstractClusterExecutor executor = executorFor(scheduler);
		assertEquals(executorClass, executor.getClass());

		ScreeningJob job = new ScreeningJob();
		job.setName(scheduler + " chunk");
		job.setConformationMatchMode("best");
		job.setScoringFunction("relative");
		job.setDirectory(Files.createDirectories(RUN.resolve("executors/" + scheduler)).toString());
		Files.write(Paths.get(pathUtils.getPharmacophoreFilePathForScreeningJob(job)), "amine".getBytes(StandardCharsets.UTF_8));
		ScreeningGridExecution chunk = new ScreeningGridExecution(LIBRARY.resolve("sample.ldb") + ":f", 2, 5, -1L);
		ScreeningSubmissionDetailsDTO details = new ScreeningSubmissionDetailsDTO(1, 0, 100, 0, 1, "");

		String blocker = occupyCluster();
		String schedulerId;
		try {
			schedulerId = executor.submitScreeningJob(job, chunk, details);
			// With the cluster held by the blocker, the fresh job must still be queued at this
			// point.
			assertEquals(JobProgramStatusStrings.QUEUED_ACTIVE_STRING, executor.getJobProgramStatus(schedulerId));
		} finally {
			// Released in finally so that a failed assertion does not leave the cluster full for
			// the following tests.
			release(blocker);
		}
		assertEquals(JobProgramStatusStrings.DONE_STRING, awaitEnd(executor, schedulerId));
		String progress = new String(Files.readAllBytes(Paths.get(pathUtils.getErrorAndProgressOutputFileForId(job, chunk.getFileIdentifier()))));
		assertTrue(progress, progress.endsWith("MSG=Screened 4 of 4 molecules (2 hits)\n"));
		assertTrue(new File(pathUtils.getNonErrorLogOutputFileForId(job, chunk.getFileIdentifier())).exists());
		// Splitting on the "$$$$" record ends and subtracting one counts them when text follows
		// the last one: "a\n$$$$\nb\n$$$$\n" splits into three parts, giving 2 hits.
		assertEquals(2, new String(Files.readAllBytes(Paths.get(pathUtils.getHitlistFilePathForId(job, chunk.getFileIdentifier())))).split("\\$\\$\\$\\$").length - 1);

		blocker = occupyCluster();
		try {
			String restartedId = executor.restartGridExecution(job, chunk);
			// A restart must submit anew and get a scheduler id different from the finished run.
			assertNotEquals(schedulerId, restartedId);
			executor.terminateJob(restartedId);
			try {
				assertEquals(terminatedState, awaitEnd(executor, restartedId));
			} catch (ClusterExecutorException unknownId) {
				assertEquals(null, terminatedState);
			}
		} finally {
			release(blocker);
		}
	}

	@Test
	public void slurm() throws Exception {
		runChunk("slurm", SLURMExecutor.class, JobProgramStatusStrings.FAILED_STRING);
	}

	@Test
	public void sgeThroughDrmaa() throws Exception {
		runChunk("sge", SGEExecutor.class, JobProgramStatusStrings.FAILED_STRING);
	}

	@Test
	public void pbsAndTorque() throws Exception {
		assertEquals(PBSExecutor.class, executorFor("torque").getClass());
		// Torque forgets a deleted job
		runChunk("pbs", PBSExecutor.class, null);
	}

	/**
	 * Under pbs the queue usage is the idle and the total CPUs that sinfo reports, and it drops
	 * while a blocking job holds them all.
	 */
	@Test
	public void pbsQueueUsage() throws Exception {
		String queue = settingsManager.getSgeQueue();
		int cpus = Runtime.getRuntime().availableProcessors();
		AbstractClusterExecutor slurm = executorFor("slurm");
		AbstractClusterExecutor pbs = executorFor("pbs");
		// Waits up to 20 polls of 500 ms for Slurm to show every CPU idle, so jobs of earlier
		// tests do not skew the pbs reading.
		for (int attempt = 0; attempt < 20 && !slurm.getClusterUsage(queue).equals(cpus + "/" + cpus); attempt++) {
			Thread.sleep(500);
		}
		assertEquals(cpus + "/" + cpus, pbs.getClusterUsage(queue));
		String blocker = occupyCluster();
		try {
			assertEquals("0/" + cpus, pbs.getClusterUsage(queue));
		} finally {
			release(blocker);
		}
	}

	@Test(expected = ClusterExecutorException.class)
	public void unknownSchedulerIdIsAnError() throws Exception {
		// An id the scheduler does not know raises ClusterExecutorException rather than returning
		// a state.
		executorFor("slurm").getJobProgramStatus("999999");
	}
}
