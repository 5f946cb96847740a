/*
 * Serves compound-file sectors straight from a FileChannel instead of holding them in memory. A
 * regular list maps block index i to file offset (i + 1) × sectorSize, past the header sector. A
 * mini list built from it maps 64-byte mini blocks into parent sectors. remove hands out each
 * index once, as a FileSector that reads its bytes only when copyTo, getData or copySpan asks.
 * copySpan merges reads across sectors that sit back to back in the file, interrupt checks run
 * before and during reads, and a memory guard is consulted as blocks are claimed.
 */
package net.telrario.office.fc.fs.storage;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedByInterruptException;
import java.nio.channels.FileChannel;
import java.util.BitSet;

import net.telrario.office.util.CfbChainException;
import net.telrario.office.util.DocumentReadMemoryGuard;

import unnamed.AppLogger;
import unnamed.Logger2;
import unnamed.TypeSwitch;

public final class LegacyWordFileBlocks extends BlockList {

    /**
     * Block that holds no array (super gets null) and reads from the channel on demand; length is
     * the nominal block size, while available can be smaller for the last mini block.
     */
    private static final class FileSector extends RawDataBlock {
        private final FileChannel file;
        private final long position;
        private final int length;
        private final int available;

        public FileSector(FileChannel file, long position, int length, int available) {
            super(null);
            this.file = file;
            this.position = position;
            this.length = length;
            this.available = available;
        }

        /**
         * Loops positional reads until count bytes arrive; each read starts at position + offset
         * plus the bytes already read, taken from the buffer's progress past start. A zero or
         * negative read ends in an IOException, and IO failures leave as UncheckedIOException,
         * with a channel closed by interruption reported as InterruptedIOException.
         */
        private void readAt(int offset, byte[] buffer, int start, int count) {
            ByteBuffer target = ByteBuffer.wrap(buffer, start, count);
            try {
                while (target.hasRemaining()) {
                    checkInterruptedUnchecked();
                    int read = file.read(
                            target,
                            position + offset + target.position() - start
                    );
                    if (read <= 0) {
                        throw new IOException("Incomplete CFB sector read");
                    }
                }
                checkInterruptedUnchecked();
            } catch (ClosedByInterruptException e) {
                throw new UncheckedIOException(new InterruptedIOException(
                        "Word sector read cancelled"
                ));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }

        @Override
        public int availableBytes() {
            return available;
        }

        @Override
        public void copyTo(
                int offset,
                byte[] buffer,
                int start,
                int count
        ) {
            // Written as offset > available - count so the sum cannot overflow; a bad range is
            // logged and the buffer is left untouched.
            if (offset < 0 || count < 0 || offset > available - count) {
                AppLogger.logError("Invalid CFB sector range");
                return;
            }
            readAt(offset, buffer, start, count);
        }

        @Override
        public byte[] getData() {
            // Allocates a new array on every call, sized to the readable bytes rather than size().
            byte[] data = new byte[available];
            copyTo(0, data, 0, available);
            return data;
        }

        @Override
        public int size() {
            return length;
        }
    }

    /**
     * isInterrupted leaves the thread's flag set, so later checks still see it.
     */
    private static void checkInterrupted() throws InterruptedIOException {
        if (Thread.currentThread().isInterrupted()) {
            TypeSwitch.throwInterrupted("Word sector read cancelled");
        }
    }

