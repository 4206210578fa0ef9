package ilib.server.controller.jobs.confgen;

import ilib.server.SettingsManager;
import ilib.server.api.constants.JobProgramStatusStrings;
import ilib.server.api.dto.JobStatusDTO;
import ilib.server.api.dto.confgen.ConfGenJobStatusDTO;
import ilib.server.api.dto.confgen.ConfGenSubmissionDetailsDTO;
import ilib.server.api.dto.confgen.ConfgenRequestDTO;
import ilib.server.api.dto.confgen.ConfgenSettingsDTO;
import ilib.server.grid.AbstractClusterExecutor;
import ilib.server.grid.ClusterExecutorException;
import ilib.server.logging.LogExecution;
import ilib.server.parser.ConfGenOutputParser;
import ilib.server.persistence.entity.ConfGenGridExecution;
import ilib.server.persistence.entity.ConfgenJob;
import ilib.server.persistence.entity.GridExecution;
import ilib.server.persistence.entity.Job;
import ilib.server.persistence.entity.JobStatus;
import ilib.server.persistence.entity.User;
import ilib.server.persistence.service.ConfgenGridExecutionService;
import ilib.server.persistence.service.ConfgenJobService;
import ilib.server.persistence.service.UserService;
import ilib.server.utils.ApiException;
import ilib.server.utils.CommandLineToolException;
import ilib.server.utils.CommandLineUtils;
import ilib.server.utils.LibsizeException;
import ilib.server.utils.PathUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import javax.validation.Valid;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RequestPart;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

/**
 * Controller to submit confGen jobs (i.e. molecule specification and
 * conformer settings) to the grid engine.
 */
@RestController
@RequestMapping("/jobs/confGen")
public class ConfGenController {

	private static final Logger log = LogManager.getLogger(ConfGenController.class);

	@Autowired
	CommandLineUtils commandLineUtils;

	@Autowired
	@Qualifier("UserService")
	private UserService userService;

	@Autowired
	SettingsManager settingsManager;

	@Autowired
	@Qualifier("ConfgenJobService")
	private ConfgenJobService confgenJobService;

	@Autowired
	private ConfGenOutputParser confgenOutputParser;

	@Autowired
	private ConfgenGridExecutionService confgenGridExecutionService;

	@Autowired
	private PathUtils pathUtils;

	@Autowired
	private AbstractClusterExecutor clusterExecutor;

	/**
	 * Restart a confGen sub job
	 * <p>
	 * An error message / hint will be returned if a previously successfully finished main job should be restarted (since the main job would need to go into the jobStatus="running"
	 * state)
	 *
	 * @param schedulerId The scheduler ("qsub") ID of the confGen sub-job
	 * @return The new scheduler ID
	 * @throws IOException  Errors
	 * @throws ApiException Errors
	 */
	@LogExecution
	@RequestMapping(value = "/{schedulerId}/restart", method = RequestMethod.POST)
	public
	@ResponseBody
	ResponseEntity<String> restartSubJob(
			@PathVariable("schedulerId") String schedulerId) throws IOException, ApiException {

		// refuse restart if the parent job already finished successfully
		ConfGenGridExecution confGenGridExecution = confgenGridExecutionService.findBySchedulerID(Long.parseLong(schedulerId));
		Job parentJob = confGenGridExecution.getJob();

		// A successfully finished parent cannot be reopened. Any other parent status allows a
		// restart.
		if (parentJob.getJobStatus().equals(JobStatus.FINISHED_SUCCESS)) {
			throw new ApiException("The conformer generation sub-job with scheduler ID " + schedulerId
					+ "is part of a job that has already been finished " +
					"successfully. It can not be restarted.");
		}

		// The parent goes back to running or pending before resubmission, so it no longer reports
		// the earlier failed or finished state.
		parentJob.setJobStatus(JobStatus.RUNNING_OR_PENDING);

		// Make sure output files do not exist (delete them if they'd exit)
		try {
			// Failures to remove old output directories are only logged, and the restart goes on.
			// In contrast, an IOException from the log file deletions below aborts the restart.
			FileUtils.deleteDirectory(new File(pathUtils.getConfgenOutputFile(parentJob,
					confGenGridExecution.getFileIdentifier())));
			FileUtils.deleteDirectory(new File(pathUtils.getConfgenOutputFile(parentJob,
					confGenGridExecution.getFileIdentifier()) + ".temp"));
		} catch (IOException | IllegalArgumentException e) {
			log.warn("Could not delete previous output database before restarting confGen sub-job: "
					+ e.getMessage());
		}
		Files.deleteIfExists(Paths.get(pathUtils
				.getErrorAndProgressOutputFileForId(parentJob, confGenGridExecution.getFileIdentifier())));
		Files.deleteIfExists(Paths.get(pathUtils
				.getNonErrorLogOutputFileForId(parentJob, confGenGridExecution.getFileIdentifier())));
		Files.deleteIfExists(Paths.get(pathUtils
				.getConfGenFailedLogFileForId(parentJob, confGenGridExecution.getFileIdentifier())));
		// The old error is cleared so the new run does not report the previous run's failure.
		confGenGridExecution.setErrorMessage(null);

		// submit new job
		String newSchedulerId;
		try {
			newSchedulerId = clusterExecutor.restartGridExecution(confGenGridExecution.getJob(), confGenGridExecution);
		} catch (ClusterExecutorException clusterExecutorException) {
			throw new ApiException("Failed to submit iscreen job to the underlying scheduler: "
					+ clusterExecutorException.getMessage());
		}

		// The new scheduler ID replaces the old one, so later status, cancel and delete calls
		// reach the resubmitted run.
		confGenGridExecution.setSchedulerId(newSchedulerId);
		confgenGridExecutionService.saveConfgenGridExecution(confGenGridExecution);

		return new ResponseEntity<>(newSchedulerId, HttpStatus.OK);
	}


