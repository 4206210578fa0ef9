/*
 * Spring REST endpoints under /jobs/screening that accept pharmacophore screening jobs, split them
 * into scheduler submissions, and later report, cancel, restart, delete and export them. A
 * submission records the user, creates a job row and an id-named directory, stores the uploaded
 * pharmacophore file, resolves each requested database by hash through LdbMonitor, saves one usage
 * row per database, and submits ScreeningGridExecutions to the cluster executor. Each failure
 * during submission removes what that request already created, such as usage rows, the directory
 * and the job row, before throwing ApiException. The read endpoints look jobs up by numeric id and
 * let ScreeningOutputParser fill status DTOs from the job's grid executions. Restart, cancel and
 * delete act on those executions through the scheduler ids stored on them.
 */
package ilib.server.controller.jobs.screening;

import ilib.server.SettingsManager;
import ilib.server.api.constants.JobProgramStatusStrings;
import ilib.server.api.dto.JobStatusDTO;
import ilib.server.api.dto.screening.ScreeningDatabasePropertiesDTO;
import ilib.server.api.dto.screening.ScreeningJobSessionDTO;
import ilib.server.api.dto.screening.ScreeningJobStatusDTO;
import ilib.server.api.dto.screening.ScreeningRequestDTO;
import ilib.server.api.dto.screening.ScreeningSettingsDTO;
import ilib.server.api.dto.screening.ScreeningSubmissionDetailsDTO;
import ilib.server.databases.LdbMonitor;
import ilib.server.grid.AbstractClusterExecutor;
import ilib.server.grid.ClusterExecutorException;
import ilib.server.logging.LogExecution;
import ilib.server.parser.ScreeningOutputParser;
import ilib.server.persistence.entity.GridExecution;
import ilib.server.persistence.entity.Job;
import ilib.server.persistence.entity.JobStatus;
import ilib.server.persistence.entity.ScreeningDatabase;
import ilib.server.persistence.entity.ScreeningGridExecution;
import ilib.server.persistence.entity.ScreeningJob;
import ilib.server.persistence.entity.ScreeningJobDatabaseUsage;
import ilib.server.persistence.entity.ScreeningJobDatabaseUsageId;
import ilib.server.persistence.entity.User;
import ilib.server.persistence.service.ScreeningDatabaseService;
import ilib.server.persistence.service.ScreeningGridExecutionService;
import ilib.server.persistence.service.ScreeningJobDatabaseUsageService;
import ilib.server.persistence.service.ScreeningJobService;
import ilib.server.persistence.service.UserService;
import ilib.server.utils.ApiException;
import ilib.server.utils.CommandLineToolException;
import ilib.server.utils.CommandLineUtils;
import ilib.server.utils.LibsizeException;
import ilib.server.utils.PathUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletResponse;
import javax.validation.Valid;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RequestPart;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

@RestController
@RequestMapping(value = "/jobs/screening")
public class ScreeningController
{
    private static final Logger log = LogManager.getLogger(ScreeningController.class);
    /**
     * Runs the external tool that counts the compounds in a database directory; it is called only
     * when a database hash is seen for the first time.
     */
    @Autowired
    CommandLineUtils commandLineUtils;
    /**
     * Resolves the job directory and the per-execution hitlist, progress and log file paths;
     * restart and hitlist download both rely on it giving the same path for a given job and file
     * identifier.
     */
    @Autowired
    private PathUtils pathUtils;
    /**
     * Aggregates per-execution output into status DTOs; every read endpoint gets counts and state
     * through it instead of reading output files here.
     */
    @Autowired
    private ScreeningOutputParser screeningOutputParser;
    @Autowired
    @Qualifier("ScreeningJobService")
    private ScreeningJobService screeningJobService;
    @Autowired
    @Qualifier("UserService")
    private UserService userService;
    /**
     * Submits, restarts, queries and terminates scheduler jobs; each call is keyed by a
     * GridExecution or by its scheduler id.
     */
    @Autowired
    private AbstractClusterExecutor clusterExecutor;
    @Autowired
    private ScreeningDatabaseService screeningDatabaseService;
    @Autowired
    private ScreeningGridExecutionService screeningGridExecutionService;
    @Autowired
    private ScreeningJobDatabaseUsageService screeningJobDatabaseUsageService;
    /**
     * Maps database content hashes to directories on disk; a submission reads this map several
     * times and can rebuild it with hardRefresh.
     */
    @Autowired
    private LdbMonitor ldbMonitor;
    /**
     * Supplies the server-side defaults returned by the submissionDetails endpoint.
     */
    @Autowired
    private SettingsManager settingsManager;


