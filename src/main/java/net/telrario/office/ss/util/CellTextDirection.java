/*
 * Decides whether a cell's text reads right to left and turns that into paragraph attributes or a
 * cell alignment code. A horizontal alignment of 0 counts as unset, so only then does the text
 * direction choose the alignment.
 */
package net.telrario.office.ss.util;

import net.telrario.office.simpletext.model.AttrManager;
import net.telrario.office.simpletext.model.IAttributeSet;
import net.telrario.office.ss.model.style.CellStyle;

public final class CellTextDirection {
    private CellTextDirection() {
    }

    public static void applyParagraph(
            CellStyle cellStyle,
            CharSequence text,
            IAttributeSet attributeSet) {
        AttrManager attributeManager = AttrManager.instance();
        attributeManager.setParaRightToLeft(
                attributeSet,
                isRightToLeft(cellStyle, text));
        // With no style or alignment 0, right-to-left text gets paragraph alignment 2, otherwise
        // 0.
        if (cellStyle == null || cellStyle.getHorizontalAlign() == 0) {
            attributeManager.setParaHorizontalAlign(
                    attributeSet,
                    isRightToLeft(cellStyle, text) ? 2 : 0);
        }
    }

    public static short horizontalAlignment(CellStyle cellStyle, CharSequence text) {
        short align = cellStyle == null ? 0 : cellStyle.getHorizontalAlign();
        // A set alignment is returned as is; only an unset one becomes 3 for right-to-left text.
        return align == 0 && isRightToLeft(cellStyle, text) ? 3 : align;
    }

    public static boolean isRightToLeft(CellStyle cellStyle, CharSequence text) {
        // A nonzero reading order overrides the text. A value of 2 means right to left, and any
        // other nonzero value means left to right.
        if (cellStyle != null && cellStyle.getReadingOrder() != 0) {
            return cellStyle.getReadingOrder() == 2;
        }
        if (text == null) {
            return false;
        }
        // The loop steps by code point, so surrogate pairs are tested whole, and the first strong
        // character decides. For "12 abc" the digits and space are skipped and 'a' gives false.
        // Empty text, or text with no strong characters, gives false.
        for (int index = 0; index < text.length(); ) {
            int codePoint = Character.codePointAt(text, index);
            byte direction = Character.getDirectionality(codePoint);
            if (direction == Character.DIRECTIONALITY_LEFT_TO_RIGHT) {
                return false;
            }
            if (direction == Character.DIRECTIONALITY_RIGHT_TO_LEFT
                    || direction == Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC) {
                return true;
            }
            index += Character.charCount(codePoint);
        }
        return false;
    }
}