	/**
	 * Submit a confGen job.
	 *
	 * @param confGenRequestDTO The DTO that holds all parameters
	 * @param molecules         The input molecule database
	 * @return The job-ID (but NOT the scheduler ID) of the submitted job
	 * @throws IOException  Errors
	 * @throws ApiException Errors
	 */
	@LogExecution
	@RequestMapping(value = "", method = RequestMethod.POST, consumes = {"multipart/form-data"})
	public
	@ResponseBody
	ResponseEntity<String> confgen(
			@RequestPart("confgenRequestDTO") @Valid
					ConfgenRequestDTO confGenRequestDTO,
			@RequestParam("file") MultipartFile molecules) throws IOException, ApiException {
		// find or create the requesting user
		User user = userService.findByName(confGenRequestDTO.getUsername());
		if (user == null) {
			user = new User();
			user.setName(confGenRequestDTO.getUsername());
			userService.saveUser(user);
		}

		// save conformer job so the database generates a job ID
		ConfgenJob confGenJob = new ConfgenJob();
		confGenJob.setUser(user);
		confGenJob.setDirectory("");
		// The first save makes the database assign the job ID. The directory path and the job name
		// both depend on that ID, so the directory is left empty until it exists.
		confGenJob = confgenJobService.saveConfgenJob(confGenJob);

		// create job directory
		File jobDirectory = new File(pathUtils.getConfgenJobDirectoryPathForId(confGenJob.getId()));
		// An existing directory for a fresh ID aborts the submission. The job row just saved is
		// deleted so that no record is left without a directory.
		if (jobDirectory.exists()) {
			confgenJobService.deleteConfgenJob(confGenJob.getId());
			throw new ApiException("Failed - Directory '" + jobDirectory.getName() +
					"' for new job already exists. This is a problem that has to be fixed " +
					"server-side e.g. by deleting the directory. However, the root cause for why " +
					"the directory naming convention did not cause the server to find a " +
					"new directory name should be examined.");
		}
		jobDirectory.mkdirs();
		confGenJob.setDirectory(jobDirectory.getAbsolutePath());

		// further DTO mapping
		confGenJob.setOutputDatabaseName(confGenRequestDTO.getOutputDatabaseName());
		// The ID suffix keeps names unique even when users reuse a job name. The ID exists only
		// after the first save.
		confGenJob.setName(confGenRequestDTO.getJobName() + "_" + confGenJob.getId());
		confGenJob.setConfgenType(ConfgenJob.ConfgenType.fromString(confGenRequestDTO.getConfgenSettingsDTO().getConfgenType()));
		confGenJob.setAllowDuplicates(confGenRequestDTO.isAllowDuplicates());

		confGenJob.setEnergyWindow(confGenRequestDTO.getConfgenSettingsDTO().getEnergyWindow());
		confGenJob.setEnumNitrogen(confGenRequestDTO.getConfgenSettingsDTO().isEnumNitrogen());
		confGenJob.setEnumRing(confGenRequestDTO.getConfgenSettingsDTO().isEnumRing());
		confGenJob.setGenerateCoords(confGenRequestDTO.getConfgenSettingsDTO().isGenerateCoords());
		confGenJob.setIncludeInput(confGenRequestDTO.getConfgenSettingsDTO().isIncludeInput());
		confGenJob.setMaxConfs(confGenRequestDTO.getConfgenSettingsDTO().getMaxConfs());
		confGenJob.setMaxFragmentBuildTime(confGenRequestDTO.getConfgenSettingsDTO().getMaxFragmentBuildTime());
		confGenJob.setMaxPoolSize(confGenRequestDTO.getConfgenSettingsDTO().getMaxPoolSize());
		confGenJob.setRmsThreshold(confGenRequestDTO.getConfgenSettingsDTO().getRmsThreshold());
		confGenJob.setSkipIf3DCoordsExist(confGenRequestDTO.getConfgenSettingsDTO().skipIf3DCoordsExist());
		confGenJob.setTimeout(confGenRequestDTO.getConfgenSettingsDTO().getTimeout());
		confGenJob.setTorsionDrive(confGenRequestDTO.getConfgenSettingsDTO().isTorsionDrive());

		// check if valid input molecule file & save some basic job information to DB
		ConfgenJob.InputType inputType = ConfgenJob.InputType.fromString(FilenameUtils.getExtension(molecules.getOriginalFilename()));
		// The input type comes only from the file name extension. An unknown extension removes
		// both the new directory and the job row before failing.
		if (inputType == null) {
			FileUtils.deleteQuietly(jobDirectory);
			confgenJobService.deleteConfgenJob(confGenJob.getId());
			throw new ApiException("Invalid molecule file.");
		}
		confGenJob.setInputType(inputType);

		// save everything to DB
		confGenJob = confgenJobService.saveConfgenJob(confGenJob);

		// copy molecule file
		try (InputStream moleculeInputStream = molecules.getInputStream()) {
			// The empty-file check throws inside the try block, so the catch handles it. That
			// catch removes the directory and the job row, the same as for a failed copy.
			if (molecules.isEmpty()) {
				throw new Exception("Failed to store empty file " + molecules.getOriginalFilename());
			}
			Files.copy(moleculeInputStream,
					Paths.get(pathUtils.getInputMoleculeFilePathForConfGenJob(confGenJob)),
					StandardCopyOption.REPLACE_EXISTING);
		} catch (Exception e) {
			FileUtils.deleteQuietly(jobDirectory);
			confgenJobService.deleteConfgenJob(confGenJob.getId());
			throw new ApiException("Failed - " + e.getMessage());
		}

		// submit job chunks to scheduler & add details to DB
		// (creating separate "confgenGridExecution" entities)
		List<GridExecution> confGenGridExecutions = new ArrayList<>();

		// create multiple sub jobs?
		int maxChunkSize = confGenRequestDTO.getConfGenSubmissionDetailsDTO().getMaxChunkSize();


		// A maxChunkSize of zero or less turns splitting off. The whole input file then goes to a
		// single sub-job.
		if (maxChunkSize > 0) {
			int libSize;
			try {
				// The library size is needed to compute the chunks. On either failure the job
				// directory and job row are removed, just as for an invalid input file.
				libSize = commandLineUtils.libSize(Paths.get(pathUtils.getInputMoleculeFilePathForConfGenJob(confGenJob)));
			} catch (LibsizeException e) {
				FileUtils.deleteQuietly(jobDirectory);
				confgenJobService.deleteConfgenJob(confGenJob.getId());
				throw new ApiException("Failed - Could not determine size of input database");
			} catch (CommandLineToolException commandLineToolException) {
				FileUtils.deleteQuietly(jobDirectory);
				confgenJobService.deleteConfgenJob(confGenJob.getId());
				throw new ApiException("Failed - Could not determine size of input database:\n" + commandLineToolException.getMessage());
			}

			// jobs:
			int numberJobs = (int) Math.ceil((double) libSize / maxChunkSize);

			// create sub-jobs based on actual input library size (specified maxChunkSize does only determine
			// the maximum chunk size, not the exact sub-job size)
			for (int i = 1; i <= numberJobs; i++) {
				// Chunk bounds are 1-based and inclusive. Chunk i starts right after the end of
				// chunk i-1, so chunks never overlap or leave gaps.
				int firstIndex = 1 + maxChunkSize * (i - 1);
				int lastIndex = maxChunkSize * i;
				// Only the last chunk can pass the end of the library. It is clamped to libSize,
				// so it may be smaller than maxChunkSize.
				if (lastIndex > libSize) {
					lastIndex = libSize;
				}

				// define sub-job for this chunk
				ConfGenGridExecution confGenGridExecution = new ConfGenGridExecution(firstIndex, lastIndex, -1L);
				confGenGridExecutions.add(confGenGridExecution);
			}

		} else {
			// only one job for complete file
			ConfGenGridExecution confGenGridExecution = new ConfGenGridExecution(-1, -1, -1L);
			confGenGridExecutions.add(confGenGridExecution);
		}

		// submit all jobs that have been defined
		for (GridExecution confgenGridExecution : confGenGridExecutions) {

			String schedulerId;
			try {
				schedulerId = clusterExecutor.submitConfGenJob(confGenJob,
						(ConfGenGridExecution) confgenGridExecution,
						confGenRequestDTO.getConfGenSubmissionDetailsDTO());
			} catch (ClusterExecutorException clusterExecutorException) {
				// chunks submitted before this one are canceled and deleted with the job
				clusterExecutor.terminateSubmittedJobs(confGenGridExecutions);
				confGenJob.setGridExecutions(confGenGridExecutions);
				FileUtils.deleteQuietly(jobDirectory);
				confgenJobService.deleteConfgenJob(confGenJob.getId());
				throw new ApiException("Failed to submit idbgen job to underlying scheduler: "
						+ clusterExecutorException.getMessage());
			}
			// A grid execution is linked to the job and saved only after its own submission
			// succeeds. A failed submission therefore leaves no row for that chunk.
			confgenGridExecution.setSchedulerId(schedulerId);
			confgenGridExecution.setJob(confGenJob);
			confgenGridExecutionService.saveConfgenGridExecution((ConfGenGridExecution) confgenGridExecution);
		}

		// The executions were saved one by one above. Attaching the full list and saving again
		// stores the job together with all its sub-jobs.
		confGenJob.setGridExecutions(confGenGridExecutions);
		confGenJob = confgenJobService.saveConfgenJob(confGenJob);

		log.info("New confgen job successfully submitted. User: " + user.getName()
				+ "; Name: " + confGenJob.getName() +
				"; Internal ID: " + confGenJob.getId());

		return new ResponseEntity<>(confGenJob.getId().toString(), HttpStatus.OK);
	}

