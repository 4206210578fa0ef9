/*
 * Builds the status report for a screening job that was split into several grid executions, and
 * updates the persisted job along the way. While the job is running or pending and its directory
 * exists, each execution's scheduler state is queried and its progress file is read backwards for
 * the latest screened-compound and hit counts. Those counts are summed into the report and written
 * back to the job, which is saved. The job is also moved to a finished state once no execution is
 * still running or queued. Canceled, failed and successful jobs are then reported from the values
 * already stored on their executions.
 */
package ilib.server.parser;

import ilib.server.api.constants.JobProgramStatusStrings;
import ilib.server.api.dto.JobStatusDTO;
import ilib.server.api.dto.screening.SchedulerExecutionDTO;
import ilib.server.api.dto.screening.ScreeningJobStatusDTO;
import ilib.server.controller.jobs.screening.ScreeningController;
import ilib.server.grid.AbstractClusterExecutor;
import ilib.server.grid.ClusterExecutorException;
import ilib.server.persistence.entity.GridExecution;
import ilib.server.persistence.entity.JobStatus;
import ilib.server.persistence.entity.ScreeningJob;
import ilib.server.persistence.service.ScreeningJobService;
import ilib.server.utils.PathUtils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.io.input.ReversedLinesFileReader;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

/**
 * Methods to parse progress files from log files.
 *
 */
@Component
public class ScreeningOutputParser extends AbstractJobOutputParser {

    private static final Logger log = LogManager.getLogger(ScreeningController.class);

    /**
     * Resolves the per-execution progress file and summary output file inside the job directory.
     */
    @Autowired
    private PathUtils pathUtils;

    /**
     * Asked for each execution's scheduler state by its scheduler id while a job is polled.
     */
    @Autowired
    private AbstractClusterExecutor clusterExecutor;

    /**
     * Persists the screening job after each polling pass, including its executions' progress and
     * error messages.
     */
    @Autowired
    @Qualifier("ScreeningJobService")
    private ScreeningJobService screeningJobService;

    /**
     * Fills the report in place. parseProgress runs first because it refreshes the job's current
     * counts, which are copied into the report right after it. Terminal states then replace the
     * polled scheduler executions with ones rebuilt from the stored executions. A missing job
     * directory skips polling entirely and only adds an error message.
     */
    public void aggregateJobStatus(ScreeningJobStatusDTO jobStatusDTO, ScreeningJob screeningJob) {

        boolean jobDirectoryExists = new File(screeningJob.getDirectory()).exists();

        jobStatusDTO.setTotalAmountCompounds(screeningJob.getTotalNumberCompounds());
        jobStatusDTO.setName(screeningJob.getName());
        jobStatusDTO.setCreated(screeningJob.getCreated());
        jobStatusDTO.setInternadId(screeningJob.getId());

        if (screeningJob.isRunningOrPending() && jobDirectoryExists) {
            parseProgress(jobStatusDTO, screeningJob);
        }

        // These values come either from the parseProgress pass above or, when polling was skipped,
        // from the last values saved on the job.
        jobStatusDTO.setCompoundsScreened(screeningJob.getCurrentCompundsScreened());
        jobStatusDTO.setCurrentHitCount(screeningJob.getCurrentHitCount());

        if (screeningJob.isCanceled() || screeningJob.isFinishedError()) {

            // Scheduler ids and the executions added during polling are cleared here. Each
            // execution is then reported once through its own SchedulerExecutionDTO.
            jobStatusDTO.setSchedulerIds(null);
            jobStatusDTO.setSchedulerExecutions(null);

            // An execution counts as DONE only if its stored progress reached 100, so 99 is
            // reported as FAILED even without an error message.
            for (GridExecution screeningGridExecution : screeningJob.getGridExecutions()) {
                jobStatusDTO.addSchedulerExecution(new SchedulerExecutionDTO(screeningGridExecution.getSchedulerId(),
                        screeningGridExecution.getProgress() >= 100 ? JobProgramStatusStrings.DONE_STRING : JobProgramStatusStrings.FAILED_STRING,
                        screeningGridExecution.getProgress(),
                        screeningGridExecution.getErrorMessage()));
            }

        } else if (screeningJob.isFinishedSuccess()) {
            jobStatusDTO.setSchedulerIds(null);
            jobStatusDTO.setSchedulerExecutions(null);

            // A successful job always reports the full total here, whatever the summed counts
            // were, and each execution is shown at 100.
            jobStatusDTO.setCompoundsScreened(screeningJob.getTotalNumberCompounds());

            for (GridExecution screeningGridExecution : screeningJob.getGridExecutions()) {
                jobStatusDTO.addSchedulerExecution(new SchedulerExecutionDTO(screeningGridExecution.getSchedulerId(), JobProgramStatusStrings.DONE.toString(), 100,
                        screeningGridExecution.getErrorMessage()));
            }

            jobStatusDTO.setFinished(true);
            jobStatusDTO.setFinishedTimestamp(screeningJob.getFinishedTimestamp());
        }

        // Canceled and error states are checked after the finished branch so the state and message
        // are set for both terminal outcomes.
        if (screeningJob.isCanceled()) {
            jobStatusDTO.setJobState(JobStatusDTO.JobState.FINISHED_CANCELED);
            jobStatusDTO.addErrorMessage("Job canceled on purpose.");
        }

        if (screeningJob.isFinishedError()) {
            jobStatusDTO.setJobState(JobStatusDTO.JobState.FINISHED_ERROR);
            jobStatusDTO.addErrorMessage(screeningJob.getErrorMessage());
        }

        if (!jobDirectoryExists) {
            jobStatusDTO.addErrorMessage("The directory corresponding to the requested job does not exist");
        }
    }

