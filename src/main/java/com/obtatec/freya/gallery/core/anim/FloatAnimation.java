/*
 * Maps timer progress linearly from 0 to 1 into the public value field, over 1000 ms unless
 * duration is changed.
 */
package com.obtatec.freya.gallery.core.anim;

public final class FloatAnimation extends TimedAnimation {
  private final float startValue;
  private final float endValue;
  public float value;

  public FloatAnimation() {
    startValue = 0f;
    endValue = 1.0f;
    value = 0f;
    duration = 1000;
  }
  @Override
  protected final void applyProgress(float progress) {
    value = startValue + (endValue - startValue) * progress;  
  }
  
}
