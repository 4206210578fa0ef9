/*
 * Holds the server's configuration, one field per property key, filled in by Spring when this
 * component is created. Other classes read the values through the getters. For example, the
 * periodic task reads the move flag and the finished-jobs directory, and replaces the "<user>"
 * token in that directory for each job. Because Spring components are singletons by default, a
 * setter call changes the value for every later reader of this shared instance.
 */
package ilib.server;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * Class for managing settings from the resources/application.properties file.
 *
 */
@Component
public class SettingsManager {

    @Value("${iscreen.amount.cores}")
    private int iscreenAmountCores;

    /**
     * Executable paths are kept as plain strings. Nothing here checks that the file exists.
     */
    @Value("${iscreen.path.executable}")
    private String iscreenExecutablePath;

    @Value("${idbgen.path.executable}")
    private String idbgenExecutablePath;

    /**
     * Memory figures are bare ints, and this class attaches no unit to them.
     */
    @Value("${iscreen.memory}")
    private int iscreenMemory;

    @Value("${libsize.path.executable}")
    private String libSizeExecutablePath;
    
    @Value("${idbmerger.path.executable}")
    private String idbmergerExecutablePath;

    @Value("${idbgen.memory}")
    private int idbgenMemory;
    
    /**
     * Kept apart from idbgenMemory so the two values can be configured independently.
     */
    @Value("${idbgen.memory.slaves}")
    private int idbgenMemorySlaves;

    @Value("${job.screening.directory}")
    private String screeningJobDirectory;

    @Value("${job.confgen.directory}")
    private String confgenJobDirectory;

    @Value("${scheduler}")
    private String scheduler;

    @Value("${scheduler.number.processors.screening}")
    private int schedulerProcessorsPerScreeningJob;

    @Value("${scheduler.number.processors.confgen}")
    private int schedulerProcessorsPerConfGenJob;

    /**
     * The configured number may be negative, because getSchedulerPriority hands out only its
     * absolute value.
     */
    @Value("${scheduler.priority}")
    private int schedulerPriority;

    @Value("${scheduler.sge.parallel.environment}")
    private String sgeParallelEnvironment;

    @Value("${scheduler.sge.queue}")
    private String sgeQueue;

    @Value("${scheduler.sge.option.string}")
    private String sgeOptionString;
    
    @Value("${scheduler.slurm.option.string}")
    private String slurmOptionString;

    @Value("${scheduler.slurm.partition}")
    private String slurmPartition;

    /**
     * This limit is used for screening work. The conformer-generation work has its own limit in
     * the next field.
     */
    @Value("${job.splitting.max.chunk.size}")
    private int jobSplittingMaxChunkSize;

    @Value("${job.splitting.max.chunk.size.confgen}")
    private int jobSplittingMaxChunkSizeConfGen;

    @Value("${merge.confgen.databases}")
    private boolean mergeConfGenDatabases;

    /**
     * When this is false, the hourly move task returns straight away and leaves every job where it
     * is.
     */
    @Value("${move_finished_jobs}")
    private boolean moveFinishedJobs;

    /**
     * May contain the literal token <user>. The move task substitutes the job owner's name, so
     * /archive/<user> becomes /archive/someuser for that user's jobs.
     */
    @Value("${finished_jobs_directory}")
    private String finishedJobsDirectory;

    @Value("${job.confgen.databases.directory}")
    private String jobConfgenDatabasesDirectory;

    @Value("${ldb.directories.upload}")
    private String ldbUploadDirectory;

    public String getJobConfgenDatabasesDirectory() {
        return jobConfgenDatabasesDirectory;
    }

    public void setJobConfgenDatabasesDirectory(String jobConfgenDatabasesDirectory) {
        this.jobConfgenDatabasesDirectory = jobConfgenDatabasesDirectory;
    }

    /**
     * Read afresh at the start of each hourly move run, so a change made through the setter
     * applies from the next run.
     */
    public boolean isMoveFinishedJobs() {
        return moveFinishedJobs;
    }

    public void setMoveFinishedJobs(boolean moveFinishedJobs) {
        this.moveFinishedJobs = moveFinishedJobs;
    }

    /**
     * Returned exactly as configured, with any <user> token still in it. Substitution is up to the
     * caller.
     */
    public String getFinishedJobsDirectory() {
        return finishedJobsDirectory;
    }

    public void setFinishedJobsDirectory(String finishedJobsDirectory) {
        this.finishedJobsDirectory = finishedJobsDirectory;
    }

    public int getJobSplittingMaxChunkSize() {
        return jobSplittingMaxChunkSize;
    }

    public int getJobSplittingMaxChunkSizeConfGen() {
        return jobSplittingMaxChunkSizeConfGen;
    }

    public void setJobSplittingMaxChunkSizeConfGen(int jobSplittingMaxChunkSizeConfGen) {
        this.jobSplittingMaxChunkSizeConfGen = jobSplittingMaxChunkSizeConfGen;
    }

    public void setJobSplittingMaxChunkSize(int jobSplittingMaxChunkSize) {
        this.jobSplittingMaxChunkSize = jobSplittingMaxChunkSize;
    }

    public int getIscreenAmountCores() {
        return iscreenAmountCores;
    }

