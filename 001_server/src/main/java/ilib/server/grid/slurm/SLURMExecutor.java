package ilib.server.grid.slurm;

import ilib.server.api.constants.JobProgramStatusStrings;
import ilib.server.api.dto.JobSubmissionDetailsDTO;
import ilib.server.api.dto.confgen.ConfGenSubmissionDetailsDTO;
import ilib.server.api.dto.screening.ScreeningSubmissionDetailsDTO;
import ilib.server.grid.AbstractClusterExecutor;
import ilib.server.grid.ClusterExecutorException;
import ilib.server.persistence.entity.ConfGenGridExecution;
import ilib.server.persistence.entity.ConfgenJob;
import ilib.server.persistence.entity.GridExecution;
import ilib.server.persistence.entity.Job;
import ilib.server.persistence.entity.ScreeningGridExecution;
import ilib.server.persistence.entity.ScreeningJob;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.apache.commons.io.IOUtils;

/**
 * Runs the chunks of a job as Slurm batch jobs through sbatch, squeue, scancel and sinfo.
 */
public class SLURMExecutor extends AbstractClusterExecutor {

	/**
	 * Returns the idle and the total CPUs of the configured partition as "available/total", the
	 * form that SGE's cluster usage has.
	 */
	@Override
	public String getClusterUsage(String queue) throws ClusterExecutorException {
		// allocated/idle/other/total
		String[] cpus = runCommand("sinfo", "-h", "-p", settingsManager.getSlurmPartition(), "-o", "%C").trim().split("/");
		if (cpus.length != 4) {
			throw new ClusterExecutorException("Failed to gather cluster usage information from Slurm for partition " + settingsManager.getSlurmPartition());
		}
		return cpus[1] + "/" + cpus[3];
	}

	@Override
	public String getJobProgramStatus(String jobId) throws ClusterExecutorException {
		String state = runCommand("squeue", "-h", "-t", "all", "-j", jobId, "-o", "%T").trim();
		switch (state) {
			case "PENDING":
			case "CONFIGURING":
				return JobProgramStatusStrings.QUEUED_ACTIVE.toString();
			case "RUNNING":
			case "COMPLETING":
				return JobProgramStatusStrings.RUNNING.toString();
			case "COMPLETED":
				return JobProgramStatusStrings.DONE.toString();
			case "FAILED":
			case "CANCELLED":
			case "TIMEOUT":
			case "NODE_FAIL":
			case "OUT_OF_MEMORY":
			case "BOOT_FAIL":
			case "DEADLINE":
			case "PREEMPTED":
				return JobProgramStatusStrings.FAILED.toString();
			case "":
				throw new ClusterExecutorException("Slurm does not know the job with ID " + jobId);
			default:
				return JobProgramStatusStrings.UNDETERMINED.toString();
		}
	}

	@Override
	public String restartGridExecution(Job job, GridExecution gridExecution) throws ClusterExecutorException {
		return submit(pathUtils.getSlurmSubmitFilePathForJob(job, gridExecution.getFileIdentifier()));
	}

	@Override
	public String submitConfGenJob(ConfgenJob confGenJob, ConfGenGridExecution confGenGridExecution,
			ConfGenSubmissionDetailsDTO confGenSubmissionDetailsDTO) throws ClusterExecutorException {

		StringBuffer submitFileBuffer = new StringBuffer();
		this.addSLURMPreamble(submitFileBuffer, confGenJob, confGenGridExecution, confGenSubmissionDetailsDTO);
		submitFileBuffer.append(settingsManager.getIdbgenExecutablePath()).append(" \\\n");
		List<String> arguments = this.getConfGenArguments(confGenJob, confGenGridExecution, confGenSubmissionDetailsDTO);
		this.addArguments(submitFileBuffer, arguments);

		confGenJob.setCommand(settingsManager.getIdbgenExecutablePath());
		confGenJob.setNativeSpecification("slurm");

		String submitFilePath = pathUtils.getSlurmSubmitFilePathForJob(confGenJob, confGenGridExecution.getFileIdentifier());
		writeSubmitFile(submitFileBuffer, submitFilePath);
		return submit(submitFilePath);
	}

