// Theme attribute lookups (Material's MaterialAttributes): a missing attribute is an error, as the theme must define it.
package unnamed;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;

import com.google.android.material.resources.MaterialAttributes;

public final class ThemeAttributes {
    private ThemeAttributes() {
    }

    public static TypedValue resolve(View view, int attr) {
        return MaterialAttributes.resolveTypedValueOrThrow(view, attr);
    }

    // The attribute itself, once the view's theme is seen to define it.
    public static int resolveAttr(View view, int attr) {
        MaterialAttributes.resolveTypedValueOrThrow(view, attr);
        return attr;
    }

    // The colour attribute the theme names under attr (or attr itself when it holds a plain value).
    public static int requireAttr(Context context, int attr, String component) {
        TypedValue value = MaterialAttributes.resolveTypedValueOrThrow(context, attr, component);
        return value.type == TypedValue.TYPE_ATTRIBUTE ? value.data : attr;
    }
}
