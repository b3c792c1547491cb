package com.dorrabex;

import static com.dorrabex.AudioSettingEqActivityTest.connect;
import static com.dorrabex.AudioSettingEqActivityTest.open;
import static com.dorrabex.AudioSettingEqActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.junit.Assert.assertFalse;

import com.dorrabex.stubs.HeadUnit;
import com.dorrabex.stubs.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Source gains: the rows show the gains the unit sent (cmd 41), from -3 to +3. */
@RunWith(RobolectricTestRunner.class)
public class AudioSettingGainActivityTest {
	@Test
	public void rowsShowTheSavedGains() throws Exception {
		HeadUnit unit = HeadUnit.pairAndPower();
		Phone phone = connect(unit, 0x30); // sub/loud and gain
		unit.send(41, 5, 0, 6, 3, 2, 4, 1, 3, 3, 3, 3); // radio, disc, usb, sd, bt, aux, av, ...
		open(phone, unit, 6);
		assertTrue(phone.current() instanceof AudioSettingGainActivity);
		assertEquals("+2", text(phone, "gain_radio_txtview"));
		assertEquals("-3", text(phone, "gain_disk_txtview"));
		assertEquals("+3", text(phone, "gain_usb_txtview"));
		assertEquals("-1", text(phone, "gain_bt_txtview"));
		assertEquals("+1", text(phone, "gain_auxin_txtview"));
		assertEquals("-2", text(phone, "gain_avin_txtview"));
		assertFalse(phone.view("setting_gain_btn").isEnabled());

		// the unit goes to its home screen: the audio screen tells it it leaves
		unit.send(5, 0);
		phone.settle();
		assertTrue(unit.hasSent(5, 0xFE));
	}

	@Test
	public void opensWithGainButNoLoudness() throws Exception {
		HeadUnit unit = HeadUnit.pairAndPower();
		Phone phone = connect(unit, 0xEC);
		open(phone, unit, 6);
		assertTrue(phone.current() instanceof AudioSettingGainActivity);
	}
}