	/**
	 * Package-private so that it can be called from tests in this package.
	 */
	void addSLURMPreamble(StringBuffer submitFileBuffer, Job job, GridExecution gridExecution, JobSubmissionDetailsDTO jobSubmissionDetailsDTO) {
		submitFileBuffer.append("#!/bin/bash\n");
		submitFileBuffer.append("####  SLURM preamble\n");

		// Job name
		submitFileBuffer.append("#SBATCH --job-name=\"").append(toSingleLine(job.getName()).replace("\"", "'")).append("\"\n");

		// slots:
		submitFileBuffer.append("#SBATCH --ntasks=1\n");
		submitFileBuffer.append("#SBATCH --cpus-per-task=").append(jobSubmissionDetailsDTO.getSchedulerSlotsPerJob()).append("\n");

		// priority: a higher nice value lowers the priority, as the negative priority of SGE and PBS does
		submitFileBuffer.append("#SBATCH --nice=").append(Math.abs(jobSubmissionDetailsDTO.getNegativePriority())).append("\n");

		// Log files:
		File nonErrorLogFile = new File(pathUtils.getNonErrorLogOutputFileForId(job, gridExecution.getFileIdentifier()));
		nonErrorLogFile.getParentFile().mkdir(); // Just in case they failed to create the directory
		submitFileBuffer.append("#SBATCH -o ").append(nonErrorLogFile.getAbsolutePath()).append("\n");

		File errorAndProgressFile = new File(pathUtils.getErrorAndProgressOutputFileForId(job, gridExecution.getFileIdentifier()));
		submitFileBuffer.append("#SBATCH -e ").append(errorAndProgressFile.getAbsolutePath()).append("\n");

		// partition:
		submitFileBuffer.append("#SBATCH --partition=").append(settingsManager.getSlurmPartition()).append("\n");

		// Additional Slurm options from the settings:
		String additionalOptionString = settingsManager.getSlurmOptionString();
		if (additionalOptionString != null && !additionalOptionString.trim().isEmpty()) {
			submitFileBuffer.append("#SBATCH ").append(toSingleLine(additionalOptionString)).append("\n");
		}

		submitFileBuffer.append("####  End SLURM preamble\n\n");
	}

	private static String toSingleLine(String value) {
		return value == null ? null : value.replaceAll("[\\r\\n\\u000B\\u000C\\u0085\\u2028\\u2029]+", " ");
	}

	@Override
	public String submitScreeningJob(ScreeningJob screeningJob, ScreeningGridExecution screeningGridExecution,
			ScreeningSubmissionDetailsDTO screeningSubmissionDetailsDTO) throws ClusterExecutorException {

		StringBuffer submitFileBuffer = new StringBuffer();
		this.addSLURMPreamble(submitFileBuffer, screeningJob, screeningGridExecution, screeningSubmissionDetailsDTO);
		submitFileBuffer.append(settingsManager.getIscreenExecutablePath()).append(" \\\n");
		List<String> arguments = this.getScreeningArguments(screeningJob, screeningGridExecution, screeningSubmissionDetailsDTO);
		this.addArguments(submitFileBuffer, arguments);

		screeningJob.setNumCores(screeningSubmissionDetailsDTO.getIscreenCores());
		screeningJob.setCommand(settingsManager.getIscreenExecutablePath());
		screeningJob.setNativeSpecification("slurm");
		screeningJob.setProgressMode(ISCREEN_PROGRESS_MODE);
		screeningJob.setExecMode(CMDLINE_EXECUTION_MODE);

		String submitFilePath = pathUtils.getSlurmSubmitFilePathForJob(screeningJob, screeningGridExecution.getFileIdentifier());
		writeSubmitFile(submitFileBuffer, submitFilePath);
		return submit(submitFilePath);
	}

	@Override
	public void terminateJob(String jobId) throws ClusterExecutorException {
		runCommand("scancel", jobId);
	}

	private void writeSubmitFile(StringBuffer submitFileBuffer, String submitFilePath) throws ClusterExecutorException {
		try (BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(submitFilePath))) {
			bufferedWriter.write(submitFileBuffer.toString());
		} catch (IOException io) {
			throw new ClusterExecutorException("Failed to write Slurm submit file: " + io.getMessage(), io);
		}
	}

	/**
	 * sbatch --parsable prints "id" or "id;cluster".
	 */
	private String submit(String submitFilePath) throws ClusterExecutorException {
		return runCommand("sbatch", "--parsable", submitFilePath).trim().split(";")[0];
	}

	/**
	 * Runs a Slurm command and returns what it printed; a failed command raises its error output.
	 */
	private static String runCommand(String... command) throws ClusterExecutorException {
		try {
			Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
			String output = IOUtils.toString(process.getInputStream(), StandardCharsets.UTF_8);
			if (process.waitFor() != 0) {
				throw new ClusterExecutorException(String.join(" ", command) + " failed: " + output.trim());
			}
			return output;
		} catch (IOException | InterruptedException e) {
			throw new ClusterExecutorException("Failed to run " + command[0] + ": " + e.getMessage(), e);
		}
	}
}
