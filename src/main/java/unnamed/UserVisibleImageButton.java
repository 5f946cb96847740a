package unnamed;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * Image button that remembers the visibility last set by the user.
 */
public abstract class UserVisibleImageButton extends ImageButton {

    /**
     * Starts at 0, which is View.VISIBLE, until a user-marked change arrives.
     */
    public int userVisibility;

    public UserVisibleImageButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public final void applyVisibility(int visibility, boolean user) {
        // The visibility is always applied; only user-marked calls update the remembered value.
        super.setVisibility(visibility);

        // Only remember the visibility when it comes from the user.
        if (user) {
            userVisibility = visibility;
        }
    }

    public final int getUserSetVisibility() {
        return userVisibility;
    }

    @Override
    public void setVisibility(int visibility) {
        // Every plain setVisibility call counts as the user's; other callers go through
        // applyVisibility with false to avoid overwriting it.
        applyVisibility(visibility, true);
    }
}
