/*
 * Writes a CacheStats value as two fields, the current and the maximum cache size in bytes,
 * through a ValueWriter. The two field names and their tag numbers 1 and 2 are built once when the
 * class loads, and INSTANCE is the shared encoder.
 */
package unnamed;

import java.io.IOException;
import java.util.HashMap;

public final class CacheStatsEncoder implements Encoder {
   public static final CacheStatsEncoder INSTANCE = new CacheStatsEncoder();
   public static final FieldName currentCacheSizeBytesField;
   public static final FieldName maxCacheSizeBytesField;

   @Override
   public void encode(Object data, ValueWriter writer) throws IOException {
      // Any data that is not a CacheStats fails here with ClassCastException before anything is
      // written.
      CacheStats value = (CacheStats)data;
      writer.add(currentCacheSizeBytesField, ((CacheStats)value).currentCacheSizeBytes);
      writer.add(maxCacheSizeBytesField, ((CacheStats)value).maxCacheSizeBytes);
   }

   // Each field carries its tag number keyed by the tag annotation type.
   static {
      FieldTagImpl currentTag = new FieldTagImpl(1);
      HashMap currentProperties = new HashMap();
      currentProperties.put(FieldTag.class, currentTag);
      currentCacheSizeBytesField = new FieldName("currentCacheSizeBytes", MessageFormat2.immutableCopy(currentProperties));
      FieldTagImpl maxTag = new FieldTagImpl(2);
      HashMap maxProperties = new HashMap();
      maxProperties.put(FieldTag.class, maxTag);
      maxCacheSizeBytesField = new FieldName("maxCacheSizeBytes", MessageFormat2.immutableCopy(maxProperties));
   }
}
