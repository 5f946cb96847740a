/*
 * Runs under Robolectric because the tests build android.net.Uri values. Checks how
 * PdfEditorCopyStore names an edited copy of a PDF and when it treats two content URIs as one
 * document.
 */
package net.telrario.officereader.ui.edit.pdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PdfEditorCopyStoreTest {
    @Test
    public void theCopyIsNamedAfterTheSourceWithoutItsExtensionAndCutWithoutSplittingAPair() {
        // Only the last extension is dropped and the directory part is ignored, so the base is
        // Report.v2 plus the _edited.pdf suffix.
        assertEquals("Report.v2_edited.pdf", PdfEditorCopyStore.suggestedName("docs/Report.v2.pdf"));
        // With no source name the base falls back to document.
        assertEquals("document_edited.pdf", PdfEditorCopyStore.suggestedName(null));
        // A name that is only .pdf keeps it as its base rather than ending up empty.
        assertEquals(".pdf_edited.pdf", PdfEditorCopyStore.suggestedName(".pdf"));
        String prefix = "a".repeat(69);
        // The base is cut to 70 characters: 69 a's plus one more, dropping the other ten of the
        // 80.
        assertEquals(prefix + "a_edited.pdf", PdfEditorCopyStore.suggestedName(prefix + "a".repeat(11) + ".pdf"));
        // Here the 70th and 71st characters form one surrogate pair, so a cut at 70 would split
        // it; the cut falls back to 69.
        assertEquals(prefix + "_edited.pdf", PdfEditorCopyStore.suggestedName(prefix + "\uD83D\uDE00b.pdf"));
    }

    @Test
    public void twoUrisAreTheSameDocumentOnlyWithTheSameProviderAndDocumentId() {
        Uri doc = Uri.parse("content://com.android.externalstorage.documents/document/primary%3ADownload%2Fa.pdf");
        Uri viaTree = Uri.parse("content://com.android.externalstorage.documents/tree/primary%3ADownload/document/primary%3ADownload%2Fa.pdf");
        // A plain document URI and a tree-based one match because both carry the same authority
        // and document ID.
        assertTrue(PdfEditorCopyStore.sameDocumentUri(doc, viaTree));
        assertFalse(PdfEditorCopyStore.sameDocumentUri(doc,
                Uri.parse("content://other.documents/document/primary%3ADownload%2Fa.pdf")));
        assertFalse(PdfEditorCopyStore.sameDocumentUri(Uri.parse("content://media/external/file/7"),
                Uri.parse("content://media/external/file/8")));
        // A null URI matches nothing rather than failing.
        assertFalse(PdfEditorCopyStore.sameDocumentUri(null, doc));
    }
}
