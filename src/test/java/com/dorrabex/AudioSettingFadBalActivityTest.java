package com.dorrabex;

import static com.dorrabex.AudioSettingEqActivityTest.SIX_SCREENS;
import static com.dorrabex.AudioSettingEqActivityTest.connect;
import static com.dorrabex.AudioSettingEqActivityTest.open;
import static com.dorrabex.AudioSettingEqActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.dorrabex.stubs.HeadUnit;
import com.dorrabex.stubs.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Fader and balance: the two bars and the ball pad send the fader {0x0C,f} and balance {0x0D,b}. */
@RunWith(RobolectricTestRunner.class)
public class AudioSettingFadBalActivityTest {
	private static void touch(View pad, float x, float y) {
		long t = SystemClock.uptimeMillis();
		pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, y, 0));
		pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y, 0));
	}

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
		touch(pad, 0, 0);
		phone.settle();
		assertTrue(unit.hasSent(0x0C, 5));
		assertTrue(unit.hasSent(0x0D, -5));
		assertEquals("+5", text(phone, "fader_value"));
	}

	@Test
	public void newRangeAndATallPadKeepTheMiddleAtZero() throws Exception {
		HeadUnit unit = HeadUnit.pairAndPower();
		Phone phone = connect(unit, SIX_SCREENS);
		open(phone, unit, 1);
		unit.send(27, 4); // the unit's range is now -4 to +4
		phone.settle();
		assertEquals("+4", text(phone, "fadbal_max_txtview"));
		assertEquals(8, ((SeekBar) phone.view("fader_seek_bar")).getMax());

		View pad = phone.view("move_ball_view");
		pad.layout(pad.getLeft(), pad.getTop(), pad.getLeft() + 200, pad.getTop() + 400);
		unit.clearSent();
		touch(pad, 100, 200);
		phone.settle();
		assertTrue(unit.hasSent(0x0C, 0));
		assertTrue(unit.hasSent(0x0D, 0));
	}

	/** The four red bars run from the pad's corners to the ball, though the pad sits below the title. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void padBarsStartAtItsOwnCorners() throws Exception {
		HeadUnit unit = HeadUnit.pairAndPower();
		Phone phone = connect(unit, SIX_SCREENS);
		open(phone, unit, 1);
		FlipBallView pad = (FlipBallView) phone.view("move_ball_view");
		assertTrue(pad.getTop() > 0);
		Bitmap b = Bitmap.createBitmap(pad.getWidth(), pad.getHeight(), Bitmap.Config.ARGB_8888);
		pad.draw(new Canvas(b));
		// a quarter of the way from the top left corner's dot (8, 8) to the ball's centre
		int pixel = b.getPixel((int) (8 + (pad.x - 8) / 4), (int) (8 + (pad.y - 8) / 4));
		assertTrue(Integer.toHexString(pixel), Color.red(pixel) > 180 && Color.green(pixel) < 100);
	}
}
