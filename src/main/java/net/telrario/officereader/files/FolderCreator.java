/*
 * Creates one subfolder under a parent and reports the outcome as a Result value instead of
 * throwing. The name is validated first, then the parent is canonicalized and its directory
 * status, write access and file key are read without following links. Before mkdir and after a
 * failed mkdir, the parent is checked again against that record and the name's existence is tested
 * again. A parent replaced or a name taken in between therefore yields PARENT_UNAVAILABLE or
 * ALREADY_EXISTS rather than a plain FAILED.
 */
package net.telrario.officereader.files;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;

public final class FolderCreator {

    /**
     * CREATED doubles as validateName's success value, meaning the name passed every check.
     */
    public enum Result {
        CREATED, INVALID_NAME, NAME_TOO_LONG, ALREADY_EXISTS, PARENT_UNAVAILABLE, FAILED
    }

    public static Result create(File parent, String name) {
        Result validation = validateName(name);
        if (validation != Result.CREATED) {
            return validation;
        }
        if (parent == null) {
            return Result.PARENT_UNAVAILABLE;
        }

        final File expectedParent;
        final Object expectedParentKey;
        try {
            // The canonical form resolves links, so every later comparison works on the real
            // directory.
            expectedParent = parent.getCanonicalFile();
            BasicFileAttributes parentAttributes = Files.readAttributes(
                    expectedParent.toPath(), BasicFileAttributes.class,
                    LinkOption.NOFOLLOW_LINKS);
            if (!parentAttributes.isDirectory() || !expectedParent.canWrite()) {
                return Result.PARENT_UNAVAILABLE;
            }
            // fileKey may be null where the file system has none; isExpectedDirectory then skips
            // the key comparison.
            expectedParentKey = parentAttributes.fileKey();
        } catch (IOException | SecurityException | InvalidPathException e) {
            return Result.PARENT_UNAVAILABLE;
        }

        // The folder is made with the trimmed name, so " docs " creates "docs".
        String normalizedName = trimWhitespace(name);
        File folder = new File(expectedParent, normalizedName);
        try {
            if (Files.exists(folder.toPath(), LinkOption.NOFOLLOW_LINKS)) {
                return Result.ALREADY_EXISTS;
            }
            // A name whose canonical form does not sit directly inside the canonical parent is
            // refused.
            if (!expectedParent.equals(folder.getCanonicalFile().getParentFile())) {
                return Result.FAILED;
            }
            // The parent is read again just before mkdir. A parent that changed since the first
            // read is reported as PARENT_UNAVAILABLE.
            if (!isExpectedDirectory(parent, expectedParent, expectedParentKey)) {
                return Result.PARENT_UNAVAILABLE;
            }

            if (Files.exists(folder.toPath(), LinkOption.NOFOLLOW_LINKS)) {
                return Result.ALREADY_EXISTS;
            }
            // mkdir returns false for every kind of failure. The checks below sort that failure
            // into a name taken meanwhile, a changed parent, or a plain failure.
            if (folder.mkdir()) {
                return Result.CREATED;
            }
            if (Files.exists(folder.toPath(), LinkOption.NOFOLLOW_LINKS)) {
                return Result.ALREADY_EXISTS;
            }
            return isExpectedDirectory(parent, expectedParent, expectedParentKey)
                    ? Result.FAILED : Result.PARENT_UNAVAILABLE;
        } catch (IOException | SecurityException | InvalidPathException e) {
            return Result.FAILED;
        }
    }

    public static boolean isExpectedDirectory(File parent, File expectedParent,
            Object expectedParentKey) {
        try {
            // The parent is canonicalized again, so a link that now points elsewhere gives a
            // different path and fails here.
            if (!expectedParent.equals(parent.getCanonicalFile())) {
                return false;
            }
            BasicFileAttributes attributes = Files.readAttributes(
                    expectedParent.toPath(), BasicFileAttributes.class,
                    LinkOption.NOFOLLOW_LINKS);
            return attributes.isDirectory()
                    && expectedParent.canWrite()
                    && (expectedParentKey == null || expectedParentKey.equals(attributes.fileKey()));
        } catch (IOException | SecurityException | InvalidPathException e) {
            return false;
        }
    }

    public static Result validateName(String name) {
        if (name == null) {
            return Result.INVALID_NAME;
        }

        // A valid surrogate pair is skipped as one unit by the i++ below. A lone low surrogate, or
        // a high surrogate with no low one after it, makes the name invalid.
        for (int i = 0; i < name.length(); i++) {
            char current = name.charAt(i);
            if (Character.isISOControl(current)
                    || current == '/'
                    || current == '\\') {
                return Result.INVALID_NAME;
            }
            if (Character.isHighSurrogate(current)) {
                if (i + 1 >= name.length() || !Character.isLowSurrogate(name.charAt(i + 1))) {
                    return Result.INVALID_NAME;
                }
                i++;
            } else if (Character.isLowSurrogate(current)) {
                return Result.INVALID_NAME;
            }
        }

        String normalized = trimWhitespace(name);
        // The dot names are checked after trimming, so " .. " is rejected as well.
        if (normalized.isEmpty() || ".".equals(normalized) || "..".equals(normalized)) {
            return Result.INVALID_NAME;
        }

        int utf8Bytes = 0;
        for (int offset = 0; offset < normalized.length();) {
            int codePoint = normalized.codePointAt(offset);
            // UTF-8 width per code point: "a" adds 1, U+00E9 adds 2, a BMP CJK character adds 3, a
            // supplementary character adds 4. So 85 CJK characters make 255 bytes and pass, while
            // 86 make 258 and return NAME_TOO_LONG.
            utf8Bytes += codePoint <= 0x7f ? 1
                    : codePoint <= 0x7ff ? 2
                    : codePoint <= 0xffff ? 3 : 4;
            // The scan stops as soon as the 255-byte limit is crossed.
            if (utf8Bytes > 255) {
                return Result.NAME_TOO_LONG;
            }
            offset += Character.charCount(codePoint);
        }
        return Result.CREATED;
    }

    /**
     * value must not be null; create and validateName only call this after their null check. A
     * string made only of spaces returns "".
     */
    public static String trimWhitespace(String value) {
        int start = 0;
        int end = value.length();
        while (start < end) {
            int codePoint = value.codePointAt(start);
            // A code point is trimmed when it is Java whitespace or a Unicode space character, so
            // U+00A0, which isWhitespace rejects, is removed too.
            if (!Character.isWhitespace(codePoint) && !Character.isSpaceChar(codePoint)) {
                break;
            }
            start += Character.charCount(codePoint);
        }
        while (end > start) {
            // codePointBefore reads a trailing surrogate pair as one code point, and end moves
            // back by its full char count.
            int codePoint = value.codePointBefore(end);
            if (!Character.isWhitespace(codePoint) && !Character.isSpaceChar(codePoint)) {
                break;
            }
            end -= Character.charCount(codePoint);
        }
        return value.substring(start, end);
    }
}
