// The ad SDK's context (shrunk name) that SdkBuilder.getSdkContext returns; named only as a type.
package dramerex;

public class SdkContext {
}
