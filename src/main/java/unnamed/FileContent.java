/*
 * Pairs a file name with its bytes and gives them value semantics over the array's contents, so
 * two instances with equal names and equal bytes are equal even when they hold different arrays.
 */
package unnamed;

import java.util.Arrays;

public final class FileContent extends BaseFileContent {
   public final String filename;
   public final byte[] contents;

   public FileContent(String filename, byte[] contents) {
      this.filename = filename;
      this.contents = contents;
   }

   @Override
   public boolean equals(Object other) {
      if (other == this) {
         return true;
      } else if (!(other instanceof FileContent)) {
         return false;
      } else {
         FileContent that = (FileContent)other;
         FileContent contentsSource = other instanceof FileContent ? (FileContent)other : that;
         return this.filename.equals(that.filename) && Arrays.equals(this.contents, contentsSource.contents);
      }
   }

   @Override
   public int hashCode() {
      // Starts at 1 and, for each field, multiplies by 1000003 and then XORs in that field's hash;
      // Arrays.hashCode makes equal byte contents hash equally, as equals requires.
      int h$ = 1;
      h$ *= 1000003;
      h$ ^= this.filename.hashCode();
      h$ *= 1000003;
      h$ ^= Arrays.hashCode(this.contents);
      return h$;
   }

   @Override
   public String toString() {
      return "File{filename=" + this.filename + ", contents=" + Arrays.toString(this.contents) + "}";
   }
}
