/*
 * Collects the shared string keys, file extensions, byte and buffer sizes, UI size figures and
 * timing values that the rest of the app reads as constants. One helper turns the user's stored
 * text file size option into a byte count. Nothing here keeps state beyond these fixed values.
 */
package net.telrario.officereader;

import android.Manifest;
import android.content.Context;

import net.telrario.officereader.services.OptionService;

public final class AppConstants {
    public static final String QUERY = "query";
    public static final String PAGE_COUNT = "page_count";
    public static final String IS_PAGE_VIEW = "is_page_view";
    public static final String LAST_PAGE_NUMBER = "last_page_number";
    public static final String SEARCH_QUERY_PAGE = "query_search_page";

    public static final String FILE_PATH = "filePath";
    public static final String FILE_PATH_DB = "dbFilePath";

    public static final String RENAME_DEST = "rename_dest";
    public static final String RENAME_SRC = "rename_src";


    public static final String SRC = "src";
    public static final String DOC_TYPE = "doc_type";
    public static final String SORT = "sort";
    public static final String FOLDER_PATH = "folder_path";
    public static final String PASSWORD = "password";
    public static final String SYSTEM_UI_VISIBLE = "system_ui_visible";
    public static final String FILE_URL = "fileUrl";
    public static final String EVENT_PURCHASE = "APP_PURCHASE";
    public static final String EVENT_PURCHASE_START = "APP_PURCHASE_START";
    public static final String EVENT_AD_OPEN = "APP_AD_OPEN";
    
    public static final String APP_GOOGLE_DRIVE_PACKAGE = "com.google.android.apps.docs";

    public static final int KB_SIZE = 1024;

    /**
     * Storage read and write permissions, kept in one array so they can be requested together.
     */
    public static final String[] PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};


    /**
     * Sizes in bytes: 4096, 8192 and 32768, with the 2K buffer below at 2048.
     */
    public static final int BUFFER_SIZE_4K = 1024 * 4;
    public static final int BUFFER_SIZE_8K = 1024 * 8;
    public static final int BUFFER_SIZE_32K = 1024 * 32;
    public static final int BUFFER_SIZE_2K = 2048;
    public static final String EML_MODEL_DATA = "emlModelData";
    public static final String HAS_EML_MODEL_DATA = "hasEmlModelData";
    public static final int MAX_TEXT_SIZE = 8;
    /**
     * Starts with a slash, so it is meant to be joined onto a base directory path, not used alone.
     */
    public static final String CONVERT_CHILD_PATH = "/Office Reader/Converted Files";
    public static final int THUMBNAIL_SIZE = 240;
    public static final int ROUNDED_CORNER_RADIUS = 4;
    /**
     * Two seconds in milliseconds.
     */
    public static final long DEFAULT_DELAY_MS = 2000;
    public static final int DEFAULT_CORNER_RADIUS = 30;

    public static final int DEFAULT_THUMBNAIL_SIZE = 320;
    public static final int COLUMN_COUNT_01 = 1;
    public static final int COLUMN_COUNT_02 = 2;

    public static final int LOADING_FINISH_PERCENT = 95;
    /**
     * 1000 × 60 × 5 = 300,000 ms, which is five minutes.
     */
    public static final int READ_TIMEOUT = 1000 * 60 * 5;


    public static final String FILE_EXT_PDF = ".pdf";
    public static final String FILE_EXT_DOCX = ".docx";
    public static final String FILE_EXT_XLSX = ".xlsx";
    public static final String FILE_EXT_PPTX = ".pptx";
    public static final String FILE_EXT_TXT = ".txt";
    public static final String FILE_EXT_XML = ".xml";
    public static final String FILE_EXT_JSON = ".json";

    public static final AppConstants INSTANCE = new AppConstants();

    /**
     * Each call builds a new OptionService and multiplies its value by KB_SIZE twice. A stored
     * value of 8 gives 8 × 1024 × 1024 = 8,388,608 bytes.
     */
    public static long getMaxTextFileSize(Context context) {
        return new OptionService(context).getMaxTextFileSize() * AppConstants.KB_SIZE * AppConstants.KB_SIZE;
    }
}
