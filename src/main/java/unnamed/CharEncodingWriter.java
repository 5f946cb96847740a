/*
 * Encodes chars one call at a time through writeChar and writeSurrogatePair, and returns the index
 * of the next unread input char.
 */
package unnamed;

import java.io.OutputStream;

public abstract class CharEncodingWriter extends CharWriterBase {
   // Writes one char; a surrogate is combined with the following char when it is available
   @Override
   public final int appendChar(int ch, char[] buf, int ptr, int end) {
      if (ch >= '\ud800') {
         if (ch <= '\udfff') {
            // A surrogate at the end of the buffer is parked in pendingSurrogate, and ptr is
            // returned unchanged.
            if (ptr >= end) {
               this.pendingSurrogate = ch;
               return ptr;
            }

            this.writeSurrogatePair(ch, buf[ptr]);
            return ptr + 1;
         }
         if (ch >= '\ufffe') {
            this.reportInvalidChar(ch);
            throw null;
         }
      }

      this.writeChar(ch);
      return ptr;
   }

   public CharEncodingWriter(EncoderSpec config, OutputStream out, ConfigSpec spec) {
      super(config, out, spec);
   }
}
