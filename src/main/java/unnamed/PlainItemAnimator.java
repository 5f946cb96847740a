/*
 * Tracks and settles RecyclerView item animations for moves, changes, additions and removals,
 * keeping them in three stages of lists: pending entries, in-progress batches held as lists of
 * lists, and dispatched holders. The queuing methods a and animateMove first call
 * prepareAnimation, which sets the shared interpolator and calls d to settle anything already
 * tracked for that holder. They then pre-offset the view so it still appears where it was before
 * recording the entry. d settles one holder and e settles all, each resetting alpha and
 * translation and calling the base-class c before dropping the entry. f reports whether any list
 * still holds work.
 */
package unnamed;

public final class PlainItemAnimator extends androidx.recyclerview.widget.d {

    /**
     * Filled on first use by prepareAnimation and shared by every instance because the field is
     * static.
     */
    public static android.animation.TimeInterpolator defaultInterpolator;
    /**
     * Holders waiting to be added; d and e call c for each one before dropping it.
     */
    public final java.util.ArrayList pendingAdditions = new java.util.ArrayList();
    public final java.util.ArrayList pendingRemovals = new java.util.ArrayList();
    /**
     * MoveInfo entries appended by animateMove; a holder may appear more than once, and d removes
     * every match.
     */
    public final java.util.ArrayList pendingMoves = new java.util.ArrayList();
    /**
     * ChangeInfo entries appended by a; an entry stays until endChangeAnimation has cleared both
     * its oldHolder and newHolder slots.
     */
    public final java.util.ArrayList pendingChanges = new java.util.ArrayList();
    public final java.util.ArrayList additionsInProgress = new java.util.ArrayList();
    /**
     * Each element is itself an ArrayList batch, and d drops a batch once its last entry is
     * removed.
     */
    public final java.util.ArrayList movesInProgress = new java.util.ArrayList();
    public final java.util.ArrayList changesInProgress = new java.util.ArrayList();
    public final java.util.ArrayList removalsInProgress = new java.util.ArrayList();
    /**
     * d drops holders from the dispatched lists without calling c, while e only cancels their view
     * animators through cancelAll.
     */
    public final java.util.ArrayList dispatchedAdditions = new java.util.ArrayList();
    public final java.util.ArrayList dispatchedRemovals = new java.util.ArrayList();
    public final java.util.ArrayList dispatchedChanges = new java.util.ArrayList();

    public PlainItemAnimator() {
        this.a = null;
        this.b = new java.util.ArrayList();
        this.c = 120;
        this.d = 120;
        this.e = 250;
        this.f = 250;
    }

    /**
     * Walks from the end and cancels each holder view's ViewPropertyAnimator; the list itself is
     * left unchanged.
     */
    public static void cancelAll(java.util.ArrayList items) {
        for (int i = items.size() - 1; i >= 0; --i) {
            ((androidx.recyclerview.widget.g) items.get(i)).itemView.animate().cancel();
        }
    }

    /**
     * Queues a change between two holders. A holder the layout should ignore keeps its pre-layout
     * position as the target, so the change has no offset; the same holder on both sides becomes a
     * move instead.
     */
    @Override
    public final boolean a(androidx.recyclerview.widget.g oldHolder, androidx.recyclerview.widget.g newHolder, LayoutOptions preLayoutInfo, LayoutOptions postLayoutInfo) {
        final int fromLeft = preLayoutInfo.left;
        final int fromTop = preLayoutInfo.top;
        final int toLeft;
        final int toTop;
        if (newHolder.shouldIgnore()) {
            toLeft = preLayoutInfo.left;
            toTop = preLayoutInfo.top;
        } else {
            toLeft = postLayoutInfo.left;
            toTop = postLayoutInfo.top;
        }
        if (oldHolder == newHolder) {
            return this.animateMove(oldHolder, fromLeft, fromTop, toLeft, toTop);
        }
        // Saved before prepareAnimation because its call into d may reset the old view's
        // translation and alpha; they are restored right after so the old view stays where it is
        // on screen.
        final float prevTranslationX = oldHolder.itemView.getTranslationX();
        final float prevTranslationY = oldHolder.itemView.getTranslationY();
        final float prevAlpha = oldHolder.itemView.getAlpha();
        this.prepareAnimation(oldHolder);
        oldHolder.itemView.setTranslationX(prevTranslationX);
        oldHolder.itemView.setTranslationY(prevTranslationY);
        oldHolder.itemView.setAlpha(prevAlpha);
        this.prepareAnimation(newHolder);
        final int deltaX = toLeft - fromLeft;
        final int deltaY = toTop - fromTop;
        // Places the new view over the old one: fromLeft 100, toLeft 40 and old translationX 10
        // give deltaX -60 and translationX -(int)(-70) = 70, so it is drawn at 110 like the old
        // view; the int cast truncates the float difference toward zero.
        newHolder.itemView.setTranslationX(-(int) (deltaX - prevTranslationX));
        newHolder.itemView.setTranslationY(-(int) (deltaY - prevTranslationY));
        // The new view starts fully transparent while the old view keeps its alpha.
        newHolder.itemView.setAlpha(0.0f);
        final ChangeInfo changeInfo = new ChangeInfo();
        changeInfo.oldHolder = oldHolder;
        changeInfo.newHolder = newHolder;
        changeInfo.fromX = fromLeft;
        changeInfo.fromY = fromTop;
        changeInfo.toX = toLeft;
        changeInfo.toY = toTop;
        this.pendingChanges.add(changeInfo);
        return true;
    }