	/**
	 * Return the status for all confGen jobs of a user
	 *
	 * @param userName Name of the user
	 * @return Status for all jobs
	 */
	@LogExecution
	@RequestMapping(value = "/{userName}/statuses", method = RequestMethod.GET)
	public
	@ResponseBody
	ResponseEntity<List<ConfGenJobStatusDTO>> statusesForUser(
			@PathVariable("userName") String userName) {

		List<ConfgenJob> confgenJobs = confgenJobService.findByUserName(userName);
		List<ConfGenJobStatusDTO> jobStatusList = new ArrayList<>(confgenJobs.size());

		// get info for each individual job:
		for (ConfgenJob confGenJob : confgenJobs) {
			// Status is computed per job. Settings are rebuilt from the stored entity, not from
			// the parser output.
			ConfGenJobStatusDTO jobStatusToAdd = confgenOutputParser.createCurrentConfgenJobStatusDTO(confGenJob);

			// retrieve and set job settings
			ConfgenJob.ConfgenType confgenType = confGenJob.getConfgenType();
			// A job stored without a type is reported as "n/a" instead of failing the whole list.
			String confGenTypeString = "n/a";
			if (confgenType != null) {
				confGenTypeString = confgenType.toString();
			}
			ConfgenSettingsDTO confgenSettingsDTO = new ConfgenSettingsDTO(confGenTypeString,
					confGenJob.getEnergyWindow(),
					confGenJob.isEnumNitrogen(),
					confGenJob.isEnumRing(),
					confGenJob.isGenerateCoords(),
					confGenJob.isIncludeInput(),
					confGenJob.getMaxConfs(),
					confGenJob.getMaxFragmentBuildTime(),
					confGenJob.getMaxPoolSize(),
					confGenJob.getRmsThreshold(),
					confGenJob.isSkipIf3DCoordsExist(),
					confGenJob.getTimeout(),
					confGenJob.isTorsionDrive());
			jobStatusToAdd.setConfgenSettingsDTO(confgenSettingsDTO);

			jobStatusList.add(jobStatusToAdd);
		}

		return new ResponseEntity<>(jobStatusList, HttpStatus.OK);
	}

