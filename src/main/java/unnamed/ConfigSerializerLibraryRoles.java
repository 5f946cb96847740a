// ConfigSerializer's roles that no caller reaches (the app uses it only as HwpOriginalDocumentStore's FileReplacer): protobuf list merge and unknown-field reads, byte-string slices, Guava weak-value map strategy, Glide GIF transcoder, Firebase session-config JSON codec (kotlinx-serialization, not served), digest engine, file descriptor fetcher, dispatcher factory, flag provider; kept out of the build.
package unnamed;

import android.os.Looper;
import android.os.ParcelFileDescriptor;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.util.concurrent.Executor;

/**
 * The class holds no instance fields, only the static defaultConfig, and each interface method
 * serves its own caller without touching the others.
 */
public final class ConfigSerializerLibraryRoles implements CoroutineHost, ReferenceStrategy, ValueCodec, ByteSliceOps, ArrayRangeCopier, EngineProvider, DataFetcher, SizeCallback, ResourceConverter, FileDataOpener, Resolvable, DependencyFactory, ValueProvider2 {
   /**
    * getDefaultValue hands out this value with every field null; readFrom and writeTo read and
    * write the same SessionConfigData type.
    */
   public static final SessionConfigData defaultConfig = new SessionConfigData(null, null, null, null, null);

   // Appends the second list to the first, copying the first one when it is not modifiable.
   public static dramerex.vx1 merge(Object first, Object second) {
      dramerex.vx1 target = (dramerex.vx1) first;
      dramerex.vx1 source = (dramerex.vx1) second;
      // An empty source returns the first list as it is, so nothing is replaced even when the
      // first list would otherwise be swapped.
      if (!source.isEmpty()) {
         if (!target.d()) {
            target = target.f();
         }
         target.a(source);
      }
      return target;
   }

   // Reads one field of the given wire type and stores it in the target field set.
   public static boolean skipField(int depth, ProtoFieldReader reader, Object target) throws IOException {
      ByteInput input = (ByteInput) reader.input;
      int tag = reader.lastTag;
      // Tag layout follows the protobuf wire format: field number above the low three bits, wire
      // type in them, so tag 26 gives field 3, wire type 2.
      int fieldNumber = tag >>> 3;
      int wireType = tag & 7;
      // Wire types 0 to 5 are varint, fixed64, length-delimited, start-group, end-group and
      // fixed32, checked here from the outside in.
      if (wireType != 0) {
         if (wireType != 1) {
            if (wireType != 2) {
               if (wireType != 3) {
                  if (wireType != 4) {
                     if (wireType == 5) {
                        reader.requireWireType(5);
                        int value = input.readFixed32();
                        ((UnknownFieldStore) target).store(fieldNumber << 3 | 5, value);
                        return true;
                     }
                     // Only wire types 6 and 7 reach this point.
                     ProtoErrors.invalidWireType();
                     return false;
                  }
                  // Inside a group an end-group tag is the expected stop: returning false ends the
                  // caller's read loop, which then checks the tag; at depth 0 no group is open, so
                  // the tag is an error.
                  if (depth != 0) {
                     return false;
                  }
                  AppLogger.error("Protocol message end-group tag did not match expected tag.");
                  return false;
               }
               // A group's fields go into their own field set, which is stored as one value under
               // the start-group tag.
               UnknownFieldStore fields = new UnknownFieldStore(0, new int[8], new Object[8], true);
               // For field 5 the group starts with tag 43 and must end with tag 44, that is
               // groupTag 40 with 4 added.
               int groupTag = fieldNumber << 3;
               int newDepth = depth + 1;
               // Each nested group adds one level, and reaching level 100 stops the read, which
               // bounds the recursion.
               if (newDepth < 100) {
                  // The loop ends at end of input (Integer.MAX_VALUE) or when a nested call
                  // returns false, as it does on the matching end-group tag.
                  while (reader.readNextField() != Integer.MAX_VALUE && skipField(newDepth, reader, fields)) {
                  }

                  if ((groupTag | 4) == reader.lastTag) {
                     // The group's set is made immutable before it is stored in the parent.
                     if (fields.mutable) {
                        fields.mutable = false;
                     }
                     ((UnknownFieldStore) target).store(groupTag | 3, fields);
                     return true;
                  }
                  AppLogger.error("Protocol message end-group tag did not match expected tag.");
                  return false;
               }
               AppLogger.error("Protocol message had too many levels of nesting.  May be malicious.  Use setRecursionLimit() to increase the recursion depth limit.");
               return false;
            }
            ByteChunk value = reader.readBytes();
            ((UnknownFieldStore) target).store(fieldNumber << 3 | 2, value);
            return true;
         }
         reader.requireWireType(1);
         long value = input.readFixed64();
         ((UnknownFieldStore) target).store(fieldNumber << 3 | 1, value);
         return true;
      }
      // Each branch checks the wire type before reading, and the stored key rebuilds the original
      // tag from field number and wire type.
      reader.requireWireType(0);
      long value = input.readVarint64();
      ((UnknownFieldStore) target).store(fieldNumber << 3, value);
      return true;
   }

