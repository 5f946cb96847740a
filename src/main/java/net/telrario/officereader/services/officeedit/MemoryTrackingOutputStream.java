/*
 * Collects written bytes in memory as a list of 64 KiB chunks, capped at `limit` bytes in total.
 * The byte count `written` gives both the chunk index (written / 65536) and the offset inside it
 * (written % 65536). When guarded is set, the memory budget is checked before each new chunk is
 * allocated.
 */
package net.telrario.officereader.services.officeedit;

import java.io.OutputStream;
import java.util.ArrayList;

public final class MemoryTrackingOutputStream extends OutputStream
{
    private static final int CHUNK_BYTES = 65536;
    public int written;
    public final ArrayList chunks = new ArrayList();
    public final int limit;
    public final boolean guarded;

    public MemoryTrackingOutputStream( final long limit, final boolean guarded )
    {
        this.limit = (int)limit;
        this.guarded = guarded;
    }

    @Override
    public final void write( final int value )
        throws OfficeEditorDocumentStore.EditorMemoryException, OfficeEditorDocumentStore.UnsupportedDocumentException
    {
        // Writing past the limit throws UnsupportedDocumentException rather than a memory error.
        if ( written >= limit )
            throw new OfficeEditorDocumentStore.UnsupportedDocumentException();
        // A new chunk is added exactly when written lands on a multiple of 65536; at 65536 the
        // offset is 0, so chunk 1 is created.
        final int offset = written % CHUNK_BYTES;
        if ( offset == 0 )
        {
            if ( guarded )
                EditorMemoryChecks.checkBudget(CHUNK_BYTES);
            chunks.add(new byte[CHUNK_BYTES]);
        }
        ((byte[])chunks.get(written / CHUNK_BYTES))[offset] = (byte)value;
        ++written;
    }

    @Override
    public final void write( final byte[] value, int offset, int length )
        throws OfficeEditorDocumentStore.EditorMemoryException, OfficeEditorDocumentStore.UnsupportedDocumentException
    {
        // The whole write is rejected before any byte is copied, and the sum is done in long so it
        // cannot wrap.
        if ( written + (long)length > limit )
            throw new OfficeEditorDocumentStore.UnsupportedDocumentException();
        while ( length > 0 )
        {
            final int chunkOffset = written % CHUNK_BYTES;
            // A write that spans a chunk boundary is split. Example: at 65000, a 1000-byte write
            // puts 536 bytes in chunk 0 and 464 in a new chunk 1.
            final int count = Math.min(CHUNK_BYTES - chunkOffset, length);
            if ( chunkOffset == 0 )
            {
                if ( guarded )
                    EditorMemoryChecks.checkBudget(CHUNK_BYTES);
                chunks.add(new byte[CHUNK_BYTES]);
            }
            System.arraycopy(value, offset, (byte[])chunks.get(written / CHUNK_BYTES), chunkOffset, count);
            written += count;
            offset += count;
            length -= count;
        }
    }

}
