/*
 * Turns a file and a provider authority into a content Uri, returning null instead of throwing
 * when FileProvider rejects them.
 */
package com.ralderen.utils;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import androidx.core.content.FileProvider;

import java.io.File;

public class UriUtil {
	static final String TAG = UriUtil.class.getSimpleName();

	public static Uri getFileUri(Context context, String fileProvider, File file) {
		if (ObjectUtil.isAnyNull(fileProvider, file))
			return null;

		try {
			// The authority must match a provider declared in the manifest, and the file must lie
			// under one of its configured paths, or getUriForFile throws.
			return FileProvider.getUriForFile(context, fileProvider, file);
		} catch (Exception e) {
			Log.e(TAG, Log.getStackTraceString(e));

			return null;
		}
	}

}
