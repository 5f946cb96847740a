/*
 * Holds the mutable state of one conversion job: source file, page counts and progress, output and
 * temporary files, a JpegPdfWriter, stage flags and an optional listener.
 */
package unnamed;

import java.io.File;
import java.util.function.Consumer;

import net.telrario.officereader.utils.JpegPdfWriter;

public final class ConversionTask {
   /**
    * Volatile, so a cancel set on one thread is seen by another without taking lock; the other
    * flags are plain fields.
    */
   public volatile boolean cancelled;
   public boolean started;
   public boolean running;
   public boolean finished;
   public boolean failed;
   public boolean skipExisting;
   public int pagesDone;
   public int pageTotal;
   public PrintTask conversionState;
   public PrintHandle outputState;
   public File outputFile;
   public File tempFile;
   public JpegPdfWriter pdfWriter;
   public final Object lock = new Object();
   public final String name;
   public final int pageCount;
   public final File sourceFile;
   public final Consumer listener;

   public ConversionTask(String name, int pageCount, File sourceFile, Consumer listener) {
      this.name = name;
      this.pageCount = pageCount;
      this.sourceFile = sourceFile;
      this.listener = listener;
   }

   public final boolean hasListener() {
      return this.listener != null;
   }
}
