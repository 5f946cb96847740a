/*
 * Rebuilds the root entry of a compound-file directory for a legacy Word document when entry 0
 * failed to parse, and accepts the result only if the whole directory passes strict consistency
 * checks. recover scans every 128-byte slot of the directory blocks and checks each parsed entry
 * against its raw bytes. If raw slot 0 still holds an intact root entry, that entry is reused;
 * otherwise a root is built whose child is the single entry that no sibling link points at. It
 * then walks the sibling trees down from the root, attaching children and rejecting cycles, shared
 * links and duplicate names, and it requires a WordDocument stream plus a table stream. Any
 * inconsistency throws LegacyWordRootException.
 */
package net.telrario.office.fc.fs.filesystem;

import java.io.InterruptedIOException;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.BitSet;
import java.util.List;
import java.util.TreeSet;

import org.apache.poi.poifs.storage.HeaderBlock;
import net.telrario.office.fc.fs.storage.RawDataBlock;
import org.apache.poi.util.LittleEndian;
import net.telrario.office.util.LegacyWordRootException;

import unnamed.Cancellation;

final class LegacyWordRootDirectory {
   private LegacyWordRootDirectory() {
   }

   /**
    * Checks the fields the compound-file standard gives a root entry: a 22-byte name length (ten
    * UTF-16 characters plus terminator), a zero terminator unit at bytes 20-21, node colour 1 at
    * byte 67, both sibling links -1, then the UTF-16LE characters of "Root Entry".
    */
   public static boolean hasRootAnchor(byte[] root) {
      if (LittleEndian.getUShort(root, 64) != 22 || LittleEndian.getUShort(root, 20) != 0) {
         return false;
      } else if (root[67] != 1) {
         return false;
      } else if (LittleEndian.getInt(root, 68) != -1) {
         return false;
      } else if (LittleEndian.getInt(root, 72) != -1) {
         return false;
      } else {
         for(int i = 0; i < 10; ++i) {
            if (LittleEndian.getUShort(root, i << 1) != "Root Entry".charAt(i)) {
               return false;
            }
         }

         return true;
      }
   }

   /**
    * Only a document entry counts; a directory with the same name does not satisfy the check.
    */
   private static boolean hasStream(Property root, String name) {
      Property stream = root.getChlidProperty(name);
      return stream != null && stream.isDocument();
   }

   public static boolean isVacantRootSlot(byte[] root) {
      return vacantSlot(root, 0);
   }

   /**
    * The index is claimed through recordLink before it is pushed, so an entry reached twice throws
    * instead of being attached twice or looping forever.
    */
   private static void pushChild(int childIndex, List<Property> properties, BitSet visited, ArrayDeque<Property> children) throws LegacyWordRootException {
      if (childIndex != -1) {
         recordLink(childIndex, properties, visited);
         children.push(properties.get(childIndex));
      }
   }

   /**
    * Index -1 means no link. Any other index must name a parsed entry other than the root, inside
    * the list and not yet claimed, so each entry can have at most one incoming link.
    */
   private static void recordLink(int childIndex, List<Property> properties, BitSet visited) throws LegacyWordRootException {
      if (childIndex != -1) {
         if (childIndex > 0 && childIndex < properties.size() && properties.get(childIndex) != null && !visited.get(childIndex)) {
            visited.set(childIndex);
         } else {
            throw new LegacyWordRootException();
         }
      }
   }

