package com.dorrabex;

import static com.dorrabex.RadioActivityTest.data;
import static com.dorrabex.RadioActivityTest.open;
import static com.dorrabex.RadioActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dorrabex.stubs.HeadUnit;
import com.dorrabex.stubs.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The SXM screen as the unit opens it (main view 8). */
@RunWith(RobolectricTestRunner.class)
public class SxmActivityTest {

	@Test
	public void showsWhatTheUnitReportsAndExits() throws Exception {
		HeadUnit unit = HeadUnit.pairAndPower();
		Phone phone = Phone.start(unit);
		unit.send(134, data('H', "its 1", "ISO-8859-1")); // before the screen opens: saved
		phone.settle();
		open(unit, phone, 8, SxmActivity.class);
		assertEquals("SXM", text(phone, "menu_title"));
		assertEquals("Hits 1", text(phone, "sxm_channel_name"));
		unit.send(132, 2);
		unit.send(133, 181, 0);
		unit.send(135, data('P', "op", "ISO-8859-1"));
		unit.send(136, data('A', "rtist", "ISO-8859-1"));
		unit.send(137, data('S', "ong", "ISO-8859-1"));
		unit.send(138, data('I', "nfo", "ISO-8859-1"));
		unit.send(139, 5);
		unit.send(141, 1);
		unit.send(142, 3);
		unit.send(129, 1);
		unit.send(130, 0);
		phone.settle();
		assertEquals("Band 2", text(phone, "sxm_band"));
		assertEquals("Channel 181", text(phone, "sxm_channel_num"));
		assertEquals("Pop", text(phone, "sxm_category_name"));
		assertEquals("Artist", text(phone, "sxm_artist"));
		assertEquals("Song", text(phone, "sxm_song"));
		assertEquals("Info", text(phone, "sxm_info"));
		assertEquals("Preset 5", text(phone, "sxm_preset"));
		assertEquals("Tuner status 1", text(phone, "sxm_tuner_status"));
		assertEquals("Signal 3", text(phone, "sxm_signal"));
		assertEquals("Lock status 1", text(phone, "sxm_lock_status"));
		assertEquals("Password status 0", text(phone, "sxm_pwd_status"));
		phone.back();
		assertTrue(unit.hasSent(3, 0x38));
		assertEquals(MainActivity.class, phone.current().getClass());
	}
}
