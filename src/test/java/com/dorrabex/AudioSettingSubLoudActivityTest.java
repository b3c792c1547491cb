package com.dorrabex;

import static com.dorrabex.AudioSettingEqActivityTest.connect;
import static com.dorrabex.AudioSettingEqActivityTest.open;
import static com.dorrabex.AudioSettingEqActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import com.dorrabex.stubs.HeadUnit;
import com.dorrabex.stubs.Phone;
import com.dorrabex.utils.MyUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Subwoofer and loudness: level 0x10, cut-off 0x11, loudness 0x12 and 0x13, subwoofer on/off 0x0F. */
@RunWith(RobolectricTestRunner.class)
public class AudioSettingSubLoudActivityTest {
	@Test
	public void controlsSendTheirCommands() throws Exception {
		HeadUnit unit = HeadUnit.pairAndPower();
		Phone phone = connect(unit, 0x10); // sub/loud only
		unit.send(33, 7); // the unit's subwoofer level
		open(phone, unit, 4);
		assertTrue(phone.current() instanceof AudioSettingSubLoudActivity);
		assertEquals("7", text(phone, "swf_vol_txtview"));

		phone.drag("swf_vol_seek_bar", 5);
		assertTrue(unit.hasSent(0x10, 5));
		phone.tap("swffreq_2_rb");
		assertTrue(unit.hasSent(0x11, 1));
		phone.drag("loudness_onoff_seek_bar", 1);
		assertTrue(unit.hasSent(0x12, 1));
		phone.tap("loudfreq_3_rb");
		assertTrue(unit.hasSent(0x13, 2));

		// a unit without a subwoofer level gets the subwoofer on/off switch
		MyUtils.WriteValueToSaveFile(phone.current(), "support.dual.2348", 0);
		unit.send(6, 254);
		phone.waitMs(300);
		unit.send(6, 4);
		phone.waitMs(1200);
		phone.drag("swf_onoff_seek_bar", 1);
		assertTrue(unit.hasSent(0x0F, 1));
	}
}
