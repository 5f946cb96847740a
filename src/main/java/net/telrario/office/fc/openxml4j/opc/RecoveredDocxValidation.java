/*
 * Decides whether a ZIP file holds an acceptable Word package, reading it without changing it.
 * accepts opens the archive and calls verify, which first records every entry name, then reads the
 * content-types manifest into overrides and defaults, then follows relationships breadth-first
 * from the package root through pending, parsing each reached XML part with Payload. Every rule
 * goes through require, which throws the private Rejected; accepts turns that into false. The
 * visited, main, mainRoles, neededMainRoles and absentImages sets and the fieldsLeft/charsLeft
 * budgets are shared by all handlers, and the final checks in verify depend on every part having
 * been walked first.
 */
package net.telrario.office.fc.openxml4j.opc;

import org.apache.poi.openxml4j.opc.ZipPackage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayDeque;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import net.telrario.office.fc.dom4j.DocumentException;
import net.telrario.office.fc.dom4j.io.MalformedXmlException;
import net.telrario.office.fc.dom4j.io.SAXReader;
import org.apache.poi.openxml4j.exceptions.InvalidFormatException;
import org.apache.poi.openxml4j.opc.internal.ContentType;
import net.telrario.office.fc.openxml4j.util.ZipFileZipEntrySource;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import unnamed.Cancellation;
import unnamed.ErrorLog;
import unnamed.ProcessStateHolder;

/**
 * Strict, read-only validation of a recovered Word package. This class scans
 * raw ZIP entries directly.
 */
final class RecoveredDocxValidation {

  /**
   * The manifest is the only entry exempt from the canonical-name rule, and no relationship can
   * reach it, so verify marks it visited by hand.
   */
  private static final String MANIFEST = "[Content_Types].xml";
  /**
   * Relationship types under this prefix, or its strict spelling below, yield a role; attributes
   * in either namespace are treated as relationship ids inside parts.
   */
  private static final String OFFICE =
      "http://schemas.openxmlformats.org/officeDocument/2006/relationships";
  private static final String STRICT_OFFICE =
      "http://purl.oclc.org/ooxml/officeDocument/relationships";
  private static final String WORD =
      "http://schemas.openxmlformats.org/wordprocessingml/2006/main";
  private static final String STRICT_WORD =
      "http://purl.oclc.org/ooxml/wordprocessingml/main";
  /**
   * Completed with an element suffix by drawing, for example DRAW + "chart".
   */
  private static final String DRAW =
      "http://schemas.openxmlformats.org/drawingml/2006/";
  private static final String STRICT_DRAW =
      "http://purl.oclc.org/ooxml/drawingml/";
  /**
   * The only content type allowed for the target of an officeDocument relationship.
   */
  private static final String DOCX =
      "application/vnd.openxmlformats-officedocument.wordprocessingml.document.main+xml";
  private static final String WORD_TYPE =
      "application/vnd.openxmlformats-officedocument.wordprocessingml.";

  /**
   * True when namespace is the transitional or strict drawing namespace plus element, e.g.
   * (".../drawingml/2006/main", "main") is true.
   */
  private static boolean drawing(String namespace, String element) {
    return namespace.equals(DRAW + element)
        || namespace.equals(STRICT_DRAW + element);
  }

  /**
   * Splitting with limit -1 keeps empty segments, so a leading slash, a trailing slash or "a//b"
   * all fail on an empty part; "." and ".." segments are also refused.
   */
  private static boolean canonicalName(final String name) {
    if (name.isEmpty() || name.indexOf('%') >= 0 || name.indexOf('\\') >= 0
        || name.indexOf(':') >= 0) return false;
    for (final String part : name.split("/", -1)) {
      if (part.isEmpty() || ".".equals(part) || "..".equals(part)) return false;
    }
    // The name is parsed as a path so that '?' or '#' show up as query or fragment; a syntax error
    // throws Rejected from uri instead of returning false.
    final URI parsed = uri("/" + name);
    return parsed.getRawAuthority() == null
        && parsed.getRawQuery() == null
        && parsed.getRawFragment() == null;
  }

