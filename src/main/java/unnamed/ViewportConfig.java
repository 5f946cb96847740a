// The settings a viewport state was taken with.
package unnamed;

public class ViewportConfig {
}