	/**
	 * Return the status for a confGen job
	 *
	 * @param jobId The (numeric) job ID
	 * @return The job status
	 */
	@LogExecution
	@RequestMapping(value = "/{jobId}/status", method = RequestMethod.GET)
	public
	@ResponseBody
	ResponseEntity<ConfGenJobStatusDTO> statusForId(
			@PathVariable("jobId") String jobId) throws ApiException {

		// A non-numeric jobId throws NumberFormatException here, before any lookup.
		ConfgenJob confGenJob = confgenJobService.findByID(new Long(jobId));
		if (confGenJob == null) {
			throw new ApiException("The requested Job ID does not exist: " + jobId);
		}

		// retrieve job settings
		ConfgenJob.ConfgenType confgenType = confGenJob.getConfgenType();
		String confGenTypeString = "n/a";
		if (confgenType != null) {
			confGenTypeString = confgenType.toString();
		}
		ConfgenSettingsDTO confGenSettingsDTO = new ConfgenSettingsDTO(confGenTypeString,
				confGenJob.getEnergyWindow(),
				confGenJob.isEnumNitrogen(),
				confGenJob.isEnumRing(),
				confGenJob.isGenerateCoords(),
				confGenJob.isIncludeInput(),
				confGenJob.getMaxConfs(),
				confGenJob.getMaxFragmentBuildTime(),
				confGenJob.getMaxPoolSize(),
				confGenJob.getRmsThreshold(),
				confGenJob.isSkipIf3DCoordsExist(),
				confGenJob.getTimeout(),
				confGenJob.isTorsionDrive());

		// retrieve job status
		ConfGenJobStatusDTO confGenJobStatusDTO = confgenOutputParser.createCurrentConfgenJobStatusDTO(confGenJob);
		confGenJobStatusDTO.setConfgenSettingsDTO(confGenSettingsDTO);

		return new ResponseEntity<>(confGenJobStatusDTO, HttpStatus.OK);
	}

