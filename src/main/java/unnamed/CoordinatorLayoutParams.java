/*
 * Layout parameters for a child of CoordinatorLayout: anchoring, gravity, keyline, inset edges,
 * per-child interaction flags and an optional Behavior. When built from XML, the behavior
 * attribute is turned into a class name, loaded by reflection and attached to these params.
 * setBehavior later swaps the behavior, detaching the old one before attaching the new. The
 * constructor cache is kept per thread, so inflation on different threads never shares a map.
 */
package unnamed;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

public final class CoordinatorLayoutParams extends ViewGroup.MarginLayoutParams {
    public View anchorView;
    public int anchorId = -1;
    public int anchorGravity = 0;
    public int keyline = -1;
    public int insetEdge = 0;
    public int dodgeInsetEdges = 0;
    public boolean didBlockInteraction;
    public boolean didAcceptNestedScroll;
    public View dodgeView;
    public boolean hasDodgeView;
    public final Rect tempRect = new Rect();
    public Behavior behavior;
    public boolean behaviorResolved = false;
    public int gravity = 0;
    public int offsetY;
    public int offsetX;
    // The layout's package (for short behavior names), behavior constructor arguments and per-thread constructor cache.
    public static final String WIDGET_PACKAGE_NAME = CoordinatorLayout.class.getPackage().getName();
    public static final Class<?>[] CONSTRUCTOR_PARAMS = {Context.class, AttributeSet.class};
    public static final ThreadLocal<Map> CONSTRUCTORS = new ThreadLocal<>();

    public CoordinatorLayoutParams(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Each attribute is read by its index in StyleableIds.extraAttrs, so the indices must
        // match that array's order.
        TypedArray a = context.obtainStyledAttributes(attrs, StyleableIds.extraAttrs);
        this.gravity = a.getInteger(0, 0);
        this.anchorId = a.getResourceId(1, -1);
        this.anchorGravity = a.getInteger(2, 0);
        this.keyline = a.getInteger(6, -1);
        this.insetEdge = a.getInt(5, 0);
        this.dodgeInsetEdges = a.getInt(4, 0);
        boolean hasValue = a.hasValue(3);
        // behaviorResolved records only whether the attribute is present, so an empty value still
        // counts as resolved with a null behavior.
        this.behaviorResolved = hasValue;
        if (hasValue) {
            String string = a.getString(3);
            String widgetPackage = WIDGET_PACKAGE_NAME;
            Behavior behavior = null;
            if (!TextUtils.isEmpty(string)) {
                // A name starting with "." is relative to the app package, so ".MyBehavior"
                // becomes the app package name followed by ".MyBehavior".
                if (string.startsWith(".")) {
                    string = context.getPackageName() + string;
                } else if (string.indexOf(46) < 0) {
                    String packageName = WIDGET_PACKAGE_NAME;
                    if (!TextUtils.isEmpty(packageName)) {
                        string = packageName + '.' + string;
                    }
                }
                try {
                    ThreadLocal threadLocal = CONSTRUCTORS;
                    Map map = (Map) threadLocal.get();
                    if (map == null) {
                        map = new HashMap();
                        threadLocal.set(map);
                    }
                    // Constructors are cached by their fully qualified name, so repeated inflation
                    // of the same behavior on one thread skips Class.forName and getConstructor.
                    Constructor constructor = (Constructor) map.get(string);
                    if (constructor == null) {
                        // The class is loaded without being initialized and must have a public
                        // (Context, AttributeSet) constructor.
                        constructor = Class.forName(string, false, context.getClassLoader()).getConstructor(CONSTRUCTOR_PARAMS);
                        constructor.setAccessible(true);
                        map.put(string, constructor);
                    }
                    behavior = (Behavior) constructor.newInstance(new Object[]{context, attrs});
                } catch (Exception e) {
                    // Any reflection failure, such as a missing class, a missing constructor or a
                    // wrong type, is reported with the resolved class name.
                    Failures.fail("Could not inflate Behavior subclass ".concat(string), e);
                    throw null;
                }
            }
            this.behavior = behavior;
        }
        // The TypedArray is recycled only after every attribute, including the behavior string,
        // has been read.
        a.recycle();
        Behavior behavior2 = this.behavior;
        if (behavior2 != null) {
            behavior2.onAttachedToLayoutParams(this);
        }
    }

    /**
     * Height is always WRAP_CONTENT.
     */
    public CoordinatorLayoutParams(int width) {
        super(width, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public CoordinatorLayoutParams(ViewGroup.LayoutParams p) {
        super(p);
    }

    public CoordinatorLayoutParams(ViewGroup.MarginLayoutParams p) {
        super(p);
    }

    public CoordinatorLayoutParams(CoordinatorLayoutParams p) {
        super(p);
    }

    /**
     * Type 0 reports the interaction block flag and type 1 the nested-scroll flag; any other type
     * gives false.
     */
    public final boolean didBlock(int type) {
        return type == 0 ? this.didBlockInteraction : type == 1 && this.didAcceptNestedScroll;
    }

    /**
     * Passing the current behavior again does nothing. Otherwise the old behavior is detached
     * before the new one is attached, and behaviorResolved becomes true even when the new behavior
     * is null.
     */
    public final void setBehavior(Behavior behavior) {
        Behavior behavior2 = this.behavior;
        if (behavior2 != behavior) {
            if (behavior2 != null) {
                behavior2.onDetachedFromLayoutParams();
            }
            this.behavior = behavior;
            this.behaviorResolved = true;
            if (behavior != null) {
                behavior.onAttachedToLayoutParams(this);
            }
        }
    }
}
