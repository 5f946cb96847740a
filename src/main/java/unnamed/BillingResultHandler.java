/*
 * Handles the result of an activity launched from ProxyBillingActivityV2. It reads the billing
 * response code from the returned Intent and sends it, with the Intent's extras, to a
 * ResultReceiver held on the activity. It logs a warning when the outcome is not a success, then
 * finishes the activity. The opcode picks the receiver and the message: 0 means an external offer
 * dialog (receiver D), and any other value means a subscription management action (receiver H).
 */
package unnamed;

import android.content.Intent;
import android.os.ResultReceiver;

import androidx.activity.result.ActivityResult;

import com.android.billingclient.api.ProxyBillingActivityV2;

public final class BillingResultHandler implements ActivityResultListener {
  public final byte opcode;
  public final ProxyBillingActivityV2 activity;

  public BillingResultHandler(ProxyBillingActivityV2 activity, byte
                              opcode) {
    this.opcode = opcode;
    this.activity = activity;
  }

  @Override
  public final void onActivityResult(Object value) {
    byte operation;
    Intent data;
    ActivityResult result;
    int responseCode;
    int resultCode;
    ProxyBillingActivityV2 activity;
    operation = this.opcode;
    activity = this.activity;
    result = (ActivityResult) value;
    data = result.getData();
    // The result Intent may be null, and it is passed to parseResult as it is; the extras below
    // are read only when it is non-null.
    responseCode = BillingLog.parseResult(data, "ProxyBillingActivityV2").getResponseCode();

    switch (operation) {
      case 0: {
        String message;
        ResultReceiver receiver;
        receiver = activity.D;
        if (receiver != null) {
          receiver.send(responseCode, data != null ? data.getExtras() : null);
        }
        resultCode = result.getResultCode();
        // -1 is Activity.RESULT_OK. A warning is logged if either the activity result is not
        // RESULT_OK or the billing response code is nonzero.
        if (resultCode != -1 || responseCode != 0) {
          message = "External offer dialog finished with resultCode: ";
          BillingLog
              .warn("ProxyBillingActivityV2", message + resultCode + " and billing's responseCode: " + responseCode);
        }
        // The activity finishes after the receiver has been notified, whether or not the outcome
        // was a success.
        activity.finish();
        return;
      }
      default: {
        String message;
        ResultReceiver receiver;
        receiver = activity.H;
        if (receiver != null) {
          receiver.send(responseCode, data != null ? data.getExtras() : null);
        }
        resultCode = result.getResultCode();
        if (resultCode != -1 || responseCode != 0) {
          message = "Subscription management action finished with resultCode: ";
          BillingLog
              .warn("ProxyBillingActivityV2", message + resultCode + " and billing's responseCode: " + responseCode);
        }
        activity.finish();
        return;
      }
    }
  }
}
