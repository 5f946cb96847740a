/*
 * Routes a tap on a PDF link by what the link holds. A link with no URI is an in-document link and
 * jumps the view to its destination page. A URI matching the platform web-URL pattern is opened
 * through OpenInWebExecutor. Any other URI is tried as an email address and handed to a send-to
 * intent.
 */
package net.telrario.officereader.ui.activities.pdf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Patterns;

import com.github.barteksc.pdfviewer.PDFView;
import com.shockwave.pdfium.PdfDocument;

import net.telrario.officereader.executors.OpenInWebExecutor;

import unnamed.ErrorLogger;
import unnamed.LinkHandler;
import unnamed.LinkTapEvent;
import unnamed.StringUtils;
import unnamed.StringUtils2;

public final class ViewLinkHandlerImpl implements LinkHandler {
    public final Context context;

    public final PDFView pdfView;

    public ViewLinkHandlerImpl(Context context, PDFView pdfView) {
        this.context = context;
        this.pdfView = pdfView;
    }

    public final Context getContext() {
        return context;
    }

    @Override
    public void handleLinkEvent(LinkTapEvent event) {
        final PdfDocument.Link link = event.link;

        final String uri = link.getUri();
        // An empty URI marks an in-document link, and the method returns here even when the link
        // has no destination page.
        if (StringUtils2.isEmpty(uri)) {
            final Integer targetPageNumber = link.getDestPageIdx();
            if (targetPageNumber != null) {
                final PDFView pdfView = this.pdfView;
                if (pdfView != null) {
                    int currentPageNumber = pdfView.getCurrentPage();
                    // This is true only when the target is more than 20 pages away in either
                    // direction. For example, from page 50 a target of 75 gives -25, so it is
                    // true, while a target of 60 gives -10, so it is false.
                    boolean manualJump = (currentPageNumber - targetPageNumber) > 20 || (currentPageNumber - targetPageNumber) < -20;
                    pdfView.jumpTo(targetPageNumber, manualJump);
                }
            }
            return;
        }

        boolean isValidURL = uri != null && Patterns.WEB_URL.matcher(uri).matches();
        final Context context = getContext();
        if (isValidURL) {
            new OpenInWebExecutor(context, uri).execute();
            return;
        }

        // Every "mailto:" occurrence is removed, not just a leading one. The prefix is added back
        // once when the intent is built.
        final String email = org.apache.commons.lang3.StringUtils.replace(uri, "mailto:", "");
        if (Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            try {
                // A failed start, such as no app handling the intent, is logged instead of being
                // thrown to the view.
                context.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email)));
            } catch (Exception e) {
                ErrorLogger.log(e);
            }
        }
    }
}
