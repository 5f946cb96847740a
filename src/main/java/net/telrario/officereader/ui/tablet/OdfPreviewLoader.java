/*
 * Builds a small preview of an OpenDocument text or presentation file by reading entries from its
 * zip archive. readDocumentPreview checks the manifest, the optional mimetype entry and that
 * content.xml exists. It keeps a stored thumbnail if the bytes are PNG or JPEG, then streams
 * content.xml through OdfPreviewParser. parseXmlStream is the shared SAX entry point: it caps each
 * entry at 2 MiB and turns off external entity and DTD loading where the parser allows. It then
 * maps the handler's stop signals and size errors to a truncated flag in tolerant mode, or to a
 * log message or exception in strict mode.
 */
package net.telrario.officereader.ui.tablet;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

import unnamed.ArchiveException;
import unnamed.DocumentPreviewResult;
import unnamed.EntryTooLargeException;
import unnamed.Logger;
import unnamed.ManifestHandler;
import unnamed.ParseFailure;
import unnamed.SafeZipReader;
import unnamed.StringIndexHelper;
import unnamed.XmlHandlerBase;

public abstract class OdfPreviewLoader {

    /**
     * Returns null for extensions other than odt and odp. The third DocumentPreviewResult flag is set only
     * for an encrypted manifest or an ArchiveException. The fourth is true once content.xml has a
     * body, and otherwise only when a thumbnail exists.
     */
    public static DocumentPreviewResult readDocumentPreview(File file, String extension, BooleanSupplier cancelSignal)
            throws IOException {
        // Matching ignores case and one leading dot, so ".ODT" and "odt" both select the text
        // branch.
        String normalized = extension.toLowerCase(Locale.ROOT);
        if (normalized.startsWith(".")) {
            normalized = normalized.substring(1);
        }
        final boolean presentation;
        if ("odt".equals(normalized)) {
            presentation = false;
        } else if ("odp".equals(normalized)) {
            presentation = true;
        } else {
            return null;
        }
        // The expected type is passed to the manifest handler and compared with the mimetype
        // entry.
        String mimeType = "application/vnd.oasis.opendocument."
                + (presentation ? "presentation" : "text");
        // The reader also gets the cancel signal, and try-with-resources closes it on every early
        // return below.
        try (SafeZipReader archive = new SafeZipReader(file, cancelSignal)) {
            if (!archive.containsEntry("META-INF/manifest.xml")) {
                return new DocumentPreviewResult(null, null, false, false);
            }
            ManifestHandler manifest = new ManifestHandler(cancelSignal, mimeType);
            // Strict mode: a size overflow propagates, and a stopped parse is only logged, so the
            // manifest fields checked next decide whether the archive is accepted.
            parseXmlStream(archive, "META-INF/manifest.xml", manifest, false);
            // A manifest that did not finish, has other than exactly one root entry, or names
            // another media type gives an empty result with both flags false.
            if (!manifest.manifestParsed || manifest.rootEntryCount != 1 || !manifest.mediaTypeMatches) {
                return new DocumentPreviewResult(null, null, false, false);
            }
            // Encryption is reported through the third flag before any content is read.
            if (manifest.encrypted) {
                return new DocumentPreviewResult(null, null, true, false);
            }
            // The mimetype entry is optional, but when present its bytes, read as US-ASCII with a
            // 256-byte limit, must equal the expected type exactly; any extra byte, such as a
            // trailing newline, fails the comparison.
            if (archive.containsEntry("mimetype")) {
                String actualMimeType = new String(
                        archive.readEntryBytes(256, "mimetype"), StandardCharsets.US_ASCII);
                if (!mimeType.equals(actualMimeType)) {
                    return new DocumentPreviewResult(null, null, false, false);
                }
            }
            if (!archive.containsEntry("content.xml")) {
                return new DocumentPreviewResult(null, null, false, false);
            }
            // Stays null unless the stored bytes start with a PNG or JPEG signature.
            byte[] thumbnail = null;
            if (archive.containsEntry("Thumbnails/thumbnail.png")) {
                try {
                    byte[] bytes = archive.readEntryBytes(
                            2 * 1024 * 1024, "Thumbnails/thumbnail.png");
                    if (isImageData(bytes)) {
                        thumbnail = bytes;
                    }
                } catch (EntryTooLargeException e) {
                    // An oversized thumbnail is an error unless the cancel signal is set, in which
                    // case the preview simply goes on without one.
                    if (!cancelSignal.getAsBoolean()) {
                        throw e;
                    }
                } catch (IOException ignored) {
                    // A damaged thumbnail is dropped.
                }
            }

            // The block list is captured before parsing because the parser appends to this same
            // list, and finishDocument may still add to it.
            OdfPreviewParser contentParser = new OdfPreviewParser(cancelSignal, archive, presentation);
            ArrayList<TabletPreviewContent.Block> parsedBlocks = contentParser.blocks;
            // Tolerant mode: truncation and the parser's deliberate stops only set
            // contentParser.truncated; other IO failures reach the catch below.
            try {
                parseXmlStream(archive, "content.xml", contentParser, true);
            } catch (IOException contentError) {
                // With a thumbnail the preview still succeeds as thumbnail only; without one the
                // error propagates.
                if (thumbnail != null) {
                    return new DocumentPreviewResult(null, thumbnail, false, true);
                }
                throw contentError;
            }
            // A root other than office:document-content, or no body of the expected kind, leaves
            // only the thumbnail, and the fourth flag then mirrors whether a thumbnail exists.
            if (!contentParser.inDocumentContent || !contentParser.inBody) {
                return new DocumentPreviewResult(null, thumbnail, false, thumbnail != null);
            }
            // Emits whatever paragraph, cell, row or table was still open when parsing stopped
            // early.
            contentParser.finishDocument();

            // With no blocks the content is null, yet success is still reported through the fourth
            // flag.
            TabletPreviewContent content = parsedBlocks.isEmpty() ? null
                    : new TabletPreviewContent(presentation
                            ? TabletPreviewContent.Kind.SLIDE
                            : TabletPreviewContent.Kind.DOCUMENT,
                            "", parsedBlocks, contentParser.truncated);
            return new DocumentPreviewResult(content, thumbnail, false, true);
        } catch (ArchiveException e) {
            // Archive-level failures use the same flags as an encrypted manifest.
            return new DocumentPreviewResult(null, null, true, false);
        }
    }

