package ilib.server.utils;

/**
 * The database merge tool could not be run.
 */
public class IdbMergerException extends Exception {

	private static final long serialVersionUID = 1L;

	public IdbMergerException(String message) {
		super(message);
	}

	/**
	 * Keeps the underlying failure as cause, reachable through getCause().
	 */
	public IdbMergerException(String message, Throwable cause) {
		super(message, cause);
	}
}
