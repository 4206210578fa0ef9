package ilib.server.utils;

/**
 * The cluster usage could not be read from the scheduler.
 */
public class ClusterUsageException extends Exception {

	private static final long serialVersionUID = 1L;

	public ClusterUsageException(String message) {
		super(message);
	}

	/**
	 * Keeps the underlying failure as cause, reachable through getCause().
	 */
	public ClusterUsageException(String message, Throwable cause) {
		super(message, cause);
	}
}
