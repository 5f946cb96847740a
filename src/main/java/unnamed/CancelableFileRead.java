/*
 * Tracks cancellation of a file read from two sources, its own cancel() and a CancellationSignal,
 * which getAsBoolean reports together. cancel() and release() synchronize on the instance, so they
 * never interleave. canceled is volatile, so the unsynchronized getAsBoolean sees it at once.
 */
package unnamed;

import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;

import java.io.IOException;
import java.util.function.BooleanSupplier;

public final class CancelableFileRead implements BooleanSupplier {
   public final ParcelFileDescriptor descriptor;
   public final CancellationSignal signal;
   public volatile boolean canceled;
   public Thread thread;

   public CancelableFileRead(CancellationSignal signal, ParcelFileDescriptor descriptor) {
      this.signal = signal;
      this.descriptor = descriptor;
   }

   // Marks the read as canceled, interrupts the reading thread and closes the descriptor
   public final synchronized void cancel() {
      this.canceled = true;
      Thread thread = this.thread;
      if (thread != null) {
         thread.interrupt();
      }

      ParcelFileDescriptor descriptor = this.descriptor;
      if (descriptor != null) {
         try {
            descriptor.close();
         } catch (IOException ignored) {
         }
      }
   }

   /**
    * Only the thread stored in thread may clear it; calls from other threads change nothing.
    */
   public final synchronized void release() {
      if (this.thread == Thread.currentThread()) {
         this.thread = null;
         if (this.canceled) {
            // Clears the interrupt that cancel() may have raised on this thread
            Thread.interrupted();
         }
      }
   }

   @Override
   public final boolean getAsBoolean() {
      return this.canceled || this.signal.isCanceled();
   }
}
