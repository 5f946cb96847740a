/*
 * Validates the header and file allocation table of an OLE compound document held in memory, then
 * reads sector chains out of it. The constructor rejects data outside 512 to 4194304 bytes or with
 * an unsupported version and sector size. It loads the FAT sectors listed in the header into
 * fatTable and marks them in sectorUsed. readChain follows fatTable links from a start sector and
 * marks every sector it crosses in sectorUsed, so across all calls on one reader no sector can
 * belong to two chains. readStreamSize is a static helper that reads and bounds a stream length.
 */
package unnamed;

import java.io.ByteArrayOutputStream;

public final class CompoundDocumentReader {
   public final byte[] data;
   /**
    * Either 512 or 4096 bytes, from a sector shift of 9 or 12.
    */
   public final int sectorSize;
   /**
    * Count of sectors after the header; sector n starts at byte (n + 1) * sectorSize, and valid
    * sector numbers run from 0 to lastSectorIndex - 1. Example: a 3072-byte file with 512-byte
    * sectors gives 5, so sectors 0 to 4.
    */
   public final int lastSectorIndex;
   /**
    * Read from the header only for version 4; stays 0 for version 3.
    */
   public final int directorySectorCount;
   public final int firstDirectorySector;
   public final int firstMiniFatSector;
   public final int miniFatSectorCount;
   /**
    * One int per sector giving the next sector of its chain, filled from the FAT sectors in the
    * order the header lists them.
    */
   public final int[] fatTable;
   /**
    * Claimed sectors: the FAT sectors from the constructor plus every sector consumed by
    * readChain. The array is shared across calls, so the reader is stateful.
    */
   public final boolean[] sectorUsed;

   public CompoundDocumentReader(byte[] data) {
      this.data = data;
      // Every rejection in this constructor calls Errors.throwUnsupported() and then throw null,
      // so construction cannot complete on bad input.
      if (!BinaryUtils.isOleCompoundFile(data) || data.length < 512 || data.length > 4194304) {
         Errors.throwUnsupported();
         throw null;
      }

      int majorVersion = BinaryUtils.readUInt16(data, 26);
      int sectorShift = BinaryUtils.readUInt16(data, 30);
      // Byte order mark, mini sector shift and a supported version / sector size pair
      if (BinaryUtils.readUInt16(data, 28) != 65534
         || BinaryUtils.readUInt16(data, 32) != 6
         || (majorVersion != 3 || sectorShift != 9) && (majorVersion != 4 || sectorShift != 12)) {
         Errors.throwUnsupported();
         throw null;
      }

      this.sectorSize = 1 << sectorShift;
      // The file must hold the header plus at least one sector and be a whole number of sectors.
      // The remaining fixed header words must have exactly the listed values, and version 3 must
      // leave the word at offset 40 zero.
      if (data.length < this.sectorSize << 1
         || data.length % this.sectorSize != 0
         || BinaryUtils.readInt32(56, data) != 4096
         || BinaryUtils.readInt32(68, data) != -2
         || BinaryUtils.readInt32(72, data) != 0
         || majorVersion == 3 && BinaryUtils.readInt32(40, data) != 0) {
         Errors.throwUnsupported();
         throw null;
      }

      this.lastSectorIndex = data.length / this.sectorSize - 1;
      int index = 0;
      this.directorySectorCount = majorVersion == 4 ? BinaryUtils.readInt32(40, data) : 0;
      // Version 4 requires a nonzero directory sector count no larger than lastSectorIndex.
      if (this.directorySectorCount < 0
         || this.directorySectorCount > this.lastSectorIndex
         || majorVersion == 4 && this.directorySectorCount == 0) {
         Errors.throwUnsupported();
         throw null;
      }

      this.firstDirectorySector = BinaryUtils.readInt32(48, data);
      this.firstMiniFatSector = BinaryUtils.readInt32(60, data);
      this.miniFatSectorCount = BinaryUtils.readInt32(64, data);
      int fatSectorCount = BinaryUtils.readInt32(44, data);
      // At most 109 FAT sectors are accepted, matching the 109 header slots read below; the mini
      // FAT count must also fit within the file.
      if (fatSectorCount <= 0
         || fatSectorCount > 109
         || fatSectorCount > this.lastSectorIndex
         || this.miniFatSectorCount < 0
         || this.miniFatSectorCount > this.lastSectorIndex) {
         Errors.throwUnsupported();
         throw null;
      }

      // Each FAT sector holds sectorSize / 4 entries, e.g. 128 for 512-byte sectors, so two FAT
      // sectors give 256 entries.
      this.fatTable = new int[this.sectorSize / 4 * fatSectorCount];
      this.sectorUsed = new boolean[this.lastSectorIndex];

      // The header lists up to 109 FAT sectors; unused slots must hold -1
      for (int slot = 0; slot < 109; slot++) {
         // Slot i is the 32-bit value at header byte 76 + 4 * i.
         int fatSector = BinaryUtils.readInt32((slot << 2) + 76, data);
         if (slot < fatSectorCount) {
            if (fatSector < 0 || fatSector >= this.lastSectorIndex) {
               Errors.throwUnsupported();
               throw null;
            }

            // The +1 skips the header, which occupies the first sector-sized block.
            int offset = (fatSector + 1) * this.sectorSize;
            boolean[] used = this.sectorUsed;
            // A FAT sector listed twice in the header is rejected.
            if (used[fatSector]) {
               Errors.throwUnsupported();
               throw null;
            }

            used[fatSector] = true;

            for (int entry = 0; entry < this.sectorSize / 4; entry++) {
               // Slot k fills fatTable entries from k * (sectorSize / 4) onward.
               this.fatTable[this.sectorSize / 4 * slot + entry] = BinaryUtils.readInt32((entry << 2) + offset, data);
            }
         } else if (fatSector != -1) {
            Errors.throwUnsupported();
            throw null;
         }
      }

      // Every sector in the file must have a FAT entry.
      if (this.fatTable.length < this.lastSectorIndex) {
         Errors.throwUnsupported();
         throw null;
      }

      // Sectors holding the FAT itself must be marked as such (-3) in the FAT
      for (; index < this.lastSectorIndex; index++) {
         if (this.sectorUsed[index] && this.fatTable[index] != -3) {
            Errors.throwUnsupported();
            throw null;
         }
      }
   }

