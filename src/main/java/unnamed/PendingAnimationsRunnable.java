/*
 * Starts one batch of deferred item animations for a PlainItemAnimator, the kind chosen by mode.
 * Mode 0 moves MoveInfo entries, mode 1 runs ChangeInfo entries, and any other value fades in
 * added ViewHolders. Each holder is added to the animator's matching running list before its
 * ViewPropertyAnimator starts, and a listener gets what it needs to finish the item. After the
 * loop the batch list is cleared and removed from the animator's list of pending batches.
 */
package unnamed;

import android.view.View;
import android.view.ViewPropertyAnimator;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public final class PendingAnimationsRunnable implements Runnable{
    public final byte mode;
    public final PlainItemAnimator itemAnimator;
    public final ArrayList pending;


    public PendingAnimationsRunnable(PlainItemAnimator itemAnimator, ArrayList pending, byte mode) {
        this.mode=mode;
        this.itemAnimator=itemAnimator;
        this.pending = pending;
    }

    @Override
    public void run() {
        int size = pending.size();
        switch (mode){
            case 0:
                for (int i = 0; i < size; i++) {
                    MoveInfo moveInfo = (MoveInfo) pending.get(i);
                    RecyclerView.ViewHolder holder=moveInfo.holder;
                    int fromX=moveInfo.fromX;
                    int fromY=moveInfo.fromY;
                    int toX=moveInfo.toX;
                    int toY=moveInfo.toY;
                    View view = holder.itemView;
                    // Only axes that moved animate back to 0. With fromX 100 and toX 40, deltaX is
                    // -60 and translationX animates to 0, while a zero deltaY leaves translationY
                    // alone. Both deltas go to the listener.
                    final int deltaX = toX - fromX;
                    final int deltaY = toY - fromY;
                    if (deltaX != 0) {
                        view.animate().translationX(0);
                    }
                    if (deltaY != 0) {
                        view.animate().translationY(0);
                    }
                    // A view hands back the same animator, so duration and listener apply to the
                    // translations set above.
                    final ViewPropertyAnimator animation = view.animate();
                    itemAnimator.moveAnimations.add(holder);
                    animation.setDuration(itemAnimator.moveDuration).setListener( new MoveAnimationListener(itemAnimator,holder, deltaX, view, deltaY, animation)).start();
                }
                pending.clear();
                itemAnimator.movesList.remove(pending);
                break;
            case 1:
                for (int i = 0; i < size; i++) {
                    ChangeInfo moveInfo = (ChangeInfo) pending.get(i);
                    ArrayList removing=itemAnimator.changeAnimations;
                    long duration=itemAnimator.changeDuration;
                    // Either holder may be null; its half of the change is then skipped.
                    View view = moveInfo.oldHolder == null ? null :  moveInfo.oldHolder.itemView;
                    View newView = moveInfo.newHolder == null ? null : moveInfo.newHolder.itemView;
                    if (view != null) {
                        final ViewPropertyAnimator oldViewAnim = view.animate().setDuration(duration);
                        removing.add(moveInfo.oldHolder);
                        // The old view slides by the move distance while fading to alpha 0, so
                        // from (0,0) to (0,50) it moves down 50 pixels.
                        oldViewAnim.translationX(moveInfo.toX - moveInfo.fromX);
                        oldViewAnim.translationY(moveInfo.toY - moveInfo.fromY);
                        oldViewAnim.alpha(0).setListener(new ChangeAnimationListener(itemAnimator,moveInfo, oldViewAnim, view,(byte) 0)).start();
                    }
                    if (newView != null) {
                        final ViewPropertyAnimator newViewAnimation = newView.animate();
                        removing.add(moveInfo.newHolder);
                        // The new view returns to translation 0 and alpha 1 over the same
                        // changeDuration. Listener mode 0 is used for the old view and 1 for the
                        // new one.
                        newViewAnimation.translationX(0).translationY(0).setDuration(duration).alpha(1).setListener( new ChangeAnimationListener(itemAnimator,moveInfo, newViewAnimation, newView,(byte) 1)).start();
                    }
                }
                pending.clear();
                itemAnimator.changesList.remove(pending);
                break;
            default:
                for (int i = 0; i < size; i++) {
                    RecyclerView.ViewHolder holder = (RecyclerView.ViewHolder) pending.get(i);
                    View view = holder.itemView;
                    final ViewPropertyAnimator animation = view.animate();
                    itemAnimator.addAnimations.add(holder);
                    // Added items fade to alpha 1 over addDuration, with no translation change.
                    animation.alpha(1)
                            .setDuration(itemAnimator.addDuration)
                            .setListener( new AddAnimationListener(itemAnimator,holder, view, animation))
                            .start();
                }
                pending.clear();
                itemAnimator.additionsList.remove(pending);
        }
    }
}
