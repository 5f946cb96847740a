/*
 * Handles the result of an activity that returns a content Uri. On success it resolves the Uri
 * into a database path and a file path and opens the matching viewer. PDF files go to the PDF
 * viewer and every other file to the Office viewer, and both receive the two paths as extras.
 */
package net.telrario.officereader.ui.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Pair;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.annotation.NonNull;

import com.ralderen.file.FileTypeValidator;

import com.ralderen.utils.LogUtil;
import net.telrario.officereader.global.ContentPathFinder;

public class OpenFileActivityResultImpl implements ActivityResultCallback<ActivityResult> {
	private final Context context;
	
	public OpenFileActivityResultImpl(@NonNull final Context context) {
		this.context = context;
	}
	
	@Override
	public void onActivityResult(ActivityResult result) {
		if(result.getResultCode() != Activity.RESULT_OK) {
			return;
		}
		
		try {
			Intent resultIntent = result.getData();
			// A missing result intent throws here, and the catch below only logs it.
			Uri uri = resultIntent.getData();
			
			// Null means the Uri could not be resolved, so nothing is opened.
			Pair<String, String> filePaths = ContentPathFinder.getFilePath(context, uri);
			if(filePaths == null) {
				return;
			}
			
			final String dbFilePath = filePaths.first;
			final String filePath = filePaths.second;
			
			Intent intent = ViewOfficeActivity.newIntent(context);
			if(FileTypeValidator.isPdfFile(filePath)) {
				intent = ViewPdfActivity.newIntent(context);
			}
			
			intent.putExtra("filePath", filePath);
			intent.putExtra("dbFilePath", dbFilePath);
			// If the target viewer already exists in the task, the activities above it are
			// cleared.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(intent);
		} catch (Exception e) {
			LogUtil.logException(e);
		}
	}
}
