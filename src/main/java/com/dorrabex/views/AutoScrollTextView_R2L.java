package com.dorrabex.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Single-line text that runs from the right edge out past the left edge, over and over. The
 * listener hears of each pass that completes.
 */
public class AutoScrollTextView_R2L extends TextView {
	private static final int STEP_PX = 3;
	private static final long STEP_MS = 30;

	private float mOffset;
	private float mTextWidth;
	private boolean mScrolling;
	private OnMarqueeCompleteListener mListener;

	public interface OnMarqueeCompleteListener {
		void onMarqueeComplete();
	}

	private final Runnable mStep = new Runnable() {
		@Override
		public void run() {
			mOffset += STEP_PX;
			if (mOffset > getWidth() + mTextWidth) {
				mOffset = 0;
				if (mListener != null) {
					mListener.onMarqueeComplete();
				}
			}
			invalidate();
			if (mScrolling) {
				postDelayed(this, STEP_MS);
			}
		}
	};

	public AutoScrollTextView_R2L(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Starts the text again from the right edge. */
	public void init() {
		mOffset = 0;
		refreshText();
	}

	public void startScroll() {
		if (!mScrolling) {
			mScrolling = true;
			postDelayed(mStep, STEP_MS);
		}
	}

	/** Measures the current text again and redraws it. */
	public void refreshText() {
		mTextWidth = getPaint().measureText(getText().toString());
		invalidate();
	}

	public void setOnMarqueeCompleteListener(OnMarqueeCompleteListener listener) {
		mListener = listener;
	}

	@Override
	protected void onDetachedFromWindow() {
		mScrolling = false;
		removeCallbacks(mStep);
		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Paint paint = getPaint();
		paint.setColor(getCurrentTextColor());
		String text = getText().toString();
		mTextWidth = paint.measureText(text);
		float y = (getHeight() - paint.ascent() - paint.descent()) / 2;
		canvas.drawText(text, getWidth() - mOffset, y, paint);
	}
}
