/*
 * Checks that EllipsizingTextView tells its listeners each time its text goes from fitting to
 * being cut short and back. The view is held to one line with an ellipsis at the end and is
 * measured at a fixed width with unlimited height. NATIVE graphics mode makes Robolectric measure
 * text with real fonts, so the long sentence actually overflows.
 */
package net.telrario.common.views;

import static org.junit.Assert.assertEquals;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EllipsizingTextViewTest {

    @Test
    public void listenersHearWhenTheTextStopsFitting() {
        EllipsizingTextView view = new EllipsizingTextView(RuntimeEnvironment.getApplication());
        view.setLayoutParams(new ViewGroup.LayoutParams(120, ViewGroup.LayoutParams.WRAP_CONTENT));
        view.setMaxLines(1);
        view.setEllipsize(TextUtils.TruncateAt.END);
        List<Boolean> heard = new ArrayList<>();
        // heard::add records each boolean report in order.
        view.ellipsizeListeners.add(heard::add);

        view.setText("A sentence far too long to stand on one line of a narrow view");
        // At 120 px the long sentence needs more than one line, so true is reported.
        view.measure(View.MeasureSpec.makeMeasureSpec(120, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.setText("Short");
        // A width that differs from the first measure; "Short" fits, so false is reported.
        view.measure(View.MeasureSpec.makeMeasureSpec(121, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        // Exactly one report for each change, true and then false, with no repeats.
        assertEquals(List.of(true, false), heard);
    }
}
