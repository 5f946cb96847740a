/*
 * Parses an RTF string into a tree of groups and words, splits its top level into blocks, and
 * turns each block into formatted text runs, an HTML rendering, a format signature and an editable
 * flag. parse reads the font, color and style tables and the header first; addBlock and emitNodes
 * then walk each block's nodes and collect embedded pictures and objects. patch converts
 * restricted HTML for one editable block back into an RTF group without touching the document.
 * commit splices that group in, re-parses the whole source and accepts it only if the block layout
 * and any table stay intact, pushing the old text onto a bounded undo stack. Patches carry the
 * document version, so each commit makes every earlier patch unusable. validateSourceMappedEdit
 * applies the same block-by-block rules to a whole replacement source, and rejections in parsing,
 * patching and committing throw the exception built by unsafeEditError.
 */
package net.telrario.officereader.ui.edit;

import java.nio.charset.Charset;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.nodes.Element;
import unnamed.RtfPictureException;
import unnamed.RtfPictureDecoder;
import unnamed.GeneralSecurityFailure;
import org.jsoup.nodes.Attribute;
import unnamed.TableRowTracker;
import unnamed.RtfBlock;
import unnamed.RtfTextEmitter;
import org.jsoup.nodes.TextNode;
import unnamed.HtmlEditState;
import unnamed.ImageFormatDetector;
import unnamed.FontCharset;
import unnamed.UndoEntry;
import unnamed.RtfRun;
import org.jsoup.parser.Parser;
import unnamed.RtfFormat;
import unnamed.StyleDefinition;
import org.jsoup.nodes.Attributes;
import unnamed.Picture;
import org.jsoup.nodes.Node;
import unnamed.RtfTableBuilder;
import unnamed.RtfTableCell;
import unnamed.RtfTableRow;
import unnamed.RtfNode;
import unnamed.RtfCursor;
import unnamed.RtfTable;

/**
 * Mutable model of one RTF source. The tables read by parse, the blocks, the embedded images and
 * the undo history all describe the current source string, and commit replaces them together and
 * bumps version.
 */
public final class RtfRichDocument
{
    /**
     * Words the header scan in parse steps over before the first block. When seen there, ansicpg,
     * deff and uc are recorded, and mac, pc and pca mark the source unsafe.
     */
    public static final HashSet documentControlWords = setOf(
            "rtf", "ansi", "mac", "pc", "pca", "ansicpg", "deff", "adeff",
            "deflang", "deflangfe", "adeflang", "viewkind", "viewscale", "fet",
            "fromtext", "uc", "paperw", "paperh", "margl", "margr", "margt", "margb",
            "gutter", "landscape", "widowctrl", "ftnbj", "ftnstart", "ftnnar",
            "aenddoc", "formshade", "hyphauto", "hyphhotz", "noxlattoyen",
            "expshrtn", "noultrlspc", "dntblnsbdb", "nolnhtadjtbl", "sectd",
            "linex", "endnhere", "deftab", "nouicompat", "htmautsp",
            "adeflang", "sbknone", "pgndec", "sftnnar", "saftnnrlc",
            "sectunlocked", "pgwsxn", "pghsxn", "marglsxn", "margrsxn",
            "margtsxn", "margbsxn", "ftnrstcont", "aftnrstcont", "aftnstart",
            "aftnnrlc");

    /**
     * A group whose first control word is in this set, or that starts with \*, is treated by
     * isDestinationGroup as a destination. Its text is not emitted as ordinary body text, and most
     * walkers either skip it or handle it by keyword.
     */
    public static final HashSet ignoredDestinations = setOf(
            "fonttbl", "colortbl", "stylesheet", "info", "filetbl", "revtbl",
            "rsidtbl", "listtable", "listoverridetable", "generator", "themedata",
            "colorschememapping", "datastore", "xmlnstbl", "latentstyles", "pict",
            "object", "objdata", "field", "fldinst", "fldrslt", "header",
            "footer", "headerl", "headerr", "headerf", "footerl", "footerr",
            "footerf", "footnote", "annotation", "shp", "shppict", "nonshppict",
            "pntext", "listtext", "pn", "upr", "ud", "bkmkstart", "bkmkend", "xe",
            "tc", "docvar", "mmath", "private", "userprops", "pgdsctbl",
            "ftnsep", "ftnsepc", "aftnsep", "aftnsepc");

    /**
     * Paragraph-level words: part of isPropertyWord, copied into paragraphControls from
     * single-paragraph groups by addBlock. Inside a nested group that is not the block's parseable
     * paragraph, they make the block read-only.
     */
    public static final HashSet paragraphPropertyWords = setOf(
            "li", "ri", "fi", "sb", "sa", "keep", "keepn", "widctlpar",
            "nowidctlpar", "pagebb", "noline", "hyphpar", "adjustright",
            "contextualspace", "nosnaplinegrid", "ltrpar", "tx", "tql", "tqr",
            "tqc", "tqdec", "tb", "tlhyph", "tldot", "tlul", "tleq", "tlth",
            "jclisttab", "lin", "rin", "aspalpha", "aspnum");

    /**
     * Language and revision words. emitNodes keeps them verbatim in extraControls so that patch
     * can write them back into each run.
     */
    public static final HashSet languageWords = setOf(
            "lang", "langfe", "langnp", "langfenp", "noproof", "rsid", "insrsid", "charrsid", "pararsid");

    /**
     * Associated-font words. emitNodes stores each under a key that includes the current direction
     * and script, and \af also fills a slot of associatedFonts.
     */
    public static final HashSet complexScriptWords = setOf("af", "afs", "ab", "ai", "alang", "acf");
    public static final HashSet kerningWords = setOf("kerning", "ulc");
    public static final HashSet capsAndSpacingWords = setOf("scaps", "caps", "expnd", "expndtw");
    /**
     * Direction and script selectors: rtlch and ltrch set rightToLeft, while loch, hich and dbch
     * set fontScript to 0, 1 and 2.
     */
    public static final HashSet scriptDirectionWords = setOf("rtlch", "ltrch", "loch", "hich", "dbch");
    /**
     * Inside a stylesheet entry these words describe the style itself, so they are not copied into
     * the style's raw controls.
     */
    public static final HashSet styleDefinitionWords = setOf("s", "cs", "sbasedon", "snext", "additive", "shidden", "ssemihidden", "sautoupd", "slocked", "sunhideused", "spriority", "sqformat");
    /**
     * Shape-related groups that collectEmbeddedObjects recurses into and that hasShapeTransform
     * searches for rotation or flips.
     */
    public static final HashSet shapeWords = setOf("shp", "shpinst", "shprslt", "shppict", "nonshppict", "sp", "sv", "result", "picprop");

    /**
     * The only HTML tags patch accepts. The names are checked once by regex on the raw string and
     * again by element name in convertHtmlNodes.
     */
    public static final HashSet allowedHtmlTags = setOf("b", "strong", "i", "em", "u", "span", "br", "div", "p");
    /**
     * Character and simple paragraph words that isPropertyWord treats as formatting rather than
     * content.
     */
    public static final HashSet characterFormatWords = setOf("b", "i", "ul", "ulnone", "fs", "cf", "f", "uc", "plain", "pard", "ql", "qr", "qc", "qj", "qd", "sl", "slmult");
    /**
     * Words emitNodes forwards to the table builder after a flush. The cell and row enders among
     * them also turn extra cell paragraphs into line breaks.
     */
    public static final HashSet tableStructureWords = setOf("trowd", "cellx", "clmgf", "clmrg", "intbl", "clvmgf", "clvmrg", "itap", "cell", "row", "nestcell", "nestrow", "trleft");
    /**
     * Row and cell formatting words. Seen inside a cell, they make the block read-only.
     */
    public static final HashSet tableFormatWords = setOf("trowd", "cellx", "clmgf", "clmrg", "clvmgf", "clvmrg", "itap", "intbl", "ltrrow", "trgaph", "trleft", "trrh", "trkeep", "trkeepfollow", "trhdr", "trql", "trqc", "trqr", "trautofit", "trftsWidth", "trwWidth", "trpaddl", "trpaddr", "trpaddt", "trpaddb", "trpaddfl", "trpaddfr", "trpaddft", "trpaddfb", "clvertalt", "clvertalc", "clvertalb", "cltxlrtb", "clftsWidth", "clwWidth", "clpadl", "clpadr", "clpadt", "clpadb", "clpadfl", "clpadfr", "clpadft", "clpadfb", "clcbpat", "clcfpat", "clshdng", "clshdrawnil", "clbrdrt", "clbrdrl", "clbrdrb", "clbrdrr", "brdrs", "brdrnil", "brdrw", "brdrcf");
    /**
     * Words that hasVisibleContent counts as visible text. This includes par, so a lone paragraph
     * mark counts as content before a table.
     */
    public static final HashSet textSymbolWords = setOf("u", "par", "line", "tab", "bullet", "emdash", "endash", "lquote", "rquote", "ldblquote", "rdblquote", "enspace", "emspace", "qmspace");

    /**
     * Captures "!" or "?" for comments and processing instructions, or a tag name with an optional
     * slash. patch strips the slash and spaces and lowercases the rest, so "</B>" yields "b",
     * while "<!--" yields "!" and is rejected.
     */
    public static final Pattern htmlTagPattern = Pattern.compile("<\\s*([!?]|/?\\s*[a-zA-Z][a-zA-Z0-9:-]*)");
    /**
     * Accepts one to three digits per component. Values above 255 pass the regex, so
     * convertHtmlNodes rejects them separately.
     */
    public static final Pattern rgbColorPattern = Pattern.compile("rgb\\(\\s*([0-9]{1,3})\\s*,\\s*([0-9]{1,3})\\s*,\\s*([0-9]{1,3})\\s*\\)");

    /**
     * Current RTF text. commit replaces it, and every block offset refers to it.
     */
    public String source;
    /**
     * Incremented by each commit. Patch copies it so that a patch built before a commit is
     * refused.
     */
    public int version;
    /**
     * Sum of the source lengths held in undoStack, kept at or below 65536 by commit.
     */
    public int undoBytes;
    /**
     * Font index from \deff, or -1 when \deff has no parameter. \plain resets runs to this font.
     */
    public int defaultFontIndex;
    /**
     * Total decoded image bytes across the document. collectEmbeddedObjects refuses an image that
     * would push it past 8388608.
     */
    public int embeddedImageBytes;
    /**
     * Count of pictures and embedded objects attempted. After 32, further ones are skipped even
     * when earlier ones failed to decode.
     */
    public int embeddedObjectCount;
    /**
     * Set by the first font table. A second one sets unsafeSource instead.
     */
    public boolean fontTableSeen;
    public boolean colorTableSeen;
    /**
     * Set by a second color table, an unparsable one, or one using theme shading. isSimpleFormat
     * then rejects every format, so no block is editable.
     */
    public boolean colorTableInvalid;
    /**
     * Set by a repeated font table or a mac, pc or pca header word. resolveCharset then returns
     * null, which makes every format non-simple.
     */
    public boolean unsafeSource;

    /**
     * Top-level blocks keyed "b0", "b1" and so on in source order. commit and
     * validateSourceMappedEdit walk this order to compare the text between blocks.
     */
    public final LinkedHashMap blocks = new LinkedHashMap();
    /**
     * Blocks for individual table cells, keyed by the table block id plus "_rN_cM". findBlock
     * looks here after blocks.
     */
    public final LinkedHashMap tableCellBlocks = new LinkedHashMap();
    /**
     * Color index to "#rrggbb", kept only when the whole table parses. An index whose entry has no
     * components, such as the usual leading ";", has no key.
     */
    public final LinkedHashMap colorTable = new LinkedHashMap();
    /**
     * Font index to its code page and ANSI flag. A font index defined twice is replaced by code
     * page -1, which resolveCharset cannot map.
     */
    public final HashMap fontCharsets = new HashMap();
    /**
     * Style definitions keyed "p" plus the number for paragraph styles and "c" plus the number for
     * character styles.
     */
    public final HashMap styleDefinitions = new HashMap();
    public final ArrayList embeddedImages = new ArrayList();
    public final ArrayList viewerObjectPreviews =
            new ArrayList();
    /**
     * Earlier block sources with their signatures, newest first. patch reuses a source here when
     * the new HTML reproduces one of its signatures.
     */
    public final ArrayDeque undoStack = new ArrayDeque();
    /**
     * Used for fonts whose code page resolves to 0. \ansicpg replaces it, and an \ansicpg without
     * a parameter sets it to -1.
     */
    public int defaultCodePage = 1252;

    public RtfRichDocument(String source)
    {
        this.source = source;
    }

