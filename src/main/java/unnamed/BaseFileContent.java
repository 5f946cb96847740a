// A named file's contents, as FileContent holds them.
package unnamed;

public abstract class BaseFileContent {
}
