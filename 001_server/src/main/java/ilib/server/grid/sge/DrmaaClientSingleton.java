package ilib.server.grid.sge;

import org.ggf.drmaa.DrmaaException;
import org.ggf.drmaa.JobTemplate;
import org.ggf.drmaa.Session;
import org.ggf.drmaa.SessionFactory;

/**
 * Holds the one DRMAA session of the server; DRMAA allows a single initialised session per
 * process.
 */
public class DrmaaClientSingleton {

	private static DrmaaClientSingleton instance;

	private final Session session;

	private DrmaaClientSingleton() throws DrmaaException {
		session = SessionFactory.getFactory().getSession();
		// An empty contact string asks DRMAA for its default contact.
		session.init("");
	}

	/**
	 * Synchronized so two first callers cannot both create and init a session; if init throws,
	 * instance stays null and the next call tries again.
	 */
	public static synchronized DrmaaClientSingleton getInstance() throws DrmaaException {
		if (instance == null) {
			instance = new DrmaaClientSingleton();
		}
		return instance;
	}

	public Session getSession() {
		return session;
	}

	/**
	 * Submits the job template through the session.
	 *
	 * @return the scheduler's id of the new job
	 */
	public String submitJob(JobTemplate jobTemplate) throws DrmaaException {
		return session.runJob(jobTemplate);
	}
}
