package net.telrario.common.poi;

import org.apache.poi.hpsf.SummaryInformation;

import unnamed.DocInformationCompanion;

public final class DocInformation {
    public static final DocInformationCompanion Companion = new DocInformationCompanion();
    public String application;
    public String author;
    public int charCount;
    public long createdTime;
    public long modifiedTime;
    public String path;
    public String revNumber;
    public String subject;
    public String title;
    public int wordCount;

    /**
     * Builds from the HPSF summary properties and the file path by delegating to
     * DocInformationCompanion.build.
     */
    public static final DocInformation build(SummaryInformation summaryInformation, String path) {
        Companion.getClass();
        return DocInformationCompanion.build(summaryInformation, path);
    }
}
