/*
 * Drives the screen the unit opens for main view 7 (AV in) and main view 6 (AUX in). The tests
 * check the titles and the exit key, and that a sub view opened on top carries its parent's main
 * view. They also check that main view 0 from under a sub view returns to the start, and the
 * volume panel's keys, bar, mute and auto-hide.
 */
package com.dorrabex;

import static com.dorrabex.RadioActivityTest.image;
import static com.dorrabex.RadioActivityTest.open;
import static com.dorrabex.RadioActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.dorrabex.stubs.HeadUnit;
import com.dorrabex.stubs.Phone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** AV-in (main view 7) and AUX-in (6), one screen with two ids and titles. */
@RunWith(RobolectricTestRunner.class)
public class AvInActivityTest {
	private HeadUnit unit;
	private Phone phone;

	/**
	 * Each test gets a newly paired unit and a newly started phone, so frames and screens from one
	 * test are not carried into the next.
	 */
	@Before
	public void connect() throws Exception {
		unit = HeadUnit.pairAndPower();
		phone = Phone.start(unit);
	}

	@Test
	public void titlesExitAndOwnViewId() {
		open(unit, phone, 7, AvInActivity.class);
		assertEquals("AV in", text(phone, "menu_title"));
		phone.tap("aux_quit_btn");
		// The exit key sends cmd 3 with key 0x38, and the start screen is in front afterwards.
		assertTrue(unit.hasSent(3, 0x38));
		assertEquals(MainActivity.class, phone.current().getClass());
		open(unit, phone, 6, AuxInActivity.class);
		assertEquals("AUX in", text(phone, "menu_title"));
		unit.send(6, 4); // the unit opens subwoofer/loudness on top
		phone.settle();
		// The subwoofer/loudness screen opened over AUX in gets the extra parent.ui = 6, the AUX
		// main view it was opened from, rather than the default 0.
		assertEquals(6, phone.current().getIntent().getIntExtra("parent.ui", 0));
	}

	@Test
	public void unitGoingHomeUnderASubViewShowsTheStart() {
		open(unit, phone, 7, AvInActivity.class);
		// Sub view 81 opens the video settings over AV in. Main view 0 then has to reach the start
		// screen even with that sub view on top.
		unit.send(6, 81);
		phone.settle();
		assertEquals(SettingVideoActivity.class, phone.current().getClass());
		unit.send(5, 0);
		phone.waitMs(1200);
		assertEquals(MainActivity.class, phone.current().getClass());
	}

	@Test
	public void volumePanel() {
		open(unit, phone, 7, AvInActivity.class);
		phone.tap("vol_btn");
		assertEquals(View.VISIBLE, phone.view("volume_layout_parent").getVisibility());
		phone.tap("vol_add_btn");
		phone.tap("vol_add_btn");
		phone.tap("vol_sub_btn");
		// Volume starts at 0 here: add gives 1, add gives 2 (the frame {7,2} checked here), and
		// sub gives 1, which is the value of the last frame sent.
		assertTrue(unit.hasSent(7, 2));
		assertEquals(1, unit.lastSent()[1]);
		phone.drag("vol_seek_bar", 12);
		assertTrue(unit.hasSent(7, 12));
		assertEquals("12", text(phone, "vol_value"));
		phone.tap("vol_mute_btn");
		// Mute sends {6,0}, clears the number beside the bar and swaps the mute key's image. After
		// 4.5 s with no touch, the panel is invisible again.
		assertTrue(unit.hasSent(6, 0));
		assertEquals("", text(phone, "vol_value"));
		assertEquals(R.drawable.vol_mute_icon, image(phone, "vol_mute_btn"));
		phone.waitMs(4500);
		assertEquals(View.INVISIBLE, phone.view("volume_layout_parent").getVisibility());
	}
}