    /**
     * Settles every tracked animation of one holder: it cancels the view animator, resets
     * translation or alpha depending on the list, calls c for each entry removed, and finally lets
     * dispatchFinishedWhenDone react if nothing is left.
     */
    @Override
    public final void d(androidx.recyclerview.widget.g item) {
        final android.view.View view = item.itemView;
        view.animate().cancel();
        // Lists are walked backward so removing at index i never shifts entries still to be
        // visited; this loop does not stop at the first match, so each duplicate MoveInfo for the
        // holder gets its own c call.
        for (int i = this.pendingMoves.size() - 1; i >= 0; --i) {
            if (((MoveInfo) this.pendingMoves.get(i)).holder == item) {
                view.setTranslationY(0.0f);
                view.setTranslationX(0.0f);
                this.c(item);
                this.pendingMoves.remove(i);
            }
        }
        // Clears the holder from pending ChangeInfo entries; an entry is removed only once both of
        // its slots are empty.
        removeChangeFromList(this.pendingChanges, item);
        if (this.pendingAdditions.remove(item)) {
            view.setAlpha(1.0f);
            this.c(item);
        }
        if (this.pendingRemovals.remove(item)) {
            view.setAlpha(1.0f);
            this.c(item);
        }
        // Batches emptied by the removal are dropped so that f stops counting them.
        for (int listIndex = this.changesInProgress.size() - 1; listIndex >= 0; --listIndex) {
            final java.util.ArrayList pending = (java.util.ArrayList) this.changesInProgress.get(listIndex);
            removeChangeFromList(pending, item);
            if (pending.isEmpty()) {
                this.changesInProgress.remove(listIndex);
            }
        }
        for (int listIndex2 = this.movesInProgress.size() - 1; listIndex2 >= 0; --listIndex2) {
            final java.util.ArrayList pending2 = (java.util.ArrayList) this.movesInProgress.get(listIndex2);
            int itemIndex = pending2.size() - 1;
            // Only the first matching entry in each batch is removed, because both branches break
            // after it.
            while (itemIndex >= 0) {
                if (((MoveInfo) pending2.get(itemIndex)).holder == item) {
                    view.setTranslationY(0.0f);
                    view.setTranslationX(0.0f);
                    this.c(item);
                    pending2.remove(itemIndex);
                    if (pending2.isEmpty()) {
                        this.movesInProgress.remove(listIndex2);
                        break;
                    }
                    break;
                } else {
                    --itemIndex;
                }
            }
        }
        for (int listIndex3 = this.additionsInProgress.size() - 1; listIndex3 >= 0; --listIndex3) {
            final java.util.ArrayList pending3 = (java.util.ArrayList) this.additionsInProgress.get(listIndex3);
            if (pending3.remove(item)) {
                view.setAlpha(1.0f);
                this.c(item);
                if (pending3.isEmpty()) {
                    this.additionsInProgress.remove(listIndex3);
                }
            }
        }
        // Dispatched holders are dropped here without resetting the view or calling c.
        this.dispatchedRemovals.remove(item);
        this.removalsInProgress.remove(item);
        this.dispatchedChanges.remove(item);
        this.dispatchedAdditions.remove(item);
        dispatchFinishedWhenDone();
    }

