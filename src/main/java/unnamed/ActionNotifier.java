/* Told that an action of the given kind has run. */
package unnamed;

public interface ActionNotifier {
    void notifyAction(int action);
}
