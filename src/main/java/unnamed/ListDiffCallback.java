/*
 * Compares an old and a new list, position by position, for one of three item types chosen by
 * kind: 0 for SelectedFile, 1 for FileEntry, and any other kind for StarItemSnapshot.
 * areItemsTheSame decides whether two positions hold the same item by an identity field.
 * areContentsTheSame decides whether that item's compared fields are unchanged. Both lists are
 * stored as passed in, so later changes to them change every answer.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Objects;

import net.telrario.officereader.ui.selection.SelectedFile;

public final class ListDiffCallback extends DiffCallbackBase {
   public final byte kind;
   public final ArrayList oldItems;
   public final ArrayList newItems;

   public ListDiffCallback(ArrayList oldItems, ArrayList newItems, byte kind) {
      this.kind = kind;
      this.oldItems = oldItems;
      this.newItems = newItems;
   }

   /**
    * Positions must be valid indices of their lists, or ArrayList.get throws.
    */
   @Override
   public final boolean areContentsTheSame(int oldPosition, int newPosition) {
      byte kind = this.kind;
      ArrayList oldItems = this.oldItems;
      ArrayList newItems = this.newItems;
      switch(kind) {
      case 0:
         SelectedFile oldFile = (SelectedFile)oldItems.get(oldPosition);
         SelectedFile newFile = (SelectedFile)newItems.get(newPosition);
         // A selected file counts as unchanged when its display name and byte size match; other
         // differences are ignored.
         return oldFile.getDisplayName().equals(newFile.getDisplayName()) && oldFile.getSizeBytes() == newFile.getSizeBytes();
      case 1:
         FileEntry oldEntry = (FileEntry)oldItems.get(oldPosition);
         FileEntry newEntry = (FileEntry)newItems.get(newPosition);
         // Every FileEntry field must match, including the selected flag, so toggling selection
         // alone reports a content change.
         return oldEntry.size == newEntry.size && oldEntry.modified == newEntry.modified && oldEntry.selected == newEntry.selected
            && Objects.equals(oldEntry.id, newEntry.id) && Objects.equals(oldEntry.title, newEntry.title)
            && Objects.equals(oldEntry.path, newEntry.path) && Objects.equals(oldEntry.subtitle, newEntry.subtitle)
            && Objects.equals(oldEntry.tag, newEntry.tag);
      default:
         StarItemSnapshot oldSnapshot = (StarItemSnapshot)oldItems.get(oldPosition);
         StarItemSnapshot newSnapshot = (StarItemSnapshot)newItems.get(newPosition);
         return oldSnapshot.size == newSnapshot.size && oldSnapshot.lastModified == newSnapshot.lastModified && oldSnapshot.openTime == newSnapshot.openTime
            && Objects.equals(oldSnapshot.filePath, newSnapshot.filePath) && Objects.equals(oldSnapshot.fileName, newSnapshot.fileName)
            && Objects.equals(oldSnapshot.detail, newSnapshot.detail);
      }
   }

   @Override
   public final boolean areItemsTheSame(int oldPosition, int newPosition) {
      byte kind = this.kind;
      ArrayList oldItems = this.oldItems;
      ArrayList newItems = this.newItems;
      switch(kind) {
      case 0:
         // Selected files are matched by key alone.
         return ((SelectedFile)oldItems.get(oldPosition)).getKey().equals(((SelectedFile)newItems.get(newPosition)).getKey());
      case 1:
         FileEntry oldEntry = (FileEntry)oldItems.get(oldPosition);
         FileEntry newEntry = (FileEntry)newItems.get(newPosition);
         // If only one side has an id, Objects.equals returns false, so the entries count as
         // different even when their paths match.
         String oldId = oldEntry.id;
         // Entries without an id are matched by path
         if (oldId == null && newEntry.id == null) {
            return Objects.equals(oldEntry.path, newEntry.path);
         }

         return Objects.equals(oldId, newEntry.id);
      default:
         StarItemSnapshot oldSnapshot = (StarItemSnapshot)oldItems.get(oldPosition);
         StarItemSnapshot newSnapshot = (StarItemSnapshot)newItems.get(newPosition);
         // Snapshots are matched by file path; two null paths count as the same item.
         return Objects.equals(oldSnapshot.filePath, newSnapshot.filePath);
      }
   }

   /**
    * All three kinds report the plain size of the new list; getOldListSize does the same for the
    * old one.
    */
   @Override
   public final int getNewListSize() {
      byte kind = this.kind;
      ArrayList newItems = this.newItems;
      switch(kind) {
      case 0:
         return newItems.size();
      case 1:
         return newItems.size();
      default:
         return newItems.size();
      }
   }

   @Override
   public final int getOldListSize() {
      byte kind = this.kind;
      ArrayList oldItems = this.oldItems;
      switch(kind) {
      case 0:
         return oldItems.size();
      case 1:
         return oldItems.size();
      default:
         return oldItems.size();
      }
   }
}
