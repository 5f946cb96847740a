package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.android.billingclient.api.BillingResult;

/** The billing proxy activity's log and its reading of a billing response code from a result intent. */
public final class BillingLog {
    private BillingLog() {
    }

    public static void warn(String tag, String message) {
        Log.w(tag, message);
    }

    /**
     * 6 (ERROR) without an intent or extras; a missing RESPONSE_CODE means 0 (OK); otherwise the
     * code the billing service put there.
     */
    public static BillingResult parseResult(Intent intent, String tag) {
        Bundle extras = intent == null ? null : intent.getExtras();
        if (extras == null) {
            warn(tag, intent == null ? "Got null intent!" : "Unexpected null bundle received!");
            return new BillingResult(6);
        }
        Object code = extras.get("RESPONSE_CODE");
        if (code == null) return new BillingResult(0);
        if (code instanceof Integer) return new BillingResult((Integer) code);
        warn(tag, "Unexpected type for bundle response code: " + code.getClass().getName());
        return new BillingResult(6);
    }
}
