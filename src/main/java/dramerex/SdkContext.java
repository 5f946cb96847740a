// The ad SDK's context that SdkBuilder.getSdkContext returns; named only as a type.
package dramerex;

public class SdkContext {
}
