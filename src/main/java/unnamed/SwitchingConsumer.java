package unnamed;

import android.app.Dialog;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.github.barteksc.pdfviewer.PDFView;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.function.Consumer;

import net.telrario.officereader.R;
import net.telrario.officereader.global.CloudRewardedAd;
import net.telrario.officereader.global.ContentPathFinder;
import net.telrario.officereader.ui.activities.HomeCreateFileDialog;
import net.telrario.officereader.ui.activities.PdfLoadListener;
import net.telrario.officereader.ui.activities.ViewPdfActivity;
import net.telrario.officereader.ui.activities.edit.EditHtmlActivity;
import net.telrario.officereader.ui.activities.edit.EditOfficeActivity;
import net.telrario.officereader.ui.edit.EditorDocumentAppearance;
import net.telrario.officereader.ui.edit.HtmlEditorPreview;
import net.telrario.officereader.ui.edit.HtmlRichEditorShell;

import org.apache.commons.compress.archivers.dump.DumpArchiveEntry;
import org.apache.commons.compress.archivers.dump.DumpArchiveInputStream;
import org.apache.commons.compress.harmony.pack200.CPSignature;
import org.apache.commons.compress.harmony.pack200.CpBands;
import org.apache.commons.compress.harmony.unpack200.bytecode.ExceptionTableEntry;
import org.apache.logging.log4j.Logger;
import org.apache.poi.hemf.draw.HemfGraphics;
import org.apache.poi.hemf.record.emfplus.HemfPlusRecord;
import org.apache.poi.hemf.record.emfplus.HemfPlusRegion;
import org.apache.poi.hslf.model.textproperties.TextProp;
import org.apache.poi.hslf.usermodel.HSLFTextParagraph;
import org.apache.poi.util.GenericRecordJsonWriter;
import org.apache.poi.xslf.model.CharacterPropertyFetcher;
import org.apache.xmlbeans.impl.soap.SOAPElement;
import org.apache.xmlbeans.impl.soap.SOAPPart;
import org.apache.xmlbeans.impl.store.DomImpl;
import org.apache.xmlbeans.impl.values.XmlObjectBase;
import org.apache.xmlbeans.impl.xb.xmlconfig.impl.ExtensionconfigImpl;
import org.apache.xmlbeans.impl.xb.xsdownload.impl.DownloadedSchemaEntryImpl;
import org.apache.xmlbeans.impl.xb.xsdownload.impl.DownloadedSchemasDocumentImpl;
import org.json.JSONException;
import org.json.JSONObject;
import org.openxmlformats.schemas.drawingml.x2006.main.impl.CTTableImpl;
import org.openxmlformats.schemas.drawingml.x2006.main.impl.CTTableStyleListImpl;
import org.openxmlformats.schemas.drawingml.x2006.main.impl.CTTextBodyImpl;
import org.openxmlformats.schemas.drawingml.x2006.main.impl.CTTextParagraphImpl;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.impl.CTTableColumnsImpl;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.impl.CTTableStyleImpl;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.impl.CTTblImpl;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.impl.CTTcImpl;

/** Consumer whose action is chosen by a selector byte. */
public final class SwitchingConsumer implements Consumer {
    /**
     * Picks the branch in accept; target must have the type that branch casts to, or accept throws
     * ClassCastException on its first use.
     */
    public final byte selector;
    public final Object target;

    public SwitchingConsumer(byte selector, Object target) {
        this.selector = selector;
        this.target = target;
    }

    private final void removeTblRow(Object obj) {
        CTTblImpl table = (CTTblImpl) this.target;
        table.removeTr(((Integer) obj).intValue());
    }

    private final void removeTcCell(Object obj) {
        CTTcImpl cell = (CTTcImpl) this.target;
        cell.removeP(((Integer) obj).intValue());
    }