    /**
     * Populate the status with information extracted from the progress file. Also determines and sets the state of the
     * job.
     *
     * @param jobStatusDTO
     * @param screeningJob
     */
    private void parseProgress(ScreeningJobStatusDTO jobStatusDTO, ScreeningJob screeningJob) {

        List<GridExecution> screeningGridExecutions = screeningJob.getGridExecutions();
        ArrayList<ScreeningJobStatusDTO> jobStatusList = new ArrayList<>();

        // Becomes true if any execution is still running or queued; while it is true the job's
        // status is left unchanged.
        boolean stillRunningOrPending = false;

        for (GridExecution screeningGridExecution : screeningGridExecutions) {

            ScreeningJobStatusDTO jobStatusToAdd = new ScreeningJobStatusDTO();

            // Stays as this value when the scheduler query throws, which then falls to the default
            // branch and is treated like a finished execution.
            String status = "not available";

            // Executions without a scheduler id only get an error message. They add no counts, no
            // progress and no scheduler entry to the report.
            if (screeningGridExecution.getSchedulerId() == null) {
                screeningGridExecution.setErrorMessage("The requested job was never actually submitted to the underlying scheduling system. (" + screeningGridExecution.getFileIdentifier() + "), ");
                continue;
            }

            try {
                status = clusterExecutor.getJobProgramStatus(screeningGridExecution.getSchedulerId().toString());
            } catch (ClusterExecutorException exception) {
                log.error(exception.getMessage());
            }

            // Running executions report live counts. Queued ones keep zero counts and progress 0.
            // Every other status, including unknown strings, is handled as finished.
            switch (status) {
                case JobProgramStatusStrings.RUNNING_STRING:
                    stillRunningOrPending = true;

                    populateJobStatusWithCurrentValues(jobStatusToAdd, screeningJob, screeningGridExecution);

                    break;
                case JobProgramStatusStrings.QUEUED_ACTIVE_STRING:
                    stillRunningOrPending = true;
                    break;
                case JobProgramStatusStrings.DONE_STRING:
                case JobProgramStatusStrings.FAILED_STRING:
                case JobProgramStatusStrings.UNDETERMINED_STRING:
                default:
                    populateJobStatusWithCurrentValues(jobStatusToAdd, screeningJob, screeningGridExecution);

                    if (!screeningJob.isCanceled()) {
                        // A finished execution that screened fewer compounds than its share gets a
                        // shortfall message, but only if it has no error already.
                        if (jobStatusToAdd.getCompoundsScreened() < screeningGridExecution.getJobSize() && screeningGridExecution.getErrorMessage() == null) {
                            screeningGridExecution.setErrorMessage(jobStatusToAdd.getErrorMessage() + "Less compounds screened than total " + jobStatusToAdd.getCompoundsScreened() + " vs " + screeningGridExecution.getJobSize() + " (" + screeningGridExecution.getFileIdentifier() + "), ");
                        }

                        File summaryFile = new File(pathUtils.getNonErrorLogOutputFileForId(screeningJob, screeningGridExecution.getFileIdentifier()));
                        // The job's finished timestamp is moved forward to the latest summary-file
                        // modification time seen across the finished executions.
                        if (summaryFile.exists() && (screeningJob.getFinishedTimestamp() == null || screeningJob.getFinishedTimestamp().getTime() < summaryFile.lastModified())) {
                            screeningJob.setFinishedTimestamp(new Date(summaryFile.lastModified()));
                        }
                    }

            }

            // Integer percentage truncated toward zero: 333 screened of a job size of 1000 gives
            // 33.3, stored as 33.
            int progress = (int) ((double) jobStatusToAdd.getCompoundsScreened() / screeningGridExecution.getJobSize() * 100);
            screeningGridExecution.setProgress(progress);

            jobStatusList.add(jobStatusToAdd);

            SchedulerExecutionDTO schedulerExecutionDTO = new SchedulerExecutionDTO(screeningGridExecution.getSchedulerId(), status, progress,
                    screeningGridExecution.getErrorMessage());
            jobStatusDTO.addSchedulerExecution(schedulerExecutionDTO);
        }

        // Adds each execution's counts onto whatever the report already holds. Error texts are
        // concatenated only for jobs that were not canceled.
        for (ScreeningJobStatusDTO jobStatusToConsider : jobStatusList) {
            jobStatusDTO.setCompoundsScreened(jobStatusDTO.getCompoundsScreened() + jobStatusToConsider.getCompoundsScreened());
            jobStatusDTO.setCurrentHitCount(jobStatusDTO.getCurrentHitCount() + jobStatusToConsider.getCurrentHitCount());
            if (!screeningJob.isCanceled()) {
                jobStatusDTO.setErrorMessage(jobStatusDTO.getErrorMessage() + jobStatusToConsider.getErrorMessage());
            }
        }

        screeningJob.setCurrentHitCount(jobStatusDTO.getCurrentHitCount());
        screeningJob.setCurrentCompundsScreened(jobStatusDTO.getCompoundsScreened());

        // Once nothing is running or queued, the summed count decides the outcome. For example,
        // 900 screened of 1000 total gives FINISHED_ERROR, with a message built from the
        // executions.
        if (!stillRunningOrPending) {

            if (jobStatusDTO.getCompoundsScreened() >= screeningJob.getTotalNumberCompounds()) {
                screeningJob.setJobStatus(JobStatus.FINISHED_SUCCESS);
            } else {
                screeningJob.setJobStatus(JobStatus.FINISHED_ERROR);
                screeningJob.setErrorMessage(constructErrorMessageFromGridExecutions(screeningJob.getGridExecutions()));
            }
        }

        // The job is saved on every polling pass, so progress, error messages and timestamps
        // changed above are persisted even while it keeps running.
        screeningJobService.saveScreeningJob(screeningJob);
    }

