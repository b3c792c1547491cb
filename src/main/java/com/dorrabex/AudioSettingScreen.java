/*
 * Base activity for the audio setting screens. onCreate inflates the subclass layout and wires the
 * exit button and volume panel. onStart checks the saved main and sub view ids, takes the
 * BluetoothManager singleton, registers for the shared callbacks and then calls the subclass's
 * registerAndShow. m_bIsMyUI is true only between onResume and onPause, and the callbacks that
 * navigate or redraw check it. switchMode and switchSubView finish this activity for each id they
 * know and start the matching screen, or none for 0/160 and 254; unknown ids are ignored. Volume
 * and mute are kept in fields, persisted to the save file and shown by updateVolumeMute.
 */
package com.dorrabex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dorrabex.ap.Ap;
import com.dorrabex.datas.AppGlobal;
import com.dorrabex.utils.ByteUtils;
import com.dorrabex.utils.MyUtils;

/**
 * What the EQ chart, time alignment and crossover screens share with the other audio setting
 * screens: the exit key {3,0x5B}, the volume panel, and following the unit's main and sub view.
 */
public abstract class AudioSettingScreen extends Activity implements
		BluetoothManager.OnSunplusDataChangeListener, BluetoothManager.OnOpenActyTaskChangeListener,
		BluetoothManager.OnSubViewChangeListener, BluetoothManager.OnBTDisconnectListener,
		BluetoothManager.OnBTStatusChangeListener, BluetoothManager.OnVolumeChangeListener,
		BluetoothManager.OnMuteChangeListener {

	/**
	 * The only message the volume handler acts on; each handled tick re-posts it one second later
	 * until the panel hides.
	 */
	private final int SAMPLE_DATA_CHANGE_MSG = 2;

	protected Context context;
	protected Ap ap;
	protected BluetoothManager m_BluetoothManager = null;
	/**
	 * Set in onResume and cleared in onPause and onStop; unit callbacks use it so that only the
	 * screen in front navigates or redraws.
	 */
	protected boolean m_bIsMyUI = false;

	private LinearLayout m_volumeLayout;
	private ImageButton m_volBtn;
	private ImageButton m_volMuteBtn;
	private SeekBar m_volSeekBar;
	private TextView m_volTextView;
	/**
	 * True while +, - or mute is held or the seek bar is dragged; it keeps the hide countdown at 0
	 * and lets seek bar changes be sent.
	 */
	private boolean m_bVolTouch = false;
	/**
	 * Time of the last ACTION_DOWN on any panel view; ACTION_UP on + or - compares against it to
	 * detect a short press.
	 */
	private long m_lBtnDownTime = 0;
	private int m_nMute = 0;
	private int m_nVolume = 0;
	private int m_nOldVolume = 0;
	/**
	 * Idle ticks counted since the volume last changed or was touched.
	 */
	private int m_nCount = 0;

	private Handler m_VolumeHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what != SAMPLE_DATA_CHANGE_MSG) {
				return;
			}
			// hide the volume layout after three idle seconds
			m_nCount = (m_nVolume != m_nOldVolume || m_bVolTouch) ? 0 : m_nCount + 1;
			// Remembers this tick's volume so the next tick can tell whether it moved.
			m_nOldVolume = m_nVolume;
			// After the last change the ticks count 1, 2, 3; the third hides the panel and posts
			// nothing more, so the panel stays about three seconds. Any change or touch resets the
			// count to 0.
			if (m_nCount < 3) {
				m_volumeLayout.setVisibility(View.VISIBLE);
				sendEmptyMessageDelayed(SAMPLE_DATA_CHANGE_MSG, 1000);
			} else {
				m_volumeLayout.setVisibility(View.INVISIBLE);
			}
		}
	};

	/** The screen's layout, holding setting_quit_btn, vol_btn and the volume panel. */
	protected abstract int layoutId();

	/** True for the sub view ids the unit shows this screen under. */
	protected abstract boolean isOwnSubView(int id);

	/** Registers the screen's own listeners and shows what the unit last sent. */
	protected abstract void registerAndShow(BluetoothManager bm);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		ap = (Ap) getApplicationContext();
		setContentView(layoutId());
		findViewById(R.id.setting_quit_btn).setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					m_BluetoothManager.sendBeeVoice();
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					m_BluetoothManager.write_with_crc(new byte[] { 3, 0x5B });
					// 254 is the id for which switchSubView starts no screen and onSubViewChange
					// finishes this one.
					MyUtils.WriteValueToSaveFile(context, "current.sub.view.id", 254);
				}
				// Returning false leaves the touch to the button's own handling after the beep on
				// down and the frame on up.
				return false;
			}
		});
		initVolumeLayout();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Saved ids are masked to one byte before the conversion, so a missing value (default -1)
		// becomes 0xFF.
		if (ByteUtils.byteToUInt((byte) (MyUtils.ReadSaveValue(context, AppGlobal.SAVE_PATH,
				"current.main.view.id", -1) & 0xFF)) == 160) {
			// finish only schedules the close; the rest of onStart still runs.
			finish();
		}
		int subview = ByteUtils.byteToUInt((byte) (MyUtils.ReadSaveValue(context, AppGlobal.SAVE_PATH,
				"current.sub.view.id", -1) & 0xFF));
		// If the saved sub view belongs to another screen, go there. switchSubView ignores ids it
		// does not know, and this screen then stays.
		if (!isOwnSubView(subview)) {
			switchSubView(subview);
		}
		m_BluetoothManager = BluetoothManager.getInstance();
		m_BluetoothManager.setonSunplusDataChangeListener(this);
		m_BluetoothManager.setonBTDisconnectStatusChangeListener(this);
		m_BluetoothManager.setonBTStatusChangeListener(this);
		m_BluetoothManager.setonOpenActyTaskListener(this);
		m_BluetoothManager.setonSubViewChangeListener(this);
		m_BluetoothManager.setonVolumeListener(this);
		m_BluetoothManager.setonMuteListener(this);
		// Runs last, after the manager is held and the shared listeners are set, so the subclass
		// can register and draw.
		registerAndShow(m_BluetoothManager);
	}

	@Override
	public void onResume() {
		super.onResume();
		m_bIsMyUI = true;
	}

	@Override
	public void onPause() {
		super.onPause();
		m_bIsMyUI = false;
	}

	@Override
	public void onStop() {
		m_bIsMyUI = false;
		// With the display off, the activity finishes instead of only stopping.
		if (!((PowerManager) getSystemService(Context.POWER_SERVICE)).isScreenOn()) {
			finish();
		}
		super.onStop();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back sends the exit frame, saves sub view 254 and finishes; super.onKeyDown still runs
		// afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			m_VolumeHandler.removeMessages(SAMPLE_DATA_CHANGE_MSG);
			m_BluetoothManager.sendBeeVoice();
			m_BluetoothManager.write_with_crc(new byte[] { 3, 0x5B });
			MyUtils.WriteValueToSaveFile(context, "current.sub.view.id", 254);
			finish();
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Modes 1 to 8 each start a screen, with 2, 3 and 4 sharing the USB screen. 0 and 160 start
	 * none but save main view 160, which makes onStart finish any audio screen started later.
	 * Other values return before anything is sent.
	 */
	public void switchMode(int mode) {
		Class<?> target;
		switch (mode) {
		case 1:
			target = RadioActivity.class;
			break;
		case 2:
		case 3:
		case 4:
			target = UsbPlayActivity.class;
			break;
		case 5:
			target = StreamPlayActivity.class;
			break;
		case 6:
			target = AuxInActivity.class;
			break;
		case 7:
			target = AvInActivity.class;
			break;
		case 8:
			target = SxmActivity.class;
			break;
		case 0:
		case 160:
			target = null;
			break;
		default:
			return;
		}
		// Sent, together with saving sub view 254, for every mode handled above.
		m_BluetoothManager.write_with_crc(new byte[] { (byte) 0x05, (byte) 0xFE });
		MyUtils.WriteValueToSaveFile(context, "current.sub.view.id", 254);
		if (target == null) {
			MyUtils.WriteValueToSaveFile(context, "current.main.view.id", 160);
		} else {
			// RESULT_OK is set only when a target screen follows.
			setResult(Activity.RESULT_OK, new Intent());
		}
		finish();
		if (target != null) {
			context.startActivity(new Intent(context, target).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		}
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
	}

	/**
	 * Ids 0 to 4, 6 and 11 to 14 map to one screen each, with 12, 13 and 14 sharing the speaker
	 * screen. 254 only finishes, and any other id returns with nothing done. The new screen is
	 * started for a result with request code 18.
	 */
	public void switchSubView(int id) {
		Class<?> target;
		switch (id) {
		case 0:
			target = AudioSettingEqActivity.class;
			break;
		case 1:
			target = AudioSettingFadBalActivity.class;
			break;
		case 2:
			target = AudioSettingZoneBalanceActivity.class;
			break;
		case 3:
			target = AudioSettingTrebleBassActivity.class;
			break;
		case 4:
			target = AudioSettingSubLoudActivity.class;
			break;
		case 6:
			target = AudioSettingGainActivity.class;
			break;
		case 11:
			target = AudioSettingTimeAlignmentActivity.class;
			break;
		case 12:
		case 13:
		case 14:
			target = AudioSettingSpeakerActivity.class;
			break;
		case 254:
			target = null;
			break;
		default:
			return;
		}
		finish();
		if (target != null) {
			startActivityForResult(new Intent(context, target), 18);
		}
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
	}

	@Override
	public void onSwitchModeChange(int mode) {
		if (m_bIsMyUI) {
			switchMode(mode);
		}
	}

	@Override
	public void onOpenActyTaskChange(int id) {
		// Ids this screen owns are ignored, so a repeated report of its own view does not restart
		// it.
		if (m_bIsMyUI && !isOwnSubView(id)) {
			switchSubView(id);
		}
	}

	@Override
	public void onSubViewChange(int id) {
		// Only 254 closes the screen here.
		if (m_bIsMyUI && id == 254) {
			finish();
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
		}
	}

	@Override
	public void onBTDisconnectChange(byte flag) {
		// Closes regardless of m_bIsMyUI and of the flag's value.
		close_and_to_home();
	}

	@Override
	public void onBTStatusChange(int status) {
		// Status 0 or 1 closes the screen, but only while it is in front.
		if (m_bIsMyUI && (status == 0 || status == 1)) {
			close_and_to_home();
		}
	}

	public void close_and_to_home() {
		MyUtils.WriteValueToSaveFile(context, "current.sub.view.id", 254);
		setResult(Activity.RESULT_OK, new Intent());
		finish();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
	}

	private void initVolumeLayout() {
		m_volumeLayout = (LinearLayout) findViewById(R.id.volume_layout_parent);
		m_volumeLayout.setVisibility(View.INVISIBLE);
		m_volBtn = (ImageButton) findViewById(R.id.vol_btn);
		m_volMuteBtn = (ImageButton) findViewById(R.id.vol_mute_btn);
		m_volSeekBar = (SeekBar) findViewById(R.id.vol_seek_bar);
		m_volTextView = (TextView) findViewById(R.id.vol_value);
		View.OnTouchListener listener = new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				int id = v.getId();
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// volume_layout_3 takes touches without a beep; layouts 1 and 2 stop the
					// countdown and hide the panel at once.
					if (id != R.id.volume_layout_3) {
						m_BluetoothManager.sendBeeVoice();
					}
					if (id == R.id.volume_layout_1 || id == R.id.volume_layout_2) {
						m_VolumeHandler.removeMessages(SAMPLE_DATA_CHANGE_MSG);
						m_volumeLayout.setVisibility(View.INVISIBLE);
					}
					m_lBtnDownTime = System.currentTimeMillis();
					// Only +, - and mute count as holding the volume; a down on any other view
					// clears the flag.
					m_bVolTouch = id == R.id.vol_add_btn || id == R.id.vol_sub_btn || id == R.id.vol_mute_btn;
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					m_bVolTouch = false;
					if (id == R.id.vol_btn) {
						openVolumeLayout();
						// m_nOldVolume becomes 0xFF so the next tick counts a change (for any
						// volume other than 255), starting the countdown from 0.
						m_nOldVolume = 0xFF;
					} else if (id == R.id.vol_mute_btn) {
						// The frame carries the current m_nMute and leaves the field unchanged;
						// the panel changes only when onMuteChange reports a new value.
						m_BluetoothManager.write_with_crc(new byte[] { 6, (byte) (m_nMute & 0xFF) });
					} else if (id == R.id.vol_add_btn || id == R.id.vol_sub_btn) {
						// a short press steps the volume by one
						if (System.currentTimeMillis() - m_lBtnDownTime < 400) {
							// The step is clamped to 0..volMax, so a + press at volMax resends
							// volMax. A press held 400 ms or longer sends nothing here, but mute
							// and volume are still saved.
							m_nVolume = Math.max(0, Math.min(ap.audioAp.volMax,
									m_nVolume + (id == R.id.vol_add_btn ? 1 : -1)));
							m_BluetoothManager.write_with_crc(new byte[] { 7, (byte) (m_nVolume & 0xFF) });
							updateVolumeMute();
						}
						MyUtils.WriteValueToSaveFile(context, "mute.value", m_nMute);
						MyUtils.WriteValueToSaveFile(context, "volume.value", m_nVolume);
					} else {
						// Touches on the layout views end here and are consumed without touching
						// the countdown.
						return true;
					}
					m_VolumeHandler.removeMessages(SAMPLE_DATA_CHANGE_MSG);
					m_VolumeHandler.sendEmptyMessageDelayed(SAMPLE_DATA_CHANGE_MSG, 1000);
				}
				// Only vol_btn returns false, so its own handling still runs; every other view
				// consumes the touch.
				return id != R.id.vol_btn;
			}
		};
		for (int id : new int[] { R.id.vol_btn, R.id.vol_mute_btn, R.id.vol_add_btn, R.id.vol_sub_btn,
				R.id.volume_layout_1, R.id.volume_layout_2, R.id.volume_layout_3 }) {
			findViewById(id).setOnTouchListener(listener);
		}
		m_volSeekBar.setMax(ap.audioAp.volMax);
		m_volSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Progress is sent only while m_bVolTouch is set. setProgress calls from
				// updateVolumeMute outside a touch, such as after a button release, are not sent
				// back to the unit.
				if (m_bVolTouch) {
					m_nVolume = progress;
					m_BluetoothManager.SendVibate();
					m_BluetoothManager.write_with_crc(new byte[] { 7, (byte) (m_nVolume & 0xFF) });
					MyUtils.WriteValueToSaveFile(context, "volume.value", m_nVolume);
					updateVolumeMute();
				}
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
				m_bVolTouch = true;
				m_BluetoothManager.sendBeeVoice();
			}

			public void onStopTrackingTouch(SeekBar seekBar) {
				m_bVolTouch = false;
			}
		});
		// Restores the last saved mute and volume, or 0 if none was saved, before the unit reports
		// anything.
		m_nMute = MyUtils.ReadSaveValue(context, AppGlobal.SAVE_PATH, "mute.value", 0);
		m_nVolume = MyUtils.ReadSaveValue(context, AppGlobal.SAVE_PATH, "volume.value", 0);
		updateVolumeMute();
	}

	private void updateVolumeMute() {
		m_volMuteBtn.setImageResource(m_nMute == 1 ? R.drawable.vol_mute_icon : R.drawable.vol_icon);
		m_volBtn.setBackgroundResource(m_nMute == 1 ? R.drawable.vol_title_mute_icon : R.drawable.vol_title_icon);
		m_volSeekBar.setProgress(m_nVolume);
		// When muted the number is blanked, while the seek bar still shows the volume.
		m_volTextView.setText(m_nMute == 1 ? "" : "" + m_nVolume);
	}

	private void openVolumeLayout() {
		m_volumeLayout.setVisibility(View.VISIBLE);
		m_VolumeHandler.removeMessages(SAMPLE_DATA_CHANGE_MSG);
		m_VolumeHandler.sendEmptyMessageDelayed(SAMPLE_DATA_CHANGE_MSG, 1000);
	}

	@Override
	public void onMuteChange(byte bMute) {
		// m_nMute is stored even in the background; only the redraw needs the screen in front.
		m_nMute = bMute & 0xFF;
		if (m_bIsMyUI) {
			updateVolumeMute();
		}
	}

	@Override
	public void onVolumeChange(byte byVolume) {
		// In front, a volume report redraws and reopens the panel, restarting its countdown. In
		// the background the value is dropped, unlike a mute report.
		if (m_bIsMyUI) {
			m_nVolume = byVolume & 0xFF;
			updateVolumeMute();
			openVolumeLayout();
		}
	}
}
