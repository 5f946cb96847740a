/*
 * Works out the real format of a file named with an office extension by looking at its bytes.
 * resolveFormatWithOptions calls detectByMagic, which reads at most 16 header bytes and checks
 * them for PDF, RTF, OLE and ZIP signatures. A ZIP candidate must pass hasZipDirectory before
 * detectOoxmlFormat opens it, reads two small entries through readZipEntry and parses them with
 * parseXmlWithHandler. All methods are static and share no state; checkCancelled runs at each
 * stage, and count and size caps bound the work on large or malformed input.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import net.telrario.office.fc.openxml4j.opc.ZipOpenFailureProbe;
import net.telrario.office.fc.openxml4j.util.ZipReadPolicy;
import net.telrario.office.fc.xls.SpreadsheetMLReader;
import net.telrario.office.system.FileReaderHtmlXlsUtils;
import net.telrario.office.util.DocumentReadLimitException;
import net.telrario.office.util.DocumentZipDirectoryReadException;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public abstract class FormatSniffer {

   /**
    * Same as resolveFormatWithOptions with storageBackedSubset false, so detectOoxmlFormat opens
    * archives with a plain ZipFile.
    */
   public static String resolveFormat(String filePath, String localPath) throws IOException {
      return resolveFormatWithOptions(filePath, localPath, false);
   }

   /**
    * Returns localPath unchanged unless it has an office extension and some format is detected. A
    * detected format is joined to filePath, not localPath, with a dot through AppUtils.concat; for
    * example, a "report.xlsx" whose bytes start with a valid PDF header gives filePath, ".",
    * "pdf".
    */
   public static String resolveFormatWithOptions(String filePath, String localPath, boolean storageBackedSubset) throws IOException {
      checkCancelled();
      if (!isOfficeExtension(localPath)) {
         return localPath;
      } else {
         File file = new File(filePath);
         String detectedFormat = detectByMagic(file, storageBackedSubset);
         // A spreadsheet package name whose bytes matched no signature is checked for a verified
         // HTML table, and that case is reported as xls.
         if (detectedFormat == null && isOoxmlExtension(localPath) && FileReaderHtmlXlsUtils.hasVerifiedHtmlTable(file)) {
            detectedFormat = "xls";
         }

         if (detectedFormat == null) {
            // Word extensions get the HTML check with false and spreadsheet package extensions get
            // it with true. Any other office extension, such as pptx or xls, falls through and
            // returns localPath.
            String dotExtension = localPath.substring(localPath.lastIndexOf(46) + 1).toLowerCase(Locale.ROOT);
            boolean isLegacyWordExt = "doc".equals(dotExtension) || "dot".equals(dotExtension);
            boolean isOoxmlWordExt = "docx".equals(dotExtension) || "docm".equals(dotExtension) || "dotx".equals(dotExtension) || "dotm".equals(dotExtension);
            if ((isLegacyWordExt || isOoxmlWordExt) && StrictModeHelper.isHtmlDocument(file, false) || isOoxmlExtension(localPath) && StrictModeHelper.isHtmlDocument(file, true)) {
               detectedFormat = "html";
            }
         }

         if (detectedFormat != null) {
            return AppUtils.concat(filePath, ".", detectedFormat);
         }

         return localPath;
      }
   }

   public static String detectByMagic(File file, boolean storageBackedSubset) throws IOException {
      checkCancelled();
      // Up to 16 bytes are read. A shorter file leaves bytesRead below 16, and each signature
      // check tests bytesRead first, so unread zero bytes never count toward a match.
      byte[] header = new byte[16];
      int bytesRead = 0;

      try (InputStream is = new FileInputStream(file)) {
         while(bytesRead < header.length) {
            checkCancelled();
            int n = is.read(header, bytesRead, header.length - bytesRead);
            if (n >= 0) {
               if (n == 0) {
                  int singleByte = is.read();
                  if (singleByte < 0) {
                     break;
                  }

                  header[bytesRead++] = (byte)singleByte;
               } else {
                  bytesRead += n;
               }
            } else {
               break;
            }
         }

         checkCancelled();
      } catch (IOException e) {
         checkCancelled();
         throw e;
      }

      checkCancelled();
      String pdfSignature = "%PDF-";
      // Needs nine bytes: the five-byte signature, a major version byte, a dot, a minor version
      // byte and a whitespace byte. For "%PDF-1.4" followed by a newline, all five signature bytes
      // match, index 6 is the dot, both version bytes are in range and index 8 is whitespace, so
      // "pdf" is returned. "%PDF-2.1" fails because major 2 accepts only minor 0.
      if (bytesRead >= pdfSignature.length() + 4) {
         boolean isPdf = true;
         int i = 0;

         while(true) {
            if (i >= pdfSignature.length()) {
               if (header[pdfSignature.length() + 1] != 46) {
                  isPdf = false;
               } else {
                  byte major = header[pdfSignature.length()];
                  byte minor = header[pdfSignature.length() + 2];
                  boolean validVersion = major == 49 && minor >= 48 && minor <= 55 || major == 50 && header[pdfSignature.length() + 2] == 48;
                  boolean terminator = isWhitespaceByte(header[pdfSignature.length() + 3]);
                  if (!validVersion || !terminator) {
                     isPdf = false;
                  }
               }
               break;
            }

            if (header[i] != pdfSignature.charAt(i)) {
               isPdf = false;
               break;
            }

            ++i;
         }

         if (isPdf) {
            return "pdf";
         }
      }

      String rtfSignature = "{\\rtf1";
      // Needs seven bytes: the six-character signature plus one delimiter that must be non-NUL
      // whitespace, a backslash or a brace. So "{\rtf1\ansi" passes while "{\rtf12" does not.
      if (bytesRead >= rtfSignature.length() + 1) {
         boolean isRtf = true;

         for(int i = 0; i < rtfSignature.length(); ++i) {
            if (header[i] != rtfSignature.charAt(i)) {
               isRtf = false;
               break;
            }
         }

         if (isRtf && (header[rtfSignature.length()] != 0 && isWhitespaceByte(header[rtfSignature.length()]) || header[rtfSignature.length()] == 92 || header[rtfSignature.length()] == 123 || header[rtfSignature.length()] == 125)) {
            return "rtf";
         }
      }

      // An eight-byte signature sends the file to OleFormatDetector and a four-byte one marks a
      // ZIP candidate; anything else gets only the SpreadsheetML check.
      if (bytesRead >= 8 && (header[0] & 255) == 208 && (header[1] & 255) == 207 && header[2] == 17 && (header[3] & 255) == 224 && (header[4] & 255) == 161 && (header[5] & 255) == 177 && header[6] == 26 && (header[7] & 255) == 225) {
         return OleFormatDetector.detect(file);
      } else if (bytesRead >= 4 && header[0] == 80 && header[1] == 75 && header[2] == 3 && header[3] == 4) {
         // ZipException, EOFException, DocumentReadLimitException and IllegalArgumentException
         // mean no format and return null, while any other IOException propagates.
         try {
            if (!hasZipDirectory(file)) {
               return null;
            }

            String format = detectOoxmlFormat(file, storageBackedSubset);
            checkCancelled();
            return format;
         } catch (ZipException | EOFException | DocumentReadLimitException | IllegalArgumentException e) {
            checkCancelled();
            return null;
         } catch (IOException e) {
            checkCancelled();
            throw e;
         }
      } else {
         return SpreadsheetMLReader.hasVerifiedWorkbook(file) ? "xls" : null;
      }
   }

   // Looks for the end-of-central-directory record in the file tail and checks that
   // it describes a single-disk, plausibly sized central directory right before it.
   public static boolean hasZipDirectory(File file) throws IOException {
      checkCancelled();

      boolean found;
      try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
         long fileLength = raf.length();
         // A file shorter than the 22-byte record cannot hold one and yields false. The record may
         // be followed by a comment of up to 65535 bytes, so the last 65557 bytes cover every
         // position where it can start.
         if (fileLength >= 22L) {
            int searchSize = (int)Math.min(fileLength, 65557L);
            byte[] tail = new byte[searchSize];
            long tailOffset = fileLength - (long)searchSize;
            raf.seek(tailOffset);
            raf.readFully(tail);
            checkCancelled();

            for(int eocdOffset = searchSize - 22; eocdOffset >= 0; --eocdOffset) {
               // Checks cancellation once every 4096 candidate offsets rather than at each byte.
               if ((eocdOffset & 4095) == 0) {
                  checkCancelled();
               }

               // A candidate counts only if its comment-length field equals the bytes left after
               // the record, which rejects stray signature bytes inside data or a comment. The
               // first such match from the end decides the result.
               if (readLongLe(tail, eocdOffset) == 101010256L && readShortLe(tail, eocdOffset + 20) == searchSize - eocdOffset - 22) {
                  long entryCount = (long)readShortLe(tail, eocdOffset + 10);
                  long directorySize = readLongLe(tail, eocdOffset + 12);
                  long directoryOffset = readLongLe(tail, eocdOffset + 16);
                  // Requires both disk fields to be zero and the entry count to be 1 to 20000,
                  // equal to the per-disk count. The directory must hold at least 46 bytes per
                  // entry and at most 4 MiB, its offset must not be the all-ones 32-bit value, and
                  // it must end exactly where the record starts. For example, 3 entries need a
                  // directorySize of at least 138.
                  return readShortLe(tail, eocdOffset + 4) == 0 && readShortLe(tail, eocdOffset + 6) == 0 && entryCount > 0L && entryCount < 65535L && entryCount <= 20000L && readShortLe(tail, eocdOffset + 8) == entryCount && directorySize >= entryCount * 46L && directorySize <= 4194304L && directoryOffset != 4294967295L && directoryOffset + directorySize == tailOffset + (long)eocdOffset;
               }
            }

            return false;
         }

         found = false;
      }

      return found;
   }

   public static boolean isOoxmlExtension(String fileName) {
      // Takes the text after the last dot, or the whole name when there is none, and accepts only
      // these four spreadsheet package extensions, ignoring case.
      String ext = fileName.substring(fileName.lastIndexOf(46) + 1).toLowerCase(Locale.ROOT);
      return "xlsx".equals(ext) || "xlsm".equals(ext) || "xltx".equals(ext) || "xltm".equals(ext);
   }

   public static boolean isOfficeExtension(String fileName) {
      if (fileName == null) {
         return false;
      } else {
         // The dot must come after the last slash or backslash, so a name with no dot, or with a
         // dot only in a directory part such as "a.b/file", yields false.
         int dot = fileName.lastIndexOf(46);
         if (dot <= Math.max(fileName.lastIndexOf(47), fileName.lastIndexOf(92))) {
            return false;
         } else {
            String ext = fileName.substring(dot + 1).toLowerCase(Locale.ROOT);
            switch (ext) {
               case "doc":
               case "dot":
               case "pot":
               case "pps":
               case "ppt":
               case "xls":
               case "xlt":
               case "docm":
               case "docx":
               case "dotm":
               case "dotx":
               case "potm":
               case "potx":
               case "ppsm":
               case "ppsx":
               case "pptm":
               case "pptx":
               case "xlsm":
               case "xlsx":
               case "xltm":
               case "xltx":
                  return true;
               default:
                  return false;
            }
         }
      }
   }

   // Entry count, duplicate names and declared total size are bounded before any part is read.
   public static String detectOoxmlFormat(File file, boolean storageBackedSubset) throws IOException {
      DocumentLimits limits = new DocumentLimits((byte)26);
      ZipFile zipFile;
      try {
         // With storageBackedSubset the archive is opened through
         // DocumentZipDirectoryReadException.open with the limits, and that exception type is
         // rethrown as is. Other non-ZipException I/O failures are first handed to
         // ZipOpenFailureProbe.attachNativeOpenIo with the file.
         zipFile = storageBackedSubset ? DocumentZipDirectoryReadException.open(file, limits) : new ZipFile(file);
      } catch (DocumentZipDirectoryReadException e) {
         checkCancelled();
         throw e;
      } catch (IOException e) {
         checkCancelled();
         if (!(e instanceof ZipException)) {
            ZipOpenFailureProbe.attachNativeOpenIo(file, e);
         }

         throw e;
      }

      String detectedFormat = null;
      // Every break out of probe leaves detectedFormat null and reaches the close below. The
      // Throwable handler closes the archive itself and keeps any close failure as suppressed, so
      // the archive is closed on every path.
      probe: {
         try {
            Set<String> seenNames = new HashSet();
            int entryCount = 0;
            long declaredTotal = 0L;
            Enumeration<? extends ZipEntry> entries = zipFile.entries();

            while(entries.hasMoreElements()) {
               checkCancelled();
               ZipEntry entry = (ZipEntry)entries.nextElement();
               ++entryCount;
               if (entryCount > 20000 || !seenNames.add(entry.getName())) {
                  break probe;
               }

               ZipReadPolicy.checkEntry(entry);
               // Entries of unknown size, reported as -1, add nothing. A declared total above 512
               // MiB ends the probe with no format.
               declaredTotal += Math.max(0L, entry.getSize());
               if (declaredTotal > 536870912L) {
                  break probe;
               }
            }

            ContentTypesHandler contentTypesHandler = new ContentTypesHandler();
            byte[] contentTypes = readZipEntry(zipFile, "[Content_Types].xml");
            // Needs the content types entry to parse with at least one match and to yield a
            // nonzero documentKind.
            if (contentTypes == null || !parseXmlWithHandler(contentTypes, contentTypesHandler) || contentTypesHandler.documentKind == 0) {
               break probe;
            }

            RelationshipsHandler relHandler = new RelationshipsHandler();
            byte[] rels = readZipEntry(zipFile, "_rels/.rels");
            if (rels == null || !parseXmlWithHandler(rels, relHandler)) {
               break probe;
            }

            String rootCandidate = relHandler.officeDocumentTarget;
            if (rootCandidate == null) {
               break probe;
            }

            String contentTypeForRoot = OfficeUtils.getMainPartPath(contentTypesHandler.documentKind);
            // The package relationship target must name the main part path for that kind, with or
            // without a leading slash. That entry must also be a nonempty file before the kind's
            // extension is reported.
            if (!rootCandidate.equals(contentTypeForRoot) && !relHandler.officeDocumentTarget.equals('/' + contentTypeForRoot)) {
               break probe;
            }

            ZipEntry rootEntry = zipFile.getEntry(contentTypeForRoot);
            if (rootEntry != null && !rootEntry.isDirectory() && rootEntry.getSize() > 0L) {
               detectedFormat = OfficeUtils.getOfficeExtension(contentTypesHandler.documentKind);
            }
         } catch (Throwable e) {
            try {
               zipFile.close();
            } catch (Throwable closeError) {
               e.addSuppressed(closeError);
            }

            throw e;
         }
      }

      zipFile.close();
      return detectedFormat;
   }

   public static byte[] readZipEntry(ZipFile zipFile, String name) throws IOException {
      ZipEntry entry = zipFile.getEntry(name);
      // Only entries with a declared size from 1 to 262144 bytes are read; missing, directory,
      // empty, unknown-size or larger entries give null.
      if (entry != null && !entry.isDirectory() && entry.getSize() > 0L && entry.getSize() <= 262144L) {
         InputStream is = zipFile.getInputStream(entry);

         tooLarge: {
            byte[] data;
            complete: {
               try {
                  ByteArrayOutputStream out = new ByteArrayOutputStream((int)Math.min(entry.getSize(), 8192L));
                  byte[] buffer = new byte[8192];
                  int totalRead = 0;

                  while(true) {
                     checkCancelled();
                     // Each read asks for at most one byte past the 262144 limit, so a stream
                     // longer than declared is caught once totalRead passes the limit, and the
                     // last chunk is not written. For example, an entry declared at 100 bytes that
                     // streams 262145 bytes returns null.
                     int n = is.read(buffer, 0, Math.min(buffer.length, 262145 - totalRead));
                     if (n < 0) {
                        data = out.toByteArray();
                        break complete;
                     }

                     // A zero-length read falls back to a single-byte read, so the loop either
                     // makes progress or ends.
                     if (n == 0) {
                        int value = is.read();
                        if (value < 0) {
                           data = out.toByteArray();
                           break complete;
                        }

                        ++totalRead;
                        if (totalRead > 262144) {
                           break tooLarge;
                        }

                        out.write(value);
                     } else {
                        totalRead += n;
                        if (totalRead > 262144) {
                           break tooLarge;
                        }

                        out.write(buffer, 0, n);
                     }
                  }
               } catch (Throwable e) {
                  if (is != null) {
                     try {
                        is.close();
                     } catch (Throwable closeError) {
                        e.addSuppressed(closeError);
                     }
                  }

                  throw e;
               }
            }

            if (is != null) {
               is.close();
            }

            return data;
         }

         if (is != null) {
            is.close();
         }

         return null;
      } else {
         return null;
      }
   }

   /**
    * Returns true only when the whole document parses and handler.matchCount ends above zero.
    * Configuration, parse and I/O errors all give false.
    */
   public static boolean parseXmlWithHandler(byte[] data, ProbeXmlHandler handler) {
      checkCancelled();

      try {
         SAXParserFactory factory = SAXParserFactory.newInstance();
         factory.setNamespaceAware(true);
         SAXParser parser = factory.newSAXParser();
         XMLReader reader = parser.getXMLReader();

         try {
            // External general entities, external parameter entities and external DTD loading are
            // each switched off where the parser supports that feature. An unsupported feature is
            // skipped rather than failing the probe.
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

         // The one handler receives lexical, content, DTD, entity-resolution and error callbacks
         // for the whole parse.
         reader.setProperty("http://xml.org/sax/properties/lexical-handler", handler);
         reader.setContentHandler(handler);
         reader.setDTDHandler(handler);
         reader.setEntityResolver(handler);
         reader.setErrorHandler(handler);
         reader.parse(new InputSource(new ByteArrayInputStream(data)));
         checkCancelled();
         return handler.matchCount > 0;
      } catch (ParserConfigurationException | SAXException e) {
         checkCancelled();
         return false;
      } catch (IOException e) {
         checkCancelled();
         return false;
      }
   }

   public static void checkCancelled() {
      // isInterrupted leaves the interrupt flag set, so later checks and callers still see the
      // interrupt.
      if (Thread.currentThread().isInterrupted()) {
         TypeSwitch.throwInterrupted("Format probe cancelled");
      }

   }

   /**
    * The SAXException escapes undeclared through sneakyThrow. If it is raised from a handler
    * during parseXmlWithHandler, that method catches it and returns false.
    */
   public static void throwUnsupportedFormat() {
      FormatSniffer.<RuntimeException>sneakyThrow(new SAXException("Unsupported format proof"));
   }

   public static int readShortLe(byte[] data, int offset) {
      // Reads an unsigned 16-bit little-endian value: bytes 0x34, 0x12 give 0x1234, and the result
      // always lies from 0 to 65535.
      return (data[offset] & 255) | (data[offset + 1] & 255) << 8;
   }

   public static long readLongLe(byte[] data, int offset) {
      // Joins two 16-bit halves into an unsigned 32-bit little-endian value held in a long, so
      // values up to 4294967295 compare without a sign.
      return (long)readShortLe(data, offset) | (long)readShortLe(data, offset + 2) << 16;
   }

   public static boolean isWhitespaceByte(byte value) {
      return value == 0 || value == 32 || value == 9 || value == 13 || value == 10 || value == 12;
   }

   // Throws a checked exception without declaring it.
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> void sneakyThrow(Throwable throwable) throws T {
      throw (T)throwable;
   }
}
