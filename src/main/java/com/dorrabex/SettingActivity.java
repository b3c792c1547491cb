/*
 * Shows the settings screen for a connected Bluetooth device: a menu of up to four feature buttons
 * built from the support flags in the application's system data, plus a pop-up volume panel.
 * Touches and key presses become short byte commands sent through BluetoothManager.write_with_crc,
 * and device reports come back through the listener callbacks, which act only while this activity
 * is in the foreground. Volume and mute are cached in fields and saved under "volume.value" and
 * "mute.value". A once-per-second handler message hides the volume panel after three idle samples.
 * Sub-view ids 7, 8 and 15–18 open the RGB or wallpaper screens, and a result of OK from them
 * closes this screen too.
 */
package com.dorrabex;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dorrabex.ap.Ap;
import com.dorrabex.datas.AppGlobal;
import com.dorrabex.utils.ByteUtils;
import com.dorrabex.utils.EventUtils;
import com.dorrabex.utils.MyUtils;

public class SettingActivity extends Activity implements BluetoothManager.OnBTDisconnectListener,
		BluetoothManager.OnBTStatusChangeListener, BluetoothManager.OnSignalChangeListener,
		BluetoothManager.OnSubViewChangeListener, BluetoothManager.OnSunplusDataChangeListener,
		BluetoothManager.OnMuteChangeListener, BluetoothManager.OnVolumeChangeListener
		{
	private String TAG = "setting";
	private ImageButton m_exitBtn;
	private Context context;
	private BluetoothManager m_BluetoothManager = null;
	/**
	 * Main view id read from saved settings in onStart and replaced by EventUtils.switchMainView
	 * when the device reports a mode change.
	 */
	private int m_uiID = 0;
	private LinearLayout m_setup_parent_layout;
	private ImageButton setupBtn[] = new ImageButton[4];
	private Ap ap;
	/**
	 * True only between onResume and onPause; the Bluetooth callbacks check it so that a paused
	 * instance ignores device reports.
	 */
	private boolean m_bIsMyUI = false;
	//vol
	private ImageButton m_volMuteBtn, m_volBtn, m_volAddBtn, m_volSubBtn;
	private LinearLayout m_volumeLayout;
	private LinearLayout m_Layout1,m_Layout2,m_Layout3;
	private SeekBar m_volSeekBar;
	/**
	 * Set while the user drags the seek bar; onProgressChanged acts only when it is true, and the
	 * idle timer treats it as activity.
	 */
	private boolean m_bVolSeekBarTouch = false;
	private long m_lAddBtnDownTime = 0;
	private boolean m_bVolAddBtnDown = false;
	private long m_lSubBtnDownTime = 0;
	private boolean m_bVolSubBtnDown = false;
	private boolean m_bVolMuteBtnDown = false;
	/**
	 * Previous volume sample used by the hide timer to detect change; m_nOldMute is not read
	 * anywhere in this class.
	 */
	private int m_nOldMute = 0, m_nOldVolume = 0;
	/**
	 * m_nCount counts consecutive one-second samples with no volume change and no control held;
	 * the panel hides when it reaches 3.
	 */
	private int m_nMute = 0, m_nVolume = 0, m_nCount = 0;
	private TextView m_volTextView;
	/**
	 * Message codes for m_VolumeHandler: SEND_VOLUME_MSG pushes msg.arg1 to the bar,
	 * SAMPLE_DATA_CHANGE_MSG is the idle sampling tick.
	 */
	private final int SEND_VOLUME_MSG = 1;
	private final int SAMPLE_DATA_CHANGE_MSG = 2;
	private ImageButton m_rgb_Btn,m_background_Btn,m_chg_pwd_Btn;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "++ onCreate ++");
		context = this;
		// The application object is cast to Ap; its audioAp and systemAp data drive the volume
		// range and the menu contents.
		ap = (Ap) getApplicationContext();
		BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		// With no adapter or Bluetooth turned off the activity is asked to finish, but
		// initActivity still runs afterwards in this call.
		if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
			finish();
		}
		initActivity();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Only the low byte of the saved sub-view id is kept before it is turned into an unsigned
		// value.
		int nSubViewID = ByteUtils.byteToUInt((byte) (MyUtils.ReadSaveValue(
				context, AppGlobal.SAVE_PATH, "current.sub.view.id", -1) & 0xff));
		
		Log.e(TAG, "onstart ... subViewId = "+nSubViewID);
		switchSubView(nSubViewID);
		m_uiID = MyUtils.ReadSaveValue(context, AppGlobal.SAVE_PATH,
				"current.main.view.id", 0);
		Log.d(TAG, m_uiID + "");
		// A saved main view id of 160 closes this screen as soon as it starts.
		if (m_uiID == 160) {
			finish();
		}
		m_BluetoothManager = BluetoothManager.getInstance();
		// Listeners are set again on every start, so this activity becomes the target of the
		// manager's callbacks each time it becomes visible.
		if (m_BluetoothManager != null) {
			m_BluetoothManager.setonSunplusDataChangeListener(this);
			m_BluetoothManager.setonSubViewChangeListener(this);
			m_BluetoothManager.setonBTDisconnectStatusChangeListener(this);
			m_BluetoothManager.setonBTStatusChangeListener(this);
			m_BluetoothManager.setonSignalChangeListener(this);
			m_BluetoothManager.setonVolumeListener(this);
			m_BluetoothManager.setonMuteListener(this) ;
		}
		BluetoothManager.getInstance().setOldSubView();
	}

	@Override
	public synchronized void onPause() {
		super.onPause();
		m_bIsMyUI = false;
	}

	@Override
	public synchronized void onResume() {
		super.onResume();
		m_bIsMyUI = true;
	}

	public void initActivity(){
		this.setContentView(R.layout.setting);
		m_exitBtn = (ImageButton) findViewById(R.id.setting_quit_btn);
		// Press plays the beep, release sends command {3, 56}; returning false leaves normal touch
		// handling in place.
		m_exitBtn.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					m_BluetoothManager.sendBeeVoice();
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					byte applicationMessage[] = {3, 56};
					m_BluetoothManager.write_with_crc(applicationMessage);
				}
				return false;
			}
		});
		
		m_setup_parent_layout = (LinearLayout) findViewById(R.id.global_setting_layout);
		// The global setup type is only read and logged; the menu is built from the support flags
		// in prepareData instead.
		int nGlobalSetupType = MyUtils.ReadSaveValue(context, AppGlobal.SAVE_PATH, "global.setup.type", 0);
		Log.e(TAG, "nGlobalSetupType = "+ nGlobalSetupType);
		prepareData();

		//vol

		m_volumeLayout = (LinearLayout) findViewById(R.id.volume_layout_parent);
		m_volumeLayout.setVisibility(View.INVISIBLE);

		m_volBtn = (ImageButton) findViewById(R.id.vol_btn);
		m_nMute = MyUtils.ReadSaveValue(context, AppGlobal.SAVE_PATH, "mute.value", 0);



		// The title volume icon reflects the saved mute flag before the panel itself is set up.
		m_volBtn.setBackgroundResource(m_nMute == 1 ? R.drawable.vol_title_mute_icon : R.drawable.vol_title_icon);
		m_volBtn.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					m_BluetoothManager.sendBeeVoice();
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					openVolumeLayout();
					// Setting the old volume to 255 makes the first tick see a change, unless the
					// volume really is 255, so the idle count restarts at zero.
					m_nOldVolume = 255;
					// Pending ticks are removed before scheduling one, so only a single sampling
					// chain runs at a time.
					m_VolumeHandler.removeMessages(SAMPLE_DATA_CHANGE_MSG);
					m_VolumeHandler.sendEmptyMessageDelayed(
							SAMPLE_DATA_CHANGE_MSG, 1000);
				}
				return false;
			}
		});
		initVolumeLayout();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back plays the beep, stops the hide timer and sends the same {3, 56} command as the exit
		// button; super then does the default back handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			m_VolumeHandler.removeMessages(SAMPLE_DATA_CHANGE_MSG);

	
			m_BluetoothManager.sendBeeVoice();
			byte applicationMessage[] = {3, 56};
			m_BluetoothManager.write_with_crc(applicationMessage);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The whole layout is rebuilt, so saved mute and volume values are read again and the
		// listeners are wired to the new views.
		initActivity();
	}

	@Override
	public void onSwitchModeChange(int nModeValue) {
		Log.e(TAG,"recv mode = "+nModeValue+""+m_bIsMyUI);
		if(m_bIsMyUI){
			// Mode changes are passed on only while in the foreground; the returned main view id
			// replaces m_uiID.
			m_uiID = EventUtils.switchMainView(this, nModeValue);
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode,Intent data) {
		// Request code 18 is the one used by switchSubView, so a child screen finishing with OK
		// closes this screen as well.
		if(requestCode == 18 && resultCode == Activity.RESULT_OK){
			finish();
		} 
	}

	@Override
	public void onSubViewChange(int nSubViewID) {
		if (m_bIsMyUI) {
			switchSubView(nSubViewID);
		}
	}

	@Override
	public void onBTDisconnectChange(byte btStatus) {
		if (m_bIsMyUI) {
			close_and_to_home();
		}
	}

	public void close_and_to_home() {
		finish();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
	}

	@Override
	public void onBTStatusChange(int nBTStatusValue) {
		if (m_bIsMyUI) {
			// Status values 1 and 0 both close the screen with a slide animation; other values are
			// ignored.
			if (nBTStatusValue == 1
					|| nBTStatusValue == 0) {
				close_and_to_home();
			}
		}
	}

	@Override
	public void onLocDxIconValueChange(byte btLocDxIconValue) {
		if (m_bIsMyUI) {
			MyUtils.WriteValueToSaveFile(context, "loc.dx.array", btLocDxIconValue);
		}

	}

	@Override
	public void onRdsValueChange(byte btRdsValue) {
	}

	@Override
	public void onStop() {
		// If the screen is off when the activity stops, the activity finishes instead of waiting
		// in the background.
		PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
		boolean isScreenOn = pm.isScreenOn();
		if (isScreenOn == false) {
			finish();
		}
		super.onStop();
	}

	/**
	 * Runs on the main thread, so the UI updates it makes need no extra locking.
	 */
	private Handler m_VolumeHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SEND_VOLUME_MSG:
				int progress = msg.arg1;
				updateVolumeBar(progress);

				break;
			case SAMPLE_DATA_CHANGE_MSG:

				// A changed volume or a held control resets the idle count; otherwise each tick
				// adds one.
				if (m_nVolume != m_nOldVolume) {

					m_nCount = 0;
				} else {

					if (m_bVolSeekBarTouch || m_bVolAddBtnDown
							|| m_bVolSubBtnDown || m_bVolMuteBtnDown) {
						m_nCount = 0;
					} else {
						m_nCount++;
					}
				}
				m_nOldVolume = m_nVolume;
				// hide the volume layout after three idle seconds
				if (m_nCount < 3) {
					m_volumeLayout.setVisibility(View.VISIBLE);
					m_VolumeHandler.sendEmptyMessageDelayed(SAMPLE_DATA_CHANGE_MSG,
							1000);
				} else {
					m_VolumeHandler.removeMessages(SAMPLE_DATA_CHANGE_MSG);
					m_volumeLayout.setVisibility(View.INVISIBLE);
				}
				break;

			default:
				break;
			}
		}

	};

	public void initVolumeLayout() {
		m_volTextView = (TextView) findViewById(R.id.vol_value);
		m_Layout1 = (LinearLayout)findViewById(R.id.volume_layout_1);
		// Touching this area plays the beep, cancels the timer and hides the panel at once;
		// returning true consumes the touch.
		m_Layout1.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					m_BluetoothManager.sendBeeVoice();
					m_VolumeHandler.removeMessages(SAMPLE_DATA_CHANGE_MSG);
					m_volumeLayout.setVisibility(View.INVISIBLE);
				}else if(event.getAction() == MotionEvent.ACTION_UP){
					
				}
				
				return true;
			}
		});
		
		m_Layout2 = (LinearLayout)findViewById(R.id.volume_layout_2);
		m_Layout2.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					m_BluetoothManager.sendBeeVoice();
					m_VolumeHandler.removeMessages(SAMPLE_DATA_CHANGE_MSG);
					m_volumeLayout.setVisibility(View.INVISIBLE);
				}else if(event.getAction() == MotionEvent.ACTION_UP){
					
				}
				
				return true;
			}
		});
		
		m_Layout3 = (LinearLayout)findViewById(R.id.volume_layout_3);
		// This area consumes every touch without acting, so the touch is not passed on to other
		// handlers.
		m_Layout3.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					
				}else if(event.getAction() == MotionEvent.ACTION_UP){
					
				}
				
				return true;
			}
		});
		
		m_volMuteBtn = (ImageButton) findViewById(R.id.vol_mute_btn);
		m_volMuteBtn.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					m_BluetoothManager.sendBeeVoice();
					m_bVolMuteBtnDown = true;
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					m_bVolMuteBtnDown = false;
					// Command 6 carries the current mute flag as one byte; the mute icons change
					// only when onMuteChange reports a value back.
					byte[] applicationMessage = {(byte) 6, (byte) (m_nMute & 0xff)};
					if (m_BluetoothManager != null) {
						m_BluetoothManager.write_with_crc(applicationMessage);
					}
					// Releasing the mute button restarts the one-second sampling instead of hiding
					// the panel.
					m_VolumeHandler.removeMessages(SAMPLE_DATA_CHANGE_MSG);
					m_VolumeHandler.sendEmptyMessageDelayed(
							SAMPLE_DATA_CHANGE_MSG, 1000);
				}

				return true;
			}
		});

		m_volAddBtn = (ImageButton) findViewById(R.id.vol_add_btn);
		m_volAddBtn.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					m_BluetoothManager.sendBeeVoice();
					m_lAddBtnDownTime = System.currentTimeMillis();
					m_bVolAddBtnDown = true;
				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {

				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					m_bVolAddBtnDown = false;
					// only a short tap changes the volume
					if (System.currentTimeMillis() - m_lAddBtnDownTime < 400) {
						m_nVolume++;
						if (m_nVolume > ap.audioAp.volMax)
							m_nVolume = ap.audioAp.volMax;
						updateVolumeBar(m_nVolume);
					}
					// Both mute and volume are saved on every release, whether or not the volume
					// changed.
					MyUtils.WriteValueToSaveFile(context, "mute.value",
							m_nMute);
					MyUtils.WriteValueToSaveFile(context, "volume.value",m_nVolume);
					m_VolumeHandler.removeMessages(SAMPLE_DATA_CHANGE_MSG);
					m_VolumeHandler.sendEmptyMessageDelayed(
							SAMPLE_DATA_CHANGE_MSG, 1000);
				}

				return true;
			}
		});

		m_volSubBtn = (ImageButton) findViewById(R.id.vol_sub_btn);
		m_volSubBtn.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					m_BluetoothManager.sendBeeVoice();
					m_lSubBtnDownTime = System.currentTimeMillis();
					m_bVolSubBtnDown = true;
				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {

				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					m_bVolSubBtnDown = false;
					// Same timing rule as the add button: a tap under 400 ms lowers the volume by
					// one, never below 0.
					if (System.currentTimeMillis() - m_lSubBtnDownTime < 400) {
						m_nVolume--;
						if (m_nVolume < 0)
							m_nVolume = 0;
						updateVolumeBar(m_nVolume);
					}
					MyUtils.WriteValueToSaveFile(context, "mute.value",
							m_nMute);
					MyUtils.WriteValueToSaveFile(context, "volume.value",m_nVolume);
					m_VolumeHandler.removeMessages(SAMPLE_DATA_CHANGE_MSG);
					m_VolumeHandler.sendEmptyMessageDelayed(
							SAMPLE_DATA_CHANGE_MSG, 1000);
				}
				return true;
			}
		});

		m_volSeekBar = (SeekBar) findViewById(R.id.vol_seek_bar);
		// The bar range is 0 to volMax from the application's audio data, matching the cap used by
		// the add button.
		m_volSeekBar.setMax(ap.audioAp.volMax);
		m_volSeekBar
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						m_bVolSeekBarTouch = false;
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
						m_bVolSeekBarTouch = true;
						m_BluetoothManager.sendBeeVoice();
					}

					@Override
					public void onProgressChanged(SeekBar seekBar, int progress,
							boolean fromUser) {
						// Programmatic setProgress calls from updateVolumeBar, updateVolumeMute
						// and onVolumeChange also reach here; the touch flag keeps them from
						// sending the volume back to the device.
						if (m_bVolSeekBarTouch) {
							m_nVolume = progress;
							m_BluetoothManager.SendVibate();
							// Command 7 carries the volume in one byte; for example a progress of
							// 20 is sent as {7, 20}.
							byte[] applicationMessage = {(byte) 7,(byte)(m_nVolume & 0xff)};
							if (m_BluetoothManager != null) {
								m_BluetoothManager.write_with_crc(applicationMessage);
							}
							MyUtils.WriteValueToSaveFile(context, "volume.value",
									m_nVolume);
							// Refreshes the icons and number; its setProgress call matches the
							// value already set, so the bar does not move.
							updateVolumeMute();
						}
					}
				});
		// Order matters: the saved values must be loaded before updateVolumeMute paints the panel
		// with them.
		readVolumeMute();
		updateVolumeMute();
	}

	public void updateVolumeMute() {
		m_volMuteBtn.setImageResource(m_nMute == 1 ? R.drawable.vol_mute_icon
				: R.drawable.vol_icon);
		m_volSeekBar.setProgress(m_nVolume);
		m_volBtn.setBackgroundResource(m_nMute == 1 ? R.drawable.vol_title_mute_icon : R.drawable.vol_title_icon);
		// While muted the number is blank rather than showing the volume.
		m_volTextView.setText(m_nMute == 1 ? ""
				: m_nVolume + "");
	}

	public void readVolumeMute() {
		m_nMute = MyUtils.ReadSaveValue(context, AppGlobal.SAVE_PATH, "mute.value", 0);
		m_nVolume = MyUtils.ReadSaveValue(context, AppGlobal.SAVE_PATH, "volume.value", 0);
	}

	/**
	 * Sends command 7 with the given value, then repaints the bar and icons; the text shows
	 * m_nVolume, which the add and sub buttons have already set to this value.
	 */
	public void updateVolumeBar(int value) {
		byte[] applicationMessage = {(byte) 7, (byte) (value & 0xff)};
		if (m_BluetoothManager != null) {
			m_BluetoothManager.write_with_crc(applicationMessage);
		}
		m_volSeekBar.setProgress(value);
		m_volMuteBtn.setImageResource(m_nMute == 1 ? R.drawable.vol_mute_icon
				: R.drawable.vol_icon);
		m_volBtn.setBackgroundResource(m_nMute == 1 ? R.drawable.vol_title_mute_icon : R.drawable.vol_title_icon);
		m_volTextView.setText(m_nMute == 1 ? ""
				: m_nVolume + "");
	}

	@Override
	public void onMuteChange(byte btMute) {
		// The byte is read as unsigned and kept even when paused, so the next repaint uses the
		// latest mute state; the icons change only in the foreground.
		m_nMute = btMute & 0xff ;
		if (m_bIsMyUI) {
			m_volMuteBtn.setImageResource(m_nMute == 1 ? R.drawable.vol_mute_icon : R.drawable.vol_icon);
			m_volBtn.setBackgroundResource(m_nMute == 1 ? R.drawable.vol_title_mute_icon : R.drawable.vol_title_icon);
			m_volTextView.setText(m_nMute == 1 ? "" : m_nVolume + "");
		}
	}

	@Override
	public void onVolumeChange(byte btVolume) {
		// Reports that arrive while paused are dropped entirely, including the new volume value.
		if(m_bIsMyUI) {
			openVolumeLayout();
			// The device value is read as an unsigned byte, so 0xC8 becomes 200.
			m_nVolume = btVolume & 0xff;
			m_volSeekBar.setProgress(m_nVolume);
			m_volTextView.setText(m_nMute == 1 ? ""
					: m_nVolume + "");
			// A device volume change opens the panel and restarts the hide timer; the changed
			// value also resets the idle count on the next tick.
			m_VolumeHandler.removeMessages(SAMPLE_DATA_CHANGE_MSG);
			m_VolumeHandler.sendEmptyMessageDelayed(
					SAMPLE_DATA_CHANGE_MSG, 1000);
		}
	}

	public void openVolumeLayout(){
		if(m_volumeLayout.getVisibility() == View.INVISIBLE){
			m_volumeLayout.setVisibility(View.VISIBLE);
		}
	}
	public View.OnClickListener m_OnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			byte[] applicationMessage = null; 
			switch (v.getId()) {
			// Each numbered button opens the first supported feature for its position: with RGB
			// and wallpaper, button 1 gives 7 and button 2 gives 8; with the three zone flags for
			// all, 1 and 2, buttons give 16, 17 and 15.
			default:
				break;
			case R.id.pwd_setting_btn:
				m_BluetoothManager.sendBeeVoice();
				// The password button sends an empty message through write_with_crc.
				applicationMessage = new byte[]{};
				m_BluetoothManager.write_with_crc(applicationMessage);
				break;
			case R.id.rgb_setting_btn: 
				m_BluetoothManager.sendBeeVoice();
				// These ids are the same ones that switchSubView turns into the RGB (7) or
				// wallpaper (8) screens.
				m_BluetoothManager.gotoSubViewActivity(7);
				break;
			case R.id.wallpaper_setting_btn:
				m_BluetoothManager.sendBeeVoice();
				m_BluetoothManager.gotoSubViewActivity(8);
				break;
			case R.id.setting_select_btn_1:
				m_BluetoothManager.sendBeeVoice();
				if(ap.systemAp.supportRgb == 1){
					m_BluetoothManager.gotoSubViewActivity(7);
				}else if(ap.systemAp.supportWallpaper == 1){
					m_BluetoothManager.gotoSubViewActivity(8);
				}else if(ap.systemAp.supportRgbZone1 == 1){
					m_BluetoothManager.gotoSubViewActivity(16);
				}
				break;
			case R.id.setting_select_btn_2:
				m_BluetoothManager.sendBeeVoice();
				if(ap.systemAp.supportWallpaper == 1){
					m_BluetoothManager.gotoSubViewActivity(8);
				}else if(ap.systemAp.supportRgbZone2 == 1){
					m_BluetoothManager.gotoSubViewActivity(17);
				}
				break;
			case R.id.setting_select_btn_3:
				m_BluetoothManager.sendBeeVoice();
				// With all four zone flags set, button 3 opens zone 3 (18) and button 4 opens the
				// all-zones view (15).
				if(ap.systemAp.supportRgbZone3 == 1){
					m_BluetoothManager.gotoSubViewActivity(18);
				}else if(ap.systemAp.supportRgbZoneAll == 1){
					m_BluetoothManager.gotoSubViewActivity(15);
				}
				break;
			case R.id.setting_select_btn_4:
				m_BluetoothManager.sendBeeVoice();
				if(ap.systemAp.supportRgbZoneAll == 1){
					m_BluetoothManager.gotoSubViewActivity(15);
				}
				break;
			}
		}
	};
	
	public void prepareData(){
		int nButtonNum = 0; 
		
		// The flags are summed as they are, so the count equals the number of enabled features
		// only when each flag is 0 or 1.
		nButtonNum += ap.systemAp.supportRgb;
		nButtonNum += ap.systemAp.supportWallpaper;
		nButtonNum += ap.systemAp.supportPassword;
		nButtonNum += ap.systemAp.supportRgbZoneAll;
		nButtonNum += ap.systemAp.supportRgbZone1;
		nButtonNum += ap.systemAp.supportRgbZone2;
		nButtonNum += ap.systemAp.supportRgbZone3;
		// With no features the existing parent layout is left untouched and no buttons are wired.
		if(nButtonNum == 0){
			Log.d(TAG, "no setup button");
			return;
		}
		int buttonId[] = new int[]{
				R.id.setting_select_btn_1,
				R.id.setting_select_btn_2,
				R.id.setting_select_btn_3,
				R.id.setting_select_btn_4,
		};
		int viewId[] = new int[]{
				R.layout.setting_select_1,
				R.layout.setting_select_2,
				R.layout.setting_select_3,
				R.layout.setting_select_4,
		};
		// The menus hold four buttons at most.
		nButtonNum = Math.min(nButtonNum, viewId.length);
		// The layout index is the count minus one, so three features inflate setting_select_3 and
		// wire buttons 1 to 3.
		LinearLayout settingLayout = (LinearLayout) LayoutInflater.from(context).inflate(viewId[nButtonNum-1], null);
		for(int i=0;i<nButtonNum ;i++){
			setupBtn[i] = (ImageButton) settingLayout.findViewById(buttonId[i]);
			setupBtn[i].setOnClickListener(m_OnClickListener);
		}
		// Icons are set only for the combinations listed here; any other mix, including a single
		// feature, keeps the images from the inflated layout.
		if(nButtonNum == 2){
			if(ap.systemAp.supportRgb == 1 && ap.systemAp.supportWallpaper == 1){
				setupBtn[0].setImageResource(R.drawable.rgb_setting);
				setupBtn[1].setImageResource(R.drawable.wallpaper_setting);
			}else{
				Log.d(TAG,"no such setting");
			}
		}else if(nButtonNum == 3){
			if(ap.systemAp.supportRgb == 1 && ap.systemAp.supportWallpaper == 1 && ap.systemAp.supportPassword == 1){
				setupBtn[0].setImageResource(R.drawable.rgb_setting);
				setupBtn[1].setImageResource(R.drawable.wallpaper_setting);
				setupBtn[2].setImageResource(R.drawable.pwd_setting);
			}else if(ap.systemAp.supportRgbZoneAll == 1 && ap.systemAp.supportRgbZone1 == 1 &&  ap.systemAp.supportRgbZone2 == 1){
				setupBtn[0].setImageResource(R.drawable.rgb_zone_1_setting);
				setupBtn[1].setImageResource(R.drawable.rgb_zone_2_setting);
				setupBtn[2].setImageResource(R.drawable.rgb_zone_all_setting);
			}else{
				Log.d(TAG,"no such setting");
			}
		}else if(nButtonNum == 4){
			if(ap.systemAp.supportRgbZoneAll == 1 && ap.systemAp.supportRgbZone1 == 1 &&  ap.systemAp.supportRgbZone2 == 1 && ap.systemAp.supportRgbZone3 == 1){
				setupBtn[0].setImageResource(R.drawable.rgb_zone_1_setting);
				setupBtn[1].setImageResource(R.drawable.rgb_zone_2_setting);
				setupBtn[2].setImageResource(R.drawable.rgb_zone_3_setting);
				setupBtn[3].setImageResource(R.drawable.rgb_zone_all_setting);
			}else{
				Log.d(TAG,"no such setting");
			}
		}
		// Old content is cleared first so that rebuilding after a configuration change does not
		// stack a second menu.
		m_setup_parent_layout.removeAllViews();
		m_setup_parent_layout.addView(settingLayout);
	}
	public void switchSubView(int nSubViewID) {
		Log.d(TAG, "switchSubView mode "+nSubViewID);
		// Ids 7 and 15 to 18 all open the RGB screen and 8 opens the wallpaper screen, each with
		// request code 18; any other id does nothing.
		switch (nSubViewID) {
		case 7:
		case 15:
		case 16:
		case 17:
		case 18:
			startActivityForResult(new Intent(context, SettingRGBActivity.class),18);
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
			break;
		case 8:
			startActivityForResult(new Intent(context, SettingWallpaperActivity.class),18);
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
			break;
		default:
			break;
		}
	}
}
