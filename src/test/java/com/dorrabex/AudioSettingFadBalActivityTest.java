package com.dorrabex;

import static com.dorrabex.AudioSettingEqActivityTest.SIX_SCREENS;
import static com.dorrabex.AudioSettingEqActivityTest.connect;
import static com.dorrabex.AudioSettingEqActivityTest.open;
import static com.dorrabex.AudioSettingEqActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.dorrabex.stubs.HeadUnit;
import com.dorrabex.stubs.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Fader and balance: the two bars and the ball pad send the fader {0x0C,f} and balance {0x0D,b}. */
@RunWith(RobolectricTestRunner.class)
public class AudioSettingFadBalActivityTest {
	@Test
	public void barsAndBallPadSendFaderAndBalance() throws Exception {
		HeadUnit unit = HeadUnit.pairAndPower();
		unit.fadBalRange = 5; // fader and balance run -5 to +5
		Phone phone = connect(unit, SIX_SCREENS);
		open(phone, unit, 1);
		assertTrue(phone.current() instanceof AudioSettingFadBalActivity);
		assertEquals("+5", text(phone, "fadbal_max_txtview"));

		phone.drag("fader_seek_bar", 8);
		assertTrue(unit.hasSent(0x0C, 3));
		phone.drag("balance_seek_bar", 1);
		assertTrue(unit.hasSent(0x0D, -4));
		assertEquals("-4", text(phone, "balance_value"));

		// the ball pushed into the top left corner: fader all front, balance all left
		View pad = phone.view("move_ball_view");
		unit.clearSent();
		long t = SystemClock.uptimeMillis();
		pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 0, 0, 0));
		pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 0, 0, 0));
		phone.settle();
		assertTrue(unit.hasSent(0x0C, 5));
		assertTrue(unit.hasSent(0x0D, -5));
		assertEquals("+5", text(phone, "fader_value"));
	}
}
