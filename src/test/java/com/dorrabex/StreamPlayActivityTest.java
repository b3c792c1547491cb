/*
 * Checks the phone's own music screen that the unit opens with main view 5. Three stub tracks are
 * installed before each test. The tests cover the track list, the player page with play, pause,
 * next and previous wrapping at both ends, and the list mark for the playing track. They also
 * check that the saved position is used on the next start, that EQ, loudness and RDS frames from
 * the unit appear on the player, and that exit and back ask the unit for the menu except during a
 * traffic announcement.
 */
package com.dorrabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.dorrabex.stubs.HeadUnit;
import com.dorrabex.stubs.MediaStoreStub;
import com.dorrabex.stubs.Phone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The phone's own music screen (main view 5): track list, player, service, unit frames. */
@RunWith(RobolectricTestRunner.class)
public class StreamPlayActivityTest {
	private HeadUnit unit;
	private Phone phone;

	@Before
	public void openMusic() throws Exception {
		unit = HeadUnit.pairAndPower();
		phone = Phone.start(unit);
		// The tracks are installed before the unit opens the screen, so the list is filled from
		// them on creation.
		MediaStoreStub.install("Alpha", "Bravo", "Charlie");
		openByUnit();
	}

	private void openByUnit() {
		unit.send(5, 5);
		phone.settle();
		assertTrue(phone.current() instanceof StreamPlayActivity);
	}

	private String title() {
		return ((TextView) phone.view("music_track_title")).getText().toString();
	}

	private boolean playing() {
		ImageButton play = (ImageButton) phone.view("music_play_btn");
		return shadowOf(play.getDrawable()).getCreatedFromResId() == R.drawable.apollo_holo_light_pause;
	}

	private boolean shown(String id) {
		return phone.view(id).getVisibility() == View.VISIBLE;
	}

	/**
	 * Clicks the list row at that position, which starts that track on the player page.
	 */
	private void pickTrack(int position) {
		ListView list = (ListView) phone.view("music_track_list");
		list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
		phone.settle();
	}

	@Test
	public void listShowsThePhonesTracks() {
		assertEquals(3, ((ListView) phone.view("music_track_list")).getCount());
		String screen = phone.show();
		assertTrue(screen, screen.contains("text1: Alpha") && screen.contains("text1: Charlie"));
		assertTrue(screen, screen.contains("text2: Artist 2"));
	}

	@Test
	public void tapOnTrackPlaysItOnThePlayerPage() {
		pickTrack(1);
		assertEquals("Bravo", title());
		assertEquals("Artist 2", ((TextView) phone.view("music_track_artist")).getText().toString());
		assertTrue(playing());
	}

	@Test
	public void playPauseNextAndPrevious() {
		// Before any pick, the player shows the first track and is paused: one tap plays, and a
		// second tap pauses.
		assertEquals("Alpha", title());
		phone.tap("music_play_btn");
		assertTrue(playing());
		phone.tap("music_play_btn");
		assertFalse(playing());
		phone.tap("music_next_btn");
		assertEquals("Bravo", title());
		assertTrue(playing());
		phone.tap("music_prev_btn");
		// From Bravo, previous goes to Alpha and then wraps to the last track, Charlie.
		phone.tap("music_prev_btn");
		assertEquals("Charlie", title());
	}

	@Test
	public void listPageMarksThePlayingTrack() {
		// After next the playing track is index 1, and the list page must show that row checked.
		phone.tap("music_next_btn");
		((ViewPager) phone.view("viewPager")).setCurrentItem(0);
		phone.settle();
		assertEquals(1, ((ListView) phone.view("music_track_list")).getCheckedItemPosition());
	}

	@Test
	public void endOfLastTrackGoesOnAtTheFirst() {
		pickTrack(2);
		// Charlie is picked and left to play. After 3.1 s the player has moved on to Alpha and is
		// still playing.
		phone.waitMs(3100);
		assertEquals("Alpha", title());
		assertTrue(playing());
	}

	@Test
	public void nextStartBeginsAtTheSavedPosition() {
		// Charlie is picked, then the screen is left. Reopening it and pressing play has to resume
		// Charlie, not start from the first track.
		pickTrack(2);
		phone.back();
		assertFalse(phone.current() instanceof StreamPlayActivity);
		openByUnit();
		assertEquals("Charlie", title());
		phone.tap("music_play_btn");
		assertEquals("Charlie", title());
		assertTrue(playing());
	}

	@Test
	public void unitEqRdsAndLoudShowOnThePlayer() {
		assertFalse(shown("music_loud_flag"));
		// EQ type 5, loudness on and RDS flags 0x38 are sent. The player then shows the EQ 5
		// image, the loud flag and the AF, TA and TP flags, with EON and the announcement banner
		// hidden.
		unit.send(19, 5);
		unit.send(36, 1);
		unit.send(91, 0x38);
		phone.settle();
		ImageView eq = (ImageView) phone.view("music_eq_status");
		assertEquals(R.drawable.eq_type_5, shadowOf(eq.getDrawable()).getCreatedFromResId());
		assertTrue(shown("music_loud_flag"));
		assertTrue(shown("music_af_flag") && shown("music_ta_flag") && shown("music_tp_flag"));
		assertFalse(shown("music_eon_flag") || shown("music_ta_broadcast"));
		// Flags 0x02 show the announcement banner, disable the next key and hide AF.
		unit.send(91, 0x02);
		phone.settle();
		assertTrue(shown("music_ta_broadcast"));
		assertFalse(phone.view("music_next_btn").isEnabled());
		assertFalse(shown("music_af_flag"));
	}

	@Test
	public void exitAndBackAskTheUnitForTheMenu() {
		unit.clearSent();
		phone.tap("quit_btn");
		assertTrue(unit.hasSent(3, 0x38));
		assertFalse(phone.current() instanceof StreamPlayActivity);
		openByUnit();
		unit.clearSent();
		phone.back();
		assertTrue(unit.hasSent(3, 0x38));
		assertFalse(phone.current() instanceof StreamPlayActivity);
	}

	@Test
	public void backDuringTrafficAnnouncementStaysAndSendsNothing() {
		// During an announcement, back must leave the screen in front and send no menu request.
		unit.send(91, 0x02);
		phone.settle();
		unit.clearSent();
		phone.back();
		assertFalse(unit.hasSent(3, 0x38));
		assertTrue(phone.current() instanceof StreamPlayActivity);
	}
}
