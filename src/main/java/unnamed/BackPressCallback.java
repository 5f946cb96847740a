/*
 * Sends the system back press to one of many screens: each constructor stores a kind code and a
 * target, and handleOnBackPressed switches on the code, casts the target and runs that screen's
 * back steps. Most viewer branches go in layers: first clear a selection or close the search view,
 * and finish the activity only when nothing else took the press. The main screen needs two presses
 * to exit: the first shows a banner and the second closes the app. The progress, start and cancel
 * overrides only pass the event on to the base class.
 */
package unnamed;

import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;

import androidx.activity.BackEventCompat;
import androidx.activity.OnBackPressedCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import net.telrario.office.pg.control.PGControl;
import net.telrario.office.system.MainControl;
import net.telrario.officereader.R;
import net.telrario.officereader.converters.ConversionProgressDialog;
import net.telrario.officereader.files.FolderActivity;
import net.telrario.officereader.ui.activities.MainActivity;
import net.telrario.officereader.ui.activities.ViewComicActivity;
import net.telrario.officereader.ui.activities.ViewCsvActivity;
import net.telrario.officereader.ui.activities.ViewDjvuActivity;
import net.telrario.officereader.ui.activities.ViewEmailMsgActivity;
import net.telrario.officereader.ui.activities.ViewOdsActivity;
import net.telrario.officereader.ui.activities.ViewOfficeActivity;
import net.telrario.officereader.ui.activities.ViewPdfActivity;
import net.telrario.officereader.ui.activities.ViewXdwActivity;
import net.telrario.officereader.ui.activities.edit.EditCodeActivity;
import net.telrario.officereader.ui.activities.edit.EditHtmlActivity;
import net.telrario.officereader.ui.activities.edit.EditHwpActivity;
import net.telrario.officereader.ui.activities.edit.EditIpynbActivity;
import net.telrario.officereader.ui.activities.edit.EditMdActivity;
import net.telrario.officereader.ui.activities.edit.EditOfficeActivity;
import net.telrario.officereader.ui.activities.edit.EditPdfActivity;
import net.telrario.officereader.ui.activities.edit.EditRtfActivity;
import net.telrario.officereader.ui.activities.edit.EditXsvActivity;
import net.telrario.officereader.ui.selection.FileSelectionController;

/**
 * One callback class serves many screens. kind picks the branch, and target must be the type that
 * branch casts to, or a ClassCastException follows. Kind 12, AndroidX FragmentManager's own
 * callback, was moved to FragmentManagerBackCallback; the other kinds leave progress, start and
 * cancel events to the base class.
 */
public final class BackPressCallback extends OnBackPressedCallback {

    // Selects which screen or component receives the back events
    public final byte kind;
    /**
     * The screen or dialog that the chosen branch casts and calls; nothing here checks its type
     * beforehand.
     */
    public final Object target;

    /**
     * Starts disabled, so no back events arrive until setEnabled(true) is called on this callback.
     */
    public BackPressCallback(Object target, byte kind, boolean dummy) {
        super(false);
        this.kind = kind;
        this.target = target;
    }

