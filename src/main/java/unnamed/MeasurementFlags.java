/*
 * Declares one boolean feature flag, off by default, created through FlagRegistry's shared
 * factory.
 */
package unnamed;

public final class MeasurementFlags {
   public static final BooleanFlag SESSION_STITCHING_TOKEN_ENABLED = FlagFactory.instance.booleanFlag("measurement.session_stitching_token_enabled", false);
}