    // Rethrows the interruption without declaring it.
    public static void checkInterruptedUnchecked() {
        try {
            checkInterrupted();
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Returns how many bytes it copied, which can be fewer than count; callers continue from the
     * next block. Example with 512-byte sectors: first at file position 1024, offset 100, count
     * 1000 takes 412 bytes, a next sector at 1536 adds 512, one at 2048 adds the last 76, and a
     * single read of 1000 bytes follows.
     */
    public static int copySpan(
            RawDataBlock[] blocks,
            int firstIndex,
            int offset,
            byte[] buffer,
            int start,
            int count
    ) {
        RawDataBlock first = blocks[firstIndex];
        int copied = Math.min(first.availableBytes() - offset, count);
        // An offset at or beyond the readable end yields 0 after logging.
        if (copied <= 0) {
            AppLogger.logError("Invalid CFB sector range");
            return 0;
        }
        // Blocks backed by arrays are copied alone, never merged with neighbours.
        if (!(first instanceof FileSector)) {
            first.copyTo(offset, buffer, start, copied);
            return copied;
        }
        FileSector sector = (FileSector) first;
        // Extend the read over following sectors that lie contiguously in the file, up to 128 KiB.
        int target = Math.min(1 << 17, count);
        for (int index = firstIndex + 1;
             copied < target && index < blocks.length;
             index++) {
            if (!(blocks[index] instanceof FileSector)) {
                break;
            }
            FileSector next = (FileSector) blocks[index];
            // Contiguous means the same channel and starting exactly where the bytes gathered so
            // far end.
            if (next.file != sector.file
                    || next.position != sector.position
                    + offset + copied) {
                break;
            }
            int remaining = Math.min(
                    next.availableBytes(),
                    target - copied
            );
            copied += remaining;
        }
        sector.readAt(offset, buffer, start, copied);
        return copied;
    }

    public static LegacyWordFileBlocks regular(
            FileChannel file,
            int sectorSize
    ) throws IOException {
        checkInterrupted();
        long size = file.size();
        // The first sector is the header, so only the rest counts as blocks; a 4608-byte file with
        // 512-byte sectors gives 4096 bytes and 8 blocks.
        long fileSize = size - sectorSize;
        if (fileSize > 268435456L) {
            Logger2.warn(
                    "CFB file exceeds mobile reader limit"
            );
            return null;
        }
        // Files shorter than one sector or with a partial last sector are refused with null, as
        // are those over 256 MiB above.
        if (fileSize < 0 || fileSize % sectorSize != 0) {
            Logger2.warn("Truncated CFB sector");
            return null;
        }
        return new LegacyWordFileBlocks(
                file,
                sectorSize,
                (int) (fileSize / sectorSize),
                null,
                fileSize
        );
    }

    private final FileChannel file;
    private final int sectorSize;
    private final int count;
    private final RawDataBlock[] miniParents;
    private final long logicalSize;
    /**
     * Marks indexes already claimed by remove or dropped by zap.
     */
    private final BitSet unavailable;
    private final DocumentReadMemoryGuard memory =
            new DocumentReadMemoryGuard();
    private int claimed;

    private LegacyWordFileBlocks(
            FileChannel file,
            int sectorSize,
            int count,
            RawDataBlock[] miniParents,
            long logicalSize
    ) {
        super(new RawDataBlock[0]);
        this.file = file;
        this.sectorSize = sectorSize;
        this.count = count;
        this.miniParents = miniParents;
        this.logicalSize = logicalSize;
        unavailable = new BitSet(count);
    }

    @Override
    public int blockCount() {
        return count;
    }

    /**
     * Only estimates of 1 MiB or more reach the guard.
     */
    public void checkFatAllocation(int entryCount) {
        long fatBytes = (long) entryCount * 3L * sectorSize;
        if (fatBytes >= (1 << 20)) {
            memory.checkAllocation(fatBytes);
        }
    }

    public LegacyWordFileBlocks miniBlocks(
            RawDataBlock[] parents,
            long miniSize
    ) throws IOException {
        // miniSize cannot exceed the parents' total bytes; the count rounds up, so 130 bytes gives
        // 3 mini blocks.
        if (miniSize < 0 || miniSize > (long) parents.length * sectorSize) {
            Logger2.warn("CFB mini stream exceeds block chain");
            return null;
        }
        return new LegacyWordFileBlocks(
                file,
                sectorSize,
                (int) ((miniSize + 63) / 64),
                parents,
                miniSize
        );
    }

    @Override
    public RawDataBlock remove(int index) throws IOException {
        checkInterrupted();
        if (index < 0 || index >= count) {
            throw new CfbChainException(
                    CfbChainException.Reason.BLOCK_OUT_OF_BOUNDS,
                    index,
                    count,
                    -1,
                    -1
            );
        }
        // Each index can be claimed only once; a second remove of it fails.
        if (unavailable.get(index)) {
            throw new CfbChainException(
                    CfbChainException.Reason.UNAVAILABLE_BLOCK,
                    index,
                    count,
                    -1,
                    -1
            );
        }
        unavailable.set(index);
        // Check memory pressure every 8192 claimed blocks.
        if ((++claimed & 0x1fff) == 0) {
            memory.checkpoint();
        }
        if (miniParents == null) {
            // The offset skips the header sector, so index 0 sits at sectorSize.
            return new FileSector(
                    file,
                    (index + 1L) * sectorSize,
                    sectorSize,
                    sectorSize
            );
        }

        // Mini blocks are 64 bytes; with 512-byte sectors, index 10 lies in parent 1 at offset
        // 128. Parents must be FileSector instances or the cast fails.
        int blockSize = 64;
        int miniPerSector = sectorSize / blockSize;
        FileSector parent =
                (FileSector) miniParents[index / miniPerSector];
        // Only the final mini block is short: for a 130-byte mini stream, index 2 has 2 readable
        // bytes.
        int available = (int) Math.min(
                blockSize,
                logicalSize - ((long) index << 6)
        );
        return new FileSector(
                file,
                parent.position
                        + ((long) (index % miniPerSector) << 6),
                blockSize,
                available
        );
    }

    @Override
    public void zap(int index) {
        // Out-of-range indexes are ignored without error.
        if (index >= 0 && index < count) {
            unavailable.set(index);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
