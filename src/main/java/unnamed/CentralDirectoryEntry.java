// One central directory record of a ZIP (as the ODS reader keeps it): name, flags, method, CRC, sizes and local header offset.
package unnamed;

import net.telrario.officereader.ods.OdsDocument;

public final class CentralDirectoryEntry {
    public final byte[] nameBytes;
    public final int flags;
    public final int method;
    public final long crc;
    public final long compressedSize;
    public final long uncompressedSize;
    public final long localHeaderOffset;

    public CentralDirectoryEntry(int offset, byte[] directory, byte[] nameBytes) {
        this.nameBytes = nameBytes;
        this.flags = OdsDocument.readUInt16(directory, offset + 8);
        this.method = OdsDocument.readUInt16(directory, offset + 10);
        this.crc = OdsDocument.readUInt32(directory, offset + 16);
        this.compressedSize = OdsDocument.readUInt32(directory, offset + 20);
        this.uncompressedSize = OdsDocument.readUInt32(directory, offset + 24);
        this.localHeaderOffset = OdsDocument.readUInt32(directory, offset + 42);
    }
}
