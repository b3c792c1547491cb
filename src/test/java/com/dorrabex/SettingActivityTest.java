package com.dorrabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageButton;
import android.widget.TextView;

import com.dorrabex.stubs.HeadUnit;
import com.dorrabex.stubs.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The setup menu: its buttons come from the unit's setup bits and ask the unit for a sub view. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
	private HeadUnit unit;

	/** Connects to a unit reporting these setup bits (cmd 8, second byte) and opens the setup menu. */
	static Phone openSetup(HeadUnit unit, int bits) {
		unit.setupBits = new byte[] { 0, (byte) bits };
		Phone phone = Phone.start(unit);
		unit.send(5, 0xA1);
		phone.waitMs(1200);
		assertTrue(phone.current() instanceof SettingActivity);
		return phone;
	}

	private int image(Phone phone, String id) {
		return shadowOf(((ImageButton) phone.view(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void fourZonesAskForZoneThreeAndOpenIt() throws Exception {
		unit = HeadUnit.pairAndPower();
		Phone phone = openSetup(unit, 0x78);
		assertEquals(R.drawable.rgb_zone_3_setting, image(phone, "setting_select_btn_3"));
		assertEquals(R.drawable.rgb_zone_all_setting, image(phone, "setting_select_btn_4"));
		phone.tap("setting_select_btn_3");
		assertTrue(unit.hasSent(5, 18));
		assertTrue(phone.current() instanceof SettingRGBActivity);
		assertEquals("Lighting zone 3", ((TextView) phone.view("rgbsetting_menu_title")).getText().toString());
	}

	@Test
	public void fiveFeaturesFillTheFourButtons() throws Exception {
		unit = HeadUnit.pairAndPower();
		Phone phone = openSetup(unit, 0x7A); // wallpaper and the four lighting zones
		assertEquals(R.drawable.rgb_zone_all_setting, image(phone, "setting_select_btn_4"));
	}
}
