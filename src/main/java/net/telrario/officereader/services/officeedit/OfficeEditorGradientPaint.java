package net.telrario.officereader.services.officeedit;

import java.lang.reflect.Array;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Iterator;
import java.util.Locale;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.MiscUtils;
import unnamed.Failures;
import unnamed.ErrorReporter2;

public final class OfficeEditorGradientPaint {
    public static final int MAX_PREVIEW_EDGE = 512;
    public final double width;
    public final double height;
    public final int pixelWidth;
    public final int pixelHeight;
    public final String token;
    public final JSONObject spec;
    public final PowerPointEditorGradientTile.Model tile;
    public final String kind;
    public final double x1, y1, dx, dy, lengthSquared, cx, cy, rx, ry, fx, fy;
    public final double[] offsets;
    public final double[][] stopColors;
    public final PowerPointEditorEllipticGradient.Model ellipticModel;

    public OfficeEditorGradientPaint(JSONObject source) throws JSONException {
        width = readNumber("width", source);
        height = readNumber("height", source);
        if (!isValidSize(width) || !isValidSize(height)) Failures.raiseIllegalArgument("invalid gradient paint");
        JSONObject sourceTile = source.getJSONObject("tile");
        tile = PowerPointEditorGradientTile.read(sourceTile);
        if (tile == null || tile.bodyWidth() != width || tile.bodyHeight() != height)
            Failures.raiseIllegalArgument("invalid gradient paint");
        JSONObject sourceGradient = source.getJSONObject("gradient");
        kind = sourceGradient.getString("kind");
        if (!"linear".equals(kind) && !"radial".equals(kind) && !"elliptic".equals(kind)) Failures.raiseIllegalArgument("invalid gradient paint");
        JSONObject gradient = new JSONObject().put("kind", kind);
        ellipticModel = "elliptic".equals(kind)
            ? PowerPointEditorEllipticGradient.Model.read(sourceGradient) : null;
		x1 = "linear".equals(kind) ? readNumber("x1", sourceGradient) : 0;
		y1 = "linear".equals(kind) ? readNumber("y1", sourceGradient) : 0;
		dx = "linear".equals(kind) ? readNumber("x2", sourceGradient) - x1 : 0;
		dy = "linear".equals(kind) ? readNumber("y2", sourceGradient) - y1 : 0;
        lengthSquared = dx * dx + dy * dy;
		if ("linear".equals(kind) && (!Double.isFinite(lengthSquared) || lengthSquared <= 0))
			Failures.raiseIllegalArgument("invalid gradient paint");
		cx = "radial".equals(kind) ? readNumber("cx", sourceGradient) : 0;
		cy = "radial".equals(kind) ? readNumber("cy", sourceGradient) : 0;
		rx = "radial".equals(kind) ? readNumber("rx", sourceGradient) : 1;
		ry = "radial".equals(kind) ? readNumber("ry", sourceGradient) : 1;
		fx = "radial".equals(kind) ? readNumber("fx", sourceGradient) : 0;
		fy = "radial".equals(kind) ? readNumber("fy", sourceGradient) : 0;
		if ("radial".equals(kind)) {
				if (!isValidSize(rx) || !isValidSize(ry)) Failures.raiseIllegalArgument("invalid gradient paint");
            // The focus must lie strictly inside the ellipse.
				double focalX = (fx - cx) / rx, focalY = (fy - cy) / ry;
				if (focalX * focalX + focalY * focalY >= 1 - 1e-12) Failures.raiseIllegalArgument("invalid gradient paint");
		}
		if ("elliptic".equals(kind)
			&& (ellipticModel == null || ellipticModel.x() != 0 || ellipticModel.y() != 0
				|| ellipticModel.width() != tile.width() || ellipticModel.height() != tile.height()))
			Failures.raiseIllegalArgument("invalid gradient paint");
		if ("linear".equals(kind))
			for (String name : new String[] { "x1", "y1", "x2", "y2" }) gradient.put(name, readNumber(name, sourceGradient));
		else if ("radial".equals(kind))
				for (String name : new String[] { "cx", "cy", "rx", "ry", "fx", "fy" }) gradient.put(name, readNumber(name, sourceGradient));
		else
            for (String name : new String[] { "x", "y", "width", "height", "scaleX", "scaleY" })
                gradient.put(name, readNumber(name, sourceGradient));
		if (ellipticModel != null) gradient.put("focusX", ellipticModel.focusX())
			.put("focusY", ellipticModel.focusY());
        if (sourceGradient.has("rotateWithShape") && !(sourceGradient.get("rotateWithShape") instanceof Boolean))
            Failures.raiseIllegalArgument("invalid gradient paint");
        gradient.put("rotateWithShape", sourceGradient.optBoolean("rotateWithShape", true));
        JSONArray sourceStops = sourceGradient.getJSONArray("stops"), stops = new JSONArray();
        if (sourceStops.length() < 2 || sourceStops.length() > 64) Failures.raiseIllegalArgument("invalid gradient paint");
	offsets = new double[sourceStops.length()];
        stopColors = new double[sourceStops.length()][4];
        double previous = -1;
        for (int index = 0; index < sourceStops.length(); index++) {
            JSONObject stop = sourceStops.getJSONObject(index);
            double offset = readNumber("offset", stop), opacity = readNumber("opacity", stop);
            String color = stop.getString("color");
            if (offset < previous || offset < 0 || offset > 1 || opacity < 0 || opacity > 1
                || !color.matches("#[0-9a-fA-F]{6}")) Failures.raiseIllegalArgument("invalid gradient paint");
            int rgb = Integer.parseInt(color.substring(1), 16);
            previous = offset;
            offsets[index] = offset;
            stopColors[index][0] = opacity;
            stopColors[index][1] = ((rgb >> 16) & 0xFF) * opacity;
            stopColors[index][2] = ((rgb >> 8) & 0xFF) * opacity;
            stopColors[index][3] = (rgb & 0xFF) * opacity;
            stops.put(new JSONObject().put("offset", offset).put("opacity", opacity)
                .put("color", color.toUpperCase(Locale.ROOT)));
        }
        gradient.put("stops", stops);
        JSONObject tileSource = new JSONObject();
        for (String name : new String[] { "x", "y", "width", "height", "bodyWidth", "bodyHeight" })
            tileSource.put(name, readNumber(name, sourceTile));
        tileSource.put("flipX", tile.flipX()).put("flipY", tile.flipY());
        spec = new JSONObject().put("width", width).put("height", height)
        .put("tile", tileSource).put("gradient", gradient);
        double scale = Math.min(1, MAX_PREVIEW_EDGE / Math.max(width, height));
        pixelWidth = Math.max(1, Math.min(MAX_PREVIEW_EDGE, (int) Math.ceil(width * scale)));
        pixelHeight = Math.max(1, Math.min(MAX_PREVIEW_EDGE, (int) Math.ceil(height * scale)));
        // The token is the SHA-256 hex digest of the canonical form of the normalised spec.
        try {
			StringBuilder canonical = new StringBuilder("office-gradient-v1\u0000");
            appendCanonical(spec, canonical);
			byte[] digest = MessageDigest.getInstance("SHA-256")
				.digest(canonical.toString().getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder(64);
            for (byte value : digest) {
                hex.append(Character.forDigit((value >>> 4) & 0x0F, 16));
                hex.append(Character.forDigit(value & 0x0F, 16));
            }
            token = hex.toString();
        }
        catch (NoSuchAlgorithmException | JSONException unavailable) {
            ErrorReporter2.ASungOfTheSand("Private paint token unavailable");
            throw null;
        }
    }

    public static void appendCanonical(Object value, StringBuilder output) throws JSONException {
        if (value instanceof JSONObject) {
            output.append('{');
            JSONObject object = (JSONObject) value;
            TreeSet<String> names = new TreeSet<>();
            for (Iterator<String> iterator = object.keys(); iterator.hasNext();) names.add(iterator.next());
            for (String name : names) {
				output.append(JSONObject.quote(name)).append(':');
                appendCanonical(object.get(name), output);
                output.append(',');
            }
            output.append('}');
        }
        else if (value instanceof JSONArray) {
            output.append('[');
            JSONArray array = (JSONArray) value;
            for (int i = 0; i < array.length(); i++) {
                appendCanonical(array.get(i), output);
                output.append(',');
            }
            output.append(']');
        }
        else if (value instanceof Number) output.append(Double.toHexString(((Number) value).doubleValue()));
        else if (value instanceof Boolean) output.append(value);
        else if (value instanceof String) output.append(JSONObject.quote((String) value));
        else Failures.raiseIllegalArgument("invalid gradient paint");
    }

    public static boolean isValidSize(double value) {
        return Double.isFinite(value) && value >= 1e-6 && value <= 1e6;
    }

    public static double readNumber(String name, JSONObject source) throws JSONException {
        Object value = source.get(name);
        if (!(value instanceof Number)) {
            Failures.raiseIllegalArgument("invalid gradient paint");
            return 0.0;
        }
        double result = ((Number) value).doubleValue();
        if (!Double.isFinite(result) || Math.abs(result) > 2e6) {
            Failures.raiseIllegalArgument("invalid gradient paint");
            return 0.0;
        }
        return result;
    }

    /** Parses the paint, returning null when the object is missing or invalid. */
    public static OfficeEditorGradientPaint read(JSONObject raw) {
		if (raw == null) return null;
		try { return new OfficeEditorGradientPaint(raw); }
		catch (JSONException | IllegalArgumentException invalid) { return null; }
    }

    public double width() { return width; }
    public double height() { return height; }
    public int pixelWidth() { return pixelWidth; }
    public int pixelHeight() { return pixelHeight; }
    public String token() { return token; }

    public int argbAt(double bodyX, double bodyY) {
        double x = tile.mapX(bodyX), y = tile.mapY(bodyY);
        if (!Double.isFinite(x) || !Double.isFinite(y)) {
            ErrorReporter2.reportFailure("Invalid private paint sample");
            return 0;
        }
		if (ellipticModel != null) return ellipticModel.argbAt(x, y);
        double parameter = "linear".equals(kind)
            ? ((x - x1) * dx + (y - y1) * dy) / lengthSquared
            : projectRadialPaintParameter(x, y);
        if (!Double.isFinite(parameter)) {
            ErrorReporter2.reportFailure("Invalid private paint interpolation");
            return 0;
        }
        parameter = Math.max(0, Math.min(1, parameter));
        int upper = upperOffset(parameter);
        if (upper == 0) return interpolateColor(0, 0, 0);
        if (upper == offsets.length) return interpolateColor(0, upper - 1, upper - 1);
        int lower = upper - 1;
        double span = offsets[upper] - offsets[lower];
        return interpolateColor((parameter - offsets[lower]) / span, lower, upper);
    }

    private double projectRadialPaintParameter(double x, double y) {
		double focalX = fx, focalY = fy, radiusX = rx, radiusY = ry;
		double displacementX = (x - focalX) / radiusX, displacementY = (y - focalY) / radiusY,
			focalOffsetX = (focalX - cx) / radiusX, focalOffsetY = (focalY - cy) / radiusY,
			a = displacementX * displacementX + displacementY * displacementY;
		if (a == 0) return 0;
		double b = 2 * (displacementX * focalOffsetX + displacementY * focalOffsetY),
			c = focalOffsetX * focalOffsetX + focalOffsetY * focalOffsetY - 1,
			root = b + Math.copySign(Math.sqrt(b * b - 4 * a * c), b),
			m = -0.5 * root,
			forward = m / a;
		if (forward > 0) return 1 / forward;
		if (m == 0) return Double.NaN;
		double backward = c / m;
        return 1 / backward;
    }

    /** Returns the index of the first offset strictly greater than value. */
    private int upperOffset(double value) {
        int lower = 0, upper = offsets.length;
        while (lower < upper) {
            int middle = (lower + upper) >>> 1;
            if (offsets[middle] <= value) lower = middle + 1;
            else upper = middle;
        }
        return lower;
    }

    public final int interpolateColor(double localWeight, int lower, int upper) {
        double alpha = MiscUtils.scaleAndOffset(stopColors[upper][0], stopColors[lower][0], localWeight, stopColors[lower][0]),
        lowerRed = (stopColors[upper][1] - stopColors[lower][1]) * localWeight + stopColors[lower][1],
        lowerGreen = (stopColors[upper][2] - stopColors[lower][2]) * localWeight + stopColors[lower][2],
        lowerBlue = (stopColors[upper][3] - stopColors[lower][3]) * localWeight + stopColors[lower][3];
		int wireAlpha = (int) Math.round(alpha * 255);
		if (wireAlpha == 0) return 0;
        int red = (int) Math.round(Math.max(0, Math.min(255, lowerRed / alpha))),
			green = (int) Math.round(Math.max(0, Math.min(255, lowerGreen / alpha))),
			blue = (int) Math.round(Math.max(0, Math.min(255, lowerBlue / alpha)));
		return (wireAlpha << 24) | (red << 16) | (green << 8) | blue;
    }
}
