/*
 * Runnable that starts a given animation on a view when run, unless the view has been collected,
 * the animation is null, or the view is GONE.
 */
package com.mivorio.dev137436.app223351;

import android.view.View;
import android.view.animation.Animation;

import java.lang.ref.WeakReference;

final class AnimationStarter implements Runnable {
  private final Animation animation;
  /**
   * Held weakly, so a queued runnable does not keep the view reachable.
   */
  private final WeakReference viewRef;

  public AnimationStarter(View view, Animation animation) {
    super();
    this.viewRef = new WeakReference(view);
    this.animation = animation;
  }

  @Override
  public final void run() {
    View view = ((View)this.viewRef.get());
    Animation animation = this.animation;
    if(view != null && animation != null) {
      // 8 is View.GONE; a gone view is skipped, while an INVISIBLE one is still animated.
      if(view.getVisibility() == 8) {
      }
      else {
        view.startAnimation(animation);
      }
    }
  }
}
