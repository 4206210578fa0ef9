/*
 * Runs each template's script on Slurm; unlike Grid Engine's DRMAA session, which hands the native
 * specification to the scheduler, this stub never reads it.
 */
package com.sun.grid.drmaa;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.ggf.drmaa.DrmaaException;
import org.ggf.drmaa.JobTemplate;
import org.ggf.drmaa.Session;

import stubs.SlurmCommands;

/**
 * Stand-in for Grid Engine's DRMAA session: it runs the job scripts on Slurm. A script's "#$ -N",
 * "#$ -o" and "#$ -e" lines become the job's name and its output and error files; sbatch reads no
 * "#$" lines itself.
 */
public class SessionImpl implements Session {

	private boolean initialised;

	@Override
	public void init(String contact) throws DrmaaException {
		if (initialised) {
			throw new DrmaaException("The session is already initialised");
		}
		initialised = true;
	}

	@Override
	public JobTemplate createJobTemplate() throws DrmaaException {
		checkInitialised();
		return new JobTemplateImpl();
	}

	@Override
	public String runJob(JobTemplate jobTemplate) throws DrmaaException {
		checkInitialised();
		String script = jobTemplate.getRemoteCommand();
		try {
			List<String> options = new ArrayList<>();
			for (String[] directive : SlurmCommands.directives(script, "#$")) {
				if (directive.length == 2 && directive[0].equals("-N")) {
					options.add("--job-name=" + directive[1]);
				} else if (directive.length == 2 && (directive[0].equals("-o") || directive[0].equals("-e"))) {
					options.add(directive[0]);
					options.add(directive[1]);
				}
			}
			return SlurmCommands.submitScript(script, options);
		} catch (IOException e) {
			throw new DrmaaException("Could not submit " + script + ": " + e.getMessage(), e);
		}
	}

	@Override
	public int getJobProgramStatus(String jobId) throws DrmaaException {
		checkInitialised();
		String state;
		try {
			state = SlurmCommands.state(jobId);
		} catch (IOException e) {
			throw new DrmaaException("Invalid job id " + jobId + ": " + e.getMessage(), e);
		}
		switch (state) {
			case "PENDING":
			case "CONFIGURING":
				return QUEUED_ACTIVE;
			case "RUNNING":
			case "COMPLETING":
				return RUNNING;
			case "COMPLETED":
				return DONE;
			case "FAILED":
			case "CANCELLED":
			case "TIMEOUT":
			case "NODE_FAIL":
			case "OUT_OF_MEMORY":
				return FAILED;
			default:
				return UNDETERMINED;
		}
	}

	@Override
	public void control(String jobId, int action) throws DrmaaException {
		checkInitialised();
		// The real binding also suspends, resumes, holds and releases jobs, but this stub rejects
		// those actions.
		if (action != TERMINATE) {
			throw new DrmaaException("Only TERMINATE is supported");
		}
		try {
			SlurmCommands.cancel(jobId);
		} catch (IOException e) {
			throw new DrmaaException("Could not cancel job " + jobId + ": " + e.getMessage(), e);
		}
	}

	private void checkInitialised() throws DrmaaException {
		if (!initialised) {
			throw new DrmaaException("No active session");
		}
	}
}
