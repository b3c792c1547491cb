/*
 * Keeps an AppCompatTextView's text on one line by shrinking its size to fit. Each onDraw
 * re-measures the full text with a private copy of the paint, so trial sizes never alter what is
 * drawn, and steps the size down by one pixel until it fits the free width or reaches 0.
 */
package com.dorrabex.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

public class SingleLineZoomTextView extends AppCompatTextView  {
	
	private Paint mPaint;

	public SingleLineZoomTextView(Context context) {
		super(context);
	}
	
	public SingleLineZoomTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		refitText(this.getText().toString(), this.getWidth());
	}
	
	private void refitText(String text, int textWidth) { 
		if (textWidth > 0) { 
			float trySize = getTextSize();
			mPaint = new Paint(); 
			mPaint.set(getPaint());
			Drawable[] drawables = this.getCompoundDrawables();
			int drawablesWidth = 0;
			for (Drawable d : drawables) {
				if (d != null) {
					drawablesWidth += d.getBounds().width();
				}
			}
			 
			int availeWidth = textWidth - this.getPaddingLeft()- this.getPaddingRight()- this.getCompoundDrawablePadding()- drawablesWidth;
			float textLength = getTextLength(trySize, text);
			// Stopping at size 0 ends the loop even when the free width is zero or negative; the
			// found size is applied in px and becomes the starting size on the next draw.
			while (textLength > availeWidth && trySize > 0) {
				trySize--;
				mPaint.setTextSize(trySize);
				textLength = getTextLength(trySize, text);
			}
			this.setTextSize(TypedValue.COMPLEX_UNIT_PX, trySize);
		}
	}

	private float getTextLength(float textSize, String text) {

		mPaint.setTextSize(textSize);
		return mPaint.measureText(text);
	}
}
