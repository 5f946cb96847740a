/*
 * Callback that receives the PDF bookmark that was clicked.
 */
package net.telrario.officereader.ui.listeners;

import com.shockwave.pdfium.PdfDocument;

public interface OnPdfBookmarkClickListener {

	   public void clicked(PdfDocument.Bookmark bookmark);
}
