/*
 * Checks FileUtil's helpers for extensions, readable sizes and short dates. The expected strings
 * fix formats such as a thousands separator and one decimal digit, so they depend on the locale
 * the tests run under.
 */
package com.ralderen.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.GregorianCalendar;

/** The file name, size and date rules the file lists and properties show. */
@RunWith(RobolectricTestRunner.class)
public class FileUtilTest {

    @Test
    public void extensionIsTheLowercasedPartAfterTheLastDotOfTheName() {
        // True keeps the dot; the result is lower-cased either way.
        assertEquals(".pdf", FileUtil.getExtension("Doc.PDF", true));
        assertEquals("pdf", FileUtil.getExtension("dir/Doc.PDF", false));
        assertEquals("", FileUtil.getExtension("README", false));
        // The only dot lies in a directory name before the last slash, so there is no extension
        // and the index is -1.
        assertEquals("", FileUtil.getExtension("a.b/c", true));
        assertEquals(-1, FileUtil.indexOfExtension("a.b/c"));
        // 5 is the index of the dot in "dir/f.txt".
        assertEquals(5, FileUtil.indexOfExtension("dir/f.txt"));
        // A name whose only dot is its first character counts as having no extension.
        assertFalse(FileUtil.hasExtension(".profile"));
        assertTrue(FileUtil.hasExtension("notes.md"));
        // Only the part after the last dot is removed.
        assertEquals("a.tar", FileUtil.getSimpleFileName("a.tar.gz"));
    }

    @Test
    public void sizeScalesByPowersOf1024WithOneDecimal() {
        assertEquals("0 B", FileUtil.getReadableFileSize(0));
        // A negative size shows as zero.
        assertEquals("0 B", FileUtil.getReadableFileSize(-5));
        assertEquals("1,023 B", FileUtil.getReadableFileSize(1023));
        // 1536 / 1024 = 1.5.
        assertEquals("1.5 KB", FileUtil.getReadableFileSize(1536));
        // Exactly 1024 squared gives "1 MB", with no trailing ".0".
        assertEquals("1 MB", FileUtil.getReadableFileSize(1024 * 1024));
    }

    @Test
    public void dateBeforeTheThresholdShowsADash() {
        assertEquals("-", FileUtil.getSimpleFormattedDate(0L));
        // 9,600,000,000 ms still counts as before the threshold, so only later times get a
        // formatted date.
        assertEquals("-", FileUtil.getSimpleFormattedDate(9600000000L));
        long date = new GregorianCalendar(2024, Calendar.MARCH, 7).getTimeInMillis();
        // Only the year is checked, so the day and layout may vary with locale and time zone.
        assertTrue(FileUtil.getSimpleFormattedDate(date).contains("2024"));
    }
}
