/*
 * Serves one class for several roles, told apart by the tag each constructor sets: named constants
 * in five groups with tags 0 to 4, such as SHA names and ENABLED, DISABLED and DESTROYED, plus
 * instances built from an isolate, a named item or a label. accept makes a remote call on a client
 * using the stored name, through a raw Binder transaction for tag 10 and through the service's
 * request helper for any other tag. The isolate-state methods report fixed values and reject
 * callback registration and script evaluation with an IllegalStateException naming the instance.
 */
package unnamed;

import android.content.Context;
import android.os.Parcel;

import java.util.concurrent.Executor;

public final class ProtocolVariant implements PolicySource, ServiceCall, IsolateState
{
    public static final ProtocolVariant sha1Kind;
    public static final ProtocolVariant sha224Kind;
    public static final ProtocolVariant sha256Kind;
    public static final ProtocolVariant sha384Kind;
    public static final ProtocolVariant sha512Kind;
    public static final ProtocolVariant tinkPrefix;
    public static final ProtocolVariant crunchyPrefix;
    public static final ProtocolVariant noPrefix;
    public static final ProtocolVariant tinkLegacyPrefix;
    public static final ProtocolVariant crunchyLegacyPrefix;
    public static final ProtocolVariant legacyPrefix;
    public static final ProtocolVariant noPrefixLegacy;
    public static final ProtocolVariant enabledStatus;
    public static final ProtocolVariant disabledStatus;
    public static final ProtocolVariant destroyedStatus;
    public static final ProtocolVariant unknownKeyMaterial;
    public static final ProtocolVariant symmetricKeyMaterial;
    public static final ProtocolVariant asymmetricPrivateKeyMaterial;
    public static final ProtocolVariant asymmetricPublicKeyMaterial;
    public static final ProtocolVariant remoteKeyMaterial;
    public final byte tag;
    public final String name;
    public static final Object lock;
    public static volatile CachedInstance parserCache;

    static {
        sha1Kind = new ProtocolVariant("SHA1", (byte) 0);
        sha224Kind = new ProtocolVariant("SHA224", (byte) 0);
        sha256Kind = new ProtocolVariant("SHA256", (byte) 0);
        sha384Kind = new ProtocolVariant("SHA384", (byte) 0);
        sha512Kind = new ProtocolVariant("SHA512", (byte) 0);
        tinkPrefix = new ProtocolVariant("TINK", (byte) 1);
        crunchyPrefix = new ProtocolVariant("CRUNCHY", (byte) 1);
        noPrefix = new ProtocolVariant("NO_PREFIX", (byte) 1);
        // TINK and CRUNCHY appear under both tag 1 and tag 2, so such instances differ only by tag
        // and toString alone cannot tell them apart.
        tinkLegacyPrefix = new ProtocolVariant("TINK", (byte) 2);
        crunchyLegacyPrefix = new ProtocolVariant("CRUNCHY", (byte) 2);
        legacyPrefix = new ProtocolVariant("LEGACY", (byte) 2);
        noPrefixLegacy = new ProtocolVariant("NO_PREFIX", (byte) 2);
        enabledStatus = new ProtocolVariant("ENABLED", (byte) 3);
        disabledStatus = new ProtocolVariant("DISABLED", (byte) 3);
        destroyedStatus = new ProtocolVariant("DESTROYED", (byte) 3);
        unknownKeyMaterial = new ProtocolVariant("UNKNOWN_KEYMATERIAL", (byte) 4);
        symmetricKeyMaterial = new ProtocolVariant("SYMMETRIC", (byte) 4);
        asymmetricPrivateKeyMaterial = new ProtocolVariant("ASYMMETRIC_PRIVATE", (byte) 4);
        asymmetricPublicKeyMaterial = new ProtocolVariant("ASYMMETRIC_PUBLIC", (byte) 4);
        remoteKeyMaterial = new ProtocolVariant("REMOTE", (byte) 4);
        lock = new Object();
    }

    /**
     * Used by the static constants; the tag groups them, and toString returns the name only for
     * tags 0 to 4.
     */
    public ProtocolVariant(final String s, final byte tag) {
        this.tag = tag;
        this.name = s;
    }

