/*
 * Compiles regular-expression trees into an instruction program, writes length-prefixed and tagged
 * byte encodings, builds certificate chains, picks crypto providers, and adapts UI and service
 * callbacks. All of it goes through one untyped field, value, which each method casts to the type
 * it needs, so the caller must build the bridge around the right object or the cast fails. The
 * regex methods share the Program in value: allocateInstruction appends instructions, the emit
 * methods wrap them in fragments whose patchList records dangling exits, and compileNode combines
 * those fragments recursively. The writer methods send bytes to the OutputStream in value and
 * rethrow IOException unchecked through sneakyThrow.
 */
package unnamed;

import android.app.Dialog;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.icu.text.BreakIterator;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.system.Os;
import android.util.Log;
import android.view.WindowInsets;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.appcompat.widget.ActionBarContextView;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.Provider;
import java.security.Security;
import java.security.cert.X509Certificate;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLPeerUnverifiedException;

import net.telrario.officereader.R;
import net.telrario.officereader.executors.OpenFileExecutor;
import net.telrario.officereader.files.FolderActivity;
import net.telrario.officereader.files.FolderFragment;
import net.telrario.officereader.files.OnClickCallback;
import net.telrario.officereader.ui.activities.edit.EditLargeTextActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each interface method here treats value as the host object that callback belongs to, such as an
 * activity, fragment manager, service client or builder.
 */