    /**
     * Restart a single screening gridExecution
     *
     * @param schedulerId schedulerId of the job that is supposed to be restarted
     * @return the new schedulerId of the restarted job
     */
    @LogExecution
    @RequestMapping(value = "/{schedulerId}/restart", method = RequestMethod.POST)
    public @ResponseBody ResponseEntity<String> restartSubJob(@PathVariable("schedulerId") String schedulerId) throws IOException, ApiException
    {
        // The path value is a scheduler id, not a job id; Long.parseLong throws
        // NumberFormatException for a non-numeric value.
        ScreeningGridExecution screeningGridExecution = screeningGridExecutionService.findBySchedulerID(Long.parseLong(schedulerId));

        // The whole parent job is marked active again even though only this one execution is
        // resubmitted.
        Job parentJob = screeningGridExecution.getJob();
        parentJob.setJobStatus(JobStatus.RUNNING_OR_PENDING);

        /*
        It is important to first delete generated output files before restarting the job to avoid problems
        related to the storing of it's status information.
         */
        Files.deleteIfExists(Paths.get(pathUtils.getHitlistFilePathForId(parentJob, screeningGridExecution.getFileIdentifier())));
        Files.deleteIfExists(Paths.get(pathUtils.getErrorAndProgressOutputFileForId(parentJob, screeningGridExecution.getFileIdentifier())));
        Files.deleteIfExists(Paths.get(pathUtils.getNonErrorLogOutputFileForId(parentJob, screeningGridExecution.getFileIdentifier())));

        // Now set messages to null to reset any error messages that are currently present
        screeningGridExecution.setErrorMessage(null);

        final String newSchedulerId;
        try
        {
            // The executor returns a new scheduler id; it replaces the stored one only after the
            // resubmission succeeded, so on failure the execution keeps its old id.
            newSchedulerId = clusterExecutor.restartGridExecution(screeningGridExecution.getJob(), screeningGridExecution);
        }
        catch (ClusterExecutorException clusterExecutorException)
        {
            throw new ApiException("Failed to submit iscreen job to the underlying scheduler: "
                    + clusterExecutorException.getMessage());
        }
        // Status, cancel and delete calls reach the resubmitted execution only through this saved
        // id.
        screeningGridExecution.setSchedulerId(newSchedulerId);
        screeningGridExecutionService.saveScreeningGridExecution(screeningGridExecution);
        return new ResponseEntity<>(newSchedulerId, HttpStatus.OK);
    }

