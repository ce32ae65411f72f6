/*
 * Draws a vertical wheel of consecutive integers and turns it by touch. All motion lives in one
 * pixel offset, scrollPos. The GestureDetector callbacks move it directly on drag, or hand it to a
 * Scroller on fling and tap, and computeScroll copies the Scroller's position back each frame.
 * When a gesture ends with the Scroller idle, or when the Scroller finishes, snap either starts a
 * short scroll to the nearest row or, if already aligned, reports the value to the listener. In
 * cyclic mode scrollPos is unbounded and the index wraps modulo the count; otherwise it is clamped
 * to 0..(count-1)*itemHeight.
 */
package com.dalvetix.pickerview.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

/**
 * A vertical wheel of the whole numbers min..max. Dragging or flinging turns it; it always comes
 * to rest with one number in the middle band, which is the selected value.
 */
public class WheelView extends View {
	/**
	 * Rows that fit the measured height; onDraw paints one extra row above and below (9 in all),
	 * so partly scrolled rows appear at the edges.
	 */
	private static final int VISIBLE_ITEMS = 7;
	private static final int TEXT_COLOR_OUT = 0xFFA8A8A8;
	private static final int TEXT_COLOR_CENTER = 0xFF2A2A2A;
	private static final int DIVIDER_COLOR = 0xFFD5D5D5;
	/**
	 * Milliseconds for the scrolls started by snap and by a tap.
	 */
	private static final int SNAP_DURATION = 200;

