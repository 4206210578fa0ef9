/*
 * Chooses the cluster executor bean from the scheduler setting, ending the process when the
 * setting names no supported scheduler. As a Spring bean, the returned executor has its @Autowired
 * fields filled by the container.
 */
package ilib.server.grid;

import ilib.server.SettingsManager;
import ilib.server.grid.pbs.PBSExecutor;
import ilib.server.grid.sge.SGEExecutor;
import ilib.server.grid.slurm.SLURMExecutor;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class ExecutorFactory {

    private static final String SGE_SCHEDULER_NAME = "sge";
    private static final String TORQUE_SCHEDULER_NAME = "torque";
    private static final String PBS_SCHEDULER_NAME = "pbs";
    private static final String SLURM_SCHEDULER_NAME = "slurm";

    private static final Logger log = LogManager.getLogger(ExecutorFactory.class);

    @Autowired
    SettingsManager settingsManager;

    @Bean
    public AbstractClusterExecutor getClusterExecutor() {
        // Trimming and lower-casing let values like " SLURM " match; pbs and torque both give the
        // PBS executor.
        String schedulerString = settingsManager.getScheduler().trim().toLowerCase();
        switch(schedulerString) {
            case SGE_SCHEDULER_NAME:
                return new SGEExecutor();
            case PBS_SCHEDULER_NAME:
            case TORQUE_SCHEDULER_NAME:
                return new PBSExecutor();
            case SLURM_SCHEDULER_NAME:
                return new SLURMExecutor();
            // System.exit(1) stops the JVM during context start-up, so the null return below is
            // not reached at runtime.
            default:
                log.error("Invalid scheduler ("+schedulerString+"). 'scheduler' has to be either '"+SGE_SCHEDULER_NAME+"', '"+PBS_SCHEDULER_NAME+"', '"+TORQUE_SCHEDULER_NAME+"' or '"+SLURM_SCHEDULER_NAME+"'!");
                System.exit(1);
        }
        return null;
    }

}
