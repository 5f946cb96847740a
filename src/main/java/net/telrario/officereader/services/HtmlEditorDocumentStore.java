/*
 * Loads, saves and drafts the raw text of an HTML file so that unedited text writes back byte for
 * byte. read checks the size, finds a BOM or declared charset, decodes strictly and keeps a
 * SHA-256 of the bytes in a LoadedDocument. save treats that LoadedDocument as its base: it
 * re-encodes with the same charset and BOM, and checks that the file on disk still matches the
 * base before replacing it atomically. Drafts use their own binary format with a UTF-8 body and
 * pass through the same charset and size checks, so a decoded draft can serve as a base.
 */
package net.telrario.officereader.services;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.Buffer;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CoderResult;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.ElementSelector;
import unnamed.ErrorReporter2;
import unnamed.HtmlElement;
import unnamed.HtmlNode;
import unnamed.HtmlParser;
import unnamed.IntMath;
import unnamed.Logger2;

/** Byte-safe persistence for the HTML editor's plain-text source. */
public final class HtmlEditorDocumentStore {
	/**
	 * Byte limit for a document file, counting its BOM: 8 MiB (8 × 1024 × 1024).
	 */
	public static final int MAX_BYTES = 8_388_608;

	public static final byte[] EMPTY_BYTES = new byte[0];
	/**
	 * The UTF-8 BOM is optional; for UTF-16LE and UTF-16BE the matching BOM is required when
	 * drafts are checked (see isValidBomForCharset).
	 */
	public static final byte[] UTF8_BOM = new byte[] { (byte) 0xEF, (byte) 0xBB, (byte) 0xBF };
	public static final byte[] UTF16LE_BOM = new byte[] { (byte) 0xFF, (byte) 0xFE };
	public static final byte[] UTF16BE_BOM = new byte[] { (byte) 0xFE, (byte) 0xFF };
	/**
	 * Striped locks for save: the normalized path hash picks one of 32 monitors, so saves to the
	 * same path are serialized while different paths rarely contend.
	 */
	public static final Object[] LOCKS = new Object[32];
	/**
	 * Eight-byte marker that opens every draft and is checked first by decodeDraft.
	 */
	public static final byte[] DRAFT_MAGIC = new byte[] { 'O', 'R', 'H', 'T', 'M', 'L', 'D', 'R' };
	/**
	 * The backreference \1 requires the closing quote to match the opening one, so encoding="x' is
	 * ignored.
	 */
	public static final Pattern ENCODING_DECLARATION_PATTERN = Pattern.compile(
			"\\bencoding\\s*=\\s*(['\"])([A-Za-z0-9._:-]+)\\1");
	/**
	 * Case-insensitive charset parameter, at the start of a content value or after a semicolon,
	 * quotes optional; only the name is captured.
	 */
	public static final Pattern CHARSET_PARAMETER_PATTERN = Pattern.compile(
			"(?i)(?:^|;)\\s*charset\\s*=\\s*['\"]?([A-Za-z0-9._:-]+)");

	static {
		// Fills every slot before save can synchronize on it, because synchronizing on a null
		// element would throw.
		for (int i = 0; i < LOCKS.length; i++) {
			LOCKS[i] = new Object();
		}
	}

	/**
	 * Each failure is an IOException subclass with a fixed message, so callers can catch
	 * IOException once or tell conflicts, size and encoding apart by type.
	 */
	public static final class EncodingException extends IOException {
		public EncodingException() {
			super("HTML document encoding is not safely editable");
		}
	}

	public static final class SizeLimitException extends IOException {
		public SizeLimitException() {
			super("HTML editor size limit exceeded");
		}
	}

	public static final class ConflictException extends IOException {
		public ConflictException() {
			super("HTML document changed outside the editor");
		}
	}

	/**
	 * Snapshot of a loaded file: its decoded text, charset, BOM, digest of the source bytes and
	 * byte count; save compares the file against the digest and count to detect outside edits.
	 */
	public static final class LoadedDocument {
		public final String source;
		public final Charset charset;
		public final byte[] bom;
		public final byte[] digest;
		public final int byteCount;

