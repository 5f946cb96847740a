/*
 * Keeps protobuf fields as parallel tags and values arrays, of which only the first count entries
 * are live. Each tag packs the field number above three wire-type bits, and the wire type fixes
 * the value's class: 0 and 1 hold Long, 2 holds ByteString, 3 holds a nested UnknownFieldSet and 5
 * holds Integer. addField appends fields while the set is mutable, getSerializedSize sizes them
 * with a cached result, and writeTo emits them in insertion order.
 */
package unnamed;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedOutputStream;

import java.util.Arrays;

public final class UnknownFieldSet {
    /**
     * Shared empty instance with zero-length arrays and mutable false, so addField on it goes to
     * AppLogger.failImmutable.
     */
    public static final UnknownFieldSet DEFAULT_INSTANCE = new UnknownFieldSet(0, new int[0], new Object[0], false);
    /**
     * -1 means not yet computed; real sizes are never negative, so this value cannot clash with a
     * result.
     */
    public int memoizedSize = -1;
    public int count;
    public int[] tags;
    public Object[] values;
    public boolean mutable;

    public UnknownFieldSet(int count, int[] tags, Object[] values, boolean mutable) {
        this.count = count;
        this.tags = tags;
        this.values = values;
        this.mutable = mutable;
    }

    public static UnknownFieldSet newMutableInstance() {
        return new UnknownFieldSet(0, new int[8], new Object[8], true);
    }

    public final void ensureCapacity(int minCapacity) {
        int[] currentTags = tags;
        if (minCapacity > currentTags.length) {
            int currentCount = count;
            // Growth is measured from count rather than from array length: with 8 live entries in
            // arrays of 8, asking for 9 gives max(8+4, 9, 8) = 12. Both arrays are copied to the
            // same length, so they stay parallel.
            int newLength = currentCount + (currentCount / 2);
            if (newLength < minCapacity) newLength = minCapacity;
            if (newLength < 8) newLength = 8;
            tags = Arrays.copyOf(currentTags, newLength);
            values = Arrays.copyOf(values, newLength);
        }
    }

    public final int getSerializedSize() {
        int memoized = memoizedSize;
        if (memoized != -1) return memoized;

        int total = 0;

        for (int i = 0; i < count; ++i) {
            int tag = tags[i];
            int fieldNumber = tag >>> 3;
            int wireType = tag & 7;
            if (wireType != 0) {
                int fieldSize;
                if (wireType != 1) {
                    if (wireType != 2) {
                        if (wireType != 3) {
                            // Wire types 4, 6 and 7 log an invalid-tag error and return 0 without
                            // caching.
                            if (wireType != 5) {
                                AppLogger.logError(ProtocolErrors.invalidTag());
                                return 0;
                            }

                            ((Integer) values[i]).intValue();
                            // Fixed32 always costs the tag plus 4 bytes, and fixed64 the tag plus
                            // 8, whatever the value.
                            fieldSize = CodedOutputStream.computeTagSize(fieldNumber) + 4;
                        } else {
                            // A group is framed by a start tag and an end tag for the same field
                            // number, hence twice the tag size plus the nested size.
                            fieldSize = CodedOutputStream.computeTagSize(fieldNumber) * 2 + ((UnknownFieldSet) values[i]).getSerializedSize();
                        }
                    } else {
                        ByteString bytes = (ByteString) values[i];
                        int tagSize = CodedOutputStream.computeTagSize(fieldNumber);
                        int length = bytes.size();
                        // Length-delimited fields cost the tag, a varint length, then the bytes; a
                        // 300-byte string on field 2 costs 1 + 2 + 300 = 303.
                        total += tagSize + CodedOutputStream.computeUInt32SizeNoTag(length) + length;
                        continue;
                    }
                } else {
                    ((Long) values[i]).longValue();
                    fieldSize = CodedOutputStream.computeTagSize(fieldNumber) + 8;
                }
                total += fieldSize;
            } else {
                long value = ((Long) values[i]).longValue();
                // A varint field costs the tag plus the varint value: field 1 holding 150 takes 1
                // tag byte and 2 value bytes, 3 in total.
                total += CodedOutputStream.computeTagSize(fieldNumber) + CodedOutputStream.computeUInt64SizeNoTag(value);
            }
        }

        memoizedSize = total;
        return total;
    }

    public final void addField(int tag, Object value) {
        if (mutable) {
            ensureCapacity(count + 1);
            int[] currentTags = tags;
            int currentCount = count;
            currentTags[currentCount] = tag;
            values[currentCount] = value;
            count = currentCount + 1;
            return;
        }
        AppLogger.failImmutable();
    }

    public final void writeTo(CodedOutputStream stream) throws java.io.IOException {
        if (count != 0) {
            for (int i = 0; i < count; i++) {
                int tag = tags[i];
                Object value = values[i];
                int fieldNumber = tag >>> 3;
                switch (tag & 7) {
                    case 0:
                        stream.writeUInt64(fieldNumber, (Long) value);
                        break;
                    case 1:
                        stream.writeFixed64(fieldNumber, (Long) value);
                        break;
                    case 2:
                        stream.writeBytes(fieldNumber, (ByteString) value);
                        break;
                    case 3:
                        // A group is written as a start tag with wire type 3, then the nested
                        // fields, then an end tag with wire type 4.
                        stream.writeTag(fieldNumber, 3);
                        ((UnknownFieldSet) value).writeTo(stream);
                        stream.writeTag(fieldNumber, 4);
                        break;
                    case 5:
                        stream.writeFixed32(fieldNumber, (Integer) value);
                        break;
                    default:
                        // An unknown wire type goes to Assertions.fail, and writing then stops
                        // without the remaining fields.
                        Assertions.fail(ProtocolErrors.invalidTag());
                        return;
                }
            }
        }
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null) return false;
        if (!(obj instanceof UnknownFieldSet)) return false;
        UnknownFieldSet other = (UnknownFieldSet) obj;
        int currentCount = count;
        // Equality looks only at the live entries, so spare capacity, mutable and the cached size
        // play no part. Live values in this set must be non-null.
        if (currentCount != other.count) return false;
        int[] ownTags = tags;
        int[] otherTags = other.tags;
        for (int i = 0; i < currentCount; i++) {
            if (ownTags[i] != otherTags[i]) return false;
        }
        Object[] ownValues = values;
        Object[] otherValues = other.values;
        int valueCount = count;
        for (int i = 0; i < valueCount; i++) {
            if (!ownValues[i].equals(otherValues[i])) return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Mixes the count, tags and values of the live entries only, so it agrees with equals; int
        // overflow simply wraps. An empty set hashes to (527*31+17)*31+17 = 506991.
        int hashCode = (527 + count) * 31;
        int tagsHash = 17;
        for (int i = 0; i < count; i++) {
            tagsHash = (tagsHash * 31) + tags[i];
        }
        int result = (hashCode + tagsHash) * 31;
        int valuesHash = 17;
        for (int i = 0; i < count; i++) {
            valuesHash = (valuesHash * 31) + values[i].hashCode();
        }
        return result + valuesHash;
    }
}
