package unnamed;

import java.util.LinkedHashMap;

// The character and paragraph properties in force at a point of an RTF document.
public final class RtfFormat {
    public boolean bold;
    public boolean italic;
    public boolean underline;
    public boolean hidden;
    public boolean rightToLeft;
    /** 0 \loch, 1 \hich, 2 \dbch. */
    public byte fontScript;
    /** Half-points; RTF's default is 12 pt. */
    public int fontSize = 24;
    public int colorIndex;
    public int fontIndex;
    public int unicodeSkip = 1;
    /** Associated fonts per direction (ltr 0-2, rtl 3-5) and script. */
    public int[] associatedFonts = new int[6];
    public LinkedHashMap extraControls = new LinkedHashMap();
    public boolean unsupportedCharacter;
    public boolean unsupportedParagraph;
    public String alignment = "left";
    public int lineSpacing;
    public int lineSpacingMultiple;

    public RtfFormat copy() {
        RtfFormat copy = new RtfFormat();
        copy.bold = bold;
        copy.italic = italic;
        copy.underline = underline;
        copy.hidden = hidden;
        copy.rightToLeft = rightToLeft;
        copy.fontScript = fontScript;
        copy.fontSize = fontSize;
        copy.colorIndex = colorIndex;
        copy.fontIndex = fontIndex;
        copy.unicodeSkip = unicodeSkip;
        copy.associatedFonts = associatedFonts.clone();
        copy.extraControls = new LinkedHashMap(extraControls);
        copy.unsupportedCharacter = unsupportedCharacter;
        copy.unsupportedParagraph = unsupportedParagraph;
        copy.alignment = alignment;
        copy.lineSpacing = lineSpacing;
        copy.lineSpacingMultiple = lineSpacingMultiple;
        return copy;
    }

    /** True when runs in the two formats look the same (the fields a block signature records). */
    public boolean sameRunFormat(RtfFormat other) {
        return bold == other.bold && italic == other.italic && underline == other.underline
                && fontSize == other.fontSize && colorIndex == other.colorIndex
                && fontIndex == other.fontIndex && extraControls.equals(other.extraControls);
    }
}
