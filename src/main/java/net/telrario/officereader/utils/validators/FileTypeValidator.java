/*
 * Sorts file paths by extension into Word, Excel, PowerPoint, template, text and PDF groups, and
 * into legacy binary or OOXML formats, and maps them to color and icon resource ids. Each
 * extension set, and the icon map, is built the first time it is needed and then kept in a static
 * field shared by every later call. Set checks go through FileFormatValidateUtil, which lowercases
 * the extension, and single-extension checks compare ignoring case. Either way, a name such as
 * REPORT.DOCX is recognized.
 */
package net.telrario.officereader.utils.validators;

import com.ralderen.utils.FileUtil;
import com.ralderen.utils.ObjectUtil;

import java.util.HashMap;
import java.util.HashSet;

import net.telrario.officereader.R;

public class FileTypeValidator {

    /**
     * Each set stays null until its is...File method first runs and fills it: officeExtensions by
     * isOfficeFile, wordExtensions by isWordFile, and so on. No other code writes them.
     */
    private static HashSet<String> officeExtensions;
    private static HashSet<String> wordExtensions;
    private static HashSet<String> excelExtensions;
    private static HashSet<String> powerPointExtensions;
    private static HashSet<String> templateExtensions;
    private static HashSet<String> textExtensions;
    private static HashSet<String> pdfExtensions;

    /**
     * Maps a lowercase extension to an icon id. It is filled on the first getImageResourceId call
     * that has a non-empty path.
     */
    private static HashMap<String, Integer> imageResourceMap;

    /**
     * Tests one exact extension, ignoring case. An empty path, or one with no extension, gives
     * false. A path ending in .DOC matches "doc", but one ending in .docx does not.
     */
    private static boolean matchesExtension(String filepath, String matchExtension) {

        if (ObjectUtil.isEmpty(filepath)) {
            return false;
        }

        String extension = FileUtil.getExtension(filepath, false);

        if (ObjectUtil.isEmpty(extension)) {
            return false;
        }

        return matchExtension.equalsIgnoreCase(extension);
    }

    /**
     * The groups are tried in a fixed order (Word, Excel, PowerPoint, PDF, text) and the first
     * match wins. The sets do not overlap, so the order does not change the result. An empty path
     * returns 0, and a path with an unrecognized extension returns textColorPrimary.
     */
    public static int getColorResourceId(String filePath) {
        int resId = 0;

        if (ObjectUtil.isEmpty(filePath)) {
            return resId;
        }

        if (isWordFile(filePath)) {
            return R.color.color_word;
        } else if (FileTypeValidator.isExcelFile(filePath)) {
            return R.color.color_excel;
        } else if (FileTypeValidator.isPowerPointFile(filePath)) {
            return R.color.color_powerpoint;
        } else if (FileTypeValidator.isPdfFile(filePath)) {
            return R.color.color_pdf;
        } else if (FileTypeValidator.isTextFile(filePath)) {
            return R.color.color_search_text;
        } else {
            return R.color.textColorPrimary;
        }
    }

