/*
 * Reports and advances the state of conformation-generation jobs that run as several scheduler
 * executions. createCurrentConfgenJobStatusDTO builds the status object and, for a running or
 * pending job whose directory exists, calls parseProgress. parseProgress polls each execution's
 * scheduler status, reads its progress file through addExecutionInformation and averages the
 * per-execution percentages. Once no execution is queued or running, parseProgress either marks
 * the job successful, sums the summary logs into statistics and publishes the output databases, or
 * marks it failed with a message from the inherited error translation. The job entity is changed
 * and saved along the way.
 */
package ilib.server.parser;

import ilib.server.SettingsManager;
import ilib.server.api.UtilsForServerAndLS;
import ilib.server.api.constants.JobProgramStatusStrings;
import ilib.server.api.dto.JobStatusDTO;
import ilib.server.api.dto.confgen.ConfGenJobStatusDTO;
import ilib.server.api.dto.confgen.ConfGenStatisticsDTO;
import ilib.server.api.dto.screening.SchedulerExecutionDTO;
import ilib.server.api.dto.screening.ScreeningDatabasePropertiesDTO;
import ilib.server.databases.LdbMonitor;
import ilib.server.grid.AbstractClusterExecutor;
import ilib.server.grid.ClusterExecutorException;
import ilib.server.persistence.entity.ConfGenStatistics;
import ilib.server.persistence.entity.ConfgenJob;
import ilib.server.persistence.entity.GridExecution;
import ilib.server.persistence.entity.JobStatus;
import ilib.server.persistence.service.ConfGenStatisticsService;
import ilib.server.persistence.service.ConfgenJobService;
import ilib.server.utils.CommandLineUtils;
import ilib.server.utils.IdbMergerException;
import ilib.server.utils.PathUtils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Paths;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.input.ReversedLinesFileReader;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Spring creates this bean and fills the autowired fields, so it must come from the application
 * context; an instance made with new has null collaborators and fails on first use.
 */
@Component
public class ConfGenOutputParser extends AbstractJobOutputParser {

  private static final Logger log = LogManager.getLogger(ConfGenOutputParser.class);

  @Autowired
  private CommandLineUtils commandLineUtils;

  @Autowired
  private ConfgenJobService confgenJobService;

  @Autowired
  private ConfGenStatisticsService confGenStatisticsService;

  /**
   * Queried once per submitted execution in parseProgress; a failed query is only logged and
   * leaves that execution's status as "not available".
   */
  @Autowired
  private AbstractClusterExecutor clusterExecutor;

  @Autowired
  private PathUtils pathUtils;

  /**
   * Refreshed with hardRefresh after a finished job's output databases have been merged or moved
   * into place.
   */
  @Autowired
  private LdbMonitor ldbMonitor;

  /**
   * Decides whether the sub-job databases are merged into one and which directory receives the
   * results.
   */
  @Autowired
  private SettingsManager settingsManager;

