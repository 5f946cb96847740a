/*
 * Copies a source file into "/Office Reader/Converted Files/" under external storage, using a file
 * name the converter derives from its extension, as the body of a coroutine. create makes a fresh
 * instance bound to the scope value it is given. invoke casts the scope, calls create and runs
 * invokeSuspend. invokeSuspend takes the job from the scope's context and wraps it in a
 * ConversionScope. That ConversionScope goes both to AtomicConversionOutput.write and to the
 * ConversionWriter that reads the buffered source. The result is the destination File, or null
 * with a warning when the po3.a check on the two canonical files is true.
 */
package net.telrario.officereader.converters;

import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;

import unnamed.AppLogger;
import unnamed.ConversionScope;
import unnamed.ConversionWriter;
import unnamed.StringConcat;
import unnamed.eu8;
import unnamed.ey2;
import unnamed.f41;
import unnamed.kt0;
import unnamed.lg6;
import unnamed.lz6;
import unnamed.oh5;
import unnamed.po3;
import unnamed.r41;
import unnamed.xr3;
import unnamed.zu9;

/**
 * Asynchronous file conversion utility
 */
public final class ConvertedFileCopier extends lg6 implements ey2 {
    /**
     * Set only by create and read by invokeSuspend as an r41, so invokeSuspend must run on an
     * instance produced by create; on any other instance it sees null.
     */
    public Object coroutineScope;
    public final StructuredTextConverter converter;
    public final String sourcePath;

    public ConvertedFileCopier(StructuredTextConverter converter, String sourcePath, kt0 completion) {
        super(2, completion);
        this.converter = converter;
        this.sourcePath = sourcePath;
    }

    @Override
    public final kt0 create(kt0 completion, Object value) {
        // Each create returns a new instance rather than reusing this one, so every run carries
        // its own scope value while sharing the same converter and source path.
        ConvertedFileCopier copier = new ConvertedFileCopier(converter, sourcePath, completion);
        copier.coroutineScope = value;
        return copier;
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        r41 coroutineScope = (r41) scope;
        return ((ConvertedFileCopier) create((kt0) completion, coroutineScope)).invokeSuspend(lz6.a);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        try {
            r41 scope = (r41) this.coroutineScope;
            eu8.b(result);
            // Reads the element keyed by oh5.c from the scope's context; the next line throws
            // NullPointerException when that element is absent, before any file is touched.
            f41 element = scope.j().get(oh5.c);
            // Fails fast when the scope has no job.
            element.getClass();
            xr3 job = (xr3) element;
            // The same cancellation object goes to the write call and to the ConversionWriter
            // below, so both observe one job.
            ConversionScope cancellation = new ConversionScope(job, (byte) 1);

            // Determine destination file
            StructuredTextConverter converter = this.converter;
            // Resolving to the canonical form removes "..", "." and symbolic links, so the check
            // below compares real locations; getCanonicalFile can throw IOException, which leaves
            // through rethrow.
            File destinationFile = new File(
                    Environment.getExternalStorageDirectory(),
                    StringConcat.concat("/Office Reader/Converted Files/",
                            converter.getDestFileName(converter.fileExtension)))
                    .getCanonicalFile();

            String sourcePath = this.sourcePath;

            // Validate
            if (!po3.a(destinationFile, new File(sourcePath).getCanonicalFile())) {
                // Write the converted output from the buffered source
                FileInputStream fin = new FileInputStream(new File(sourcePath));
                // Reads the source through an 8192-byte buffer; the stream is opened only after
                // the destination is known and the check has passed.
                Closeable bin = new BufferedInputStream(fin, 8192);
                try {
                    AtomicConversionOutput.write(
                            destinationFile,
                            cancellation,
                            new ConversionWriter(converter, bin, cancellation, (byte) 15));
                } catch (Throwable failure) {
                    // On failure the original Throwable is rethrown, and zu9.b receives the stream
                    // together with that failure first; the failure still propagates unless zu9.b
                    // itself throws.
                    try {
                        throw failure;
                    } finally {
                        zu9.b(bin, failure);
                    }
                }
                // Only the success path reaches this close; the failure path hands the stream to
                // zu9.b above instead.
                bin.close();
                return destinationFile;
            }
            AppLogger.warn("Source and destination are identical");
            return null;
        } catch (Throwable thrown) {
            // Any Throwable, including checked IOException from the canonical-path calls or the
            // stream, leaves the method unchecked.
            throw rethrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at each call site, so the compiler accepts the
        // unchecked throw, and callers write "throw rethrow(...)" so the compiler sees the branch
        // end.
        throw (T) thrown;
    }
}
