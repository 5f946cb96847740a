/*
 * Turns VML drawing markup into JSON shape records with pixel geometry, colors, arrow heads and
 * text box references. attachToTextbox first registers text objects under their enclosing
 * v:textbox, so later conversion can link them to shapes. buildGroup then reads the root style,
 * fixes the drawing box and walks the tree through convertGroup. convertGroup maps each level's
 * coordsize and coordorigin into a scale and offset before it resolves each child's box. Lines,
 * curves and polylines may take a point-preview branch, and other children go to convertShape.
 * Counters and the text box map live on the instance and limit work across every call made on it.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.telrario.office.fc.doc.GroupedVmlCoordinates;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Walks a VML shape subtree (a v:group element or a single shape) and
 * produces a JSON drawing payload from the VML content, coordinate-space
 * attributes and VML style declarations.
 *
 * It collects shape geometry (rect, roundrect, ellipse, line, curve, polyline,
 * simple path), fill/stroke, arrow heads, corner radius and textbox IDs as it
 * goes. The converter is deliberately conservative: imagedata,
 * percentage-sized, hidden, flipped or rotated shapes and invalid geometry are
 * rejected.
 */
public final class VmlShapeConverter {
    /**
     * Matched against the whole length string: a signed decimal without exponent, optionally
     * followed directly by one of six units, for example "12.5pt" or "-.5in". A space before the
     * unit, a percent sign or any other unit makes the match fail.
     */
    public static final Pattern LENGTH_PATTERN = Pattern.compile("([-+]?(?:[0-9]+(?:\\.[0-9]*)?|\\.[0-9]+))(pt|pc|px|in|cm|mm)?");
    /**
     * \G ties each find to the end of the previous match, so each find skips separators (spaces,
     * commas) and then takes one lowercase command letter or one number. Scanning stops at the
     * first character that fits neither, and uppercase commands never match.
     */
    public static final Pattern PATH_TOKEN_PATTERN = Pattern.compile("\\G[\\s,]*([mlxe]|[-+]?(?:[0-9]+(?:\\.[0-9]*)?|\\.[0-9]+))");

    private static final String VML_URI = "urn:schemas-microsoft-com:vml";
    /**
     * Counted against shapeCount, which grows once per VML child element visited, whether or not
     * that element is drawn.
     */
    private static final int MAX_WORD_DRAWING_SHAPES = 2048;
    private static final int MAX_WORD_DRAWING_GROUP_DEPTH = 12;
    /**
     * Budget in characters, shared by the JSON text of preview point arrays and the path strings
     * built in convertShape; other shape fields are not counted.
     */
    private static final int MAX_WORD_DRAWING_JSON_BYTES = 262144;
    private static final int MAX_WORD_DRAWING_TOTAL_PATH_POINTS = 4096;
    /**
     * Per-path cap on coordinate pairs; the total cap on the line above is handed to the preview
     * point builder together with it.
     */
    private static final int MAX_WORD_DRAWING_PATH_POINTS = 256;
    private static final int MAX_WORD_DRAWING_PATH_TEXT_LENGTH = 4096;
    private static final int MAX_WORD_DRAWING_PATH_NUMBER_LENGTH = 48;
    private static final int MAX_WORD_DRAWING_INSET_TEXT_LENGTH = 128;
    /**
     * Cap on text objects attached in attachToTextbox; going past it sets limitReached.
     */
    private static final int MAX_WORD_DRAWING_TEXTBOXES = 8192;

    /**
     * Keyed by element identity, not equals, and maps each v:textbox to the text objects found
     * inside it in attach order. convertShape reads it, so attachToTextbox must run over the text
     * before the drawings are built.
     */
    public final IdentityHashMap<Element, List<JSONObject>> textboxChildren = new IdentityHashMap<>();
    /**
     * Nothing in this class resets these counters, so the shape, text box and output limits apply
     * across every call made on one instance.
     */
    public int shapeCount;
    public int textboxCount;
    public int outputSize;
    /**
     * Once set, buildGroup returns null and attachToTextbox stops at once.
     */
    public boolean limitReached;