  /**
   * updates the progress of a given job in the jobStatusDTO and sets the error message of
   * the gridExecution if anything went wrong.
   *
   * @param confgenJobStatusDTO the job status to update
   * @param confgenJob          the job whose progress should get updated
   * @param gridExecution       the gridExecution that is connected to the job
   * @return the progress of the job
   */
  private int addExecutionInformation(ConfGenJobStatusDTO confgenJobStatusDTO, ConfgenJob confgenJob,
      GridExecution gridExecution) {

    int progressPercent = 0;
    // The progress file is read from its end, so the lines written last are seen first.
    File progressAndErrorFile = new File(pathUtils.getErrorAndProgressOutputFileForId(
        confgenJob,
        gridExecution.getFileIdentifier()));

    String valLine = "";
    String msgLine = "";
    boolean foundValidValLine = false;
    boolean foundValidMsgLine = false;
    // Try-with-resources closes the reader on every exit, including the early return on an ERROR
    // line.
    try (ReversedLinesFileReader reversedLinesReader =
        new ReversedLinesFileReader(progressAndErrorFile, Charset.defaultCharset())) {
      String currLine = reversedLinesReader.readLine();
      while (currLine != null) {
        // An ERROR line met before both MSG= and VAL= have been seen ends parsing: the execution
        // gets that line as its error, contributes 0 and the DTO's running sum is not touched.
        if (currLine.startsWith("ERROR")) {
          gridExecution.setErrorMessage(currLine);
          return 0;
        }

        if (currLine.startsWith("MSG=")) {
          msgLine = currLine;
          foundValidMsgLine = true;
        }
        if (currLine.startsWith("VAL=")) {
          valLine = currLine;
          foundValidValLine = true;
        }

        // Reading goes on until both a MSG= and a VAL= line have been found or the start of the
        // file is reached.
        if (!foundValidMsgLine || !foundValidValLine) {
          currLine = reversedLinesReader.readLine();
        } else {
          break;
        }
      }
    } catch (IOException exc) {
      // A read failure records an error but does not return, so lines found before the failure are
      // still used; if nothing was read, the result is 0.
      gridExecution.setErrorMessage(
          "Could not parse progress file (Scheduler execution folder: "
              + gridExecution.getFileIdentifier()
              + ")");
    }

    // While results are being collected, progress is capped at 99 unless VAL reports 100 or more,
    // so the job never looks finished early; e.g. "VAL=x=97" gives 99, and so does no VAL= line.
    if (foundValidMsgLine && ((msgLine.split("=")[1]).startsWith("Collecting Results"))) {
      progressPercent = foundValidValLine ? Integer.parseInt(valLine.split("=")[2]) : 0;
      if (progressPercent >= 100) {
        progressPercent = 100;
      } else {
        progressPercent = 99;
      }
    } else if (foundValidValLine) {
      // The third '='-separated field is the percentage, capped at 100; e.g. "VAL=x=40" gives 40
      // and "VAL=x=130" gives 100. A non-numeric field throws NumberFormatException out of the
      // method.
      progressPercent = Integer.parseInt(valLine.split("=")[2]);
      if (progressPercent >= 100) {
        progressPercent = 100;
      }
    } // else keep progressPercent at 0

    // Adds instead of setting: parseProgress sums every execution's share into the DTO and divides
    // by the execution count afterwards.
    confgenJobStatusDTO
        .setProgressPercent(confgenJobStatusDTO.getProgressPercent() + progressPercent);
    return progressPercent;
  }

