/*
 * Records the print attributes, page spec and copy count used for a layout, together with the
 * source file's length and modification time.
 */
package net.telrario.officereader.ui.text.pdf;

import android.print.PrintAttributes;

import java.io.File;

import net.telrario.officereader.ui.text.pdf.TextPdfRenderer.PageSpec;

public final class PrintFingerprint {
    public final PrintAttributes attributes;
    public final PageSpec pageSpec;
    public final long length;
    public final long lastModified;
    public final int copies;

    public PrintFingerprint(PrintAttributes attributes, PageSpec pageSpec,
                            long length, long lastModified, int copies) {
        this.attributes = attributes;
        this.pageSpec = pageSpec;
        this.length = length;
        this.lastModified = lastModified;
        this.copies = copies;
    }

    /**
     * Matches only while the path is still a regular file with the same length and modification
     * time. Any change to either means the earlier layout is out of date.
     */
    public final boolean matches(File file) {
        return file.isFile()
                && file.length() == length && file.lastModified() == lastModified;
    }
}
