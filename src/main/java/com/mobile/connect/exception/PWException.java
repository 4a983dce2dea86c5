package com.mobile.connect.exception;

/**
 * Exception thrown by the framework; it carries the PWError that describes the problem.
 */
public class PWException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * The error describing the problem.
	 */
	private PWError _error;

	/**
	 * Creates a new PWException.
	 * 
	 * @param error
	 *            The error describing the problem. Its message becomes the exception message.
	 */
	public PWException(PWError error) {
		// getErrorMessage() is called on the error, so a null error throws NullPointerException
		// here.
		super(error.getErrorMessage());
		_error = error;
	}

	/**
	 * Returns the error describing the problem.
	 * 
	 * @return The error.
	 */
	public PWError getError() {
		return _error;
	}

	/**
	 * Throws a PWException with the given error if the object is null.
	 */
	public static void checkNotNull(Object object, PWError error) throws PWException {
		if (object == null) {
			// The error object is built by the caller even when the check passes.
			throw new PWException(error);
		}
	}

	/**
	 * Throws a PWException with the given error if the condition is false.
	 */
	public static void checkArgument(boolean condition, PWError error) throws PWException {
		if (!condition) {
			throw new PWException(error);
		}
	}
}
