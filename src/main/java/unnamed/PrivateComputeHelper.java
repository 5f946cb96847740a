/*
 * Picks a renderer code for an ad response and records once whether the process uid belongs to
 * Private Compute Core. selectRenderer scans the entries of b0 and calls isEligibleForRender,
 * which checks the response body and ad unit id against the ad format. initialize caches its
 * answer in the static isPrivateCompute.
 */
package unnamed;

import android.app.privatecompute.PccSandboxManager;
import android.os.Build;
import android.os.Process;
import android.os.Trace;

import java.util.Collection;

import dramerex.is;
import dramerex.AdLoadParams;
import dramerex.LoadAdFormat;
import dramerex.of1;
import dramerex.pv1;

/**
 * Renderer selection for ad responses and detection of whether the current process runs
 * in a Private Compute Core.
 */
public abstract class PrivateComputeHelper {
    /**
     * Stays null until initialize succeeds on SDK 37 or later, and remains null on older releases.
     */
    public static Boolean isPrivateCompute;

    // Return how we should select the creative renderer.
    public static int selectRenderer(LoadAdFormat adFormat, AdLoadParams effectiveParams, ExtendedConfig config, FlagsReader flagsReader) {
        // These calls make a null argument fail at once with NullPointerException.
        adFormat.getClass();
        effectiveParams.getClass();
        config.getClass();
        flagsReader.getClass();
        int renderer;
        // Eligibility does not depend on the entry. So with b0 = ["x", "RecursiveRenderer"], an
        // ineligible response and a non-empty pubid, the result is 2. Without a pubid the result
        // is 3, and an empty b0 also gives 3.
        for (Object r: effectiveParams.b0) {
            if (StringUtils.matches((String) r, "RecursiveRenderer", false)) {
                if (pv1.a(effectiveParams.c, "pubid", "").length() > 0) return 2;
                continue;
            }
            if (isEligibleForRender(adFormat, effectiveParams, config, flagsReader)) {
                renderer = 1;
                return renderer;
            }
        }
        renderer = 3;
        return renderer;
    }

    public static boolean isEligibleForRender(LoadAdFormat adFormat, AdLoadParams effectiveParams, ExtendedConfig config, FlagsReader flagsReader) {
        JsonObject body;
        String adUnitId;
        adFormat.getClass();
        effectiveParams.getClass();
        config.getClass();
        flagsReader.getClass();
        of1 ri = effectiveParams.J;
        if (ri == null) return false;
        adUnitId = ri.a;
        body = ri.d;
        // When enabled, at least one of the response's slots has to contain ads.
        if(((Boolean) flagsReader.get("gads:pc:enable_sra_empty_slots_validation", Boolean.TRUE, is.a)).booleanValue()) {
            if (effectiveParams.A0) {
                if (body == null) return false;
                JsonArray slots = pv1.e(body, "slots");
                if (slots == null || (((Object) slots instanceof Collection) && ((Collection) (Object) slots).isEmpty())) return false;
                boolean hasAds = false;
                for (Object element: slots.elements) {
                    JsonArray ads = pv1.e(((JsonValue) element).getAsObject(), "ads");
                    // A slot counts when its ads array exists and is non-empty. The first such
                    // slot ends the scan.
                    boolean z = ads != null && ads.elements.size() > 0;
                    if (z) {
                        hasAds = true;
                        break;
                    }
                }
                if (!hasAds) return false;
            }
        }
        // Ordinal 3 needs a body. Ordinal 5 needs a body, or a config that is an AdSizeSpec
        // listing BANNER together with an ad unit id. Every other format needs an ad unit id.
        int ordinal = adFormat.ordinal();
        if (ordinal == 3) {
            if (body == null) return false;
        } else {
            if (ordinal == 5) {
                boolean hasBanner = ((config instanceof AdSizeSpec)) && ((AdSizeSpec) config).adTypes().contains(AdType.BANNER);
                if (!(body != null || (hasBanner && adUnitId != null))) return false;
            } else if (adUnitId == null) {
                return false;
            }
        }
        return true;
    }

    public static void initialize() {
        // Below API 37 the method returns without setting anything, so the field stays null.
        if (Build.VERSION.SDK_INT < 37) return;
        // After a successful run, later calls do nothing. A thrown error leaves the field null, so
        // the next call tries again.
        if (isPrivateCompute == null) {
            int uid;
            boolean isPCC;
            TraceLogger.begin("CronetPccAuditLogger#initialize");
            try {
                uid = Process.myUid();
                isPCC = true;
                // The sandbox manager is queried only when the uid check fails. A missing manager
                // counts as not private compute.
                if (!Process.isPrivateComputeCoreUid(uid)) {
                    PccSandboxManager manager = ServiceUtils.toPccManager(AppContext.CONTEXT.getSystemService(ServiceUtils.getPccServiceName()));
                    if (manager == null) isPCC = false;
                    else isPCC = manager.isPrivateComputeServicesUid(uid);
                }
                isPrivateCompute = isPCC;
            } catch (Throwable e) {
                // The trace section is ended on failure too. An error from ending it is attached
                // to the original as suppressed.
                try {
                    Trace.endSection();
                } catch (Throwable suppressed) {
                    e.addSuppressed(suppressed);
                }
                throw e;
            }
            Trace.endSection();
        }
    }
}
