/*
 * Models a PDF outline as collapsible chapters for a list. Each entry at the shallowest level
 * present starts a chapter, and the entries before the next such header are its children. levels,
 * headerIndexes and subtreeEnds are fixed at construction, while expanded and visibleIndexes
 * change only through toggle. toggle maps a visible row to its source index, inserts or removes
 * that chapter's children and returns a Change. The constructor also picks the entry for the
 * current page, which is redirected to its header while that chapter is collapsed.
 */
package net.telrario.officereader.ui.adapters;

import java.util.ArrayList;
import java.util.Arrays;

import unnamed.ErrorReporter2;

public final class PdfOutlineChapters {

    /**
     * Result of toggle in visible rows: count rows right after headerPosition were inserted when
     * expanded is true, or removed when it is false.
     */
    public static final class Change {
        public final int headerPosition;
        public final int count;
        public final boolean expanded;

        public Change(int headerPosition, int count, boolean expanded) {
            this.headerPosition = headerPosition;
            this.count = count;
            this.expanded = expanded;
        }
    }

    public final int[] levels;

    /**
     * Source index of the chapter header each entry belongs to. A header maps to itself, which is
     * how isHeader recognises it.
     */
    public final int[] headerIndexes;

    /**
     * Meaningful only at header indexes: the exclusive end of that chapter. For example, headers
     * at 0 and 3 in five entries get ends 3 and 5.
     */
    public final int[] subtreeEnds;

    /**
     * Read only at header indexes, and every chapter starts expanded.
     */
    public final boolean[] expanded;

    /**
     * Source indexes of the rows currently shown, in order. It starts out holding every entry.
     */
    public final ArrayList<Integer> visibleIndexes;

    public final int currentIndex;

    public PdfOutlineChapters(int[] levelValues, long[] pages, int currentPage) {
        if (levelValues == null || pages == null || levelValues.length != pages.length) {
            ErrorReporter2.fail("Matching outline levels and destinations are required");
            throw null;
        }

        int length = levelValues.length;
        levels = levelValues.clone();
        headerIndexes = new int[length];
        subtreeEnds = new int[length];
        expanded = new boolean[length];
        Arrays.fill(expanded, true);
        visibleIndexes = new ArrayList<>(length);

        int topLevel = Integer.MAX_VALUE;
        for (int i = 0; i < length; i++) {
            // Negative levels are treated as 0 before the shallowest level is found.
            levels[i] = Math.max(0, levels[i]);
            topLevel = Math.min(topLevel, levels[i]);
        }

        int header = 0;
        for (int index = 0; index < length; index++) {
            // Entry 0 always opens a chapter, even when it is deeper than topLevel. With levels
            // [1,0,1], entry 0 is a chapter holding only itself, and entry 1 heads entries 1 and
            // 2.
            if (index == 0 || levels[index] == topLevel) {
                if (index > 0) {
                    subtreeEnds[header] = index;
                }
                header = index;
            }
            headerIndexes[index] = header;
            visibleIndexes.add(index);
        }
        // Closes the last chapter. An empty outline leaves every array empty.
        if (length > 0) {
            subtreeEnds[header] = length;
        }

        // Last outline entry at or before the current page; deeper entries win on ties.
        int best = -1;
        if (currentPage >= 0) {
            long bestPage = -1;
            for (int index = 0; index < length; index++) {
                long destination = pages[index];
                if (destination < 0 || destination > currentPage) {
                    continue;
                }
                // Example: with pages [2,5,5], levels [0,0,1] and currentPage 6, index 1 beats
                // page 2, and index 2 ties at page 5 at a deeper level and wins, so currentIndex
                // is 2.
                if (destination > bestPage || destination == bestPage
                        && (best < 0 || levels[index] >= levels[best])) {
                    best = index;
                    bestPage = destination;
                }
            }
        }
        currentIndex = best;
    }

    public boolean isHeader(int position) {
        return position >= 0 && position < levels.length
                && headerIndexes[position] == position;
    }

    /**
     * Takes a source index: true for a header followed by at least one entry before the next
     * header.
     */
    public boolean hasChildren(int position) {
        return isHeader(position) && subtreeEnds[position] > position + 1;
    }

    public boolean isExpanded(int position) {
        return position >= 0 && position < levels.length
                && expanded[headerIndexes[position]];
    }

    /**
     * Takes a source index: true for a chapter's last child when it is expanded, or for the header
     * itself when it is collapsed.
     */
    public boolean isLastVisibleRow(int position) {
        if (position < 0 || position >= levels.length) {
            return false;
        }
        int header = headerIndexes[position];
        return expanded[header]
                ? position == subtreeEnds[header] - 1
                : position == header;
    }

    public int sourceIndexAt(int position) {
        return position >= 0 && position < visibleIndexes.size()
                ? visibleIndexes.get(position) : -1;
    }

    public int getVisibleCount() {
        return visibleIndexes.size();
    }

    public int getHighlightedSourceIndex() {
        if (currentIndex < 0) {
            return -1;
        }
        int header = headerIndexes[currentIndex];
        return expanded[header] ? currentIndex : header;
    }

    public int getCurrentSourceIndex() {
        return currentIndex;
    }

    /**
     * Indent relative to the chapter header, clamped to 0..4. For example, level 7 under a level-1
     * header gives 4.
     */
    public int relativeDepth(int position) {
        if (position < 0 || position >= levels.length) {
            return 0;
        }
        int header = headerIndexes[position];
        return Math.min(4, Math.max(0, levels[position] - levels[header]));
    }

    /**
     * headerPosition is a visible row. The result is null when that row is out of range or is not
     * a header with children, and nothing changes.
     */
    public Change toggle(int headerPosition) {
        int source = sourceIndexAt(headerPosition);
        if (!hasChildren(source)) {
            return null;
        }

        int childCount = subtreeEnds[source] - source - 1;
        expanded[source] = !expanded[source];
        if (expanded[source]) {
            ArrayList<Integer> children = new ArrayList<>(childCount);
            for (int index = source + 1; index < subtreeEnds[source]; index++) {
                children.add(index);
            }
            visibleIndexes.addAll(headerPosition + 1, children);
        } else {
            // Removes exactly childCount rows after the header. This holds because an expanded
            // chapter's children always sit right after it in visibleIndexes.
            visibleIndexes.subList(headerPosition + 1, headerPosition + childCount + 1).clear();
        }
        return new Change(headerPosition, childCount, expanded[source]);
    }

}
