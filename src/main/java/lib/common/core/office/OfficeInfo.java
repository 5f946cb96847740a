package lib.common.core.office;

import java.util.Date;

// The document properties that the properties dialog shows (kept as JSON in the properties cache).
public class OfficeInfo {
    public String filePath;
    public String title;
    public String author;
    public String subject;
    public String creator;
    public String revision;
    public Date created;
    public Date modified;
}
