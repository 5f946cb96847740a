package unnamed;

import android.view.View;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

import net.telrario.officereader.ui.activities.ViewTextActivity;
import net.telrario.officereader.ui.text.LargeTextReader;
import net.telrario.officereader.ui.views.ReadingScrollHandle;

// The text viewer's list: re-measures how much of it the keyboard covers whenever the window
// insets change, and moves the text to where the scroll handle is dragged.
public final class ReaderInsetsListener implements OnApplyWindowInsetsListener, ReadingScrollHandle.OnSeek {
    public final ViewTextActivity activity;

    public ReaderInsetsListener(ViewTextActivity activity) {
        this.activity = activity;
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        activity.updateKeyboardOverlap();
        return insets;
    }

    @Override
    public void seek(float relativePosition) {
        LargeTextReader reader = activity.textReader;
        if (reader != null) reader.scrollToFraction(relativePosition);
    }
}
