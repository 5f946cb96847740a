/*
 * Makes LAYOUT_INFLATER_SERVICE requests return one LayoutInflater, cloned from the application
 * context's inflater on the first request and reused afterwards; every other service name goes to
 * ContextThemeWrapper.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;

/**
 * 为当前主题缓存克隆的 LayoutInflater 的上下文包装器。
 */
public final class LayoutInflaterThemeWrapper extends ContextThemeWrapper {
    public LayoutInflater layoutInflater;

    public LayoutInflaterThemeWrapper(Context base, Resources.Theme theme) {
        super(base, theme);
    }

    @Override
    public final Object getSystemService(String name) {
        if (LAYOUT_INFLATER_SERVICE.equals(name)) {
            if (layoutInflater == null) {
                // 将应用程序上下文的膨胀器克隆到此包装上下文中。
                LayoutInflater innerInflater = LayoutInflater.from(getApplicationContext());
                // Cloning into this wrapper makes views inflated through it resolve attributes
                // against the theme given to the constructor.
                layoutInflater = innerInflater.cloneInContext(this);
            }
            return layoutInflater;
        }
        return super.getSystemService(name); // 回落到默认行为
    }
}