public class ObjectBridge implements InstanceFactory, InsetsCallback, ConnectionReportCallback,
        PageChangeCallback, ResultContinuation, Initializer, EditorCallback,
        LoaderFactorySource, OnClickCallback, PermissionResultCallback {
    /**
     * The only per-instance state; it stays null after the no-argument constructor and is
     * reassigned by nothing shown here except the constructors.
     */
    public Object value;
    public volatile static ObjectBridge instance;

    /**
     * These shared bridges are created once during class initialization, and each wraps a fixed,
     * preconfigured object as its value.
     */
    public static final ObjectBridge DEFAULT_HOLDER =
            new ObjectBridge(new DefaultEntry());

    // Any code point except '\n'.
    public static final int[] ANY_CHAR_NOT_NL_RANGES = {
            0, 9,
            11, 1114111,
    };

    public static final ObjectBridge BYTE_ARRAY_HOLDER =
            new ObjectBridge(
                    new ByteArrayValue((byte) 11)
            );

    public static final ObjectBridge PROVIDER_HOLDER =
            new ObjectBridge(
                    new TargetKey((byte) 12)
            );

    public static final ObjectBridge SIMPLE_HOLDER =
            new ObjectBridge(
                    new SimpleValue()
            );

    public static final ObjectBridge OTHER_HOLDER =
            new ObjectBridge(
                    new ConfigSource((byte) 11)
            );

    /**
     * The byte(kind) constructor uses this provider, for kind 3, when the reflective factory
     * lookup fails.
     */
    public static final MessageInfoFactory ZERO_HOLDER =
            new MessageInfoFactory((byte) 1);

    // Any code point.
    public static final int[] ANY_RANGES = {
            0, 1114111,
    };

    public ObjectBridge(
            Object o1
    ) {
        // No check is made here, so a null argument only fails later, when a method casts or
        // dereferences value.
        value = o1;
    }

    public ObjectBridge(ServiceClient client) {
        // Fails at construction rather than later in onConnectionFailed2, which dereferences the
        // client without a null check.
        Objects.requireNonNull(client);
        this.value = client;
    }

    public ObjectBridge() {

    }

    /**
     * The kind code selects what value holds; any code not listed below, including 0, falls
     * through to an empty CopyOnWriteArrayList.
     */
    public ObjectBridge(byte kind) {
        switch (kind) {
            case 18: {
                value = new ArrayDeque<>();
                return;
            }
            case 17: {
                Looper mainLooper = Looper.getMainLooper();
                Handler handler;
                // From API 28 a factory builds an asynchronous main-thread handler; older releases
                // reach the three-argument constructor reflectively, passing true as its boolean
                // flag.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    handler = HandlerFactory.createAsync(mainLooper);
                } else {
                    try {
                        handler = Handler.class
                                .getDeclaredConstructor(Looper.class, Handler.Callback.class, boolean.class)
                                .newInstance(mainLooper, null, Boolean.TRUE);
                    } catch (IllegalAccessException | InstantiationException | NoSuchMethodException e) {
                        Log.w("HandlerCompat", "Unable to invoke Handler(Looper, Callback, boolean) constructor", e);
                        // When the constructor is missing or inaccessible, this falls back to an
                        // ordinary handler on the main looper.
                        handler = new Handler(mainLooper);
                    } catch (InvocationTargetException e) {
                        // The wrapper is removed so that an exception thrown inside the Handler
                        // constructor reaches the caller as its original type.
                        Throwable cause = e.getCause();
                        if (cause instanceof RuntimeException) {
                            throw (RuntimeException) cause;
                        }
                        if (cause instanceof Error) {
                            throw (Error) cause;
                        }
                        ThrowableUtils.sneakyThrow(cause);
                        throw null;
                    }
                }
                value = handler;
                return;
            }
            case 16: {
                value = new ConfigBuilder((byte) 9);
                return;
            }
            case 11: {
                value = BreakIterator.getWordInstance();
                return;
            }
            case 3: {
                ProtobufDefaults c = ProtobufDefaults.INSTANCE;
                MessageInfoProvider provider;
                try {
                    // The descriptor factory is found by name at run time, so it is used only when
                    // that class is present; any failure leads to ZERO_HOLDER.
                    Class<?> messageInfoFactoryClass =
                            Class.forName("androidx."
                                    + "datastore.preferences.protobuf.DescriptorMessageInfoFactory");
                    Method getInstanceMethod = messageInfoFactoryClass.getDeclaredMethod("getInstance");

                    provider = (MessageInfoProvider) getInstanceMethod.invoke(null);

                } catch (Exception e) {
                    provider = ZERO_HOLDER;
                }
                // The built-in factory is placed first and the optional one second in the
                // composite's provider array.
                MessageInfoProvider[] providers = {
                        MessageInfoFactory.INSTANCE, provider,
                };
                CompositeInfoProvider composite = new CompositeInfoProvider();
                composite.providers = providers;
                Charset charset = CharsetDefaults.DEFAULT;
                value = composite;
                return;
            }
            case 1: {
                // The program starts with room for ten instructions and a capture count of 2, and
                // the array grows on demand in allocateInstruction.
                Program program = new Program();
                program.insts = new Instruction[10];
                program.instCount = 0;
                program.captureCount = 2;
                value = program;
                // This runs after value is set, because allocateInstruction casts value to
                // Program. It takes index 0 with op 5, so every later fragment has a nonzero
                // start, which lets start 0 mark an empty, never-matching fragment in emitConcat
                // and compileNode.
                allocateInstruction(5);
                return;
            }
        }
        value = new CopyOnWriteArrayList<>();
    }

    /** Number of bytes needed to encode the given length, including the long-form prefix byte. */
    public static int computeByteLength(int length) {
        // Values below 128, including negative ones, take the one-byte short form. Otherwise the
        // result counts a prefix byte plus one byte per significant octet: 200 gives 2 and 300
        // gives 3, matching what writeRawVarint32 emits.
        if (length < 128) {
            return 1;
        }
        int size = 2;
        while (true) {
            length >>>= 8;
            if (length == 0) {
                return size;
            }
            size++;
        }
    }

    /** Encoded length field size plus an optional tag byte plus the content length. */
    public static int computeSizeWithLength(int length, boolean withTag) {
        // For example, a length of 300 with a tag gives 3 + 1 + 300 = 304 bytes, which matches
        // writeByteArray when the tag is written.
        return computeByteLength(length) + (withTag ? 1 : 0) + length;
    }

    /** Number of bytes needed to encode the given tag number. */
    public static int computeVarintSize(int tagNumber) {
        // Tag numbers below 31 fit into the identifier byte. Larger numbers add a leading byte
        // plus one byte per 7-bit group: 200 splits into the groups 1 and 72, so the result is 3,
        // matching writeTagVarint.
        if (tagNumber < 31) {
            return 1;
        }
        int size = 2;
        while (true) {
            tagNumber >>>= 7;
            if (tagNumber == 0) {
                return size;
            }
            size++;
        }
    }

    public final ProgramFragment emitEmpty() {
        // A patchList value of index << 1 leaves the instruction's out field dangling, while
        // (index << 1) | 1 would leave its arg field dangling.
        ProgramFragment f = allocateInstruction(7);
        f.patchList = f.start << 1;
        return f;
    }

    public final ProgramFragment emitCharClass(int flags, int[] ranges) {
        // Ranges hold lo,hi pairs. The one exception is a single-element array, which compileNode
        // passes for one literal rune.
        ProgramFragment f = allocateInstruction(8);
        Program program = (Program) value;
        int start = f.start;
        Instruction inst = ((Instruction[]) program.insts)[start];
        inst.runes = ranges;
        int foldCase = flags & 1;
        // Case folding only matters for a single rune that has another case.
        if (ranges.length != 1 || CaseFolding.simpleFold(ranges[0]) == ranges[0]) {
            foldCase = 0;
        }
        inst.arg = foldCase;
        f.patchList = start << 1;

        // The op is narrowed for known shapes: 9 for a lone rune without folding or a one-pair
        // range such as [65,65], 10 for every code point, and 11 for every code point but '\n'.
        // Anything else keeps op 8.
        if (((foldCase & 1) == 0 && ranges.length == 1)
                || (ranges.length == 2 && ranges[0] == ranges[1])) {
            inst.op = 9;
        } else
            if (ranges.length == 2 && ranges[0] == 0 && ranges[1] == 1114111) {
                inst.op = 10;
            } else
                if (ranges.length == 4 && ranges[0] == 0 && ranges[1] == 9 && ranges[2] == 11 && ranges[3] == 1114111) {
                    inst.op = 11;
        }
        return f;
    }

    public final ProgramFragment emitBranch(ProgramFragment child, boolean nonGreedy) {
        // The op-1 instruction becomes the loop head, with the child's dangling exits patched back
        // to it.
        ProgramFragment f = allocateInstruction(1);
        Program program = (Program) value;
        int start = f.start;
        Instruction inst = ((Instruction[]) program.insts)[start];
        // The non-greedy form puts the child in arg and leaves out dangling as the exit. The
        // greedy form puts the child in out and leaves arg dangling.
        if (nonGreedy) {
            inst.arg = child.start;
            f.patchList = start << 1;
        } else {
            inst.out = child.start;
            f.patchList = start << 1 | 1;
        }
        program.patch(child.patchList, start);
        return f;
    }

    public final void runAndAwaitExecutor(String s, Runnable runnable) {
        SharedExecutor executor = SharedExecutor.INSTANCE;
        TimeUnit unit = TimeUnit.DAYS;
        TraceReporter c = TraceReporter.INSTANCE;
        TraceConfig config = c.config;
        if (false) {
            TracingCompat tagTracer = c.tracer;
            Thread thread = Thread.currentThread();
            long id = thread.getId();
            ThreadSection cached = tagTracer.current;
            ThreadSection previous = tagTracer.previous;
            if (cached == null || cached.threadId != id) {
                if (previous != null && previous.threadId == id) {
                    cached = previous;
                } else {
                    long tid = Os.gettid();
                    cached = tagTracer.createSection(thread.getName(), id, tid);
                    tagTracer.previous = tagTracer.current;
                    tagTracer.current = cached;
                }
            }
            Fragment childSpan = (Fragment) value;
            childSpan.getActivity();
        }
        // The runnable always runs on the calling thread. The executor is handled only in the
        // finally block, whether the run succeeds or throws.
        try {
            runnable.run();
        } catch (Throwable e) {
            s.concat(".exception");
            // The failure is recorded through the trace reporter before control leaves this
            // method.
            TraceErrors.record(c, e);
            throw sneakyThrow(e);
        } finally {
            // Executors that are AutoCloseable are left alone. Other ExecutorService instances are
            // shut down and awaited, and anything else ends in FailureHelper.fail.
            if (!(executor instanceof AutoCloseable)) {
                if ((Object) executor instanceof ExecutorService) {
                    ExecutorService es = (ExecutorService) (Object) executor;
                    // The shared pool is never shut down.
                    if (es != ForkJoinPool.commonPool()) {
                        boolean stopped = es.isTerminated();
                        if (!stopped) {
                            es.shutdown();
                            // The loop waits in one-day slices until termination. The first
                            // interrupt escalates to shutdownNow, but the loop keeps waiting
                            // instead of giving up.
                            boolean interrupted = false;
                            while (!stopped) {
                                try {
                                    stopped = es.awaitTermination(1L, unit);
                                } catch (InterruptedException e) {
                                    if (!interrupted) {
                                        es.shutdownNow();
                                        interrupted = true;
                                    }
                                }
                            }
                            // The interrupt that was absorbed while waiting is restored, so
                            // callers further up still see it.
                            if (interrupted) {
                                Thread.currentThread().interrupt();
                            }
                        }
                    }
                } else {
                    FailureHelper.fail();
                    return;
                }
            }
        }
    }

    public final void writeRawByte(final int value) {
        // OutputStream.write(int) keeps only the low eight bits of the argument.
        try {
            OutputStream output = (OutputStream) this.value;
            output.write(value);
        } catch (final IOException e) {
            // IOException escapes unchecked through sneakyThrow, which is why these writer methods
            // declare no throws clause.
            throw sneakyThrow(e);
        }
    }

    public final void writeRawBytes(final byte[] value, int offset, int length) {
        try {
            OutputStream output = (OutputStream) this.value;
            output.write(value, offset, length);
        } catch (final IOException e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Writes a length: short form below 128, otherwise a count byte with the high bit set
     * followed by the big-endian value bytes.
     */
    public final void writeRawVarint32(int value) {
        try {
            OutputStream out = (OutputStream) this.value;
            // Negative values also take this branch, and only their low eight bits are written.
            if (value < 128) {
                out.write(value);
                return;
            }

            // Bytes fill the buffer from the end. For 300 the buffer ends with 0x01, 0x2C, and
            // then the count byte 0x82 goes in front, for three bytes in total. An int needs at
            // most four value bytes plus the count byte, so five slots are enough.
            byte[] buffer = new byte[5];
            int pos = buffer.length;
            do {
                buffer[--pos] = (byte) value;
                value >>>= 8;
            } while (value != 0);
            int count = buffer.length - pos;
            buffer[--pos] = (byte) (count | 0x80);

            out.write(buffer, pos, buffer.length - pos);
        } catch (final IOException e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Each element is converted through toPrimitive and encoded in array order. No tag or length
     * is written around the elements.
     */
    public void writeMessageArrayNoTag(Encodable[] wireSinks) {
        for (Encodable wireSink : wireSinks) {
            wireSink.toPrimitive().encode(this, true);
        }
    }

    /**
     * The output is an optional one-byte tag, then the length prefix, then the raw bytes. Its size
     * equals computeSizeWithLength(arrayValue.length, isGroup) when the tag fits in one byte. A
     * null array fails at .length before any length is written.
     */
    public final void writeByteArray(
            int fieldNumber, byte[] arrayValue, boolean isGroup) {
        writeTagIfNeeded(fieldNumber, isGroup);

        writeRawVarint32(arrayValue.length);
        writeRawBytes(arrayValue, 0, arrayValue.length);
    }

    public final void writeGroup(boolean isGroup, int tag, Encodable[] sinks) {
        // Because the contents are closed by a terminator, their encoded size is never computed in
        // advance.
        writeTagIfNeeded(tag, isGroup);

        // Indefinite length, terminated by two zero bytes.
        writeRawByte(0x80);
        writeMessageArrayNoTag(sinks);
        writeRawByte(0);
        writeRawByte(0);
    }

    public final void writeMessageGroup(final int fieldNumber,
                                         final Object value,
                                         final ObjectSchema schema)
            throws IOException {
        // Here value must be a CodedOutput, unlike the raw-stream writers, which expect an
        // OutputStream.
        CodedOutput writer = (CodedOutput) this.value;
        MessageBase groupValue = (MessageBase) value;
        // The start tag (wire type 3) and end tag (wire type 4) carry the same field number and
        // must surround the schema output in this order for a reader to pair them.
        writer.writeTag(fieldNumber, 3 /* wireType */);
        schema.writeTo(groupValue, writer.writer);
        writer.writeTag(fieldNumber, 4 /* wireType */);
    }

    /** Writes an identifier: low tag numbers fit the first byte, larger ones follow in base 128. */
    public final void writeTagVarint(int flags, int tagNumber) {
        try {
            OutputStream out = (OutputStream) this.value;
            if (tagNumber < 31) {
                out.write(flags | tagNumber);
                return;
            }

            // An int tag needs at most five 7-bit groups plus the leading byte, so six slots are
            // enough.
            byte[] buffer = new byte[6];
            int pos = buffer.length;
            // The final group has its high bit clear and the earlier groups have it set. The
            // leading byte ORs 0x1F into flags to mark the long form: 200 becomes 0x81 0x48 after
            // that byte.
            buffer[--pos] = (byte) (tagNumber & 0x7F);
            while (tagNumber > 127) {
                tagNumber >>>= 7;
                buffer[--pos] = (byte) (tagNumber & 0x7F | 0x80);
            }
            buffer[--pos] = (byte) (flags | 0x1F);

            out.write(buffer, pos, buffer.length - pos);
        } catch (final IOException e) {
            throw sneakyThrow(e);
        }
    }

    public final void writeTagIfNeeded(int fieldNumber, boolean isGroup) {
        // The field number is written as a single raw byte, so only its low eight bits survive.
        if (isGroup) {
            writeRawByte(fieldNumber);
        }
    }

    public void writeMessage(WireSink message) {
        // The bridge passes itself as the sink, so the message writes through this object's writer
        // methods.
        message.encode(this, true);
    }

    public void writeMessageArray(WireSink[] wireSinks) {
        for (WireSink wireSink : wireSinks) {
            wireSink.encode(this, true);
        }
    }

    @Override
    public void onInt(int id) {

    }

    @Override
    public final void onConnectionFailed2(Activity2 connectionResult) {
        // An error code of zero counts as success. Any other code sends the result to the listener
        // returned by zzl(), if there is one.
        boolean success = connectionResult.errorCode == 0;

        ServiceClient client = (ServiceClient) value;
        if (success) {
            client.getRemoteService(null, client.getScopes());
        } else {
            if (client.zzl() != null) {
                client.zzl().onConnectionFailed(connectionResult);
            }
        }
    }

    @Override
    public final void onWebMessage(JSONObject o) throws JSONException {
        // Messages from the editing web page are handled against the activity's state, and their
        // effects are checked in sequence below.
        EditLargeTextActivity activity = (EditLargeTextActivity) value;
        // Messages that arrive after the activity is destroyed or finishing are dropped.
        if (activity.destroyed || activity.isFinishing()) {
            return;
        }
        // Only protocol version 1 is accepted; a missing version reads as -1 and is dropped.
        if (o.optInt("version", -1) != 1) {
            return;
        }

        String string = o.getString("type");
        // "ready" is checked before the section test because it refers to the page as a whole, not
        // to any loaded section.
        if ("ready".equals(string)) {
            activity.webReady = true;
            activity.refreshState();
            return;
        }

        // Messages tagged with another section, or with no section at all, are stale and are
        // ignored.
        if (o.optInt("sectionId", -1) != activity.sectionId) {
            return;
        }

        int loadedPage = activity.loadedPage;
        // Nothing is handled while no page is loaded (negative loadedPage) or while the loaded
        // page differs from the view model's current page.
        if (loadedPage < 0 || loadedPage != activity.viewModel.page()) {
            return;
        }

        if ("loaded".equals(string)) {
            activity.sectionReady = true;
            activity.onEditorContentReady();
            activity.refreshState();
            return;
        }

        // Later message types need a loaded section, an idle view model and no open picker;
        // otherwise they are dropped silently.
        if (!activity.sectionReady || activity.viewModel.busy() || activity.pickerOpen) {
            return;
        }

        switch (string) {
            case "selection": {
                // A selection is applied only if the web page and the activity agree on the
                // current revision.
                if (o.getInt("revision") == activity.loadedRevision) {
                    activity.restorePosition(o);
                }
                break;
            }
            case "change": {
                // Only the next revision is accepted. With loadedRevision 4, revision 5 is applied
                // and the count becomes 5, while revision 7 triggers a snapshot request.
                if (o.getInt("revision") != activity.loadedRevision + 1) {
                    // Out of sync: ask for a full snapshot unless one is already pending.
                    if (activity.pendingSnapshot == 0) {
                        activity.requestSnapshot(new PendingCallback((byte) 4));
                    }
                    return;
                }
                // A rejected edit means the two copies have diverged, so the section is reloaded.
                if (!activity.viewModel.applyEdit(o.getInt("start"), o.getInt("end"), o.getString("text"))) {
                    activity.reloadAfterError();
                    return;
                }
                activity.loadedRevision++;
                activity.restorePosition(o);
                return;
            }
            case "snapshot": {
                // A flushId of 0 marks a snapshot that nobody requested; it is persisted only when
                // its revision matches the loaded one.
                if (o.getInt("flushId") == 0) {
                    if (o.getInt("revision") == activity.loadedRevision) {
                        activity.restorePosition(o);
                        activity.viewModel.persist();
                    }
                    return;
                }
                // Only the snapshot that answers the pending request is used. A newer or equal
                // revision is accepted when its text already matches or can be applied; anything
                // else forces a reload.
                if (activity.pendingSnapshot != 0 && o.getInt("flushId") == activity.pendingSnapshot) {
                    int revision = o.getInt("revision");
                    String source = o.getString("source");
                    if (revision >= activity.loadedRevision
                            && (activity.viewModel.text().equals(source) || activity.viewModel.edit(source))) {
                        activity.loadedRevision = revision;
                        activity.restorePosition(o);
                        // The follow-up action is read before cancelPendingSnapshot runs and is
                        // invoked afterwards.
                        Runnable afterFlush = activity.pendingAction;
                        activity.cancelPendingSnapshot();
                        if (afterFlush != null) {
                            afterFlush.run();
                        }
                        activity.refreshState();
                        return;
                    }
                    activity.reloadAfterError();
                }
                return;
            }
            case "sectionLimit": {
                Toast toast = activity.toast;
                // The previous toast is cancelled so that repeated limit messages do not queue up.
                // A duration of 0 is Toast.LENGTH_SHORT.
                if (toast != null) {
                    toast.cancel();
                }
                activity.toast = Toast.makeText(activity, R.string.large_edit_limit, Toast.LENGTH_SHORT);
                activity.toast.show();
                return;
            }
            case "sectionNavigation": {
                // Navigation is ignored while a snapshot is pending or a dialog is showing, so a
                // page change never overlaps unsaved work.
                if (activity.pendingSnapshot != 0) {
                    break;
                }
                Dialog dialog = activity.dialog;
                if (dialog != null && dialog.isShowing()) {
                    break;
                }

                String op = o.optString("action");
                switch (op) {
                    case "jump":
                        // Jumping needs at least two pages, and next and previous stay within
                        // 0..pageCount-1. Both steps go through seekAfterSnapshot with false.
                        if (activity.viewModel.pageCount() > 1) {
                            activity.showJumpDialog();
                        }
                        return;
                    case "next":
                        if (activity.viewModel.page() + 1 < activity.viewModel.pageCount()) {
                            activity.seekAfterSnapshot(activity.viewModel.page() + 1, false);
                        }
                        return;
                    case "prev":
                        if (activity.viewModel.page() > 0) {
                            activity.seekAfterSnapshot(activity.viewModel.page() - 1, false);
                        }
                        return;
                    default:
                        return;
                }
            }
            default:
                break;
        }
    }

    @Override
    public final Object create() {
        // The module's fields are passed to the pipeline constructor in a fixed order: four
        // sources, two handlers, then the uploader.
        UploaderModule module = (UploaderModule) value;
        return new EventPipeline(
                (EventSource) module.firstSource,
                (EventSource) module.secondSource, (EventSource) module.thirdSource, (EventSource) module.fourthSource,
                (EventHandler) module.firstHandler, (EventHandler) module.secondHandler, (EventUploader) module.uploader
        );
    }

    @Override
    public void onProgress(int total, float progress) {

    }

    @Override
    public void onStatusChanged(int loadStatus) {

    }

    public MultimapValue toImmutableMap() {
        EntryMap mutableMap = (EntryMap) value;
        // A missing map and an empty map both yield the shared empty instance, so callers never
        // get a null result.
        if (mutableMap == null) {
            return EmptyMultimap.INSTANCE;
        }

        Set entries = mutableMap.entrySet();
        if (entries.isEmpty()) {
            return EmptyMultimap.INSTANCE;
        }

        // The entry set must be an EntrySetView, because its backing size sets the builder's
        // capacity.
        EntrySetView entrySet = (EntrySetView) entries;
        MapBuilder builder = new MapBuilder(entrySet.backing.size(), (byte) 10);
        int totalSize = 0;
        for (Map.Entry entry : (Iterable<Map.Entry>) entrySet) {
            Object key = entry.getKey();
            ParameterSet rh = ((ValueBuilder) entry.getValue()).build();
            builder.put(key, rh);
            // The total counts every built value. Two keys whose values have sizes 2 and 3 give a
            // totalSize of 5.
            totalSize += rh.size;
        }
        return new ListMultimapValue(builder.build(true), totalSize);
    }

    @Override
    public final void onDismiss() {
        ((EditLargeTextActivity) value).reloadAfterError();
    }

    public final ProgramFragment emitLiteral(int i) {
        // An op-3 instruction whose arg is a capture slot. compileNode passes cap << 1 for the
        // opening slot and (cap << 1) | 1 for the closing one.
        ProgramFragment frag = allocateInstruction(3);
        int start = frag.start;
        frag.patchList = start << 1;
        Program program = (Program) value;
        ((Instruction[]) program.insts)[start].arg = i;
        // The capture count only grows: slot 5, from capture 2, raises it to 6.
        if (program.captureCount < i + 1) {
            program.captureCount = i + 1;
        }
        return frag;
    }

    public final ProgramFragment emitConcat(ProgramFragment first, ProgramFragment second) {
        int firstStart = first.start;
        if (firstStart != 0) {
            int secondStart = second.start;
            if (secondStart != 0) {
                ((Program) value).patch(first.patchList, secondStart);
                return new ProgramFragment((byte) 2, firstStart, second.patchList);
            }
        }
        // An empty operand makes the whole concatenation empty.
        return new ProgramFragment((byte) 2, 0, 0);
    }

    @Override
    public final FompletionEvent sendReportsOnCrash(Object h) {
        AppSettingsData appSettingsData = (AppSettingsData) h;
        CrashReportController reportingCoreListener = ((CrashReportTrigger) value).controller;

        // A null settings object is logged and answered with an already completed task that holds
        // null.
        if (appSettingsData == null) {
            Log.w("FirebaseCrashlytics",
                    "Received null app settings, cannot send reports at crash time.",
                    null
            );

            return TaskUtils.completed(null);
        }

        ReportFilter defaultFilter = CrashReportController.DEFAULT_FILTER;
        // The result completes once both tasks have finished: submitting all reports and sending
        // them on the workers' executor.
        return TaskUtils.allOf((List) Arrays.asList(new FompletionEvent[]{
                reportingCoreListener.submitAllReports(),
                reportingCoreListener.reportSender.sendReports(null,
                        (WorkerExecutor) reportingCoreListener.workers.executor)}));
    }

    public final ArrayList buildCertChain(List chain) throws SSLPeerUnverifiedException {
        // The first certificate starts the result, and the rest form the pool of candidate
        // signers. An empty list makes removeFirst throw NoSuchElementException.
        ArrayDeque remaining = new ArrayDeque(chain);
        ArrayList result = new ArrayList();
        result.add(remaining.removeFirst());
        boolean foundValidChain = false;
        // At most nine signing steps are taken; if the chain has not ended by then, the method
        // throws after the loop.
        for (int signers = 0; signers < 9; signers++) {
            X509Certificate toVerify = (X509Certificate) CoreUtils.elementFromEnd(1, result);
            X509Certificate trusted = ((TrustedCertificateFinder) value).findTrustedCertificate(toVerify);
            if (trusted != null) {
                // The first certificate is not added a second time when it is itself the trusted
                // one.
                if (result.size() > 1 || !toVerify.equals(trusted)) {
                    result.add(trusted);
                }

                // A self-signed trusted certificate ends the chain.
                if (trusted.getIssuerDN().equals(trusted.getSubjectDN())) {
                    try {
                        trusted.verify(trusted.getPublicKey());
                        return result;
                    } catch (GeneralSecurityException ignored) {
                    }
                }
                foundValidChain = true;
            } else {
                Iterator it = remaining.iterator();

                // The pool is searched for a certificate whose subject matches the issuer and
                // whose key verifies the signature; a name match with a bad signature is skipped.
                while (true) {
                    if (!it.hasNext()) {
                        // Running out of candidates is an error only if no trusted certificate has
                        // been reached yet; otherwise the partial chain is returned.
                        if (!foundValidChain) {
                            throw new SSLPeerUnverifiedException("Failed to find a trusted cert that signed " + toVerify);
                        }

                        return result;
                    }

                    X509Certificate signingCert = (X509Certificate) it.next();
                    if (toVerify.getIssuerDN().equals(signingCert.getSubjectDN())) {
                        try {
                            toVerify.verify(signingCert.getPublicKey());
                        } catch (GeneralSecurityException ignored) {
                            continue;
                        }

                        // The signer is removed from the pool so that it cannot be matched again.
                        it.remove();
                        result.add(signingCert);
                        break;
                    }
                }
            }
        }

        throw new SSLPeerUnverifiedException("Certificate chain too long: " + result);
    }

    public final ProgramFragment compileNode(RegexNode node) {
        Program program = (Program) value;
        // The switch dispatches on the node's op ordinal, and each case returns a fragment whose
        // exits the caller will patch.
        switch (CoreUtils.ordinalOf(node.op)) {
            case 0: {
                // Start 0 is the reserved first instruction, so this fragment never matches and
                // makes any concatenation containing it fail too.
                return new ProgramFragment((byte) 2, 0, 0);
            }
            case 1: {
                return emitEmpty();
            }
            case 2: {
                int[] runes = node.runes;
                // Each rune becomes its own single-element class, concatenated in order, so "ab"
                // compiles to two instructions.
                if (runes.length == 0) {
                    return emitEmpty();
                }
                ProgramFragment frag = null;
                for (int rune : runes) {
                    ProgramFragment sub =
                            emitCharClass(node.flags, new int[]{rune});
                    if (frag != null) {
                        sub = emitConcat(frag, sub);
                    }
                    frag = sub;
                }
                return frag;
            }
            case 3: {
                int[] ranges = node.runes;
                return emitCharClass(node.flags, ranges);
            }
            case 4: {
                return emitCharClass(0, ObjectBridge.ANY_CHAR_NOT_NL_RANGES);
            }
            case 5: {
                return emitCharClass(0, ObjectBridge.ANY_RANGES);
            }

            // Empty-width assertions.
            case 6: {
                // Each assertion is stored as a distinct single bit in the arg of an op-4
                // instruction.
                return emitSingleChar(1 << 0);
            }
            case 7: {
                return emitSingleChar(1 << 1);
            }
            case 8: {
                return emitSingleChar(1 << 2);
            }
            case 9: {
                return emitSingleChar(1 << 3);
            }
            case 10: {
                return emitSingleChar(1 << 4);
            }
            case 11: {
                return emitSingleChar(1 << 5);
            }

            case 12: {
                // Capture group
                ProgramFragment hint = emitLiteral((node.cap << 1));
                ProgramFragment sub = compileNode(node.subs[0]);
                ProgramFragment label = emitLiteral((node.cap << 1) | 1);
                return emitConcat(emitConcat(hint, sub), label);
            }
            case 13: {
                ProgramFragment sub = compileNode(node.subs[0]);
                // Bit 0x20 of the flags selects the non-greedy form here and in the two repetition
                // cases below.
                boolean nonGreedy = (node.flags & 0x20) != 0;
                return emitBranch(sub, nonGreedy);
            }
            case 14: {
                // The fragment enters through the subexpression itself, so it must match at least
                // once before the looping branch.
                ProgramFragment sub = compileNode(node.subs[0]);
                boolean nonGreedy = (node.flags & 0x20) != 0;
                ProgramFragment branch = emitBranch(sub, nonGreedy);
                return new ProgramFragment(
                        (byte) 2,
                        sub.start,
                        branch.patchList);
            }
            case 15: {
                ProgramFragment sub = compileNode(node.subs[0]);
                boolean nonGreedy = (node.flags & 0x20) != 0;
                // The branch either enters the subexpression or skips it. The skip exit and the
                // subexpression's own exits are joined into one patch list.
                ProgramFragment quest = allocateInstruction(1);
                int start = quest.start;
                Instruction inst = ((Instruction[]) program.insts)[start];
                int patch;
                if (nonGreedy) {
                    inst.arg = sub.start;
                    patch = start << 1;
                } else {
                    inst.out = sub.start;
                    patch = start << 1 | 1;
                }
                quest.patchList = program.append(patch, sub.patchList);
                return quest;
            }
            case 17: {
                RegexNode[] children = node.subs;
                // An empty concatenation matches the empty string instead of failing.
                if (children.length == 0) {
                    return emitEmpty();
                }
                ProgramFragment frag = null;
                int length = children.length;
                for (int index = 0; index < length; index++) {
                    RegexNode child = children[index];
                    ProgramFragment sub = compileNode(child);
                    if (frag != null) {
                        sub = emitConcat(frag, sub);
                    }
                    frag = sub;
                }
                return frag;
            }
            case 18: {
                RegexNode[] children = node.subs;
                if (children.length == 0) {
                    return emitEmpty();
                }
                ProgramFragment frag = null;
                int length = children.length;
                for (int index = 0; index < length; index++) {
                    RegexNode child = children[index];
                    ProgramFragment sub = compileNode(child);
                    // Alternatives that never match (start 0) are skipped. A later one replaces an
                    // earlier failing fragment, and each further pair gets a new op-1 branch with
                    // the earlier fragment in out and the new one in arg.
                    if (frag != null && frag.start != 0) {
                        // Alternation: branch to both sides and join their patch lists.
                        if (sub.start != 0) {
                            ProgramFragment alt = allocateInstruction(1);
                            Instruction inst = ((Instruction[]) program.insts)[alt.start];
                            inst.out = frag.start;
                            inst.arg = sub.start;
                            alt.patchList = program.append(frag.patchList, sub.patchList);
                            frag = alt;
                        }
                    } else {
                        frag = sub;
                    }
                }
                return frag;
            }
            default: {
                // Any other op ordinal logs a warning and returns null.
                WarningLogger.warn("regexp: unhandled case in compile");
                return null;
            }
        }
    }

    @Override
    public final void onContentSaved(int page, boolean keepOpen) {
        EditLargeTextActivity activity =
                (EditLargeTextActivity) value;
        // Readiness flags and the pending snapshot are cleared before the next section loads, so
        // web messages are dropped until "ready" and "loaded" arrive again.
        activity.keepOpen = keepOpen;
        activity.sectionReady = false;
        activity.webReady = false;
        activity.cancelPendingSnapshot();
        activity.unsavedChanges = false;
        activity.viewModel.persist();
        activity.refreshState();
        // The second argument is the inverse of keepOpen.
        activity.loadSection(page, !keepOpen);
    }

    public final ProgramFragment emitSingleChar(int c) {
        // An op-4 instruction whose arg holds the assertion bit, with its out field left dangling.
        ProgramFragment f = allocateInstruction(4);
        Program program = (Program) value;
        int start = f.start;
        ((Instruction[]) program.insts)[start].arg = c;
        f.patchList = start << 1;
        return f;
    }

    public final String serializeToString(Object obj) {
        StringWriter sw = new StringWriter();

        try {
            JsonSettings provider = (JsonSettings) value;
            JsonStreamWriter jgen = new JsonStreamWriter(sw, provider.firstSetting, provider.secondSetting,
                    provider.thirdSetting, provider.fourthSetting);
            jgen.writeValue(obj);
            jgen.finish();
            // The generator has finished, and its underlying writer is flushed so that all output
            // reaches the StringWriter.
            jgen.out.flush();
        } catch (IOException e) {
            throw sneakyThrow(e);
        }

        return sw.toString();
    }

    @Override
    public final void onActivityResult(Object obj) {
        Map<String, Boolean> grantResults = (Map<String, Boolean>) obj;
        FragmentManager fm =
                (FragmentManager) value;

        // Keys and values are read from the same map in two passes and paired by position.
        String[] permissions = new String[grantResults.size()];
        permissions = grantResults.keySet().toArray(permissions);

        ArrayList<Boolean> resultValues = new ArrayList<>(grantResults.values());
        int[] results = new int[resultValues.size()];
        for (int i = 0; i < resultValues.size(); i++) {
            results[i] = resultValues.get(i) ?
                    PackageManager.PERMISSION_GRANTED :
                    PackageManager.PERMISSION_DENIED;
        }

        // The oldest pending launch record is taken, so results must arrive in the order the
        // requests were made.
        LaunchedFragmentInfo requestInfo = (LaunchedFragmentInfo) fm.mLaunchedFragments.pollFirst();
        // With no pending request, or with no fragment matching the recorded tag, the result is
        // only logged and dropped.
        if (requestInfo == null) {
            Log.w("FragmentManager", "No permissions were requested for " + this);
            return;
        }

        String who = requestInfo.mWho;
        int requestCode = requestInfo.mRequestCode;

        Fragment targetFragment = fm.mFragmentStore.findFragmentByWho(who);
        if (targetFragment == null) {
            Log.w("FragmentManager", "Permission request result delivered for unknown Fragment " + who);
            return;
        }

        targetFragment.onRequestPermissionsResult(requestCode, permissions, results);
    }

    @Override
    public final void onClick(File file) {
        FolderFragment ff = (FolderFragment) value;
        // Nothing happens for a null file, a file that no longer exists, or a fragment with no
        // context.
        if (file != null
                && file.exists()
                && FolderFragment.getContextFor(ff) != null) {
            try {
                String name = file.getName();
                String path = file.getCanonicalPath();

                // Files open through the executor and are remembered as the selected path.
                // Directories open as a new tab, but only when the host is a FolderActivity.
                boolean isFile = !file.isDirectory();
                if (isFile) {
                    ff.selectedPath = path;
                    OpenFileExecutor.newInstance(FolderFragment.getExecutorContext(ff), path).execute();

                } else {
                    if (FolderFragment.getHostActivity(ff) instanceof FolderActivity) {
                        FolderActivity activity = (FolderActivity) FolderFragment.getFolderActivity(ff);
                        activity.addTab(name, path);
                    }
                }
            } catch (IOException e) {
                // getCanonicalPath can throw, and the failure is reported instead of being
                // propagated.
                ErrorReporter2.report(e);
            }
        }

    }

    /**
     * The method is synchronized on this bridge. Removing a call that is not in the deque is
     * treated as a broken invariant and throws AssertionError.
     */
    public final synchronized void removeInFlightCall(QueuedCall call) {
        if (!((ArrayDeque) value).remove(call)) {
            throw new AssertionError("Call wasn't in-flight!");
        }
    }

    public final HashingSession computeHash(DigestSpec spec) throws SetupException {
        try {
            TaggingFun tagingFun = (TaggingFun) ((DigestConfig) value).digestFactory;
            MessageDigest digest = tagingFun.createDigest(spec);
            // The new digest is wrapped in a holder and then in a session; a
            // GeneralSecurityException is rethrown as SetupException, keeping its message and
            // cause.
            DigestHolder digestBuilder = new DigestHolder((byte) 0);
            digestBuilder.digest = digest;

            return new HashingSession(digestBuilder);
        } catch (GeneralSecurityException ex) {
            throw new SetupException("exception on setup: " + ex, ex);
        }
    }

    public EncodingWriter createWriter() {
        // Each call wraps the same stream in a new writer, so writers created this way share one
        // output.
        return new EncodingWriter((OutputStream) value);
    }

    @Override
    public final WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
        // The original top inset is kept so the method can tell at the end whether it changed it.
        int originalTopInset = insets.getSystemWindowInsetTop();
        ActionModeHost host = (ActionModeHost) value;
        int topSystemInset = insets.getSystemWindowInsetTop();

        if (host.actionModeView != null
                && host.actionModeView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) host.actionModeView.getLayoutParams();
            boolean mlpChanged = false;
            // Margins and bounds are recomputed only while the action mode view is shown; the two
            // rectangles are created once and reused.
            if (host.actionModeView.isShown()) {
                if (host.insetsFrame == null) {
                    host.insetsFrame = new Rect();
                    host.contentFrame = new Rect();
                }
                final Rect frame = host.insetsFrame;
                final Rect visibleContentFrame = host.contentFrame;

                frame.set(
                        insets.getSystemWindowInsetLeft(),
                        insets.getSystemWindowInsetTop(),
                        insets.getSystemWindowInsetRight(),
                        insets.getSystemWindowInsetBottom()
                );

                final Insets insetsStart =
                        insets.getSystemWindowInsets();

                ViewGroup parentContent = host.subDecor;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    parentContent.computeSystemWindowInsets(new WindowInsets.Builder()
                            .setSystemWindowInsets(android.graphics.Insets.of(frame)).build(), visibleContentFrame);
                } else {
                    // Older platforms only expose computeFitSystemWindows through reflection.
                    if (!FitWindowsReflection.lookedUp) {
                        FitWindowsReflection.lookedUp = true;
                        try {
                            Class<View> viewClass = View.class;
                            Class<?>[] types = {Rect.class, Rect.class};
                            FitWindowsReflection.computeMethod =
                                    viewClass.getDeclaredMethod(
                                            "computeFitSystemWindows",
                                            types);
                            if (!FitWindowsReflection.computeMethod.isAccessible()) {
                                FitWindowsReflection.computeMethod.setAccessible(true);
                            }
                        } catch (NoSuchMethodException e) {
                            Log.d("ViewUtils", "Could not find method computeFitSystemWindows. Oh well.");
                        }
                    }
                    Method method = FitWindowsReflection.computeMethod;
                    if (method != null) {
                        try {
                            method.invoke(parentContent, frame, visibleContentFrame);
                        } catch (Exception e) {
                            Log.d("ViewUtils", "Could not invoke computeFitSystemWindows", e);
                        }
                    }
                }
                int leftContentInset =
                        visibleContentFrame.left;
                int topContentInset =
                        visibleContentFrame.top;
                int rightContentInset = visibleContentFrame.right;
                int bottomContentInset = visibleContentFrame.bottom;

                // Each side keeps only the part of the inset that the content does not already
                // cover, floored at zero. If the inset's left side is 48 and the content's left
                // edge is 0, the left margin becomes 48.
                Insets insetsUseIme
                        = Insets.of(
                        Math.max(0, insetsStart.left
                                - leftContentInset),
                        Math.max(0, insetsStart.top - topContentInset),
                        Math.max(0, insetsStart.right - rightContentInset),
                        Math.max(0, insetsStart.bottom - bottomContentInset)
                );

                final int rightInset = insetsUseIme.right;
                if (lp.leftMargin != insetsUseIme.left || lp.rightMargin != rightInset) {
                    mlpChanged = true;
                    lp.leftMargin = insetsUseIme.left;
                    lp.rightMargin = rightInset;
                }

                ActionBarContextView contextView = host.actionModeView;
                // With a frame left of 48 and a margin of 48, u is 0; the context view is told its
                // edges and then refreshed.
                contextView.u = frame.left - insetsUseIme.left;
                contextView.v = frame.top;
                contextView.w = frame.right - rightInset;
                contextView.k();

                // In non-overlay mode a shown bar takes the top inset, so the top inset passed on
                // drops to 0.
                if (!host.overlayActionMode && frame.top > 0) {
                    topSystemInset = 0;
                }
            }
            if (mlpChanged) {
                host.actionModeView.setLayoutParams(lp);
            }
        }

        // The insets are rebuilt only when the top inset actually changed.
        if (originalTopInset != topSystemInset) {
            insets = insets.replaceSystemWindowInsets(insets.getSystemWindowInsetLeft(),
                    topSystemInset,
                    insets.getSystemWindowInsetRight(),
                    insets.getSystemWindowInsetBottom());
        }

        return ViewCompat.onApplyWindowInsets(v, insets);
    }

    public StreamEncoder createEncoder() {
        // Each call wraps the same stream in a new encoder, so encoders created this way write to
        // one output.
        return new StreamEncoder((OutputStream) value);
    }

    public final Object getInstanceFromProviders(String algorithm) throws GeneralSecurityException {
        List providers = Collections.EMPTY_LIST;
        EngineWrapper factory = (EngineWrapper) value;
        // The FIPS-only mode tries three named providers, the Android runtime tries two, and other
        // runtimes try none before the default; providers that are not installed are skipped.
        if (FipsPolicy.onlyFips()) {
            String[] names = {"AndroidOpenSSL", "GmsCore_OpenSSL", "Conscrypt"};
            ArrayList found = new ArrayList<>();
            for (int i = 0; i < 3; i++) {
                Provider provider = Security.getProvider(names[i]);
                if (provider != null) {
                    found.add(provider);
                }
            }
            providers = found;
        } else if ("The Android Project".equals(System.getProperty("java.vendor"))) {
            String[] names = {"AndroidOpenSSL", "GmsCore_OpenSSL"};
            ArrayList found = new ArrayList<>();
            for (int i = 0; i < 2; i++) {
                Provider provider = Security.getProvider(names[i]);
                if (provider != null) {
                    found.add(provider);
                }
            }
            providers = found;
        }

        // Providers are tried in order and the first failure is kept as the cause.
        GeneralSecurityException excp = null;
        for (Provider provider : (List<Provider>) providers) {
            try {
                return factory.createInstance(algorithm, provider);
            } catch (GeneralSecurityException e) {
                if (excp == null) {
                    excp = e;
                }
            }
        }

        // FIPS-only mode never falls back. Other modes end with a default lookup using a null
        // provider, whose exception reaches the caller directly.
        if (FipsPolicy.onlyFips()) {
            throw new GeneralSecurityException("No good Provider found.", excp);
        }

        return factory.createInstance(algorithm, (Provider) null);
    }

    @Override
    public final LoaderFactory newStreamEncoder(LoaderRegistry ll) {
        ConfigBuilder s =
                (ConfigBuilder) value;
        // The registry argument is ignored; the loader is always built around the ConfigBuilder in
        // value.
        return new FallbackLoader((byte) 1, s);
    }

    public final ProgramFragment allocateInstruction(int op) {
        Program program = (Program) value;
        int index = program.instCount;
        Instruction[] insts = (Instruction[]) program.insts;
        // A full array doubles in size, 10 to 20 to 40, and the program keeps the new array.
        if (index >= insts.length) {
            insts = Arrays.copyOf(insts, insts.length << 1);
            program.insts = insts;
        }
        index = program.instCount;
        Instruction inst = new Instruction();
        inst.op = (byte) op;
        insts[index] = inst;
        program.instCount = index + 1;
        // The fragment starts at the new instruction's index and has no dangling exits; the caller
        // sets patchList.
        return new ProgramFragment((byte) 2, index, 0);
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as an unchecked type at each call site, so the checked exception passes
        // without a throws clause. Callers write "throw sneakyThrow(e)" so the compiler treats the
        // path as ending.
        throw (T) thrown;
    }

}
