// The settings that SdkBuilder.withSettings takes; named only as a type.
package unnamed;

public class SdkSettings {
}