		/**
		 * The BOM and digest arrays are cloned here and getBom returns a clone, so changing the
		 * caller's arrays does not affect the snapshot.
		 */
		public LoadedDocument(String source, Charset charset, byte[] bom, byte[] digest, int byteCount) {
			this.source = source;
			this.charset = charset;
			this.bom = bom.clone();
			this.digest = digest.clone();
			this.byteCount = byteCount;
		}

		public String getSource() {
			return source;
		}

		public String getCharsetName() {
			return charset.name();
		}

		public Charset getCharset() {
			return charset;
		}

		public byte[] getBom() {
			return bom.clone();
		}

		public boolean hasBom() {
			return bom.length != 0;
		}

		public int getByteCount() {
			return byteCount;
		}
	}

	/**
	 * Returns null instead of throwing when the file cannot be read (readFileBytes reports it, and
	 * decode passes null through).
	 */
	public static LoadedDocument read(File file) throws IOException {
		return decode(readFileBytes(file, MAX_BYTES));
	}

	/**
	 * Returns a fresh LoadedDocument for the bytes written, to be used as the base for the next
	 * save, or null when the file or base is missing. Throws ConflictException if the file no
	 * longer matches base.
	 */
	public static LoadedDocument save(File file, LoadedDocument base, String source) throws IOException {
		if (file == null || base == null) {
			Logger2.report("HTML editor target is unavailable");
			return null;
		}

		// Encoding happens before the lock is taken, so charset and size errors fail fast and
		// nothing on disk is touched.
		byte[] encoded = encode(base, source);
		final Path path;
		try {
			path = file.toPath().toAbsolutePath().normalize();
		} catch (RuntimeException e) {
			Logger2.report("HTML editor target is unavailable");
			return null;
		}
		// Masking off the sign bit keeps the index non-negative: a hash of -5 becomes 2147483643,
		// and 2147483643 % 32 = 27.
		synchronized (LOCKS[(path.hashCode() & Integer.MAX_VALUE) % LOCKS.length]) {
			// Checked first so that a stale base fails before a temp file is created.
			verifyUnchanged(file, base);
			Path temp = null;
			try {
				try {
					Path directory = path.getParent();
					if (directory == null || !Files.isDirectory(directory)) {
						throw new IOException("HTML document could not be saved");
					}
					// The temp file sits in the target's own directory so the later move stays on
					// one file system and can be atomic.
					temp = Files.createTempFile(directory, ".html-editor-", ".tmp");
					try (FileChannel channel = FileChannel.open(temp,
							StandardOpenOption.WRITE, StandardOpenOption.TRUNCATE_EXISTING)) {
						ByteBuffer buffer = ByteBuffer.wrap(encoded);
						while (buffer.hasRemaining()) {
							channel.write(buffer);
						}
						// Forces the data and metadata to disk before the rename, so a crash
						// cannot leave the target replaced by a partly written file.
						channel.force(true);
					}
					// Checked again right before the move, which narrows the window in which
					// another writer's change could be overwritten.
					verifyUnchanged(file, base);
					Files.move(temp, path, StandardCopyOption.ATOMIC_MOVE,
							StandardCopyOption.REPLACE_EXISTING);
				} catch (ConflictException e) {
					throw e;
				} catch (IOException | SecurityException e) {
					throw new IOException("HTML document could not be saved");
				}
			} catch (Throwable e) {
				if (temp != null) {
					try {
						Files.deleteIfExists(temp);
					} catch (IOException | SecurityException ignored) {
					}
				}
				throw e;
			}
		}

		// Decoding the written bytes recomputes the digest and byte count, so the returned base
		// matches the file now on disk.
		return decode(encoded);
	}

	public static LoadedDocument readDraft(File file) throws IOException {
		// Drafts may be up to three times the document limit plus 128 header bytes, because the
		// UTF-8 body needs at most 3 bytes per UTF-16 char.
		return decodeDraft(readFileBytes(file, MAX_BYTES * 3 + 128));
	}

