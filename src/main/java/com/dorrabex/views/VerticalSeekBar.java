/*
 * Stands a stock SeekBar upright. Measuring and sizing swap width and height, drawing rotates the
 * canvas a quarter turn, and touches map the bar's height to progress with the top at the maximum.
 * The wrapped listener passes drag steps on as user changes, while start and stop come straight
 * from the touch handler.
 */
package com.dorrabex.views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * A SeekBar turned upright (the EQ bands in landscape, layout custom_vertical_seekbar): it measures
 * and draws rotated, the top is the maximum, and a drag reports its steps as the user's.
 */
public class VerticalSeekBar extends SeekBar {
	private OnSeekBarChangeListener mListener;
	private boolean mTouching = false;

	public VerticalSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setOnSeekBarChangeListener(OnSeekBarChangeListener l) {
		mListener = l;
		super.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (mListener != null) {
					// setProgress from the touch handler reports fromUser as false, so mTouching
					// marks each drag step as the user's.
					mListener.onProgressChanged(seekBar, progress, fromUser || mTouching);
				}
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(h, w, oldh, oldw);
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		canvas.rotate(-90);
		canvas.translate(-getHeight(), 0);
		super.onDraw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		switch (event.getActionMasked()) {
		// No break here: a press also sets progress at once, through the move case.
		case MotionEvent.ACTION_DOWN:
			mTouching = true;
			if (mListener != null) {
				mListener.onStartTrackingTouch(this);
			}
		case MotionEvent.ACTION_MOVE:
			int length = getHeight() - getPaddingTop() - getPaddingBottom();
			float y = Math.max(0, Math.min(length, event.getY() - getPaddingTop()));
			// Example: length 180, top padding 10 and a touch at y 55 give y 45, and with max 12
			// that is round(12 * 135 / 180) = 9; Math.max(1, ...) guards a zero-height bar.
			setProgress(Math.round(getMax() * (length - y) / Math.max(1, length)));
			onSizeChanged(getWidth(), getHeight(), 0, 0);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mTouching = false;
			if (mListener != null) {
				mListener.onStopTrackingTouch(this);
			}
			break;
		}
		return true;
	}
}
