/*
 * Categories of documents, including groups such as RECENT, STAR and ALL; entries exposes every
 * constant in declaration order as one list built once.
 */
package net.telrario.officereader.model;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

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

    private static final List<DocType> entries = Collections.unmodifiableList(Arrays.asList(values()));

    public static List<DocType> getEntries() {
        return entries;
    }
}
