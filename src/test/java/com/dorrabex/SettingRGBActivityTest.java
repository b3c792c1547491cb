/*
 * Opens the lighting screen for zone 2 through the setup menu, then checks the frames its controls
 * send. Each frame carries the zone number 2 as its last byte. The tests also check how controls
 * reset one another, that colour and mode frames from the unit move the bars, and that the wheel
 * keeps working after a rotation. A disconnect frame must close the screen.
 */
package com.dorrabex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dorrabex.stubs.HeadUnit;
import com.dorrabex.stubs.Phone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The RGB screen of zone 2, opened from the setup menu (zone all, 1 and 2 reported). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingRGBActivityTest {
	private HeadUnit unit;
	private Phone phone;

	@Before
	public void openZoneTwo() throws Exception {
		unit = HeadUnit.pairAndPower();
		// Setup bits 0x38 report zone all, 1 and 2, so button 2 is zone 2 and asks the unit for
		// sub view 17.
		phone = SettingActivityTest.openSetup(unit, 0x38);
		phone.tap("setting_select_btn_2");
		assertTrue(unit.hasSent(5, 17));
		assertTrue(phone.current() instanceof SettingRGBActivity);
		// The frames sent while opening are cleared, so lastSent in each test is a frame from that
		// test's own controls.
		unit.clearSent();
	}

	private int bar(String id) {
		return ((SeekBar) phone.view(id)).getProgress();
	}

	/** A quarter turn of the wheel against the clock picks hue 270. */
	private void turnWheel() {
		// The finger goes down at the right edge's middle and moves to the top centre, a quarter
		// turn against the clock on screen. That is hue 270 when angles grow clockwise with y
		// pointing down.
		View wheel = phone.view("rgbsetting_rgb_seek_bar");
		long t = SystemClock.uptimeMillis();
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, wheel.getWidth(), wheel.getHeight() / 2f, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, wheel.getWidth() / 2f, 0, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, wheel.getWidth() / 2f, 0, 0));
		phone.waitMs(400);
	}

	@Test
	public void controlsSendTheirFramesForTheZone() {
		turnWheel();
		// Hue 270 at full saturation and value is 0.5 of red, no green and full blue: 0.5 × 255 =
		// 127.5, rounded to 128. The frame is {0x18, 128, 0, 255, zone 2}.
		assertArrayEquals(new byte[] { 0x18, (byte) 128, 0, (byte) 255, 2 }, unit.lastSent());
		assertEquals(255, bar("blue_seek_bar"));

		phone.drag("red_seek_bar", 100);
		phone.drag("green_seek_bar", 50);
		phone.drag("blue_seek_bar", 25);
		assertTrue(unit.hasSent(0x15, 100, 2) && unit.hasSent(0x16, 50, 2) && unit.hasSent(0x17, 25, 2));
		assertEquals("100", ((TextView) phone.view("red_value_txtview")).getText().toString());
		phone.drag("auto_manual_seek_bar", 1);
		assertTrue(unit.hasSent(0x19, 1, 2));
		// Switching to auto with {0x19,1,2} resets the red bar to 0.
		assertEquals(0, bar("red_seek_bar"));

		phone.tap("pink_btn");
		assertTrue(unit.hasSent(0x1C, 1, 2));
		// Picking a preset colour sends {0x1C,1,2} and puts the auto/manual switch back to 0.
		assertEquals(0, bar("auto_manual_seek_bar"));

		phone.tap("rgbsetting_quit_btn");
		assertTrue(unit.hasSent(3, 0x5B));
		phone.waitMs(1200);
		assertTrue(phone.current() instanceof MainActivity);
	}

	@Test
	public void unitColourAndModeMoveTheControls() {
		// A single-colour frame sets only red to 200. The three-colour frame after it sets red,
		// green and blue, and the blue value also appears as text.
		unit.send(44, 200, 2);
		phone.settle();
		assertEquals(200, bar("red_seek_bar"));
		unit.send(47, 10, 20, 30, 2);
		phone.settle();
		assertEquals(10, bar("red_seek_bar"));
		assertEquals(20, bar("green_seek_bar"));
		assertEquals("30", ((TextView) phone.view("blue_value_txtview")).getText().toString());
		unit.send(48, 1, 2);
		phone.settle();
		assertEquals(1, bar("auto_manual_seek_bar"));
	}

	@Test
	public void wheelStillSendsAfterThePhoneTurns() {
		// The rotation recreates the screen, and the wheel must still send the same hue-270 frame
		// for zone 2.
		phone.rotate();
		turnWheel();
		assertArrayEquals(new byte[] { 0x18, (byte) 128, 0, (byte) 255, 2 }, unit.lastSent());
	}

	@Test
	public void unitDisconnectClosesTheScreen() {
		unit.send(116, 1);
		phone.settle();
		assertTrue(phone.current() instanceof MainActivity);
	}
}
