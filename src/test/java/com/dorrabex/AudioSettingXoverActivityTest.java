/*
 * Opens the speaker screen and taps the woofer group to reach the subwoofer crossover. Its items
 * are then filled from step lists (cmd 154/6), a block of values (154/7) and a single-item update
 * (154/8). The checks read the rendered item texts after each batch.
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

/** Crossover of one group: its items from the unit's ranges and values (cmd 154/6, 7 and 8). */
@RunWith(RobolectricTestRunner.class)
public class AudioSettingXoverActivityTest {
	@Test
	public void showsTheGroupsItemsFromTheUnitsFrames() throws Exception {
		HeadUnit unit = HeadUnit.pairAndPower();
		Phone phone = AudioSettingSpeakerActivityTest.openSpeakers(unit);
		phone.tap("woofer_left_label");
		assertEquals("Crossover: subwoofer", text(phone, "xover_title"));

		// Step values are two bytes, low first: 0xC4, 0x09 is 0x09C4 = 2500 and 0xA0, 0x0F is
		// 0x0FA0 = 4000, so the count 4 is four data bytes for two steps.
		unit.send(154, 6, 2, 0, 4, 0xC4, 0x09, 0xA0, 0x0F); // tweeter frequency steps 2500, 4000 Hz
		unit.send(154, 6, 2, 11, 2, 0, 180); // phase steps 0, 180 degrees
		unit.send(154, 7, 2, 1, 12, -3, -3, 0, 0, 0, 0, 0, 0, 4, 0); // the twelve values
		phone.settle();
		assertEquals("TWEETER FRQ: 4kHz", text(phone, "xover_item_1"));
		assertEquals("TWEETER SLOPE: 12", text(phone, "xover_item_2"));
		assertEquals("SW LPF PHASE: Normal", text(phone, "xover_item_11"));
		assertEquals("GAIN: 4", text(phone, "xover_item_12"));

		// A single-item frame for group 2 sets item 11 to its second phase step (180 degrees).
		// Only that item's text changes, to Reverse.
		unit.send(154, 8, 2, 11, 1);
		phone.settle();
		assertEquals("SW LPF PHASE: Reverse", text(phone, "xover_item_11"));
	}
}
