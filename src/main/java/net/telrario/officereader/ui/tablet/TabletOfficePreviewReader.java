/*
 * Builds a text-and-table preview from an Office Open XML package whose kind is picked from the
 * file extension. The main part is found through the package's _rels/.rels, or a fixed path when
 * that entry is absent. Spreadsheets and presentations then follow the main part's own
 * relationships file to one sheet or slide part. Spreadsheets also resolve shared-string indexes.
 * Every part goes through parseXmlPart, and a size or limit failure there marks the output
 * incomplete instead of discarding it. isEncryptedPackage separately walks an OLE compound file's
 * directory chain looking for the two encryption streams.
 */
package net.telrario.officereader.ui.tablet;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

import unnamed.DocumentHandler;
import unnamed.EntryTooLargeException;
import unnamed.LabelledCount;
import unnamed.Logger2;
import unnamed.PresentationHandler;
import unnamed.PreviewLimitReachedException;
import unnamed.SafeZipReader;
import unnamed.SharedStringsHandler;
import unnamed.SheetHandler;
import unnamed.SheetRow;
import unnamed.SlideHandler;
import unnamed.StringIndexHelper;

public final class TabletOfficePreviewReader {
  /**
   * Returns null for an unrecognised extension or a missing main part. An extension such as
   * ".DOCX" is normalised to "docx" before matching.
   */
  public static TabletPreviewContent read(File file, String extension, BooleanSupplier cancel) throws IOException {
    // A null extension becomes the empty string, which matches no list, so read returns null.
    String kind = extension == null ? "" : extension.toLowerCase(Locale.ROOT);
    if (kind.startsWith(".")) {
      kind = kind.substring(1);
    }
    boolean word = Arrays.asList("docx", "docm", "dotx", "dotm").contains(kind);
    boolean sheet = Arrays.asList("xlsx", "xlsm", "xltx", "xltm").contains(kind);
    boolean slide = Arrays.asList("pptx", "pptm", "potx", "potm", "ppsx", "ppsm").contains(kind);
    if (!word && !sheet && !slide) {
      return null;
    }
    try (SafeZipReader zip = new SafeZipReader(file, cancel)) {
      if (word) {
        String part = findMainPartPath(zip, "word/document.xml", cancel);
        if (part == null || !zip.containsEntry(part)) {
          return null;
        }
        DocumentHandler handler = new DocumentHandler(cancel);
        try {
          parseXmlPart(zip, part, handler);
        } catch (EntryTooLargeException ex) {
          handler.incomplete = true;
        }
        handler.finish();
        return handler.builder.buildContent(TabletPreviewContent.Kind.DOCUMENT, "");
      }
      if (sheet) {
        return readSpreadsheet(zip, cancel);
      }
      return readPresentation(zip, cancel);
    }
  }

