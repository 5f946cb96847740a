/*
 * Categories of documents, including groups such as RECENT, STAR and ALL; entries exposes every
 * constant in declaration order as one list built once.
 */
package net.telrario.officereader.model;

import unnamed.EnumEntryList;
import unnamed.EnumList;

public enum DocType {
    MS_OFFICE,
    MS_WORD,
    MS_EXCEL,
    MS_POWERPOINT,
    MS_TEMPLATE,
    PDF,
    TEXT,
    EBOOk,
    RECENT,
    STAR,
    ALL;

    private static final EnumEntryList entries = new EnumList(values());

    public static EnumEntryList getEntries() {
        return entries;
    }
}
