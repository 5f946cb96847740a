/*
 * Checks whether a path's lowercased extension is in a given set. An empty path, an empty set or a
 * missing extension gives false, so the set must hold lowercase entries without dots.
 */
package net.telrario.officereader.utils.validators;

import com.ralderen.utils.FileUtil;
import com.ralderen.utils.ObjectUtil;

import java.util.Set;

public class FileFormatValidateUtil {

	public static boolean isFileInFormats(String filepath, Set<String> formats) {
		if (ObjectUtil.isEmpty(filepath) || ObjectUtil.isEmpty(formats)) {
			 return false;
		}

		String extension = FileUtil.getExtension(filepath, false);
		if (ObjectUtil.isEmpty(extension)) {
			return false;
		}

		return formats.contains(extension.toLowerCase());
	}
}
