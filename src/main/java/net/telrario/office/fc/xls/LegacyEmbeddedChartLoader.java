/*
 * Turns embedded legacy Excel data into a single chart, from either an OLE2 container or a bare
 * BIFF stream. readOle wraps the container in a LimitedStream and builds a POIFSFileSystem from
 * it. It then picks the workbook stream with workbookName and hands it to readWorkbook.
 * readWorkbook wraps that stream again and parses it through AWorkbook, using an EmbeddedReader
 * tied to the viewer's abort state. Both entry points let read-limit failures through unchanged
 * and turn other failures into EmbeddedChartReadException.
 */
package net.telrario.office.fc.xls;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.CancellationException;

import org.apache.poi.poifs.filesystem.DirectoryNode;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import net.telrario.office.ss.model.XLSModel.AWorkbook;
import net.telrario.office.system.Controllable;
import net.telrario.office.system.IReader;
import net.telrario.office.thirdpart.achartengine.chart.AbstractChart;
import net.telrario.office.util.DocumentReadLimitException;
import net.telrario.office.util.DocumentReadMemoryGuard;
import net.telrario.office.util.EmbeddedChartReadException;

import unnamed.Logger3;
import unnamed.Trace;

/**
 * Loads the single chart of an embedded legacy workbook, either from an OLE2
 * wrapper or from a bare workbook stream.
 */
public final class LegacyEmbeddedChartLoader {

    private LegacyEmbeddedChartLoader() {
    }

    /** Internal reader that is also aborted when the viewing reader is. */
    private static final class EmbeddedReader extends SSReader {

        private final IReader viewReader;

        public EmbeddedReader(final Controllable viewControl, final IReader viewReader) {
            // Uses the viewer's Controllable as this reader's control, so both share it.
            this.control = viewControl;
            this.viewReader = viewReader;
        }

        @Override
        public boolean isAborted() {
            // A null viewReader leaves only this reader's own abort state.
            return super.isAborted() || viewReader != null && viewReader.isAborted();
        }

    }

    /**
     * Caps an embedded stream at 64 MiB and checks cancellation and memory
     * before every read.
     */
    private static final class LimitedStream extends FilterInputStream {

        /**
         * Total bytes this stream passes through, counted across read(), read(byte[], int, int)
         * and skip.
         */
        private static final long MAX_BYTES = 67108864L;

        /**
         * Expected total, or negative when unknown; only verifyLength reads it.
         */
        private final int declaredLength;

        private final DocumentReadMemoryGuard guard = new DocumentReadMemoryGuard();

        /** Polled before every read; its abort cancels reading. */
        private final IReader viewReader;

        /**
         * Counts down for each byte delivered; going below zero means the cap was exceeded.
         */
        private long remaining = MAX_BYTES;

        public LimitedStream(final InputStream in, final IReader viewReader, final int declaredLength) throws IOException {
            super(in);
            this.viewReader = viewReader;
            this.declaredLength = declaredLength;
            // An over-limit declared length fails before anything is read.
            if (declaredLength > MAX_BYTES) {
                // Closed here because a constructor that throws leaves no object for
                // try-with-resources to close. Close failures are swallowed, so the limit
                // exception is the one thrown.
                try {
                    in.close();
                } catch (final Throwable ignore) {
                }
                throw limit(declaredLength);
            }
        }

        private void checkpoint() {
            if (viewReader != null && viewReader.isAborted()) {
                Trace.log("Embedded chart reading cancelled");
                throw new CancellationException("Embedded chart reading cancelled");
            }
            guard.checkpoint();
        }

        private void consumed(final int count) throws IOException {
            // Only positive counts are charged, so -1 at end of stream leaves remaining unchanged.
            // The exception reports MAX_BYTES - remaining, the total seen so far.
            if (count > 0 && (remaining -= count) < 0) {
                throw limit(MAX_BYTES - remaining);
            }
        }

        private static DocumentReadLimitException limit(final long seen) {
            return new DocumentReadLimitException(DocumentReadLimitException.Kind.BINARY_STREAM_BYTES, seen,
                MAX_BYTES);
        }

        @Override
        public boolean markSupported() {
            return false;
        }

        @Override
        public int read() throws IOException {
            checkpoint();
            final int value = in.read();
            // One byte is charged only when a byte was returned.
            consumed(value < 0 ? 0 : 1);
            return value;
        }

        @Override
        public int read(final byte[] data, final int offset, final int length) throws IOException {
            checkpoint();
            // Never ask for more than the remainder plus one byte, which proves an overrun.
            final int allowed = (int) Math.min(length, remaining + 1L);
            // With remaining at 0, allowed is 1. If that byte arrives, remaining drops to -1 and
            // consumed throws, reporting 67108865 bytes.
            final int count = in.read(data, offset, allowed);
            consumed(count);
            return count;
        }

