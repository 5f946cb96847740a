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
        } else if (FileTypeDetector.e(fileName, FileTypeDetector.a)) {
            return DocType.MS_WORD;
        } else if (FileTypeDetector.e(fileName, FileTypeDetector.b)) {
            return DocType.MS_EXCEL;
        } else if (FileTypeDetector.e(fileName, FileTypeDetector.c)) {
            return DocType.MS_POWERPOINT;
        } else if (FileTypeDetector.e(fileName, FileTypeDetector.g)) {
            return DocType.PDF;
        } else if (FileTypeDetector.e(fileName, FileTypeDetector.p) || FileTypeDetector.e(fileName, FileTypeDetector.q)) {
            return DocType.EBOOk;
        } else {
            return DocType.TEXT;
        }
    }
}
