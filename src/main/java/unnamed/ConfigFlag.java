/*
 * Picks one configuration value by a kind byte fixed at construction. The static instances cover
 * kinds 0 to 6 and 8 to 15, and getValue switches on that byte. Each numbered case first calls its
 * flag holder's supplier, then reads one boolean or long flag from a factory, and some long values
 * are narrowed to int before return. Any byte without its own case, including 14 and 15, falls to
 * the default case. The class also builds a reference cleaner whose daemon thread drains the
 * cleaner's queue.
 */
package unnamed;

import java.lang.ref.ReferenceQueue;
import java.util.List;
import java.util.Set;

public final class ConfigFlag implements ValueProvider2, CoroutineHost, Precondition {
   /**
    * Shared instances, one per kind; no shared instance is created for kind 7.
    */
   public static final ConfigFlag FLAG_0 = new ConfigFlag((byte)0);
   public static final ConfigFlag FLAG_1 = new ConfigFlag((byte)1);
   public static final ConfigFlag FLAG_2 = new ConfigFlag((byte)2);
   public static final ConfigFlag FLAG_3 = new ConfigFlag((byte)3);
   public static final ConfigFlag FLAG_4 = new ConfigFlag((byte)4);
   public static final ConfigFlag FLAG_5 = new ConfigFlag((byte)5);
   public static final ConfigFlag FLAG_6 = new ConfigFlag((byte)6);
   public static final ConfigFlag FLAG_8 = new ConfigFlag((byte)8);
   public static final ConfigFlag FLAG_9 = new ConfigFlag((byte)9);
   public static final ConfigFlag FLAG_10 = new ConfigFlag((byte)10);
   public static final ConfigFlag FLAG_11 = new ConfigFlag((byte)11);
   public static final ConfigFlag FLAG_12 = new ConfigFlag((byte)12);
   public static final ConfigFlag FLAG_13 = new ConfigFlag((byte)13);
   public static final ConfigFlag FLAG_14 = new ConfigFlag((byte)14);
   public static final ConfigFlag FLAG_15 = new ConfigFlag((byte)15);
   /**
    * Selects the branch taken in getValue and cannot change after construction.
    */
   public final byte kind;

   public ConfigFlag(final byte kind) {
      this.kind = kind;
   }

   @Override
   public final void accept(final Object client, final Object completion) {
      final TaskCompletion task = (TaskCompletion)completion;
      final ServiceClient serviceClient = (ServiceClient)client;
      final int code = ClientConstants.CODE;
   }

   @Override
   public final Object createReferenceCleaner(final HolderSource source) {
      // The cleaner's own queue and reference set are passed to both the first reference and the
      // drain loop, so all three work on the same collections.
      final ReferenceCleaner cleaner = new ReferenceCleaner();
      final CleanupCallback callback = new CleanupCallback((byte)7);
      final ReferenceQueue queue = cleaner.queue;
      final Set references = cleaner.references;
      // The first entry in the set refers back to the cleaner and carries a callback of kind 7.
      references.add(new CleanableReference(cleaner, queue, references, callback));
      // Daemon thread that drains the reference queue.
      final CleanerLoop loop = new CleanerLoop(queue, references, (byte)27);
      final Thread thread = new Thread(loop, "MlKitCleaner");
      // As a daemon, the drain thread does not keep the JVM alive while it waits on the queue.
      thread.setDaemon(true);
      thread.start();
      // The drain thread is already running by the time the cleaner is handed back.
      return cleaner;
   }