	/**
	 * Returns null after reporting when the file is missing, not regular or unreadable; only the
	 * size limit is thrown.
	 */
	public static byte[] readFileBytes(File file, int limit) throws SizeLimitException {
		if (file == null) {
			Logger2.report("HTML document is unavailable");
			return null;
		}
		try {
			Path path = file.toPath();
			// NOFOLLOW_LINKS makes a symbolic link count as not regular, so links are refused.
			if (!Files.isRegularFile(path, LinkOption.NOFOLLOW_LINKS)) {
				throw new IOException("HTML document is unavailable");
			}
			long size = Files.size(path);
			if (size > limit) {
				throw new SizeLimitException();
			}
			// Initial buffer capacity is the file size clamped to 32–65,536 bytes: 10 bytes gives
			// 32, 1 MiB gives 65,536.
			int capacity = (int) Math.min(Math.max(size, 32L), 65_536L);
			try (InputStream input = Files.newInputStream(path);
					ByteArrayOutputStream output = new ByteArrayOutputStream(capacity)) {
				byte[] buffer = new byte[8192];
				int count;
				while ((count = input.read(buffer)) != -1) {
					// The limit is checked again while reading because the file can grow after
					// Files.size was called.
					if ((long) output.size() + count > limit) {
						throw new SizeLimitException();
					}
					output.write(buffer, 0, count);
				}
				return output.toByteArray();
			}
		} catch (SizeLimitException e) {
			throw e;
		} catch (IOException | SecurityException e) {
			Logger2.report("HTML document could not be read");
			return null;
		}
	}

	/**
	 * Turns file bytes into a LoadedDocument; null input gives null, more than MAX_BYTES throws.
	 */
	public static LoadedDocument decode(byte[] bytes) throws IOException {
		if (bytes == null) {
			Logger2.report("HTML document bytes are unavailable");
			return null;
		}
		if (bytes.length > MAX_BYTES) {
			throw new SizeLimitException();
		}

		Charset defaultCharset = StandardCharsets.UTF_8;
		byte[] bom = EMPTY_BYTES;
		// A BOM decides the charset outright; only when there is none are in-text declarations
		// looked at.
		if (startsWithBytes(bytes, UTF8_BOM)) {
			defaultCharset = StandardCharsets.UTF_8;
			bom = UTF8_BOM;
		} else if (startsWithBytes(bytes, UTF16LE_BOM)) {
			defaultCharset = StandardCharsets.UTF_16LE;
			bom = UTF16LE_BOM;
		} else if (startsWithBytes(bytes, UTF16BE_BOM)) {
			defaultCharset = StandardCharsets.UTF_16BE;
			bom = UTF16BE_BOM;
		}

		Charset charset = defaultCharset;
		// ISO-8859-1 maps every byte to one char, so ASCII declarations in the first 64 KiB can be
		// read before the real charset is known. Without any declaration, UTF-8 is used.
		if (bom.length == 0) {
			Charset declaredCharset = detectCharset(
					new String(bytes, 0, Math.min(bytes.length, 64 * 1024), StandardCharsets.ISO_8859_1),
					null);
			if (declaredCharset != null) {
				charset = declaredCharset;
			}
		}
		final String source;
		try {
			CharsetDecoder decoder = charset.newDecoder()
					.onMalformedInput(CodingErrorAction.REPORT)
					.onUnmappableCharacter(CodingErrorAction.REPORT);
			// Decoding starts after the BOM and reports malformed or unmappable input instead of
			// replacing it, so lossy text never loads.
			source = decoder.decode(ByteBuffer.wrap(bytes, bom.length, bytes.length - bom.length)).toString();
		} catch (CharacterCodingException e) {
			throw new EncodingException();
		}
		checkControlCharacters(source);
		// Checks the declarations in the decoded text with the chosen charset as requested; a BOM
		// that disagrees with a declaration throws here.
		detectCharset(source, charset);

		LoadedDocument document = new LoadedDocument(source, charset, bom, computeSha256(bytes), bytes.length);
		// Round-trip check: re-encoding the decoded text must reproduce the exact file bytes, or
		// the file is rejected as not safely editable.
		if (!Arrays.equals(bytes, encode(document, source))) {
			throw new EncodingException();
		}
		return document;
	}

