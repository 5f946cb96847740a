/*
 * Decides whether a path names a file type the reader can open.
 */
package net.telrario.officereader.utils;

import com.ralderen.file.FileTypeValidator;

public class FileTypeUtil {
	/**
	 * True when any of the FileTypeValidator checks matches: Office, PDF, text, CSV, code,
	 * Markdown, RTF or e-book files.
	 */
	public static boolean isSupportFile(final String filePath) {
		return FileTypeValidator.isMicrosoftOfficeFile(filePath) || FileTypeValidator.isPdfFile(filePath) ||
				FileTypeValidator.isTextFile(filePath) || FileTypeValidator.isCsvFile(filePath) ||
				FileTypeValidator.isCodeFile(filePath) || FileTypeValidator.isMarkDownFile(filePath) ||
				FileTypeValidator.isRtfFile(filePath) || FileTypeValidator.isEbookFile(filePath);
	}
}