    /**
     * Converts a VML group element (with all nested v:group children) or a
     * single VML shape into a drawing payload.
     */
    public final JSONObject buildGroup(Element groupElement, int index) throws JSONException {
        // Checked before any work, so a budget spent by earlier calls rejects this drawing.
        if (limitReached || shapeCount >= MAX_WORD_DRAWING_SHAPES) {
            return null;
        }
        // A null style means hidden, display none, flipped, rotated or an oversized style
        // attribute, and the whole drawing is dropped.
        HashMap<String, String> style = parseStyle(groupElement);
        if (style == null) {
            return null;
        }
        // Only drawings positioned relative to the text are handled.
        String hRelative = style.get("mso-position-horizontal-relative");
        String vRelative = style.get("mso-position-vertical-relative");
        // An absent relative setting is accepted; any value other than the listed ones, such as
        // "page", rejects the drawing.
        if ((hRelative != null && !"text".equals(hRelative) && !"char".equals(hRelative))
                || (vRelative != null && !"text".equals(vRelative) && !"line".equals(vRelative))) {
            return null;
        }
        // Identity transform: base and origin are zero and scale is one, so bare numbers in the
        // root style are taken as pixels, and unit lengths are converted by parseLength.
        CoordTransform outer = new CoordTransform(0, 0, 0, 0, 1, 1);
        // Null when width or height is missing, not positive or out of range.
        ShapeBounds bounds = resolveBounds(style, outer);
        if (bounds == null) {
            return null;
        }

        JSONArray shapes = new JSONArray();
        ArrayList<JSONObject> textboxes = new ArrayList<>();
        // Shapes are laid out relative to the drawing's own origin.
        ShapeBounds drawingBounds = new ShapeBounds(0, 0, bounds.width, bounds.height);
        boolean ok = false;
        if (isVmlElement(groupElement, "group")) {
            // Depth starts at zero. A false result here comes from a bad coordsize or coordorigin
            // or from the shape limit, and it discards everything collected.
            ok = convertGroup(groupElement, drawingBounds, shapes, textboxes, 0);
        } else {
            // a single shape is converted on its own
            convertShape(groupElement, drawingBounds, shapes, textboxes);
            ok = true;
        }
        // An empty array also covers drawings whose children were all skipped, hidden or
        // unsupported.
        if (!ok || shapes.length() == 0) {
            return null;
        }
        // The same identifier is stamped on every linked text object, so the text can be matched
        // with this drawing.
        String groupId = TextJoiner.join(index, "word-group:");
        for (JSONObject textbox : textboxes) {
            textbox.put("groupId", groupId);
        }
        return new JSONObject()
                .put("id", groupId)
                .put("width", bounds.width)
                .put("height", bounds.height)
                .put("x", bounds.x)
                .put("y", bounds.y)
                .put("shapes", shapes);
    }