	/**
	 * Encodes source with the base's charset and BOM and returns the full file bytes; null base or
	 * source gives null.
	 */
	public static byte[] encode(LoadedDocument base, String source) throws IOException {
		if (base == null || source == null) {
			Logger2.report("HTML editor state is unavailable");
			return null;
		}
		Charset charset = base.charset;
		byte[] bom = base.bom;
		// Rejects early when the character count alone is already above the byte limit.
		if (source.length() > MAX_BYTES) {
			throw new SizeLimitException();
		}
		checkControlCharacters(source);
		Charset declaredCharset = detectCharset(source, charset);
		// A non-UTF-8 file with no BOM must declare its charset in the text, because decode would
		// otherwise read it back as UTF-8.
		if (declaredCharset == null && bom.length == 0
				&& !StandardCharsets.UTF_8.equals(charset)) {
			throw new EncodingException();
		}

		final ByteBuffer encodedSource;
		try {
			CharsetEncoder encoder = charset.newEncoder()
					.onMalformedInput(CodingErrorAction.REPORT)
					.onUnmappableCharacter(CodingErrorAction.REPORT);
			// The encoder reports unmappable characters, so text that this charset cannot hold
			// fails instead of being written with substitutes.
			encodedSource = encoder.encode(CharBuffer.wrap(source));
		} catch (CharacterCodingException e) {
			throw new EncodingException();
		}
		if ((long) bom.length + encodedSource.remaining() > MAX_BYTES) {
			throw new SizeLimitException();
		}

		byte[] encoded = new byte[bom.length + encodedSource.remaining()];
		System.arraycopy(bom, 0, encoded, 0, bom.length);
		encodedSource.get(encoded, bom.length, encodedSource.remaining());
		// Decoding the new bytes must give back exactly source, so a save always loads back
		// unchanged.
		try {
			CharsetDecoder decoder = charset.newDecoder()
					.onMalformedInput(CodingErrorAction.REPORT)
					.onUnmappableCharacter(CodingErrorAction.REPORT);
			if (!source.equals(decoder.decode(ByteBuffer.wrap(encoded, bom.length, encoded.length - bom.length))
					.toString())) {
				throw new EncodingException();
			}
		} catch (CharacterCodingException e) {
			throw new EncodingException();
		}
		return encoded;
	}

	/**
	 * Builds the draft format: marker, version 1, charset name length and name, BOM length and
	 * BOM, big-endian body length and char count, then the UTF-8 body.
	 */
	public static byte[] encodeDraft(LoadedDocument base, String source) throws IOException {
		if (base == null || source == null) {
			Logger2.report("HTML editor draft is unavailable");
			return null;
		}
		Charset charset = base.charset;
		byte[] bom = base.bom;
		int characterCount = source.length();
		// Measures the document in its real charset, so a draft is refused if the text could not
		// later be saved under the same limit.
		int byteCount = measureDocumentSize(charset, bom, source);
		byte[] charsetName = charset.name().getBytes(StandardCharsets.US_ASCII);
		// Charset names must fit the one-byte length field and the 64-byte limit that decodeDraft
		// enforces.
		if (charsetName.length == 0 || charsetName.length > 64 || !isValidBomForCharset(bom, charset)) {
			throw new EncodingException();
		}

		// The body is always UTF-8, whatever the document's charset.
		int bodyLength = (int) encodedLength(StandardCharsets.UTF_8, source, 0, source.length());
		// Header: magic, version, name length, name, BOM length, BOM, body length and character count.
		int draftLength = IntMath.add(charsetName.length + 11, bom.length, 8, bodyLength);
		// The same limits that decodeDraft and readDraft check, so a draft written here can always
		// be read back.
		if (draftLength > MAX_BYTES * 3 + 128 || byteCount > MAX_BYTES) {
			throw new SizeLimitException();
		}

		ByteBuffer buffer = ByteBuffer.allocate(draftLength);
		buffer.put(DRAFT_MAGIC)
				.put((byte) 1)
				.put((byte) charsetName.length)
				.put(charsetName)
				.put((byte) bom.length)
				.put(bom)
				.putInt(bodyLength)
				.putInt(characterCount);
		CharsetEncoder encoder = StandardCharsets.UTF_8.newEncoder()
				.onMalformedInput(CodingErrorAction.REPORT)
				.onUnmappableCharacter(CodingErrorAction.REPORT);
		// The buffer must end up full: underflow on encode and flush, and no bytes left, shows the
		// body matched the measured bodyLength.
		if (!encoder.encode(CharBuffer.wrap(source), buffer, true).isUnderflow()
				|| !encoder.flush(buffer).isUnderflow() || buffer.hasRemaining()) {
			throw new EncodingException();
		}
		return buffer.array();
	}

