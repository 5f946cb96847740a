// SupportFactory's roles and kinds that no constructor call reaches (only kind 24 and convertDocument are used): the PipelineLoader builder, the Montgomery table constructor, the DNS resolver, WebView boundary stubs, component wrapper, job-scheduler provider, prefetch callbacks, target finder and model-loader factory; kept out of the build
package unnamed;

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


public final class SupportFactoryDeadRoles {
    static final class SupportFactory implements Decoder, Initializer, Provider2, Callback, Listener, Handler2, Monitor, Observer, Resolver, PrefetchOperationCallbackBoundaryInterface, Registry, Formatter, Converter {
    public byte kind;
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
}
