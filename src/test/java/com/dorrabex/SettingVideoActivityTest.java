/*
 * Checks that the unit's sub view 81 over the AV-in screen opens the video settings. The exit key
 * must send the setup exit key and return to AV in. A new main view must replace the video
 * settings with its own screen.
 */
package com.dorrabex;

import static org.junit.Assert.assertTrue;

import com.dorrabex.stubs.HeadUnit;
import com.dorrabex.stubs.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The video settings screen, opened by the unit's sub view 81 over the AV-in screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingVideoActivityTest {
	@Test
	public void opensOnSubView81ClosesOnExitAndFollowsMainView() throws Exception {
		HeadUnit unit = HeadUnit.pairAndPower();
		Phone phone = Phone.start(unit);
		unit.send(5, 7);
		phone.waitMs(1200);
		assertTrue(phone.current() instanceof AvInActivity);
		unit.send(6, 81);
		phone.settle();
		assertTrue(phone.current() instanceof SettingVideoActivity);

		// The exit key sends {3,0x5B}, and the AV-in screen under the video settings is in front
		// again without waiting.
		phone.tap("setting_quit_btn");
		assertTrue(unit.hasSent(3, 0x5B));
		assertTrue(phone.current() instanceof AvInActivity);

		unit.send(6, 81);
		phone.settle();
		assertTrue(phone.current() instanceof SettingVideoActivity);
		unit.send(5, 1);
		phone.waitMs(1200);
		assertTrue(phone.current() instanceof RadioActivity);
	}
}