  /**
   * Resolves a relationship target against its owner part and returns an entry name without a
   * leading slash. Base "word/document.xml" with target "media/a.png" gives "word/media/a.png",
   * with "../x.xml" gives "x.xml", and with "/word/s.xml" gives "word/s.xml". For the package
   * root, base is "" and slash is -1, so the target is used as is.
   */
  private static String resolve(final String base, final String target) {
    final URI parsed = uri(target);
    require(!parsed.isAbsolute()
        && parsed.getRawAuthority() == null
        && parsed.getRawQuery() == null
        && parsed.getRawFragment() == null
        && !target.contains("//")
        && !target.contains("%")
        && !target.contains("\\")
        && !target.endsWith("/"));
    final String joined;
    if (target.startsWith("/")) {
      joined = target.substring(1);
    } else {
      final int slash = base.lastIndexOf('/');
      joined = base.substring(0, slash + 1) + target;
    }
    // Segments act as a stack: ".." pops, and popping past the root, as in "word/../../x", is
    // rejected.
    final ArrayDeque<String> parts = new ArrayDeque<>();
    for (final String part : joined.split("/", -1)) {
      require(!part.isEmpty());
      if ("..".equals(part)) {
        require(!parts.isEmpty());
        parts.removeLast();
      } else if (!".".equals(part)) {
        parts.addLast(part);
      }
    }
    final String resolved = String.join("/", parts);
    // The joined path must still meet every canonical-name rule, for example no ':' or '%'.
    require(canonicalName(resolved));
    return resolved;
  }

  // Maps a WordprocessingML part content type to the root element its part must have.
  private static String wordRoot(final String contentType) {
    // Non-Word types give null, so Payload then demands no particular root. Manifest types are
    // lower-cased when read, which is why the cases are lower-case, e.g. "websettings" maps to
    // root "webSettings".
    if (!contentType.startsWith(WORD_TYPE)
        || !contentType.endsWith("+xml")) return null;
    final String kind = ProcessStateHolder.slice(4, 63, contentType);
    switch (kind) {
      case "styles":
      case "numbering":
      case "footnotes":
      case "endnotes":
      case "comments":
      case "settings":
        return kind;
      case "header":
        return "hdr";
      case "footer":
        return "ftr";
      case "websettings":
        return "webSettings";
      case "fonttable":
        return "fonts";
      default:
        return null;
    }
  }

  /**
   * The single rejection path; Rejected carries no message, only the verdict.
   */
  private static void require(final boolean accepted) {
    if (!accepted) throw new Rejected();
  }

  /**
   * Unchecked, so it can escape SAX callbacks; accepts catches it directly or as the cause of a
   * DocumentException.
   */
  private static final class Rejected extends RuntimeException {}
  private static URI uri(final String value) {
    try {
      return new URI(value);
    } catch (final URISyntaxException e) {
      throw new Rejected();
    }
  }

  /**
   * Checked before opening, once per entry, once per pending part and before any verdict, so an
   * interrupted check ends through Cancellation rather than as an answer.
   */
  private static void cancelled() throws InterruptedIOException {
    if (Thread.currentThread().isInterrupted()) Cancellation.raise("Word package check cancelled");
  }

  /**
   * role is the tail of the relationship type after an office namespace, or "" otherwise. missing
   * marks an internal target with no entry; verify rejects a missing link unless Payload set
   * usedByPicture.
   */
  private static final class Link {
    final String role;
    final boolean missing;
    boolean usedByPicture;

    public Link(final String role, final boolean missing) {
      this.role = role;
      this.missing = missing;
    }
  }

