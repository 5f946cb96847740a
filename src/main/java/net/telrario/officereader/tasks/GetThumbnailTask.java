/*
 * Builds thumbnail bitmaps for document files off the UI thread, caches them as files and places
 * them into an ImageView. A task is added to runningTasks by execute, and its result is computed
 * in doInBackground. That method chooses a source by extension: an ODS render, an existing
 * thumbnail file, the first PDF page rendered through Pdfium, an EPUB cover or an embedded FB2
 * image. The result is shown in onPostExecute or dropped in onCancelled, and both remove the task
 * from the set. ThumbnailManager.beginGeneration and finishGeneration bracket the PDF and ODS
 * writes so that two tasks do not generate one file at the same time. thumbnailPath is set in
 * doInBackground before any generator reads or writes it.
 */
package net.telrario.officereader.tasks;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;

import com.shockwave.pdfium.PdfDocument;
import com.shockwave.pdfium.PdfPasswordException;
import com.shockwave.pdfium.PdfiumCore;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import net.telrario.officereader.ods.OdsThumbnail;
import net.telrario.officereader.ui.LockedFileHelper;
import net.telrario.officereader.utils.DrawableUtils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import unnamed.BitmapDecoder;
import unnamed.CancelSignal3;
import unnamed.CancellableTask;
import unnamed.Book2;
import unnamed.EpubResource;
import unnamed.ErrorLogger;
import unnamed.FileExtensions;
import com.ralderen.utils.StreamUtil;
import unnamed.SerialExecutor;
import unnamed.StringUtils2;
import unnamed.ValueType;

/**
 * A background task whose result is a Bitmap; the Object-typed overrides below only cast to and
 * from the typed methods.
 */
public class GetThumbnailTask extends CancellableTask {
    /**
     * One executor instance shared by every task started through execute, so all thumbnail work
     * queues on it.
     */
    public static final SerialExecutor executor = new SerialExecutor((byte) 0);
    /**
     * Concurrent set of tasks submitted through execute and not yet delivered or cancelled; a task
     * constructed and run by other means never appears here.
     */
    public static final ConcurrentHashMap.KeySetView<GetThumbnailTask, Boolean> runningTasks = ConcurrentHashMap.newKeySet();
    /**
     * Global stop flag checked at each stage of PDF work, where it makes the task return null. It
     * is volatile so a write from another thread is seen by the background thread.
     */
    public static volatile boolean abortAll;
    /**
     * Application context rather than the caller's, so a queued task keeps no shorter-lived
     * context alive; it is null when a null context was passed, and doInBackground then returns
     * null at once.
     */
    public final Context appContext;
    /**
     * Held weakly, as viewRef is, so a queued task does not keep views alive; onPostExecute
     * tolerates either referent being cleared.
     */
    public final WeakReference overlayViewRef;
    public final boolean isFolder;
    public final WeakReference viewRef;
    public final String filePath;
    /**
     * Cache file for filePath, assigned in doInBackground before any generator runs; onPostExecute
     * also reads it to check the written file's size.
     */
    public String thumbnailPath;

    public GetThumbnailTask(Context context, String path, ImageView imageView) {
        this(context, path, imageView, (ImageView) null);
    }

    public GetThumbnailTask(Context context, String path, ImageView imageView, ImageView overlayView) {
        this(context, path, imageView, overlayView, false);
    }

    public GetThumbnailTask(Context context, String path, ImageView imageView, ImageView overlayView, boolean isFolder) {
        Context applicationContext;
        if (context == null) {
            applicationContext = null;
        } else {
            applicationContext = context.getApplicationContext();
        }
        this.appContext = applicationContext;
        this.filePath = path;
        this.isFolder = isFolder;
        this.viewRef = new WeakReference(imageView);
        this.overlayViewRef = new WeakReference(overlayView);
    }

    /**
     * Matches the formats doInBackground can generate for. Null and empty paths are rejected
     * before any extension test, and "notes.txt" gives false.
     */
    public static boolean canGenerateThumbnail(String path) {
        return path != null && !path.isEmpty() && (FileExtensions.hasExtensionIn(path, FileExtensions.pdfFormats) || FileExtensions.hasExtensionIn(path, FileExtensions.epubFormats) || FileExtensions.hasExtensionIn(path, FileExtensions.fb2Formats) || FileExtensions.hasExtension(path, "ods"));
    }

