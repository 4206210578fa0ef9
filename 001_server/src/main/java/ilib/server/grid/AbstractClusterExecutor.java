/*
 * Base for the scheduler-specific executors, holding the shared work of turning a job entity into
 * command-line options for the conformer generator and the screening tool. getConfGenArguments and
 * getScreeningArguments each return a list of "flag value" strings, and addArguments writes such a
 * list into a submit script, one option per continued shell line. Subclasses implement submission,
 * restart, status, usage and termination against their scheduler; terminateSubmittedJobs builds on
 * terminateJob to cancel executions after a partial submission failure. The injected PathUtils and
 * SettingsManager supply file locations and memory limits.
 */
package ilib.server.grid;

import ilib.server.SettingsManager;
import ilib.server.api.dto.confgen.ConfGenSubmissionDetailsDTO;
import ilib.server.api.dto.screening.ScreeningSubmissionDetailsDTO;
import ilib.server.persistence.entity.ConfGenGridExecution;
import ilib.server.persistence.entity.ConfgenJob;
import ilib.server.persistence.entity.GridExecution;
import ilib.server.persistence.entity.Job;
import ilib.server.persistence.entity.ScreeningGridExecution;
import ilib.server.persistence.entity.ScreeningJob;
import ilib.server.persistence.entity.ScreeningJobDatabaseUsage;
import ilib.server.utils.PathUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;

public abstract class AbstractClusterExecutor
{

    //default execution mode is multiprocessing
    protected static final String CMDLINE_EXECUTION_MODE = "multi";
    /**
     * Appended by both argument builders: as the last option for conformer jobs, and before the
     * optional memory flag for screening jobs.
     */
    protected static final String ISCREEN_PROGRESS_MODE = "--simple-progress";
    private static final Logger log = LogManager.getLogger(AbstractClusterExecutor.class);
    @Autowired
    protected PathUtils pathUtils;

    @Autowired
    protected SettingsManager settingsManager;

    /**
     * Wraps the value in single quotes and replaces each embedded quote with '\'' (close, escaped
     * quote, reopen), so the shell reads it as one literal word; for example a'b becomes 'a'\''b'.
     */
    private static String shellQuote(String value)
    {
        return "'" + value.replace("'", "'\\''") + "'";
    }

    /**
     * Each argument is appended as it stands, followed by a backslash and newline, so the options
     * form one continued shell command; the last one also ends in a continuation, so the caller's
     * next appended text joins the same command. Only the boolean expression is quoted before it
     * gets here.
     */
    protected void addArguments(StringBuffer submitFileBuffer, List<String> arguments)
    {
        for (String argument : arguments) {
            submitFileBuffer.append(argument).append(" \\\n");
        }
    }

    /**
     * Gets the description of the usage of the cluster (slots / time / gpu etc.) by the current user
     *
     * @param queue the queue whose usage is described
     */
    public abstract String getClusterUsage(String queue) throws ClusterExecutorException;

    protected List<String> getConfGenArguments(
            ConfgenJob confGenJob,
            ConfGenGridExecution confGenGridExecution,
            ConfGenSubmissionDetailsDTO confGenSubmissionDetailsDTO)
    {
        List<String> arguments = new ArrayList<>();

        String inputFileName = pathUtils.getInputMoleculeFilePathForConfGenJob(confGenJob);
        arguments.add("--input " + inputFileName);

        File outputDatabaseFile = new File(
                pathUtils.getConfgenOutputFile(
                        confGenJob,
                        confGenGridExecution.getFileIdentifier()
                )
        );
        // mkdir creates only the last directory level and its result is not checked; an existing
        // folder is left as is.
        outputDatabaseFile.getParentFile().mkdir();
        arguments.add("--output " + outputDatabaseFile.getAbsolutePath());

        // A first index of -1 or below means the whole input file; otherwise both bounds are
        // passed, e.g. 0 and 499 give --first-index 0 --last-index 499.
        if (confGenGridExecution.getFirstIndex() > -1) {
            arguments.add("--first-index " + confGenGridExecution.getFirstIndex());
            arguments.add("--last-index " + confGenGridExecution.getLastIndex());
        }

        // Handle Parameters
        if (confGenJob.isAllowDuplicates()) {
            arguments.add("--allow-duplicates");
        }
        arguments.add("--num-confs " + confGenJob.getMaxConfs());
        // The same slot count is passed as cores and, except for IMPORT jobs, as processes, e.g. 8
        // slots give --num-cores 8 --num-processes 8.
        arguments.add("--num-cores " + confGenSubmissionDetailsDTO.getSchedulerSlotsPerJob());
        if (!confGenJob.getConfgenType().equals(ConfgenJob.ConfgenType.IMPORT)) { // process not used on import jobs
            arguments.add("--num-processes " + confGenSubmissionDetailsDTO.getSchedulerSlotsPerJob());
        }

        // The memory options are added only for positive settings, so a value of 0 or less omits
        // them.
        if (settingsManager.getIdbgenMemory() > 0) {
            arguments.add("-M " + settingsManager.getIdbgenMemory());
        }
        if (settingsManager.getIdbgenMemorySlaves() > 0) {
            arguments.add("-B " + settingsManager.getIdbgenMemorySlaves());
        }

        ConfgenJob.ConfgenType confGenType = confGenJob.getConfgenType();
        // The three named types pass the enum's string form; CUSTOM first writes the properties
        // file and then points -f at that same path, and any other type adds no type option.
        switch (confGenType) {
            case ICON_BEST:
            case ICON_FAST:
            case IMPORT:
                arguments.add("--confgen-type " + confGenJob.getConfgenType().toString());
                break;
            case CUSTOM:
                writeAdvancedIdbgenPropertiesFile(confGenJob);
                arguments.add("-f " + pathUtils.getAdvancedPropertiesFilePathForConfGenJob(confGenJob));
                break;
            default:
                break;
        }
        arguments.add(ISCREEN_PROGRESS_MODE);
        return arguments;
    }