	private int min = 0, max = 0;
	private boolean cyclic = false;
	private String label;
	/** Scroll offset in pixels: the middle band shows item round(scrollPos / itemHeight). */
	private int scrollPos = 0;
	private final int itemHeight;
	private final Paint paintOuter = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint paintCenter = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint paintDivider = new Paint();
	private final Scroller scroller;
	private final GestureDetector gestureDetector;
	private OnItemSelectedListener onItemSelectedListener;

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 18sp text, and rows are twice the text size: at scaledDensity 2 the text is 36px and
		// each row 72px.
		float textSize = 18 * getResources().getDisplayMetrics().scaledDensity;
		paintOuter.setTextSize(textSize);
		paintOuter.setColor(TEXT_COLOR_OUT);
		paintOuter.setTextAlign(Paint.Align.CENTER);
		paintCenter.setTextSize(textSize);
		paintCenter.setColor(TEXT_COLOR_CENTER);
		paintCenter.setTextAlign(Paint.Align.CENTER);
		paintDivider.setColor(DIVIDER_COLOR);
		itemHeight = (int) (textSize * 2);
		scroller = new Scroller(context);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Stopping a running fling on touch down lets a finger grab the wheel where it is;
				// forceFinished also makes isFinished true, so the following ACTION_UP snaps.
				scroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// distanceY is the last move's finger travel, positive upward, so dragging up
				// raises scrollPos and brings larger numbers to the middle.
				scrollPos = clamp(scrollPos + (int) distanceY);
				invalidate();
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// In cyclic mode the bounds are half the int range, leaving headroom on both sides
				// so the fling is effectively unbounded; otherwise the fling may travel only
				// between the first and last rows.
				int lo = cyclic ? Integer.MIN_VALUE / 2 : 0;
				int hi = cyclic ? Integer.MAX_VALUE / 2 : (getCount() - 1) * itemHeight;
				// Velocity is negated because a downward fling (positive velocityY) must decrease
				// scrollPos, the same sign rule onScroll uses.
				scroller.fling(0, scrollPos, 0, (int) -velocityY, 0, 0, lo, hi);
				invalidate();
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				// a tap on a row above or below the middle turns that row to the middle
				int rows = Math.round((e.getY() - getHeight() / 2f) / itemHeight);
				// Example: with height 504 and itemHeight 72, a tap at y=396 gives
				// round(144/72)=2, so the target is two rows past the nearest aligned row; clamp
				// keeps it in range when not cyclic.
				scroller.startScroll(0, scrollPos, 0, clamp(nearestRow() + rows * itemHeight) - scrollPos, SNAP_DURATION);
				invalidate();
				return true;
			}
		});
	}

	/**
	 * Sets the numbers shown. The selected value is kept if still in range, else clamped.
	 */
	public void setRange(int min, int max) {
		// The value is read before min and max change because getCurrentIndex depends on them; day
		// 31 with a new range 1..30 becomes 30 through setCurrentValue's clamp.
		int value = getCurrentValue();
		this.min = min;
		this.max = max;
		setCurrentValue(value);
	}

	public void setCurrentValue(int value) {
		scroller.forceFinished(true);
		// Stores an aligned offset: value 5 in range 1..12 with itemHeight 72 gives (5-1)*72 =
		// 288. Values outside min..max are clamped first.
		scrollPos = (Math.max(min, Math.min(max, value)) - min) * itemHeight;
		invalidate();
	}

	public int getCurrentValue() {
		return min + getCurrentIndex();
	}

	public void setCyclic(boolean cyclic) {
		// The index is taken under the old mode and scrollPos is re-aligned to it. Leaving cyclic
		// mode with an offset of -72 therefore keeps index count-1 instead of being clamped to 0.
		int index = getCurrentIndex();
		this.cyclic = cyclic;
		scrollPos = index * itemHeight;
		invalidate();
	}

	/** Text drawn after the selected number, e.g. "年". */
	public void setLabel(String label) {
		this.label = label;
		invalidate();
	}

	public void setOnItemSelectedListener(OnItemSelectedListener listener) {
		this.onItemSelectedListener = listener;
	}

	private int getCount() {
		return max - min + 1;
	}

	private int getCurrentIndex() {
		int count = getCount();
		// An empty or inverted range (max < min) yields index 0, so getCurrentValue returns min.
		if (count <= 0) {
			return 0;
		}
		// Rounding picks the row whose band holds the middle: with itemHeight 72, scrollPos 100
		// gives round(1.39)=1 and 110 gives round(1.53)=2.
		int index = Math.round((float) scrollPos / itemHeight);
		return cyclic ? floorMod(index, count) : Math.max(0, Math.min(count - 1, index));
	}

	private int nearestRow() {
		return Math.round((float) scrollPos / itemHeight) * itemHeight;
	}

	private int clamp(int pos) {
		return cyclic ? pos : Math.max(0, Math.min((getCount() - 1) * itemHeight, pos));
	}

	private static int floorMod(int a, int b) {
		// Java's % keeps the sign of a, so -1 % 12 is -1; adding b maps it to 11.
		int m = a % b;
		return m < 0 ? m + b : m;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		gestureDetector.onTouchEvent(event);
		int action = event.getAction();
		// A snap starts here only when no fling or tap scroll is running; those end in
		// computeScroll, which snaps itself.
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && scroller.isFinished()) {
			snap();
		}
		return true;
	}

	/**
	 * Turns the wheel to the nearest row; once it rests there, tells the listener.
	 */
	private void snap() {
		int target = clamp(nearestRow());
		// If a scroll is started here, it ends in computeScroll, which calls snap again and now
		// finds target equal to scrollPos, so the listener fires then.
		if (target != scrollPos) {
			scroller.startScroll(0, scrollPos, 0, target - scrollPos, SNAP_DURATION);
			invalidate();
		} else if (onItemSelectedListener != null) {
			onItemSelectedListener.onItemSelected(getCurrentValue());
		}
	}

	@Override
	public void computeScroll() {
		// computeScrollOffset returns true while animating and once more on the frame it finishes,
		// which is when isFinished turns true and snap runs.
		if (scroller.computeScrollOffset()) {
			scrollPos = clamp(scroller.getCurrY());
			invalidate();
			if (scroller.isFinished()) {
				snap();
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Asks for seven rows of height; resolveSize lets an exact spec, or a smaller at-most
		// spec, from the layout win.
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(itemHeight * VISIBLE_ITEMS, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int count = getCount();
		if (count <= 0) {
			return;
		}
		float centerY = getHeight() / 2f;
		float centerX = getWidth() / 2f;
		// Floor division, also for negative cyclic offsets: -10 with itemHeight 72 gives base -1
		// and frac 62, where plain / would give 0.
		int base = scrollPos >= 0 ? scrollPos / itemHeight : -((-scrollPos + itemHeight - 1) / itemHeight);
		int frac = scrollPos - base * itemHeight;
		int half = VISIBLE_ITEMS / 2 + 1;
		for (int k = -half; k <= half; k++) {
			int index = base + k;
			if (cyclic) {
				index = floorMod(index, count);
			} else if (index < 0 || index >= count) {
				continue;
			}
			// Row base+k sits k rows from the middle, shifted up by frac; with frac 0 row base is
			// exactly centred.
			float y = centerY + k * itemHeight - frac;
			// The row within half a row of the middle is drawn dark, so during a scroll the colour
			// switches as a row crosses a divider.
			Paint paint = Math.abs(y - centerY) < itemHeight / 2f ? paintCenter : paintOuter;
			// Subtracting the mean of descent and ascent centres the glyphs vertically on y
			// instead of putting their baseline there.
			canvas.drawText(String.valueOf(min + index), centerX, y - (paint.descent() + paint.ascent()) / 2, paint);
		}
		canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, paintDivider);
		canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, paintDivider);
		if (label != null) {
			float textWidth = paintCenter.measureText(String.valueOf(getCurrentValue()));
			// Text is centre-aligned, so the label's centre goes half the number's width plus half
			// its own width plus 4px right of the middle.
			float x = centerX + textWidth / 2 + paintCenter.measureText(label) / 2 + 4;
			canvas.drawText(label, x, centerY - (paintCenter.descent() + paintCenter.ascent()) / 2, paintCenter);
		}
	}

	public interface OnItemSelectedListener {
		void onItemSelected(int value);
	}
}
