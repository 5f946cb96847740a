/*
 * Holds direct references to the views of the office_pages_word_count layout: a LinearLayout root
 * containing a heading and rows for word and character statistics. The inflate overloads create
 * that tree and pass its root to bind. bind finds each child by ID and builds the binding only
 * when none is missing; otherwise it reports the first missing ID and throws. All fields are
 * final and set once in the constructor.
 */
package net.telrario.officereader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.kennyc.bottomsheet.widget.CompatLineHeightTextView;

import net.telrario.officereader.R;

import unnamed.FlagLogger;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class OfficePagesWordCountBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final LinearLayout officePagesCharactersStat;

  @NonNull
  public final CompatLineHeightTextView officePagesCharactersWithSpaces;

  /**
   * Refers to the same view as rootView, since bind takes it from the root by a cast rather than
   * by an ID lookup.
   */
  @NonNull
  public final LinearLayout officePagesWordCount;

  @NonNull
  public final CompatLineHeightTextView officePagesWordCountHeading;

  @NonNull
  public final CompatLineHeightTextView officePagesWords;

  @NonNull
  public final LinearLayout officePagesWordsStat;

  /**
   * Plain assignment with no validation. bind is the path that guarantees each argument came from
   * the inflated tree.
   */
  public OfficePagesWordCountBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout officePagesCharactersStat,
      @NonNull CompatLineHeightTextView officePagesCharactersWithSpaces,
      @NonNull LinearLayout officePagesWordCount,
      @NonNull CompatLineHeightTextView officePagesWordCountHeading,
      @NonNull CompatLineHeightTextView officePagesWords,
      @NonNull LinearLayout officePagesWordsStat) {
    this.rootView = rootView;
    this.officePagesCharactersStat = officePagesCharactersStat;
    this.officePagesCharactersWithSpaces = officePagesCharactersWithSpaces;
    this.officePagesWordCount = officePagesWordCount;
    this.officePagesWordCountHeading = officePagesWordCountHeading;
    this.officePagesWords = officePagesWords;
    this.officePagesWordsStat = officePagesWordsStat;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static OfficePagesWordCountBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The inflater never attaches, so addView is the only place the root joins parent. parent must
   * be non-null when attachToParent is true.
   */
  @NonNull
  public static OfficePagesWordCountBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.office_pages_word_count, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Searches children in the order characters stat, characters-with-spaces, heading, words, words
   * stat. Suppose the heading is absent: the first two lookups succeed, id is set to
   * office_pages_word_count_heading, find returns null, and the report names the heading. The
   * remaining IDs are never checked.
   */
  @NonNull
  public static OfficePagesWordCountBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view; id then holds that view's ID.
    int id;
    missingId: {
      id = R.id.office_pages_characters_stat;
      LinearLayout officePagesCharactersStat = ViewBindings.findChildViewById(rootView, id);
      if (officePagesCharactersStat == null) {
        break missingId;
      }

      id = R.id.office_pages_characters_with_spaces;
      CompatLineHeightTextView officePagesCharactersWithSpaces = ViewBindings.findChildViewById(rootView, id);
      if (officePagesCharactersWithSpaces == null) {
        break missingId;
      }

      // The root itself fills this slot, so no ID can be missing for it. A non-LinearLayout root
      // throws ClassCastException here.
      LinearLayout officePagesWordCount = (LinearLayout) rootView;

      id = R.id.office_pages_word_count_heading;
      CompatLineHeightTextView officePagesWordCountHeading = ViewBindings.findChildViewById(rootView, id);
      if (officePagesWordCountHeading == null) {
        break missingId;
      }

      id = R.id.office_pages_words;
      CompatLineHeightTextView officePagesWords = ViewBindings.findChildViewById(rootView, id);
      if (officePagesWords == null) {
        break missingId;
      }

      id = R.id.office_pages_words_stat;
      LinearLayout officePagesWordsStat = ViewBindings.findChildViewById(rootView, id);
      if (officePagesWordsStat == null) {
        break missingId;
      }

      return new OfficePagesWordCountBinding((LinearLayout) rootView, officePagesCharactersStat,
          officePagesCharactersWithSpaces, officePagesWordCount, officePagesWordCountHeading,
          officePagesWords, officePagesWordsStat);
    }
    // Runs only after a break, with id left at the failed lookup's value, then throws.
    String missingId = rootView.getResources().getResourceName(id);
    FlagLogger.report("Missing required view with ID: ".concat(missingId));
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
