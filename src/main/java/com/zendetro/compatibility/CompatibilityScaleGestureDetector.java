/*
 * Wraps ScaleGestureDetector: callers feed it touch events, and their listener's onScale receives
 * this wrapper, from which it reads the current scale factor.
 */
package com.zendetro.compatibility;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * Reports pinch scaling to a CompatibilityScaleGestureListener through Android's ScaleGestureDetector.
 */
public class CompatibilityScaleGestureDetector {

	private final ScaleGestureDetector detector;

	public CompatibilityScaleGestureDetector(Context context, final CompatibilityScaleGestureListener listener) {
		detector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector d) {
				// The listener's boolean goes back to ScaleGestureDetector; false makes it keep
				// accumulating the span change until an event is handled.
				return listener.onScale(CompatibilityScaleGestureDetector.this);
			}
		});
	}

	public boolean onTouchEvent(MotionEvent event) {
		return detector.onTouchEvent(event);
	}

	public float getScaleFactor() {
		return detector.getScaleFactor();
	}
}
