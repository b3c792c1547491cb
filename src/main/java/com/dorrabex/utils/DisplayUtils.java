package com.dorrabex.utils;

import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.dorrabex.R;

/**
 * Shows shared status on a screen's views, logging under the screen's tag.
 */
public class DisplayUtils {
	/** One image per AudioAp.EQ_TYPE value, 0 to 17, in order. */
	private static final int[] EQ_TYPE_IMAGES = { R.drawable.eq_type_0, R.drawable.eq_type_1,
			R.drawable.eq_type_2, R.drawable.eq_type_3, R.drawable.eq_type_4, R.drawable.eq_type_5,
			R.drawable.eq_type_6, R.drawable.eq_type_7, R.drawable.eq_type_8, R.drawable.eq_type_9,
			R.drawable.eq_type_10, R.drawable.eq_type_11, R.drawable.eq_type_12,
			R.drawable.eq_type_13, R.drawable.eq_type_14, R.drawable.eq_type_15,
			R.drawable.eq_type_16, R.drawable.eq_type_17 };

	private final String tag;

	public DisplayUtils(String tag) {
		this.tag = tag;
	}

	/**
	 * Shows the image of eqType: as the picture of an ImageView, as the background of any other
	 * view (a Button). A type outside 0 to 17 leaves the view as it is.
	 */
	public void updateEqType(View view, byte eqType) {
		if (eqType < 0 || eqType >= EQ_TYPE_IMAGES.length) {
			Log.e(tag, "unknown eq type " + eqType);
			return;
		}
		if (view instanceof ImageView) {
			((ImageView) view).setImageResource(EQ_TYPE_IMAGES[eqType]);
		} else {
			view.setBackgroundResource(EQ_TYPE_IMAGES[eqType]);
		}
	}
}
