/*
 * Binds a category tile made of a ShapeableImageView in an aspect-ratio frame plus a title, with
 * the ConstraintLayout root also serving as the tile view. inflate builds the tree and calls bind,
 * which resolves the three children by ID and then exposes the root twice, as getRoot() and as
 * updateCategoryTileView.
 */
package com.obdaro.android.mln.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obdaro.android.mln.R;
import com.google.android.material.imageview.ShapeableImageView;
import com.newscycle.android.mln.views.AspectFrameLayout;

public final class UpdateCategoryTileBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ShapeableImageView homeScreenGenericTileImage;

  @NonNull
  public final AspectFrameLayout imageFrame;

  @NonNull
  public final TextView title;

  /**
   * Always the same object as rootView and getRoot(); bind sets it from the root rather than
   * looking it up.
   */
  @NonNull
  public final ConstraintLayout updateCategoryTileView;

  private UpdateCategoryTileBinding(@NonNull ConstraintLayout rootView,
      @NonNull ShapeableImageView homeScreenGenericTileImage,
      @NonNull AspectFrameLayout imageFrame, @NonNull TextView title,
      @NonNull ConstraintLayout updateCategoryTileView) {
    this.rootView = rootView;
    this.homeScreenGenericTileImage = homeScreenGenericTileImage;
    this.imageFrame = imageFrame;
    this.title = title;
    this.updateCategoryTileView = updateCategoryTileView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static UpdateCategoryTileBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UpdateCategoryTileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Only layout params come from parent here; attaching is the addView below, which needs parent
    // non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.update_category_tile, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UpdateCategoryTileBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The three lookups run in this order, so if both the image and the title are missing, the
      // exception names home_screen_generic_tile_image.
      id = R.id.home_screen_generic_tile_image;
      ShapeableImageView homeScreenGenericTileImage = ViewBindings.findChildViewById(rootView, id);
      if (homeScreenGenericTileImage == null) {
        break missingId;
      }

      id = R.id.image_frame;
      AspectFrameLayout imageFrame = ViewBindings.findChildViewById(rootView, id);
      if (imageFrame == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // The root view itself is the tile view.
      ConstraintLayout updateCategoryTileView = (ConstraintLayout) rootView;

      // The root cast above already ran, so a root that is not a ConstraintLayout fails there with
      // a ClassCastException before this constructor is reached.
      return new UpdateCategoryTileBinding((ConstraintLayout) rootView, homeScreenGenericTileImage,
          imageFrame, title, updateCategoryTileView);
    }
    // The message names the first missing id, for example "com.obdaro.android.mln:id/image_frame".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
