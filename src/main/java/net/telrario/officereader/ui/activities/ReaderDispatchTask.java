/*
 * Runnable that performs one of six follow-up steps for different viewers, picked by kind, with
 * target and extra cast from Object as each step needs. Kind 0 restarts CSV conversion, and kind 1
 * fills the email message screen from a load result. Kind 2 captures or retries an HTML WebView
 * thumbnail, and kind 3 finishes an HTML page load and restores a saved zoom. Kind 4 records the
 * visible HWP pages from a JSON report, and any other kind finishes a MathML load. These steps run
 * after asynchronous work, so most of them first check that the activity is still alive or the
 * load still current.
 */
package net.telrario.officereader.ui.activities;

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
import net.telrario.officereader.databinding.ActivityViewEmlReaderBinding;
import net.telrario.officereader.executors.AddRecentItemExecutor;
import net.telrario.officereader.services.RememberService;
import net.telrario.officereader.tasks.CreateWebViewThumbnailTask;
import net.telrario.officereader.utils.EmailViewerHtmlUtils;
import net.telrario.officereader.utils.MsgSubjectResolver;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.AsyncTaskRunner;
import unnamed.AttachedMessageEntry;
import unnamed.AttachmentEntry;
import com.ralderen.utils.FileUtil;
import unnamed.FileExtensions2;
import unnamed.MessageLoadRequest;
import unnamed.MessageLoadResult;
import unnamed.StringUtils2;
import unnamed.SummaryInfo;
import unnamed.ToastHelper;
import unnamed.WebViewHelper;
import androidx.appcompat.app.ActionBar;
import unnamed.LifecycleState;

@SuppressWarnings("unchecked")
public final class ReaderDispatchTask implements Runnable {
    public final byte kind;
    /**
     * The activity for kinds 0, 2, 4 and the default; a MessageLoadRequest for kind 1 and an
     * HtmlPageCallback for kind 3.
     */
    public final Object target;
    /**
     * A View, a MessageLoadResult, a WebView, a JSONObject report or a file URI string, matching
     * the same order of kinds.
     */
    public final Object extra;