    /**
     * Returns 0 when the path is empty, has no extension, or its lowercased extension is not a
     * key. For example, Sheet.XLSM lowercases to xlsm and gives ic_excel_file_24dp. The map is not
     * built when the path is empty.
     */
    public static int getImageResourceId(String filePath) {
        if (ObjectUtil.isEmpty(filePath)) {
            return 0;
        }

        // These keys are exactly the Word, Excel, PowerPoint, PDF and text sets below. A new
        // extension must be added both here and to its set, or its icon and its classification
        // will disagree.
        if (imageResourceMap == null) {
            imageResourceMap = new HashMap<>();
            imageResourceMap.put("doc", R.drawable.ic_word_file_24dp);
            imageResourceMap.put("docx", R.drawable.ic_word_file_24dp);
            imageResourceMap.put("dot", R.drawable.ic_word_file_24dp);
            imageResourceMap.put("dotx", R.drawable.ic_word_file_24dp);
            imageResourceMap.put("xls", R.drawable.ic_excel_file_24dp);
            imageResourceMap.put("xlsx", R.drawable.ic_excel_file_24dp);
            imageResourceMap.put("xlt", R.drawable.ic_excel_file_24dp);
            imageResourceMap.put("xltx", R.drawable.ic_excel_file_24dp);
            imageResourceMap.put("xlsm", R.drawable.ic_excel_file_24dp);
            imageResourceMap.put("xltm", R.drawable.ic_excel_file_24dp);
            imageResourceMap.put("ppt", R.drawable.ic_powerpoint_file_24dp);
            imageResourceMap.put("pptx", R.drawable.ic_powerpoint_file_24dp);
            imageResourceMap.put("pot", R.drawable.ic_powerpoint_file_24dp);
            imageResourceMap.put("pps", R.drawable.ic_powerpoint_file_24dp);
            imageResourceMap.put("potx", R.drawable.ic_powerpoint_file_24dp);
            imageResourceMap.put("potm", R.drawable.ic_powerpoint_file_24dp);
            imageResourceMap.put("pptm", R.drawable.ic_powerpoint_file_24dp);
            imageResourceMap.put("ppsx", R.drawable.ic_powerpoint_file_24dp);
            imageResourceMap.put("pdf", R.drawable.ic_pdf_file_24dp);
            imageResourceMap.put("txt", R.drawable.ic_text_file_24dp);
            imageResourceMap.put("text", R.drawable.ic_text_file_24dp);
            imageResourceMap.put("csv", R.drawable.ic_text_file_24dp);
            imageResourceMap.put("log", R.drawable.ic_text_file_24dp);
        }

        String extension = FileUtil.getExtension(filePath, false);
        if (ObjectUtil.isEmpty(extension)) {
            return 0;
        }
        extension = extension.toLowerCase();

        // Checking the key first keeps get from returning null, which would fail when unboxed to
        // int.
        if (imageResourceMap.containsKey(extension)) {
            return imageResourceMap.get(extension);
        }

        return 0;
    }

    /**
     * Whether the file has a legacy binary Office extension (doc, xls, ppt).
     */
    public static boolean isBinaryFormat(String filePath) {
        if (ObjectUtil.isEmpty(filePath)) {
            return false;
        }

        String extension = FileUtil.getExtension(filePath, false);
        if (ObjectUtil.isEmpty(extension)) {
            return false;
        }

        // Only these three count. Templates such as dot or xlt give false.
        if ("doc".equalsIgnoreCase(extension) ||
                "xls".equalsIgnoreCase(extension) ||
                "ppt".equalsIgnoreCase(extension)) {

            return true;
        }

        return false;
    }

    /**
     * Whether the file has an OOXML extension (docx, xlsx, pptx).
     */
    public static boolean isXmlFormat(String filePath) {
        if (ObjectUtil.isEmpty(filePath)) {
            return false;
        }

        String extension = FileUtil.getExtension(filePath, false);
        if (ObjectUtil.isEmpty(extension)) {
            return false;
        }

        // Only these three count. Variants such as xlsm, dotx or potx give false.
        if ("docx".equalsIgnoreCase(extension) ||
                "xlsx".equalsIgnoreCase(extension) ||
                "pptx".equalsIgnoreCase(extension)) {

            return true;
        }

        return false;
    }

    /**
     * Exact match only, unlike isWordFile, which also accepts docx, dot and dotx. isDocxFile,
     * isPptFile, isPptxFile, isXlsFile and isXlsxFile work the same way.
     */
    public static boolean isDocFile(String filePath) {
        return matchesExtension(filePath, "doc");
    }

    public static boolean isDocxFile(String filePath) {
        return matchesExtension(filePath, "docx");
    }

    public static boolean isExcelFile(String filePath) {
        if (excelExtensions == null) {
            // xlsm is in this set and also in the template set, so an .xlsm path is reported by
            // both isExcelFile and isTemplateFile.
            excelExtensions = new HashSet<>();
            excelExtensions.add("xls");
            excelExtensions.add("xlsx");
            excelExtensions.add("xlt");
            excelExtensions.add("xltx");
            excelExtensions.add("xlsm");
            excelExtensions.add("xltm");
        }
        return FileFormatValidateUtil.isFileInFormats(filePath, excelExtensions);
    }

