/*
 * Passes a single int to one of many receivers, chosen by the kind byte fixed at construction.
 * Each case casts target to one type and hands it the value. Kinds 0, 1 and 5 append the int to a
 * band header, an IntList or a StringBuilder. Kind 2 delivers a chapter choice through a popup,
 * kind 3 drives the create-file dialog's location, and kind 4 selects a bottom-navigation tab.
 * Kind 22 pages a WPControl or PGControl. The remaining kinds forward the int to a viewer
 * activity's menu handler. Callers must pair each kind with a target of the matching type, or
 * accept fails with ClassCastException.
 */
package unnamed;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.provider.DocumentsContract;
import android.view.View;

import java.util.function.IntConsumer;

import net.telrario.office.pg.control.PGControl;
import net.telrario.office.system.Controllable;
import net.telrario.office.wp.control.WPControl;
import net.telrario.officereader.R;
import net.telrario.officereader.ui.ChapterListDialog;
import net.telrario.officereader.ui.activities.HomeCreateFileDialog;
import net.telrario.officereader.ui.activities.MainActivity;
import net.telrario.officereader.ui.activities.ViewCodeActivity;
import net.telrario.officereader.ui.activities.ViewComicActivity;
import net.telrario.officereader.ui.activities.ViewCsvActivity;
import net.telrario.officereader.ui.activities.ViewDjvuActivity;
import net.telrario.officereader.ui.activities.ViewEmailEmlActivity;
import net.telrario.officereader.ui.activities.ViewEmailMsgActivity;
import net.telrario.officereader.ui.activities.ViewEpubActivity;
import net.telrario.officereader.ui.activities.ViewHtmlActivity;
import net.telrario.officereader.ui.activities.ViewHwpActivity;
import net.telrario.officereader.ui.activities.ViewIpynbActivity;
import net.telrario.officereader.ui.activities.ViewMarkDownActivity;
import net.telrario.officereader.ui.activities.ViewMathmlActivity;
import net.telrario.officereader.ui.activities.ViewMhtmlActivity;
import net.telrario.officereader.ui.activities.ViewMobiActivity;
import net.telrario.officereader.ui.activities.ViewOdfActivity;
import net.telrario.officereader.ui.activities.ViewOdsActivity;
import net.telrario.officereader.ui.activities.ViewOfficeActivity;
import net.telrario.officereader.ui.activities.ViewPgnActivity;
import net.telrario.officereader.ui.activities.ViewRtfActivity;
import net.telrario.officereader.ui.activities.ViewTextActivity;

import org.apache.commons.compress.harmony.pack200.IntList;
import org.apache.commons.compress.harmony.pack200.SegmentHeader;

public final class DispatchingIntConsumer implements IntConsumer {
    /**
     * This value picks the branch in accept. Values 0 to 25 each have their own case, and any
     * other value, negatives included, goes to the default case.
     */
    public final byte kind;
    /**
     * This is the receiver of the int. Its runtime type must be the one the chosen kind casts to.
     */
    public final Object target;

    public DispatchingIntConsumer(byte kind, Object target) {
        super();
        this.kind = kind;
        this.target = target;
    }

