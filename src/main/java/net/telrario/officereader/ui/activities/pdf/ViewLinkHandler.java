/*
 * Turns a tap on a link in a rendered PDF into an action. A target that matches the web URL
 * pattern is opened through OpenInWebExecutor. Any other target has "mailto:" stripped and, if it
 * is then a valid email address, starts a send-to intent. ViewPDFActivity is told that a link was
 * tapped.
 */
package net.telrario.officereader.ui.activities.pdf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Patterns;

import com.ralderen.utils.Logger;
import com.ralderen.utils.ObjectUtil;

import com.github.barteksc.pdfviewer.link.LinkHandler;
import com.github.barteksc.pdfviewer.model.LinkTapEvent;
import com.shockwave.pdfium.PdfDocument;

import net.telrario.officereader.executors.OpenInWebExecutor;
import net.telrario.officereader.ui.activities.ViewPDFActivity;

public class ViewLinkHandler implements LinkHandler {

    private final Context context;

    public ViewLinkHandler(Context context) {
        this.context = context;
    }

    @Override
    public void handleLinkEvent(LinkTapEvent event) {
        // The flag is raised before any check, so it is set even when the link is null or empty or
        // nothing ends up opening.
        ViewPDFActivity.isLinkClicked = true;
        PdfDocument.Link lnk = event.getLink();
        if(ObjectUtil.isNull(lnk)) {
            return;
        }

        String target = lnk.getUri();
        if (ObjectUtil.isEmpty(target)) {
            return;
        }

        if(isUrl(target)) {
            OpenInWebExecutor.newInstance(this.context, target).execute();
            return;
        }

        target = target.replace("mailto:","");
        boolean isEmailAddress = isEmail(target);
        if(!isEmailAddress){
            return;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + target));
            context.startActivity(intent);
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    public boolean isEmail(String target) {
        if (ObjectUtil.isEmpty(target)) {
            return false;
        }
        return android.util.Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    public boolean isUrl(String target){
        if(ObjectUtil.isEmpty(target)) {
            return false;
        }
        return Patterns.WEB_URL.matcher(target).matches();
    }
}
