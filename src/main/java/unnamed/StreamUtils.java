package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

public abstract class StreamUtils {
	public static final TypedByteValue marker=new TypedByteValue((byte) 9);
	/**
     * Read a stream till EOF.
     * @param inp the input stream to read from
     * @return a byte array containing the read contents
     * @throws IOException
     */
   public static byte[] readAll(final InputStream inp) throws IOException {
        final ByteArrayOutputStream b = new ByteArrayOutputStream();
        final byte[] buf = new byte[4096];
        while (true) {
            // Only a negative count ends the loop; an empty stream gives an empty array.
            final int readBytes = inp.read(buf, 0, 4096);
            if (readBytes < 0) break;
            b.write(buf, 0, readBytes);
        }
        return b.toByteArray();
    }
   
   /**
    * Reads a given number of bytes into a preallocated array.
    * 
    * @param inp
    *            the input stream to read from
    * @param buf
    *            the pre-allocated buffer to write to
    * @param off
    *            the offset where to start
    * @param len
    *            the number of bytes to read
    * @throws IOException
    *             if the given length can't be read
    */
   public static void readFully(final InputStream inp, final byte[] buf, int off, int len) throws IOException {
       while (len > 0) {
           final int readBytes = inp.read(buf, off, len);
           if (readBytes < 0) {
               // unexpected EOF
               throw new EOFException("premature end of stream");
           }
           // Short reads are normal; the loop advances until len bytes are in, and len 0 returns
           // at once.
           len -= readBytes;
           off += readBytes;
       }
   }
   
   
   /**
    * Reads exactly the given number of bytes from a stream. For large
    * lengths the first quarter is read in chunks of at most 64k before
    * the result array is allocated and the rest is read into it.
    * 
    * @param inp the stream to read from
    * @param len the length to be read
    * @return the byte array being fetched
    * @throws IOException if the stream can't be read
    */
   public static byte[] readBytes(final java.io.InputStream inp, final int len) throws java.io.IOException {
       // Negative lengths go to Errors.fail; null is returned if that call returns.
       if (len < 0) {
           Errors.fail("len cannot be negative");
           return null;
       }
       // read small arrays in a single chunk
       if (len <= 131072) {
           byte[] buf = new byte[len];
           readFully(inp, buf, 0, len);
           return buf;
       }

       // read the first quarter in chunks of at most 64k
       int readBytes = 0;
       // The first quarter is read in chunks before the full array is allocated, so a stream
       // shorter than len fails early. Example: len 1,000,000 gives 250,000 bytes in 4 chunks,
       // three of 65,536 and one of 53,392.
       int arrayIncr = len >> 2;
       // Ceiling division gives the partial last chunk a slot; the loop fills every slot, so the
       // copy sees no null.
       int chunkCount = (65535+arrayIncr)/65536;
       byte[][] arrayEl = new byte[chunkCount][];
       int chunk = 0;
       while (readBytes < arrayIncr) {
           int arrayLen = Math.min(65536, arrayIncr - readBytes);
           byte[] buf = new byte[arrayLen];
           readFully(inp, buf, 0, arrayLen);
           arrayEl[chunk] = buf;
           readBytes += arrayLen;
           chunk++;
       }
       // copy the chunks into the result and read the remainder directly
       byte[] newBuf = new byte[len];
       int pos = 0;
       for (byte[] bytes : arrayEl) {
           int arrayLen = bytes.length;
           System.arraycopy(bytes, 0, newBuf, pos, arrayLen);
           pos += arrayLen;
       }
       // readBytes equals the total already copied, so the remainder lands straight after the
       // chunks.
       readFully(inp, newBuf, readBytes, len - readBytes);
       return newBuf;
   }

}
