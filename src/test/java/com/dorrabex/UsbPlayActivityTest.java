package com.dorrabex;

import static com.dorrabex.RadioActivityTest.data;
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

/** Disc, USB and SD playback as the unit opens it (main views 2 to 4). */
@RunWith(RobolectricTestRunner.class)
public class UsbPlayActivityTest {
	private HeadUnit unit;
	private Phone phone;

	@Before
	public void connect() throws Exception {
		unit = HeadUnit.pairAndPower();
		phone = Phone.start(unit);
	}

	@Test
	public void keysAndPlayModes() {
		open(unit, phone, 3, UsbPlayActivity.class);
		assertEquals("USB", text(phone, "a2dp_menu_title"));
		phone.tap("audio_player_play");
		phone.tap("audio_player_prev");
		phone.tap("audio_player_next");
		assertTrue(unit.hasSent(3, 55));
		assertTrue(unit.hasSent(3, 27));
		assertTrue(unit.hasSent(3, 28));
		unit.send(16, 1);
		unit.send(42, 3);
		phone.settle();
		assertEquals(R.drawable.apollo_holo_light_pause, image(phone, "audio_player_play"));
		assertEquals("Repeat folder", text(phone, "a2dp_repeat_status"));
		unit.send(43, 1);
		phone.settle();
		assertEquals("Random", text(phone, "a2dp_repeat_status"));
		unit.send(43, 0);
		phone.settle();
		assertEquals("Repeat folder", text(phone, "a2dp_repeat_status"));
	}

	@Test
	public void timesAndTagsInTheirEncodings() {
		open(unit, phone, 4, UsbPlayActivity.class);
		assertEquals("SD card", text(phone, "a2dp_menu_title"));
		unit.send(17, 1, 2, 3);
		unit.send(18, 0, 4, 5);
		unit.send(66, data(0, "song.mp3", "ISO-8859-1"));
		unit.send(67, data(1, "Título", "UTF-16LE"));
		unit.send(68, data(2, "Künstler", "UTF-16BE"));
		unit.send(69, data(3, "Été ☀", "UTF-8"));
		phone.settle();
		assertEquals("01:02:03", text(phone, "audio_player_total_time"));
		assertEquals("04:05", text(phone, "audio_player_current_time"));
		assertEquals("song.mp3", text(phone, "audio_player_file_name"));
		assertEquals("Título", text(phone, "audio_player_track"));
		assertEquals("Künstler", text(phone, "audio_player_artist"));
		assertEquals("Été ☀", text(phone, "audio_player_album"));
	}

	@Test
	public void discTotalTimeAndSubwooferComeFromTheirSavedKeys() {
		unit.send(33, 5); // subwoofer level
		phone.settle();
		open(unit, phone, 2, UsbPlayActivity.class);
		assertEquals("Disc", text(phone, "a2dp_menu_title"));
		assertEquals(View.VISIBLE, phone.view("radio_sub_flag").getVisibility());
		unit.send(17, 0, 4, 10);
		open(unit, phone, 0, MainActivity.class);
		open(unit, phone, 2, UsbPlayActivity.class);
		assertEquals("04:10", text(phone, "audio_player_total_time"));
	}
}
