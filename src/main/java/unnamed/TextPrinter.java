/*
 * Renders a message object as indented text by reflection. appendMessageFields collects a class's
 * own setters, has-methods and getters, walks the getters in name order and passes each field
 * worth showing to appendField, then the unknown fields by number. appendField expands lists and
 * maps into one entry per element and writes the name in snake_case. The value follows as an
 * escaped quoted string, a nested block or plain text. Message values recurse into
 * appendMessageFields and map entries back into appendField, each with the indent raised by 2.
 */
package unnamed;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public abstract class TextPrinter {
  public static final char[] spaces = new char[80];

  static {
    Arrays.fill(spaces, ' ');
  }

  public static void appendField(StringBuilder builder, int indent, String name, Object fieldValue) {
    // A repeated field prints one line or block per element, all under the same name; an empty
    // list prints nothing.
    if (fieldValue instanceof List) {
      List<?> list = (List<?>) fieldValue;
      for (Object element : list) {
        appendField(builder, indent, name, element);
      }
      return;
    } else if (fieldValue instanceof Map) {
      for (Map.Entry<?, ?> entry : ((Map<?, ?>) fieldValue).entrySet()) {
        appendField(builder, indent, name, entry);
      }
      return;
    } else {
      builder.append('\n');
      appendIndent(builder, indent);
      // Convert camelCase names to snake_case.
      if (!name.isEmpty()) {
        // Each uppercase letter after the first gets an underscore: fooBar becomes foo_bar, and
        // URL becomes u_r_l.
        final StringBuilder result = new StringBuilder();
        result.append(Character.toLowerCase(name.charAt(0)));
        for (int i = 1; i < name.length(); i++) {
          final char ch = name.charAt(i);
          if (Character.isUpperCase(ch)) {
            result.append('_');
          }
          result.append(Character.toLowerCase(ch));
        }
        name = result.toString();
      }
      builder.append(name);
      if (fieldValue instanceof String) {
        builder.append(": \"");
        String text = (String) fieldValue;
        String[] escapes = og8.a;
        int length = text.length();
        StringBuilder escaped = null;
        int copiedUpTo = 0;
        int index = 0;
        // The escaped copy is built only once a char with an entry in og8.a is met. For x?y with
        // an escape for ?, x is copied, then the escape is appended, and y is copied at the end.
        while (true) {
          if (index >= length) {
            if (escaped != null) {
              if (copiedUpTo < length) {
                escaped.append(text, copiedUpTo, length);
              }
              text = escaped.toString();
            }
            break;
          }
          char ch = text.charAt(index);
          // Non-ASCII text is escaped from its UTF-8 bytes instead.
          if (ch > '\u007f') {
            // Any char above 127 abandons the partial copy and re-escapes the whole text from its
            // UTF-8 bytes.
            text = og8.a(text.getBytes(StandardCharsets.UTF_8));
            break;
          }
          int next = index + 1;
          String escape = og8.a[ch];
          if (escape != null) {
            if (escaped == null) {
              escaped = new StringBuilder(length + 16);
            }
            if (copiedUpTo < index) {
              escaped.append(text, copiedUpTo, index);
            }
            escaped.append(escape);
            copiedUpTo = next;
          }
          index = next;
        }
        builder.append(text).append('"');
      } else if (fieldValue instanceof ae8) {
        builder.append(": \"");
        String[] escapes = og8.a;
        builder.append(og8.a(((ae8) fieldValue).q())).append('"');
      } else if (fieldValue instanceof ye8) {
        builder.append(" {");
        appendMessageFields((ye8) fieldValue, builder, indent + 2);
        builder.append('\n');
        appendIndent(builder, indent);
        builder.append('}');
      } else if (fieldValue instanceof Map.Entry) {
        builder.append(" {");
        Map.Entry<?, ?> entry = (Map.Entry<?, ?>) fieldValue;
        int nestedIndent = indent + 2;
        appendField(builder, nestedIndent, "key", entry.getKey());
        appendField(builder, nestedIndent, "value", entry.getValue());
        builder.append('\n');
        appendIndent(builder, indent);
        builder.append('}');
      } else {
        builder.append(": ").append(fieldValue);
      }
    }
  }

  /** Indent an amount to produce pretty print output. */
  public static void appendIndent(StringBuilder builder, int indent) {
    // Writes in chunks of at most 80 from spaces: an indent of 170 appends 80, 80 and 10, and zero
    // or less appends nothing.
    while (indent > 0) {
      int n = Math.min(80, indent);
      builder.append(spaces, 0, n);
      indent -= n;
    }
  }

  public static void appendMessageFields(ye8 messageLite, StringBuilder builder, int indent) {

    Set<String> setters = new HashSet<>();

    Map<String, Method> hasers = new HashMap<String, Method>();

    // TreeMap keeps getters sorted by name, which fixes the order in which fields are printed.
    Map<String, Method> getters = new TreeMap<String, Method>();

    // getDeclaredMethods sees only this class's own methods. Setters count whatever their
    // visibility, while getters and has-methods count only when public and without parameters.
    for (Method method : messageLite.getClass().getDeclaredMethods()) {
      if (!Modifier.isStatic(method.getModifiers()) && method.getName().length() >= 3) {
        if (method.getName().startsWith("set")) {
          setters.add(method.getName());
        } else if (Modifier.isPublic(method.getModifiers())) {
          if (method.getParameterTypes().length == 0) {
            if (method.getName().startsWith("has")) {
              hasers.put(method.getName(), method);
            } else if (method.getName().startsWith("get")) {
              getters.put(method.getName(), method);
            }
          }
        }
      }
    }

    for (Map.Entry<String, Method> entry : getters.entrySet()) {

      String suffix = entry.getKey().substring(3);

      // getFooList returning a List prints its elements under foo; OrBuilderList getters and a
      // bare getList are excluded.
      if (suffix.endsWith("List") && !suffix.endsWith("OrBuilderList") && !suffix.equals("List")) {

        Method method = entry.getValue();

        if (method != null && method.getReturnType().equals(List.class)) {
          appendField(builder, indent, suffix.substring(0, suffix.length() - "List".length()),

              ye8.p(entry.getValue(), messageLite));

          continue;
        }
      }

      // getFooMap returning a non-deprecated Map prints each entry as a key and value block under
      // foo.
      if (suffix.endsWith("Map") && !suffix.equals("Map")) {

        Method method = entry.getValue();

        if (method != null && method.getReturnType().equals(Map.class)
            && !method.isAnnotationPresent(Deprecated.class) && Modifier.isPublic(method.getModifiers())) {
          appendField(builder, indent, suffix.substring(0, suffix.length() - "Map".length()),

              ye8.p(entry.getValue(), messageLite));

          continue;
        }
      }

      // Plain fields need a matching setter. A getNameBytes getter is skipped when getName also
      // exists, so a string is not printed twice.
      if (setters.contains("set" + suffix)) {

        if (!suffix.endsWith("Bytes") || !getters.containsKey("get" + suffix.substring(0, suffix.length() - "Bytes".length()))) {
          Method getMethod = entry.getValue();

          Method hasMethod = hasers.get("has" + suffix);

          if (getMethod != null) {
            final Object value = ye8.p(getMethod, messageLite);

            final boolean showField;

            // Without a has-method, a field is shown only when it differs from its default.
            if (hasMethod == null) {

              // Floats and doubles compare raw bits, so -0.0 counts as set; values of types not
              // listed here, apart from enums with ordinal 0, are always shown.
              showField =
                  value instanceof Boolean
                      ? ((Boolean) value).booleanValue()

                      : value instanceof Integer
                          ? (((Integer) value).intValue() != 0)

                          : value instanceof Float
                              ? (Float.floatToRawIntBits(((Float) value).floatValue()) != 0)

                              : value instanceof Double
                                  ? (Double.doubleToRawLongBits(((Double) value).doubleValue()) != 0)

                                  : value instanceof String
                                      ? !value.equals("")
                                      : value instanceof ae8
                                          ? !value.equals(ae8.b)
                                          : value instanceof td8
                                              ? (value != (ye8)

                              ((ye8) (td8) value).s(6))

                                              : !(value instanceof Enum) || ((Enum<?>) value).ordinal() != 0;

            } else {
              // With a has-method, its Boolean result alone decides, even for default values.
              showField =
                  ((Boolean) ye8.p(hasMethod, messageLite)).booleanValue();
            }

            if (showField) {
              appendField(builder, indent, suffix, value);
            }
          }
        }
      }
    }

    qg8 unknownFields = messageLite.zzc;
    if (unknownFields != null) {
      // The first a entries of the parallel arrays are printed; b[i] >>> 3 drops the low three
      // bits, so 26 prints as field 3.
      for (int i = 0; i < unknownFields.a; ++i) {
        appendField(
            builder,
            indent,
            String.valueOf(unknownFields.b[i] >>> 3),
            unknownFields.c[i]);
      }
    }
  }
}