   // Replaces the shared empty field set with a mutable one on first use.
   public static UnknownFieldStore getMutableUnknownFields(Object message) {
      ProtoMessage protoMessage = (ProtoMessage) message;
      UnknownFieldStore unknownFields = protoMessage.unknownFields;
      // Compared by identity, so the shared empty instance is never written to; the new set starts
      // mutable with room for 8 fields.
      if (unknownFields == UnknownFieldStore.EMPTY) {
         unknownFields = new UnknownFieldStore(0, new int[8], new Object[8], true);
         protoMessage.unknownFields = unknownFields;
      }
      return unknownFields;
   }

   @Override
   public final byte byteAt(dramerex.se4 source, int index) {
      return source.a(index);
   }

   @Override
   public final dramerex.se4 substring(dramerex.se4 source, int start, int end) {
      // Valid only for 0 <= start <= end <= length: start 2 and end 5 on a 10-byte source give a
      // 3-byte result; any other range logs an index error and returns null.
      if (start >= 0 && start <= end) {
         byte[] bytes = source.a;
         if (end <= bytes.length && start <= end && end <= bytes.length) {
            byte[] copy = dramerex.se4.a(start, end - start, bytes);
            return new dramerex.se4(copy);
         }
      }
      AppLogger.indexError();
      return null;
   }

   @Override
   public final void onValues(int[] values) {
   }

   @Override
   public final Class getDataClass() {
      // Matches what open returns and what close expects.
      return ParcelFileDescriptor.class;
   }

   @Override
   public final byte[] copyOfRange(int offset, int length, byte[] source) {
      // A negative length fails here at allocation, and a range past the end of source makes
      // System.arraycopy throw IndexOutOfBoundsException.
      byte[] copy = new byte[length];
      System.arraycopy(source, offset, copy, 0, length);
      return copy;
   }

   @Override
   public final void close(Object data) throws IOException {
      ((ParcelFileDescriptor) data).close();
   }

   @Override
   public final void onEvent(int key, Serializable value) {
   }

   @Override
   public final Object getDefaultValue() {
      return defaultConfig;
   }

   @Override
   public final Object getInstance(String algorithm, Provider provider) throws NoSuchAlgorithmException {
      // Without a provider the first registered provider that supports the algorithm is used; with
      // one, only that provider is asked, and NoSuchAlgorithmException propagates either way.
      if (provider == null) {
         return MessageDigest.getInstance(algorithm);
      }
      return MessageDigest.getInstance(algorithm, provider);
   }

   @Override
   public final void release() {
   }

   @Override
   public final ReferenceStrength valueStrength() {
      // Values are held weakly while keyStrength holds keys strongly, so an entry's value can be
      // collected while its key stays.
      return ReferenceStrength.WEAK;
   }

   @Override
   public final ImageResource transcode(ImageResource resource, DecodeOptions options) {
      // The read-only view shares the decoder's raw GIF bytes but has its own position, so reading
      // it leaves the decoder's buffer untouched; the resource comes from the encoded GIF data,
      // not decoded frames.
      ByteBuffer buffer = ((GifFrameSource) ((AnimatedGifDrawable) resource.get()).state.frameLoader).decoder.rawData.asReadOnlyBuffer();
      return new ByteArrayResource(ByteBufferHelper.toBytes(buffer));
   }