    public final boolean convertGroup(Element group, ShapeBounds drawing, JSONArray shapes,
                                      ArrayList<JSONObject> textboxes, int depth) throws JSONException {
        // Depth counts nested v:group levels from zero at the root, so at most thirteen levels are
        // converted; a deeper group is dropped along with its subtree.
        if (depth > MAX_WORD_DRAWING_GROUP_DEPTH) {
            return false;
        }
        // Missing attributes default to a 21600 by 21600 space with origin 0,0, and a malformed
        // pair gives null and rejects the group. Example: a group box 200 by 100 pixels with
        // coordsize "1000,500" gives a scale of 0.2 on both axes.
        double[] coordSize = parsePair(group, "coordsize", 21600, 21600);
        double[] coordOrigin = parsePair(group, "coordorigin", 0, 0);
        CoordTransform transform = null;
        // A zero or negative coordsize would make the scale infinite or inverted, so it also
        // rejects the group.
        if (coordSize != null && coordOrigin != null && coordSize[0] > 0 && coordSize[1] > 0) {
            transform = new CoordTransform(drawing.x, drawing.y, coordOrigin[0], coordOrigin[1],
                    drawing.width / coordSize[0], drawing.height / coordSize[1]);
        }
        if (transform == null) {
            return false;
        }
        for (Node node = group.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (!(node instanceof Element)) {
                continue;
            }
            Element child = (Element) node;
            // Non-element nodes and elements outside the VML namespace are ignored and not
            // counted.
            if (!VML_URI.equals(child.getNamespaceURI())) {
                continue;
            }
            // Counted before the style check, so hidden or skipped children still use up the shape
            // budget. Passing the limit aborts the whole conversion.
            if (++shapeCount > MAX_WORD_DRAWING_SHAPES) {
                return false;
            }
            HashMap<String, String> style = parseStyle(child);
            if (style == null) {
                continue;
            }
            String localName = child.getLocalName();
            if ("line".equals(localName) || "curve".equals(localName) || "polyline".equals(localName)) {
                // The height preview only chooses the branch. A line, curve or polyline whose
                // previewed height is finite and negative is drawn from its own points here, and
                // every other case falls through to box resolution below.
                double previewHeight = GroupedVmlCoordinates.previewStyleLength(style.get("height"), transform.scaleY, Double.NaN);
                if (previewHeight < 0 && isValidCoordinate(previewHeight)) {
                    // This branch skips shapes with images, text boxes or percentage sizing, and
                    // it skips everything once the output budget is spent.
                    if (outputSize >= MAX_WORD_DRAWING_JSON_BYTES || findChild("imagedata", child) != null
                            || findChild("textbox", child) != null || style.containsKey("mso-width-percent")
                            || style.containsKey("mso-height-percent")) {
                        continue;
                    }
                    double previewWidth = GroupedVmlCoordinates.previewStyleLength(style.get("width"), transform.scaleX, 0);
                    if (!isValidCoordinate(previewWidth) || previewWidth < 0) {
                        continue;
                    }
                    // Position is left plus margin-left, and top plus margin-top, each defaulting
                    // to zero.
                    double previewX = GroupedVmlCoordinates.previewStyleLength(style.get("left"), transform.scaleX, 0)
                            + GroupedVmlCoordinates.previewStyleLength(style.get("margin-left"), transform.scaleX, 0);
                    double previewY = GroupedVmlCoordinates.previewStyleLength(style.get("top"), transform.scaleY, 0)
                            + GroupedVmlCoordinates.previewStyleLength(style.get("margin-top"), transform.scaleY, 0);
                    if (!isValidCoordinate(previewX) || !isValidCoordinate(previewY)) {
                        continue;
                    }
                    // The points come back as a flat x,y array. Null means they could not be read
                    // or went past the point limits, and the shape is skipped.
                    double[] nested = GroupedVmlCoordinates.previewPoints(localName, new PathPointSource((byte) 16, child),
                            transform.scaleX, transform.scaleY,
                            MAX_WORD_DRAWING_TOTAL_PATH_POINTS, MAX_WORD_DRAWING_PATH_POINTS);
                    if (nested == null) {
                        continue;
                    }
                    double previewMinX = Double.POSITIVE_INFINITY;
                    double previewMinY = Double.POSITIVE_INFINITY;
                    double previewMaxX = Double.NEGATIVE_INFINITY;
                    double previewMaxY = Double.NEGATIVE_INFINITY;
                    // Each pair gets the same base-minus-origin-times-scale offset that
                    // resolveBounds adds, which places it in the parent drawing space. A
                    // non-finite or out-of-range coordinate, before or after the shift, sets
                    // previewMinX to NaN as the abort marker.
                    for (int p = 0; p < nested.length; p += 2) {
                        if (!isValidCoordinate(nested[p]) || !isValidCoordinate(nested[p + 1])) {
                            previewMinX = Double.NaN;
                            break;
                        }
                        nested[p] = transform.baseX - transform.originX * transform.scaleX + nested[p];
                        nested[p + 1] = transform.baseY - transform.originY * transform.scaleY + nested[p + 1];
                        if (!isValidCoordinate(nested[p]) || !isValidCoordinate(nested[p + 1])) {
                            previewMinX = Double.NaN;
                            break;
                        }
                        previewMinX = Math.min(previewMinX, nested[p]);
                        previewMinY = Math.min(previewMinY, nested[p + 1]);
                        previewMaxX = Math.max(previewMaxX, nested[p]);
                        previewMaxY = Math.max(previewMaxY, nested[p + 1]);
                    }
                    // Points that all sit on one spot have no extent and are skipped. Example:
                    // points (10,20) and (30,5) give a minimum of (10,5), a width of 20 and a
                    // height of 15.
                    if (Double.isNaN(previewMinX) || (previewMinX == previewMaxX && previewMinY == previewMaxY)) {
                        continue;
                    }
                    double previewPathWidth = previewMaxX - previewMinX;
                    double previewPathHeight = previewMaxY - previewMinY;
                    if (!isValidCoordinate(previewPathWidth) || !isValidCoordinate(previewPathHeight)) {
                        continue;
                    }
                    JSONArray pointObjects = new JSONArray();
                    // Points are stored relative to the minimum corner, so the example becomes
                    // 0,15,20,0 with the shape placed at x 10, y 5.
                    for (int p = 0; p < nested.length; p += 2) {
                        pointObjects.put(nested[p] - previewMinX);
                        pointObjects.put(nested[p + 1] - previewMinY);
                    }
                    // The array's JSON text length is checked against the remaining budget before
                    // it is charged. An oversized shape is skipped, while later, smaller ones may
                    // still fit.
                    int jsonLength = pointObjects.toString().length();
                    if (jsonLength > MAX_WORD_DRAWING_JSON_BYTES - outputSize) {
                        continue;
                    }
                    // Lines never get a fill. A shape whose fill and stroke both resolve to none
                    // draws nothing and is skipped.
                    String fill = "line".equals(localName) ? "none" : resolveColor(child, "fill", "#FFFFFF");
                    String stroke = resolveColor(child, "stroke", "#000000");
                    if ("none".equals(fill) && "none".equals(stroke)) {
                        continue;
                    }
                    // As in convertShape, a bare strokeweight number is taken as pixels, and a
                    // missing one gives 1pt in pixels. A negative or invalid weight skips the
                    // shape.
                    double vmlStrokeWidth = parseLength(child.getAttribute("strokeweight"), 1, 96.0 / 72.0);
                    if (!isValidCoordinate(vmlStrokeWidth) || vmlStrokeWidth < 0) {
                        continue;
                    }
                    var newShape = new JSONObject()
                            .put("kind", localName)
                            .put("x", previewMinX)
                            .put("y", previewMinY)
                            .put("width", previewPathWidth)
                            .put("height", previewPathHeight)
                            .put("points", pointObjects)
                            .put("fill", fill)
                            .put("stroke", stroke)
                            .put("strokeWidth", vmlStrokeWidth);
                    var strokeElement = findChild("stroke", child);
                    // Arrow heads are added only when a v:stroke child exists and the stroke is
                    // visible.
                    if (strokeElement != null && !"none".equals(stroke)) {
                        putArrow(newShape, strokeElement, "start");
                        putArrow(newShape, strokeElement, "end");
                    }
                    // The budget is charged only after the shape has passed every check.
                    outputSize += jsonLength;
                    shapes.put(newShape);
                    continue;
                }
            }
            // Style values with units keep their absolute pixel size, while bare numbers are
            // mapped through this group's coordinate space.
            ShapeBounds bounds = resolveBounds(style, transform);
            if (bounds == null) {
                continue;
            }
            if (isVmlElement(child, "group")) {
                // A nested group that fails because of depth or its own coordinates is simply left
                // out. Only a failure caused by the shape limit propagates up and aborts the whole
                // drawing. Shapes the nested group added before failing stay in the array.
                if (!convertGroup(child, bounds, shapes, textboxes, depth + 1) && shapeCount > MAX_WORD_DRAWING_SHAPES) {
                    return false;
                }
            } else {
                // Single shapes never report failure; unsupported ones add nothing.
                convertShape(child, bounds, shapes, textboxes);
            }
        }
        // True even when no child produced a shape; buildGroup checks for an empty array.
        return true;
    }