        @Override
        public long skip(final long preferred) throws IOException {
            // Skipped bytes go through the bounded read path and count toward the limit.
            final int chunk = (int) Math.min(4096, Math.max(1, preferred));
            final byte[] scratch = new byte[chunk];
            long skipped = 0;
            while (skipped < preferred) {
                final int count = read(scratch, 0, (int) Math.min(chunk, preferred - skipped));
                // End of stream stops skipping early, and the count so far is returned.
                if (count < 0) {
                    break;
                }
                skipped += count;
            }
            return skipped;
        }

        @Override
        public synchronized void reset() throws IOException {
            // The byte cap assumes this stream never rewinds.
            throw new IOException("Embedded stream reset unsupported");
        }

        /** Reports a declared length that differs from the bytes actually read. */
        public void verifyLength() throws IOException {
            // Compares against the bytes passed through so far: declared 5000 with 4608 read is
            // reported. A negative declared length is never checked, and a mismatch is only
            // reported, never thrown.
            final int limit = declaredLength;
            if (limit >= 0 && limit != MAX_BYTES - remaining) {
                Logger3.report("Embedded object length mismatch");
            }
        }
    }

    /**
     * Reads the chart of an OLE2-wrapped embedded workbook.
     * @param declaredLength expected byte count of {@code oleStream}, or negative when unknown
     */
    public static AbstractChart readOle(final Controllable viewControl, final IReader viewReader, final InputStream oleStream,
            final int declaredLength) throws IOException {
        if (oleStream == null) {
            return null;
        }
        // try-with-resources closes the limited stream, and through it oleStream, on every path.
        try (LimitedStream in = new LimitedStream(oleStream, viewReader, declaredLength)) {
            final POIFSFileSystem poifs = new POIFSFileSystem(in);
            // Called after the filesystem is built, so the comparison covers what POIFSFileSystem
            // took from the stream.
            in.verifyLength();
            final DirectoryNode root = poifs.getRoot();
            final String chartStreamName = workbookName(root);
            // Without a single usable workbook stream the result is no chart, not an error.
            if (chartStreamName == null) {
                return null;
            }
            return readWorkbook(viewControl, viewReader, root.createDocumentInputStream(chartStreamName));
        } catch (final IOException e) {
            // Failures that DocumentReadLimitException.find matches are rethrown unchanged, so
            // callers can tell limits apart from bad content.
            if (DocumentReadLimitException.find(e) != null) {
                throw e;
            }
            throw new EmbeddedChartReadException(e);
        } catch (final RuntimeException e) {
            throw wrap(e);
        }
    }

    /** Reads the chart of a bare embedded workbook stream. */
    public static AbstractChart readWorkbook(Controllable viewControl, IReader viewReader, InputStream biffStream)
            throws IOException {
        if (biffStream == null) {
            return null;
        }
        final EmbeddedReader reader = new EmbeddedReader(viewControl, viewReader);
        AWorkbook workbook = null;
        // Length -1 means verifyLength would never report for this stream; only the 64 MiB cap
        // applies.
        try (InputStream in = new LimitedStream(biffStream, viewReader, -1)) {
            workbook = AWorkbook.readEmbeddedChartWorkbook(in, reader);
            return workbook.readSingleEmbeddedChart();
        } catch (final IOException e) {
            // Read limits keep their own type.
            if (DocumentReadLimitException.find(e) != null) {
                throw e;
            }
            throw new EmbeddedChartReadException(e);
        } catch (final RuntimeException e) {
            throw wrap(e);
        } finally {
            // Disposed on every path, success included.
            if (workbook != null) {
                workbook.dispose();
            }
            reader.dispose();
        }
    }

    /**
     * The workbook stream name of an OLE2 wrapper, or {@code null} when it has a
     * {@code Book} stream, no workbook document, or more than one candidate.
     */
    private static String workbookName(DirectoryNode root) throws IOException {
        // A Book stream at the root rules out the container, even next to a Workbook stream.
        if (root.hasEntry("Book")) {
            return null;
        }

        String found = null;
        // Both spellings are looked up exactly; if both exist, the second one found makes the
        // result null.
        for (String candidate : new String[] { "Workbook", "WORKBOOK" }) {
            if (!root.hasEntry(candidate)) {
                continue;
            }
            // If the entry is a directory then it is not a real workbook.
            if (!root.getEntry(candidate).isDocumentEntry() || found != null) {
                return null;
            }
            found = candidate;
        }
        return found;
    }

    /**
     * Keeps chart-read faults, read-limit faults and memory pressure as they
     * are; anything else becomes an {@link EmbeddedChartReadException}.
     */
    private static RuntimeException wrap(final RuntimeException e) {
        // Memory pressure also passes through unchanged, so callers can handle it apart from a
        // broken chart.
        if (EmbeddedChartReadException.find(e) != null
                || DocumentReadLimitException.find(e) != null
                || DocumentReadLimitException.isMemoryPressure(e)) {
            return e;
        }
        return new EmbeddedChartReadException(e);
    }
}
