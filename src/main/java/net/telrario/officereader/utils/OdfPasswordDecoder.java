/*
 * Turns a password-protected OpenDocument package into an unencrypted ZIP written to a separate,
 * empty file. decrypt lists and checks every entry. It then reads the mimetype and the manifest.
 * parseManifest turns each manifest encryption-data block into per-path parameters and removes
 * that block from the manifest it writes. Entries are then copied in their original order:
 * mimetype first and stored, then the rewritten manifest, with each encrypted member handed to
 * decryptEntry. Each member's key comes from deriveKey and pbkdf2, and the first kilobyte of
 * decrypted data is checked against the manifest checksum before inflation. Entry-count, size and
 * compression-ratio limits apply throughout, the thread's interrupt flag is polled for
 * cancellation, and key and buffer arrays are zeroed after use.
 */
package net.telrario.officereader.utils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.SequenceInputStream;
import java.io.StringReader;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.zip.CRC32;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.Mac;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.xml.sax.InputSource;

import net.telrario.office.fc.dom4j.Document;
import net.telrario.office.fc.dom4j.DocumentException;
import net.telrario.office.fc.dom4j.Element;
import net.telrario.office.fc.dom4j.Namespace;
import net.telrario.office.fc.dom4j.QName;
import net.telrario.office.fc.dom4j.io.SAXReader;
import net.telrario.office.fc.openxml4j.util.ZipReadPolicy;
import net.telrario.office.util.DocumentReadLimitException;

import unnamed.ManifestRewrite;
import unnamed.ProgressTracker;
import unnamed.TypeSwitch;

/**
 * Every member is static, and the only field is a constant, so calls share no mutable state.
 */
public final class OdfPasswordDecoder {
    /**
     * Used by getManifestAttribute to build namespaced attribute names; isManifestElement compares
     * against the same URI as a literal.
     */
    public static final Namespace manifestNamespace = new Namespace("manifest", "urn:oasis:names:tc:opendocument:xmlns:manifest:1.0");

    /**
     * The three exception types let callers tell a bad password, an unsupported profile and a
     * broken package apart; decrypt rethrows them unchanged.
     */
    public static final class WrongPasswordException extends IOException {
        public WrongPasswordException() { super("ODF password verification failed"); }
    }

    public static final class UnsupportedEncryptionException extends IOException {
        public UnsupportedEncryptionException() { super("ODF encryption profile is unsupported"); }
    }

    public static final class MalformedPackageException extends IOException {
        public MalformedPackageException() { super("ODF encrypted package is malformed"); }
    }

