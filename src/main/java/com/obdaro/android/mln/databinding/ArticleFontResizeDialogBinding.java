/*
 * Gives typed access to the font resize dialog's views: a decrease icon, an increase icon, a
 * title, a done button and a SeekBar. Callers either inflate the layout through one of the inflate
 * methods, which end in bind, or call bind on a view they already have. bind looks up each view by
 * ID under the root and builds the binding only when all five are found; otherwise it throws,
 * naming the first missing ID. The fields are final and set once, so a binding keeps pointing at
 * the view tree it was built from.
 */
package com.obdaro.android.mln.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obdaro.android.mln.R;

public final class ArticleFontResizeDialogBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView ArticleFontResizeDecreaseIcon;

  @NonNull
  public final ImageView ArticleFontResizeIncreaseIcon;

  @NonNull
  public final TextView ArticleFontResizeTitle;

  @NonNull
  public final TextView articleFontResizeDoneButton;

  @NonNull
  public final SeekBar sizeSeeker;

  private ArticleFontResizeDialogBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView ArticleFontResizeDecreaseIcon,
      @NonNull ImageView ArticleFontResizeIncreaseIcon, @NonNull TextView ArticleFontResizeTitle,
      @NonNull TextView articleFontResizeDoneButton, @NonNull SeekBar sizeSeeker) {
    this.rootView = rootView;
    this.ArticleFontResizeDecreaseIcon = ArticleFontResizeDecreaseIcon;
    this.ArticleFontResizeIncreaseIcon = ArticleFontResizeIncreaseIcon;
    this.ArticleFontResizeTitle = ArticleFontResizeTitle;
    this.articleFontResizeDoneButton = articleFontResizeDoneButton;
    this.sizeSeeker = sizeSeeker;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ArticleFontResizeDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attach, so the root gets no layout params from a container
    // and stays detached until the caller adds getRoot() somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ArticleFontResizeDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches here; parent, when given, only supplies layout params. Attaching
    // is done separately below, which needs a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.article_font_resize_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ArticleFontResizeDialogBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks out of this labelled block with id still holding the ID just
    // tried, so the error path reports the first missing view in check order: with both the done
    // button and sizeSeeker absent, only the done button's ID is named.
    missingId: {
      id = R.id._article_font_resize_decrease_icon;
      ImageView ArticleFontResizeDecreaseIcon = ViewBindings.findChildViewById(rootView, id);
      if (ArticleFontResizeDecreaseIcon == null) {
        break missingId;
      }

      id = R.id._article_font_resize_increase_icon;
      ImageView ArticleFontResizeIncreaseIcon = ViewBindings.findChildViewById(rootView, id);
      if (ArticleFontResizeIncreaseIcon == null) {
        break missingId;
      }

      id = R.id._article_font_resize_title;
      TextView ArticleFontResizeTitle = ViewBindings.findChildViewById(rootView, id);
      if (ArticleFontResizeTitle == null) {
        break missingId;
      }

      id = R.id.article_font_resize_done_button;
      TextView articleFontResizeDoneButton = ViewBindings.findChildViewById(rootView, id);
      if (articleFontResizeDoneButton == null) {
        break missingId;
      }

      id = R.id.sizeSeeker;
      SeekBar sizeSeeker = ViewBindings.findChildViewById(rootView, id);
      if (sizeSeeker == null) {
        break missingId;
      }

      // The cast assumes the layout root is a ConstraintLayout; it runs only after all five
      // children were found.
      return new ArticleFontResizeDialogBinding((ConstraintLayout) rootView,
          ArticleFontResizeDecreaseIcon, ArticleFontResizeIncreaseIcon, ArticleFontResizeTitle,
          articleFontResizeDoneButton, sizeSeeker);
    }
    // getResourceName gives the form package:type/entry, for example
    // "com.obdaro.android.mln:id/sizeSeeker".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
