/*
 * Lists one speaker group's twelve crossover items as text rows. registerAndShow reads the group
 * from the intent extra keyed by audioAp.speaker_selected (front if absent), hooks the three
 * crossover callbacks and renders. Each callback ignores its data and re-renders everything from
 * AudioAp. showXover picks the group's values and range lists, maps each value through its list
 * when possible, formats it by item kind and labels it from AudioAp.xoverLabel.
 */
package com.dorrabex;

import android.graphics.Color;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrabex.ap.AudioAp;

import java.util.List;

/**
 * Crossover of one speaker group, opened from the speaker screen with the extra
 * "XOVER_SELECTED_SPEAKER" (0 front, 1 rear, 2 subwoofer): its twelve items as cmd 154
 * sub-commands 6 (ranges), 7 (all values) and 8 (one value) leave them in AudioAp. A value is a
 * step in its item's range list when the unit has sent that list, else shown as it is.
 */
public class AudioSettingXoverActivity extends AudioSettingScreen implements
		BluetoothManager.OnXoverSpeakerRangeListener, BluetoothManager.OnXoverSpeakerValueListener,
		BluetoothManager.OnXoverSingleSpeakerValueListener {

	private static final int[] ITEM_ROWS = { R.id.xover_item_1, R.id.xover_item_2, R.id.xover_item_3,
			R.id.xover_item_4, R.id.xover_item_5, R.id.xover_item_6, R.id.xover_item_7, R.id.xover_item_8,
			R.id.xover_item_9, R.id.xover_item_10, R.id.xover_item_11, R.id.xover_item_12 };

	/**
	 * Read in registerAndShow; showXover resets any value other than rear or subwoofer to front,
	 * which also selects the front block of xoverLabel.
	 */
	private int m_nSpeaker;

	@Override
	protected int layoutId() {
		return R.layout.audio_setting_xover;
	}

	@Override
	protected boolean isOwnSubView(int id) {
		// 12, 13 and 14 all count as this screen, so the base onStart does not send it on to the
		// speaker screen that switchSubView maps them to.
		return id == 12 || id == 13 || id == 14;
	}

	@Override
	protected void registerAndShow(BluetoothManager bm) {
		m_nSpeaker = getIntent().getIntExtra(ap.audioAp.speaker_selected, AudioAp.XOVER_SPEAKER_TYPE.XOVER_SPEAKER_FRONT);
		bm.setOnXoverSpeakerRangeChangeListener(this);
		bm.setOnXoverSpeakerValueChangeListener(this);
		bm.setOnXoverSingleSpeakerValueChangeListener(this);
		showXover();
	}

	private void showXover() {
		AudioAp a = ap.audioAp;
		// values and ranges are both indexed by item type, so their entries must stay in the same
		// order in all three groups.
		int[] values;
		List<?>[] ranges;
		int title;
		switch (m_nSpeaker) {
		case AudioAp.XOVER_SPEAKER_TYPE.XOVER_SPEAKER_REAR:
			title = R.string.xover_title_rear;
			values = new int[] { a.rearSpeakerTweeterFrqValue, a.rearSpeakerTweeterSlopeValue,
					a.rearSpeakerTweeterGainLeftValue, a.rearSpeakerTweeterGainRightValue, a.rearSpeakerHpfFrqValue,
					a.rearSpeakerHpfSlopeValue, a.rearSpeakerHpfGainValue, a.rearSpeakerLpfFrqValue,
					a.rearSpeakerLpfSlopeValue, a.rearSpeakerLpfGainValue, a.rearSpeakerGainValue, a.rearSpeakerPhaseValue };
			ranges = new List<?>[] { a.rearSpeakerTweeterFrqArray, a.rearSpeakerTweeterSlopeArray,
					a.rearSpeakerTweeterGainLeftArray, a.rearSpeakerTweeterGainRightArray, a.rearSpeakerHpfFrqArray,
					a.rearSpeakerHpfSlopeArray, a.rearSpeakerHpfGainArray, a.rearSpeakerLpfFrqArray,
					a.rearSpeakerLpfSlopeArray, a.rearSpeakerLpfGainArray, a.rearSpeakerGainArray, a.rearSpeakerPhaseArray };
			break;
		case AudioAp.XOVER_SPEAKER_TYPE.XOVER_SPEAKER_SWF:
			title = R.string.xover_title_swf;
			values = new int[] { a.swfSpeakerTweeterFrqValue, a.swfSpeakerTweeterSlopeValue,
					a.swfSpeakerTweeterGainLeftValue, a.swfSpeakerTweeterGainRightValue, a.swfSpeakerHpfFrqValue,
					a.swfSpeakerHpfSlopeValue, a.swfSpeakerHpfGainValue, a.swfSpeakerLpfFrqValue,
					a.swfSpeakerLpfSlopeValue, a.swfSpeakerLpfGainValue, a.swfSpeakerGainValue, a.swfSpeakerPhaseValue };
			ranges = new List<?>[] { a.swfSpeakerTweeterFrqArray, a.swfSpeakerTweeterSlopeArray,
					a.swfSpeakerTweeterGainLeftArray, a.swfSpeakerTweeterGainRightArray, a.swfSpeakerHpfFrqArray,
					a.swfSpeakerHpfSlopeArray, a.swfSpeakerHpfGainArray, a.swfSpeakerLpfFrqArray,
					a.swfSpeakerLpfSlopeArray, a.swfSpeakerLpfGainArray, a.swfSpeakerGainArray, a.swfSpeakerPhaseArray };
			break;
		// Any group other than rear or subwoofer, including an unknown extra, falls back to front.
		default:
			m_nSpeaker = AudioAp.XOVER_SPEAKER_TYPE.XOVER_SPEAKER_FRONT;
			title = R.string.xover_title_front;
			values = new int[] { a.frontSpeakerTweeterFrqValue, a.frontSpeakerTweeterSlopeValue,
					a.frontSpeakerTweeterGainLeftValue, a.frontSpeakerTweeterGainRightValue, a.frontSpeakerHpfFrqValue,
					a.frontSpeakerHpfSlopeValue, a.frontSpeakerHpfGainValue, a.frontSpeakerLpfFrqValue,
					a.frontSpeakerLpfSlopeValue, a.frontSpeakerLpfGainValue, a.frontSpeakerGainValue, a.frontSpeakerPhaseValue };
			ranges = new List<?>[] { a.frontSpeakerTweeterFrqArray, a.frontSpeakerTweeterSlopeArray,
					a.frontSpeakerTweeterGainLeftArray, a.frontSpeakerTweeterGainRightArray, a.frontSpeakerHpfFrqArray,
					a.frontSpeakerHpfSlopeArray, a.frontSpeakerHpfGainArray, a.frontSpeakerLpfFrqArray,
					a.frontSpeakerLpfSlopeArray, a.frontSpeakerLpfGainArray, a.frontSpeakerGainArray, a.frontSpeakerPhaseArray };
			break;
		}
		((TextView) findViewById(R.id.xover_title)).setText(title);
		LinearLayout items = (LinearLayout) findViewById(R.id.xover_items);
		items.removeAllViews();
		// Rows follow xoverLabel's order, while item is the position in values and ranges.
		for (int row = 0; row < 12; row++) {
			// xoverLabel lists phase (10) before gain (11), the reverse of XOVER_ITEM_TYPE
			int item = row == 10 ? AudioAp.XOVER_ITEM_TYPE.XOVER_PHASE
					: row == 11 ? AudioAp.XOVER_ITEM_TYPE.XOVER_GAIN : row;
			int value = values[item];
			// A value from 0 to size-1 is an index into the range list and is replaced by that
			// entry; otherwise, including while the list is empty, the raw value is shown. With
			// [80, 100, 120], value 2 shows 120 and value 5 shows 5.
			if (value >= 0 && value < ranges[item].size()) {
				value = (Integer) ranges[item].get(value);
			}
			String text;
			if (item == AudioAp.XOVER_ITEM_TYPE.XOVER_TWEETER_FRQ || item == AudioAp.XOVER_ITEM_TYPE.XOVER_HPF_FRQ
					|| item == AudioAp.XOVER_ITEM_TYPE.XOVER_LPF_FRQ) {
				// Frequency items use the frequency formatter, phase uses the phase formatter, and
				// every other item shows its plain number.
				text = a.xoverFreqToStringWithUnit(this, value);
			} else if (item == AudioAp.XOVER_ITEM_TYPE.XOVER_PHASE) {
				text = a.xoverPhaseToString(this, value);
			} else {
				text = String.valueOf(value);
			}
			TextView view = new TextView(this);
			view.setId(ITEM_ROWS[row]);
			view.setTextColor(Color.WHITE);
			view.setTextSize(18);
			view.setPadding(8, 6, 8, 6);
			// Labels come in blocks of 12 per group: group value 1 and row 3 read xoverLabel[15].
			view.setText(getString(R.string.xover_item, AudioAp.xoverLabel[m_nSpeaker * 12 + row], text));
			items.addView(view);
		}
	}

	@Override
	public void onXoverSpeakerRangeChange(byte[] data) {
		showXover();
	}

	@Override
	public void onXoverSpeakerValueChange(byte[] data) {
		showXover();
	}

	@Override
	public void onXoverSingleSpeakerValueChange(byte[] data) {
		showXover();
	}
}
