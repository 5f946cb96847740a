/*
 * Reads and writes a Parcel laid out as sections, each starting with an int size and an int field
 * tag. Reading walks forward through startPosition to endPosition with seekField, where cursor
 * marks the next section's start and currentTag the tag last read. Writing with beginField
 * reserves each header and fills in the previous section's size when the next one starts.
 * positionIndex maps each written tag to its header position, and createChild opens a nested
 * reader that shares the parcel and the three caches.
 */
package unnamed;

import android.os.Parcel;
import android.util.SparseIntArray;

public final class ParcelFieldReader extends FieldParcel {
    /**
     * Exclusive end of this reader's region in the parcel.
     */
    public final int endPosition;
    public int cursor;
    public int currentTag;
    /**
     * Tag of the section being written, or -1 before the first one; beginField patches that
     * section's size.
     */
    public int lastSectionStart;
    public final Parcel parcel;
    public final SparseIntArray positionIndex;
    public final String prefix;
    public final int startPosition;

    public ParcelFieldReader(Parcel parcel) {
        // Covers the parcel from its current position to its data size, with an empty prefix and
        // fresh caches.
        this(parcel, parcel.dataPosition(), parcel.dataSize(), "", new LookupCache(0), new LookupCache(0), new LookupCache(0));
    }

    public ParcelFieldReader(Parcel parcel, int startPosition, int endPosition, String prefix, LookupCache firstCache, LookupCache secondCache, LookupCache thirdCache) {
        super(firstCache, secondCache, thirdCache);
        this.positionIndex = new SparseIntArray();
        this.lastSectionStart = -1;
        this.currentTag = -1;
        this.parcel = parcel;
        this.startPosition = startPosition;
        this.endPosition = endPosition;
        this.cursor = startPosition;
        this.prefix = prefix;
    }

    @Override // unnamed.FieldParcel
    public final ParcelFieldReader createChild() {
        Parcel parcel = this.parcel;
        int dataPosition = parcel.dataPosition();
        int end = this.cursor;
        // If no section header has been read yet, the child reaches the parent's end; otherwise it
        // stops at the start of the next unread section.
        if (end == this.startPosition) {
            end = this.endPosition;
        }
        // The child's prefix gains two spaces for each nesting level.
        return new ParcelFieldReader(parcel, dataPosition, end, MathHelper.concat(new StringBuilder(), this.prefix, "  "), this.primaryCache, this.secondaryCache, this.tertiaryCache);
    }

    @Override // unnamed.FieldParcel
    public final boolean seekField(int fieldId) {
        int position;
        while (true) {
            position = this.cursor;
            int end = this.endPosition;
            if (position >= end) {
                // At the end of the region only a tag already read can match.
                return this.currentTag == fieldId;
            } else if (this.currentTag == fieldId) {
                return true;
            } else {
                // Sections are stored in the order of the tags' string form
                if (String.valueOf(this.currentTag).compareTo(String.valueOf(fieldId)) > 0) {
                    // e.g. current tag 3 and wanted 20 stop here, because "3" sorts after "20",
                    // while current 10 and wanted 2 keep scanning.
                    return false;
                }
                Parcel parcel = this.parcel;
                parcel.setDataPosition(position);
                // The size is counted from the section's header, so adding it to cursor lands on
                // the next header.
                int sectionSize = parcel.readInt();
                this.currentTag = parcel.readInt();
                this.cursor += sectionSize;
            }
        }
    }

    @Override // unnamed.FieldParcel
    public final void beginField(int fieldId) {
        int previous = this.lastSectionStart;
        SparseIntArray sparseIntArray = this.positionIndex;
        Parcel parcel = this.parcel;
        if (previous >= 0) {
            // Go back and write the size of the section just finished
            int sectionStart = sparseIntArray.get(previous);
            int dataPosition = parcel.dataPosition();
            parcel.setDataPosition(sectionStart);
            // The size is measured from the header start, so it covers both header ints and the
            // body.
            parcel.writeInt(dataPosition - sectionStart);
            parcel.setDataPosition(dataPosition);
        }
        this.lastSectionStart = fieldId;
        sparseIntArray.put(fieldId, parcel.dataPosition());
        // Placeholder size 0, overwritten when the next beginField call starts a section.
        parcel.writeInt(0);
        parcel.writeInt(fieldId);
    }
}