	/**
	 * Parses a draft back into a LoadedDocument; a truncated draft or an unknown charset name
	 * becomes EncodingException (see the catch).
	 */
	public static LoadedDocument decodeDraft(byte[] bytes) throws IOException {
		if (bytes == null) {
			Logger2.report("HTML editor draft is unavailable");
			return null;
		}
		if (bytes.length > MAX_BYTES * 3 + 128) {
			throw new SizeLimitException();
		}
		try {
			ByteBuffer buffer = ByteBuffer.wrap(bytes);
			byte[] magic = new byte[8];
			// Fields are read in the order encodeDraft writes them; a short buffer throws
			// BufferUnderflowException.
			buffer.get(magic);
			if (!Arrays.equals(magic, DRAFT_MAGIC) || (buffer.get() & 0xFF) != 1) {
				throw new EncodingException();
			}
			int charsetNameLength = buffer.get() & 0xFF;
			if (charsetNameLength == 0 || charsetNameLength > 64) {
				throw new EncodingException();
			}
			byte[] charsetName = new byte[charsetNameLength];
			buffer.get(charsetName);
			for (byte value : charsetName) {
				if (value < 0x20 || value > 0x7E) {
					throw new EncodingException();
				}
			}
			// Only printable ASCII names reach Charset.forName; an unknown name throws
			// IllegalArgumentException, which the catch handles.
			Charset charset = Charset.forName(new String(charsetName, StandardCharsets.US_ASCII));
			if (!isSupportedCharset(charset)) {
				throw new EncodingException();
			}

			int bomLength = buffer.get() & 0xFF;
			if (bomLength > 3) {
				throw new EncodingException();
			}
			byte[] bom = new byte[bomLength];
			buffer.get(bom);
			if (!isValidBomForCharset(bom, charset)) {
				throw new EncodingException();
			}

			// The body length must equal exactly the bytes left, so trailing or missing data is
			// rejected.
			int encodedLength = buffer.getInt();
			int characterCount = buffer.getInt();
			if (encodedLength < 0 || encodedLength != buffer.remaining()) {
				throw new EncodingException();
			}
			// Avoid allocating from an unverified character count before proving it can fit in this draft.
			long minimumEncodedCharacters = characterCount;
			// Each char takes 1 to 3 UTF-8 bytes (a surrogate pair takes 4 bytes for 2 chars), so
			// a valid count lies between encodedLength / 3 and encodedLength, which bounds the
			// allocation by the draft's own size.
			if (characterCount < 0 || characterCount > MAX_BYTES || encodedLength < minimumEncodedCharacters
					|| encodedLength > minimumEncodedCharacters * 3L) {
				throw new EncodingException();
			}

			CharsetDecoder decoder = StandardCharsets.UTF_8.newDecoder()
					.onMalformedInput(CodingErrorAction.REPORT)
					.onUnmappableCharacter(CodingErrorAction.REPORT);
			// The char buffer is sized exactly: more chars than declared gives overflow and fewer
			// fails the position check.
			CharBuffer characters = CharBuffer.allocate(characterCount);
			if (!decoder.decode(buffer, characters, true).isUnderflow()
					|| buffer.hasRemaining() || !decoder.flush(characters).isUnderflow()
					|| characters.position() != characterCount) {
				throw new EncodingException();
			}
			((Buffer) characters).flip();
			String source = characters.toString();
			// byteCount is the size the text would have as a document file, not the draft's size.
			int byteCount = measureDocumentSize(charset, bom, source);
			// Digest of the text as a document file, without encode's save checks, so any draft loads.
			ByteBuffer encoded = charset.newEncoder().encode(CharBuffer.wrap(source));
			byte[] document = Arrays.copyOf(bom, bom.length + encoded.remaining());
			encoded.get(document, bom.length, encoded.remaining());
			return new LoadedDocument(source, charset, bom, computeSha256(document), byteCount);
		} catch (BufferUnderflowException | IllegalArgumentException e) {
			throw new EncodingException();
		}
	}

