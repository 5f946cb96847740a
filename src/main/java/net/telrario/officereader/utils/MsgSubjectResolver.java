/*
 * Picks a display subject for an .msg file. The stored subject property comes first, then the
 * first Subject header line in the raw headers, then the file name. Each text candidate is trimmed
 * and run through repairEncoding. That method re-encodes the string in each of several single-byte
 * or legacy charsets and decodes the bytes as strict UTF-8, keeping whichever result has the
 * lowest mojibakeScore. A candidate is returned only if isReadableText accepts it.
 */
package net.telrario.officereader.utils;

import androidx.annotation.Nullable;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.AppUtils;
import unnamed.MimeHeaders;

public final class MsgSubjectResolver {

    /**
     * Captures the value after "Subject:" together with any folded continuation lines that start
     * with a space or tab. MULTILINE lets "^" match at any header line.
     */
    public static final Pattern subjectPattern = Pattern.compile(
            "^Subject:[ \\t]*(.*(?:\\r?\\n[ \\t]+.*)*)",
            Pattern.MULTILINE | Pattern.CASE_INSENSITIVE);
    /**
     * Tried in this order. With equal scores the earlier charset wins, because only a strictly
     * lower score replaces the current best.
     */
    public static final Charset[] fallbackCharsets = {
            Charset.forName("windows-1252"),
            StandardCharsets.ISO_8859_1,
            Charset.forName("windows-949")
    };

    /**
     * Higher means more likely garbled: U+FFFD or a non-whitespace control char adds 20, "?" adds
     * 3, and each listed accented Latin letter adds 2. Null scores Integer.MAX_VALUE so it never
     * wins a comparison.
     */
    public static int mojibakeScore(@Nullable String value) {
        if (value == null) {
            return Integer.MAX_VALUE;
        }
        int score = 0;
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            // Allow common whitespace control characters (newline, tab, carriage return)
            if (c == '\uFFFD' || (Character.isISOControl(c) && !Character.isWhitespace(c))) {
                score += 20;
            } else if (c == '?') {
                score += 3;
            } else if (c == 'Â' || c == 'Ã' || c == 'Ì' || c == 'Í' || c == 'Î' || c == 'Ï'
                    || c == 'Ð' || c == 'Ñ' || c == 'â' || c == 'ë' || c == 'ì' || c == 'í'
                    || c == 'ï' || c == 'ð') {
                score += 2;
            }
        }
        return score;
    }

    public static boolean hasLetterOrDigit(@Nullable String value) {
        if (value == null || value.isEmpty()) {
            return false;
        }
        for (int i = 0; i < value.length(); i++) {
            if (Character.isLetterOrDigit(value.charAt(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Rejects null, text without any letter or digit, and any U+FFFD or non-whitespace control
     * char. For example, "???? ok" has 4 "?" among 6 non-whitespace chars, and 12 < 6 is false, so
     * it is unreadable.
     */
    public static boolean isReadableText(@Nullable String value) {
        if (!hasLetterOrDigit(value)) {
            return false;
        }

        int replacementCount = 0;
        int nonWhitespaceCount = 0;
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (!Character.isWhitespace(c)) {
                nonWhitespaceCount++;
            }
            if (c == '?') {
                replacementCount++;
            }
            // Allow common whitespace control characters (newline, tab, carriage return)
            if (c == '\uFFFD' || (Character.isISOControl(c) && !Character.isWhitespace(c))) {
                return false;
            }
        }

        // A single "?" or a low share of "?" still counts as readable text.
        return replacementCount <= 1 || replacementCount * 3 < nonWhitespaceCount;
    }

    /**
     * Returns the input unchanged when it is null or scores 0. For example, "Ã©" scores 2; encoded
     * as windows-1252 it gives bytes C3 A9, which decode as UTF-8 to "é", scoring 0, so that is
     * returned.
     */
    public static String repairEncoding(@Nullable String raw) {
        if (raw == null || mojibakeScore(raw) == 0) {
            return raw;
        }

        String best = raw;
        int bestScore = mojibakeScore(raw);
        for (Charset charset : fallbackCharsets) {
            String candidate = null;
            try {
                // REPORT makes any char the charset cannot represent throw, so that charset is
                // skipped instead of producing "?" substitutes.
                ByteBuffer bytes = charset.newEncoder()
                        .onMalformedInput(CodingErrorAction.REPORT)
                        .onUnmappableCharacter(CodingErrorAction.REPORT)
                        .encode(CharBuffer.wrap(raw));
                // Strict decoding rejects byte sequences that are not valid UTF-8, which filters
                // out text that was never mis-decoded UTF-8.
                candidate = StandardCharsets.UTF_8.newDecoder()
                        .onMalformedInput(CodingErrorAction.REPORT)
                        .onUnmappableCharacter(CodingErrorAction.REPORT)
                        .decode(bytes)
                        .toString();
            } catch (CharacterCodingException ignored) {
            }
            if (candidate != null) {
                String trimmedCandidate = candidate.trim();
                if (!trimmedCandidate.isEmpty()) {
                    candidate = trimmedCandidate;
                } else {
                    candidate = null;
                }
                int candidateScore = mojibakeScore(candidate);
                // A candidate must also keep at least one letter or digit, so a result made only
                // of punctuation cannot replace the original.
                if (candidate != null && candidateScore < bestScore
                        && hasLetterOrDigit(candidate)) {
                    best = candidate;
                    bestScore = candidateScore;
                }
            }
        }
        return best;
    }

    /**
     * Returns "" when neither subject is readable and no path is given.
     */
    public static String resolve(@Nullable String propertySubject,
                                 @Nullable String headerContent,
                                 @Nullable String filePath) {
        String trimmedSubject = propertySubject == null ? null : propertySubject.trim();
        if (trimmedSubject != null && trimmedSubject.isEmpty()) {
            trimmedSubject = null;
        }
        trimmedSubject = repairEncoding(trimmedSubject);

        String headerSubject = null;
        if (headerContent != null && !headerContent.isEmpty()) {
            // Only the first 262144 chars are searched, which bounds the regex work on very large
            // header blocks.
            int limit = Math.min(headerContent.length(), 0x40000);
            Matcher matcher = subjectPattern.matcher(headerContent);
            matcher.region(0, limit);
            if (matcher.find()) {
                // The captured value, folds included, is passed to MimeHeaders.decodeHeader before
                // trimming.
                headerSubject = MimeHeaders.decodeHeader(matcher.group(1));
            }
        }
        if (headerSubject != null) {
            headerSubject = headerSubject.trim();
            if (headerSubject.isEmpty()) {
                headerSubject = null;
            }
        }
        headerSubject = repairEncoding(headerSubject);

        // The property subject wins whenever it is readable, even if the header subject is also
        // readable.
        if (isReadableText(trimmedSubject)) {
            return trimmedSubject;
        }

        if (isReadableText(headerSubject)) {
            return headerSubject;
        }

        if (filePath == null || filePath.isEmpty()) {
            return "";
        }

        String fallbackName = new File(filePath).getName();
        // The length test keeps a file named just ".msg" out of this branch. The extension match
        // ignores case.
        if (fallbackName.toLowerCase(Locale.ROOT).endsWith(".msg") && fallbackName.length() > 4) {
            return AppUtils.dropLast(4, 0, fallbackName);
        }
        return fallbackName;
    }
}
