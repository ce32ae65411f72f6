/*
 * Single callback that takes the scale gesture detector and returns a boolean.
 */
package com.zendetro.compatibility;

public interface CompatibilityScaleGestureListener {

    boolean onScale(CompatibilityScaleGestureDetector detector);
}
