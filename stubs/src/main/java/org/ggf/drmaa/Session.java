package org.ggf.drmaa;

/**
 * Stand-in for the DRMAA Java binding's session, with the members the server calls. The
 * implementation in com.sun.grid.drmaa hands the jobs on to Slurm.
 */
public interface Session {

	/** Job states that getJobProgramStatus returns. */
	int UNDETERMINED = 0;
	/**
	 * Real binding: 0x10, 0x20, 0x30, 0x40 instead.
	 */
	int QUEUED_ACTIVE = 1;
	int RUNNING = 2;
	int DONE = 3;
	int FAILED = 4;

	/** Action of control that ends a job. */
	int TERMINATE = 1;

	void init(String contact) throws DrmaaException;

	JobTemplate createJobTemplate() throws DrmaaException;

	/**
	 * @return the id of the submitted job
	 */
	String runJob(JobTemplate jobTemplate) throws DrmaaException;

	int getJobProgramStatus(String jobId) throws DrmaaException;

	void control(String jobId, int action) throws DrmaaException;
}
