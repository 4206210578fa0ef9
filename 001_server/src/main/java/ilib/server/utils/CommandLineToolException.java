package ilib.server.utils;

/**
 * A command-line tool reported an error; the message is the tool's line.
 */
public class CommandLineToolException extends Exception {

	/**
	 * Fixed because exceptions are Serializable; change it only to break the serialized form on
	 * purpose.
	 */
	private static final long serialVersionUID = 1L;

	public CommandLineToolException(String message) {
		super(message);
	}

	public CommandLineToolException(String message, Throwable cause) {
		super(message, cause);
	}
}
