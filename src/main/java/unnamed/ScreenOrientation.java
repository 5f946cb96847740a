/*
 * Five orientation values: UNKNOWN and ANY, then three specific shapes.
 */
package unnamed;

public enum ScreenOrientation {
    UNKNOWN,
    ANY,
    LANDSCAPE,
    PORTRAIT,
    SQUARE;
}
