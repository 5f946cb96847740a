// Sector tables of a compound file read by CfbStructureVerifier.parseHeader.
package unnamed;

public final class CfbSectorTables {
    public final int sectorSize;
    public final int[] fatSectorIndices;
    public final int[] directorySectorIndices;
    public final int[] miniFatSectorIndices;
    public final boolean[] allocatedSectors;

    /**
     * Keeps the given arrays, not copies, so later changes to them by the caller show up here;
     * final fields do not stop their contents being written.
     */
    public CfbSectorTables(int sectorSize, int[] fatSectorIndices, int[] directorySectorIndices,
            int[] miniFatSectorIndices, boolean[] allocatedSectors) {
        this.sectorSize = sectorSize;
        this.fatSectorIndices = fatSectorIndices;
        this.directorySectorIndices = directorySectorIndices;
        this.miniFatSectorIndices = miniFatSectorIndices;
        this.allocatedSectors = allocatedSectors;
    }
}
