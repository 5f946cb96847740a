/*
 * Decides whether a file opened in the tablet preview can be handed to an editor. It maps the file
 * name to a format, checks existence, readability and size, then parses the file with that
 * format's document store to see whether anything editable is present. inspect returns only the
 * status, while inspectForPreview also collects up to 65536 characters of RTF block text for
 * display. Size and modification time are read before parsing and compared afterwards. Failures
 * from the stores become TOO_LARGE, MISSING or UNSUPPORTED instead of propagating.
 */
package net.telrario.officereader.ui.tablet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.util.Locale;

import net.telrario.officereader.R;
import net.telrario.officereader.services.CodeEditorDocumentStore;
import net.telrario.officereader.services.HtmlEditorDocumentStore;
import net.telrario.officereader.services.IpynbEditorDocumentStore;
import net.telrario.officereader.services.RtfEditorDocumentStore;
import net.telrario.officereader.services.XsvEditorDocumentStore;
import net.telrario.officereader.services.officeedit.OfficeEditorDocumentStore;
import net.telrario.officereader.ui.edit.CodeLanguage;
import net.telrario.officereader.ui.edit.HtmlRichDocument;
import net.telrario.officereader.ui.edit.RtfRichDocument;

import unnamed.FileExtensions;
import unnamed.SpreadsheetEditSupport;

public final class TabletPreviewEditAvailability {

    /**
     * Editor family chosen by formatFor from the file name alone; NONE means no editor applies.
     */
    public enum Format {
        NONE,
        PDF,
        HTML,
        TEXT,
        RTF,
        XSV,
        IPYNB,
        CODE,
        OFFICE
    }

    public enum Status {
        ALLOWED,
        CHECK_IN_EDITOR,
        MISSING,
        UNREADABLE,
        TOO_LARGE,
        UNSUPPORTED;

        /**
         * Returns 0 for the two editable statuses, a shared message for MISSING and UNREADABLE,
         * and otherwise a per-format message. Only PDF, HTML and RTF give TOO_LARGE and
         * UNSUPPORTED different texts; the other formats use one message for both.
         */
        public int messageResource(Format format) {
            if (this == ALLOWED || this == CHECK_IN_EDITOR) {
                return 0;
            }
            if (this == MISSING) {
                return R.string.tablet_md_edit_missing;
            }
            if (this == UNREADABLE) {
                return R.string.tablet_md_edit_unreadable;
            }
            switch (format) {
                case TEXT:
                    return R.string.text_edit_load_error;
                case CODE:
                    return R.string.code_edit_load_error;
                case PDF:
                    return this == UNSUPPORTED
                            ? R.string.pdf_edit_unsupported
                            : R.string.pdf_edit_load_failed;
                case HTML:
                    return this == UNSUPPORTED
                            ? R.string.html_edit_read_only_notice
                            : R.string.html_edit_load_error;
                case RTF:
                    return this == UNSUPPORTED
                            ? R.string.rtf_edit_readonly
                            : R.string.rtf_edit_load_error;
                case OFFICE:
                    return R.string.office_edit_unavailable;
                case XSV:
                    return R.string.xsv_edit_load_error;
                case IPYNB:
                    return R.string.ipynb_edit_load_error;
                default:
                    return R.string.tablet_md_edit_unreadable;
            }
        }
    }

    /**
     * rtfPreviewText stays null unless an RTF preview was requested and produced text, and
     * previewTruncated is true only when that text was cut at the limit.
     */
    public static final class Inspection {
        public final Status status;
        public final String rtfPreviewText;
        public final boolean previewTruncated;

        public Inspection(@NonNull Status status,
                   @Nullable String rtfPreviewText,
                   boolean previewTruncated) {
            this.status = status;
            this.rtfPreviewText = rtfPreviewText;
            this.previewTruncated = previewTruncated;
        }
    }

    @NonNull
    public static Status inspect(@Nullable String filePath) {
        return inspectFile(filePath, false).status;
    }

    @NonNull
    public static Inspection inspectForPreview(@Nullable String filePath) {
        return inspectFile(filePath, true);
    }

