/*
 * Holds the two block counts of a compound file whose allocation table claims more blocks than it
 * has sectors. The static find method picks this exception out of whatever exception wraps it.
 */
package net.telrario.office.util;

import java.io.IOException;

/** A compound file whose header declares more allocation blocks than the file holds. */
public class CfbAllocationCountException extends IOException {
    private final int declaredBlocks, physicalBlocks;

    public CfbAllocationCountException(int declaredBlocks, int physicalBlocks) {
        super("FAT block count " + declaredBlocks + " exceeds " + physicalBlocks + " sectors");
        this.declaredBlocks = declaredBlocks;
        this.physicalBlocks = physicalBlocks;
    }

    /**
     * Walks the cause chain at most 32 links deep, so a circular chain still ends. Returns the
     * first match, which may be the argument itself, or null.
     */
    public static CfbAllocationCountException find(Throwable throwable) {
        for (int depth = 0; throwable != null && depth < 32; depth++, throwable = throwable.getCause()) {
            if (throwable instanceof CfbAllocationCountException) return (CfbAllocationCountException) throwable;
        }
        return null;
    }

    public int getDeclaredBlocks() { return declaredBlocks; }

    public int getPhysicalBlocks() { return physicalBlocks; }
}
