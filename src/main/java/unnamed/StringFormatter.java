/*
 * Holds two unrelated static helpers. deriveKey feeds a key and parameters into a digest sink and
 * returns the digest. lenientFormat fills %s placeholders with argument strings and tolerates null
 * arguments and toString calls that throw.
 */
package unnamed;

import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class StringFormatter {

  public static byte[] deriveKey(
      DigestSink byteSink, byte[] masterKey, int outputSize, byte[] oid, byte[] keyDerivationAlgoParameters) {
    int offset = 0;
    // Order matters: master key, outputSize as a big-endian int, two 0x83 bytes, then oid and the
    // parameters. The result length is the sink's digest size, not outputSize.
    byteSink.update(masterKey, offset, masterKey.length);
    BigEndianWriter.writeInt(outputSize, byteSink);
    byteSink.updateByte((byte) 0x83 );
    byteSink.updateByte((byte) 0x83 );
    byteSink.update(oid, offset, oid.length);
    byteSink.update(keyDerivationAlgoParameters, offset, keyDerivationAlgoParameters.length);
    byte[] derivedData = new byte[byteSink.getDigestSize()];
    byteSink.doFinal(0, derivedData);
    return derivedData;
  }
  public static String lenientFormat(String template, Object... args) {
    for (int i = 0; i < args.length; i++) {
      // Each argument is replaced in place with its string, so the caller's array is modified.
      args[i] = lenientToString(args[i]);
    }

    // Reserves 16 extra characters per argument as a capacity guess.
    StringBuilder builder = new StringBuilder(template.length() + (16 * args.length));
    int templateStart = 0;
    int i = 0;
    // Template a%sb with args 1 and 2 gives a1b [2], because the second argument finds no
    // placeholder.
    while (i < args.length) {
      int placeholderStart = template.indexOf("%s", templateStart);
      if (placeholderStart == -1) {
        break;
      }
      builder.append(template, templateStart, placeholderStart);
      builder.append(args[i++]);
      templateStart = placeholderStart + 2;
    }
    // Placeholders left without arguments stay in the output as %s.
    builder.append(template, templateStart, template.length());

    // if we run out of placeholders, append the extra args in square braces
    if (i < args.length) {
      builder.append(" [");
      builder.append(args[i++]);
      while (i < args.length) {
        builder.append(", ");
        builder.append(args[i++]);
      }
      builder.append(']');
    }

    return builder.toString();
  }

  private static String lenientToString(Object o) {
    if (o == null) {
      return "null";
    }

    try {
      return o.toString();
    } catch (Exception e) {
      // Default toString() behavior - see Object.toString()
      String objectToString =
          o.getClass().getName() + '@' + Integer.toHexString(System.identityHashCode(o));
      Logger.getLogger("com.google.common.base.Strings")
          .logp(Level.WARNING, "com.google.common.base.Strings", "lenientToString",
              "Exception during lenientFormat for " + objectToString, e);
      return "<" + objectToString + " threw " + e.getClass().getName() + ">";
    }
  }
}
