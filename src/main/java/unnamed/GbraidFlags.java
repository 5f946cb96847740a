/*
 * Holds one shared boolean flag under a measurement key, defaulting to false.
 */
package unnamed;

public final class GbraidFlags {
   public static final BooleanFlag stopLgclidFlag = FlagFactory.instance.booleanFlag("measurement.gbraid_campaign.stop_lgclid", false);
}
