/*
 * Checks that the time-alignment screen, opened as sub view 11 over a six-screen connection, shows
 * the unit, listening position and each speaker's delay and gain from cmd 154 frames. A full frame
 * fills every speaker at once. Later delay and gain frames then change only the speaker they name.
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

/** Time alignment (sub view 11): unit, position, and each speaker's delay and gain from cmd 154. */
@RunWith(RobolectricTestRunner.class)
public class AudioSettingTimeAlignmentActivityTest {
	@Test
	public void showsTheUnitsAlignment() throws Exception {
		HeadUnit unit = HeadUnit.pairAndPower();
		Phone phone = connect(unit, AudioSettingEqActivityTest.SIX_SCREENS);
		open(phone, unit, 11);
		assertTrue(phone.current() instanceof AudioSettingTimeAlignmentActivity);

		// Two-byte values in the full frame below are low byte first: the range bytes 0x2C, 1 give
		// 0x012C = 300, and the second speaker's delay 0x2C, 1 is also 300.
		unit.send(154, 0, 1);
		unit.send(154, 1, 2);
		// all: car, unit cm, step, range 300, two speakers (delays 50, 300), two gain steps, gains -2, 3
		unit.send(154, 3, 0, 1, 1, 0x2C, 1, 2, 50, 0, 0x2C, 1, 2, 0, 6, -2, 3);
		phone.settle();
		assertEquals("Unit: cm", text(phone, "alignment_unit"));
		assertEquals("Listening position: Front right", text(phone, "alignment_position"));
		assertEquals("Front left: delay 50 cm, gain -2", text(phone, "alignment_speaker_1"));
		assertEquals("Front right: delay 300 cm, gain 3", text(phone, "alignment_speaker_2"));

		// The delay frame names the second speaker (index 1) with 100, 0 = 100, and the gain frame
		// names the first (index 0) with 5. Each speaker's other value stays as the full frame set
		// it.
		unit.send(154, 2, 1, 100, 0);
		unit.send(154, 9, 0, 5);
		phone.settle();
		assertEquals("Front left: delay 50 cm, gain 5", text(phone, "alignment_speaker_1"));
		assertEquals("Front right: delay 100 cm, gain 3", text(phone, "alignment_speaker_2"));
	}
}