  private final ZipFileZipEntrySource zip;
  private final boolean partial;
  /**
   * Case-insensitive and including directories, so "Word/a.xml" beside "word/A.xml" is rejected as
   * a duplicate.
   */
  private final Set<String> physicalNames =
      new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
  /**
   * Files only, keyed by exact name; verify requires visited to match its size.
   */
  private final Map<String, ZipEntry> entries = new HashMap<>();
  /**
   * Keyed by part name without the leading slash; values are lower-case content types.
   */
  private final Map<String, String> overrides = new HashMap<>();
  private final Map<String, String> defaults = new HashMap<>();
  /**
   * Holds the manifest, every relationships part read and every reached target; a target is queued
   * only on its first insertion, so each part is parsed once and cycles end.
   */
  private final Set<String> visited = new HashSet<>();
  private final Set<String> absentImages = new HashSet<>();
  /**
   * Roles the main part's markup needs; mainRoles holds the roles the main part actually links,
   * and verify requires the second to contain the first.
   */
  private final Set<String> neededMainRoles = new HashSet<>();
  private final Set<String> mainRoles = new HashSet<>();
  private final ArrayDeque<String> pending = new ArrayDeque<>();
  private String main;
  /**
   * Shared budgets spent by field across entry names and attributes: at most 80000 values and 2
   * MiB of characters for the whole check.
   */
  private int fieldsLeft = 80000;
  private int charsLeft = 2 * 1024 * 1024;

  private RecoveredDocxValidation(
      final ZipFileZipEntrySource zip,
      final boolean partial) {
    this.zip = zip;
    this.partial = partial;
  }

  public static boolean accepts(final File file, final boolean partial)
      throws IOException {
    return accepts(file, partial, null);
  }

  /**
   * When requiredAbsentImage is set, acceptance also needs partial mode and that name, in resolved
   * form without a leading slash, among the images allowed to be absent.
   */
  public static boolean accepts(final File file, final boolean partial,
      final String requiredAbsentImage) throws IOException {
    cancelled();
    try (ZipFile opened = new ZipFile(file)) {
      final RecoveredDocxValidation validation =
          new RecoveredDocxValidation(new ZipFileZipEntrySource(opened), partial);
      validation.verify();
      require(requiredAbsentImage == null
          || (partial
              && validation.absentImages.contains(requiredAbsentImage)));
      cancelled();
      return true;
    } catch (final Rejected ignored) {
      cancelled();
      return false;
    } catch (final MalformedXmlException ignored) {
      cancelled();
      return false;
    } catch (final DocumentException e) {
      cancelled();
      if (!SAXReader.isExpectedPolicyStop(e)
          && e.getCause() instanceof Rejected) return false;
      ErrorLog.warn("Recovered Word package check stopped", e);
      return false;
    }
  }

