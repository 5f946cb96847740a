// The app-exit details of a crash Execution; named only as a type.
package unnamed;

public class AppExitInfo {
}
