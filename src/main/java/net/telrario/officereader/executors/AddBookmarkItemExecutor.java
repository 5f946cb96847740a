/*
 * Shows an add-bookmark dialog for the stored file and page once the hosting activity has been
 * found by unwrapping the context. The dialog's add callback checks the bookmark service for an
 * existing bookmark with that name and page, stores a new one, and returns either null or a
 * localized error message. The added callback shows a toast and then runs the caller's callback,
 * and dismissal runs the dismiss callback. show returns null when no activity is found, the path
 * is blank, the activity is finishing or destroyed, or the page is out of range.
 */
package net.telrario.officereader.executors;

import android.content.Context;
import android.content.ContextWrapper;

import java.util.Set;

import net.telrario.officereader.R;
import net.telrario.officereader.services.BookmarkService;
import net.telrario.officereader.ui.AddBookmarkDialog;

import unnamed.CollectionUtils;
import unnamed.Dialog2;
import unnamed.ErrorLogger;
import unnamed.HostActivity;
import unnamed.StringUtils2;
import unnamed.ToastHelper;

public final class AddBookmarkItemExecutor extends AbsExecutor {

    /**
     * Must be at least 1 for a dialog to appear. The two-argument constructor leaves it at 0, so
     * show returns null unless the field is assigned first.
     */
    public int pageNumber;

    public AddBookmarkItemExecutor(Context context, String filePath) {
        this.context = context;
        this.filePath = filePath;
    }

    public AddBookmarkItemExecutor(Context context, String filePath, int pageNumber) {
        this(context, filePath);
        this.pageNumber = pageNumber;
    }

    /**
     * A maxPageNumber of 0 means no upper bound on the page, and no callbacks are passed.
     */
    public void execute() {
        show(0, (Runnable)null);
    }

    public final Dialog2 show(int maxPageNumber, Runnable onAdded) {
        return show(maxPageNumber, onAdded, null);
    }

    public final Dialog2 show(int maxPageNumber, Runnable onAdded, Runnable onDismiss) {
        // Unwrap the context chain until the hosting activity is found, guarding against cycles
        Context current = this.context;
        // Remembers every context already seen, so a wrapper chain that leads back to an earlier
        // context ends the loop instead of spinning forever.
        Set<Context> visited = CollectionUtils.newSet();
        HostActivity activity;
        while (true) {
            if (current != null && visited.add(current)) {
                if (current instanceof HostActivity) {
                    activity = (HostActivity) current;
                    break;
                }
                if (current instanceof ContextWrapper) {
                    current = ((ContextWrapper) current).getBaseContext();
                    continue;
                }
            }
            // Reached on a null context, a repeated context, or one that is neither a HostActivity
            // nor a ContextWrapper.
            activity = null;
            break;
        }

        if (activity != null) {
            String filePath = this.filePath != null && !StringUtils2.isBlank(this.filePath)
                    ? this.filePath
                    : null;

            if (filePath != null && !activity.isFinishing() && !activity.isDestroyed()) {
                int page = this.pageNumber;
                // For example, page 5 with maxPageNumber 3 is rejected, while page 5 with
                // maxPageNumber 0 is accepted because 0 disables the upper check.
                if (page >= 1 && (maxPageNumber <= 0 || page <= maxPageNumber)) {
                    final String path = filePath;
                    final HostActivity act = activity;
                    final Runnable addedCallback = onAdded;
                    final Runnable dismissCallback = onDismiss;

                    return AddBookmarkDialog.show(activity, page, maxPageNumber,
                            new AddBookmarkDialog.OnAddListener() {
                                @Override
                                public String onAdd(String name) {
                                    try {
                                        BookmarkService service = BookmarkService.Companion.newInstance();
                                        // Reads the executor's pageNumber field at the moment of
                                        // the add, and refuses a name that already exists at that
                                        // page.
                                        if (service.exist(path, name, pageNumber)) {
                                            return act.getString(R.string.err_bookmark_exist, name);
                                        }

                                        service.add(path, name, pageNumber);
                                        // Null signals success. Every other path returns a
                                        // localized message.
                                        return null;
                                    }

                                    catch (Exception e) {
                                        ErrorLogger.log(e);
                                    }

                                    // Reached only after the service threw.
                                    return act.getString(R.string.err_unknown);
                                }

                                @Override
                                public void onAdded(String name) {
                                    // If the activity has gone away, both the toast and the
                                    // caller's callback are skipped.
                                    if (!act.isFinishing() && !act.isDestroyed()) {
                                        try {
                                            String msg = act.getString(R.string.msg_add_bookmark_ok, name);
                                            ToastHelper.show(act, msg);
                                        } catch (Exception e) {
                                            ErrorLogger.log(e);
                                        }

                                        if (addedCallback != null) {
                                            addedCallback.run();
                                        }
                                    }
                                }

                                @Override
                                public void onDismissed() {
                                    if (dismissCallback != null) {
                                        dismissCallback.run();
                                    }
                                }
                            });
                }
            }
        }

        return null;
    }
}
