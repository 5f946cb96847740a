/*
 * Renders a message object as indented, protobuf-style text by reflection. printMessage scans the
 * message class's declared methods, gathers setter names plus public parameterless has and get
 * methods, visits getters in sorted name order, and hands each value worth printing to printField.
 * printField expands lists and maps element by element, turns camel-case names into lower snake
 * case, escapes strings and bytes, and recurses into nested messages and map entries with the
 * indent raised by 2. Unknown fields are printed last, named by field number.
 */
package unnamed;

import com.google.protobuf.ByteString;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public abstract class TextFormatPrinter2 {
    /**
     * Filled with 80 spaces once in the static block; appendIndent copies slices of it instead of
     * building new padding.
     */
    public static final char[] spaces;

    static {
        char[] cArr = new char[80];
        spaces = cArr;
        Arrays.fill(cArr, ' ');
    }

    /**
     * Appends in chunks of at most 80; for example indent 170 appends 80, 80, then 10 spaces. Zero
     * or a negative indent appends nothing.
     */
    public static void appendIndent(StringBuilder output, int indent) {
        int i = indent;
        while (i > 0) {
            int length = spaces.length;
            if (i <= length) { length = i; }
            output.append(spaces, 0, length);
            i -= length;
        }
    }

    public static void printField(StringBuilder output, int indent, String name, Object value) {
        // Each list element becomes its own line under the same name, so an empty list prints
        // nothing.
        if (value instanceof List) {
            for (Object object : (List) value) {
                printField(output, indent, name, object);
            }
        } else if (value instanceof Map) {
            // Each entry comes back through printField as a Map.Entry and is printed as a block
            // holding key and value.
            for (Map.Entry entry : (Set<Map.Entry>) ((Map) value).entrySet()) {
                printField(output, indent, name, entry);
            }
        } else {
            output.append('\n');
            appendIndent(output, indent);
            // Camel case becomes snake case: "fooBarBaz" becomes "foo_bar_baz", and "URLValue"
            // becomes "u_r_l_value". The first character is lowercased without an underscore, and
            // numeric names from unknown fields pass through unchanged.
            if (!name.isEmpty()) {
                StringBuilder sb = new StringBuilder();
                sb.append(Character.toLowerCase(name.charAt(0)));
                for (int i = 1; i < name.length(); i++) {
                    char c = name.charAt(i);
                    if (Character.isUpperCase(c))
                        sb.append("_");
                    sb.append(Character.toLowerCase(c));
                }
                name = sb.toString();
            }
            output.append(name);
            if (value instanceof String) {
                output.append(": \"");
                String str = (String) value;
                ByteString byteString = ByteString.EMPTY;
                // Strings are encoded to UTF-8 and escaped exactly like ByteString values, so both
                // print as a quoted escaped byte sequence.
                output.append(TextEscaper.escape(new LiteralByteString(str.getBytes(Internal.UTF_8))));
                output.append('\"');
            } else if (value instanceof ByteString) {
                output.append(": \"");
                output.append(TextEscaper.escape((ByteString) value));
                output.append('\"');
            } else if (!(value instanceof MessageBase)) {
                if (!(value instanceof Map.Entry)) {
                    output.append(": ");
                    output.append(value);
                } else {
                    output.append(" {");
                    Map.Entry entry = (Map.Entry) value;
                    // Key and value are nested two spaces deeper than the entry's braces.
                    int childIndent = indent + 2;
                    printField(output, childIndent, "key", entry.getKey());
                    printField(output, childIndent, "value", entry.getValue());
                    output.append("\n");
                    appendIndent(output, indent);
                    output.append("}");
                }
            } else {
                // Nested messages open a brace block, print their own fields two spaces deeper,
                // and close on a new line at this indent.
                output.append(" {");
                printMessage((MessageBase) value, output, indent + 2);
                output.append("\n");
                appendIndent(output, indent);
                output.append("}");
            }
        }
    }

    /**
     * Appends each field on its own newline-prefixed line and adds no trailing newline; nested
     * calls rely on that to close braces correctly.
     */
    public static void printMessage(MessageBase message, StringBuilder output, int indent) {
        HashSet setters = new HashSet();
        HashMap hasMethods = new HashMap();
        // The TreeMap sorts getters by name, which fixes the order in which fields are printed.
        TreeMap getters = new TreeMap();
        for (Method method : message.getClass().getDeclaredMethods()) {
            // Static methods and names shorter than 3 characters are ignored. Setters are recorded
            // by name regardless of visibility or parameters, while has and get methods must be
            // public and take no arguments.
            if (!Modifier.isStatic(method.getModifiers()) && method.getName().length() >= 3) {
                if (method.getName().startsWith("set")) {
                    setters.add(method.getName());
                } else if (Modifier.isPublic(method.getModifiers()) && method.getParameterTypes().length == 0) {
                    if (method.getName().startsWith("has")) {
                        hasMethods.put(method.getName(), method);
                    } else if (method.getName().startsWith("get")) {
                        getters.put(method.getName(), method);
                    }
                }
            }
        }
        for (Map.Entry entry : (Set<Map.Entry>) getters.entrySet()) {
            String fieldName = ((String) entry.getKey()).substring(3);
            // A repeated field is a getter ending in "List" but not "OrBuilderList" whose return
            // type is exactly List. It is printed without any default check, so an empty list
            // prints nothing.
            if (fieldName.endsWith("List") && !fieldName.endsWith("OrBuilderList") && !fieldName.equals("List")) {
                Method listGetter = (Method) entry.getValue();
                if (listGetter != null && listGetter.getReturnType().equals(List.class)) {
                    // The name passed on is the getter name without "get", run through
                    // AppUtils.formatName.
                    printField(output, indent, AppUtils.formatName(4, 0, fieldName), MessageBase.invokeGetter(listGetter, message));
                    continue;
                }
            }
            // A map field needs a getter ending in "Map" that returns exactly Map, is public and
            // is not marked Deprecated; any other getter falls through to the scalar path.
            if (fieldName.endsWith("Map") && !fieldName.equals("Map")) {
                Method mapGetter = (Method) entry.getValue();
                if (mapGetter != null && mapGetter.getReturnType().equals(Map.class) && !mapGetter.isAnnotationPresent(Deprecated.class) && Modifier.isPublic(mapGetter.getModifiers())) {
                    printField(output, indent, AppUtils.formatName(3, 0, fieldName), MessageBase.invokeGetter(mapGetter, message));
                    continue;
                }
            }
            // A "...Bytes" accessor is skipped when the plain accessor of the same field exists
            if (setters.contains("set".concat(fieldName))
                    && (!fieldName.endsWith("Bytes")
                    || !getters.containsKey("get".concat(fieldName.substring(0, fieldName.length() - 5))))) {
                // Only getters with a matching set method reach this point, so read-only getters
                // are never printed.
                Method getter = (Method) entry.getValue();
                Method hasMethod = (Method) hasMethods.get("has".concat(fieldName));
                if (getter != null) {
                    Object fieldValue = MessageBase.invokeGetter(getter, message);
                    boolean print = true;
                    // Without a has method, presence is judged by the value: false, int 0, the
                    // empty string, empty bytes, ordinal-0 enums, and a message identical to the
                    // instance from its dynamicMethod(6) are all skipped. Long and other unlisted
                    // types are always printed.
                    if (hasMethod == null) {
                        boolean isDefault;
                        if (fieldValue instanceof Boolean) {
                            isDefault = !((Boolean) fieldValue).booleanValue();
                        } else if (fieldValue instanceof Integer) {
                            isDefault = ((Integer) fieldValue).intValue() == 0;
                        } else if (fieldValue instanceof Float) {
                            // Raw bits are compared, so -0.0f is not treated as default and is
                            // printed; the same holds for doubles.
                            isDefault = Float.floatToRawIntBits(((Float) fieldValue).floatValue()) == 0;
                        } else if (fieldValue instanceof Double) {
                            isDefault = Double.doubleToRawLongBits(((Double) fieldValue).doubleValue()) == 0;
                        } else if (fieldValue instanceof String) {
                            isDefault = fieldValue.equals("");
                        } else if (fieldValue instanceof ByteString) {
                            isDefault = fieldValue.equals(ByteString.EMPTY);
                        } else if (fieldValue instanceof AbstractMessageBase) {
                            isDefault = fieldValue == (MessageBase) ((MessageBase) fieldValue).dynamicMethod(6);
                        } else if ((fieldValue instanceof Enum) && ((Enum) fieldValue).ordinal() == 0) {
                            isDefault = true;
                        } else {
                            isDefault = false;
                        }
                        print = !isDefault;
                    } else if (!((Boolean) MessageBase.invokeGetter(hasMethod, message)).booleanValue()) {
                        print = false;
                    }
                    if (print) {
                        printField(output, indent, fieldName, fieldValue);
                    }
                }
            }
        }
        // Unknown fields follow the known ones in stored order. Each tag shifted right by 3 gives
        // the field number; for example tag 26 prints as field 3.
        UnknownFieldSet unknownFieldSet = message.unknownFields;
        if (unknownFieldSet != null) {
            for (int i = 0; i < unknownFieldSet.count; i++) {
                printField(output, indent, String.valueOf(unknownFieldSet.tags[i] >>> 3), unknownFieldSet.values[i]);
            }
        }
    }
}
