/*
 * Covers the start screen and the link to the unit. The tests check the handshake and customer
 * code, and that main-view frames open and close screens. They feed raw byte chunks to show that
 * frames are cut out of any split or merged reads, and that frames with a wrong checksum or length
 * are dropped. They also check that losing the unit closes the open screen, and that every
 * activity in the manifest builds and lays out.
 */
package com.dorrabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dorrabex.ap.Ap;
import com.dorrabex.datas.AppGlobal;
import com.dorrabex.stubs.HeadUnit;
import com.dorrabex.stubs.Phone;
import com.dorrabex.utils.MyUtils;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The start screen, the link to the unit and the frames it carries. */
@RunWith(RobolectricTestRunner.class)
public class LinkTest {
	private HeadUnit unit;
	private Phone phone;

	@Before
	public void connect() throws Exception {
		unit = HeadUnit.pairAndPower();
		phone = Phone.start(unit);
	}

	/**
	 * Reads a saved value with default -1, so -1 means the key was never written.
	 */
	private int saved(String key) {
		return MyUtils.ReadSaveValue(phone.current(), AppGlobal.SAVE_PATH, key, -1);
	}

	@Test
	public void startConnectsAndShakesHands() {
		// On start the phone must already have sent {1,1,1} to the unit, and the customer code 1
		// must be stored on the application's system data.
		assertTrue(unit.hasSent(1, 1, 1));
		assertEquals(1, ((Ap) phone.current().getApplication()).systemAp.customerCode);
		assertEquals("Connected", ((TextView) phone.view("link_status")).getText().toString());
	}

	@Test
	public void unitMainViewOpensScreenAndZeroReturnsToStart() {
		unit.send(5, 1);
		phone.settle();
		assertTrue(phone.current() instanceof RadioActivity);
		unit.send(5, 0);
		phone.settle();
		assertTrue(phone.current() instanceof MainActivity);
	}

	@Test
	public void sourceButtonAsksUnitAndFollows() {
		phone.tap("main_radio_btn");
		assertTrue(unit.hasSent(4, 1));
		assertTrue(phone.current() instanceof RadioActivity);
	}

	@Test
	public void homeFocusMarksButton() {
		unit.send(7, 3);
		phone.settle();
		assertTrue(phone.view("main_usb_btn").isSelected());
		assertFalse(phone.view("main_radio_btn").isSelected());
	}

	@Test
	public void framesAreCutWhateverTheChunks() {
		// home focus 1, split over two reads
		unit.sendRaw(new byte[] { (byte) 0xC0, 0, 2 });
		// Each frame here is 0xC0, two length bytes, the data and a checksum equal to the sum of
		// the length bytes and data: 0 + 2 + 7 + 1 = 10. The split has to be held until the second
		// chunk completes it.
		phone.settle();
		unit.sendRaw(new byte[] { 7, 1, 10 });
		phone.settle();
		assertTrue(phone.view("main_radio_btn").isSelected());
		// mute 1 and home focus 2 in one read, after a stray byte
		unit.sendRaw(new byte[] { 0x55, (byte) 0xC0, 0, 2, 9, 1, 12, (byte) 0xC0, 0, 2, 7, 2, 11 });
		// The stray 0x55 is skipped. The two frames in one chunk (checksums 0 + 2 + 9 + 1 = 12 and
		// 0 + 2 + 7 + 2 = 11) are both applied, in order.
		phone.settle();
		assertEquals(1, saved("mute.value"));
		assertTrue(phone.view("main_disc_btn").isSelected());
	}

	@Test
	public void badChecksumOrLengthChangesNothing() {
		// The expected checksum is 0 + 2 + 7 + 3 = 12. The second frame's checksum 11 matches its
		// stated length 1, but two data bytes follow, so it is rejected as well.
		unit.sendRaw(new byte[] { (byte) 0xC0, 0, 2, 7, 3, 13 }); // checksum off by one
		unit.sendRaw(new byte[] { (byte) 0xC0, 0, 1, 7, 3, 11 }); // length says 1, frame holds 2
		phone.settle();
		assertFalse(phone.view("main_usb_btn").isSelected());
		assertEquals(-1, saved("current.source"));
	}

	@Test
	public void lostLinkClosesScreen() throws Exception {
		unit.send(5, 1);
		phone.settle();
		// The radio screen is open when the link drops, and within 200 ms the start screen must be
		// back with the not-connected text.
		unit.powerOff();
		phone.waitMs(200);
		assertTrue(phone.current() instanceof MainActivity);
		assertEquals("Not connected: pick the head unit", ((TextView) phone.view("link_status")).getText().toString());
	}

	@Test
	public void everyActivityOfTheManifestOpens() throws Exception {
		PackageManager pm = phone.current().getPackageManager();
		for (ActivityInfo a : pm.getPackageInfo("com.dorrabex", PackageManager.GET_ACTIVITIES).activities) {
			// Each activity is created with no link and no intent extras, so every screen must set
			// up on its own. Class.forName needs each manifest name to be a loadable Activity
			// subclass.
			Activity screen = Robolectric.buildActivity(Class.forName(a.name).asSubclass(Activity.class)).setup().get();
			ViewGroup content = screen.findViewById(android.R.id.content);
			// A child of the content view with height above zero shows the layout was inflated and
			// measured.
			assertTrue(a.name + " shows its layout", content.getChildCount() > 0 && content.getChildAt(0).getHeight() > 0);
		}
	}
}
