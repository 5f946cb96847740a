/*
 * Opens an XLSX package held as a map from part path to bytes and checks its structure before
 * editing. The constructor parses xl/workbook.xml, decides whether workbook protection blocks
 * editing, resolves workbook relationships into normalized part paths, loads the styles part,
 * records the shared-strings and theme paths, and builds one entry per sheet, checking chartsheets
 * against [Content_Types].xml. Any structural problem throws the exception returned by
 * ExcelEditorCodec.unsafe(). With eager validation, every sheet is loaded, the shared-string
 * indices they use are resolved, and the shared-strings part is scanned; loadSheet and
 * indexSharedStrings later reuse the same sheet and string maps.
 */
package unnamed;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.telrario.office.fc.xls.Reader.shared.StylePreviewProjection;
import net.telrario.officereader.services.officeedit.ExcelEditorCodec;
import net.telrario.officereader.services.officeedit.OfficeEditorCachedChart;
import net.telrario.officereader.services.officeedit.OfficeEditorPackageGate;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public final class WorkbookPackage {
    /**
     * Keys are part paths without a leading slash, such as "xl/workbook.xml"; every lookup uses
     * the normalized relationship targets built in the constructor.
     */
    public final Map<String, byte[]> originalParts;
    public final Document workbookXml;
    public final boolean workbookProtected;
    public String sharedStringsPath;
    public String stylesPath;
    public String themePath;
    public Document stylesDocument;
    public Element fontsElement;
    public Element cellXfsElement;
    /**
     * True only when cellXfs has a direct mc:AlternateContent child; that triggers an extra pass
     * over the styles bytes.
     */
    public boolean hasAlternateContent;
    /**
     * Filled by loadSheet in load order; sheetsById holds the same sheets keyed by sheet index.
     */
    public final ArrayList<SheetRowValidator> loadedSheets = new ArrayList<>();
    public final HashMap<Integer, SheetRowValidator> sheetsById = new HashMap<>();
    public final ArrayList<ExcelSheetEntry> sheetInfos = new ArrayList<>();
    public final HashMap<String, ExcelSheetEntry> sheetInfosByPath = new HashMap<>();
    /**
     * Passed to SharedStringScanner with the indices needed; indexSharedStrings requires it to end
     * with exactly one entry per distinct index.
     */
    public final HashMap<Integer, String> sharedStringsByIndex = new HashMap<>();
    public boolean sharedStringsLoaded;
    /**
     * Stays empty unless a styles relationship is found; once set, each list holds at least one
     * element.
     */
    public List<Element> fontList = Collections.emptyList();
    public List<Element> xfList = Collections.emptyList();
    public DisplayFormatter formatter;
    public boolean flagged;

    public WorkbookPackage(Map<String, byte[]> parts, boolean eagerValidation) throws IOException {
        if (parts == null) throw ExcelEditorCodec.unsafe();
        this.originalParts = parts;
        this.workbookXml = ExcelEditorCodec.parseXml(parts.get("xl/workbook.xml"));
        ExcelEditorCodec.requireSpreadsheetRoot(workbookXml, "workbook");

        // Workbook protection blocks editing when the element holds anything beyond recognized
        // boolean locks or password-hash attributes. xmlns declarations are ignored, but any other
        // namespaced attribute, an unknown attribute, a non-boolean lockStructure or lockWindows,
        // or a true lockRevision marks it protected.
        Node protection = ExcelEditorCodec.getSingleChild("workbookProtection", workbookXml.getDocumentElement());
        boolean protectedStructure = false;
        if (protection != null) {
            boolean hash = false, locked = false;
            for (int i = 0; i < protection.getAttributes().getLength(); i++) {
                Node attribute = protection.getAttributes().item(i);
                if ("http://www.w3.org/2000/xmlns/".equals(attribute.getNamespaceURI())) continue;
                if (attribute.getNamespaceURI() != null) {
                    protectedStructure = true;
                    break;
                }
                switch (attribute.getNodeName()) {
                    case "workbookAlgorithmName":
                    case "workbookHashValue":
                    case "workbookSaltValue":
                    case "workbookSpinCount":
                    case "workbookPassword":
                        hash = true;
                        break;
                    case "lockStructure":
                    case "lockWindows":
                        if ("0".equals(attribute.getNodeValue()) || "1".equals(attribute.getNodeValue())
                                || "false".equals(attribute.getNodeValue()) || "true".equals(attribute.getNodeValue()))
                            locked |= "1".equals(attribute.getNodeValue()) || "true".equals(attribute.getNodeValue());
                        else {
                            protectedStructure = true;
                            // Setting i to the attribute count ends the for loop once the switch
                            // finishes, since break here would only leave the switch.
                            i = protection.getAttributes().getLength();
                        }
                        break;
                    case "lockRevision":
                        if (!"0".equals(attribute.getNodeValue()) && !"false".equals(attribute.getNodeValue())) {
                            protectedStructure = true;
                            i = protection.getAttributes().getLength();
                        }
                        break;
                    default:
                        protectedStructure = true;
                        i = protection.getAttributes().getLength();
                }
            }
            // Any child element, or text or CDATA that is not just whitespace, inside
            // workbookProtection also counts as protected.
            Node child = protection.getFirstChild();
            while (child != null) {
                if (child instanceof Element || (child.getNodeType() == Node.TEXT_NODE || child.getNodeType() == Node.CDATA_SECTION_NODE)
                        && !child.getNodeValue().trim().isEmpty()) {
                    protectedStructure = true;
                    break;
                }
                child = child.getNextSibling();
            }
            // Hash attributes with no true lock count as protected, while workbookPassword
            // together with lockStructure="1" does not. fileSharing is checked only when
            // workbookProtection exists.
            if (hash && !locked
                    || ExcelEditorCodec.getSingleChild("fileSharing", workbookXml.getDocumentElement()) != null) {
                protectedStructure = true;
            }
        }
        this.workbookProtected = protectedStructure;

        Document rels = ExcelEditorCodec.parseXml(parts.get("xl/_rels/workbook.xml.rels"));
        // The relationships part must have a Relationships root in the package relationships
        // namespace.
        if (!"Relationships".equals(rels.getDocumentElement().getLocalName())
                || !"http://schemas.openxmlformats.org/package/2006/relationships"
                .equals(rels.getDocumentElement().getNamespaceURI())) throw ExcelEditorCodec.unsafe();
        HashMap<String, RelationshipEntry> relationships = new HashMap<>();
        for (Element relationship : ExcelEditorCodec.getChildElements("Relationship", rels.getDocumentElement())) {
            String id = relationship.getAttribute("Id");
            // Each Id must be present and unique, because sheets resolve their part through this
            // map.
            if (id.isEmpty() || relationships.containsKey(id)) throw ExcelEditorCodec.unsafe();
            String mode = relationship.getAttribute("TargetMode"), type = relationship.getAttribute("Type");
            boolean external = "External".equalsIgnoreCase(mode);
            // TargetMode may be empty, Internal or External, compared case-insensitively; external
            // relationships keep a null target.
            if (!mode.isEmpty() && !external && !"Internal".equalsIgnoreCase(mode)) throw ExcelEditorCodec.unsafe();
            String target = null;
            if (!external) {
                String raw = relationship.getAttribute("Target");
                try {
                    // Backslashes and network-path references starting with "//" are rejected
                    // before URI parsing.
                    if (raw.isEmpty() || raw.indexOf('\\') >= 0 || raw.startsWith("//"))
                        throw ExcelEditorCodec.unsafe();
                    URI uri = new URI(raw);
                    // Only plain relative or package-absolute paths are kept; a scheme, authority,
                    // query or fragment is rejected.
                    if (uri.isAbsolute() || uri.getRawAuthority() != null
                            || uri.getRawQuery() != null || uri.getRawFragment() != null)
                        throw ExcelEditorCodec.unsafe();
                    String path = uri.getPath();
                    if (path == null || path.indexOf('\\') >= 0 || path.indexOf('\0') >= 0)
                        throw ExcelEditorCodec.unsafe();
                    // A leading "/" is package-absolute, and anything else is relative to xl/.
                    // "worksheets/sheet1.xml" becomes "xl/worksheets/sheet1.xml", "/xl/styles.xml"
                    // becomes "xl/styles.xml", and "../docProps/app.xml" normalizes to
                    // "docProps/app.xml".
                    if (path.startsWith("/")) path = path.substring(1);
                    else path = "xl/" + path;
                    target = new URI(null, null, path, null).normalize().getPath();
                    // A target that climbs out of the package is rejected; "../../x" normalizes to
                    // "../x".
                    if (target == null || target.startsWith("../") || target.startsWith("/") || target.isEmpty())
                        throw ExcelEditorCodec.unsafe();
                } catch (URISyntaxException e) {
                    throw ExcelEditorCodec.unsafe();
                }
            }
            relationships.put(id, new RelationshipEntry(type, target, external));
            if (!external && ExcelEditorCodec.isRelationshipType(type, "styles")) {
                // At most one styles relationship is accepted.
                if (stylesDocument != null) throw ExcelEditorCodec.unsafe();
                stylesPath = target; stylesDocument = ExcelEditorCodec.parseXml(parts.get(target)); ExcelEditorCodec.requireSpreadsheetRoot(stylesDocument, "styleSheet");
                // This labeled block exits early, leaving hasAlternateContent set, as soon as the
                // answer is known.
                approve:
                {
                    Node cellXfs = ExcelEditorCodec.getSingleChild("cellXfs", stylesDocument.getDocumentElement());
                    if (cellXfs == null) {
                        hasAlternateContent = false;
                        break approve;
                    }
                    for (Node child = cellXfs.getFirstChild();
                         child != null; child = child.getNextSibling())
                        if ("AlternateContent".equals(child.getLocalName())
                                && "http://schemas.openxmlformats.org/markup-compatibility/2006".equals(child.getNamespaceURI())) {
                            hasAlternateContent = true;
                            break approve;
                        }
                    hasAlternateContent = false;
                }
                if (hasAlternateContent) ExcelEditorCodec.estimateParseMemory(
                        parts.get(target), StylePreviewProjection.into(stylesDocument));
                fontsElement = ExcelEditorCodec.getSingleChild("fonts", stylesDocument.getDocumentElement());
                cellXfsElement = ExcelEditorCodec.getSingleChild("cellXfs", stylesDocument.getDocumentElement());
                // Styles must have fonts and cellXfs, each with at least one font or xf child;
                // otherwise the package is rejected.
                if (fontsElement == null || cellXfsElement == null || ExcelEditorCodec.getChildElements("font", fontsElement).isEmpty()
                        || ExcelEditorCodec.getChildElements("xf", cellXfsElement).isEmpty()) throw ExcelEditorCodec.unsafe();
                fontList = ExcelEditorCodec.getChildElements("font", fontsElement);
                xfList = ExcelEditorCodec.getChildElements("xf", cellXfsElement);
            }
            if (!external && ExcelEditorCodec.isRelationshipType(type, "sharedStrings")) {
                // At most one sharedStrings relationship is accepted.
                if (sharedStringsPath != null) throw ExcelEditorCodec.unsafe();
                sharedStringsPath = target;
            }
            // A second theme relationship sets themePath to the empty string instead of throwing,
            // and it stays empty after that.
            if (!external && ExcelEditorCodec.isRelationshipType(type, "theme")) themePath = themePath != null ? "" : target;
        }

        // A part may back only one sheet; a second sheet with the same target fails the add below.
        HashSet<String> sheetTargets = new HashSet<>();
        boolean sawSheet = false;
        Set<String> chartsheetTargets = null;
        Element sheets = ExcelEditorCodec.getSingleChild("sheets", workbookXml.getDocumentElement());
        if (sheets == null) throw ExcelEditorCodec.unsafe();
        for (Element sheet : ExcelEditorCodec.getChildElements("sheet", sheets)) {
            // The sheet's r:id may come from the transitional or the strict relationships
            // namespace; if both are present, they must be equal.
            String relId = sheet.getAttributeNS("http://schemas.openxmlformats.org/officeDocument/2006/relationships",
                    "id"), altRelId = sheet.getAttributeNS(
                    "http://purl.oclc.org/ooxml/officeDocument/relationships", "id");
            if (!altRelId.isEmpty() && !relId.isEmpty() && !altRelId.equals(relId)) throw ExcelEditorCodec.unsafe();
            relId = !relId.isEmpty() ? relId : altRelId;
            RelationshipEntry relationship = relationships.get(relId);
            if (relationship == null) throw ExcelEditorCodec.unsafe();
            String type = relationship.type, target = relationship.target;
            if (relationship.external || !sheetTargets.add(target)) throw ExcelEditorCodec.unsafe();
            boolean isChartsheet = ExcelEditorCodec.isRelationshipType(type, "chartsheet");
            if (isChartsheet) {
                // Content types are read only when the first chartsheet appears, and the result is
                // reused for any later chartsheets.
                if (chartsheetTargets == null) {
                    // Resolve every part's content type from [Content_Types].xml to find the chartsheet parts
                    Document contentTypes = OfficeEditorPackageGate.parseXmlSafely(parts.get("[Content_Types].xml"),
                            parts.containsKey("xl/workbook.xml"));
                    OfficeEditorPackageGate.checkRootElement(contentTypes, "Types",
                            "http://schemas.openxmlformats.org/package/2006/content-types",
                            "http://schemas.openxmlformats.org/package/2006/content-types");
                    HashMap<String, String> overrides = new HashMap<>();
                    HashMap<String, String> defaults = new HashMap<>();
                    HashSet<String> overridePartNames = new HashSet<>();
                    Set<String> chartsheets = new HashSet<>();
                    for (Object entry : OfficeEditorCachedChart.childElements(contentTypes.getDocumentElement())) {
                        Element typeEntry = (Element) entry;
                        if (!"http://schemas.openxmlformats.org/package/2006/content-types"
                                .equals(typeEntry.getNamespaceURI())) throw OfficeEditorPackageGate.unsafeEditError();
                        String contentType = typeEntry.getAttribute("ContentType");
                        if ("Override".equals(typeEntry.getLocalName())) {
                            String partName = OfficeEditorPackageGate.toPartName(typeEntry.getAttribute("PartName"), true);
                            // Override part names must be unique ignoring case, and each Default
                            // extension may appear only once; any other element kind is rejected.
                            if (!overridePartNames.add(partName.toLowerCase(Locale.ROOT))) throw OfficeEditorPackageGate.unsafeEditError();
                            overrides.put(partName, contentType);
                        } else {
                            if (!"Default".equals(typeEntry.getLocalName())) throw OfficeEditorPackageGate.unsafeEditError();
                            if (defaults.put(typeEntry.getAttribute("Extension").toLowerCase(Locale.ROOT), contentType) != null)
                                throw OfficeEditorPackageGate.unsafeEditError();
                        }
                    }
                    // Each part's type comes from its Override, or else from the Default for its
                    // extension. The extension is used only when the last dot follows the last
                    // slash, so "xl/chartsheets/sheet1.xml" falls back to the "xml" default.
                    for (String partName : parts.keySet()) {
                        int dot = partName.lastIndexOf('.');
                        String contentType = overrides.get(partName);
                        if (contentType == null && dot > partName.lastIndexOf('/'))
                            contentType = defaults.get(partName.substring(dot + 1).toLowerCase(Locale.ROOT));
                        if ("application/vnd.openxmlformats-officedocument.spreadsheetml.chartsheet+xml"
                                .equalsIgnoreCase(contentType))
                            chartsheets.add(partName);
                    }
                    chartsheetTargets = chartsheets;
                }
                // A chartsheet relationship must point to a part whose content type is chartsheet.
                if (!chartsheetTargets.contains(target)) throw ExcelEditorCodec.unsafe();
            } else {
                // Non-chartsheet sheets must be worksheets, and at least one worksheet is
                // required.
                if (!ExcelEditorCodec.isRelationshipType(type, "worksheet")) throw ExcelEditorCodec.unsafe();
                sawSheet = true;
            }
            String name = sheet.getAttribute("name");
            if (name.isEmpty() || !parts.containsKey(target)) throw ExcelEditorCodec.unsafe();
            // The index is the sheet's position in workbook order; it is hidden when state is
            // present and not "visible", such as "hidden" or "veryHidden".
            ExcelSheetEntry info = new ExcelSheetEntry(
                    sheetInfos.size(), name, relationship.target,
                    !sheet.getAttribute("state").isEmpty() && !"visible".equals(sheet.getAttribute("state")),
                    isChartsheet);
            sheetInfos.add(info);
            sheetInfosByPath.put(info.id, info);
        }
        if (!sawSheet) throw ExcelEditorCodec.unsafe();
        if (eagerValidation) {
            for (ExcelSheetEntry info : sheetInfos) {
                // Passing false makes every sheet accumulate in loadedSheets, so the shared-string
                // check below covers the whole workbook.
                loadSheet(info, false);
            }
            indexSharedStrings(loadedSheets);
            loadSharedStrings();
        }
    }

    /**
     * A sheet is editable only if it is a worksheet and neither the workbook nor the sheet is
     * protected.
     */
    public final boolean canEdit(SheetRowValidator sheet) {
        return !sheet.isChartsheet && !workbookProtected && !sheet.sheetProtected;
    }

    /**
     * Runs at most once and does nothing without a shared-strings part. It scans the part with an
     * empty map and no requested indices; after indexSharedStrings has scanned it, this returns
     * early.
     */
    public final void loadSharedStrings() throws IOException {
        if (sharedStringsPath == null || sharedStringsLoaded) return;
        ExcelEditorCodec.estimateParseMemory(originalParts.get(sharedStringsPath), new SharedStringScanner(
                Collections.emptyMap(), Collections.emptySet()));
        sharedStringsLoaded = true;
    }

    /**
     * With requireSharedStrings, all cached sheets and strings are cleared first, so only this
     * sheet is loaded and its strings are indexed. Without it, the sheet is appended, and loading
     * the same sheet twice adds a second list entry while replacing the map entry.
     */
    public final SheetRowValidator loadSheet(ExcelSheetEntry info, boolean requireSharedStrings) throws IOException {
        HashMap<Integer, SheetRowValidator> byId = sheetsById;
        ArrayList<SheetRowValidator> byIndex = loadedSheets;
        if (requireSharedStrings) {
            byIndex.clear();
            byId.clear();
            sharedStringsByIndex.clear();
        }
        SheetRowValidator sheet = new SheetRowValidator(info.index, info.name,
                info.path, ExcelEditorCodec.parseXml(originalParts.get(info.path)), info.hidden, info.isChartsheet);
        byIndex.add(sheet);
        byId.put(info.index, sheet);
        if (requireSharedStrings) indexSharedStrings(byIndex);
        return sheet;
    }

    /**
     * Collects the distinct shared-string indices used by cells with t="s" in the given sheets;
     * each such cell must have a v child holding a non-negative int. The part is scanned only when
     * indices are needed. For example, cells referencing 0, 3 and 3 need {0, 3}, so the map must
     * end with two entries. If such cells exist without a shared-strings part, the sizes differ
     * and the package is rejected.
     */
    public final void indexSharedStrings(ArrayList<SheetRowValidator> loadedSheets) throws IOException {
        HashSet<Integer> neededSharedStringIndices = new HashSet<>();
        for (SheetRowValidator loadedSheet : loadedSheets)
            for (Element cellElement : (Collection<Element>) loadedSheet.cellsByRef.values()) {
                if (!"s".equals(cellElement.getAttribute("t"))) continue;
                Node valueNode = ExcelEditorCodec.getSingleChild("v", cellElement);
                if (valueNode == null) throw ExcelEditorCodec.unsafe();
                neededSharedStringIndices.add(ExcelEditorCodec.parseBoundedInt(valueNode.getTextContent(), 0, Integer.MAX_VALUE));
            }
        if (sharedStringsPath != null && !neededSharedStringIndices.isEmpty()) {
            ExcelEditorCodec.estimateParseMemory(originalParts.get(sharedStringsPath), new SharedStringScanner(
                    sharedStringsByIndex, neededSharedStringIndices));
            sharedStringsLoaded = true;
        }
        if (sharedStringsByIndex.size() != neededSharedStringIndices.size()) throw ExcelEditorCodec.unsafe();
    }
}