    /**
     * The task is registered before it is submitted, so the set holds it while it waits in the
     * queue. A null task is ignored, and the empty params array is passed because the task reads
     * its inputs from fields.
     */
    public static void execute(net.telrario.officereader.tasks.GetThumbnailTask task) {
        if (task != null) {
            runningTasks.add(task);
            String[] params = new String[0];
            task.executeOnExecutor(executor, params);
        }
    }

    public static GetThumbnailTask forFolder(Context context, String path, ImageView imageView) {
        return new GetThumbnailTask(context, path, imageView, (ImageView) null, true);
    }

    /**
     * Tolerates null and a bitmap that is already recycled, so every path that does not hand a
     * bitmap to a view can call it unconditionally.
     */
    public static void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     * Renders page 0 scaled into the target size, saves it to thumbnailPath and returns it. It
     * returns null on cancellation, a missing file, a page of zero size, a failed render or save,
     * or any caught error.
     */
    public final Bitmap generatePdfThumbnail(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        // The same stop check recurs before each costly step (opening, parsing, allocating,
        // rendering), so a cancel between steps ends the work early.
        if (this.isCancelled() || abortAll || !PdfThumbnailWorkController.canRunBackgroundWork()) {
            return null;
        }
        File file = new File(path);
        if (!file.exists()) {
            return null;
        }

        PdfiumCore core = null;
        PdfDocument pdfDocument = null;
        boolean generating = false;
        ParcelFileDescriptor parcelFileDescriptor = null;
        try {
            // True only when this task took the generation slot for path; finally releases the
            // slot only in that case.
            generating = ThumbnailManager.beginGeneration(path);
            if (!generating) {
                // another task is generating this thumbnail; wait briefly for its result
                for (int attempt = 0; attempt < 4 && !this.isCancelled(); attempt++) {
                    // The wait is bounded at 4 × 50 ms = 200 ms; if no file appears by then, null
                    // is returned without rendering. An interrupt during sleep lands in the
                    // generic Exception catch.
                    if (ThumbnailManager.isThumbnailFileExist(this.appContext, path)) {
                        return this.loadThumbnailBitmap(this.thumbnailPath);
                    }
                    Thread.sleep(50L);
                }
                return null;
            }

            // Checked again after taking the slot, because another task may have finished writing
            // the file since doInBackground looked.
            if (ThumbnailManager.isThumbnailFileExist(this.appContext, path)) {
                return this.loadThumbnailBitmap(this.thumbnailPath);
            }
            if (this.isCancelled() || abortAll || !PdfThumbnailWorkController.canRunBackgroundWork()) {
                return null;
            }

            core = new PdfiumCore(this.appContext.getApplicationContext());
            parcelFileDescriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            if (this.isCancelled() || abortAll || !PdfThumbnailWorkController.canRunBackgroundWork()) {
                return null;
            }

            pdfDocument = core.newDocument(parcelFileDescriptor);
            // Page 0 is opened so its size in points can be read and it can then be rendered.
            core.openPage(pdfDocument, 0);
            int pageWidth = core.getPageWidthPoint(pdfDocument, 0);
            int pageHeight = core.getPageHeightPoint(pdfDocument, 0);
            // A non-positive page size cannot give a scale, so no bitmap is made.
            if (pageWidth <= 0 || pageHeight <= 0) {
                return null;
            }

            // scale the first page down to the target size, never up
            float targetSize = Math.min(ThumbnailManager.getTargetPixelSize(this.appContext, 320), 320);
            // For an A4 page of 595×842 points with a target of 320: scale = min(0.538, 0.380) =
            // 0.380, giving 226×320. For a 200×100 page the scale would be 1.6, which is clamped
            // to 1, giving 200×100.
            float scale = Math.min(targetSize / pageWidth, targetSize / pageHeight);
            if (scale > 1.0F) {
                scale = 1.0F;
            }
            // Keeps a very thin page from producing a zero dimension. A 2000×1 page gets scale
            // 0.16, so its height rounds to 0 and is raised to 1.
            int width = Math.max(1, Math.round(pageWidth * scale));
            int height = Math.max(1, Math.round(pageHeight * scale));
            // RGB_565 has no alpha and uses 2 bytes per pixel, the same config loadThumbnailBitmap
            // decodes with.
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            if (this.isCancelled() || abortAll || !PdfThumbnailWorkController.canRunBackgroundWork()) {
                bitmap.recycle();
                return null;
            }

            // The bitmap is returned only when rendering and saving both succeed. If saving fails,
            // no cache file exists, so the next request renders again.
            if (core.renderPageBitmapWithResult(pdfDocument, bitmap, 0, 0, 0, width, height, false, false)
                    && ThumbnailManager.savePreparedThumbnail(this.appContext, bitmap, this.thumbnailPath)) {
                return bitmap;
            }
            recycleBitmap(bitmap);
            return null;
        } catch (UnsatisfiedLinkError | OutOfMemoryError error) {
            ErrorLogger.log(error);
        } catch (PdfPasswordException passwordException) {
            // Records the file as locked. Later runs of doInBackground then delete its thumbnail
            // and return null, and onPostExecute shows the overlay.
            LockedFileHelper.addLockedFile(this.appContext, path);
        } catch (Exception exception) {
            ErrorLogger.report(exception);
        } finally {
            // Runs on every return inside try, including the early ones. The document is closed
            // before its descriptor, and the slot is released last.
            if (core != null && pdfDocument != null) {
                try {
                    core.closeDocument(pdfDocument);
                } catch (Throwable closeError) {
                    ErrorLogger.log(closeError);
                }
            }

            StreamUtil.closeQuietly(parcelFileDescriptor);
            if (generating) {
                ThumbnailManager.finishGeneration(path);
            }
        }

        return null;
    }

