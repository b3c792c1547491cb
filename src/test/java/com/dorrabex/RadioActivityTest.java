/*
 * Checks the radio screen that the unit opens with main view 1. Frequency, band and preset frames
 * must render as text and band images, and station name, radio text and preset-name frames as
 * text. The tests also check the key frames each control sends, and that flag frames switch the
 * indicator icons. The static helpers are shared with other test classes: they open a main view,
 * read a view's text or drawable resource, and build text frames.
 */
package com.dorrabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrabex.stubs.HeadUnit;
import com.dorrabex.stubs.Phone;

import java.nio.charset.Charset;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The radio as the unit opens it (main view 1). */
@RunWith(RobolectricTestRunner.class)
public class RadioActivityTest {
	private HeadUnit unit;
	private Phone phone;

	/** The unit switches to main view {@code mode}; the screen of that view is in front. */
	static void open(HeadUnit unit, Phone phone, int mode, Class<?> screen) {
		// The wait gives the unit's main-view frame time to start the screen before the class of
		// the front activity is compared.
		unit.send(5, mode);
		phone.waitMs(1200);
		assertEquals(screen, phone.current().getClass());
	}

	static String text(Phone phone, String id) {
		return ((TextView) phone.view(id)).getText().toString();
	}

	static int image(Phone phone, String id) {
		// Robolectric's drawable shadow reports the resource id the drawable was created from, so
		// image checks compare against R.drawable ids.
		return shadowOf(((ImageView) phone.view(id)).getDrawable()).getCreatedFromResId();
	}

	/** A frame's data: {@code first}, then the text in that charset. */
	static int[] data(int first, String text, String charset) {
		// Java bytes are signed, so a character above 0x7F in the charset lands in the array as a
		// negative int (0xE9 becomes -23). Empty text gives a one-element array holding only
		// first.
		byte[] b = text.getBytes(Charset.forName(charset));
		int[] d = new int[b.length + 1];
		d[0] = first;
		for (int i = 0; i < b.length; i++) {
			d[i + 1] = b[i];
		}
		return d;
	}

	@Before
	public void connect() throws Exception {
		unit = HeadUnit.pairAndPower();
		phone = Phone.start(unit);
	}

	@Test
	public void showsFmAndAmFrequencyAndPresets() {
		open(unit, phone, 1, RadioActivity.class);
		// The frequency is two bytes, low first: 0x2C, 0x22 is 0x222C = 8748, shown as 87.48. In
		// the frames of this class the high nibble of the third byte matches the preset number
		// (0x27 for preset 2).
		unit.send(92, 0x2C, 0x22, 0x27); // 87.48 MHz, FM1, preset 2
		// Preset frequencies follow in the same low-first pairs: 0x222E = 8750 is 87.50 and 0x2332
		// = 9010 is 90.10, with zeros for the unused presets.
		unit.send(93, 0x2E, 0x22, 0x32, 0x23, 0, 0, 0, 0, 0, 0, 0, 0);
		phone.settle();
		assertEquals("87.48", text(phone, "radio_freq"));
		assertEquals(R.drawable.fm1, image(phone, "radio_band"));
		assertEquals("87.50", text(phone, "radio_preset_btn1"));
		assertEquals("90.10", text(phone, "radio_preset_btn2"));
		// 0xFFFFFF00 is opaque yellow, the colour of the preset matching the current preset 2.
		assertEquals(0xFFFFFF00, ((TextView) phone.view("radio_preset_btn2")).getCurrentTextColor());
		// AM frequencies are whole kHz: 0x023A = 570. The presets 0x0213 = 531 and 0x023A = 570
		// are shown without decimals.
		unit.send(92, 0x3A, 0x02, 0x10); // 570 kHz, AM1, preset 1
		unit.send(93, 0x13, 0x02, 0x3A, 0x02, 0, 0, 0, 0, 0, 0, 0, 0);
		phone.settle();
		assertEquals("570", text(phone, "radio_freq"));
		assertEquals(R.drawable.am1, image(phone, "radio_band"));
		assertEquals("531", text(phone, "radio_preset_btn1"));
		assertEquals("570", text(phone, "radio_preset_btn2"));
	}