   @Override
   public final Object getValue() {
      // Boxed result types differ by kind: Boolean for 0, 1, 2 and the default; Long for 4, 5, 6
      // and 11; Integer narrowed from a long flag for 3, 8, 9, 10, 12 and 13.
      switch (this.kind) {
         case 0: {
            // The supplier's result is dropped; it is called only so that it runs before the flag
            // is read, and the same order repeats in the later cases.
            FeatureFlagsHolder.SUPPLIER.get();
            final boolean enabled = (Boolean)FeatureFlags.FACTORY.booleanFlag(3, "45817994", false).get();
            // Unboxing and reboxing through new Boolean returns an equal but fresh object on every
            // call.
            return new Boolean(enabled);
         }
         case 1: {
            FeatureFlagsHolder.SUPPLIER.get();
            final boolean enabled = (Boolean)FeatureFlags.FACTORY.booleanFlag(19, "45770416", true).get();
            return new Boolean(enabled);
         }
         case 2: {
            final List entries = Settings.ENTRIES;
            AttributionFlagsHolder.SUPPLIER.get();
            // The flag's Boolean is returned as is, without the unbox and rebox done for kinds 0
            // and 1.
            return (Boolean)AttributionFlags.FACTORY.booleanFlag(5, "measurement.rb.attribution.enable_trigger_redaction", true).get();
         }
         case 3: {
            final List entries = Settings.ENTRIES;
            MeasurementFlagsHolder.SUPPLIER.get();
            // The narrowing is a plain int cast, so a stored value above Integer.MAX_VALUE would
            // wrap; 100000 fits and comes back unchanged.
            return (int)((Long)MeasurementFlags.FACTORY.longFlag(20, 100000L, "measurement.store.max_stored_events_per_app").get()).longValue();
         }
         case 4: {
            final List entries = Settings.ENTRIES;
            MeasurementFlagsHolder.SUPPLIER.get();
            // Returned as a Long with no narrowing, unlike kind 3.
            return (Long)MeasurementFlags.FACTORY.longFlag(42, 7200000L, "measurement.sgtm.batch.retry_max_wait").get();
         }
         case 5: {
            final List entries = Settings.ENTRIES;
            MeasurementFlagsHolder.SUPPLIER.get();
            return (Long)MeasurementFlags.FACTORY.longFlag(53, 600000L, "measurement.sgtm.upload.min_delay_after_background").get();
         }
         case 6: {
            final List entries = Settings.ENTRIES;
            MeasurementFlagsHolder.SUPPLIER.get();
            return (Long)MeasurementFlags.FACTORY.longFlag(68, 43200000L, "measurement.upload.backoff_period").get();
         }
         case 8: {
            final List entries = Settings.ENTRIES;
            MeasurementFlagsHolder.SUPPLIER.get();
            // Narrowed to int like kind 3; the 200L in this call comes back as Integer 200.
            return (int)((Long)MeasurementFlags.FACTORY.longFlag(22, 200L, "measurement.audience.filter_result_max_count").get()).longValue();
         }
         case 9: {
            final List entries = Settings.ENTRIES;
            MeasurementFlagsHolder.SUPPLIER.get();
            return (int)((Long)MeasurementFlags.FACTORY.longFlag(21, 50L, "measurement.experiment.max_ids").get()).longValue();
         }
         case 10: {
            final List entries = Settings.ENTRIES;
            MeasurementFlagsHolder.SUPPLIER.get();
            return (int)((Long)MeasurementFlags.FACTORY.longFlag(18, 1L, "measurement.dma_consent.max_daily_dcu_realtime_events").get()).longValue();
         }
         case 11: {
            final List entries = Settings.ENTRIES;
            MeasurementFlagsHolder.SUPPLIER.get();
            // Kept as a Long, like kinds 4 to 6.
            return (Long)MeasurementFlags.FACTORY.longFlag(62, 864000000L, "measurement.rb.attribution.max_queue_time").get();
         }
         case 12: {
            final List entries = Settings.ENTRIES;
            MeasurementFlagsHolder.SUPPLIER.get();
            return (int)((Long)MeasurementFlags.FACTORY.longFlag(75, 1000L, "measurement.upload.max_events_per_bundle").get()).longValue();
         }
         case 13: {
            final List entries = Settings.ENTRIES;
            // Reads the holder's delegate instance, then takes the static flag of LongFlagSet and
            // narrows it to int.
            final LongFlagSet flags = (LongFlagSet)LongFlagSetHolder.SUPPLIER.delegate.instance;
            return (int)((Long)LongFlagSet.FLAG.get()).longValue();
         }
         default: {
            // Reached for kind 7, 14, 15 and any other byte; reads the static boolean flag and
            // reboxes it.
            final BooleanFlagSet flags = (BooleanFlagSet)BooleanFlagSetHolder.SUPPLIER.delegate.instance;
            final boolean enabled = (Boolean)BooleanFlagSet.FLAG.get();
            return new Boolean(enabled);
         }
      }
   }
}
