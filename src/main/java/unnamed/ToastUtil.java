// The app's ToastUtil under its unnamed name: com.ralderen.utils.ToastUtil plus the forms two viewers call.
package unnamed;

import android.content.Context;
import android.widget.Toast;

public final class ToastUtil extends com.ralderen.utils.ToastUtil {
    private ToastUtil() {
    }

    public static void showToast(Context context, int resId) {
        showMessage(context, resId);
    }

    public static void showErrorToast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_LONG).show();
    }

    public static void showMessage(Context context, String msg, boolean longDuration) {
        Toast.makeText(context, msg, longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }
}
