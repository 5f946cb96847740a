/*
 * Static helpers for small code mappings, hash combining and string building. The int-to-code
 * switches form a pair: incrementCode maps 0 to 12 onto 1 to 13, and indexToCode maps 1 to 13 back
 * onto 0 to 12.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;

public abstract class CodeUtils {

  /**
   * Codes 0 to 12 step up by one; 13, negatives and anything larger all map to 0.
   */
  public static int incrementCode(int code) {
    switch (code) {
      case 0: return 1;
      case 1: return 2;
      case 2: return 3;
      case 3: return 4;
      case 4: return 5;
      case 5: return 6;
      case 6: return 7;
      case 7: return 8;
      case 8: return 9;
      case 9: return 10;
      case 10: return 11;
      case 11: return 12;
      case 12: return 13;
      default: return 0;
    }
  }

  /**
   * With multiplier 1 and base 32 this is the bit length; for example, n = 5 has 29 leading zeros,
   * giving 32 - 29 = 3.
   */
  public static int leadingZeroOffset(int n, int multiplier, int base) {
    return base - Integer.numberOfLeadingZeros(n) * multiplier;
  }

  /**
   * The hash is added before the multiply, and int overflow wraps; a null str throws
   * NullPointerException.
   */
  public static int combineStringHash(int accumulated, int prime, String str) {
    return (accumulated + str.hashCode()) * prime;
  }

  public static int combineLongHash(int accumulated, int prime, long l) {
    return (accumulated + Long.hashCode(l)) * prime;
  }

  /**
   * ArrayList.hashCode depends on every element, so changing the list's contents changes the
   * result.
   */
  public static int combineListHash(ArrayList list, int accumulated, int prime) {
    return (accumulated + list.hashCode()) * prime;
  }

  public static String formatIntPair(int first, int second, String prefix, String separator) {
    return new StringBuilder(prefix).append(first).append(separator).append(second).toString();
  }

  public static dramerex.ExceptionReport wrapException(Exception cause) {
    dramerex.ExceptionReportBuilder error = dramerex.ExceptionReports.newBuilder();
    error.setCause(cause);
    return error.build();
  }

  /**
   * The iterator is advanced by one, which throws NoSuchElementException if it is empty and
   * NullPointerException if the element is null, before a fresh, message-less exception is
   * returned.
   */
  public static ClassCastException classCastFor(Iterator iterator) {
    iterator.next().getClass();
    return new ClassCastException();
  }

  /**
   * The suffix parameter actually comes first: value 7, suffix "a" and separator "b" give "a7b".
   */
  public static String concatIntStrings(int value, String suffix, String separator) {
    return new StringBuilder(suffix).append(value).append(separator).toString();
  }

  public static String concatIntString(int value, String prefix) {
    return new StringBuilder(prefix).append(value).toString();
  }

  /**
   * The output order is a, b, prefix, c, separator.
   */
  public static String concatFiveParts(
      String a, int b, String prefix, int c, String separator) {
    return new StringBuilder(a).append(b).append(prefix).append(c).append(separator).toString();
  }

  /**
   * The parameter roles differ from leadingZeroOffset: here n is the per-zero multiplier and
   * multiplier is the base.
   */
  public static int longBitsOffset(int n, int multiplier, long l) {
    return multiplier - Long.numberOfLeadingZeros(l) * n;
  }

  public static String concatThree(String a, String b, String c) {
    return new StringBuilder(a).append(b).append(c).toString();
  }

  /**
   * Indexes outside 1 to 13 throw NullPointerException.
   */
  public static byte indexToCode(int index) {
    switch (index) {
      case 1: return 0;
      case 2: return 1;
      case 3: return 2;
      case 4: return 3;
      case 5: return 4;
      case 6: return 5;
      case 7: return 6;
      case 8: return 7;
      case 9: return 8;
      case 10: return 9;
      case 11: return 10;
      case 12: return 11;
      case 13: return 12;
      default: throw null;
    }
  }

  public static StringBuilder newBuilderMixed(String a, int b, String c, int d, String e) {
    return new StringBuilder(a).append(b).append(c).append(d).append(e);
  }

  /**
   * Only codes 1 to 7 return, giving 0 to 6; 8 calls dramerex.UnreachableBranch.fail()
 before throwing, and
   * other codes throw NullPointerException.
   */
  public static final int codeToIndex(int code) {
    if (code == 8) {
      dramerex.UnreachableBranch.fail();
      throw null;
    }
    switch (code) {
      case 1: return 0;
      case 2: return 1;
      case 3: return 2;
      case 4: return 3;
      case 5: return 4;
      case 6: return 5;
      case 7: return 6;
      case 8: return -1;
      default: throw null;
    }
  }

  public static String concatFive(String a, String b, String c, String d, String e) {
    return new StringBuilder(a).append(b).append(c).append(d).append(e).toString();
  }

  public static String appendThreeStrings(
      String a, String b, String c, StringBuilder builder) {
    builder.append(a);
    builder.append(b);
    builder.append(c);
    return builder.toString();
  }

  public static String appendIntAndString(int value, StringBuilder builder, String value2) {
    builder.append(value);
    builder.append(value2);
    return builder.toString();
  }

  public static String concatTwo(String a, String b) {
    return new StringBuilder(a).append(b).toString();
  }

  /**
   * Writes into the caller's builder and returns nothing, unlike appendMixed, which returns the
   * finished string.
   */
  public static void appendLongInPlace(StringBuilder builder, String prefix, long l, String suffix) {
    builder.append(prefix);
    builder.append(l);
    builder.append(suffix);
  }

  /**
   * The long is appended after v2, not first: 5, "x", "y" give "x5y".
   */
  public static StringBuilder newBuilderLong(long v1, String v2, String v3) {
    return new StringBuilder(v2).append(v1).append(v3);
  }

  public static String appendMixed(StringBuilder builder, int value, String v2, int v3, String v4) {
    builder.append(value);
    builder.append(v2);
    builder.append(v3);
    builder.append(v4);
    return builder.toString();
  }

  /**
   * The int b is appended fourth, after c and d, not in parameter order.
   */
  public static StringBuilder newBuilderWithOrder(
      String a, int b, String c, String d, String e) {
    return new StringBuilder(a).append(c).append(d).append(b).append(e);
  }

  public static void appendMixedInPlace(StringBuilder builder, int value, String v2, int v3, String v4) {
    builder.append(value);
    builder.append(v2);
    builder.append(v3);
    builder.append(v4);
  }
}
