/*
 * Holds one int, budget, whose meaning changes with the caller: it bounds HTML traversal in head,
 * limits the work of the floating-image check on a WordprocessingML DOM, records the last
 * night-mode bits in applyNightModeTheme, and is stamped on styles by transform.
 * buildFloatingImageInfo walks up from a blip to its drawing and body paragraph, accepts only a
 * narrow anchored layout, and returns side, wrap kind and edge distances in pixels, using the
 * static DOM helpers for namespace-aware lookups and EMU conversion. The view helpers restyle a
 * live view tree after a night-mode change by inflating sample layouts and copying their tints,
 * backgrounds and text colors onto views matched by id or position.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.color.MaterialColors;
import com.google.android.material.materialswitch.MaterialSwitch;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.UncheckedIOException;
import java.util.ArrayDeque;

import net.telrario.officereader.R;
import net.telrario.officereader.services.officeedit.OfficeEditorDocumentStore;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public final class ViewThemeHelper implements HtmlVisitor, Transformer2, NodeVisitor {
    /**
     * Each pair of constants holds two URIs for the same vocabulary, and isElementNamed accepts
     * either, so parts are matched whichever of the two namespaces the document uses.
     */
    private static final String WORDPROCESSINGML_MAIN = "http://schemas.openxmlformats.org/wordprocessingml/2006/main";
    private static final String MICROSOFT_WORDPROCESSINGML_MAIN = "http://purl.oclc.org/ooxml/wordprocessingml/main";
    private static final String WORDPROCESSINGML_DRAWING = "http://schemas.openxmlformats.org/drawingml/2006/wordprocessingDrawing";
    private static final String MICROSOFT_WORDPROCESSINGML_DRAWING = "http://purl.oclc.org/ooxml/drawingml/wordprocessingDrawing";
    private static final String DRAWINGML_MAIN = "http://schemas.openxmlformats.org/drawingml/2006/main";
    private static final String MICROSOFT_DRAWINGML_MAIN = "http://purl.oclc.org/ooxml/drawingml/main";

    public final byte mode;
    /**
     * Shared counter: remaining work allowance for buildFloatingImageInfo, node count for head,
     * last night-mode bits for applyNightModeTheme, where -1 means not yet seen.
     */
    public int budget;

    public ViewThemeHelper(byte mode) {
        this.mode = mode;
        // Mode 10 starts with an allowance of 4096 steps; any other mode starts at -1, which
        // applyNightModeTheme reads as a first run and buildFloatingImageInfo treats as no
        // allowance.
        budget = switch (mode) {
            case 10 -> 4096;
            default -> -1;
        };
    }

    /**
     * Leaves budget at 0; the flag argument is not used.
     */
    public ViewThemeHelper(byte mode, boolean flag) {
        this.mode = mode;
    }

    /**
     * Takes only the budget of the given instance; the new instance's mode is set to 1.
     */
    public ViewThemeHelper(ViewThemeHelper n) {
        mode = 1;
        budget = n.budget;
    }

    public ViewThemeHelper(int a, byte mode) {
        budget = a;
        this.mode = mode;
    }
    @Override
    public final int getBudget(Context context, String name) {
        return budget;
    }

    /**
     * Adds a non-negative amount as long as the total stays at or below 100000; writing the limit
     * as 100000 - budget avoids overflowing budget + amount. Example: with budget 99990, amount 10
     * is accepted and 11 is rejected.
     */
    public final void consumeBudget(int amount) {
        if (amount < 0 || amount > 100000 - budget) {
            // sneakyThrow lets the checked exception escape without a throws clause; it never
            // returns, so the throw keyword here is never reached.
            throw sneakyThrow(new OfficeEditorDocumentStore.UnsupportedDocumentException());
        }
        budget += amount;
    }

    @Override
    public final int resolveFlags(Context context, String name, boolean flag) {
        return 0;
    }
    @Override
    public final StyleState transform(StyleState state) {
        // An incoming ThemeStyle that already carries the current budget is returned as is, so
        // repeated calls with an unchanged budget keep the same instance; anything else gets a new
        // ThemeStyle stamped with the budget.
        int current = budget;
        var style = state instanceof ThemeStyle t ? t : null;
        if (style != null && style.value == current) {
            return style;
        }

        style = new ThemeStyle();
        style.value = current;
        return style;
    }

    @Override
    public final void head(HtmlNode node, int depth) {
        // Interruption is checked on every visited node, and the checked exception is wrapped so
        // it can leave a visitor method that declares none.
        try {
            InterruptGuard.throwIfInterrupted();
        } catch (InterruptedIOException e) {
            throw new UncheckedIOException(e);
        }
        // Reaching a document node resets the count, so one instance can walk several documents in
        // turn.
        if (node instanceof HtmlDocument) {
            budget = 0;
        }
        // The pre-incremented count stops a walk after 400000 nodes; depth above 256 or a node
        // with more than 256 children ends it at once.
        if (++budget > 400000 || depth > 256 || node.childNodeSize() > 256) {
            throw new UncheckedIOException(new IOException("Office HTML format proof budget exceeded"));
        }
    }
    @Override
    public final String toString() {
        var result = switch (mode) {
            // Mode 5 prints the budget; other modes fall back to the Object form.
            case 5 -> Integer.toString(budget);
            default -> super.toString();
        };
        return result;
    }

    /**
     * Describes the anchored, left or right aligned image of a body paragraph that holds the given blip,
     * or returns null when the anchor uses layout features that cannot be represented.
     */
    public final JSONObject buildFloatingImageInfo(JSONObject image, Element blip) throws JSONException {
        // A zero or negative allowance, or a node that is not a DrawingML blip, gives no result
        // before any walk starts.
        if (budget <= 0 || !isElementNamed(blip, "blip", DRAWINGML_MAIN, MICROSOFT_DRAWINGML_MAIN)) {
            return null;
        }
        // Nearest enclosing drawing element; the next loop finds the nearest enclosing paragraph
        // the same way.
        Element drawing = null;
        for (Node node = blip.getParentNode(); node != null; node = node.getParentNode()) {
            if (isElementNamed(node, "drawing", WORDPROCESSINGML_MAIN, MICROSOFT_WORDPROCESSINGML_MAIN)) {
                drawing = (Element) node;
                break;
            }
        }
        Element paragraph = null;
        for (Node node = blip.getParentNode(); node != null; node = node.getParentNode()) {
            if (isElementNamed(node, "p", WORDPROCESSINGML_MAIN, MICROSOFT_WORDPROCESSINGML_MAIN)) {
                paragraph = (Element) node;
                break;
            }
        }
        // The paragraph must be a direct child of the body element, so paragraphs nested in tables
        // or other containers are not accepted.
        if (drawing == null || paragraph == null || !(paragraph.getParentNode() instanceof Element body)
                || !isElementNamed(body, "body", WORDPROCESSINGML_MAIN, MICROSOFT_WORDPROCESSINGML_MAIN)) {
            return null;
        }
        // The drawing must hold exactly one anchor and no inline child; findSingleChild returns
        // null for zero matches and for several.
        Element anchor = findSingleChild("anchor", drawing);
        if (anchor == null || countChildren("inline", drawing) != 0 || countChildren("extent", anchor) != 1
                || countChildren("simplePos", anchor) > 1 || countChildren("docPr", anchor) > 1) {
            return null;
        }
        Element extent = findSingleChild("extent", anchor);
        // Example: cx="1905000" gives 1905000 / 9525 = 200 pixels; an empty cx converts to 0 and
        // is rejected below.
        Double widthPx = emuToPixels(extent.getAttribute("cx"));
        Double heightPx = emuToPixels(extent.getAttribute("cy"));
        if (widthPx == null || heightPx == null || widthPx <= 0 || heightPx <= 0) {
            return null;
        }
        // Overlap must be explicitly off; an empty attribute fails here, unlike behindDoc and
        // simplePos, which accept empty through isFalseValue.
        var allowOverlap = anchor.getAttribute("allowOverlap");
        if (!allowOverlap.equals("0") && !allowOverlap.equalsIgnoreCase("false")
                && !allowOverlap.equalsIgnoreCase("off")) {
            return null;
        }
        if (!isFalseValue(anchor.getAttribute("behindDoc")) || !isFalseValue(anchor.getAttribute("simplePos"))) {
            return null;
        }
        // The displayed size comes from the caller's JSON; missing keys default to -1 and are
        // rejected together with NaN, infinities and sizes above 10000.
        double displayedWidth = image.optDouble("width", -1);
        double displayedHeight = image.optDouble("height", -1);
        if (!Double.isFinite(displayedWidth) || !Double.isFinite(displayedHeight) || displayedWidth <= 0
                || displayedHeight <= 0 || displayedWidth > 10000 || displayedHeight > 10000) {
            return null;
        }
        Element position = findSingleChild("positionH", anchor);
        Element verticalPosition = findSingleChild("positionV", anchor);
        // Horizontal placement must be relative to the column and vertical placement relative to
        // the paragraph.
        if (position == null || verticalPosition == null || !"column".equals(position.getAttribute("relativeFrom"))
                || !"paragraph".equals(verticalPosition.getAttribute("relativeFrom"))) {
            return null;
        }
        Node align = findSingleChild("align", position);
        Node offset = findSingleChild("posOffset", verticalPosition);
        // Side is the trimmed text of the single align element; the vertical offset must be zero
        // with any sign, such as "0", "+00" or "-0", and no competing offset or align child may be
        // present.
        var side = align == null ? "" : align.getTextContent().trim();
        if (!side.equals("left") && !side.equals("right") || offset == null
                || !offset.getTextContent().trim().matches("[+-]?0+")
                || countChildren("posOffset", position) != 0
                || countChildren("pctPosHOffset", position) != 0
                || countChildren("align", verticalPosition) != 0
                || countChildren("pctPosVOffset", verticalPosition) != 0) {
            return null;
        }
        Element square = findSingleChild("wrapSquare", anchor);
        Element topAndBottom = findSingleChild("wrapTopAndBottom", anchor);
        // Exactly one of wrapSquare and wrapTopAndBottom must be present and no other wrap mode;
        // the second test repeats the first through findSingleChild.
        if (countChildren("wrapSquare", anchor) + countChildren("wrapTopAndBottom", anchor) != 1
                || (square == null) == (topAndBottom == null) || countChildren("wrapNone", anchor) != 0
                || countChildren("wrapTight", anchor) != 0
                || countChildren("wrapThrough", anchor) != 0) {
            return null;
        }
        if (square != null) {
            // Text may flow on both sides or away from the image: a left image accepts wrapText
            // right, a right image accepts left, and empty is accepted too.
            var wrapText = square.getAttribute("wrapText");
            if (!wrapText.isEmpty() && !wrapText.equals("bothSides")
                    && !wrapText.equals(side.equals("left") ? "right" : "left")) {
                return null;
            }
        }
        Element simplePos = findSingleChild("simplePos", anchor);
        if (simplePos != null && (!simplePos.getAttribute("x").matches("[+-]?0+")
                || !simplePos.getAttribute("y").matches("[+-]?0+"))) {
            return null;
        }
        Element docPr = findSingleChild("docPr", anchor);
        if (docPr != null && !isFalseValue(docPr.getAttribute("hidden"))) {
            return null;
        }
        // Depth-first walk of the whole paragraph; children are pushed last to first so they pop
        // in document order, and each popped node costs one unit of budget.
        var stack = new ArrayDeque<Node>();
        stack.push(paragraph);
        boolean sourceImageReached = false;
        int anchors = 0;
        int blips = 0;
        int drawings = 0;
        while (!stack.isEmpty()) {
            if (--budget < 0) {
                return null;
            }
            var node = stack.pop();
            // Nodes popped before the anchor are the content ahead of the image; any nonempty
            // text, tab or break there rejects the image, so the image must open the paragraph.
            if (node == anchor) {
                sourceImageReached = true;
            }
            // The paragraph may hold one anchor, one blip and one drawing in total, which rules
            // out a second image in the same paragraph.
            if (isElementNamed(node, "anchor", WORDPROCESSINGML_DRAWING,
                    MICROSOFT_WORDPROCESSINGML_DRAWING)
                    && ++anchors > 1) {
                return null;
            }
            if (isElementNamed(node, "blip", DRAWINGML_MAIN, MICROSOFT_DRAWINGML_MAIN)
                    && ++blips > 1) {
                return null;
            }
            if (isElementNamed(node, "drawing", WORDPROCESSINGML_MAIN, MICROSOFT_WORDPROCESSINGML_MAIN)
                    && ++drawings > 1) {
                return null;
            }
            if (!sourceImageReached) {
                if (isElementNamed(node, "t", WORDPROCESSINGML_MAIN, MICROSOFT_WORDPROCESSINGML_MAIN)
                        && !node.getTextContent().isEmpty()) {
                    return null;
                }
                if (isElementNamed(node, "tab", WORDPROCESSINGML_MAIN, MICROSOFT_WORDPROCESSINGML_MAIN)
                        || isElementNamed(node, "br", WORDPROCESSINGML_MAIN, MICROSOFT_WORDPROCESSINGML_MAIN)
                        || isElementNamed(node, "cr", WORDPROCESSINGML_MAIN, MICROSOFT_WORDPROCESSINGML_MAIN)) {
                    return null;
                }
            }
            if (node instanceof Element element) {
                String local = element.getLocalName();
                // Rotation or flipping in a transform rejects the image, as do nonzero crop edges
                // in srcRect and nonzero effectExtent below.
                if (isElementNamed(element, "xfrm", DRAWINGML_MAIN, MICROSOFT_DRAWINGML_MAIN)
                        && (!isZeroValue(element.getAttribute("rot"))
                        || !isFalseValue(element.getAttribute("flipH"))
                        || !isFalseValue(element.getAttribute("flipV")))) {
                    return null;
                }
                if (isElementNamed(element, "srcRect", DRAWINGML_MAIN, MICROSOFT_DRAWINGML_MAIN)) {
                    for (String edge : new String[]{"l", "r", "t", "b"}) {
                        if (!isZeroValue(element.getAttribute(edge))) {
                            return null;
                        }
                    }
                }
                if (isElementNamed(element, "effectExtent", WORDPROCESSINGML_DRAWING,
                        MICROSOFT_WORDPROCESSINGML_DRAWING)) {
                    for (String edge : new String[]{"l", "r", "t", "b"}) {
                        if (!isZeroValue(element.getAttribute(edge))) {
                            return null;
                        }
                    }
                }
                // Alternate content, relative sizing, effect lists, groups, pictures, objects and
                // charts are rejected by local name alone, in any namespace.
                if (local != null
                        && (local.equals("AlternateContent") || local.equals("sizeRelH")
                        || local.equals("sizeRelV") || local.equals("effectLst")
                        || local.equals("effectDag") || local.equals("grpSp")
                        || local.equals("pict") || local.equals("object") || local.equals("chart"))) {
                    return null;
                }
            }
            for (var child = node.getLastChild(); child != null; child = child.getPreviousSibling()) {
                if (child instanceof Element) {
                    // The pending stack may not grow to the remaining budget; reaching it sets
                    // budget to 0, so later calls on this instance return null at the first check.
                    if (stack.size() >= budget) {
                        budget = 0;
                        return null;
                    }
                    stack.push(child);
                }
            }
        }
        // A walk that found no anchor also yields null.
        if (anchors != 1) {
            return null;
        }
        // Square wrapping gives kind float and top-and-bottom wrapping gives kind block.
        var floatObject = new JSONObject().put("kind", square == null ? "block" : "float").put("side", side);
        for (var edge : new String[]{"Top", "Right", "Bottom", "Left"}) {
            // Reads distT, distR, distB and distL from the anchor; a missing attribute counts as 0
            // and an unparsable one rejects the image. Example: distL="114300" gives 114300 / 9525
            // = 12 pixels.
            Double distance = emuToPixels(anchor.getAttribute("dist" + edge.charAt(0)));
            if (distance == null) {
                return null;
            }
            floatObject.put("distance" + edge, distance);
        }
        return floatObject;
    }

    /**
     * Recursively recolors a view tree: a MaterialSwitch takes the tints of the sample switch sw,
     * some text views get on-surface colors, and a few ids copy their style from the view with the
     * same id in view2.
     */
    public static void applyThemeTints(View view, MaterialSwitch sw, View view2) {

        int color1 = MaterialColors.getColor(view, R.attr.colorOnSurface);
        int color2 = MaterialColors.getColor(view, R.attr.colorOnSurfaceVariant);

        // MaterialSwitch is tested before TextView because a MaterialSwitch is itself a TextView;
        // in the other order the switch branch would not be reached.
        if (view instanceof MaterialSwitch _sw2) {
            _sw2.setThumbTintList(sw.getThumbTintList());
            _sw2.setTrackTintList(sw.getTrackTintList());
            _sw2.setThumbIconTintList(sw.getThumbIconTintList());
            _sw2.setTrackDecorationTintList(sw.getTrackDecorationTintList());
            if (_sw2.getBackground() instanceof RippleDrawable rd) {
                rd.setColor(ContextCompat.getColorStateList(view.getContext(), R.color.bottom_sheet_switch_ripple));
            }
            _sw2.setTextColor(color1);
            _sw2.setCompoundDrawableTintList(ColorStateList.valueOf(color2));
        } else if (view instanceof TextView tv) {
            int tvID = view.getId();
            if (tvID == R.id.itemTypeTextView || tvID == R.id.sizeTextView) {
                tv.setTextColor(color1);
                tv.setCompoundDrawableTintList(ColorStateList.valueOf(color2));
            } else if (tvID == R.id.splitHistoryButton) {
                tv.setTextColor(color2);
            } else if (tvID == R.id.fileListExpandableCard || tvID == R.id.listSummaryCheckBox) {
                // copyStyle casts the match found in view2 to TextView, so a view with this id
                // must exist inside view2.
                copyStyle(view, view2.findViewById(tvID));
            }
        }
        // Children are visited after their parent whichever branch ran, switches included.
        if (view instanceof ViewGroup vg) {
            for (int x = 0; x < vg.getChildCount(); ++x) {
                applyThemeTints(vg.getChildAt(x), sw, view2);
            }
        }
    }

    /**
     * Looks only in the wordprocessingDrawing namespace pair; no match and two or more matches
     * both return null, so callers cannot tell those cases apart.
     */
    public static Element findSingleChild(String localName, Element parent) {
        Element match = null;
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (isElementNamed(node, localName, WORDPROCESSINGML_DRAWING, MICROSOFT_WORDPROCESSINGML_DRAWING)) {
                if (match != null) {
                    return null;
                }
                match = (Element) node;
            }
        }
        return match;
    }

    public static void copyStyleTree(View parent, View view, View view2) {
        // Styles are copied only when view is non-null and both views are the same Material kind
        // (button, card, switch), or both text views, both image views or the same class; a
        // Material view never pairs with a non-Material one.
        if (view != null && (view instanceof MaterialButton ? view2 instanceof MaterialButton
                : !(view2 instanceof MaterialButton) && (view instanceof MaterialCardView ? view2 instanceof MaterialCardView
                : !(view2 instanceof MaterialCardView) && (view instanceof MaterialSwitch ? view2 instanceof MaterialSwitch
                : !(view2 instanceof MaterialSwitch) && ((view instanceof TextView && view2 instanceof TextView)
                || (view instanceof ImageView && view2 instanceof ImageView) || view.getClass() == view2.getClass()))))) {
            copyStyle(view, view2);
        }
        // Each sample child is matched to a target by id anywhere under parent; a child without id
        // falls back to the target child at the same index when the classes agree, and a plain
        // View without id falls back to the first plain View without id in the target.
        if (view2 instanceof ViewGroup source) {
            var target = view instanceof ViewGroup viewGroup ? viewGroup : null;
            for (int index = 0; index < source.getChildCount(); ++index) {
                var sourceChild = source.getChildAt(index);
                var targetChild = sourceChild.getId() == View.NO_ID ? null : parent.findViewById(sourceChild.getId());
                if (targetChild == null && sourceChild.getId() == View.NO_ID && target != null) {
                    if (index < target.getChildCount()
                            && target.getChildAt(index).getClass() == sourceChild.getClass()) {
                        targetChild = target.getChildAt(index);
                    } else if (sourceChild.getClass() == View.class) {
                        for (int candidate = 0; candidate < target.getChildCount(); ++candidate) {
                            var child = target.getChildAt(candidate);
                            if (child.getId() == View.NO_ID && child.getClass() == View.class) {
                                targetChild = child;
                                break;
                            }
                        }
                    }
                }
                // Recursion runs even when no target was found, so the sample's own children can
                // still be matched by id.
                copyStyleTree(parent, targetChild, sourceChild);
            }
        }
    }

    public static void copyStyle(View view, View view2) {
        if (view instanceof MaterialButton _mb_view) {
            MaterialButton _mb_view2 = (MaterialButton) view2;
            _mb_view.setTextColor(_mb_view2.getTextColors());
            _mb_view.setBackgroundTintList(_mb_view2.getBackgroundTintList());
            _mb_view.setStrokeColor(_mb_view2.getStrokeColor());
            _mb_view.setRippleColor(_mb_view2.getRippleColor());
            _mb_view.setIconTint(_mb_view2.getIconTint());
            // Buttons inside a toggle group then get checked and unchecked colors, overriding the
            // text and background tints just copied.
            if (_mb_view.getParent() instanceof MaterialButtonToggleGroup) {
                 tintToggleButton(_mb_view);
            }
        }
        else {
            if (view instanceof MaterialCardView mcv) {
                MaterialCardView src = (MaterialCardView) view2;
                mcv.setCardBackgroundColor(src.getCardBackgroundColor());
                mcv.setStrokeColor(src.getStrokeColorStateList());
                mcv.setRippleColor(src.getRippleColor());
            }
            else if (view2.getBackground() != null) {
                // moves the sample's background over while keeping the target's padding
                int l = view.getPaddingLeft(), t = view.getPaddingTop(), r = view.getPaddingRight(), b = view.getPaddingBottom();
                var d = view2.getBackground();
                // The drawable is detached from the sample before being set on the target, so the
                // sample no longer holds it.
                view2.setBackground(null);
                view.setBackground(d);
                view.setPadding(l, t, r, b);
                // The drawable takes the target's current state so its pressed or checked look
                // matches its new owner.
                d.setState(view.getDrawableState());
            }
            if (view instanceof TextView _tv_view) {
                _tv_view.setTextColor(((TextView) view2).getTextColors());
                _tv_view.setCompoundDrawableTintList(ColorStateList.valueOf(MaterialColors.getColor(view, R.attr.colorOnSurfaceVariant)));
            }
            if (view instanceof ImageView _iv_view) {
                _iv_view.setImageTintList(((ImageView) view2).getImageTintList() );
            }
        }
    }


    public static void tintToggleButton(MaterialButton view) {
    // Checked state first, then the empty set as fallback; ColorStateList uses the first matching
    // entry, so this order decides which color a checked button shows.
    var _states =new int[][] { new int[] { android.R.attr.state_checked },new int[] {} };
    view.setTextColor(new ColorStateList(_states, new int[]{ MaterialColors.getColor(view, R.attr.colorOnPrimary), MaterialColors.getColor(view, R.attr.colorOnSurface) }));
    view.setBackgroundTintList(new ColorStateList(_states, new int[]{ MaterialColors.getColor(view, R.attr.colorPrimary), MaterialColors.getColor(view, R.attr.colorSurface) }));
    }

    public static int countChildren(String localName, Element parent) {
        int count = 0;
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (isElementNamed(node, localName, WORDPROCESSINGML_DRAWING, MICROSOFT_WORDPROCESSINGML_DRAWING)) {
                ++count;
            }
        }
        return count;
    }

    /** Converts an EMU value to whole pixels (9525 EMU per pixel); empty means 0, invalid or too large means null. */
    public static Double emuToPixels(String value) {
        // Empty counts as zero; only unsigned or plus-signed digit strings pass the pattern.
        if (value.isEmpty()) {
            return 0.0;
        }
        try {
            if (!value.matches("[+]?[0-9]+")) {
                return null;
            }
            long emu = Long.parseLong(value);
            // 95250000 EMU is 10000 pixels, the same ceiling as the displayed size check; the
            // catch covers digit strings too long for a long.
            if (emu > 95250000L) {
                return null;
            }
            // Rounded to the nearest pixel: 4762 EMU gives 0 and 4763 EMU gives 1.
            return (double) Math.round(emu / 9525.0);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public static boolean isFalseValue(String value) {
        // Empty counts as false, so an absent attribute passes.
        return value.isEmpty() || value.equals("0") || value.equalsIgnoreCase("false") || value.equalsIgnoreCase("off");
    }

    /**
     * Both the local name and one of the two namespace URIs must match; a node without a local
     * name never matches.
     */
    public static boolean isElementNamed(Node node, String localName, String namespace, String alternateNamespace) {
        return node instanceof Element && localName.equals(node.getLocalName())
                && (namespace.equals(node.getNamespaceURI()) || alternateNamespace.equals(node.getNamespaceURI()));
    }

    public static void applyWindowAppearance(Dialog dialog, View view) {
        if (dialog != null && dialog.getWindow() != null) {
            // Status bar icons are switched to the light-background style when the surface color
            // is light, so they stay readable.
            var deco = MaterialColors.getColor(view, R.attr.colorSurface);
            Window window = dialog.getWindow();
            new WindowInsetsControllerCompat(window, window.getDecorView())
                    .setAppearanceLightStatusBars(MaterialColors.isColorLight(deco));
        }
    }

    public static boolean isZeroValue(String value) {
        // Empty counts as zero; otherwise any run of zeros with an optional sign, such as "-00".
        return value.isEmpty() || value.matches("[+-]?0+");
    }

    /**
     * Returns true only when the night-mode bits differ from those recorded by an earlier call;
     * when budget starts at -1, the first call just records them and returns false.
     */
    public final boolean applyNightModeTheme(View view, int... themes) {
        Context c = view.getContext();
        int uiMode = view.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        if (budget == uiMode) {
            return false;
        }
        boolean firstRun = budget == -1;
        budget = uiMode;
        if (firstRun) {
            return false;
        }
        // ThemeOverlays.applyTo runs on the context theme before any sample is inflated, so the
        // inflations below use the theme as it stands after that call.
        ThemeOverlays.applyTo(view.getContext().getTheme());
        LayoutInflater layoutInflater = LayoutInflater.from(c);
        for (int ii = 0; ii < themes.length; ++ii) {
            ViewGroup vg = new FrameLayout(c);
            // Each resource in themes is inflated into a throwaway FrameLayout as a sample;
            // top-level children are matched by id, and only for the first resource does a child
            // without id map to view itself.
            layoutInflater.inflate(themes[ii], vg, true);
            for (int index = 0; index < vg.getChildCount(); ++index) {
                View v = vg.getChildAt(index);
                View target = v.getId() != View.NO_ID ? view.findViewById(v.getId()) : (ii == 0 ? view : null);
                copyStyleTree(view, target, v);
            }
        }
        ViewGroup vg = new FrameLayout(c);
        // Inflated with attachToRoot false, so the samples are not added to the throwaway parents,
        // which only supply layout parameters.
        MaterialSwitch sw = (MaterialSwitch) layoutInflater.inflate(2131492946, vg, false); //sw is used as sample
        ViewGroup vg2 = new FrameLayout(c);
        View view2 = layoutInflater.inflate(2131492945, vg2, false);
        applyThemeTints(view, sw, view2);
        // The main layout, looked up from the root view, gets its background tinted to the surface
        // color when it is present.
        var mainViewView = view.getRootView().findViewById(R.id.mainViewLayout); if(mainViewView!=null) mainViewView.setBackgroundTintList(ColorStateList.valueOf(MaterialColors.getColor(view, R.attr.colorSurface)));
        return true;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