   public static Property recover(RawDataBlock[] blocks, List<Property> properties, HeaderBlock header) throws LegacyWordRootException, InterruptedIOException {
      // Recovery runs only when the parsed list is non-empty and its root is null.
      if (!properties.isEmpty() && properties.get(0) == null) {
         byte[] root = Arrays.copyOf(blocks[0].getData(), 128);
         boolean hasRootAnchor = hasRootAnchor(root);
         BitSet visited;
         if (!hasRootAnchor) {
            // Without an intact root, slot 0 must be blank and the header must report no small
            // block table (count 0, start -2), because the lost root's stream fields cannot be
            // recovered.
            if (isVacantRootSlot(root) && header.getSBATCount() == 0 && header.getSBATStart() == -2) {
               // visited collects every index named as a sibling, so that the top entry can be
               // found later.
               visited = new BitSet();
            } else {
               throw new LegacyWordRootException();
            }
         } else {
            visited = null;
         }

         int used = 0;
         boolean has4KBigBlocks = header.getBigBlockSize().getBigBlockSize() == 4096;
         // slot counts across all blocks, so slot n is properties index n; with 512-byte blocks,
         // for example, the second block starts at slot 4.
         int slot = 0;

         for(int index = 0; index < blocks.length; ++index) {
            // An interruption reports cancellation and returns null instead of throwing.
            if (Thread.currentThread().isInterrupted()) {
               Cancellation.report("Word directory read cancelled");
               return null;
            }

            byte[] data = blocks[index].getData();

            // each directory entry occupies 128 bytes; slot 0 is the root entry
            for(int offset = 0; offset < data.length; ++slot) {
               if (slot != 0) {
                  Property property = properties.get(slot);
                  if (property == null) {
                     // A slot that failed to parse is tolerated only when its bytes are blank.
                     if (vacantSlot(data, offset)) {
                        offset += 128;
                        continue;
                     }
                     throw new LegacyWordRootException();
                  }

                  // Rejects an entry in any of these cases: it is neither a stream nor, with an
                  // intact root, a storage; its raw name is bad; it is a stream with a child; it
                  // is a storage with a nonzero size; it is named Root Entry; or it has a high
                  // size word with 4096-byte blocks. Without an intact root, storages are rejected
                  // entirely.
                  if (!property.isDocument() && (!hasRootAnchor || !property.isDirectory()) || !validName(data, offset) || property.isDocument() && property.getChildPropertyIndex() != -1 || property.isDirectory() && property.getSize() != 0 || "Root Entry".equalsIgnoreCase(property.getName()) || has4KBigBlocks && property.hasHighSizeWord()) {
                     throw new LegacyWordRootException();
                  }

                  // With no small block table, a stream of 1 to 4095 bytes has nowhere to live, so
                  // it fails; a size of 0 passes.
                  if (!hasRootAnchor && (property.getSize() != 0 && Integer.toUnsignedLong(property.getSize()) < 4096L)) {
                     throw new LegacyWordRootException();
                  }

                  if (!hasRootAnchor) {
                     recordLink(property.getPreviousPropertyIndex(), properties, visited);
                     recordLink(property.getNextPropertyIndex(), properties, visited);
                  }

                  // used counts the parsed entries, for comparison with how many the tree walk
                  // reaches.
                  ++used;
               }

               offset += 128;
            }
         }

         if (!hasRootAnchor) {
            // the only entry nobody links to becomes the child of a rebuilt root
            int entryIndex = -1;

            // Example: if entries 1, 2 and 3 exist and entry 2 links previous 1 and next 3, only
            // entry 2 is unvisited, so it becomes the root's child. Two unlinked entries, or none,
            // throw.
            for(int index = 1; index < properties.size(); ++index) {
               if (properties.get(index) != null && !visited.get(index)) {
                  if (entryIndex != -1) {
                     throw new LegacyWordRootException();
                  }

                  entryIndex = index;
               }
            }

            if (entryIndex < 0) {
               throw new LegacyWordRootException();
            }

            // In the built root, blank bytes give size 0; the siblings are set to -1, the child to
            // entryIndex and the start sector to -2.
            root = new byte[128];
            LittleEndian.putInt(root, 68, -1);
            LittleEndian.putInt(root, 72, -1);
            LittleEndian.putInt(root, 76, entryIndex);
            LittleEndian.putInt(root, 116, -2);
         }

         // Byte 66 is the entry type; 5 marks the root, and it is set for both reused and built
         // roots.
         root[66] = 5;
         Property rootProperty = new Property(0, root, 0);
         // The root's size is the size of the small-block stream, so it must be zero exactly when
         // the header reports no small blocks.
         if (rootProperty.getChildPropertyIndex() < 0 || has4KBigBlocks && rootProperty.hasHighSizeWord() || (rootProperty.getSize() == 0) != (header.getSBATCount() == 0)) {
            throw new LegacyWordRootException();
         } else {
            // recoveredSet is separate from visited and tracks only the entries reached from the
            // root.
            BitSet recoveredSet = new BitSet();
            ArrayDeque<Property> stack = new ArrayDeque<>();
            ArrayDeque<Property> children = new ArrayDeque<>();
            stack.push(rootProperty);

            while(!stack.isEmpty()) {
               Property parent = stack.pop();
               pushChild(parent.getChildPropertyIndex(), properties, recoveredSet, children);
               // Names must be unique within each storage, ignoring case, so each parent gets a
               // fresh set.
               TreeSet<String> names = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);

               // Pushing each child's previous and next links visits every node of the parent's
               // sibling tree, and each node is attached to that same parent.
               while(!children.isEmpty()) {
                  Property child = children.pop();
                  if (!names.add(child.getName())) {
                     throw new LegacyWordRootException();
                  }

                  parent.addChildProperty(child);
                  if (child.isDirectory()) {
                     stack.push(child);
                  }

                  pushChild(child.getPreviousPropertyIndex(), properties, recoveredSet, children);
                  pushChild(child.getNextPropertyIndex(), properties, recoveredSet, children);
               }
            }

            // Every parsed entry must have been reached, so an orphaned entry fails recovery, and
            // the tree must contain WordDocument and either table stream.
            if (recoveredSet.cardinality() == used && hasStream(rootProperty, "WordDocument") && (hasStream(rootProperty, "0Table") || hasStream(rootProperty, "1Table"))) {
               return rootProperty;
            } else {
               throw new LegacyWordRootException();
            }
         }
      } else {
         throw new LegacyWordRootException();
      }
   }

   /**
    * The link fields at 68, 72 and 76 may hold 0 or -1, and every other byte must be zero. Adding
    * 3 to index, plus the loop's increment, steps past the rest of each 4-byte field.
    */
   private static boolean vacantSlot(byte[] data, int offset) {
      for(int index = 0; index < 128; ++index) {
         if (index != 68 && index != 72 && index != 76) {
            if (data[offset + index] != 0) {
               return false;
            }
         } else {
            int value = LittleEndian.getInt(data, offset + index);
            if (value != -1 && value != 0) {
               return false;
            }

            index += 3;
         }
      }

      return true;
   }

   /**
    * The length at 64 counts bytes including the terminator, so it must be even and between 4 and
    * 64. For example, "0Table" is 6 units plus the terminator, or 14 bytes: units 0-5 must be
    * nonzero and bytes 12-13 zero.
    */
   private static boolean validName(byte[] data, int offset) {
      int length = LittleEndian.getUShort(data, offset + 64);
      if (length >= 4 && length <= 64 && (length & 1) == 0 && LittleEndian.getUShort(data, offset + length - 2) == 0) {
         for(int index = 0; index < length - 2; index += 2) {
            if (LittleEndian.getUShort(data, offset + index) == 0) {
               return false;
            }
         }

         return true;
      } else {
         return false;
      }
   }
}
