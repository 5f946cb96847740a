/*
 * Binds the theme preview card layout, whose root is itself a MaterialCardView, to typed fields.
 * inflate creates the tree and defers to bind. bind casts the root, then looks up the accent card,
 * its label, the sample card and two sample texts, stopping at the first that is absent and
 * reporting its resource name.
 */
package net.telrario.officereader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.card.MaterialCardView;

import net.telrario.officereader.R;

import unnamed.FlagLogger;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ThemePickerPreviewBinding implements ViewBinding {
  @NonNull
  public final MaterialCardView rootView;

  /**
   * Holds the same object as rootView: bind fills both from one cast of the root view, so changes
   * through either field affect one card.
   */
  @NonNull
  public final MaterialCardView themePickerPreview;

  @NonNull
  public final MaterialCardView themePreviewAccent;

  @NonNull
  public final TextView themePreviewAccentLabel;

  @NonNull
  public final MaterialCardView themePreviewSampleCard;

  @NonNull
  public final TextView themePreviewSampleDescription;

  @NonNull
  public final TextView themePreviewSampleText;

  public ThemePickerPreviewBinding(@NonNull MaterialCardView rootView,
      @NonNull MaterialCardView themePickerPreview, @NonNull MaterialCardView themePreviewAccent,
      @NonNull TextView themePreviewAccentLabel, @NonNull MaterialCardView themePreviewSampleCard,
      @NonNull TextView themePreviewSampleDescription, @NonNull TextView themePreviewSampleText) {
    this.rootView = rootView;
    this.themePickerPreview = themePickerPreview;
    this.themePreviewAccent = themePreviewAccent;
    this.themePreviewAccentLabel = themePreviewAccentLabel;
    this.themePreviewSampleCard = themePreviewSampleCard;
    this.themePreviewSampleDescription = themePreviewSampleDescription;
    this.themePreviewSampleText = themePreviewSampleText;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ThemePickerPreviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ThemePickerPreviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params. Attaching is done by addView below, so bind always
    // gets the card rather than the parent, and attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.theme_picker_preview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Casts the root before any lookup, so a root that is not a MaterialCardView fails with
   * ClassCastException instead of the missing-id report. If theme_preview_sample_card is absent,
   * the accent card and its label have already been found, id still holds the sample card's id,
   * and only that name is reported.
   */
  @NonNull
  public static ThemePickerPreviewBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      MaterialCardView themePickerPreview = (MaterialCardView) rootView;

      id = R.id.theme_preview_accent;
      MaterialCardView themePreviewAccent = ViewBindings.findChildViewById(rootView, id);
      if (themePreviewAccent == null) {
        break missingId;
      }

      id = R.id.theme_preview_accent_label;
      TextView themePreviewAccentLabel = ViewBindings.findChildViewById(rootView, id);
      if (themePreviewAccentLabel == null) {
        break missingId;
      }

      id = R.id.theme_preview_sample_card;
      MaterialCardView themePreviewSampleCard = ViewBindings.findChildViewById(rootView, id);
      if (themePreviewSampleCard == null) {
        break missingId;
      }

      id = R.id.theme_preview_sample_description;
      TextView themePreviewSampleDescription = ViewBindings.findChildViewById(rootView, id);
      if (themePreviewSampleDescription == null) {
        break missingId;
      }

      id = R.id.theme_preview_sample_text;
      TextView themePreviewSampleText = ViewBindings.findChildViewById(rootView, id);
      if (themePreviewSampleText == null) {
        break missingId;
      }

      return new ThemePickerPreviewBinding((MaterialCardView) rootView, themePickerPreview,
          themePreviewAccent, themePreviewAccentLabel, themePreviewSampleCard,
          themePreviewSampleDescription, themePreviewSampleText);
    }
    // Runs only after a break, with id naming the first child not found; the method then throws
    // NullPointerException.
    String missingId = rootView.getResources().getResourceName(id);
    FlagLogger.reportError("Missing required view with ID: ".concat(missingId));
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
