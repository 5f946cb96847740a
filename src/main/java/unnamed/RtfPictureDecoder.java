/*
 * Walks the group's characters once from start to end, tracking brace depth so that only control
 * words and data directly inside the outer group count, while nested groups are skipped. Control
 * words set the kind and size fields, and hex digit pairs and \bin runs fill one byte buffer whose
 * total is capped after every step. After the scan the bytes must have a known kind and readable
 * dimensions. These, with the goal sizes and scale percentages, give the pixel size passed to
 * RtfEmbeddedImage.create.
 */
package unnamed;

import java.io.ByteArrayOutputStream;

import net.telrario.officereader.ui.edit.RtfEmbeddedImage;

// Reads one {\pict ...} group of an RTF source into an embedded image: its kind (png, jpeg, emf, wmf), size and hex or \bin data.
public final class RtfPictureDecoder {
    public final String source;
    public final int start;
    public final int end;

    public RtfPictureDecoder(String source, int start, int end) {
        this.source = source;
        this.start = start;
        this.end = end;
    }

    public RtfEmbeddedImage decode(String imageId, String blockId) throws RtfPictureException {
        // The range must start on an opening brace inside the source; that first character lifts
        // depth to 1, the level at which all data is read.
        if (start < 0 || end > source.length() || start >= end || source.charAt(start) != '{') {
            throw new RtfPictureException("not a group");
        }
        String format = null;
        int picW = 0, picH = 0, goalW = 0, goalH = 0, scaleX = 100, scaleY = 100;
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        int depth = 0;
        // Holds the first hex digit of a byte until its partner arrives; -1 means none is waiting,
        // so whitespace may fall between the two digits.
        int high = -1;
        int i = start;
        while (i < end) {
            char c = source.charAt(i);
            if (c == '{') {
                depth++;
                i++;
            } else if (c == '}') {
                depth--;
                i++;
            } else if (c == '\\') {
                int wordStart = ++i;
                while (i < end && Character.isLetter(source.charAt(i))) i++;
                String word = source.substring(wordStart, i);
                // With no letters after the backslash this is a control symbol, and the one
                // character after it is stepped over.
                if (word.isEmpty()) {
                    i++;
                    continue;
                }
                int paramStart = i;
                if (i < end && source.charAt(i) == '-') i++;
                while (i < end && Character.isDigit(source.charAt(i))) i++;
                int param = 0;
                try {
                    // A sign with no digits, or a number beyond int range, fails here; for example
                    // \picw- hands "-" to parseInt and gives "bad number".
                    param = i > paramStart ? Integer.parseInt(source.substring(paramStart, i)) : 0;
                } catch (NumberFormatException e) {
                    throw new RtfPictureException("bad number");
                }
                // One space ends a control word and belongs to it, so it is consumed before any
                // \bin data starts.
                if (i < end && source.charAt(i) == ' ') i++;
                if (depth != 1) continue;
                switch (word) {
                    case "pngblip": format = "png"; break;
                    case "jpegblip": format = "jpeg"; break;
                    case "emfblip": format = "emf"; break;
                    case "wmetafile": format = "wmf"; break;
                    case "picw": picW = param; break;
                    case "pich": picH = param; break;
                    case "picwgoal": goalW = param; break;
                    case "pichgoal": goalH = param; break;
                    case "picscalex": scaleX = param; break;
                    case "picscaley": scaleY = param; break;
                    case "bin":
                        // The \bin count must fit inside the range; its characters are copied one
                        // per byte, keeping the low eight bits of each char.
                        if (param < 0 || i + param > end) throw new RtfPictureException("bad \\bin");
                        for (int k = 0; k < param; k++) data.write(source.charAt(i + k));
                        i += param;
                        break;
                    default:
                        break;
                }
            } else {
                if (depth == 1) {
                    int digit = RtfEmbeddedImage.hexDigitValue(c);
                    if (digit >= 0) {
                        if (high < 0) {
                            high = digit;
                        } else {
                            data.write(high << 4 | digit);
                            high = -1;
                        }
                    } else if (!Character.isWhitespace(c)) {
                        throw new RtfPictureException("bad picture data");
                    }
                }
                i++;
            }
            // Checked after every token, so a whole \bin run or hex pair is added before the cap
            // can stop the scan.
            if (data.size() > RtfEmbeddedImage.MAX_IMAGE_BYTES) {
                throw new RtfPictureException("picture too large");
            }
        }
        byte[] bytes = data.toByteArray();
        if (format == null || bytes.length == 0) {
            throw new RtfPictureException("unsupported picture");
        }
        int[] size = RtfEmbeddedImage.readImageDimensions(format, bytes);
        if (size == null) {
            throw new RtfPictureException("malformed picture");
        }
        // Goal sizes are twips (15 to a pixel at 96 dpi); picw/pich are pixels only for bitmaps.
        boolean bitmap = "png".equals(format) || "jpeg".equals(format);
        // Example: \picwgoal1440 gives 1440 / 15 = 96, and \picscalex50 halves that to 48 before
        // toPixels; with no goal a PNG with \picw200 uses 200, while a metafile uses the width
        // read from its bytes.
        double width = goalW > 0 ? goalW / 15.0 : bitmap && picW > 0 ? picW : size[0];
        double height = goalH > 0 ? goalH / 15.0 : bitmap && picH > 0 ? picH : size[1];
        RtfEmbeddedImage image = RtfEmbeddedImage.create(imageId, blockId, format, bytes,
                RtfEmbeddedImage.toPixels(width * scaleX / 100.0), RtfEmbeddedImage.toPixels(height * scaleY / 100.0));
        if (image == null) {
            throw new RtfPictureException("picture rejected");
        }
        return image;
    }
}