	/**
	 * Cancel a confGen job.
	 *
	 * @param jobId The internal confGen job ID
	 * @return A confirmation message
	 */
	@LogExecution
	@RequestMapping(value = "/{jobId}/cancel", method = RequestMethod.POST)
	public
	@ResponseBody
	ResponseEntity<String> cancel(
			@PathVariable("jobId") String jobId) throws ApiException {
		ConfgenJob confgenJob = confgenJobService.findByID(new Long(jobId));
		if (confgenJob == null) {
			throw new ApiException("The requested Job ID does not exist: " + jobId);
		}
		if (confgenJob.isCanceled()) {
			throw new ApiException("Job has already been canceled previously!");
		}


		boolean pendingJob = false;

		// stop all sub-jobs that have a status "queued_active" or "running"
		List<GridExecution> confgenGridExecutions = confgenJob.getGridExecutions();
		for (GridExecution confgenGridExecution : confgenGridExecutions) {
			// If the status lookup fails, this value matches neither accepted state, so that
			// sub-job is skipped and not terminated.
			String status = "not available";
			try {
				status = clusterExecutor.getJobProgramStatus(confgenGridExecution.getSchedulerId().toString());

			} catch (ClusterExecutorException exception) {
				log.error(exception.getMessage());
			}

			// only running or queued_active jobs get canceled
			if (status.equals(JobProgramStatusStrings.QUEUED_ACTIVE.toString()) ||
					status.equals(JobProgramStatusStrings.RUNNING.toString())) {
				pendingJob = true;
				try {
					clusterExecutor.terminateJob(confgenGridExecution.getSchedulerId().toString());
				} catch (ClusterExecutorException e) {
					log.warn("Could not cancel job: Scheduler ID=" + confgenGridExecution.getSchedulerId());
					// The first termination failure aborts the cancel. Later sub-jobs are not
					// tried and the job status is not saved.
					throw new ApiException("Could not cancel a running or pending schedler job: ID=" +
							confgenGridExecution.getSchedulerId() + ". Please inform an administrator.");
				}
			}
		}

		// If no sub-job was queued or running, the job is not marked canceled and stays as it was.
		if (!pendingJob) {
			throw new ApiException("The requested job ID is not associated with any currently " +
					"pending or running scheduler jobs. Therefore none have been canceled.");
		}

		// update job status in database
		confgenOutputParser.createCurrentConfgenJobStatusDTO(confgenJob);
		confgenJob.setJobStatus(JobStatus.FINISHED_CANCELED);
		confgenJobService.saveConfgenJob(confgenJob);

		return new ResponseEntity<>("Job successfully canceled.", HttpStatus.OK);
	}

