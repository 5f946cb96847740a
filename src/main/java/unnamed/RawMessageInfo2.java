/*
 * Keeps a message's schema, encoded info and object table, decoding the leading flags from
 * encodedInfo once at construction.
 */
package unnamed;

public final class RawMessageInfo2 {
  public final com.google.protobuf.MessageLite schema;
  public final String encodedInfo;
  public final Object[] objects;
  public final int flags;

  public RawMessageInfo2(com.google.protobuf.MessageLite schema, String encodedInfo, Object[] objects) {
    this.schema = schema;
    this.encodedInfo = encodedInfo;
    this.objects = objects;

    // The leading flags value is a varint of 13-bit chunks stored in chars at or above 0xD800
    int position = 0;
    char value;
    if ((value = encodedInfo.charAt(position++)) < 0xD800) {
      flags = value;
    } else {
      int result = value & 0x1FFF;
      int shift = 13;
      while ((value = encodedInfo.charAt(position++)) >= 0xD800) {
        result |= (value & 0x1FFF) << shift;
        shift += 13;
      }
      // encodedInfo must be non-empty. For chars 0xE001 then 0x0002, result is 1, the second char
      // ends the loop, and flags = 1 | (2 << 13) = 16385.
      flags = result | (value << shift);
    }

  }

  public final int getSyntaxType() {
    if ((flags & 1) != 0) {
      return 1;
    } else {
      // Bit 0 wins: flags 5 gives 1, flags 4 gives 3, flags 0 gives 2.
      return (flags & 4) == 4 ? 3 : 2;
    }
  }
}
