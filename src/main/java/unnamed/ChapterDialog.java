/*
 * Builds the whole chapter sheet in its constructor. It inflates the binding, fills a RecyclerView
 * whose rows are padded text views with the theme's ripple, and wires the close, pick and dismiss
 * behaviour. The row clicks and the dismiss listener share two flags: picked, and
 * observerRegistered. Code that adds lifecycleObserver to the activity must also set
 * observerRegistered, or dismissal leaves the observer attached. The index handed to the consumer
 * is the row's adapter position, which is also its index into titles.
 */
package unnamed;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.ref.WeakReference;
import java.util.function.IntConsumer;

import net.telrario.officereader.R;
import net.telrario.officereader.databinding.ChapterListDialogBinding;
import net.telrario.officereader.databinding.ChapterListItemBinding;

/**
 * Bottom sheet listing chapter titles (layout chapter_list_dialog). Picking a row closes the sheet
 * and hands its ordinal to the consumer, once; the close button just closes it. The sheet keeps
 * only a weak reference to its activity. Its lifecycle observer (registered by ChapterListDialog)
 * dismisses it when the activity is destroyed; dismissal removes the observer and gives back the
 * orientation the activity had before the sheet locked it.
 */
public final class ChapterDialog extends FormatDialogHandle {
    public final WeakReference<AppCompatActivity> ownerReference;
    public final DefaultLifecycleObserver lifecycleObserver;
    /**
     * Dismissal removes the observer only while this is true, then clears it, so a second dismiss
     * does not remove it again.
     */
    public boolean observerRegistered;
    /**
     * Read when the sheet is built, so it holds the orientation requested before any lock applied
     * afterwards.
     */
    private final int originalOrientation;
    /**
     * Stops a second tap, made while the sheet is closing, from calling the consumer again.
     */
    private boolean picked;

    public ChapterDialog(AppCompatActivity activity, int titleResource, String[] titles, IntConsumer navigate) {
        super(activity, 0);
        ownerReference = new WeakReference<>(activity);
        originalOrientation = activity.getRequestedOrientation();
        lifecycleObserver = new DefaultLifecycleObserver() {
            @Override
            public void onDestroy(@NonNull LifecycleOwner owner) {
                // Dismissing here also runs the dismiss listener, which removes this observer and
                // restores the orientation.
                dismiss();
            }
        };
        ChapterListDialogBinding binding = ChapterListDialogBinding.inflate(LayoutInflater.from(getContext()));
        binding.chapterListTitle.setText(titleResource);
        binding.chapterListClose.setText(R.string.lbl_close);
        binding.chapterListClose.setOnClickListener(v -> dismiss());
        binding.chapterListRows.setLayoutManager(new LinearLayoutManager(getContext()));
        binding.chapterListRows.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                ChapterListItemBinding item = ChapterListItemBinding.inflate(LayoutInflater.from(parent.getContext()),
                        parent, false);
                // The 16 dp padding is converted to pixels; at a density of 2.0 it gives 32 px on
                // every side.
                int padding = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                        parent.getResources().getDisplayMetrics()));
                item.getRoot().setPadding(padding, padding, padding, padding);
                TypedValue ripple = new TypedValue();
                // If the theme does not resolve the attribute, the row gets no ripple background.
                if (parent.getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, ripple, true)) {
                    item.getRoot().setBackgroundResource(ripple.resourceId);
                }
                return new RecyclerView.ViewHolder(item.getRoot()) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                ((android.widget.TextView) holder.itemView).setText(titles[position]);
                holder.itemView.setOnClickListener(v -> {
                    // The position is read at click time rather than at bind, so a rebound holder
                    // reports its current row. NO_POSITION means the holder is no longer bound to
                    // a row, and the tap is ignored.
                    int index = holder.getBindingAdapterPosition();
                    if (picked || index == RecyclerView.NO_POSITION) {
                        return;
                    }
                    picked = true;
                    dismiss();
                    navigate.accept(index);
                });
            }

            @Override
            public int getItemCount() {
                return titles.length;
            }
        });
        setContentView(binding.getRoot());
        setOnDismissListener(d -> {
            // If the activity has already been collected, there is nothing to undo.
            AppCompatActivity owner = ownerReference.get();
            if (owner == null) {
                return;
            }
            if (observerRegistered) {
                owner.getLifecycle().removeObserver(lifecycleObserver);
                observerRegistered = false;
            }
            // The orientation is restored only while the activity is alive and still locked. Any
            // other orientation requested in the meantime is left as it is.
            if (!owner.isFinishing() && !owner.isDestroyed()
                    && owner.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LOCKED) {
                owner.setRequestedOrientation(originalOrientation);
            }
        });
    }
}
