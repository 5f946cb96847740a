/*
 * Indexes rendered page parts by page and exact float bounds so a matching tile can be looked up
 * at a given zoom. Several parts may share one key, for example at different zooms. Removal is by
 * identity, and a key is dropped once its list is empty.
 */
package com.github.barteksc.pdfviewer;

import android.graphics.RectF;

import com.github.barteksc.pdfviewer.model.PagePart;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class TileIndex {
    /**
     * Edges are stored as float bit patterns, so keys match only on exactly equal bounds.
     */
    public static final class Key {
        final int page;
        final int left;
        final int top;
        final int right;
        final int bottom;

        public Key(int page, RectF region) {
            this.page = page;
            left = bits(region.left);
            top = bits(region.top);
            right = bits(region.right);
            bottom = bits(region.bottom);
        }

        // Maps both 0f and -0f to the same key value.
        private static int bits(float value) {
            return value == 0f ? 0 : Float.floatToIntBits(value);
        }

        @Override
        public boolean equals(Object value) {
            if (!(value instanceof Key)) return false;
            Key key = (Key) value;
            return page == key.page && left == key.left && top == key.top
                    && right == key.right && bottom == key.bottom;
        }

        @Override
        public int hashCode() {
            int result = page;
            result = 31 * result + left;
            result = 31 * result + top;
            result = 31 * result + right;
            result = 31 * result + bottom;
            return result;
        }
    }

    private final Map<Key, List<PagePart>> entries = new HashMap<>();

    public void clear() {
        entries.clear();
    }

    public void add(PagePart part) {
        // A part without bounds is never indexed, and remove and find ignore it too.
        if (part.getPageRelativeBounds() == null) {
            return;
        }
        Key key = new Key(part.getPage(), part.getPageRelativeBounds());
        entries.computeIfAbsent(key, ignored -> new ArrayList<>(2)).add(part);
    }

    public void remove(PagePart part) {
        if (part.getPageRelativeBounds() == null) {
            return;
        }
        Key key = new Key(part.getPage(), part.getPageRelativeBounds());
        List<PagePart> matches = entries.get(key);
        if (matches == null) {
            return;
        }
        // Removal is by identity, so an equal but distinct part stays in the list; empty lists are
        // deleted so dead keys do not pile up.
        matches.removeIf(match -> match == part);
        if (matches.isEmpty()) {
            entries.remove(key);
        }
    }

    public PagePart find(int page, RectF bounds, float zoom) {
        if (bounds == null) {
            return null;
        }
        List<PagePart> matches = entries.get(new Key(page, bounds));
        if (matches != null) {
            for (PagePart match : matches) {
                float matchZoom = match.getRenderZoom();
                // The zoom matches within 0.001, so 1.0005 matches 1.0. Two NaN zooms match each
                // other, since the difference test fails for NaN. The first match in insertion
                // order wins.
                if ((Float.isNaN(matchZoom) && Float.isNaN(zoom))
                        || Math.abs(matchZoom - zoom) < 0.001f) {
                    return match;
                }
            }
        }
        return null;
    }
}
