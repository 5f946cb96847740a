// Shared pool of char buffers for the JSON reader and writer: size counts the pooled chars, arrays holds the buffers.
package unnamed;

import java.util.ArrayDeque;

public final class CharArrayPool {
    public static final CharArrayPool INSTANCE = new CharArrayPool();
    public final ArrayDeque<char[]> arrays = new ArrayDeque<>();
    public int size;
}
