/*
 * Shows the unit's EQ bands both as a drawn line chart and as one line of text, reading AudioAp
 * each time instead of keeping its own copy. The base screen's onStart calls registerAndShow,
 * which hooks this activity to the three EQ callbacks and renders once. Each callback ignores its
 * argument and renders again from AudioAp. showChart asks the chart view to refresh, which
 * schedules a redraw and returns the text, so both come from the same band values.
 */
package com.dorrabex;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dorrabex.ap.AudioAp;
import com.dorrabex.utils.ByteUtils;

/**
 * The unit's EQ bands as a chart, opened from the EQ screen's chart button: one point per band
 * (eqNum), labelled with its frequency, at its value between -eqRange and +eqRange. Redrawn when
 * the unit sends a band (cmd 21), all bands (cmd 22) or the bands and range (cmd 20). Leaving it
 * (back key) returns to the EQ screen. The values also show as text under the chart.
 */
public class AudioSettingEqChartActivity extends AudioSettingScreen implements
		BluetoothManager.OnSingleEqValueListener, BluetoothManager.OnAllEqValueListener,
		BluetoothManager.OnEqRangeChangeListener {

	private EqChartView m_chartView;

	@Override
	protected int layoutId() {
		return R.layout.audio_setting_eq_chart;
	}

	@Override
	protected boolean isOwnSubView(int id) {
		// Sub view 0 is the EQ screen's id in switchSubView; claiming it here keeps onStart and
		// onOpenActyTaskChange from leaving this chart while the unit reports the EQ view.
		return id == 0;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The view keeps the AudioAp reference it is given, so each redraw reads whatever values
		// AudioAp holds at that moment.
		m_chartView = new EqChartView(this, ap.audioAp);
		((FrameLayout) findViewById(R.id.eq_chart_container)).addView(m_chartView);
	}

	@Override
	protected void registerAndShow(BluetoothManager bm) {
		bm.setOnSingleEqValueChangeListener(this);
		bm.setOnAllEqValueChangeListener(this);
		bm.setOnEqRangeChangeListener(this);
		showChart();
	}

	private void showChart() {
		((TextView) findViewById(R.id.eq_chart_values)).setText(m_chartView.refresh());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back here does not send {3,0x5B} or save a sub view; it beeps, finishes and reopens the
		// EQ screen, and returns true so the base class's back handling never runs.
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return super.onKeyDown(keyCode, event);
		}
		m_BluetoothManager.sendBeeVoice();
		finish();
		startActivity(new Intent(context, AudioSettingEqActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
		return true;
	}

	@Override
	public void onSingleEqValueChange(int index) {
		showChart();
	}

	@Override
	public void onAllEqValueChange(byte[] data) {
		showChart();
	}

	@Override
	public void onEqRangeChange(byte[] data) {
		showChart();
	}

	/** Draws the bands of AudioAp. */
	static class EqChartView extends View {
		private final AudioAp audioAp;
		private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private final Paint gridPaint = new Paint();
		private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

		EqChartView(Context context, AudioAp audioAp) {
			super(context);
			this.audioAp = audioAp;
			linePaint.setColor(Color.rgb(255, 152, 0));
			linePaint.setStrokeWidth(4);
			gridPaint.setColor(Color.GRAY);
			textPaint.setColor(Color.WHITE);
			textPaint.setTextAlign(Paint.Align.CENTER);
			textPaint.setTextSize(14 * context.getResources().getDisplayMetrics().scaledDensity);
		}

		/** Redraws the chart and returns its bands as text. */
		String refresh() {
			StringBuilder text = new StringBuilder();
			// Only the first eqNum bands are listed; with eqNum 0 the text is empty and onDraw
			// draws only the grid. Entries are separated by ", " from the second band on.
			for (int i = 0; i < audioAp.eqNum; i++) {
				text.append(i == 0 ? "" : ", ").append(audioAp.eqFreqToStringWithUnit(audioAp.eqFreq[i]))
						.append(' ').append(ByteUtils.formatIntToStringWithSymbol(audioAp.eqValue[i]));
			}
			// invalidate only schedules onDraw on the UI thread, so the text is returned now and
			// the chart is drawn afterwards.
			invalidate();
			return text.toString();
		}

		@Override
		protected void onDraw(Canvas canvas) {
			float textSize = textPaint.getTextSize();
			// Margins scale with the text size: three text heights on the left for level labels,
			// two on top for value labels, one on the right and two at the bottom for frequency
			// labels.
			float left = 3 * textSize, top = 2 * textSize, width = getWidth() - left - textSize;
			float height = getHeight() - top - 2 * textSize;
			// At least 1, so an eqRange of 0 does not divide by zero below.
			float range = Math.max(1, audioAp.eqRange);
			textPaint.setTextAlign(Paint.Align.RIGHT);
			for (int level = -1; level <= 1; level++) {
				// Level 1 lands on top, 0 in the middle and -1 at the bottom; with top 28 and
				// height 200 the lines sit at y 28, 128 and 228.
				float y = top + height / 2 * (1 - level);
				canvas.drawLine(left, y, left + width, y, gridPaint);
				canvas.drawText(ByteUtils.formatIntToStringWithSymbol(level * audioAp.eqRange), left - textSize / 2, y + textSize / 3, textPaint);
			}
			textPaint.setTextAlign(Paint.Align.CENTER);
			float lastX = 0, lastY = 0;
			for (int i = 0; i < audioAp.eqNum; i++) {
				// Each band sits in the middle of its own equal slot: with 10 bands and width 500,
				// band 0 is at left+25 and band 9 at left+475.
				float x = left + width * (i + 0.5f) / audioAp.eqNum;
				// A value of +eqRange reaches the top line and -eqRange the bottom one; eqRange
				// 12, value 6 and height 200 give top+50. Nothing clamps the value, so one beyond
				// the range is drawn outside the grid.
				float y = top + height / 2 * (1 - audioAp.eqValue[i] / range);
				// The connecting line starts from the second band, joining it to the previous
				// point.
				if (i > 0) {
					canvas.drawLine(lastX, lastY, x, y, linePaint);
				}
				canvas.drawCircle(x, y, 6, linePaint);
				canvas.drawText(ByteUtils.formatIntToStringWithSymbol(audioAp.eqValue[i]), x, y - textSize / 2, textPaint);
				canvas.drawText(audioAp.eqFreqToStringWithUnit(audioAp.eqFreq[i]), x, top + height + 1.5f * textSize, textPaint);
				lastX = x;
				lastY = y;
			}
		}
	}
}
