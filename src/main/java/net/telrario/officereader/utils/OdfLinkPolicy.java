/*
 * Decides whether a link found in an ODF document may be opened outside the app. Any whitespace,
 * control char, backslash, or "%XX" escape of a control char rejects the link outright. What
 * remains must parse as a URI: http and https links need a host, no user info and a port within
 * 0–65535 or none; mailto and tel links must be opaque with a non-empty part not starting with
 * "?". Every other scheme, and any relative link, is refused.
 */
package net.telrario.officereader.utils;

import androidx.annotation.Nullable;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Locale;

public final class OdfLinkPolicy {

    public static boolean isSafeExternal(@Nullable String rawHref) {
        if (rawHref == null || rawHref.isEmpty()) return false;
        for (int i = 0; i < rawHref.length(); i++) {
            char c = rawHref.charAt(i);
            if (c <= 0x20 || c == 0x7F || c == '\\' || Character.isWhitespace(c)) return false;
            // Reject percent-encoded control characters
            if (c == '%' && i + 2 < rawHref.length()) {
                int high = Character.digit(rawHref.charAt(i + 1), 16);
                int low = Character.digit(rawHref.charAt(i + 2), 16);
                if (high >= 0 && low >= 0) {
                    int decoded = (high << 4) + low;
                    if (decoded < 0x20 || decoded == 0x7F) return false;
                }
            }
        }
        try {
            URI uri = new URI(rawHref);
            String scheme = uri.getScheme();
            if (scheme == null) return false;
            switch (scheme.toLowerCase(Locale.ROOT)) {
                case "http":
                case "https":
                    return !uri.isOpaque()
                            && uri.getHost() != null && !uri.getHost().isEmpty()
                            && uri.getRawUserInfo() == null
                            && uri.getPort() >= -1 && uri.getPort() <= 0xFFFF;
                case "mailto":
                case "tel":
                    // For example, "mailto:?subject=x" is refused because it names no recipient.
                    return uri.isOpaque()
                            && uri.getRawSchemeSpecificPart() != null
                            && !uri.getRawSchemeSpecificPart().isEmpty()
                            && !uri.getRawSchemeSpecificPart().startsWith("?");
                default:
                    return false;
            }
        } catch (URISyntaxException ignored) {
            return false;
        }
    }
}