  /**
   * Order matters: the entry scan must finish before manifest lookups, and the manifest before any
   * relationship, because contentType and entries are read by later steps.
   */
  private void verify() throws IOException, DocumentException {
    for (final Enumeration pages
        = zip.getEntries(); pages.hasMoreElements();) {
      cancelled();
      final java.util.zip.ZipEntry entry = zip.nextEntry(pages);
      String name = field(entry.getName());
      // Directory names are adjusted before recording; they still count for collisions but are
      // never stored in entries.
      if (entry.isDirectory()) name = ProcessStateHolder.slice(1, 0, name);
      require(physicalNames.add(name));
      if (!MANIFEST.equals(name)) {
        // A null from buildPartName means the name is not a valid part name.
        require(canonicalName(name)
            && ZipPackage.buildPartName(new java.util.zip.ZipEntry(name)) != null);
      }
      if (!entry.isDirectory()) entries.put(name, entry);
    }
    // Case-insensitive so "/word/A.xml" and "/word/a.xml" count as duplicates, although overrides
    // itself is keyed by exact name.
    final Set<String> overridePartNames =
        new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
    parse(MANIFEST, new Metadata(
        "http://schemas.openxmlformats.org/package/2006/content-types",
        "Types") {
          @Override public void child(String name, Attributes item) {
            // Lower-casing makes later type comparisons case-insensitive; the ContentType
            // constructor checks syntax, and wildcards are refused.
            final String type =
                attribute(item, "ContentType").toLowerCase(Locale.ROOT);
            try {
              new ContentType(type);
            } catch (final InvalidFormatException ignored) {
              throw new Rejected();
            }
            require(type.indexOf('*') < 0);
            if ("Override".equals(name)) {
              final String part = attribute(item, "PartName");
              require(part.startsWith("/")
                  && canonicalName(part.substring(1)));
              require(overridePartNames.add(part));
              overrides.put(part.substring(1), type);
            } else {
              require("Default".equals(name));
              final String extension =
                  attribute(item, "Extension").toLowerCase(Locale.ROOT);
              // Extensions are lower-cased, limited to letters, digits, '_' and '-', and may be
              // declared only once.
              require(extension.matches("[a-z0-9_-]+"));
              require(defaults.put(extension, type) == null);
            }
          }
        });
    visited.add(MANIFEST);
    // The owner "" reads "_rels/.rels", which must set main through an officeDocument
    // relationship.
    readLinks("");
    require(main != null);
    while (!pending.isEmpty()) {
      cancelled();
      final String referrer = pending.removeFirst();
      final Map<String, Link> links = readLinks(referrer);
      final String type = contentType(referrer);
      // Binary parts are only checked for their relationships; XML and VML parts also go through
      // Payload.
      if (type.endsWith("+xml") || type.endsWith("/xml")
          || referrer.endsWith(".xml") || referrer.endsWith(".vml")) {
        parse(referrer, new Payload(referrer, type, links));
      }
      for (final Link link : links.values()) {
        // Runs after Payload so usedByPicture is known; a missing target must be used by a
        // qualifying picture in this same part.
        require(!link.missing || link.usedByPicture);
      }
    }
    // Every visited name is a stored entry, since absent images are never added to visited, so
    // equal sizes mean every file in the archive was reached.
    require(visited.size() == entries.size()
        && mainRoles.containsAll(neededMainRoles));
    for (final String override : overrides.keySet()) {
      require(entries.containsKey(override) || absentImages.contains(override));
    }
  }

  /**
   * Owner "word/document.xml" gives "word/_rels/document.xml.rels"; owner "" gives "_rels/.rels".
   * A part without a relationships entry has no links and an empty map is returned.
   */
  private Map<String, Link> readLinks(final String owner)
      throws IOException, DocumentException {
    final int slash = owner.lastIndexOf('/');
    final String source = new StringBuilder(owner.substring(0, slash + 1))
        .append("_rels/")
        .append(owner.substring(slash + 1))
        .append(".rels")
        .toString();
    final Map<String, Link> results = new HashMap<>();
    if (!entries.containsKey(source)) return results;
    require(visited.add(source)
        && "application/vnd.openxmlformats-package.relationships+xml"
            .equals(contentType(source)));
    parse(source, new Metadata(
        "http://schemas.openxmlformats.org/package/2006/relationships",
        "Relationships") {
          @Override public void child(String name, Attributes item) {
            require("Relationship".equals(name));
            final String id = attribute(item, "Id");
            final String type = attribute(item, "Type");
            final String target = attribute(item, "Target");
            // Read directly, not through field, so it may be absent and spends no budget.
            final String mode = item.getValue("", "TargetMode");
            require(mode == null || "Internal".equals(mode)
                || "External".equals(mode));
            require(toUri(type).isAbsolute());
            // A type ".../relationships/styles" under either office namespace gives role "styles";
            // any other namespace gives "".
            String role = "";
            if (type.startsWith(OFFICE + "/")) {
              role = type.substring(OFFICE.length() + 1);
            } else if (type.startsWith(STRICT_OFFICE + "/")) {
              role = type.substring(STRICT_OFFICE.length() + 1);
            }
            final boolean missing;
            // External targets are allowed only for hyperlinks and are never resolved.
            if ("External".equals(mode)) {
              require("hyperlink".equals(role));
              missing = false;
            } else {
              final String resolved = resolveTarget(owner, target);
              final String typed = getContentType(RecoveredDocxValidation.this, resolved);
              // Internal targets need a declared type and may not be a relationships part, the
              // manifest or a VBA project.
              require(typed != null
                  && !"application/vnd.openxmlformats-package.relationships+xml".equals(typed)
                  && !MANIFEST.equals(resolved)
                  && !resolved.endsWith(".rels")
                  && !typed.contains("vbaproject"));
              require(OfficeContentTypesRecovery.matchesDeclaredWordRole(type, typed, owner.isEmpty()));
              // Only the root may name the main part, only once and only with type DOCX; all other
              // targets must not end in ".main+xml", so there is exactly one main part.
              if ("officeDocument".equals(role)) {
                require(owner.isEmpty() && getMain(RecoveredDocxValidation.this) == null
                    && DOCX.equals(typed));
                setMain(RecoveredDocxValidation.this, resolved);
              } else {
                require(!typed.endsWith(".main+xml"));
              }
              if (owner.equals(getMain(RecoveredDocxValidation.this))) getMainRoles(RecoveredDocxValidation.this).add(role);
              // An absent target is tolerated only in partial mode, from the main part, as an
              // image with an image/ type, and when no entry of that name exists in any case.
              if (!getEntries(RecoveredDocxValidation.this).containsKey(resolved)) {
                require(isPartial(RecoveredDocxValidation.this)
                    && owner.equals(getMain(RecoveredDocxValidation.this))
                    && "image".equals(role)
                    && typed.startsWith("image/"));
                require(!getPhysicalNames(RecoveredDocxValidation.this).contains(resolved));
                getAbsentImages(RecoveredDocxValidation.this).add(resolved);
                missing = true;
              } else {
              if (getVisited(RecoveredDocxValidation.this).add(resolved)) getPending(RecoveredDocxValidation.this).add(resolved);
              missing = false;
              }
            }
            // Relationship ids must be unique within one relationships part.
            require(results.put(id, new Link(role, missing)) == null);
          }
        });
    return results;
  }

