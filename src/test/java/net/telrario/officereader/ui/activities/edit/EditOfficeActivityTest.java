/*
 * Unit tests for two static helpers of the Office editor. newIntent picks the editor activity by
 * file extension, ignoring case, and adds the opening-page extra only for slides and Word files,
 * and only for a page past 1. mimeTypeFor gives the legacy binary formats their own types and
 * everything else a generic binary type.
 */
package net.telrario.officereader.ui.activities.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EditOfficeActivityTest {
    /** The editor follows the extension in any case; a start page past 1 goes along for Word and slides only. */
    @Test
    public void intentPicksTheEditorByExtensionAndCarriesThePageForPagedKinds() {
        Context c = RuntimeEnvironment.getApplication();
        // A sheet never carries the page, even when one past 1 is passed in.
        Intent sheet = EditOfficeActivity.newIntent(c, "/d/Report.XLSX", 4);
        assertEquals(EditExcelActivity.class.getName(), sheet.getComponent().getClassName());
        assertFalse(sheet.hasExtra("office.editor.openingPage"));
        Intent deck = EditOfficeActivity.newIntent(c, "/d/deck.ppsx", 3);
        assertEquals(EditPowerPointActivity.class.getName(), deck.getComponent().getClassName());
        assertEquals(3, deck.getIntExtra("office.editor.openingPage", 0));
        // Page 1 is the default, so no extra is added even for Word.
        Intent memo = EditOfficeActivity.newIntent(c, "/d/memo.doc", 1);
        assertEquals(EditWordActivity.class.getName(), memo.getComponent().getClassName());
        assertFalse(memo.hasExtra("office.editor.openingPage"));
        // The overload without a page, given a null path, falls back to the Word editor.
        assertEquals(EditWordActivity.class.getName(), EditOfficeActivity.newIntent(c, null).getComponent().getClassName());
    }

    @Test
    public void savedCopiesOfBinaryFormatsKeepTheirTypeAndOthersAreBinary() {
        // The match ignores case: "Memo.DOT" maps like ".dot".
        assertEquals("application/msword", EditOfficeActivity.mimeTypeFor("Memo.DOT"));
        assertEquals("application/vnd.ms-excel", EditOfficeActivity.mimeTypeFor("a.xls"));
        assertEquals("application/vnd.ms-powerpoint", EditOfficeActivity.mimeTypeFor("s.pps"));
        // Newer zip-based formats such as docx, and a null name, both fall to octet-stream.
        assertEquals("application/octet-stream", EditOfficeActivity.mimeTypeFor("a.docx"));
        assertEquals("application/octet-stream", EditOfficeActivity.mimeTypeFor(null));
    }
}