  /**
   * Builds the client-facing status for one job. For a live job it first polls the scheduler,
   * which may change the job's status and save it, so the state checks below already see the
   * outcome of that poll.
   */
  public ConfGenJobStatusDTO createCurrentConfgenJobStatusDTO(ConfgenJob confgenJob) {
    boolean jobDirectoryExists = new File(confgenJob.getDirectory()).exists();

    ConfGenJobStatusDTO confgenJobStatusDTO = new ConfGenJobStatusDTO();
    confgenJobStatusDTO.setName(confgenJob.getName());
    confgenJobStatusDTO.setCreated(confgenJob.getCreated());
    confgenJobStatusDTO.setInternadId(confgenJob.getId());

    // Only if the job runs, try to get its progress from the scheduler
    if (confgenJob.isRunningOrPending() && jobDirectoryExists) {
      parseProgress(confgenJobStatusDTO, confgenJob);
    }
    // take the progress from the job's saved state
    confgenJobStatusDTO.setProgressPercent(confgenJob.getProgressPercent());

    // change properties of ConfgenJobStatusDTO if something other than normal
    // confgen happened
    if (confgenJob.isCanceled() || confgenJob.isFinishedError()) {
      // Execution entries are rebuilt from the stored executions; an execution is reported done
      // only if its last recorded progress reached 100, otherwise failed.
      confgenJobStatusDTO.setSchedulerExecutions(null);
      for (GridExecution confGenGridExecution : confgenJob.getGridExecutions()) {
        confgenJobStatusDTO.addSchedulerExecution(
            new SchedulerExecutionDTO(confGenGridExecution.getSchedulerId(),
                confGenGridExecution.getProgress() >= 100
                    ? JobProgramStatusStrings.DONE_STRING : JobProgramStatusStrings.FAILED_STRING,
                confGenGridExecution.getProgress(),
                confGenGridExecution.getErrorMessage()));
      }
    } else if (confgenJob.isFinishedSuccess()) {
      // A successful job reports every execution as done at 100 and copies the statistics stored
      // on the job; parseProgress attaches them in the same step that sets the success status.
      confgenJobStatusDTO.setSchedulerExecutions(null);
      for (GridExecution confGenGridExecution : confgenJob.getGridExecutions()) {
        confgenJobStatusDTO.addSchedulerExecution(
            new SchedulerExecutionDTO(confGenGridExecution.getSchedulerId(),
                JobProgramStatusStrings.DONE.toString(), 100,
                confGenGridExecution.getErrorMessage()));
      }

      confgenJobStatusDTO.setProgressPercent(100);
      confgenJobStatusDTO.setFinished(true);
      confgenJobStatusDTO.setFinishedTimestamp(confgenJob.getFinishedTimestamp());
      ConfGenStatisticsDTO confGenStatisticsDTO = new ConfGenStatisticsDTO();
      confGenStatisticsDTO.setConfGenFailed(confgenJob.getConfGenStatistics().getConfGenFailed());
      confGenStatisticsDTO.setDroppedEntries(confgenJob.getConfGenStatistics().getDroppedEntries());
      confGenStatisticsDTO.setExecutionTime(confgenJob.getConfGenStatistics().getExecutionTime());
      confGenStatisticsDTO.setImportFailed(confgenJob.getConfGenStatistics().getImportFailed());
      confGenStatisticsDTO
          .setInsertedEntries(confgenJob.getConfGenStatistics().getInsertedEntries());
      confGenStatisticsDTO
          .setRemovedDuplicates(confgenJob.getConfGenStatistics().getRemovedDuplicates());
      confGenStatisticsDTO
          .setRetainedEntries(confgenJob.getConfGenStatistics().getRetainedEntries());
      confGenStatisticsDTO
          .setUpdatedEntries(confgenJob.getConfGenStatistics().getUpdatedEntries());
      confgenJobStatusDTO.setConfGenStatisticsDTO(confGenStatisticsDTO);
    }

    if (confgenJob.isCanceled()) {
      confgenJobStatusDTO.setJobState(JobStatusDTO.JobState.FINISHED_CANCELED);
      confgenJobStatusDTO.addErrorMessage("Job canceled on purpose.");
    }
    if (confgenJob.isFinishedError()) {
      confgenJobStatusDTO.setJobState(JobStatusDTO.JobState.FINISHED_ERROR);
      confgenJobStatusDTO.addErrorMessage(confgenJob.getErrorMessage());
    }

    // A missing directory only adds a message; the job state stays as stored, and no polling
    // happened above.
    if (!jobDirectoryExists) {
      confgenJobStatusDTO
          .addErrorMessage("The directory corresponding to the requested job does not exist");
    }

    return confgenJobStatusDTO;
  }