    /**
     * Checks run cheapest first: name-based format, interrupt flag, file attributes and size
     * limit, then a full parse by the format's store.
     */
    @NonNull
    public static Inspection inspectFile(@Nullable String filePath, boolean requireRtfPreview) {
        if (filePath == null || filePath.isEmpty()) {
            return inspectionWithStatus(Status.MISSING);
        }

        Format format = formatFor(filePath);
        if (format == Format.NONE) {
            return inspectionWithStatus(Status.UNSUPPORTED);
        }
        if (format == Format.PDF) {
            // PDF is never editable from the tablet preview.
            return inspectionWithStatus(Status.UNSUPPORTED);
        }

        // A pending interrupt is reported as UNREADABLE without touching the file; the flag is
        // only read, not cleared.
        if (Thread.currentThread().isInterrupted()) {
            return inspectionWithStatus(Status.UNREADABLE);
        }
        try {
            File file = new File(filePath);
            Path target = file.toPath();
            // Links are not followed, so a symbolic link or a directory counts as MISSING.
            if (!Files.isRegularFile(target, LinkOption.NOFOLLOW_LINKS)) {
                return inspectionWithStatus(Status.MISSING);
            }
            if (!Files.isReadable(file.toPath())) {
                return inspectionWithStatus(Status.UNREADABLE);
            }
            // Size and modification time are captured here so they can be compared again after
            // parsing.
            long size = Files.size(file.toPath());
            long modifiedMillis = Files.getLastModifiedTime(file.toPath(), LinkOption.NOFOLLOW_LINKS)
                    .toMillis();
            // Example: a 9,000,000-byte HTML file exceeds the 8388608-byte default limit and is
            // TOO_LARGE before any parse.
            if (size > maxSizeFor(format, file.getName())) {
                return inspectionWithStatus(Status.TOO_LARGE);
            }

            boolean editable;
            boolean verifyInEditorBeforeSaving = false;
            String rtfPreviewText = null;
            boolean rtfPreviewTruncated = false;
            switch (format) {
                case HTML: {
                    String fileName = file.getName().toLowerCase(Locale.ROOT);
                    // HTML is editable only if parsing yields at least one block; names ending in
                    // .xhtml set the parser's boolean flag.
                    HtmlRichDocument document = HtmlRichDocument.parse(
                            HtmlEditorDocumentStore.read(file).getSource(),
                            fileName.endsWith(".xhtml"));
                    editable = document.getBlockCount() > 0;
                    break;
                }
                case TEXT:
                case CODE: {
                    // TEXT and CODE are editable whenever the store reads the file without
                    // throwing; the read result is discarded.
                    CodeEditorDocumentStore.read(file);
                    editable = true;
                    break;
                }
                case RTF: {
                    RtfRichDocument document = RtfRichDocument.parse(
                            RtfEditorDocumentStore.read(file).getSource());
                    editable = document.getEditableBlockCount() > 0;
                    if (requireRtfPreview) {
                        StringBuilder previewText = new StringBuilder();
                        for (String blockId : document.getBlockIds()) {
                            String blockText = document.getBlockText(blockId);
                            if (blockText == null || blockText.isEmpty()) {
                                continue;
                            }
                            // The cap is checked before the separator is added, so text already at
                            // exactly 65536 characters with another nonempty block left is marked
                            // truncated.
                            if (previewText.length() == 65536) {
                                rtfPreviewTruncated = true;
                                break;
                            }
                            if (previewText.length() > 0) {
                                previewText.append('\n');
                            }
                            // Copies only what fits under 65536: with 65530 characters held, the
                            // newline makes 65531, only 5 characters of the next block are copied,
                            // and a longer block sets the truncation flag.
                            int copy = Math.min(
                                    65536 - previewText.length(),
                                    blockText.length());
                            previewText.append(blockText, 0, copy);
                            if (copy < blockText.length()) {
                                rtfPreviewTruncated = true;
                                break;
                            }
                        }
                        // A cut can split a surrogate pair; dropping a trailing high surrogate
                        // keeps the text valid UTF-16 at the cost of one character.
                        if (previewText.length() > 0
                                && Character.isHighSurrogate(previewText.charAt(previewText.length() - 1))) {
                            previewText.setLength(previewText.length() - 1);
                        }
                        // An RTF file whose blocks are all empty leaves rtfPreviewText null rather
                        // than an empty string.
                        if (previewText.length() > 0) {
                            rtfPreviewText = previewText.toString();
                        }
                    }
                    break;
                }
                case OFFICE: {
                    // Spreadsheets are judged by SpreadsheetEditSupport and end as CHECK_IN_EDITOR
                    // when editable. Other office files use the "editable" flag of the store's
                    // description, which defaults to false.
                    if (FileExtensions.isSpreadsheet(file.getName())) {
                        editable = SpreadsheetEditSupport.canEdit(file);
                        verifyInEditorBeforeSaving = true;
                    } else {
                        editable = OfficeEditorDocumentStore.read(file).describe()
                                .optBoolean("editable", false);
                    }
                    break;
                }
                case XSV: {
                    XsvEditorDocumentStore.read(file);
                    editable = true;
                    break;
                }
                case IPYNB: {
                    // A notebook is editable if any one cell reports itself editable; the loop
                    // stops at the first such cell.
                    editable = false;
                    for (IpynbEditorDocumentStore.Cell cell : IpynbEditorDocumentStore.read(file).getCells()) {
                        if (cell.isEditable()) {
                            editable = true;
                            break;
                        }
                    }
                    break;
                }
                default:
                    return inspectionWithStatus(Status.UNSUPPORTED);
            }
            // An interrupt during parsing also yields UNREADABLE, so a partly finished result is
            // never reported as editable.
            if (Thread.currentThread().isInterrupted()) {
                return inspectionWithStatus(Status.UNREADABLE);
            }

            // A file that changed while it was being inspected is reported as unreadable.
            Path finalTarget = file.toPath();
            if (!Files.isRegularFile(finalTarget, LinkOption.NOFOLLOW_LINKS)
                    || size != Files.size(file.toPath())
                    || modifiedMillis != Files.getLastModifiedTime(file.toPath(), LinkOption.NOFOLLOW_LINKS)
                    .toMillis()) {
                return inspectionWithStatus(Status.UNREADABLE);
            }

            // Not editable gives UNSUPPORTED; otherwise spreadsheets get CHECK_IN_EDITOR and
            // everything else ALLOWED.
            Status status = !editable
                    ? Status.UNSUPPORTED
                    : verifyInEditorBeforeSaving ? Status.CHECK_IN_EDITOR : Status.ALLOWED;
            return new Inspection(status, rtfPreviewText, rtfPreviewTruncated);
        } catch (HtmlEditorDocumentStore.SizeLimitException
                 | RtfEditorDocumentStore.SizeLimitException
                 | XsvEditorDocumentStore.SizeLimitException
                 | IpynbEditorDocumentStore.SizeLimitException
                 | CodeEditorDocumentStore.SizeLimitException e) {
            // Size limits enforced inside the stores map to TOO_LARGE, the same as the size check
            // done before parsing.
            return inspectionWithStatus(Status.TOO_LARGE);
        } catch (NoSuchFileException e) {
            // A file removed between the checks surfaces as NoSuchFileException and is reported as
            // MISSING.
            return inspectionWithStatus(Status.MISSING);
        } catch (IOException | SecurityException | IllegalArgumentException e) {
            // Any other read, permission or argument failure counts as UNSUPPORTED, not
            // UNREADABLE.
            return inspectionWithStatus(Status.UNSUPPORTED);
        }
    }

