package ilib.server.grid.sge;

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
import ilib.server.utils.ClusterUsageException;
import ilib.server.utils.CommandLineUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.Properties;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.ggf.drmaa.DrmaaException;
import org.ggf.drmaa.JobTemplate;
import org.ggf.drmaa.Session;
import org.springframework.beans.factory.annotation.Autowired;

public class SGEExecutor extends AbstractClusterExecutor {

	final private static Logger log = LogManager.getLogger(SGEExecutor.class);

	@Autowired
	CommandLineUtils commandLineUtils;
	
	@Override
	public String getClusterUsage(String queue) throws ClusterExecutorException {
		try {
			return commandLineUtils.clusterUsage(queue);
		} catch (ClusterUsageException e) {
			throw new ClusterExecutorException("Failed to gather cluster usage information from SGE",e);
		}
	}

	@Override
	public String getJobProgramStatus(String jobId) throws ClusterExecutorException {
		try {
			return SgeConstantUtils.getStatusStringForIntCode(DrmaaClientSingleton.getInstance().getSession().getJobProgramStatus(jobId));
		} catch (DrmaaException e) {
			throw new ClusterExecutorException("SGEExecutor failed to retrieve job status for ID "+jobId+":"+e.getMessage(),e);
		}
	}

	@Override
	public String restartGridExecution(Job job, GridExecution gridExecution) throws ClusterExecutorException {
		JobTemplate jt;
		try {
			jt = DrmaaClientSingleton.getInstance().getSession().createJobTemplate();
			jt.setNativeSpecification("-b n");
			jt.setRemoteCommand(pathUtils.getSgeSubmitFilePathForJob(job,gridExecution.getFileIdentifier()));
			return DrmaaClientSingleton.getInstance().submitJob(jt);
		} catch (DrmaaException e) {
			throw new ClusterExecutorException("DRMAA error: "+e.getMessage(),e);
		}
	}

	@Override
	public String submitConfGenJob(ConfgenJob confGenJob, ConfGenGridExecution confGenGridExecution,
			ConfGenSubmissionDetailsDTO confGenSubmissionDetailsDTO) throws ClusterExecutorException {

		// generate SGE submit script:
		StringBuffer submitFileBuffer = new StringBuffer();
		this.addSGEPreamble(submitFileBuffer,confGenJob,confGenGridExecution,confGenSubmissionDetailsDTO);
		submitFileBuffer.append(settingsManager.getIdbgenExecutablePath()).append(" \\\n");
		List<String> arguments = this.getConfGenArguments(confGenJob, confGenGridExecution, confGenSubmissionDetailsDTO);
		this.addArguments(submitFileBuffer,arguments);
		
		// do not use this method unless we are running SGE:
		confGenJob.setCommand(settingsManager.getIdbgenExecutablePath());
		confGenJob.setNativeSpecification("sge");

		
		// write submit file:
		try (BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(pathUtils.getSgeSubmitFilePathForJob(confGenJob,confGenGridExecution.getFileIdentifier())))) {
			bufferedWriter.write(submitFileBuffer.toString());
		} catch (IOException io ) {
			throw new ClusterExecutorException("Failed to write SGE submit file: "+io.getMessage(),io);
		}
		