    public String getIscreenExecutablePath() {
        return iscreenExecutablePath;
    }

    public int getIscreenMemory() {
        return iscreenMemory;
    }

    public String getScreeningJobDirectory() {
        return screeningJobDirectory;
    }

    public int getSchedulerProcessorsPerScreeningJob() {
        return schedulerProcessorsPerScreeningJob;
    }

    public String getSgeParallelEnvironment() {
        return sgeParallelEnvironment;
    }

    public int getSchedulerPriority() {
        // Applies Math.abs, so -5 and 5 both give 5. Integer.MIN_VALUE is the one input that stays
        // negative, because its absolute value does not fit in an int.
        return Math.abs(schedulerPriority);
    }
    
    /**
     * Stores the value unchanged. The sign is dropped only when the getter reads it.
     */
    public void setSchedulerPriority(int schedulerPriority) {
        this.schedulerPriority = schedulerPriority;
    }

    /**
     * Writes the same field as setIscreenAmountCores, so whichever of the two is called last
     * determines the core count.
     */
    public void setAmountCores(int amountCores) {
        this.iscreenAmountCores = amountCores;
    }
    
    public void setIscreenAmountCores(int iscreenAmountCores) {
        this.iscreenAmountCores = iscreenAmountCores;
    }

    public void setIscreenExecutablePath(String iscreenExecutablePath) {
        this.iscreenExecutablePath = iscreenExecutablePath;
    }

    public void setIscreenMemory(int iscreenMemory) {
        this.iscreenMemory = iscreenMemory;
    }

    public void setScreeningJobDirectory(String screeningJobDirectory) {
        this.screeningJobDirectory = screeningJobDirectory;
    }

    public void setSchedulerProcessorsPerScreeningJob(int schedulerProcessorsPerScreeningJob) {
        this.schedulerProcessorsPerScreeningJob = schedulerProcessorsPerScreeningJob;
    }

    public void setSgeParallelEnvironment(String sgeParallelEnvironment) {
        this.sgeParallelEnvironment = sgeParallelEnvironment;
    }

    public String getLibSizeExecutablePath() {
        return libSizeExecutablePath;
    }

    public boolean isMergeConfGenDatabases() {
        return mergeConfGenDatabases;
    }

    public void setMergeConfGenDatabases(boolean mergeConfGenDatabases) {
        this.mergeConfGenDatabases = mergeConfGenDatabases;
    }

    public void setLibSizeExecutablePath(String libSizeExecutablePath) {
        this.libSizeExecutablePath = libSizeExecutablePath;
    }

    public String getSgeOptionString() {
        return sgeOptionString;
    }

    public void setSgeOptionString(String sgeOptionString) {
        this.sgeOptionString = sgeOptionString;
    }

    public String getSgeQueue() {
        return sgeQueue;
    }

    public void setSgeQueue(String sgeQueue) {
        this.sgeQueue = sgeQueue;
    }

    public String getConfgenJobDirectory() {
        return confgenJobDirectory;
    }

    public void setConfgenJobDirectory(String confgenJobDirectory) {
        this.confgenJobDirectory = confgenJobDirectory;
    }

    public String getIdbgenExecutablePath() {
        return idbgenExecutablePath;
    }

    public void setIdbgenExecutablePath(String idbgenExecutablePath) {
        this.idbgenExecutablePath = idbgenExecutablePath;
    }

    public int getSchedulerProcessorsPerConfGenJob() {
        return schedulerProcessorsPerConfGenJob;
    }

    public void setSchedulerProcessorsPerConfGenJob(int schedulerProcessorsPerConfGenJob) {
        this.schedulerProcessorsPerConfGenJob = schedulerProcessorsPerConfGenJob;
    }

    public String getIdbmergerExecutablePath() {
        return idbmergerExecutablePath;
    }

    public void setIdbmergerExecutablePath(String idbmergerExecutablePath) {
        this.idbmergerExecutablePath = idbmergerExecutablePath;
    }

    public int getIdbgenMemory() {
        return idbgenMemory;
    }

    public void setIdbgenMemory(int idbgenMemory) {
        this.idbgenMemory = idbgenMemory;
    }

    public int getIdbgenMemorySlaves() {
        return idbgenMemorySlaves;
    }

    public void setIdbgenMemorySlaves(int idbgenMemorySlaves) {
        this.idbgenMemorySlaves = idbgenMemorySlaves;
    }

    /**
     * Returns the raw configured string, with no check against a list of known scheduler names.
     */
    public String getScheduler() {
        return scheduler;
    }

    public void setScheduler(String scheduler) {
        this.scheduler = scheduler;
    }

    public String getLdbUploadDirectory() {
        return ldbUploadDirectory;
    }

    public void setLdbUploadDirectory(String ldbUploadDirectory) {
        this.ldbUploadDirectory = ldbUploadDirectory;
    }

    public String getSlurmOptionString() {
        return slurmOptionString;
    }

    public void setSlurmOptionString(String slurmOptionString) {
        this.slurmOptionString = slurmOptionString;
    }

    public String getSlurmPartition() {
        return slurmPartition;
    }

    public void setSlurmPartition(String slurmPartition) {
        this.slurmPartition = slurmPartition;
    }
}
