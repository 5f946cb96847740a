/*
 * Wraps one delegate object whose type depends on which constructor or static instance built it,
 * and every instance method casts that delegate to the type it needs, so calling a method meant
 * for another kind fails with ClassCastException. One group writes ASN.1 BER-style tags, lengths
 * and contents to an OutputStream delegate. Another compiles a regular-expression tree into a
 * growable instruction array, passing fragments that carry a start index and an exit value to be
 * patched later. The rest rebuild certificate chains, pick security providers, intern strings,
 * compare files by attributes and forward Android callbacks.
 */
package unnamed;

import android.graphics.Rect;
import android.icu.text.BreakIterator;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.ActionBarContextView;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.security.GeneralSecurityException;
import java.security.Provider;
import java.security.Security;
import java.security.cert.X509Certificate;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;

import javax.net.ssl.SSLPeerUnverifiedException;

import net.telrario.officereader.utils.MobiPrintReplica;

public class MultiWrapper implements tq4, et4, cm, r00, qa0, lh0, ge6, ci4, iy2, s9, m85, db4 {
    public static volatile MultiWrapper sharedInstance;
    /**
     * The only instance state; it is set once by a constructor, and each method reads it through
     * its own cast.
     */
    public Object delegate;

    public static final int[] anyButNewlineRanges;
    public static final int[] anyCharRanges;
    public static final MultiWrapper nullKeyInstance;
    public static final MultiWrapper sizedInstance;
    public static final MultiWrapper hashInstance;
    public static final MultiWrapper defaultStrategy;
    public static final MultiWrapper reflectInstance;
    public static final qz2 emptyFactory;

    static {
        // Inclusive code point pairs: 0–9 and 11–0x10FFFF, which leaves out only 10, the line
        // feed; the second array covers every code point from 0 to 0x10FFFF.
        anyButNewlineRanges = new int[]{0, 9, 11, 1114111};
        anyCharRanges = new int[]{0, 1114111};
        nullKeyInstance = new MultiWrapper(new mk7((byte) 11));
        sizedInstance = new MultiWrapper(new x4a((byte) 11));
        // Despite the name, this engine builds java.security.Signature objects, asking the named
        // provider when one is given and the default provider lookup when provider is null.
        hashInstance = new MultiWrapper((EngineWrapper) (algorithm, provider) -> provider == null ? java.security.Signature.getInstance(algorithm) : java.security.Signature.getInstance(algorithm, provider));
        defaultStrategy = new MultiWrapper(new l6a());
        // This engine builds KeyFactory objects in the same way, either from the given provider
        // or, when provider is null, from the default lookup.
        reflectInstance = new MultiWrapper((EngineWrapper) (algorithm, provider) -> provider == null ? java.security.KeyFactory.getInstance(algorithm) : java.security.KeyFactory.getInstance(algorithm, provider));
        // Used as the fallback factory when kind 3 cannot load the descriptor factory through
        // reflection.
        emptyFactory = new qz2((byte) 1);
    }

