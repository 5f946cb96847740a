/*
 * A marker interface that adds no members to MarkerBase.
 */
package unnamed;

public interface TaskMarker extends InstanceProvider {
}