    public final void convertShape(Element shapeElement, ShapeBounds bounds, JSONArray shapes,
                                   ArrayList<JSONObject> textboxes) throws JSONException {
        double width = bounds.width;
        double height = bounds.height;
        if (findChild("imagedata", shapeElement) != null) {
            return; // images are unsupported; skip the whole shape
        }
        String kind;
        // oval is renamed ellipse and shape becomes path. Every other element, including line and
        // curve, gets kind none and is kept only if it owns text.
        switch (shapeElement.getLocalName()) {
            case "rect" -> kind = "rect";
            case "roundrect" -> kind = "roundrect";
            case "oval" -> kind = "ellipse";
            case "shape" -> kind = "path";
            default -> {
                // Other shapes are not drawn.
                kind = "none";
            }
        }
        // Only the first v:textbox child counts, and a null textbox finds no entry in
        // textboxChildren.
        Element textbox = findChild("textbox", shapeElement);
        String path = null;
        if ("path".equals(kind)) {
            String pathSpec = shapeElement.getAttribute("path");
            Element pathChild = findChild("path", shapeElement);
            // The path attribute wins; the v:path child's v attribute is used only when the
            // attribute is empty.
            if (pathSpec.isEmpty() && pathChild != null) {
                pathSpec = pathChild.getAttribute("v");
            }
            // The type is compared exactly with this reference. Any other type with no path fails
            // the parse below on the empty spec, and the kind becomes none.
            boolean hasShapeType = shapeElement.getAttribute("type").equals("#_x0000_t202");
            // A text box shape type without its own path is drawn as a rectangle.
            if (pathSpec.isEmpty() && hasShapeType) {
                kind = "rect";
            } else {
                // Once the output budget is spent, no path is parsed, so the shape becomes kind
                // none unless it owns text.
                if (outputSize < MAX_WORD_DRAWING_JSON_BYTES) {
                    double[] coordSize = parsePair(shapeElement, "coordsize", 21600, 21600);
                    double[] coordOrigin = parsePair(shapeElement, "coordorigin", 0, 0);
                    CoordTransform transform = null;
                    // Unlike group transforms, the base here is zero, so path coordinates land
                    // relative to the shape's own top-left corner. Example: coordsize 100,100 on a
                    // 50 by 50 box gives a scale of 0.5.
                    if (coordSize != null && coordOrigin != null && coordSize[0] > 0 && coordSize[1] > 0) {
                        transform = new CoordTransform(0, 0, coordOrigin[0], coordOrigin[1],
                                bounds.width / coordSize[0], bounds.height / coordSize[1]);
                    }
                    StringBuilder builder = new StringBuilder();
                    // Parse the VML path subset: m (move), l (line), x (close) and e (end).
                    // The path must start with a move and nothing may follow the end.
                    if (transform != null && !pathSpec.isEmpty() && pathSpec.length() <= MAX_WORD_DRAWING_PATH_TEXT_LENGTH) {
                        Matcher matcher = PATH_TOKEN_PATTERN.matcher(pathSpec);
                        char command = 0;
                        boolean needPointY = false;
                        boolean afterCommand = false;
                        boolean ended = false;
                        boolean malformed = false;
                        boolean firstSegment = true;
                        int pointCount = 0;
                        int consumed = 0;
                        double pointX = 0;
                        // Example with that scale: "m 0,0 l 100,0 e" yields "M0.0 0.0L50.0 0.0"
                        // with two points, and e then ends the path.
                        while (matcher.find()) {
                            // Any token after e, even one separated by whitespace, rejects the
                            // path.
                            if (ended) {
                                malformed = true;
                                break;
                            }
                            // consumed records where matching stopped, so the trailing text can be
                            // checked afterwards.
                            consumed = matcher.end();
                            String token = matcher.group(1);
                            char tokenChar = token.charAt(0);
                            if (tokenChar == 'm' || tokenChar == 'l' || tokenChar == 'x' || tokenChar == 'e') {
                                // Reject commands inside a point, commands without
                                // coordinates and paths not starting with a move.
                                if (needPointY || afterCommand || (firstSegment && tokenChar != 'm')) {
                                    malformed = true;
                                    break;
                                }
                                if (tokenChar == 'e') {
                                    ended = true;
                                } else if (tokenChar == 'x') {
                                    // Closing clears the command, so numbers after x without a
                                    // fresh m or l are malformed.
                                    builder.append('Z');
                                    command = 0;
                                } else {
                                    command = tokenChar;
                                    // afterCommand requires at least one point before the next
                                    // command.
                                    afterCommand = true;
                                }
                            } else {
                                // A number that comes before any command, or that is longer than
                                // 48 characters, rejects the path. The token pattern admits no
                                // exponent, so parseDouble accepts every token that reaches it.
                                if (command == 0 || token.length() > MAX_WORD_DRAWING_PATH_NUMBER_LENGTH) {
                                    malformed = true;
                                    break;
                                }
                                double parsed = Double.parseDouble(token);
                                // Numbers pair up as x then y; a command seen between them is
                                // rejected above.
                                if (!needPointY) {
                                    pointX = (parsed - transform.originX) * transform.scaleX;
                                    needPointY = true;
                                } else {
                                    double pointY = (parsed - transform.originY) * transform.scaleY;
                                    if (!isValidCoordinate(pointX) || !isValidCoordinate(pointY)
                                            || ++pointCount > MAX_WORD_DRAWING_PATH_POINTS) {
                                        malformed = true;
                                        break;
                                    }
                                    builder.append(command == 'm' ? 'M' : 'L').append(pointX).append(' ').append(pointY);
                                    needPointY = false;
                                    afterCommand = false;
                                    firstSegment = false;
                                    // After any point, further pairs without a command continue as
                                    // lines, so "m 0,0 10,10" draws a move followed by a line.
                                    command = 'l';
                                }
                            }
                        }
                        // A path is kept only when nothing is pending, at least two points were
                        // written and only whitespace follows the last match; otherwise path stays
                        // null.
                        if (!malformed && !needPointY && !afterCommand && pointCount >= 2
                                && pathSpec.substring(consumed).trim().isEmpty()) {
                            path = builder.toString();
                        }
                    }
                    if (path != null) {
                        // The length of the path string is charged against the shared output
                        // budget.
                        outputSize += path.length();
                    }
                }
                if (path == null) {
                    kind = "none";
                }
            }
        }
        // Text objects registered for this shape's text box make it a text frame, even when it has
        // no drawable geometry.
        List<JSONObject> ownTextboxes = textboxChildren.get(textbox);
        if ("none".equals(kind) && ownTextboxes == null) {
            return;
        }
        // Kind none here means text only, so fill and stroke are forced to none and only the text
        // frame shows.
        boolean hasFallback = !"none".equals(kind);
        var shape = new JSONObject()
                .put("kind", kind)
                .put("x", bounds.x)
                .put("y", bounds.y)
                .put("width", width)
                .put("height", height)
                .put("fill", hasFallback ? resolveColor(shapeElement, "fill", "#FFFFFF") : "none")
                .put("stroke", hasFallback ? resolveColor(shapeElement, "stroke", "#000000") : "none");
        // A missing strokeweight falls back to 1pt in pixels.
        double strokeWidth = parseLength(shapeElement.getAttribute("strokeweight"), 1, 96.0 / 72.0);
        // Here a bare number is taken as pixels. A negative or invalid weight becomes zero instead
        // of dropping the shape.
        shape.put("strokeWidth", isValidCoordinate(strokeWidth) && strokeWidth >= 0 ? strokeWidth : 0);
        if ("roundrect".equals(kind)) {
            // Decimal arcsize, a fraction with an "f" (1/65536) or "%" suffix.
            String arcText = shapeElement.getAttribute("arcsize").trim().toLowerCase(Locale.ROOT);
            // An empty or overlong arcsize leaves cornerRadius unset. Only suffixed values pass
            // through WordDrawingHolder.normalize before the numeric check.
            if (arcText.length() <= 32 && !arcText.isEmpty()) {
                double arcDenominator = arcText.endsWith("f") ? 65536.0
                        : arcText.endsWith("%") ? 100.0 : 1.0;
                if (arcDenominator != 1.0) {
                    arcText = WordDrawingHolder.normalize(1, 0, arcText);
                }
                if (arcText.matches("[-+]?(?:[0-9]+(?:\\.[0-9]*)?|\\.[0-9]+)")) {
                    // The fraction is clamped to 0..1 of half the shorter side. Example: arcsize
                    // "0.25" on a 100 by 60 box gives 0.25 × 30 = 7.5 pixels.
                    double maxRadius = Math.min(width, height) / 2;
                    double fraction = Double.parseDouble(arcText) / arcDenominator;
                    shape.put("cornerRadius", Math.max(0, Math.min(1, fraction)) * maxRadius);
                }
            }
        }
        if (path != null) {
            shape.put("path", path);
        }
        if (ownTextboxes != null) {
            JSONArray textIds = new JSONArray();
            for (JSONObject textbox2 : ownTextboxes) {
                // The shape references only the id of each text object; the objects themselves go
                // into textboxes for buildGroup.
                textIds.put(textbox2.getString("id"));
            }
            shape.put("textIds", textIds);
            // Default inset: 0.1 inch left/right and 0.05 inch top/bottom, in pixels.
            double[] insets = { 9.6, 4.8, 9.6, 4.8 };
            // ownTextboxes is non-null only when textbox was found, because attachToTextbox never
            // registers a null key.
            String inset = textbox.getAttribute("inset");
            if (!inset.isEmpty() && inset.length() <= MAX_WORD_DRAWING_INSET_TEXT_LENGTH) {
                // Up to four entries, separated by commas or whitespace, in the default order
                // left, top, right, bottom. Bare numbers are pixels, so "0.1in" gives 9.6. Invalid
                // or negative entries keep their default, and extra entries are ignored.
                String[] parts = inset.trim().split("[,\\s]+");
                for (int side = 0; side < Math.min(4, parts.length); side++) {
                    double value = parseLength(parts[side], 1, Double.NaN);
                    if (isValidCoordinate(value) && value >= 0) {
                        insets[side] = value;
                    }
                }
            }
            JSONArray insetValue = new JSONArray();
            for (int side = 0; side < 4; side++) {
                insetValue.put(insets[side]);
            }
            shape.put("inset", insetValue);
            // These objects receive their groupId later, in buildGroup.
            textboxes.addAll(ownTextboxes);
        }
        shapes.put(shape);
    }