  /**
   * Parses the non-error log files of the completed grid-jobs and returns a new
   * ConfGenStatistics object filled with the relevant values which later gets
   * persisted.
   *
   * @return a confGenStatistics object containing valuable information
   * about the confgen-process
   */
  private ConfGenStatistics parseConfGenStatistics(ConfgenJob confgenJob) {

    // Each execution's summary log is read from its end and its "label: number" lines are summed
    // over all executions; e.g. logs with "Molecules inserted: 10" and "Molecules inserted: 5"
    // give 15.
    List<GridExecution> confgenGridExecutions = confgenJob.getGridExecutions();
    ConfGenStatistics confGenStatistics = new ConfGenStatistics();
    confGenStatistics.setConfgenJob(confgenJob);

    for (GridExecution confgenGridExecution : confgenGridExecutions) {
      File nonErrorLogFile = new File(pathUtils.getNonErrorLogOutputFileForId(
          confgenJob,
          confgenGridExecution.getFileIdentifier()));
      try (ReversedLinesFileReader reversedLinesFileReader =
          new ReversedLinesFileReader(nonErrorLogFile, Charset.defaultCharset())) {

        String currLine = reversedLinesFileReader.readLine();
        while (currLine != null) {
          // Reading backwards, the Import errors line marks where the counted block begins, so
          // nothing above it in the file is read; its own count is still added.
          if (currLine.startsWith("Import errors")) {
            confGenStatistics
                .setImportFailed(confGenStatistics.getImportFailed()
                    + Integer.parseInt(currLine.split(": ")[1]));
            break;
          }
          if (currLine.startsWith("Molecules inserted")) {
            confGenStatistics
                .setInsertedEntries(confGenStatistics.getInsertedEntries()
                    + Integer.parseInt(currLine.split(": ")[1]));
          }
          if (currLine.startsWith("Molecules updated")) {
            confGenStatistics
                .setUpdatedEntries(confGenStatistics.getUpdatedEntries()
                    + Integer.parseInt(currLine.split(": ")[1]));
          }
          if (currLine.startsWith("Molecules retained")) {
            confGenStatistics
                .setRetainedEntries(confGenStatistics.getRetainedEntries()
                    + Integer.parseInt(currLine.split(": ")[1]));
          }
          if (currLine.startsWith("Molecules dropped")) {
            confGenStatistics
                .setDroppedEntries(confGenStatistics.getDroppedEntries()
                    + Integer.parseInt(currLine.split(": ")[1]));
          }
          if (currLine.startsWith("Removed duplicates")) {
            confGenStatistics
                .setRemovedDuplicates(confGenStatistics.getRemovedDuplicates()
                    + Integer.parseInt(currLine.split(": ")[1]));
          }
          if (currLine.startsWith("Conformation Generation failed")) {
            confGenStatistics
                .setConfGenFailed(confGenStatistics.getConfGenFailed()
                    + Integer.parseInt(currLine.split(": ")[1]));
          }
          // The trailing seconds unit is split off before summing, e.g. "Execution time: 12.5s"
          // adds 12.5.
          if (currLine.startsWith("Execution time")) {
            confGenStatistics
                .setExecutionTime(confGenStatistics.getExecutionTime()
                    + Float.parseFloat(currLine.split(": ")[1].split("s")[0]));
          }

          currLine = reversedLinesFileReader.readLine();
        }
      } catch (IOException e) {
        // An unreadable log is skipped after printing the trace, so that execution contributes
        // nothing while the remaining logs are still summed.
        e.printStackTrace();
      }
    }

    return confGenStatistics;
  }