  private void parse(final String partName, final DefaultHandler receiver)
      throws IOException, DocumentException {
    final java.util.zip.ZipEntry entry = entries.get(partName);
    require(entry != null);
    // Reader logging is off because a parse failure is an expected rejection here.
    try (final SAXReader reader = SAXReader.forEvents(receiver);
        final InputStream input = zip.getInputStream(entry)) {
      reader.setFailureLoggingEnabled(false);
      reader.read(input);
    }
  }

  /**
   * A missing attribute yields null, which field rejects.
   */
  private String attribute(final Attributes values, final String name) {
    return field(values.getValue("", name));
  }

  /**
   * Values must be 1 to 1024 characters without surrounding whitespace. Thanks to
   * short-circuiting, budgets are spent only after the earlier checks pass; a 1000-character value
   * leaves charsLeft at 2,096,152 from the start.
   */
  private String field(final String value) {
    require(value != null && !value.isEmpty() && value.length() <= 1024
        && --fieldsLeft >= 0
        && (charsLeft -= value.length()) >= 0
        && value.equals(value.trim()));
    return value;
  }

  /**
   * Overrides win; otherwise the extension after the last dot of the last segment picks a default,
   * so "word/media/x" and "a.b/c" have no type and give null.
   */
  private String contentType(final String name) {
    final String override = overrides.get(name);
    if (override != null) return override;
    final int dot = name.lastIndexOf('.');
    return dot > name.lastIndexOf('/')
        ? defaults.get(name.substring(dot + 1).toLowerCase(Locale.ROOT))
        : null;
  }

  /**
   * Accepts only a flat document: one named root, children at depth 2 passed to child, no deeper
   * elements, every element in namespace, and only whitespace text.
   */
  private abstract static class Metadata extends DefaultHandler {
    private final String namespace;
    private final String root;
    private int depth;

    public Metadata(final String namespace, final String root) {
      this.namespace = namespace;
      this.root = root;
    }

    public abstract void child(final String name,
        final Attributes values);

    @Override public void characters(final char[] characters, final int start,
        final int length) {
      for (int offset = start; offset < start + length; ++offset) {
        require(Character.isWhitespace(characters[offset]));
      }
    }

    @Override public void startElement(final String uri, final String local,
        final String qname, final Attributes values) {
      require(namespace.equals(uri));
      if (++depth == 1) {
        require(root.equals(local));
        return;
      }
      require(depth == 2);
      child(local, values);
    }

