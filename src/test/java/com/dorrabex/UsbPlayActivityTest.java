package com.dorrabex;

import static com.dorrabex.RadioActivityTest.data;
import static com.dorrabex.RadioActivityTest.image;
import static com.dorrabex.RadioActivityTest.open;
import static com.dorrabex.RadioActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.dorrabex.stubs.HeadUnit;
import com.dorrabex.stubs.Phone;

import java.io.ByteArrayOutputStream;
import java.util.Random;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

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

	/** An ANSI file name (encoding 0) in the charset the phone's locale implies shows as written. */
	private void showsAnsiName(String name, String charset) {
		open(unit, phone, 3, UsbPlayActivity.class);
		unit.send(66, data(0, name, charset));
		phone.settle();
		assertEquals(name, text(phone, "audio_player_file_name"));
	}

	@Test
	@Config(qualifiers = "ja")
	public void ansiTagsInJapanese() {
		showsAnsiName("日本の歌", "Shift_JIS");
	}

	@Test
	@Config(qualifiers = "zh-rTW")
	public void ansiTagsInTaiwan() {
		showsAnsiName("臺灣歌曲", "Big5");
	}

	/** Cmd 70 carries the picture in numbered pieces: 0, count and number (low byte first), bytes, 6 more. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void albumArtFromManyPieces() {
		open(unit, phone, 3, UsbPlayActivity.class);
		Bitmap art = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
		Random random = new Random(1);
		for (int i = 0; i < 400; i++) {
			art.setPixel(i % 20, i / 20, Color.rgb(random.nextInt(256), random.nextInt(256), random.nextInt(256)));
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		art.compress(Bitmap.CompressFormat.PNG, 100, png);
		byte[] b = png.toByteArray();
		int pieces = 130, size = (b.length + pieces - 1) / pieces;
		for (int n = 1; n <= pieces; n++) {
			int from = Math.min(b.length, (n - 1) * size), to = Math.min(b.length, n * size);
			int[] frame = new int[5 + to - from + 6];
			frame[1] = pieces;
			frame[3] = n;
			for (int i = from; i < to; i++) {
				frame[5 + i - from] = b[i];
			}
			unit.send(70, frame);
		}
		phone.settle();
		BitmapDrawable shown = (BitmapDrawable) ((ImageView) phone.view("audio_player_album_art")).getDrawable();
		assertEquals(20, shown.getBitmap().getWidth());
	}

	@Test
	public void pausedPlayerKeepsItsIconThroughRdsAndShowsTheSubwoofer() {
		open(unit, phone, 3, UsbPlayActivity.class);
		assertEquals(View.INVISIBLE, phone.view("radio_sub_flag").getVisibility());
		unit.send(16, 0);
		unit.send(91, 0x08); // AF, no traffic announcement
		unit.send(31, 1);
		phone.settle();
		assertEquals(R.drawable.apollo_holo_light_play, image(phone, "audio_player_play"));
		assertEquals(View.VISIBLE, phone.view("radio_sub_flag").getVisibility());
	}

	@Test
	public void cancelledLongPressStopsSeeking() {
		open(unit, phone, 3, UsbPlayActivity.class);
		View prev = phone.view("audio_player_prev");
		long t = SystemClock.uptimeMillis();
		prev.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		phone.waitMs(600);
		prev.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_MOVE, 2, 2, 0));
		phone.waitMs(300);
		assertTrue(unit.hasSent()); // the seek repeats while held
		prev.dispatchTouchEvent(MotionEvent.obtain(t, t + 900, MotionEvent.ACTION_CANCEL, 2, 2, 0));
		phone.waitMs(100);
		unit.clearSent();
		phone.waitMs(1200);
		assertFalse(unit.hasSent());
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
