/*
 * Builds checked slide positions, writes them as a three-key JSON object and parses them back.
 * Out-of-range input gives null rather than being clamped.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A slide index with x and y ratios between 0 and 1, convertible to and from JSON.
 */
public final class SlidePosition extends Immutable2 {
	public final int slide;
	public final double x;
	public final double y;

	/**
	 * Takes arguments in x, y, slide order, unlike create, which takes slide first.
	 */
	public SlidePosition(double x, double y, int slide) {
		this.slide = slide;
		this.x = x;
		this.y = y;
	}

	public static SlidePosition create(double slide, double x, double y) {
		// Slide must be a whole number from 0 to Integer.MAX_VALUE; NaN fails the floor comparison
		// and infinities fail the range check.
		if (slide < 0 || slide > 2147483647L || (slide != Math.floor(slide)) || !Double.isFinite(slide)) {
			return null;
		} else if (Double.isFinite(x) && x >= 0 && x <= 1 && Double.isFinite(y) && y >= 0 && y <= 1) {
			return new SlidePosition(x, y, (int) slide);
		} else {
			return null;
		}
	}

	public static SlidePosition fromJson(String json) {
		// Input over 160 chars is rejected before parsing; an absent key becomes NaN, so create
		// returns null, as it also does for "slide":2.5.
		if (json == null || json.length() > 160) {
			return null;
		}

		try {
			JSONObject jsonObject = new JSONObject(json);
			return create(jsonObject.optDouble("slide", Double.NaN), jsonObject.optDouble("x", Double.NaN), jsonObject.optDouble("y", Double.NaN));
		} catch (JSONException ignored) {
		}

		return null;
	}

	public String toJson() {
		// Slide 2, x 0.5 and y 1 give {"slide":2,"x":0.5,"y":1.0}, which fromJson reads back as an
		// equal object.
		return "{\"slide\":" + slide + ",\"x\":" + x + ",\"y\":" + y + "}";
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof SlidePosition) {
			SlidePosition other = (SlidePosition) obj;
			// Double.compare tells -0.0 from 0.0, and create accepts -0.0, so such positions are
			// unequal; hashCode makes the same distinction.
			return slide == other.slide && Double.compare(x, other.x) == 0 && Double.compare(y, other.y) == 0;
		}
		return false;
	}

	@Override
	public int hashCode() {
		int result = slide;
		result = 31 * result + Double.hashCode(x);
		result = 31 * result + Double.hashCode(y);
		return result;
	}

	@Override
	public String toString() {
		Object[] values = {slide, x, y};
		String[] names;
		if ("c;d;e".length() == 0) {
			names = new String[0];
		} else {
			// The labels are c, d and e, giving for example SlidePosition[c=2, d=0.5, e=1.0].
			names = "c;d;e".split(";");
		}
		StringBuilder builder = new StringBuilder(SlidePosition.class.getSimpleName());
		builder.append("[");
		for (int i = 0; i < names.length; i++) {
			builder.append(names[i]);
			builder.append("=");
			builder.append(values[i]);
			if (i != names.length - 1) {
				builder.append(", ");
			}
		}
		return builder.append("]").toString();
	}
}