    public static boolean isOfficeFile(String filePath) {
        // This is the union of the Word, Excel and PowerPoint sets, 18 extensions in total. PDF
        // and text files are not office files here.
        if (officeExtensions == null) {
            officeExtensions = new HashSet<>();
            officeExtensions.add("doc");
            officeExtensions.add("docx");
            officeExtensions.add("dot");
            officeExtensions.add("dotx");
            officeExtensions.add("xls");
            officeExtensions.add("xlsx");
            officeExtensions.add("xlt");
            officeExtensions.add("xltx");
            officeExtensions.add("xlsm");
            officeExtensions.add("xltm");
            officeExtensions.add("ppt");
            officeExtensions.add("pptx");
            officeExtensions.add("pot");
            officeExtensions.add("pps");
            officeExtensions.add("potx");
            officeExtensions.add("potm");
            officeExtensions.add("pptm");
            officeExtensions.add("ppsx");
        }
        return FileFormatValidateUtil.isFileInFormats(filePath, officeExtensions);
    }

    public static boolean isPdfFile(String filePath) {
        // A one-element set, so the check goes through the same lowercasing path as the other
        // groups.
        if (pdfExtensions == null) {
            pdfExtensions = new HashSet<>();
            pdfExtensions.add("pdf");
        }
        return FileFormatValidateUtil.isFileInFormats(filePath, pdfExtensions);
    }

    public static boolean isPowerPointFile(String filePath) {
        // Slideshow extensions pps and ppsx count as PowerPoint, so they get the PowerPoint color
        // and icon.
        if (powerPointExtensions == null) {
            powerPointExtensions = new HashSet<>();
            powerPointExtensions.add("ppt");
            powerPointExtensions.add("pot");
            powerPointExtensions.add("pps");
            powerPointExtensions.add("pptx");
            powerPointExtensions.add("potx");
            powerPointExtensions.add("potm");
            powerPointExtensions.add("pptm");
            powerPointExtensions.add("ppsx");
        }
        return FileFormatValidateUtil.isFileInFormats(filePath, powerPointExtensions);
    }

    public static boolean isPptFile(String filePath) {
        return matchesExtension(filePath, "ppt");
    }

    public static boolean isPptxFile(String filePath) {
        return matchesExtension(filePath, "pptx");
    }

    public static boolean isTemplateFile(String filePath) {
        // Every extension here also belongs to the Word, Excel or PowerPoint set, so a template is
        // always reported by one of those too. For example, deck.potx is both a template and a
        // PowerPoint file.
        if (templateExtensions == null) {
            templateExtensions = new HashSet<>();
            templateExtensions.add("dot");
            templateExtensions.add("dotx");
            templateExtensions.add("xlt");
            templateExtensions.add("xltx");
            templateExtensions.add("xlsm");
            templateExtensions.add("xltm");
            templateExtensions.add("pot");
            templateExtensions.add("potx");
            templateExtensions.add("potm");
            templateExtensions.add("pptm");
        }
        return FileFormatValidateUtil.isFileInFormats(filePath, templateExtensions);
    }

    public static boolean isTextFile(String filePath) {
        // csv and log count as text, so they also get the text-file icon and color_search_text.
        if (textExtensions == null) {
            textExtensions = new HashSet<>();
            textExtensions.add("txt");
            textExtensions.add("text");
            textExtensions.add("csv");
            textExtensions.add("log");
        }
        return FileFormatValidateUtil.isFileInFormats(filePath, textExtensions);
    }

    public static boolean isWordFile(String filePath) {
        // dot and dotx are included, so Word templates get the Word color and icons.
        if (wordExtensions == null) {
            wordExtensions = new HashSet<>();
            wordExtensions.add("doc");
            wordExtensions.add("docx");
            wordExtensions.add("dot");
            wordExtensions.add("dotx");
        }
        return FileFormatValidateUtil.isFileInFormats(filePath, wordExtensions);
    }

    public static boolean isXlsFile(String filePath) {
        return matchesExtension(filePath, "xls");
    }

    public static boolean isXlsxFile(String filePath) {
        return matchesExtension(filePath, "xlsx");
    }
}
