/*
 * Builds a JSON paragraph style for one slide text paragraph: alignment, indents, spacing and
 * bullet. It merges the paragraph's own pPr with list styles inherited, in priority order, from
 * the shape's text body, the matching layout placeholder, the matching master placeholder and the
 * master's txStyles. For shapes that inherit their position, it also resolves placeholder bounds
 * through the layout and master. Results are memoised per element in identity-keyed maps.
 * Auto-numbering and bullet counters live per text body, so calls for one body must come in
 * document order for numbers to count up correctly.
 */
package unnamed;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.telrario.office.common.bulletnumber.ListKit;
import net.telrario.officereader.services.officeedit.PowerPointEditorCodec;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Element;

public final class ParagraphStyleBuilder {

    public final ShapeContext context;
    public final SlidePart layoutPart;
    public final SlidePart masterPart;
    /**
     * Keyed by paragraph element identity; holds finished styles only, so a paragraph rejected
     * with null is recomputed on a later call.
     */
    public final IdentityHashMap paragraphStyleCache = new IdentityHashMap();
    /**
     * Maps a txBody element to its NumberingState, shared by auto-numbered and own-character
     * bullets of that body so either kind can reset the other's level-0 sequence.
     */
    public final IdentityHashMap bulletCounters = new IdentityHashMap();
    /**
     * Maps a shape element to its double[] bounds in EMU, or to null when resolution failed, so a
     * failing shape is not retried.
     */
    public final IdentityHashMap shapeBoundsCache = new IdentityHashMap();
    /**
     * Decremented once per uncached buildParagraphStyle call across the whole builder: 4096 such
     * calls succeed and every later uncached call returns null.
     */
    public int recursionBudget = 4096;

    /**
     * layoutPart and masterPart may each be null when the relationship does not resolve; when
     * there is no layout, the master is not looked up at all.
     */
    public ParagraphStyleBuilder(Map partsByName, SlideRelations ownerRelations, HashMap partsBySyntheticPath, ShapeContext context) {
        this.context = context;
        this.layoutPart = PowerPointEditorCodec.resolveRelatedPart(partsByName, ownerRelations.relationships, "slideLayout", "sldLayout", partsBySyntheticPath);
        this.masterPart = layoutPart == null ? null : PowerPointEditorCodec.resolveRelatedPart(partsByName, layoutPart.path, "slideMaster", "sldMaster", partsBySyntheticPath);
    }

