/*
 * Fluent builder contract: each setter and freeze returns a builder, which allows chaining.
 */
package unnamed;

public interface SdkBuilder extends SdkBuilderBase {

    SdkBuilder withSettings(SdkSettings settings);

    SdkBuilder withConfig(SdkConfig config);

    SdkBuilder freeze();

    dramerex.SdkContext getSdkContext();
}
