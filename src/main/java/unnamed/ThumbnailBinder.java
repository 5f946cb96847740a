package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.color.MaterialColors;

import net.telrario.officereader.databinding.ThumbnailsItemBinding;

/**
 * Shared set-up of the page thumbnail rows (thumbnails_item) used by the office and PDF
 * thumbnail grids: the card's shape once per row, then page number and selection per bind.
 */
public final class ThumbnailBinder {

    /** Portrait pages are drawn about A4-shaped; slides (landscape) at 16:9. */
    private static final float PORTRAIT_RATIO = 1.414f;
    private static final float LANDSCAPE_RATIO = 9f / 16f;

    private ThumbnailBinder() {
    }

    /**
     * Prepares a freshly inflated row: the image keeps a page-like height for its width
     * (landscape for slide decks), and the selected mark starts hidden.
     */
    public static void setupCard(ThumbnailsItemBinding binding, boolean landscape) {
        final float ratio = landscape ? LANDSCAPE_RATIO : PORTRAIT_RATIO;
        final View image = binding.itemImageview;
        image.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight,
                oldBottom) -> {
            int width = right - left;
            if (width <= 0) {
                return;
            }
            int height = Math.round(width * ratio);
            ViewGroup.LayoutParams params = v.getLayoutParams();
            if (params != null && params.height != height) {
                params.height = height;
                v.post(() -> v.setLayoutParams(params));
            }
        });
        binding.itemSelectedCheck.setVisibility(View.GONE);
        binding.itemCardview.setCheckable(false);
    }

    /**
     * Shows a page's one-based number and whether it is selected; a selected card gets a
     * stroke in the document type's colour (a color resource id).
     */
    public static void bindItem(ThumbnailsItemBinding binding, int pageIndex, boolean selected,
            int colorResId) {
        Context context = binding.getRoot().getContext();
        binding.itemPageNumber.setText(String.valueOf(pageIndex + 1));
        binding.itemSelectedCheck.setVisibility(selected ? View.VISIBLE : View.GONE);
        binding.itemCardview.setSelected(selected);
        float density = context.getResources().getDisplayMetrics().density;
        if (selected) {
            int color = context.getColor(colorResId);
            binding.itemCardview.setStrokeColor(color);
            binding.itemCardview.setStrokeWidth(Math.round(2 * density));
            binding.itemPageNumber.setTextColor(color);
        } else {
            binding.itemCardview.setStrokeWidth(0);
            binding.itemPageNumber.setTextColor(MaterialColors.getColor(
                    binding.itemPageNumber, android.R.attr.textColorSecondary));
        }
    }

    public static void setup(ThumbnailsItemBinding binding, boolean landscape) {
        setupCard(binding, landscape);
    }

    public static void bind(ThumbnailsItemBinding binding, int pageIndex, boolean selected,
            int colorResId) {
        bindItem(binding, pageIndex, selected, colorResId);
    }
}
