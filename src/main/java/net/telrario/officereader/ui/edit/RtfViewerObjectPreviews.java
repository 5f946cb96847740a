/*
 * Rewrites RTF source so embedded objects carry rendered PNG previews, returned as ISO-8859-1
 * bytes. inspect reads a draft through RtfEditorDocumentStore, and inspectSource checks that the
 * text is Latin-1, parses it with RtfRichDocument and hands the viewer object previews to
 * embedPreviews. For each object, embedPreviews asks a Renderer for PNG bytes and replaces that
 * object's source range with a hex-encoded pict group. Interrupts, read or parse failures and
 * exceeded limits all end in null or an Inspection without bytes.
 */
package net.telrario.officereader.ui.edit;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.function.LongSupplier;

import net.telrario.officereader.services.RtfEditorDocumentStore;

import unnamed.PreviewOptions;
import unnamed.TimeBudget;

public final class RtfViewerObjectPreviews {

    /**
     * Read failures and interrupts become Inspection(null, false), so callers never see an
     * exception.
     */
    public static Inspection inspect(
            File file) {
        if (Thread.currentThread().isInterrupted()) {
            return new Inspection(null, false);
        }
        try {
            String source = RtfEditorDocumentStore.readDraft(file).getSource();
            return inspectSource(source,
                    new PreviewOptions((byte) 14));
        } catch (IOException | SecurityException e) {
            return new Inspection(null, false);
        }
    }

    public static byte[] prepare(File file) {
        return inspect(file).getPreviewBytes();
    }

    /**
     * editableContent only reflects the parse, so previewBytes can be null even when it is true.
     * PreviewOptions serves as the Renderer and TimeBudget as the clock.
     */
    public static Inspection inspectSource(String source,
                                           PreviewOptions previewOptions) {
        if (!isLatin1Text(source)) {
            return new Inspection(null, false);
        }
        RtfRichDocument document;
        try {
            document = RtfRichDocument.parse(source);
        } catch (IllegalArgumentException ignored) {
            return new Inspection(null, false);
        }
        if (Thread.currentThread().isInterrupted()) {
            return new Inspection(null, false);
        }
        boolean editableContent = document.getEditableBlockCount() > 0;
        byte[] previewBytes = embedPreviews(
                source,
                document.getViewerObjectPreviews(),
                previewOptions,
                new TimeBudget((byte) 2));
        if (Thread.currentThread().isInterrupted()) {
            return new Inspection(null, false);
        }
        return new Inspection(previewBytes, editableContent);
    }

    /**
     * Sources without the object control word are rejected before any parse.
     */
    public static byte[] prepare(String source,
                                 Renderer renderer) {
        TimeBudget timeBudget =
                new TimeBudget((byte) 2);
        if (!isLatin1Text(source)
                || renderer == null
                || !source.contains("\\object")) {
            return null;
        }
        List<RtfRichDocument.ViewerObjectPreview> previews;
        try {
            previews = RtfRichDocument
                    .parse(source)
                    .getViewerObjectPreviews();
        } catch (IllegalArgumentException ignored) {
            return null;
        }
        return embedPreviews(
                source, previews, renderer, timeBudget);
    }

    /**
     * Characters must all be 0xFF or below so the final ISO-8859-1 encoding loses nothing; the
     * interrupt flag is polled every 8192 characters.
     */
    public static boolean isLatin1Text(String source) {
        if (source == null
                || source.length() > MAX_RTF_CHARACTERS
                || Thread.currentThread().isInterrupted()) {
            return false;
        }
        for (int i = 0; i < source.length(); i++) {
            if ((i & 8191) == 0
                    && Thread.currentThread().isInterrupted()) {
                return false;
            }
            if (source.charAt(i) > 0xFF) {
                return false;
            }
        }
        return true;
    }