   /**
    * The word at offset + 4 must be 0, and the word at offset must lie within 0 to 4194304; that
    * word is returned. Failures call Errors.throwUnsupported() and then return 0.
    */
   public static int readStreamSize(int offset, byte[] data) {
      if (BinaryUtils.readInt32(offset + 4, data) == 0) {
         int size = BinaryUtils.readInt32(offset, data);
         if (size >= 0 && size <= 4194304) {
            return size;
         } else {
            Errors.throwUnsupported();
            return 0;
         }
      } else {
         Errors.throwUnsupported();
         return 0;
      }
   }

   /**
    * Follows the chain from sector through fatTable until -2, copying each sector when collect is
    * set. An expectedSize of -1 means the length is unknown and the whole chain is read. Otherwise
    * the final sector is cut to the bytes remaining and the chain must end exactly there. Example:
    * expectedSize 1000 with 512-byte sectors reads 512 then 488 bytes, after which the next link
    * must be -2. maxSize caps the bytes read.
    */
   public final byte[] readChain(int sector, int expectedSize, int maxSize, boolean collect) {
      if (expectedSize >= -1 && expectedSize <= maxSize && maxSize <= 4194304) {
         int total = 0;
         // An empty stream must have no chain, so its start must be -2 or -1.
         if (expectedSize == 0) {
            if (sector != -2 && sector != -1) {
               Errors.throwUnsupported();
               return null;
            }

            return new byte[0];
         }

         ByteArrayOutputStream stream;
         if (collect) {
            stream = new ByteArrayOutputStream();
         } else {
            stream = null;
         }

         int sectorCount = this.lastSectorIndex;
         // Catches a sector repeated within this chain; sectorUsed also catches sectors taken by
         // the FAT or by an earlier chain.
         boolean[] visited = new boolean[sectorCount];
         int remaining = expectedSize;

         // -2 marks the end of a sector chain
         while (sector != -2) {
            if (sector >= 0 && sector < sectorCount) {
               int length = this.sectorSize;
               int offset = (sector + 1) * length;
               if (!visited[sector]) {
                  boolean[] used = this.sectorUsed;
                  if (!used[sector] && total <= maxSize - length) {
                     visited[sector] = true;
                     used[sector] = true;
                     if (expectedSize >= 0) {
                        length = Math.min(length, remaining);
                     }

                     if (length > 0) {
                        if (stream != null) {
                           stream.write(this.data, offset, length);
                        }

                        total += length;
                        remaining -= length;
                        // Advances before the end check so the link after the last needed sector
                        // can be verified as -2.
                        sector = this.fatTable[sector];
                        if (expectedSize >= 0 && remaining == 0) {
                           if (sector != -2) {
                              Errors.throwUnsupported();
                              return null;
                           }
                           break;
                        }
                        continue;
                     }

                     Errors.throwUnsupported();
                     return null;
                  }
               }

               Errors.throwUnsupported();
               return null;
            }

            Errors.throwUnsupported();
            return null;
         }

         // A chain that ends before the expected size is filled is rejected.
         if (expectedSize >= 0 && remaining != 0) {
            Errors.throwUnsupported();
            return null;
         }

         // With collect false the sectors are still claimed in sectorUsed, but no bytes are
         // returned.
         if (stream == null) {
            return null;
         }

         return stream.toByteArray();
      } else {
         Errors.throwUnsupported();
         return null;
      }
   }
}
