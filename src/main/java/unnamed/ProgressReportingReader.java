/*
 * Wraps a reader so that the conversion task's cancellation check runs before every read, both
 * single-character and bulk.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.FilterReader;
import java.io.IOException;

import net.telrario.officereader.tasks.ConvertXsv2XlsxTask;

public final class ProgressReportingReader extends FilterReader {
   public final ConvertXsv2XlsxTask task;

   public ProgressReportingReader(ConvertXsv2XlsxTask task, BufferedReader reader) {
      super(reader);
      this.task = task;
   }

   @Override
   public final int read() throws IOException {
      this.task.throwIfCancelled();
      return super.read();
   }

   @Override
   public final int read(char[] buffer, int offset, int length) throws IOException {
      // The check runs once per bulk call, not once per character.
      this.task.throwIfCancelled();
      return super.read(buffer, offset, length);
   }
}
