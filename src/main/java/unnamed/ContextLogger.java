/*
 * Appends labelled values to a shared StringBuilder as one bracketed context section. The first
 * value opens the section with '[CONTEXT ', and each later value is separated by a single space.
 * Boxed numbers and booleans are written bare. Every other value is quoted: tab, newline, carriage
 * return, quote and backslash get a backslash escape, and other control characters become U+FFFD.
 */
package unnamed;

import java.util.Arrays;
import java.util.HashSet;

public final class ContextLogger {

   public static final HashSet SIMPLE_TYPES = new HashSet(Arrays.asList(new Class[]{Boolean.class, Byte.class, Short.class, Integer.class, Long.class, Float.class, Double.class}));
   public final StringBuilder out;
   public boolean started = false;


   public ContextLogger(StringBuilder out) {
      this.out = out;
   }

   public final void appendValue(Object value, String label) {
      StringBuilder builder = this.out;
      if(this.started) {
         builder.append(' ');
      } else {
         if(builder.length() > 0) {
            // Before the section starts, existing text is separated by a newline if it is over
            // 1000 characters or already spans lines, otherwise by a space; an empty builder gets
            // no separator.
            builder.append(builder.length() > 1000 || builder.indexOf("\n") != -1 ? '\n' : ' ');
         }

         builder.append("[CONTEXT ");
         this.started = true;
      }

      builder.append(label);
      builder.append('=');
      if(value == null) {
         builder.append(true);
      } else if(SIMPLE_TYPES.contains(value.getClass())) {
         builder.append(value);
      } else {
         builder.append('\"');
         String text = value.toString();
         int start = 0;

         // Each pass copies the safe run before the next unsafe character and then that
         // character's escape, and start moves past it; for the text a"b, a is copied, the quote
         // becomes backslash-quote, and b is copied after the loop.
         while(true) {
            int unsafe = findUnsafeChar(start, text);
            if(unsafe == -1) {
               break;
            }

            builder.append(text, start, unsafe);
            start = unsafe + 1;
            char current = text.charAt(unsafe);
            char escaped;
            if(current == '\t') {
               escaped = 't';
            } else if(current == '\n') {
               escaped = 'n';
            } else if(current == '\r') {
               escaped = 'r';
            } else if(current == '\"' || current == '\\') {
               escaped = current;
            } else {
               // other control characters are replaced
               builder.append('\ufffd');
               continue;
            }

            builder.append('\\');
            builder.append(escaped);
         }

         builder.append(text, start, text.length()).append('\"');
      }

   }

   public static int findUnsafeChar(int start, String text) {
      while(start < text.length()) {
         char current = text.charAt(start);
         // Unsafe means any char below 32, 34 (double quote) or 92 (backslash); -1 is returned
         // when none remains from start on.
         if(current < 32 || current == 34 || current == 92) {
            return start;
         }

         ++start;
      }

      return -1;
   }
}
