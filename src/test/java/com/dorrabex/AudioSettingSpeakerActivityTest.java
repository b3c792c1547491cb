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

/** Speakers: the labels follow the crossover type (cmd 154/4); a group opens its crossover screen. */
@RunWith(RobolectricTestRunner.class)
public class AudioSettingSpeakerActivityTest {
	/** The speaker screen, opened by the unit over the EQ screen (the radio opens none itself). */
	static Phone openSpeakers(HeadUnit unit) {
		Phone phone = connect(unit, AudioSettingEqActivityTest.SIX_SCREENS);
		open(phone, unit, 0);
		unit.send(6, 12);
		phone.waitMs(1200);
		assertTrue(phone.current() instanceof AudioSettingSpeakerActivity);
		return phone;
	}

	@Test
	public void labelsFollowTheCrossoverTypeAndAGroupOpensItsCrossover() throws Exception {
		HeadUnit unit = HeadUnit.pairAndPower();
		Phone phone = openSpeakers(unit);
		assertEquals("Front L/R", text(phone, "front_speaker_label"));
		unit.send(154, 4, 1); // three-way, mid range at the front
		phone.settle();
		assertEquals("Mid range", text(phone, "front_speaker_label"));
		assertEquals("Tweeter", text(phone, "rear_speaker_label"));
		unit.send(154, 4, 2); // three-way, tweeter at the front
		phone.settle();
		assertEquals("Tweeter", text(phone, "front_speaker_label"));

		phone.tap("rear_speaker_label");
		assertTrue(phone.current() instanceof AudioSettingXoverActivity);
		assertEquals("Crossover: rear", text(phone, "xover_title"));
	}
}