	/**
	 * Counts encoded bytes without building the output, using a 1 KiB scratch buffer that is
	 * reused on each overflow: 3000 ASCII chars in UTF-8 give 1024 + 1024 + 952 = 3000.
	 */
	public static long encodedLength(Charset charset, String source, int offset, int length)
			throws EncodingException {
		CharsetEncoder encoder = charset.newEncoder()
				.onMalformedInput(CodingErrorAction.REPORT)
				.onUnmappableCharacter(CodingErrorAction.REPORT);
		CharBuffer characters = CharBuffer.wrap(source, offset, length);
		ByteBuffer scratch = ByteBuffer.allocate(1024);
		long total = 0L;
		CoderResult result;
		do {
			((Buffer) scratch).clear();
			result = encoder.encode(characters, scratch, true);
			if (result.isError()) {
				throw new EncodingException();
			}
			total += scratch.position();
		} while (result.isOverflow());
		// Flush output, such as a trailing state reset in stateful charsets, is counted too.
		do {
			((Buffer) scratch).clear();
			result = encoder.flush(scratch);
			if (result.isError()) {
				throw new EncodingException();
			}
			total += scratch.position();
		} while (result.isOverflow());
		return total;
	}

	/**
	 * UTF-8 may have a BOM or none, UTF-16LE and UTF-16BE need their own BOM, and every other
	 * supported charset must have none.
	 */
	public static boolean isValidBomForCharset(byte[] bom, Charset charset) {
		if (StandardCharsets.UTF_8.equals(charset)) {
			return bom.length == 0 || Arrays.equals(bom, UTF8_BOM);
		}
		if (StandardCharsets.UTF_16LE.equals(charset)) {
			return Arrays.equals(bom, UTF16LE_BOM);
		}
		if (StandardCharsets.UTF_16BE.equals(charset)) {
			return Arrays.equals(bom, UTF16BE_BOM);
		}
		// Any other supported charset is only accepted without a BOM.
		return bom.length == 0 && isSupportedCharset(charset);
	}

	/**
	 * Returns BOM plus encoded length after the same char-count and control-character checks as
	 * encode; the cast is safe because the total is at most MAX_BYTES.
	 */
	public static int measureDocumentSize(Charset charset, byte[] bom, String source) throws IOException {
		if (source.length() > MAX_BYTES) {
			throw new SizeLimitException();
		}
		checkControlCharacters(source);
		long encodedSourceLength = encodedLength(charset, source, 0, source.length());
		long total = (long) bom.length + encodedSourceLength;
		if (total > MAX_BYTES) {
			throw new SizeLimitException();
		}
		return (int) total;
	}

	/**
	 * Compares the lowercased canonical name, so aliases resolve through Charset.forName first:
	 * windows-1250 to 1258, ISO-8859 parts 1 to 16, and a fixed list of CJK and Cyrillic charsets.
	 */
	public static boolean isSupportedCharset(Charset charset) {
		String name = charset.name().toLowerCase(Locale.ROOT);
		return name.equals("utf-8")
				|| name.equals("utf-16le")
				|| name.equals("utf-16be")
				|| name.matches("windows-125[0-8]")
				|| name.matches("iso-8859-(?:[1-9]|1[0-6])")
				|| name.equals("us-ascii")
				|| name.equals("euc-kr")
				|| name.equals("x-windows-949")
				|| name.equals("shift_jis")
				|| name.equals("windows-31j")
				|| name.equals("euc-jp")
				|| name.equals("gb18030")
				|| name.equals("gbk")
				|| name.equals("big5")
				|| name.equals("koi8-r")
				|| name.equals("koi8-u");
	}