   @Override
   public final void setValue(MapSegment segment, MapEntry entry, Object value) {
      WeakValueSegment weakSegment = (WeakValueSegment) segment;
      WeakValueEntry weakEntry = (WeakValueEntry) entry;
      WeakValueRef previous = weakEntry.valueRef;
      // The new reference is registered with the segment's value queue so its collection can be
      // noticed; the old one is cleared only after the entry points at the new one.
      weakEntry.valueRef = new WeakValueRefImpl(weakSegment.valueQueue, value, weakEntry);
      previous.clear();
   }

   @Override
   public final MapEntry newEntry(MapSegment segment, Object key, int hash, MapEntry next) {
      WeakValueEntry nextEntry = (WeakValueEntry) next;
      // The last entry of a bucket chain needs no next link.
      if (nextEntry == null) {
         return new WeakValueEntry(hash, key);
      }
      return new LinkedWeakValueEntry(key, hash, nextEntry);
   }

   @Override
   public final Object open(File file) throws FileNotFoundException {
      // A FileNotFoundException from opening propagates to the caller.
      return ParcelFileDescriptor.open(file, 268435456);
   }

   @Override
   public final MapSegment newSegment(ConcurrentMapImpl map, int initialCapacity) {
      return new WeakValueSegment(map, initialCapacity);
   }

   @Override
   public final ReferenceStrength keyStrength() {
      return ReferenceStrength.STRONG;
   }

   @Override
   public final Object readFrom(FileInputStream stream) throws ConfigCorruptionException {
      try {
         JsonFormat json = JsonFormat.DEFAULT;
         // The buffer starts at the larger of 8192 and the stream's available byte count.
         ByteArrayOutputStream buffer = new ByteArrayOutputStream(Math.max(8192, stream.available()));
         StreamUtils.copy(stream, buffer);
         byte[] bytes = buffer.toByteArray();
         String text = new String(bytes, TextCharsets.UTF_8);
         SerialModule module = json.serializersModule;
         return (SessionConfigData) json.decode(SessionConfigData.Companion.serializer(), text);
      } catch (Exception e) {
         // Any failure, whether in reading or in JSON decoding, surfaces as
         // ConfigCorruptionException with the cause kept.
         throw new ConfigCorruptionException("Cannot parse session configs", e);
      }
   }

   // Returns null when the value of the original entry has already been collected.
   @Override
   public final MapEntry copy(MapSegment segment, MapEntry entry, MapEntry newNext) {
      WeakValueSegment weakSegment = (WeakValueSegment) segment;
      WeakValueEntry original = (WeakValueEntry) entry;
      WeakValueEntry next = (WeakValueEntry) newNext;
      if (original.getValue() == null) {
         return null;
      }
      Object key = original.key;
      int hash = original.hash;
      WeakValueEntry copy;
      if (next == null) {
         copy = new WeakValueEntry(hash, key);
      } else {
         copy = new LinkedWeakValueEntry(key, hash, next);
      }
      // The copy keeps key and hash, and copyFor ties the value reference to the copy and to the
      // segment's queue.
      copy.valueRef = original.valueRef.copyFor(weakSegment.valueQueue, copy);
      return copy;
   }

   @Override
   public final Object create(DependencyContainer container) {
      // The executor is looked up by the BackgroundExecutor qualifier together with the Executor
      // type.
      Object executor = container.get(new QualifiedKey(BackgroundExecutor.class, Executor.class));
      return DispatcherFactory.fromExecutor((Executor) executor);
   }

   @Override
   public final void writeTo(Object value, NonClosingOutputStream output) throws IOException {
      SessionConfigData config = (SessionConfigData) value;
      // Encodes as JSON text in UTF-8, the same charset readFrom decodes with.
      byte[] bytes = JsonFormat.DEFAULT.encode(SessionConfigData.Companion.serializer(), config).getBytes(TextCharsets.UTF_8);
      output.write(bytes);
   }

   @Override
   public final Object provide() {
      FlagsHolder.supplier.get();
      boolean booleanValue = (Boolean) FlagRegistry.instance.createFlag(9, "45770616", true).get();
      return new Boolean(booleanValue);
   }
}
