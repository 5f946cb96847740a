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

public final class SupportFactory implements Decoder, Initializer, Provider2, Callback, Listener, Handler2, Monitor, Observer, Resolver, PrefetchOperationCallbackBoundaryInterface, Registry, Formatter, Converter {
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
     * Builds a PipelineLoader from a DataFetcher with the default strategy, a single DecodeEntry
     * list and a Transformer.
     */
    public static PipelineLoader buildLoader(RequestSource requestSource, SourceProvider sourceProvider, Scheduler scheduler) {
        // getClass() is called only for its implicit null check, so a null requestSource fails
        // here with NullPointerException before anything is built.
        requestSource.getClass();
        DataFetcher dataDecoder = new DataFetcher(requestSource, FetchStrategy.DEFAULT, scheduler);
        Transformer transformationRegistry = new Transformer((byte) 17);
        List listAdapter = ListUtils.listOf(new DecodeEntry(ClientConfig.DEFAULT, null, (byte) 4));
        return new PipelineLoader(dataDecoder, listAdapter, transformationRegistry, sourceProvider);
    }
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
        if (StringUtils.areEqual(extension, "doc")) {
            File input = new File(sourcePath);
            try {
                Biff8EncryptionKey.setCurrentUserPassword(password);
                try (POIFSFileSystem fs = new POIFSFileSystem(input, true);
                     HWPFDocument doc = new HWPFDocument(fs.getRoot())) {
                    Biff8EncryptionKey.setCurrentUserPassword(null);
                    // The parsed document goes to TempFileWriter inside a ResourceHolder, and the
                    // canonical path of the file it returns becomes the result path.
                    File converted = TempFileWriter.createTempFile(context, ".doc", new ResourceHolder((byte) 9, doc));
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
        } else if (StringUtils.areEqual(extension, "xls")) {
            File input = new File(sourcePath);
            try {
                try (POIFSFileSystem fs = new POIFSFileSystem(input, true)) {
                    // Unlike the doc branch, the file system is opened before the password is set,
                    // so the key is only live while HSSFWorkbook is constructed.
                    Biff8EncryptionKey.setCurrentUserPassword(password);
                    try (HSSFWorkbook workbook = new HSSFWorkbook(fs.getRoot(), true)) {
                        Biff8EncryptionKey.setCurrentUserPassword(null);
                        File converted = TempFileWriter.createTempFile(context, ".xls", new ResourceHolder((byte) 8, workbook));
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
        } else if (StringUtils.areEqual(extension, "ppt")) {
            // Declared outside the try so every catch block can delete a temp file that was
            // already created.
            File converted = null;
            File input = new File(sourcePath);
            try {
                Biff8EncryptionKey.setCurrentUserPassword(password);
                try (POIFSFileSystem fs = new POIFSFileSystem(input, true)) {
                    try (HSLFSlideShowImpl ppt = new HSLFSlideShowImpl(fs.getRoot())) {
                        Biff8EncryptionKey.setCurrentUserPassword(null);
                        converted = TempFileWriter.createTempFile(context, ".ppt", new ResourceHolder((byte) 7, ppt));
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
                        throw new EncryptedDocumentException("Unsupported version", 0);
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
    /**
     * Builds a table keyed by bit counts derived from e = n - 2, each value being
     * montgomeryPower(n, inverse, count). Only counts of at least 64 are stored, and each at most
     * once.
     */
    public SupportFactory(int n) {
        kind = 6;
        Map<Integer, Integer> m = new HashMap<>();
        final int e = n - 2;
        final int base1 = BitMath.bitLength(e);
        final int inverse = ModularMath.inverse(-n);
        // Example: e = 200 (binary 11001000). At i = 7, base is 64 and is stored; bit 7 of e is
        // set, so base2 = 200 & 127 = 72 is stored too.
        for (int i = 1; i < base1; i++) {
            final int base = 1 << i - 1;
            if ( base >= 0x40 && !m.containsKey(base))
                m.put(base, montgomeryPower(n, inverse, base));
            final int f = 1 << i;
            if ((e & f) != 0) {
                final int base2 = f - 1 & e;
                if (base2 >= 0x40 && !m.containsKey(base2))
                    m.put(base2, montgomeryPower(n, inverse, base2));
            }
        }
    }
    @Override
    public final List resolveAllHosts(String hostname) throws UnknownHostException {
        if (hostname == null) {
            throw new UnknownHostException("hostname == null");
        }
        return Arrays.asList(InetAddress.getAllByName(hostname));
    }
    @Override
    public final Object apply(Object value) {
        return (byte[]) value;
    }
    @Override
    public final List emptyList() {
        return null;
    }
    @Override
    public final WebViewProviderBoundaryInterface createWebView(WebView webview) {
        throw new UnsupportedOperationException(
                "This should never happen, if this method was called it means we're trying to reach into WebView APK code on an incompatible device. This most likely means the current method is being called too early, or is being called on start-up rather than lazily");
    }
    @Override
    public final List emptyFallbackList() {
        return null;
    }
    @Override
    public final List wrapComponents(ComponentRegistrar subject) {
        List<ComponentInfo> result = new ArrayList<>();
        for (ComponentInfo cc : (List<ComponentInfo>) subject.getComponents()) {
            String name = cc.name;
            if (name != null) {
                ComponentWrapper factory = new ComponentWrapper(name, cc, (byte) 3);
                cc = new ComponentInfo(name, cc.providedInterfaces, cc.dependencies, cc.instantiation, cc.isSet ? 1 : 0, factory, cc.publishedEvents);
            }
            result.add(cc);
        }
        return result;
    }
    @Override
    public final String[] getEmptyStrings() {
        return EMPTY_STRINGS;
    }
    @Override
    public final void initUnsupported(Registrar2 source, Callback2 listener) {
        throw new UnsupportedOperationException(
                "This should never happen, if this method was called it means we're trying to reach into WebView APK code on an incompatible device. This most likely means the current method is being called too early, or is being called on start-up rather than lazily");
    }
    @Override
    public final Object get() {
        // Kind 12 creates a new single-thread executor on every call, kind 13 returns a shared
        // instance, and every other kind builds a JobScheduler.
        switch (kind) {
            case 12:
                return new ExecutorHolder((byte) 2, Executors.newSingleThreadExecutor());
            case 13:
                return SingletonHolder.INSTANCE;
            default: {
                ConfigBuilder builder = new ConfigBuilder((byte) 24);
                Map<JobPriority, JobPolicy> policies = new HashMap<>();
                Set<JobFlag> plugged = Collections.EMPTY_SET;
                boolean complete = false;
                if (plugged != null) {
                    // The default priority is given a 30000 ms delta and HIGHEST a 1000 ms delta,
                    // both with an empty flag set; VERY_LOW below uses 86400000 ms and requires
                    // device idle.
                    JobPolicy lowPolicy = new JobPolicy(30000L, 86400000L, plugged);
                    policies.put(JobPriority.DEFAULT, lowPolicy);
                    if (plugged != null) {
                        JobPolicy midPolicy = new JobPolicy(1000L, 86400000L, plugged);
                        policies.put(JobPriority.HIGHEST, midPolicy);
                        if (plugged != null) {
                            plugged = Collections.unmodifiableSet(new HashSet(Arrays.asList(JobFlag.DEVICE_IDLE)));
                            if (plugged != null) {
                                JobPolicy highPolicy = new JobPolicy(86400000L, 86400000L, plugged);
                                policies.put(JobPriority.VERY_LOW, highPolicy);
                                // The scheduler is returned only when every JobPriority constant
                                // has a policy; otherwise a warning is logged and null returned.
                                if (policies.keySet().size() >= JobPriority.values().length) {
                                    complete = true;
                                }
                                if (complete) {
                                    return new JobScheduler(builder, policies);
                                }
                                WarningLogger.reportState("Not all priorities have been configured");
                                return null;
                            } else {
                                FlagLogger.reportNull("Null flags");
                                return null;
                            }
                        } else {
                            FlagLogger.reportNull("Null flags");
                            return null;
                        }
                    } else {
                        FlagLogger.reportNull("Null flags");
                        return null;
                    }
                } else {
                    FlagLogger.reportNull("Null flags");
                    return null;
                }
            }
        }
    }
    @Override
    public final Long getMaxTimePerTaskInUiThreadMillis() {
        return null;
    }
    @Override
    public final ProfileStoreBoundaryInterface getProfileStore() {
        throw new UnsupportedOperationException(
                "This should never happen, if this method was called it means we're trying to reach into WebView APK code on an incompatible device. This most likely means the current method is being called too early, or is being called on start-up rather than lazily");
    }
    @Override
    public final StaticsBoundaryInterface getStatics() {
        throw new UnsupportedOperationException(
                        "This should never happen, if this method was called it means we're trying to reach into WebView APK code on an incompatible device. This most likely means the current method is being called too early, or is being called on start-up rather than lazily");
    }
    @Override
    public final String[] getSupportedFeatures() {
        String[] array = new String[1];
        array[0] = "PREFETCH_WITH_CALLBACK_RESULT_V1";
        return array;
    }
    @Override
    public final Long getTotalTimeInUiThreadMillis() {
        return null;
    }
    @Override
    public final WebkitToCompatConverterBoundaryInterface getWebkitToCompatConverter() {
        throw new UnsupportedOperationException(
                "This should never happen, if this method was called it means we're trying to reach into WebView APK code on an incompatible device. This most likely means the current method is being called too early, or is being called on start-up rather than lazily");
    }
    @Override
    public final void onFailure(int errorCode, String message, int canRetry) {
        switch (errorCode) {
            case 1:
                new DebugLogger(message, (byte)3);
                return;
            default:
                new ErrorLogger(message, (byte)3);
        }
    }
    @Override
    public final void onResult(int reason) {
        // Reason 0 needs no action, 1 is logged as a duplicate request, and any other value is
        // reported as an undefined type.
        switch (reason) {
            case 0:
                return;
            case 1:
                new DebugLogger("Duplicate prefetch request", (byte)3);
                return;
            default:
                WarningLogger.reportArgument("Given type isn't defined.");
        }
    }
    @Override
    public final void onSuccess() {}
    @Override
    public final Object findTarget(TargetContainer container) {
        switch (kind) {
            case 9:
                TargetValue value = (TargetValue) container.read(TargetKeys.PRIMARY);
                return (value == null || value instanceof EmptyTargetValue) ? null : value;
            default:
                TargetValue focusedTarget = (TargetValue) container.read(TargetKeys.PRIMARY);
                if (focusedTarget == null) {
                    focusedTarget = (TargetValue) container.read(TargetKeys.SECONDARY);
                }
                return focusedTarget;
        }
    }
    @Override
    public final Object createEncoder(DecodeRequest request) {
        return new DecoderResult();
    }
    @Override
    public final LoaderFactory createModelLoader(LoaderRegistry multiModelLoaderFactory) {
        // Kinds 4 and 7 return loaders that ignore the registry. Kind 21 builds a StreamLoader
        // over Uri-to-InputStream loaders, and the rest use ImageSource-to-InputStream loaders.
        switch (kind) {
            case 4:
                return ConstantLoader.INSTANCE;
            case 7:
                return new FallbackLoader((byte) 0, new ConfigBuilder((byte) 7));
            case 21:
                return new StreamLoader(multiModelLoaderFactory.build(Uri.class, InputStream.class), (byte) 0);
            default:
                return new StreamLoader(multiModelLoaderFactory.build(ImageSource.class, InputStream.class), (byte) 1);
        }
    }
}