    /**
     * Previews must be sorted and non-overlapping, and a bad range aborts the whole result. A
     * preview that fails to render or breaks a limit is only skipped, leaving its object text
     * unchanged, while the deadline or the 32-preview cap stops the loop but keeps earlier work.
     */
    public static byte[] embedPreviews(String source,
                                       List<RtfRichDocument.ViewerObjectPreview> previews,
                                       Renderer renderer,
                                       LongSupplier clockNanos) {
        if (previews.isEmpty()
                || Thread.currentThread().isInterrupted()) {
            return null;
        }
        long deadlineNanos = clockNanos.getAsLong()
                + PREVIEW_PREPARE_NANOS;
        int binaryBytes = 0;
        long totalPixels = 0;
        int injectedCount = 0;
        int copiedTo = 0;
        int totalLength = source.length();
        StringBuilder combined = null;
        for (RtfRichDocument.ViewerObjectPreview preview
                : previews) {
            if (Thread.currentThread().isInterrupted()) {
                return null;
            }
            if (clockNanos.getAsLong() - deadlineNanos >= 0
                    || injectedCount
                    >= MAX_INJECTED_PREVIEWS) {
                break;
            }
            if (preview.start < copiedTo) {
                return null;
            }
            if (preview.end <= preview.start
                    || preview.end > source.length()) {
                return null;
            }
            byte[] png = renderer.render(preview.image);
            if (Thread.currentThread().isInterrupted()) {
                return null;
            }
            // A result that arrives after the deadline is discarded.
            if (clockNanos.getAsLong() - deadlineNanos >= 0) {
                break;
            }
            // Take the image size from the IHDR chunk of a well-formed PNG
            int[] size = null;
            if (png != null
                    && png.length >= 33
                    && png.length <= MAX_PREVIEW_BYTES
                    && (png[0] & 0xFF) == 0x89
                    && png[1] == 'P'
                    && png[2] == 'N'
                    && png[3] == 'G'
                    && png[4] == '\r'
                    && png[5] == '\n'
                    && png[6] == 0x1A
                    && png[7] == '\n'
                    && readBigEndianUInt32(png, 8) == 13
                    && png[12] == 'I'
                    && png[13] == 'H'
                    && png[14] == 'D'
                    && png[15] == 'R') {
                // Width and height are big-endian at offsets 16 and 20, under the same
                // 2048-per-side and 2,000,000-pixel limits the renderer applies.
                long width = readBigEndianUInt32(png, 16);
                long height = readBigEndianUInt32(png, 20);
                if (width >= 1 && height >= 1
                        && width <= 2048 && height <= 2048
                        && width * height <= 2_000_000) {
                    size = new int[]{(int) width, (int) height};
                }
            }
            if (size == null) {
                continue;
            }
            long pixels = (long) size[0] * size[1];
            // Byte and pixel totals across all previews are capped, and a preview that would
            // exceed them is skipped.
            if (binaryBytes + (long) png.length
                    > MAX_PREPARED_BINARY_BYTES
                    || totalPixels + pixels >
                    MAX_PREPARED_RENDER_PIXELS) {
                continue;
            }
            // picw and pich are pixels; the goal sizes are twips at 15 per pixel, so 100 pixels
            // become 1500.
            String tag = new StringBuilder(
                    "{\\pict\\pngblip\\picw").append(size[0])
                    .append("\\pich").append(size[1])
                    .append("\\picwgoal").append(
                            (preview.image.getWidth() > 0
                                    ? preview.image.getWidth()
                                    : size[0]) * 15)
                    .append("\\pichgoal").append(
                            (preview.image.getHeight() > 0
                                    ? preview.image.getHeight()
                                    : size[1]) * 15)
                    .append(' ').toString();
            // The new length drops the replaced range and adds the tag, two hex digits per PNG
            // byte and a closing brace: 1000 - 50 + 60 + 400 + 1 = 1411.
            long emittedLength = (long) totalLength
                    - (preview.end - preview.start)
                    + (long) tag.length()
                    + ((long) png.length << 1)
                    + 1;
            if (emittedLength > MAX_RTF_CHARACTERS) {
                continue;
            }
            // Created lazily, so a run that injects nothing allocates no copy.
            if (combined == null) {
                combined = new StringBuilder(Math.max(
                        source.length(),
                        (int) emittedLength));
            }
            // Copies the unchanged text between the previous object and this one.
            combined.append(source, copiedTo, preview.start)
                    .append(tag);
            for (int i = 0; i < png.length; i++) {
                if ((i & 8191) == 0
                        && Thread.currentThread().isInterrupted()) {
                    return null;
                }
                int value = png[i] & 0xFF;
                combined.append(HEX_DIGITS[value >>> 4])
                        .append(HEX_DIGITS[value & 0xF]);
            }
            combined.append('}');
            copiedTo = preview.end;
            totalLength = (int) emittedLength;
            binaryBytes += png.length;
            totalPixels += pixels;
            injectedCount++;
        }
        // Null when no preview was injected.
        if (combined == null
                || Thread.currentThread().isInterrupted()) {
            return null;
        }
        combined.append(source, copiedTo, source.length());
        return combined.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    public static long readBigEndianUInt32(byte[] data, int position) {
        // Big-endian, as PNG stores its integers.
        return ((long) (data[position] & 0xFF) << 24)
                | ((long) (data[position + 1] & 0xFF) << 16)
                | ((long) (data[position + 2] & 0xFF) << 8)
                | (data[position + 3] & 0xFFL);
    }

    public static final class Inspection {
        public final byte[] previewBytes;
        public final boolean editableContent;

        public Inspection(byte[] previewBytes,
                          boolean editableContent) {
            this.previewBytes = previewBytes;
            this.editableContent = editableContent;
        }

        public byte[] getPreviewBytes() {
            return previewBytes;
        }

        public boolean hasEditableContent() {
            return editableContent;
        }
    }

    /**
     * Returns PNG bytes for one image, or null to skip it.
     */
    public interface Renderer {
        byte[] render(RtfEmbeddedImage image);
    }

    /**
     * Largest source or output RTF, in characters.
     */
    private static final int MAX_RTF_CHARACTERS = 8388608;
    /**
     * Four seconds in nanoseconds.
     */
    private static final long PREVIEW_PREPARE_NANOS = 4000000000L;
    private static final int MAX_INJECTED_PREVIEWS = 32;
    private static final long MAX_PREPARED_BINARY_BYTES = 8388608L;
    private static final long MAX_PREPARED_RENDER_PIXELS = 8000000L;
    private static final int MAX_PREVIEW_BYTES = 2097152;

    /**
     * Lowercase hex digits used for the picture data.
     */
    public static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();
}
