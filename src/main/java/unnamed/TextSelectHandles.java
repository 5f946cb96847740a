/*
 * Reads the raw bytes of the left and right dark text selection handle drawables once, in the
 * constructor, through ResourceReader.
 */
package unnamed;

import android.content.res.Resources;

import net.telrario.officereader.R;

public final class TextSelectHandles {
   public final byte[] leftHandle;
   public final byte[] rightHandle;

   public TextSelectHandles(Resources resources) {
      this.leftHandle = ResourceReader.readBytes(resources, R.drawable.abc_text_select_handle_left_mtrl);
      this.rightHandle = ResourceReader.readBytes(resources, R.drawable.abc_text_select_handle_right_mtrl);
   }
}
