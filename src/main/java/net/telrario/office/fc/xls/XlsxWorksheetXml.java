/*
 * Opens and parses worksheet parts, letting the owning package supply the stream and decide
 * whether the large-worksheet reader is used.
 */
package net.telrario.office.fc.xls;

import java.io.IOException;
import java.io.InputStream;

import net.telrario.office.fc.dom4j.Document;
import net.telrario.office.fc.dom4j.DocumentException;
import net.telrario.office.fc.dom4j.io.SAXReader;
import org.apache.poi.openxml4j.opc.PackagePart;

import unnamed.Logger3;

public final class XlsxWorksheetXml {

	private XlsxWorksheetXml() {
	}

	/**
	 * Opens a worksheet part, through its package when it has one. Returns
	 * null when the part is missing.
	 */
	public static InputStream open(PackagePart part) throws IOException {
		if (part == null) {
			Logger3.log("Missing worksheet part");
			return null;
		}
		// A part with no package is read straight from its own stream.
		if (part.getPackage() == null) {
			return part.getInputStream();
		}
		return part.getPackage().getWorksheetInputStream(part);
	}

	/**
	 * Parses worksheet XML, using the large-worksheet reader for parts that
	 * the package reports as large.
	 */
	public static Document read(SAXReader reader, InputStream input, PackagePart part)
			throws DocumentException {
		// Without a package, or when the package does not report the part as large, the ordinary
		// reader is used.
		if (part != null && part.getPackage() != null
				&& part.getPackage().isLargeWorksheet(part)) {
			return reader.readLargeWorksheet(input);
		}
		return reader.read(input);
	}
}
