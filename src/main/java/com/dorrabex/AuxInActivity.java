package com.dorrabex;

import android.widget.TextView;

/**
 * The AUX-IN screen, main view 6: the AV-IN screen with its own main view id and title.
 */
public class AuxInActivity extends AvInActivity {

	@Override
	protected int mainViewId() {
		return 6;
	}

	@Override
	public void initActivity() {
		super.initActivity();
		((TextView) findViewById(R.id.menu_title)).setText(R.string.auxin_title);
		((TextView) findViewById(R.id.aux_title)).setText(R.string.auxin);
	}
}
