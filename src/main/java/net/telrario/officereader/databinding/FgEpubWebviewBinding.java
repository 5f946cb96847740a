/*
 * Binds the fg_epub_webview layout, whose root is itself the NestedScrollWebView. The one public
 * field and getRoot therefore return the same object. The inflate overloads create the view and
 * pass it to bind, which finds no children: it only rejects null and casts the root.
 */
package net.telrario.officereader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import net.telrario.common.views.NestedScrollWebView;
import net.telrario.officereader.R;

@SuppressWarnings("ALL")
public final class FgEpubWebviewBinding implements ViewBinding {
  @NonNull
  private final NestedScrollWebView rootView;

  @NonNull
  public final NestedScrollWebView epubWebview;

  private FgEpubWebviewBinding(@NonNull NestedScrollWebView rootView,
      @NonNull NestedScrollWebView epubWebview) {
    this.rootView = rootView;
    this.epubWebview = epubWebview;
  }

  @Override
  @NonNull
  public NestedScrollWebView getRoot() {
    return rootView;
  }

  @NonNull
  public static FgEpubWebviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @SuppressWarnings("InlinedApi")
  @NonNull
  public static FgEpubWebviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes the inflater return the web view itself rather than parent, which
    // matters because bind casts that returned view directly.
    View root = inflater.inflate(R.layout.fg_epub_webview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FgEpubWebviewBinding bind(@NonNull View rootView) {
    // @NonNull is not enforced at runtime, so a null root is caught here, with the parameter name
    // as the message.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // No id lookup is needed because the root is the web view; a root of any other type fails this
    // cast with ClassCastException.
    NestedScrollWebView epubWebview = (NestedScrollWebView) rootView;

    return new FgEpubWebviewBinding((NestedScrollWebView) rootView, epubWebview);
  }
}