	/**
	 * Collects every charset declaration from the first 64 KiB and returns the one they agree on,
	 * or null if there is none. Each must be supported, equal requested when one is given, and
	 * equal the others: requested windows-1252 with meta charset iso-8859-1 throws.
	 */
	public static Charset detectCharset(String source, Charset requested) throws EncodingException {
		String prolog = source.substring(0, Math.min(source.length(), 64 * 1024));
		List<String> names = new ArrayList<>();
		// Only an XML declaration at the very start counts, and only text up to its closing ?>.
		if (prolog.startsWith("<?xml")) {
			int end = prolog.indexOf("?>");
			if (end >= 0) {
				Matcher matcher = ENCODING_DECLARATION_PATTERN.matcher(prolog.substring(0, end));
				if (matcher.find()) {
					names.add(matcher.group(2));
				}
			}
		}
		// Both meta charset and http-equiv content-type declarations are collected.
		for (Object item : ElementSelector.selectByTag(HtmlParser.parse(prolog).root(), "meta")) {
			HtmlNode meta = (HtmlElement) item;
			if (meta.hasAttribute("charset")) {
				names.add(meta.attribute("charset").trim());
				continue;
			}
			if ("content-type".equalsIgnoreCase(meta.attribute("http-equiv"))) {
				Matcher matcher = CHARSET_PARAMETER_PATTERN.matcher(meta.attribute("content"));
				if (matcher.find()) {
					names.add(matcher.group(1));
				}
			}
		}
		Charset declared = null;
		for (String name : names) {
			Charset candidate;
			try {
				// UTF-16 without a byte order is accepted only when the requested charset is
				// UTF-16LE or UTF-16BE, and it then means that variant.
				if ("UTF-16".equalsIgnoreCase(name)) {
					if (requested == null || !(StandardCharsets.UTF_16LE.equals(requested)
							|| StandardCharsets.UTF_16BE.equals(requested))) {
						throw new EncodingException();
					}
					candidate = requested;
				} else {
					candidate = Charset.forName(name);
				}
			} catch (IllegalArgumentException e) {
				throw new EncodingException();
			}
			if (!isSupportedCharset(candidate) || requested != null && !requested.equals(candidate)
					|| declared != null && !declared.equals(candidate)) {
				throw new EncodingException();
			}
			declared = candidate;
		}
		return declared;
	}

	/**
	 * Rejects C0 control characters other than tab, CR and LF, and DEL: NUL or form feed (0x0C)
	 * throws.
	 */
	public static void checkControlCharacters(String source) throws EncodingException {
		for (int i = 0; i < source.length(); i++) {
			char value = source.charAt(i);
			if ((value < 0x20 && value != '\t' && value != '\r' && value != '\n')
					|| value == 0x7F) {
				throw new EncodingException();
			}
		}
	}

	/**
	 * The file must still be a regular non-link file with the same length and SHA-256 as when base
	 * was loaded; a file that has grown past the limit also counts as a conflict.
	 */
	public static void verifyUnchanged(File file, LoadedDocument base) throws IOException {
		try {
			if (!Files.isRegularFile(file.toPath(), LinkOption.NOFOLLOW_LINKS)) {
				throw new ConflictException();
			}
			byte[] current;
			try {
				current = readFileBytes(file, MAX_BYTES);
			} catch (SizeLimitException e) {
				throw new ConflictException();
			}
			// The length is compared first as a cheap test; MessageDigest.isEqual then compares
			// the digests.
			if (current == null || current.length != base.byteCount
					|| !MessageDigest.isEqual(computeSha256(current), base.digest)) {
				throw new ConflictException();
			}
		} catch (SecurityException e) {
			Logger2.report("HTML document could not be checked");
		}
	}

	public static byte[] computeSha256(byte[] bytes) {
		try {
			return MessageDigest.getInstance("SHA-256").digest(bytes);
		} catch (NoSuchAlgorithmException e) {
			ErrorReporter2.report("Required document digest is unavailable");
			return null;
		}
	}

	/**
	 * The length guard makes sure copyOf never pads with zeros, which could otherwise match a
	 * prefix that ends in zero bytes.
	 */
	public static boolean startsWithBytes(byte[] value, byte[] prefix) {
		return value.length >= prefix.length
				&& Arrays.equals(Arrays.copyOf(value, prefix.length), prefix);
	}
}
