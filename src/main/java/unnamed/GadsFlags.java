/*
 * Typed accessors over a flag source. Each getter looks up one named duration flag, passes a
 * default flag and a further descriptor to getFlag, and returns the flag's long value.
 */
package unnamed;

public final class GadsFlags extends FlagSource {

    public final long getSdkCoreTtlSeconds() {
        // The defaults are 30 days here, and 10 seconds and 60 seconds below. The cast relies on
        // getFlag returning a DurationFlag, like the default it was given.
        return ((DurationFlag) getFlag("gads:sdk_core_ttl_seconds", new DurationFlag(TimeUtil.toDuration(30, TimeUnitKind.DAYS))
                , dramerex.is.a$23)).value;
    }

    public final long getJsEngFlagTimeoutMillis() {
        return ((DurationFlag) getFlag("gads:js_eng_flag:timeout_millis", new DurationFlag(TimeUtil.toDuration(10, TimeUnitKind.SECONDS))
                , dramerex.is.a$19)).value;
    }

    public final long getJsEngFullLoadTimeoutMillis() {
        return ((DurationFlag) getFlag("gads:js_eng_full_load:timeout_millis", new DurationFlag(TimeUtil.toDuration(60, TimeUnitKind.SECONDS))
                , dramerex.is.a$19)).value;
    }

    public GadsFlags(FlagConfig config) {
        super(config);
    }

}
