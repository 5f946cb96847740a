package net.telrario.officereader.services.officeedit;

import android.graphics.BitmapFactory;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Supplier;

import net.telrario.office.thirdpart.achartengine.chart.AbstractChart;
import net.telrario.office.util.DocumentReadLimitException;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ImageSize;

/**
 * Pictures of the office editors. Every raster part of a package is served under the SHA-256 of its bytes
 * ("/media/<hash>"); gradients and cached charts are drawn on demand by OfficeEditorImagePreview.
 */
public final class OfficeEditorImageSupport {
    /** The theme colour slots in theme order. */
    public static final List<String> THEME_COLOR_NAMES = Collections.unmodifiableList(Arrays.asList(
            "dk1", "lt1", "dk2", "lt2", "accent1", "accent2", "accent3", "accent4", "accent5", "accent6",
            "hlink", "folHlink"));
    /** The virtual canvas a cached chart is drawn on. */
    private static final int CHART_WIDTH = 960, CHART_HEIGHT = 560;
    private static final Pattern RELATIONSHIP = Pattern.compile("<(?:\\w+:)?Relationship\\b([^>]*)>");

    private OfficeEditorImageSupport() {
    }

    /** One picture: raster bytes with their size, a gradient fill, or a chart drawn from its cached values. */
    public static final class Media {
        private final byte[] data;
        private final int width, height;
        private final OfficeEditorGradientPaint gradient;
        private final OfficeEditorCachedChart chart;
        private final Object chartSource;

        public Media(byte[] data, int width, int height) {
            this.data = data;
            this.width = width;
            this.height = height;
            this.gradient = null;
            this.chart = null;
            this.chartSource = null;
        }

        public Media(OfficeEditorGradientPaint gradient) {
            this.data = null;
            this.width = gradient.pixelWidth();
            this.height = gradient.pixelHeight();
            this.gradient = gradient;
            this.chart = null;
            this.chartSource = null;
        }

        public Media(OfficeEditorCachedChart chart, Object chartSource) {
            this.data = null;
            this.width = CHART_WIDTH;
            this.height = CHART_HEIGHT;
            this.gradient = null;
            this.chart = chart;
            this.chartSource = chartSource;
        }

        public int width() { return width; }

        public int height() { return height; }

        public OfficeEditorGradientPaint gradientPaint() { return gradient; }

        public OfficeEditorCachedChart cachedChart() { return chart; }

        public Object chartSource() { return chartSource; }

        /** The engine's chart renderer; the editors draw cached charts themselves, so there is none. */
        public AbstractChart newNativeChartRenderer() { return null; }

        public boolean requiresNativeChartRenderer() { return false; }

        public float chartZoom() { return 1f; }

        public InputStream openStream() throws IOException {
            if (data == null) throw new IOException("Not a raster picture");
            return new ByteArrayInputStream(data);
        }
    }

    /** The raster pictures among the parts, keyed by the SHA-256 of their bytes. */
    public static Map<String, Media> mediaIndex(Map<String, byte[]> parts) {
        LinkedHashMap<String, Media> index = new LinkedHashMap<>();
        for (byte[] bytes : parts.values()) {
            if (bytes == null) continue;
            Media media = raster(bytes);
            if (media != null) index.putIfAbsent(hash(bytes), media);
        }
        return index;
    }

    /**
     * The picture that relationship relationshipId of sourcePart points at, as {id, src, width, height}; null when
     * the relationship is missing or external, or the target is no readable raster picture.
     */
    public static JSONObject resolve(Map<String, byte[]> parts, String sourcePart, String relationshipId, String imageId)
            throws JSONException {
        if (relationshipId == null || relationshipId.isEmpty()) return null;
        String target = relationshipTarget(parts, sourcePart, relationshipId);
        byte[] bytes = target == null ? null : parts.get(target);
        Media media = bytes == null ? null : raster(bytes);
        if (media == null) return null;
        return new JSONObject().put("id", imageId).put("src", "/media/" + hash(bytes))
                .put("width", media.width()).put("height", media.height());
    }

    /** The package part a relationship of sourcePart targets, or null (missing, external or unreadable). */
    public static String relationshipTarget(Map<String, byte[]> parts, String sourcePart, String relationshipId) {
        int slash = sourcePart.lastIndexOf('/');
        String folder = slash < 0 ? "" : sourcePart.substring(0, slash + 1);
        byte[] rels = parts.get(folder + "_rels/" + sourcePart.substring(slash + 1) + ".rels");
        if (rels == null) return null;
        Matcher matcher = RELATIONSHIP.matcher(new String(rels, StandardCharsets.UTF_8));
        while (matcher.find()) {
            String attributes = matcher.group(1);
            if (!relationshipId.equals(attribute(attributes, "Id"))) continue;
            if ("External".equals(attribute(attributes, "TargetMode"))) return null;
            String target = attribute(attributes, "Target");
            if (target == null) return null;
            return normalize(target.startsWith("/") ? target.substring(1) : folder + target);
        }
        return null;
    }

    private static String attribute(String attributes, String name) {
        Matcher m = Pattern.compile("\\b" + name + "\\s*=\\s*(\"([^\"]*)\"|'([^']*)')").matcher(attributes);
        if (!m.find()) return null;
        String value = m.group(2) != null ? m.group(2) : m.group(3);
        return value.replace("&amp;", "&").replace("&quot;", "\"").replace("&apos;", "'").replace("&lt;", "<").replace("&gt;", ">");
    }

