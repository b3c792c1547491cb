/*
 * Checks that the EQ chart, opened from the EQ screen over the radio, lists each band's frequency
 * and level from the unit's frames, and that back returns to the EQ screen.
 */
package com.dorrabex;

import static com.dorrabex.AudioSettingEqActivityTest.connect;
import static com.dorrabex.AudioSettingEqActivityTest.open;
import static com.dorrabex.AudioSettingEqActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dorrabex.stubs.HeadUnit;
import com.dorrabex.stubs.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The EQ chart: opened from the EQ screen, redrawn on the unit's bands, back returns to EQ. */
@RunWith(RobolectricTestRunner.class)
public class AudioSettingEqChartActivityTest {
	@Test
	public void chartFollowsTheUnitsBands() throws Exception {
		HeadUnit unit = HeadUnit.pairAndPower();
		Phone phone = connect(unit, AudioSettingEqActivityTest.SIX_SCREENS);
		// Sends the band layout before opening: the same three bands at 60 Hz, 1 kHz and 10 kHz
		// used in the EQ screen test.
		unit.send(20, 3, 6, 60, 0, 0xE8, 3, 0x10, 0x27);
		open(phone, unit, 0);
		phone.tap("eqChartButton");
		assertTrue(phone.current() instanceof AudioSettingEqChartActivity);

		unit.send(22, 1, 2, 0, -5);
		phone.settle();
		assertEquals("60Hz +2, 1kHz 0, 10kHz -5", text(phone, "eq_chart_values"));
		// A single-band frame: band 1 goes to +4 while the others keep their values.
		unit.send(21, 1, 4);
		phone.settle();
		assertEquals("60Hz +2, 1kHz +4, 10kHz -5", text(phone, "eq_chart_values"));

		phone.back();
		assertTrue(phone.current() instanceof AudioSettingEqActivity);
	}
}
