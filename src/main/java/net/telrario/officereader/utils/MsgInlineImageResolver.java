/*
 * Turns a parsed mail message into the HTML shown by the viewer, together with the inline images
 * that HTML references. The HTML body is used first, then the alternate HTML body, and plain text
 * only when neither has non-blank content. Only for HTML are the attachments scanned: CSS parts
 * are decoded and keyed by every content id they carry, and images recognised by their leading
 * bytes get a random URL under RESOURCE_ORIGIN, keyed the same way. Both maps go to
 * EmailViewerHtmlUtils.prepareEmlBody. Afterwards, only the images whose URL appears in the
 * finished HTML are kept and returned as inline attachments.
 */
package net.telrario.officereader.utils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.net.URI;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import unnamed.AttachmentEntry;
import unnamed.EncodingDetector;
import unnamed.ErrorReporter2;
import unnamed.MessageContainer;
import unnamed.MimeHeaders;
import unnamed.SummaryInfo;
import unnamed.TaskGuard;

public final class MsgInlineImageResolver {
    /**
     * Base of the per-message resource URLs. The ".invalid" top-level domain is reserved and never
     * resolves in DNS.
     */
    public static final String RESOURCE_ORIGIN = "https://eml.invalid/";

    /**
     * Returns an empty body for a null message. It returns null instead of a PreparedBody when the
     * CSS size limits are exceeded.
     */
    public static PreparedBody prepare(@Nullable MessageContainer source) {
        TaskGuard.ensureActive();
        if (source == null) {
            return new PreparedBody("", Collections.emptyMap(), Collections.emptySet());
        }
        String rawHtml = source.htmlBody;
        boolean sourceHtml = rawHtml != null && !rawHtml.trim().isEmpty();
        if (!sourceHtml) {
            rawHtml = source.alternateHtmlBody;
            sourceHtml = rawHtml != null && !rawHtml.trim().isEmpty();
        }
        // Plain text goes through the same pipeline, but with no attachment maps filled in.
        if (!sourceHtml) rawHtml = source.textBody;

        // Content id to image URL; the insertion order follows the attachment order.
        final LinkedHashMap<String, String> tokensByCid = new LinkedHashMap<>();
        // Content id to decoded style sheet; the type is the imported InlineResource, not the
        // nested class below.
        final LinkedHashMap<String, unnamed.InlineResource> cssSheetsByCid = new LinkedHashMap<>();
        final LinkedHashMap<String, InlineResource> resources = new LinkedHashMap<>();
        // Token to source attachment, used after rendering to report which attachments were shown
        // inline.
        final LinkedHashMap<String, SummaryInfo> tokenAttachments = new LinkedHashMap<>();
        if (sourceHtml) {
            // A new UUID per call keeps URLs from one message distinct from those of any other
            // message.
            final String resourcePrefix = RESOURCE_ORIGIN + UUID.randomUUID() + "/";
            // Per-message budgets: 16 MiB of image bytes and 8 MiB of CSS bytes.
            long imageBytesRemaining = 16777216L;
            long cssTextBytesRemaining = 8388608L;
            for (AttachmentEntry entry : source.attachments) {
                TaskGuard.ensureActive();
                // Entries of any other AttachmentEntry type are never inlined.
                if (!(entry instanceof SummaryInfo)) continue;
                final SummaryInfo attachment = (SummaryInfo) entry;
                final byte[] data = attachment.thumbnailBytes;
                // The content location is kept only without control characters and with no scheme or http(s).
                final String rawCidLocation = attachment.manager;
                final String cidLocation;
                // A location longer than 8192 chars is dropped instead of being parsed.
                if (rawCidLocation == null || rawCidLocation.length() > 8192) {
                    cidLocation = null;
                } else {
                    final String trimmedCidLocation = rawCidLocation.trim();
                    boolean safeCidLocation = true;
                    for (int i = 0; i < trimmedCidLocation.length(); i++) {
                        char c = trimmedCidLocation.charAt(i);
                        if (c < 0x20 || c == 0x7F) {
                            safeCidLocation = false;
                            break;
                        }
                    }
                    boolean webCidLocation = false;
                    if (safeCidLocation) {
                        try {
                            // A relative location has no scheme and is accepted; a location
                            // URI.create cannot parse is rejected.
                            final String scheme = URI.create(trimmedCidLocation).getScheme();
                            webCidLocation = scheme == null
                                    || scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https");
                        } catch (RuntimeException ignored) {
                        }
                    }
                    cidLocation = safeCidLocation && webCidLocation
                            ? trimmedCidLocation : null;
                }
                // The keywords field is read as the MIME type header; the charset parameter is
                // read from the same header below.
                final String type = MimeHeaders.headerValue(attachment.keywords, null);
                if (data != null && "text/css".equalsIgnoreCase(type)) {
                    // A single sheet over 4 MiB, or one that takes total CSS past 8 MiB, aborts
                    // the whole message rather than skipping the sheet.
                    if (data.length > 4194304
                            || data.length > cssTextBytesRemaining) {
                        ErrorReporter2.warn("Email CSS text limit exceeded");
                        return null;
                    }
                    cssTextBytesRemaining -= data.length;
                    final String charset = MimeHeaders.headerValue(attachment.keywords, "charset");
                    final unnamed.InlineResource sheet = new unnamed.InlineResource(
                            EncodingDetector.decode2(charset, "text/css", data), cidLocation);
                    // Each sheet is registered under up to four ids: company, title, author and
                    // the checked location. The first attachment to claim an id keeps it.
                    putCidIfAbsent(cssSheetsByCid, attachment.company, sheet);
                    putCidIfAbsent(cssSheetsByCid, attachment.title, sheet);
                    putCidIfAbsent(cssSheetsByCid, attachment.author, sheet);
                    putCidIfAbsent(cssSheetsByCid, cidLocation, sheet);
                    continue;
                }
                // Image type is taken from the file signature only
                final String mimeType;
                // Fewer than 2 bytes cannot match any signature. This also makes the two-byte BMP
                // test further down safe to index.
                if (data == null || data.length < 2) {
                    mimeType = null;
                } else if (data.length >= 8
                        && (data[0] & 0xFF) == 0x89 && data[1] == 'P' && data[2] == 'N'
                        && data[3] == 'G' && data[4] == '\r' && data[5] == '\n'
                        && data[6] == 0x1A && data[7] == '\n') {
                    mimeType = "image/png";
                } else if (data.length >= 3
                        && (data[0] & 0xFF) == 0xFF && (data[1] & 0xFF) == 0xD8
                        && (data[2] & 0xFF) == 0xFF) {
                    mimeType = "image/jpeg";
                } else if (data.length >= 6 && data[0] == 'G' && data[1] == 'I'
                        && data[2] == 'F' && data[3] == '8'
                        && (data[4] == '7' || data[4] == '9') && data[5] == 'a') {
                    mimeType = "image/gif";
                } else if (data[0] == 'B' && data[1] == 'M') {
                    mimeType = "image/bmp";
                } else if (data.length >= 12 && data[0] == 'R' && data[1] == 'I'
                        && data[2] == 'F' && data[3] == 'F' && data[8] == 'W'
                        && data[9] == 'E' && data[10] == 'B' && data[11] == 'P') {
                    mimeType = "image/webp";
                } else {
                    mimeType = null;
                }
                // Unrecognised data, an image over 8 MiB, or one over the remaining budget is
                // skipped, not fatal.
                if (mimeType == null
                        || data.length > 8388608L
                        || data.length > imageBytesRemaining) continue;
                final String token = new StringBuilder(resourcePrefix)
                        .append(UUID.randomUUID()).toString();
                final int previousCidCount = tokensByCid.size();
                putCidIfAbsent(tokensByCid, attachment.company, token);
                putCidIfAbsent(tokensByCid, attachment.title, token);
                putCidIfAbsent(tokensByCid, attachment.author, token);
                putCidIfAbsent(tokensByCid, cidLocation, token);
                // If every id of this image was already taken by an earlier attachment, it can
                // never be referenced, so it is neither stored nor charged to the budget.
                if (tokensByCid.size() == previousCidCount) continue;
                imageBytesRemaining -= data.length;
                resources.put(token, new InlineResource(mimeType, data));
                tokenAttachments.put(token, attachment);
            }
        }

        final String prepared = EmailViewerHtmlUtils.prepareEmlBody(
                rawHtml == null ? "" : rawHtml, sourceHtml, tokensByCid, null,
                cssSheetsByCid);
        // Plain-text bodies get a further readability pass after preparation.
        final String html = sourceHtml ? prepared
                : EmailViewerHtmlUtils.applyPlainTextReadability(prepared);
        final Map<String, InlineResource> usedResources = new LinkedHashMap<>();
        final Set<SummaryInfo> inlineAttachments = new HashSet<>();
        // A token that prepareEmlBody did not place in the HTML is dropped. Its attachment then
        // stays out of inlineAttachments and can still be listed as an ordinary attachment.
        for (Map.Entry<String, InlineResource> resource : resources.entrySet()) {
            TaskGuard.ensureActive();
            if (html.contains(resource.getKey())) {
                usedResources.put(resource.getKey(), resource.getValue());
                inlineAttachments.add(tokenAttachments.get(resource.getKey()));
            }
        }
        return new PreparedBody(html, Collections.unmodifiableMap(usedResources),
                Collections.unmodifiableSet(inlineAttachments));
    }