    /**
     * Branches taking an index unbox obj as Integer, so a null obj throws NullPointerException
     * there.
     */
    @Override // java.util.function.Consumer
    public final void accept(Object obj) {
        switch (this.selector) {
            // Removal happens under the store's monitor, after check_orphaned, so the check and
            // the removal by index form one locked step.
            case 0: {
                CTTableColumnsImpl columns = (CTTableColumnsImpl) this.target;
                columns.removeTableColumn(((Integer) obj).intValue());
                return;
            }
            case 1: {
                CTTableImpl table = (CTTableImpl) this.target;
                table.removeTr(((Integer) obj).intValue());
                return;
            }
            case 2: {
                CTTableStyleImpl tableStyle = (CTTableStyleImpl) this.target;
                tableStyle.removeTableStyleElement(((Integer) obj).intValue());
                return;
            }
            case 3: {
                CTTableStyleListImpl tableStyleList = (CTTableStyleListImpl) this.target;
                tableStyleList.removeTblStyle(((Integer) obj).intValue());
                return;
            }
            case 4:
                removeTblRow(obj);
                return;
            case 5:
                removeTcCell(obj);
                return;
            case 6:
                ((CTTextBodyImpl) this.target).removeP(((Integer) obj).intValue());
                return;
            case 7:
                ((CTTextParagraphImpl) this.target).E2(((Integer) obj).intValue());
                return;
            case 8:
                ((CharacterPropertyFetcher) this.target).b(obj);
                return;
            case 9: {
                CloudRewardedAd.Request request = (CloudRewardedAd.Request) this.target;
                Boolean bool = (Boolean) obj;
                // The result is not handled on the calling thread; it is wrapped and passed to
                // _access$onMain.
                CloudRewardedAd._access$onMain(CloudRewardedAd.INSTANCE, new RequestResultRunnable(request, bool, (byte) 7));
                return;
            }
            case 10: {
                List list = (List) this.target;
                ((ExceptionTableEntry) obj).renumber(list);
                return;
            }
            case 11: {
                CPSignature cPSignature = (CPSignature) obj;
                CpBands.e((CpBands) this.target, cPSignature);
                return;
            }
            case 12: {
                // Nothing happens for this request unless the current upload is cancelled or done;
                // otherwise it is dropped without any listener call. activeUpload must never be
                // null.
                HeapDumpUploadCoordinator coordinator = (HeapDumpUploadCoordinator) this.target;
                HeapDumpRequest request = (HeapDumpRequest) obj;
                String appId = (String) coordinator.settings.value;
                String dumpName = request.name;
                String fileKey = request.fileKey;
                // Level 3 is Log.DEBUG, so this line logs only when debug logging is enabled for
                // the tag.
                if (Log.isLoggable("FirebaseCrashlytics", 3)) {
                    Log.d("FirebaseCrashlytics", "About to trigger an upload!", null);
                }
                // The local copy and request.resumeHandle read the same field, so exactly one of
                // the two branches below runs.
                String resumeHandle = request.resumeHandle;
                // Resume an interrupted upload
                if (resumeHandle != null) {
                    HeapDumpUploader uploader = coordinator.uploader;
                    HeapDumpUploadListener listener = new HeapDumpUploadListener(coordinator, fileKey, (byte) 0);
                    if (uploader.activeUpload.isCancelled() || uploader.activeUpload.isDone()) {
                        File file = uploader.heapDumpFile(fileKey);
                        if (file.exists()) {
                            try {
                                ClientProvider clientProvider = uploader.clientProvider;
                                // The body is stored on the listener before the upload starts.
                                FileRequestBody body = listener.body = new FileRequestBody(file);
                                UploadClient client = (UploadClient) clientProvider.client;
                                ResumableUpload upload = new ResumableUpload(resumeHandle, "PUT", null, body, null, client, true);
                                upload.listen(listener, 1048576, 500);
                                Log.i("FirebaseCrashlytics",
                                        "Resuming a heap dump upload with handle: " + resumeHandle, null);
                                uploader.activeUpload = upload.start();
                            } catch (Exception e) {
                                // A failed start reports both onFailed and onFinished; a missing
                                // file below reports only onFinished.
                                Log.e("FirebaseCrashlytics", "Couldn't upload", e);
                                listener.onFailed();
                                listener.onFinished();
                            }
                        } else {
                            Log.w("FirebaseCrashlytics",
                                    "Heapdump no longer exists, skipping resuming upload; " + fileKey, null);
                            listener.onFinished();
                        }
                    }
                }
                // Start a new upload
                if (request.resumeHandle == null) {
                    HeapDumpUploader uploader = coordinator.uploader;
                    int dumpType = request.dumpType;
                    HeapDumpUploadListener listener = new HeapDumpUploadListener(coordinator, fileKey, (byte) 1);
                    if (uploader.activeUpload.isCancelled() || uploader.activeUpload.isDone()) {
                        File file = uploader.heapDumpFile(fileKey);
                        if (file.exists()) {
                            try {
                                String uploadUrl = HeapDumpUploader.uploadUrl(dumpType, uploader.endpoint, appId, dumpName);
                                // Example: dumpName "d1" with a file ending ".zip" uploads as
                                // "d1.perfetto.zip"; any other file name gives "d1.perfetto".
                                String uploadName = dumpName + "."
                                        + (file.getName().endsWith(".zip") ? "perfetto.zip" : "perfetto");
                                HeaderList headers = new HeaderList((byte) 2);
                                headers.add("Content-Type", "application/octet-stream");
                                headers.add("X-Goog-Upload-File-Name", uploadName);
                                ClientProvider clientProvider = uploader.clientProvider;
                                FileRequestBody body = new FileRequestBody(file);
                                listener.body = body;
                                UploadClient client = (UploadClient) clientProvider.client;
                                if (!ValueChecks.areEqual("POST", "put") && !ValueChecks.areEqual("POST", "post")) {
                                    throw new IllegalArgumentException();
                                }
                                UploadTask task;
                                if (body.getSize() != -1L && body.getSize() < 0L) {
                                    task = new DirectUpload(uploadUrl, headers, body, client);
                                } else {
                                    task = new ResumableUpload(uploadUrl, "POST", headers, body, "", client, false);
                                }
                                task.listen(listener, 1048576, 1000);
                                Log.i("FirebaseCrashlytics",
                                        "Triggering a heap dump upload for: " + file.getName() + ", uploaded as: "
                                        + uploadName + " to " + uploadUrl, null);
                                uploader.activeUpload = task.start();
                            } catch (Exception e) {
                                Log.e("FirebaseCrashlytics", "Couldn't upload", e);
                                listener.onFailed();
                                listener.onFinished();
                            }
                        } else {
                            Log.w("FirebaseCrashlytics", "Heapdump does not exist, skipping upload; " + fileKey, null);
                            listener.onFinished();
                        }
                    }
                }
                return;
            }
            case 13: {
                DialogCallbackHolder holder = (DialogCallbackHolder) this.target;
                NullPointerException exception = (NullPointerException) obj;
                Dialog dialog = (Dialog) holder.dialogRef.get();
                ErrorLogger.log(exception);
                // Posted to the main looper so it runs on the UI thread whatever thread called
                // accept.
                new Handler(Looper.getMainLooper()).post(new DispatchRunnable((byte) 27, holder));
                return;
            }
            case 14:
                DomImpl.T((SOAPPart) this.target, (DomImpl.Dom) obj);
                return;
            case 15: {
                Object saajData = this.target;
                DomImpl.impl_saajCallback_setSaajData((DomImpl.Dom) obj, saajData);
                return;
            }
            case 16:
                DomImpl.l0((SOAPElement) this.target, (DomImpl.Dom) obj);
                return;
            case 17: {
                DownloadedSchemaEntryImpl downloadedSchemaEntryImpl = (DownloadedSchemaEntryImpl) this.target;
                downloadedSchemaEntryImpl.removeSchemaLocation(((Integer) obj).intValue());
                return;
            }
            case 18: {
                DownloadedSchemasDocumentImpl.DownloadedSchemasImpl downloadedSchemasImpl = (DownloadedSchemasDocumentImpl.DownloadedSchemasImpl) this.target;
                downloadedSchemasImpl.removeEntry(((Integer) obj).intValue());
                return;
            }
            case 19: {
                PdfLoadHandler handler = (PdfLoadHandler) this.target;
                PdfLayoutState state = (PdfLayoutState) obj;
                // The view's previous S is saved into the handler before the new layout is
                // applied.
                handler.savedState = handler.pdfView.S;
                handler.layoutState = state;
                handler.pageSizes = state.pageSizes;
                handler.pageOffsets = state.pageOffsets;
                handler.pageSpacing = state.pageSpacing;
                PDFView pdfView = handler.pdfView;
                // Both y and z take the same scale.
                pdfView.y = pdfView.z = state.scale;
                pdfView.A = state.offsetX;
                pdfView.B = state.offsetY;
                pdfView.v = true;
                PdfPagesView pagesView = pdfView.O;
                // With no pages view the layout is still stored, and the load listener and
                // viewport end are still updated.
                if (pagesView != null) {
                    pagesView.renderedParts.clear();
                    pagesView.visibleParts.clear();
                    pagesView.visibleParts.add(state.firstPart);
                    pagesView.pdfView.t.set(state.bounds);
                    pagesView.pdfView.u.set(state.viewport);
                    PDFView pagesPdfView = pagesView.pdfView;
                    pagesPdfView.r = state.scrollX;
                    pagesPdfView.s = state.scrollY;
                    RenderListener renderListener = pagesPdfView.K;
                    if (renderListener != null) {
                        ((ViewPdfActivity) ((ActivityRenderListener) renderListener).activity).loadingAnimation.stop();
                    }
                    // A paused pages view is updated but not redrawn.
                    if (!pagesView.paused) {
                        pagesView.invalidate();
                    }
                }
                LoadCompleteListener loadListener = handler.pdfView.J;
                if (loadListener != null) {
                    ((PdfLoadListener) loadListener).onLoadComplete(true);
                }
                if (handler.keepZoom) {
                    handler.zoom = handler.pdfView.D;
                }
                PointF viewportEnd = handler.viewportEnd;
                // Read after u may have been set to state.viewport above, so viewportEnd reflects
                // the restored viewport.
                RectF viewport = handler.pdfView.u;
                viewportEnd.set(viewport.right, viewport.bottom);
                return;
            }
            case 20:
                DumpArchiveInputStream.a((DumpArchiveInputStream) this.target, (DumpArchiveEntry) obj);
                return;
            case 21: {
                EditHtmlActivity editHtmlActivity = (EditHtmlActivity) this.target;
                LoadedHtml loadedHtml = (LoadedHtml) obj;
                String originalSavedExtra = EditHtmlActivity.EXTRA_ORIGINAL_SAVED;
                HtmlEditorPreview preview = editHtmlActivity.editorPreview;
                // Skips all work once the activity is closing or destroyed, so a late result does
                // not touch its views.
                if (!editHtmlActivity.closing && !editHtmlActivity.destroyed) {
                    try {
                        editHtmlActivity.documentHtml = preview.baseUrl(new File(editHtmlActivity.filePath), loadedHtml.html,
                                !ContentPathFinder.isCachedFile(editHtmlActivity, editHtmlActivity.filePath));
                        // The editor bridge is created once and reused on later loads.
                        if (editHtmlActivity.editorBridge == null) {
                            editHtmlActivity.setupEditorBridge();
                        }
                        JSONObject theme = EditorDocumentAppearance.theme(editHtmlActivity, false);
                        // Relative references in the editor page resolve against the preview
                        // origin given as base URL.
                        editHtmlActivity.binding.htmlEditorPreview.loadDataWithBaseURL(preview.origin() + "/editor.html",
                                HtmlRichEditorShell.create(editHtmlActivity.documentHtml, false,
                                editHtmlActivity.getString(R.string.html_edit_document_description),
                                theme.getString("background"), theme.getString("text"),
                                theme.getString("accent")), "text/html", "UTF-8", null);
                    } catch (IOException | IllegalArgumentException | JSONException e) {
                        // A file, argument or theme error shows the load error instead of a
                        // partial page.
                        editHtmlActivity.showLoadError(R.string.html_edit_load_error, new ActivityAction(editHtmlActivity, (byte) 1));
                    }
                }
                return;
            }
            case 22: {
                EditOfficeActivity editOfficeActivity = (EditOfficeActivity) this.target;
                String script = (String) obj;
                String originalSavedExtra = EditOfficeActivity.EXTRA_ORIGINAL_SAVED;
                try {
                    // The script is dropped, not queued, while the editor is not ready.
                    if (editOfficeActivity.isEditorReady()) {
                        editOfficeActivity.binding.codeEditorWeb.evaluateJavascript(script, null);
                    }
                } catch (OutOfMemoryError e) {
                    // Out-of-memory while evaluating goes to handleOutOfMemory instead of ending
                    // accept with an error.
                    editOfficeActivity.handleOutOfMemory(e);
                }
                return;
            }
            case 23: {
                ExtensionconfigImpl extensionconfigImpl = (ExtensionconfigImpl) this.target;
                extensionconfigImpl.removeInterface(((Integer) obj).intValue());
                return;
            }
            case 24: {
                GenericRecordJsonWriter genericRecordJsonWriter = (GenericRecordJsonWriter) this.target;
                String writerConstant = GenericRecordJsonWriter.e;
                genericRecordJsonWriter.m(obj, null);
                // d is incremented after each write, so it counts the objects written through this
                // consumer.
                genericRecordJsonWriter.d++;
                return;
            }
            case 25: {
                // Here target is the value and obj the property: the same Integer is applied to
                // each TextProp passed in.
                Integer num = (Integer) this.target;
                TextProp textProp = (TextProp) obj;
                Logger logger = HSLFTextParagraph.f;
                textProp.l(num);
                return;
            }
            case 26:
                ((HemfPlusRecord) obj).draw((HemfGraphics) this.target);
                return;
            case 27:
                ((HemfPlusRegion.EmfPlusRegion) this.target).b = (HemfPlusRegion.EmfPlusRegionNodeData) obj;
                return;
            case 28: {
                HomeCreateFileDialog dialog = (HomeCreateFileDialog) this.target;
                String extension = (String) obj;
                String[] strArr = HomeCreateFileDialog.formatExtensions;
                dialog.setExtension(extension);
                return;
            }
            // Any selector above 28, or negative, forwards to a DelegateConsumer target.
            default:
                ((DelegateConsumer) this.target).accept(obj);
                return;
        }
    }
}
