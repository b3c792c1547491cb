package com.dorrabex.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Round seek bar (the treble and bass knobs): a 270 degree arc that runs clockwise from the lower
 * left (progress 0) to the lower right (the maximum). A touch turns it to the step nearest the
 * finger's angle and reports each new step to the listener; setProgress only moves it.
 */
public class CircleSeekBar extends View {
	private static final float START_ANGLE = 135f;
	private static final float SWEEP_ANGLE = 270f;

	private int maxProgress = 100;
	private int progress = 0;
	private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint knobPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	private OnTrebleBassValueChangeListener mListener;

	public interface OnTrebleBassValueChangeListener {
		void onTrebleBassValueChange(int curValue);
	}

	public CircleSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		trackPaint.setStyle(Paint.Style.STROKE);
		trackPaint.setColor(Color.DKGRAY);
		progressPaint.setStyle(Paint.Style.STROKE);
		progressPaint.setColor(Color.rgb(255, 152, 0));
		knobPaint.setColor(Color.WHITE);
	}

	public void setonTrebleBassListener(OnTrebleBassValueChangeListener l) {
		mListener = l;
	}

	public void setMaxProgress(int max) {
		maxProgress = max;
		setProgress(progress);
		invalidate();
	}

	public void setProgress(int p) {
		setProgressInternal(p, false, false);
	}

	/** Moves the knob; a change the user made (fromUser) goes to the listener. Same form as ProgressBar's. */
	void setProgressInternal(int p, boolean fromUser, boolean animate) {
		p = Math.max(0, Math.min(maxProgress, p));
		if (p != progress) {
			progress = p;
			invalidate();
			if (fromUser && mListener != null) {
				mListener.onTrebleBassValueChange(progress);
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float stroke = Math.min(getWidth(), getHeight()) / 10f;
		float r = Math.min(getWidth(), getHeight()) / 2f - stroke;
		float cx = getWidth() / 2f, cy = getHeight() / 2f;
		trackPaint.setStrokeWidth(stroke);
		progressPaint.setStrokeWidth(stroke);
		oval.set(cx - r, cy - r, cx + r, cy + r);
		float sweep = maxProgress > 0 ? SWEEP_ANGLE * progress / maxProgress : 0;
		canvas.drawArc(oval, START_ANGLE, SWEEP_ANGLE, false, trackPaint);
		canvas.drawArc(oval, START_ANGLE, sweep, false, progressPaint);
		double a = Math.toRadians(START_ANGLE + sweep);
		canvas.drawCircle(cx + (float) (r * Math.cos(a)), cy + (float) (r * Math.sin(a)), stroke, knobPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
			getParent().requestDisallowInterceptTouchEvent(true);
			float a = (float) Math.toDegrees(Math.atan2(event.getY() - getHeight() / 2f, event.getX() - getWidth() / 2f));
			a = ((a - START_ANGLE) % 360 + 360) % 360;
			if (a > SWEEP_ANGLE) {
				// in the gap below the centre: the nearer end
				a = a > SWEEP_ANGLE + (360 - SWEEP_ANGLE) / 2 ? 0 : SWEEP_ANGLE;
			}
			setProgressInternal(Math.round(a / SWEEP_ANGLE * maxProgress), true, false);
		} else if (action == MotionEvent.ACTION_UP) {
			performClick();
		}
		return true;
	}
}
