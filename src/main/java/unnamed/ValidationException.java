package unnamed;

/**
 * Checked exception with no message, cause or fields of its own.
 */
public final class ValidationException extends Exception {}
