/*
 * A multi-purpose implementation of many callback, factory and provider interfaces, where the byte
 * field kind picks the behaviour of get, findTarget and createModelLoader for each shared
 * instance. The static convertDocument opens a password-protected legacy or encrypted Office file
 * with Apache POI and hands it to TempFileWriter, reporting the outcome through DocumentResult's
 * code and path. Every WebView boundary accessor throws UnsupportedOperationException. The
 * prefetch callbacks only log, and the host resolver, component wrapper and byte-array passthrough
 * are stateless. The int constructor fills a local table with montgomeryPower results for bit
 * lengths taken from n - 2.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.webkit.WebView;

import com.google.firebase.components.ComponentRegistrar;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

import org.apache.poi.EncryptedDocumentException;
import org.apache.poi.hslf.usermodel.HSLFSlideShowImpl;
import org.apache.poi.hssf.record.crypto.Biff8EncryptionKey;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hwpf.HWPFDocument;
import org.apache.poi.poifs.crypt.Decryptor;
import org.apache.poi.poifs.crypt.EncryptionInfo;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.chromium.support_lib_boundary.PrefetchOperationCallbackBoundaryInterface;
import org.chromium.support_lib_boundary.ProfileStoreBoundaryInterface;
import org.chromium.support_lib_boundary.StaticsBoundaryInterface;
import org.chromium.support_lib_boundary.WebViewProviderBoundaryInterface;
import org.chromium.support_lib_boundary.WebkitToCompatConverterBoundaryInterface;

public final class SupportFactory {
    /**
     * Chosen once by the constructor and never changed; get, findTarget and createModelLoader
     * switch on it, and any value they don't list falls to their default branch.
     */
    public final byte kind;
    /**
     * One shared zero-length array, so getEmptyStrings returns the same instance on every call.
     */
    public static final String[] EMPTY_STRINGS = new String[0];
    public static final SupportFactory VARIANT_THREE = new SupportFactory((byte) 3);
    public static final SupportFactory VARIANT_FOUR = new SupportFactory((byte) 4);
    public static final SupportFactory VARIANT_FIVE = new SupportFactory((byte) 5);
    /**
     * Result codes: 0 with the canonical path of the new temp file, 1 when the password is wrong
     * or the file stays encrypted, -1 with a null path for bad arguments or any other failure. The
     * extension picks the branch, and anything other than doc, xls or ppt goes to the decryptor
     * path.
     */
    public static DocumentResult convertDocument(Context context, String sourcePath, String password, String extension) {
        Object writer = TempFileWriter.INSTANCE;
        // A null context, path or password returns -1 at once, before any file is opened.
        if (context == null || sourcePath == null || password == null) {
            DocumentResult conversionResult = new DocumentResult();
            conversionResult.code = -1;
            conversionResult.path = null;
            return conversionResult;
        }
        // Conversion is only allowed inside the expected application package.
        if (!context.getPackageName().startsWith("example.docviewer")) {
            DocumentResult conversionResult = new DocumentResult();
            conversionResult.code = -1;
            conversionResult.path = null;
            return conversionResult;
        }
        // The password is set before the POIFS file system and HWPFDocument are built, so that
        // parsing can read it, and it is cleared as soon as the document exists.
        if (FileTypeChecks.areEqual(extension, "doc")) {
            File input = new File(sourcePath);
            try {
                Biff8EncryptionKey.setCurrentUserPassword(password);
                try (POIFSFileSystem fs = new POIFSFileSystem(input, true);
                     HWPFDocument doc = new HWPFDocument(fs.getRoot())) {
                    Biff8EncryptionKey.setCurrentUserPassword(null);
                    // The parsed document goes to TempFileWriter inside a ResourceHolder, and the
                    // canonical path of the file it returns becomes the result path.
                    File converted = TempFileWriter.createTempFile(context, ".doc", new PoiDocumentWriter((byte) 9, doc));
                    String convertedPath = converted.getCanonicalPath();
                    DocumentResult result = new DocumentResult();
                    result.code = 0;
                    result.path = convertedPath;
                    return result;
                }
            } catch (EncryptedDocumentException e) {
                DocumentResult conversionResult = new DocumentResult();
                conversionResult.code = 1;
                conversionResult.path = null;
                return conversionResult;
            } catch (Exception ex) {
                ErrorReporter2.report(ex);
            } catch (OutOfMemoryError oom) {
                System.gc();
                ErrorReporter2.report(oom);
            } finally {
                // The password is process-wide state, so it is always cleared again.
                Biff8EncryptionKey.setCurrentUserPassword(null);
            }
            // Reached only after an Exception or OutOfMemoryError was caught and reported.
            DocumentResult result = new DocumentResult();
            result.code = -1;
            result.path = null;
            return result;
        } else if (FileTypeChecks.areEqual(extension, "xls")) {
            File input = new File(sourcePath);
            try {
                try (POIFSFileSystem fs = new POIFSFileSystem(input, true)) {
                    // Unlike the doc branch, the file system is opened before the password is set,
                    // so the key is only live while HSSFWorkbook is constructed.
                    Biff8EncryptionKey.setCurrentUserPassword(password);
                    try (HSSFWorkbook workbook = new HSSFWorkbook(fs.getRoot(), true)) {
                        Biff8EncryptionKey.setCurrentUserPassword(null);
                        File converted = TempFileWriter.createTempFile(context, ".xls", new PoiDocumentWriter((byte) 8, workbook));
                        String convertedPath = converted.getCanonicalPath();
                        DocumentResult result = new DocumentResult();
                        result.code = 0;
                        result.path = convertedPath;
                        return result;
                    }
                }
            } catch (EncryptedDocumentException e) {
                DocumentResult conversionResult = new DocumentResult();
                conversionResult.code = 1;
                conversionResult.path = null;
                return conversionResult;
            } catch (Exception ex) {
                ErrorReporter2.report(ex);
            } catch (OutOfMemoryError oom) {
                System.gc();
                ErrorReporter2.report(oom);
            } finally {
                Biff8EncryptionKey.setCurrentUserPassword(null);
            }
            DocumentResult result = new DocumentResult();
            result.code = -1;
            result.path = null;
            return result;
        } else if (FileTypeChecks.areEqual(extension, "ppt")) {
            // Declared outside the try so every catch block can delete a temp file that was
            // already created.
            File converted = null;
            File input = new File(sourcePath);
            try {
                Biff8EncryptionKey.setCurrentUserPassword(password);
                try (POIFSFileSystem fs = new POIFSFileSystem(input, true)) {
                    try (HSLFSlideShowImpl ppt = new HSLFSlideShowImpl(fs.getRoot())) {
                        Biff8EncryptionKey.setCurrentUserPassword(null);
                        converted = TempFileWriter.createTempFile(context, ".ppt", new PoiDocumentWriter((byte) 7, ppt));
                    }
                }
                // The path is taken after both resources are closed, which is why converted must
                // outlive the try-with-resources blocks.
                String convertedPath = converted.getCanonicalPath();
                DocumentResult result = new DocumentResult();
                result.code = 0;
                result.path = convertedPath;
                return result;
            } catch (EncryptedDocumentException e) {
                if (converted != null) {
                    converted.delete();
                }
                ErrorReporter2.report(e);
                DocumentResult result = new DocumentResult();
                result.code = 1;
                result.path = null;
                return result;
            } catch (IOException ex) {
                if (converted != null) {
                    converted.delete();
                }
                ErrorReporter2.report(ex);
            } catch (LinkageError e) {
                if (converted != null) {
                    converted.delete();
                }
                ErrorReporter2.report(e);
            } catch (OutOfMemoryError oom) {
                if (converted != null) {
                    converted.delete();
                }
                System.gc();
                ErrorReporter2.report(oom);
            } finally {
                Biff8EncryptionKey.setCurrentUserPassword(null);
            }
            DocumentResult result = new DocumentResult();
            result.code = -1;
            result.path = null;
            return result;
        } else {
            File input = new File(sourcePath);
            try {
                // No read-only flag is passed; the file is read through a buffered stream, and its
                // EncryptionInfo describes the encrypted package inside.
                try (POIFSFileSystem fs = new POIFSFileSystem(new BufferedInputStream(Files.newInputStream(input.toPath())))) {
                    EncryptionInfo ecmaInfo = new EncryptionInfo(fs.getRoot());
                    Decryptor dec = ecmaInfo.getDecryptor();
                    if (dec == null) {
                        // This exception is caught by the generic catch below, so an unsupported
                        // decryptor yields -1, not the wrong-password code 1.
                        throw new EncryptedDocumentException("Unsupported version");
                    }
                    // A failed password check returns code 1 without reporting and without
                    // creating a temp file.
                    boolean verify = dec.verifyPassword(password);
                    if (!verify) {
                        DocumentResult result = new DocumentResult();
                        result.code = 1;
                        result.path = null;
                        return result;
                    }
                    File convertedFile;
                    // With no extension given, the input file's own name supplies the suffix.
                    if (extension == null) {
                        extension = input.getName();
                    }
                    File file2 = new File(extension);
                    String fileName = file2.getName();
                    fileName.getClass();
                    // Example: extension null and input report.xlsx gives dotIndex 6 and name
                    // xlsx; extension docx has no dot, so name is empty.
                    int dotIndex = fileName.lastIndexOf('.', fileName.length() - 1);
                    CharSequence name = -1 != dotIndex ? fileName.substring(dotIndex + 1, fileName.length()) : "";
                    // An empty name falls back to the suffix .ooxml, so passing docx produces a
                    // .ooxml temp file. The decryptor and file system go to StreamOpener for
                    // writing.
                    convertedFile = TempFileWriter.createTempFile(context, "." + (name.length() == 0 ? "ooxml" : name), new StreamOpener(dec, fs, (byte) 3));
                    String convertedPath = convertedFile.getCanonicalPath();
                    DocumentResult result = new DocumentResult();
                    result.code = 0;
                    result.path = convertedPath;
                    return result;
                }
            } catch (Exception e) {
                ErrorReporter2.report(e);
            } catch (OutOfMemoryError oom) {
                System.gc();
                ErrorReporter2.report(oom);
            }
            // Shared failure result for anything caught above.
            DocumentResult result = new DocumentResult();
            result.code = -1;
            result.path = null;
            return result;
        }
    }
    public SupportFactory(byte k) {
        kind = k;
    }
    /**
     * The module argument is not read; this constructor only fixes kind at 18.
     */
    public SupportFactory(SchedulingModule module) {
        kind = 18;
    }
    // Montgomery-style reduction of 1, 32 bits per step, then the remaining low bits.
    static public int montgomeryPower(int e, int mPrime, int base) {
        int x = 1;
        // Each pass consumes 32 bits: mPrime * x is taken as an unsigned 32-bit value, multiplied
        // by e, added to x, and the sum shifted right 32.
        for (; base >= 32; base -= 32) {
            x = (int) ((mPrime * x & 0xFFFFFFFFL) * e + x >>> 32);
        }
        if (base > 0) {
            // For the leftover bits, -1 >>> -base keeps the low base bits of the product, because
            // Java reduces the shift count mod 32. For base 5 the mask is 0x1F and the sum is
            // shifted right by 5.
            return (int) ((mPrime * x & -1 >>> -base & 0xFFFFFFFFL) * e + x >>> base);
        }
        return x;
    }
}
