/*
 * Reads an RFC 822 / MIME e-mail file (.eml) into an EmlParsingModel: decoded headers, the HTML
 * body (or the plain text body as escaped <pre>), attachments and inline parts written to a work
 * folder under the cache directory. Inline parts with a Content-ID are served to the viewer under
 * the message's own https://eml.invalid/ origin.
 */
package unnamed;

import android.text.TextUtils;
import android.util.Base64;

import com.ralderen.emlparser.EmlParsingModel;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class EmlParser {
    /**
     * Files longer than 32 MiB, which is 33,554,432 bytes, are rejected before any byte is read.
     */
    public static final long MAX_MESSAGE_BYTES = 32L * 1024 * 1024;
    /**
     * Together with MAX_PARTS, this limit makes walk skip further entities quietly instead of
     * failing. An entity nested deeper than 16 levels is ignored.
     */
    public static final int MAX_DEPTH = 16;
    /**
     * This counts every entity visited anywhere in the message, multipart containers included.
     */
    public static final int MAX_PARTS = 500;
    /**
     * Group 1 is the charset, group 2 is B or Q, and group 3 is the encoded text. For example,
     * =?UTF-8?Q?Caf=C3=A9?= decodes to "Café".
     */
    private static final Pattern ENCODED_WORD = Pattern.compile("=\\?([^?]+)\\?([bBqQ])\\?([^?]*)\\?=");

    /** One MIME entity: its headers (lower-case names, unfolded) and raw body bytes. */
    private static final class Part {
        final LinkedHashMap<String, String> headers = new LinkedHashMap<>();
        /**
         * The body bytes are still in their transfer encoding, and decodeBody undoes it.
         */
        byte[] body;
    }

    /** Parse state: the model being filled, the work folder and counters. */
    private static final class State {
        final EmlParsingModel model;
        final File workDir;
        /**
         * The first HTML body found wins.
         */
        String html;
        /**
         * The first plain-text body found wins, and it is used only when no HTML body exists.
         */
        String plain;
        /**
         * This is the running entity count checked against MAX_PARTS. Its current value also names
         * the folder of each file that writeFile writes.
         */
        int parts;
        /**
         * Numbers the inline resource URLs, starting at 1.
         */
        int resources;

        State(EmlParsingModel model, File workDir) {
            this.model = model;
            this.workDir = workDir;
        }
    }

    /**
     * The work folder is created before parsing starts. When parsing fails the folder is deleted;
     * when it succeeds, the folder goes to the caller inside ParsedEml.
     */
    public static ParsedEml parse(File file, File cacheDir) throws IOException {
        // Directories and other non-regular paths are rejected as well.
        if (!file.isFile() || file.length() > MAX_MESSAGE_BYTES) {
            throw new IOException("Message missing or too large");
        }
        byte[] data = Files.readAllBytes(file.toPath());
        // A random name gives each parse its own folder, so two messages never share files.
        File workDir = new File(cacheDir, "eml-" + UUID.randomUUID());
        if (!workDir.mkdirs()) {
            throw new IOException("Cannot create work folder");
        }
        EmlParsingModel model = new EmlParsingModel();
        model.filePath = file.getAbsolutePath();
        model.attachments = new ArrayList<>();
        // Because the URL prefix ends in the folder name, resource URLs from different messages
        // differ.
        model.resourceBaseUrl = "https://eml.invalid/" + workDir.getName() + "/";
        State state = new State(model, workDir);
        try {
            Part root = readPart(data, 0, data.length);
            model.subject = decodeWords(root.headers.get("subject"));
            model.from = addressList(root.headers.get("from"));
            model.to = addressList(root.headers.get("to"));
            model.cc = addressList(root.headers.get("cc"));
            model.bcc = addressList(root.headers.get("bcc"));
            // The date stays null when no pattern in parseDate matches.
            model.date = parseDate(root.headers.get("date"));
            String base = root.headers.get("content-base");
            if (base == null) base = root.headers.get("content-location");
            model.contentBaseLocation = base == null ? null : base.trim();
            walk(root, state, 0);
        } catch (IOException | RuntimeException e) {
            deleteTree(workDir);
            throw e instanceof IOException ? (IOException) e : new IOException(e);
        }
        if (state.html != null) {
            model.htmlBody = true;
            model.body = state.html;
        } else {
            model.htmlBody = false;
            // A plain-text body stays text: the viewer escapes it and sets it in a <pre> itself.
            model.body = state.plain == null ? "" : state.plain;
        }
        return new ParsedEml(model, workDir);
    }

    /** Splits headers from body at the first empty line and unfolds the headers. */
    private static Part readPart(byte[] data, int start, int end) {
        // If the headers never end with an empty line, bodyStart stays at end and the body is
        // empty. For example, "Subject: x\r\n\r\nHi" gives subject=x and the body "Hi".
        Part part = new Part();
        int bodyStart = end;
        int lineStart = start;
        String current = null;
        while (lineStart < end) {
            int lineEnd = lineStart;
            while (lineEnd < end && data[lineEnd] != '\n') lineEnd++;
            // A trailing CR is dropped, so CRLF and bare LF line ends behave the same.
            int contentEnd = lineEnd > lineStart && data[lineEnd - 1] == '\r' ? lineEnd - 1 : lineEnd;
            // The first empty line ends the headers, and the body starts after its line break.
            if (contentEnd == lineStart) {
                bodyStart = Math.min(end, lineEnd + 1);
                break;
            }
            // ISO-8859-1 maps each byte to one char, so raw 8-bit header bytes never make decoding
            // fail.
            String line = new String(data, lineStart, contentEnd - lineStart, StandardCharsets.ISO_8859_1);
            if ((line.charAt(0) == ' ' || line.charAt(0) == '\t') && current != null) {
                // A folded continuation line is trimmed and joined to the header it continues with
                // one space.
                part.headers.put(current, part.headers.get(current) + " " + line.trim());
            } else {
                int colon = line.indexOf(':');
                // Lines without a colon, or with a colon in the first position, are ignored.
                if (colon > 0) {
                    current = line.substring(0, colon).trim().toLowerCase(Locale.ROOT);
                    // The first occurrence of a header wins.
                    if (!part.headers.containsKey(current)) {
                        part.headers.put(current, line.substring(colon + 1).trim());
                    } else {
                        // Setting current to null stops continuation lines of a repeated header
                        // from being added to the first occurrence.
                        current = null;
                    }
                }
            }
            lineStart = lineEnd + 1;
        }
        int from = Math.min(bodyStart, end);
        part.body = new byte[end - from];
        System.arraycopy(data, from, part.body, 0, end - from);
        return part;
    }

    private static void walk(Part part, State state, int depth) throws IOException {
        // The depth test comes first, so entities that are too deep are not counted. Every other
        // entity counts, even when it is then dropped.
        if (depth > MAX_DEPTH || ++state.parts > MAX_PARTS) return;
        // A part without a Content-Type is treated as text/plain.
        String contentType = part.headers.getOrDefault("content-type", "text/plain");
        String mime = mimeType(contentType);
        if (mime.startsWith("multipart/")) {
            String boundary = parameter(contentType, "boundary");
            // A multipart without a boundary is dropped together with all its children.
            if (boundary == null || boundary.isEmpty()) return;
            for (byte[] child : splitMultipart(part.body, boundary)) {
                walk(readPart(child, 0, child.length), state, depth + 1);
            }
            return;
        }
        // An embedded message that is not an attachment is walked in place, so its bodies and
        // files join those of the outer message. As an attachment, it is saved as a file.
        if ("message/rfc822".equals(mime) && !isAttachment(part)) {
            byte[] message = decodeBody(part);
            walk(readPart(message, 0, message.length), state, depth + 1);
            return;
        }
        byte[] content = decodeBody(part);
        String disposition = part.headers.getOrDefault("content-disposition", "");
        // A filename in Content-Disposition is preferred over a name parameter in Content-Type.
        String filename = decodeWords(parameter(disposition, "filename"));
        if (filename == null) filename = decodeWords(parameter(contentType, "name"));
        boolean attachment = isAttachment(part);
        // Text parts marked as attachments skip this branch and are saved as files.
        if (!attachment && ("text/html".equals(mime) || "text/plain".equals(mime))) {
            // An unknown or missing charset falls back to UTF-8.
            String text = new String(content, charset(parameter(contentType, "charset")));
            if ("text/html".equals(mime)) {
                if (state.html == null) state.html = text;
            } else if (state.plain == null) {
                state.plain = text;
            }
            return;
        }
        String contentId = part.headers.get("content-id");
        if (!attachment && contentId != null) {
            String cid = contentId.trim();
            // The angle brackets are removed, so "<img1@x>" becomes the key "img1@x".
            if (cid.startsWith("<") && cid.endsWith(">")) cid = cid.substring(1, cid.length() - 1);
            File target = writeFile(state, filename == null ? "inline" : filename, content);
            // The counter keeps URLs unique even for equal names. For example, the first resource
            // named logo.png gets the base URL followed by "res/1/logo.png".
            String url = state.model.resourceBaseUrl + "res/" + (++state.resources) + "/" + safeName(target.getName());
            state.model.resourceFiles.put(url, target.getAbsolutePath());
            state.model.resourceTypes.put(url, mime);
            state.model.inlineImages.put(cid, url);
            return;
        }
        // An empty part with no name is not saved.
        if (content.length == 0 && filename == null) return;
        File target = writeFile(state, filename == null ? "attachment" : filename, content);
        state.model.attachments.add(target.getAbsolutePath());
        // The display name is the decoded filename before safeName is applied, or the file's own
        // name when the part has none.
        state.model.attachmentNames.put(target.getAbsolutePath(), filename == null ? target.getName() : filename);
    }

    private static boolean isAttachment(Part part) {
        String disposition = part.headers.get("content-disposition");
        // mimeType strips the parameters, so "attachment; filename=a.pdf" becomes "attachment"
        // before the prefix test.
        return disposition != null && mimeType(disposition).startsWith("attachment");
    }

    private static ArrayList<byte[]> splitMultipart(byte[] body, String boundary) {
        ArrayList<byte[]> parts = new ArrayList<>();
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = -1;
        int i = 0;
        while (i < body.length) {
            // A delimiter counts only at the start of a line.
            boolean lineStart = i == 0 || body[i - 1] == '\n';
            if (lineStart && matches(body, i, delimiter)) {
                int end = i;
                // The line break before the delimiter belongs to the delimiter.
                if (end > 0 && body[end - 1] == '\n') end--;
                if (end > 0 && body[end - 1] == '\r') end--;
                // start is still -1 at the first delimiter, so the preamble before it is
                // discarded.
                if (start >= 0 && end >= start) {
                    byte[] part = new byte[end - start];
                    System.arraycopy(body, start, part, 0, part.length);
                    parts.add(part);
                }
                int after = i + delimiter.length;
                // The closing form "--boundary--" ends the split, and any epilogue after it is
                // ignored.
                if (after + 1 < body.length && body[after] == '-' && body[after + 1] == '-') {
                    return parts;
                }
                while (after < body.length && body[after] != '\n') after++;
                start = after + 1;
                i = start;
                continue;
            }
            i++;
        }
        return parts;
    }

    private static boolean matches(byte[] data, int offset, byte[] pattern) {
        if (offset + pattern.length > data.length) return false;
        for (int k = 0; k < pattern.length; k++) {
            if (data[offset + k] != pattern[k]) return false;
        }
        return true;
    }

    private static byte[] decodeBody(Part part) {
        String encoding = part.headers.getOrDefault("content-transfer-encoding", "7bit").trim().toLowerCase(Locale.ROOT);
        if ("base64".equals(encoding)) {
            // Line breaks and any other characters outside the Base64 alphabet are removed first.
            // Malformed data gives an empty body instead of an error.
            String text = new String(part.body, StandardCharsets.ISO_8859_1).replaceAll("[^A-Za-z0-9+/=]", "");
            try {
                return Base64.decode(text, Base64.DEFAULT);
            } catch (IllegalArgumentException e) {
                return new byte[0];
            }
        }
        if ("quoted-printable".equals(encoding)) {
            return decodeQuotedPrintable(part.body, false);
        }
        // 7bit, 8bit, binary and any unknown encoding are returned unchanged.
        return part.body;
    }

    /**
     * Soft line breaks "=\n" and "=\r\n" disappear, "=XX" hex pairs become single bytes, and any
     * other '=' stays as it is. With underscoreIsSpace set, as for Q encoded words, '_' becomes a
     * space.
     */
    private static byte[] decodeQuotedPrintable(byte[] in, boolean underscoreIsSpace) {
        ByteArrayOutputStream out = new ByteArrayOutputStream(in.length);
        for (int i = 0; i < in.length; i++) {
            byte b = in[i];
            if (b == '=' && i + 1 < in.length) {
                if (in[i + 1] == '\n') {
                    i++;
                    continue;
                }
                if (in[i + 1] == '\r' && i + 2 < in.length && in[i + 2] == '\n') {
                    i += 2;
                    continue;
                }
                if (i + 2 < in.length) {
                    int hi = Character.digit(in[i + 1], 16);
                    int lo = Character.digit(in[i + 2], 16);
                    if (hi >= 0 && lo >= 0) {
                        // For example, "=C3" gives hi 12 and lo 3, which is the byte 0xC3.
                        out.write(hi << 4 | lo);
                        i += 2;
                        continue;
                    }
                }
            }
            out.write(underscoreIsSpace && b == '_' ? ' ' : b);
        }
        return out.toByteArray();
    }

    /** Decodes RFC 2047 encoded words; whitespace between two encoded words is dropped. */
    public static String decodeWords(String value) {
        if (value == null) return null;
        StringBuilder sb = new StringBuilder();
        Matcher matcher = ENCODED_WORD.matcher(value);
        int last = 0;
        boolean previousEncoded = false;
        while (matcher.find()) {
            String between = value.substring(last, matcher.start());
            // Whitespace between two encoded words is dropped, so "=?UTF-8?B?SGk=?=
            // =?UTF-8?B?IQ==?=" decodes to "Hi!".
            if (!(previousEncoded && between.trim().isEmpty())) sb.append(between);
            byte[] bytes;
            String text = matcher.group(3);
            if ("b".equalsIgnoreCase(matcher.group(2))) {
                try {
                    bytes = Base64.decode(text, Base64.DEFAULT);
                } catch (IllegalArgumentException e) {
                    // Text that is not valid Base64 is kept as literal text.
                    bytes = text.getBytes(StandardCharsets.ISO_8859_1);
                }
            } else {
                bytes = decodeQuotedPrintable(text.getBytes(StandardCharsets.ISO_8859_1), true);
            }
            String charsetName = matcher.group(1);
            int star = charsetName.indexOf('*');
            // An RFC 2231 language suffix is removed, so "UTF-8*en" becomes "UTF-8".
            if (star >= 0) charsetName = charsetName.substring(0, star);
            sb.append(new String(bytes, charset(charsetName)));
            last = matcher.end();
            previousEncoded = true;
        }
        sb.append(value.substring(last));
        return sb.toString().trim();
    }

    /**
     * Splits the header on commas that are outside quotes and angle brackets, then removes the
     * quote marks. The result is the list's toString, so "\"Team, A\" <a>, b" gives "[Team, A <a>,
     * b]".
     */
    private static String addressList(String value) {
        if (value == null) return null;
        String decoded = decodeWords(value);
        ArrayList<String> addresses = new ArrayList<>();
        StringBuilder current = new StringBuilder();
        boolean quoted = false;
        int angle = 0;
        for (int i = 0; i < decoded.length(); i++) {
            char c = decoded.charAt(i);
            if (c == '"') quoted = !quoted;
            else if (c == '<') angle++;
            else if (c == '>') angle = Math.max(0, angle - 1);
            if (c == ',' && !quoted && angle == 0) {
                if (current.toString().trim().length() > 0) addresses.add(current.toString().trim().replace("\"", ""));
                current.setLength(0);
            } else {
                current.append(c);
            }
        }
        if (current.toString().trim().length() > 0) addresses.add(current.toString().trim().replace("\"", ""));
        return addresses.toString();
    }

    private static Date parseDate(String value) {
        if (value == null) return null;
        // A trailing comment such as "(UTC)" is removed before parsing.
        String text = value.replaceAll("\\s*\\([^)]*\\)\\s*$", "").trim();
        // The patterns are tried in order, with and without the weekday and with and without
        // seconds, and Locale.US keeps month and day names in English.
        String[] patterns = {"EEE, d MMM yyyy HH:mm:ss Z", "d MMM yyyy HH:mm:ss Z", "EEE, d MMM yyyy HH:mm Z", "d MMM yyyy HH:mm Z"};
        for (String pattern : patterns) {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
            // Parsing with a ParsePosition returns null instead of throwing, and any text after a
            // match is ignored.
            Date date = format.parse(text, new ParsePosition(0));
            if (date != null) return date;
        }
        return null;
    }

    private static String mimeType(String header) {
        int semicolon = header.indexOf(';');
        return (semicolon < 0 ? header : header.substring(0, semicolon)).trim().toLowerCase(Locale.ROOT);
    }

    /** A parameter of a structured header (name=value or name="value"; name*= values are taken as they are). */
    private static String parameter(String header, String name) {
        if (header == null) return null;
        // The search is case-insensitive and the name must follow a ';', so asking for "name" does
        // not match inside "filename". Only the first match is used.
        Matcher matcher = Pattern.compile("(?i);\\s*" + Pattern.quote(name) + "\\*?\\s*=\\s*(\"([^\"]*)\"|[^;\\s]*)").matcher(header);
        if (!matcher.find()) return null;
        // Group 2 is the text inside the quotes, and group 1 is the value when there are no
        // quotes.
        String value = matcher.group(2) != null ? matcher.group(2) : matcher.group(1);
        // RFC 2231 form: charset'language'percent-encoded.
        int quote = value.indexOf("''");
        // For example, filename*=UTF-8''na%C3%AFve.txt gives "naïve.txt". '+' is turned into %2B
        // so URLDecoder keeps it literal, and a decoding error keeps the raw value.
        if (quote > 0 && matcher.group(0).contains("*")) {
            try {
                return java.net.URLDecoder.decode(value.substring(quote + 2).replace("+", "%2B"), value.substring(0, quote));
            } catch (Exception ignored) {
            }
        }
        return value;
    }

    private static Charset charset(String name) {
        if (name != null) {
            Charset charset = EncodingDetector.charsetForName(name);
            if (charset != null) return charset;
        }
        return StandardCharsets.UTF_8;
    }

    private static String safeName(String name) {
        // Path separators, reserved characters and control characters become '_', so "a/b:c.txt"
        // becomes "a_b_c.txt".
        String cleaned = name.replaceAll("[\\\\/:*?\"<>|\\p{Cntrl}]", "_").trim();
        if (cleaned.isEmpty() || cleaned.equals(".") || cleaned.equals("..")) cleaned = "file";
        // Longer names keep only their last 120 characters, so the extension survives.
        return cleaned.length() > 120 ? cleaned.substring(cleaned.length() - 120) : cleaned;
    }

    /** Writes a part to its own numbered folder, so equal file names never collide. */
    private static File writeFile(State state, String name, byte[] content) throws IOException {
        // The folder is named after the current entity count, which differs for each entity, so
        // two parts named the same land in separate folders.
        File dir = new File(state.workDir, String.valueOf(state.parts));
        if (!dir.isDirectory() && !dir.mkdirs()) throw new IOException("Cannot create part folder");
        File target = new File(dir, safeName(name));
        try (FileOutputStream out = new FileOutputStream(target)) {
            out.write(content);
        }
        return target;
    }

    /**
     * Deletes depth-first, children before their folder. listFiles is null for a plain file, and
     * failed deletes are ignored.
     */
    public static void deleteTree(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) deleteTree(child);
        }
        file.delete();
    }
}
