/*
 * Implements DefaultCallbacks without declaring any members, so it inherits whatever that
 * interface supplies.
 */
package unnamed;

public final class PlaceholderImpl implements DefaultCallbacks {

}