	@Test
	public void keysSendTheirFrames() {
		open(unit, phone, 1, RadioActivity.class);
		phone.tap("radio_preset_btn1");
		phone.tap("radio_preset_btn2");
		phone.longTap("radio_preset_btn3");
		phone.tap("radio_band");
		phone.tap("radio_two_left_arrow");
		phone.longTap("radio_two_right_arrow");
		phone.tap("radio_setting_icon");
		// These are the seven key codes for the seven taps and long taps above. Each is looked up
		// with hasSent, so the order they were sent in is not checked.
		for (int key : new int[] { 1, 2, 13, 78, 39, 42, 52 }) {
			assertTrue("key " + key, unit.hasSent(3, key));
		}
		phone.tap("radio_quit_btn");
		assertTrue(unit.hasSent(3, 0x38));
		assertEquals(MainActivity.class, phone.current().getClass());
	}

	@Test
	public void showsStationNameRadioTextAndPresetNames() {
		open(unit, phone, 1, RadioActivity.class);
		unit.send(92, 0x2C, 0x22, 0x17);
		unit.send(95, data('R', "ADIO 1", "ISO-8859-1"));
		unit.send(96, data('N', "ews at ten", "ISO-8859-1"));
		unit.send(97, data(1, "JAZZ FM", "ISO-8859-1"));
		phone.settle();
		assertEquals("RADIO 1", text(phone, "ps_address"));
		assertEquals("News at ten", text(phone, "radio_txt_msg"));
		assertEquals("JAZZ FM", text(phone, "radio_preset_btn1"));
	}

	@Test
	public void opensAfterAPresetNameWithNoKey() {
		// A preset-name frame for preset 9, holding the single character A, arrives before the
		// radio screen exists. Opening the radio afterwards must still succeed.
		unit.send(97, 9, 0x41); // preset 9 has no key of its own
		phone.settle();
		open(unit, phone, 1, RadioActivity.class);
	}

	@Test
	public void iconsFollowTheUnit() {
		// The subwoofer level arrives before the radio screen exists, so the sub flag shown on
		// opening has to come from the stored value.
		unit.send(33, 5); // subwoofer level, saved before the radio opens
		phone.settle();
		open(unit, phone, 1, RadioActivity.class);
		assertEquals(View.VISIBLE, phone.view("radio_sub_flag").getVisibility());
		unit.send(92, 0x2C, 0x22, 0x17);
		unit.send(91, 0x28); // AF and TP
		unit.send(90, 0x0E); // LOC, stereo on and received
		unit.send(92, 0x2E, 0x22, 0x17);
		phone.settle();
		assertEquals(View.VISIBLE, phone.view("radio_af_flag").getVisibility());
		assertEquals(View.VISIBLE, phone.view("radio_tp_flag").getVisibility());
		assertEquals(View.INVISIBLE, phone.view("radio_ta_flag").getVisibility());
		assertEquals(R.drawable.local, image(phone, "radio_loc_flag"));
		assertEquals(R.drawable.stoo, image(phone, "radio_st_flag"));
		// A new flag frame replaces the whole icon state: the local and stereo images change, and
		// the interrupt flag turns on.
		unit.send(90, 0x05); // DX, INT, stereo on but not received
		phone.settle();
		assertEquals(R.drawable.distance, image(phone, "radio_loc_flag"));
		assertEquals(R.drawable.st, image(phone, "radio_st_flag"));
		assertEquals(R.drawable._int, image(phone, "radio_interrupt_flag"));
		unit.send(42, 4);
		phone.settle();
		assertEquals(R.drawable._repeat_all, image(phone, "radio_interrupt_flag"));
	}
}