    /**
     * Builds the model in three steps. First it reads the top-level font, color and style tables.
     * Next it scans the header for document words. Finally it walks the remaining top-level nodes,
     * cutting a block at each paragraph mark and keeping table rows together. Every block is built
     * by addBlock, and a source with no blocks still gets one empty block.
     */
    public static RtfRichDocument parse(String source)
    {
        // Throws for anything not shaped as a single {\rtf1 ...} group.
        RtfNode root = parseGroups(source);
        RtfRichDocument document = new RtfRichDocument(source);
        Iterator rootIterator = root.children.iterator();

        while (rootIterator.hasNext())
        {
            RtfNode child = (RtfNode) rootIterator.next();
            // Only destination groups at the top level are examined here, so a table nested in an
            // ordinary group is not read.
            if (child.children == null || !isDestinationGroup(child))
            {
                continue;
            }

            String keyword = firstControlWord(child);
            if ("fonttbl".equals(keyword))
            {
                // A second font table is not merged. It only marks the source unsafe.
                if (document.fontTableSeen)
                {
                    document.unsafeSource = true;
                }
                else
                {
                    document.fontTableSeen = true;

                    // Entries are either subgroups such as {\f0\fcharset0 Arial;} or, when the
                    // table has no subgroups at all, runs of loose nodes split at each \f word.
                    ArrayList entries = new ArrayList();

                    ArrayList loose = new ArrayList();

                    Iterator fontIterator = child.children.iterator();
                    while (fontIterator.hasNext())
                    {
                        RtfNode entry = (RtfNode) fontIterator.next();
                        if (entry.children != null)
                        {
                            entries.add(entry.children);
                        }
                        else
                        {
                            loose.add(entry);
                        }
                    }

                    // Example: "{\fonttbl\f0\fcharset0 A;\f1 B;}" has no subgroups, so the loose
                    // list is split into one entry starting at \f0 and another starting at \f1.
                    if (entries.isEmpty())
                    {
                        List current = new ArrayList();
                        Iterator looseIterator = loose.iterator();
                        while (looseIterator.hasNext())
                        {
                            RtfNode node = (RtfNode) looseIterator.next();
                            if ("f".equals(node.word) && !current.isEmpty())
                            {
                                entries.add(current);
                                current = new ArrayList();
                            }
                            current.add(node);
                        }
                        if (!current.isEmpty())
                        {
                            entries.add(current);
                        }
                    }

                    Iterator entryIterator = entries.iterator();
                    while (entryIterator.hasNext())
                    {
                        List entry = (List) entryIterator.next();
                        Iterator contentIterator = entry.iterator();

                        Integer fontIndex = null;
                        int charset = 0;
                        Integer codePage = null;
                        boolean duplicateIndex = false;

                        while (contentIterator.hasNext())
                        {
                            RtfNode node = (RtfNode) contentIterator.next();
                            if ("f".equals(node.word))
                            {
                                // An entry naming two \f indices is dropped completely below.
                                if (fontIndex != null)
                                {
                                    duplicateIndex = true;
                                }
                                fontIndex = node.parameter;
                            }
                            if ("fcharset".equals(node.word))
                            {
                                // \fcharset without a parameter becomes -1, which falls into the
                                // default branch of the switch and resolves to code page -1.
                                charset = node.parameter == null ? -1 : node.parameter.intValue();
                            }
                            if ("cpg".equals(node.word))
                            {
                                codePage = node.parameter;
                            }
                        }

                        // Entries with no index, a negative index or two indices are not recorded.
                        if (fontIndex == null || fontIndex.intValue() < 0 || duplicateIndex)
                        {
                            continue;
                        }

                        // An explicit \cpg wins. Otherwise the charset number is mapped: charsets
                        // 0 and 1 give 0, which resolveCharset reads as the document default, and
                        // unlisted charsets give -1, which resolveCharset cannot map.
                        int resolvedCodePage = codePage != null ? codePage.intValue() :
                                switch (charset)
                                {
                                    case 0, 1 -> 0;
                                    case 128 -> 932;
                                    case 129 -> 949;
                                    case 134 -> 936;
                                    case 136 -> 950;
                                    case 161 -> 1253;
                                    case 162 -> 1254;
                                    case 163 -> 1258;
                                    case 177 -> 1255;
                                    case 178 -> 1256;
                                    case 186 -> 1257;
                                    case 204 -> 1251;
                                    case 222 -> 874;
                                    case 238 -> 1250;
                                    case 254 -> 437;
                                    case 255 -> 850;
                                    default -> -1;
                                };

                        // A font index defined twice is not trusted: code page -1 and a false ANSI
                        // flag make both resolveCharset and isSimpleFormat reject it.
                        if (document.fontCharsets.containsKey(fontIndex))
                        {
                            document.fontCharsets.put(fontIndex, new FontCharset(-1, false));
                        }
                        else
                        {
                            // A font counts as ANSI only with charset 0 and either no \cpg or one
                            // in 1250..1258. isSimpleFormat needs this before it accepts text in
                            // the hich script.
                            boolean ansiCharset = charset == 0 && (codePage == null || codePage.intValue() >= 1250 && codePage.intValue() <= 1258);
                            document.fontCharsets.put(fontIndex, new FontCharset(resolvedCodePage, ansiCharset));
                        }
                    }
                }
            }

            if ("colortbl".equals(keyword))
            {
                // A second color table empties the first and marks the colors invalid, so no
                // format can be simple.
                if (document.colorTableSeen)
                {
                    document.colorTable.clear();
                    document.colorTableInvalid = true;
                }
                else
                {
                    document.colorTableSeen = true;

                    LinkedHashMap entries = new LinkedHashMap();

                    boolean valid = true;
                    boolean shading = false;

                    // index advances at every semicolon. Example:
                    // "{\colortbl;\red255\green0\blue0;}" leaves index 0 without an entry and maps
                    // index 1 to "#ff0000".
                    int index = 0;

                    int red = -1;
                    int green = -1;
                    int blue = -1;

                    Iterator rowIterator = child.children.iterator();
                    // The loop is labelled so that a group, symbol or unexpected word can abandon
                    // the whole table at once.
                    row:
                    while (rowIterator.hasNext())
                    {
                        RtfNode node = (RtfNode) rowIterator.next();

                        // The table's own keyword is not an entry component.
                        if ("colortbl".equals(node.word))
                        {
                            continue;
                        }

                        // Only plain words and text may appear. Groups, symbols and binary data
                        // fall to the final else and invalidate the table.
                        if (node.children == null && node.symbol == '\0' && !node.isBinary)
                        {
                            if (node.word == null)
                            {
                                if (node.isText)
                                {
                                    for (int offset = node.start; offset < node.end; offset++)
                                    {
                                        char current = document.source.charAt(offset);
                                        if (current == ';')
                                        {
                                            // A semicolon after some but not all of red, green and
                                            // blue invalidates the table. A semicolon after none
                                            // only advances the index.
                                            if (red >= 0 || green >= 0 || blue >= 0)
                                            {
                                                if (red >= 0 && green >= 0 && blue >= 0)
                                                {
                                                    entries.put(index, String.format(Locale.ROOT, "#%02x%02x%02x", red, green, blue));
                                                }
                                                else
                                                {
                                                    valid = false;
                                                }
                                            }
                                            index++;
                                            red = green = blue = -1;
                                        }
                                        else if (current != '\r' && current != '\n' && current != ' ' && current != '\t')
                                        {
                                            valid = false;
                                        }
                                    }
                                }
                            }
                            else if ("cbackgroundone".equals(node.word) && node.parameter == null)
                            {
                                shading = true;
                            }
                            else if (("ctint".equals(node.word) || "cshade".equals(node.word)) && node.parameter != null && node.parameter.intValue() >= 0 && node.parameter.intValue() <= 255)
                            {
                                shading = true;
                            }
                            else if (node.parameter != null && node.parameter.intValue() >= 0 && node.parameter.intValue() <= 255)
                            {
                                if ("red".equals(node.word) && red < 0)
                                {
                                    red = node.parameter.intValue();
                                }
                                else if ("green".equals(node.word) && green < 0)
                                {
                                    green = node.parameter.intValue();
                                }
                                else if ("blue".equals(node.word) && blue < 0)
                                {
                                    blue = node.parameter.intValue();
                                }
                                else
                                {
                                    valid = false;
                                    break row;
                                }
                            }
                            else
                            {
                                valid = false;
                                break row;
                            }
                        }
                        else
                        {
                            valid = false;
                            break row;
                        }
                    }

                    // Components left over after the last semicolon form an unterminated entry,
                    // which invalidates the table.
                    if (red >= 0 || green >= 0 || blue >= 0)
                    {
                        valid = false;
                    }

                    if (valid)
                    {
                        // Entries are copied only when the whole table is valid, so colorTable
                        // never holds a partial table.
                        document.colorTable.putAll(entries);
                        if (shading)
                        {
                            document.colorTableInvalid = true;
                        }
                    }
                    else
                    {
                        document.colorTableInvalid = true;
                    }
                }
            }

            // Each subgroup of the stylesheet is one style entry, read until its first text node,
            // which is the style name.
            if ("stylesheet".equals(keyword))
            {
                Iterator rowIterator = child.children.iterator();
                while (rowIterator.hasNext())
                {
                    RtfNode entry = (RtfNode) rowIterator.next();
                    if (entry.children == null)
                    {
                        continue;
                    }

                    ArrayList raw = new ArrayList();
                    boolean complex = false;
                    Integer styleNumber = null;
                    Boolean character = null;
                    Integer based = null;

                    Iterator entryIterator = entry.children.iterator();
                    while (entryIterator.hasNext())
                    {
                        RtfNode node = (RtfNode) entryIterator.next();
                        // Controls after the style name are not read.
                        if (node.isText)
                        {
                            break;
                        }
                        if (node.children != null)
                        {
                            complex = true;
                        }
                        else if ("s".equals(node.word) || "cs".equals(node.word))
                        {
                            if (styleNumber != null)
                            {
                                complex = true;
                            }
                            character = "cs".equals(node.word);
                            styleNumber = node.parameter;
                        }
                        else if ("sbasedon".equals(node.word))
                        {
                            based = node.parameter;
                        }
                        else if (node.word == null || styleDefinitionWords.contains(node.word))
                        {
                            if (node.symbol != '\0' && node.symbol != '*')
                            {
                                complex = true;
                            }
                        }
                        else
                        {
                            // Every other word becomes a control that applyStyle later replays.
                            raw.add(node);
                        }
                    }

                    // Entries without a non-negative number are ignored.
                    if (styleNumber == null || styleNumber.intValue() < 0 || character == null)
                    {
                        continue;
                    }

                    StyleDefinition style = new StyleDefinition(raw);
                    style.basedOn = based;
                    style.unsupported = complex;
                    // Example: "\s2" gives key "p2" and "\cs15" gives "c15". A repeated key
                    // replaces the earlier style and marks the new one unsupported.
                    String key = (character.booleanValue() ? "c" : "p") + styleNumber;
                    if (document.styleDefinitions.containsKey(key))
                    {
                        style.unsupported = true;
                    }
                    document.styleDefinitions.put(key, style);
                }
            }
        }

        // Header scan: skips newline-only text, the document words and non-content destinations
        // such as fonttbl. It stops at the first other node, and start becomes the index of the
        // first node that can belong to a block.
        RtfFormat defaultFormat = new RtfFormat();
        int start;
        for (start = 0; start < root.children.size(); start++)
        {
            RtfNode node = (RtfNode) root.children.get(start);
            if (node.isText && isNewlinesOnly(source.substring(node.start, node.end)))
            {
                continue;
            }
            if (node.children != null && isDestinationGroup(node))
            {
                String keyword = firstControlWord(node);
                // These destinations carry visible or embedded content, so the header ends there
                // and they fall into the first block.
                if (setOf("pict", "object", "field", "shp", "shppict", "nonshppict", "footnote", "annotation", "pntext", "listtext", "pn", "upr", "ud").contains(keyword))
                {
                    break;
                }
            }
            else if (node.word != null && documentControlWords.contains(node.word))
            {
                if ("ansicpg".equals(node.word))
                {
                    // \ansicpg without a parameter sets -1, so fonts relying on the default code
                    // page get no charset.
                    document.defaultCodePage = node.parameter == null ? -1 : node.parameter.intValue();
                }
                if (setOf("mac", "pc", "pca").contains(node.word))
                {
                    document.unsafeSource = true;
                }
                if ("deff".equals(node.word))
                {
                    document.defaultFontIndex = node.parameter == null ? -1 : node.parameter.intValue();
                }
                if ("uc".equals(node.word))
                {
                    defaultFormat.unicodeSkip = node.parameter == null ? -1 : node.parameter.intValue();
                }
            }
            else
            {
                break;
            }
        }
        // Every block's default format starts in the \deff font.
        defaultFormat.fontIndex = document.defaultFontIndex;

        // Block pass. blockEnd is the first node not yet given to a block. readOnly and
        // contentSeen describe the nodes gathered so far. tableSplit records that an oversized
        // table was cut. tableEnd caches where the next row begins. rowEnd remembers the last \par
        // inside a row. Example: nodes "\f0", "Hello", "\par", "World", "\par" give block b0 from
        // \f0 through the first \par and b1 holding World and its \par.
        TableRowTracker blockTracker = new TableRowTracker();
        boolean readOnly = false;
        boolean contentSeen = false;
        boolean tableSplit = false;
        int blockEnd = start;
        int tableEnd = -1;
        int rowEnd = -1;
        for (int i = start; i < root.children.size(); i++)
        {
            // At 4095 blocks, all remaining nodes become one final block marked read-only, so
            // block ids stop at b4095.
            if (document.blocks.size() >= 4095)
            {
                document.addBlock(root.children.subList(blockEnd, root.children.size()), defaultFormat, true, !tableSplit);
                blockEnd = root.children.size();
                break;
            }

            RtfNode current = (RtfNode) root.children.get(i);
            boolean startsTable = containsTableRow(current);
            // Visible content gathered before the first row of a table becomes its own block, so
            // the table starts a fresh block.
            if (!blockTracker.seenTable && startsTable && i > blockEnd && hasVisibleContent(source, root.children.subList(blockEnd, i)))
            {
                document.addBlock(root.children.subList(blockEnd, i), defaultFormat, true, false);
                blockEnd = i;
                readOnly = false;
                contentSeen = false;
            }

            // Formatting controls directly before the next table row stay with the table.
            boolean deferredTableSetup = false;
            if (blockTracker.seenTable && !blockTracker.inRow && !startsTable)
            {
                // The forward search runs only after i has passed the last position found, so a
                // run of setup words between rows is scanned once rather than at each node.
                if (tableEnd < i)
                {
                    tableEnd = -1;
                    for (int j = i; j < root.children.size(); j++)
                    {
                        RtfNode candidate = (RtfNode) root.children.get(j);
                        if ("trowd".equals(candidate.word))
                        {
                            tableEnd = j;
                            break;
                        }
                        // An \intbl with no parameter or parameter 1 also means the table
                        // continues here.
                        if ("intbl".equals(candidate.word) && (candidate.parameter == null || candidate.parameter.intValue() == 1))
                        {
                            tableEnd = j;
                            break;
                        }
                        // Any text that is not newlines only, any non-property word and \v end the
                        // search, and the nodes then do not count as table setup.
                        if (candidate.word == null ||
                                !isPropertyWord(candidate.word) || "v".equals(candidate.word))
                        {
                            if (!candidate.isText || !isNewlinesOnly(source.substring(candidate.start, candidate.end)))
                            {
                                break;
                            }
                        }
                    }
                }
                deferredTableSetup = tableEnd >= i;
            }

            // A table block spanning more than 65536 characters is cut after the last row \par.
            // Example: with rowEnd at index 40, nodes from blockEnd through 40 become a read-only
            // block. Later rows are no longer tracked as table rows.
            if (!tableSplit && blockTracker.seenTable && rowEnd >= blockEnd &&
                    current.end - ((RtfNode) root.children.get(blockEnd)).start > 65536)
            {
                rowEnd++;
                document.addBlock(root.children.subList(blockEnd, rowEnd), defaultFormat, true, false);
                blockEnd = rowEnd;
                tableSplit = true;
                rowEnd = -1;
                readOnly = true;
                contentSeen = true;
            }

            // Once a row has ended, the first node that neither starts a row, belongs to deferred
            // setup, is \par, nor is newline-only text closes the table block before that node and
            // resets the tracker.
            if (blockTracker.seenTable && !blockTracker.inRow && !startsTable && !deferredTableSetup &&
                    !"par".equals(current.word) &&
                    (!current.isText || !isNewlinesOnly(source.substring(current.start, current.end))))
            {
                document.addBlock(root.children.subList(blockEnd, i), defaultFormat, true, !tableSplit);
                blockTracker = new TableRowTracker();
                blockEnd = i;
                tableSplit = false;
                readOnly = false;
                contentSeen = false;
                rowEnd = -1;
            }
            // Tracking happens after the possible close, so a fresh tracker sees the current node
            // as its first.
            blockTracker.track(current);

            // Inside a row every node is simply gathered. A \par there is remembered in rowEnd as
            // a possible cut point for oversized tables.
            if (!tableSplit && blockTracker.seenTable && (blockTracker.inRow || startsTable))
            {
                if ("par".equals(current.word))
                {
                    rowEnd = i;
                }
                readOnly = true;
                contentSeen = true;
                continue;
            }

            // A group containing a paragraph mark ends the block only when it is a
            // single-paragraph group. A group with several marks only makes the gathered block
            // read-only, and the block continues until a later \par.
            boolean closesBlock = current.children != null && countParagraphs(current) > 0;
            if (closesBlock)
            {
                if (!isSingleParagraphGroup(current))
                {
                    readOnly = true;
                    contentSeen = true;
                    continue;
                }
            }
            else if (!"par".equals(current.word))
            {
                if (isContentNode(current, source))
                {
                    contentSeen = true;
                }
                continue;
            }

            // The block ends with this node. A single-paragraph group that follows other content
            // in the same block is read-only, because "closesBlock && contentSeen" binds tighter
            // than the surrounding "||".
            document.addBlock(root.children.subList(blockEnd, i + 1),
                    defaultFormat, readOnly || tableSplit || closesBlock && contentSeen, !tableSplit);
            // While a row is still open, the tracker survives the paragraph end so the row is not
            // forgotten.
            if (!blockTracker.inRow)
            {
                blockTracker = new TableRowTracker();
                tableSplit = false;
            }
            readOnly = false;
            contentSeen = false;
            blockEnd = i + 1;
            rowEnd = -1;
        }

        // Trailing nodes after the last paragraph mark become a block only if they hold content, a
        // word, a group or a symbol. Newline-only text is dropped.
        if (blockEnd < root.children.size())
        {
            List trailing = root.children.subList(blockEnd, root.children.size());
            boolean hasTrailingContent = false;
            Iterator trailingIterator = trailing.iterator();
            while (trailingIterator.hasNext())
            {
                RtfNode node = (RtfNode) trailingIterator.next();
                if (isContentNode(node, source) || node.word != null || node.children != null || node.symbol != '\0')
                {
                    hasTrailingContent = true;
                    break;
                }
            }
            if (hasTrailingContent)
            {
                document.addBlock(trailing, defaultFormat, readOnly || tableSplit, !tableSplit);
            }
        }

        // An empty body still gets block b0 as a zero-length range at root.end - 1, so a patch on
        // it inserts text there instead of replacing anything. It is editable only if the default
        // format is simple.
        if (document.blocks.isEmpty())
        {
            RtfBlock empty = new RtfBlock();
            empty.id = "b0";
            empty.start = empty.end = root.end - 1;
            empty.originalSource = empty.source = empty.paragraphControls = empty.leadingControls = "";
            empty.firstRunFormat = defaultFormat.copy();
            empty.paragraphFormat = defaultFormat.copy();
            empty.fontIndex = defaultFormat.fontIndex;
            empty.runs = new ArrayList();
            empty.text = "";
            empty.editable = document.isSimpleFormat(defaultFormat);
            empty.html = document.buildHtml(empty);
            empty.signature = buildSignature(empty.runs, empty.paragraphFormat);
            empty.originalSignature = empty.signature;
            document.blocks.put(empty.id, empty);
        }
        return document;
    }

