/*
 * Maps each kind to one MarkdownReadingDialogFragment call. The font buttons step the size by one
 * down or up, and the page buttons pass false or true to setFixedPageDirection. Every kind other
 * than 0 to 3 closes the dialog.
 */
package unnamed;

import android.view.View;

import net.telrario.officereader.ui.fragments.MarkdownReadingDialogFragment;

// The reading settings' buttons: kind 0 smaller font, 1 vertical pages, 2 horizontal pages,
// 3 larger font, 4 close.
public final class MarkdownActionClickListener implements View.OnClickListener {
    public final MarkdownReadingDialogFragment fragment;
    public final byte kind;

    public MarkdownActionClickListener(MarkdownReadingDialogFragment fragment, byte kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
            case 0: fragment.stepFontSize(-1); break;
            case 1: fragment.setFixedPageDirection(false); break;
            case 2: fragment.setFixedPageDirection(true); break;
            case 3: fragment.stepFontSize(1); break;
            default:
                // Setting dismissed first makes repeated close clicks dismiss only once, and a
                // fragment that is no longer added is not dismissed.
                if (!fragment.dismissed && fragment.isAdded()) {
                    fragment.dismissed = true;
                    fragment.dismissAllowingStateLoss();
                }
        }
    }
}
