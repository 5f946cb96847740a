/*
 * Collection of static helpers with no shared state: a system-property switch for query mode,
 * small int-keyed comparison and mode tables, a platform FIPS probe, StringBuilder shortcuts,
 * identity sets and map registrations. Most int-keyed methods map small codes to fixed outcomes
 * through switch statements.
 */
package unnamed;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Set;

import org.openxmlformats.schemas.wordprocessingml.x2006.main.STBorder;

public abstract class MathUtils {

    public static final int DEFAULT_MODE = 1;

    public static final int DEFAULT_STATE = 1;

    public static final int getQueryMode() {
        // An unset property means legacy, and matching against Legacy, Web and Check ignores case,
        // so "WEB" returns the value whose name is Web.
        String property = System.getProperty("jsoup.queryMode", "legacy");
        int[] modes = EnumOrdinals.values(3);
        int count = modes.length;

        for (int index = 0; index < count; ++index) {
            int mode = modes[index];
            String modeName;
            switch (mode) {
                case 1: {
                    modeName = "Legacy";
                    break;
                }
                case 2: {
                    modeName = "Web";
                    break;
                }
                case 3: {
                    modeName = "Check";
                    break;
                }

                default: {
                    throw null;
                }
            }

            if (modeName.equalsIgnoreCase(property)) {
                return mode;
            }
        }

        // When no name matches, the value is reported through AppLogger and 0 is returned.
        AppLogger.invalidArgument(ErrorFactory.concat("Invalid jsoup.queryMode: ", property, "; expected legacy, web, or check"));
        return 0;
    }

    /**
     * Condition 1 tests equality, 2 inequality, 3 greater-than and anything else less-than;
     * inclusive=true selects the strict comparison, so (3,'b','b',true) is false while
     * (3,'b','b',false) is true.
     */
    public static final boolean compareChars(final int condition, final char left, final char right, final boolean inclusive) {
        switch (condition) {
            case 1 -> {
                return left == right;
            }
            case 2 -> {
                return left != right;
            }
            case 3 -> {
                return inclusive ? (left > right) : (left >= right);
            }

            default -> {
                return inclusive ? (left < right) : (left <= right);
            }
        }
    }

    /**
     * State 1 asks only whether the platform is not Android; any other state defers to the FIPS
     * probe.
     */
    public static final boolean isFipsCheckNeeded(final int state) {
        switch (state) {
            case 1 -> {
                return isNotConscrypt(state);
            }

            default -> {
                return isFipsBuild(state);
            }
        }
    }

    public static final boolean isNotConscrypt(int state) {
        return !PlatformInfo.isAndroid();
    }

    /**
     * Off Android the answer is always true; on Android it comes from Conscrypt's static
     * isBoringSslFIPSBuild via reflection, and any reflective failure is logged and treated as
     * false.
     */
    public static final boolean isFipsBuild(int state) {
        if (PlatformInfo.isAndroid()) {
            Boolean fipsBuild;
            try {
                Class conscrypt = Class.forName("org.conscrypt.Conscrypt");
                Method method = conscrypt.getMethod("isBoringSslFIPSBuild", new Class[0]);
                fipsBuild = (Boolean) method.invoke((Object) null);
            } catch (Exception e) {
                PlatformInfo.logger.info("Conscrypt is not available or does not support checking for FIPS build.");
                fipsBuild = Boolean.FALSE;
            }

            if (fipsBuild) {
                return true;
            }

            return false;
        } else {
            return true;
        }
    }


    /**
     * Codes 1 to 3 are supported and 4 and 5 are unsupported; any other code reaches throw null.
     */
    public static final boolean isUnsupportedMode(final int state) {
        switch (state) {
            case 1:
            case 2:
            case 3:
                return false;
            case 4:
                return true;
            case 5:
                return true;
            default:
                throw null;
        }
    }

    /**
     * Linear remap: value 5, min 2, scale 3 and offset 1 give (5-2)*3+1 = 10.
     */
    public static final double scaleAndOffset(final double value, final double min, final double scale, final double offset) {
        return (value - min) * scale + offset;
    }

    /**
     * Mutates the caller's builder and returns all of its content, not just the appended part: a
     * builder holding "a", prefix "=" and value 7 yield "a=7".
     */
    public static final String appendIntTo(final int value, final StringBuilder sb, final String prefix) {
        sb.append(prefix);
        sb.append(value);
        return sb.toString();
    }


    public static final String appendSizeTo(final SizedCollection list, final StringBuilder sb) {
        sb.append(list.size());
        return sb.toString();
    }


    /**
     * Uses Class.toString, so String.class appears as "class java.lang.String" between prefix and
     * suffix.
     */
    public static final String concatWithClass(final Class clazz, final String prefix, final String suffix) {
        StringBuilder sb = new StringBuilder(prefix);
        return sb.append(clazz).append(suffix).toString();
    }


    public static final StringBuilder newBuilder(final String title, final String content) {
        StringBuilder sb = new StringBuilder(title);
        return sb.append(content);
    }


    /**
     * Membership uses reference identity, so two equal but distinct objects are both kept.
     */
    public static final Set newIdentitySet() {
        IdentityHashMap identityMap = new IdentityHashMap();
        return Collections.newSetFromMap(identityMap);
    }


    /**
     * Only performs the five STBorder lookups; their results are discarded.
     */
    public static final void validateBorderStyles(final String style1, final String style2, final String style3, final String style4, final String style5) {
        STBorder.Enum.forString(style1);
        STBorder.Enum.forString(style2);
        STBorder.Enum.forString(style3);
        STBorder.Enum.forString(style4);
        STBorder.Enum.forString(style5);
    }


    /**
     * Like the three methods below, this replaces any existing entry for key; the stored objects
     * differ only in tag byte: 8, 16 (a TaggedFactory), 19 and 22.
     */
    public static final void putTypeA(final HashMap map, final FieldKey key) {
        map.put(key, new TaggedHandler((byte) 8));
    }


    public static final void putTypeB(final HashMap map, final FieldKey key) {
        map.put(key, new TaggedFactory((byte) 16));
    }


    public static final void putTypeC(final HashMap map, final FieldKey key) {
        map.put(key, new TaggedHandler((byte) 19));
    }


    public static final void putTypeD(final HashMap map, final FieldKey key) {
        map.put(key, new TaggedHandler((byte) 22));
    }

    public static final String describeKind(final int kind) {
        switch (kind) {
            case 1 -> {
                return "UNKNOWN";
            }
            case 2 -> {
                return "ESTIMATED";
            }
            case 3 -> {
                return "PUBLISHER_PROVIDED";
            }

            case 4 -> {
                return "PRECISE";
            }

            // Any code outside 1 to 4 yields the four-character string "null", not a null
            // reference.
            default -> {
                return "null";
            }
        }
    }
}