  /**
   * Follows a chain of links, each of which returns null when absent: the main part gives the
   * handler's sheetRelId, the workbook relationships map it to a part, and that part must have a
   * type ending in /worksheet and exist. The result is a table whose first row holds column
   * letters and whose first column holds row numbers.
   */
  public static TabletPreviewContent readSpreadsheet(SafeZipReader zip, BooleanSupplier cancel) throws IOException {
    String workbookPart = findMainPartPath(zip, "xl/workbook.xml", cancel);
    if (workbookPart == null || !zip.containsEntry(workbookPart)) {
      return null;
    }
    OoxmlWorkbookHandler workbook = new OoxmlWorkbookHandler(cancel);
    // No EntryTooLargeException catch here, so a size failure on the workbook part propagates out
    // of the method, unlike the sheet and shared-strings parts.
    parseXmlPart(zip, workbookPart, workbook);
    if (workbook.sheetRelId == null) {
      return null;
    }
    Map<String, OoxmlRelationships.Entry> relationships = loadRelationships(zip, workbookPart, cancel);
    OoxmlRelationships.Entry sheetRelation = relationships.get(workbook.sheetRelId);
    if (sheetRelation == null) {
      return null;
    }
    String sheetPart = sheetRelation.target;
    if (!sheetRelation.type.endsWith("/worksheet") || !zip.containsEntry(sheetPart)) {
      return null;
    }
    SheetHandler sheet = new SheetHandler(cancel);
    try {
      parseXmlPart(zip, sheetPart, sheet);
    } catch (EntryTooLargeException ex) {
      sheet.incomplete = true;
    }
    // A limit hit while the sheet handler finishes keeps the rows collected so far.
    try {
      sheet.finish();
    } catch (PreviewLimitReachedException ex) {
      sheet.incomplete = true;
    }
    List<SheetRow> rows = sheet.rows;
    if (rows.isEmpty()) {
      return null;
    }
    // A cell with count >= 0 refers to a shared-string index, and a negative count means its label
    // is used directly. Only the indexes actually referenced are collected and passed to the
    // handler.
    Set<Integer> neededStrings = new HashSet<>();
    for (SheetRow row : rows) {
      for (LabelledCount cell : row.cells.values()) {
        if (cell.count >= 0) {
          neededStrings.add(cell.count);
        }
      }
    }
    Map<Integer, String> sharedStrings = new HashMap<>();
    if (!neededStrings.isEmpty()) {
      // A relationship whose type ends in /sharedStrings is preferred. Otherwise the file is
      // assumed to sit next to the workbook, so "xl/workbook.xml" gives "xl/sharedStrings.xml".
      String sharedStringsPart = null;
      for (OoxmlRelationships.Entry relation : relationships.values()) {
        if (relation.type.endsWith("/sharedStrings")) {
          sharedStringsPart = relation.target;
          break;
        }
      }
      if (sharedStringsPart == null) {
        sharedStringsPart = parentDirectory(workbookPart) + "sharedStrings.xml";
      }
      if (zip.containsEntry(sharedStringsPart)) {
        SharedStringsHandler handler = new SharedStringsHandler(cancel, neededStrings);
        try {
          parseXmlPart(zip, sharedStringsPart, handler);
        } catch (EntryTooLargeException ex) {
          handler.incomplete = true;
        } catch (IOException ignored) {
          sheet.incomplete = true;
        }
        sharedStrings.putAll(handler.strings);
        sheet.incomplete |= handler.incomplete;
      }
      // Any index left unresolved marks the preview truncated, and such cells render as "".
      if (!sharedStrings.keySet().containsAll(neededStrings)) {
        sheet.incomplete = true;
      }
    }
    ArrayList<List<String>> table = new ArrayList<>();
    List<String> header = new ArrayList<>();
    // Empty corner cell above the row-number column.
    header.add("");
    for (Integer columnObject : sheet.columns) {
      int column = columnObject;
      // Zero-based column index to spreadsheet letters (A, B, ..., Z, AA, ...)
      StringBuilder name = new StringBuilder();
      // Bijective base 26. Column 27 gives 27 % 26 = 1, 'B', then 27 / 26 - 1 = 0, 'A', so "AB".
      // Column 26 gives "AA", and column 25 gives "Z" because 25 / 26 - 1 = -1 stops the loop.
      do {
        name.insert(0, (char) ('A' + (column % 26)));
        column = column / 26 - 1;
      } while (column >= 0);
      header.add(name.toString());
    }
    table.add(header);
    boolean hasText = false;
    for (SheetRow sourceRow : rows) {
      List<String> row = new ArrayList<>();
      row.add(Integer.toString(sourceRow.rowNumber));
      for (Integer columnObject : sheet.columns) {
        int column = columnObject;
        LabelledCount cell = sourceRow.cells.get(column);
        String text = "";
        if (cell != null) {
          text = cell.count >= 0 ? sharedStrings.getOrDefault(cell.count, "") : cell.label;
        }
        hasText |= !text.isEmpty();
        row.add(text);
      }
      table.add(row);
    }
    // A sheet whose cells are all empty returns null, even though a header row was built.
    if (!hasText) {
      return null;
    }
    TabletPreviewBlockBuilder builder = new TabletPreviewBlockBuilder();
    // Set before addTable so incompleteness from parsing survives even when the table fits.
    builder.truncated = sheet.incomplete;
    try {
      builder.addTable(table);
    } catch (PreviewLimitReachedException ex) {
      builder.truncated = true;
    }
    return builder.buildContent(TabletPreviewContent.Kind.SHEET, workbook.sheetName);
  }