		// submit SGE job:
		JobTemplate jt;
		try {
			jt = DrmaaClientSingleton.getInstance().getSession().createJobTemplate();
			jt.setNativeSpecification("-b n");
			jt.setRemoteCommand(pathUtils.getSgeSubmitFilePathForJob(confGenJob,confGenGridExecution.getFileIdentifier()));
			return DrmaaClientSingleton.getInstance().submitJob(jt);
		} catch (DrmaaException e) {
			throw new ClusterExecutorException("DRMAA error: "+e.getMessage(),e);
		}
	}
	
	/**
	 * Package-private so that it can be called from tests in this package.
	 * 
	 * @param submitFileBuffer
	 * @param job
	 * @param gridExecution
	 * @param jobSubmissionDetailsDTO
	 */
	void addSGEPreamble(StringBuffer submitFileBuffer, Job job, GridExecution gridExecution,JobSubmissionDetailsDTO jobSubmissionDetailsDTO) {
		submitFileBuffer.append("####  SGE preamble\n");
		
		// Job name
		submitFileBuffer.append("#$ -N ").append(toSingleLine(job.getName())).append("\n");
		
		// DRMAA requires that we use this shell:
		submitFileBuffer.append("#$ -S /bin/bash\n");
		
		// Don't join stdout and stderr
		submitFileBuffer.append("#$ -j n\n");

		// environment:
		submitFileBuffer.append("#$ -V\n");
		submitFileBuffer.append("#$ -cwd\n");
		
		// parallel environment
		submitFileBuffer.append("#$ -pe ").append(settingsManager.getSgeParallelEnvironment()).append(" ").append(jobSubmissionDetailsDTO.getSchedulerSlotsPerJob()).append("\n");
		
		// queue (this should always be given in the settings):
		submitFileBuffer.append("#$ -q ").append(settingsManager.getSgeQueue()).append("\n");

		// priority:
		int sgePriority = Math.abs(jobSubmissionDetailsDTO.getNegativePriority()) * (-1);
		submitFileBuffer.append("#$ -p ").append(sgePriority).append("\n");

		// Log files:
		File nonErrorLogFile = new File( pathUtils.getNonErrorLogOutputFileForId(job, gridExecution.getFileIdentifier()));
		nonErrorLogFile.getParentFile().mkdir(); // Just in case they failed to create the directory
		submitFileBuffer.append("#$ -o ").append(nonErrorLogFile.getAbsolutePath()).append("\n");
		
		File errorAndProgressFile=new File(pathUtils.getErrorAndProgressOutputFileForId(job, gridExecution.getFileIdentifier()));
		submitFileBuffer.append("#$ -e ").append(errorAndProgressFile.getAbsolutePath()).append("\n");

		// Additional SGE options, from the submission or else from the settings:
		String additionalOptionString="";
		if (jobSubmissionDetailsDTO.getSgeOptionString()!=null && !jobSubmissionDetailsDTO.getSgeOptionString().equals("")) {
			additionalOptionString+=jobSubmissionDetailsDTO.getSgeOptionString();
		}
		else {
			additionalOptionString+=settingsManager.getSgeOptionString();
		}
		if (!additionalOptionString.equals("")) {
			submitFileBuffer.append("#$ "+toSingleLine(additionalOptionString)).append("\n");
		}
		
		submitFileBuffer.append("####  End SGE preamble\n\n");
	}

	private static String toSingleLine(String value) {
		return value == null ? null : value.replaceAll("[\\r\\n\\u000B\\u000C\\u0085\\u2028\\u2029]+", " ");
	}

	@Override
	public String submitScreeningJob(ScreeningJob screeningJob, ScreeningGridExecution screeningGridExecution,
			ScreeningSubmissionDetailsDTO screeningSubmissionDetailsDTO) throws ClusterExecutorException {
		// generate SGE submit script:
		StringBuffer submitFileBuffer = new StringBuffer();
		this.addSGEPreamble(submitFileBuffer,screeningJob,screeningGridExecution,screeningSubmissionDetailsDTO);
		submitFileBuffer.append(settingsManager.getIscreenExecutablePath()).append(" \\\n");
		List<String> arguments = this.getScreeningArguments(screeningJob,screeningGridExecution,screeningSubmissionDetailsDTO);
		this.addArguments(submitFileBuffer,arguments);

		
		// do not use this method unless we are running SGE:
		screeningJob.setNumCores(screeningSubmissionDetailsDTO.getIscreenCores());
		screeningJob.setCommand(settingsManager.getIscreenExecutablePath());
		screeningJob.setNativeSpecification("sge");
		screeningJob.setProgressMode(ISCREEN_PROGRESS_MODE);
		screeningJob.setExecMode(CMDLINE_EXECUTION_MODE);
		
		// write submit file:
		try (BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(pathUtils.getSgeSubmitFilePathForJob(screeningJob,screeningGridExecution.getFileIdentifier())))) {
			bufferedWriter.write(submitFileBuffer.toString());
		} catch (IOException io ) {
			throw new ClusterExecutorException("Failed to write SGE submit file: "+io.getMessage(),io);
		}
		
		// submit SGE job:
		JobTemplate jt;
		try {
			jt = DrmaaClientSingleton.getInstance().getSession().createJobTemplate();
			jt.setNativeSpecification("-b n");
			jt.setRemoteCommand(pathUtils.getSgeSubmitFilePathForJob(screeningJob,screeningGridExecution.getFileIdentifier()));
			return DrmaaClientSingleton.getInstance().submitJob(jt);
		} catch (DrmaaException e) {
			throw new ClusterExecutorException("DRMAA error: "+e.getMessage(),e);
		}
			
	}

	@Override
	public void terminateJob(String jobId) throws ClusterExecutorException {
		try {
			DrmaaClientSingleton.getInstance().getSession().control(jobId, Session.TERMINATE);
		} catch (DrmaaException e) {
			throw new ClusterExecutorException("Failed to cancel job with SGE ID "+jobId,e);
		}

	}

	
	/**
	 * Write the advanced conformer generation properties file. The property names use the dotted
	 * lower-case style rather than CamelCase.
	 * 
	 * @param confGenJob
	 */
	@Override
	protected void writeAdvancedIdbgenPropertiesFile(ConfgenJob confGenJob) {

		Properties properties = new Properties();
		properties.setProperty("timeout", Integer.toString(confGenJob.getTimeout()));
		properties.setProperty("rms.threshold", Double.toString(confGenJob.getRmsThreshold()));
		properties.setProperty("energy.window", Double.toString(confGenJob.getEnergyWindow()));
		properties.setProperty("max.pools.size", Integer.toString(confGenJob.getMaxPoolSize()));
		properties.setProperty("max.fragment.build.time", Integer.toString(confGenJob.getMaxFragmentBuildTime()));
		properties.setProperty("torsian.driving", Boolean.toString(confGenJob.isTorsionDrive()));
		properties.setProperty("include.input", Boolean.toString(confGenJob.isIncludeInput()));
		properties.setProperty("gen.coords.from.ct", Boolean.toString(confGenJob.isGenerateCoords()));
		properties.setProperty("enumerate.rings", Boolean.toString(confGenJob.isEnumRing()));
		properties.setProperty("enumerate.nitrogens", Boolean.toString(confGenJob.isEnumNitrogen()));
		properties.setProperty("skip.molecules.with.existing.conformations", Boolean.toString(confGenJob.isSkipIf3DCoordsExist()));

		OutputStream output = null;
		try {
			output = new FileOutputStream(pathUtils.getAdvancedPropertiesFilePathForConfGenJob(confGenJob));
			properties.store(output, null);
		} catch (IOException io) {
			log.error("Failed to write advanced idbgen properties file: ", io);
		} finally {
			if (output != null) {
				try {
					output.close();
				} catch (IOException e) {
					log.error("Failed to close output stream: ", e);
				}
			}
		}
	}


}