    public ProtocolVariant(final Isolate isolate, String s) {
        this.tag = 9;
        this.name = s;
    }

    public ProtocolVariant(final NamedItem item) {
        this.tag = 8;
        this.name = item.name;
    }

    public ProtocolVariant(final Context context, final LabelSource label) {
        this.tag = 5;
        String name;
        // Resource labels are resolved to text with the context at construction; plain labels are
        // used as given.
        if (label.isResource()) {
            name = ResourceNames.resolve(context, label.getValue());
        } else {
            name = label.getValue();
        }
        this.name = name;
    }

    @Override
    public final void accept(Object client, Object result) {
        try {
            byte tag = this.tag;
            String name = this.name;
            TaskCompletion completion = (TaskCompletion) result;
            // Tag 10 talks to the service through a raw Binder transaction; every other tag goes
            // through the service's request helper with a callback.
            switch (tag) {
                case 10: {
                    DocumentScannerProxy service =
                            (DocumentScannerProxy) (DocumentScannerService) ((DocumentScannerClient) client).getService();
                    Parcel data = Parcel.obtain();
                    // The interface token must match the descriptor the remote side expects before
                    // it reads the name.
                    data.writeInterfaceToken("com.google.mlkit.vision.docscan.ui.aidls.IDocumentScannerService");
                    data.writeString(name);
                    Parcel reply = Parcel.obtain();
                    try {
                        // Transaction code 1 with flags 0 is a blocking call; readException
                        // rethrows any exception the service wrote into the reply.
                        service.remote.transact(1, data, reply, 0);
                        reply.readException();
                    } finally {
                        // Runs whether or not the call throws, so both pooled parcels are
                        // returned.
                        data.recycle();
                        reply.recycle();
                    }
                    // Reached only after a successful round trip; a thrown exception skips this
                    // and leaves the completion unset.
                    completion.setResult(null);
                    return;
                }
                default: {
                    ServiceClient serviceClient = (RemoteClient) client;
                    int apiVersion = RemoteClientApi.apiVersion;
                    // Completion is left to this callback, which wraps the task; this branch sets
                    // no result itself.
                    TaskResultCallback callback = new TaskResultCallback(completion);
                    BaseServiceProxy service = (RemoteService) serviceClient.getService();
                    Parcel data = service.obtainRequest();
                    // The callback binder is written before the name, and parcels are read in
                    // write order, so this order must match the receiving side.
                    ParcelHelper.writeBinder(data, callback);
                    data.writeString(name);
                    service.sendRequest(data, 5);
                    return;
                }
            }
        } catch (Throwable thrown) {
            // Catches everything so checked exceptions from the Binder calls can escape accept,
            // whose signature declares none.
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public final void addOnTerminatedCallback(final Executor executor, final TerminationCallback callback) {
        // Callback registration, console callbacks and script evaluation all fail this way, with
        // the instance name appended to the message.
        throw new IllegalStateException("Calling addOnTerminatedCallback() when ".concat(name));
    }

    @Override
    public final void close() {
    }

    @Override
    public final PolicySource.Policy getPolicy() {
        return PolicySource.Policy.ANY;
    }

    @Override
    public final String getName() {
        return name;
    }

    @Override
    public final Object getParams() {
        return null;
    }

    @Override
    public final boolean isReady() {
        // Never ready; together with the ANY policy and null params, the isolate state is made of
        // fixed values only.
        return false;
    }

    @Override
    public final void setConsoleCallback(final Executor executor, final ConsoleCallback callback) {
        throw new IllegalStateException("Calling setConsoleCallback() when ".concat(name));
    }

    @Override
    public final PendingFuture evaluateJavaScriptAsync(final String script) {
        throw new IllegalStateException("Calling evaluateJavaScriptAsync() when ".concat(name));
    }

    @Override
    public final String toString() {
        byte tag = this.tag;
        switch (tag) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
                return this.name;
            // Other tags, such as those set by the three non-constant constructors, fall back to
            // Object's class-and-hash form.
            default:
                return super.toString();
        }
    }

    // Rethrows checked exceptions from the remote calls unchanged
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so the original throwable is thrown without
        // wrapping and the declared RuntimeException is never returned.
        throw (T) thrown;
    }

}
