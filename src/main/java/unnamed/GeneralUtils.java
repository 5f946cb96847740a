/*
 * Static helpers: widening an int or long array to long[], testing a byte prefix, and a lenient %s
 * formatter that turns an argument's toString exception into a descriptive placeholder instead of
 * failing.
 */
package unnamed;

import java.io.Serializable;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class GeneralUtils {
    /**
     * Returns a new long[] copied from an int[], the same long[] instance unchanged, or null for
     * any other type.
     */
    public static long[] toLongArray(Serializable bytes) {
        long[] out;
        long[] ret;

        if (bytes instanceof int[]) {
            int[] arr1 = ((int[]) bytes);
            out = new long[arr1.length];
            for (int i = 0; i < arr1.length; i++) {
                out[i] = (long) arr1[i];
            }
            ret = out;
        } else if (bytes instanceof long[]) {
            ret = (long[]) bytes;
        } else {
            ret = null;
        }

        return ret;
    }

    public static boolean startsWith(byte[] bytes, byte[] ex) {
        // A null prefix or one longer than bytes gives false, and an empty prefix gives true;
        // bytes itself must not be null.
        if (ex == null || bytes.length < ex.length) {
            return false;
        } else {
            for (int i = 0; i < ex.length; i++) {
                if (bytes[i] != ex[i]) {
                    return false;
                }
            }

            return true;
        }
    }

    public static String lenientFormat(String template, Object... args) {
        // args is rewritten in place, and each element is replaced by its string form before any
        // formatting.
        for(int i = 0; i < args.length; ++i) {
            Object arg = args[i];
            String text;
            if (arg == null) {
                text = "null";
            } else {
                try {
                    text = arg.toString();
                } catch (Exception e) {
                    // The fallback name is the class name, "@" and the identity hash in hex, and
                    // the failure is logged as a warning.
                    String objectName = CodeUtils.concatThree(arg.getClass().getName(), "@", Integer.toHexString(System.identityHashCode(arg)));
                    Logger.getLogger("com.google.common.base.Strings")
                            .logp(Level.WARNING, "com.google.common.base.Strings", "lenientToString",
                            "Exception during lenientFormat for ".concat(objectName), e);
                    text = CodeUtils.concatFive("<", objectName, " threw ", e.getClass().getName(), ">");
                }
            }
            args[i] = text;
        }

        int templateStart = 0;
        // Reserves the template length plus 16 characters per argument (args.length << 4).
        StringBuilder builder = new StringBuilder(template.length() + (args.length << 4));

        int argIndex;
        for(argIndex = 0; argIndex < args.length; ++argIndex) {
            // Placeholders are filled left to right, and the loop stops at the first argument that
            // has no %s left.
            int placeholderStart = template.indexOf("%s", templateStart);
            if (placeholderStart == -1) {
                break;
            }

            builder.append(template, templateStart, placeholderStart);
            builder.append(args[argIndex]);
            templateStart = placeholderStart + "%s".length();
        }

        builder.append(template, templateStart, template.length());
        // Surplus arguments go in brackets: template "a %s" with args 1, 2, 3 gives "a 1 [2, 3]".
        if (argIndex < args.length) {
            builder.append(" [");
            builder.append(args[argIndex++]);

            while(argIndex < args.length) {
                builder.append(", ");
                builder.append(args[argIndex++]);
            }

            builder.append(']');
        }

        return builder.toString();
    }
}
