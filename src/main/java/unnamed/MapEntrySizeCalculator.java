/*
 * Computes the protobuf wire size of one map entry: the key written as field 1 plus the value
 * written as field 2, each a tag followed by a payload sized by its WireFormat.FieldType. The
 * constructor packs the key kind, value kind and metadata into a SerializedParameters, and
 * computeMapEntrySize reads the two kinds back from its first and second slots. The two switches
 * follow protobuf's FieldType ordinal order and mirror each other. The result covers only the two
 * fields, not any tag or length prefix around the entry itself.
 */
package unnamed;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.WireFormat;

public final class MapEntrySizeCalculator {

    public final SerializedParameters entryInfo;

    public MapEntrySizeCalculator(WireFormat.FieldType keyKind, WireFormat.FieldType valueKind, MapEntryMetadata metadata) {
        this.entryInfo =
                new SerializedParameters(
                        keyKind,
                        valueKind,
                        metadata,
                        (byte) 16);
    }

    /** Serialized size of a map entry with the key as field 1 and the value as field 2. */
    public static int computeMapEntrySize(SerializedParameters entryInfo, Object key, Object value) {
        // The key kind is read from the first slot, so entryInfo must carry a FieldType there or
        // the cast throws.
        WireFormat.FieldType keyKind = (WireFormat.FieldType) entryInfo.first;
        int keyFieldNumber = 1;
        // Field 1 with any wire type fits in a one-byte tag.
        int size = CodedOutputStream.computeTagSize(keyFieldNumber);
        WireFormat.FieldType group = WireFormat.FieldType.GROUP;
        // GROUP fields are written between a start tag and an end tag, so the tag cost counts
        // twice and case 9 adds no length prefix.
        if (keyKind == group) {
            size = size << 1;
        }
        switch (keyKind.ordinal()) {
            // The fixed-width cases cast and call getClass only to fail fast. A wrong type throws
            // ClassCastException and null throws NullPointerException before the constant width is
            // added.
            case 0:
                ((Double) key).getClass();
                size += 8;
                break;
            case 1:
                ((Float) key).getClass();
                size += 4;
                break;
            // INT64 and UINT64 are both sized as a plain varint of the long.
            case 2:
            case 3:
                size += CodedOutputStream.computeUInt64SizeNoTag((Long) key);
                break;
            // INT32 is sign-extended to 64 bits before sizing, so any negative value costs ten
            // bytes while 150 costs two.
            case 4:
                size += CodedOutputStream.computeUInt64SizeNoTag(((Integer) key).intValue());
                break;
            case 5:
                ((Long) key).getClass();
                size += 8;
                break;
            case 6:
                ((Integer) key).getClass();
                size += 4;
                break;
            case 7:
                ((Boolean) key).getClass();
                size += 1;
                break;
            // STRING also accepts a ByteString, sized as its byte count plus a varint length. A
            // String is sized by its UTF-8 form.
            case 8:
                if (key instanceof ByteString) {
                    int dataLength = ((ByteString) key).size();
                    size += CodedOutputStream.computeUInt32SizeNoTag(dataLength) + dataLength;
                } else {
                    size += CodedOutputStream.computeStringSizeNoTag((String) key);
                }
                break;
            case 9:
                size += ((com.google.protobuf.MessageLite) key).getSerializedSize();
                break;
            // MESSAGE adds a varint length prefix before the message bytes, unlike GROUP.
            case 10: {
                int messageSize = ((com.google.protobuf.MessageLite) key).getSerializedSize();
                size += CodedOutputStream.computeUInt32SizeNoTag(messageSize) + messageSize;
                break;
            }
            case 11:
                if (key instanceof ByteString) {
                    int dataLength = ((ByteString) key).size();
                    size += CodedOutputStream.computeUInt32SizeNoTag(dataLength) + dataLength;
                } else {
                    // Keys that are not a ByteString must be byte[], or the cast throws.
                    int dataLength = ((byte[]) key).length;
                    size += CodedOutputStream.computeUInt32SizeNoTag(dataLength) + dataLength;
                }
                break;
            case 12:
                size += CodedOutputStream.computeUInt32SizeNoTag((Integer) key);
                break;
            // ENUM values are sized like INT32, so negative numbers also take ten bytes.
            case 13:
                size += CodedOutputStream.computeUInt64SizeNoTag(((Integer) key).intValue());
                break;
            case 14:
                ((Integer) key).getClass();
                size += 4;
                break;
            case 15:
                ((Long) key).getClass();
                size += 8;
                break;
            // SINT32 uses ZigZag encoding: -1 maps to 1 and 1 maps to 2, so small negative numbers
            // stay one byte.
            case 16: {
                int i2 = (Integer) key;
                size += CodedOutputStream.computeUInt32SizeNoTag((i2 << 1) ^ (i2 >> 31));
                break;
            }
            // SINT64 uses the same ZigZag mapping, with a 63-bit arithmetic shift.
            case 17: {
                long l2 = (Long) key;
                size += CodedOutputStream.computeUInt64SizeNoTag((l2 << 1) ^ (l2 >> 63));
                break;
            }
            // For an ordinal outside 0 to 17, this logs and returns 0, dropping the entry size
            // entirely.
            default:
                AppLogger.error(
                        "There is no way to get here, but the compiler thinks otherwise.");
                return 0;
        }
        // The value is always field 2, which also takes a one-byte tag.
        int fixedSize = 2;
        // The key's bytes are saved here because size is reused for the value part.
        int partialTotal = size;
        WireFormat.FieldType valueKind = (WireFormat.FieldType) entryInfo.second;
        size = CodedOutputStream.computeTagSize(fixedSize);
        if (valueKind == group) {
            size = size << 1;
        }
        switch (valueKind.ordinal()) {
            case 0:
                ((Double) value).getClass();
                size += 8;
                break;
            case 1:
                ((Float) value).getClass();
                size += 4;
                break;
            case 2:
            case 3:
                size += CodedOutputStream.computeUInt64SizeNoTag((Long) value);
                break;
            case 4:
                size += CodedOutputStream.computeUInt64SizeNoTag(((Integer) value).intValue());
                break;
            case 5:
                ((Long) value).getClass();
                size += 8;
                break;
            case 6:
                ((Integer) value).getClass();
                size += 4;
                break;
            case 7:
                ((Boolean) value).getClass();
                size++;
                break;
            case 8:
                if (value instanceof ByteString) {
                    int dataLength = ((ByteString) value).size();
                    size += CodedOutputStream.computeUInt32SizeNoTag(dataLength) + dataLength;
                } else {
                    size += CodedOutputStream.computeStringSizeNoTag((String) value);
                }
                break;
            case 9:
                size += ((com.google.protobuf.MessageLite) value).getSerializedSize();
                break;
            case 10: {
                int messageSize = ((com.google.protobuf.MessageLite) value).getSerializedSize();
                size += CodedOutputStream.computeUInt32SizeNoTag(messageSize) + messageSize;
                break;
            }
            case 11:
                if (value instanceof ByteString) {
                    int dataLength = ((ByteString) value).size();
                    size += CodedOutputStream.computeUInt32SizeNoTag(dataLength) + dataLength;
                } else {
                    int dataLength = ((byte[]) value).length;
                    size += CodedOutputStream.computeUInt32SizeNoTag(dataLength) + dataLength;
                }
                break;
            case 12:
                size += CodedOutputStream.computeUInt32SizeNoTag((Integer) value);
                break;
            case 13:
                size += CodedOutputStream.computeUInt64SizeNoTag(((Integer) value).intValue());
                break;
            case 14:
                ((Integer) value).getClass();
                size += 4;
                break;
            case 15:
                ((Long) value).getClass();
                size += 8;
                break;
            case 16: {
                int i1 = (Integer) value;
                size += CodedOutputStream.computeUInt32SizeNoTag((i1 << 1) ^ (i1 >> 31));
                break;
            }
            case 17: {
                long l1 = (Long) value;
                size += CodedOutputStream.computeUInt64SizeNoTag((l1 << 1) ^ (l1 >> 63));
                break;
            }
            default:
                AppLogger.error(
                        "There is no way to get here, but the compiler thinks otherwise.");
                return 0;
        }
        // For example, an INT32 key of 150 with the STRING value "ab" gives 1 + 2 for the key and
        // 1 + 1 + 2 for the value, so 7 bytes in all.
        return size + partialTotal;
    }
}
