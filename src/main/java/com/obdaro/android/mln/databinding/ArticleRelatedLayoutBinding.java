/*
 * Wraps an inflated related-article row, holding its root LinearLayout and its title TextView;
 * bind finds the title by id under the root and throws when it is absent.
 */
package com.obdaro.android.mln.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obdaro.android.mln.R;

/**
 * Binds article_related_layout, one related-article row of an article page.
 */
public final class ArticleRelatedLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView relatedTitle;

  private ArticleRelatedLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull TextView relatedTitle) {
    this.rootView = rootView;
    this.relatedTitle = relatedTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ArticleRelatedLayoutBinding bind(@NonNull View rootView) {
    int id;
    // Breaking out skips the return while id still names the view not found, so the exception
    // below can report it.
    missingId: {
      id = R.id.related_title;
      TextView relatedTitle = ViewBindings.findChildViewById(rootView, id);
      if (relatedTitle == null) {
        break missingId;
      }

      // The root must be a LinearLayout; any other view type makes this cast throw.
      return new ArticleRelatedLayoutBinding((LinearLayout) rootView, relatedTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
