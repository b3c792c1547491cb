/*
 * Layout that watches vertical drags over its children and turns a drag past the system touch slop
 * into an app broadcast: downward means next, upward means previous. onInterceptTouchEvent records
 * the DOWN position and claims the gesture on the first qualifying move, so its children then get
 * a cancel instead.
 */
package com.dorrabex.views;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

public class RgbSettingGroup extends LinearLayout {
	private String TAG = "Second Group";

	private Context m_context;

	public RgbSettingGroup(Context context) {
		super(context);
		init(context);
		m_context = context;
	}

	public RgbSettingGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
		m_context = context;
	}

	private float mInitialY;
	private float mMoveY;
	private int mTouchSlop;

	public void init(Context context) {

		ViewConfiguration configuration = ViewConfiguration.get(context);
		mTouchSlop = configuration.getScaledTouchSlop();

	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {

		int moveDistance;

		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			mMoveY = event.getY();
			moveDistance = (int) Math.abs(mMoveY - mInitialY);
			// Distance is measured from the DOWN point; with a slop of 16 pixels, a move to 20
			// pixels below it sends the next broadcast.
			if (moveDistance > mTouchSlop) { // 移动距离大于最小滑动距离 去处理事件
				if (mMoveY > mInitialY) {
					Intent intent = new Intent("rgbsetting.switch.next.activity");
					m_context.sendBroadcast(intent);
					
				} else {

					Intent intent = new Intent("rgbsetting.switch.previous.activity");
					m_context.sendBroadcast(intent);

				}
				// Once this returns true, Android routes the rest of the gesture to onTouchEvent
				// without calling this method again, so one gesture sends at most one broadcast.
				mInitialY = mMoveY;
				return true;
			}
			break;
		case MotionEvent.ACTION_DOWN:
			mInitialY = event.getY();
			break;
		case MotionEvent.ACTION_UP:
			break;
		}
		return super.onInterceptTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			break;
		case MotionEvent.ACTION_MOVE:
			break;
		case MotionEvent.ACTION_UP:
			break;
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
		super.requestDisallowInterceptTouchEvent(disallowIntercept);
	}

}
