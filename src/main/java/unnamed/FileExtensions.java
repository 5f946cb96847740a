/*
 * Classifies file names by extension, using fixed lower-case sets grouped by format family.
 * getExtension lowercases the text after the separator index that FilePaths reports, and the
 * membership tests compare against that text, so "Report.DOCX" matches the Word set. The broader
 * checks (isDocument, isOfficeFile, isOpenDocument) are chains of single-set or single-extension
 * tests. The sets are public static HashSets shared by every caller, so adding an entry to one
 * changes every later check that reads it.
 */
package unnamed;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public abstract class FileExtensions {
	/**
	 * Holds both legacy and OOXML Word documents and templates. isOfficeFile reads this set
	 * together with the spreadsheet and presentation sets.
	 */
	public final static HashSet msWordFormats = new HashSet<String>(
			Arrays.asList("doc", "docx", "docm", "dot", "dotx", "dotm"));

	public final static HashSet spreadsheetFormats = new HashSet<String>(
			Arrays.asList("xls", "xlsx", "xlt", "xltx", "xlsm", "xltm"));

	public final static HashSet presentationFormats = new HashSet<String>(Arrays.asList("ppt", "pptx", "pptm", "pot",
            "potx", "potm", "pps", "ppsx", "ppsm"));

	/**
	 * Holds the pre-OOXML binary Office extensions. Every entry also appears in one of the three
	 * Office sets above.
	 */
	public final static HashSet legacyOfficeFormats = new HashSet<String>(
			Arrays.asList("doc", "xls", "ppt", "dot", "xlt", "pot", "pps"));

	/**
	 * Holds the OOXML counterparts: all fourteen x- and m-suffixed extensions from the Word,
	 * spreadsheet and presentation sets.
	 */
	public final static HashSet ooxmlOfficeFormats = new HashSet<String>(
			Arrays.asList("docx", "docm", "dotx", "dotm", "xlsx", "xlsm", "xltx", "xltm", "pptx", "pptm", "potx",
					"potm", "ppsx", "ppsm"));

	/**
	 * Mixes ODF text, spreadsheet and presentation extensions with other word-processor formats.
	 * isDocument accepts all of them, but isOpenDocument checks only the text, presentation and
	 * HWP entries. So "ods" counts as a document but not as an open document.
	 */
	public final static HashSet openFormats = new HashSet<String>(Arrays.asList("odt", "ott", "fodt",
																																"ods", "ots", "fods",
																																"odp", "otp", "fodp",
																																"hwp", "hwpx",
																																"cell", "show",
																																"xdw", "xbd", "udf",
																																"jtd", "jtt", "jttc"));

	public final static HashSet pdfFormats = new HashSet<String>(Arrays.asList("pdf"));

	public final static HashSet textFormats = new HashSet<String>(Arrays.asList("txt", "text", "log"));

	public final static HashSet delimitedFormats = new HashSet<String>(Arrays.asList("csv", "tsv", "ssv"));

	/**
	 * "htmx" is also in htmxFormats, so such a name matches both sets.
	 */
	public final static HashSet htmlFormats = new HashSet<String>(
			Arrays.asList("htm", "html", "xhtml", "shtml", "htmx"));
	public final static HashSet mhtFormats = new HashSet<String>(
			Arrays.asList("mht", "mhtml"));

	public final static HashSet htmxFormats = new HashSet<String>(
			Arrays.asList("htmx"));

	public final static HashSet markdownFormats = new HashSet<String>(Arrays.asList("md", "markdown"));

	public final static HashSet mathmlFormats = new HashSet<String>(Arrays.asList("mml", "mathml"));

	public final static HashSet rtfFormats = new HashSet<String>(Arrays.asList("rtf"));

	public final static HashSet epubFormats = new HashSet<String>(Arrays.asList("epub"));
	/**
	 * Ebook container extensions other than EPUB. isDocument checks them next to epubFormats and
	 * fb2Formats.
	 */
	public final static HashSet ebookFormats = new HashSet<String>(Arrays.asList("mobi", "azw", "azw3", "azw4"));

	public final static HashSet djvuFormats = new HashSet<String>(Arrays.asList("djvu", "djv"));

	/**
	 * "xdw" and "xbd", like the udf and jtd entries below, also sit in openFormats, which is how
	 * isDocument accepts them.
	 */
	public final static HashSet xdwFormats = new HashSet<String>(Arrays.asList("xdw", "xbd"));

	public final static HashSet udfFormats = new HashSet<String>(Arrays.asList("udf"));

	public final static HashSet jtdFormats = new HashSet<String>(Arrays.asList("jtd", "jtt", "jttc"));

	public final static HashSet fb2Formats = new HashSet<String>(Arrays.asList("fb2"));

	public final static HashSet jupyterFormats = new HashSet<String>(Arrays.asList("ipynb"));

	public final static HashSet pgnFormats = new HashSet<String>(Arrays.asList("pgn"));

	/**
	 * Entries listed twice, such as "hh" and "less", are stored once by the HashSet. Because
	 * getExtension takes everything after the separator, "main.c++" gives "c++", which is in this
	 * set.
	 */
	public final static HashSet codeFormats = new HashSet<String>(Arrays
	                                                                      .asList("ada", "adb", "as", "asp", "aspx", "axd", "asax", "asx", "asmx", "ashx", "awk", "cshtml",
	                                                                              "bas", "bash", "c", "d", "cc", "c++", "cs", "cpp", "hh", "hpp", "hh", "csh", "conf", "config",
	                                                                              "css", "dtd", "hss", "sass", "less", "ccss", "cob", "cbl", "js", "jsx", "ts", "tsx", "es",
	                                                                              "es6", "json", "geojson", "coffee",
	                                                                              "java", "jsp", "jnlp", "hs", "py", "rb", "rs", "go", "gradle", "groovy", "less", "lisp",
	                                                                              "lua", "dart", "swift", "m", "pch",
	                                                                              "plist", "php", "ps1", "sh", "bat", "cmd", "sql", "mk", "p", "pas", "vb", "vbs", "scala",
	                                                                              "pl", "pm", "tcl", "tex", "kt",
	                                                                              "properties", "yml", "yaml", "yacc", "yy",
	                                                                              "wml", "wmls",
	                                                                              "xml", "xsd", "xsl", "xslt", "xul", "rdf", "smi", "smil", "kml", "rss", "fxml", "ant",
	                                                                              "ccxml", "mxml",
	                                                                              "pug", "ini", "toml", "sqlite", "haml", "htaccess", "diff", "patch"));

	public final static HashSet emailFormats = new HashSet<String>(Arrays.asList("eml", "emltpl"));

	public final static HashSet outlookFormats = new HashSet<String>(Collections.singletonList("msg"));

	public final static HashSet comicFormats = new HashSet<String>(Arrays.asList("cbz", "cbr"));


	/**
	 * isDocument consults none of the image, video or audio sets.
	 */
	public final static HashSet imageFormats = new HashSet<String>(Arrays.asList("png",
																																				"jpg",
																																			  "jpeg",
																																			  "gif",
																																				"wbmp",
																																				"webp"));

	/**
	 * "m4a", "aac" and "flac" appear both here and in audioFormats, so a name can be classed as
	 * both video and audio.
	 */
	public final static HashSet videoFormats = new HashSet<String>(Arrays.asList("mp4",
																																				 "m4a",
																																				 "aac",
																																				 "mkv",
																																				 "3gp",
																																				 "3gpp",
																																				 "webm",
																																				 "flac"));

	public final static HashSet audioFormats = new HashSet<String>(Arrays.asList(
			"mp3", "ogg", "flac", "wav", "m4a", "aac", "mid", "oga", "ra", "ram"
	));

	/**
	 * Возвращает истину, если имя файла имеет заданное расширение.
	 */
	public static boolean hasExtension(String s, String expectedExtension) {
		// A null or empty name returns false before any parsing. expectedExtension must be
		// non-null once a real extension is found, because equalsIgnoreCase is called on it.
		if (StringChecks.isNullOrEmpty(s))
			return false;
		String extension = getExtension(s);
		// A name whose separator is its last character yields an empty substring, and that is
		// rejected here like a name with no separator.
		if (StringChecks.isNullOrEmpty(extension))
			return false;
		// The comparison ignores case on both sides, so "notes.TXT" with "txt" is true.
		return expectedExtension.equalsIgnoreCase(extension);
	}

	/**
	 * Возвращает расширение файла в нижнем регистре или пустую строку, если расширение {@param f} не определено.
	 */
	/** A sniffed or declared file name that can pick a reader: not null and not blank. */
	public static boolean isUsableName(String name) {
		// trim() removes only characters up to U+0020, so a name made only of non-breaking spaces
		// still counts as usable.
		return name != null && !name.trim().isEmpty();
	}

	public static String getExtension(String f) {
		if (f == null)
			return "";
		// A negative index from FilePaths means no extension, and the method returns an empty
		// string.
		int lastDotPosition = FilePaths.indexOfExtensionSeparator(f);
		if (lastDotPosition < 0)
			return "";
		// Locale.ROOT keeps the result independent of the device locale. "NOTE.IPYNB" becomes
		// "ipynb" even where Turkish rules would produce a dotless i.
		return f.substring(lastDotPosition + 1).toLowerCase(Locale.ROOT);
	}

	/**
	 * Возвращает истину, если {@param name} указывает на файл Microsoft Office: Word, Excel, Powerpoint.
	 */
	public static boolean isOfficeFile(String name) {
		// Membership tests short-circuit left to right, and only the name is examined, never file
		// contents.
		return hasExtensionIn(name, msWordFormats)
				|| FileExtensions.hasExtensionIn(name, spreadsheetFormats)
				|| FileExtensions.hasExtensionIn(name, presentationFormats);
	}

	/**
	 * Возвращает истину, если имя файла определяет формат документов ODF: текстовый документ, презентация, или документ формата HWP.
	 */
	public static boolean isOpenDocument(String name) {
		// ODF spreadsheets ("ods", "ots", "fods") return false here even though openFormats lists
		// them.
		return isOdt(name) || isOdp(name) || FileExtensions.isHwp(name);
	}

	/**
	 * One matching family is enough. "xdw", "udf" and "jtd" still match through openFormats, and
	 * "htmx" matches through htmlFormats, even though their own sets are not checked.
	 */
	public static boolean isDocument(String fileName) {
		return isOfficeFile(fileName)
				|| hasExtensionIn(fileName, openFormats)
				|| hasExtensionIn(fileName, pdfFormats)
				|| hasExtensionIn(fileName, textFormats)
				|| hasExtensionIn(fileName, delimitedFormats)
				|| hasExtensionIn(fileName, codeFormats)
				|| hasExtensionIn(fileName, markdownFormats)
				|| hasExtensionIn(fileName, rtfFormats)
				|| hasExtensionIn(fileName, jupyterFormats)
				|| hasExtensionIn(fileName, pgnFormats)
				|| hasExtensionIn(fileName, mathmlFormats)
				|| hasExtensionIn(fileName, epubFormats)
				|| hasExtensionIn(fileName, ebookFormats)
				|| hasExtensionIn(fileName, fb2Formats)
				|| hasExtensionIn(fileName, djvuFormats)
				|| hasExtensionIn(fileName, htmlFormats)
				|| hasExtensionIn(fileName, mhtFormats)
				|| hasExtensionIn(fileName, emailFormats)
				|| hasExtensionIn(fileName, outlookFormats)
				|| hasExtensionIn(fileName, comicFormats);
	}

	/**
	 * Covers legacy and OOXML workbooks and templates, unlike isXlsxFamily.
	 */
	public static boolean isSpreadsheet(String name) {
		return hasExtensionIn(name, spreadsheetFormats);
	}

	/**
	 * Возвращает истину, если расширение имени файла {@param s} входит в заданный набор расширений {@param extensions}.
	 */
	public static boolean hasExtensionIn(String s, Set extensions) {
		// Returns false when StringChecks.anyNull reports either argument.
		if (StringChecks.anyNull(extensions, s))
			return false;
		String extension = getExtension(s);
		// A name with no extension looks up an empty string, which none of this class's sets
		// contain.
		return extensions.contains(extension);
	}

	/**
	 * Возвращает истину, если строка, содержащая имя файла, принадлежит формату HWPx или HWP.
	 */
	public static boolean isHwp(String fileName) {
		// Each hasExtension call parses the name again. "Doc.HWPX" matches because the comparison
		// ignores case.
		return hasExtension(fileName, "hwp") || hasExtension(fileName, "hwpx");
	}

	/**
	 * Возвращает истину, если {@param s} задает путь или имя файла документа ODP формата.
	 */
	public static boolean isOdp(String s) {
		// Besides "odp", accepts the flat "fodp" and template "otp" variants.
		return hasExtension(s, "odp")
				|| hasExtension(s, "fodp")
				|| hasExtension(s, "otp");
	}

	/**
	 * Возвращает истину, если {@param fileName} – файл формата OOXML таблицы.
	 */
	public static boolean isXlsxFamily(String fileName) {
		// Only the four OOXML spreadsheet extensions match. Legacy "xls" and "xlt" return false
		// here but true in isSpreadsheet.
		return hasExtension(fileName, "xlsx")
				|| hasExtension(fileName, "xlsm")
				|| hasExtension(fileName, "xltx")
				|| hasExtension(fileName, "xltm");
	}

	/**
	 * Возвращает истину, если {@param fileName} имеет расширение ".odt", ".fodt" или ".ott".
	 */
	public static boolean isOdt(String fileName) {
		return hasExtension(fileName, "odt")
				|| hasExtension(fileName, "fodt")
				|| hasExtension(fileName, "ott");
	}
}
