/*
 * A single View.OnClickListener class serves many unrelated views. The type byte fixed at
 * construction picks a branch, and target is cast to the object that branch expects, so a
 * mismatched pair throws ClassCastException on click. Branches dismiss dialogs, forward item
 * clicks from three thumbnail adapters, open a "more" action menu in several viewer activities,
 * start the legacy Word recovery save, close the text preview, and update consent or ad objects.
 * Codes 0 to 15 have their own branch, and every other value reaches the default.
 */
package unnamed;

import android.view.View;

import androidx.activity.result.ActivityResultLauncher;

import net.telrario.officereader.R;
import net.telrario.officereader.ui.activities.UdfMoreMenuListener;
import net.telrario.officereader.ui.activities.ViewEpubActivity;
import net.telrario.officereader.ui.activities.ViewLegacyWordRecoveryActivity;
import net.telrario.officereader.ui.activities.ViewMhtmlActivity;
import net.telrario.officereader.ui.activities.ViewMobiActivity;
import net.telrario.officereader.ui.activities.ViewUdfActivity;
import net.telrario.officereader.ui.activities.ViewXlsxTextPreviewActivity;
import net.telrario.officereader.ui.adapters.ThumbnailViewOfficeItemAdapter;
import net.telrario.officereader.ui.adapters.ThumbnailViewPDFItemAdapter;
import net.telrario.officereader.ui.adapters.ThumbnailViewXdwItemAdapter;
import net.telrario.officereader.ui.fragments.SortOptionsDialogFragment;
import net.telrario.officereader.ui.fragments.StoragePickerDialogFragment;
import net.telrario.officereader.ui.fragments.dialogs.WordCountDialogFragment;
import net.telrario.officereader.ui.fragments.dialogs.XdwThumbnailDialogFragment;

public final class ClickHandler implements View.OnClickListener {
    /**
     * Fixed per instance, so each kind of click needs its own ClickHandler.
     */
    public final byte type;
    public final Object target;

    public ClickHandler(byte type, Object target) {
        this.type = type;
        this.target = target;
    }