    /**
     * Settles everything: pending entries first, then every in-progress batch if f still reports
     * work, and finally cancels the animators of dispatched holders.
     */
    @Override
    public final void e() {
        for (int i = this.pendingMoves.size() - 1; i >= 0; --i) {
            final MoveInfo moveInfo = (MoveInfo) this.pendingMoves.get(i);
            final android.view.View view = moveInfo.holder.itemView;
            view.setTranslationY(0.0f);
            view.setTranslationX(0.0f);
            this.c(moveInfo.holder);
            this.pendingMoves.remove(i);
        }
        // Pending additions get c but no alpha reset, unlike the pending removals below.
        for (int index = this.pendingAdditions.size() - 1; index >= 0; --index) {
            final androidx.recyclerview.widget.g item = (androidx.recyclerview.widget.g) this.pendingAdditions.get(index);
            this.c(item);
            this.pendingAdditions.remove(index);
        }
        for (int index = this.pendingRemovals.size() - 1; index >= 0; --index) {
            final androidx.recyclerview.widget.g item = (androidx.recyclerview.widget.g) this.pendingRemovals.get(index);
            item.itemView.setAlpha(1.0f);
            this.c(item);
            this.pendingRemovals.remove(index);
        }
        // Both slots of every entry are settled before the whole list is cleared, so no pending
        // ChangeInfo survives with a leftover holder.
        for (int j = this.pendingChanges.size() - 1; j >= 0; --j) {
            final ChangeInfo changeInfo = (ChangeInfo) this.pendingChanges.get(j);
            final androidx.recyclerview.widget.g oldHolder = changeInfo.oldHolder;
            if (oldHolder != null) {
                endChangeAnimation(changeInfo, oldHolder);
            }
            final androidx.recyclerview.widget.g newHolder = changeInfo.newHolder;
            if (newHolder != null) {
                endChangeAnimation(changeInfo, newHolder);
            }
        }
        this.pendingChanges.clear();
        // Returns early when the pending lists were the only work, skipping the batch walks and
        // the cancelAll calls.
        if (!this.f()) {
            return;
        }
        for (int k = this.movesInProgress.size() - 1; k >= 0; --k) {
            final java.util.ArrayList pending = (java.util.ArrayList) this.movesInProgress.get(k);
            // Each batch is drained from the end, and once empty it is taken out of the outer list
            // with remove(Object).
            for (int l = pending.size() - 1; l >= 0; --l) {
                final MoveInfo moveInfo = (MoveInfo) pending.get(l);
                final android.view.View view2 = moveInfo.holder.itemView;
                view2.setTranslationY(0.0f);
                view2.setTranslationX(0.0f);
                this.c(moveInfo.holder);
                pending.remove(l);
                if (pending.isEmpty()) {
                    this.movesInProgress.remove(pending);
                }
            }
        }
        for (int n = this.additionsInProgress.size() - 1; n >= 0; --n) {
            final java.util.ArrayList pending2 = (java.util.ArrayList) this.additionsInProgress.get(n);
            for (int i2 = pending2.size() - 1; i2 >= 0; --i2) {
                final androidx.recyclerview.widget.g item = (androidx.recyclerview.widget.g) pending2.get(i2);
                item.itemView.setAlpha(1.0f);
                this.c(item);
                pending2.remove(i2);
                if (pending2.isEmpty()) {
                    this.additionsInProgress.remove(pending2);
                }
            }
        }
        for (int i3 = this.changesInProgress.size() - 1; i3 >= 0; --i3) {
            final java.util.ArrayList pending3 = (java.util.ArrayList) this.changesInProgress.get(i3);
            for (int i4 = pending3.size() - 1; i4 >= 0; --i4) {
                final ChangeInfo changeInfo2 = (ChangeInfo) pending3.get(i4);
                final androidx.recyclerview.widget.g oldHolder = changeInfo2.oldHolder;
                if (oldHolder != null) {
                    endChangeAnimation(changeInfo2, oldHolder);
                }
                final androidx.recyclerview.widget.g newHolder = changeInfo2.newHolder;
                if (newHolder != null) {
                    endChangeAnimation(changeInfo2, newHolder);
                }
                if (pending3.isEmpty()) {
                    this.changesInProgress.remove(pending3);
                }
            }
        }
        // These holders are not reset here; only their view animators are cancelled, and the lists
        // keep their entries.
        cancelAll(this.dispatchedRemovals);
        cancelAll(this.dispatchedAdditions);
        cancelAll(this.removalsInProgress);
        cancelAll(this.dispatchedChanges);
        if (this.b.size() > 0) {
            throw SharedHelpers.castFailure(0, this.b);
        }
        this.b.clear();
    }

