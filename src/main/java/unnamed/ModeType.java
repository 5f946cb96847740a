/*
 * Protobuf-lite enum of three modes, with wire numbers 0 to 2 kept as bytes.
 */
package unnamed;

public enum ModeType implements com.google.protobuf.Internal.EnumLite {
  MODE_UNKNOWN(0),
  MODE_AUTO(1),
  MODE_MANUAL(2);

  public final byte value;

  ModeType(int value) {
    this.value = (byte) value;
  }

  @Override
  public final int getNumber() {
    return value;
  }

}
