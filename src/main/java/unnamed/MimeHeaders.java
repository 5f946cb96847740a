package unnamed;

import java.nio.charset.Charset;
import java.util.Base64;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

// MIME header values: the main value or a parameter of a header such as Content-Type, and
// RFC 2047 encoded words (=?charset?B|Q?text?=) in a header.
public final class MimeHeaders {
    private static final Pattern ENCODED_WORD = Pattern.compile("=\\?([^?]+)\\?([bBqQ])\\?([^?]*)\\?=(\\s+(?==\\?))?");

    private MimeHeaders() {
    }

    /** The value before the first ';' (parameter null, lower-cased) or the named parameter's value, or null. */
    public static String headerValue(String header, String parameter) {
        if (header == null) return null;
        String[] parts = header.split(";");
        if (parameter == null) {
            String main = parts[0].trim().toLowerCase(Locale.ROOT);
            return main.isEmpty() ? null : main;
        }
        for (int i = 1; i < parts.length; i++) {
            int equals = parts[i].indexOf('=');
            if (equals < 0 || !parts[i].substring(0, equals).trim().equalsIgnoreCase(parameter)) continue;
            String value = parts[i].substring(equals + 1).trim();
            if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
                value = value.substring(1, value.length() - 1);
            }
            return value;
        }
        return null;
    }

    /** Decodes the encoded words of a header; a word in an unknown charset or bad encoding stays as written. */
    public static String decodeHeader(String header) {
        if (header == null) return null;
        Matcher matcher = ENCODED_WORD.matcher(header);
        StringBuilder out = new StringBuilder();
        int last = 0;
        while (matcher.find()) {
            out.append(header, last, matcher.start());
            try {
                Charset charset = Charset.forName(matcher.group(1).split("\\*")[0]);
                byte[] bytes = "b".equalsIgnoreCase(matcher.group(2))
                        ? Base64.getMimeDecoder().decode(matcher.group(3))
                        : quotedPrintable(matcher.group(3));
                out.append(new String(bytes, charset));
            } catch (IllegalArgumentException e) {
                out.append(matcher.group(0));
            }
            last = matcher.end();
        }
        return out.append(header.substring(last)).toString();
    }

    private static byte[] quotedPrintable(String text) {
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '_') {
                bytes.write(' ');
            } else if (c == '=' && i + 2 < text.length()) {
                bytes.write(Integer.parseInt(text.substring(i + 1, i + 3), 16));
                i += 2;
            } else {
                bytes.write(c);
            }
        }
        return bytes.toByteArray();
    }
}
