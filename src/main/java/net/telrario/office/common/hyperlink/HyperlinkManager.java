package net.telrario.office.common.hyperlink;

import java.util.HashMap;
import java.util.Map;

/** Keeps the bookmark names of a document with their text offsets. */
public class HyperlinkManager {
    private final Map<String, Long> bookmarks = new HashMap<>();

    public void addBookmark(String name, long offset) {
        if (name != null) bookmarks.put(name, offset);
    }

    public Long getBookmarkOffset(String name) {
        return name == null ? null : bookmarks.get(name.startsWith("#") ? name.substring(1) : name);
    }
}