    @Override  // java.util.function.IntConsumer
    public final void accept(int value) {
        switch(this.kind) {
            case 0: {
                ((SegmentHeader)this.target).appendBandCodingSpecifier(value);
                return;
            }
            case 1: {
                ((IntList)this.target).add(value);
                return;
            }
            case 2: {
                ChapterPopup popup = (ChapterPopup)this.target;
                // A popup that has already delivered a value, or has been dismissed, ignores later
                // values. This path therefore calls the listener at most once per popup.
                if(popup.handled || popup.dismissed) {
                    return;
                }

                // A popup that is not showing gets neither a dismissal nor a delivery.
                if(popup.isShowing()) {
                    HostActivity host = (HostActivity)popup.hostRef.get();
                    // If the host is not active, the popup is only dismissed and the listener is
                    // never called.
                    if(ChapterListDialog.isActive(host)) {
                        // handled is set and the listener is copied to a local before dismiss
                        // runs. Delivery then uses the copy, whatever dismiss does to the popup's
                        // fields.
                        popup.handled = true;
                        IntConsumer listener = popup.listener;
                        popup.dismiss();
                        // The host is checked again after dismissal. A null listener means the
                        // value is dropped.
                        if(ChapterListDialog.isActive(host) && listener != null) {
                            try {
                                listener.accept(value);
                            }
                            catch(RuntimeException e) {
                                // A runtime failure inside the listener is logged and shown as a
                                // generic error toast instead of escaping accept.
                                ErrorLogger.log(e);
                                ToastHelper.show(host, R.string.err_unknown);
                            }
                        }
                    }
                    else {
                        popup.dismiss();
                    }
                }

                return;
            }
            case 3: {
                HomeCreateFileDialog dialog = (HomeCreateFileDialog)this.target;
                String[] extensions = HomeCreateFileDialog.formatExtensions;
                // Value 3 opens the system folder picker. Any other value is stored as the new
                // fixed location.
                if(value == 3) {
                    Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE).putExtra(Intent.EXTRA_LOCAL_ONLY, true);
                    // For any location other than 3, the picker opens at the matching public
                    // directory on primary external storage. For location 3 it opens wherever the
                    // picker defaults.
                    if(dialog.location != 3) {
                        intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, DocumentsContract.buildDocumentUri("com.android.externalstorage.documents", "primary:" + HomeCreateFileDialog.getPublicDirectory(dialog.location).getName()));
                    }

                    try {
                        ((androidx.activity.result.ActivityResultLauncher) dialog.pickerLauncher).launch(intent, null);
                    }
                    catch(SecurityException | ActivityNotFoundException e) {
                        // If no app handles the intent or access is denied, the error text is
                        // shown when the dialog has an error view. Otherwise the failure passes
                        // silently.
                        int message = R.string.html_resources_picker_unavailable;
                        if(dialog.errorView != null) {
                            dialog.errorView.setText(message);
                            dialog.errorView.setVisibility(View.VISIBLE);
                        }
                    }
                }
                else {
                    // Choosing a fixed location discards any folder picked earlier and clears
                    // errors before the UI is refreshed.
                    dialog.location = value;
                    dialog.pickedFile = null;
                    dialog.clearErrors();
                    dialog.updateUi();
                }

                return;
            }
            case 4: {
                MainActivity activity = (MainActivity)this.target;
                boolean shouldRecreate = MainActivity.shouldRecreate;
                // value indexes this array, so it must be 0 to 4. For example, 2 selects
                // R.id.menu_excel. Any other value throws ArrayIndexOutOfBoundsException.
                int[] itemIds = new int[]{R.id.menu_home, R.id.menu_word, R.id.menu_excel, R.id.menu_powerpoint, R.id.menu_pdf};
                activity.viewBinding.bottomNavigation.setSelectedItemId(itemIds[value]);
                return;
            }
            case 5: {
                ((StringBuilder)this.target).append(IntFormatter.format(value));
                return;
            }
            case 6: {
                ((ViewCodeActivity)this.target).executeMenuAction(value);
                return;
            }
            case 7: {
                ((ViewComicActivity)this.target).handleMenuAction(value);
                return;
            }
            case 8: {
                ((ViewCsvActivity)this.target).onMoreMenuItemSelected(value);
                return;
            }
            case 9: {
                ((ViewDjvuActivity)this.target).handleMenuAction(value);
                return;
            }
            case 10: {
                ((ViewEmailEmlActivity)this.target).handleActionMenuId(value);
                return;
            }
            case 11: {
                ((ViewEmailMsgActivity)this.target).handleMenuItemAction(value);
                return;
            }
            case 12: {
                ((ViewEpubActivity)this.target).handleMenuAction(value);
                return;
            }
            case 13: {
                ((ViewHtmlActivity)this.target).handleMenuAction(value);
                return;
            }
            case 14: {
                ((ViewHwpActivity)this.target).onMenuAction(value);
                return;
            }
            case 15: {
                ((ViewIpynbActivity)this.target).onMoreMenuItemSelected(value);
                return;
            }
            case 16: {
                ((ViewMarkDownActivity)this.target).handleMenuAction(value);
                return;
            }
            case 17: {
                ((ViewMathmlActivity)this.target).handleMenuAction(value);
                return;
            }
            case 18: {
                ((ViewMhtmlActivity)this.target).handleMenuAction(value);
                return;
            }
            case 19: {
                ((ViewMobiActivity)this.target).handleMenuAction(value);
                return;
            }
            case 20: {
                ((ViewOdfActivity)this.target).onMenuAction(value);
                return;
            }
            case 21: {
                ((ViewOdsActivity)this.target).handleMenuAction(value);
                return;
            }
            case 22: {
                // A Controllable that is neither a WPControl nor a PGControl ignores the value.
                if(((Controllable)this.target) instanceof WPControl) {
                    ((WPControl)this.target).showPageView(value);
                }
                else if(((Controllable)this.target) instanceof PGControl) {
                    ((PGControl)this.target).showSlidePage(value);
                }

                return;
            }
            case 23: {
                ((ViewOfficeActivity)this.target).onMenuAction(value);
                return;
            }
            case 24: {
                ((ViewPgnActivity)this.target).menuAction(value);
                return;
            }
            case 25: {
                ((ViewRtfActivity)this.target).handleMenuAction(value);
                return;
            }
            // Every kind above 25 or below 0 lands here, so target must then be a
            // ViewTextActivity.
            default: {
                ((ViewTextActivity)this.target).handleMenuAction(value);
                return;
            }
        }
    }
}
