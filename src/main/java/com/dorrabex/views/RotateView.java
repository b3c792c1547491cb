/*
 * Spins one bitmap about the centre of a square drawn area. A Timer task fires every 50 ms on its
 * own thread and messages a Handler on the view's thread, which invalidates only while play() has
 * set the flag; stop() clears the flag but the timer keeps ticking. Attaching loads the bitmap and
 * starts the timer, detaching drops the bitmap and cancels the timer, and the first layout calls
 * init() to build the rectangles that onDraw uses.
 */
package com.dorrabex.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.dorrabex.R;

import java.util.Timer;
import java.util.TimerTask;

public class RotateView extends View {

	private Bitmap mRotateBgBmp = null ;
	private Rect mCanvasRt;// 画布
	private Rect mSrcBmpRt;

	private Paint oObjectPaint = new Paint(Paint.ANTI_ALIAS_FLAG| Paint.DITHER_FLAG);

	private int m_nBmpWidth;
	private int m_nBmpHeight;
	private boolean m_bPlaying = false;
	int m_nCanvasWidth = 0, m_nCanvasHeight = 0;
	String TAG = "RotateView";
	float mRotateAngle = 0;

	public RotateView(Context context) {
		super(context);
	}

	public RotateView(Context context, AttributeSet attrs){
		super (context, attrs);
	}

	public RotateView(Context context, AttributeSet attrs, int defStyle){
		super (context, attrs, defStyle);

	}

	/**
	 * Cancels any earlier task and timer first so two timers never feed the handler at once; a
	 * cancelled Timer cannot be rescheduled, hence a new one. Ticks start at once, then every 50
	 * ms.
	 */
	public void run() {
		if (m_timerTask != null) {
			m_timerTask.cancel(); // 将原任务从队列中移除
			m_timerTask = null;
		}

		if (m_timer != null) {
			m_timer.cancel();
			m_timer = null;
		}

		m_timer = new Timer();
		m_timerTask = new MyTimerTask();
		m_timer.schedule(m_timerTask, 0, 50);
	}

	public void play(){
		m_bPlaying = true;
	}

	public void stop(){
		m_bPlaying = false;
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case TIMER_FLASH:
				if (m_bPlaying) {
					postInvalidate();
				}
				break;

			}
		}
	};

	private Timer m_timer = null;
	private MyTimerTask m_timerTask = null;

	private boolean	mAttached = false;

	private final int TIMER_FLASH = 0x11;

	@Override
	public void onAttachedToWindow(){
		super.onAttachedToWindow();
		Log.e(TAG, "onAttachedToWindow");
		if (mRotateBgBmp == null) {
			mRotateBgBmp = ((BitmapDrawable) getResources()
					.getDrawable(R.drawable.default_details_bg_logo)).getBitmap();
		}	
		if (!mAttached) {
			mAttached = true;

			run();
		}
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		Log.e(TAG, "onDetachedFromWindow");
		if(mRotateBgBmp != null){
			// The bitmap is dropped on detach and reloaded by the next attach. It belongs to the
			// resources' drawable cache, which other views share, so it is not recycled.
			mRotateBgBmp = null;
		}
		mAttached = false;
		if (m_timerTask != null) {
			m_timerTask.cancel(); // 将原任务从队列中移除
			m_timerTask = null;
		}

		if (m_timer != null) {
			m_timer.cancel();
			m_timer = null;
		}
	}

	public void init() {
		Log.e(TAG, "init usb RotateBgBmp.....");
		if (mRotateBgBmp == null) {
			mRotateBgBmp = ((BitmapDrawable) getResources()
					.getDrawable(R.drawable.default_details_bg_logo)).getBitmap();
		}
		m_nBmpWidth = mRotateBgBmp.getWidth();
		m_nBmpHeight = mRotateBgBmp.getHeight();

		mSrcBmpRt = new Rect();
		mSrcBmpRt.left = 0;
		mSrcBmpRt.top = 0;
		mSrcBmpRt.right = mRotateBgBmp.getWidth();
		mSrcBmpRt.bottom = mRotateBgBmp.getHeight();

		mCanvasRt = new Rect();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		// mCanvasRt is only set by init(), so init runs on the first layout and not again, even
		// after a detach and re-attach.
		if (mCanvasRt == null) {
			// 初始化
			init();
		}

		if (changed) {
			m_nCanvasWidth = getWidth();
			m_nCanvasHeight = getHeight();
			// The target is a square of the smaller side, centred horizontally and pinned to the
			// top: a 300×200 view gives side 200, left 50, right 250, bottom 200.
			int squareSide = Math.min(m_nCanvasWidth, m_nCanvasHeight);
			mCanvasRt.left = (m_nCanvasWidth - squareSide) / 2;
			mCanvasRt.top = 0;
			mCanvasRt.right = mCanvasRt.left + squareSide;
			mCanvasRt.bottom = mCanvasRt.top + squareSide;
		}
		super.onLayout(changed, left, top, right, bottom);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The angle grows per draw, not per elapsed time, so other invalidations also turn the
		// image; at one draw per 50 ms tick that is 10 degrees a second, wrapping to 0 at 360.
		mRotateAngle += 0.5;
		if (mRotateAngle >= 360) {
			mRotateAngle = 0;
		}
		canvas.save();
		canvas.rotate(mRotateAngle, mCanvasRt.left+mCanvasRt.width()/2, mCanvasRt.top+mCanvasRt.height()/2);
		canvas.drawBitmap(mRotateBgBmp, mSrcBmpRt,
				mCanvasRt, oObjectPaint);
		canvas.restore();
	}

	// 定时器的实现类
	private class MyTimerTask extends TimerTask {

		public MyTimerTask() {
		}

		@Override
		public void run() {

			// Runs on the timer's thread, which must not touch the view, so it only sends a
			// message for the handler.
			Message t_Msg = new Message();

			t_Msg.what = TIMER_FLASH;
			RotateView.this.handler.sendMessage(t_Msg);
		}
	}
}
