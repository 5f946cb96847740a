/*
 * Shared constants, each tagged with a kind, that look up measurement settings and also serve as
 * small callbacks for several interfaces. Only getValue depends on the kind: it loads the matching
 * flag holder and reads one boolean, string or long flag together with a fallback value. The other
 * interface methods behave the same for every constant: a result callback that does nothing, a
 * byte-array cast, a factory for a wrapped single-thread scheduler and a provider wrapper factory.
 */
package unnamed;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public final class MeasurementFlagSupplier implements FlagValueSource, ResultCallback, ValueTransformer, ValueSupplier, InstanceFactory {

    public static final MeasurementFlagSupplier defaultOffExperiment = new MeasurementFlagSupplier((byte) 0);
    public static final MeasurementFlagSupplier defaultOnExperiment = new MeasurementFlagSupplier((byte) 1);
    public static final MeasurementFlagSupplier booleanFlag = new MeasurementFlagSupplier((byte) 2);
    public static final MeasurementFlagSupplier googleSignalUrl = new MeasurementFlagSupplier((byte) 3);
    public static final MeasurementFlagSupplier batchRetryMaxCount = new MeasurementFlagSupplier((byte) 4);
    public static final MeasurementFlagSupplier packageAllowlist = new MeasurementFlagSupplier((byte) 5);
    public static final MeasurementFlagSupplier initialUploadDelay = new MeasurementFlagSupplier((byte) 7);
    public static final MeasurementFlagSupplier reconnectMillis = new MeasurementFlagSupplier((byte) 8);
    public static final MeasurementFlagSupplier maxEventParameterValueLength = new MeasurementFlagSupplier((byte) 9);
    public static final MeasurementFlagSupplier attributionUriAuthority = new MeasurementFlagSupplier((byte) 10);
    public static final MeasurementFlagSupplier attributionMinTimeAfterBoot = new MeasurementFlagSupplier((byte) 11);
    public static final MeasurementFlagSupplier rolloutFlag = new MeasurementFlagSupplier((byte) 12);
    public static final MeasurementFlagSupplier featureFlag = new MeasurementFlagSupplier((byte) 13);
    public static final MeasurementFlagSupplier auxiliaryInstance = new MeasurementFlagSupplier((byte) 15);
    public static final MeasurementFlagSupplier fallbackInstance = new MeasurementFlagSupplier((byte) 16);

    /**
     * Selects which flag getValue reads; kinds 6 and 14 have no constant here, and kinds 13, 15
     * and 16 all land in the default branch.
     */
    public final byte kind;

    public MeasurementFlagSupplier(byte kind) {
        this.kind = kind;
    }

    @Override
    public final void onResult(Object result) {
        // only checks the argument type
        CallbackResult callbackResult = (CallbackResult) result;
    }

    @Override
    public final Object apply(Object value) {
        // Returns the same object cast to byte[]; any other type fails with ClassCastException.
        return (byte[]) value;
    }

    @Override
    public final Object get() {
        Object config = ExecutorConfig.instance;
        // Each call creates a new single-thread scheduled executor; nothing here keeps a reference
        // to it or shuts it down, so the caller owns it.
        ScheduledExecutorService scheduledExecutorService = Executors.newSingleThreadScheduledExecutor(ThreadFactories.DEFAULT);
        // An executor that is already a ScheduledExecutorWrapper is returned as is; any other
        // executor is wrapped.
        if (scheduledExecutorService instanceof ScheduledExecutorWrapper) {
            return (ScheduledExecutorWrapper) scheduledExecutorService;
        }
        return new ScheduledExecutorWrapper(scheduledExecutorService);
    }

    @Override
    public final Object create(HolderSource complexValue) {
        // Looks up the TargetComponent provider from the given source when the instance is created
        // and wraps it.
        return new ProviderWrapper(complexValue.getProvider(TargetComponent.class));
    }

    @Override
    public final Object getValue() {
        // Each branch first calls get on its holder and then reads one flag from the registry
        // factory. longFlag takes its fallback before the name, while stringFlag and booleanFlag
        // take the name before the fallback.
        switch (this.kind) {
            case 0:
                {
                    ExperimentFlagHolder.instance.get();
                    // Passes false as the fallback, and the result is boxed into a new Boolean.
                    boolean booleanValue = (Boolean) ExperimentFlagRegistry.factory.booleanFlag(7, "45835040", false).get();
                    return new Boolean(booleanValue);
                }
            case 1:
                {
                    ExperimentFlagHolder.instance.get();
                    // Same lookup as kind 0, but with another index and key and with true as the
                    // fallback.
                    boolean booleanValue = (Boolean) ExperimentFlagRegistry.factory.booleanFlag(14, "45770417", true).get();
                    return new Boolean(booleanValue);
                }
            case 2:
                {
                    List flags = FlagIndex.ALL;
                    BooleanFlags values = (BooleanFlags) BooleanFlagsHolder.INSTANCE.supplier.value;
                    return (Boolean) BooleanFlags.flag.get();
                }
            case 3:
                {
                    List flags = FlagIndex.ALL;
                    MeasurementFlagHolder.instance.get();
                    return (String) MeasurementFlagRegistry.factory.stringFlag(16, "measurement.sgtm.google_signal.url", "https://app-measurement.com/s/d")
                            .get();
                }
            case 4:
                {
                    List flags = FlagIndex.ALL;
                    MeasurementFlagHolder.instance.get();
                    // The long flag, whose fallback is -1, is narrowed to int, so the result is an
                    // Integer and a value beyond the int range wraps around.
                    return (int) ((Long) MeasurementFlagRegistry.factory.longFlag(41, -1L, "measurement.sgtm.batch.retry_max_count").get()).longValue();
                }
            case 5:
                {
                    List flags = FlagIndex.ALL;
                    MeasurementFlagHolder.instance.get();
                    // The fallback is a comma-separated list of package names.
                    return (String) MeasurementFlagRegistry.factory.stringFlag(44, "45811201",
                            "com.example.alpha,com.example.beta,com.example.gamma,com.measurement.testapp,com.example.delta,com.example.epsilon,com.example.zeta")
                            .get();
                }
            case 7:
                {
                    List flags = FlagIndex.ALL;
                    MeasurementFlagHolder.instance.get();
                    // Kinds 7 and 8 return the Long unchanged, with fallbacks of 15000 and 1000.
                    return (Long) MeasurementFlagRegistry.factory.longFlag(69, 15000L, "measurement.upload.initial_upload_delay_time").get();
                }
            case 8:
                {
                    List flags = FlagIndex.ALL;
                    MeasurementFlagHolder.instance.get();
                    return (Long) MeasurementFlagRegistry.factory.longFlag(37, 1000L, "measurement.service_client.reconnect_millis").get();
                }
            case 9:
                {
                    List flags = FlagIndex.ALL;
                    MeasurementFlagHolder.instance.get();
                    // Narrowed to an Integer like kind 4, with 500 as the fallback; kind 11 does
                    // the same with a fallback of 90.
                    return (int) ((Long) MeasurementFlagRegistry.factory.longFlag(19, 500L, "measurement.upload.max_event_parameter_value_length").get())
                            .longValue();
                }
            case 10:
                {
                    List flags = FlagIndex.ALL;
                    MeasurementFlagHolder.instance.get();
                    return (String) MeasurementFlagRegistry.factory.stringFlag(61, "measurement.rb.attribution.uri_authority", "google-analytics.com")
                            .get();
                }
            case 11:
                {
                    List flags = FlagIndex.ALL;
                    MeasurementFlagHolder.instance.get();
                    return (int) ((Long) MeasurementFlagRegistry.factory.longFlag(60, 90L,
                            "measurement.rb.attribution.client.min_time_after_boot_seconds").get()).longValue();
                }
            case 12:
                {
                    List flags = FlagIndex.ALL;
                    RolloutFlags values = (RolloutFlags) RolloutFlagsHolder.INSTANCE.supplier.value;
                    return (Boolean) RolloutFlags.rolloutFlag.get();
                }
            // Kind 13 and every kind without its own case, including 15 and 16, return the same
            // feature flag.
            default:
                {
                    List flags = FlagIndex.ALL;
                    FeatureFlags values = (FeatureFlags) FeatureFlagsHolder.INSTANCE.supplier.value;
                    return (Boolean) FeatureFlags.featureFlag.get();
                }
        }
    }
}