    /**
     * Returns true for the empty string, so callers treat empty text like a bare line break.
     */
    public static boolean isNewlinesOnly(String value)
    {
        for (int i = 0; i < value.length(); i++)
        {
            char ch = value.charAt(i);
            if (ch != '\r' && ch != '\n')
            {
                return false;
            }
        }
        return true;
    }

    // Removes one trailing line break from the last non-empty run, dropping the run if it becomes empty.
    public static void trimTrailingNewline(ArrayList runs)
    {
        // Empty runs at the end are skipped without being removed. A last non-empty run that does
        // not end in a newline is left unchanged.
        int index = runs.size() - 1;
        while (index >= 0)
        {
            StringBuilder text = ((RtfRun) runs.get(index)).text;
            if (text.length() == 0)
            {
                index--;
                continue;
            }
            if (text.charAt(text.length() - 1) == '\n')
            {
                text.setLength(text.length() - 1);
                if (text.length() == 0)
                {
                    runs.remove(index);
                }
            }
            break;
        }
    }

    /**
     * Groups, symbols and binary data always count as content. Text counts unless it is only line
     * breaks, and a word counts unless it is a property word. Example: "\b" does not count, but
     * "\tab" does.
     */
    public static boolean isContentNode(RtfNode child, String source)
    {
        if (child.children != null || child.symbol != '\0' || child.isBinary)
        {
            return true;
        }
        if (child.isText)
        {
            return !isNewlinesOnly(source.substring(child.start, child.end));
        }
        return child.word != null && !isPropertyWord(child.word);
    }

    /**
     * Returns the root group. The checks reject null, sources over 8388608 characters, anything
     * not starting with "{\rtf1", and a digit right after that prefix, so "{\rtf12" fails. The
     * startsWith check runs first, which keeps charAt(6) inside the string.
     */
    public static RtfNode parseGroups(String source)
    {
        if (source == null || source.length() > 8388608 || !source.startsWith("{\\rtf1") || source.length() < 7 || source.charAt(6) >= '0' && source.charAt(6) <= '9')
        {
            throw unsafeEditError();
        }
        RtfCursor cursor = new RtfCursor(source, (byte) 4);
        RtfNode root = cursor.parseGroup(0);
        // After the root group only whitespace may follow, so a second top-level group or stray
        // text is refused.
        for (int i = cursor.position; i < source.length(); i++)
        {
            char ch = source.charAt(i);
            if (ch != '\r' && ch != '\n' && ch != ' ' && ch != '\t')
            {
                throw unsafeEditError();
            }
        }
        // The first child of the root must be exactly \rtf1.
        if (root.children.isEmpty() || !"rtf".equals(((RtfNode) root.children.get(0)).word)
                || ((RtfNode) root.children.get(0)).parameter == null
                || ((RtfNode) root.children.get(0)).parameter.intValue() != 1)
        {
            throw unsafeEditError();
        }
        return root;
    }

    /**
     * Decides from the first meaningful child. \* makes the group a destination. Otherwise the
     * first word decides by membership in ignoredDestinations. A leading group, text or other
     * symbol means it is not one. Example: "{\*\generator x}" is a destination, and "{\b bold}" is
     * not.
     */
    public static boolean isDestinationGroup(RtfNode group)
    {
        if (group.children == null)
        {
            return false;
        }
        Iterator iterator = group.children.iterator();
        while (iterator.hasNext())
        {
            RtfNode child = (RtfNode) iterator.next();
            if (child.symbol == '*')
            {
                return true;
            }
            String controlWord = child.word;
            if (controlWord != null)
            {
                return ignoredDestinations.contains(controlWord);
            }
            if (child.children != null || child.isText || child.symbol != '\0')
            {
                return false;
            }
        }
        return false;
    }

    /**
     * Returns the first word among the direct children, even if text comes before it, or "" when
     * the group has none. Callers use it as the group's keyword.
     */
    public static String firstControlWord(RtfNode group)
    {
        for (Object item : group.children)
        {
            RtfNode child = (RtfNode) item;
            if (child.word != null)
            {
                return child.word;
            }
        }
        return "";
    }

    /**
     * A word that only changes formatting. \s, \cs and \v are added here because they appear in
     * none of the sets.
     */
    public static boolean isPropertyWord(String word)
    {
        return characterFormatWords.contains(word) || paragraphPropertyWords.contains(word) || languageWords.contains(word) || complexScriptWords.contains(word)
                || scriptDirectionWords.contains(word) || kerningWords.contains(word) || capsAndSpacingWords.contains(word) || "s".equals(word) || "cs".equals(word) || "v".equals(word);
    }

    /**
     * Encodes the paragraph settings and every non-empty run, adding a format header only when the
     * format changes. Each text is prefixed with its length, so run boundaries are unambiguous.
     * Example: a left-aligned paragraph with sl 0 and multiple 0 holding plain "Hi" in font 0 at
     * size 24 gives "left:0:0|;false,false,false,24,0,0,{}:2#Hi". patch compares these strings to
     * recognise earlier content.
     */
    public static String buildSignature(
            ArrayList runs,
            RtfFormat paragraph)
    {
        StringBuilder signature = new StringBuilder(paragraph.alignment);
        signature.append(':').append(paragraph.lineSpacing).append(':').append(paragraph.lineSpacingMultiple).append('|');

        RtfFormat currentFormat = null;
        for (Object item : runs)
        {
            RtfRun run = (RtfRun) item;
            StringBuilder text = run.text;
            RtfFormat format = run.format;

            if (text.length() == 0)
            {
                continue;
            }
            if (currentFormat == null || !currentFormat.sameRunFormat(format))
            {
                currentFormat = format;
                signature.append(';')
                        .append(format.bold).append(',')
                        .append(format.italic).append(',')
                        .append(format.underline).append(',')
                        .append(format.fontSize).append(',')
                        .append(format.colorIndex).append(',')
                        .append(format.fontIndex).append(',')
                        .append(format.extraControls).append(':');
            }
            signature.append(text.length())
                    .append('#')
                    .append(text);
        }
        return signature.toString();
    }

    /**
     * Builds one block from a run of top-level nodes and stores it under the next id.
     * reopenedMixedTable forces the block read-only. A false tableOnly marks any table in it
     * unsupported, so no table model is kept. Editability starts true and is withdrawn by each
     * check below.
     */
    public final void addBlock(List nodes,
                          RtfFormat paragraph,
                          boolean reopenedMixedTable,
                          boolean tableOnly)
    {
        if (nodes.isEmpty())
        {
            return;
        }

        RtfBlock block = new RtfBlock();
        // Ids follow insertion order, so re-parsing an unchanged layout yields the same ids.
        // commit relies on this to match old and new blocks.
        block.id = "b" + blocks.size();
        block.start = ((RtfNode) nodes.get(0)).start;
        block.end = ((RtfNode) nodes.get(nodes.size() - 1)).end;
        block.originalSource = source.substring(block.start, block.end);
        block.source = block.originalSource;

        RtfTextEmitter state = new RtfTextEmitter(this);
        // Blocks longer than 65536 characters are never editable, which matches the size limit
        // patch applies to replacements.
        state.editable = !reopenedMixedTable && block.source.length() <= 65536;
        state.table.unsupported = !tableOnly;

        // Property words at the block's top level are kept verbatim. patch writes them before its
        // new group, so the formatting they set outside the group is preserved.
        StringBuilder propertyText = new StringBuilder();
        Iterator iterator = nodes.iterator();
        while (iterator.hasNext())
        {
            RtfNode node = (RtfNode) iterator.next();
            if (node.word != null && isPropertyWord(node.word))
            {
                propertyText.append(source, node.start, node.end);
            }
        }
        block.leadingControls = propertyText.toString();

        StringBuilder paragraphProperties = new StringBuilder();
        iterator = nodes.iterator();
        while (iterator.hasNext())
        {
            RtfNode node = (RtfNode) iterator.next();
            if (node.children == null || !isSingleParagraphGroup(node))
            {
                continue;
            }

            Iterator groupIterator = node.children.iterator();
            while (groupIterator.hasNext())
            {
                RtfNode child = (RtfNode) groupIterator.next();
                if ("pard".equals(child.word) || "plain".equals(child.word) || "s".equals(child.word) || paragraphPropertyWords.contains(child.word))
                {
                    paragraphProperties.append(source, child.start, child.end);
                }
            }
        }
        block.paragraphControls = paragraphProperties.toString();

        // The first paragraph counts as parseable only when the block is exactly one group, which
        // lets paragraph words inside that group stay editable.
        emitNodes(nodes, paragraph, state, 0, nodes.size() == 1 && ((RtfNode) nodes.get(0)).children != null);
        // Flushes the last pending text into runs before they are read.
        state.flush();
        block.runs = state.runs;
        // patch starts every converted run from firstRunFormat and writes block.fontIndex, so the
        // first run defines the block's font.
        block.firstRunFormat = block.runs.isEmpty() ? paragraph.copy() : ((RtfRun) block.runs.get(0)).format.copy();
        block.paragraphFormat = state.paragraphFormat != null ? state.paragraphFormat : paragraph.copy();
        block.fontIndex = block.firstRunFormat.fontIndex;

        StringBuilder text = new StringBuilder();
        HashMap colors = new HashMap();
        iterator = block.runs.iterator();
        while (iterator.hasNext())
        {
            RtfRun current = (RtfRun) iterator.next();
            StringBuilder runText = current.text;
            RtfFormat format = current.format;
            text.append(runText);
            // HTML carries no font choice and convertHtmlNodes starts every run from the first
            // run's format. Runs with another font or other extra controls therefore could not
            // round-trip, so they make the block read-only.
            if (format.fontIndex != block.fontIndex || !isSimpleFormat(format))
            {
                state.editable = false;
            }
            if (!format.extraControls.equals(block.firstRunFormat.extraControls))
            {
                state.editable = false;
            }
            // Colors are keyed by hex because convertHtmlNodes maps a hex value back to an index.
            // Example: if indices 2 and 5 are both "#ff0000", the second put returns 2, which
            // differs from 5, so the block is read-only.
            if (format.colorIndex != 0)
            {
                Integer previous = (Integer) colors.put(colorHex(format.colorIndex), Integer.valueOf(format.colorIndex));
                if (previous != null && previous.intValue() != format.colorIndex)
                {
                    state.editable = false;
                }
            }
        }
        block.text = text.toString();
        if (!isSafeText(block.text) || !isSimpleFormat(block.paragraphFormat))
        {
            state.editable = false;
        }
        // Exact positive spacing with multiple 0 is rendered by buildHtml as "normal", so it is
        // not editable. Multiple spacing must lie in 120..960, that is 0.5 to 4.0 times 240, the
        // range convertHtmlNodes accepts for line-height.
        if (block.paragraphFormat.lineSpacingMultiple == 0 && block.paragraphFormat.lineSpacing > 0)
        {
            state.editable = false;
        }
        else if (block.paragraphFormat.lineSpacingMultiple == 1 && (block.paragraphFormat.lineSpacing < 120 || block.paragraphFormat.lineSpacing > 960))
        {
            state.editable = false;
        }
        block.editable = state.editable;
        // Both signatures start equal. commit later copies originalSource and originalSignature
        // from the previous block with the same id.
        block.originalSignature = block.signature = buildSignature(block.runs, block.paragraphFormat);
        block.html = buildHtml(block);
        // HTML longer than 524288 characters could not be sent back, because patch refuses
        // replacement HTML over that length.
        if (block.html.length() > 524288)
        {
            block.editable = false;
        }
        collectEmbeddedObjects(nodes, block);
        // Blocks with images are read-only because the HTML holds only text.
        if (!block.images.isEmpty())
        {
            block.editable = false;
        }
        RtfTable table = state.table.table;
        // A table model is kept only when rows exist and the builder ended without nesting, an
        // open cell or unsupported content.
        block.table = state.table.hasRows && !state.table.unsupported && !state.table.nested && !state.table.inCell && !table.rows.isEmpty() ? table : null;
        if (block.table != null)
        {
            // The table block itself is never edited directly. Its cells are registered under ids
            // such as "b3_r0_c1" so they can be patched one at a time.
            block.editable = false;
            ArrayList rows = block.table.rows;
            for (int row = 0; row < rows.size(); row++)
            {
                Iterator cellIterator = ((RtfTableRow) rows.get(row)).cells.iterator();
                while (cellIterator.hasNext())
                {
                    RtfTableCell cell = (RtfTableCell) cellIterator.next();
                    if (cell.block != null)
                    {
                        cell.block.id = block.id + "_r" + row + "_c" + cell.column;
                        tableCellBlocks.put(cell.block.id, cell.block);
                    }
                }
            }
        }
        blocks.put(block.id, block);
    }

    /**
     * True for a non-destination group with exactly one \par anywhere outside destinations, where
     * the last direct child is that \par. Example: "{\b Hello\par}" is true, and "{\b Hello\par
     * World}" is false.
     */
    public static boolean isSingleParagraphGroup(RtfNode group)
    {
        if (group.children == null || isDestinationGroup(group) || countParagraphs(group) != 1)
        {
            return false;
        }
        int last = group.children.size() - 1;
        if (last < 0)
        {
            return false;
        }
        RtfNode lastChild = (RtfNode) group.children.get(last);
        return !lastChild.isText && "par".equals(lastChild.word);
    }

