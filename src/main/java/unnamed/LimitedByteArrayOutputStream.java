/*
 * Buffers written bytes in memory, and in modes 0 to 3 checks every write against that mode's byte
 * cap, throwing instead of growing past it. Mode 1 has the smaller cap. Modes 0 and 3 throw
 * IllegalStateException, while modes 1 and 2 throw IllegalArgumentException. The raw buffer and
 * count are exposed so callers can read the bytes without a copy.
 */
package unnamed;

import java.io.ByteArrayOutputStream;

/**
 * Byte array stream that, depending on its mode, refuses to grow past a fixed size.
 * Modes 0 to 3 are capped; any other mode is unlimited.
 */
public final class LimitedByteArrayOutputStream
extends ByteArrayOutputStream {
   /**
    * Fixed at construction; values outside 0 to 3 take the uncapped default branch in both write
    * methods.
    */
   public final byte mode;

   /**
    * Pre-sizes the buffer and sets mode 4, so writes are never capped; an int argument lands here,
    * so a mode must be passed as a byte.
    */
   public LimitedByteArrayOutputStream(int size) {
      super(size);
      this.mode = (byte)4;
   }

   public LimitedByteArrayOutputStream(byte mode) {
      super();
      this.mode = mode;
   }

   /**
    * Returns the live array, which may be longer than the data; only the first getCount() bytes
    * are valid.
    */
   public final byte[] getBuffer() {
      return this.buf;
   }

   public final int getCount() {
      return this.count;
   }

   @Override
   public final void write(byte[] bytes, int offset, int length) {
      switch (this.mode) {
         case 0:
            // The lock covers the check and the write together, so another thread cannot add bytes
            // between them and overshoot the cap.
            synchronized (this) {
               // With count 50331000, a 700-byte write throws because only 648 bytes remain, while
               // a 648-byte write fills the stream exactly to the cap.
               if (length < 0 || length > 50331648L - this.count) {
                  throw new IllegalStateException("Legacy spreadsheet is not safely editable");
               }
               super.write(bytes, offset, length);
            }
            return;
         case 1:
            synchronized (this) {
               if (length > 33554440L - this.count) {
                  throw new IllegalArgumentException("Legacy presentation animation is not safely editable");
               }
               super.write(bytes, offset, length);
            }
            return;
         case 2:
            synchronized (this) {
               if (length > 50331648L - this.count) {
                  throw new IllegalArgumentException("Legacy presentation is not safely editable");
               }
               super.write(bytes, offset, length);
            }
            return;
         case 3:
            synchronized (this) {
               if (length < 0 || length > 50331648L - this.count) {
                  throw new IllegalStateException("Legacy Word document is not safely editable");
               }
               super.write(bytes, offset, length);
            }
            return;
         default:
            super.write(bytes, offset, length);
            return;
      }
   }

   @Override
   public final void write(int value) {
      switch (this.mode) {
         case 0:
            synchronized (this) {
               // Using >= lets one byte through at one below the cap, so the count stops exactly
               // at it.
               if (this.count >= 50331648L) {
                  throw new IllegalStateException("Legacy spreadsheet is not safely editable");
               }
               super.write(value);
            }
            return;
         case 1:
            synchronized (this) {
               if (this.count >= 33554440L) {
                  throw new IllegalArgumentException("Legacy presentation animation is not safely editable");
               }
               super.write(value);
            }
            return;
         case 2:
            synchronized (this) {
               if (this.count >= 50331648L) {
                  throw new IllegalArgumentException("Legacy presentation is not safely editable");
               }
               super.write(value);
            }
            return;
         case 3:
            synchronized (this) {
               if (this.count >= 50331648L) {
                  throw new IllegalStateException("Legacy Word document is not safely editable");
               }
               super.write(value);
            }
            return;
         default:
            super.write(value);
            return;
      }
   }
}
