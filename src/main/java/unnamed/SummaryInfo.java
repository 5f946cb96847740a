/*
 * Collects document summary properties from typed entries. applyProperty matches the entry key and
 * stores the value in the field for that key. Entries with a null key or value are ignored, and so
 * are keys not listed. toString shows the author, or the title when no author is set.
 */
package unnamed;

import java.io.Serializable;

public final class SummaryInfo implements AttachmentEntry {

    public String company;
    public String manager;
    public String author;
    public String title;
    public String keywords;
    public byte[] thumbnailBytes;
    public long thumbnailSize;

    @Override
    public final void applyProperty(TypedEntry typedentry) {
        String key = typedentry.key;
        Serializable value = typedentry.value;
        // Each value is cast to the type its field expects, so a value of another type throws
        // ClassCastException.
        if (key != null && value != null)
            switch (key) {
                default:
                    break;

                // For the thumbnail entry, the entry's type number is kept as thumbnailSize next
                // to the raw bytes.
                case "3701":
                    thumbnailSize = typedentry.type;
                    thumbnailBytes = (byte[])value;
                    break;

                case "3704":
                    title = (String)value;
                    break;

                case "3707":
                    author = (String)value;
                    break;

                case "370e":
                    keywords = (String)value;
                    break;

                case "3703":
                    String text = (String)value;
                    break;

                case "3712":
                    company = (String)value;
                    break;

                case "3713":
                    manager = (String)value;
                    break;
            }
    }


    /**
     * Returns null when neither author nor title has been set.
     */
    public String toString() {
        String author = this.author;
        if (author != null) {
            return author;
        }
        return title;
    }
}
