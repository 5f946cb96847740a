// The host a reader action is carried out on.
package unnamed;

public class ReaderHost {
}
