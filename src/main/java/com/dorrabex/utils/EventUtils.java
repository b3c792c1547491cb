package com.dorrabex.utils;

import android.app.Activity;
import android.content.Intent;

import com.dorrabex.AuxInActivity;
import com.dorrabex.AvInActivity;
import com.dorrabex.MainActivity;
import com.dorrabex.R;
import com.dorrabex.RadioActivity;
import com.dorrabex.SettingActivity;
import com.dorrabex.SettingRGBActivity;
import com.dorrabex.SettingWallpaperActivity;
import com.dorrabex.StreamPlayActivity;
import com.dorrabex.SxmActivity;
import com.dorrabex.UsbPlayActivity;

/**
 * Follows the unit's main view, as each screen's own switchMode does.
 */
public class EventUtils {

	/**
	 * Opens the screen of mainViewId (1 radio, 2 to 4 USB, 5 Bluetooth music, 6 AUX-IN, 7 AV-IN,
	 * 8 SXM, 0xA1 setup) in a new task and closes activity; 0 and 0xA0 close activity so that the
	 * start screen shows again. The start screen itself is never closed, and nothing happens when
	 * activity already is the screen of mainViewId (each setup screen counts for 0xA1), but the USB
	 * screen opens anew for another of the sources 2 to 4. Returns mainViewId.
	 */
	public static int switchMainView(Activity activity, int mainViewId) {
		Class<?> screen;
		switch (mainViewId) {
		case 0:
		case 0xA0:
			screen = MainActivity.class;
			break;
		case 1:
			screen = RadioActivity.class;
			break;
		case 2:
		case 3:
		case 4:
			screen = UsbPlayActivity.class;
			break;
		case 5:
			screen = StreamPlayActivity.class;
			break;
		case 6:
			screen = AuxInActivity.class;
			break;
		case 7:
			screen = AvInActivity.class;
			break;
		case 8:
			screen = SxmActivity.class;
			break;
		case 0xA1:
			screen = SettingActivity.class;
			break;
		default:
			return mainViewId;
		}
		if ((activity.getClass() == screen && screen != UsbPlayActivity.class) || (screen == SettingActivity.class
				&& (activity instanceof SettingRGBActivity || activity instanceof SettingWallpaperActivity))) {
			return mainViewId;
		}
		if (screen != MainActivity.class) {
			Intent intent = new Intent(activity, screen);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			activity.startActivity(intent);
		}
		if (!(activity instanceof MainActivity)) {
			activity.setResult(Activity.RESULT_OK, new Intent());
			activity.finish();
		}
		activity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
		return mainViewId;
	}
}
