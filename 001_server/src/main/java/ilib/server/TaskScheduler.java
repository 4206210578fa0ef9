/*
 * Runs two timed jobs against the stored screening jobs. One hands each running job to the output
 * parser once an hour. The other runs at the top of each hour, and only when moving is enabled in
 * settings: it moves every job directory that is due into a per-user destination and saves the new
 * path. Each run happens inside one transaction.
 */
package ilib.server;

import ilib.server.controller.jobs.screening.ScreeningController;
import ilib.server.parser.ScreeningOutputParser;
import ilib.server.persistence.entity.ScreeningJob;
import ilib.server.persistence.service.ScreeningJobService;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

/**
 * Runs tasks periodically to keep the iscreen-server up-to-date.
 *
 */
@Component
public class TaskScheduler {

    /**
     * The collaborators are injected into these fields by Spring after construction, so the
     * scheduled methods must not run before injection; Spring only starts them once the bean is
     * ready.
     */
    @Autowired
    SettingsManager settingsManager;
    @Autowired
    ScreeningJobService screeningJobService;
    @Autowired
    ScreeningOutputParser screeningOutputParser;

    private static final Logger log = LogManager.getLogger(ScreeningController.class);

    // runs every hour at 10 minutes past
    @Scheduled(cron = "0 10/50 * * * *") // cronjob (second minute hour day-of-month month day-of-week)
    @Transactional
    public void markFinishedJobs() {
        // The minute field 10/50 starts at minute 10 and steps by 50. The next step would be 60,
        // which is past 59, so the job fires only at hh:10:00.
        log.info("Status of screening jobs will now be updated according to their progress.");
        List<ScreeningJob> screeningJobs = screeningJobService.findRunningJobs();
        for (ScreeningJob screeningJob : screeningJobs) {
            // Every change to a job is left to the parser. This method stores nothing itself.
            screeningOutputParser.updateScreeningJob(screeningJob);
        }
    }

    // runs every hour at the top
    @Scheduled(cron = "0 0 * * * *")
    @Transactional
    public void moveJobDirectories() {
        // Checked on every run, so the feature can be switched off without restarting.
        boolean moveFinishedJobs = settingsManager.isMoveFinishedJobs();

        if (!moveFinishedJobs) {
            // job moving is disabled
            return;
        }

        log.info("Finished screening jobs will now be moved to the following directory: " + settingsManager.getFinishedJobsDirectory());
        List<ScreeningJob> screeningJobs = screeningJobService.findJobsToMove();
        for (ScreeningJob screeningJob : screeningJobs) {
            // The token is replaced for each job's owner. With /archive/<user> and owner someuser,
            // the destination is /archive/someuser.
            String destinationDirectory = settingsManager.getFinishedJobsDirectory().replace("<user>", screeningJob.getUser().getName());
            try {
                File screeningJobDirectory = new File(screeningJob.getDirectory());
                // The true flag creates the destination if it does not exist. The job directory is
                // moved inside the destination rather than renamed to it, so /work/job7 ends up at
                // /archive/someuser/job7.
                FileUtils.moveDirectoryToDirectory(screeningJobDirectory, new File(destinationDirectory), true);
                // The flag and the new path are set only after the move succeeds. On an
                // IOException the job keeps its old values, nothing is saved, and the loop goes on
                // to the next job.
                screeningJob.setDirectoryMoved(true);
                // Rebuilds the path from the destination and the old directory's last name
                // element, which matches where the move placed it.
                screeningJob.setDirectory(destinationDirectory + "/" + screeningJobDirectory.getName());
                screeningJobService.saveScreeningJob(screeningJob);
            } catch (IOException e) {
                log.error("Could not move directory " + screeningJob.getDirectory() + " to destination directory " + destinationDirectory + ":", e);
            }
        }
    }

}
