/*
 * A lite protobuf-style message holding text, byte data, a label, a timestamp and a string-keyed
 * map of entry messages. GeneratedMessageLite2 calls dynamicMethod by number to get schema info,
 * new instances, builders, the default instance or a parser. The class initializer registers the
 * default instance, and parseFrom parses against it.
 */
package unnamed;

import com.google.protobuf.ExtensionRegistryLite;

import java.util.Collections;
import java.util.Map;

public final class TrackingRecord extends GeneratedMessageLite2 {
  private int zzb;
  private long zzg;
  /**
   * Starts as the shared empty map, so getEntryCount is 0 before any parse.
   */
  private LiteMap zzh = LiteMap.EMPTY;
  private String zzd = "";
  private ByteData zze = ByteData.EMPTY;
  private String zzf = "";

  public final String getText() {
    return zzd;
  }

  public final ByteData getData() {
    return zze;
  }

  public final String getLabel() {
    return zzf;
  }

  public final long getTimestamp() {
    return zzg;
  }

  public final int getEntryCount() {
    return zzh.size();
  }

  /**
   * Callers get a read-only view, so they cannot change the record's map through it.
   */
  public final Map getEntryMap() {
    return Collections.unmodifiableMap(zzh);
  }

  public TrackingRecord() {
  }

  @Override
  public final Object dynamicMethod(int method) {
    // Requests are shifted by one: method 3 gives schema info, 4 a new record, 5 a builder, 6 the
    // default instance, 7 a parser. Any other number returns null.
    switch (method - 1) {
      case 2: {
          String info =
              "";
          Object[] objects =
              new Object[]{
                "",
                "",
                "",
                "",
                "",
                "",
                new MapEntryDefaults(FieldKind.STRING, FieldKind.MESSAGE, EntryMessage.getDefaultInstance())
              };
          return new RawMessage(
              DEFAULT_INSTANCE, info, objects);
      }
      case 3: {
        return new TrackingRecord();
      }
      case 4: {
        return new MessageBuilder(DEFAULT_INSTANCE);
      }
      case 5: {
        return DEFAULT_INSTANCE;
      }
      case 6: {
        return GeneratedMessageLite2.newParser(TrackingRecord.class);
      }
    }
    return null;
  }

  private static final TrackingRecord DEFAULT_INSTANCE;

  static {
    // Registered at class load so the base class can find the default instance when it parses or
    // builds records.
    TrackingRecord defaultInstance = new TrackingRecord();
    DEFAULT_INSTANCE = defaultInstance;
    GeneratedMessageLite2.registerDefaultInstance(
      TrackingRecord.class, defaultInstance);
  }

  public static TrackingRecord getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  /**
   * Parses into a copy of the default instance, runs the initialization check on the result, then
   * casts it back to TrackingRecord.
   */
  public static TrackingRecord parseFrom(MessageInput input, ExtensionRegistryLite extensions) throws InvalidMessageException {
    GeneratedMessageLite2 message = GeneratedMessageLite2.parsePartialFrom(DEFAULT_INSTANCE, input, extensions);
    GeneratedMessageLite2.checkInitialized(message);
    return (TrackingRecord) message;
  }
}
