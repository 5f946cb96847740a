/*
 * An immutable named pair of x and y factors with optional JSON extras. NONE is the shared
 * instance named "none", with scaleX 1.0, scaleY 0.0 and null extras.
 */
package unnamed;

import org.json.JSONObject;

public final class ScaleSpec {
    public final JSONObject extras;
    public final String name;
    public final double scaleX;
    public final double scaleY;
    public static final ScaleSpec NONE;

    static {
        NONE = new ScaleSpec("none", 1.0, 0.0, null);
    }

    public ScaleSpec(String name, double scaleX, double scaleY, JSONObject extras) {
        super();
        this.name = name;
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        this.extras = extras;
    }
}