    /**
     * Accepts a multipart request with the JSON request part and the pharmacophore file and
     * returns the new job id as text. Steps run in a fixed order: user, job row, directory, file,
     * databases, metadata, submissions; a failure in a later step undoes the earlier ones.
     */
    @LogExecution
    @RequestMapping(value = "", method = RequestMethod.POST, consumes = {MediaType.MULTIPART_FORM_DATA_VALUE})
    public @ResponseBody ResponseEntity<String> screening(@RequestPart("screeningRequestDTO") @Valid ScreeningRequestDTO screeningRequestDTO,
                                                          @RequestParam("file") MultipartFile pharmacophores) throws IOException, ApiException
    {
        // A max chunk size of 0 disables splitting and any value of at least 100 enables it;
        // values from 1 to 99 and negatives skip the whole body and reach the rejection at the
        // end. Example: 50 is rejected, while 0 and 100 are accepted.
        if (screeningRequestDTO.getScreeningSubmissionDetailsDTO().getMaxChunkSize() >= 100
                || screeningRequestDTO.getScreeningSubmissionDetailsDTO().getMaxChunkSize() == 0)
        {

            // Request parameters are present. Proceed with the screen.

            // Check if the User already exists in the database. If this is not the case, create a new entry.
            User user = userService.findByName(screeningRequestDTO.getUsername());
            // Users are keyed by name and created on first submission, so any username sent in a
            // request becomes a user row.
            if (user == null)
            {
                user = new User();
                user.setName(screeningRequestDTO.getUsername());
                userService.saveUser(user);
            }

            // TODO: Restrict access if system is currently under maintenance
            //Create a new job entity.
            // TODO: Add proper metadata
            ScreeningJob screeningJob = new ScreeningJob();
            screeningJob.setUser(user);
            // The directory name depends on the generated id, so the job is first saved with an
            // empty directory to obtain its id and saved again below with the real path.
            screeningJob.setDirectory("");
            screeningJob = screeningJobService.saveScreeningJob(screeningJob);

            // Get the filepath of the webserver storage location and create a new directory for the job.
            File jobDirectory = new File(pathUtils.getJobDirectoryPathForId(screeningJob.getId()));
            // The just-saved job row is deleted before throwing, so no row refers to a directory
            // this request did not create.
            if (jobDirectory.exists())
            {
                // The directory already exists!
                screeningJobService.deleteScreeningJob(screeningJob.getId());
                throw new ApiException("Failed - Directory '" + jobDirectory.getName()
                        + "' for new job already exists. This is a problem that has to be fixed server-side e.g. by deleting the directory. " +
                        "However, the root cause for why the directory naming convention did not cause the server to find a new directory name should" +
                        " be examined.");
            }
            //noinspection ResultOfMethodCallIgnored
            jobDirectory.mkdirs();
            // Stored as an absolute path; the delete endpoint later removes this directory
            // recursively.
            screeningJob.setDirectory(jobDirectory.getAbsolutePath());
            screeningJob = screeningJobService.saveScreeningJob(screeningJob);

            // Store pharmacophore file
            try (InputStream pharmacophoreInputStream = pharmacophores.getInputStream())
            {
                // TODO: Determine pharmacophore extension and use that as the file extension for the imported file
                if (pharmacophores.isEmpty())
                {
                    // Thrown inside the try so the catch below treats it like an I/O failure: the
                    // stream is closed, then the directory and job row are removed.
                    throw new Exception("Failed to store empty file " + pharmacophores.getOriginalFilename());
                }
                // The upload is always stored as pharmacophores.pmz inside the job directory,
                // whatever its original filename, and an existing file of that name is
                // overwritten.
                Files.copy(pharmacophoreInputStream, Paths.get(jobDirectory + "/" + "pharmacophores.pmz"), StandardCopyOption.REPLACE_EXISTING);
            }
            catch (Exception e)
            {
                e.printStackTrace();
                FileUtils.deleteQuietly(jobDirectory);
                screeningJobService.deleteScreeningJob(screeningJob.getId());
                throw new ApiException("Failed - " + e.getMessage());
            }

            // These two collect every absent database, so a single error message lists all missing
            // names instead of stopping at the first one.
            boolean databaseMissing = false;
            String missingDatabases = "";

            // Usage rows saved so far by this request; each rollback path below deletes exactly
            // these before removing the directory and the job row.
            ArrayList<ScreeningJobDatabaseUsage> screeningJobDatabaseUsages = new ArrayList<>();

            /*
             *
             * Check if the server is aware of all databases that have been sent over in the request body
             */

            // Databases could not be found -> try hard refreshing the content and checking the content again
            if (!allDatabasesAvailable(screeningRequestDTO))
            {
                // The refresh runs only when some hash is absent, so a request whose databases are
                // all known never rebuilds the map; a hash still absent afterwards is collected as
                // missing by the loop below rather than failing here.
                try
                {
                    ldbMonitor.hardRefresh();
                }
                catch (NoSuchAlgorithmException | IOException e)
                {
                    FileUtils.deleteQuietly(jobDirectory);
                    screeningJobService.deleteScreeningJob(screeningJob.getId());
                    throw new ApiException(e.getMessage());
                }
            }

            // Iterate over all requested databases
            for (ScreeningDatabasePropertiesDTO screeningDatabasePropertiesDTO : screeningRequestDTO.getScreeningDatabasePropertiesDTOs())
            {
                // Proceed if the database is present on the server.
                Path ldbPath = ldbMonitor.getHashToDirectoryMap().get(screeningDatabasePropertiesDTO.getHash());

                if (ldbPath != null)
                {
                    // The requested database can be found on the server. Proceed.
                    // Check if the requested database has been used in a screening job before
                    ScreeningDatabase screeningDatabase = screeningDatabaseService.findByHash(screeningDatabasePropertiesDTO.getHash());
                    // On the first use of a hash the compound count is computed and persisted, so
                    // later jobs reuse the stored libSize without running the tool again.
                    if (screeningDatabase == null) // The requested database has not been analyzed before
                    {
                        // check the amount of compounds in the requested database and get its absolute path
                        int libSize;
                        try
                        {
                            // The count drives chunking below, so a database row is never created
                            // without it; either tool failure rolls back the whole request.
                            libSize = commandLineUtils.libSize(ldbPath);
                        }
                        catch (LibsizeException e)
                        {
                            // Usage rows from earlier loop passes are removed before the directory
                            // and job, leaving no rows that point at the deleted job.
                            for (ScreeningJobDatabaseUsage databaseUsage : screeningJobDatabaseUsages)
                            {
                                screeningJobDatabaseUsageService.deleteScreeningJobDatabaseUsage(databaseUsage.getPk());
                            }
                            FileUtils.deleteQuietly(jobDirectory);
                            screeningJobService.deleteScreeningJob(screeningJob.getId());
                            throw new ApiException("Failed - " + "Could not determine library size for database: "
                                    + screeningDatabasePropertiesDTO.getName() + ". " + e.getMessage());
                        }
                        catch (CommandLineToolException commandLineToolException)
                        {
                            // Same rollback as above, for a failure of the command-line tool
                            // itself rather than of the size result.
                            for (ScreeningJobDatabaseUsage databaseUsage : screeningJobDatabaseUsages)
                            {
                                screeningJobDatabaseUsageService.deleteScreeningJobDatabaseUsage(databaseUsage.getPk());
                            }
                            FileUtils.deleteQuietly(jobDirectory);
                            screeningJobService.deleteScreeningJob(screeningJob.getId());
                            throw new ApiException("Failed - Could not determine size of input database:\n" + commandLineToolException.getMessage());
                        }

                        // store the database
                        screeningDatabase =
                                new ScreeningDatabase(ldbPath.toString(),
                                        screeningDatabasePropertiesDTO.getFlag(),
                                        screeningDatabasePropertiesDTO.getHash(),
                                        screeningDatabasePropertiesDTO.getName(),
                                        libSize);
                        screeningDatabaseService.saveScreeningDatabase(screeningDatabase);
                    }
                    else
                    {
                        // For a known hash only the path is taken from the monitor's current map,
                        // so the chunk strings below use where the database lives now; the stored
                        // libSize is kept as is.
                        screeningDatabase.setAbsolutePath(ldbMonitor.getHashToDirectoryMap().get(screeningDatabasePropertiesDTO.getHash()).toString());
                    }

                    ScreeningJobDatabaseUsage screeningJobDatabaseUsage =
                            new ScreeningJobDatabaseUsage(screeningDatabasePropertiesDTO.getFlag(), new ScreeningJobDatabaseUsageId(screeningDatabase, screeningJob));

                    // The usage key is the pair of database and job, so a hash listed twice in one
                    // request finds the row saved on its first occurrence. Example: hashes [H, H]
                    // save H's usage on the first pass and fail on the second, deleting that row,
                    // the directory and the job.
                    if (screeningJobDatabaseUsageService.findByID(new ScreeningJobDatabaseUsageId(screeningDatabase, screeningJob)) != null)
                    {
                        for (ScreeningJobDatabaseUsage databaseUsage : screeningJobDatabaseUsages)
                        {
                            screeningJobDatabaseUsageService.deleteScreeningJobDatabaseUsage(databaseUsage.getPk());
                        }
                        FileUtils.deleteQuietly(jobDirectory);
                        screeningJobService.deleteScreeningJob(screeningJob.getId());
                        throw new ApiException("Duplicate database! Please use each database only once per screening experiment to avoid wasting computational resources.");
                    }
                    else
                    {
                        screeningJobDatabaseUsageService.saveScreeningJobDatabaseUsage(screeningJobDatabaseUsage);
                        // The local list mirrors the saved rows; it feeds rollback, the job's
                        // usage list and the chunking loop.
                        screeningJobDatabaseUsages.add(screeningJobDatabaseUsage);
                    }

                }
                else // The server does not contain the requested database
                {
                    // The server is missing at least one of the requested databases.
                    databaseMissing = true;
                    // Names are joined with a trailing comma, for example "A,B," for two missing
                    // databases; the loop keeps going so that every missing name is reported.
                    missingDatabases += screeningDatabasePropertiesDTO.getName() + ",";
                }
            }

            // The check happens only after the loop, so usage rows for the databases that were
            // found have already been saved and must be deleted here.
            if (databaseMissing)
            {
                for (ScreeningJobDatabaseUsage databaseUsage : screeningJobDatabaseUsages)
                {
                    screeningJobDatabaseUsageService.deleteScreeningJobDatabaseUsage(databaseUsage.getPk());
                }
                FileUtils.deleteQuietly(jobDirectory);
                screeningJobService.deleteScreeningJob(screeningJob.getId());
                throw new ApiException("Failed - Database(s) not present on server: " + missingDatabases);
            }
            else // write metadata about the new job into the database
            {

                // Settings are copied only once all databases resolved, so a rejected request
                // never writes screening metadata.
                screeningJob.setAllowOmitFeatures(screeningRequestDTO.getScreeningSettingsDTO().getAllowOmitFeatures());
                screeningJob.setBooleanExpression(screeningRequestDTO.getBooleanExpression());
                screeningJob.setConformationMatchMode(screeningRequestDTO.getScreeningSettingsDTO().getConformationMatchMode());
                screeningJob.setScreeningJobDatabaseUsages(screeningJobDatabaseUsages);
                screeningJob.setDisableExclusionVolumes(screeningRequestDTO.getScreeningSettingsDTO().isDisableExclusionVolumes());
                screeningJob.setFragmentScreeningMode(screeningRequestDTO.getScreeningSettingsDTO().isEnableFragmentScreeningMode());
                screeningJob.setMinRequiredFeatures(screeningRequestDTO.getScreeningSettingsDTO().getMinRequiredFeatures());
                screeningJob.setScoringFunction(screeningRequestDTO.getScreeningSettingsDTO().getScoringFunction());
                screeningJob.setTimeout(screeningRequestDTO.getScreeningSettingsDTO().getTimeOut());
                screeningJob.setPharmacophoreNames(screeningRequestDTO.getPharmacophoreNames());
                screeningJob.setIncludeNonMatchingMolecules(screeningRequestDTO.isIncludeNonMatchingMolecules());
                screeningJob = screeningJobService.saveScreeningJob(screeningJob);
                // The name joins the requested job name and the generated id, e.g. "run_42"; it is
                // set after this save and persisted by the final save after submission.
                screeningJob.setName(screeningRequestDTO.getJobName() + "_" + screeningJob.getId());
            }

            // submit the job(s) to the grid
            List<GridExecution> screeningGridExecutions = new ArrayList<>();

            int maxChunkSize = screeningRequestDTO.getScreeningSubmissionDetailsDTO().getMaxChunkSize(); // maximum number of molecules that are included in a single grid executions

            // Chunking is per database: each database gets its own executions, so a chunk never
            // spans two databases.
            if (maxChunkSize > 0) // Split huge jobs over several compute nodes
            {
                for (ScreeningJobDatabaseUsage screeningJobDatabaseUsage : screeningJobDatabaseUsages)
                {
                    // Each execution of this database receives "<absolutePath>:<flag>", combining
                    // the refreshed path with the flag sent for this usage.
                    String databaseString = screeningJobDatabaseUsage.getPk().getScreeningDatabase().getAbsolutePath() + ":" + screeningJobDatabaseUsage.getFlag();

                    // A database with no more compounds than the chunk size gets one execution
                    // over its whole range; a library of exactly maxChunkSize compounds also takes
                    // that branch.
                    if (screeningJobDatabaseUsage.getPk().getScreeningDatabase().getLibSize() > maxChunkSize)
                    {
                        // The count is the ceiling of libSize / maxChunkSize. Example: libSize 250
                        // and max 100 give 3 chunks with ranges 1–100, 101–200 and 201–300, the
                        // last clamped to 201–250.
                        int numberJobs = (int) Math.ceil((double) screeningJobDatabaseUsage.getPk().getScreeningDatabase().getLibSize() / maxChunkSize);

                        for (int i = 1; i <= numberJobs; i++)
                        {
                            int lastIndex = maxChunkSize * i;

                            if (lastIndex > screeningJobDatabaseUsage.getPk().getScreeningDatabase().getLibSize())
                            {
                                lastIndex = screeningJobDatabaseUsage.getPk().getScreeningDatabase().getLibSize();
                            }
                            // Bounds are 1-based and inclusive; the scheduler id starts as -1 and
                            // is replaced once the execution has been submitted.
                            ScreeningGridExecution screeningGridExecution = new ScreeningGridExecution(databaseString, 1 + (maxChunkSize * (i - 1)), lastIndex, -1L);
                            screeningGridExecutions.add(screeningGridExecution);
                        }
                    }
                    else
                    {
                        ScreeningGridExecution screeningGridExecution = new ScreeningGridExecution(databaseString, 1, screeningJobDatabaseUsage.getPk().getScreeningDatabase().getLibSize(), -1L);
                        screeningGridExecutions.add(screeningGridExecution);
                    }
                }
            }
            else
            {
                // With splitting disabled a single execution gets the database string "all" and -1
                // bounds instead of per-database ranges; their handling is left to the cluster
                // executor.
                ScreeningGridExecution screeningGridExecution = new ScreeningGridExecution("all", -1, -1, -1L);
                screeningGridExecutions.add(screeningGridExecution);
            }

            // Submission is sequential; an execution is linked to the job and saved with its
            // scheduler id only after its own submission succeeded.
            for (GridExecution screeningGridExecution : screeningGridExecutions)
            {
                final String schedulerId;
                try
                {
                    // The cast holds because the list above is filled only with
                    // ScreeningGridExecution objects.
                    schedulerId = clusterExecutor.submitScreeningJob(screeningJob, (ScreeningGridExecution) screeningGridExecution, screeningRequestDTO.getScreeningSubmissionDetailsDTO());
                }
                catch (ClusterExecutorException clusterExecutorException)
                {
                    // chunks submitted before this one are canceled and deleted with the job
                    clusterExecutor.terminateSubmittedJobs(screeningGridExecutions);
                    screeningJob.setGridExecutions(screeningGridExecutions);
                    FileUtils.deleteQuietly(jobDirectory);
                    screeningJobService.deleteScreeningJob(screeningJob.getId());
                    throw new ApiException("Failed to submit iscreen job to the underlying scheduler: "
                            + clusterExecutorException.getMessage());
                }
                screeningGridExecution.setSchedulerId(schedulerId);
                screeningGridExecution.setJob(screeningJob);
                screeningGridExecutionService.saveScreeningGridExecution((ScreeningGridExecution) screeningGridExecution);
            }

            // The final save stores the execution list and the name set earlier; the status,
            // cancel, delete and download endpoints iterate this list.
            screeningJob.setGridExecutions(screeningGridExecutions);
            screeningJob = screeningJobService.saveScreeningJob(screeningJob);

            log.info("New screening job successfully submitted. User: " + user.getName()
                    + "; Name: " + screeningJob.getName() + "; Internal ID: " + screeningJob.getId());


            // If everything was successful, return the ID of the newly created job, which may serve as an identifier.
            return new ResponseEntity<>(screeningJob.getId().toString(), HttpStatus.OK);
        }
        // Reached only when the max chunk size is negative or between 1 and 99.
        throw new ApiException("Please provide a maximum chunk size of more than 100 molecules.");
    }

