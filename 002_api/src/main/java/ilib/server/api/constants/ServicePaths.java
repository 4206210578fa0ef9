/*
 * Holds the path segments for the service endpoints as string constants. All values except
 * REFRESH_AND_LIST_LIBRARIES begin with a slash, so that one cannot be appended the same way as
 * the others. Two constants share the same text.
 */
package ilib.server.api.constants;

public class ServicePaths {
	
	// Constants
	public static final String REFRESH_AND_LIST_LIBRARIES = "refreshAndlistLibraries";
	public static final String JOBS_SCREENING = "/jobs/screening";
	public static final String JOB_STATUS = "/status";
	public static final String HITLIST = "/hitlist";
	public static final String PHARMACOPHORES = "/pharmacophores";
	public static final String SESSION = "/session";
	public static final String CANCEL = "/cancel";
	public static final String SUBMISSION_DETAILS = "/submissionDetails";
	public static final String DATABASES = "/databases";
	public static final String AVAILABILITY = "/availability";
	/**
	 * Has the same value as JOB_STATUS, so code that compares or looks up by value cannot tell
	 * these two apart.
	 */
	public static final String SERVER_STATUS = "/status";
	public static final String JOB_STATUSES = "/statuses";
	public static final String JOBS_CONFGEN = "/jobs/confGen";
	public static final String QUEUE = "/queue";
	
	//</>
}
