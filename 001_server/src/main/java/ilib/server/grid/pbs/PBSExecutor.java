package ilib.server.grid.pbs;

import com.tupilabs.pbs.PBS;
import com.tupilabs.pbs.model.Job;
import com.tupilabs.pbs.model.Node;

import ilib.server.api.dto.JobSubmissionDetailsDTO;
import ilib.server.api.dto.confgen.ConfGenSubmissionDetailsDTO;
import ilib.server.api.dto.screening.ScreeningSubmissionDetailsDTO;
import ilib.server.grid.AbstractClusterExecutor;
import ilib.server.grid.ClusterExecutorException;
import ilib.server.persistence.entity.ConfGenGridExecution;
import ilib.server.persistence.entity.ConfgenJob;
import ilib.server.persistence.entity.GridExecution;
import ilib.server.persistence.entity.ScreeningGridExecution;
import ilib.server.persistence.entity.ScreeningJob;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;

public class PBSExecutor extends AbstractClusterExecutor{

	/**
	 * @return the free and the total processor slots of the cluster's nodes as "available/total",
	 *         the form of SGE's cluster usage; a node lists a job for each slot that a job holds
	 */
	@Override
	public String getClusterUsage(String queue) throws ClusterExecutorException {
		int available = 0;
		int total = 0;
		try {
			for (Node node : PBS.qnodes()) {
				total += node.getNumberOfProcessors();
				available += node.getNumberOfProcessors() - node.getJobs().size();
			}
		} catch (RuntimeException e) {
			throw new ClusterExecutorException("Failed to gather cluster usage information from PBS/Torque", e);
		}
		return available + "/" + total;
	}

	@Override
	public String getJobProgramStatus(String jobId) throws ClusterExecutorException {
		// the qstat:
		List<Job> listOfJobs = PBS.qstat(jobId);
		if (listOfJobs.size()!=1) {
			throw new ClusterExecutorException("Failed to retrieve job status from PBS/Torque");
		}
		
		Job job = PBS.qstat(jobId).get(0);
		String status = job.getState();
		return PBSConstantUtils.getStatusStringForPBSLetter(status);
	}

	@Override
	public String submitConfGenJob(ConfgenJob confGenJob, ConfGenGridExecution confGenGridExecution,
			ConfGenSubmissionDetailsDTO confGenSubmissionDetailsDTO) throws ClusterExecutorException {

		StringBuffer submitFileBuffer = new StringBuffer();
		this.addPBSPreamble(submitFileBuffer,confGenJob,confGenGridExecution,confGenSubmissionDetailsDTO);
		submitFileBuffer.append(settingsManager.getIdbgenExecutablePath()).append(" \\\n");
		List<String> arguments = this.getConfGenArguments(confGenJob, confGenGridExecution, confGenSubmissionDetailsDTO);
		this.addArguments(submitFileBuffer,arguments);
		
		// write submit file:
		try (BufferedWriter bw = new BufferedWriter(new FileWriter(pathUtils.getPbsSubmitFilePathForJob(confGenJob, confGenGridExecution.getFileIdentifier())))) {
			bw.write(submitFileBuffer.toString());
		} catch (IOException io ) {
			throw new ClusterExecutorException("Failed to write pbs/torque submit file: "+io.getMessage(),io);
		}
		
		// submit; the id is the first part of node.id.server:
		return PBS.qsub(pathUtils.getPbsSubmitFilePathForJob(confGenJob, confGenGridExecution.getFileIdentifier())).split("\\.")[0];

	}

	void addPBSPreamble(StringBuffer submitFileBuffer, ilib.server.persistence.entity.Job job, GridExecution gridExecution,
			JobSubmissionDetailsDTO jobSubmissionDetailsDTO) {
		submitFileBuffer.append("####  PBS preamble\n");
		
		// Job name:
		submitFileBuffer.append("#PBS -N ").append(toSingleLine(job.getName())).append("\n");
		
		// resources requested:
		submitFileBuffer.append("#PBS -l nodes=1:ppn=").append(jobSubmissionDetailsDTO.getSchedulerSlotsPerJob()).append("\n");

		// priority:
		int pbsPriority = Math.abs(jobSubmissionDetailsDTO.getNegativePriority()) * (-1);
		submitFileBuffer.append("#PBS -p ").append(pbsPriority).append("\n");

		// Log files:
		File nonErrorLogFile = new File( pathUtils.getNonErrorLogOutputFileForId(job, gridExecution.getFileIdentifier()));
		nonErrorLogFile.getParentFile().mkdir(); // Just in case they failed to create the directory
		submitFileBuffer.append("#PBS -o ").append(nonErrorLogFile.getAbsolutePath()).append("\n");

		File errorAndProgressFile=new File(pathUtils.getErrorAndProgressOutputFileForId(job, gridExecution.getFileIdentifier()));
		submitFileBuffer.append("#PBS -e ").append(errorAndProgressFile.getAbsolutePath()).append("\n");

		submitFileBuffer.append("####  End PBS preamble\n\n");
	}

	private static String toSingleLine(String value) {
		return value == null ? null : value.replaceAll("[\\r\\n\\u000B\\u000C\\u0085\\u2028\\u2029]+", " ");
	}

	@Override
	public String submitScreeningJob(ScreeningJob screeningJob, ScreeningGridExecution screeningGridExecution,
			ScreeningSubmissionDetailsDTO screeningSubmissionDetailsDTO) throws ClusterExecutorException {

		StringBuffer submitFileBuffer = new StringBuffer();
		this.addPBSPreamble(submitFileBuffer,screeningJob,screeningGridExecution,screeningSubmissionDetailsDTO);
		submitFileBuffer.append(settingsManager.getIscreenExecutablePath()).append(" \\\n");
		List<String> arguments = this.getScreeningArguments(screeningJob, screeningGridExecution, screeningSubmissionDetailsDTO);
		this.addArguments(submitFileBuffer,arguments);
		
		screeningJob.setNumCores(screeningSubmissionDetailsDTO.getIscreenCores());
		screeningJob.setCommand(settingsManager.getIscreenExecutablePath());
		screeningJob.setNativeSpecification("pbs/torque");
		screeningJob.setProgressMode(ISCREEN_PROGRESS_MODE);
		screeningJob.setExecMode(CMDLINE_EXECUTION_MODE);
		
		// write submit file:
		try (BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(pathUtils.getPbsSubmitFilePathForJob(screeningJob, screeningGridExecution.getFileIdentifier())))) {
			bufferedWriter.write(submitFileBuffer.toString());
		} catch (IOException io ) {
			throw new ClusterExecutorException("Failed to write pbs/torque submit file: "+io.getMessage(),io);
		}
		// Get the id i.e. node.id.server
		String nodeAndIdString=PBS.qsub(pathUtils.getPbsSubmitFilePathForJob(screeningJob, screeningGridExecution.getFileIdentifier()));
		String[] splits = nodeAndIdString.split("\\.");
		return splits[0];
	}

	@Override
	public void terminateJob(String jobId) throws ClusterExecutorException {
		PBS.qdel(jobId);
	}

	@Override
	public String restartGridExecution(ilib.server.persistence.entity.Job job, GridExecution gridExecution) throws ClusterExecutorException {
		// Get the id i.e. node.id.server
		String nodeAndIdString=PBS.qsub(pathUtils.getPbsSubmitFilePathForJob(job, gridExecution.getFileIdentifier()));
		String[] splits = nodeAndIdString.split("\\.");
		return splits[0];
	}
}
