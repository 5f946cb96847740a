/*
 * Opens an e-book in the background and installs it in the view model. doInBackground opens an
 * EpubSession in the cache directory and prebuilds its document, splitting legacy pages only when
 * the host is ViewMobiActivity. onPostExecute swaps the session into the view model under its
 * lock, applies the document, releases any previous session, then reports the anchor map and a
 * pager adapter to the listener. Cancellation, failure, a finishing or destroyed activity, and a
 * closed view model each release the session.
 */
package net.telrario.officereader.ui.activities.epub;

import android.content.Context;

import java.io.File;

import net.telrario.officereader.ui.activities.ViewMobiActivity;

import unnamed.CancellableTask;
import unnamed.HostActivity;
import unnamed.CustomTabsIntentBuilder;
import unnamed.EpubSession;

public class RenderEbookTask extends CancellableTask {
    public final HostActivity activity;
    public final EBookRenderListener renderListener;
    public final EpubContentViewModel viewModel;

    public RenderEbookTask(HostActivity activity,
                           EBookRenderListener renderListener,
                           EBookProgressListener progressListener,
                           EpubContentViewModel viewModel) {
        this.activity = activity;
        this.renderListener = renderListener;
        this.viewModel = viewModel;
    }

    @Override
    public Object doInBackground(Object[] params) {
        // Bridges the untyped callback to the typed overload; the same pattern is used for the
        // post-execute and cancel callbacks.
        return doInBackground((String[]) params);
    }

    public EpubSession doInBackground(String[] strings) {
        Context context = activity;
        // A missing path gives null, which onPostExecute reports as a result with no book.
        if (isCancelled() || strings == null || strings.length == 0 || strings[0] == null) {
            return null;
        }

        EpubSession session = null;

        try {
            session = EpubSession.open(context.getCacheDir(), new File(strings[0]));
            boolean allowLegacyPss = context instanceof ViewMobiActivity;
            session.document = EpubContentViewModel.buildDocument(
                    session.book, session.basePath, allowLegacyPss, session);
            // Releases the session if cancelled after the slow build, since no later callback will
            // receive it.
            if (isCancelled()) {
                session.release();
                return null;
            }
            return session;
        } catch (Exception error) {
            if (session != null) session.release();
            isCancelled();

            return null;
        }
    }

    @Override
    public void onPostExecute(Object result) {
        onPostExecute((EpubSession) result);
    }

    public void onPostExecute(EpubSession session) {
        // When no one can take the result, the session is released so its files are not held.
        if (isCancelled()
                || activity.isFinishing()
                || activity.isDestroyed()
                || renderListener == null) {
            if (session != null) {
                session.release();
            }
            return;
        }

        if (session == null) {
            renderListener.onSuccessfulExecute(null, null);
            return;
        }

        boolean allowLegacyPss = activity instanceof ViewMobiActivity;
        boolean closed;
        // Checked before a possible rebuild, to skip that work when already closed.
        synchronized (viewModel.lock) {
            closed = viewModel.closed;
        }
        if (closed) {
            session.release();
            return;
        }

        // Takes the prebuilt document and clears the field so it is not reused; it is rebuilt only
        // if missing.
        CustomTabsIntentBuilder document = session.document;
        session.document = null;
        if (document == null) {
            document = EpubContentViewModel.buildDocument(
                    session.book, session.basePath, allowLegacyPss, session);
        }

        // Checked again under the lock because onCleared may have run since. The swap, the apply
        // and the release of the old session happen together for other lock holders.
        synchronized (viewModel.lock) {
            closed = viewModel.closed;
            if (!closed) {
                EpubSession obsolete = viewModel.resourceSource;
                viewModel.resourceSource = session;
                viewModel.applyDocument(document);
                if (obsolete != null && obsolete != session) obsolete.release();
            }
        }
        if (closed) {
            session.release();
            return;
        }

        // The adapter is sized from the page count of the document just applied.
        ViewPagerAdapter pagerAdapter = new ViewPagerAdapter(
                activity.getSupportFragmentManager(),
                activity.getLifecycle(),
                viewModel.getPageCount());

        renderListener.onSuccessIndexMap(viewModel.getNavigationPageIndexes());
        renderListener.onSuccessfulExecute(session.book, pagerAdapter);
    }

    @Override
    public void onCancelled(Object result) {
        onCancelled((EpubSession) result);
    }

    /**
     * Releases a session finished after cancellation.
     */
    public void onCancelled(EpubSession session) {
        if (session != null) session.release();
    }
}
