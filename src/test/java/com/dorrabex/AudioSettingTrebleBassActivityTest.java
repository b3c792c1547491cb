package com.dorrabex;

import static com.dorrabex.AudioSettingEqActivityTest.connect;
import static com.dorrabex.AudioSettingEqActivityTest.open;
import static com.dorrabex.AudioSettingEqActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.junit.Assert.assertNull;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.dorrabex.stubs.HeadUnit;
import com.dorrabex.stubs.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Treble and bass knobs: a turn sends {9,t} or {10,b} (-7 to +7); the unit's values only move them. */
@RunWith(RobolectricTestRunner.class)
public class AudioSettingTrebleBassActivityTest {
	@Test
	public void knobsSendOnlyTheUsersTurns() throws Exception {
		HeadUnit unit = HeadUnit.pairAndPower();
		Phone phone = connect(unit, 0x01); // treble/bass only
		open(phone, unit, 3);
		assertTrue(phone.current() instanceof AudioSettingTrebleBassActivity);

		phone.drag("treble_circleSeekBar", 10);
		assertTrue(unit.hasSent(9, 3));
		assertEquals("+3 ", text(phone, "treble_value"));
		// a finger at the right of the bass knob: 225 of the arc's 270 degrees, step 12 of 14
		View bass = phone.view("bass_circleSeekBar");
		long t = SystemClock.uptimeMillis();
		bass.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, bass.getWidth() - 1, bass.getHeight() / 2f, 0));
		bass.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, bass.getWidth() - 1, bass.getHeight() / 2f, 0));
		phone.settle();
		assertTrue(unit.hasSent(10, 5));

		unit.clearSent();
		unit.send(26, -2, 4);
		phone.settle();
		assertEquals("-2", text(phone, "treble_value"));
		assertEquals("+4", text(phone, "bass_value"));
		assertNull(unit.lastSent());
	}
}
