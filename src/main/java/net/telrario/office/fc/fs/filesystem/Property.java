// One 128-byte entry of a compound-file directory: name, type, sibling and child links, size, and its children.
package net.telrario.office.fc.fs.filesystem;

import java.util.ArrayList;
import java.util.List;

import org.apache.poi.util.LittleEndian;

public class Property {
    private final String name;
    private final byte type;
    /**
     * The three links are indexes into the directory, read as signed ints.
     */
    private final int previous;
    private final int next;
    private final int child;
    private final int size;
    private final int highSize;
    private final List<Property> children = new ArrayList<>();

    public Property(int index, byte[] array, int offset) {
        // The stored byte length is capped at 64, halved and reduced by one char: a length of 10
        // gives 4 chars, 0 or 1 gives none, and anything over 64 gives at most 31.
        int length = Math.max(0, Math.min(LittleEndian.getUShort(array, offset + 64), 64) / 2 - 1);
        char[] chars = new char[length];
        for (int i = 0; i < length; i++) {
            // Each character is a little-endian 16-bit unit starting at offset; the array must
            // hold at least 128 bytes from offset, or the later reads run past its end.
            chars[i] = (char) LittleEndian.getUShort(array, offset + (i << 1));
        }
        name = new String(chars);
        type = array[offset + 66];
        previous = LittleEndian.getInt(array, offset + 68);
        next = LittleEndian.getInt(array, offset + 72);
        child = LittleEndian.getInt(array, offset + 76);
        size = LittleEndian.getInt(array, offset + 120);
        highSize = LittleEndian.getInt(array, offset + 124);
    }

    public String getName() {
        return name;
    }

    public boolean isDirectory() {
        // Type 1 or 5 counts as a directory and only 2 as a document; any other value is neither.
        return type == 1 || type == 5;
    }

    public boolean isDocument() {
        return type == 2;
    }

    public int getPreviousPropertyIndex() {
        return previous;
    }

    public int getNextPropertyIndex() {
        return next;
    }

    public int getChildPropertyIndex() {
        return child;
    }

    public int getSize() {
        // Only the low 32 bits of the size at offset 120; hasHighSizeWord reports whether the word
        // at 124 is non-zero.
        return size;
    }

    public boolean hasHighSizeWord() {
        return highSize != 0;
    }

    public void addChildProperty(Property property) {
        children.add(property);
    }

    public Property getChlidProperty(String name) {
        // A linear search of the children added through addChildProperty; the first exact,
        // case-sensitive match is returned, or null when there is none.
        for (Property property : children) {
            if (property.getName().equals(name)) {
                return property;
            }
        }
        return null;
    }
}
