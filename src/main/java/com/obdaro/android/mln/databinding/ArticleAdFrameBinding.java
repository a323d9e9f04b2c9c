package com.obdaro.android.mln.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;


/**
 * Binds article_ad_frame, the column that takes an article page's sponsored related items.
 */
public final class ArticleAdFrameBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  private ArticleAdFrameBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ArticleAdFrameBinding bind(@NonNull View rootView) {
    // The layout has no child views, so only the root is bound.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }
    return new ArticleAdFrameBinding((LinearLayout) rootView);
  }
}
