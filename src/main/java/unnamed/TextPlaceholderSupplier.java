/*
 * Supplies either field f of the header atom as it stands (kind 0) or, for any other kind, the
 * TextPlaceholder constant whose a value equals the atom's e.
 */
package unnamed;

import java.util.function.Supplier;

import org.apache.poi.hslf.record.TextHeaderAtom;
import org.apache.poi.sl.usermodel.TextShape;

public final class TextPlaceholderSupplier implements Supplier {
   public final byte kind;
   public final TextHeaderAtom atom;

   public TextPlaceholderSupplier(TextHeaderAtom atom, byte kind) {
      this.kind = kind;
      this.atom = atom;
   }

   @Override
   public final Object get() {
      TextHeaderAtom atom = this.atom;
      byte kind = this.kind;
      switch(kind) {
      case 0:
         return atom.getIndex();
      default:
         int textType = atom.getTextType();
         TextShape.TextPlaceholder[] placeholders = TextShape.TextPlaceholder.values();

         // Scans all constants in declaration order; the first match wins, and null comes back
         // when none matches.
         for(TextShape.TextPlaceholder placeholder : placeholders) {
            if (placeholder.nativeId == textType) {
               return placeholder;
            }
         }

         return null;
      }
   }
}