    // Resolves "." and ".." segments: "word/../media/a.png" becomes "media/a.png".
    private static String normalize(String path) {
        java.util.ArrayDeque<String> segments = new java.util.ArrayDeque<>();
        for (String segment : path.split("/")) {
            if (segment.isEmpty() || ".".equals(segment)) continue;
            if ("..".equals(segment)) {
                if (segments.isEmpty()) return null;
                segments.removeLast();
            } else {
                segments.addLast(segment);
            }
        }
        return String.join("/", segments);
    }

    private static Media raster(byte[] bytes) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(bytes, 0, bytes.length, bounds);
        return bounds.outWidth > 0 && bounds.outHeight > 0 ? new Media(bytes, bounds.outWidth, bounds.outHeight) : null;
    }

    /**
     * The theme's colours by scheme name as RGB bytes, read through the resolver (name to "#RRGGBB"); with aliases,
     * bg1/tx1/bg2/tx2 name lt1/dk1/lt2/dk2 as charts and shapes refer to them.
     */
    public static Map<String, byte[]> buildThemeColorMap(Function<String, String> resolver, boolean aliases) {
        LinkedHashMap<String, byte[]> colors = new LinkedHashMap<>();
        for (String name : THEME_COLOR_NAMES) {
            String hex;
            try {
                hex = resolver.apply(name);
            } catch (RuntimeException e) {
                hex = null;
            }
            if (hex == null || !hex.matches("#?[0-9a-fA-F]{6}")) continue;
            int rgb = Integer.parseInt(hex.substring(hex.length() - 6), 16);
            colors.put(name, new byte[]{(byte) (rgb >> 16), (byte) (rgb >> 8), (byte) rgb});
        }
        if (aliases) {
            String[][] pairs = {{"bg1", "lt1"}, {"tx1", "dk1"}, {"bg2", "lt2"}, {"tx2", "dk2"}};
            for (String[] pair : pairs) if (colors.containsKey(pair[1])) colors.put(pair[0], colors.get(pair[1]));
        }
        return colors;
    }

    /** The scheme colours a Word document's charts are converted with. */
    public static Map<String, byte[]> prepareChartContext(Function<String, String> resolver, boolean aliases) {
        return buildThemeColorMap(resolver, true);
    }

    /**
     * A spreadsheet drawing's chart as a picture: the chart part behind the relationship, when its cached values can
     * be drawn, is kept among the candidates under its hash (with its scheme colours and size) and described at the
     * frame's size.
     */
    public static JSONObject buildChartImageJson(Map<String, byte[]> parts, String sourcePart, String relationshipId,
            String imageId, Supplier<?> frame, Map<String, byte[]> themeColors, LinkedHashMap<String, EditSnapshot> candidates,
            boolean allowExtendedCharts) throws JSONException, DocumentReadLimitException {
        String target = relationshipId == null ? null : relationshipTarget(parts, sourcePart, relationshipId);
        byte[] bytes = target == null ? null : parts.get(target);
        if (bytes == null || OfficeEditorCachedChart.parseChart(bytes, themeColors, allowExtendedCharts) == null) return null;
        String key = hash(bytes);
        JSONObject json = chartJson(imageId, key, frame.get());
        if (candidates != null) {
            candidates.put(key, new EditSnapshot(bytes, json.getInt("width"), json.getInt("height"), 1f, themeColors,
                    allowExtendedCharts));
        }
        return json;
    }

    /**
     * A Word chart as a picture: the chart part behind the document relationship, kept with its scheme colours and
     * size in chartData under its hash, so OfficeEditorDocumentStore can draw it later.
     */
    @SuppressWarnings("unchecked")
    public static JSONObject resolveChart(Map<String, byte[]> parts, String relationshipId, String imageId,
            Supplier<?> size, Map chartContext, LinkedHashMap chartData) throws JSONException, DocumentReadLimitException {
        String target = relationshipId == null ? null : relationshipTarget(parts, "word/document.xml", relationshipId);
        byte[] bytes = target == null ? null : parts.get(target);
        if (bytes == null || OfficeEditorCachedChart.parseChart(bytes, chartContext, false) == null) return null;
        String key = hash(bytes);
        Object frame = size.get();
        JSONObject json = chartJson(imageId, key, frame);
        if (chartData != null) {
            chartData.put(key, new EditSnapshot(bytes, json.getInt("width"), json.getInt("height"), 1f, chartContext, false));
        }
        return json;
    }

    /** The chart part of the package whose hash is id, drawn from its cached values; null when there is none. */
    public static Media findChartMedia(String id, Map<String, byte[]> parts, Set<String> mediaKeys) throws DocumentReadLimitException {
        if (mediaKeys != null && !mediaKeys.contains(id)) return null;
        for (Map.Entry<String, byte[]> part : parts.entrySet()) {
            if (!part.getKey().contains("charts/") || part.getValue() == null || !id.equals(hash(part.getValue()))) continue;
            OfficeEditorCachedChart chart = OfficeEditorCachedChart.parseChart(part.getValue(), null, false);
            return chart == null ? null : new Media(chart, part.getValue());
        }
        return null;
    }

    private static JSONObject chartJson(String imageId, String key, Object frame) throws JSONException {
        int width = CHART_WIDTH, height = CHART_HEIGHT;
        if (frame instanceof ImageSize && ((ImageSize) frame).width > 0 && ((ImageSize) frame).height > 0) {
            width = ((ImageSize) frame).width;
            height = ((ImageSize) frame).height;
        }
        return new JSONObject().put("id", imageId).put("src", "/media/" + key).put("width", width)
                .put("height", height).put("chart", true);
    }

    public static String hash(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder(64);
            for (byte b : MessageDigest.getInstance("SHA-256").digest(bytes)) {
                hex.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