    /**
     * Office files use the store's working limit for the string passed in, which inspectFile
     * supplies as the bare file name. Every other format shares a fixed 8388608-byte cap.
     */
    public static long maxSizeFor(Format format, @NonNull String filePath) {
        if (format == Format.OFFICE) {
            return OfficeEditorDocumentStore.maxWorkingBytesForPath(filePath);
        }
        return 8388608L;
    }

    @NonNull
    public static Inspection inspectionWithStatus(@NonNull Status status) {
        return new Inspection(status, null, false);
    }

    /**
     * Matches on the lower-cased file name, and the order of checks settles overlaps. Markdown and
     * HWP names are excluded first, then PDF, office, HTML, RTF, XSV, notebook, plain text and
     * finally code are tried, so a name accepted by several stores gets the earliest format.
     */
    @NonNull
    public static Format formatFor(@Nullable String filePath) {
        if (filePath == null || filePath.isEmpty()) {
            return Format.NONE;
        }
        String name = new File(filePath).getName().toLowerCase(Locale.ROOT);
        // These formats are never edited from the tablet preview.
        if (name.endsWith(".md") || name.endsWith(".markdown")
                || name.endsWith(".hwp") || name.endsWith(".hwpx")) {
            return Format.NONE;
        }
        if (name.endsWith(".pdf")) {
            return Format.PDF;
        }
        if (OfficeEditorDocumentStore.supportsPath(name)) {
            return Format.OFFICE;
        }
        if (name.endsWith(".html") || name.endsWith(".htm") || name.endsWith(".xhtml")) {
            return Format.HTML;
        }
        if (RtfEditorDocumentStore.supportsFileName(name)) {
            return Format.RTF;
        }
        if (XsvEditorDocumentStore.supportsPath(name)) {
            return Format.XSV;
        }
        if (IpynbEditorDocumentStore.supportsPath(name)) {
            return Format.IPYNB;
        }
        if (CodeLanguage.isPlainTextPath(name)) {
            return Format.TEXT;
        }
        if (CodeEditorDocumentStore.supportsFileName(name)) {
            return Format.CODE;
        }
        return Format.NONE;
    }
}
