/* Thrown for an index outside a list; also releases a result list's backing files. */
package unnamed;

import java.io.Closeable;
import java.io.IOException;

public final class ListIndexException extends IndexOutOfBoundsException {
    public ListIndexException(int index, int size) {
        super("Index: " + index + ", Size: " + size);
    }

    public static void release(Closeable results) throws IOException {
        results.close();
    }
}