    @Override public void endElement(final String uri, final String local,
        final String qname) {
      --depth;
    }
  }

  /**
   * Static accessors let the anonymous relationship handler and Payload reach instance state;
   * several return raw types.
   */
  private static String getMain(final RecoveredDocxValidation validation) {
    return validation.main;
  }

  private static void setMain(final RecoveredDocxValidation validation, final String value) {
    validation.main = value;
  }

  private static Set getAbsentImages(final RecoveredDocxValidation validation) {
    return validation.absentImages;
  }

  private static ArrayDeque getPending(final RecoveredDocxValidation validation) {
    return validation.pending;
  }

  private static Set getVisited(final RecoveredDocxValidation validation) {
    return validation.visited;
  }

  private static Set getPhysicalNames(final RecoveredDocxValidation validation) {
    return validation.physicalNames;
  }

  private static boolean isPartial(final RecoveredDocxValidation validation) {
    return validation.partial;
  }

  private static Map getEntries(final RecoveredDocxValidation validation) {
    return validation.entries;
  }

  private static String resolveTarget(final String source, final String target) {
    return resolve(source, target);
  }

  private static Set getMainRoles(final RecoveredDocxValidation validation) {
    return validation.mainRoles;
  }

  private static boolean isDrawing(final String namespace, final String name) {
    return drawing(namespace, name);
  }

  private static String getContentType(final RecoveredDocxValidation validation, final String name) {
    return validation.contentType(name);
  }

  private static Set getNeededMainRoles(final RecoveredDocxValidation validation) {
    return validation.neededMainRoles;
  }

  private static URI toUri(final String value) {
    return uri(value);
  }

  private static String getWordRoot(final String contentType) {
    return wordRoot(contentType);
  }

  /**
   * Checks one part's markup against its relationship map: root element, a single body in the main
   * part, id attributes that match link roles, and missing images used only by plain body
   * pictures; it also records the roles the main part needs.
   */
  private final class Payload extends DefaultHandler {
    private final boolean document;
    private final Map<String, Link> links;
    private final String expected;
    /**
     * Namespace and local name of each open element, indexed by depth, so plainBodyPicture can
     * inspect ancestors; capacity is 256 levels.
     */
    private final String[] ns = new String[256];
    private final String[] tags = new String[256];
    private int depth;
    private int bodies;

    public Payload(final String name, final String type,
        final Map<String, Link> links) {
      document = name.equals(getMain(RecoveredDocxValidation.this));
      this.links = links;
      // The main part must have root "document"; other parts get their root from the content type,
      // or none.
      expected = document ? "document" : getWordRoot(type);
    }

