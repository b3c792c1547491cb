/*
 * Circular color picker view: a drag around the center, or a call to setProgress, turns the inner
 * disc, and the disc's rotation picks a pixel from a horizontal color bar bitmap that fills a
 * central circle. Touch moves compute the finger's angle with getAngle. Both touch moves and
 * setProgress post messages to m_display_handler, which updates m_current_rotate_display_angle,
 * samples the color, redraws and notifies the listener. updatePos sets the rotation directly
 * without notifying. onLayout must run before onDraw so the target rectangles are set, and every
 * constructor decodes the bitmaps through initDrawable.
 */
package com.dorrabex.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.dorrabex.R;

public class RGB_CircleProgress extends View {
	private Context mContext;

	private static final String TAG = "circleSeek_v2";
	private int maxProgress = 360;
	private int m_progress = 0;

	private int height, width;

	private Bitmap m_progressInsideBg;
	private Bitmap m_progressOutsideBg;

	private Bitmap m_color_value_bmp;
	private Bitmap m_color_pointer_bmp;
	private Bitmap m_color_accessory_bmp;
	
	/**
	 * Color bar pixels per degree of rotation; multiplied by an angle in 0..359 it gives an x
	 * index below the bar width. A 720-pixel bar gives 2.0, so 90 degrees samples x = 180.
	 */
	private float m_fInterval_per_pixel = 0;

	private Paint m_paint = null;
	private Paint m_changeColorpaint = null;

	RectF inside_rectBg = new RectF();
	RectF outside_rectBg = new RectF();
	RectF color_point_rectBg = new RectF();
	RectF color_accessry_rectBg = new RectF();
	RectF change_color_rectBg = new RectF();

	float last_x = 0;
	float last_y = 0;
	float m_fOldAngle = 0;

	int m_current_angle = 0;
	int m_old_angle = 0;
	int m_dealt_angle = 0;

	/**
	 * Clockwise canvas rotation of the inner disc in degrees; it is never wrapped, so it may leave
	 * 0..359 and is reduced modulo 360 only when a color is sampled.
	 */
	int m_current_rotate_display_angle = 0;

	private boolean m_bDownAction = false;

	double changeAngle;
	private int m_nNewColorValue;
	
	
	private int angle = 0;

	private OnRgbChangeListener mRgbListener;

	/**
	 * Target rotation for each setProgress grade index; valid grades are 0 to 7, and any other
	 * index throws ArrayIndexOutOfBoundsException.
	 */
	public static final int[] color_array_angle = { 359, 300, 270, 240, 178,
			117, 50, 30 };

	public interface OnRgbChangeListener {
		/**
		 * color is the sampled ARGB pixel, displayAngle is the unwrapped rotation, and isSeekBar
		 * is true for touch drags and false for setProgress jumps.
		 */
		void onRgbChange(int color, int displayAngle, boolean isSeekBar);
	}

	public void setOnRgbListener(OnRgbChangeListener rgblistener) {
		mRgbListener = rgblistener;
	}

