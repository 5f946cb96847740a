/* AndroidX FragmentManager's own back callback (predictive back), a decompiled copy moved out of BackPressCallback
   (its kind 12, which nothing creates). It needs FragmentManager internals that the app does not carry, so it can
   only build where a FragmentManager copy with those members exists. */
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
 * Forwards the four predictive-back phases (progress, start, cancel, press) to the FragmentManager
 * held in target. No handler checks the type first, so a target that is not a FragmentManager
 * throws ClassCastException on the first back event.
 */
public final class FragmentManagerBackCallback extends OnBackPressedCallback {
    public final Object target;

    public FragmentManagerBackCallback(Object target) {
        // Passing false makes the callback start disabled, so it gets no back events until it is
        // enabled.
        super(false);
        this.target = target;
    }

    /**
     * Progress is reported to effects only while fm.h is non-null. fm.g is asked for the
     * controllers of a one-element list holding fm.h, over the range 0 to 1. Each effect of each
     * controller's pending operations then gets onProgress with the event and that controller's a.
     */
    @Override
    public void handleOnBackProgressed(BackEventCompat backEvent) {
                FragmentManager fm = (FragmentManager) target;
                if (FragmentManager.N(2)) {
                    Log.v("FragmentManager", "handleOnBackProgressed. PREDICTIVE_BACK = true fragment manager " + fm);
                }
                if (fm.h != null) {
                    HashSet<SpecialEffectsController> effects = (HashSet<SpecialEffectsController>) fm.g(new ArrayList<>(
                                    Collections.singletonList(fm.h)),
                            0,
                            1);
                    Iterator<SpecialEffectsController> controllerIterator = effects.iterator();

                    while (controllerIterator.hasNext()) {
                        SpecialEffectsController controller = controllerIterator.next();
                        // These calls throw NullPointerException for a null controller or event
                        // before any effect hears of the progress.
                        controller.getClass();
                        backEvent.getClass();

                        if (FragmentManager.N(2)) {
                            Log.v("FragmentManager", "SpecialEffectsController: Processing Progress " + backEvent.getProgress());
                        }

                        // Gathers the effects of every pending operation in controller.c into one
                        // list, so that they can be deduplicated below.
                        ArrayList<OperationEffect> awaitingChanges = new ArrayList<>();
                        int count = controller.c.size();

                        int index;
                        for (index = 0; index < count; ++index) {
                            List<OperationEffect> list = ((PendingOperation) controller.c.get(index)).effects;
                            MutableCollections.addAll(awaitingChanges, list);
                        }

                        // Passing the list through a set drops repeats. If two pending operations
                        // share one effect, that effect gets onProgress once, not twice.
                        List<OperationEffect> newList = CollectionUtils.toList((Iterable) CollectionUtils.toSet(awaitingChanges));
                        count = newList.size();

                        for (index = 0; index < count; ++index) {
                            newList.get(index).onProgress(backEvent, controller.a);
                        }
                    }

                    // This runs after every effect has been told. If fm.o holds any element, the
                    // call ends with the exception from IteratorErrors.unexpected. It returns
                    // normally only when fm.o is empty.
                    Iterator<?> listenerIterator = fm.o.iterator();
                    if (listenerIterator.hasNext()) {
                        throw IteratorErrors.unexpected(listenerIterator);
                    }
                }

                return;
    }

    @Override
    public void handleOnBackStarted(BackEventCompat backEvent) {
                FragmentManager fm = (FragmentManager) target;
                if (FragmentManager.N(3)) {
                    Log.d("FragmentManager", "handleOnBackStarted. PREDICTIVE_BACK = true fragment manager " + fm);
                }
                // fm.y runs before the BackStartOperation built on fm is handed to fm.z, with
                // false as the second argument.
                fm.y();
                fm.z(new BackStartOperation(fm), false);
                return;
    }

    @Override
    public void handleOnBackCancelled() {
                FragmentManager fm = (FragmentManager) target;
                if (FragmentManager.N(3)) {
                    Log.d("FragmentManager", "handleOnBackCancelled. PREDICTIVE_BACK = true fragment manager " + fm);
                }
                // A cancelled gesture only hands over to fm.d. The callback keeps no state of its
                // own to undo.
                fm.d();
                return;
    }