    /**
     * Starts enabled, so back events go to this callback as soon as it is registered.
     */
    public BackPressCallback(byte kind, Object target) {
        super(true);
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void handleOnBackProgressed(BackEventCompat backEvent) {
        super.handleOnBackProgressed(backEvent);
    }

    @Override
    public void handleOnBackStarted(BackEventCompat backEvent) {
        super.handleOnBackStarted(backEvent);
    }

    @Override
    public void handleOnBackCancelled() {
        super.handleOnBackCancelled();
    }

    @Override
    public void handleOnBackPressed() {
        // Kinds 1 to 9 hand system back to each editor's own back handling.
        switch (kind) {
            // Back cancels the conversion progress dialog directly, with no extra checks.
            case 0: {
                ((ConversionProgressDialog) target).cancel();
                break;
            }
            case 1: {
                EditCodeActivity activity = (EditCodeActivity) target;
                activity.onBackPressed(true);
                break;
            }
            case 2: {
                EditHtmlActivity activity = (EditHtmlActivity) target;
                activity.closeEditor(true);
                break;
            }
            case 3: {
                EditHwpActivity activity = (EditHwpActivity) target;
                activity.requestCloseTransientUi(true);
                break;
            }
            case 4: {
                EditIpynbActivity activity = (EditIpynbActivity) target;
                activity.hideKeyboard(true);
                break;
            }
            case 5: {
                EditMdActivity activity = (EditMdActivity) target;
                activity.handleBack(false);
                break;
            }
            case 6: {
                EditOfficeActivity activity = (EditOfficeActivity) target;
                activity.handleBack(false);
                break;
            }
            case 7: {
                EditPdfActivity activity = (EditPdfActivity) target;
                activity.onBackRequested();
                break;
            }
            case 8: {
                EditRtfActivity activity = (EditRtfActivity) target;
                activity.dismissTransientUi(true);
                break;
            }
            case 9: {
                EditXsvActivity activity = (EditXsvActivity) target;
                activity.handleBackPress();
                break;
            }
            case 10: {
                ((FileSelectionController) target).handleBackPressed();
                break;
            }
            // The folder screen first lets an active file selection take the press, then walks
            // back through the breadcrumb trail, and finishes only at the root.
            case 11: {
                FolderActivity activity = (FolderActivity) target;
                LinkedList fragmentStack = activity.fragmentStack;
                FileSelectionController ctrl = activity.selectionController;
                // A null controller counts as not handled, so the press falls through to the
                // breadcrumb and finish steps.
                if (!(ctrl != null && ctrl.handleBackPressed())) {
                    // When the fragment stack holds more than one entry, the breadcrumb just below
                    // the top is selected: a stack of 3 selects index 1. An empty or single-entry
                    // stack finishes the activity instead.
                    if (!StringUtils2.isEmpty(fragmentStack) && fragmentStack.size() != 1) {
                        activity.binding.breadCrumbsView.selectAt(fragmentStack.size() - 2);
                    } else {
                        // Any exception thrown by finish is logged and swallowed rather than
                        // passed on to the dispatcher.
                        try {
                            activity.finish();
                        } catch (Exception e) {
                            ErrorLogger.log(e);
                        }
                    }
                }
                break;
            }
            // Order on the main screen: selection mode, then return to the home tab, then the
            // two-press exit.
            case 13: {
                MainActivity activity = (MainActivity) target;
                FileSelectionController ctrl = activity.selectionController;
                boolean handled = ctrl != null && ctrl.handleBackPressed();
                if (!handled) {
                    // When any tab other than home is shown, a simulated click on the home menu
                    // item switches back to it instead of exiting.
                    if (activity.selectedPosition != 0) {
                        activity.viewBinding.bottomNavigation.findViewById(R.id.menu_home).performClick();
                    } else if (!activity.backPressedOnce) {
                        String message = activity.getString(R.string.msg_close_app);
                        BannerHolder builder;
                        // With a null message no banner is built, but backPressedOnce is still
                        // set, so the next press exits without warning.
                        if (message != null) {
                            int bgColor = activity.getResources().getColor(R.color.closeBackground, null);
                            int textColor = activity.getResources().getColor(R.color.closeTextColor, null);
                            builder = new BannerHolder(activity);
                            builder.text = message;
                            builder.textColor = textColor;
                            builder.gravity = Gravity.CENTER;
                            builder.customStyle = true;
                            builder.textSize = 15F;
                            builder.backgroundColor = bgColor;
                            // A 4 dp corner radius converted to pixels for the current screen; at
                            // a density of 2.0 it becomes 8.
                            builder.cornerRadius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4F, activity.getResources().getDisplayMetrics());
                        } else {
                            builder = null;
                        }

                        // The banner is stored on the activity so the exit branch below can cancel
                        // its toast.
                        activity.closeBanner = builder;
                        if (builder != null) {
                            builder.show();
                        }

                        activity.backPressedOnce = true;
                    } else {
                        // Every link is null-checked because closeBanner stays null when no
                        // message was available. Cancelling here stops the warning toast from
                        // staying visible after the activity closes.
                        if (activity.closeBanner != null && activity.closeBanner.toastHandle != null && activity.closeBanner.toastHandle.toast != null) {
                            activity.closeBanner.toastHandle.toast.cancel();
                        }

                        activity.finish();
                    }
                }
                break;
            }
            case 14: {
                ((ViewComicActivity) target).finish();
                break;
            }
            case 15: {
                // The CSV viewer clears a cell-range selection first, then lets the search view
                // consume back, and otherwise finishes.
                ViewCsvActivity activity = (ViewCsvActivity) target;
                if (activity.isCellRangeSelecting()) {
                    activity.clearSelection();
                } else if (!activity.binding.appbar.searchview.handleBack()) {
                    MainControl mainControl = activity.mainControl;
                    if (mainControl == null) {
                        activity.finish();
                    } else {
                        // Any reader the control still holds is aborted before finish.
                        if (mainControl.getReader() != null) {
                            activity.mainControl.getReader().abortReader();
                        }
                        activity.finish();
                    }
                }
                break;
            }
            case 16: {
                // The DjVu viewer checks the search view before the selection. Clearing the
                // selection also removes focus from the web view.
                ViewDjvuActivity activity = (ViewDjvuActivity) target;
                if (!activity.binding.appbar.searchview.handleBack()) {
                    if (activity.hasActiveSelection()) {
                        activity.selectionController.clear();
                        activity.binding.webView.clearFocus();
                    } else {
                        activity.finish();
                    }
                }
                break;
            }
            case 17: {
                ViewEmailMsgActivity activity = (ViewEmailMsgActivity) target;
                activity.handleBackPress();
                break;
            }
            case 18: {
                // The ODS viewer finishes unless its search view consumes the press.
                ViewOdsActivity activity = (ViewOdsActivity) target;
                if (!activity.binding.appbar.searchview.handleBack()) {
                    activity.finish();
                }
                break;
            }
            case 19: {
                // The Office viewer clears selections first. It then closes any open search, ends
                // a running slideshow, and only finishes when none of these applied.
                ViewOfficeActivity activity = (ViewOfficeActivity) target;
                if (activity.hasSelection()) {
                    activity.clearSelections();
                } else {
                    // An open search is cleared here, and handleBack still runs afterwards, so a
                    // single press can both reset the search and be consumed by the search view.
                    if (activity.binding.appbar.searchview.searchOpen) {
                        activity.clearSearch();
                    }

                    if (!activity.binding.appbar.searchview.handleBack()) {
                        MainControl mainControl = activity.mainControl;
                        if (mainControl == null) {
                            activity.finish();
                            // Leaves the switch after finishing, because the slideshow query below
                            // needs a control.
                            break;
                        }

                        // The action value comes back as an Object; it is cast to Boolean only
                        // when non-null, so a missing value counts as not in a slideshow.
                        Object value = mainControl.getActionValue(PGControl.IS_SLIDESHOW, null);
                        if (value != null && (Boolean) value) {
                            activity.mainControl.actionEvent(PGControl.END_SLIDESHOW, null);
                        } else {
                            if (activity.mainControl.getReader() != null) {
                                activity.mainControl.getReader().abortReader();
                            }
                            activity.finish();
                        }
                    }
                }
                break;
            }
            case 20: {
                // The PDF viewer clears a non-empty text selection and stops there. The break
                // inside the try leaves the whole switch.
                ViewPdfActivity activity = (ViewPdfActivity) target;
                try {
                    String selected = activity.binding.pdfView.getSelection();
                    if (StringUtils2.isNotEmpty(selected)) {
                        activity.binding.pdfView.clearSelection();
                        break;
                    }
                } catch (Exception e) {
                    // If reading or clearing the selection throws, the exception is logged and the
                    // press goes on to the search view and finish steps.
                    ErrorLogger.log(e);
                }

                if (!activity.binding.appbar.searchview.handleBack()) {
                    activity.finish();
                }
                break;
            }
            // Every kind not listed above, including 12 and any value above 20, reaches this
            // branch and casts the target to ViewXdwActivity.
            default: {
                ViewXdwActivity activity = (ViewXdwActivity) target;
                if (activity.selectionController.hasSelection()) {
                    activity.selectionController.clear();
                } else if (!activity.binding.appbar.searchview.handleBack()) {
                    activity.finish();
                }
            }
        }
    }
}
