/*
 * Callers can only read both values; no setters are declared.
 */
package unnamed;

/**
 * A typed amount: a string type and an integer amount.
 */
public interface TypedAmount {
	String getType();
	int getAmount();

}
