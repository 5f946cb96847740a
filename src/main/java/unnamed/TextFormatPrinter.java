/*
 * Renders a GeneratedMessage as protobuf-style text by reflection. appendMessage sorts the
 * message's own public no-argument getters, decides for each one whether its field is present, and
 * hands the name and value to appendField. appendField flattens lists and maps, converts names to
 * snake_case, and quotes strings and bytes. It also recurses into nested messages and map entries,
 * raising the indent by two. Unknown fields print last under their field numbers, each field
 * starts on a new line, and nested blocks close on their own line at the parent's indent.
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

public abstract class TextFormatPrinter {

    public static final char[] SPACES = new char[80];
    static {
        Arrays.fill(SPACES, ' ');
    }

    /**
     * Writes the indent in chunks of at most 80 spaces: indent 170 appends 80, 80 and 10, and a
     * zero or negative indent appends nothing.
     */
    public static void appendIndent(StringBuilder sb, int indent) {
        for (int left = indent; left > 0; left -= SPACES.length) {
            sb.append(SPACES, 0, Math.min(SPACES.length, left));
        }
    }

    public static void appendField(StringBuilder sb, int indent, String name, Object value) {
        // Each element becomes its own line under the same name, which is how repeated fields
        // print. Nested lists flatten the same way.
        if (value instanceof List<?>) {
            for (Object val : (List<?>) value) {
                appendField(sb, indent, name, val);
            }
        } else if (value instanceof Map) {
            // Each map entry is printed separately and reaches the Map.Entry branch below, which
            // writes a block with key and value lines.
            for (Map.Entry<?,?> val : ((Map<?,?>) value).entrySet()) {
                appendField(sb, indent, name, val);
            }
        } else {
            sb.append('\n');
            appendIndent(sb, indent);

            // Convert camelCase to snake_case.
            if (!name.isEmpty()) {
                StringBuilder sb2 = new StringBuilder();
                sb2.append(Character.toLowerCase(name.charAt(0)));
                for (int i = 1; i < name.length(); ++i) {
                    char ch = name.charAt(i);
                    if (Character.isUpperCase(ch)) {
                        sb2.append("_");
                    }
                    sb2.append(Character.toLowerCase(ch));
                }
                name = sb2.toString();
            }

            sb.append(name);
            if (value instanceof String) {
                sb.append(": \"");
                ByteString empty = ByteString.EMPTY;
                // Strings are encoded to UTF-8 bytes so that they go through the same escaping as
                // ByteString values.
                sb.append(TextEscaper.escape(new ArrayByteString(((String) value).getBytes(ByteUtils.UTF_8))));
                sb.append('"');
            } else if (value instanceof ByteString) {
                sb.append(": \"");
                sb.append(TextEscaper.escape((ByteString) value));
                sb.append('"');
            } else if (value instanceof GeneratedMessage) {
                sb.append(" {");
                appendMessage((GeneratedMessage) value, sb, indent + 2);
                sb.append("\n");
                appendIndent(sb, indent);
                sb.append("}");
            } else if (value instanceof Map.Entry) {
                Map.Entry<?,?> entry = (Map.Entry<?,?>) value;
                sb.append(" {");
                appendField(sb, indent + 2, "key", entry.getKey());
                appendField(sb, indent + 2, "value", entry.getValue());
                sb.append("\n");
                appendIndent(sb, indent);
                sb.append("}");
            } else {
                sb.append(": ");
                sb.append(value);
            }
        }
    }

    // Writes the fields of the message found through its getters, then its unknown fields.
    public static void appendMessage(GeneratedMessage message,
                StringBuilder sb ,
                int indent)
    {
        final Set<String> setterMethods = new HashSet<String>();
        final Map<String, Method> hasMethods = new HashMap<String, Method>();
        // A TreeMap orders fields by getter name, so getAge prints before getName whatever the
        // declaration order.
        final Map<String, Method> getterMethods = new TreeMap<String, Method>();

        // getDeclaredMethods sees only methods declared on the concrete message class, not
        // inherited ones.
        for (Method m : message.getClass().getDeclaredMethods()) {
            if (!Modifier.isStatic(m.getModifiers())
                    && (m.getName().length() >= 3)) {
                // Setter names are recorded whatever their visibility or parameters, because only
                // their presence matters later.
                if (m.getName().startsWith("set")) {
                    setterMethods.add(m.getName());
                } else if (Modifier.isPublic(m.getModifiers())
                           && (m.getParameterTypes().length == 0)) {
                    if (m.getName().startsWith("has")) {
                        hasMethods.put(m.getName(), m);
                    } else if (m.getName().startsWith("get")) {
                        getterMethods.put(m.getName(), m);
                    }
                }
            }
        }

        for (final Map.Entry<String, Method> entry : getterMethods.entrySet()) {
            String name = entry.getKey().substring(3);
            // A getXxxList getter that returns exactly java.util.List is printed element by
            // element and skips the presence checks below. OrBuilderList views and a bare getList
            // are excluded.
            if (name.endsWith("List") && !name.endsWith("OrBuilderList") && !name.equals("List")) {
                Method getList = entry.getValue();
                if (getList != null && getList.getReturnType().equals(List.class)) {
                    appendField(sb, indent, AppUtils.toFieldName(4, 0, name), GeneratedMessage.invokeGetter(getList, message));
                    continue;
                }
            }

            if (name.endsWith("Map") && !name.equals("Map")) {
                Method getMap = entry.getValue();
                // A map getter must return exactly java.util.Map, be public and not be deprecated;
                // otherwise it falls through to the scalar handling.
                if (getMap != null && getMap.getReturnType().equals(Map.class) && !getMap.isAnnotationPresent(Deprecated.class) && Modifier.isPublic(getMap.getModifiers())) {
                    appendField(sb, indent, AppUtils.toFieldName(3, 0, name), GeneratedMessage.invokeGetter(getMap, message));
                    continue;
                }
            }

            final boolean hasSetter = setterMethods.contains("set" + name);
            // && binds before ||, so a getter is skipped when no setXxx exists, or when it is an
            // xxxBytes twin of a getXxx, e.g. getNameBytes beside getName.
            if (!hasSetter || name.endsWith("Bytes") && getterMethods.containsKey("get" + name.substring(0, name.length() - "Bytes".length()))) {
                continue;
            }

            final Method getter = entry.getValue();
            final Method has = hasMethods.get("has" + name);

            if (getter != null) {
                Object value = GeneratedMessage.invokeGetter(getter, message);

                // Without a has-method, a field is printed only when it differs from its default.
                boolean hasValue;
                // Floats and doubles compare raw bits, so 0.0 counts as absent but -0.0 counts as
                // present.
                if (has == null) {
                    if (value instanceof Boolean) {
                        hasValue = (Boolean) value;
                    } else if (value instanceof Integer) {
                        hasValue = (((Integer) value).intValue() != 0);
                    } else if (value instanceof Float) {
                        hasValue = (Float.floatToRawIntBits(((Float) value).floatValue()) != 0);
                    } else if (value instanceof Double) {
                        hasValue = (Double.doubleToRawLongBits(((Double) value).doubleValue()) != 0L);
                    } else if (value instanceof String) {
                        hasValue = !value.equals("");
                    } else if (value instanceof ByteString) {
                        hasValue = !value.equals(ByteString.EMPTY);
                    } else if (value instanceof InternalEnum) {
                        hasValue = (value != ((InternalEnum) value).getDefaultValue());
                    } else if (value instanceof Enum) {
                        hasValue = (((Enum) value).ordinal() != 0);
                    } else {
                        hasValue = true;
                    }
                } else {
                    // When a hasXxx method exists, its result alone decides, so a default value
                    // that was explicitly set is still printed.
                    hasValue = ((Boolean) GeneratedMessage.invokeGetter(has, message)).booleanValue();
                }

                if (hasValue) {
                    appendField(sb, indent, name, value);
                }
            }
        }

        final UnknownFieldSet unknownFields = message.unknownFields;
        if (unknownFields != null) {
            for (int i = 0; i < unknownFields.count; ++i) {
                // Tags keep the wire type in the low three bits, so tag 42 yields field number 5.
                int fieldType = unknownFields.tags[i];
                appendField(sb, indent, String.valueOf(fieldType >>> 3), unknownFields.values[i]);
            }
        }
    }
}
