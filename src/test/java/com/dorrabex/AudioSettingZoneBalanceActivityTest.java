package com.dorrabex;

import static com.dorrabex.AudioSettingEqActivityTest.connect;
import static com.dorrabex.AudioSettingEqActivityTest.open;
import static com.dorrabex.AudioSettingEqActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dorrabex.datas.AppGlobal;
import com.dorrabex.stubs.HeadUnit;
import com.dorrabex.stubs.Phone;
import com.dorrabex.utils.MyUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Zone balance: the balance bar sends {0x0D,b} and is kept as the balance, not the fader. */
@RunWith(RobolectricTestRunner.class)
public class AudioSettingZoneBalanceActivityTest {
	@Test
	public void balanceBarSendsAndKeepsTheBalance() throws Exception {
		HeadUnit unit = HeadUnit.pairAndPower();
		Phone phone = connect(unit, 0x02); // zone only
		unit.send(27, 4); // balance runs -4 to +4
		unit.send(30, 2, 0); // fader +2, balance 0
		open(phone, unit, 2);
		assertTrue(phone.current() instanceof AudioSettingZoneBalanceActivity);
		assertEquals("-4", text(phone, "bal_min_txtview"));

		phone.drag("balance_seek_bar", 7);
		assertTrue(unit.hasSent(0x0D, 3));
		assertEquals("+3", text(phone, "fader_value"));
		phone.tap("setting_quit_btn"); // the unit answers with sub view 254: the screen closes
		phone.waitMs(300);
		assertTrue(phone.current() instanceof RadioActivity);
		assertEquals(2, MyUtils.ReadSaveValue(phone.current(), AppGlobal.SAVE_PATH, "fader.value", 0));
		assertEquals(3, MyUtils.ReadSaveValue(phone.current(), AppGlobal.SAVE_PATH, "balance.value", 0));
	}
}