    public ReaderDispatchTask(Object target, Object extra, byte kind) {
        this.kind = kind;
        this.target = target;
        this.extra = extra;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                ViewCsvActivity c = (ViewCsvActivity) target;
                View view = (View) extra;
                // Nothing is touched if the activity is going away or has lost its binding.
                if (c.destroyed || c.isFinishing() || c.isDestroyed() || c.binding == null) return;
                if (view != null) {
                    ViewParent vp = view.getParent();
                    // The old view is detached from its parent before dispose so it no longer
                    // remains in the layout.
                    if (vp instanceof ViewGroup) ((ViewGroup) vp).removeView(view);
                }
                c.dispose();
                if (StringUtils2.isNotEmpty(c.excelFilePath)) {
                    FileExtensions2.deleteFile(new File(c.excelFilePath));
                }
                // These fields are reset before startConversion so the new run starts without the
                // previous temporary workbook, fallback flag or failure reason.
                c.excelFilePath = null;
                c.fallbackLoad = false;
                c.failureReason = null;
                c.startConversion(c.csvEncoding);
                return; }
            case 1: {
                MessageLoadRequest request = (MessageLoadRequest) target;
                MessageLoadResult result = (MessageLoadResult) extra;
                ViewEmailMsgActivity activity = request.activityRef.get();
                // The result is dropped if the reference yields no activity, the activity is
                // closing, or a newer load has changed loadGeneration since this request was made.
                if (activity == null || activity.isFinishing() || activity.isDestroyed() || activity.loadGeneration != request.generation) return;
                // Cleared only for the current generation, so a stale result never releases a
                // newer pending task.
                activity.pendingLoadTask = null;
                if (activity.isFinishing() || activity.isDestroyed()) return;
                ActivityViewEmlReaderBinding b = activity.binding;
                if (b == null || !WebViewHelper.isAlive(b.webView)) return;
                activity.showLoadingView(false, false);
                activity.loadedContent = result == null ? null : result.message;
                // With no result the parts map is empty rather than null.
                activity.messageParts = result == null ? Collections.EMPTY_MAP : result.content.resources;
                if (result != null && activity.loadedContent != null) {
                    // Keep standalone attachments and attached messages, skip inline parts and unnamed files
                    ArrayList<AttachmentEntry> filtered = new ArrayList<>();
                    for (Object item : activity.loadedContent.entries) {
                        AttachmentEntry stored = (AttachmentEntry) item;
                        // For a SummaryInfo entry the ternary tests inline membership and display
                        // name; any other entry is kept only if it is an AttachedMessageEntry, so
                        // all other entry types are dropped.
                        if (stored instanceof SummaryInfo
                                ? !result.content.inlineAttachments.contains(stored)
                                && !StringUtils2.isEmpty(ViewEmailMsgActivity.getAttachmentDisplayName((SummaryInfo) stored))
                                : stored instanceof AttachedMessageEntry) {
                            filtered.add(stored);
                        }
                    }
                    // Wrapped as unmodifiable so later readers of searchResults cannot change the
                    // list.
                    activity.searchResults = Collections.unmodifiableList(filtered);
                } else {
                    activity.searchResults = Collections.EMPTY_LIST;
                }
                List<AttachmentEntry> attachments = activity.searchResults;
                // This failure check comes after searchResults is assigned, so the field is set
                // even on the path that finishes the activity.
                if (activity.loadedContent == null) {
                    ToastHelper.show(activity, activity.getString(R.string.err_msg_load_file));
                    activity.finish();
                    return;
                }
                if (!attachments.isEmpty()) {
                    b.attachements.setVisibility(View.VISIBLE);
                    b.attachements.setOnClickListener(new EmailAttachmentsClickListener(activity));
                } else {
                    b.attachements.setVisibility(View.GONE);
                }
                b.header.setVisibility(activity.headerVisible ? View.VISIBLE : View.GONE);
                String sender, mailAddress;
                sender = mailAddress = activity.loadedContent.fromAddress;
                if (activity.loadedContent.fromName != null) sender = activity.loadedContent.fromName;
                if (StringUtils2.isNotEmpty(mailAddress) && !sender.equals(activity.loadedContent.fromAddress))
                    sender += " <" + activity.loadedContent.fromAddress + ">";
                ViewEmailMsgActivity.setTextOrHide(b.from, b.fromValue, sender);
                ViewEmailMsgActivity.setTextOrHide(b.to, b.toValue, activity.loadedContent.to);
                ViewEmailMsgActivity.setTextOrHide(b.cc, b.ccValue, activity.loadedContent.cc);
                ViewEmailMsgActivity.setTextOrHide(b.bcc, b.bccValue, activity.loadedContent.bcc);
                b.subjectValue.setText(MsgSubjectResolver.resolve(activity.loadedContent.subject, activity.loadedContent.subjectFallback, activity.filePath));
                // The action bar takes the subject as its title only when attachmentPath is
                // non-empty.
                if (activity.attachmentPath.length > 0) {
                    ActionBar supportActionBar = activity.getSupportActionBar();
                    if (supportActionBar != null)
                        supportActionBar.setTitle(b.subjectValue.getText());
                }

                // formatDate receives a clone, so the stored Date object is not passed on.
                ViewEmailMsgActivity.setTextOrHide(b.date, b.dateValue, activity.loadedContent.date == null ? null :
                        FileUtil.formatDate((Date) activity.loadedContent.date.clone()));
                activity.currentFileKey = UUID.randomUUID().toString();
                // The theme color is masked to its low 24 bits and printed as six hex digits,
                // dropping alpha; for example 0xFF202124 becomes "#202124".
                String applied = EmailViewerHtmlUtils.applyMsgReadingStyle(result.content.html,
                        activity.rememberService.isDarkMode(activity.filePath),
                        String.format(Locale.US, "#%06X", activity.resolveThemeColor(R.color.colorBackground, true) & 0xFFFFFF),
                        activity.readingPreferences.getLineHeight());
                // A meta tag holding the new random currentFileKey is put right after the head
                // tag. If the HTML has no literal "<head>", replace changes nothing and the key is
                // not embedded.
                String html = applied.replace("<head>", "<head><meta name=\"office-reader-msg-load\" content=\""
                        + activity.currentFileKey + "\">");
                WebView web = b.webView;
                if (WebViewHelper.isAlive(web)) {
                    web.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
                }
                // Only a message with an empty attachmentPath is added to the recent items.
                if (activity.attachmentPath.length == 0) new AddRecentItemExecutor(activity, activity.filePath).execute();
                return; }
            case 2: {
                ViewHtmlActivity x = (ViewHtmlActivity) target;
                WebView retryView = (WebView) extra;
                // Cleared first, so the retry scheduled below is not blocked by this finished
                // runnable.
                x.pendingRunnable = null;
                // Capture is attempted only on the current, attached WebView with a non-zero size
                // and rendered content; any other case, including a closing activity, goes back to
                // retryThumbnail.
                if (x.destroyed || x.isFinishing() || x.isDestroyed() || retryView != x.binding.webView || retryView.getWindowToken() == null
                        || retryView.getWidth() <= 0 || retryView.getHeight() <= 0 || retryView.getContentHeight() <= 0) {
                    x.thumbnailScheduled = false;
                    x.retryThumbnail(retryView);
                } else {
                    CreateWebViewThumbnailTask task = new CreateWebViewThumbnailTask(x.mContext, x.filePath, retryView,
                            new ViewerTaskCallbacks(x, retryView));
                    // No extra wait is needed because the checks above already confirmed size and
                    // content.
                    task.setWaitingDurationMillis(0L);
                    task.setCaptureAtThumbnailSize(true);
                    x.createWebViewThumbnailTask = task;
                    x.thumbnailScheduled = false;
                    AsyncTaskRunner.execute(task, new String[]{""});
                }
                return; }
            case 3: {
                HtmlPageCallback data = (HtmlPageCallback) target;
                WebView loaded = (WebView) extra;
                ViewHtmlActivity activity = (ViewHtmlActivity) data.activity;
                activity.setConversionEnabled(true);
                activity.showLoadingView(false);
                // The saved zoom is restored once, and only when the loaded file is the one the
                // return state was saved for.
                if (activity.restoreReturnState && activity.filePath.equals(activity.returnPath)) {
                    activity.restoreReturnState = false;
                    // The generation is captured so the posted runnable can notice if a newer load
                    // has started.
                    int restoreGeneration = activity.loadGeneration;
                    float currentScale = loaded.getScale();
                    if (Float.isFinite(activity.returnScale) && activity.returnScale > 0f
                            && Float.isFinite(currentScale) && currentScale > 0f) {
                        // Example: returnScale 2.0 and currentScale 1.6 give a ratio of 1.25, so
                        // zoomBy(1.25). Ratios within 1% of 1 are skipped, and others are clamped
                        // to the range 0.01 to 100.
                        float ratio = activity.returnScale / currentScale;
                        if (Float.isFinite(ratio) && Math.abs(ratio - 1f) > 0.01f)
                            loaded.zoomBy(Math.max(0.01f, Math.min(100f, ratio)));
                    }
                    loaded.postOnAnimation(new ViewerPostLoadRunnable(activity, restoreGeneration, loaded, (byte) 1));
                }
                // A thumbnail is scheduled 250 ms later whether or not the zoom was restored.
                activity.scheduleThumbnail(loaded, 250L);
                return; }
            case 4: {
                ViewHwpActivity v = (ViewHwpActivity) target;
                JSONObject report = (JSONObject) extra;
                // The report is ignored unless its generation is current (a missing key reads as
                // -1), the document is ready and rendered, the lifecycle is at least RESUMED and
                // the viewer has at least one page.
                if (!v.isCurrentLoad(report.optInt("loadGeneration", -1)) || !v.documentReady || !v.pageRendered
                        || LifecycleState.of(v.getLifecycle().getCurrentState()).compareTo(LifecycleState.RESUMED) < 0 || v.pageCount < 1) return;
                int totalPageCount = report.optInt("pageCount");
                JSONArray pages = report.optJSONArray("visiblePages");
                // A report made for a different page count is discarded.
                if (totalPageCount != v.pageCount) return;
                RememberService rs = v.rememberService;
                String msgUri = v.filePath;
                // Reports that list no pages or more than 8 are dropped whole.
                if (totalPageCount < 1 || pages == null || pages.length() == 0
                        || pages.length() > 8) return;
                rs.setTotalDocPageCount(msgUri, totalPageCount);
                for (int i = 0; i < pages.length(); ++i) {
                    int page = pages.optInt(i, 0);
                    // Bad entries are skipped one by one, since optInt returns 0 for them. For
                    // example, with 10 pages, [3, 0, 11, 4] records only 3 and 4.
                    if (page > 0 && page <= totalPageCount) rs.addReadedPageNumbers(msgUri, page);
                }
                return; }
            default: {
                ViewMathmlActivity v = (ViewMathmlActivity) target;
                String fileUri = (String) extra;
                // Skipped if fileUri no longer matches the loaded document or if
                // readingOptionsReady is already set.
                if (!v.isDocumentLoaded(fileUri) || v.readingOptionsReady) return;
                v.setConvertPrintEnabled(true);
                v.showLoadingView(false);
                new AddRecentItemExecutor(v, v.filePath).execute();
                v.thumbnailScheduler.onContentReady(v.filePath, v.binding.webView);
                return; }
        }
    }
}
