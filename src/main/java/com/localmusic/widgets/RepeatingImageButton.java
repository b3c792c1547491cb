package com.localmusic.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * The previous and next buttons of the USB player. The holding and repeating while held is done by
 * the screen's own touch listeners, so the button adds nothing to an ImageButton.
 */
public class RepeatingImageButton extends ImageButton {

	public RepeatingImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
