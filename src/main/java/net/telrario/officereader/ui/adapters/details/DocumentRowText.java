/*
 * Splits a raw document title and metadata line into the pieces a list row shows. These are the
 * name without its extension, a metadata line that starts with the upper-case extension and joins
 * the remaining parts with " · ", a separate progress label, and the character range of one marked
 * metadata part. from parses the raw text into an instance, and selectionMetadata later uses the
 * stored range to cut that part out of a rendered copy of the metadata.
 */
package net.telrario.officereader.ui.adapters.details;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class DocumentRowText {

    /**
     * An extension must be 1 to 10 ASCII letters or digits, so a name like "notes.final draft"
     * keeps its whole text as the title.
     */
    public static final Pattern extensionPattern = Pattern.compile("[A-Za-z0-9]{1,10}");

    /**
     * Matches a whole part made of one to three digits and a percent sign, with optional spaces
     * between them.
     */
    public static final Pattern percentPattern = Pattern.compile("([0-9]{1,3})\\s*%");

    public final CharSequence title;
    public final String metadata;
    /**
     * Length of the extension at the start of metadata, or 0 when no extension was found.
     */
    public final int extensionLength;
    public final String progress;
    /**
     * Parsed progress from 0 to 100, or -1 when there was no valid trailing percent; progress
     * holds the same number followed by "%", or is empty.
     */
    public final int progressPercent;
    public final String fullName;
    /**
     * Half-open range in metadata of the part that came from raw position 1 for non-folders; both
     * ends are -1 when nothing is marked.
     */
    public final int selectionStart;
    public final int selectionEnd;

    public DocumentRowText(CharSequence title, String metadata, int extensionLength,
                           String progress, int progressPercent, String fullName,
                           int selectionStart, int selectionEnd) {
        this.title = title;
        this.metadata = metadata;
        this.extensionLength = extensionLength;
        this.progress = progress;
        this.progressPercent = progressPercent;
        this.fullName = fullName;
        this.selectionStart = selectionStart;
        this.selectionEnd = selectionEnd;
    }

    public static DocumentRowText from(CharSequence sourceTitle, String sourceMetadata, boolean isFolder) {
        if (sourceTitle == null) {
            sourceTitle = "";
        }

        String fullName = sourceTitle.toString();
        int titleLength = fullName.length();
        int extensionStart = titleLength;
        String extension = "";
        if (!isFolder) {
            int separator = fullName.lastIndexOf('.');
            // A dot at index 0, as in ".profile", or a dot as the last character gives no
            // extension.
            if (separator > 0 && separator < fullName.length() - 1) {
                String candidate = fullName.substring(separator + 1);
                if (extensionPattern.matcher(candidate).matches()) {
                    extensionStart = separator;
                    extension = candidate.toUpperCase(Locale.ROOT);
                }
            }
        }

        List<String> parts = new ArrayList<>();
        int size = -1;
        if (sourceMetadata != null) {
            // Splits on " | " or " · "; the -1 limit keeps trailing empty parts, which the loop
            // skips.
            String[] rawParts = sourceMetadata.split(" \\| | \u00B7 ", -1);
            for (int i = 0; i < rawParts.length; i++) {
                String part = rawParts[i].trim();
                if (part.isEmpty()) {
                    continue;
                }
                // Marks raw position 1 by its index in the filtered list; if that raw part is
                // blank, nothing is marked.
                if (!isFolder && i == 1) {
                    size = parts.size();
                }
                parts.add(part);
            }
        }

        // A trailing "NN%" part is taken out as the reading progress.
        int percent = -1;
        if (!parts.isEmpty()) {
            int index = parts.size() - 1;
            Matcher matcher = percentPattern.matcher(parts.get(index));
            if (matcher.matches()) {
                percent = Integer.parseInt(matcher.group(1));
                // A value like "150%" fails this check and stays in the metadata as plain text.
                if (percent <= 100) {
                    parts.remove(index);
                    // If the marked part was the percent itself, the mark is dropped so the range
                    // stays at -1.
                    if (size == index) {
                        size = -1;
                    }
                } else {
                    percent = -1;
                }
            }
        }

        StringBuilder metadata = new StringBuilder(extension);
        int selectionStart = -1;
        int selectionEnd = -1;
        // Example: "Report.docx" with "Today | 2 MB | 45%" yields "DOCX · Today · 2 MB", a range
        // of 15 to 19, and progress "45%".
        for (int i = 0; i < parts.size(); i++) {
            if (metadata.length() > 0) {
                metadata.append(" \u00B7 ");
            }
            if (i == size) {
                selectionStart = metadata.length();
            }
            metadata.append(parts.get(i));
            if (i == size) {
                selectionEnd = metadata.length();
            }
        }

        return new DocumentRowText(
                sourceTitle.subSequence(0, extensionStart),
                metadata.toString(),
                extension.length(),
                percent >= 0 ? percent + "%" : "",
                percent,
                fullName,
                selectionStart,
                selectionEnd
        );
    }

    // Removes the marked part together with one adjoining " · " separator.
    public CharSequence selectionMetadata(CharSequence rendered) {
        // The stored range only fits text of the same length as metadata, so any other input is
        // returned unchanged.
        if (selectionStart < 0 || rendered == null || rendered.length() != metadata.length()) {
            return rendered;
        }
        int start = selectionStart;
        int end = selectionEnd;
        // A later part loses the 3-character separator before it, while a first part loses the one
        // after it. On "DOCX · Today · 2 MB" with range 15 to 19, cutting 12 to 19 leaves "DOCX ·
        // Today".
        if (start >= 3) {
            start -= 3;
        } else if (end < rendered.length()) {
            end += 3;
        }
        return TextUtils.concat(
                rendered.subSequence(0, start),
                rendered.subSequence(end, rendered.length())
        );
    }
}
