package net.telrario.officereader.ui.activities.impl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One document of an XDW binder: its name and its 0-based first page and page count within the
 * binder, as the viewer page reports them.
 */
public final class XdwBinderDocument {
    public final String name;
    public final int firstPage;
    public final int pageCount;

    public XdwBinderDocument(String name, int firstPage, int pageCount) {
        this.name = name;
        this.firstPage = firstPage;
        this.pageCount = pageCount;
    }

    /**
     * Reads the overview JSON (an array, or an object holding it under "documents", of
     * {name, firstPage, pageCount}). Documents must lie inside the binder's totalPages in order
     * without overlap; anything else gives an empty list.
     */
    public static List<XdwBinderDocument> parse(String json, int totalPages) {
        try {
            String text = json.trim();
            JSONArray array = text.startsWith("[") ? new JSONArray(text)
                    : new JSONObject(text).getJSONArray("documents");
            ArrayList<XdwBinderDocument> documents = new ArrayList<>();
            int nextPage = 0;
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                int first = item.getInt("firstPage");
                int count = item.getInt("pageCount");
                if (first < nextPage || count < 1 || first > totalPages - count) return Collections.emptyList();
                documents.add(new XdwBinderDocument(item.optString("name", "").trim(), first, count));
                nextPage = first + count;
            }
            return Collections.unmodifiableList(documents);
        } catch (JSONException | RuntimeException e) {
            return Collections.emptyList();
        }
    }
}
