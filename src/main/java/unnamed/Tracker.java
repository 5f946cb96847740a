/*
 * Interface that adds no members of its own to TrackerBase.
 */
package unnamed;

public interface Tracker extends TrackerBase {
}
