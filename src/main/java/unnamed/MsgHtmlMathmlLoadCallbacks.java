// ViewerCallbackRunnable's MSG load (1), HTML thumbnail (2), HTML page load (3) and MathML (default) kinds; no constructor reaches them, kept out of the build
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.telrario.officereader.R;
import net.telrario.officereader.executors.AddRecentItemExecutor;
import net.telrario.officereader.tasks.CreateWebViewThumbnailTask;
import net.telrario.officereader.utils.EmailViewerHtmlUtils;
import net.telrario.officereader.utils.MsgSubjectResolver;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.FileExtensionUtils;
import unnamed.ToastUtils;
import unnamed.LifecycleState;
import unnamed.MsgAttachment;
import unnamed.WebViewScripts;
import unnamed.FileTypeChecks;
import unnamed.MsgLoadTask;
import unnamed.MsgLoadResult;
import unnamed.MsgFileAttachment;
import unnamed.MsgModel;
import unnamed.TaskRunner;
import unnamed.LifecycleRegistryHolder;
import unnamed.MsgEmbeddedAttachment;
import unnamed.FileDeleter;
import net.telrario.officereader.ui.activities.*;

public final class MsgHtmlMathmlLoadCallbacks {

    public static void kind1(byte mode, Object target, Object payload) {
        switch (mode) {
            case 1 -> {
                MsgLoadTask callback = (MsgLoadTask) target;
                MsgLoadResult result = (MsgLoadResult) payload;
                ViewEmailMsgActivity activity = (ViewEmailMsgActivity) callback.activityRef.get();
                if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                    return;
                }
                // ignore results of a load that has been superseded
                if (activity.loadGeneration != callback.generation) {
                    return;
                }
                // Cleared only after the generation matches, so a stale task never clears the
                // reference to a newer one.
                activity.loadTask = null;
                // Checked again with the binding and web view included, since the page cannot be
                // rendered without them.
                if (activity.isFinishing() || activity.isDestroyed() || activity.binding == null || !WebViewScripts.isAlive(activity.binding.webView)) {
                    return;
                }
                activity.showLoadingView(false, false);
                // A null result leaves message null and resources as an empty map, and the code
                // below then shows the load error.
                activity.message = result != null ? result.message : null;
                activity.resources = result != null ? result.body.resources : Collections.emptyMap();

                List<MsgAttachment> attachments;
                // File attachments are kept only if the body does not use them inline and their
                // file name is not empty. Embedded attachments are always kept, and any other kind
                // is dropped. For example, an inline image plus a named PDF leaves a list holding
                // only the PDF.
                if (result != null && activity.message != null) {
                    List<MsgAttachment> downloadableAttachments = new ArrayList<>();
                    for (Object item : activity.message.attachments) {
                        MsgAttachment attachment = (MsgAttachment) item;
                        final boolean downloadable;
                        if (attachment instanceof MsgFileAttachment) {
                            downloadable = !result.body.inlineAttachments.contains(attachment)
                                    && !FileTypeChecks.isEmpty(ViewEmailMsgActivity.attachmentFileName((MsgFileAttachment) attachment));
                        } else {
                            downloadable = attachment instanceof MsgEmbeddedAttachment;
                        }
                        if (downloadable) {
                            downloadableAttachments.add(attachment);
                        }
                    }
                    attachments = Collections.unmodifiableList(downloadableAttachments);
                } else {
                    attachments = Collections.emptyList();
                }
                // Assigned before the null message check, so the activity holds an empty list even
                // on the failure path.
                activity.attachments = attachments;

                if (activity.message == null) {
                    ToastUtils.showMessage(activity, activity.getString(R.string.err_msg_load_file));
                    activity.finish();
                    return;
                }

                // The attachments button gets a click listener only when there is something to
                // list.
                if (!attachments.isEmpty()) {
                    activity.binding.attachements.setVisibility(View.VISIBLE);
                    activity.binding.attachements.setOnClickListener(new EmailAttachmentsClickListener(activity));
                } else {
                    activity.binding.attachements.setVisibility(View.GONE);
                }

                activity.binding.header.setVisibility(activity.showHeader ? View.VISIBLE : View.GONE);

                MsgModel msg = activity.message;
                // Uses the display name, or the email address when there is no name. The address
                // is appended in angle brackets when it is not empty and differs from the name, so
                // name N and address E give "N <E>".
                String from = msg.fromName == null ? msg.fromEmail : msg.fromName;
                if (FileTypeChecks.isNotEmpty(msg.fromEmail) && !from.equals(msg.fromEmail)) {
                    from = from + " <" + msg.fromEmail + ">";
                }
                ViewEmailMsgActivity.setHeaderRow(activity.binding.from, activity.binding.fromValue, from);
                ViewEmailMsgActivity.setHeaderRow(activity.binding.to, activity.binding.toValue, msg.displayTo);
                ViewEmailMsgActivity.setHeaderRow(activity.binding.cc, activity.binding.ccValue, msg.displayCc);
                ViewEmailMsgActivity.setHeaderRow(activity.binding.bcc, activity.binding.bccValue, msg.displayBcc);
                activity.binding.subjectValue.setText(MsgSubjectResolver.resolve(msg.subject, msg.topic, activity.filePath));
                // A non-empty embeddedPath puts the subject in the action bar title.
                if (activity.embeddedPath.length > 0 && activity.getSupportActionBar() != null) {
                    activity.getSupportActionBar().setTitle(activity.binding.subjectValue.getText());
                }
                // The Date is cloned so the formatter gets a copy and not the message's own
                // object.
                ViewEmailMsgActivity.setHeaderRow(activity.binding.date, activity.binding.dateValue,
                        msg.date == null ? null : FileExtensionUtils.formatDate((Date) msg.date.clone(), false));

                // A fresh random token for each load goes into a meta tag in the page head.
                // String.replace inserts it after every literal "<head>" and adds nothing if the
                // html has none. The background colour has its alpha dropped by the 0xFFFFFF mask
                // and is printed as six hex digits, so 0xFF121212 gives "#121212". Locale.US keeps
                // the digits ASCII.
                activity.loadToken = UUID.randomUUID().toString();
                String html = EmailViewerHtmlUtils.applyMsgReadingStyle(
                        result.body.html,
                        activity.rememberService.isDarkMode(activity.filePath),
                        String.format(Locale.US, "#%06X", activity.resolveColor(R.color.colorBackground, true) & 0xFFFFFF),
                        activity.readingPreferences.getLineHeight()
                ).replace("<head>", "<head><meta name=\"office-reader-msg-load\" content=\"" + activity.loadToken + "\">");
                WebView sourceWebView = activity.binding.webView;
                // Loaded with a null base URL, and only if the web view is still alive.
                if (WebViewScripts.isAlive(sourceWebView))
                    sourceWebView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);

                // Only top-level files go into recent items; a message opened from inside another
                // has a non-empty embeddedPath.
                if (activity.embeddedPath.length == 0) {
                    new AddRecentItemExecutor(activity, activity.filePath).execute();
                }
            }
        }
    }

    public static void kind2(byte mode, Object target, Object payload) {
        switch (mode) {
            case 2 -> {
                ViewHtmlActivity activity = (ViewHtmlActivity) target;
                WebView webView = (WebView) payload;
                // Cleared in both outcomes, because this runnable is the pending thumbnail job and
                // it is now running.
                activity.thumbnailRunnable = null;
                // Gives up if the activity is gone, the web view was replaced or detached (null
                // window token), or the view or its content has zero size. The scheduled flag is
                // reset and finishThumbnail is still called for that view.
                if (activity.destroyed || activity.isFinishing() || activity.isDestroyed() || webView != activity.binding.webView || webView.getWindowToken() == null || webView.getWidth() <= 0 || webView.getHeight() <= 0 || webView.getContentHeight() <= 0) {
                    activity.thumbnailScheduled = false;
                    activity.finishThumbnail(webView);
                } else {
                    // The task captures immediately, with zero wait, at thumbnail size. It is
                    // stored on the activity before it starts and runs with a single empty string
                    // argument.
                    CreateWebViewThumbnailTask task = new CreateWebViewThumbnailTask(activity.mContext, activity.filePath, webView, new PasswordCallback(activity, webView));
                    task.setWaitingDurationMillis(0L);
                    task.setCaptureAtThumbnailSize(true);
                    activity.createWebViewThumbnailTask = task;
                    activity.thumbnailScheduled = false;
                    TaskRunner.execute(task, new String[]{""});
                }
            }
        }
    }

    public static void kind3(byte mode, Object target, Object payload) {
        switch (mode) {
            case 3 -> {
                HtmlPageLoadListener session = (HtmlPageLoadListener) target;
                WebView webView = (WebView) payload;
                ViewHtmlActivity activity = (ViewHtmlActivity) session.activity;
                // The page is marked loaded and the spinner hidden before any restore, so the
                // restore works on the visible page.
                activity.setContentLoaded(true);
                activity.showLoadingView(false);
                // Restores only once, because the flag is cleared, and only when the saved state
                // belongs to this file.
                if (activity.restorePending && activity.filePath.equals(activity.restoreFilePath)) {
                    activity.restorePending = false;
                    int restoredPage = activity.restorePosition;
                    float currentScale = webView.getScale();
                    // bring the zoom back to the saved scale, clamped to a sane factor
                    if (Float.isFinite(activity.restoreScale) && activity.restoreScale > 0f && Float.isFinite(currentScale) && currentScale > 0f) {
                        // The zoom factor is the saved scale divided by the current one, so saved
                        // 2.0 over current 1.0 calls zoomBy(2.0). Changes within 1% are skipped.
                        float scaleFactor = activity.restoreScale / currentScale;
                        if (Float.isFinite(scaleFactor) && Math.abs(scaleFactor - 1f) > 0.01f) {
                            webView.zoomBy(Math.max(0.01f, Math.min(100f, scaleFactor)));
                        }
                    }
                    // The page position is restored on the next animation frame, after the zoom
                    // above has been requested.
                    webView.postOnAnimation(new HtmlRestoreRunnable(activity, restoredPage, webView, (byte) 1));
                }
                // The thumbnail is scheduled 250 ms out on every load, whether or not a restore
                // happened.
                activity.scheduleThumbnail(webView, 250L);
            }
        }
    }

    public static void mathml(byte mode, Object target, Object payload) {
        switch (mode) {
            default -> {
                ViewMathmlActivity activity = (ViewMathmlActivity) target;
                String equationId = (String) payload;
                // The payload is the id of the load that finished; a stale id or a destroyed
                // activity is ignored.
                if (!activity.isCurrentLoad(equationId) || activity.destroyed) {
                    return;
                }
                activity.setContentLoaded(true);
                activity.showLoadingView(false);
                new AddRecentItemExecutor(activity, activity.filePath).execute();
                // Listeners are told last, after the loaded state and the recent item are in
                // place.
                activity.contentReadyListener.onContentReady(activity.filePath, activity.binding.webView);
            }
        }
    }
}
