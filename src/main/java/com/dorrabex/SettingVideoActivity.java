/*
 * Registers with the shared BluetoothManager on each start, but acts on its callbacks only while
 * in the foreground. Leaving by the exit button or the back key sends the close frame and records
 * sub view 254 under current.sub.view.id. A lost link or link status 0 or 1 records 254 through
 * close_and_to_home. A sub view 254 reported by the unit only closes the screen.
 */
package com.dorrabex;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import com.dorrabex.utils.EventUtils;
import com.dorrabex.utils.MyUtils;

/**
 * Video settings screen, the unit's sub view 81, opened from the player and AV-in screens. The unit
 * sends the app no video value, so the screen shows none: exit and back send {3,0x5B}, the unit's
 * sub view 254 closes it and its main view hands over to that screen.
 */
public class SettingVideoActivity extends Activity implements
		BluetoothManager.OnBTDisconnectListener,
		BluetoothManager.OnBTStatusChangeListener,
		BluetoothManager.OnSubViewChangeListener,
		BluetoothManager.OnSunplusDataChangeListener {

	private final static String TAG = "video_setting";
	private BluetoothManager m_BluetoothManager = null;
	private Context context;
	/**
	 * True only between onResume and onPause, so callbacks that arrive while another screen is in
	 * front do nothing here.
	 */
	private boolean m_bIsMyUI = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
			finish();
		}
		initActivity();
	}

	@Override
	public void onStart() {
		super.onStart();
		m_BluetoothManager = BluetoothManager.getInstance();
		if (m_BluetoothManager != null) {
			m_BluetoothManager.setonSunplusDataChangeListener(this);
			m_BluetoothManager.setonSubViewChangeListener(this);
			m_BluetoothManager.setonBTDisconnectStatusChangeListener(this);
			m_BluetoothManager.setonBTStatusChangeListener(this);
		}
	}

	@Override
	public synchronized void onResume() {
		super.onResume();
		m_bIsMyUI = true;
	}

	@Override
	public synchronized void onPause() {
		super.onPause();
		m_bIsMyUI = false;
	}

	@Override
	public void onStop() {
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// With the screen off the activity is finished instead of being kept stopped.
		if (!pm.isScreenOn()) {
			finish();
		}
		super.onStop();
	}

	public void initActivity() {
		setContentView(R.layout.setting_video);
		ImageButton exitBtn = (ImageButton) findViewById(R.id.setting_quit_btn);
		exitBtn.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Beep on press, frame and save on release.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					m_BluetoothManager.sendBeeVoice();
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					// 91 is the 0x5B of the {3,0x5B} frame.
					m_BluetoothManager.write_with_crc(new byte[] { 3, 91 });
					MyUtils.WriteValueToSaveFile(context, "current.sub.view.id", 254);
				}
				// Returning false leaves the event unconsumed, so the button's normal press
				// handling still runs.
				return false;
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			m_BluetoothManager.sendBeeVoice();
			m_BluetoothManager.write_with_crc(new byte[] { 3, 91 });
			MyUtils.WriteValueToSaveFile(context, "current.sub.view.id", 254);
			finish();
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
		}
		// Every key, back included, still reaches the default handling.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onSwitchModeChange(int nMode) {
		Log.e(TAG, "onSwitchModeChange nMode = " + nMode + " m_bIsMyUI = " + m_bIsMyUI);
		if (m_bIsMyUI) {
			// switchMainView opens the screen for nMode and finishes this one, unless this already
			// is that screen.
			EventUtils.switchMainView(this, nMode);
		}
	}

	@Override
	public void onSubViewChange(int nSubViewID) {
		// Only closes: unlike the other exits, nothing is saved here.
		if (m_bIsMyUI && nSubViewID == 254) {
			finish();
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
		}
	}

	@Override
	public void onBTDisconnectChange(byte status) {
		if (m_bIsMyUI) {
			close_and_to_home();
		}
	}

	@Override
	public void onBTStatusChange(int nStatus) {
		// Any status other than 0 or 1 is ignored.
		if (m_bIsMyUI && (nStatus == 1 || nStatus == 0)) {
			close_and_to_home();
		}
	}

	public void close_and_to_home() {
		// Saved before finishing, as the other exits do.
		MyUtils.WriteValueToSaveFile(context, "current.sub.view.id", 254);
		setResult(Activity.RESULT_OK, new Intent());
		finish();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
	}
}
