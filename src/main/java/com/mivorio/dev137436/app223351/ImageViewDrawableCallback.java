/*
 * Delivers a loaded drawable to an ImageView only if the view is still alive and still tagged with
 * this callback's request number.
 */
package com.mivorio.dev137436.app223351;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.lang.ref.SoftReference;

public final class ImageViewDrawableCallback implements DrawableCallback {
  private final SoftReference imageViewRef;
  private final int requestTag;

  public ImageViewDrawableCallback(ImageView imageView, int requestTag) {
    super();
    this.imageViewRef = new SoftReference(imageView);
    this.requestTag = requestTag;
  }

  @Override
  public final void onDrawableLoaded(Drawable drawable) {
    ImageView imageView = ((ImageView)this.imageViewRef.get());
    if(imageView == null) {
      return;
    }

    // Only apply the drawable if the view still waits for this request.
    Object tag = imageView.getTag();
    // Example: a view tagged 7 and then retagged 8 for a newer load makes this callback, holding
    // 7, drop its drawable. On a match the tag is cleared, so a repeat delivery for the same
    // request is ignored.
    if(tag != null && tag instanceof Integer && ((Integer)tag).intValue() == this.requestTag) {
      imageView.setTag(null);
      imageView.setImageDrawable(drawable);
    }
  }
}
