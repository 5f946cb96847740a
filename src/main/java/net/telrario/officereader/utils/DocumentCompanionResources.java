package net.telrario.officereader.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

import net.telrario.officereader.R;

import unnamed.DispatchingClickListener;
import unnamed.DocumentSource;
import unnamed.HtmlResourceResolver;
import unnamed.LifecycleObserverAdapter;
import unnamed.ToastUtils;
import unnamed.ViewTask;

/**
 * The files a viewed page (Markdown, MathML, notebook) links to, such as images beside it. load
 * finds where they come from off the main thread: a folder tree the user granted that holds a
 * file named like the document, or else the files beside it. When the page reports a missing
 * resource, a snackbar offers to pick the document's folder; a granted folder reloads the document.
 */
public final class DocumentCompanionResources {
    /** Where a page's resources come from (source null: beside the file) and what to do when one is missing. */
    public static final class Resources {
        public final DocumentSource source;
        public final Runnable onMissing;

        public Resources(DocumentSource source, Runnable onMissing) {
            this.source = source;
            this.onMissing = onMissing;
        }
    }

    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();
    public final Activity activity;
    public final View root;
    public final View anchor;
    public final ActivityResultLauncher<Intent> pickerLauncher;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public int currentToken;
    public int snackbarToken;
    public boolean closed;
    public Snackbar snackbar;
    public File document;
    public Consumer<? super File> reload;
    public Consumer<? super Resources> ready;

    public DocumentCompanionResources(ComponentActivity activity, View root, View anchor) {
        this.activity = activity;
        this.root = root;
        this.anchor = anchor;
        this.pickerLauncher = activity.registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> onFolderPicked(result.getResultCode() == Activity.RESULT_OK && result.getData() != null
                        ? result.getData().getData() : null));
        activity.getLifecycle().addObserver(new LifecycleObserverAdapter((byte) 3, this));
    }

    /** Finds the resources of document; ready gets them on the main thread, reload gets the document again after a folder grant. */
    public void load(File document, Consumer<? super File> reload, Consumer<? super Resources> ready) {
        this.document = document;
        this.reload = reload;
        this.ready = ready;
        int token = ++currentToken;
        EXECUTOR.execute(() -> {
            DocumentSource source = HtmlResourceResolver.findInTrees(activity, document.getName());
            mainHandler.post(() -> {
                if (!closed && token == currentToken) {
                    ready.accept(new Resources(source, this::showMissingSnackbar));
                }
            });
        });
    }

    public boolean canShowUi() {
        return !closed && !activity.isFinishing() && !activity.isDestroyed();
    }

    /** Tells the reader that linked files are missing and offers to pick the folder they are in. */
    public void showMissingSnackbar() {
        if (!canShowUi() || isShowing()) {
            return;
        }
        snackbar = Snackbar.make(root, R.string.html_resources_missing, Snackbar.LENGTH_INDEFINITE)
                .setAction(R.string.html_resources_select_folder, new DispatchingClickListener((byte) 11, this));
        if (anchor != null) {
            snackbar.setAnchorView(anchor);
        }
        snackbar.show();
        root.postDelayed(new ViewTask(this, ++snackbarToken, (byte) 1), 10_000L);
    }

    public boolean isShowing() {
        return snackbar != null && snackbar.isShown();
    }

    public void hide() {
        if (snackbar != null) {
            snackbar.dismiss();
            snackbar = null;
        }
    }

    private void onFolderPicked(Uri tree) {
        if (tree == null || !canShowUi()) {
            return;
        }
        try {
            activity.getContentResolver().takePersistableUriPermission(tree, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } catch (SecurityException e) {
            ToastUtils.show(activity, R.string.html_resources_picker_unavailable);
            return;
        }
        hide();
        if (reload != null && document != null) {
            reload.accept(document);
        }
    }

    public void close() {
        closed = true;
        currentToken++;
        hide();
    }
}