	private void notifyRgbChange(int color, int displayAngle,
			boolean isSeekBar) {
		if (mRgbListener != null) {
			mRgbListener.onRgbChange(color, displayAngle, isSeekBar);
		}
	}
	
	
	
	
	/**
	 * Bound to the constructing thread's looper, so touch moves and setProgress apply their
	 * rotation on a later loop pass, not inside the calling method. Message 2 carries a touch
	 * delta in arg1; message 3 uses the rotation stored in m_nRotate_Rangle.
	 */
	private Handler m_display_handler = new Handler(new Handler.Callback() {
		

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				int delta_displayangle = msg.arg1;
				// Subtracting turns the counterclockwise touch delta into clockwise canvas
				// rotation, so the disc follows the finger; display 90 then gives angle (360 - 90)
				// % 360 = 270.
				m_current_rotate_display_angle = m_current_rotate_display_angle
						- delta_displayangle;
				angle = (360 - m_current_rotate_display_angle) % 360;

				// Java's % keeps the sign, so a display angle above 360 gives a negative
				// remainder: display 400 gives -40, corrected to 320.
				if (angle < 0) {
					angle = (angle + 360) % 360;
				}
				// MAKE CHANGE COLOR PROGRESS
				m_nNewColorValue = m_color_value_bmp.getPixel(
						(int) (angle * m_fInterval_per_pixel), 0);
				
				m_changeColorpaint.setColor(m_nNewColorValue);
				invalidate();
				notifyRgbChange(m_nNewColorValue,
						m_current_rotate_display_angle, true);
				break;

			case 3:
				// Adds the forward rotation computed by setProgress, so the display angle lands on
				// a value congruent to the grade's target modulo 360.
				m_current_rotate_display_angle += m_nRotate_Rangle;
				angle = (360 - m_current_rotate_display_angle) % 360;
				if (angle < 0) {
					angle = (angle + 360) % 360;
				}

				m_nNewColorValue = m_color_value_bmp.getPixel(
						(int) (angle * m_fInterval_per_pixel), 0);
				m_changeColorpaint.setColor(m_nNewColorValue);

				invalidate();
				notifyRgbChange(m_nNewColorValue,
						m_current_rotate_display_angle, false);

				break;
			default:
				break;

			}

			return false;
		}
	});

	public RGB_CircleProgress(Context context) {
		super(context);

		mContext = context;

		initDrawable();

	}

	public RGB_CircleProgress(Context context, AttributeSet attrs) {
		super(context, attrs);

		mContext = context;

		initDrawable();

	}

	public RGB_CircleProgress(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		mContext = context;

		initDrawable();

	}

	/**
	 * 初始化Drawable资源，和画笔
	 * */
	public void initDrawable() {

		m_progressInsideBg = BitmapFactory.decodeResource(
				mContext.getResources(), R.drawable.rgb_inside_circle);
		m_progressOutsideBg = BitmapFactory.decodeResource(
				mContext.getResources(), R.drawable.rgb_outside_bg);

		m_color_value_bmp = BitmapFactory.decodeResource(
				mContext.getResources(), R.drawable.color_bar22);
	
		
		m_fInterval_per_pixel = (m_color_value_bmp.getWidth() / 360f);
		Log.e(TAG, "colorbar len = " + m_color_value_bmp.getWidth() + ",m_fInterval_per_pixel = " + m_fInterval_per_pixel);

		m_color_pointer_bmp = BitmapFactory.decodeResource(
				mContext.getResources(), R.drawable.color_pointer);

		m_color_accessory_bmp = BitmapFactory.decodeResource(
				mContext.getResources(), R.drawable.color_accessory);
		

		m_paint = new Paint();
		m_paint.setDither(true);
		m_paint.setAntiAlias(true);

		/* for draw change color */
		m_changeColorpaint = new Paint();
		m_changeColorpaint.setAntiAlias(true);
		m_changeColorpaint.setDither(true);
		// Semi-transparent black is the fill color until a touch move, setProgress or updatePos
		// sets a sampled one.
		m_changeColorpaint.setColor(0x40000000);

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {

		// Rectangles are recomputed only when the size or position changed.
		if (changed) {

			width = this.getWidth();
			height = this.getHeight();
			// Outer and inner backgrounds share one centered square whose side is the smaller view
			// dimension; a 400 by 300 view gives a 300-pixel square from x 50 to 350.
			int size = (width > height ? height : width);

			float leftOld = width / 2;
			float topOld = height / 2;

			outside_rectBg.set(leftOld - size / 2, topOld - size / 2, leftOld
					+ size / 2, topOld + size / 2);

			inside_rectBg.set(leftOld - size / 2, topOld - size / 2, leftOld
					+ size / 2, topOld + size / 2);

			int colorPoint_w = m_color_pointer_bmp.getWidth();

			// The pointer is horizontally centered with its top on the square's top edge and keeps
			// its own bitmap height.
			color_point_rectBg.set(leftOld - colorPoint_w / 2, topOld
					- size / 2, leftOld + colorPoint_w / 2, topOld - size / 2
					+ m_color_pointer_bmp.getHeight());

			int colorAccessry_w = m_color_accessory_bmp.getWidth();

			// The accessory area is a centered square as wide as the accessory bitmap; its height
			// also uses the bitmap width.
			color_accessry_rectBg.set(leftOld - colorAccessry_w / 2,
					topOld - colorAccessry_w / 2, leftOld + colorAccessry_w / 2,
					topOld + colorAccessry_w / 2);

		}

		super.onLayout(changed, left, top, right, bottom);
	}

	public int getMaxProgress() {
		return maxProgress;
	}

	public void setMaxProgress(int maxProgress) {
		this.maxProgress = maxProgress;
	}

	@Override
	public boolean performClick() {
		return super.performClick();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		float eventX = event.getX();
		float eventY = event.getY();

		switch (event.getAction()) {

		case MotionEvent.ACTION_DOWN:
			performClick();

			// The starting angle is kept so each move reports only the change since the previous
			// event.
			m_old_angle = (int) Math.round(getAngle(eventX, eventY));

			m_bDownAction = true;

			break;

		case MotionEvent.ACTION_MOVE:
			m_current_angle = (int) Math.round(getAngle(eventX, eventY));

			// from fourth quadrant to first quadrant
			if (m_current_angle > 360 - 45) {
				if (m_old_angle < 45) {
					m_old_angle += 360;
				}
			}

			// from first quadrant to fourth quadrant
			if (m_current_angle < 45) {
				if (m_old_angle > 360 - 45) {
					m_old_angle -= 360;
				}
			}

			m_dealt_angle = m_current_angle - m_old_angle;

			Message msg = m_display_handler.obtainMessage();
			msg.what = 2;
			msg.arg1 = m_dealt_angle;

			m_display_handler.sendMessage(msg);

			// The new angle becomes the reference for the next move, so deltas add up along the
			// drag.
			m_old_angle = m_current_angle;

			break;

		case MotionEvent.ACTION_UP:
			Log.e(TAG, "----action up ----");
			
			m_bDownAction = false;
			break;

		}

		// Returning true for every action keeps the move and up events of the gesture coming to
		// this view.
		return true;
	}

	/**
	 * 获取当前触点的角度
	 * */
	private double getAngle(double xTouch, double yTouch) {

		// Coordinates are shifted to the view center with y flipped to point up, so the result is
		// measured counterclockwise from the positive x axis, from 0 up to but not including 360.
		double x = xTouch - (width / 2d);
		double y = height - yTouch - (height / 2d);

		// asin gives only -90..90, so each quadrant maps it into its own range: a point at x -1, y
		// 1 gives asin 45 and returns 180 - 45 = 135.
		switch (getQuadrant(x, y)) {
		case 1:
			return Math.asin(y / Math.hypot(x, y)) * 180 / Math.PI;

		case 2:
			return 180 - Math.asin(y / Math.hypot(x, y)) * 180 / Math.PI;

		case 3:
			return 180 + (-1 * Math.asin(y / Math.hypot(x, y)) * 180 / Math.PI);

		case 4:
			return 360 + Math.asin(y / Math.hypot(x, y)) * 180 / Math.PI;

		default:
			// ignore, does not happen
			return 0;
		}

	}

	/**
	 * 根据触点的位置，判断处于第几象限
	 * */
	private static int getQuadrant(double x, double y) {
		// The >= tests put points on an axis into quadrant 1, 2 or 4, and the origin into quadrant
		// 1.
		if (x >= 0) {
			return y >= 0 ? 1 : 4;
		} else {
			return y >= 0 ? 2 : 3;
		}
	}

	/**
	 * Sets the rotation directly and recolors without posting a message or calling the listener.
	 */
	public void updatePos(int angle) {

		m_current_rotate_display_angle = angle;
		Log.e(TAG, "m_current_rotate_display_angle " + m_current_rotate_display_angle);
		
		int updateAngle = (360 - m_current_rotate_display_angle) % 360;
		if (updateAngle < 0) {
			updateAngle += 360;
			updateAngle = updateAngle % 360;
		}

		// MAKE CHANGE COLOR PROGRESS
		m_nNewColorValue = m_color_value_bmp.getPixel(
				(int) (updateAngle * m_fInterval_per_pixel), 0);

		m_changeColorpaint.setColor(m_nNewColorValue);

		invalidate();

	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Drawing order sets stacking: outer ring, rotated inner disc, color-filled circle,
		// pointer, then the accessory bitmap on top.
		canvas.drawBitmap(m_progressOutsideBg, null, outside_rectBg, m_paint);

		// save and restore limit the rotation to the inner disc, so later layers stay upright.
		canvas.save();
		// rotate the inner circle around its center
		canvas.rotate(m_current_rotate_display_angle,
				inside_rectBg.left + inside_rectBg.width() / 2f,
				inside_rectBg.top + inside_rectBg.height() / 2f);
		canvas.drawBitmap(m_progressInsideBg, null, inside_rectBg, m_paint);
		canvas.restore();

		// A full 360-degree wedge through the center fills the accessory square's inscribed circle
		// with the current color.
		canvas.drawArc(color_accessry_rectBg, 0f, 360f, true,
				m_changeColorpaint);

		canvas.drawBitmap(m_color_pointer_bmp, null, color_point_rectBg, m_paint);

		canvas.drawBitmap(m_color_accessory_bmp, null, color_accessry_rectBg,
				null);

	}

	// 变量selectState用来标记进度条是否处于选中状态
	private boolean selectState = false;

	// 单独设置是否处于选中状态的方法
	@Override
	public void setSelected(boolean selected) {
		// Only a real change repaints; the value is held in selectState, not in the View's own
		// selected flag.
		if (selectState != selected) {
			selectState = selected;
			postInvalidate();
		}
	}

	// 进度条是否处于选中状态
	@Override
	public boolean isSelected() {
		return selectState;
	}

	private int delt_angle = 2;
	private int m_nRotate_Rangle = 0;
	private int m_ndiff = 0;

	public int getProgress() {
		return m_progress;
	}

	/**
	 * 设置新的进度
	 * 
	 * @param grade 颜色档位索引
	 * */
	public void setProgress(int grade) {
		Log.d(TAG, "setProgress grade : " + grade);
		int to_angle = color_array_angle[grade];

		// With the display angle in 0..359 this is the forward rotation in 0..359: current 0 and
		// grade 1 (300) give 300; current 300 and grade 2 (270) give 330, ending at 630, which
		// samples like 270.
		m_nRotate_Rangle = (to_angle - m_current_rotate_display_angle + 360) % 360;
		m_ndiff = m_nRotate_Rangle;

		m_bDownAction = false;
		Message msg = m_display_handler.obtainMessage();
		msg.what = 3;
		msg.obj = Integer.valueOf(delt_angle);
		// sendToTarget delivers to m_display_handler, and case 3 takes the rotation from
		// m_nRotate_Rangle, not from msg.obj.
		msg.sendToTarget();

	}

}
