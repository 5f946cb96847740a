/*
 * Turns a byte body into text by trying charsets in a fixed order and keeping the first that
 * decodes strictly. The order is a byte order mark, the header charset, a charset declared in HTML
 * or XML markup, UTF-8, then a CharsetDetector guess, and last a lenient windows-1252 decode.
 * decodeStrict returns null rather than inserting replacement characters, so a wrong candidate
 * falls through to the next step. Every charset name passes through charsetForName.
 */
package unnamed;

import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class EncodingDetector {
    public static final Charset FALLBACK_CHARSET = Charset.forName("windows-1252");
    /**
     * Matches charset= with optional spaces and an optional quote, capturing up to 64 name
     * characters, in any letter case.
     */
    public static final Pattern HTML_CHARSET_PATTERN = Pattern.compile("charset\\s*=\\s*[\\\"']?\\s*([a-z0-9._:+-]{1,64})", Pattern.CASE_INSENSITIVE);
    public static final Pattern XML_ENCODING_PATTERN = Pattern.compile("<\\?xml[^>]{0,512}?encoding\\s*=\\s*[\\\"']([a-z0-9._:+-]{1,64})", Pattern.CASE_INSENSITIVE);

    /**
     * contentType must not be null because it is lower-cased unconditionally. headerCharsetName
     * may be null or unknown, which just skips the header step.
     */
    public static String decode2(String headerCharsetName, String contentType, byte[] bytes) {
        if (bytes == null || bytes.length == 0) {
            return "";
        }
        // Byte order marks take precedence over any declared charset
        EncodingResult bom;
        if (bytes.length >= 3 && (bytes[0] & 0xff) == 0xEF && (bytes[1] & 0xff) == 0xBB && (bytes[2] & 0xff) == 0xBF) {
            bom = new EncodingResult(StandardCharsets.UTF_8, 3);
        } else if (bytes.length >= 2 && (bytes[0] & 0xff) == 0xFF && (bytes[1] & 0xff) == 0xFE) {
            bom = new EncodingResult(StandardCharsets.UTF_16LE, 2);
        } else if (bytes.length >= 2 && (bytes[0] & 0xff) == 0xFE && (bytes[1] & 0xff) == 0xFF) {
            bom = new EncodingResult(StandardCharsets.UTF_16BE, 2);
        } else {
            bom = null;
        }
        if (bom != null) {
            // A UTF-16 body with an odd byte count after its mark fails here and falls through to
            // the later steps.
            String decoded = decodeStrict(bytes, bom.bomLength, bytes.length - bom.bomLength, bom.charset);
            if (decoded != null) {
                return decoded;
            }
        }
        Charset headerCharset = charsetForName(headerCharsetName);
        String type = contentType.toLowerCase(Locale.ROOT);
        Charset declaredCharset = null;
        if (type.contains("html") || type.contains("xml")) {
            int previewLength = Math.min(bytes.length, 8192);
            // ISO-8859-1 maps each byte to exactly one char and never fails, so the regexes see
            // the first 8192 bytes unchanged.
            String preview = new String(bytes, 0, previewLength, StandardCharsets.ISO_8859_1);
            String declaredName = null;
            Matcher matcher = HTML_CHARSET_PATTERN.matcher(preview);
            if (matcher.find()) {
                declaredName = matcher.group(1);
            } else {
                matcher = XML_ENCODING_PATTERN.matcher(preview);
                if (matcher.find()) {
                    declaredName = matcher.group(1);
                }
            }
            declaredCharset = charsetForName(declaredName);
        }
        String utf8 = decodeStrict(bytes, 0, bytes.length, StandardCharsets.UTF_8);
        if (headerCharset != null) {
            // UTF-8 bytes C3 A9 sent with header ISO-8859-1 are valid UTF-8 and contain a high
            // byte, so é is returned instead of two Latin-1 characters. Pure ASCII bodies skip
            // this and are decoded with the header charset.
            if (utf8 != null && isAsciiCompatible(headerCharset)) {
                boolean hasHighByte = false;
                for (byte b : bytes) {
                    if ((b & 0x80) != 0) {
                        hasHighByte = true;
                        break;
                    }
                }
                if (hasHighByte) {
                    return utf8;
                }
            }
            String decoded = decodeStrict(bytes, 0, bytes.length, headerCharset);
            if (decoded != null) {
                return decoded;
            }
        }

        if (declaredCharset != null) {
            String decoded = decodeStrict(bytes, 0, bytes.length, declaredCharset);
            if (decoded != null) {
                return decoded;
            }
        }
        if (utf8 != null) {
            return utf8;
        }
        // The detector is fed the whole body and finished before its result is read, then reset. A
        // null result yields no charset and leads to the fallback.
        CharsetDetector detect = new CharsetDetector();
        detect.feed(bytes.length, bytes);
        detect.finish();
        String detectedName = detect.detectedCharset;
        detect.reset();
        Charset detectcharset = charsetForName(detectedName);
        if (detectcharset != null) {
            String decoded = decodeStrict(bytes, 0, bytes.length, detectcharset);
            if (decoded != null) {
                return decoded;
            }
        }
        return new String(bytes, FALLBACK_CHARSET);
    }

    public static String decodeStrict(byte[] bytes, int offset, int length, Charset charset) {
        try {
            var decoder = charset.newDecoder();
            decoder.onMalformedInput(CodingErrorAction.REPORT).onUnmappableCharacter(CodingErrorAction.REPORT);
            return decoder.decode(ByteBuffer.wrap(bytes, offset, length)).toString();
        } catch (CharacterCodingException ignored) {
        }
        return null;
    }

    public static boolean isAsciiCompatible(Charset charset) {
        String name = charset.name();
        // Only US-ASCII, ISO-8859-1 and windows-1252 count; any other charset, UTF-8 included,
        // gives false.
        return name.equalsIgnoreCase(StandardCharsets.US_ASCII.name()) || name.equalsIgnoreCase(StandardCharsets.ISO_8859_1.name()) || name.equalsIgnoreCase(FALLBACK_CHARSET.name());
    }

    public static Charset charsetForName(String name) {
        if (name == null) {
            return null;
        }
        String trimmed = name.trim();
        // Strips one matching pair of surrounding quotes, so "utf-8" in double quotes becomes
        // utf-8. A lone or mismatched quote is left in place.
        if (trimmed.length() > 1 && ((trimmed.charAt(0) == '"' && trimmed.charAt(trimmed.length() - 1) == '"') || (trimmed.charAt(0) == '\'' && trimmed.charAt(trimmed.length() - 1) == '\'')))  {
            trimmed = trimmed.substring(1, trimmed.length() - 1).trim();
        }
        if (trimmed.isEmpty() || trimmed.length() > 64) {
            return null;
        }
        CharsetAlias encoding = (CharsetAlias) CharsetAliases.ALIASES.get(trimmed.toLowerCase(Locale.US));
        String charsetName = encoding != null ? encoding.canonicalName : null;
        try {
            return Charset.forName(charsetName != null ? charsetName : trimmed);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
