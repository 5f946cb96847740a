/*
 * Reads a file through a FileChannel into one direct ByteBuffer and serves bytes from that buffer,
 * refilling it only once it is drained. fillBuffer is the single refill path used by the reads and
 * by available. skip first consumes buffered bytes and then moves the channel position itself.
 * close releases the channel and, when a cleaner exists, the direct buffer's memory.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.file.StandardOpenOption;

public final class DirectFileInputStream extends InputStream {
   public static final int ZERO;
   public final FileChannel channel;
   public final ByteBuffer buffer;

   static {
      ZERO = 0;
   }

   public DirectFileInputStream(FileStreamConfig config) throws IOException {
      FileChannel existing = (FileChannel) config.channel;
      // A channel already present in the config is reused; otherwise the path is opened read-only.
      this.channel = existing == null ? FileChannel.open(config.getPath(), StandardOpenOption.READ) : existing;
      this.buffer = ByteBuffer.allocateDirect(config.getBufferSize());
      // Flipping the new buffer sets its limit to zero, so it starts empty and the first read
      // triggers a fill.
      this.buffer.flip();
   }

   public final boolean fillBuffer() throws IOException {
      if (!this.channel.isOpen()) {
         Logger2.log("Closed");
         return false;
      } else if (this.buffer.hasRemaining()) {
         return true;
      } else {
         this.buffer.clear();

         int read;
         do {
            read = this.channel.read(this.buffer);
         } while (read == 0);

         this.buffer.flip();
         return read >= 0;
      }
   }

   @Override
   public final synchronized int available() throws IOException {
      return this.channel.isOpen() && this.fillBuffer() ? this.buffer.remaining() : 0;
   }

   @Override
   public final synchronized void close() throws IOException {
      try {
         this.channel.close();
      } finally {
         if (this.buffer.isDirect()) {
            BufferCleaner cleaner = DirectBufferCleaner.CLEANER;
            if (cleaner != null) {
               try {
                  cleaner.clean(this.buffer);
               } catch (Exception e) {
                  throw new IllegalStateException("Failed to clean direct buffer.", e);
               }
            }
         }
      }
   }

   @Override
   public final int read() throws IOException {
      synchronized (this) {
         // Masking with 255 maps the signed byte to 0..255, which leaves -1 free to signal end of
         // file.
         return this.fillBuffer() ? this.buffer.get() & 255 : -1;
      }
   }

   @Override
   public final int read(byte[] b, int off, int len) throws IOException {
      synchronized (this) {
         ArrayChecks.checkBounds(off, len, b);
         if (len == 0) {
            return 0;
         } else if (!this.fillBuffer()) {
            return -1;
         } else {
            int remaining = this.buffer.remaining();
            // Returns only what is buffered after at most one refill, so fewer than len bytes may
            // come back before end of file.
            int toRead = Math.min(len, remaining);
            this.buffer.get(b, off, toRead);
            return toRead;
         }
      }
   }

   @Override
   public final synchronized long skip(long n) throws IOException {
      if (n <= 0L) {
         return 0L;
      } else {
         if ((long)this.buffer.remaining() >= n) {
            this.buffer.position(this.buffer.position() + (int)n);
            return n;
         } else {
            long bufferSkipped = (long)this.buffer.remaining();
            n -= bufferSkipped;
            this.buffer.position(0);
            // position(0) followed by flip sets the limit to zero, which discards the buffered
            // bytes just counted as skipped.
            this.buffer.flip();
            long channelPosition = this.channel.position();
            long fileSize = this.channel.size();
            long remaining = fileSize - channelPosition;
            // Example: with 10 bytes buffered, n = 100, a file size of 1000 and the channel at
            // 950, 90 bytes remain to skip but only 50 are left, so the channel moves to 1000 and
            // 60 is returned.
            if (n > remaining) {
               this.channel.position(fileSize);
               n = remaining;
            } else {
               this.channel.position(channelPosition + n);
            }

            long channelSkipped = n;
            return bufferSkipped + channelSkipped;
         }
      }
   }
}