    public final void attachToTextbox(JSONObject textObject, Element node) {
        Node current = node;
        // Walks up from the node's parent; the loop does not run once the text box limit has been
        // hit.
        while (!limitReached) {
            current = current.getParentNode();
            // Reaching the document node or a detached root ends the search without registering
            // anything.
            if (!(current instanceof Element)) {
                return;
            }
            if (isVmlElement(current, "textbox")) {
                // The count grows once per attached text object, not once per distinct text box.
                if (++textboxCount > MAX_WORD_DRAWING_TEXTBOXES) {
                    // Too many textboxes: stop collecting and drop what was gathered.
                    limitReached = true;
                    textboxChildren.clear();
                    return;
                }
                // Registration goes only to the nearest enclosing v:textbox, in encounter order.
                textboxChildren.computeIfAbsent((Element) current, ignored -> new ArrayList<>()).add(textObject);
                return;
            }
            // A body ancestor marks the edge of the search, so text outside any text box is never
            // attached.
            if ("body".equals(current.getLocalName())) {
                return;
            }
        }
    }

    public static ShapeBounds resolveBounds(HashMap<String, String> style, CoordTransform transform) {
        double baseX = transform.baseX;
        double originX = transform.originX;
        double scaleX = transform.scaleX;
        // A bare number v maps to base + (v - origin) × scale, while a value with a unit is
        // converted to pixels and gets only the base and origin offset. Example: scale 0.2, origin
        // 0, base 10 and left 500 give x 110.
        double left = parseLength(style.get("left"), scaleX, 0.0) + (baseX - originX * scaleX);
        double x = parseLength(style.get("margin-left"), scaleX, 0.0) + left;
        double baseY = transform.baseY;
        double originY = transform.originY;
        double scaleY = transform.scaleY;
        double top = parseLength(style.get("top"), scaleY, 0.0) + (baseY - originY * scaleY);
        double y = parseLength(style.get("margin-top"), scaleY, 0.0) + top;
        // Width and height get no offset. A missing one is NaN, so the box is rejected, just as
        // with zero, negative or out-of-range values.
        double width = parseLength(style.get("width"), scaleX, Double.NaN);
        double height = parseLength(style.get("height"), scaleY, Double.NaN);
        if (isValidCoordinate(x) && isValidCoordinate(y) && isValidCoordinate(width) && isValidCoordinate(height)
                && width > 0.0 && height > 0.0) {
            return new ShapeBounds(x, y, width, height);
        }
        return null;
    }

