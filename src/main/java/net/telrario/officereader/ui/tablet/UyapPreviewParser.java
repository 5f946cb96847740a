package net.telrario.officereader.ui.tablet;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.function.BooleanSupplier;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

import unnamed.ArchiveException;
import unnamed.DocumentPreviewResult;
import unnamed.Logger2;
import unnamed.PreviewBudget;
import unnamed.PreviewSaxHandler;
import unnamed.SafeZipReader;
import unnamed.UyapStructureHandler;

public abstract class UyapPreviewParser {
	/**
	 * Looks up the attribute by an empty namespace URI first, then falls back to a scan by
	 * qualified name among attributes with an empty URI, so a prefixed attribute never matches.
	 */
	public static String findAttribute(Attributes attributes, String localName) {
		String value = attributes.getValue("", localName);
		if (value != null) return value;
		for (int i = 0; i < attributes.getLength(); i++)
			if (attributes.getURI(i).isEmpty() && attributes.getQName(i).equals(localName))
				return attributes.getValue(i);
		return null;
	}

	/**
	 * Accepts only unsigned ASCII digits, so null, "", "-1" and "+1" all fail. "2147483648" passes
	 * the pattern but overflows int, and it fails with the same structure exception.
	 */
	public static int parseIndex(String value) throws SAXException {
		if (value == null || !value.matches("[0-9]+")) throw createStructureException();
		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException ignore) {
			throw createStructureException();
		}
	}

	public static SAXException createStructureException() {
		return new SAXException("UYAP preview structure is unavailable");
	}

	public static boolean isInlineTag(String tagName) {
		return tagName.equals("content")
				|| tagName.equals("field")
				|| tagName.equals("space")
				|| tagName.equals("tab")
				|| tagName.equals("image");
	}

	/**
	 * Parses the bytes into a single handler that also acts as entity resolver, error handler and
	 * lexical handler. Running over the budget reaches the caller as IOException, and parser
	 * configuration and SAX errors are logged and also reach the caller as IOException.
	 */
	public static void parseXml(byte[] xml, PreviewSaxHandler parser) throws IOException {
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XMLReader reader = factory.newSAXParser().getXMLReader();
			// Features the parser does not support are skipped.
			try {
				reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			} catch (SAXException ignore) {
			}
			try {
				reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (SAXException ignore) {
			}
			try {
				reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			} catch (SAXException ignore) {
			}
			reader.setEntityResolver(parser);
			reader.setErrorHandler(parser);
			reader.setContentHandler(parser);
			reader.setProperty("http://xml.org/sax/properties/lexical-handler", parser);
			reader.parse(new InputSource(new ByteArrayInputStream(xml)));
		} catch (ParserConfigurationException | SAXException e) {
			Logger2.log("UYAP preview XML is unavailable");
			if (parser.budget.isWithinBudget()) throw new IOException("UYAP preview XML is unavailable", e);
		}
		// Checked after the catch: a parse the budget stopped ends in a SAXException above.
		if (!parser.budget.isWithinBudget()) throw new IOException("Preview budget exceeded");
	}

	/**
	 * Returns an empty result for a missing or empty file or one without content.xml, and a result
	 * flagged locked for an archive error (the same result type as the ODF preview). It returns null when parsing fails or text is left
	 * uncovered.
	 */
	public static DocumentPreviewResult loadPreview(File docx, BooleanSupplier cancelSignal) {
		if (!docx.isFile() || docx.length() <= 0L)
			return new DocumentPreviewResult(null, null, false, false);
		PreviewBudget budget = new PreviewBudget(cancelSignal);
		try (final SafeZipReader zipReader = new SafeZipReader(docx, budget::isWithinBudget)) {
			if (!zipReader.containsEntry("content.xml"))
				return new DocumentPreviewResult(null, null, false, false);
			byte[] xml = zipReader.readEntryBytes(2097152, "content.xml");
			// First pass: reads the structure and gathers the text. Its counts must show exactly
			// one root and one body before the second pass is fed that text.
			UyapStructureHandler structureParser = new UyapStructureHandler(budget);
			parseXml(xml, structureParser);
			if (structureParser.rootCount != 1 || structureParser.bodyCount != 1) {
				throw new IOException("UYAP preview structure is unavailable");
			}
			OfficeXmlPreviewHandler previewParser
					= new OfficeXmlPreviewHandler(budget, structureParser.text.toString());
			parseXml(xml, previewParser);
			// Each code point of the text must be covered by the preview, be whitespace, or be the
			// one excluded code point. Here i counts code points while offset moves in UTF-16
			// units, so a surrogate pair advances offset by 2. The budget is checked at i = 0,
			// 1024, 2048, and so on.
			for (int i = 0, offset = 0; i < previewParser.codePointCount; i++) {
				if ((i & 1023) == 0 && !previewParser.budget.isWithinBudget())
					throw new IOException("Preview budget exceeded");
				int codePoint = previewParser.text.codePointAt(offset);
				if (!previewParser.coveredOffsets.get(i) && !Character.isWhitespace(codePoint)
						&& codePoint != 8203) {
					throw new IOException("UYAP preview text references are unavailable");
				}
				offset += Character.charCount(codePoint);
			}
			return new DocumentPreviewResult(new TabletPreviewContent(TabletPreviewContent.Kind.DOCUMENT,
					"", previewParser.blocks, previewParser.truncated), null, false, true);
		} catch (ArchiveException ignore) {
			return new DocumentPreviewResult(null, null, true, false);
		} catch (IOException | IllegalArgumentException e) {
			Logger2.log("UYAP preview is unavailable");
			return null;
		}
	}
}