  /**
   * Mirrors readSpreadsheet's chain but requires a relationship type ending in /slide. The slide
   * handler owns the block builder.
   */
  public static TabletPreviewContent readPresentation(SafeZipReader zip, BooleanSupplier cancel) throws IOException {
    String presentationPart = findMainPartPath(zip, "ppt/presentation.xml", cancel);
    if (presentationPart == null || !zip.containsEntry(presentationPart)) {
      return null;
    }
    PresentationHandler presentation = new PresentationHandler(cancel);
    parseXmlPart(zip, presentationPart, presentation);
    if (presentation.slideRelId == null) {
      return null;
    }
    Map<String, OoxmlRelationships.Entry> relationships = loadRelationships(zip, presentationPart, cancel);
    OoxmlRelationships.Entry slideRelation = relationships.get(presentation.slideRelId);
    if (slideRelation == null) {
      return null;
    }
    String slidePart = slideRelation.target;
    if (!slideRelation.type.endsWith("/slide") || !zip.containsEntry(slidePart)) {
      return null;
    }
    SlideHandler slide = new SlideHandler(cancel);
    try {
      parseXmlPart(zip, slidePart, slide);
    } catch (EntryTooLargeException ex) {
      slide.incomplete = true;
    }
    TabletPreviewBlockBuilder builder = slide.builder;
    // |= keeps a truncation the builder already recorded during parsing.
    builder.truncated |= slide.incomplete;
    // Text still buffered in the handler when parsing ended is flushed as a final paragraph.
    if (slide.text != null) {
      String value = slide.text.toString();
      slide.text = null;
      try {
        builder.addParagraph(value, slide.heading);
      } catch (PreviewLimitReachedException ex) {
        builder.truncated = true;
      }
    }
    return builder.buildContent(TabletPreviewContent.Kind.SLIDE, "");
  }

  /**
   * The first relationship whose type ends in /officeDocument wins. When .rels exists but has no
   * such entry, null is returned rather than the fallback, so callers give up.
   */
  public static String findMainPartPath(SafeZipReader zip, String fallback, BooleanSupplier cancel) throws IOException {
    if (!zip.containsEntry("_rels/.rels")) {
      return fallback;
    }
    OoxmlRelationships handler = new OoxmlRelationships("", cancel);
    parseXmlPart(zip, "_rels/.rels", handler);
    for (OoxmlRelationships.Entry relation : handler.entries.values()) {
      if (relation.type.endsWith("/officeDocument")) {
        return relation.target;
      }
    }
    return null;
  }

  public static Map<String, OoxmlRelationships.Entry> loadRelationships(SafeZipReader zip, String partPath,
                                                                 BooleanSupplier cancel) throws IOException {
    // "xl/workbook.xml" maps to "xl/_rels/workbook.xml.rels". A missing file gives an empty map,
    // so every lookup in the callers returns null.
    String relationshipPath = parentDirectory(partPath) + "_rels/" + partPath.substring(partPath.lastIndexOf('/') + 1)
        + ".rels";
    if (!zip.containsEntry(relationshipPath)) {
      return Collections.emptyMap();
    }
    OoxmlRelationships handler = new OoxmlRelationships(partPath, cancel);
    parseXmlPart(zip, relationshipPath, handler);
    return handler.asMap();
  }

  public static String parentDirectory(String path) {
    int slash = path.lastIndexOf('/');
    // Keeps the trailing slash: "xl/workbook.xml" gives "xl/", and a name without a slash gives
    // "".
    return slash < 0 ? "" : path.substring(0, slash + 1);
  }

  public static void parseXmlPart(SafeZipReader zip, String entryName, OoxmlPartHandler handler) throws IOException {
    try (InputStream input = zip.openEntryStream(2097152, entryName)) {
      SAXParserFactory factory = SAXParserFactory.newInstance();
      factory.setNamespaceAware(true);
      XMLReader reader = factory.newSAXParser().getXMLReader();
      // External entities and DTDs are turned off where the parser supports it
      try {
        reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
      } catch (SAXException ignored) {
      }
      try {
        reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      } catch (SAXException ignored) {
      }
      try {
        reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      } catch (SAXException ignored) {
      }
      // Unlike the features above, this property is not guarded. A parser that rejects it throws
      // SAXException, which is logged below and the part is not parsed.
      reader.setProperty("http://xml.org/sax/properties/lexical-handler", handler);
      reader.setContentHandler(handler);
      reader.setDTDHandler(handler);
      reader.setEntityResolver(handler);
      reader.setErrorHandler(handler);
      reader.parse(new InputSource(input));
    } catch (PreviewLimitReachedException ex) {
      // A limit raised during parsing ends the parse quietly. The handler is marked incomplete
      // only when the exception reports truncation.
      handler.incomplete |= ex.truncated;
    } catch (ParserConfigurationException | SAXException e) {
      // An EntryTooLargeException wrapped by the parser is unwrapped and rethrown so callers can
      // mark the preview incomplete. Any other parse error is only logged, and the handler keeps
      // what it collected.
      if (e.getCause() instanceof EntryTooLargeException) {
        throw (EntryTooLargeException) e.getCause();
      }
      Logger2.warn("Preview XML is unsupported or invalid");
    }
  }

