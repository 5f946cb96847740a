/*
 * Sequential transition set: views fade out, then bounds changes animate, then views fade in, each
 * part starting when the previous one ends.
 */
package unnamed;

import androidx.transition.ChangeBounds;
import androidx.transition.Fade;
import androidx.transition.TransitionSet;

public final class DefaultDecorationSet extends TransitionSet {
    public DefaultDecorationSet() {
        super();
        setOrdering(1);
        addTransition(new Fade(2));
        addTransition(new ChangeBounds());
        addTransition(new Fade(1));
    }
}
