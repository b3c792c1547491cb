/*
 * Square image view that keeps turning its drawable around its center while it is attached and
 * playing. Attaching starts a Timer that ticks every 60 ms on a background thread. Each tick posts
 * a message to a handler on the constructing thread, which requests a redraw only after play has
 * been called and before stop. Every onDraw advances the angle by half a degree, so at the timer's
 * pace a full turn takes 720 frames, about 43 seconds. Detaching cancels the timer.
 */
package com.dorrabex.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.util.Timer;
import java.util.TimerTask;

public class RotateImageView extends ImageView {
	private String TAG = "RotateImageView";
	private Paint mPaint;
	private RectF mRect;
	private int mWidth;
	float mRotateAngle = 0;
	private boolean m_bPlaying = false;

	
	private final int TIMER_FLASH = 0x11;
	private Timer m_timer = null;
	private MyTimerTask m_timerTask = null;
	
	/**
	 * Indicates whether this view is attached to a window (onAttachedToWindow was called).
	 */
	private boolean mAttached = false;

	public RotateImageView(Context context) {
		// This constructor skips initView, so mPaint stays null and drawBitmap uses default paint
		// settings.
		super(context);
	}

	public RotateImageView(Context context, AttributeSet attrs) {

		super(context, attrs);

		initView();
	}

	public RotateImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	private void initView() {
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Both sides are forced to the smaller measured size, so a 200 by 120 measurement becomes
		// 120 by 120.
		mWidth = Math.min(getMeasuredWidth(), getMeasuredHeight());
		setMeasuredDimension(mWidth, mWidth);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		mRect = new RectF(0, 0, getWidth(), getHeight());
	}

	@Override
	protected void onDraw(Canvas canvas) {

		Drawable drawable = getDrawable();

		if (drawable == null) {
			return;
		}

		Bitmap bitmap = drawableToBitmap(drawable);

		// The angle advances on every draw, whatever triggered it, and wraps to 0 at 360.
		mRotateAngle = mRotateAngle + 0.5f;
		if (mRotateAngle >= 360) {
			mRotateAngle = 0;
		}
		// super.onDraw is not called, so only this rotated bitmap appears, scaled into the whole
		// view.
		canvas.rotate(mRotateAngle, mRect.left + mRect.width() / 2f, mRect.top + mRect.height() / 2f);

		canvas.drawBitmap(bitmap, null, mRect, mPaint);

	}

	private Bitmap drawableToBitmap(Drawable drawable) {
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}

		// Other drawables are rendered into a new ARGB_8888 bitmap of their intrinsic size on each
		// draw.
		int w = drawable.getIntrinsicWidth();
		int h = drawable.getIntrinsicHeight();
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		return bitmap;
	}
	
	private class MyTimerTask extends TimerTask {
		public MyTimerTask() {
		}

		@Override
		public void run() {
			Message message = new Message();  
            message.what = TIMER_FLASH;  
            handler.sendMessage(message); 
		}
	}
	
	/**
	 * Cancels any earlier timer first, so repeated calls never leave two timers ticking.
	 */
	public void run() {
		if(m_timerTask != null)
		{
			m_timerTask.cancel();
			m_timerTask = null;
		}
		if (m_timer != null) {
			m_timer.cancel();
			m_timer = null;
		}
		
		m_timer = new Timer();
		m_timerTask = new MyTimerTask();
		// The first tick runs at once, then one follows every 60 ms.
		m_timer.schedule(m_timerTask, 0, 60);
	}
	
	public void play()
	{
		m_bPlaying = true;
	}
	
	public void stop()
	{
		m_bPlaying = false;
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case TIMER_FLASH:
				if(m_bPlaying)
				{
					postInvalidate();
				}
				break;

			default:
				break;
			}
		}
	};
	
	@Override  
    public void onAttachedToWindow() {  
        super.onAttachedToWindow();  
        if(!mAttached) {  
        	mAttached = true;  
        	run();  
        }  
    }  
	
	@Override  
    public void onDetachedFromWindow() {  
        super.onDetachedFromWindow();  
        
        mAttached = false;
        
        // Cancelling on detach stops the background ticks, which would otherwise keep posting
        // messages for a view that is no longer shown.
        if(m_timerTask != null)
        {
        	m_timerTask.cancel();
        	m_timerTask = null;
        }
        
        if (m_timer != null) {
        	m_timer.cancel();
			m_timer = null;
		}
        
        System.gc();
    }
	

}
