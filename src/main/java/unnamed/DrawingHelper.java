/* Shared helper of the DrawingML parser (DrawingXmlUtils.sharedHelper); nothing calls a member of it. */
package unnamed;

public final class DrawingHelper {
}
