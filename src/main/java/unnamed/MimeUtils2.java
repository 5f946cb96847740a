/*
 * Helpers for reading MIME messages. collectParts walks a part tree and sorts the leaves into
 * displayable text parts and attachments. getPartText reads a text part's body with a size cap and
 * decodes it using the charset parameter. getHeaderParam extracts a parameter from a header value,
 * including the extended (name*) and continued (name*0, name*1, ...) forms. decodeText and
 * cleanText repair header text by decoding encoded words and then re-decoding single-byte results
 * as UTF-8 or as a detected charset.
 */
package unnamed;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class MimeUtils2 {
    /**
     * Matches a single CR or LF; stripLineBreaks removes every match, so a CRLF loses both
     * characters.
     */
    public static final Pattern LINE_BREAKS = Pattern.compile("\r|\n");

    /**
     * visited is identity-based and shared across the whole walk, so a part reached a second time,
     * through a cycle or a shared reference, throws; so does nesting deeper than 32 levels.
     */
    public static void collectParts(MimePart part, ArrayList textParts, ArrayList attachments, IdentityHashMap visited, int depth) throws MimeDecodeException {
        if (depth > 32 || visited.put(part, Boolean.TRUE) != null) {
            throw new MimeDecodeException("MIME part cycle or depth limit exceeded", null);
        }

        String disposition = getHeaderParam(part.getDisposition(), null);
        boolean inline = TextUtils.isEmpty(disposition) || "inline".equalsIgnoreCase(disposition);
        String mimeType = part.getMimeType().toLowerCase(Locale.ROOT);
        // Any disposition other than a missing one or "inline" sends the whole part to
        // attachments, even a multipart, without descending into it.
        if (!inline) {
            attachments.add(part);
            return;
        }

        if (part.getBody() instanceof MultipartBody) {
            MultipartBody body = (MultipartBody) part.getBody();
            if (mimeType.equals("multipart/alternative")) {
                // A later alternative with text wins, unless it would replace an HTML one with non-HTML
                ArrayList bestText = new ArrayList();
                ArrayList bestAttachments = new ArrayList();
                boolean bestHasHtml = false;

                // Each alternative is collected into fresh lists, so a losing alternative leaves
                // nothing behind in the caller's lists.
                for (int i = 0; i < body.parts.size(); ++i) {
                    ArrayList candidateText = new ArrayList();
                    ArrayList candidateAttachments = new ArrayList();
                    collectParts((BodyPart) body.parts.get(i), candidateText, candidateAttachments, visited, depth + 1);
                    boolean hasText = false;
                    boolean hasHtml = false;

                    for (int j = 0; j < candidateText.size(); ++j) {
                        MimePart candidate = (MimePart) candidateText.get(j);
                        // getPartText may throw MimeDecodeException, which aborts the whole walk
                        // rather than skipping this candidate.
                        String text = getPartText(candidate);
                        if (text != null && !text.trim().isEmpty()) {
                            hasHtml |= candidate.isMimeType("text/html");
                            hasText = true;
                        }
                    }

                    // A candidate with non-blank text replaces the best when no HTML best exists
                    // yet or when it has HTML too. For alternatives [plain, html, plain], plain is
                    // taken, then html, and the last plain is rejected, so the html branch's parts
                    // and attachments win.
                    if (hasText && (!bestHasHtml || hasHtml)) {
                        bestText = candidateText;
                        bestAttachments = candidateAttachments;
                        bestHasHtml = hasHtml;
                    }
                }

                // If no alternative had text, nothing is added, not even that branch's
                // attachments.
                textParts.addAll(bestText);
                attachments.addAll(bestAttachments);
                return;
            }

            // Other multipart types contribute all their children in order.
            for (int i = 0; i < body.parts.size(); ++i) {
                collectParts((BodyPart) body.parts.get(i), textParts, attachments, visited, depth + 1);
            }
            return;
        }

        if (part.getBody() instanceof EmbeddedMessage) {
            // An embedded message is walked as a part in its own right, one level deeper.
            collectParts((EmbeddedMessage) part.getBody(), textParts, attachments, visited, depth + 1);
            return;
        }

        // Inline leaves other than plain text, HTML and images are treated as attachments.
        if (!mimeType.equals("text/plain") && !mimeType.equals("text/html") && !mimeType.startsWith("image/")) {
            attachments.add(part);
            return;
        }

        textParts.add(part);
    }

    public static String decodeText(String value) {
        if (value == null) {
            return null;
        }

        String decoded = EncodedWords.decode(value);
        Charset defaultCharset = CharsetUtils.DEFAULT_CHARSET;
        if (!decoded.isEmpty()) {
            int length = decoded.length();
            byte[] bytes = new byte[length];
            boolean hasHighBytes = false;

            for (int i = 0; i < decoded.length(); ++i) {
                char ch = decoded.charAt(i);
                // A char above U+00FF means the text already holds characters beyond one byte, so
                // it is returned as is.
                if (ch > '\u00ff') {
                    return decoded;
                }

                // Otherwise each char becomes one byte, rebuilding the raw bytes for a second
                // decode.
                bytes[i] = (byte) ch;
                // ASCII-only text needs no re-decoding; only a byte at or above 0x80 triggers the
                // retries below.
                hasHighBytes |= ch >= '\u0080';
            }

            // Text that fits in single bytes may be mis-decoded; retry as UTF-8, then as a detected charset
            if (hasHighBytes) {
                // UTF-8 is tried first; a null result moves on to charset detection.
                String utf8 = CharsetUtils.decode(bytes, 0, length, StandardCharsets.UTF_8);
                if (utf8 != null) {
                    return utf8;
                }

                EncodingDetector detector = new EncodingDetector();
                detector.feed(length, bytes);
                detector.finish();
                String detected = detector.detectedCharset;
                // The detected name is read before reset; a charset that is unknown or excluded
                // leaves the text from EncodedWords.
                detector.reset();
                Charset charset = CharsetUtils.lookup(detected);
                if (charset != null && !CharsetUtils.isExcluded(charset)) {
                    String result = CharsetUtils.decode(bytes, 0, length, charset);
                    if (result != null) {
                        return result;
                    }
                }
            }
        }

        // Reached for empty or ASCII-only input, or when neither retry produced a result.
        return decoded;
    }

    public static String getHeaderParam(String header, String name) {
        if (header == null) {
            return null;
        }

        LinkedHashMap params = MimeUtils.parseMimeParameters(header);
        if (name == null) {
            return (String) params.get("");
        }

        String key = name.toLowerCase(Locale.ROOT);
        // An extended name* value wins when it decodes; a null decode falls through to the
        // continued and plain forms.
        String extended = (String) params.get(key + "*");
        if (extended != null) {
            String decoded = MimeUtils.decodeExtendedValue(extended);
            if (decoded != null) {
                return decoded;
            }
        }

        // Parameter continuations: name*0, name*1, ... (name*N* for encoded segments)
        if (params.containsKey(key + "*0") || params.containsKey(key + "*0*")) {
            // Encoding follows segment 0: when it is name*0*, the joined string is
            // percent-decoded, so plain segments have each % escaped to %25 to survive that
            // decoding unchanged.
            boolean encoded = params.containsKey(key + "*0*");
            StringBuilder builder = new StringBuilder();
            String prefix = Concat.of(key, "*");
            Iterator iterator = params.keySet().iterator();
            int maxIndex = -1;

            while (iterator.hasNext()) {
                String paramKey = (String) iterator.next();
                if (!paramKey.startsWith(prefix)) {
                    continue;
                }

                // Each key's suffix, with any trailing * dropped, must be all digits and at most
                // 1024 to count; anything else gives -1 and is ignored. For keys charset*0,
                // charset*1* and charset*2, maxIndex becomes 2.
                String suffix = paramKey.substring(prefix.length());
                if (suffix.endsWith("*")) {
                    suffix = StringOps.dropLast(1, 0, suffix);
                }

                if (suffix.isEmpty()) {
                    continue;
                }

                int index = 0;
                for (int pos = 0; pos < suffix.length(); ++pos) {
                    char ch = suffix.charAt(pos);
                    if (ch < '0' || ch > '9') {
                        index = -1;
                        break;
                    }

                    index = index * 10 + ch - 48;
                    // Because index is at most 1024 before each step, the multiply-and-add stays
                    // far below int overflow however long the digit run.
                    if (index > 1024) {
                        index = -1;
                        break;
                    }
                }

                if (index > maxIndex) {
                    maxIndex = index;
                }
            }

            // Every segment from 0 to maxIndex must exist; with keys *0 and *2 only, *1 is
            // missing, so the plain parameter is returned instead.
            boolean complete = maxIndex >= 0;
            for (int i = 0; i <= maxIndex; ++i) {
                // For each index the encoded name*i* form takes precedence over name*i.
                String segment = (String) params.get(key + "*" + i + "*");
                boolean segmentEncoded;
                if (segment != null) {
                    segmentEncoded = true;
                } else {
                    segment = (String) params.get(key + "*" + i);
                    segmentEncoded = false;
                }

                if (segment == null) {
                    complete = false;
                    break;
                }

                if (encoded && !segmentEncoded) {
                    segment = segment.replace("%", "%25");
                }

                builder.append(segment);
            }

            if (complete) {
                String joined;
                if (encoded) {
                    joined = MimeUtils.decodeExtendedValue(builder.toString());
                } else {
                    joined = builder.toString();
                }

                if (joined != null) {
                    return joined;
                }
            }
        }

        // The plain parameter under the lower-cased name is the final fallback and may be null.
        return (String) params.get(key);
    }

    public static String getPartText(MimePart part) throws MimeDecodeException {
        try {
            // A missing part or body yields null rather than an exception, and so does a non-text
            // MIME type.
            if (part == null || part.getBody() == null) {
                return null;
            }

            String mimeType = part.getMimeType();
            if (mimeType == null || !isTextType(mimeType)) {
                return null;
            }

            try (InputStream inputStream = part.getBody().getInputStream();
                 ByteArrayOutputStream stream = new ByteArrayOutputStream()) {
                // The body is copied through a LimitedInputStream bounded at 4194304 bytes (4
                // MiB), then decoded with the part's charset parameter and MIME type.
                Streams.copy(new LimitedInputStream(inputStream, 4194304L), stream);
                return CharsetUtils.decodeBody(getHeaderParam(part.getContentType(), "charset"), mimeType, stream.toByteArray());
            }
        } catch (IOException | IllegalArgumentException e) {
            throw new MimeDecodeException("Cannot decode MIME text", e);
        }
    }

    public static boolean isTextType(String mimeType) {
        Locale locale = Locale.ROOT;
        // Comparison lower-cases with the ROOT locale, so a type such as "Text/HTML" counts as
        // text.
        return mimeType.toLowerCase(locale).startsWith("text/".toLowerCase(locale)) && mimeType.toLowerCase(locale).endsWith("".toLowerCase(locale));
    }

    public static String stripLineBreaks(String value) {
        String result = value;
        if (value != null) {
            Matcher matcher = LINE_BREAKS.matcher(value);
            // find first avoids building a new string when there is no line break.
            if (matcher.find()) {
                matcher.reset();
                result = matcher.replaceAll("");
            }
        }

        return result;
    }

    public static String cleanText(String value) {
        // Line breaks are removed before decoding, so a value split across lines is joined before
        // its encoded words are decoded.
        return decodeText(stripLineBreaks(value));
    }
}
