package ilib.server.grid;

/**
 * The scheduler refused or failed a submit, state query or cancel.
 */
public class ClusterExecutorException extends Exception {

	private static final long serialVersionUID = 1L;

	public ClusterExecutorException(String message) {
		super(message);
	}

	/**
	 * Keeps the scheduler or I/O failure as the cause.
	 */
	public ClusterExecutorException(String message, Throwable cause) {
		super(message, cause);
	}
}