    /**
     * Returns null for null data or a cancelled task; the target pixel size bounds the decoded
     * bitmap.
     */
    public final Bitmap decodeImageBytes(byte[] data) {
        return data != null && !this.isCancelled() ? BitmapDecoder.decodeByteArray(data.length, ThumbnailManager.getTargetPixelSize(this.appContext, 320), data) : null;
    }

    /**
     * Uses the cached file only when the file's signature, recomputed now, equals the one passed
     * in. Otherwise the decoded bitmap is recycled and null is returned.
     */
    public final Bitmap loadCachedThumbnail(File file, String path, String signature) {
        if (!ThumbnailManager.isThumbnailFileExist(this.appContext, path)) {
            return null;
        } else {
            Bitmap bitmap = this.loadThumbnailBitmap(this.thumbnailPath);
            if (bitmap != null && signature.equals(ThumbnailManager.getFileSignature(file))) {
                return bitmap;
            } else {
                recycleBitmap(bitmap);
                return null;
            }
        }
    }

    /**
     * The order matters. Locked files are handled first, then thumbnailPath is set. ODS comes
     * before the generic cache check because it validates its cache by signature. Any other
     * existing thumbnail file is loaded before PDF, EPUB or FB2 generation, so "report.pdf" is
     * rendered only when no file exists yet.
     */
    public Bitmap doInBackground(String... params) {
        if (this.appContext != null && !StringUtils2.isEmpty(this.filePath)) {
            try {
                String path = this.filePath;
                if (this.isFolder) {
                    // The canonical form resolves "..", "." and symbolic links, so one folder maps
                    // to one thumbnail key; its IOException is caught below.
                    path = (new File(path)).getCanonicalPath();
                }

                if (LockedFileHelper.isLockedFile(this.appContext, path)) {
                    // Deleting the thumbnail keeps an image made before the file became locked
                    // from being shown again.
                    ThumbnailManager.deleteThumbnail(this.appContext, path);
                    return null;
                } else {
                    this.thumbnailPath = ThumbnailManager.getThumbnailFilePath(this.appContext, path);
                    if (FileExtensions.hasExtension(path, "ods")) {
                        return this.generateOdsThumbnail(path);
                    } else if (ThumbnailManager.isThumbnailFileExist(this.appContext, path)) {
                        return this.loadThumbnailBitmap(this.thumbnailPath);
                    } else if (FileExtensions.hasExtensionIn(path, FileExtensions.pdfFormats)) {
                        return !abortAll && PdfThumbnailWorkController.canRunBackgroundWork() ? this.generatePdfThumbnail(path) : null;
                    } else if (FileExtensions.hasExtensionIn(path, FileExtensions.epubFormats)) {
                        return this.getEpubCoverBitmap(path);
                    } else {
                        return FileExtensions.hasExtensionIn(path, FileExtensions.fb2Formats) ? this.extractFb2Cover(path) : null;
                    }
                }
            } catch (Exception | OutOfMemoryError e) {
                // Failures on ODS files are swallowed without being reported.
                if (!FileExtensions.hasExtension(this.filePath, "ods")) {
                    ErrorLogger.report(e);
                }
            }
        }

        return null;
    }

