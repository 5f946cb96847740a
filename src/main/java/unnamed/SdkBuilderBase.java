// The base type of SdkBuilder; nothing is called on it.
package unnamed;

public interface SdkBuilderBase {
}
