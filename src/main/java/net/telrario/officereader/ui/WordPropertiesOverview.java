package net.telrario.officereader.ui;

import net.telrario.office.wp.control.Word;

// The page overview of an open Word document for the properties sheet; pending while the
// document is still being paginated.
public final class WordPropertiesOverview {

    public static FilePropertiesReadingInfo.Snapshot capture(Word word) {
        if (word == null) return new FilePropertiesReadingInfo.Snapshot(1, 0, 0);
        return new FilePropertiesReadingInfo.Snapshot(1, word.getPageCount(), word.getCurrentPageNumber(),
                !word.isReadingPaginationComplete());
    }
}