    @Override
    public Object doInBackground(Object[] params) {
        return doInBackground((String[]) params);
    }

    /**
     * An empty path gives null without touching the disk.
     */
    public final Bitmap loadThumbnailBitmap(String path) {
        return TextUtils.isEmpty(path) ? null : BitmapDecoder.decodeFile(path, ThumbnailManager.getTargetPixelSize(this.appContext, 320), Bitmap.Config.RGB_565);
    }

    /**
     * No view receives a cancelled result, so the bitmap is recycled here and the task leaves the
     * running set.
     */
    public void onCancelled(Bitmap bitmap) {
        runningTasks.remove(this);
        recycleBitmap(bitmap);
    }

    @Override
    public void onCancelled(Object result) {
        onCancelled((Bitmap) result);
    }

    /**
     * Parses the whole file into a DOM and decodes the first binary element whose content-type
     * starts with "image" and whose trimmed text is at least 100 characters. Shorter ones are
     * skipped, and the first match ends the search whatever its decode result.
     */
    public Bitmap extractFb2Cover(String path) {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        try {
            // Turns off external entity resolution, so parsing reads only the named file.
            factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (ParserConfigurationException ignored) {
            // the platform parser does not support these features
        }

        try {
            Document document = factory.newDocumentBuilder().parse(new File(path));
            NodeList binaries = document.getElementsByTagName("binary");
            if (binaries.getLength() == 0) {
                return null;
            }

            for (int i = 0; i < binaries.getLength(); ++i) {
                Element element = (Element) binaries.item(i);
                String contentType = element.getAttribute("content-type");
                if (contentType != null && contentType.startsWith("image")) {
                    String textContent = element.getTextContent();
                    if (textContent != null && textContent.trim().length() >= 100) {
                        // Base64 in FB2 is usually wrapped over many lines, so all whitespace is
                        // removed before decoding.
                        byte[] imageBytes = Base64.decode(textContent.trim().replaceAll("\\s+", ""), Base64.DEFAULT);
                        Bitmap bitmap = this.decodeImageBytes(imageBytes);
                        ThumbnailManager.saveThumbnail(this.appContext, bitmap, this.thumbnailPath, 320);
                        return bitmap;
                    }
                }
            }

            return null;
        } catch (Exception | OutOfMemoryError e) {
            ErrorLogger.log(e);
            return null;
        }
    }

    /**
     * Unlike the PDF path, this returns null at once when another task holds the slot, with no
     * waiting. An IOException propagates to doInBackground, which catches it without reporting it.
     */
    public final Bitmap generateOdsThumbnail(String path) throws IOException {
        Context context = this.appContext;
        if (!this.isCancelled() && this.thumbnailPath != null) {
            File file = new File(path);
            String signature = ThumbnailManager.getFileSignature(file);
            if (signature == null) {
                return null;
            } else {
                Bitmap cached = this.loadCachedThumbnail(file, path, signature);
                if (cached != null) {
                    return cached;
                } else if (!ThumbnailManager.beginGeneration(path)) {
                    return null;
                } else {
                    Bitmap rendered = null;
                    try {
                        // Checked again after taking the slot, in case another task saved a
                        // matching thumbnail in the meantime.
                        cached = this.loadCachedThumbnail(file, path, signature);
                        if (cached != null) {
                            return cached;
                        }

                        rendered = OdsThumbnail.render(file, ThumbnailManager.getTargetPixelSize(context, 320), new CancelSignal3((byte) 5, this));
                        if (rendered != null && !this.isCancelled()) {
                            // The saved thumbnail is tied to the signature taken at the start; a
                            // rendered bitmap that fails to save is not returned.
                            if (ThumbnailManager.saveVersionedThumbnail(context, file, signature, rendered, this.thumbnailPath)) {
                                Bitmap result = rendered;
                                // handed to the caller, so it must not be recycled below
                                rendered = null;
                                return result;
                            }
                        }

                        return null;
                    } finally {
                        // Recycles the rendered bitmap unless it was handed to the caller, and
                        // releases the slot on every exit after it was taken.
                        recycleBitmap(rendered);
                        ThumbnailManager.finishGeneration(path);
                    }
                }
            }
        } else {
            return null;
        }
    }

    /**
     * Prefers the book's declared cover and otherwise takes the first image resource in the map's
     * iteration order. It returns null when there is none, and the stream is closed on every path.
     */
    public Bitmap getEpubCoverBitmap(String path) {
        FileInputStream inputStream = null;

        Bitmap result;
        try {
            inputStream = new FileInputStream(path);
            Book2 book = ValueType.readEpub(inputStream);
            EpubResource coverImage = book.coverImage;
            Context context = this.appContext;

            try {
                if (coverImage == null) {
                    // no declared cover: use the first image resource
                    Iterator iterator = book.resources.resourceMap.values().iterator();

                    // continue skips resources that are not images, break leaves after the first
                    // image, and an exhausted iterator ends in return null.
                    while (true) {
                        if (iterator.hasNext()) {
                            EpubResource resource = (EpubResource) iterator.next();
                            if (resource.mediaType == null || !resource.mediaType.getName().startsWith("image")) {
                                continue;
                            }

                            byte[] imageBytes = resource.getData();
                            Bitmap bitmap = this.decodeImageBytes(imageBytes);
                            ThumbnailManager.saveThumbnail(context, bitmap, this.thumbnailPath, 320);
                            result = bitmap;
                            break;
                        }

                        return null;
                    }
                } else {
                    byte[] imageBytes = coverImage.getData();
                    Bitmap bitmap = this.decodeImageBytes(imageBytes);
                    ThumbnailManager.saveThumbnail(context, bitmap, this.thumbnailPath, 320);
                    result = bitmap;
                }

                return result;
            } catch (Exception | OutOfMemoryError e) {
                ErrorLogger.log(e);
                return null;
            }
        } catch (Exception | OutOfMemoryError e) {
            ErrorLogger.log(e);
            return null;
        } finally {
            StreamUtil.closeQuietly(inputStream);
        }
    }

    /**
     * Views get reused for other files, so the result is applied only while the view's tag still
     * equals filePath; otherwise the bitmap is recycled.
     */
    public void onPostExecute(Bitmap bitmap) {
        runningTasks.remove(this);
        ImageView imageView = (ImageView) this.viewRef.get();
        ImageView overlayView = (ImageView) this.overlayViewRef.get();
        Context context = this.appContext;
        if (context != null && imageView != null) {
            try {
                Object tag = imageView.getTag();
                if (this.filePath == null || !this.filePath.equals(tag)) {
                    recycleBitmap(bitmap);
                    return;
                }

                // The overlay that onPreExecute hid is shown again for a locked file, whatever the
                // result.
                if (overlayView != null && LockedFileHelper.isLockedFile(context, this.filePath) && tag != null && tag.equals(this.filePath)) {
                    overlayView.setVisibility(View.VISIBLE);
                }

                if (bitmap != null && !StringUtils2.isEmpty(this.thumbnailPath)) {
                    // a thumbnail file this small is treated as broken
                    if (new File(this.thumbnailPath).length() < 100L) {
                        imageView.setImageDrawable(DrawableUtils.getDrawable(imageView.getContext(), this.filePath));
                        (new File(this.thumbnailPath)).delete();
                        recycleBitmap(bitmap);
                    } else {
                        imageView.setImageBitmap(bitmap);
                    }
                    return;
                }

                // Reached when there is no bitmap or no thumbnail path; the view shows the
                // file-type drawable.
                imageView.setImageDrawable(DrawableUtils.getDrawable(imageView.getContext(), this.filePath));
            } catch (Exception e) {
                ErrorLogger.report(e);
                recycleBitmap(bitmap);
            }
        } else {
            // With the view collected or no context, nothing can show the bitmap, so it is
            // released.
            recycleBitmap(bitmap);
        }
    }

    @Override
    public void onPostExecute(Object result) {
        onPostExecute((Bitmap) result);
    }

    /**
     * The lock overlay is hidden before work starts; onPostExecute decides whether it returns.
     */
    @Override
    public void onPreExecute() {
        super.onPreExecute();
        ImageView overlayView = (ImageView) this.overlayViewRef.get();
        if (overlayView != null) {
            overlayView.setVisibility(View.INVISIBLE);
        }
    }

}