    /**
     * Gets the progress status of a grid job from the grid engine
     *
     * @param jobId the grid execution id
     */
    public abstract String getJobProgramStatus(String jobId) throws ClusterExecutorException;

    protected List<String> getScreeningArguments(
            ScreeningJob screeningJob,
            ScreeningGridExecution screeningGridExecution,
            ScreeningSubmissionDetailsDTO screeningSubmissionDetailsDTO)
    {
        List<String> arguments = new ArrayList<>();

        // The literal path "all" switches from one database with an index range to every database
        // linked to the job, with no range.
        if (!screeningGridExecution.getDatabasePath().equals("all")) {
            arguments.add("--first-index " + screeningGridExecution.getFirstIndex());
            arguments.add("--last-index " + screeningGridExecution.getLastIndex());
            arguments.add("--database " + screeningGridExecution.getDatabasePath());

        } else {
            // Joins each usage as path:flag with commas, e.g. /d/a.ldb with flag X and /d/b.ldb
            // with flag Y give /d/a.ldb:X,/d/b.ldb:Y; with no usages the value stays empty.
            String combinedDatabasesString = "";
            for (ScreeningJobDatabaseUsage screeningJobDatabaseUsage : screeningJob
                    .getScreeningJobDatabaseUsages()) {
                combinedDatabasesString =
                        combinedDatabasesString + screeningJobDatabaseUsage.getPk()
                                .getScreeningDatabase().getAbsolutePath();

                combinedDatabasesString =
                        combinedDatabasesString + ":" + screeningJobDatabaseUsage
                                .getFlag();

                combinedDatabasesString = combinedDatabasesString + ",";

            }
            // Drops the comma left after the last usage; the check also leaves an empty string
            // unchanged.
            if (combinedDatabasesString.endsWith(",")) {
                combinedDatabasesString = combinedDatabasesString
                        .substring(0, combinedDatabasesString.length() - 1);
            }
            arguments.add("--database " + combinedDatabasesString);
        }

        arguments
                .add("--query " + pathUtils.getPharmacophoreFilePathForScreeningJob(screeningJob));

        File hitlistFile = new File(pathUtils.getHitlistFilePathForId(screeningJob,
                screeningGridExecution.getFileIdentifier()));
        // As for conformer output, only the last directory level is created.
        hitlistFile.getParentFile().mkdir();
        arguments.add("--output " + hitlistFile.getAbsolutePath());

        arguments.add("--conformation-match-mode " + screeningJob.getConformationMatchMode());
        if (screeningJob.isDisableExclusionVolumes()) {
            arguments.add("--disable-exclusion-volumes");
        }
        // Fragment mode sends --min-required and skips --allow-omit; otherwise only --allow-omit
        // is sent, so the two never appear together.
        if (screeningJob.isFragmentScreeningMode()) {
            arguments.add("--fragment-screening-mode");
            arguments.add("--min-required " + screeningJob.getMinRequiredFeatures());
        } else {
            arguments.add("--allow-omit " + screeningJob.getAllowOmitFeatures());
        }
        arguments.add("--scoring-function " + screeningJob.getScoringFunction());

        // Spaces are stripped before quoting, so x & y is passed as 'x&y'; other characters reach
        // the tool unchanged inside the quotes.
        if (screeningJob.getBooleanExpression() != null) {
            arguments.add(
                    "--boolean-expression " + shellQuote(screeningJob.getBooleanExpression()
                            .replaceAll(" ", "")));
        }
        if (screeningJob.isIncludeNonMatchingMolecules()) {
            arguments.add("-I");
        }

        // A timeout of 0 or less sends no timeout option.
        if (screeningJob.getTimeout() > 0) {
            arguments.add("--timeout-cl " + screeningJob.getTimeout());
        }
        arguments.add("--num-cores " + screeningSubmissionDetailsDTO.getIscreenCores());
        arguments.add("--exec-mode " + CMDLINE_EXECUTION_MODE);
        arguments.add(ISCREEN_PROGRESS_MODE);
        if (screeningSubmissionDetailsDTO.getIscreenMemory() > 0) {
            // Unlike the conformer options, the memory value follows -M with no space, e.g. 4096
            // gives -M4096.
            arguments.add("-M" + screeningSubmissionDetailsDTO.getIscreenMemory());
        }
        return arguments;
    }