    @Override
    public void handleOnBackPressed() {
                FragmentManager fm = (FragmentManager) target;
                if (FragmentManager.N(3)) {
                    Log.d("FragmentManager", "handleOnBackPressed. PREDICTIVE_BACK = true fragment manager " + fm);
                }

                // fm.j and fm.o are read before fm.B(true) runs. The branches below use these
                // references even if fm.B changes the fields.
                OnBackPressedCallback backCallback = fm.j;
                ArrayList<?> listeners = fm.o;
                // fm.i is true only around the fm.B(true) call and is set back to false right
                // after it returns.
                fm.i = true;

                fm.B(true);
                fm.i = false;
                // With no fm.h, an enabled fm.j leads to fm.U(); otherwise the press goes to
                // fm.g.c(). Nothing further is done on this path.
                if (fm.h == null) {
                    if (backCallback.isEnabled()) {
                        if (FragmentManager.N(3)) {
                            Log.d("FragmentManager", "Calling popBackStackImmediate via onBackPressed callback");
                        }

                        fm.U();
                    } else {
                        if (FragmentManager.N(3)) {
                            Log.d("FragmentManager", "Calling onBackPressed via onBackPressed callback");
                        }
                        fm.g.c();
                    }
                } else {
                    // A non-null listener is logged through AppLogger.logUnexpected and ends the
                    // call at once. A null listener throws NullPointerException when
                    // FragmentManager.H(fm.h) gives at least one fragment. So the steps below run
                    // only when fm.o is empty, or holds only nulls and H gives no fragments.
                    if (!listeners.isEmpty()) {
                        Set<FragmentHost> affectedFragments = new LinkedHashSet<>(FragmentManager.H(fm.h));
                        for (Object listener : listeners) {
                            if (listener != null) {
                                AppLogger.logUnexpected();
                                return;
                            }
                            Iterator<FragmentHost> fragmentIterator = affectedFragments.iterator();
                            if (fragmentIterator.hasNext()) {
                                fragmentIterator.next();
                                // A null listener cannot be told about the fragment
                                throw new NullPointerException();
                            }
                        }
                    }

                    // Clears transitioning on every fragment named by fm.h's operations. Each
                    // non-null fragment must be a Fragment2, or the cast throws
                    // ClassCastException.
                    Iterator<FragmentOp> opIterator = fm.h.a.iterator();

                    FragmentHost fragment;
                    while (opIterator.hasNext()) {
                        FragmentOp op = opIterator.next();
                        fragment = op.fragment;
                        if (fragment != null) {
                            ((Fragment2) fragment).transitioning = false;
                        }
                    }

                    // Each controller runs m and then c on its own pending-operation list, always
                    // in that order.
                    HashSet<SpecialEffectsController> controllers = (HashSet<SpecialEffectsController>) fm.g(
                            new ArrayList<>(Collections.singletonList(fm.h)), 0, 1);
                    Iterator<SpecialEffectsController> controllerIterator = controllers.iterator();

                    ArrayList<PendingOperation> pendingOperations;
                    while (controllerIterator.hasNext()) {
                        SpecialEffectsController controller = controllerIterator.next();
                        pendingOperations = controller.c;
                        if (FragmentManager.N(3)) {
                            Log.d("FragmentManager", "SpecialEffectsController: Completing Back ");
                        }

                        controller.m(pendingOperations);
                        controller.c(pendingOperations);
                    }

                    // A second pass over the same operations runs after the controllers have
                    // finished. Only fragments with no container get fm.h(fragment).k().
                    opIterator = fm.h.a.iterator();

                    while (opIterator.hasNext()) {
                        fragment = opIterator.next().fragment;
                        if (fragment != null && fragment.container == null) {
                            fm.h(fragment).k();
                        }
                    }

                    // fm.h is cleared only after both loops and the controller pass, because each
                    // of them reads fm.h. fm.l0() then runs with fm.h already null.
                    fm.h = null;
                    fm.l0();
                    if (FragmentManager.N(3)) {
                        Log.d("FragmentManager", "Op is being set to null");
                        Log.d("FragmentManager", "OnBackPressedCallback enabled=" + backCallback.isEnabled() + " for  FragmentManager " + fm);
                    }
                }

                return;
    }
}
