/* Outcome of creating a new file from the home screen's create dialog. */
package unnamed;

public final class FileCreationResult {
}
