/*
 * Maps between file extensions and MIME types through the platform MimeTypeMap, with "hwp" mapped
 * by hand. It also checks whether any installed activity can view a given extension.
 */
package com.ralderen.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.webkit.MimeTypeMap;

import java.util.List;

public class MimeTypeUtil {
	final static String HWP_MIME_TYPE = "application/hwp";

	public static String getFileExtension(String mimeType) {
		if (ObjectUtil.isEmpty(mimeType))
			return "";

		MimeTypeMap mime = MimeTypeMap.getSingleton();
		return mime.getExtensionFromMimeType(mimeType);
	}

	public static String getMimeType(String ext) {
		if (ObjectUtil.isEmpty(ext))
			return "";

		String loweredCaseExt = ext.toLowerCase();
		// "hwp" is answered from the constant above; other extensions go to MimeTypeMap, which
		// returns null for ones it does not know.
		if ("hwp".equalsIgnoreCase(loweredCaseExt))
			return HWP_MIME_TYPE;

		MimeTypeMap mime = MimeTypeMap.getSingleton();
		return mime.getMimeTypeFromExtension(loweredCaseExt);
	}

	public static boolean isOpenableType(Context context, String ext) {
		String mimeType = getMimeType(ext);
		if (ObjectUtil.isEmpty(mimeType))
			return false;

		final PackageManager packageManager = context.getPackageManager();
		Intent testIntent = new Intent(Intent.ACTION_VIEW);
		testIntent.setType(mimeType);
		// MATCH_DEFAULT_ONLY keeps only activities that accept the default category, the ones a
		// plain ACTION_VIEW launch could start.
		List<ResolveInfo> list = packageManager.queryIntentActivities(testIntent, PackageManager.MATCH_DEFAULT_ONLY);
		return list.size() > 0;
	}
}
