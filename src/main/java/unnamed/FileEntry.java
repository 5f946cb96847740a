/* A file row as a list shows it, compared field by field to tell which rows changed. */
package unnamed;

public class FileEntry {
    public String id;
    public String title;
    public String path;
    public String subtitle;
    public Object tag;
    public long size;
    public long modified;
    public boolean selected;
}
