package com.obdaro.android.mln.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.obdaro.android.mln.R;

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
  public static ArticleAdFrameBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.article_ad_frame, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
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
