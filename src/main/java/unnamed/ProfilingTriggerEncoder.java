/*
 * Encodes profiling info by writing its trigger under the field name "profilingTrigger"; one
 * shared instance and field name are kept.
 */
package unnamed;

import java.io.IOException;

public final class ProfilingTriggerEncoder implements Encoder {
   public static final ProfilingTriggerEncoder INSTANCE = new ProfilingTriggerEncoder();
   public static final FieldName PROFILING_TRIGGER_KEY = FieldName.of("profilingTrigger");

   @Override
   public final void encode(final Object value, final Object context) throws IOException {
      final ProfilingInfo info = (ProfilingInfo)value;
      final ValueWriter writer = (ValueWriter)context;
      // The info must be an AutoProfilingInfo because the trigger is read from that class's field;
      // any other type fails the cast.
      final ProfilingTrigger trigger = ((AutoProfilingInfo)info).trigger;
      writer.add(PROFILING_TRIGGER_KEY, trigger);
   }
}
