/*
 * Declares a read that yields a Pair and may abort with InterruptedIOException when cancelled.
 */
package unnamed;

import android.util.Pair;

import java.io.InterruptedIOException;

import net.telrario.officereader.global.ContentPathFinder;

public interface CancellableReader {
    public Pair readWithCancel(ContentPathFinder.CopyCancellation cancellation) throws InterruptedIOException;
}
