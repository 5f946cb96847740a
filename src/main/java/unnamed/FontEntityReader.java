/*
 * Reads one property of a FontEntityAtom, chosen by the selector byte fixed at construction. Each
 * get() reads the atom again, so later changes to the atom show up. Selectors 0 to 3 return raw
 * values, and higher ones map byte d[67] onto FontPitch or FontFamily constants.
 */
package unnamed;

import java.util.function.Supplier;

import org.apache.poi.common.usermodel.fonts.FontFamily;
import org.apache.poi.common.usermodel.fonts.FontPitch;
import org.apache.poi.hslf.record.FontEntityAtom;
import org.apache.poi.util.LittleEndian;

public final class FontEntityReader implements Supplier {
   public final byte selector;
   public final FontEntityAtom atom;

   public FontEntityReader(FontEntityAtom atom, byte selector) {
      this.selector = selector;
      this.atom = atom;
   }

   @Override
   public final Object get() {
      int value;
      switch(this.selector) {
      case 0:
         return this.atom.getFontName();
      case 1:
         // Drops the low four bits of the value LittleEndian.c reads from atom.c at offset 0, so
         // 0x35 gives 3.
         value = this.atom.getFontIndex();
         break;
      case 2:
         value = this.atom.getCharSet();
         break;
      case 3:
         value = this.atom.getFontFlags();
         break;
      case 4: {
         // Only the low two bits count, so d[67] = 0x12 gives pitch bits 2; when no FontPitch has
         // a matching a, null is returned.
         int pitchBits = (byte)this.atom.getPitchAndFamily() & 3;
         FontPitch[] pitches = FontPitch.values();
         int count = pitches.length;

         for(int index = 0; index < count; ++index) {
            FontPitch pitch = pitches[index];
            if (pitch.getNativeId() == pitchBits) {
               return pitch;
            }
         }

         return null;
      }
      default: {
         // Every selector above 4 lands here; d[67] shifted right by four picks the family, so
         // 0x12 gives 1.
         int familyBits = (byte)this.atom.getPitchAndFamily() >>> 4;
         FontFamily[] families = FontFamily.values();
         int count = families.length;

         for(int index = 0; index < count; ++index) {
            FontFamily family = families[index];
            if (family.getFlag() == familyBits) {
               return family;
            }
         }

         return null;
      }
      }
      return value;
   }
}
