/*
 * Maps a file name to a DocType by testing it against FileTypeDetector groups in a fixed order and
 * returning the first match.
 */
package net.telrario.officereader.model;

import unnamed.FileTypeDetector;

public final class DocTypeFactory {
    public static final DocTypeFactory INSTANCE = new DocTypeFactory();

    private DocTypeFactory() {
    }

    /**
     * Null and unmatched names both give TEXT; this method only ever returns MS_WORD, MS_EXCEL,
     * MS_POWERPOINT, PDF, EBOOk or TEXT.
     */
    public static final DocType docType(String fileName) {
        if (fileName == null) {
            return DocType.TEXT;
        } else if (FileTypeDetector.matches(fileName, FileTypeDetector.WORD_TYPES)) {
            return DocType.MS_WORD;
        } else if (FileTypeDetector.matches(fileName, FileTypeDetector.EXCEL_TYPES)) {
            return DocType.MS_EXCEL;
        } else if (FileTypeDetector.matches(fileName, FileTypeDetector.POWERPOINT_TYPES)) {
            return DocType.MS_POWERPOINT;
        } else if (FileTypeDetector.matches(fileName, FileTypeDetector.PDF_TYPES)) {
            return DocType.PDF;
        } else if (FileTypeDetector.matches(fileName, FileTypeDetector.EBOOK_TYPES) || FileTypeDetector.matches(fileName, FileTypeDetector.MORE_EBOOK_TYPES)) {
            return DocType.EBOOk;
        } else {
            return DocType.TEXT;
        }
    }
}
