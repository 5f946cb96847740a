package unnamed;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.apache.poi.poifs.filesystem.DocumentEntry;
import org.apache.poi.poifs.filesystem.DocumentInputStream;
import org.apache.poi.poifs.filesystem.Entry;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public abstract class PreviewExtractor {
	private static final int MAX_FAMILY_A_XML_BYTES = 0x40000; // 256 KiB
	private static final int MAX_FB2_DOCUMENT_BYTES = 0x800000; // 8 MiB
	private static final int MAX_HWP_DOCUMENT_BYTES = 0x1000000; // 16 MiB
	private static final int MAX_IMAGE_BYTES = 0x200000; // 2 MiB
	private static final int MAX_TEXT_BYTES = 0x8000; // 32 KiB
	private static final int MAX_TEXT_CHARS = 0x4000; // 16 Ki
	private static final int READ_CHUNK_BYTES = 0x2000; // 8 KiB
	public static final FeatureInfo[] FEATURES = new FeatureInfo[]{
			new FeatureInfo("name_ulr_private", 1L),
			new FeatureInfo("name_sleep_segment_request", 1L),
			new FeatureInfo("get_last_activity_feature_id", 1L),
			new FeatureInfo("support_context_feature_id", 1L),
			new FeatureInfo("get_current_location", 2L),
			new FeatureInfo("get_last_location_with_request", 1L),
			new FeatureInfo("set_mock_mode_with_callback", 1L),
			new FeatureInfo("set_mock_location_with_callback", 1L),
			new FeatureInfo("inject_location_with_callback", 1L),
			new FeatureInfo("location_updates_with_callback", 1L),
			new FeatureInfo("use_safe_parcelable_in_intents", 1L),
			new FeatureInfo("flp_debug_updates", 1L),
			new FeatureInfo("google_location_accuracy_enabled", 1L),
			new FeatureInfo("geofences_with_callback", 1L),
			new FeatureInfo("location_enabled", 1L)};

	public static String attributeValue(
			Attributes attributes, String target) {
		for (int i = 0; i < attributes.getLength(); i++) {
			if (localOrQName(attributes.getLocalName(i), attributes.getQName(i))
					.equals(target))
				return attributes.getValue(i);
		}
		return null;
	}

	public static byte[] readBounded(InputStream inputStream, int limit,
			ReadGuard readGuard) throws IOException {
		ByteArrayOutputStream output = new ByteArrayOutputStream(
				Math.min(limit, READ_CHUNK_BYTES));
		byte[] chunk = new byte[READ_CHUNK_BYTES];
		do {
			if (output.size() >= limit)
				break;
			readGuard.checkCancelled();
			int count = inputStream.read(chunk, 0,
					Math.min(READ_CHUNK_BYTES, limit - output.size()));
			if (count < 0)
				break;
			if (count != 0)
				output.write(chunk, 0, count);
		} while (true);
		readGuard.checkCancelled();
		return output.toByteArray();
	}

	public static String cleanText(String s) {
		StringBuilder builder = new StringBuilder(
				Math.min(s.length(), MAX_TEXT_CHARS));
		for (int i = 0; i < s.length(); i++) {
			if (builder.length() >= MAX_TEXT_CHARS)
				break;
			char ch = s.charAt(i);
			if (Character.isHighSurrogate(ch)) {
				if (i + 1 >= s.length()
						|| !Character.isLowSurrogate(s.charAt(i + 1)))
					continue;
				if (builder.length() + 2 > MAX_TEXT_CHARS)
					break;
				builder.append(ch);
				builder.append(s.charAt(++i));
			} else if (!Character.isLowSurrogate(ch) && (ch == '\n' || ch == '\t'
					|| ch >= ' ' && ch != '\uFEFF' && ch != '\u007F'))
				builder.append(ch);
		}
		return builder.toString().trim();
	}

	public static String decodeText(byte[] bytes, int offset, int length,
			Charset charset) {
		try {
			CharsetDecoder decoder = charset.newDecoder();
			CodingErrorAction action = CodingErrorAction.IGNORE;
			return cleanText(decoder.onMalformedInput(action)
					.onUnmappableCharacter(action)
					.decode(ByteBuffer.wrap(bytes, offset, length)).toString());
		} catch (CharacterCodingException characterCodingException) {
			return "";
		}
	}

	public static boolean looksLikeImage(byte[] bytes) {
		if (bytes == null || bytes.length < 12)
			return false;
		byte first = bytes[0];
		byte second = bytes[1];
		byte third = bytes[2];
		byte fourth = bytes[3];
		return first == -119 && second == 80 && third == 78 && fourth == 71
				|| first == -1 && second == -40 && third == -1
				|| first == 71 && second == 73 && third == 70 && fourth == 56
				|| first == 66 && second == 77
				|| first == 82 && second == 73 && third == 70 && fourth == 70
				&& bytes[8] == 87 && bytes[9] == 69 && bytes[10] == 66
				&& bytes[11] == 80;
	}

	public static String localOrQName(String s, String s1) {
		if (!s.isEmpty())
			return s;
		int i = s1.indexOf(':');
		return i < 0 ? s1 : s1.substring(i + 1);
	}

	public static void parseXml(InputStream inputStream,
			XmlHandler xmlHandler) throws IOException {
		ReadGuard readGuard = (ReadGuard) xmlHandler.guard;
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XMLReader reader = factory.newSAXParser().getXMLReader();
			try {
				reader.setFeature(
						"http://xml.org/sax/features/external-general-entities",
						false);
			} catch (SAXException ignored) {
			}
			try {
				reader.setFeature(
						"http://xml.org/sax/features/external-parameter-entities",
						false);
			} catch (SAXException ignored) {
			}
			try {
				reader.setFeature(
						"http://apache.org/xml/features/nonvalidating/load-external-dtd",
						false);
			} catch (SAXException ignored) {
			}
			reader.setContentHandler(xmlHandler);
			reader.setEntityResolver(xmlHandler);
			reader.setErrorHandler(xmlHandler);
			reader.setProperty("http://xml.org/sax/properties/lexical-handler", xmlHandler);
			reader.parse(new InputSource(inputStream));
			readGuard.checkCancelled();
		} catch (StopParsingException ignored) {
			readGuard.checkCancelled();
		} catch (ParserConfigurationException parserConfigurationException) {
			Throwable throwable = parserConfigurationException.getCause();
			if (throwable instanceof IOException)
				throw (IOException) throwable;
			ErrorLog.warn("Embedded preview XML is unavailable",
					parserConfigurationException);
		} catch (SAXException saxException) {
			Throwable throwable = saxException.getCause();
			if (throwable instanceof IOException)
				throw (IOException) throwable;
			ErrorLog.warn("Embedded preview XML is unavailable",
					saxException);
		}
	}

	public static boolean isSupportedImageType(String s) {
		return s.equals("image/png") || s.equals("image/jpeg")
				|| s.equals("image/gif") || s.equals("image/webp")
				|| s.equals("image/bmp");
	}

	public static PreviewResult extract(File file, String s,
			CancelSignal2 cancelSignal) throws IOException {
		ReadGuard readGuard = new ReadGuard(cancelSignal);
		readGuard.checkCancelled();
		if (!file.isFile() || file.length() <= 0L)
			return new PreviewResult(false);
		PreviewResult result;
		try {
			result = switch (s) {
				case "fb2" -> extractFb2(file, readGuard);
				case "epub" -> extractEpub(file, readGuard);
				case "hwpx" -> extractHwpx(file, readGuard);
				case "hwp" -> extractHwp(file, readGuard);
				default -> null;
			};
		} catch (ArchiveException ignored) {
			result = new PreviewResult(null, null, false, true);
		}
		return result;
	}

	public static PreviewResult extractEpub(File file, ReadGuard readGuard) throws IOException {
		String baseDir = "";
		try (ZipArchive archive = new ZipArchive(file,
				new GuardCallback((byte) 14, readGuard))) {
			EncryptionHandler encryptionHandler = new EncryptionHandler(readGuard);
			HashSet encryptedPaths = encryptionHandler.encryptedPaths;
			if (archive.containsEntry("META-INF/encryption.xml")) {
				byte[] encryptionBytes = archive.readEntryBytes(MAX_FAMILY_A_XML_BYTES,
						"META-INF/encryption.xml");
				parseXml(new ByteArrayInputStream(encryptionBytes), encryptionHandler);
				if (!encryptionHandler.recognized || encryptionHandler.unsupported)
					return new PreviewResult(false);
				if (encryptionHandler.contentEncrypted)
					return new PreviewResult(null, null, false, true);
			}
			if (!archive.containsEntry("META-INF/container.xml"))
				return new PreviewResult(false);
			ContainerHandler containerHandler = new ContainerHandler((byte) 0, readGuard);
			byte[] containerBytes = archive.readEntryBytes(
					MAX_FAMILY_A_XML_BYTES, "META-INF/container.xml");
			parseXml(new ByteArrayInputStream(containerBytes), containerHandler);
			if (!containerHandler.recognized)
				return new PreviewResult(false);
			String s = resolveZipPath("", containerHandler.rootFilePath);
			if (s == null || !archive.containsEntry(s))
				return new PreviewResult(false);
			PackageHandler packageHandler = new PackageHandler(readGuard);
			byte[] packageBytes = archive.readEntryBytes(MAX_FAMILY_A_XML_BYTES, s);
			parseXml(new ByteArrayInputStream(packageBytes), packageHandler);
			if (!packageHandler.recognized)
				return new PreviewResult(false);
			if (s.contains("/"))
				baseDir = s.substring(0, s.lastIndexOf('/') + 1);
			ArrayList items = packageHandler.items;
			// first pass: items flagged as cover image, second pass: the cover id
			for (int i = 0; i < 2; i++) {
				for (int j = 0, k = items.size(); j < k; j++) {
					ManifestItem item = (ManifestItem) items.get(j);
					if (i == 0
							? !item.coverImage
							: !item.id.equals(packageHandler.coverId))
						continue;
					String s2 = resolveZipPath(baseDir, item.href);
					if (s2 != null && !encryptedPaths.contains(s2)
							&& archive.containsEntry(s2)
							&& isSupportedImageType(item.mediaType)) {
						try {
							byte[] image = archive.readEntryBytes(MAX_IMAGE_BYTES, s2);
							if (looksLikeImage(image))
								return new PreviewResult(image, null, false, false);
						} catch (EntryTooLargeException ignored) {
							readGuard.checkCancelled();
						}
					}
				}
			}
			ManifestItem textItem = null;
			for (int l = 0, m = items.size(); l < m; l++) {
				ManifestItem item = (ManifestItem) items.get(l);
				if (!item.id.equals(packageHandler.textItemId))
					continue;
				if (textItem != null)
					return new PreviewResult(true);
				textItem = item;
			}
			if (textItem == null
					|| !textItem.mediaType.equals("application/xhtml+xml"))
				return new PreviewResult(true);
			String s3 = resolveZipPath(baseDir, textItem.href);
			if (s3 == null
					|| encryptedPaths.contains(s3)
					|| !archive.containsEntry(s3))
				return new PreviewResult(true);
			XhtmlTextHandler textHandler = new XhtmlTextHandler(readGuard);
			try (InputStream inputstream = archive.openEntryStream(
					MAX_FAMILY_A_XML_BYTES, s3)) {
				try {
					parseXml(inputstream, textHandler);
				} catch (EntryTooLargeException ignored) {
					readGuard.checkCancelled();
					textHandler.truncated = true;
				}
			}
			String s4 = cleanText(textHandler.text.toString());
			if (!textHandler.recognized || s4.isEmpty())
				return new PreviewResult(true);
			return new PreviewResult(null, s4, textHandler.truncated, false);
		}
	}

	public static PreviewResult extractFb2(File file, ReadGuard readGuard) throws IOException {
		PreviewResult result;
		if (file.length() > MAX_FB2_DOCUMENT_BYTES)
			return new PreviewResult(false);
		Fb2Handler fb2Handler = new Fb2Handler(readGuard);
		try (InputStream inputStream = new GuardedInputStream(
				new BufferedInputStream(new FileInputStream(file)), readGuard)) {
			parseXml(inputStream, fb2Handler);
		}
		if (!fb2Handler.recognized) {
			result = new PreviewResult(false);
		} else if (fb2Handler.coverImage != null) {
			result = new PreviewResult(fb2Handler.coverImage, null,
					false, false);
		} else {
			String s = cleanText(fb2Handler.text.toString());
			result = s.isEmpty() ? new PreviewResult(true)
					: new PreviewResult(null, s, fb2Handler.truncated, false);
		}
		return result;
	}

	public static PreviewResult extractHwp(File file, ReadGuard readGuard) throws IOException {
		PreviewResult result;
		if (file.length() > MAX_HWP_DOCUMENT_BYTES)
			return new PreviewResult(false);
		try (POIFSFileSystem fileSystem = new POIFSFileSystem(file, true)) {
			readGuard.checkCancelled();
			if (!fileSystem.getRoot().hasEntry("FileHeader"))
				result = new PreviewResult(false);
			else {
				byte[] header = readDocumentEntry(fileSystem, "FileHeader", 0x1000, readGuard, false);
				byte[] signature = "HWP Document File".getBytes(StandardCharsets.US_ASCII);
				if (header != null && header.length >= 40) {
					for (int i = 0; i < signature.length; i++)
						if (header[i] != signature[i])
							return new PreviewResult(false);
					int j = header[36] & 0xFF | (header[37] & 0xFF) << 8
							| (header[38] & 0xFF) << 16 | (header[39] & 0xFF) << 24;
					if ((j & 0x516) != 0)
						result = new PreviewResult(null, null,
								false, true);
					else {
						byte[] image = readDocumentEntry(fileSystem, "PrvImage",
								MAX_IMAGE_BYTES, readGuard, false);
						if (!looksLikeImage(image))
							image = null;
						byte[] textBytes = readDocumentEntry(fileSystem, "PrvText",
								MAX_TEXT_BYTES + 1, readGuard, true);
						if (textBytes == null) {
							result = image == null ? new PreviewResult(true)
									: new PreviewResult(image,
									null, false, false);
						} else {
							int k = Math.min(textBytes.length, MAX_TEXT_BYTES) & -2;
							String s = decodeText(textBytes, 0, k, StandardCharsets.UTF_16LE);
							result = image == null && s.isEmpty() ? new PreviewResult(
									true)
									: new PreviewResult(image, s.isEmpty()
									? null
									: s, textBytes.length > MAX_TEXT_BYTES, false);
						}
					}
				} else {
					result = new PreviewResult(false);
				}
			}
		}
		return result;
	}

	public static PreviewResult extractHwpx(File file, ReadGuard readGuard) throws IOException {
		try (ZipArchive archive = new ZipArchive(file,
				new GuardCallback((byte) 14, readGuard))) {
			if (archive.containsEntry("META-INF/encryption.xml"))
				return new PreviewResult(null, null,
						false, true);
			if (!archive.containsEntry("META-INF/manifest.xml"))
				return new PreviewResult(false);
			HwpxManifestHandler manifestHandler = new HwpxManifestHandler((byte) 0, readGuard);
			byte[] manifestBytes = archive.readEntryBytes(
					MAX_FAMILY_A_XML_BYTES, "META-INF/manifest.xml");
			parseXml(new ByteArrayInputStream(manifestBytes), manifestHandler);
			if (manifestHandler.encrypted)
				return new PreviewResult(null, null, false, true);
			if (!manifestHandler.recognized)
				return new PreviewResult(false);
			String[] imagePaths = new String[]{
					"Preview/PrvImage.png",
					"Preview/PrvImage.jpg",
					"Preview/PrvImage.jpeg"};
			byte[] image = null;
			for (String s : imagePaths) {
				if (archive.containsEntry(s)) {
					try {
						byte[] candidate = archive.readEntryBytes(
								MAX_IMAGE_BYTES, s);
						if (looksLikeImage(candidate)) {
							image = candidate;
							break;
						}
					} catch (EntryTooLargeException ignored) {
						readGuard.checkCancelled();
					}
				}
			}
			if (!archive.containsEntry("Preview/PrvText.txt"))
				return image == null ? new PreviewResult(true)
						: new PreviewResult(image, null, false, false);
			byte[] textBytes;
			try (InputStream inputstream = archive.openEntryStream(
					MAX_FAMILY_A_XML_BYTES, "Preview/PrvText.txt")) {
				textBytes = readBounded(inputstream, MAX_TEXT_BYTES + 1, readGuard);
			}
			int j = Math.min(textBytes.length, MAX_TEXT_BYTES);
			Charset charset = StandardCharsets.UTF_8;
			int k = 0;
			// skip a byte order mark and pick the charset it names
			if (j >= 2 && textBytes[0] == -1 && textBytes[1] == -2) {
				charset = StandardCharsets.UTF_16LE;
				k = 2;
				j &= -2;
			} else if (j >= 2 && textBytes[0] == -2 && textBytes[1] == -1) {
				charset = StandardCharsets.UTF_16BE;
				k = 2;
				j &= -2;
			} else if (j >= 3 && textBytes[0] == -17 && textBytes[1] == -69 && textBytes[2] == -65)
				k = 3;
			String s1 = decodeText(textBytes, k, j - k, charset);
			return image == null && s1.isEmpty() ? new PreviewResult(true)
					: new PreviewResult(image,
					s1.isEmpty() ? null : s1,
					textBytes.length > MAX_TEXT_BYTES || s1.length() >= MAX_TEXT_CHARS, false);
		}
	}

	public static byte[] readDocumentEntry(
			POIFSFileSystem doc,
			String s, int i,
			ReadGuard readGuard, boolean bitsTxt)
			throws IOException {
		if (!doc.getRoot().hasEntry(s))
			return null;
		Entry entry = doc.getRoot().getEntry(s);
		if (!(entry instanceof DocumentEntry documentEntry))
			return null;
		int j = documentEntry.getSize();
		if (j <= 0 || !bitsTxt && j > i)
			return null;
		try (DocumentInputStream documentInputStream = doc.createDocumentInputStream(s)) {
			return readBounded(documentInputStream, Math.min(j, i), readGuard);
		}
	}

	public static String resolveZipPath(String s, String s1) {
		if (s1 == null || s1.isEmpty() || s1.indexOf('\\') >= 0
				|| s1.startsWith("/"))
			return null;
		try {
			URI uri = new URI(s1);
			if (uri.isAbsolute() || uri.getAuthority() != null
					|| uri.getQuery() != null || uri.getFragment() != null)
				return null;
			URI uri1 = new URI(s);
			URI uri2 = uri1.resolve(uri).normalize();
			String s2 = uri2.getPath();
			if (s2 == null || s2.isEmpty() || s2.startsWith("/")
					|| s2.indexOf('\\') >= 0 || s2.indexOf('\u0000') >= 0)
				return null;
			String[] parts = s2.split("/");
			for (String s3 : parts) {
				if (s3.equals("..") || s3.equals("."))
					return null;
			}
			return s2;
		} catch (URISyntaxException ignored) {
			return null;
		}
	}

}