    public static Element findChild(String localName, Element parent) {
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            // Returns the first direct VML child with that local name; grandchildren are not
            // searched.
            if (isVmlElement(node, localName)) {
                return (Element) node;
            }
        }
        return null;
    }

    /**
     * Parses a CSS-like length into pixels. A unit replaces the given scale;
     * a missing or empty value yields the fallback, an invalid one NaN.
     */
    public static double parseLength(String text, double unitScale, double fallback) {
        if (text == null || text.isEmpty()) {
            return fallback;
        }
        // Strings over 48 characters count as invalid, not as absent.
        if (text.length() > 48) {
            return Double.NaN;
        }
        Matcher matcher = LENGTH_PATTERN.matcher(text);
        if (!matcher.matches()) {
            return Double.NaN;
        }
        double scale = unitScale;
        String unit = matcher.group(2);
        // Example: "12pt" gives 12 × 4/3 = 16 pixels, while a bare "500" with unitScale 0.2 gives
        // 100.
        if (unit != null) {
            // Pixels per unit at 96 dpi; px counts as pixels.
            switch (unit) {
                case "cm" -> scale = 37.79527559055118;
                case "in" -> scale = 96.0;
                case "mm" -> scale = 3.7795275590551185;
                case "pc" -> scale = 16.0;
                case "pt" -> scale = 1.3333333333333333;
                default -> scale = 1.0;
            }
        }
        return Double.parseDouble(matcher.group(1)) * scale;
    }

    public static boolean isFalse(String value) {
        // Matches are exact and case-sensitive, so "False" or "no" do not switch anything off.
        return "f".equals(value) || "false".equals(value) || "0".equals(value) || "off".equals(value);
    }

    /**
     * Resolves the solid fill or stroke color of a shape as "#RRGGBB", or
     * "none" when it is switched off, not solid or not understood.
     */
    public static String resolveColor(Element element, String kind, String fallback) {
        boolean isFill = "fill".equals(kind);
        Element child = findChild(kind, element);
        // The shape's own filled or stroked attribute is checked first and overrides any child
        // settings.
        if (isFalse(element.getAttribute(isFill ? "filled" : "stroked"))) {
            return "none";
        }
        // A v:fill or v:stroke child with on set false turns that part off. For fill only, a type
        // other than solid also yields none.
        if (child != null && (isFalse(child.getAttribute("on"))
                || isFill && !child.getAttribute("type").isEmpty() && !"solid".equals(child.getAttribute("type")))) {
            return "none";
        }
        String color = element.getAttribute(kind.concat("color"));
        // A color attribute on the child replaces the shape's fillcolor or strokecolor even when
        // it is empty, and an empty color then gives the fallback.
        if (child != null && child.hasAttribute("color")) {
            color = child.getAttribute("color");
        }
        if (color.isEmpty()) {
            return fallback;
        }
        if (color.length() > 32) {
            return "none";
        }
        if (color.matches("#[a-fA-F0-9]{6}")) {
            return color.toUpperCase(Locale.ROOT);
        }
        // The three-digit form doubles each digit, so "#a3f" becomes "#AA33FF".
        if (color.matches("#[a-fA-F0-9]{3}")) {
            return ("#" + color.charAt(1) + color.charAt(1) + color.charAt(2) + color.charAt(2)
                    + color.charAt(3) + color.charAt(3)).toUpperCase(Locale.ROOT);
        }
        // Only these six names are known; anything else gives none.
        return switch (color.toLowerCase(Locale.ROOT)) {
            case "yellow" -> "#FFFF00";
            case "red" -> "#FF0000";
            case "blue" -> "#0000FF";
            case "black" -> "#000000";
            case "green" -> "#008000";
            case "white" -> "#FFFFFF";
            default -> "none";
        };
    }

    /**
     * Reads a two-number attribute such as coordsize; an absent attribute
     * yields the defaults, an invalid one null.
     */
    public static double[] parsePair(Element element, String name, double defaultFirst, double defaultSecond) {
        String value = element.getAttribute(name);
        // hasAttribute tells an absent attribute, which takes the defaults, apart from an empty
        // one, which fails the parse and returns null.
        if (!element.hasAttribute(name)) {
            return new double[]{defaultFirst, defaultSecond};
        }
        if (value.length() > 96) {
            return null;
        }
        // The -1 limit keeps trailing empty parts, so "10," fails instead of being read as one
        // number. Exactly two signed decimals without exponent are accepted.
        String[] parts = value.trim().split("[,\\s]+", -1);
        if (parts.length != 2 || !parts[0].matches("[-+]?(?:[0-9]+(?:\\.[0-9]*)?|\\.[0-9]+)")
                || !parts[1].matches("[-+]?(?:[0-9]+(?:\\.[0-9]*)?|\\.[0-9]+)")) {
            return null;
        }
        double first = Double.parseDouble(parts[0]);
        double second = Double.parseDouble(parts[1]);
        if (!Double.isFinite(first) || !Double.isFinite(second)) {
            return null;
        }
        return new double[]{first, second};
    }

    public static void putArrow(JSONObject shape, Element stroke, String end) throws JSONException {
        String type = stroke.getAttribute(end.concat("arrow"));
        // Anything longer than seven characters cannot be one of the accepted names, so it is
        // rejected before lower-casing.
        if (type.length() > 7) {
            return;
        }
        type = type.toLowerCase(Locale.ROOT);
        if (!"classic".equals(type) && !"block".equals(type) && !"open".equals(type) && !"diamond".equals(type)
                && !"oval".equals(type)) {
            return;
        }
        String arrowWidth = stroke.getAttribute(end.concat("arrowwidth"));
        String arrowLength = stroke.getAttribute(end.concat("arrowlength"));
        // Unknown or absent width and length settings fall back to medium, and the comparison
        // ignores case.
        String width = "wide".equalsIgnoreCase(arrowWidth) ? "wide"
                : "narrow".equalsIgnoreCase(arrowWidth) ? "narrow" : "medium";
        String length = "long".equalsIgnoreCase(arrowLength) ? "long"
                : "short".equalsIgnoreCase(arrowLength) ? "short" : "medium";
        // Stored under startArrow or endArrow, depending on end.
        shape.put(end.concat("Arrow"), new JSONObject().put("type", type).put("width", width).put("length", length));
    }

    /**
     * Collects the supported declarations of the style attribute, lower-cased,
     * or null for hidden, flipped or rotated shapes.
     */
    public static HashMap<String, String> parseStyle(Element element) {
        String styleText = element.getAttribute("style");
        // An overlong style attribute rejects the element outright, just like a hidden one.
        if (styleText.length() > 4096) {
            return null;
        }
        HashMap<String, String> style = new HashMap<>();
        // Declarations are split on semicolons. One without a colon, or with an empty name, is
        // skipped, and a repeated name keeps its last value.
        for (String declaration : styleText.split(";")) {
            int colon = declaration.indexOf(':');
            if (colon < 1) {
                continue;
            }
            String name = declaration.substring(0, colon).trim().toLowerCase(Locale.ROOT);
            // Only these names are kept, with their values trimmed and lower-cased, so callers
            // compare against lowercase literals.
            switch (name) {
                case "mso-width-percent", "mso-position-horizontal-relative", "height", "mso-height-percent",
                        "rotation", "top", "flip", "left", "width", "margin-left",
                        "mso-position-vertical-relative", "display", "visibility", "margin-top" ->
                        style.put(name, declaration.substring(colon + 1).trim().toLowerCase(Locale.ROOT));
                default -> {
                }
            }
        }
        // Any flip declaration rejects the element. Rotation is accepted only as the exact text
        // "0", so "0deg" or "0.0" also reject it.
        if ("hidden".equals(style.get("visibility")) || "none".equals(style.get("display"))
                || style.containsKey("flip")
                || (style.containsKey("rotation") && !"0".equals(style.get("rotation")))) {
            return null;
        }
        return style;
    }

    public static boolean isVmlElement(Node node, String localName) {
        // Both the namespace and the local name must match; the prefix used in the markup does not
        // matter.
        return VML_URI.equals(node.getNamespaceURI()) && localName.equals(node.getLocalName());
    }

    public static boolean isValidCoordinate(double value) {
        // Every geometry value must be finite and within ±100000, which also rejects the NaN
        // results parseLength returns for invalid input.
        return Double.isFinite(value) && Math.abs(value) <= 100000.0;
    }

}
