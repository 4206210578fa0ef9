package ilib.server.utils;

/**
 * The library size tool could not be run.
 */
public class LibsizeException extends Exception {

	/**
	 * Fixed because exceptions are Serializable; change it only to break the serialized form on
	 * purpose.
	 */
	private static final long serialVersionUID = 1L;

	public LibsizeException(String message) {
		super(message);
	}

	public LibsizeException(String message, Throwable cause) {
		super(message, cause);
	}
}
