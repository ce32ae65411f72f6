/*
 * Plays a GIF file through android.graphics.Movie, scaled to fit the view with its aspect ratio
 * kept, and looping. setGifResource decodes the file and restarts the clock. onDraw picks the
 * frame from the elapsed time modulo the duration and schedules redraws about every 16 ms.
 */
package com.zendetro.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.io.File;

/**
 * 播放本地gif图片，按比例缩放居中显示并循环播放
 */
@SuppressWarnings("deprecation")
public class GifView extends View {
	private Movie movie;
	private long movieStart;

	public GifView(Context context) {
		super(context);
		init();
	}

	public GifView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		// Movie frames are drawn in software.
		setLayerType(LAYER_TYPE_SOFTWARE, null);
	}

	/**
	 * 设置要播放的gif文件；文件不能解码时什么也不显示
	 */
	public void setGifResource(File file) {
		movie = Movie.decodeFile(file.getAbsolutePath());
		// Zero marks the clock as unset, so the next onDraw takes the current time as the start.
		movieStart = 0;
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (movie == null) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		// The GIF's own size is the preferred size, which the parent's spec can limit through
		// resolveSize.
		setMeasuredDimension(resolveSize(movie.width(), widthMeasureSpec),
				resolveSize(movie.height(), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (movie == null || movie.width() <= 0 || movie.height() <= 0) {
			return;
		}
		long now = SystemClock.uptimeMillis();
		if (movieStart == 0) {
			movieStart = now;
		}
		int duration = movie.duration();
		// Example: with a 1000 ms animation, 2500 ms after the start shows the frame at 500 ms; a
		// zero duration always shows the first frame.
		movie.setTime(duration > 0 ? (int) ((now - movieStart) % duration) : 0);
		float scale = Math.min((float) getWidth() / movie.width(), (float) getHeight() / movie.height());
		canvas.save();
		canvas.translate((getWidth() - movie.width() * scale) / 2, (getHeight() - movie.height() * scale) / 2);
		canvas.scale(scale, scale);
		movie.draw(canvas, 0, 0);
		canvas.restore();
		if (duration > 0) {
			// A GIF with zero duration is drawn once and not redrawn.
			postInvalidateDelayed(16);
		}
	}
}