    // Converts EMU to pixels (9525 EMU per pixel at 96 dpi).
    public static Double parseEmuPoints(String emu) {
        // Any text that is not a plain integer, including a missing attribute, yields null; for
        // example "914400" gives 96.0, and "95250001" gives 10000.0001, which is rejected.
        try {
            double pt = Long.parseLong(emu);
            pt /= 9525.0;
            if (Math.abs(pt) > 10000.0) {
                return null;
            }
            return pt;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Finds the one placeholder shape in part whose ph matches sourcePlaceholder. An exact idx
     * match among type-compatible candidates wins. With fallback set, a single candidate of the
     * same type is accepted when no idx matches. A second idx match, or several type matches under
     * fallback, raises a format error instead of choosing one.
     */
    public static Element findMatchingPlaceholder(SlidePart part, Element sourcePlaceholder, boolean fallback, boolean bodyDefault) throws IOException {
        if (part == null || sourcePlaceholder == null) {
            return null;
        }
        long idx = getPlaceholderIndex(sourcePlaceholder);
        String type = getPlaceholderType(sourcePlaceholder);
        // bodyDefault makes an untyped source look for body placeholders, the same default applied
        // to untyped candidates below.
        if (type.isEmpty() && bodyDefault) {
            type = "body";
        }
        // Under fallback, an untyped source that was not defaulted to body has nothing to match by
        // type, so no guess is made.
        if (fallback && type.isEmpty()) {
            return null;
        }
        Element best = null;
        Element uniqueTypeMatch = null;
        int typeMatches = 0;

        // Only sp elements that sit directly in an spTree and carry a ph are candidates; group
        // members and other element kinds are skipped.
        for (Element candidate : (Set<Element>) part.elementMap.keySet()) {
            if (!PowerPointEditorCodec.isPresentationElement("sp", candidate) || !PowerPointEditorCodec.isPresentationElement("spTree", PowerPointEditorCodec.getParentElement(candidate))) {
                continue;
            }
            Element candidatePlaceholder = getPlaceholderShape(candidate);
            if (candidatePlaceholder == null) {
                continue;
            }
            String candidateType = getPlaceholderType(candidatePlaceholder);
            if (candidateType.isEmpty()) {
                candidateType = "body";
            }
            // An empty source type keeps every candidate, so without fallback only idx decides;
            // for example a source with no idx matches any candidate whose idx is absent or 0.
            if ((!type.isEmpty()) && (!type.equals(candidateType))) {
                continue;
            }
            if (idx == getPlaceholderIndex(candidatePlaceholder)) {
                if (best != null) {
                    throw PowerPointEditorCodec.formatError();
                }
                best = candidate;
            }
            // Counts every type-compatible candidate, including the idx match, but only under
            // fallback, so without fallback the result is the idx match or null.
            if (fallback) {
                typeMatches++;
                uniqueTypeMatch = candidate;
            }
        }

        if (best != null) {
            return best;
        }

        if (fallback && typeMatches > 1) {
            throw PowerPointEditorCodec.formatError();
        }

        if (typeMatches == 1) {
            return uniqueTypeMatch;
        }

        return null;
    }

    /**
     * Folds synonyms so that ctrTitle compares equal to title and obj to body; any other value,
     * including empty, is returned unchanged.
     */
    public static String getPlaceholderType(Element placeholder) {
        String type = placeholder.getAttribute("type");
        if ("ctrTitle".equals(type)) {
            return "title";
        }
        if ("obj".equals(type)) {
            return "body";
        }
        return type;
    }

    /**
     * A missing idx counts as 0, the same value an explicit "0" gives, so the two cannot be told
     * apart.
     */
    public static long getPlaceholderIndex(Element placeholder) throws IOException {
        if (!placeholder.hasAttribute("idx")) {
            return 0L;
        }
        String value = placeholder.getAttribute("idx");
        // Signs, spaces and more than ten digits are format errors rather than being parsed.
        if (!value.matches("[0-9]{1,10}")) {
            throw PowerPointEditorCodec.formatError();
        }
        long index = Long.parseLong(value);
        // Caps the value at the unsigned 32-bit maximum; for example "9999999999" passes the digit
        // check but fails here.
        if (index > 4294967295L) {
            throw PowerPointEditorCodec.formatError();
        }
        return index;
    }

    /**
     * Follows nvSpPr, then nvPr, then ph, taking the first child at each step; callers treat a
     * null result as "not a placeholder".
     */
    public static Element getPlaceholderShape(Element shapeElement) {
        Element nonVisualProperties = PowerPointEditorCodec.firstChild(shapeElement, "nvSpPr", true);
        Element shapeProperties = PowerPointEditorCodec.firstChild(nonVisualProperties, "nvPr", true);
        return PowerPointEditorCodec.firstChild(shapeProperties, "ph", true);
    }

    /**
     * At most one spPr and at most one xfrm inside it are allowed, so an ambiguous position is a
     * format error rather than a silent pick.
     */
    public static Element getTransform(Element shapeOrPlaceholder) throws IOException {
        if (PowerPointEditorCodec.countChildren(shapeOrPlaceholder, "spPr", true) > 1) {
            throw PowerPointEditorCodec.formatError();
        }
        Element shapeProperties = PowerPointEditorCodec.findChild(shapeOrPlaceholder, "spPr", true);
        if (PowerPointEditorCodec.countChildren(shapeProperties, "xfrm", false) > 1) {
            throw PowerPointEditorCodec.formatError();
        }
        return PowerPointEditorCodec.findChild(shapeProperties, "xfrm", false);
    }

    /**
     * The level is zero-based, so level 0 reads lvl1pPr. The level-specific entry is appended
     * before defPPr, so it wins in first-match lookups.
     */
    public static void addLevelProperties(ArrayList targetConfigs, Element styleRoot, int level) {
        Element levelStyle = PowerPointEditorCodec.firstChild(styleRoot, "lvl" + (level + 1) + "pPr", false);
        Element defaultStyle = PowerPointEditorCodec.firstChild(styleRoot, "defPPr", false);
        if (levelStyle != null) {
            targetConfigs.add(levelStyle);
        }
        if (defaultStyle != null) {
            targetConfigs.add(defaultStyle);
        }
    }

    /**
     * Unlike findMatchingPlaceholder, this compares raw idx and type strings (defaults "0" and
     * "obj") with no synonym folding. Two matches give null instead of an error.
     */
    public static Element findLayoutPlaceholder(SlidePart part, Element sourcePlaceholder) {
        if (part == null || sourcePlaceholder == null) {
            return null;
        }
        String idx = sourcePlaceholder.getAttribute("idx");
        String type = sourcePlaceholder.getAttribute("type");
        if (idx.isEmpty()) {
            idx = "0";
        }
        if (type.isEmpty()) {
            type = "obj";
        }
        Element best = null;

        for (Element candidate : (Set<Element>) part.elementMap.keySet()) {
            // Any element with exactly one ph descendant is a candidate, not only sp shapes.
            Element candidatePlaceholder = getSinglePlaceholder(candidate);
            if (candidatePlaceholder == null) {
                continue;
            }
            String candidateIdx = candidatePlaceholder.getAttribute("idx");
            String candidateType = candidatePlaceholder.getAttribute("type");
            if (candidateIdx.isEmpty()) {
                candidateIdx = "0";
            }
            if (candidateType.isEmpty()) {
                candidateType = "obj";
            }
            if (!idx.equals(candidateIdx) || !type.equals(candidateType)) {
                continue;
            }
            if (best != null) {
                return null;
            }
            best = candidate;
        }

        return best;
    }

    /**
     * The list order is the priority order: the first element that has the attribute decides, even
     * if its value is unusable, and "" means none has it.
     */
    public static String getFirstAttribute(String name, ArrayList elements) {
        int i = 0;
        for (int size = elements.size(); i < size; ++i) {
            Element element = (Element) elements.get(i);
            if (element.hasAttribute(name)) {
                return element.getAttribute(name);
            }
        }
        return "";
    }

    /**
     * Returns the first element, in list order, that has a child with any of the given names, so a
     * closer style level overrides every later one.
     */
    public static Element findFirstWithAnyChild(List elements, String... names) {
        for (Element element : (List<Element>) elements) {
            for (String name : names) {
                if (PowerPointEditorCodec.countChildren(element, name, false) > 0) {
                    return element;
                }
            }
        }
        return null;
    }

    /**
     * Parsing as long before the range check means that values outside the int range are rejected,
     * not wrapped. For example, with min 0 and max 8, "12" gives null, and so does "abc".
     */
    public static Integer getBoundedIntAttribute(Element element, String name, int min, int max) {
        if ((element == null) || (!element.hasAttribute(name))) {
            return null;
        }
        try {
            long value = Long.parseLong(element.getAttribute(name));
            if (value < min || value > max) {
                return null;
            }
            return (int) value;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Zero or several ph descendants both give null, so an ambiguous shape is treated as not a
     * placeholder.
     */
    public static Element getSinglePlaceholder(Element nonVisualProperties) {
        ArrayList placeholders = PowerPointEditorCodec.findDescendants(nonVisualProperties, "ph", true);
        return placeholders.size() == 1 ? (Element) placeholders.get(0) : null;
    }

    /**
     * Reads the first spcPts or spcPct found under spacingName in the highest-priority level that
     * defines spacingName, and writes it to style. Before/after spacing is written in pixels. Line
     * spacing keeps its own unit: points under lineHeightPoints, or a plain factor under
     * lineHeight. Values out of range write nothing.
     */
    public static void putSpacing(JSONObject style, List levelProperties, String spacingName, String outputName, double fontSize) throws JSONException {
        Element container = findFirstWithAnyChild(levelProperties, spacingName);
        ArrayList spacingElements = PowerPointEditorCodec.childElements(PowerPointEditorCodec.firstChild(container, spacingName, false));
        // Exactly one child is required; an empty or ambiguous spacing element is ignored, and no
        // lower-priority level is consulted.
        if (spacingElements.size() != 1) {
            return;
        }
        Element spacingElement = (Element) spacingElements.get(0);
        Integer value = getBoundedIntAttribute(spacingElement, "val", 0, 10000000);
        if (value == null) {
            return;
        }
        // spcPts is in hundredths of a point, so val 1200 is 12 pt, and as spacing becomes 12 × 96
        // / 72 = 16 px.
        if (PowerPointEditorCodec.isDrawingElement("spcPts", spacingElement)) {
            double hundredthsOfPoint = value / 100.0;
            if ("lineHeight".equals(outputName)) {
                if ((hundredthsOfPoint > 0.0) && (hundredthsOfPoint <= 4000.0)) {
                    style.put("lineHeightPoints", hundredthsOfPoint);
                }
                return;
            }

            double px = hundredthsOfPoint * 96.0 / 72.0;
            if (px > 10000.0) {
                return;
            }

            style.put(outputName, px);
        } else if (PowerPointEditorCodec.isDrawingElement("spcPct", spacingElement)) {
            // spcPct is in thousandths of a percent, so val 150000 is a factor of 1.5; as line
            // height that factor is stored directly, limited to (0, 100].
            double factor = value / 100000.0;
            if ("lineHeight".equals(outputName)) {
                if ((factor > 0.0) && (factor <= 100.0)) {
                    style.put(outputName, factor);
                }
                return;
            }

            // Percent spacing is taken relative to a 1.2 × font-size line. For example, val 50000
            // with fontSize 18 gives 0.5 × 18 × 1.2 × 96 / 72 = 14.4 px.
            double px = factor * fontSize * 1.2 * 96.0 / 72.0;
            if (px > 10000.0) {
                return;
            }

            style.put(outputName, px);
        }
    }

    /**
     * Returns null when the level is invalid or the budget is spent. When the paragraph is a
     * slide-number field, the first uncached call also writes size, color, vertical alignment and
     * insets into runStyle. Cached calls return the same JSONObject instance and do not touch
     * runStyle again.
     */
    public final JSONObject buildParagraphStyle(TextParagraph paragraph, JSONObject runStyle) throws JSONException {
        HashMap colorMap = (HashMap) context.colorMap;
        ThemeResolver themeResolver = (ThemeResolver) context.themeResolver;
        Element paragraphElement = paragraph.paragraphElement;
        Element shapeElement = paragraph.shapeElement;
        if (paragraphStyleCache.containsKey(paragraphElement)) {
            return (JSONObject) paragraphStyleCache.get(paragraphElement);
        } else if (recursionBudget-- <= 0) {
            return null;
        } else {
            Element txBody;
            Element pPr;
            Element lstStyle;
            Element placeholder;
            Element layoutPlaceholder;
            findTextBody:
            {
                // Walks up from the paragraph to the nearest txBody in either namespace; txBody
                // stays null if there is none, and that null is also the shared key for bullet
                // counters.
                for (txBody = PowerPointEditorCodec.nextAncestor(paragraphElement); txBody != null; txBody = PowerPointEditorCodec.nextAncestor(txBody)) {
                    if (PowerPointEditorCodec.isPresentationElement("txBody", txBody) || PowerPointEditorCodec.isDrawingElement("txBody", txBody)) {
                        break findTextBody;
                    }
                }

                txBody = null;
            }

            pPr = PowerPointEditorCodec.firstChild(paragraphElement, "pPr", false);
            Integer level = getBoundedIntAttribute(pPr, "lvl", 0, 8);
            // An lvl attribute outside 0..8 or not numeric rejects the whole paragraph rather than
            // falling back to level 0.
            if ((pPr != null) && pPr.hasAttribute("lvl") && (level == null)) {
                return null;
            }

            if (level == null) {
                level = 0;
            }
            // Collected in descending priority: own pPr, shape lstStyle, layout placeholder
            // lstStyle, master placeholder lstStyle, master txStyles, each level entry before its
            // defPPr.
            ArrayList levelProperties = new ArrayList();
            if (pPr != null) {
                levelProperties.add(pPr);
            }

            lstStyle = PowerPointEditorCodec.firstChild(txBody, "lstStyle", false);
            addLevelProperties(levelProperties, lstStyle, level);
            placeholder = getSinglePlaceholder(shapeElement);
            // The layout placeholder is matched by exact idx/type string; when none matches, the
            // slide's own ph is used below to search the master directly.
            layoutPlaceholder = findLayoutPlaceholder(layoutPart, placeholder);
            lstStyle = PowerPointEditorCodec.firstChild(PowerPointEditorCodec.findChild(layoutPlaceholder, "txBody", true), "lstStyle", false);
            addLevelProperties(levelProperties, lstStyle, level);

            Element referencePlaceholder;
            if (layoutPlaceholder == null) {
                referencePlaceholder = placeholder;
            } else {
                referencePlaceholder = getSinglePlaceholder(layoutPlaceholder);
            }

            Element masterPlaceholder = findLayoutPlaceholder(masterPart, referencePlaceholder);
            // Only a field run inside a placeholder typed sldNum gets the extra master search and
            // the runStyle defaults below.
            boolean slideNumber = (PowerPointEditorCodec.isFieldRun(paragraph)) && (referencePlaceholder != null) && ("sldNum".equals(referencePlaceholder.getAttribute("type")));
            // The lenient index/type search is limited to masters of at most 1024 elements. Any
            // format error it raises is treated as "no master placeholder".
            if ((slideNumber) && (masterPlaceholder == null) && (masterPart != null) && (masterPart.elementMap.size() <= 1024)) {
                try {
                    masterPlaceholder = findMatchingPlaceholder(masterPart, referencePlaceholder, true, layoutPlaceholder != null);
                } catch (IOException ignored) {
                    masterPlaceholder = null;
                }
            }

            Element masterTxBody = PowerPointEditorCodec.findChild(masterPlaceholder, "txBody", true);
            lstStyle = PowerPointEditorCodec.firstChild(masterTxBody, "lstStyle", false);
            addLevelProperties(levelProperties, lstStyle, level);
            if (masterPart != null) {
                String placeholderType = placeholder == null ? "" : placeholder.getAttribute("type");
                // Only the slide placeholder's own type selects the text style: title or ctrTitle
                // gives titleStyle, body gives bodyStyle, and anything else, including untyped,
                // gives otherStyle.
                String styleName = "title".equals(placeholderType) || "ctrTitle".equals(placeholderType) ? "titleStyle" : ("body".equals(placeholderType) ? "bodyStyle" : "otherStyle");
                Element txStyles = PowerPointEditorCodec.firstChild(masterPart.document.getDocumentElement(), "txStyles", true);
                addLevelProperties(levelProperties, PowerPointEditorCodec.firstChild(txStyles, styleName, true), level);
            }

            // Run defaults are searched in the field run's own rPr first, then in each level's
            // defRPr, in the same priority order as levelProperties.
            if (slideNumber) {
                ArrayList defaultRunStyles = new ArrayList();
                Element runProperties = PowerPointEditorCodec.firstChild(paragraph.runElement, "rPr", false);
                if (runProperties != null) {
                    defaultRunStyles.add(runProperties);
                }

                int i = 0;

                for (int size = levelProperties.size(); i < size; ++i) {
                    Element defaultRunProperties = PowerPointEditorCodec.firstChild((Element) levelProperties.get(i), "defRPr", false);
                    if (defaultRunProperties != null) {
                        defaultRunStyles.add(defaultRunProperties);
                    }
                }

                i = 0;

                for (int size = defaultRunStyles.size(); i < size; ++i) {
                    Element style = (Element) defaultRunStyles.get(i);
                    if (style.hasAttribute("sz")) {
                        Integer sizeValue = getBoundedIntAttribute(style, "sz", 100, 400000);
                        if (sizeValue != null) {
                            runStyle.put("size", sizeValue / 100.0);
                        }
                        // The first element carrying sz ends the search even when its value is
                        // outside 100..400000; for example sz 1800 gives size 18.0.
                        break;
                    }
                }

                // An existing run color is kept. Otherwise the first solid fill decides, and a
                // resolved "none" stops the search without setting a color.
                if (!runStyle.has("color")) {
                    i = 0;

                    for (int size = defaultRunStyles.size(); i < size; ++i) {
                        Element style = (Element) defaultRunStyles.get(i);
                        if (PowerPointEditorCodec.hasSolidFill(style)) {
                            ResolvedColor resolvedColor = themeResolver.resolveColor(PowerPointEditorCodec.firstChild(style, "solidFill", false), colorMap, null);
                            if (!"none".equals(resolvedColor.color)) {
                                runStyle.put("color", resolvedColor.color);
                            }
                            break;
                        }
                    }
                }

                // bodyPr candidates are ordered slide shape, layout placeholder, master
                // placeholder, so anchor and insets are taken from the closest level that sets
                // them.
                ArrayList bodyPropertiesElements = new ArrayList();
                lstStyle = PowerPointEditorCodec.firstChild(PowerPointEditorCodec.firstChild(shapeElement, "txBody", true), "bodyPr", false);
                if (lstStyle != null) {
                    bodyPropertiesElements.add(lstStyle);
                }

                lstStyle = PowerPointEditorCodec.firstChild(PowerPointEditorCodec.firstChild(layoutPlaceholder, "txBody", true), "bodyPr", false);
                if (lstStyle != null) {
                    bodyPropertiesElements.add(lstStyle);
                }

                lstStyle = PowerPointEditorCodec.firstChild(PowerPointEditorCodec.firstChild(masterPlaceholder, "txBody", true), "bodyPr", false);
                if (lstStyle != null) {
                    bodyPropertiesElements.add(lstStyle);
                }

                String verticalAlign = getFirstAttribute("anchor", bodyPropertiesElements);
                if ("t".equals(verticalAlign) || "ctr".equals(verticalAlign) || "b".equals(verticalAlign)) {
                    runStyle.put("verticalAlign", "ctr".equals(verticalAlign) ? "middle" : ("b".equals(verticalAlign) ? "bottom" : "top"));
                }

                String[] inputNames = new String[]{"lIns", "tIns", "rIns", "bIns"};
                String[] outputNames = new String[]{"insetLeft", "insetTop", "insetRight", "insetBottom"};

                // Each inset is converted from EMU to pixels independently, so a negative or
                // unparsable side is left out without affecting the others; for example lIns 91440
                // gives 9.6.
                for (int side = 0; side < 4; ++side) {
                    Double value = parseEmuPoints(getFirstAttribute(inputNames[side], bodyPropertiesElements));
                    if (value != null && !(value < 0.0)) {
                        runStyle.put(outputNames[side], value);
                    }
                }
            }

            JSONObject paragraphStyle = new JSONObject();
            // Values other than ctr, r, just, justLow and l, such as dist, leave align unset.
            String alignment = getFirstAttribute("algn", levelProperties);
            if ("ctr".equals(alignment)) {
                paragraphStyle.put("align", "center");
            } else if ("r".equals(alignment)) {
                paragraphStyle.put("align", "right");
            } else if (!"just".equals(alignment) && !"justLow".equals(alignment)) {
                if ("l".equals(alignment)) {
                    paragraphStyle.put("align", "left");
                }
            } else {
                paragraphStyle.put("align", "justify");
            }

            Double marginLeft = parseEmuPoints(getFirstAttribute("marL", levelProperties));
            Double indent = parseEmuPoints(getFirstAttribute("indent", levelProperties));
            if ((marginLeft != null) && !(marginLeft < 0.0)) {
                paragraphStyle.put("insetLeft", marginLeft);
            }

            if (indent != null) {
                // The first-line offset may hang left only as far as the left margin. With marL
                // 342900 (36 px) and indent -457200 (-48 px), it is clamped to -36.
                double minimumIndent = -(marginLeft == null ? 0.0 : Math.max(0.0, marginLeft));
                paragraphStyle.put("firstLineOffset", Math.max(minimumIndent, indent));
            }

            // Starts from the run size, or 18 when absent, clamped to 1..4000. The largest valid
            // sz among the paragraph's children then raises it; for example 18 with a run sz of
            // 2400 gives 24. It feeds only percent-based spacing.
            double computedFontSize = Math.max(1.0, Math.min(4000.0, runStyle.optDouble("size", 18.0)));
            ArrayList paragraphRuns = PowerPointEditorCodec.childElements(paragraphElement);
            int i = 0;

            for (int size = paragraphRuns.size(); i < size; ++i) {
                Element runElement = (Element) paragraphRuns.get(i);
                Element runProperties = PowerPointEditorCodec.firstChild(runElement, "rPr", false);
                Integer runSize = getBoundedIntAttribute(runProperties, "sz", 100, 400000);
                if (runSize != null) {
                    computedFontSize = Math.max(computedFontSize, runSize / 100.0);
                }
            }

            // Space before
            putSpacing(paragraphStyle, levelProperties, "spcBef", "spaceBefore", computedFontSize);
            // Space after
            putSpacing(paragraphStyle, levelProperties, "spcAft", "spaceAfter", computedFontSize);
            // Line Spacing
            putSpacing(paragraphStyle, levelProperties, "lnSpc", "lineHeight", computedFontSize);
            // The closest level with any bullet kind decides, so an inherited buNone at a nearer
            // level suppresses bullets set further out.
            Element bulletConfig = findFirstWithAnyChild(levelProperties, "buNone", "buChar", "buAutoNum", "buBlip");
            // True only when the paragraph's own pPr defines the bullet; only such paragraphs
            // advance or reset the per-body counters.
            boolean ownBullet = bulletConfig == pPr;
            JSONObject bullet = null;
            bulletBlock:
            if (bulletConfig != null && PowerPointEditorCodec.countChildren(bulletConfig, "buNone", false) == 0) {
                Element bulletCharacter = PowerPointEditorCodec.firstChild(bulletConfig, "buChar", false);
                Element bulletNumber = PowerPointEditorCodec.firstChild(bulletConfig, "buAutoNum", false);
                Element bulletPicture = PowerPointEditorCodec.firstChild(bulletConfig, "buBlip", false);
                // A level defining more than one bullet kind is treated as having no bullet.
                if ((bulletCharacter == null ? 0 : 1) + (bulletNumber == null ? 0 : 1) + (bulletPicture == null ? 0 : 1) != 1) {
                    break bulletBlock;
                }

                // When the closest font setting is buFontTx, no buFont child is found and the
                // typeface stays empty.
                lstStyle = PowerPointEditorCodec.firstChild(findFirstWithAnyChild(levelProperties, "buFont", "buFontTx"), "buFont", false);
                String bulletTypeFace = lstStyle == null ? "" : lstStyle.getAttribute("typeface");
                // The theme font references are replaced with the major or minor theme font names.
                if ("+mj-lt".equals(bulletTypeFace)) {
                    bulletTypeFace = themeResolver.majorFontName;
                } else if ("+mn-lt".equals(bulletTypeFace)) {
                    bulletTypeFace = themeResolver.minorFontName;
                }

                if (bulletNumber != null) {
                    Integer startAt = getBoundedIntAttribute(bulletNumber, "startAt", 1, 32767);
                    if (bulletNumber.hasAttribute("startAt") && (startAt == null)) {
                        break bulletBlock;
                    }

                    // Inherited numbering gets a fresh state each time, so every paragraph whose
                    // auto-number comes from a style level shows its start value.
                    NumberingState numberingState = ownBullet ? (NumberingState) bulletCounters.get(txBody) : null;
                    if (numberingState == null) {
                        numberingState = new NumberingState();
                        if (ownBullet) {
                            bulletCounters.put(txBody, numberingState);
                        }
                    }

                    String numberingType = bulletNumber.getAttribute("type");
                    int startAtValue = startAt == null ? 1 : startAt;
                    HashMap counters = numberingState.counters;
                    HashMap formats = numberingState.formats;
                    HashMap startValues = numberingState.startValues;

                    int autoNumberType;
                    // Maps each scheme name to a code that the code below reads in bands: 0..4 end
                    // with ".", 5 is bare, 6..10 end with ")", and 11 and above are wrapped in
                    // parentheses. Unknown names give -1 and no bullet.
                    switch (numberingType) {
                        case "arabicPlain":
                            autoNumberType = 5;
                            break;
                        case "alphaLcParenBoth":
                            autoNumberType = 15;
                            break;
                        case "alphaUcParenR":
                            autoNumberType = 9;
                            break;
                        case "alphaUcPeriod":
                            autoNumberType = 3;
                            break;
                        case "romanUcParenR":
                            autoNumberType = 7;
                            break;
                        case "romanUcPeriod":
                            autoNumberType = 1;
                            break;
                        case "alphaUcParenBoth":
                            autoNumberType = 14;
                            break;
                        case "alphaLcParenR":
                            autoNumberType = 10;
                            break;
                        case "alphaLcPeriod":
                            autoNumberType = 4;
                            break;
                        case "romanLcParenR":
                            autoNumberType = 8;
                            break;
                        case "romanLcPeriod":
                            autoNumberType = 2;
                            break;
                        case "arabicParenR":
                            autoNumberType = 6;
                            break;
                        case "arabicPeriod":
                            autoNumberType = 0;
                            break;
                        case "arabicParenBoth":
                            autoNumberType = 11;
                            break;
                        default:
                            autoNumberType = -1;
                            break;
                    }

                    String text = null;
                    if (autoNumberType >= 0) {
                        if (!numberingType.equals(formats.get(level))) {
                            // A new top-level list restarts numbering on every level
                            if ((level == 0) && (formats.containsKey(level))) {
                                formats.clear();
                                startValues.clear();
                                counters.clear();
                            }

                            formats.put(level, numberingType);
                            startValues.put(level, startAtValue);
                        } else if ((startValues.get(level) != null) && (((Integer) startValues.get(level)).intValue() == startAtValue) && (counters.containsKey(level))) {
                            startAtValue = ((Integer) counters.get(level)).intValue() + 1;
                        } else {
                            startValues.put(level, startAtValue);
                        }

                        // A counter that would pass 32767 produces no text, and so no bullet, and
                        // its stored counter is not advanced.
                        if (startAtValue <= 32767) {
                            counters.put(level, startAtValue);
                            // Codes that differ only in punctuation share one format; for example
                            // romanUcParenR (7) and romanUcPeriod (1) both pass 1, while 5, 6 and
                            // 11 pass 0.
                            int numberFormat = 4;
                            if (autoNumberType <= 4) {
                                numberFormat = autoNumberType;
                            } else if (autoNumberType == 7) {
                                numberFormat = 1;
                            } else if (autoNumberType == 8) {
                                numberFormat = 2;
                            } else if (autoNumberType == 9 || autoNumberType == 14) {
                                numberFormat = 3;
                            } else if (autoNumberType != 10 && autoNumberType != 15) {
                                numberFormat = 0;
                            }

                            String numberText = ListKit.instance().getNumberStr(startAtValue, numberFormat);
                            if (numberText != null && numberText.length() <= 128) {
                                // Number text that is null or longer than 128 characters is
                                // dropped, leaving text null and the paragraph without a bullet.
                                if (autoNumberType >= 11) {
                                    text = CodeUtils.concatThree("(", numberText, ")");
                                } else if (autoNumberType >= 6) {
                                    text = numberText.concat(")");
                                } else if (autoNumberType == 5) {
                                    text = numberText;
                                } else {
                                    text = numberText.concat(".");
                                }
                            }
                        }
                    }

                    if (text == null) {
                        break bulletBlock;
                    }

                    bullet = new JSONObject().put("text", text);
                } else if (bulletPicture != null) {
                    Element blip = PowerPointEditorCodec.firstChild(bulletPicture, "blip", false);
                    // A picture bullet needs a blip whose embed relationship is set in either
                    // relationships namespace; the image itself is not used, and a disc glyph is
                    // emitted instead.
                    if (blip == null || blip.getAttributeNS("http://schemas.openxmlformats.org/officeDocument/2006/relationships", "embed").isEmpty() && blip.getAttributeNS("http://purl.oclc.org/ooxml/officeDocument/relationships", "embed").isEmpty()) {
                        break bulletBlock;
                    }

                    bullet = new JSONObject().put("text", "●").put("shape", "disc").put("shapeScale", 0.42);
                } else {
                    String bulletCharacterText = bulletCharacter.getAttribute("char");
                    // The char must be exactly one code point; a surrogate pair counts as one,
                    // while an empty or multi-character value gives no bullet.
                    if (bulletCharacterText.codePointCount(0, bulletCharacterText.length()) != 1) {
                        break bulletBlock;
                    }
                    int codePoint = bulletCharacterText.codePointAt(0);
                    // Symbol fonts map their glyphs into the private use area U+F000..U+F0FF
                    if (codePoint >= 61440 && codePoint <= 61695) {
                        codePoint -= 61440;
                    }

                    // Control characters, DEL and lone surrogates in U+D800..U+DFFF give no
                    // bullet; this runs after the private-use shift, so a shifted value below 32
                    // is rejected too.
                    if (codePoint < 32 || codePoint == 127 || (codePoint >= 55296 && codePoint <= 57343)) {
                        break bulletBlock;
                    }

                    JSONObject bulletConfigObject = new JSONObject();
                    // These font-specific cases replace the glyph with a drawn shape described by
                    // scale and offset fractions; the check uses the shifted code point, so U+F0A3
                    // in Wingdings also matches 163.
                    if ("Wingdings".equalsIgnoreCase(bulletTypeFace) && codePoint == 163) {
                        bullet = bulletConfigObject.put("text", "○").put("shape", "circle").put("shapeScale", 0.72).put("strokeRatio", 0.29);
                    } else if ("Courier New".equalsIgnoreCase(bulletTypeFace) && (codePoint == 111 || codePoint == 79)) {
                        bullet = bulletConfigObject.put("text", "○").put("shape", "circle").put("shapeScale", 0.46).put("offsetX", 0.07).put("centerOffsetY", -0.21).put("strokeRatio", 0.14);
                    } else if ("Symbol".equalsIgnoreCase(bulletTypeFace) && codePoint == 183) {
                        bullet = bulletConfigObject.put("text", "●").put("shape", "disc").put("shapeScale", 0.42);
                    } else if (codePoint == 8226) {
                        bullet = bulletConfigObject.put("text", "•").put("shape", "disc").put("shapeScale", 0.25).put("offsetX", 0.05);
                    } else {
                        // This remapping ignores the bullet font: '-' becomes U+2013; 'l' and 'p'
                        // become U+25CF; 'n' and U+00A7 become U+25A0; 'u' becomes U+25C6; U+00FC
                        // becomes U+221A; U+00D8 becomes U+27A2. Others pass through.
                        if (codePoint == 45 || codePoint == 8211) {
                            codePoint = 8211;
                        } else if (codePoint != 108 && codePoint != 112) {
                            if (codePoint != 110 && codePoint != 167) {
                                if (codePoint == 117) {
                                    codePoint = 9670;
                                } else if (codePoint == 252) {
                                    codePoint = 8730;
                                } else if (codePoint == 216) {
                                    codePoint = 10146;
                                }
                            } else {
                                codePoint = 9632;
                            }
                        } else {
                            codePoint = 9679;
                        }
                        bullet = bulletConfigObject.put("text", new String(Character.toChars(codePoint)));
                    }
                }

                // Records "char:" plus the glyph as the level's format. A changed level-0 marker
                // clears all levels, so a numbered list after an own-pPr bullet paragraph restarts
                // at its start value.
                if (ownBullet && bulletNumber == null) {
                    NumberingState bulletState = (NumberingState) bulletCounters.get(txBody);
                    if (bulletState == null) {
                        bulletState = new NumberingState();
                        bulletCounters.put(txBody, bulletState);
                    }

                    String bulletMarker = CodeUtils.concatTwo("char:", bullet.getString("text"));
                    HashMap bulletFormats = bulletState.formats;
                    if (!bulletMarker.equals(bulletFormats.get(level))) {
                        if ((level == 0) && (bulletFormats.containsKey(level))) {
                            bulletFormats.clear();
                            bulletState.startValues.clear();
                            bulletState.counters.clear();
                        }

                        bulletFormats.put(level, bulletMarker);
                    }
                }

                // A family is emitted only for a non-empty, resolved (not "+"-prefixed), at most
                // 128-character name with no character matched by the CharFilter.
                if (!bulletTypeFace.isEmpty() && !bulletTypeFace.startsWith("+") && bulletTypeFace.length() <= 128 && bulletTypeFace.chars().noneMatch(new CharFilter((byte) 12))) {
                    bullet.put("fontFamily", bulletTypeFace);
                }

                // When the closest level says buClrTx, no buClr child is found and the bullet
                // keeps the text color.
                Element bulletColor = findFirstWithAnyChild(levelProperties, "buClr", "buClrTx");
                bulletColor = PowerPointEditorCodec.firstChild(bulletColor, "buClr", false);
                if (bulletColor != null) {
                    ResolvedColor resolvedBulletColor = themeResolver.resolveColor(bulletColor, colorMap, null);
                    // Only a fully opaque, visible color is written; any alpha other than exactly
                    // 1.0 drops it.
                    if (!"none".equals(resolvedBulletColor.color) && resolvedBulletColor.alpha == 1.0) {
                        bullet.put("color", resolvedBulletColor.color);
                    }
                }

                // buSzPct val is in thousandths of a percent (75000 gives sizePercent 75.0), and
                // buSzPts val is in hundredths of a point (1400 gives size 14.0). buSzTx, missing
                // or invalid values fall through to followTextSize.
                Element bulletSize = findFirstWithAnyChild(levelProperties, "buSzPct", "buSzPts", "buSzTx");
                Element bulletSizePercent = PowerPointEditorCodec.firstChild(bulletSize, "buSzPct", false);
                Element bulletSizePoints = PowerPointEditorCodec.firstChild(bulletSize, "buSzPts", false);
                Integer percentValue = getBoundedIntAttribute(bulletSizePercent, "val", 1, 400000);
                Integer pointsValue = getBoundedIntAttribute(bulletSizePoints, "val", 1, 400000);
                if (bulletSizePercent != null && percentValue != null) {
                    bullet.put("sizePercent", percentValue / 1000.0);
                } else if (bulletSizePoints != null && pointsValue != null) {
                    bullet.put("size", pointsValue / 100.0);
                } else {
                    bullet.put("followTextSize", true);
                }
            }

            if (bullet != null) {
                paragraphStyle.put("bullet", bullet);
            }

            // Only completed styles are cached; the early returns above leave the cache untouched,
            // so they also cost budget again on retry.
            paragraphStyleCache.put(paragraphElement, paragraphStyle);
            return paragraphStyle;
        }
    }

    /**
     * Writes x, y, width and height in pixels into target for a top-level placeholder shape whose
     * bounds resolve, and leaves target unchanged otherwise.
     */
    public final void putShapeBounds(TextParagraph paragraph, JSONObject target) throws JSONException {
        Element shapeElement = paragraph.shapeElement;
        if ((layoutPart != null) && (PowerPointEditorCodec.isPresentationElement("sp", shapeElement)) && (PowerPointEditorCodec.isPresentationElement("spTree", PowerPointEditorCodec.getParentElement(shapeElement)))) {
            if (!shapeBoundsCache.containsKey(shapeElement)) {
                // Once 256 shapes are cached, shapes not yet seen are skipped; already cached
                // shapes still get their bounds.
                if (shapeBoundsCache.size() >= 256) {
                    return;
                } else {
                    Element placeholder = getPlaceholderShape(shapeElement);
                    Object bounds;
                    if (placeholder == null) {
                        return;
                    } else {
                        bounds = null;

                        // Format errors and illegal arguments during resolution are stored as
                        // null, so the shape is not resolved again.
                        try {
                            bounds = computeShapeBounds(shapeElement, placeholder);
                        } catch (IOException | IllegalArgumentException ignored) {
                        }

                        shapeBoundsCache.put(shapeElement, bounds);
                    }
                }
            }

            double[] bounds = (double[]) shapeBoundsCache.get(shapeElement);
            if (bounds != null) {
                // Bounds are held in EMU and divided by 9525 for pixels; for example x 914400
                // becomes 96.
                target.put("x", bounds[0] / 9525.0).put("y", bounds[1] / 9525.0).put("width", bounds[2] / 9525.0).put("height", bounds[3] / 9525.0);
            }
        }
    }

    /**
     * Resolves bounds only for a placeholder directly under the root shape tree that has no xfrm
     * of its own, in a layout of at most 1024 elements. The layout placeholder's transform is used
     * when present. Otherwise the master placeholder's transform is used, and only an unrotated,
     * unflipped one on a top-level shape is accepted.
     */
    public final double[] computeShapeBounds(Element shapeElement, Element placeholder) throws IOException {
        if ((layoutPart.elementMap.size() <= 1024) && (PowerPointEditorCodec.isRootShapeTree(PowerPointEditorCodec.getParentElement(shapeElement))) && (getTransform(shapeElement) == null)) {
            // The layout lookup uses exact idx only, with no type fallback and no body default, so
            // a near miss falls through to the master.
            Element referent = findMatchingPlaceholder(layoutPart, placeholder, false, false);
            Element transform = getTransform(referent);
            if (transform == null) {
                // A layout match without a transform searches the master by that match's ph with
                // body as the default type. With no layout match, the slide's own ph is used and
                // an untyped one finds nothing.
                if ((masterPart != null) && (masterPart.elementMap.size() <= 1024)) {
                    referent = findMatchingPlaceholder(masterPart, referent == null ? placeholder : getPlaceholderShape(referent), true, referent != null);
                    transform = getTransform(referent);
                } else {
                    return null;
                }
            }

            // A rotated or flipped layout transform gives null without trying the master, since
            // only a missing transform leads to the master search.
            if ((transform != null) && (PowerPointEditorCodec.getRotation(transform) == 0.0) && (!PowerPointEditorCodec.isFlagSet("flipH", transform)) && (!PowerPointEditorCodec.isFlagSet("flipV", transform)) && (PowerPointEditorCodec.isRootShapeTree(PowerPointEditorCodec.getParentElement(referent)))) {
                return PowerPointEditorCodec.readBounds(transform, false);
            } else {
                return null;
            }
        } else {
            return null;
        }
    }
}
