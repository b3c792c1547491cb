/*
 * Opens the wallpaper screen through the setup menu with RGB and wallpaper reported. The tests
 * check that picking a wallpaper sends its index and changes that key's image. A wallpaper frame
 * from the unit must move the mark to the key it names, and exit must send the setup exit key and
 * return to the start.
 */
package com.dorrabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageButton;

import com.dorrabex.stubs.HeadUnit;
import com.dorrabex.stubs.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The wallpaper screen, opened from the setup menu (RGB and wallpaper reported). */
@RunWith(RobolectricTestRunner.class)
public class SettingWallpaperActivityTest {
	private Phone phone;

	private int image(String id) {
		return shadowOf(((ImageButton) phone.view(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void pickSendsIndexAndUnitWallpaperIsShown() throws Exception {
		HeadUnit unit = HeadUnit.pairAndPower();
		phone = SettingActivityTest.openSetup(unit, 0x03);
		// Setup bits 0x03 put RGB on button 1 and wallpaper on button 2, and button 2 asks the
		// unit for sub view 8.
		assertEquals(R.drawable.rgb_setting, image("setting_select_btn_1"));
		assertEquals(R.drawable.wallpaper_setting, image("setting_select_btn_2"));
		phone.tap("setting_select_btn_2");
		assertTrue(unit.hasSent(5, 8));
		assertTrue(phone.current() instanceof SettingWallpaperActivity);

		phone.tap("wp3_setting_btn");
		// The third wallpaper key sends index 2, so indexes count from 0, and the key no longer
		// shows its plain image.
		assertTrue(unit.hasSent(0x1A, 2));
		assertNotEquals(R.drawable.wp3_setting, image("wp3_setting_btn"));

		// The unit reports index 1: the second key takes the marked image and the third goes back
		// to its plain one.
		unit.send(50, 1);
		phone.settle();
		assertNotEquals(R.drawable.wp2_setting, image("wp2_setting_btn"));
		assertEquals(R.drawable.wp3_setting, image("wp3_setting_btn"));

		phone.tap("setting_quit_btn");
		assertTrue(unit.hasSent(3, 0x5B));
		phone.waitMs(1200);
		assertTrue(phone.current() instanceof MainActivity);
	}
}
