package ilib.server.utils;

/**
 * An error whose message is sent to the client (see GlobalExceptionHandler).
 */
public class ApiException extends Exception {

	/**
	 * Fixed because exceptions are Serializable; change it only to break the serialized form on
	 * purpose.
	 */
	private static final long serialVersionUID = 1L;

	public ApiException(String message) {
		super(message);
	}

	public ApiException(String message, Throwable cause) {
		super(message, cause);
	}
}
