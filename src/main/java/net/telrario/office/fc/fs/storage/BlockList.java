// The engine's list of compound-file blocks: each block is claimed once, by remove, or dropped by zap.
package net.telrario.office.fc.fs.storage;

import java.io.IOException;

public class BlockList {
    private final RawDataBlock[] blocks;

    public BlockList(RawDataBlock[] blocks) {
        this.blocks = blocks;
    }

    public int blockCount() {
        return blocks.length;
    }

    public RawDataBlock remove(int index) throws IOException {
        if (index < 0 || index >= blocks.length || blocks[index] == null) {
            throw new IOException("Cannot remove block " + index + "; out of range or already removed");
        }
        RawDataBlock block = blocks[index];
        blocks[index] = null;
        return block;
    }

    public void zap(int index) {
        if (index >= 0 && index < blocks.length) {
            blocks[index] = null;
        }
    }
}
