/*
 * Shows the time alignment settings as text rows read from AudioAp. registerAndShow, called from
 * the base class's onStart, hooks the five alignment callbacks and renders once. Each callback
 * ignores its data and re-renders the whole screen from AudioAp. showAlignment writes the unit and
 * position labels and rebuilds one row per speaker, reusing the unit name in every row beside that
 * speaker's delay.
 */
package com.dorrabex;

import android.graphics.Color;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrabex.ap.AudioAp;

/**
 * Time alignment (sub view 11): the unit's alignment unit, listening position, and each speaker's
 * delay and gain, as cmd 154 sub-commands 0, 1, 2, 3 and 9 leave them in AudioAp.
 */
public class AudioSettingTimeAlignmentActivity extends AudioSettingScreen implements
		BluetoothManager.OnAlignmentUnitListener, BluetoothManager.OnAlignmentPositionListener,
		BluetoothManager.OnSingleAlignmentDelayListener, BluetoothManager.OnAllAlignmentDelayListener,
		BluetoothManager.OnSingleAlignmentGainValueListener {

	/**
	 * Ids given to the rebuilt rows in speaker order; showAlignment indexes it up to SPEAKER_MAX,
	 * so it needs at least that many entries.
	 */
	private static final int[] SPEAKER_ROWS = { R.id.alignment_speaker_1, R.id.alignment_speaker_2,
			R.id.alignment_speaker_3, R.id.alignment_speaker_4, R.id.alignment_speaker_5, R.id.alignment_speaker_6 };

	@Override
	protected int layoutId() {
		return R.layout.audio_setting_time_alignment;
	}

	@Override
	protected boolean isOwnSubView(int id) {
		return id == 11;
	}

	@Override
	protected void registerAndShow(BluetoothManager bm) {
		bm.setOnAlignmentUnitChangeListener(this);
		bm.setOnAlignmentPositionChangeListener(this);
		bm.setOnSingleAlignmentDelayChangeListener(this);
		bm.setOnAllAlignmentDelayAndPhaseChangeListener(this);
		bm.setOnSingleAlignmentGainValueChangeListener(this);
		showAlignment();
	}

	private void showAlignment() {
		AudioAp a = ap.audioAp;
		// Looked up once and used both in the unit label and in every speaker row.
		String unit = getString(unitName(a.alignmentUnitType));
		((TextView) findViewById(R.id.alignment_unit)).setText(getString(R.string.alignment_unit, unit));
		((TextView) findViewById(R.id.alignment_position)).setText(
				getString(R.string.alignment_position, getString(positionName(a.alignmentPositionType))));
		LinearLayout speakers = (LinearLayout) findViewById(R.id.alignment_speakers);
		// Rows are removed and re-created on every update, so the list keeps SPEAKER_MAX rows
		// instead of growing.
		speakers.removeAllViews();
		for (int i = 0; i < AudioAp.ALIGNMENT_SPEAKER.SPEAKER_MAX; i++) {
			TextView row = new TextView(this);
			row.setId(SPEAKER_ROWS[i]);
			row.setTextColor(Color.WHITE);
			row.setTextSize(18);
			row.setPadding(8, 8, 8, 8);
			// Format arguments in order: speaker name, that speaker's delay, unit name and that
			// speaker's gain value.
			row.setText(getString(R.string.alignment_speaker, getString(speakerName(i)), a.alignmentDelay[i], unit,
					a.alignmentGainValue[i]));
			speakers.addView(row);
		}
	}

	private static int unitName(int unit) {
		switch (unit) {
		case AudioAp.ALIGNMENT_UNIT_TYPE.ALIGNMENT_UNIT_MS:
			return R.string.alignment_unit_ms;
		case AudioAp.ALIGNMENT_UNIT_TYPE.ALIGNMENT_UNIT_CM:
			return R.string.alignment_unit_cm;
		case AudioAp.ALIGNMENT_UNIT_TYPE.ALIGNMENT_UNIT_INCH:
			return R.string.alignment_unit_inch;
		// An unrecognised unit code shows R.string.unknown rather than failing; positionName does
		// the same for positions.
		default:
			return R.string.unknown;
		}
	}

	private static int positionName(int position) {
		switch (position) {
		case AudioAp.ALIGNMENT_POSITION_TYPE.ALIGNMENT_POSITION_ALL:
			return R.string.alignment_position_all;
		case AudioAp.ALIGNMENT_POSITION_TYPE.ALIGNMENT_POSITION_FRONT_LEFT:
			return R.string.speaker_front_left;
		case AudioAp.ALIGNMENT_POSITION_TYPE.ALIGNMENT_POSITION_FRONT_RIGHT:
			return R.string.speaker_front_right;
		case AudioAp.ALIGNMENT_POSITION_TYPE.ALIGNMENT_POSITION_FRONT_ALL:
			return R.string.alignment_position_front;
		default:
			return R.string.unknown;
		}
	}

	private static int speakerName(int speaker) {
		switch (speaker) {
		case AudioAp.ALIGNMENT_SPEAKER.FRONT_LEFT:
			return R.string.speaker_front_left;
		case AudioAp.ALIGNMENT_SPEAKER.FRONT_RIGHT:
			return R.string.speaker_front_right;
		case AudioAp.ALIGNMENT_SPEAKER.REAR_LEFT:
			return R.string.speaker_rear_left;
		case AudioAp.ALIGNMENT_SPEAKER.REAR_RIGHT:
			return R.string.speaker_rear_right;
		case AudioAp.ALIGNMENT_SPEAKER.SWF_LEFT:
			return R.string.speaker_woofer_left;
		// Every index not matched above, including any past SWF_LEFT, gets speaker_woofer_right.
		default:
			return R.string.speaker_woofer_right;
		}
	}

	@Override
	public void onAlignmentUnitChange(byte[] data) {
		showAlignment();
	}

	@Override
	public void onAlignmentPositionChange(byte[] data) {
		showAlignment();
	}

	@Override
	public void onSingleAlignmentDelayChange(byte[] data) {
		showAlignment();
	}

	@Override
	public void onAllAlignmentDelayChange(byte[] data) {
		showAlignment();
	}

	@Override
	public void onSingleAlignmentGainValueChange(byte[] data) {
		showAlignment();
	}
}