    /**
     * Any kind not handled below, for example 0 or 2, gets an empty CopyOnWriteArrayList as its
     * delegate.
     */
    public MultiWrapper(byte kind) {
        switch (kind) {
            case 1: {
                pk0 program = new pk0();
                // Sets up an empty program with room for 10 instructions. Field d is the capture
                // slot count and starts at 2, so slots 0 and 1 are always counted.
                program.e = new vm3[10];
                program.b = 0;
                program.d = 2;
                this.delegate = program;
                // Takes instruction index 0 up front. concat and compileNode use start index 0 to
                // mean a fragment that matches nothing, so no real instruction may sit at index 0.
                this.allocateInstruction(5);
                return;
            }
            case 3: {
                f85 registry = f85.c;
                zf4 descriptorFactory;
                try {
                    // Looks up the factory's static getInstance through reflection. If the class
                    // is missing or the call throws, emptyFactory is used instead.
                    descriptorFactory = (zf4) Class.forName("androidx.datastore.preferences.protobuf.DescriptorMessageInfoFactory")
                            .getDeclaredMethod("getInstance").invoke(null);
                } catch (Exception e) {
                    descriptorFactory = MultiWrapper.emptyFactory;
                }

                // The factories are stored in this order: qz2.b first, then the descriptor factory
                // or its fallback.
                zf4[] factories = {qz2.b, descriptorFactory};
                x74 composite = new x74();
                composite.a = factories;
                Charset charset = bo3.a;
                this.delegate = composite;
                return;
            }
            case 11: {
                this.delegate = BreakIterator.getWordInstance();
                return;
            }
            case 17: {
                this.delegate = new s53((byte) 9);
                return;
            }
            case 18: {
                Looper mainLooper = Looper.getMainLooper();
                Handler handler;
                // On P and later qj.c supplies the handler. Older releases reach the hidden
                // Handler(Looper, Callback, boolean) constructor through reflection and pass true
                // as its boolean.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    handler = qj.c(mainLooper);
                } else {
                    try {
                        Class[] parameterTypes = {Looper.class, Handler.Callback.class, boolean.class};
                        handler = (Handler) Handler.class.getDeclaredConstructor(parameterTypes)
                                .newInstance(mainLooper, null, Boolean.TRUE);
                    } catch (IllegalAccessException | InstantiationException | NoSuchMethodException e) {
                        Log.w("HandlerCompat", "Unable to invoke Handler(Looper, Callback, boolean) constructor", e);
                        // If the constructor cannot be found or called, this falls back to a plain
                        // main-looper Handler.
                        handler = new Handler(mainLooper);
                    } catch (InvocationTargetException e) {
                        // An exception thrown inside the constructor itself is unwrapped.
                        // Unchecked causes are rethrown unchanged, and any other cause goes to
                        // vn7.i.
                        Throwable cause = e.getCause();
                        if (cause instanceof RuntimeException) {
                            throw (RuntimeException) cause;
                        }

                        if (cause instanceof Error) {
                            throw (Error) cause;
                        }

                        vn7.i(cause);
                        throw null;
                    }
                }

                this.delegate = handler;
                return;
            }
            case 19: {
                // The in-flight queue that finished removes calls from.
                this.delegate = new ArrayDeque<>();
                return;
            }
            case 22: {
                this.delegate = null;
                return;
            }
            case 27: {
                this.delegate = new uu4();
                return;
            }
            default: {
                this.delegate = new CopyOnWriteArrayList<>();
            }
        }
    }

    public MultiWrapper(Object value) {
        this.delegate = value;
    }

    /**
     * Accepts the builder only if no key equivalence was set yet, then fixes it to dd2.a. Two
     * strength pairs build a map: strong keys with strong values use ds9.d, and weak keys with
     * strong values use hj0.c. Any other pair ends in a throw, and delegate is never assigned.
     */
    public MultiWrapper(n84 builder) {
        fd2 previousEquivalence = builder.f;
        Indexes_check(previousEquivalence);
        builder.f = dd2.a;
        builder.a = true;
        o84 entryHelper = x94.j;
        a94 keyStrength = builder.a();
        y84 strong = a94.STRONG;
        x94 map;
        if (keyStrength == strong && builder.b() == strong) {
            map = new x94(builder, ds9.d);
        } else {
            a94 otherKeyStrength = builder.a();
            z84 weak = a94.WEAK;
            if (otherKeyStrength != weak || builder.b() != strong) {
                lo8.c("Map cannot have both weak and dummy values", builder.b() != weak);
                zf.r();
                throw null;
            }

            map = new x94(builder, hj0.c);
        }

        this.delegate = map;
    }

    public MultiWrapper(s00 client) {
        Objects.requireNonNull(client);
        this.delegate = client;
    }

    private static void Indexes_check(fd2 previousEquivalence) {
        lo8.j("key equivalence was already set to %s", previousEquivalence, previousEquivalence == null);
    }

    /**
     * A null instance is handed to vn7.k with a message and is not wrapped.
     */
    public static MultiWrapper create(Object instance) {
        if (instance != null) {
            return new MultiWrapper(instance);
        }

        vn7.k("instance cannot be null");
        return null;
    }

    // Number of bytes needed to encode a length: one in short form, else one plus the length's bytes.
    public static int lengthOctetCount(int length) {
        if (length < 128) {
            return 1;
        }

        // Starts at 2: one lead byte plus the first length byte. For example, 200 gives 2 and 300
        // (0x012C) gives 3.
        int count = 2;
        while (true) {
            length >>>= 8;
            if (length == 0) {
                return count;
            }
            count++;
        }
    }

    /**
     * Counts the tag as a single byte, whatever the tag number. For example, a length of 200 with
     * a tag gives 2 + 1 + 200 = 203.
     */
    public static int sizeWithFlag(int length, boolean withTag) {
        return lengthOctetCount(length) + (withTag ? 1 : 0) + length;
    }

    // Number of bytes needed to encode a tag number: one below 31, else base-128 digits after a marker byte.
    public static int tagNumberSize(int tagNumber) {
        if (tagNumber < 31) {
            return 1;
        }

        // Starts at 2: the marker byte plus one base-128 digit. For example, 31 gives 2, and 200
        // needs digits 1 and 72, so it gives 3.
        int count = 2;
        while (true) {
            tagNumber >>>= 7;
            if (tagNumber == 0) {
                return count;
            }
            count++;
        }
    }

    public static MultiWrapper fromFile(File file) throws IOException {
        Path path = file.toPath();
        // NOFOLLOW_LINKS makes a symbolic link report its own attributes, so the isSymbolicLink
        // check sees the link and not its target.
        LinkOption[] options = {LinkOption.NOFOLLOW_LINKS};
        BasicFileAttributes attributes = Files.readAttributes(path, BasicFileAttributes.class, options);
        if (!attributes.isRegularFile() || attributes.isSymbolicLink()) {
            throw MobiPrintReplica.invalidFileException();
        }

        return new MultiWrapper(attributes);
    }

    /**
     * Equal only if fileKey, size and last-modified time all match. fileKey may be null on some
     * file systems; Objects.equals treats two nulls as equal, so the result then rests on size and
     * time alone. The other file must also pass fromFile's checks, or this throws.
     */
    public final boolean isSameFile(File file) throws IOException {
        BasicFileAttributes other = (BasicFileAttributes) MultiWrapper.fromFile(file).delegate;
        BasicFileAttributes own = (BasicFileAttributes) this.delegate;
        return Objects.equals(own.fileKey(), other.fileKey()) && own.size() == other.size()
                && own.lastModifiedTime().equals(other.lastModifiedTime());
    }

    // Adds an alternation that loops back into the given fragment.
    public final x95 emitLoop(x95 body, boolean nonGreedy) {
        // Opcode 1 is a two-way branch. One field points back into the body and the other is left
        // open as this fragment's exit. The low bit of the exit value names the open field: 0
        // means b, 1 means c. For example, a branch at index 7 that is greedy gets b set to the
        // body and exit 15.
        x95 frag = this.allocateInstruction(1);
        pk0 program = (pk0) this.delegate;
        int index = frag.b;
        vm3 instruction = ((vm3[]) program.e)[index];
        if (nonGreedy) {
            instruction.c = body.b;
            frag.c = index << 1;
        } else {
            instruction.b = body.b;
            frag.c = index << 1 | 1;
        }

        // Patches the body's open exits to jump back to the branch, which closes the loop.
        program.h(body.c, index);
        return frag;
    }

    public final void writeByte(int value) {
        try {
            ((OutputStream) this.delegate).write(value);
        } catch (Throwable thrown) {
            // Any Throwable, including a checked IOException, leaves unchanged without being
            // wrapped.
            throw MultiWrapper.rethrowUnchecked(thrown);
        }
    }

    public final void writeBytes(byte[] bytes, int offset, int length) {
        try {
            ((OutputStream) this.delegate).write(bytes, offset, length);
        } catch (Throwable thrown) {
            throw MultiWrapper.rethrowUnchecked(thrown);
        }
    }

    // Writes a length in short form below 128, otherwise in long form with a leading byte count.
    public final void writeLength(int length) {
        try {
            OutputStream out = (OutputStream) this.delegate;
            if (length < 128) {
                out.write(length);
                return;
            }

            // Fills the buffer from the end backward, one length byte per pass. For 300:
            // buffer[4]=0x2C, then buffer[3]=0x01; end drops to 2, buffer[2]=0x82 (two length
            // bytes, high bit set), and the call writes 82 01 2C.
            int end = 5;
            byte[] buffer = new byte[5];
            while (true) {
                int position = end - 1;
                buffer[position] = (byte) length;
                length >>>= 8;
                if (length == 0) {
                    end -= 2;
                    buffer[end] = (byte) (5 - position | 0x80);
                    out.write(buffer, end, 6 - position);
                    return;
                }
                end = position;
            }
        } catch (Throwable thrown) {
            throw MultiWrapper.rethrowUnchecked(thrown);
        }
    }

    /**
     * Each element writes itself into this stream through z with true; order follows the array.
     */
    public void writeElements(t[] elements) {
        for (t element : elements) {
            element.m().z(this, true);
        }
    }

    public final void writeByteArray(int tag, byte[] contents, boolean withTag) {
        // The tag is written as one raw identifier byte, not as a tag number; writeTag handles
        // multi-byte tags.
        this.writeOptionalTag(tag, withTag);
        this.writeLength(contents.length);
        this.writeBytes(contents, 0, contents.length);
    }

    // Writes a constructed encoding of indefinite length, closed by two zero bytes.
    public final void writeGroup(boolean withTag, int tag, t[] elements) {
        this.writeOptionalTag(tag, withTag);
        this.writeByte(128);
        this.writeElements(elements);
        this.writeByte(0);
        this.writeByte(0);
    }

    public final void writeMessage(int fieldNumber, Object message, cu5 schema) throws IOException {
        // The schema's output is bracketed by A calls with 3 and 4, which in protobuf wire format
        // are the start-group and end-group wire types. The message must be a w4.
        tk0 output = (tk0) this.delegate;
        w4 lite = (w4) message;
        output.A(fieldNumber, 3);
        schema.e(lite, output.a);
        output.A(fieldNumber, 4);
    }

    // Writes the identifier octets; tag numbers from 31 up use the high-tag-number form.
    public final void writeTag(int flags, int tagNumber) {
        try {
            OutputStream out = (OutputStream) this.delegate;
            if (tagNumber < 31) {
                // Flags fill the high bits and the tag number the low five bits. 31 itself goes to
                // the long form because 0x1F is the marker value.
                out.write(flags | tagNumber);
                return;
            }

            // Six bytes hold the marker byte plus up to five base-128 digits, which is enough for
            // 35 bits. For flags 0xA0 and tag 200: buffer[5]=0x48, buffer[4]=0x81, buffer[3]=0xBF,
            // and BF 81 48 is written.
            byte[] buffer = new byte[6];
            int position = 5;
            buffer[5] = (byte) (tagNumber & 0x7f);
            while (tagNumber > 127) {
                tagNumber >>>= 7;
                position--;
                buffer[position] = (byte) (tagNumber & 0x7f | 0x80);
            }

            position--;
            buffer[position] = (byte) (flags | 0x1f);
            out.write(buffer, position, 6 - position);
        } catch (Throwable thrown) {
            throw MultiWrapper.rethrowUnchecked(thrown);
        }
    }

    public final void writeOptionalTag(int tag, boolean withTag) {
        if (withTag) {
            this.writeByte(tag);
        }
    }

    public void writePrimitive(i0 primitive) {
        primitive.z(this, true);
    }

    public void writePrimitives(i0[] primitives) {
        for (i0 primitive : primitives) {
            primitive.z(this, true);
        }
    }

    @Override
    public void a(int value) {
    }

    @Override
    public final Object apply() {
        // Uses the host's registry when the fragment is attached to a host (v set), and otherwise
        // goes through requireActivity.
        gu2 fragment = (gu2) this.delegate;
        iu2 host = fragment.v;
        if (host != null) {
            return host.e.getActivityResultRegistry();
        }

        return fragment.requireActivity().getActivityResultRegistry();
    }

    @Override
    public final void b(zp0 result) {
        // A result code e of 0 counts as success and asks the client for its remote service with
        // its scopes. On failure the connection-failed listener is told, and nothing happens if
        // zzl() is null.
        boolean success = result.e == 0;
        s00 client = (s00) this.delegate;
        if (success) {
            client.getRemoteService(null, client.getScopes());
            return;
        }

        if (client.zzl() != null) {
            client.zzl().onConnectionFailed(result);
        }
    }

    @Override
    public void c(int value, float offset) {
    }

    @Override
    public void d(int value) {
    }

    public final x95 emitCapture(int slot) {
        // Opcode 3 keeps the slot in field c. compileNode passes 2g and 2g+1 for group g, so group
        // 1 uses slots 2 and 3 and raises the count d to 4.
        x95 frag = this.allocateInstruction(3);
        int index = frag.b;
        frag.c = index << 1;
        pk0 program = (pk0) this.delegate;
        ((vm3[]) program.e)[index].c = slot;
        int captureCount = program.d;
        int needed = slot + 1;
        if (captureCount < needed) {
            program.d = needed;
        }

        return frag;
    }

    public final x95 concat(x95 first, x95 second) {
        int firstIndex = first.b;
        // A start index of 0 marks a fragment that matches nothing. Joining with one gives another
        // such fragment, and no patch is made.
        if (firstIndex != 0) {
            int secondIndex = second.b;
            if (secondIndex != 0) {
                ((pk0) this.delegate).h(first.c, secondIndex);
                return new x95((byte) 2, firstIndex, second.c);
            }
        }

        return new x95((byte) 2, 0, 0);
    }

    // Rebuilds the chain from the leaf up to a trusted root, using only certificates that sign each other.
    public final ArrayList cleanChain(List chain) throws SSLPeerUnverifiedException {
        // Works on a copy, so the caller's list is not changed. An empty list makes removeFirst
        // throw NoSuchElementException.
        ArrayDeque queue = new ArrayDeque<>(chain);
        ArrayList result = new ArrayList<>();
        result.add(queue.removeFirst());
        boolean foundTrustedCertificate = false;
        // Each step adds at most one certificate, so a path longer than nine links ends in the
        // too-long exception.
        for (int step = 0; step < 9; step++) {
            X509Certificate toSign = (X509Certificate) gz7.j(1, result);
            // First asks the trust lookup for a trusted certificate that signed the current one.
            // The queue is searched only when that lookup returns null.
            X509Certificate trustedCertificate = ((mu6) this.delegate).a(toSign);
            if (trustedCertificate == null) {
                Iterator iterator = queue.iterator();
                while (true) {
                    if (!iterator.hasNext()) {
                        // With no signer left in the queue, the chain is accepted only if a
                        // trusted certificate was already reached on an earlier step.
                        if (!foundTrustedCertificate) {
                            throw new SSLPeerUnverifiedException("Failed to find a trusted cert that signed " + toSign);
                        }
                        return result;
                    }

                    X509Certificate signingCertificate = (X509Certificate) iterator.next();
                    if (toSign.getIssuerDN().equals(signingCertificate.getSubjectDN())) {
                        try {
                            toSign.verify(signingCertificate.getPublicKey());
                        } catch (GeneralSecurityException e) {
                            // A certificate whose subject matches but whose key fails verification
                            // is skipped, so another candidate with the same name can still be
                            // tried.
                            continue;
                        }

                        // Removing the signer keeps any certificate from being used twice in the
                        // chain.
                        iterator.remove();
                        result.add(signingCertificate);
                        break;
                    }
                }
            } else {
                // Avoids adding the leaf twice when the leaf is itself the trusted certificate on
                // the first step.
                if (result.size() > 1 || !toSign.equals(trustedCertificate)) {
                    result.add(trustedCertificate);
                }

                // Only a self-signed trusted certificate, checked by name and by its own key, ends
                // the walk. A trusted certificate that is not self-signed lets the loop go on to
                // find its issuer.
                if (trustedCertificate.getIssuerDN().equals(trustedCertificate.getSubjectDN())) {
                    try {
                        trustedCertificate.verify(trustedCertificate.getPublicKey());
                        return result;
                    } catch (GeneralSecurityException e) {
                    }
                }

                foundTrustedCertificate = true;
            }
        }

        throw new SSLPeerUnverifiedException("Certificate chain too long: " + result);
    }

    @Override
    public final Object get() {
        return this.delegate;
    }

    public final x95 compileNode(ig5 node) {
        pk0 program = (pk0) this.delegate;
        // The case numbers come from gz7.F of the node kind. Flag bit 0x20 in node.b selects the
        // non-greedy form for the repeat cases, and node.b also carries the fold-case bit to
        // character classes.
        int op = gz7.F(node.a);
        x95 result = null;
        switch (op) {
            case 0: {
                // Returns the zero-start fragment, which concat and alternation treat as matching
                // nothing.
                return new x95((byte) 2, 0, 0);
            }
            case 1: {
                return this.emitEmptyInstruction();
            }
            case 2: {
                int[] runes = node.d;
                if (runes.length == 0) {
                    return this.emitEmptyInstruction();
                }

                int length = runes.length;
                for (int index = 0; index < length; index++) {
                    // A literal becomes one single-rune class per rune, joined in order. For
                    // example, "ab" gives two opcode-9 instructions chained together.
                    x95 frag = this.emitCharClass(node.b, new int[]{runes[index]});
                    if (result != null) {
                        frag = this.concat(result, frag);
                    }

                    result = frag;
                }

                return result;
            }
            case 3: {
                return this.emitCharClass(node.b, node.d);
            }
            case 4: {
                return this.emitCharClass(0, MultiWrapper.anyButNewlineRanges);
            }
            case 5: {
                return this.emitCharClass(0, MultiWrapper.anyCharRanges);
            }
            case 6: {
                return this.emitMask(1);
            }
            case 7: {
                return this.emitMask(2);
            }
            case 8: {
                return this.emitMask(4);
            }
            case 9: {
                return this.emitMask(8);
            }
            case 10: {
                return this.emitMask(16);
            }
            case 11: {
                return this.emitMask(32);
            }
            case 12: {
                // The capture for group g wraps the body between slot 2g and slot 2g+1.
                x95 open = this.emitCapture(node.g << 1);
                x95 body = this.compileNode(node.c[0]);
                x95 close = this.emitCapture(node.g << 1 | 1);
                return this.concat(this.concat(open, body), close);
            }
            case 13: {
                return this.emitLoop(this.compileNode(node.c[0]), (node.b & 0x20) != 0);
            }
            case 14: {
                x95 body = this.compileNode(node.c[0]);
                boolean nonGreedy = (node.b & 0x20) != 0;
                // One or more: the fragment starts at the body itself and exits through the loop
                // branch, so the body runs at least once before the branch is reached. For
                // example, a body starting at 5 with a branch at 8 gives start 5 and exit 17.
                return new x95((byte) 2, body.b, this.emitLoop(body, nonGreedy).c);
            }
            case 15: {
                x95 body = this.compileNode(node.c[0]);
                boolean nonGreedy = (node.b & 0x20) != 0;
                x95 frag = this.allocateInstruction(1);
                int index = frag.b;
                vm3 instruction = ((vm3[]) program.e)[index];
                int out;
                if (nonGreedy) {
                    instruction.c = body.b;
                    out = index << 1;
                    frag.c = out;
                } else {
                    instruction.b = body.b;
                    out = index << 1 | 1;
                    frag.c = out;
                }

                // Merges the branch's skip exit with the body's exits, so both paths continue to
                // whatever follows.
                frag.c = program.a(out, body.c);
                return frag;
            }
            case 17: {
                ig5[] children = node.c;
                if (children.length == 0) {
                    return this.emitEmptyInstruction();
                }

                int length = children.length;
                for (int index = 0; index < length; index++) {
                    x95 frag = this.compileNode(children[index]);
                    if (result != null) {
                        frag = this.concat(result, frag);
                    }

                    result = frag;
                }

                return result;
            }
            case 18: {
                ig5[] children = node.c;
                if (children.length == 0) {
                    return this.emitEmptyInstruction();
                }

                int length = children.length;
                for (int index = 0; index < length; index++) {
                    x95 frag = this.compileNode(children[index]);
                    int previousIndex;
                    // A child that matches nothing (start 0) is dropped. If the running result is
                    // empty, the next child replaces it. For a|b|c the result nests to the left:
                    // branch(branch(a, b), c), with earlier alternatives in field b.
                    if (result != null && (previousIndex = result.b) != 0) {
                        if (frag.b != 0) {
                            x95 alternation = this.allocateInstruction(1);
                            int alternationIndex = alternation.b;
                            vm3 instruction = ((vm3[]) program.e)[alternationIndex];
                            instruction.b = previousIndex;
                            instruction.c = frag.b;
                            alternation.c = program.a(result.c, frag.c);
                            result = alternation;
                        }
                    } else {
                        result = frag;
                    }
                }

                return result;
            }
            default: {
                zf.x("regexp: unhandled case in compile");
                return null;
            }
        }
    }

    public final he3 createRequest(String url, String name, jh5 listener, oe1 options) {
        HttpURLConnection connection;
        try {
            // openConnection does not connect yet. The url must use http or https, since any other
            // scheme fails the cast, and that error is not caught.
            connection = (HttpURLConnection) new URL(url).openConnection();
        } catch (MalformedURLException e) {
            // Malformed URLs and connection-creation failures are logged, and null is returned
            // instead of a request.
            ht7.z("Url is malformed.", e);
            return null;
        } catch (IOException e) {
            ht7.w("Http connection could not be created.", e);
            return null;
        }

        return new he3(connection, name, listener, options, new m89((byte) 14), (Executor) this.delegate);
    }

    @Override
    public final bj6 k(Object value) {
        h16 appSettings = (h16) value;
        e51 controller = ((b51) this.delegate).e;
        // With null settings no report tasks start: a warning is logged and dk9.e(null) is
        // returned.
        if (appSettings == null) {
            Log.w("FirebaseCrashlytics", "Received null app settings, cannot send reports at crash time.", null);
            return dk9.e(null);
        }

        y41 filter = e51.u;
        // Otherwise combines two tasks, controller.g() and the J call on controller.m, into one
        // through dk9.m.
        return dk9.m((List) Arrays.asList(new bj6[]{controller.g(), controller.m.J(null, (t61) controller.e.b)}));
    }

    public final x95 emitMask(int flags) {
        // Opcode 4 keeps the flag bit in field c and leaves field b as its exit.
        x95 frag = this.allocateInstruction(4);
        pk0 program = (pk0) this.delegate;
        int index = frag.b;
        ((vm3[]) program.e)[index].c = flags;
        frag.c = index << 1;
        return frag;
    }

    public final synchronized void finished(wc0 call) {
        // Runs under this object's monitor. A call that is not in the queue, including one
        // finished twice, raises AssertionError.
        if (!((ArrayDeque) this.delegate).remove(call)) {
            throw new AssertionError("Call wasn't in-flight!");
        }
    }

    public ab1 createEncoder() {
        return new ab1((OutputStream) this.delegate);
    }

    @Override
    public final Object newInstance() {
        try {
            // The delegate must be a no-argument Constructor. Any exception goes to pv4.o, and
            // null follows if that returns.
            return ((Constructor) this.delegate).newInstance();
        } catch (Exception e) {
            pv4.o(e);
            return null;
        }
    }

    public sb1 createStreamEncoder() {
        return new sb1((OutputStream) this.delegate);
    }

    @Override
    public final void onActivityResult(Object value) {
        r9 result = (r9) value;
        av2 manager = (av2) this.delegate;
        // pollLast takes the most recently launched request, so results are matched last in, first
        // out.
        vu2 launched = (vu2) manager.G.pollLast();
        if (launched == null) {
            Log.w("FragmentManager", "No Activities were started for result for " + this);
            return;
        }

        String fragmentId = launched.a;
        int requestCode = launched.b;
        // The fragment is found by the id saved at launch time; if no fragment has that id now,
        // the result is dropped with a warning.
        gu2 fragment = manager.c.w(fragmentId);
        if (fragment == null) {
            Log.w("FragmentManager", "Activity result delivered for unknown Fragment " + fragmentId);
            return;
        }

        fragment.onActivityResult(requestCode, result.a, result.b);
    }

    public final Object getInstanceFromProviders(String algorithm) throws GeneralSecurityException {
        List providers = Collections.EMPTY_LIST;
        EngineWrapper engine = (EngineWrapper) this.delegate;
        Object result = engine;
        // When only FIPS is allowed, three named providers are candidates. On the Android runtime,
        // identified by java.vendor, only the first two are. On any other runtime the list stays
        // empty and only the default lookup below is used.
        if (FipsPolicy.onlyFips()) {
            String[] names = {"AndroidOpenSSL", "GmsCore_OpenSSL", "Conscrypt"};
            ArrayList found = new ArrayList<>();
            for (int index = 0; index < 3; index++) {
                Provider provider = Security.getProvider(names[index]);
                if (provider != null) {
                    found.add(provider);
                }
            }

            providers = found;
        } else if ("The Android Project".equals(System.getProperty("java.vendor"))) {
            String[] names = {"AndroidOpenSSL", "GmsCore_OpenSSL"};
            ArrayList found = new ArrayList<>();
            for (int index = 0; index < 2; index++) {
                Provider provider = Security.getProvider(names[index]);
                if (provider != null) {
                    found.add(provider);
                }
            }

            providers = found;
        }

        GeneralSecurityException firstFailure = null;
        // Returns the first installed provider that builds the engine, and keeps the first failure
        // for reporting.
        for (Provider provider : (List<Provider>) providers) {
            try {
                result = engine.createInstance(algorithm, provider);
            } catch (GeneralSecurityException e) {
                if (firstFailure == null) {
                    firstFailure = e;
                }
                continue;
            }

            return result;
        }

        if (FipsPolicy.onlyFips()) {
            // The cause is null when none of the named providers is installed.
            throw new GeneralSecurityException("No good Provider found.", firstFailure);
        }

        // The null provider makes the engine lambdas use the default getInstance lookup.
        return engine.createInstance(algorithm, (Provider) null);
    }

    @Override
    public final zi7 r(View view, zi7 insets) {
        int originalTop = insets.d();
        xk delegateImpl = (xk) this.delegate;
        int newTop = insets.d();
        View contextView = delegateImpl.v;
        // The margins are adjusted only when the context bar exists and uses margin layout params.
        // Otherwise the insets pass through with their top unchanged.
        if (contextView != null && contextView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) delegateImpl.v.getLayoutParams();
            boolean shown = delegateImpl.v.isShown();
            boolean changed = false;
            if (shown) {
                // The two rects are created on first use and reused for later inset passes.
                if (delegateImpl.d0 == null) {
                    delegateImpl.d0 = new Rect();
                    delegateImpl.e0 = new Rect();
                }

                Rect insetsRect = delegateImpl.d0;
                Rect localRect = delegateImpl.e0;
                insetsRect.set(insets.b(), insets.d(), insets.c(), insets.a());
                sm3 systemInsets = insets.a.h(2);
                ViewGroup subDecor = delegateImpl.A;
                changed = true;
                // Fills localRect with the part of the insets that the sub-decor would take for
                // itself: through um.b on Q and later, and on older releases through
                // View.computeFitSystemWindows found by reflection.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    boolean methodLookedUp = pe7.a;
                    um.b(subDecor, insetsRect, localRect);
                } else {
                    if (!pe7.a) {
                        // The flag is set before the lookup, so a missing method is looked up only
                        // once and never retried.
                        pe7.a = true;
                        try {
                            Class[] parameterTypes = {Rect.class, Rect.class};
                            pe7.b = View.class.getDeclaredMethod("computeFitSystemWindows", parameterTypes);
                            if (!pe7.b.isAccessible()) {
                                pe7.b.setAccessible(true);
                            }
                        } catch (NoSuchMethodException e) {
                            Log.d("ViewUtils", "Could not find method computeFitSystemWindows. Oh well.");
                        }
                    }

                    Method fitMethod = pe7.b;
                    if (fitMethod != null) {
                        try {
                            fitMethod.invoke(subDecor, insetsRect, localRect);
                        } catch (Exception e) {
                            Log.d("ViewUtils", "Could not invoke computeFitSystemWindows", e);
                        }
                    }
                }

                int left = localRect.left;
                int top = localRect.top;
                int right = localRect.right;
                int bottom = localRect.bottom;
                // Each margin is the system inset not already taken by the sub-decor, never below
                // zero. For example, a left inset of 40 with 0 taken gives 40, and with 50 taken
                // gives 0.
                sm3 adjusted = sm3.c(Math.max(0, systemInsets.a - left), Math.max(0, systemInsets.b - top),
                        Math.max(0, systemInsets.c - right), Math.max(0, systemInsets.d - bottom));
                int rightMargin = adjusted.c;
                int leftMargin = adjusted.a;
                // Layout params are applied only when a margin actually changes, which avoids
                // needless layout passes.
                if (layoutParams.leftMargin == leftMargin && layoutParams.rightMargin == rightMargin) {
                    changed = false;
                } else {
                    layoutParams.leftMargin = leftMargin;
                    layoutParams.rightMargin = rightMargin;
                }

                ActionBarContextView barView = delegateImpl.v;
                int barLeft = insetsRect.left - leftMargin;
                int barTop = insetsRect.top;
                int barRight = insetsRect.right - rightMargin;
                barView.u = barLeft;
                barView.v = barTop;
                barView.w = barRight;
                barView.k();
                // When G is false and the bar takes a top inset, the top is reported back as 0, so
                // the returned insets have their top consumed.
                if (!delegateImpl.G && insetsRect.top > 0) {
                    newTop = 0;
                }
            }

            if (changed) {
                delegateImpl.v.setLayoutParams(layoutParams);
            }
        }

        return w67.k(view, originalTop != newTop ? insets.f(insets.b(), newTop, insets.c(), insets.a()) : insets);
    }

    // Returns the already interned equal string if there is one, otherwise stores and returns this one.
    public final Object internKey(String sample) {
        x94 map = (x94) this.delegate;
        // Looks up an entry with an equal key first. Only when there is none, or its key reads
        // null, does it try to insert the sample. A non-null putIfAbsent result means another
        // entry is there, so the lookup runs again.
        do {
            u84 entry;
            if (sample == null) {
                entry = null;
            } else {
                int hash = map.a(sample);
                entry = map.b(hash).d(hash, sample);
            }

            if (entry != null) {
                Object key = entry.getKey();
                if (key != null) {
                    return key;
                }
            }
        } while ((m84) map.putIfAbsent(sample, m84.VALUE) != null);

        return sample;
    }

    @Override
    public final bi4 v(mm source) {
        return new m80((byte) 1, (s53) this.delegate);
    }

    /**
     * Appends one instruction with the given opcode and returns a fragment that starts at its
     * index with exit 0; callers then set the exit.
     */
    public final x95 allocateInstruction(int opcode) {
        pk0 program = (pk0) this.delegate;
        int count = program.b;
        vm3[] instructions = (vm3[]) program.e;
        if (count >= instructions.length) {
            // When the array is full its capacity doubles, for example 10, then 20, then 40.
            instructions = Arrays.copyOf(instructions, instructions.length << 1);
            program.e = instructions;
        }

        int index = program.b;
        vm3 instruction = new vm3();
        instruction.a = (byte) opcode;
        instructions[index] = instruction;
        program.b = index + 1;
        return new x95((byte) 2, index, 0);
    }

    @Override
    public final void write(OutputStream stream) throws IOException {
        // Writes the whole delegate byte array in one call.
        stream.write((byte[]) this.delegate);
    }

    public final x95 emitEmptyInstruction() {
        // Opcode 7 does nothing; its exit is field b.
        x95 frag = this.allocateInstruction(7);
        frag.c = frag.b << 1;
        return frag;
    }

    public final x95 emitCharClass(int flags, int[] ranges) {
        x95 frag = this.allocateInstruction(8);
        pk0 program = (pk0) this.delegate;
        int index = frag.b;
        vm3 instruction = ((vm3[]) program.e)[index];
        instruction.d = ranges;
        int foldCase = flags & 1;
        // Case folding only matters for a single rune that has another case.
        if (ranges.length != 1 || go9.l(ranges[0]) == ranges[0]) {
            foldCase = 0;
        }

        instruction.c = foldCase;
        frag.c = index << 1;
        // A single rune without folding, or a pair [r, r], becomes opcode 9. The full range
        // 0–0x10FFFF becomes 10, and everything but line feed becomes 11. Any other class stays at
        // opcode 8.
        if ((foldCase & 1) == 0 && ranges.length == 1 || ranges.length == 2 && ranges[0] == ranges[1]) {
            instruction.a = 9;
            return frag;
        }

        if (ranges.length == 2 && ranges[0] == 0 && ranges[1] == 0x10FFFF) {
            instruction.a = 10;
            return frag;
        }

        if (ranges.length == 4 && ranges[0] == 0 && ranges[1] == 9 && ranges[2] == 11 && ranges[3] == 0x10FFFF) {
            instruction.a = 11;
        }

        return frag;
    }

    /**
     * Leaves delegate null until it is assigned directly.
     */
    public MultiWrapper() {
    }

    /**
     * T is inferred as RuntimeException at each call site, so a checked Throwable can be thrown
     * without being declared. The method never returns, and the callers' throw only satisfies the
     * compiler's flow checks.
     */
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
