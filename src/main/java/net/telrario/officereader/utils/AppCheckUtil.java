/*
 * Checks whether a package is installed and then either launches it or opens its store page. The
 * store is the Amazon one when the device manufacturer is Amazon, and the default store otherwise.
 * Any exception along the way is logged and not rethrown.
 */
package net.telrario.officereader.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import common.app.store.AmazonAppStore;
import common.app.store.DefaultAppStore;
import com.ralderen.utils.LogUtil;

public class AppCheckUtil {

	public static boolean isAmazonDevice() {
		return Build.MANUFACTURER.equalsIgnoreCase("Amazon");
	}

	public static boolean isAppInstalled(Context context, String pkgName) {
		try {
			// getApplicationInfo throws for a package the device does not have, so any exception
			// here is read as "not installed".
			context.getPackageManager().getApplicationInfo(pkgName, 0);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public static void openApp(Context context, String pkgName) {
		try {
			if (isAppInstalled(context, pkgName)) {
				Intent mainIntent = context.getPackageManager().getLaunchIntentForPackage(pkgName);
				context.startActivity(mainIntent);
			} else {
				// not installed: open the app's page in the device's store
				if (isAmazonDevice()) {
					AmazonAppStore.getInstance().openAppPage(context, pkgName);
				} else {
					DefaultAppStore.getInstance().openAppPage(context, pkgName);
				}
			}
		} catch (Exception e) {
			LogUtil.error(e);
		}
	}
}