    /**
     * Parses the log file content and populates the jobStatusDTO object returned to the user. It populates the jobStatusDTO
     * object with the last valid entry in the progress file.
     *
     * @param jobStatusDTO
     * @param screeningJob
     * @param screeningGridExecution
     */
    public ScreeningJobStatusDTO populateJobStatusWithCurrentValues(ScreeningJobStatusDTO jobStatusDTO, ScreeningJob screeningJob, GridExecution screeningGridExecution) {

        File progressAndErrorFile = new File(pathUtils
                .getErrorAndProgressOutputFileForId(screeningJob, screeningGridExecution.getFileIdentifier()));

        if (!progressAndErrorFile.exists()) {
            screeningGridExecution.setErrorMessage("The progress file corresponding to the requested job does not exist. It may simply not have been created yet. Try again later. (" + screeningGridExecution.getFileIdentifier() + "), ");
            return jobStatusDTO;
        }

        // Filled while reading backwards. Slot 0 is the newest matching line and slot 2 the VAL
        // line found above two MSG lines.
        String[] lastLines = new String[]{"", "", ""};

        boolean foundValidValLine = false;
        int index = 0;

        try (ReversedLinesFileReader reader = new ReversedLinesFileReader(progressAndErrorFile, Charset.defaultCharset())) {

            // Parse progress file from the end backwards
            String currLine = reader.readLine();

            // Stops at the first error line or at the first complete group. That group is a VAL
            // line directly preceded, in file order, by two MSG=S lines among the matching lines.
            while (currLine != null) {
                // An error line nearer the end of the file than any complete group wins. The
                // counts stay unset and the line becomes the execution's error message.
                if (currLine.startsWith("ERROR") || currLine.startsWith("SEVERE ERROR")) {
                    screeningGridExecution.setErrorMessage(currLine);

                    return jobStatusDTO;
                } else if (currLine.startsWith("MSG=S") || currLine.startsWith("VAL=")) {
                    lastLines[index++] = currLine;

                    if (currLine.contains("VAL")) {
                        // A VAL line only completes a group if the two lines collected before it,
                        // which are newer, are both MSG lines. Otherwise the buffer restarts and
                        // the next match overwrites slot 0.
                        if (lastLines[0].startsWith("MSG=") && lastLines[1].startsWith("MSG=")) {
                            foundValidValLine = true;
                            break;
                        } else {
                            index = 0;
                        }
                    }
                }

                currLine = reader.readLine();
            }
        } catch (IOException e) {
            log.error("Error reading progress file for screening job:", e);
            screeningGridExecution
                    .setErrorMessage("Could not parse progress file (Scheduler execution folder: " + screeningGridExecution.getFileIdentifier() + ")");
        }

        if (foundValidValLine) {

            // Example: the file ends with "VAL=200", then "MSG=S a", then "MSG=S b (7 hits)". This
            // gives 100 compounds screened and a hit count of 7, taken from the token after " ("
            // up to the next space.
            try {
                // Parse progress line and extract progress information
                int val = Integer.parseInt(lastLines[2].split("=")[1]);

                // The number of compounds screened is half of the VAL value
                jobStatusDTO.setCompoundsScreened(val / 2);

                // Extract hit count
                int hitCount = Integer.parseInt(lastLines[0].split(" \\(")[1].split(" ")[0]);
                // A missing "=" or " (" in these lines ends up in the catch below, which leaves
                // the counts that were already set.
                jobStatusDTO.setCurrentHitCount(hitCount);

            } catch (ArrayIndexOutOfBoundsException aioobe) {
                // lines were in the wrong format.

                StringBuilder stringBuilder = new StringBuilder();
                // All three buffered lines go into the log so the malformed group can be
                // inspected.
                for (String string : lastLines) {
                    stringBuilder.append(string);
                    stringBuilder.append(System.lineSeparator());
                }

                log.error("Error parsing progress file for screening job:\n" + stringBuilder.toString(), aioobe);
            }
        }

        return jobStatusDTO;
    }

    public void updateScreeningJob(ScreeningJob screeningJob) {
        // The report object is discarded. The call is made for its side effect of polling and
        // saving the job, which only happens while it is running or pending and its directory
        // exists.
        ScreeningJobStatusDTO jobStatusDTO = new ScreeningJobStatusDTO();
        aggregateJobStatus(jobStatusDTO, screeningJob);
    }
}