    @Override
    public void onClick(View view) {
        switch (type) {
            case 0 -> {
                ActionDialog dialog = (ActionDialog) target;
                dialog.dismiss();
            }
            // dismissAllowingStateLoss does not throw if the click lands after the fragment's
            // state was saved.
            case 1 -> {
                SortOptionsDialogFragment fragment = (SortOptionsDialogFragment) target;
                fragment.dismissAllowingStateLoss();
            }
            // Uses plain dismiss, which, unlike case 1, can throw if state has already been saved.
            case 2 -> {
                StoragePickerDialogFragment fragment = (StoragePickerDialogFragment) target;
                fragment.dismiss();
            }
            case 3 -> {
                ThumbnailViewOfficeItemAdapter.ItemViewHolder holder = (ThumbnailViewOfficeItemAdapter.ItemViewHolder) target;
                // getBindingAdapterPosition gives -1 when the holder has no current position, and
                // the bounds check guards against a stale position. The listener receives the
                // mapped value, not the position itself. Example: pos 2 with positions [5, 7, 9]
                // calls clicked(9).
                int pos = holder.getBindingAdapterPosition();
                ThumbnailViewOfficeItemAdapter adapter = (ThumbnailViewOfficeItemAdapter) holder.getBindingAdapter();
                if (adapter.clickListener != null) {
                    if (pos != -1 && pos < adapter.positions.size()) {
                        adapter.clickListener.clicked(adapter.positions.get(pos));
                    }
                }
            }
            case 4 -> {
                ThumbnailViewPDFItemAdapter.ItemViewHolder holder = (ThumbnailViewPDFItemAdapter.ItemViewHolder) target;
                // Same lookup as the office adapter, using the PDF adapter's positions list.
                int pos = holder.getBindingAdapterPosition();
                ThumbnailViewPDFItemAdapter adapter = (ThumbnailViewPDFItemAdapter) holder.getBindingAdapter();
                if (adapter.clickListener != null) {
                    if (pos != -1 && pos < adapter.positions.size()) {
                        adapter.clickListener.clicked(adapter.positions.get(pos));
                    }
                }
            }
            case 5 -> {
                ThumbnailViewXdwItemAdapter.ItemViewHolder holder = (ThumbnailViewXdwItemAdapter.ItemViewHolder) target;
                int pos = holder.getBindingAdapterPosition();
                // Detached holders are ignored. This adapter passes the raw position, bounded by
                // itemCount rather than by a list.
                if (!holder.attached) {
                    return;
                }
                ThumbnailViewXdwItemAdapter adapter = (ThumbnailViewXdwItemAdapter) holder.getBindingAdapter();
                if (adapter.clickListener != null) {
                    if (pos != -1 && pos < adapter.itemCount) {
                        adapter.clickListener.clicked(pos);
                    }
                }
            }
            case 6 -> {
                ViewEpubActivity activity = (ViewEpubActivity) target;
                if (!activity.isUiReady()) {
                    return;
                }
                // showNow commits the fragment at once, so a rapid second click finds the
                // "epub_more" tag and does nothing instead of opening a second menu.
                if (activity.getSupportFragmentManager().findFragmentByTag("epub_more") != null) {
                    return;
                }
                ActionMenuDialog dialog = new ActionMenuDialog(activity, R.style.FileActionsDialogTheme);
                dialog.setMenu(R.menu.view_menu_epub_more);
                dialog.setTitle(R.string.md_more);
                dialog.setButtons(activity.getString(R.string.md_more), activity.getString(R.string.lbl_close));
                dialog.visibleIds = ArrayUtils.intSetOf(new int[]{R.id.menu_properties});
                dialog.menuListener = new TaggedWrapper(activity, (byte) 16);
                dialog.create().showNow(activity.getSupportFragmentManager(), "epub_more");
            }
            case 7 -> {
                // Same flow as case 6, with its own readiness check, the eml menu resource and the
                // "mhtml_more" tag.
                ViewMhtmlActivity activity = (ViewMhtmlActivity) target;
                if (!activity.isInteractable()) {
                    return;
                }
                if (activity.getSupportFragmentManager().findFragmentByTag("mhtml_more") != null) {
                    return;
                }
                ActionMenuDialog dialog = new ActionMenuDialog(activity, R.style.FileActionsDialogTheme);
                dialog.setMenu(R.menu.view_menu_eml_more);
                dialog.setTitle(R.string.md_more);
                dialog.setButtons(activity.getString(R.string.md_more), activity.getString(R.string.lbl_close));
                dialog.visibleIds = ArrayUtils.intSetOf(new int[]{R.id.menu_properties});
                dialog.menuListener = new TaggedWrapper(activity, (byte) 23);
                dialog.create().showNow(activity.getSupportFragmentManager(), "mhtml_more");
            }
            case 8 -> {
                // Reuses the epub menu resource. Only the readiness check, the listener code and
                // the tag differ from case 6.
                ViewMobiActivity activity = (ViewMobiActivity) target;
                if (!activity.isViewerReady()) {
                    return;
                }
                if (activity.getSupportFragmentManager().findFragmentByTag("mobi_more") != null) {
                    return;
                }
                ActionMenuDialog dialog = new ActionMenuDialog(activity, R.style.FileActionsDialogTheme);
                dialog.setMenu(R.menu.view_menu_epub_more);
                dialog.setTitle(R.string.md_more);
                dialog.setButtons(activity.getString(R.string.md_more), activity.getString(R.string.lbl_close));
                dialog.visibleIds = ArrayUtils.intSetOf(new int[]{R.id.menu_properties});
                dialog.menuListener = new TaggedWrapper(activity, (byte) 24);
                dialog.create().showNow(activity.getSupportFragmentManager(), "mobi_more");
            }
            case 9 -> {
                // Each guard returns silently. The document must be ready, a file and a launcher
                // must exist, no pick or repair may be running, and the activity must be alive.
                ViewLegacyWordRecoveryActivity activity = (ViewLegacyWordRecoveryActivity) target;
                if (!activity.isDocumentReady()) {
                    return;
                }
                if (activity.repairFile == null) {
                    return;
                }
                if (activity.repairLauncher == null) {
                    return;
                }
                if (activity.picking || activity.pendingRepair) {
                    return;
                }
                if (activity.isFinishing() || activity.isDestroyed()) {
                    return;
                }
                // picking and saving are set before launch, so repeat clicks stop at the guard
                // above. If launch throws, both are undone and a toast reports the failure.
                activity.picking = true;
                activity.setSaving(true);
                try {
                    // The suggested name keeps ".dot" only for a name ending exactly in lowercase
                    // ".dot", so "report.DOT" gives "Recovered.doc".
                    String extension = activity.repairFile.getName().endsWith(".dot") ? ".dot" : ".doc";
                    ((ActivityResultLauncher<Object>) activity.repairLauncher).launch("Recovered" + extension, null);
                } catch (RuntimeException e) {
                    activity.picking = false;
                    activity.setSaving(false);
                    ToastHelper.show(activity, R.string.legacy_word_repair_save_failed);
                }
            }
            case 10 -> {
                ViewUdfActivity activity = (ViewUdfActivity) target;
                // isStateSaved is checked because showNow after state is saved throws
                // IllegalStateException.
                if (activity.isFinishing() || activity.isDestroyed() || activity.getSupportFragmentManager().isStateSaved()) {
                    return;
                }
                if (activity.getSupportFragmentManager().findFragmentByTag("udf_more") != null) {
                    return;
                }
                ActionMenuDialog dialog = new ActionMenuDialog(activity, R.style.FileActionsDialogTheme);
                dialog.setMenu(R.menu.view_menu_udf_more);
                dialog.setTitle(R.string.md_more);
                dialog.setButtons(activity.getString(R.string.md_more), activity.getString(R.string.lbl_close));
                dialog.visibleIds = ArrayUtils.intSetOf(new int[]{R.id.menu_properties});
                // Unlike the other menus, selections go to a dedicated UdfMoreMenuListener.
                dialog.menuListener = new UdfMoreMenuListener(activity);
                dialog.create().showNow(activity.getSupportFragmentManager(), "udf_more");
            }
            case 11 -> {
                ViewXlsxTextPreviewActivity activity = (ViewXlsxTextPreviewActivity) target;
                // Closes the preview activity directly, with no readiness check.
                activity.finish();
            }
            case 12 -> {
                WordCountDialogFragment fragment = (WordCountDialogFragment) target;
                // Needs an attached fragment with a dialog. Orientation is restored only while the
                // dialog is showing, and before the dismiss.
                if (!fragment.isAdded() || fragment.getDialog() == null) {
                    return;
                }
                if (fragment.getDialog().isShowing()) {
                    fragment.restoreOrientation();
                    fragment.dismissAllowingStateLoss();
                }
            }
            case 13 -> {
                XdwThumbnailDialogFragment fragment = (XdwThumbnailDialogFragment) target;
                fragment.dismissAllowingStateLoss();
            }
            case 14 -> {
                dramerex.ConsentForm consent = (dramerex.ConsentForm) target;
                consent.reportDismissed(2);
            }
            case 15 -> {
                dramerex.ConsentRequest consent = (dramerex.ConsentRequest) target;
                consent.setAnswered(true);
            }
            // Reached for type 16 and above, and also for negative byte values.
            default -> {
                dramerex.ClickTrackedAd ad = (dramerex.ClickTrackedAd) target;
                ad.clicked.set(true);
            }
        }
    }
}