    @Override public void startElement(final String uri, final String local,
        final String qname, final Attributes values) {
      // Stored before depth is incremented, so index depth - 1 is always the current element.
      ns[depth] = uri;
      tags[depth++] = local;
      final boolean word = WORD.equals(uri) || STRICT_WORD.equals(uri);
      if (depth == 1 && expected != null) {
        require(word && expected.equals(local));
      }
      // The body must sit directly under the root, share the root's namespace and occur only once;
      // endDocument checks that it occurred at all.
      if (document && "body".equals(local) && word) {
        require(depth == 2 && uri.equals(ns[0]) && ++bodies == 1);
      }
      // role is the link role an id here must carry; relationship means the element must have an
      // office-namespace id attribute.
      String role = null;
      boolean relationship = false;
      if (word) {
        switch (local) {
          case "headerReference":
            role = "header";
            relationship = true;
            break;
          case "footerReference":
            role = "footer";
            relationship = true;
            break;
          case "hyperlink":
            role = "hyperlink";
            break;
          case "altChunk":
            role = "aFChunk";
            relationship = true;
            break;
          case "pStyle":
          case "rStyle":
          case "tblStyle":
            getNeededMainRoles(RecoveredDocxValidation.this).add("styles");
            break;
          case "numId":
            // A numId whose val is "0" does not require a numbering part.
            if (!"0".equals(values.getValue(uri, "val")))
              getNeededMainRoles(RecoveredDocxValidation.this).add("numbering");
            break;
          case "footnoteReference":
            getNeededMainRoles(RecoveredDocxValidation.this).add("footnotes");
            break;
          case "endnoteReference":
            getNeededMainRoles(RecoveredDocxValidation.this).add("endnotes");
            break;
          case "commentReference":
            getNeededMainRoles(RecoveredDocxValidation.this).add("comments");
            break;
          default:
            break;
        }
      } else if ("blip".equals(local) && isDrawing(uri, "main")) {
        role = "image";
      } else if ("chart".equals(local) && isDrawing(uri, "chart")) {
        role = "chart";
        relationship = true;
      }
      boolean id = false;
      // Office-namespace attributes and o:relid must name an existing link of the expected role.
      // An unqualified id, embed, relid or link attribute equal to a missing link's id is
      // rejected.
      for (int index = 0; index < values.getLength(); ++index) {
        final String space = values.getURI(index);
        final String value = values.getLocalName(index);
        if (OFFICE.equals(space) || STRICT_OFFICE.equals(space)
            || ("urn:schemas-microsoft-com:office:office".equals(space)
                && "relid".equals(value))) {
          final String rid = values.getValue(index);
          // Checked here instead of by field, so these values spend no budget.
          require(rid.length() <= 1024);
          final Link link = links.get(rid);
          require(link != null && (role == null || role.equals(link.role)));
          if (link.missing) {
            require(document && "embed".equals(value) && plainBodyPicture());
            link.usedByPicture = true;
          }
          id |= "id".equals(value);
        } else if (space.isEmpty() && ("id".equals(value)
            || "embed".equals(value) || "relid".equals(value)
            || "link".equals(value))
            && values.getValue(index).length() <= 1024) {
          final Link link = links.get(values.getValue(index));
          require(link == null || !link.missing);
        }
      }
      require(!relationship || id);
    }

    /**
     * True when the element at level has this local name and lies in the given drawing namespace.
     */
    private boolean at(final int level, final String local, final String space) {
      return local.equals(tags[level]) && isDrawing(ns[level], space);
    }

    /**
     * Word elements are matched against the root's namespace, so transitional and strict never
     * mix.
     */
    private boolean wordAt(final int level, final String local) {
      return local.equals(tags[level]) && ns[0].equals(ns[level]);
    }

    // True when the current blip belongs to a drawing run of a body paragraph,
    // optionally nested inside table cells.
    private boolean plainBodyPicture() {
      // Shortest accepted path: document 0, body 1, p 2, r 3, drawing 4, inline 5, graphic 6,
      // graphicData 7, pic 8, blipFill 9, blip 10, so top is 10, container 5 and level 1. Each
      // enclosing table adds tbl, tr and tc, e.g. one table puts the blip at 13 and tc, tr, tbl at
      // 4, 3, 2.
      final int top = depth - 1;
      if (top < 10 || !wordAt(1, "body")
          || !at(top, "blip", "main")
          || !at(top - 1, "blipFill", "picture")
          || !at(top - 2, "pic", "picture")
          || !at(top - 3, "graphicData", "main")
          || !at(top - 4, "graphic", "main")) return false;
      final int container = top - 5;
      if ((!at(container, "inline", "wordprocessingDrawing")
            && !at(container, "anchor", "wordprocessingDrawing"))
          || !wordAt(container - 1, "drawing")
          || !wordAt(container - 2, "r")
          || !wordAt(container - 3, "p")) return false;
      int level = container - 4;
      // Each pass strips one tc/tr/tbl triple; a level of 2 or 3 cannot hold a full triple above
      // the body and fails.
      while (level > 1) {
        if (level < 4 || !wordAt(level, "tc")
            || !wordAt(level - 1, "tr")
            || !wordAt(level - 2, "tbl")) return false;
        level -= 3;
      }
      return level == 1;
    }

    @Override public void endElement(final String uri, final String local,
        final String qname) {
      --depth;
    }

    @Override public void endDocument() {
      // Only the main part must contain exactly one body.
      require(!document || bodies == 1);
    }
  }
}
