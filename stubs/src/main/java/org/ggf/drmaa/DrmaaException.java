package org.ggf.drmaa;

/**
 * Stand-in for the DRMAA Java binding's exception (the real binding needs a running Grid Engine).
 */
public class DrmaaException extends Exception {

	private static final long serialVersionUID = 1L;

	public DrmaaException(String message) {
		super(message);
	}

	public DrmaaException(String message, Throwable cause) {
		super(message, cause);
	}
}
