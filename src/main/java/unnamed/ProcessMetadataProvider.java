/*
 * Supplies facts about the current process: the pid is read once at construction, while the
 * process name, attribute string and session id are computed lazily on first access through their
 * suppliers.
 */
package unnamed;

import android.content.Context;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class ProcessMetadataProvider {
    public final kotlin.Lazy attributes;
    public final kotlin.Lazy processName;
    public final int pid;
    public final kotlin.Lazy sessionId;

    public final Context context;

    public boolean initialized;

    public ProcessMetadataProvider(Context context, RequestContext requestContext) {
        // getClass serves as a null check: a null argument throws NullPointerException here.
        context.getClass();
        requestContext.getClass();
        this.context = context;
        this.processName = kotlin.LazyKt.lazy(new ProcessValueSupplier(this, (byte) 0));
        this.pid = android.os.Process.myPid();
        this.attributes = kotlin.LazyKt.lazy(new WorkerTask((byte) 8, requestContext));
        this.sessionId = kotlin.LazyKt.lazy(new ProcessValueSupplier(this, (byte) 1));
    }

    public final String getProcessName() {
        return (String) this.processName.getValue();
    }

    public final String getAttributes() {
        Object value = this.attributes.getValue();
        value.getClass();
        return (String) value;
    }

    /**
     * With no map, returns a one-entry map; otherwise copies the input in its iteration order,
     * adds or replaces the entry keyed by this process name, and returns a read-only view, leaving
     * the caller's map unchanged.
     */
    public final Map withProcessTag(Map map) {
        if (map == null) {
            Map singletonMap = Collections.singletonMap(getProcessName(), new ProcessEntry(android.os.Process.myPid(), getAttributes()));
            singletonMap.getClass();
            return singletonMap;
        }
        LinkedHashMap linkedHashMap = new LinkedHashMap(map);
        linkedHashMap.put(getProcessName(), new ProcessEntry(android.os.Process.myPid(), getAttributes()));
        return Collections.unmodifiableMap(linkedHashMap);
    }
}
