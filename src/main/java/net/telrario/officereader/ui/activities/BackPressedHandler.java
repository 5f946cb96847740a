package net.telrario.officereader.ui.activities;

import androidx.activity.OnBackPressedCallback;

import com.ferfalk.simplesearchview.SimpleSearchView;

/** Back in the code (2) and EML (3) viewers: an open search box closes first, otherwise the viewer closes. */
public final class BackPressedHandler extends OnBackPressedCallback {
    public final BaseViewerActivity activity;
    public final byte kind;

    public BackPressedHandler(BaseViewerActivity activity, byte kind) {
        super(true);
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void handleOnBackPressed() {
        SimpleSearchView search = kind == 2
                ? ((ViewCodeActivity) activity).binding.appbar.searchview
                : ((ViewEmailEmlActivity) activity).binding.appbar.searchview;
        if (!search.handleBack()) {
            activity.finish();
        }
    }
}
