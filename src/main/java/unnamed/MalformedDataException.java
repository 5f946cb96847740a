/*
 * Checked exception type that adds no fields, constructors or methods.
 */
package unnamed;

public final class MalformedDataException extends Exception {}
