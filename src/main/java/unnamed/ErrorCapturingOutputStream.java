/*
 * Wraps a stream so that write never throws IOException. The first failure, from either the
 * renderer's cancel check or the delegate, is kept in error, and every later write is dropped, so
 * callers must inspect error after writing.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;

import net.telrario.officereader.ui.text.pdf.PdfBatchWriter;
import net.telrario.officereader.ui.text.pdf.TextPdfRenderer;

public final class ErrorCapturingOutputStream extends OutputStream {
   public final PdfBatchWriter renderer;
   public final OutputStream delegate;
   public IOException error;

   public ErrorCapturingOutputStream(PdfBatchWriter renderer, OutputStream delegate) {
      this.renderer = renderer;
      this.delegate = delegate;
   }

   @Override
   public final void write(byte[] bytes, int offset, int length) {
      // After the first failure all further writes are dropped
      if (this.error != null) {
         return;
      }

      try {
         TextPdfRenderer.checkCancelled(this.renderer.cancelSignal);
         this.delegate.write(bytes, offset, length);
      } catch (IOException e) {
         this.error = e;
      }

   }

   @Override
   public final void write(int value) {
      // Single bytes go through the array path, so they share the cancel check and the error
      // capture.
      byte[] single = new byte[]{(byte)value};
      this.write(single, 0, 1);
   }
}