    /**
     * True while any of the eleven lists holds an entry; an empty batch left inside an in-progress
     * list still counts.
     */
    @Override
    public final boolean f() {
        return !this.pendingRemovals.isEmpty() || !this.pendingChanges.isEmpty() || !this.pendingMoves.isEmpty() || !this.pendingAdditions.isEmpty() || !this.dispatchedAdditions.isEmpty() || !this.dispatchedRemovals.isEmpty() || !this.removalsInProgress.isEmpty() || !this.dispatchedChanges.isEmpty() || !this.movesInProgress.isEmpty() || !this.additionsInProgress.isEmpty() || !this.changesInProgress.isEmpty();
    }

    /**
     * Queues a move measured from where the view is drawn now: fromLeft 100 with translationX 15
     * gives 115, so toLeft 40 yields deltaX -75 and translationX 75, which keeps the view at 115.
     * When both deltas are 0 it calls c and returns false without queuing anything.
     */
    public final boolean animateMove(androidx.recyclerview.widget.g item, int fromLeft, int fromTop, int toLeft, int toTop) {
        final android.view.View view = item.itemView;
        // The int cast drops any fractional part of the current translation.
        final int resolvedFromLeft = fromLeft + (int) item.itemView.getTranslationX();
        final int resolvedFromTop = fromTop + (int) item.itemView.getTranslationY();
        this.prepareAnimation(item);
        final int deltaX = toLeft - resolvedFromLeft;
        final int deltaY = toTop - resolvedFromTop;
        if (deltaX == 0 && deltaY == 0) {
            this.c(item);
            return false;
        }
        // An axis with no delta keeps whatever translation prepareAnimation left on it.
        if (deltaX != 0) {
            view.setTranslationX((float) (-deltaX));
        }
        if (deltaY != 0) {
            view.setTranslationY((float) (-deltaY));
        }
        final MoveInfo moveInfo = new MoveInfo();
        moveInfo.holder = item;
        moveInfo.fromX = resolvedFromLeft;
        moveInfo.fromY = resolvedFromTop;
        moveInfo.toX = toLeft;
        moveInfo.toY = toTop;
        this.pendingMoves.add(moveInfo);
        return true;
    }

    /**
     * Must run before a view is offset: the d call at the end may reset the view, so callers set
     * translation and alpha only afterwards.
     */
    public final void prepareAnimation(androidx.recyclerview.widget.g item) {
        if (PlainItemAnimator.defaultInterpolator == null) {
            // Takes the interpolator a fresh ValueAnimator reports by default; the first call on
            // any instance fills the static cache.
            PlainItemAnimator.defaultInterpolator = new android.animation.ValueAnimator().getInterpolator();
        }
        item.itemView.animate().setInterpolator(PlainItemAnimator.defaultInterpolator);
        this.d(item);
    }

    /**
     * Does nothing while f reports work; otherwise it throws when b holds entries and then clears
     * b.
     */
    public final void dispatchFinishedWhenDone() {
        if (!this.f()) {
            if (this.b.size() > 0) {
                throw SharedHelpers.castFailure(0, this.b);
            }
            this.b.clear();
        }
    }

    /**
     * Removes an entry only when endChangeAnimation matched the holder and left both slots null; a
     * ChangeInfo still holding its other holder stays in the list.
     */
    public final void removeChangeFromList(java.util.ArrayList pendingList, androidx.recyclerview.widget.g item) {
        for (int i = pendingList.size() - 1; i >= 0; --i) {
            final ChangeInfo changeInfo = (ChangeInfo) pendingList.get(i);
            if (endChangeAnimation(changeInfo, item) && changeInfo.oldHolder == null && changeInfo.newHolder == null) {
                pendingList.remove(changeInfo);
            }
        }
    }

    /**
     * Clears whichever slot holds the item, checking newHolder first, then restores full alpha and
     * zero translation and calls c; when neither slot matches it returns false and touches
     * nothing.
     */
    public final boolean endChangeAnimation(ChangeInfo changeInfo, androidx.recyclerview.widget.g item) {
        if (changeInfo.newHolder == item) {
            changeInfo.newHolder = null;
        } else {
            if (changeInfo.oldHolder != item) {
                return false;
            }
            changeInfo.oldHolder = null;
        }
        item.itemView.setAlpha(1.0f);
        item.itemView.setTranslationX(0.0f);
        item.itemView.setTranslationY(0.0f);
        this.c(item);
        return true;
    }
}