    /**
     * Precondition: output must already exist as an empty file that is not the input file.
     * Otherwise the method throws MalformedPackageException without writing or deleting anything.
     */
    public static void decrypt(final File input, final char[] password, final File output) throws IOException {
        if (input == null || password == null || output == null) throw new MalformedPackageException();
        // Only a failure after the checks below removes the output file
        boolean deleteOnFailure = false;
        try {
            // Canonical paths are compared so that two different spellings of one file cannot make
            // the method read and write the same package.
            if (!input.getCanonicalFile().equals(output.getCanonicalFile()) && output.isFile() && output.length() == 0L) {
                deleteOnFailure = true;
                checkCancelled();
                try (ZipFile zip = new ZipFile(input)) {
                    final ArrayList<ZipEntry> entries = new ArrayList<>();
                    final HashSet<String> names = new HashSet<>();
                    for (final Enumeration<? extends ZipEntry> enumeration = zip.entries(); enumeration.hasMoreElements();) {
                        final ZipEntry entry = enumeration.nextElement();
                        // The limit is checked before adding, so the 20001st entry fails and
                        // reports 20001 against a limit of 20000.
                        if (entries.size() >= 20000) {
                            throw new DocumentReadLimitException(DocumentReadLimitException.Kind.ZIP_ENTRY_COUNT, entries.size() + 1L, 20000L);
                        }
                        // Duplicate names are rejected because the later getEntry and manifest
                        // lookups by name would be ambiguous.
                        if (!names.add(entry.getName())) throw new MalformedPackageException();
                        ZipReadPolicy.checkEntry(entry);
                        entries.add(entry);
                    }
                    final ZipEntry manifestEntry = zip.getEntry("META-INF/manifest.xml");
                    final ZipEntry mimetypeEntry = zip.getEntry("mimetype");
                    if (manifestEntry == null || mimetypeEntry == null) throw new MalformedPackageException();
                    // Both mimetype and manifest are read and validated before any data is
                    // written, so an unsupported document type or encryption profile fails early.
                    final byte[] mimetypeBytes = readMimeType(zip, mimetypeEntry);
                    final ManifestRewrite parsed = parseManifest(zip, manifestEntry, names);
                    // This is the path-to-parameters map built by parseManifest; a path missing
                    // from it is copied as plain data.
                    @SuppressWarnings("unchecked") final HashMap<String, FileEncryptionInfo> encrypted =
                            (HashMap<String, FileEncryptionInfo>) parsed.entries;
                    // A package with no encrypted member is refused rather than copied unchanged.
                    if (encrypted.isEmpty()) throw new UnsupportedEncryptionException();
                    final ProgressTracker progress = new ProgressTracker();
                    try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(output))) {
                        // The mimetype goes first and stored, as the OpenDocument package format
                        // requires.
                        writeEntry(out, "mimetype", mimetypeBytes, true, progress);
                        for (final ZipEntry entry : entries) {
                            checkCancelled();
                            final String name = entry.getName();
                            // Skipped here because it was already written first.
                            if ("mimetype".equals(name)) continue;
                            if ("META-INF/manifest.xml".equals(name)) {
                                // The manifest is replaced by the rewritten bytes, which no longer
                                // contain encryption-data elements.
                                writeEntry(out, name, (byte[]) parsed.manifestBytes, false, progress);
                            } else if (entry.isDirectory()) {
                                out.putNextEntry(new ZipEntry(name));
                                out.closeEntry();
                            } else {
                                // A fresh ZipEntry is used so that the output stream picks its own
                                // method, size and CRC for the new, decrypted content.
                                out.putNextEntry(new ZipEntry(name));
                                final FileEncryptionInfo info = encrypted.get(name);
                                try (InputStream raw = ZipReadPolicy.bounded(zip.getInputStream(entry), entry)) {
                                    // zip.getInputStream already inflates a deflated entry, so
                                    // plain members are copied as uncompressed bytes and
                                    // recompressed by the output stream.
                                    if (info == null) {
                                        final byte[] buffer = new byte[8192];
                                        try {
                                            long total = 0;
                                            for (int read; (read = raw.read(buffer)) >= 0; ) {
                                                checkCancelled();
                                                // A zero-length read adds nothing; the loop simply
                                                // reads again.
                                                if (read == 0) continue;
                                                total += read;
                                                progress.update(read, total);
                                                out.write(buffer, 0, read);
                                            }
                                        } finally {
                                            Arrays.fill(buffer, (byte) 0);
                                        }
                                    } else {
                                        decryptEntry(raw, entry, info, password, out, progress);
                                    }
                                }
                                out.closeEntry();
                            }
                        }
                    }
                }
                // Reached only after all streams have closed without error, so the output is kept.
                deleteOnFailure = false;
                return;
            }
        } catch (final DocumentReadLimitException | WrongPasswordException | UnsupportedEncryptionException
                       | MalformedPackageException | InterruptedIOException ex) {
            // Limit, password, profile, malformed and interruption errors pass through with their
            // own type.
            throw ex;
        } catch (final IOException | RuntimeException ex) {
            // Any other I/O or runtime failure while reading the package is reported uniformly as
            // malformed.
            throw new MalformedPackageException();
        } finally {
            if (deleteOnFailure) output.delete();
        }
        // Reached only when the output precondition fails; nothing has been written.
        throw new MalformedPackageException();
    }

    /**
     * Encrypted members must be stored, not deflated, in the ZIP because their raw bytes are
     * ciphertext of deflated data. AES-CBC also needs a non-zero multiple of 16 bytes: for
     * example, a 48-byte entry passes and a 50-byte entry is rejected. The key is derived, the
     * cipher is chosen, and up to 1024 decrypted bytes are buffered and hashed. Only when the hash
     * matches the manifest checksum are those bytes put back in front of the rest and inflated.
     * Missing algorithms or key problems surface as UnsupportedEncryptionException.
     */
    public static void decryptEntry(final InputStream stream, final ZipEntry entry, final FileEncryptionInfo info,
                                    final char[] password, final ZipOutputStream out, final ProgressTracker progress) throws IOException {
        if (entry.getMethod() != ZipEntry.STORED || entry.getSize() < 0
                || (info.aes && (entry.getSize() == 0 || entry.getSize() % 16 != 0))) {
            throw new MalformedPackageException();
        }
        // info.size is the plaintext size from the manifest; comparing it to the stored ciphertext
        // size catches an extreme ratio before any work is done.
        checkCompressionRatio(info.size, entry.getSize());
        final byte[] plaintext = new byte[1024];
        final byte[] check = new byte[1024];
        byte[] key = null;
        try {
            key = deriveKey(password, info);
            String transformation = "AES/CBC/NoPadding";
            InputStream ciphertext = stream;
            if (!info.aes) {
                // Blowfish packages exist in two CFB variants; the first kilobyte tells which one was used
                int read = 0;
                for (int r; read < check.length && (r = stream.read(check, read, check.length - read)) >= 0; ) {
                    checkCancelled();
                    if (r > 0) read += r;
                }
                transformation = detectBlowfishCipher(check, read, key, info);
                // The bytes consumed for detection are chained back in front of the remaining
                // stream, so the real cipher sees the ciphertext from its start.
                ciphertext = new SequenceInputStream(new ByteArrayInputStream(check, 0, read), stream);
            }
            final Cipher cipher = Cipher.getInstance(transformation);
            cipher.init(Cipher.DECRYPT_MODE,
                    new SecretKeySpec(key, info.aes ? "AES" : "Blowfish"),
                    new IvParameterSpec(info.iv));
            // Only AES output is wrapped in the extra stream layer; the Blowfish CFB modes return
            // exactly as many bytes as they read.
            try (InputStream plain = info.aes ? new DecryptingInputStream(new CipherInputStream(ciphertext, cipher))
                    : new CipherInputStream(ciphertext, cipher)) {
                int length = 0;
                for (int read; length < plaintext.length && (read = plain.read(plaintext, length, plaintext.length - length)) >= 0; ) {
                    checkCancelled();
                    if (read > 0) length += read;
                }
                final MessageDigest digest = MessageDigest.getInstance(info.checksumAlgorithm);
                digest.update(plaintext, 0, length);
                // The checksum covers only the first 1024 decrypted bytes, or fewer for a short
                // member. A mismatch here is treated as a wrong password.
                if (!MessageDigest.isEqual(info.checksum, digest.digest())) throw new WrongPasswordException();
                // Reuses the bytes already read for the checksum, so the inflater receives the
                // complete decrypted stream.
                try (SequenceInputStream final_stream = new SequenceInputStream(new ByteArrayInputStream(plaintext, 0, length), plain)) {
                    inflateToStream(final_stream, info, out, progress);
                }
            }
        } catch (final GeneralSecurityException ex) {
            throw new UnsupportedEncryptionException();
        } finally {
            // Key and buffers are cleared on every exit path, including failures.
            if (key != null) Arrays.fill(key, (byte) 0);
            Arrays.fill(plaintext, (byte) 0);
            Arrays.fill(check, (byte) 0);
        }
    }

    /**
     * Encodes the password as UTF-8 and hashes it with the manifest's start-key digest, SHA-1 or
     * SHA-256. That hash is the PBKDF2 password, used with the entry's salt, iteration count and
     * key length. All intermediate byte copies are zeroed in finally, even when a digest is
     * unavailable.
     */
    public static byte[] deriveKey(final char[] password, final FileEncryptionInfo info) throws GeneralSecurityException {
        ByteBuffer encodedPassword = null;
        byte[] passwordBytes = null;
        byte[] passwordHash = null;
        try {
            encodedPassword = StandardCharsets.UTF_8.encode(CharBuffer.wrap(password));
            passwordBytes = new byte[encodedPassword.remaining()];
            encodedPassword.get(passwordBytes);
            passwordHash = MessageDigest.getInstance(info.startKeyAlgorithm).digest(passwordBytes);
            return pbkdf2(passwordHash, info.salt, info.iterationCount, info.keyLength);
        } finally {
            if (passwordBytes != null) Arrays.fill(passwordBytes, (byte) 0);
            if (passwordHash != null) Arrays.fill(passwordHash, (byte) 0);
            // Only a heap-backed buffer exposes its array for clearing; the bytes copied into
            // passwordBytes are cleared separately.
            if (encodedPassword != null && encodedPassword.hasArray()) {
                Arrays.fill(encodedPassword.array(), (byte) 0);
            }
        }
    }

    /**
     * Inflates raw deflate data, with no zlib header, into the output entry while tracking bytes
     * in and out. It fails when input ends too early, when the inflater stalls, when bytes trail
     * after the end of the deflate stream, or when the output length differs from the manifest
     * size. For example, a manifest size of 5000 and an inflated length of 4999 throws
     * MalformedPackageException.
     */
    public static void inflateToStream(final SequenceInputStream stream, final FileEncryptionInfo info,
                                       final ZipOutputStream out, final ProgressTracker progress) throws IOException {
        final Inflater inflater = new Inflater(true);
        final byte[] input = new byte[8192];
        final byte[] output = new byte[8192];
        try {
            long produced = 0;
            long consumed = 0;
            while (!inflater.finished()) {
                checkCancelled();
                if (inflater.needsInput()) {
                    final int read = stream.read(input);
                    if (read < 0) throw new MalformedPackageException();
                    // A zero-byte read supplies no input, so the loop tries again before calling
                    // inflate.
                    if (read == 0) continue;
                    consumed += read;
                    inflater.setInput(input, 0, read);
                }
                final int inflated = inflater.inflate(output);
                if (inflated > 0) {
                    produced += inflated;
                    progress.update(inflated, produced);
                    out.write(output, 0, inflated);
                    continue;
                }
                // No output, no finish and no request for input means the inflater cannot
                // progress; treating that as corrupt keeps the loop from spinning.
                if (inflater.needsDictionary() || (!inflater.finished() && !inflater.needsInput())) {
                    throw new MalformedPackageException();
                }
            }
            // getRemaining catches unused bytes inside the inflater, and the extra read catches
            // bytes still in the stream after the deflate end.
            if (inflater.getRemaining() != 0 || stream.read() >= 0 || produced != info.size) {
                throw new MalformedPackageException();
            }
            // The ratio is checked again against the bytes actually consumed, not only the stored
            // entry size.
            checkCompressionRatio(produced, consumed);
        } catch (final DataFormatException ex) {
            throw new MalformedPackageException();
        } finally {
            inflater.end();
            Arrays.fill(input, (byte) 0);
            Arrays.fill(output, (byte) 0);
        }
    }

    /**
     * isInterrupted leaves the flag set, so later checks and the caller still see the
     * interruption.
     */
    public static void checkCancelled() {
        if (Thread.currentThread().isInterrupted()) {
            TypeSwitch.throwInterrupted("ODF decryption cancelled");
        }
    }

    /**
     * Matches the local name and the manifest namespace URI; null elements never match.
     */
    public static boolean isManifestElement(final String name, final Element element) {
        return element != null && name.equals(element.getName())
                && "urn:oasis:names:tc:opendocument:xmlns:manifest:1.0".equals(element.getNamespaceURI());
    }

    /**
     * Allows at most one matching child. When required is true, it demands exactly one; otherwise
     * it returns null if none is present.
     */
    public static Element findSingleChild(final Element parent, final String name, final boolean required) throws IOException {
        Element result = null;
        for (final Element child : parent.elements()) {
            if (isManifestElement(name, child)) {
                if (result != null) throw new MalformedPackageException();
                result = child;
            }
        }
        if (required && result == null) throw new MalformedPackageException();
        return result;
    }

    /**
     * Reads the manifest through the bounded zip stream and maps each encrypted file-entry's
     * full-path to its validated parameters. It then removes that entry's encryption-data element
     * and serializes the document as UTF-8. A read-limit error found inside a parse failure is
     * rethrown as itself; other parse errors become malformed-package errors.
     */
    public static ManifestRewrite parseManifest(final ZipFile zip, final ZipEntry manifestEntry,
                                                 final HashSet<String> entryNames) throws IOException {
        final Document document;
        try (InputStream stream = ZipReadPolicy.bounded(zip.getInputStream(manifestEntry), manifestEntry)) {
            final SAXReader reader = new SAXReader();
            // The manifest never needs external entities; resolve them to nothing
            reader.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
            document = reader.read(stream);
        } catch (final DocumentException ex) {
            final DocumentReadLimitException limit = DocumentReadLimitException.find(ex);
            if (limit != null) throw limit;
            throw new MalformedPackageException();
        }
        final Element root = document.getRootElement();
        if (!isManifestElement("manifest", root)) throw new MalformedPackageException();
        final HashMap<String, FileEncryptionInfo> result = new HashMap<>();
        final HashSet<String> seen = new HashSet<>();
        for (final Element fileEntry : root.elements()) {
            checkCancelled();
            if (!isManifestElement("file-entry", fileEntry)) continue;
            final String path = getManifestAttribute(fileEntry, "full-path");
            // Every file-entry needs a full-path, and each path may appear only once.
            if (path == null || !seen.add(path)) throw new MalformedPackageException();
            Element encryption = null;
            for (final Element child : fileEntry.elements()) {
                if (isManifestElement("encryption-data", child)) {
                    if (encryption != null) throw new MalformedPackageException();
                    encryption = child;
                }
            }
            if (encryption == null) continue;
            // Whole-package encryption is refused as unsupported, unlike per-file encryption.
            if ("encrypted-package".equals(path)) throw new UnsupportedEncryptionException();
            // An encrypted path must name an existing entry by a plain relative path. It must not
            // contain a backslash or a "../" segment, and must not be the mimetype or anything
            // under META-INF.
            if (path.isEmpty() || path.startsWith("/") || path.endsWith("/") || path.contains("\\") || path.contains("../")
                    || !entryNames.contains(path) || "mimetype".equals(path) || path.startsWith("META-INF/")) {
                throw new MalformedPackageException();
            }
            // The size attribute is required; parseNonNegativeLong rejects a missing value.
            final long encryptedSize = parseNonNegativeLong(getManifestAttribute(fileEntry, "size"));
            final FileEncryptionInfo info = new FileEncryptionInfo();
            info.size = encryptedSize;
            ZipReadPolicy.checkEntrySize(encryptedSize);
            final Element algorithm = findSingleChild(encryption, "algorithm", true);
            final Element derivation = findSingleChild(encryption, "key-derivation", true);
            final Element startKey = findSingleChild(encryption, "start-key-generation", false);
            // Any nested element under algorithm, key-derivation or start-key-generation is
            // treated as an unsupported profile rather than ignored.
            if (!algorithm.elements().isEmpty() || !derivation.elements().isEmpty()
                    || (startKey != null && !startKey.elements().isEmpty())) {
                throw new UnsupportedEncryptionException();
            }
            final String algorithmName = getManifestAttribute(algorithm, "algorithm-name");
            if ("http://www.w3.org/2001/04/xmlenc#aes256-cbc".equals(algorithmName)) {
                info.aes = true;
                info.keyLength = 32;
            } else if ("http://www.w3.org/2001/04/xmlenc#aes192-cbc".equals(algorithmName)) {
                info.aes = true;
                info.keyLength = 24;
            } else if ("http://www.w3.org/2001/04/xmlenc#aes128-cbc".equals(algorithmName)) {
                info.aes = true;
                info.keyLength = 16;
            } else if ("Blowfish CFB".equals(algorithmName)
                    || "urn:oasis:names:tc:opendocument:xmlns:manifest:1.0#blowfish".equals(algorithmName)) {
                info.keyLength = 16;
            } else {
                throw new UnsupportedEncryptionException();
            }
            final String kdf = getManifestAttribute(derivation, "key-derivation-name");
            if (!"PBKDF2".equals(kdf) && !"urn:oasis:names:tc:opendocument:xmlns:manifest:1.0#pbkdf2".equals(kdf)) {
                throw new UnsupportedEncryptionException();
            }
            final long iterations = parseNonNegativeLong(getManifestAttribute(derivation, "iteration-count"));
            if (iterations == 0) throw new MalformedPackageException();
            // Zero iterations is malformed; counts above one million are refused, which also keeps
            // the int cast exact.
            if (iterations > 1_000_000L) throw new UnsupportedEncryptionException();
            info.iterationCount = (int) iterations;
            final String derivedKeySizeText = getManifestAttribute(derivation, "key-size");
            // A missing key-size defaults to 16. AES-192 and AES-256 therefore need an explicit
            // key-size of 24 or 32 to pass the equality check.
            final long derivedKeySize = derivedKeySizeText == null ? 16 : parseNonNegativeLong(derivedKeySizeText);
            if (derivedKeySize != info.keyLength) throw new UnsupportedEncryptionException();
            // The limit given to the decoder equals the block size the cipher expects: 16 for AES
            // and 8 for Blowfish. The next line rejects shorter results.
            info.iv = decodeBase64Bounded(info.aes ? 16 : 8, getManifestAttribute(algorithm, "initialisation-vector"));
            if (info.iv.length != (info.aes ? 16 : 8)) throw new MalformedPackageException();
            // Salts of 1 to 64 decoded bytes are accepted.
            info.salt = decodeBase64Bounded(64, getManifestAttribute(derivation, "salt"));
            if (info.salt.length == 0) throw new MalformedPackageException();
            final String startKeyName = startKey == null ? null : getManifestAttribute(startKey, "start-key-generation-name");
            String startDigest = "SHA-256";
            // A missing start-key element or missing name means SHA-1.
            if (startKeyName == null || "SHA1".equals(startKeyName)
                    || "http://www.w3.org/2000/09/xmldsig#sha1".equals(startKeyName)) {
                info.startKeyAlgorithm = "SHA-1";
                startDigest = "SHA-1";
            } else if ("http://www.w3.org/2000/09/xmldsig#sha256".equals(startKeyName)) {
                info.startKeyAlgorithm = "SHA-256";
                startDigest = "SHA-256";
            } else {
                throw new UnsupportedEncryptionException();
            }
            // getManifestAttribute returns null for a missing startKey, so the size defaults to
            // 20. That default fits SHA-1 but makes SHA-256 require an explicit key-size of 32.
            final String startKeySizeText = getManifestAttribute(startKey, "key-size");
            final long startKeySize = startKeySizeText == null ? 20 : parseNonNegativeLong(startKeySizeText);
            if (startKeySize != ("SHA-1".equals(startDigest) ? 20 : 32)) {
                throw new UnsupportedEncryptionException();
            }
            final String checksumType = getManifestAttribute(encryption, "checksum-type");
            String checksumDigest = "SHA-256";
            // Both checksum types hash only the first 1024 bytes; they differ in digest, SHA-1 or
            // SHA-256.
            if ("SHA1/1K".equals(checksumType) || "urn:oasis:names:tc:opendocument:xmlns:manifest:1.0#sha1-1k".equals(checksumType)) {
                info.checksumAlgorithm = "SHA-1";
                checksumDigest = "SHA-1";
            } else if ("urn:oasis:names:tc:opendocument:xmlns:manifest:1.0#sha256-1k".equals(checksumType)) {
                info.checksumAlgorithm = "SHA-256";
            } else {
                throw new UnsupportedEncryptionException();
            }
            final int checksumLength = "SHA-1".equals(checksumDigest) ? 20 : 32;
            // The decoded checksum must match the digest length exactly: 20 bytes for SHA-1 or 32
            // for SHA-256.
            info.checksum = decodeBase64Bounded(checksumLength, getManifestAttribute(encryption, "checksum"));
            if (info.checksum.length != checksumLength) throw new MalformedPackageException();
            result.put(path, info);
            // The written package is no longer encrypted, so its manifest must not claim it is
            fileEntry.remove(encryption);
        }
        document.setXMLEncoding("UTF-8");
        return new ManifestRewrite(
                result, document.asXML().getBytes(StandardCharsets.UTF_8), (byte) 0x0B);
    }

    /**
     * Reads the mimetype entry into a 128-byte buffer, so at most 127 bytes are accepted; a full
     * buffer or any further byte is malformed. Only the three listed types are accepted, and any
     * other type is reported as unsupported. Returns an exact-length copy of the bytes read.
     */
    public static byte[] readMimeType(final ZipFile zip, final ZipEntry entry) throws IOException {
        try (InputStream stream = ZipReadPolicy.bounded(zip.getInputStream(entry), entry)) {
            final byte[] data = new byte[128];
            int length = 0;
            for (int read; length < data.length && (read = stream.read(data, length, data.length - length)) >= 0; ) {
                checkCancelled();
                if (read > 0) length += read;
            }
            if (length == data.length || stream.read() >= 0) throw new MalformedPackageException();
            final String value = new String(data, 0, length, StandardCharsets.US_ASCII);
            if (!"application/vnd.oasis.opendocument.text".equals(value)
                    && !"application/vnd.oasis.opendocument.text-template".equals(value)
                    && !"application/vnd.oasis.opendocument.presentation".equals(value)) {
                throw new UnsupportedEncryptionException();
            }
            return Arrays.copyOf(data, length);
        }
    }

    /**
     * Tries CFB with an 8-bit segment first, then a 64-bit segment. Each is used to decrypt the
     * buffered ciphertext and hash it with the checksum digest, and the transformation whose
     * digest matches is returned. Only a missing cipher or padding is skipped; other security
     * errors propagate to the caller.
     */
    public static String detectBlowfishCipher(final byte[] ciphertext, final int length, final byte[] key,
                                              final FileEncryptionInfo info) throws IOException, GeneralSecurityException {
        final String errorPredictingCipher = "Blowfish/CFB8/NoPadding";
        final String positionDependentCipher = "Blowfish/CFB64/NoPadding";
        boolean cipherAvailable = false;
        for (final String transformation : new String[]{errorPredictingCipher, positionDependentCipher}) {
            checkCancelled();
            byte[] candidate = null;
            try {
                final Cipher cipher = Cipher.getInstance(transformation);
                cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "Blowfish"),
                        new IvParameterSpec(info.iv));
                // Set only after init succeeds, so a runtime that lacks both modes gives an
                // unsupported-profile error instead of a wrong-password error.
                cipherAvailable = true;
                candidate = cipher.doFinal(ciphertext, 0, length);
                if (MessageDigest.isEqual(info.checksum, MessageDigest.getInstance(info.checksumAlgorithm).digest(candidate))) {
                    return transformation;
                }
            } catch (final NoSuchPaddingException | NoSuchAlgorithmException ignored) {
            } finally {
                if (candidate != null) Arrays.fill(candidate, (byte) 0);
            }
        }
        if (!cipherAvailable) throw new UnsupportedEncryptionException();
        // At least one cipher ran but neither checksum matched.
        throw new WrongPasswordException();
    }

    /**
     * For a stored entry, ZipOutputStream needs the size, compressed size and CRC before
     * putNextEntry; other entries get the default method.
     */
    public static void writeEntry(final ZipOutputStream out, final String name, final byte[] data, final boolean mimetype,
                                  final ProgressTracker progress) throws IOException {
        // Progress is reported in one step, with the whole length as both the increment and the
        // running total.
        progress.update(data.length, data.length);
        final ZipEntry entry = new ZipEntry(name);
        if (mimetype) {
            final CRC32 crc = new CRC32();
            crc.update(data);
            entry.setMethod(ZipEntry.STORED);
            entry.setSize(data.length);
            entry.setCompressedSize(data.length);
            entry.setCrc(crc.getValue());
        }
        out.putNextEntry(entry);
        out.write(data);
        out.closeEntry();
    }

    /**
     * Looks the attribute up in the manifest namespace; unprefixed attributes are not found.
     */
    public static String getManifestAttribute(final Element element, final String name) {
        return element == null ? null : element.attributeValue(new QName(name, manifestNamespace));
    }

    /**
     * Accepts only ASCII digits, with no sign and no whitespace, up to 19 characters. A 19-digit
     * value above Long.MAX_VALUE, such as 9999999999999999999, overflows and is reported as
     * malformed.
     */
    public static long parseNonNegativeLong(final String value) throws MalformedPackageException {
        if (value == null || value.isEmpty() || value.length() > 19) throw new MalformedPackageException();
        for (int i = 0; i < value.length(); i++) {
            if (value.charAt(i) < '0' || value.charAt(i) > '9') throw new MalformedPackageException();
        }
        try {
            return Long.parseLong(value);
        } catch (final NumberFormatException ex) {
            throw new MalformedPackageException();
        }
    }

    /**
     * Applies the per-entry size check first, then rejects entries larger than 1 MiB whose ratio
     * exceeds 1000. A compressed size of 0 counts as 1. The reported ratio is rounded up: 2000001
     * bytes from 2000 gives 1000 remainder 1, reported as 1001.
     */
    public static void checkCompressionRatio(final long uncompressedSize, final long compressedSize)
            throws IOException {
        ZipReadPolicy.checkEntrySize(uncompressedSize);
        if (uncompressedSize > 1048576L
                && (double) uncompressedSize / Math.max(1, compressedSize) > 1000.0) {
            final long safeCompressed = Math.max(1, compressedSize);
            throw new DocumentReadLimitException(
                    DocumentReadLimitException.Kind.ZIP_COMPRESSION_RATIO,
                    (uncompressedSize / safeCompressed)
                            + (uncompressedSize % safeCompressed == 0 ? 0 : 1),
                    1000L);
        }
    }

    public static byte[] decodeBase64Bounded(final int maximumBytes, final String value) throws IOException {
        // The raw text may be up to four characters per allowed byte plus 64 for whitespace. For a
        // maximum of 16, that is 128 characters, checked before stripping.
        if (value == null || value.length() > (maximumBytes << 2) + 64) {
            throw new MalformedPackageException();
        }
        final String compact = value.replace(" ", "")
                .replace("\t", "")
                .replace("\r", "")
                .replace("\n", "");
        try {
            // The basic decoder rejects any character outside the standard alphabet, including
            // characters left after stripping; the error becomes a malformed-package exception.
            final byte[] decoded = Base64.getDecoder().decode(compact);
            // The result may be shorter than the maximum; callers check exact lengths themselves.
            if (decoded.length > maximumBytes) throw new MalformedPackageException();
            return decoded;
        } catch (final IllegalArgumentException ex) {
            throw new MalformedPackageException();
        }
    }

    /**
     * PBKDF2 with HMAC-SHA1, producing 20 bytes per block. U1 is the MAC of the salt plus the
     * block number, each next U is the MAC of the previous one, and T is their XOR over all
     * iterations. For a 32-byte key, block 1 supplies 20 bytes and block 2 the remaining 12.
     */
    public static byte[] pbkdf2(final byte[] password, final byte[] salt,
                                final int iterations, final int derivedKeyLength) throws GeneralSecurityException {
        final Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(password, "HmacSHA1"));
        final byte[] derivedKey = new byte[derivedKeyLength];
        // Salt followed by the big-endian block number
        final byte[] block = Arrays.copyOf(salt, salt.length + 4);
        byte[] u = null;
        byte[] t = null;
        try {
            for (int produced = 0, blockNumber = 1; produced < derivedKey.length; blockNumber++) {
                block[salt.length] = (byte) (blockNumber >>> 24);
                block[salt.length + 1] = (byte) (blockNumber >>> 16);
                block[salt.length + 2] = (byte) (blockNumber >>> 8);
                block[salt.length + 3] = (byte) blockNumber;
                u = mac.doFinal(block);
                t = u.clone();
                for (int iteration = 1; iteration < iterations; iteration++) {
                    // Polling only every 1024 iterations keeps the interrupt check off the hot
                    // path while long derivations stay cancellable.
                    if ((iteration & 1023) == 0) checkCancelled();
                    final byte[] next = mac.doFinal(u);
                    // Each superseded U is cleared before the reference is replaced.
                    Arrays.fill(u, (byte) 0);
                    u = next;
                    for (int j = 0; j < u.length; j++) {
                        t[j] ^= u[j];
                    }
                }
                final int copy = Math.min(t.length, derivedKey.length - produced);
                System.arraycopy(t, 0, derivedKey, produced, copy);
                produced += copy;
                Arrays.fill(u, (byte) 0);
                Arrays.fill(t, (byte) 0);
            }
            return derivedKey;
        } catch (final RuntimeException ex) {
            // Only runtime failures, such as cancellation, can occur after allocation, so the
            // partly filled key is cleared before rethrowing.
            Arrays.fill(derivedKey, (byte) 0);
            throw ex;
        } finally {
            Arrays.fill(block, (byte) 0);
            if (u != null) Arrays.fill(u, (byte) 0);
            if (t != null) Arrays.fill(t, (byte) 0);
        }
    }

}