  /**
   * Polls every execution, stores each one's progress on it, averages them into the DTO and the
   * job, and decides whether the job has finished.
   */
  private void parseProgress(ConfGenJobStatusDTO confgenJobStatusDTO, ConfgenJob confGenJob) {
    List<GridExecution> confgenGridExecutions = confGenJob.getGridExecutions();
    // With no executions nothing is polled, and the job's stored progress and status stay as they
    // are.
    if (confgenGridExecutions == null || confgenGridExecutions.size() == 0) {
      return;
    }

    boolean stillRunningOrPending = false;
    for (GridExecution confGenGridExecution : confgenGridExecutions) {
      // Kept when the scheduler query fails; that value then takes the default branch below and
      // the progress file is read as for a finished execution.
      String status = "not available";
      if (confGenGridExecution.getSchedulerId() == null){
        confGenGridExecution.setErrorMessage("The requested job was never actually submitted to the " +
                "underlying scheduling system. (" + confGenGridExecution.getFileIdentifier() + "), ");
        // An unsubmitted execution is skipped; later executions are still polled, and the
        // average still divides by all executions.
        continue;
      }
      try {
        status = clusterExecutor
                .getJobProgramStatus(confGenGridExecution.getSchedulerId().toString());
      } catch (ClusterExecutorException exception) {
        log.error(exception.getMessage());
      }

      int currentSchedulerExecutionProgress = 0;
      switch (status) {
        // A queued execution counts as live but contributes 0, and its progress file is not read.
        case JobProgramStatusStrings.QUEUED_ACTIVE_STRING:
          stillRunningOrPending = true;
          break;
        case JobProgramStatusStrings.RUNNING_STRING:
          stillRunningOrPending = true;
          currentSchedulerExecutionProgress = addExecutionInformation(confgenJobStatusDTO,
              confGenJob,
              confGenGridExecution);
          break;
        case JobProgramStatusStrings.DONE_STRING:
        case JobProgramStatusStrings.UNDETERMINED_STRING:
        case JobProgramStatusStrings.FAILED_STRING:
        default:
          // either the execution is not available anymore or it finished
          currentSchedulerExecutionProgress = addExecutionInformation(confgenJobStatusDTO,
              confGenJob,
              confGenGridExecution);

          // For a canceled job the finish time is left unchanged here.
          if (!confGenJob.isCanceled()) {
            // this job was not cancelled
            // in order to calculate the job-finish-date, test if file is modified
            File summaryFile = new File(pathUtils
                .getNonErrorLogOutputFileForId(
                    confGenJob,
                    confGenGridExecution.getFileIdentifier()));
            // The finish time only moves forward, to the newest summary-file modification among
            // finished executions; a missing summary file (lastModified 0) never moves it.
            if (!summaryFile.exists() || (confGenJob.getFinishedTimestamp() != null &&
                confGenJob.getFinishedTimestamp().getTime() >= summaryFile.lastModified())) {
              // nothing to do here
            } else {
              confGenJob.setFinishedTimestamp(new Date(summaryFile.lastModified()));
            }
          }
          break;
      }

      // Each submitted execution gets one entry, carrying the polled status string and the
      // progress read in this call.
      SchedulerExecutionDTO schedulerExecutionDTO =
          new SchedulerExecutionDTO(confGenGridExecution.getSchedulerId(),
              status,
              currentSchedulerExecutionProgress,
              confGenGridExecution.getErrorMessage());

      confgenJobStatusDTO.addSchedulerExecution(schedulerExecutionDTO);
      // Stored on the execution so later reports of a canceled or failed job can mark it done or
      // failed from this value.
      confGenGridExecution.setProgress(currentSchedulerExecutionProgress);
    }

    // Integer average over all executions, with unsubmitted ones counting as 0; e.g. progresses
    // 100, 50 and one unsubmitted give 150 / 3 = 50.
    confgenJobStatusDTO.setProgressPercent(confgenJobStatusDTO.getProgressPercent()
        / confgenGridExecutions.size());

    // Since each execution adds at most 100, an average of 100 needs every execution at 100 and
    // none queued or running; the job must also still be running or pending.
    if (!stillRunningOrPending && confgenJobStatusDTO.getProgressPercent() >= 100 &&
        confGenJob.isRunningOrPending()) {
      confGenJob.setJobStatus(JobStatus.FINISHED_SUCCESS);
      // fill newly instantiated ConfGenStatistics object with valuable
      // information
      ConfGenStatistics confGenStatistics = this.parseConfGenStatistics(confGenJob);
      // The statistics are saved before the job that references them, then the job is saved with
      // its success status.
      confGenStatisticsService.saveConfGenStatistics(confGenStatistics);
      confGenJob.setConfGenStatistics(confGenStatistics);
      confgenJobService.saveConfgenJob(confGenJob);


      try {
        // Blocks the calling thread for ten seconds before the output files are touched; an
        // interrupt ends the wait early and processing continues.
        Thread.sleep(10000); // wait for 10 seconds
      } catch (InterruptedException interruptedException) {
        interruptedException.printStackTrace();
      }

      // determine the name of the output database
      File newFile;
      // When merging, the full output name is the target database; otherwise the extension is
      // dropped and the name becomes a directory holding one database per execution.
      if (settingsManager.isMergeConfGenDatabases()) {
        newFile = new File(settingsManager.getJobConfgenDatabasesDirectory()
            + "/" + confGenJob.getOutputDatabaseName());
      }
      else {
        newFile = new File(settingsManager.getJobConfgenDatabasesDirectory()
            + "/" + FilenameUtils.removeExtension(confGenJob.getOutputDatabaseName()));
      }

      // if there already exists a file with that name, create one with a number
      // in front of the name
      int prefixNumber = 1;
      String baseName = newFile.getName();
      // The counter always prefixes the original name, e.g. with out.ldb and 1_out.ldb present the
      // target becomes 2_out.ldb.
      while (newFile.exists()) {
        newFile = new File(settingsManager.getJobConfgenDatabasesDirectory() +
                "/" + prefixNumber + "_" +baseName);
        prefixNumber += 1;
      }

      // Paths are collected in execution order, which also fixes the chunk numbering below.
      List<String> subJobLdbPaths = new ArrayList<>();
      for (GridExecution confGenGridExecution : confGenJob.getGridExecutions()) {
        subJobLdbPaths.add(pathUtils.getConfgenOutputFile(
            confGenJob, confGenGridExecution.getFileIdentifier()));
      }

      if (settingsManager.isMergeConfGenDatabases()) {
        try {
          // Only the target's name is passed, not its full path, so the called code decides where
          // the merged database is written.
          commandLineUtils.mergeLdbDatabases(subJobLdbPaths, newFile.getName());

          // The merged database is reported without a hash, unlike the moved chunks below.
          confgenJobStatusDTO.addScreeningDatabasePropertiesDTO(new ScreeningDatabasePropertiesDTO(
              newFile.getName(),
              null,
              null));
            ldbMonitor.hardRefresh();
        } catch (IdbMergerException e) {
          //the merge failed, but we still have the single ldb files
          log.error("Error merging re-confgen results with idbmerger: ", e);
        } catch (NoSuchAlgorithmException e) {
          log.error(e);
        } catch (IOException e) {
          log.error("Could not refresh database list after finishing confGen job: "
              + confGenJob.getName(), e);
        }
      }

      else {
        // Chunks are numbered from 1 in execution order; e.g. target directory db receives
        // db/db_chunk1.ldb and db/db_chunk2.ldb.
        int chunkNumber = 1;
        try {
          for (String ldbPath : subJobLdbPaths) {
            final String baseFileName = FilenameUtils.getBaseName(newFile.getName());
            File destination =
                new File(newFile.getAbsolutePath()
                    + "/" + baseFileName + "_chunk" + (chunkNumber++) + ".ldb");
            // An IOException here leaves the loop, so later chunks stay where they were and the
            // hardRefresh below is skipped.
            FileUtils.moveDirectory(new File(ldbPath), destination);

            confgenJobStatusDTO.addScreeningDatabasePropertiesDTO(
                new ScreeningDatabasePropertiesDTO(
                    destination.getName(),
                    UtilsForServerAndLS.hashLdbDatabase(Paths.get(destination.toURI())),
                    null));
          }

          ldbMonitor.hardRefresh();
        } catch (IOException e) {
          log.error("Could not move ldb directories of confGen job: " + confGenJob.getName(), e);
        } catch (NoSuchAlgorithmException e) {
          log.error(e);
        }
      }
    } else if (!stillRunningOrPending) {
      // Reached when nothing is live but the average is below 100; the message is the first
      // recognized command-line error or a list of the failing scheduler ids.
      confGenJob.setJobStatus(JobStatus.FINISHED_ERROR);
      confGenJob.setErrorMessage(
          constructErrorMessageFromGridExecutions(confGenJob.getGridExecutions()));
    } else if (confgenJobStatusDTO.getProgressPercent() >= 100) {
      // Some execution is still live, so a full average is held at 99 to keep the job from looking
      // finished.
      confgenJobStatusDTO.setProgressPercent(99);
    }

    // The averaged progress is written back even when the status did not change, so the next
    // status request shows it.
    confGenJob.setProgressPercent(confgenJobStatusDTO.getProgressPercent());
    confgenJobService.saveConfgenJob(confGenJob);
  }
}