  /**
   * Reads the 512-byte header, checks the signature, the byte-order mark 0xFFFE at offset 28 and a
   * sector shift of 9 or 12, meaning 512- or 4096-byte sectors. It then follows the directory
   * chain through FAT sectors listed in the header. It returns true once both the EncryptionInfo
   * and EncryptedPackage names are seen. A supplier returning false, a thread interrupt or one
   * second elapsing throws. A null supplier never cancels.
   */
  public static boolean isEncryptedPackage(File file, BooleanSupplier cancel) throws IOException {
    BooleanSupplier cancelled = cancel == null ? () -> true : cancel;
    long deadline = System.nanoTime() + 1000000000L;
    try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
      if (raf.length() < 512) {
        return false;
      }
      byte[] header = new byte[512];
      raf.readFully(header);
      // OLE compound file signature
      byte[] cfbHeader = {(byte) 0xD0, (byte) 0xCF, 0x11, (byte) 0xE0, (byte) 0xA1, (byte) 0xB1, 0x1A, (byte) 0xE1};
      for (int i = 0; i < cfbHeader.length; i++) {
        if (header[i] != cfbHeader[i]) {
          return false;
        }
      }
      int sectorExponent = readUint16LE(30, header);
      if (readUint16LE(28, header) != 0xFFFE || (sectorExponent != 9 && sectorExponent != 12)) {
        return false;
      }
      int sectorSize = 1 << sectorExponent;
      // Sector k starts at byte (k + 1) * sectorSize because the header fills the first slot. A
      // 5120-byte file with 512-byte sectors gives 9, so only sectors 0 to 8 pass the >= checks
      // below.
      long lastSector = raf.length() / sectorSize - 1;
      long fatSectorCount = readUint32LE(44, header);
      if (fatSectorCount == 0 || lastSector <= 0) {
        return false;
      }
      // Only the 109 DIFAT slots held in the header are read. A directory sector whose FAT entry
      // lies beyond them ends the walk with false.
      int difatSectorCount = (int) Math.min(fatSectorCount, 109L);
      long[] difat = new long[difatSectorCount];
      for (int i = 0; i < difat.length; i++) {
        difat[i] = readUint32LE(76 + i * 4, header);
        if (difat[i] >= lastSector) {
          return false;
        }
      }
      long directorySector = readUint32LE(48, header);
      Set<Long> visited = new HashSet<>();
      byte[] stream = new byte[sectorSize];
      byte[] fatSector = new byte[sectorSize];
      long fatSectorLocation = -1;
      boolean foundInfo = false;
      boolean foundPackage = false;
      // Caps the walk at 1 MiB of directory data: 2048 steps for 512-byte sectors, 256 for 4096.
      int maxSectorCount = 1048576 / sectorSize;
      // Follow the directory sector chain looking for the encryption streams
      for (int steps = 0; steps < maxSectorCount; steps++) {
        if (!cancelled.getAsBoolean() || Thread.currentThread().isInterrupted()
            || System.nanoTime() > deadline) {
          throw new EntryTooLargeException("Preview encryption check cancelled");
        }
        // The visited set stops a looping chain.
        if (directorySector >= lastSector || !visited.add(directorySector)) {
          return false;
        }
        raf.seek((directorySector + 1) * (long) sectorSize);
        raf.readFully(stream);
        // Directory entries are 128 bytes. Bytes 64 to 65 hold the name length in bytes including
        // a 2-byte terminator, and byte 66 holds the object type, 2 being a stream.
        // "EncryptionInfo" has length 30 and is decoded from 28 bytes.
        for (int offset = 0; offset < sectorSize; offset += 128) {
          int nameLength = readUint16LE(offset + 64, stream);
          if ((stream[offset + 66] & 0xFF) == 2 && nameLength >= 2 && nameLength <= 64 && nameLength % 2 == 0) {
            String name = new String(stream, offset, nameLength - 2, StandardCharsets.UTF_16LE);
            foundInfo |= name.equals("EncryptionInfo");
            foundPackage |= name.equals("EncryptedPackage");
          }
        }
        if (foundInfo && foundPackage) {
          return true;
        }
        // Each FAT sector holds sectorSize / 4 entries. With 512-byte sectors, directory sector
        // 300 is found in FAT sector 2 at entry 44, byte 176.
        long nextFatSectorLocation = directorySector / (sectorSize / 4);
        if (nextFatSectorLocation >= difat.length) {
          return false;
        }
        // Reloads only when the needed FAT sector differs from the one cached.
        if (fatSectorLocation != nextFatSectorLocation) {
          raf.seek((difat[(int) nextFatSectorLocation] + 1) * (long) sectorSize);
          raf.readFully(fatSector);
          fatSectorLocation = nextFatSectorLocation;
        }
        directorySector = readUint32LE((int) (directorySector % (sectorSize / 4)) * 4, fatSector);
        // 0xFFFFFFFE marks the end of the chain.
        if (directorySector == 0xFFFFFFFEL) {
          return false;
        }
      }
      return false;
    }
  }

  public static int readUint16LE(int offset, byte[] data) {
    // Bytes FE FF give 0xFFFE.
    return (data[offset] & 0xFF) | ((data[offset + 1] & 0xFF) << 8);
  }

  public static long readUint32LE(int offset, byte[] data) {
    // Built in a long so values above 0x7FFFFFFF, such as 0xFFFFFFFE, stay positive.
    return ((long) data[offset] & 0xFF)
        | (((long) data[offset + 1] & 0xFF) << 8)
        | (((long) data[offset + 2] & 0xFF) << 16)
        | (((long) data[offset + 3] & 0xFF) << 24);
  }

  /**
   * Appends only as much of value as still fits under maxLength, and nothing once the builder is
   * full. It may append one char less to avoid splitting a surrogate pair.
   */
  public static void appendTruncated(StringBuilder builder, String value, int maxLength) {
    if (builder.length() >= maxLength) {
      return;
    }
    builder.append(truncate(Math.min(value.length(), maxLength - builder.length()), value));
  }

  public static String truncate(int requestedLimit, String value) {
    // Clamps the limit to 0 through value.length(). If the helper reports the cut falls inside a
    // surrogate pair, the cut moves back one char.
    int limit = Math.max(0, Math.min(value.length(), requestedLimit));
    if (limit > 0 && limit < value.length() && StringIndexHelper.isSplitSurrogate(limit, 1, value)) {
      limit--;
    }
    return value.substring(0, limit);
  }

  public static boolean isDrawingMlNamespace(String namespace) {
    // The empty namespace is accepted as well as the two DrawingML main URIs.
    return namespace.isEmpty()
        || namespace.equals("http://schemas.openxmlformats.org/drawingml/2006/main")
        || namespace.equals("http://purl.oclc.org/ooxml/drawingml/main");
  }

  public static String resolveLocalName(String localName, String qualifiedName) {
    if (localName != null && !localName.isEmpty()) {
      return localName;
    }
    if (qualifiedName == null) {
      return "";
    }
    // "a:t" gives "t". A name without a colon is returned whole because indexOf returns -1.
    return qualifiedName.substring(qualifiedName.indexOf(':') + 1);
  }

  public static String getRelationshipId(Attributes attributes) {
    String value = attributes.getValue("http://schemas.openxmlformats.org/officeDocument/2006/relationships", "id");
    if (value != null) {
      return value;
    }
    // Fallback: an attribute named id counts only if it has a prefix or its URI ends in
    // /relationships. A bare unprefixed id is skipped.
    for (int i = 0; i < attributes.getLength(); i++) {
      String name = resolveLocalName(attributes.getLocalName(i), attributes.getQName(i));
      if (name.equals("id") && (attributes.getQName(i).contains(":") || attributes.getURI(i).endsWith("/relationships"))) {
        return attributes.getValue(i);
      }
    }
    return null;
  }

  public static String findAttributeValue(Attributes attributes, String wanted) {
    // Matches on local name alone, ignoring namespace, and returns the first match or null.
    for (int i = 0; i < attributes.getLength(); i++) {
      if (resolveLocalName(attributes.getLocalName(i), attributes.getQName(i)).equals(wanted)) {
        return attributes.getValue(i);
      }
    }
    return null;
  }

}
