/*
 * Extends Callback2 and declares no members of its own.
 */
package unnamed;

public interface ExtendedCallback extends Callback2 {
}