    /**
     * @param job           job to restart a grid execution for.
     * @param gridExecution grid execution to restart
     * @return grid id of restarted execution.
     * @throws ClusterExecutorException
     */
    public abstract String restartGridExecution(Job job, GridExecution gridExecution)
            throws ClusterExecutorException;

    /**
     * Submit a conformer generator job
     *
     * @param confGenJob                    job to execute
     * @param confGenGridExecution          execution within the job to run
     * @param confGenSubmissionDetailsDTO   submission details dto
     * @return gridid of submitted job execution.
     */
    public abstract String submitConfGenJob(
            ConfgenJob confGenJob,
            ConfGenGridExecution confGenGridExecution,
            ConfGenSubmissionDetailsDTO confGenSubmissionDetailsDTO)
            throws ClusterExecutorException;

    /**
     * Submit a Screening job
     *
     * @param screeningJob                    job to execute
     * @param screeningGridExecution          execution within the job to run
     * @param screeningSubmissionDetailsDTO   submission details dto
     * @return gridid of submitted job execution.
     */
    public abstract String submitScreeningJob(
            ScreeningJob screeningJob,
            ScreeningGridExecution screeningGridExecution,
            ScreeningSubmissionDetailsDTO screeningSubmissionDetailsDTO)
            throws ClusterExecutorException;

    /**
     * Terminates the specified grid execution
     *
     * @param jobId grid execution id to terminate
     */
    public abstract void terminateJob(String jobId) throws ClusterExecutorException;

    /**
     * Terminates the executions that were already submitted, i.e. handed to their job; one that
     * cannot be terminated is only logged.
     *
     * @param gridExecutions executions of a job whose submission failed part-way
     */
    public void terminateSubmittedJobs(List<GridExecution> gridExecutions)
    {
        // Only executions already attached to a job are cancelled; a failure on one is logged and
        // the loop goes on to the rest.
        for (GridExecution gridExecution : gridExecutions) {
            if (gridExecution.getJob() != null) {
                try {
                    terminateJob(gridExecution.getSchedulerId().toString());
                } catch (ClusterExecutorException e) {
                    log.warn("Could not cancel scheduler job: ID=" + gridExecution.getSchedulerId());
                }
            }
        }
    }

    /**
     * Writes the CUSTOM settings as Java properties to the same path that getConfGenArguments
     * passes with -f.
     */
    protected void writeAdvancedIdbgenPropertiesFile(ConfgenJob confGenJob)
    {
        Properties properties = new Properties();

        properties.setProperty("timeout", Integer.toString(confGenJob.getTimeout()));
        properties.setProperty("rms.threshold", Double.toString(confGenJob.getRmsThreshold()));
        properties.setProperty("energy.window", Double.toString(confGenJob.getEnergyWindow()));
        properties.setProperty("max.pools.size", Integer.toString(confGenJob.getMaxPoolSize()));
        properties
                .setProperty("max.fragment.build.time", Integer.toString(confGenJob.getMaxFragmentBuildTime()));
        properties.setProperty("torsian.driving", Boolean.toString(confGenJob.isTorsionDrive()));
        properties.setProperty("include.input", Boolean.toString(confGenJob.isIncludeInput()));
        properties.setProperty("gen.coords.from.ct", Boolean.toString(confGenJob.isGenerateCoords()));
        properties.setProperty("enumerate.rings", Boolean.toString(confGenJob.isEnumRing()));
        properties.setProperty("enumerate.nitrogens", Boolean.toString(confGenJob.isEnumNitrogen()));
        properties.setProperty("skip.molecules.with.existing.conformations",
                Boolean.toString(confGenJob.isSkipIf3DCoordsExist())
        );
        // A write failure is only logged, not thrown, so the caller still adds the -f option for
        // this path. The stream is closed in finally, and a failing close is logged as well.
        OutputStream output = null;
        try {
            output = new FileOutputStream(
                    pathUtils.getAdvancedPropertiesFilePathForConfGenJob(confGenJob));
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
