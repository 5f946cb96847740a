/*
 * Base dialog fragment that attaches itself to a page source supplied by the hosting activity,
 * then hands control to subclasses through onDocumentReady on first attach or onDocumentResumed on
 * later starts. onStart resets the attempt counter and calls attachDocument. While the host cannot
 * provide pages yet, attachDocument polls every 250 ms for up to 120 attempts, about 30 seconds.
 * It dismisses the dialog when the host is gone, or when the host now holds a different source,
 * load generation or path than the snapshot taken at attach. The document path survives recreation
 * through arguments and saved state, and onStop and onDestroyView cancel any pending poll.
 */
package net.telrario.officereader.ui.fragments.dialogs;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import net.telrario.officereader.ui.activities.comic.ComicSource;
import net.telrario.officereader.utils.DialogTouchGuard;

import unnamed.DialogHandle;
import unnamed.DialogUtils;
import unnamed.ThemedDialogFragment;

public abstract class BaseComicPagesDialogFragment extends ThemedDialogFragment {
    /**
     * One key serves both the creation arguments and the saved state, so onCreate reads a path the
     * same way from either.
     */
    protected static final String STATE_DOCUMENT = "comic_sheet_document";
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Keeping one Runnable instance lets removeCallbacks cancel exactly the poll that was posted.
     */
    public final Runnable pollRunnable = this::attachDocument;
    /**
     * A null source means not yet attached; together with loadGeneration and currentDocumentPath
     * it forms the snapshot that matchesHost compares.
     */
    public ComicSource pageSource;
    public String currentDocumentPath;
    /**
     * Poll counter since the last onStart, capped at 120.
     */
    public int idleAttempts;
    public int loadGeneration;

    public final String documentPath() {
        return this.currentDocumentPath;
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // The fullscreen layout is applied again after rotation or resize, as in onStart.
        if (getDialog() instanceof DialogHandle && getActivity() != null) {
            DialogUtils.setDialogFullscreen((DialogHandle) getDialog(), requireActivity(), false);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state is preferred over arguments, so a path adopted later in attachDocument
        // survives recreation.
        if (savedInstanceState != null) {
            this.currentDocumentPath = savedInstanceState.getString(STATE_DOCUMENT);
        } else if (getArguments() != null) {
            this.currentDocumentPath = getArguments().getString(STATE_DOCUMENT);
        }
    }

    @Override
    public void onDestroyView() {
        this.handler.removeCallbacks(this.pollRunnable);
        // Clearing the source makes the next attach, after a new view, take the first-attach path
        // and call onDocumentReady again.
        this.pageSource = null;
        super.onDestroyView();
    }

    public abstract void onDocumentReady(ComicPagesDialogFragment.Host host);

    public abstract void onDocumentResumed();

    @Override
    public void onSaveInstanceState(Bundle outState) {
        String documentPath = this.currentDocumentPath;
        if (documentPath != null) {
            outState.putString(STATE_DOCUMENT, documentPath);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each start gets the full budget again: 120 attempts × 250 ms is about 30 s.
        this.idleAttempts = 0;
        DialogTouchGuard.install(getDialog());
        if (getDialog() instanceof DialogHandle && getActivity() != null) {
            DialogUtils.setDialogFullscreen((DialogHandle) getDialog(), requireActivity(), false);
        }
        attachDocument();
    }

    @Override
    public void onStop() {
        this.handler.removeCallbacks(this.pollRunnable);
        super.onStop();
    }

    public final ComicPagesDialogFragment.Host host() {
        Activity activity = getActivity();
        // A finishing or destroyed activity is treated as no host, so callers do not act on a
        // dying activity.
        if (!(activity instanceof ComicPagesDialogFragment.Host) || activity.isFinishing() || activity.isDestroyed()) {
            return null;
        }
        return (ComicPagesDialogFragment.Host) activity;
    }

    public final boolean isDocumentCurrent() {
        ComicPagesDialogFragment.Host host = host();
        // The state-saved check lets callers dismiss or show dialogs without hitting a saved
        // fragment manager.
        return host != null && matchesHost(host) && host.canUseComicPages() && isAdded() && !this.getParentFragmentManager().isStateSaved();
    }

    public final void attachDocument() {
        // Removing the pending poll first keeps at most one queued, whether this runs from onStart
        // or from the poll.
        this.handler.removeCallbacks(this.pollRunnable);
        // Without a view or a showing dialog it returns without rescheduling, so polling stops
        // until the next onStart.
        if (!isAdded() || getView() == null || getDialog() == null || !getDialog().isShowing()) {
            return;
        }
        ComicPagesDialogFragment.Host host = host();
        if (host == null) {
            this.dismissAllowingStateLoss();
            return;
        }
        // Already attached: a host that no longer matches means the document was switched or
        // reloaded, so the dialog closes; a host that is only temporarily unusable is polled
        // again.
        if (this.pageSource != null) {
            if (!matchesHost(host)) {
                this.dismissAllowingStateLoss();
            } else if (!host.canUseComicPages()) {
                // poll every 250 ms, giving up after 120 attempts
                int i = this.idleAttempts + 1;
                this.idleAttempts = i;
                if (i <= 120) {
                    this.handler.postDelayed(this.pollRunnable, 250);
                } else {
                    this.dismissAllowingStateLoss();
                }
            } else {
                this.onDocumentResumed();
            }
            return;
        }
        String documentPath = host.getComicDocumentPath();
        // A dismiss happens only when both paths are known and differ; if this fragment has no
        // path yet, it adopts the host's.
        if (this.currentDocumentPath != null && documentPath != null && !TextUtils.equals(this.currentDocumentPath, documentPath)) {
            this.dismissAllowingStateLoss();
            return;
        }
        // Waits for the host; for example, attempt 121 arrives after about 30 s and dismisses
        // instead of posting again.
        if (!host.canUseComicPages() || host.getComicSourceForPages() == null) {
            int i = this.idleAttempts + 1;
            this.idleAttempts = i;
            if (i <= 120) {
                this.handler.postDelayed(this.pollRunnable, 250);
            } else {
                this.dismissAllowingStateLoss();
            }
            return;
        }
        // These three values are the snapshot that matchesHost checks on later attaches.
        this.currentDocumentPath = documentPath;
        this.pageSource = host.getComicSourceForPages();
        this.loadGeneration = host.getComicLoadGeneration();
        this.onDocumentReady(host);
    }

    public final boolean matchesHost(ComicPagesDialogFragment.Host host) {
        // The source is compared by identity, so a new but equal source object still counts as a
        // change.
        return this.pageSource != null
                && host.getComicSourceForPages() == this.pageSource
                && host.getComicLoadGeneration() == this.loadGeneration
                && TextUtils.equals(this.currentDocumentPath, host.getComicDocumentPath());
    }
}
