/*
 * Reads a TextView's text direction heuristic and horizontal-scrolling flag by method name through
 * ReflectionHelper, giving FIRSTSTRONG_LTR and false as the defaults.
 */
package unnamed;

/**
 * Applies TextView layout settings to a StaticLayout builder through reflective lookups.
 */
public class TextLayoutCompat {

	public void applyTextDirection(
		final android.text.StaticLayout.Builder builder,
		final android.widget.TextView textView)
	{
		final android.text.TextDirectionHeuristic heuristic = (android.text.TextDirectionHeuristic)
			ReflectionHelper.invokeOrDefault(
				textView,
				"getTextDirectionHeuristic",
				android.text.TextDirectionHeuristics.FIRSTSTRONG_LTR);
		builder.setTextDirection(heuristic);
	}

	public boolean isHorizontallyScrolling(final android.widget.TextView textView) {
		// The cast and unboxing require the returned value to be a non-null Boolean.
		return (Boolean) ReflectionHelper.invokeOrDefault(
			textView,
			"getHorizontallyScrolling",
			Boolean.FALSE);
	}
}