    /**
     * The result: the rendered HTML, the image map keyed by full token URL, and the attachments
     * shown inline. When built by prepare, both collections are unmodifiable.
     */
    public static final class PreparedBody {
        @NonNull public final String html;
        @NonNull public final Map<String, InlineResource> resources;
        @NonNull public final Set<SummaryInfo> inlineAttachments;

        public PreparedBody(@NonNull String html,
                            @NonNull Map<String, InlineResource> resources,
                            @NonNull Set<SummaryInfo> inlineAttachments) {
            this.html = html;
            this.resources = resources;
            this.inlineAttachments = inlineAttachments;
        }
    }

    /**
     * An image ready to be served: the MIME type is stored in lower case, and the byte array is
     * stored as passed.
     */
    public static final class InlineResource {
        @NonNull public final String mimeType;
        @NonNull public final byte[] data;

        public InlineResource(@NonNull String mimeType, @NonNull byte[] data) {
            this.mimeType = mimeType.toLowerCase(Locale.ROOT);
            this.data = data;
        }
    }

    /**
     * Normalises a content id and stores it only if it is not already present. For example, "
     * cid:<img1@x> " becomes "img1@x". Null, empty results and ids over 8192 chars are ignored.
     */
    public static <V> void putCidIfAbsent(@NonNull LinkedHashMap<String, V> map,
                                          @Nullable String rawCid,
                                          V value) {
        if (rawCid == null) return;
        String cid = rawCid.trim();
        // The "cid:" prefix is matched case-insensitively, so "CID:" is stripped too.
        if (cid.regionMatches(true, 0, "cid:", 0, 4)) {
            cid = cid.substring(4).trim();
        }
        // Only one matching pair of angle brackets is removed. A lone "<" stays as it is.
        if (cid.length() > 1 && cid.charAt(0) == '<'
                && cid.charAt(cid.length() - 1) == '>') {
            cid = cid.substring(1, cid.length() - 1).trim();
        }
        if (!cid.isEmpty() && cid.length() <= 8192) map.putIfAbsent(cid, value);
    }
}
