package net.telrario.common.poi;

import org.apache.poi.hpsf.SummaryInformation;

import java.util.Date;

/**
 * The summary properties of an OLE2 Office document (the HPSF summary stream) and its path; also
 * cached as JSON by ShowFileInfoExecutor. Absent values stay null, or 0 for counts and times.
 */
public final class DocInformation {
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

    /** Reads the properties from the summary stream; a null stream gives just the path. */
    public static DocInformation build(SummaryInformation summaryInformation, String path) {
        DocInformation information = new DocInformation();
        information.path = path;
        if (summaryInformation == null) {
            return information;
        }
        information.application = summaryInformation.getApplicationName();
        information.author = summaryInformation.getAuthor();
        information.charCount = summaryInformation.getCharCount();
        information.wordCount = summaryInformation.getWordCount();
        information.revNumber = summaryInformation.getRevNumber();
        information.subject = summaryInformation.getSubject();
        information.title = summaryInformation.getTitle();
        Date created = summaryInformation.getCreateDateTime();
        information.createdTime = created == null ? 0L : created.getTime();
        Date saved = summaryInformation.getLastSaveDateTime();
        information.modifiedTime = saved == null ? 0L : saved.getTime();
        return information;
    }
}