    /**
     * Accepts only buffers of at least 12 bytes that begin with the 8-byte PNG signature or the
     * JPEG start-of-image marker followed by 0xFF; null is rejected.
     */
    public static boolean isImageData(byte[] bytes) {
        if (bytes == null || bytes.length < 12) {
            return false;
        }
        if ((bytes[0] & 0xff) == 0x89 && bytes[1] == 'P' && bytes[2] == 'N' && bytes[3] == 'G'
                && bytes[4] == 0x0d && bytes[5] == 0x0a && bytes[6] == 0x1a && bytes[7] == 0x0a) {
            return true;
        }
        return (bytes[0] & 0xff) == 0xff && (bytes[1] & 0xff) == 0xd8 && (bytes[2] & 0xff) == 0xff;
    }

    public static void parseXmlStream(
            SafeZipReader archive, String entryName, XmlHandlerBase handler, boolean tolerant)
            throws IOException {
        // The entry stream is capped at 2 MiB and is closed even when parsing throws.
        try (InputStream input = archive.openEntryStream(2 * 1024 * 1024, entryName)) {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XMLReader reader = factory.newSAXParser().getXMLReader();
            // The three features below stop the parser from fetching external entities or DTDs
            // named in the archive's XML.
            try {
                reader.setFeature("http://xml.org/sax/features/external-general-entities",
                        false);
            } catch (SAXException ignored) {
                // Not every parser supports this feature.
            }
            try {
                reader.setFeature("http://xml.org/sax/features/external-parameter-entities",
                        false);
            } catch (SAXException ignored) {
                // Not every parser supports this feature.
            }
            try {
                reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd",
                        false);
            } catch (SAXException ignored) {
                // Not every parser supports this feature.
            }
            // An unsupported lexical-handler property lands in the SAXException branch below, so
            // the entry is then skipped.
            reader.setProperty("http://xml.org/sax/properties/lexical-handler", handler);
            reader.setContentHandler(handler);
            reader.setDTDHandler(handler);
            reader.setEntityResolver(handler);
            reader.setErrorHandler(handler);
            reader.parse(new InputSource(input));
        } catch (ParseFailure e) {
            if (!tolerant) {
                Logger.log("ODF preview protection metadata is incomplete");
                return;
            }
            handler.truncated |= e.fatal;
        } catch (EntryTooLargeException e) {
            if (!tolerant) {
                throw e;
            }
            handler.truncated = true;
        } catch (ParserConfigurationException | SAXException e) {
            Logger.log("ODF preview XML is unavailable");
        }
    }

    /**
     * Drops one final character when StringIndexHelper.isTrimmableAt reports it, then trims both
     * ends; an empty string stays empty.
     */
    public static String cleanText(String value) {
        int length = value.length();
        if (length > 0 && StringIndexHelper.isTrimmableAt(length, 1, value)) {
            length--;
        }
        return value.substring(0, length).trim();
    }
}
