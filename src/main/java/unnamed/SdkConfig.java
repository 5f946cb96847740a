// The config that SdkBuilder.withConfig takes; named only as a type.
package unnamed;

public class SdkConfig {
}