    /**
     * Counts \par words outside destinations and stops at 2, because callers only distinguish
     * none, one and more than one.
     */
    public static int countParagraphs(RtfNode group)
    {
        if (group.children == null)
        {
            return "par".equals(group.word) ? 1 : 0;
        }
        if (isDestinationGroup(group))
        {
            return 0;
        }

        int count = 0;
        for (Object item : group.children)
        {
            count += countParagraphs((RtfNode) item);
            if (count > 1)
            {
                break;
            }
        }
        return count;
    }

    /**
     * True when \trowd appears anywhere in the node outside destination groups.
     */
    public static boolean containsTableRow(RtfNode group)
    {
        if (group.children == null)
        {
            return "trowd".equals(group.word);
        }
        if (isDestinationGroup(group))
        {
            return false;
        }
        for (Object item : group.children)
        {
            if (containsTableRow((RtfNode) item))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Whitespace-only text is not visible. Among destinations only pictures, objects, fields,
     * shapes and footnotes count, and nested ordinary groups are searched recursively.
     */
    public static boolean hasVisibleContent(String source, List nodes)
    {
        for (Object item : nodes)
        {
            RtfNode node = (RtfNode) item;
            if (node.children != null)
            {
                if (isDestinationGroup(node))
                {
                    String word = firstControlWord(node);
                    if (setOf("pict", "object", "field", "shp", "shppict", "nonshppict", "footnote").contains(word))
                    {
                        return true;
                    }
                }
                else if (hasVisibleContent(source, node.children))
                {
                    return true;
                }
            }
            else if ((node.isText && !source.substring(node.start, node.end).trim().isEmpty()) || node.isBinary || node.symbol != '\0' || textSymbolWords.contains(node.word))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Walks nodes and feeds text into state with the current format held in paragraph. Nested
     * groups get a copy, so their formatting ends with the group, while words at this level change
     * paragraph for the rest of the list. groupDepth and parseableFirstParagraph decide whether
     * paragraph-level words inside groups keep the block editable.
     */
    public final void emitNodes(List nodes,
                           RtfFormat paragraph,
                           RtfTextEmitter state,
                           int groupDepth,
                           boolean parseableFirstParagraph)
    {
        // These alias paragraph's own array and map, so writes through them below change paragraph
        // directly.
        int[] emittedScriptKinds = paragraph.associatedFonts;
        LinkedHashMap emittedComplexProperties = paragraph.extraControls;
        RtfTableBuilder table = state.table;

        // Labelled so that a field with a usable result can skip the placeholder text.
        node:
        for (Iterator iterator = nodes.iterator(); iterator.hasNext();)
        {
            RtfNode node = (RtfNode) iterator.next();
            if (node.children != null)
            {
                state.flush();
                if (state.skipCount > 0)
                {
                    state.editable = false;
                    state.skipCount = 0;
                }
                if (isDestinationGroup(node))
                {
                    state.editable = false;
                    String keyword = firstControlWord(node);
                    // Embedded content inside a table makes the table unsupported, so no table
                    // model is produced.
                    if (table.hasRows && setOf("pict", "object", "shp", "shppict", "nonshppict", "footnote").contains(keyword))
                    {
                        table.unsupported = true;
                    }
                    if ("field".equals(keyword) || "upr".equals(keyword))
                    {
                        String textDestination = "field".equals(keyword) ? "fldrslt" : "ud";
                        Iterator candidates = node.children.iterator();
                        while (candidates.hasNext())
                        {
                            RtfNode candidate = (RtfNode) candidates.next();
                            if (candidate.children != null && textDestination.equals(firstControlWord(candidate)))
                            {
                                emitGroupContent(candidate, paragraph, state, groupDepth);
                                continue node;
                            }
                        }
                        state.appendText("[Embedded RTF content]", paragraph);
                    }
                    else if (setOf("listtext", "pntext", "fldrslt", "ud").contains(keyword))
                    {
                        emitGroupContent(node, paragraph, state, groupDepth);
                    }
                    else if (setOf("pict", "object", "shp", "shppict", "nonshppict", "footnote").contains(keyword))
                    {
                        state.appendText("[Embedded RTF content]", paragraph);
                    }
                    continue;
                }

                // An ordinary group is emitted recursively with a copied format. Only a
                // single-paragraph group at depth 0 keeps its paragraph words editable.
                boolean singleParagraph = isSingleParagraphGroup(node);
                boolean nestedParseableParagraph = singleParagraph && groupDepth == 0;
                emitNodes(node.children, paragraph.copy(), state, groupDepth + 1, nestedParseableParagraph);
                state.flush();
                continue;
            }

            if (node.isText)
            {
                // Raw carriage returns and line feeds in text are skipped, since RTF ignores them
                // in text.
                for (int offset = node.start; offset < node.end; offset++)
                {
                    char value = source.charAt(offset);
                    if (value == '\r' || value == '\n')
                    {
                        continue;
                    }
                    state.appendChar(value, paragraph);
                }
                continue;
            }

            if (state.skipCount > 0)
            {
                if (node.symbol != '\r' && node.symbol != '\n')
                {
                    state.skipCount--;
                }
                continue;
            }

            if (node.isBinary)
            {
                state.editable = false;
                state.appendText("[Embedded RTF content]", paragraph);
                continue;
            }

            if (node.symbol != '\0')
            {
                // Escaped braces and backslashes are literal. \' passes its byte value to
                // appendEncodedByte. ~ becomes a no-break space, _ a non-breaking hyphen and - a
                // soft hyphen. Escaped line breaks and unknown symbols make the block read-only.
                switch (node.symbol)
                {
                    case '\n':
                    case '\r':
                    {
                        state.editable = false;
                        break;
                    }
                    case '\\':
                    case '{':
                    case '}':
                    {
                        state.appendChar(node.symbol, paragraph);
                        break;
                    }
                    case '\'':
                    {
                        state.appendEncodedByte(node.parameter, paragraph);
                        break;
                    }
                    case '~':
                    {
                        state.appendText("\u00a0", paragraph);
                        break;
                    }
                    case '_':
                    {
                        state.appendText("\u2011", paragraph);
                        break;
                    }
                    case '-':
                    {
                        state.appendText("\u00ad", paragraph);
                        break;
                    }
                    default:
                    {
                        state.editable = false;
                    }
                }
                continue;
            }

            String word = node.word;
            if (word == null)
            {
                state.editable = false;
                continue;
            }

            // A word without a parameter acts as 1, so "\b" turns bold on and "\b0" turns it off.
            int argument = node.parameter == null ? 1 : node.parameter.intValue();
            // In cell mode the cell markers only end the current run.
            if (state.cellMode && ("intbl".equals(word) || "itap".equals(word) && argument == 1))
            {
                state.flush();
                continue;
            }
            // Row and cell words go to the table builder. For cell and row ends, each cell
            // paragraph beyond the first becomes a line break. Example: three \par in one cell
            // append "\n\n". There is no continue, so the later checks for cell and row still run.
            if (tableStructureWords.contains(word))
            {
                state.flush();
                if ("cell".equals(word) || "row".equals(word) || "nestcell".equals(word) || "nestrow".equals(word))
                {
                    int hiddenRows = state.cellParagraphs;
                    state.cellParagraphs = 0;
                    if (hiddenRows > 1)
                    {
                        char[] hidden = new char[hiddenRows - 1];
                        Arrays.fill(hidden, '\n');
                        state.appendBreak(new String(hidden), paragraph);
                    }
                }
                table.handleControl(node, paragraph);
            }

            if ("u".equals(word))
            {
                if (node.parameter != null && argument >= -32768 && argument <= 65535 && paragraph.unicodeSkip >= 0 && paragraph.unicodeSkip <= 16)
                {
                    state.appendText(String.valueOf((char) (argument & 0xffff)), paragraph);
                    state.skipCount = paragraph.unicodeSkip;
                }
                else
                {
                    state.editable = false;
                }
                continue;
            }
            // Cells and rows become tab and newline in the flat text, and the block is no longer
            // directly editable.
            if ("cell".equals(word) || "nestcell".equals(word))
            {
                state.editable = false;
                state.appendBreak("\t", paragraph);
                continue;
            }
            if ("row".equals(word) || "nestrow".equals(word))
            {
                state.editable = false;
                state.appendBreak("\n", paragraph);
                continue;
            }
            // In cell mode a paragraph mark becomes a newline and starts a new paragraph format.
            // Inside a table cell it is counted for the break padding above, up to 65536. In a
            // nested, non-parseable group it becomes a visible break and makes the block
            // read-only. At block level it only records the paragraph format, and the last mark
            // wins.
            if ("par".equals(word))
            {
                state.flush();
                if (state.cellMode)
                {
                    state.appendText("\n", paragraph);
                    state.paragraphEnded = true;
                    state.paragraphFormat = paragraph.copy();
                    continue;
                }
                if (table.inCell)
                {
                    table.appendText("\n", paragraph);
                    table.paragraphPending = true;
                }
                if (table.inCell)
                {
                    if (state.cellParagraphs < 65536)
                    {
                        state.cellParagraphs++;
                    }
                    else
                    {
                        state.editable = false;
                        table.unsupported = true;
                    }
                }
                else if (groupDepth > 0 && !parseableFirstParagraph)
                {
                    state.editable = false;
                    state.appendBreak("\n", paragraph);
                }
                state.paragraphFormat = paragraph.copy();
            }
            else if ("line".equals(word))
            {
                state.appendText("\n", paragraph);
            }
            else if ("tab".equals(word))
            {
                state.appendText("\t", paragraph);
            }
            else if ("bullet".equals(word))
            {
                state.appendText("\u2022", paragraph);
            }
            else if ("emdash".equals(word))
            {
                state.appendText("\u2014", paragraph);
            }
            else if ("endash".equals(word))
            {
                state.appendText("\u2013", paragraph);
            }
            else if ("lquote".equals(word))
            {
                state.appendText("\u2018", paragraph);
            }
            else if ("rquote".equals(word))
            {
                state.appendText("\u2019", paragraph);
            }
            else if ("ldblquote".equals(word))
            {
                state.appendText("\u201c", paragraph);
            }
            else if ("rdblquote".equals(word))
            {
                state.appendText("\u201d", paragraph);
            }
            else if ("enspace".equals(word))
            {
                state.appendText("\u2002", paragraph);
            }
            else if ("emspace".equals(word))
            {
                state.appendText("\u2003", paragraph);
            }
            else if ("qmspace".equals(word))
            {
                state.appendText("\u2005", paragraph);
            }
            else if (table.inCell && tableFormatWords.contains(word))
            {
                state.flush();
                state.editable = false;
            }
            else
            {
                // Flushing first keeps the text already gathered in its old format.
                state.flush();
                // Paragraph words inside a nested group that is not the block's parseable
                // paragraph cannot be expressed in the block's HTML.
                if (("pard".equals(word) || "sl".equals(word) || "slmult".equals(word) ||
                        setOf("ql", "qr", "qc", "qj", "qd").contains(word) || paragraphPropertyWords.contains(word)) &&
                        groupDepth > 0 && !parseableFirstParagraph)
                {
                    state.editable = false;
                }

                // Styles are applied with a fresh cycle set. A character style is also kept as
                // "\csN" so patch writes it back into every run.
                if ("s".equals(word) || "cs".equals(word))
                {
                    if (node.parameter == null || argument < 0)
                    {
                        state.editable = false;
                    }
                    else
                    {
                        applyStyle("cs".equals(word), argument, paragraph, state, new HashSet());
                        if ("cs".equals(word))
                        {
                            emittedComplexProperties.put("cs", "\\cs" + argument);
                        }
                    }
                }
                else if (scriptDirectionWords.contains(word))
                {
                    if ("rtlch".equals(word))
                    {
                        paragraph.rightToLeft = true;
                    }
                    else if ("ltrch".equals(word))
                    {
                        paragraph.rightToLeft = false;
                    }
                    else
                    {
                        paragraph.fontScript = "loch".equals(word) ? (byte) 0 : "hich".equals(word) ? (byte) 1 : (byte) 2;
                    }
                }
                else if (complexScriptWords.contains(word))
                {
                    // Example: with ltrch and loch active, "\afs20" is stored under
                    // "associated:false:0:afs" as "\ltrch\loch\afs20".
                    String key = "associated:" + paragraph.rightToLeft + ":" + (int) paragraph.fontScript + ":" + word;
                    emittedComplexProperties.put(key,
                            (paragraph.rightToLeft ? "\\rtlch" : "\\ltrch") +
                                    (paragraph.fontScript == 0 ? "\\loch" : paragraph.fontScript == 1 ? "\\hich" : "\\dbch") +
                                    "\\" + word + (node.parameter == null ? "" : argument));
                    if ("af".equals(word))
                    {
                        // Six slots, direction times script: ltrch with loch, hich or dbch uses
                        // slots 0..2, and rtlch uses 3..5.
                        emittedScriptKinds[(paragraph.rightToLeft ? 3 : 0) + paragraph.fontScript] =
                                node.parameter == null || argument < 0 ? -1 : argument;
                    }
                }
                else if ("v".equals(word))
                {
                    // Hidden text is kept in the runs but makes the block read-only.
                    paragraph.hidden = argument != 0;
                    state.editable = false;
                }
                else if ("b".equals(word))
                {
                    paragraph.bold = argument != 0;
                }
                else if ("i".equals(word))
                {
                    paragraph.italic = argument != 0;
                }
                else if ("ul".equals(word))
                {
                    paragraph.underline = argument != 0;
                }
                else if ("ulnone".equals(word))
                {
                    paragraph.underline = false;
                }
                else if ("fs".equals(word))
                {
                    // Sizes are half-points in 1..1638. Out-of-range or missing values leave the
                    // size unchanged and make the block read-only.
                    if (node.parameter == null || argument < 1 || argument > 1638)
                    {
                        state.editable = false;
                    }
                    else
                    {
                        paragraph.fontSize = argument;
                    }
                }
                else if ("cf".equals(word))
                {
                    if (node.parameter == null || argument < 0)
                    {
                        state.editable = false;
                    }
                    else
                    {
                        paragraph.colorIndex = argument;
                    }
                }
                else if ("f".equals(word))
                {
                    if (node.parameter == null || argument < 0)
                    {
                        state.editable = false;
                    }
                    else
                    {
                        paragraph.fontIndex = argument;
                    }
                }
                else if ("uc".equals(word))
                {
                    paragraph.unicodeSkip = node.parameter == null ? -1 : argument;
                    if (paragraph.unicodeSkip < 0 || paragraph.unicodeSkip > 16)
                    {
                        state.editable = false;
                    }
                }
                else if ("plain".equals(word))
                {
                    // Resets character formatting to the defaults: size 24 half-points, the \deff
                    // font, color 0, no extra controls and no associated fonts.
                    paragraph.unsupportedCharacter = false;
                    paragraph.bold = false;
                    paragraph.italic = false;
                    paragraph.underline = false;
                    paragraph.fontSize = 24;
                    paragraph.fontIndex = defaultFontIndex;
                    paragraph.colorIndex = 0;
                    paragraph.hidden = false;
                    paragraph.rightToLeft = false;
                    paragraph.fontScript = 0;
                    emittedComplexProperties.clear();
                    Arrays.fill(emittedScriptKinds, -1);
                }
                else if ("pard".equals(word))
                {
                    // Resets the paragraph settings and clears any earlier unsupported paragraph
                    // mark.
                    paragraph.alignment = "left";
                    paragraph.lineSpacingMultiple = 0;
                    paragraph.lineSpacing = 0;
                    paragraph.unsupportedParagraph = false;
                }
                else if ("ql".equals(word))
                {
                    paragraph.alignment = "left";
                }
                else if ("qr".equals(word))
                {
                    paragraph.alignment = "right";
                }
                else if ("qc".equals(word))
                {
                    paragraph.alignment = "center";
                }
                else if ("qj".equals(word))
                {
                    paragraph.alignment = "justify";
                }
                else if ("qd".equals(word))
                {
                    // A bare \qd means distribute alignment, and \qd with a parameter is
                    // unsupported.
                    if (node.parameter != null)
                    {
                        state.editable = false;
                        paragraph.unsupportedParagraph = true;
                    }
                    else
                    {
                        paragraph.alignment = "distribute";
                    }
                }
                else if ("sl".equals(word))
                {
                    // The value is widened to long before Math.abs, so Integer.MIN_VALUE cannot
                    // stay negative. Magnitudes over 31680 make the block read-only.
                    if (node.parameter == null || Math.abs((long) argument) > 31680L)
                    {
                        state.editable = false;
                    }
                    else
                    {
                        paragraph.lineSpacing = argument;
                    }
                }
                else if ("slmult".equals(word))
                {
                    // Only 0 and 1 are accepted as spacing modes.
                    if (node.parameter == null || argument != 0 && argument != 1)
                    {
                        state.editable = false;
                    }
                    else
                    {
                        paragraph.lineSpacingMultiple = argument;
                    }
                }
                else if (languageWords.contains(word) || kerningWords.contains(word))
                {
                    emittedComplexProperties.put(word, "\\" + word + (node.parameter == null ? "" : argument));
                }
                else if (capsAndSpacingWords.contains(word) && Integer.valueOf(0).equals(node.parameter))
                {
                    emittedComplexProperties.put(word, "\\" + word + "0");
                }
                else if (paragraphPropertyWords.contains(word))
                {
                    if (groupDepth > 0 && !parseableFirstParagraph)
                    {
                        state.editable = false;
                    }
                }
                else
                {
                    state.editable = false;
                    paragraph.unsupportedParagraph = true;
                    paragraph.unsupportedCharacter = true;
                }
            }
        }

        // A fallback count still pending when the list ends means the fallback characters were
        // missing, so the block is read-only.
        if (state.skipCount > 0)
        {
            state.editable = false;
            state.skipCount = 0;
        }
    }

    /**
     * Emits a destination's content without its keyword. Leading \* symbols and the first control
     * word are dropped, and the rest is emitted one level deeper with a copied format, never as a
     * parseable paragraph. Example: "{\*\fldrslt {\b Link}}" emits "{\b Link}".
     */
    public final void emitGroupContent(RtfNode group,
                                  RtfFormat paragraph,
                                  RtfTextEmitter state,
                                  int groupDepth)
    {
        ArrayList content = new ArrayList();
        boolean skippedDestination = false;
        Iterator iterator = group.children.iterator();
        while (iterator.hasNext())
        {
            RtfNode node = (RtfNode) iterator.next();
            if (!skippedDestination)
            {
                if (node.symbol == '*')
                {
                    continue;
                }
                if (node.word != null)
                {
                    skippedDestination = true;
                    continue;
                }
            }
            content.add(node);
        }

        emitNodes(content, paragraph.copy(), state, groupDepth + 1, false);
        state.flush();
    }

    /**
     * Replays a style's controls into paragraph, applying its base style first so the style's own
     * controls win. activeStyles holds the chain in progress: a style reached again, such as one
     * based on itself, fails the add, and chains of 32 stop. Failure marks the block read-only and
     * flags the matching format part as unsupported.
     */
    public final void applyStyle(boolean character,
                            int index,
                            RtfFormat paragraph,
                            RtfTextEmitter state,
                            HashSet activeStyles)
    {
        String styleKey = (character ? "c" : "p") + index;
        StyleDefinition style = (StyleDefinition) this.styleDefinitions.get(styleKey);
        if (style == null || style.unsupported || activeStyles.size() >= 32 || !activeStyles.add(styleKey))
        {
            state.editable = false;
            if (character)
            {
                paragraph.unsupportedCharacter = true;
            }
            else
            {
                paragraph.unsupportedParagraph = true;
            }
            return;
        }

        // A basedOn value of 222 is not followed.
        if (style.basedOn != null && style.basedOn.intValue() != 222)
        {
            applyStyle(character, style.basedOn.intValue(), paragraph, state, activeStyles);
        }

        ArrayList nodes = new ArrayList();
        Iterator iterator = style.controls.iterator();
        while (iterator.hasNext())
        {
            RtfNode node = (RtfNode) iterator.next();
            // Only formatting words are replayed. Anything else in a style marks it unsupported
            // for this use.
            if (isPropertyWord(node.word))
            {
                nodes.add(node);
            }
            else
            {
                state.editable = false;
                if (character)
                {
                    paragraph.unsupportedCharacter = true;
                }
                else
                {
                    paragraph.unsupportedParagraph = true;
                }
            }
        }
        // Replayed at depth 0, so paragraph words from a paragraph style keep the block editable.
        emitNodes(nodes, paragraph, state, 0, false);
        // Removing the key afterwards lets the same style be applied again later without being
        // mistaken for a cycle.
        activeStyles.remove(styleKey);
    }

    /**
     * True when the format can be shown and rebuilt through the block's HTML. The loch script is
     * always accepted. The hich script is accepted only when its ltrch associated font is the
     * current font, that font is ANSI with a usable code page, and no ltrch hich property other
     * than \af is set. The dbch script never is.
     */
    public final boolean isSimpleFormat(RtfFormat format)
    {
        boolean fontsKnown = format.fontScript == 0;
        if (!fontsKnown)
        {
            FontCharset font = (FontCharset) this.fontCharsets.get(Integer.valueOf(format.fontIndex));
            // associatedFonts[1] is the ltrch hich slot, since ltrch adds 0 to script 1.
            fontsKnown = format.fontScript == 1 && format.associatedFonts[1] == format.fontIndex && font != null && font.ansi;
            if (fontsKnown && font.codePage == 0)
            {
                // A font with code page 0 uses the document default, which must then be one of
                // 1250..1258.
                fontsKnown = this.defaultCodePage >= 1250 && this.defaultCodePage <= 1258;
            }
            if (fontsKnown)
            {
                Iterator keys = format.extraControls.keySet().iterator();
                while (keys.hasNext())
                {
                    String key = (String) keys.next();
                    if (key.startsWith("associated:false:1:") &&
                            !key.equals("associated:false:1:af"))
                    {
                        fontsKnown = false;
                        break;
                    }
                }
            }
        }
        // Also requires no unsupported, hidden or right-to-left text, a valid color table, a size
        // in 1..1638, a known color index and a resolvable charset.
        return !format.unsupportedCharacter && !format.unsupportedParagraph && !format.rightToLeft && fontsKnown && !format.hidden && !this.colorTableInvalid && format.fontSize >= 1 && format.fontSize <= 1638 &&
                (format.colorIndex == 0 || this.colorTable.containsKey(Integer.valueOf(format.colorIndex))) &&
                resolveCharset(format.fontIndex) != null;
    }

    /**
     * Returns the charset for a font, or null. With a font table the font must be listed, and
     * without one only the \deff font is known. Code page 0 falls back to the document default.
     * Example: a font with charset 0 and no \cpg resolves to code page 0, then to 1252, then to
     * windows-1252.
     */
    public final Charset resolveCharset(int fontIndex)
    {
        if (!this.unsafeSource && fontIndex >= 0)
        {
            FontCharset font = (FontCharset) this.fontCharsets.get(Integer.valueOf(fontIndex));
            if (this.fontTableSeen ? font != null : fontIndex == this.defaultFontIndex)
            {
                int codePage = font == null || font.codePage == 0 ? this.defaultCodePage : font.codePage;
                String charsetName;
                if (codePage >= 1250 && codePage <= 1258)
                {
                    charsetName = "windows-" + codePage;
                }
                else
                {
                    switch (codePage)
                    {
                        case 437:
                            charsetName = "IBM437";
                            break;
                        case 850:
                            charsetName = "IBM850";
                            break;
                        case 874:
                            charsetName = "x-windows-874";
                            break;
                        case 932:
                            charsetName = "windows-31j";
                            break;
                        case 936:
                            charsetName = "GBK";
                            break;
                        case 949:
                            charsetName = "x-windows-949";
                            break;
                        case 950:
                            charsetName = "Big5";
                            break;
                        case 65001:
                            charsetName = "UTF-8";
                            break;
                        default:
                            return null;
                    }
                }
                try
                {
                    // A name the runtime does not support is treated as unresolvable rather than
                    // thrown.
                    return Charset.forName(charsetName);
                }
                catch (IllegalArgumentException e)
                {
                    return null;
                }
            }
        }
        return null;
    }

    /**
     * Returns "" for an index missing from the table, including 0 unless the table has an entry
     * there.
     */
    public final String colorHex(int index)
    {
        String value = (String) this.colorTable.get(Integer.valueOf(index));
        return value == null ? "" : value;
    }

    /**
     * Rejects control characters other than newline, carriage return and tab, as well as DEL and
     * unpaired surrogates. Example: "a" followed by a lone high surrogate returns false.
     */
    public static boolean isSafeText(String value)
    {
        for (int i = 0; i < value.length(); i++)
        {
            char ch = value.charAt(i);
            if ((ch < ' ' && ch != '\n' && ch != '\r' && ch != '\t') || ch == 127)
            {
                return false;
            }
            if (Character.isHighSurrogate(ch))
            {
                // Skips the low half of a valid pair so that it is not rejected as a lone low
                // surrogate.
                i++;
                if (i >= value.length() || !Character.isLowSurrogate(value.charAt(i)))
                {
                    return false;
                }
            }
            else if (Character.isLowSurrogate(ch))
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Converts parsed HTML into runs in state. Text nodes take the current format, and allowed
     * elements copy and adjust it before recursing. Only style attributes with a fixed set of
     * declarations are accepted, and anything else throws. Alignment and line height apply to the
     * one paragraph of the block, so every element must agree on them.
     */
    public final void convertHtmlNodes(Element parent,
                                  RtfFormat format,
                                  HtmlEditState state,
                                  int depth)
    {
        RtfFormat paragraph = state.paragraph;
        ArrayList runs = state.runs;
        // Nesting deeper than 128 elements throws instead of recursing further.
        if (depth > 128)
        {
            throw unsafeEditError();
        }

        for (Node node : parent.childNodes())
        {
            if (node instanceof TextNode)
            {
                // Line endings are normalised to "\n" before the text is checked and stored.
                String text = ((TextNode) node).getWholeText().replace("\r\n", "\n").replace('\r', '\n');
                if (!isSafeText(text))
                {
                    throw unsafeEditError();
                }
                if (!text.isEmpty())
                {
                    // A pending paragraph break becomes one newline before the next non-empty
                    // text, unless the last run already ends in a newline. A break still pending
                    // at the end of the fragment adds nothing.
                    if (state.pendingBreak && !runs.isEmpty())
                    {
                        if (runs.isEmpty())
                        {
                            state.append("\n", format);
                        }
                        else
                        {
                            StringBuilder last = ((RtfRun) runs.get(runs.size() - 1)).text;
                            if (last.length() <= 0 || last.charAt(last.length() - 1) != '\n')
                            {
                                state.append("\n", format);
                            }
                        }
                    }
                    state.pendingBreak = false;
                    state.append(text, format);
                }
            }
            else if (node instanceof Element)
            {
                Element element = (Element) node;
                String tag = element.normalName();
                if (!allowedHtmlTags.contains(tag))
                {
                    throw unsafeEditError();
                }

                // Each element works on a copy, so its formatting ends with the element.
                RtfFormat child = format.copy();
                if ("b".equals(tag) || "strong".equals(tag))
                {
                    child.bold = true;
                }
                if ("i".equals(tag) || "em".equals(tag))
                {
                    child.italic = true;
                }
                if ("u".equals(tag))
                {
                    child.underline = true;
                }

                Attributes attributes = element.attributes();
                Iterator attrIterator = attributes.iterator();
                while (attrIterator.hasNext())
                {
                    Attribute attr = (Attribute) attrIterator.next();
                    if (!"style".equals(attr.getKey()))
                    {
                        throw unsafeEditError();
                    }
                    String styleValue = attr.getValue();
                    if (styleValue.length() > 4096)
                    {
                        throw unsafeEditError();
                    }

                    String alignment = null;
                    String alignmentLast = null;
                    String justify = null;
                    // Empty declarations are skipped. A declaration without a name before its
                    // colon throws.
                    String[] declarations = styleValue.split(";");
                    int declarationCount = declarations.length;
                    for (int declarationIndex = 0; declarationIndex < declarationCount; declarationIndex++)
                    {
                        String declaration = declarations[declarationIndex];
                        if (declaration.trim().isEmpty())
                        {
                            continue;
                        }

                        int separator = declaration.indexOf(':');
                        if (separator < 1)
                        {
                            throw unsafeEditError();
                        }
                        String name = declaration.substring(0, separator).trim().toLowerCase(Locale.ROOT);
                        String val = declaration.substring(separator + 1).trim().toLowerCase(Locale.ROOT);
                        switch (name)
                        {
                            case "font-weight":
                            {
                                // Weights of 600 or more count as bold. Example: 500 gives regular
                                // text and 700 gives bold.
                                if (!val.matches("normal|bold|[1-9]00"))
                                {
                                    throw unsafeEditError();
                                }
                                child.bold = "bold".equals(val) || !"normal".equals(val) && Integer.parseInt(val) >= 600;
                                break;
                            }
                            case "font-style":
                            {
                                if (!setOf("normal", "italic", "oblique").contains(val))
                                {
                                    throw unsafeEditError();
                                }
                                child.italic = !"normal".equals(val);
                                break;
                            }
                            case "text-decoration", "text-decoration-line":
                            {
                                if (!setOf("none", "underline").contains(val))
                                {
                                    throw unsafeEditError();
                                }
                                child.underline = "underline".equals(val);
                                break;
                            }
                            case "font-size":
                            {
                                // Example: "12px" becomes 9 points and 18 half-points, and
                                // "10.5pt" becomes 21. Results outside 1..1638 throw.
                                if (!val.matches("(?:[0-9]{1,3})(?:\\.[0-9]{1,3})?(?:pt|px)"))
                                {
                                    throw unsafeEditError();
                                }
                                double points = Double.parseDouble(val.substring(0, val.length() - 2));
                                if (val.endsWith("px"))
                                {
                                    points *= 0.75;
                                }
                                int halfPoints = (int) Math.round(points * 2.0);
                                if (halfPoints < 1 || halfPoints > 1638)
                                {
                                    throw unsafeEditError();
                                }
                                child.fontSize = halfPoints;
                                break;
                            }
                            case "color":
                            {
                                // "initial" selects the default color, index 0. rgb() values are
                                // turned into hex, and "#f0a" is expanded to "#ff00aa".
                                if ("initial".equals(val))
                                {
                                    child.colorIndex = 0;
                                    break;
                                }
                                Matcher rgb = rgbColorPattern.matcher(val);
                                if (rgb.matches())
                                {
                                    int red = Integer.parseInt(rgb.group(1));
                                    int green = Integer.parseInt(rgb.group(2));
                                    int blue = Integer.parseInt(rgb.group(3));
                                    if (red > 255 || green > 255 || blue > 255)
                                    {
                                        throw unsafeEditError();
                                    }
                                    val = String.format(Locale.ROOT, "#%02x%02x%02x", red, green, blue);
                                }
                                if (val.matches("#[0-9a-f]{3}"))
                                {
                                    val = "#" + val.charAt(1) + val.charAt(1) + val.charAt(2) + val.charAt(2) +
                                            val.charAt(3) + val.charAt(3);
                                }
                                if (!val.matches("#[0-9a-f]{6}"))
                                {
                                    throw unsafeEditError();
                                }
                                // The index is found first among the colors used in the original
                                // block, then from the current format, then as the first
                                // colorTable entry with that value. A color with no entry throws,
                                // because no new colors are added.
                                Integer colorKey = (Integer) state.colors.get(val);
                                if (colorKey == null && val.equals(colorHex(child.colorIndex)))
                                {
                                    colorKey = Integer.valueOf(child.colorIndex);
                                }
                                if (colorKey == null)
                                {
                                    Iterator entries = colorTable.entrySet().iterator();
                                    while (entries.hasNext())
                                    {
                                        Map.Entry entry = (Map.Entry) entries.next();
                                        if (((String) entry.getValue()).equals(val))
                                        {
                                            colorKey = (Integer) entry.getKey();
                                            break;
                                        }
                                    }
                                }
                                if (colorKey == null)
                                {
                                    throw unsafeEditError();
                                }
                                child.colorIndex = colorKey.intValue();
                                break;
                            }
                            case "text-align":
                            {
                                if (!setOf("left", "right", "center", "justify").contains(val))
                                {
                                    throw unsafeEditError();
                                }
                                // Conflicting alignments within one style attribute throw.
                                if (alignment != null && !alignment.equals(val))
                                {
                                    throw unsafeEditError();
                                }
                                alignment = val;
                                break;
                            }
                            // text-align-last and text-justify are accepted only as the triple
                            // that buildHtml writes for distributed text, and they turn the
                            // alignment into "distribute" below.
                            case "text-align-last":
                            {
                                if (!"justify".equals(val))
                                {
                                    throw unsafeEditError();
                                }
                                alignmentLast = val;
                                break;
                            }
                            case "text-justify":
                            {
                                if (!"inter-character".equals(val))
                                {
                                    throw unsafeEditError();
                                }
                                justify = val;
                                break;
                            }
                            // "normal" gives 0 in mode 0. A bare multiple is scaled by 240 in mode
                            // 1, so 1.5 gives 360. Points or pixels give negative twips in mode 0,
                            // so 12pt gives -240. Every line-height in the fragment must agree.
                            case "line-height":
                            {
                                int spacing;
                                int mode;
                                if ("normal".equals(val))
                                {
                                    spacing = 0;
                                    mode = 0;
                                }
                                else if (val.matches("[0-4](?:\\.[0-9]{1,3})?"))
                                {
                                    double multiple = Double.parseDouble(val);
                                    if (multiple < 0.5 || multiple > 4.0)
                                    {
                                        throw unsafeEditError();
                                    }
                                    spacing = (int) Math.round(multiple * 240.0);
                                    mode = 1;
                                }
                                else if (val.matches("[0-9]{1,3}(?:\\.[0-9]{1,3})?(?:pt|px)"))
                                {
                                    double points = Double.parseDouble(val.substring(0, val.length() - 2));
                                    if (val.endsWith("px"))
                                    {
                                        points *= 0.75;
                                    }
                                    // Exact heights must be above 0 and at most 1584 points.
                                    if (points <= 0.0 || points > 1584.0)
                                    {
                                        throw unsafeEditError();
                                    }
                                    spacing = -(int) Math.round(points * 20.0);
                                    mode = 0;
                                }
                                else
                                {
                                    throw unsafeEditError();
                                }
                                Integer currentSpacing = state.lineSpacing;
                                if (currentSpacing != null && (currentSpacing.intValue() != spacing || state.lineSpacingMode.intValue() != mode))
                                {
                                    throw unsafeEditError();
                                }
                                state.lineSpacing = spacing;
                                state.lineSpacingMode = mode;
                                paragraph.lineSpacing = spacing;
                                paragraph.lineSpacingMultiple = mode;
                                break;
                            }
                            // display is accepted only as block or inline and has no effect on the
                            // runs.
                            case "display":
                            {
                                if (!setOf("block", "inline").contains(val))
                                {
                                    throw unsafeEditError();
                                }
                                break;
                            }
                            default:
                            {
                                throw unsafeEditError();
                            }
                        }
                    }

                    if (alignmentLast != null || justify != null)
                    {
                        if (!"justify".equals(alignment) || !"justify".equals(alignmentLast) || !"inter-character".equals(justify))
                        {
                            throw unsafeEditError();
                        }
                        alignment = "distribute";
                    }
                    // The alignment must match any alignment already set by another element.
                    if (alignment != null)
                    {
                        String currentAlignment = state.alignment;
                        if (currentAlignment != null && !currentAlignment.equals(alignment))
                        {
                            throw unsafeEditError();
                        }
                        state.alignment = alignment;
                        paragraph.alignment = alignment;
                    }
                }

                // p and div request a break before their content when runs already exist, and
                // another after it.
                boolean block = "p".equals(tag) || "div".equals(tag);
                if (block && !runs.isEmpty())
                {
                    state.pendingBreak = true;
                }
                // A br adds its newline directly in the element's format and replaces any pending
                // break.
                if ("br".equals(tag))
                {
                    state.pendingBreak = false;
                    state.append("\n", child);
                }
                else
                {
                    convertHtmlNodes(element, child, state, depth + 1);
                }
                if (block)
                {
                    state.pendingBreak = true;
                }
            }
            else
            {
                // Comments and every other node kind are rejected.
                throw unsafeEditError();
            }
        }
    }

    public String getSource()
    {
        return this.source;
    }

    public int getBlockCount()
    {
        return this.blocks.size();
    }

    /**
     * Counts editable blocks in both maps, so a table whose cells can be edited counts even though
     * its own block cannot.
     */
    public int getEditableBlockCount()
    {
        int count = 0;
        Iterator iterator = this.blocks.values().iterator();
        while (iterator.hasNext())
        {
            RtfBlock block = (RtfBlock) iterator.next();
            if (block.editable)
            {
                count++;
            }
        }
        iterator = this.tableCellBlocks.values().iterator();
        while (iterator.hasNext())
        {
            RtfBlock block = (RtfBlock) iterator.next();
            if (block.editable)
            {
                count++;
            }
        }
        return count;
    }

    public Set<String> getBlockIds()
    {
        // A read-only view of the live key set, so it reflects later commits.
        return Collections.unmodifiableSet(this.blocks.keySet());
    }

    public boolean isBlockEditable(String blockId)
    {
        // findBlock also finds table cells, so cell ids can be queried here too.
        RtfBlock block = this.findBlock(blockId);
        return block != null && block.editable;
    }

    public String getBlockHtml(String blockId)
    {
        RtfBlock block = this.findBlock(blockId);
        // Unknown ids throw instead of returning null.
        if (block == null)
        {
            throw unsafeEditError();
        }
        return block.html;
    }

    public String getBlockText(String blockId)
    {
        RtfBlock block = this.findBlock(blockId);
        if (block == null)
        {
            throw unsafeEditError();
        }
        return block.text;
    }

    public List<RtfEmbeddedImage> getEmbeddedImages()
    {
        // Copies the list, so later commits do not change the returned snapshot.
        return Collections.unmodifiableList(new ArrayList(this.embeddedImages));
    }

    public List<ViewerObjectPreview>
    getViewerObjectPreviews()
    {
        return Collections.unmodifiableList(
                new ArrayList
                        <ViewerObjectPreview>(this.viewerObjectPreviews));
    }

    /**
     * Checks top-level blocks first, then table cells.
     */
    public final RtfBlock findBlock(String blockId)
    {
        RtfBlock block = (RtfBlock) this.blocks.get(blockId);
        return block == null ? (RtfBlock) this.tableCellBlocks.get(blockId) : block;
    }

    /**
     * Renders the block as an outer span carrying the paragraph styles and one inner span per run.
     * It writes only declarations that convertHtmlNodes accepts, so a block's own HTML converts
     * back to the same runs. Distributed alignment is written as justify with text-align-last and
     * text-justify.
     */
    public final String buildHtml(RtfBlock block)
    {
        StringBuilder html = new StringBuilder("<span style=\"display:block;text-align:");
        html.append("distribute".equals(block.paragraphFormat.alignment) ? "justify;text-align-last:justify;text-justify:inter-character"
                : block.paragraphFormat.alignment);
        html.append(";line-height:");
        RtfFormat paragraph = block.paragraphFormat;
        // Example: multiple 1 with 360 gives "1.5", and exact -240 gives "12pt". Positive exact
        // spacing falls to "normal", which is why addBlock makes such blocks read-only.
        if (paragraph.lineSpacingMultiple == 1 && paragraph.lineSpacing > 0)
        {
            html.append(formatNumber(paragraph.lineSpacing / 240.0));
        }
        else if (paragraph.lineSpacing < 0)
        {
            html.append(formatNumber(-paragraph.lineSpacing / 20.0));
            html.append("pt");
        }
        else
        {
            html.append("normal");
        }
        html.append("\">");
        Iterator runIterator = block.runs.iterator();
        while (runIterator.hasNext())
        {
            RtfRun run = (RtfRun) runIterator.next();
            RtfFormat format = run.format;
            html.append("<span style=\"font-weight:");
            html.append(format.bold ? "bold" : "normal");
            html.append(";font-style:");
            html.append(format.italic ? "italic" : "normal");
            html.append(";text-decoration:");
            html.append(format.underline ? "underline" : "none");
            html.append(";font-size:");
            // Half-points are halved, so 21 gives "10.5pt".
            html.append(formatNumber(format.fontSize / 2.0));
            html.append("pt;color:");
            html.append(format.colorIndex == 0 ? "initial" : colorHex(format.colorIndex));
            html.append("\">");
            // Ampersand is escaped first so that the entities added after it are not escaped
            // again. Newlines become br tags.
            html.append(run.text.toString().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                    .replace("\"", "&quot;").replace("\n", "<br>"));
            html.append("</span>");
        }
        return html.append("</span>").toString();
    }

    /**
     * Serialises the blocks, their images and tables, the color choices and the overall editable
     * flag as JSON for the viewer. Strings pass through toJsonString. lineSpacing reports a
     * multiple, and exact or default spacing is reported as 1.
     */
    public String getModelJson()
    {
        StringBuilder json = new StringBuilder();
        json.append("{\"blocks\":[");
        boolean first = true;
        Iterator blockIterator = this.blocks.values().iterator();
        while (blockIterator.hasNext())
        {
            RtfBlock block = (RtfBlock) blockIterator.next();
            if (!first)
            {
                json.append(',');
            }
            first = false;
            json.append("{\"id\":").append(toJsonString(block.id))
                    .append(",\"text\":").append(toJsonString(block.text))
                    .append(",\"html\":").append(toJsonString(block.html))
                    .append(",\"editable\":").append(block.editable)
                    .append(",\"align\":").append(toJsonString(block.paragraphFormat.alignment))
                    .append(",\"fontSize\":").append(formatNumber(block.firstRunFormat.fontSize / 2.0))
                    .append(",\"color\":").append(toJsonString(colorHex(block.firstRunFormat.colorIndex)))
                    .append(",\"lineSpacing\":").append(formatNumber(block.paragraphFormat.lineSpacingMultiple == 1 && block.paragraphFormat.lineSpacing > 0 ? block.paragraphFormat.lineSpacing / 240.0 : 1.0))
                    .append(",\"images\":[");
            boolean firstImage = true;
            Iterator imageIterator = block.images.iterator();
            while (imageIterator.hasNext())
            {
                RtfEmbeddedImage image =
                        (RtfEmbeddedImage) imageIterator.next();
                if (!firstImage)
                {
                    json.append(',');
                }
                firstImage = false;
                json.append("{\"id\":").append(toJsonString(image.getId()))
                        .append(",\"width\":").append(image.getWidth())
                        .append(",\"height\":").append(image.getHeight())
                        .append('}');
            }
            json.append(']');

            if (block.table != null)
            {
                json.append(",\"table\":{\"rows\":[");
                boolean firstRow = true;
                Iterator rowIterator = block.table.rows.iterator();
                while (rowIterator.hasNext())
                {
                    RtfTableRow row = (RtfTableRow) rowIterator.next();
                    if (!firstRow)
                    {
                        json.append(',');
                    }
                    firstRow = false;
                    json.append("{\"cells\":[");
                    boolean firstCell = true;
                    Iterator cellIterator = row.cells.iterator();
                    while (cellIterator.hasNext())
                    {
                        RtfTableCell cell = (RtfTableCell) cellIterator.next();
                        if (!firstCell)
                        {
                            json.append(',');
                        }
                        firstCell = false;
                        json.append("{\"text\":").append(toJsonString(cell.text))
                                .append(",\"html\":").append(toJsonString(cell.html))
                                .append(",\"colSpan\":").append(cell.colSpan)
                                .append(",\"rowSpan\":1");
                        RtfBlock cellBlock = cell.block;
                        if (cellBlock != null)
                        {
                            json.append(",\"id\":").append(toJsonString(cellBlock.id))
                                    .append(",\"editable\":").append(cellBlock.editable)
                                    .append(",\"align\":").append(toJsonString(cellBlock.paragraphFormat.alignment))
                                    .append(",\"fontSize\":").append(formatNumber(cellBlock.firstRunFormat.fontSize / 2.0))
                                    .append(",\"color\":").append(toJsonString(colorHex(cellBlock.firstRunFormat.colorIndex)))
                                    .append(",\"lineSpacing\":").append(formatNumber(cellBlock.paragraphFormat.lineSpacingMultiple == 1 && cellBlock.paragraphFormat.lineSpacing > 0 ? cellBlock.paragraphFormat.lineSpacing / 240.0 : 1.0));
                        }
                        json.append('}');
                    }
                    json.append("]}");
                }
                json.append(']');
                ArrayList columnWidths = block.table.columnWidths;
                if (columnWidths != null)
                {
                    json.append(",\"columnWidths\":[");
                    for (int i = 0; i < columnWidths.size(); i++)
                    {
                        if (i > 0)
                        {
                            json.append(',');
                        }
                        json.append(columnWidths.get(i));
                    }
                    json.append(']');
                }
                json.append('}');
            }

            json.append('}');
        }
        // The list always starts with a default entry at index 0, so a color table entry at index
        // 0 is skipped to avoid listing it twice.
        json.append("],\"colors\":[{\"index\":0,\"color\":\"\",\"label\":\"Default\"}");
        Iterator colorIterator = this.colorTable.entrySet().iterator();
        while (colorIterator.hasNext())
        {
            Map.Entry color = (Map.Entry) colorIterator.next();
            if (((Integer) color.getKey()).intValue() != 0)
            {
                json.append(",{\"index\":").append(color.getKey())
                        .append(",\"color\":").append(toJsonString((String) color.getValue()))
                        .append('}');
            }
        }
        json.append("]");

        // True when any block or table cell is editable.
        json.append(",\"editable\":").append(this.getEditableBlockCount() > 0);
        json.append(",\"defaultColor\":")
                .append(toJsonString(colorHex(0)));
        json.append('}');
        return json.toString();
    }

    public String toJson()
    {
        return getModelJson();
    }

    /**
     * Builds a Patch that would replace one editable block with the RTF for the given HTML,
     * without changing the document. If the new HTML reproduces the current, original or an undone
     * signature of the block, the exact earlier source is reused instead of generated RTF. The
     * patch is bound to the current version.
     */
    public Patch patch(String blockId,
                       String replacementHtml)
    {
        RtfBlock previous = this.findBlock(blockId);
        if (previous == null || !previous.editable || replacementHtml == null ||
                replacementHtml.length() > 524288 || !isSafeText(replacementHtml))
        {
            throw unsafeEditError();
        }

        // The raw string is scanned before jsoup sees it, so comments, processing instructions and
        // unknown tags fail even where parsing would drop or rewrite them. Example: "<img src=x>"
        // yields "img" and throws.
        Matcher tagMatcher = htmlTagPattern.matcher(replacementHtml);
        while (tagMatcher.find())
        {
            String tag = tagMatcher.group(1).replace("/", "").trim()
                    .toLowerCase(Locale.ROOT);
            if (!allowedHtmlTags.contains(tag))
            {
                throw unsafeEditError();
            }
        }
        // The edit starts from the block's paragraph format. The block's colors are seeded so that
        // each hex value maps back to its original index.
        HtmlEditState editState = new HtmlEditState(previous.paragraphFormat);
        RtfFormat targetParagraph = editState.paragraph;
        ArrayList targetRuns = editState.runs;
        Iterator runIterator = previous.runs.iterator();
        while (runIterator.hasNext())
        {
            RtfRun run = (RtfRun) runIterator.next();
            if (run.format.colorIndex != 0)
            {
                editState.colors.put(colorHex(run.format.colorIndex), Integer.valueOf(run.format.colorIndex));
            }
        }

        Element htmlRoot = new Element("div");
        // Parsed in a div context, and the resulting nodes are moved under htmlRoot for
        // conversion.
        List htmlNodes = Parser.parseFragment(replacementHtml, htmlRoot, "");
        Iterator parsedNodeIterator = htmlNodes.iterator();
        while (parsedNodeIterator.hasNext())
        {
            Node htmlNode = (Node) parsedNodeIterator.next();
            htmlRoot.appendChild(htmlNode);
        }
        // Every run starts from the block's first run format, which carries its font and extra
        // controls.
        this.convertHtmlNodes(htmlRoot, previous.firstRunFormat.copy(), editState, 0);

        int replacementLength = 0;
        runIterator = targetRuns.iterator();
        while (runIterator.hasNext())
        {
            RtfRun run = (RtfRun) runIterator.next();
            replacementLength += run.text.length();
        }
        // The replacement text may hold at most 65536 characters.
        if (replacementLength > 65536)
        {
            throw unsafeEditError();
        }

        String replacementText;
        String replacementSignature = buildSignature(targetRuns, targetParagraph);
        StringBuilder replacement = new StringBuilder(previous.leadingControls);
        replacement.append("{\\uc1").append(previous.paragraphControls).append("\\f").append(previous.fontIndex).append("\\")
                .append("center".equals(targetParagraph.alignment) ? "qc" : "right".equals(targetParagraph.alignment) ? "qr" : "justify".equals(targetParagraph.alignment) ? "qj" : "distribute".equals(targetParagraph.alignment) ? "qd" : "ql")
                .append("\\sl").append(targetParagraph.lineSpacing).append("\\slmult").append(targetParagraph.lineSpacingMultiple).append(' ');
        runIterator = targetRuns.iterator();
        while (runIterator.hasNext())
        {
            RtfRun run = (RtfRun) runIterator.next();
            replacement.append('{');
            // Extra controls come first, so the explicit values written after them take effect.
            Iterator properties = run.format.extraControls.values().iterator();
            while (properties.hasNext())
            {
                replacement.append((String) properties.next());
            }
            replacement.append("\\uc1\\ltrch\\loch\\f").append(run.format.fontIndex)
                    .append("\\b").append(run.format.bold ? 1 : 0)
                    .append("\\i").append(run.format.italic ? 1 : 0)
                    .append("\\ul").append(run.format.underline ? 1 : 0)
                    .append("\\fs").append(run.format.fontSize)
                    .append("\\cf").append(run.format.colorIndex).append(' ');
            replacementText = run.text.toString();
            if (!isSafeText(replacementText))
            {
                throw unsafeEditError();
            }
            for (int i = 0; i < replacementText.length(); i++)
            {
                char value = replacementText.charAt(i);
                if (value == '\\' || value == '{' || value == '}')
                {
                    replacement.append('\\').append(value);
                }
                else if (value == '\n')
                {
                    replacement.append("\\line ");
                }
                else if (value == '\t')
                {
                    replacement.append("\\tab ");
                }
                else if (value < 32 || value >= 127)
                {
                    replacement.append("\\u").append((short) value).append('?');
                }
                else
                {
                    replacement.append(value);
                }
            }
            replacement.append('}');
        }
        replacement.append("\\par}");
        replacementText = replacement.toString();

        // Reusing earlier text means that restoring earlier content brings back its exact RTF
        // rather than regenerated markup.
        if (replacementSignature.equals(previous.signature))
        {
            replacementText = previous.source;
        }
        else if (replacementSignature.equals(previous.originalSignature))
        {
            replacementText = previous.originalSource;
        }
        else
        {
            Iterator undoIterator = this.undoStack.iterator();
            while (undoIterator.hasNext())
            {
                UndoEntry undo = (UndoEntry) undoIterator.next();
                if (undo.blockId.equals(blockId) && undo.signature.equals(replacementSignature))
                {
                    replacementText = undo.source;
                    break;
                }
            }
        }

        // Refused when the replacement exceeds 65536 characters or the spliced document would
        // exceed the 8388608 limit parseGroups enforces.
        if (replacementText.length() > 65536 || (long) this.source.length() - (previous.end - previous.start) +
                replacementText.length() > 8388608L)
        {
            throw unsafeEditError();
        }
        return new Patch(this, previous, replacementText);
    }

    /**
     * Applies a patch only if it was built by this document at the current version and the block
     * still covers the same range. The whole spliced source is re-parsed and must keep the block
     * count and leave the edited block editable. Cell edits are also checked against their table.
     * Then the old source goes onto the undo stack, originals are carried over, all derived state
     * is replaced together and version is incremented.
     */
    public void commit(Patch patch)
    {
        if (patch == null || patch.document != this || patch.version != this.version)
        {
            throw unsafeEditError();
        }

        RtfBlock previous = this.findBlock(patch.blockId);
        if (previous == null || previous.start != patch.start || previous.end != patch.end)
        {
            throw unsafeEditError();
        }

        String updatedSource = patch.getUpdatedSource();
        // parse throws if the spliced source is no longer valid RTF, which leaves this document
        // unchanged.
        RtfRichDocument replacementDocument = parse(updatedSource);
        LinkedHashMap replacementBlocks = replacementDocument.blocks;
        LinkedHashMap replacementCells = replacementDocument.tableCellBlocks;
        // A changed block count would shift the ids, so such edits are refused.
        if (replacementBlocks.size() != this.blocks.size())
        {
            throw unsafeEditError();
        }
        if (!replacementDocument.isBlockEditable(patch.blockId))
        {
            throw unsafeEditError();
        }
        // For a block flagged as a table cell, the first top-level block with a table whose range
        // contains it is found, and the re-parsed table must match it cell by cell.
        if (previous.tableCell)
        {
            Iterator blockIterator = this.blocks.values().iterator();
            RtfBlock table = null;
            while (blockIterator.hasNext())
            {
                RtfBlock candidate = (RtfBlock) blockIterator.next();
                if (candidate.table != null && candidate.start <= previous.start &&
                        candidate.end >= previous.end)
                {
                    table = candidate;
                    break;
                }
            }
            if (table == null)
            {
                throw unsafeEditError();
            }
            verifyTableEdits(this, replacementDocument, table,
                    (RtfBlock) replacementBlocks.get(table.id));
        }

        // Only sources up to 65536 characters are kept. Oldest entries are dropped while the total
        // exceeds 65536 characters or there are more than 128 entries. Example: if a push raises
        // undoBytes to 70000, entries leave from the back until it is 65536 or less.
        if (previous.source.length() <= 65536)
        {
            UndoEntry undo = new UndoEntry(previous.id, previous.source, previous.signature);
            this.undoStack.addFirst(undo);
            this.undoBytes += previous.source.length();
            while (this.undoBytes > 65536 || this.undoStack.size() > 128)
            {
                this.undoBytes -= ((UndoEntry) this.undoStack.removeLast()).source.length();
            }
        }

        // Equal block counts and sequential ids guarantee that each new id exists in the old map,
        // so the lookup here cannot miss.
        Iterator newBlockIterator = replacementBlocks.values().iterator();
        while (newBlockIterator.hasNext())
        {
            RtfBlock replaced = (RtfBlock) newBlockIterator.next();
            RtfBlock old = (RtfBlock) this.blocks.get(replaced.id);
            replaced.originalSource = old.originalSource;
            replaced.originalSignature = old.originalSignature;
        }
        newBlockIterator = replacementCells.values().iterator();
        while (newBlockIterator.hasNext())
        {
            RtfBlock replaced = (RtfBlock) newBlockIterator.next();
            // Cell blocks may not line up one to one, so a missing old cell keeps the new cell's
            // own originals.
            RtfBlock old = (RtfBlock) this.tableCellBlocks.get(replaced.id);
            if (old != null)
            {
                replaced.originalSource = old.originalSource;
                replaced.originalSignature = old.originalSignature;
            }
        }
        this.source = updatedSource;
        this.blocks.clear();
        this.blocks.putAll(replacementBlocks);
        this.tableCellBlocks.clear();
        this.tableCellBlocks.putAll(replacementCells);
        this.embeddedImages.clear();
        this.embeddedImages.addAll(replacementDocument.embeddedImages);
        this.viewerObjectPreviews.clear();
        this.viewerObjectPreviews.addAll(replacementDocument.viewerObjectPreviews);
        this.embeddedImageBytes = replacementDocument.embeddedImageBytes;
        this.embeddedObjectCount = replacementDocument.embeddedObjectCount;
        // Invalidates every patch built before this commit.
        this.version++;
    }

    /**
     * Accepts a table edit only if the row and cell counts, column positions and spans are
     * unchanged. The source between cell blocks and around them must be identical, cells without
     * blocks must match in text and HTML, and each changed cell must equal what patch would
     * produce from its new HTML. The two cursors advance together from each cell block's end.
     */
    public static void verifyTableEdits(RtfRichDocument source,
                                         RtfRichDocument replacement,
                                         RtfBlock oldTable,
                                         RtfBlock newTable)
    {
        ArrayList oldRows = oldTable.table.rows;
        ArrayList newRows = newTable.table.rows;
        if (oldRows.size() != newRows.size())
        {
            throw unsafeEditError();
        }
        int sourceCursor = oldTable.start;
        int replacementCursor = newTable.start;
        for (int row = 0; row < oldRows.size(); row++)
        {
            ArrayList oldRow = ((RtfTableRow) oldRows.get(row)).cells;
            ArrayList newRow = ((RtfTableRow) newRows.get(row)).cells;
            if (oldRow.size() != newRow.size())
            {
                throw unsafeEditError();
            }
            for (int cell = 0; cell < oldRow.size(); cell++)
            {
                RtfTableCell oldCell = (RtfTableCell) oldRow.get(cell);
                RtfTableCell newCell = (RtfTableCell) newRow.get(cell);
                if (oldCell.colSpan != newCell.colSpan || oldCell.column != newCell.column)
                {
                    throw unsafeEditError();
                }
                if (oldCell.block == null || newCell.block == null)
                {
                    if (oldCell.block != newCell.block || !oldCell.text.equals(newCell.text) ||
                            !oldCell.html.equals(newCell.html))
                    {
                        throw unsafeEditError();
                    }
                    continue;
                }
                if (!oldCell.block.id.equals(newCell.block.id) ||
                        !RtfRichDocument.regionEquals(sourceCursor, oldCell.block.start,
                                replacementCursor, newCell.block.start, source.source, replacement.source))
                {
                    throw unsafeEditError();
                }
                if (!oldCell.block.source.equals(newCell.block.source))
                {
                    if (!oldCell.block.editable || !newCell.block.editable)
                    {
                        throw unsafeEditError();
                    }
                    // Regenerates the cell through patch, so a cell source not produced by this
                    // converter is refused.
                    Patch cellPatch = source.patch(oldCell.block.id,
                            newCell.block.html);
                    if (!cellPatch.replacement.equals(newCell.block.source))
                    {
                        throw unsafeEditError();
                    }
                }
                sourceCursor = oldCell.block.end;
                replacementCursor = newCell.block.end;
            }
        }
        if (!RtfRichDocument.regionEquals(sourceCursor, oldTable.end,
                replacementCursor, newTable.end, source.source, replacement.source))
        {
            throw unsafeEditError();
        }
    }

    /**
     * Records pictures and embedded objects found in nodes as images of the document and of the
     * block, recursing into object results, shapes and ordinary groups. Counts and byte totals are
     * shared across the whole document, so images get ids "i0", "i1" and so on in discovery order.
     */
    public final void collectEmbeddedObjects(List nodes,
                                        RtfBlock block)
    {
        ArrayList blockImages = block.images;
        // Once a shppict produced an image, a later nonshppict sibling is skipped, so its picture
        // is not added as a second image.
        boolean skipNonShapePicture = false;
        Iterator iterator = nodes.iterator();
        while (iterator.hasNext())
        {
            RtfNode node = (RtfNode) iterator.next();
            if (node.children == null)
            {
                continue;
            }
            String word = firstControlWord(node);
            if ("nonshppict".equals(word) && skipNonShapePicture)
            {
                continue;
            }
            if ("pict".equals(word))
            {
                // The object count rises even when the picture is transformed or fails to decode.
                if (this.embeddedObjectCount >= 32)
                {
                    continue;
                }
                this.embeddedObjectCount++;
                if (hasShapeTransform(node))
                {
                    continue;
                }
                RtfEmbeddedImage image = null;
                try
                {
                    // Decode failures are ignored, and the picture simply yields no image.
                    image = new RtfPictureDecoder(this.source,
                            node.start, node.end).decode("i" + this.embeddedImages.size(), block.id);
                }
                catch (RtfPictureException ignored)
                {
                }
                // An image that would push the document total past 8388608 bytes is left out.
                if (image != null && (long) this.embeddedImageBytes + image.data.length <= 8388608L)
                {
                    this.embeddedImages.add(image);
                    blockImages.add(image);
                    this.embeddedImageBytes += image.data.length;
                }
            }
            else if ("object".equals(word))
            {
                // An object with result groups takes its images from those groups. A viewer
                // preview is added only when there is exactly one result group holding exactly one
                // picture that produced exactly one image, the object is \objemb, and no link,
                // crop, scale, rotation, flip or non-positive size word is present.
                int beforeResults = this.embeddedImages.size();
                boolean hasResult = false;
                int resultGroups = 0;
                RtfNode resultGroup = null;
                Iterator objectIterator = node.children.iterator();
                while (objectIterator.hasNext())
                {
                    RtfNode child = (RtfNode) objectIterator.next();
                    if (child.children != null && "result".equals(firstControlWord(child)))
                    {
                        hasResult = true;
                        resultGroups++;
                        resultGroup = child;
                        this.collectEmbeddedObjects(child.children, block);
                    }
                }
                if (hasResult)
                {
                    if (resultGroups == 1 && this.embeddedImages.size() == beforeResults + 1)
                    {
                        boolean suppressibleWrapper = false;
                        Iterator attrIterator = node.children.iterator();
                        while (attrIterator.hasNext())
                        {
                            RtfNode attribute = (RtfNode) attrIterator.next();
                            if ("objemb".equals(attribute.word))
                            {
                                suppressibleWrapper = true;
                            }
                            if (setOf("objlink", "objautlink", "objocx", "objhtml", "objsub", "objpub").contains(attribute.word) ||
                                    setOf("objcropl", "objcropr", "objcropt", "objcropb", "shprot", "picflipx", "picflipy").contains(attribute.word) &&
                                            (attribute.parameter == null || attribute.parameter.intValue() != 0) ||
                                    ("objscalex".equals(attribute.word) || "objscaley".equals(attribute.word)) &&
                                            (attribute.parameter == null || attribute.parameter.intValue() != 100) ||
                                    ("objw".equals(attribute.word) || "objh".equals(attribute.word)) &&
                                            (attribute.parameter == null || attribute.parameter.intValue() <= 0))
                            {
                                suppressibleWrapper = false;
                                break;
                            }
                        }
                        if (suppressibleWrapper && this.pictureResultCount(resultGroup) == 1)
                        {
                            this.viewerObjectPreviews.add(new ViewerObjectPreview(
                                    node, (RtfEmbeddedImage) this.embeddedImages.get(beforeResults)));
                        }
                    }
                    continue;
                }
                // Objects without a result are decoded from their objdata, subject to the same
                // limit of 32.
                if (this.embeddedObjectCount >= 32)
                {
                    continue;
                }
                boolean objectEmbedded = false;
                int objectWidth = 0;
                int objectHeight = 0;
                RtfNode objectData = null;
                Iterator attrIterator = node.children.iterator();
                while (attrIterator.hasNext())
                {
                    RtfNode attribute = (RtfNode) attrIterator.next();
                    if ("objemb".equals(attribute.word))
                    {
                        objectEmbedded = true;
                    }
                    if (setOf("objlink", "objautlink", "objocx", "objhtml", "objsub", "objpub").contains(attribute.word) ||
                            setOf("objcropl", "objcropr", "objcropt", "objcropb", "shprot", "picflipx", "picflipy").contains(attribute.word) &&
                                    (attribute.parameter == null || attribute.parameter.intValue() != 0) ||
                            ("objscalex".equals(attribute.word) || "objscaley".equals(attribute.word)) &&
                                    (attribute.parameter == null || attribute.parameter.intValue() != 100))
                    {
                        objectEmbedded = false;
                        break;
                    }
                    if ("objw".equals(attribute.word) || "objh".equals(attribute.word))
                    {
                        if (attribute.parameter == null || attribute.parameter.intValue() <= 0)
                        {
                            objectEmbedded = false;
                            break;
                        }
                        // Twips are divided by 15 and clamped to 1..8192. Example: objw1440 gives
                        // 96.
                        int value = (int) Math.max(1L, Math.min(8192L, Math.round(attribute.parameter.intValue() / 15.0)));
                        if ("objw".equals(attribute.word))
                        {
                            objectWidth = value;
                        }
                        else
                        {
                            objectHeight = value;
                        }
                    }
                    if (attribute.children != null && "objdata".equals(firstControlWord(attribute)))
                    {
                        // A second objdata group makes the object unusable.
                        if (objectData != null)
                        {
                            objectEmbedded = false;
                            break;
                        }
                        objectData = attribute;
                    }
                }
                if (objectEmbedded && objectData != null)
                {
                    this.embeddedObjectCount++;
                    RtfEmbeddedImage image = null;
                    try
                    {
                        // The object data is read either as a compound file or as a clipboard
                        // image, depending on its header.
                        byte[] nativeData = ImageFormatDetector.decodeObjectData(objectData.start, objectData.end, this.source);
                        Picture oleImage = ImageFormatDetector.isOleCompoundFile(nativeData)
                                ? ImageFormatDetector.parseOleCompoundImage(nativeData) : ImageFormatDetector.parseOleClipboardImage(nativeData);
                        if (oleImage != null)
                        {
                            String format = oleImage.format;
                            byte[] imageData = oleImage.data;
                            int width = objectWidth > 0 ? objectWidth : oleImage.width;
                            int height = objectHeight > 0 ? objectHeight : oleImage.height;
                            // Image data must be non-empty, at most 4194304 bytes, and have
                            // readable dimensions.
                            if (imageData != null && imageData.length != 0 && imageData.length <= 4194304)
                            {
                                int[] size = RtfEmbeddedImage.readImageDimensions(format, imageData);
                                if (size != null)
                                {
                                    // Size comes from objw and objh first, then from the embedded
                                    // image's own size, then from the dimensions read from its
                                    // data.
                                    image = RtfEmbeddedImage.create("i" + this.embeddedImages.size(),
                                            block.id, format, imageData,
                                            RtfEmbeddedImage.toPixels(width > 0 ? width : size[0]),
                                            RtfEmbeddedImage.toPixels(height > 0 ? height : size[1]));
                                }
                            }
                        }
                    }
                    catch (GeneralSecurityFailure ignored)
                    {
                    }
                    if (image != null && (long) this.embeddedImageBytes + image.data.length <= 8388608L)
                    {
                        this.embeddedImages.add(image);
                        blockImages.add(image);
                        this.embeddedImageBytes += image.data.length;
                        this.viewerObjectPreviews.add(new ViewerObjectPreview(
                                node, image));
                    }
                }
            }
            else if (shapeWords.contains(word))
            {
                // Rotated or flipped shapes are skipped entirely.
                if (hasShapeTransform(node))
                {
                    continue;
                }
                int beforeShape = this.embeddedImages.size();
                this.collectEmbeddedObjects(node.children, block);
                if ("shppict".equals(word) && this.embeddedImages.size() > beforeShape)
                {
                    skipNonShapePicture = true;
                }
            }
            else if (!isDestinationGroup(node) && (word.isEmpty() || isPropertyWord(word)))
            {
                this.collectEmbeddedObjects(node.children, block);
            }
        }
    }

    /**
     * True when a rotation or flip word is present with a non-zero or missing parameter, or when a
     * shape property named rotation, fFlipH or fFlipV has a value that is missing or not all
     * zeros, searching nested shape groups too. Example: "{\sp{\sn rotation}{\sv 0}}" is not a
     * transform, but a missing \sv is.
     */
    public final boolean hasShapeTransform(RtfNode parent)
    {
        Iterator iterator = parent.children.iterator();
        while (iterator.hasNext())
        {
            RtfNode child = (RtfNode) iterator.next();
            if ("shprot".equals(child.word) || "picflipx".equals(child.word) ||
                    "picflipy".equals(child.word))
            {
                if (child.parameter == null || child.parameter.intValue() != 0)
                {
                    return true;
                }
            }
            if (child.children == null)
            {
                continue;
            }
            String word = firstControlWord(child);
            String name = null;
            String value = null;
            if ("sp".equals(word))
            {
                Iterator propertyIterator = child.children.iterator();
                while (propertyIterator.hasNext())
                {
                    RtfNode property = (RtfNode) propertyIterator.next();
                    if (property.children == null)
                    {
                        continue;
                    }
                    if ("sn".equals(firstControlWord(property)))
                    {
                        name = readPlainText(property);
                    }
                    if ("sv".equals(firstControlWord(property)))
                    {
                        value = readPlainText(property);
                    }
                }
                if (("rotation".equals(name) || "fFlipH".equals(name) ||
                        "fFlipV".equals(name)) && (value == null || !value.matches("[+-]?0+")))
                {
                    return true;
                }
            }
            if (shapeWords.contains(word) && hasShapeTransform(child))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Concatenates the text of a group and ignores words. It returns null for nested groups,
     * symbols, binary data or more than 64 characters. Example: "{\sn rotation}" gives "rotation".
     */
    public final String readPlainText(RtfNode group)
    {
        StringBuilder builder = new StringBuilder();
        Iterator iterator = group.children.iterator();
        while (iterator.hasNext())
        {
            RtfNode node = (RtfNode) iterator.next();
            if (node.children != null || node.symbol != '\0' || node.isBinary)
            {
                return null;
            }
            if (node.isText)
            {
                if (builder.length() + node.end - node.start > 64)
                {
                    return null;
                }
                builder.append(source, node.start, node.end);
            }
        }
        return builder.toString().trim();
    }

    /**
     * Returns 1 for a picture group. A result or shape picture group returns the sum over its
     * nested groups. Any other keyword, any text that is not just line breaks, any word other than
     * the group's own keyword or \*, or a total above 1 gives -1.
     */
    public final int pictureResultCount(RtfNode parent)
    {
        String word = firstControlWord(parent);
        if ("pict".equals(word))
        {
            return 1;
        }
        if (!setOf("result", "shppict", "nonshppict").contains(word))
        {
            return -1;
        }
        int count = 0;
        Iterator iterator = parent.children.iterator();
        while (iterator.hasNext())
        {
            RtfNode child = (RtfNode) iterator.next();
            if (child.children != null)
            {
                int childCount = this.pictureResultCount(child);
                if (childCount < 0)
                {
                    return -1;
                }
                count += childCount;
                if (count > 1)
                {
                    return -1;
                }
            }
            else if (child.isText ? !isNewlinesOnly(source.substring(child.start, child.end)) :
                    child.symbol != '*' && !word.equals(child.word))
            {
                return -1;
            }
        }
        return count;
    }

    /**
     * Moves a node and all its descendants by delta characters.
     */
    public static void shiftOffsets(RtfNode node, int delta)
    {
        node.start += delta;
        node.end += delta;
        if (node.children == null)
        {
            return;
        }

        Iterator iterator = node.children.iterator();
        while (iterator.hasNext())
        {
            RtfNode child = (RtfNode) iterator.next();
            shiftOffsets(child, delta);
        }
    }

    /**
     * True when both ranges have the same length and the same characters. Example: 0..3 of "abcx"
     * and 1..4 of "zabc" match.
     */
    public static boolean regionEquals(int firstStart,
                                        int firstEnd,
                                        int secondStart,
                                        int secondEnd,
                                        String first,
                                        String second)
    {
        int length = firstEnd - firstStart;
        return length == secondEnd - secondStart &&
                first.regionMatches(firstStart, second, secondStart, length);
    }

    /**
     * Whole numbers print without a fraction, so 12.0 gives "12" and 10.5 gives "10.5".
     */
    public static String formatNumber(double value)
    {
        return value == Math.rint(value) ? Long.toString((long) value) : Double.toString(value);
    }

    /**
     * Throws the unsafe-edit exception if the source is not a single well-formed \rtf1 group.
     */
    public static void validateSource(String source)
    {
        parseGroups(source);
    }

    /**
     * Checks that newSource differs from oldSource only in ways an editor of this model could
     * produce. The block counts must match and the text between blocks and after the last block
     * must be identical. Each changed block must be either a table that passes verifyTableEdits or
     * an editable block whose new source equals what patch would produce from its new HTML.
     * Identical sources only need to parse.
     */
    public static void validateSourceMappedEdit(String oldSource,
                                                 String newSource)
    {
        if (oldSource == null || newSource == null)
        {
            throw unsafeEditError();
        }
        if (oldSource.equals(newSource))
        {
            validateSource(newSource);
            return;
        }

        RtfRichDocument oldDocument = parse(oldSource);
        RtfRichDocument newDocument = parse(newSource);
        if (oldDocument.blocks.size() != newDocument.blocks.size())
        {
            throw unsafeEditError();
        }

        int oldCursor = 0;
        int newCursor = 0;
        Iterator blockIterator = oldDocument.blocks.values().iterator();
        while (blockIterator.hasNext())
        {
            RtfBlock oldBlock = (RtfBlock) blockIterator.next();
            RtfBlock newBlock = (RtfBlock) newDocument.blocks.get(oldBlock.id);
            if (!RtfRichDocument.regionEquals(oldCursor, oldBlock.start,
                    newCursor, newBlock.start, oldSource, newSource))
            {
                throw unsafeEditError();
            }

            if (!oldBlock.source.equals(newBlock.source))
            {
                if (oldBlock.table != null && newBlock.table != null)
                {
                    verifyTableEdits(oldDocument, newDocument, oldBlock, newBlock);
                }
                else
                {
                    if (!oldBlock.editable || !newBlock.editable)
                    {
                        throw unsafeEditError();
                    }
                    // The old document regenerates the block from the new HTML, so the new source
                    // must match that output exactly.
                    Patch expected = oldDocument.patch(oldBlock.id, newBlock.html);
                    if (!expected.replacement.equals(newBlock.source))
                    {
                        throw unsafeEditError();
                    }
                }
            }

            oldCursor = oldBlock.end;
            newCursor = newBlock.end;
        }
        if (!RtfRichDocument.regionEquals(oldCursor, oldSource.length(),
                newCursor, newSource.length(), oldSource, newSource))
        {
            throw unsafeEditError();
        }
    }

    /**
     * Returns rather than throws, so callers write "throw unsafeEditError()" and the compiler sees
     * the branch end.
     */
    public static IllegalArgumentException unsafeEditError()
    {
        return new IllegalArgumentException("RTF content is not safely editable");
    }

    /**
     * Builds a new mutable set on every call.
     */
    public static HashSet setOf(String... values)
    {
        return new HashSet(Arrays.asList(values));
    }

    public static String toJsonString(String value)
    {
        StringBuilder json = new StringBuilder();
        json.append('"');
        for (int i = 0; i < value.length(); i++)
        {
            char ch = value.charAt(i);
            if (ch == '"' || ch == '\\')
            {
                json.append('\\').append(ch);
            }
            else if (ch == '\n')
            {
                json.append("\\n");
            }
            else if (ch == '\r')
            {
                json.append("\\r");
            }
            else if (ch == '\t')
            {
                json.append("\\t");
            }
            else if (ch < 32 || ch == '<' || ch == '>' || ch == '&' || ch == '\u2028' || ch == '\u2029')
            {
                json.append(String.format(Locale.ROOT, "\\u%04x", Integer.valueOf(ch)));
            }
            else
            {
                json.append(ch);
            }
        }
        json.append('"');
        return json.toString();
    }

    /**
     * A proposed replacement for one block, tied to the document version and block range it was
     * built against. commit re-checks both, and getUpdatedSource refuses to splice once the
     * document has changed.
     */
    public static final class Patch
    {
        public final RtfRichDocument document;
        public final int version;
        public final String blockId;
        public final int start;
        public final int end;
        public final String replacement;

        public Patch(RtfRichDocument document,
              RtfBlock block,
              String replacement)
        {
            this.document = document;
            this.version = document.version;
            this.blockId = block.id;
            this.start = block.start;
            this.end = block.end;
            this.replacement = replacement;
        }

        /**
         * Splices the replacement over the recorded range. Example: source "{\rtf1 ab}" with range
         * 7..9 and replacement "xy" gives "{\rtf1 xy}".
         */
        public String getUpdatedSource()
        {
            if (this.document.version != this.version)
            {
                throw unsafeEditError();
            }
            return new StringBuilder(
                    this.document.source.substring(0, this.start))
                    .append(this.replacement)
                    .append(this.document.source.substring(this.end))
                    .toString();
        }

    }

    /**
     * Source range of an embedded object group paired with the image shown in its place.
     */
    public static final class ViewerObjectPreview
    {
        public final int start;

        public final int end;

        public final RtfEmbeddedImage image;

        public ViewerObjectPreview(
                RtfNode node,
                RtfEmbeddedImage image)
        {
            this.start = node.start;
            this.end = node.end;
            this.image = image;
        }
    }
}
