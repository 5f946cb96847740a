package net.telrario.officereader.utils;

import android.content.Context;
import android.os.Build;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.function.BooleanSupplier;

import unnamed.CodeUtils;
import unnamed.CompatPermissions;

import okhttp3.Dns;

/**
 * Helpers for local network access restrictions on API 37 and above.
 */
public final class LocalNetworkAccess {
    public static final String PERMISSION = "android.permission.ACCESS_LOCAL_NETWORK";

    /**
     * Checks whether the IPv4 address starting at offset lies in a private,
     * link-local, local multicast or broadcast range.
     */
    public static boolean isLocalAddress(int offset, byte[] address) {
        // Masking maps signed bytes to 0..255, so byte -84 becomes 172. This may read up to four
        // bytes from offset.
        int first = address[offset] & 0xff;
        int second = address[offset + 1] & 0xff;
        return first == 10
                || first == 172 && second >= 16 && second <= 31
                || first == 192 && second == 168
                || first == 169 && second == 254
                || first == 224 && second == 0 && address[offset + 2] == 0
                || first == 239
                || first == 255 && second == 255 && address[offset + 2] == -1 && address[offset + 3] == -1;
    }

    public static boolean isPermissionMissing(Context context) {
        // The permission counts as missing only when both the device and the target SDK are at API
        // 37 or above and the check returns anything but 0.
        return Build.VERSION.SDK_INT >= 37 && context.getApplicationInfo().targetSdkVersion >= 37
                && CompatPermissions.checkSelfPermission(context, PERMISSION) != 0;
    }

    /**
     * Wraps the delegate resolver with a check of the local network permission.
     */
    public static Dns permissionAwareDns(Context context, Dns delegate) {
        Objects.requireNonNull(context, "context");
        var appContext = context.getApplicationContext();
        // Falls back to the given context when no application context is available.
        if (appContext == null) appContext = context;
        final Context checkContext = appContext;
        return permissionAwareDns(delegate, () -> isPermissionMissing(checkContext));
    }

    /** Variant that takes the permission check as a supplier. */
    public static Dns permissionAwareDns(Dns delegate, BooleanSupplier isPermissionMissing) {
        Objects.requireNonNull(delegate, "delegate");
        Objects.requireNonNull(isPermissionMissing, "permissionMissing");
        return hostname -> {
            // ".local" names (also written with a trailing dot) need the permission before lookup.
            String lower = hostname == null ? "" : hostname.toLowerCase(Locale.ROOT);
            if (lower.endsWith(".")) lower = lower.substring(0, lower.length() - 1);
            if (lower.endsWith(".local") && isPermissionMissing.getAsBoolean()) {
                throw new PermissionRequiredException(hostname);
            }
            List<InetAddress> addresses = delegate.lookup(hostname);
            // Without the permission, one local address rejects the whole lookup.
            if (isPermissionMissing.getAsBoolean()) {
                for (InetAddress address : addresses) {
                    if (isLocalAddress(address)) throw new PermissionRequiredException(hostname);
                }
            }
            return addresses;
        };
    }

    /** Private, link-local, unique-local and multicast-scope addresses; loopback is not local. */
    static boolean isLocalAddress(InetAddress address) {
        if (address.isLoopbackAddress()) return false;
        byte[] bytes = address.getAddress();
        if (bytes.length == 4) return isLocalAddress(0, bytes);
        if (bytes.length == 16) {
            boolean mapped = bytes[10] == -1 && bytes[11] == -1;
            for (int i = 0; mapped && i < 10; i++) mapped = bytes[i] == 0;
            // An IPv4-mapped address (::ffff:a.b.c.d) is judged by its IPv4 part.
            if (mapped) return isLocalAddress(12, bytes);
            if ((bytes[0] & 0xfe) == 0xfc) return true;
        }
        return address.isLinkLocalAddress() || address.isSiteLocalAddress()
                || address.isMCLinkLocal() || address.isMCSiteLocal() || address.isMCOrgLocal();
    }

    /**
     * Extends UnknownHostException, so callers that already handle lookup failures also catch it.
     */
    public static final class PermissionRequiredException extends UnknownHostException {
        public PermissionRequiredException() {
            super("Local network permission required");
        }

        public PermissionRequiredException(String host) {
            super(CodeUtils.concatTwo("Local network permission required for ", host));
        }
    }
}
