package com.dorrabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dorrabex.stubs.HeadUnit;
import com.dorrabex.stubs.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The EQ screen as the unit opens it over the radio, and the audio menu every audio screen shares. */
@RunWith(RobolectricTestRunner.class)
public class AudioSettingEqActivityTest {
	/** EQ, fader/balance, sub/loud, gain, time alignment and crossover: six menu entries. */
	static final int SIX_SCREENS = 0xFC;

	/** Connects to a unit that reports these audio setup bits (cmd 8, first byte). */
	static Phone connect(HeadUnit unit, int bits) {
		unit.setupBits = new byte[] { (byte) bits, 0 };
		return Phone.start(unit);
	}

	/** The unit shows the radio (main view 1), then sub view {@code sub} over it. */
	static void open(Phone phone, HeadUnit unit, int sub) {
		unit.send(5, 1);
		unit.send(6, 254); // the link keeps the last sub view between tests
		phone.waitMs(300);
		unit.send(6, sub);
		phone.waitMs(1200);
	}

	static String text(Phone phone, String id) {
		return ((TextView) phone.view(id)).getText().toString();
	}

	/** A finger drags the bar from its middle to {@code to} (0 left end, 1 right end). */
	static void slide(Phone phone, View bar, float to) {
		long t = SystemClock.uptimeMillis();
		float y = bar.getHeight() / 2f, x = (bar.getWidth() - 1) * to;
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y, 0));
		phone.settle();
	}

	private static SeekBar band(Phone phone, int i) {
		ViewGroup row = (ViewGroup) ((ViewGroup) phone.view("scrollContainer")).getChildAt(i);
		return (SeekBar) ((ViewGroup) row.getChildAt(1)).getChildAt(1);
	}

	@Test
	public void bandDragSendsItAndUnitFramesMoveTheBars() throws Exception {
		HeadUnit unit = HeadUnit.pairAndPower();
		unit.eqRange = new int[] { 3, 6, 60, 0, 0xE8, 3, 0x10, 0x27 }; // 3 bands of +-6: 60 Hz, 1 kHz, 10 kHz
		Phone phone = connect(unit, SIX_SCREENS);
		open(phone, unit, 0);
		assertTrue(phone.current() instanceof AudioSettingEqActivity);
		assertEquals(3, ((ViewGroup) phone.view("scrollContainer")).getChildCount());
		assertEquals("-6", text(phone, "eq_range_min_value"));

		slide(phone, band(phone, 1), 1f);
		assertTrue(unit.hasSent(29, 1, 6));

		unit.send(21, 2, -3);
		phone.settle();
		assertEquals(3, band(phone, 2).getProgress());
		unit.send(22, 1, 2, 0, 5);
		phone.settle();
		assertEquals(8, band(phone, 0).getProgress());
		assertEquals(6, band(phone, 1).getProgress());
		assertEquals(11, band(phone, 2).getProgress());

		phone.tap("eq_type_btn");
		assertTrue(unit.hasSent(3, 0x36));
	}

	@Test
	public void turnedScreenAfterTheUnitDropsBandsKeepsBarsAndMenu() throws Exception {
		HeadUnit unit = HeadUnit.pairAndPower();
		Phone phone = connect(unit, 0x04); // EQ alone: one entry in a menu of two
		open(phone, unit, 0);
		unit.send(20, 3, 6, 60, 0, 0xE8, 3, 0x10, 0x27); // down from 10 bands to 3
		phone.rotate();
		phone.rotate();
		assertEquals(3, ((ViewGroup) phone.view("scrollContainer")).getChildCount());
		slide(phone, band(phone, 2), 1f);
		assertTrue(unit.hasSent(29, 2, 6));
		phone.tap("menu_max_btn");
		phone.tap("audio_eq_setting_btn");
		assertEquals(View.GONE, phone.view("audio_menu_layout").getVisibility());
	}

	@Test
	public void menuButtonAsksForItsScreenAndTheAnswerOpensIt() throws Exception {
		HeadUnit unit = HeadUnit.pairAndPower();
		Phone phone = connect(unit, SIX_SCREENS);
		open(phone, unit, 0);
		phone.tap("menu_max_btn");
		assertEquals(View.VISIBLE, phone.view("audio_menu_layout").getVisibility());
		unit.clearSent();
		phone.tap("audio_fad_bal_setting_btn");
		assertTrue(unit.hasSent(5, 1));
		phone.waitMs(1200);
		assertTrue(phone.current() instanceof AudioSettingFadBalActivity);

		phone.tap("menu_max_btn");
		phone.tap("setting_gain_btn");
		assertTrue(unit.hasSent(5, 6));
		phone.waitMs(1200);
		assertTrue(phone.current() instanceof AudioSettingGainActivity);
	}
}