    /**
     * Returns false at the first hash missing from the monitor's map and true when every hash is
     * present or the list is empty; it only checks and never refreshes.
     */
    private boolean allDatabasesAvailable(ScreeningRequestDTO screeningRequestDTO)
    {
        for (ScreeningDatabasePropertiesDTO screeningDatabasePropertiesDTO : screeningRequestDTO.getScreeningDatabasePropertiesDTOs())
        {
            if (!ldbMonitor.getHashToDirectoryMap().containsKey(screeningDatabasePropertiesDTO.getHash()))
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns information about the status of the current screening job
     *
     * @param jobId Job ID to be checked
     * @return Hitcount, error information, status etc.
     */
    @LogExecution
    @RequestMapping(value = "/{jobId}/status", method = RequestMethod.GET)
    public @ResponseBody ResponseEntity<ScreeningJobStatusDTO> screeningJobStatus(@PathVariable("jobId") String jobId) throws ApiException
    {
        ScreeningJobStatusDTO jobStatus = new ScreeningJobStatusDTO();
        // new Long throws NumberFormatException for a non-numeric id before the null check is
        // reached.
        ScreeningJob screeningJob = screeningJobService.findByID(new Long(jobId));

        if (screeningJob == null)
        {
            throw new ApiException("The requested Job ID does not exist: " + jobId);
        }

        // Counts, state and errors come from the parser; settings, pharmacophore names and
        // database names are added below from the stored job.
        screeningOutputParser.aggregateJobStatus(jobStatus, screeningJob);

        // Built from the persisted job fields, so it reports what was submitted rather than the
        // server defaults.
        ScreeningSettingsDTO screeningSettingsDTO = new ScreeningSettingsDTO(
                screeningJob.getConformationMatchMode(),
                screeningJob.isDisableExclusionVolumes(),
                screeningJob.isFragmentScreeningMode(),
                screeningJob.getAllowOmitFeatures(),
                screeningJob.getMinRequiredFeatures(),
                screeningJob.getScoringFunction(),
                screeningJob.getTimeout(),
                screeningJob.getBooleanExpression()
        );

        jobStatus.setScreeningSettings(screeningSettingsDTO);

        jobStatus.setPharmacophoreNames(screeningJob.getPharmacophoreNames());

        List<String> databaseStrings = new ArrayList<>();

        // Only database names are reported, in the order of the job's usage list; two databases
        // with different hashes but the same name both show up under that name.
        for (ScreeningJobDatabaseUsage screeningJobDatabaseUsage : screeningJob.getScreeningJobDatabaseUsages())
        {
            databaseStrings.add(screeningJobDatabaseUsage.getPk().getScreeningDatabase().getName());
        }

        jobStatus.setScreeningDatabases(databaseStrings);

        return new ResponseEntity<>(jobStatus, HttpStatus.OK);
    }

    @LogExecution
    @RequestMapping(value = "/submissionDetails", method = RequestMethod.GET)
    public @ResponseBody ResponseEntity<ScreeningSubmissionDetailsDTO> getScreeningSubmissionDetails()
    {


        // Reports the server defaults for the fields a client puts into its submission details,
        // including the max chunk size that the submission endpoint validates; the last argument
        // is passed as an empty string.
        ScreeningSubmissionDetailsDTO screeningSubmissionDetailsDTO = new ScreeningSubmissionDetailsDTO(
                settingsManager.getIscreenAmountCores(),
                settingsManager.getIscreenMemory(),
                settingsManager.getJobSplittingMaxChunkSize(),
                settingsManager.getSchedulerPriority(),
                settingsManager.getSchedulerProcessorsPerScreeningJob(),
                "");

        return new ResponseEntity<>(screeningSubmissionDetailsDTO, HttpStatus.OK);
    }

    /**
     * Cancels an running or pending iScreen job
     *
     * @param jobId Job ID of the job that is to be canceled
     */
    @LogExecution
    @RequestMapping(value = "/{jobId}/cancel", method = RequestMethod.POST)
    public @ResponseBody ResponseEntity<String> cancel(@PathVariable("jobId") String jobId) throws ApiException
    {
        ScreeningJob screeningJob = screeningJobService.findByID(new Long(jobId));
        if (screeningJob == null)
        {
            throw new ApiException("The requested Job ID does not exist: " + jobId);
        }
        // A job already marked canceled is rejected before the scheduler is queried.
        if (screeningJob.isCanceled())
        {
            throw new ApiException("Job has already been canceled previously!");
        }
        // Records whether at least one execution was still queued or running; only those
        // executions are terminated.
        boolean pendingJob = false;
        List<GridExecution> screeningGridExecutions = screeningJob.getGridExecutions();
        for (GridExecution screeningGridExecution : screeningGridExecutions)
        {

            String status = "not available";
            // If the status lookup fails, the value stays "not available", matches neither status
            // below, and that execution is skipped without termination.
            try { status = clusterExecutor.getJobProgramStatus(screeningGridExecution.getSchedulerId().toString()); } catch (ClusterExecutorException exception) { log.error(exception.getMessage()); }

            if (status.equals(JobProgramStatusStrings.QUEUED_ACTIVE.toString()) || status.equals(JobProgramStatusStrings.RUNNING.toString()))
            {
                pendingJob = true;
                try
                {
                    // A failed termination throws at once: executions terminated before it stay
                    // terminated, later ones are not tried, and the job's status is not updated.
                    clusterExecutor.terminateJob(screeningGridExecution.getSchedulerId().toString());
                }
                catch (ClusterExecutorException e)
                {
                    log.warn("Could not cancel scheduler job: ID=" + screeningGridExecution.getSchedulerId());
                    throw new ApiException("Could not cancel a running or pending scheduler job: ID=" + screeningGridExecution.getSchedulerId() + ". Please inform an administrator.");
                }
            }
        }
        // With nothing active nothing was terminated, so the job is left unchanged and the caller
        // gets an error.
        if (!pendingJob)
        {
            throw new ApiException("The requested job ID is not associated with any currently pending or running scheduler jobs. Therefore none have been canceled.");
        }
        // The job is first updated from its output and then marked FINISHED_CANCELED, so the
        // canceled state is the one that gets saved.
        screeningOutputParser.updateScreeningJob(screeningJob);
        screeningJob.setJobStatus(JobStatus.FINISHED_CANCELED);
        screeningJobService.saveScreeningJob(screeningJob);
        return new ResponseEntity<>("Job successfully canceled.", HttpStatus.OK);
    }

    /**
     * Delete a screening job
     *
     * @param jobId Job ID of the job that is to be deleted
     */
    @LogExecution
    @RequestMapping(value = "/{jobId}", method = RequestMethod.DELETE)
    public @ResponseBody ResponseEntity<ScreeningJobStatusDTO> deleteScreeningJob(@PathVariable("jobId") String jobId) throws ApiException
    {
        // Step 1: Check for possibly running calculations of this job. Terminate them, if necessary.
        // Step 2: Delete the job directory and all of its contents.
        // Step 3: Remove the ScreeningJob table row and any related rows.

        ScreeningJobStatusDTO jobStatus = new ScreeningJobStatusDTO();

        ScreeningJob screeningJob = screeningJobService.findByID(new Long(jobId));
        if (screeningJob == null)
        {
            throw new ApiException("The requested Job ID does not exist: " + jobId);
        }

        screeningOutputParser.aggregateJobStatus(jobStatus, screeningJob);

        // Termination is tried only while fewer compounds are screened than the total; a completed
        // job goes straight to deletion. Example: 900 of 1000 screened triggers termination of
        // every execution.
        if (jobStatus.getCompoundsScreened() < jobStatus.getTotalAmountCompounds())
        {
            List<GridExecution> screeningGridExecutions = screeningJob.getGridExecutions();
            for (GridExecution screeningGridExecution : screeningGridExecutions)
            {

                // Try canceling an active scheduler job
                try
                {
                    // Every execution is terminated, not only active ones; failures, such as for
                    // executions that already ended, are logged and ignored so that deletion still
                    // proceeds.
                    clusterExecutor.terminateJob(screeningGridExecution.getSchedulerId().toString());
                    // Set only on the returned DTO, because the job row itself is deleted below.
                    jobStatus.setErrorMessage("Job canceled on purpose"); // TODO: Check if this is could be okay for outputJob status
                    jobStatus.setJobState(JobStatusDTO.JobState.FINISHED_CANCELED);
                }
                catch (ClusterExecutorException e)
                {
                    // ignore if no active scheduler job could be found
                    log.warn("Could not cancel scheduler job: ID=" + screeningGridExecution.getSchedulerId());
                }
            }
        }

        try
        {
            // The directory is removed before the row, so a failed directory delete throws and
            // keeps the row for another attempt.
            FileUtils.deleteDirectory(new File(screeningJob.getDirectory()));
            screeningJobService.deleteScreeningJob(new Long(jobId));
        }
        catch (NumberFormatException | IOException e)
        {
            e.printStackTrace();
            throw new ApiException("Failed to delete directory: " + e.getMessage());
        }

        // The response carries the status aggregated before deletion, with the canceled state if
        // any termination succeeded.
        return new ResponseEntity<>(jobStatus, HttpStatus.OK);
    }

    /**
     * Get a screening session based on a jobId
     *
     * @param jobId Job ID of the job for which the session is requested
     * @throws ApiException if a given job does not exist
     */
    @LogExecution
    @RequestMapping(value = "/{jobId}/session", method = RequestMethod.GET)
    public @ResponseBody ResponseEntity<ScreeningJobSessionDTO> getScreeningJobSession(@PathVariable("jobId") String jobId) throws ApiException
    {
        ScreeningJobSessionDTO screeningJobSessionDTO = new ScreeningJobSessionDTO();
        ScreeningJobStatusDTO jobStatus = new ScreeningJobStatusDTO();
        ScreeningJob screeningJob = screeningJobService.findByID(new Long(jobId));
        if (screeningJob == null)
        {
            throw new ApiException("The requested Job ID does not exist: " + jobId);
        }

        // The session reuses the same aggregated status as the status endpoint, but without the
        // settings and name lists that endpoint adds.
        screeningOutputParser.aggregateJobStatus(jobStatus, screeningJob);

        List<ScreeningDatabasePropertiesDTO> screeningDatabasePropertiesDTOs = new ArrayList<>();

        List<ScreeningJobDatabaseUsage> screeningJobDatabaseUsages = screeningJob.getScreeningJobDatabaseUsages();
        for (ScreeningJobDatabaseUsage screeningJobDatabaseUsage : screeningJobDatabaseUsages)
        {
            // Each entry carries name, hash, flag and the stored libSize, the same fields a
            // request's database entries use.
            screeningDatabasePropertiesDTOs.add(new ScreeningDatabasePropertiesDTO(
                    screeningJobDatabaseUsage.getPk().getScreeningDatabase().getName(),
                    screeningJobDatabaseUsage.getPk().getScreeningDatabase().getHash(),
                    screeningJobDatabaseUsage.getFlag(),
                    screeningJobDatabaseUsage.getPk().getScreeningDatabase().getLibSize()
            ));
        }

        screeningJobSessionDTO.setScreeningDatabasePropertiesDTOs(screeningDatabasePropertiesDTOs);

        screeningJobSessionDTO.setBooleanExpression(screeningJob.getBooleanExpression());
        screeningJobSessionDTO.setJobStatus(jobStatus);

        return new ResponseEntity<>(screeningJobSessionDTO, HttpStatus.OK);
    }

    /**
     * Serves as a short URI to the pharmacophore file of the screening job. Writes the file that was used in the given screening
     * to the response, or sets status NOT_FOUND if the job does not exist.
     *
     * @param jobId with which the search is started
     */
    @LogExecution
    @RequestMapping(value = "/{jobId}/pharmacophores", method = RequestMethod.GET)
    public @ResponseBody void downloadPharmacophores(@PathVariable("jobId") String jobId, HttpServletResponse response) throws IOException
    {
        ScreeningJob screeningJob = screeningJobService.findByID(new Long(jobId));

        if (screeningJob == null)
        {
            // An unknown job yields 404 with an empty body; a non-numeric id throws
            // NumberFormatException from new Long before this check.
            response.setStatus(HttpStatus.NOT_FOUND.value());
            response.flushBuffer();
            return;
        }
        // A missing pharmacophore file raises FileNotFoundException, which propagates as an
        // IOException instead of producing a 404.
        try (InputStream pharmacophoreInputStream = new FileInputStream(pathUtils.getPharmacophoreFilePathForScreeningJob(screeningJob)))
        {
            // Set mime type - ensures that the browser can interpret the response content
            response.addHeader("Content-disposition", "attachment;filename=" + "pharmacophores-job" + jobId + ".pmz");
            // Header and content type must be set before copying, because writing the body can
            // commit the response.
            response.setContentType("application/zip");
            IOUtils.copy(pharmacophoreInputStream, response.getOutputStream());
            response.flushBuffer();
        }
    }

    /**
     * rest point to return the hitlist of the screening job in sdf format which contains the
     * molecules and their scores. Sets status NOT_FOUND if the job does not exist.
     *
     * @param jobId with which the search is started
     */
    @LogExecution
    @RequestMapping(value = "/{jobId}/hitlist", method = RequestMethod.GET)
    public @ResponseBody void downloadHitlistSdf(@PathVariable("jobId") String jobId, HttpServletResponse response) throws IOException
    {
        ScreeningJob screeningJob = screeningJobService.findByID(new Long(jobId));


        if (screeningJob == null)
        {
            // If the job is not present: return NOT_FOUND Status
            response.setStatus(HttpStatus.NOT_FOUND.value());
            response.flushBuffer();
            return;
        }
        // Headers are set once before the loop because the body is the concatenation of several
        // files.
        response.addHeader("Content-disposition", "attachment;filename=" + "hitlist-job" + jobId + ".sdf");
        response.setContentType("text/plain");

        List<GridExecution> screeningGridExecutions = screeningJob.getGridExecutions();

        // Hitlists are appended in the order of the job's execution list and executions without a
        // file are skipped, so an unfinished job yields partial content and a job with no hitlists
        // yields an empty 200 response.
        for (GridExecution screeningGridExecution : screeningGridExecutions)
        {
            File hitlistFile = new File(pathUtils.getHitlistFilePathForId(screeningJob, screeningGridExecution.getFileIdentifier()));
            if (!hitlistFile.exists())
            {
                continue;
            }
            // Copy the content of the hitlist file to the servlet response stream
            try (FileInputStream hitListStream = new FileInputStream(hitlistFile))
            {
                // IOUtils.copy leaves the response stream open, so later hitlist files can still
                // be appended to it.
                IOUtils.copy(hitListStream, response.getOutputStream());
            }
        }
        response.flushBuffer();
    }

    /**
     * Returns list of screening jobs of the given user, optionally filtered by database and pharmacophore name.
     *
     * @param userName        mail or user name
     * @param databaseName    optional databaseName for filtering
     * @param pharmacophoreName     optional pharmacophoreName for filtering
     * @return ScreeningJobStatusDTO list
     */
    @LogExecution
    @RequestMapping(value = "/{userName}/statuses", method = RequestMethod.GET)
    public @ResponseBody ResponseEntity<List<ScreeningJobStatusDTO>> listScreeningJobsForUserAndDatabase(@PathVariable("userName") String userName,
                                                                                                         @RequestParam(value = "databaseName", required = false) String databaseName,
                                                                                                         @RequestParam(value = "pharmacophoreName", required = false) String pharmacophoreName)
    {
        List<ScreeningJob> screeningJobs;
        // Both filters select the combined query, one filter selects its single-filter query, and
        // none returns all jobs of the user; the userName path value is passed unchanged to every
        // query.
        if ((databaseName != null) && (pharmacophoreName != null))
        {
            screeningJobs = screeningJobService.findByUser_NameAndDatabaseAndPharmacophore(userName, databaseName, pharmacophoreName);
        }
        else if (databaseName != null)
        {
            screeningJobs = screeningJobService.findByUser_NameAndDatabase(userName, databaseName);
        }
        else if (pharmacophoreName != null)
        {
            screeningJobs = screeningJobService.findByUser_NameAndPharmacophore(userName, pharmacophoreName);
        }
        else
        {
            screeningJobs = screeningJobService.findByUserName(userName);
        }

        // Sized to the job count because each job yields exactly one DTO, built the same way as in
        // the status endpoint.
        List<ScreeningJobStatusDTO> jobStatusList = new ArrayList<>(screeningJobs.size());

        for (ScreeningJob screeningJob : screeningJobs)
        {
            ScreeningJobStatusDTO jobStatusToAdd = new ScreeningJobStatusDTO();
            screeningOutputParser.aggregateJobStatus(jobStatusToAdd, screeningJob);

            ScreeningSettingsDTO screeningSettingsDTO = new ScreeningSettingsDTO(
                    screeningJob.getConformationMatchMode(),
                    screeningJob.isDisableExclusionVolumes(),
                    screeningJob.isFragmentScreeningMode(),
                    screeningJob.getAllowOmitFeatures(),
                    screeningJob.getMinRequiredFeatures(),
                    screeningJob.getScoringFunction(),
                    screeningJob.getTimeout(),
                    screeningJob.getBooleanExpression()
            );

            jobStatusToAdd.setScreeningSettings(screeningSettingsDTO);

            jobStatusToAdd.setPharmacophoreNames(screeningJob.getPharmacophoreNames());

            List<String> databaseStrings = new ArrayList<>();

            for (ScreeningJobDatabaseUsage screeningJobDatabaseUsage : screeningJob.getScreeningJobDatabaseUsages())
            {
                databaseStrings.add(screeningJobDatabaseUsage.getPk().getScreeningDatabase().getName());
            }

            jobStatusToAdd.setScreeningDatabases(databaseStrings);

            jobStatusList.add(jobStatusToAdd);
        }
        return new ResponseEntity<>(jobStatusList, HttpStatus.OK);
    }

}
