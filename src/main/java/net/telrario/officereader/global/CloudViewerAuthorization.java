package net.telrario.officereader.global;

import android.content.Intent;
import android.os.SystemClock;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.UUID;

import unnamed.AuthorizationEntry;
import unnamed.ElapsedClock;

/**
 * In-memory authorizations for the cloud-upload viewer handoff. An authorization
 * is a random token carried in an Intent extra, bound to a namespace and expiring
 * on the elapsedRealtime clock. consume() marks a pending token as used and
 * extends its expiry; recordOpened() stores the https URL opened under it, which
 * restoreOpened() later matches.
 */
public final class CloudViewerAuthorization {
    /** Intent extra carrying the token. */
    private static final String EXTRA_AUTHORIZATION =
            "net.telrario.officereader.extra.CLOUD_UPLOAD_AUTHORIZATION";
    /**
     * A pending token must be consumed within 5 minutes.
     */
    private static final long AUTHORIZATION_GRACE_MILLIS = 5 * 60 * 1000;
    /**
     * After consume or recordOpened, the entry lives 24 hours from that call.
     */
    private static final long UPDATE_WINDOW_MILLIS = 24 * 60 * 60 * 1000L;
    private static final int MAX_ENTRIES = 64;

    public static final ElapsedClock elapsedClock = new ElapsedClock((byte) 6);

    /** Token to authorization entry, bounded by MAX_ENTRIES; the oldest are
     * evicted first. */
    public static final java.util.LinkedHashMap<String, AuthorizationEntry> entries =
            new java.util.LinkedHashMap<>();

    /** Attaches a fresh pending authorization for namespace; returns the Intent. */
    public static synchronized Intent authorize(Intent intent, String namespace) {
        // The extra is removed first, so an intent reused for an empty namespace carries no stale
        // token.
        intent.removeExtra(EXTRA_AUTHORIZATION);
        if (namespace.isEmpty()) return intent;
        // Pruning first means eviction only removes live entries when the map is still full.
        pruneExpired();
        // Insertion order makes the first key the oldest. Reads do not reorder it. Eviction stops
        // at 63 entries, leaving room for the new one.
        while (entries.size() >= MAX_ENTRIES) {
            entries.remove(entries.keySet().iterator().next());
        }
        String token = UUID.randomUUID().toString();
        entries.put(token, new AuthorizationEntry(namespace,
                SystemClock.elapsedRealtime() + AUTHORIZATION_GRACE_MILLIS));
        return intent.putExtra(EXTRA_AUTHORIZATION, token);
    }

    /**
     * Marks the pending token carried by intent as used and extends its expiry.
     * A token presented for another namespace is dropped.
     */
    public static synchronized boolean consume(Intent intent, String namespace) {
        pruneExpired();
        String token = fromIntent(intent);
        AuthorizationEntry entry = entries.get(token);
        // A missing extra gives a null token, which matches no entry. A consumed token cannot be
        // consumed again.
        if (entry == null || entry.consumed) return false;
        // A token shown for the wrong namespace is removed, so it cannot be retried with the right
        // one.
        if (!entry.namespace.equals(namespace)) {
            entries.remove(token);
            return false;
        }
        entry.consumed = true;
        entry.expiresAt = SystemClock.elapsedRealtime() + UPDATE_WINDOW_MILLIS;
        return true;
    }

    /** Records the https URL opened under a consumed token of namespace. */
    public static synchronized boolean recordOpened(Intent intent, String namespace,
                                                    String uri) {
        pruneExpired();
        AuthorizationEntry entry = entries.get(fromIntent(intent));
        // Only https URLs are recorded. A later call overwrites the URL and extends the expiry
        // again.
        if (entry == null || !entry.consumed
                || !entry.namespace.equals(namespace)
                || uri == null || !uri.startsWith("https://")) {
            return false;
        }
        entry.openedUri = uri;
        entry.expiresAt = SystemClock.elapsedRealtime() + UPDATE_WINDOW_MILLIS;
        return true;
    }

    /** True when the consumed token of namespace recorded exactly this URL. */
    public static synchronized boolean restoreOpened(Intent intent, String namespace,
                                                     String uri) {
        pruneExpired();
        AuthorizationEntry entry = entries.get(fromIntent(intent));
        // A match does not extend the expiry.
        return entry != null && entry.consumed
                && entry.namespace.equals(namespace)
                && entry.openedUri != null
                && entry.openedUri.equals(uri);
    }

    /** Drops the token carried by intent if it belongs to namespace. */
    public static synchronized void revoke(Intent intent, String namespace) {
        // revoke does not prune, and leaves tokens of other namespaces in place.
        String token = fromIntent(intent);
        AuthorizationEntry entry = entries.get(token);
        if (entry != null && entry.namespace.equals(namespace)) {
            entries.remove(token);
        }
    }

    private static String fromIntent(Intent intent) {
        // Any RuntimeException while reading the extras counts as no token.
        try {
            return intent == null ? null : intent.getStringExtra(EXTRA_AUTHORIZATION);
        } catch (RuntimeException malformed) {
            return null;
        }
    }

    public static void pruneExpired() {
        // elapsedRealtime is not affected by wall-clock changes and keeps counting during sleep.
        long now = SystemClock.elapsedRealtime();
        Iterator<AuthorizationEntry> iterator = entries.values().iterator();
        while (iterator.hasNext()) {
            // An entry expires at its deadline, not after it.
            if (iterator.next().expiresAt <= now) iterator.remove();
        }
    }
}