	/**
	 * Delete a confGen job.
	 *
	 * @param jobId The internal confGen job ID
	 * @return The status of the job when calling the delete function
	 */
	@LogExecution
	@RequestMapping(value = "/{jobId}", method = RequestMethod.DELETE)
	public
	@ResponseBody
	ResponseEntity<ConfGenJobStatusDTO> delete(
			@PathVariable("jobId") String jobId) throws ApiException {
		ConfgenJob confGenJob = confgenJobService.findByID(new Long(jobId));
		if (confGenJob == null) {
			throw new ApiException("The requested Job ID does not exist: " + jobId);
		}
		ConfGenJobStatusDTO jobStatus = confgenOutputParser.createCurrentConfgenJobStatusDTO(confGenJob);

		// if a job is deleted before it finished, its scheduler jobs have to be killed
		if (jobStatus.getProgressPercent() < 100) {
			List<GridExecution> screeningGridExecutions = confGenJob.getGridExecutions();
			for (GridExecution confGenGridExecution : screeningGridExecutions) {
				try {
					clusterExecutor.terminateJob(confGenGridExecution.getSchedulerId().toString());
					// The returned status reads as canceled if at least one termination succeeded.
					jobStatus.setErrorMessage("Job canceled on purpose");
					jobStatus.setJobState(JobStatusDTO.JobState.FINISHED_CANCELED);
				} catch (ClusterExecutorException e) {
					log.warn("Could not cancel scheduler job: ID=" + confGenGridExecution.getSchedulerId());
				}
			}
		}

		// delete output folder together with all existing files
		try {
			// The directory is removed before the database row. If directory removal fails, the
			// job row is kept.
			FileUtils.deleteDirectory(new File(confGenJob.getDirectory()));
			confgenJobService.deleteConfgenJob(new Long(jobId));
		} catch (NumberFormatException | IOException e) {
			throw new ApiException("Failed to delete directory: " + e.getMessage());
		}

		return new ResponseEntity<>(jobStatus, HttpStatus.OK);
	}

	/**
	 * Returns the server-side defaults for processors, maximum chunk size and priority that
	 * clients use to fill in a submission.
	 */
	@LogExecution
	@RequestMapping(value = "/submissionDetails", method = RequestMethod.GET)
	public
	@ResponseBody
	ResponseEntity<ConfGenSubmissionDetailsDTO> getConfGenSubmissionDetails() {
		// build DTO
		ConfGenSubmissionDetailsDTO confGenSubmissionDetailsDTO =
				new ConfGenSubmissionDetailsDTO(settingsManager.getSchedulerProcessorsPerConfGenJob(),
						settingsManager.getJobSplittingMaxChunkSizeConfGen(),
						settingsManager.getSchedulerPriority(),
						"");
		return new ResponseEntity<>(confGenSubmissionDetailsDTO, HttpStatus.OK);
	}
}
