// Message and path builders by concatenation, under the names their callers use.
package unnamed;

public final class StringConcat {
    private StringConcat() {
    }

    /**
     * String.valueOf(a) comes first, so a null becomes "null" and the chain joins text rather than
     * adding numbers: concat(1, 2) gives "12", not 3.
     */
    public static String concat(Object a, Object b) {
        return String.valueOf(a) + b;
    }

    public static String concat(Object a, Object b, Object c) {
        return String.valueOf(a) + b + c;
    }

    /**
     * Appends to the caller's builder, so the result also holds whatever text the builder already
     * had.
     */
    public static String concat(StringBuilder sb, Object a, Object b) {
        return sb.append(a).append(b).toString();
    }

    public static String concat(String a, String b, String c, StringBuilder sb) {
        return sb.append(a).append(b).append(c).toString();
    }

    public static String concat(Object a, Object b, Object c, Object d) {
        return String.valueOf(a) + b + c + d;
    }

    public static String concatAll(Object a, Object b, Object c, Object d, Object e) {
        return String.valueOf(a) + b + c + d + e;
    }

    /**
     * The value comes first in the arguments but last in the result: withInt(5, "page ") gives
     * "page 5".
     */
    public static String withInt(int value, String prefix) {
        return prefix + value;
    }
}
