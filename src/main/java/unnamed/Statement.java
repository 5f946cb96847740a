// A compiled SQL statement as the app's SQLite wrappers present it; no file calls a member of it.
package unnamed;

public interface Statement {
}
