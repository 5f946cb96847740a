// The error a full-screen ad reports when it fails; named only as a type.
package unnamed;

public class FullScreenAdError {
}
