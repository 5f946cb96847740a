/*
 * Keeps an ordered entry list whose element type depends on the constructor used. One constructor
 * builds header sources chosen by platform level, one wraps a given list, and one starts empty.
 * Name/value entries support case-insensitive lookup, replacement and output as CRLF-terminated
 * lines. Chain entries resolve into one value or a combined list. Only replaceEntries and
 * getEntries synchronise on the instance. The kind byte changes only how toString renders the
 * list.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Build;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public final class HeaderStore {
    /**
     * Header names that writeTo never emits. They are matched case-sensitively, unlike the other
     * name comparisons here.
     */
    public static final String[] ATTACHMENT_HEADERS = {"X-Android-Attachment-StoreData"};
    public final ArrayList entries;
    /**
     * Fixed by the constructor: 3 for the config form, 1 for the list form, and whatever the
     * caller passes for the empty form.
     */
    public final byte kind;

    public HeaderStore(HeaderConfig headerConfig) {
        this.kind = (byte) 3;
        // The getClass() call acts as a null check: a null config throws NullPointerException
        // before any source is built.
        headerConfig.getClass();
        String userAgent = HeaderStrings.USER_AGENT;
        StoreSource storeSource = (StoreSource) headerConfig.storeSource;
        DeviceHelper legacyHelper = (DeviceHelper) headerConfig.deviceHelper;
        HeaderSource headerSource = new HeaderSource(storeSource, (byte) 0);
        HeaderValueSource valueSource = (HeaderValueSource) headerConfig.valueSource;
        HeaderSource headerSource2 = new HeaderSource(valueSource, (byte) 1);
        HeaderSource headerSource3 = new HeaderSource((StoreSource) headerConfig.fallbackStore, (byte) 4);
        HeaderSourceBase[] headerSources = {headerSource, headerSource2, headerSource3};
        ArrayList entries = ListFactory.mutableListOf(headerSources);
        // The first three sources are always added. From API 28 one connectivity source follows
        // them; on older releases four device-helper sources follow instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            Object systemService = ((Context) headerConfig.context).getSystemService(Context.CONNECTIVITY_SERVICE);
            // Throws NullPointerException right away if the connectivity service is unavailable.
            systemService.getClass();
            entries.add(new ConnectivitySource((ConnectivityManager) systemService));
        } else {
            HeaderSourceLegacy[] legacySources = {
                    new HeaderSource(Objects.requireNonNull(legacyHelper), (byte) 2),
                    new HeaderSource(legacyHelper, (byte) 3),
                    new LegacySource(legacyHelper),
                    new LegacySource2(legacyHelper)
            };
            entries.addAll((Collection) ListFactory.listOf(legacySources));
        }
        this.entries = entries;
    }

    /**
     * Clears the list first, then keeps at most 128 entries; for example, an input of 200 keeps
     * indices 0 to 127. It returns addAll's result, so an empty input returns false.
     */
    public synchronized boolean replaceEntries(List list) {
        this.entries.clear();
        if (list.size() > 128) {
            Log.w("FirebaseCrashlytics", "Ignored 0 entries when adding rollout assignments. Maximum allowable: 128", null);
            List limited = list.subList(0, 128);
            return this.entries.addAll(limited);
        }
        return this.entries.addAll(list);
    }

    /**
     * Stores the caller's list itself, so changes made through either reference are seen by both.
     */
    public HeaderStore(ArrayList arrayList) {
        this.kind = (byte) 1;
        this.entries = arrayList;
    }

    /**
     * Resolves each chain entry and passes a new request only when that entry's marker is
     * non-zero. With one entry, its result is returned unchanged. Otherwise the first result is
     * flattened if it is a value list, and each later result is added as one element. An empty
     * list throws IndexOutOfBoundsException at get(0).
     */
    public ResolvedHeader resolve() {
        ArrayList arrayList = (ArrayList) this.entries;
        HeaderChain headerSource = (HeaderChain) arrayList.get(0);
        ResolvedHeader resolved = headerSource.resolve(headerSource.marker != '\0' ? new HeaderRequest((byte) 9) : null);
        if (arrayList.size() == 1) {
            return resolved;
        }
        ArrayList result = new ArrayList<>(((ArrayList) this.entries).size());
        if (resolved instanceof HeaderValueList) {
            result.addAll(((HeaderValueList) resolved).items);
        } else {
            result.add(resolved);
        }
        for (int i = 1; i < ((ArrayList) this.entries).size(); i++) {
            HeaderChain headerSource2 = (HeaderChain) ((ArrayList) this.entries).get(i);
            result.add(headerSource2.resolve(headerSource2.marker != '\0' ? new HeaderRequest((byte) 9) : null));
        }
        return new HeaderValueList(result);
    }

    /**
     * Collects every value whose name matches key, ignoring case, in list order. Returns null
     * rather than an empty array when nothing matches.
     */
    public String[] getValues(String key) {
        ArrayList values = new ArrayList();
        ArrayList entries = this.entries;
        int count = entries.size();
        for (int i = 0; i < count; i++) {
            HeaderEntry headerEntry = (HeaderEntry) entries.get(i);
            if (headerEntry.name.equalsIgnoreCase(key)) {
                values.add(headerEntry.value);
            }
        }
        if (values.isEmpty()) {
            return null;
        }
        return (String[]) values.toArray(new String[0]);
    }

    /**
     * Copies the list under the lock and wraps the copy read-only, so callers can iterate without
     * seeing later replacements.
     */
    public synchronized List getEntries() {
        return Collections.unmodifiableList(new ArrayList<>(this.entries));
    }

    /**
     * A null value is ignored and leaves existing headers untouched. Otherwise every entry with a
     * matching name (ignoring case) is removed and one new entry is appended, so a replaced header
     * moves to the end.
     */
    public void setHeader(String key, String value) {
        if (value == null) {
            return;
        }
        ArrayList removed = new ArrayList();
        ArrayList entries = this.entries;
        int count = entries.size();
        for (int i = 0; i < count; i++) {
            HeaderEntry headerEntry = (HeaderEntry) entries.get(i);
            if (headerEntry.name.equalsIgnoreCase(key)) {
                removed.add(headerEntry);
            }
        }
        this.entries.removeAll(removed);
        this.entries.add(new HeaderEntry(key, value));
    }

    /**
     * Writes each header as name, colon-space, value and CRLF in UTF-8, skipping attachment
     * headers. When encoding is non-null, any stored Content-Transfer-Encoding header is dropped
     * and a single new one is written last. The writer is flushed but not closed.
     */
    public void writeTo(BufferedOutputStream outputStream, String encoding) throws IOException {
        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(outputStream, StandardCharsets.UTF_8));
        ArrayList entries = this.entries;
        int count = entries.size();
        for (int i = 0; i < count; i++) {
            HeaderEntry header = (HeaderEntry) entries.get(i);
            if (encoding == null || !"Content-Transfer-Encoding".equalsIgnoreCase(header.name)) {
                String headerName = header.name;
                int j = 0;
                // j ends at -1 only when the header is not an attachment header
                while (true) {
                    String[] attachHeaders = ATTACHMENT_HEADERS;
                    // The bound 1 equals the length of ATTACHMENT_HEADERS; adding a name there
                    // also requires raising this bound.
                    if (j < 1) {
                        if (attachHeaders[j].equals(headerName)) {
                            break;
                        }
                        j++;
                    } else {
                        j = -1;
                        break;
                    }
                }
                if (j < 0) {
                    writer.write(header.name + ": " + header.value + "\r\n");
                }
            }
        }
        if (encoding != null) {
            writer.write("Content-Transfer-Encoding: " + encoding + "\r\n");
        }
        writer.flush();
    }

    /**
     * Kind 0 prints the list's own form and kind 1 joins entries with comma-space. Every other
     * kind, including the 3 set by the config constructor, falls back to Object's default.
     */
    public String toString() {
        switch (this.kind) {
            case 0:
                return ((ArrayList) this.entries).toString();
            case 1:
                return TextFormatting.join(", ", this.entries);
            default:
                return super.toString();
        }
    }

    /**
     * Starts with a new empty list.
     */
    public HeaderStore(byte kind) {
        this.kind = kind;
        this.entries = new ArrayList();
    }
}
