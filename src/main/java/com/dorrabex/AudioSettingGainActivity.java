/*
 * Shows a screen of seven per-source gain sliders (disc, USB, radio, aux-in, AV-in, BT, SD), plus
 * a pop-up volume overlay and a slide-in menu of audio-setting buttons. Each slider has the range
 * 0..6 and is labelled -3..+3. Values are read from the save file when the views are built and
 * again on each onStart, pushed into the widgets by updateGainValue, and written back by
 * saveGainValue in onStop and before a configuration rebuild. The shared BluetoothManager
 * singleton sends button actions out as write_with_crc byte commands and calls back into the
 * listener methods. Most of those callbacks act only while m_bIsMyUI is true, which is between
 * onResume and onPause.
 */
package com.dorrabex;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dorrabex.ap.Ap;
import com.dorrabex.datas.AppGlobal;
import com.dorrabex.utils.ByteUtils;
import com.dorrabex.utils.MyUtils;
import com.dorrabex.utils.ScreenUtils;

import java.util.ArrayList;

/**
 * Implements the BluetoothManager listener interfaces it registers through seven setters in
 * onStart. It is also the single SeekBar listener for all seven gain sliders, which it tells apart
 * by view id.
 */
public class AudioSettingGainActivity extends Activity implements BluetoothManager.OnBTDisconnectListener,
		BluetoothManager.OnBTStatusChangeListener, BluetoothManager.OnVolumeChangeListener,
		BluetoothManager.OnMuteChangeListener, BluetoothManager.OnSunplusDataChangeListener,
		SeekBar.OnSeekBarChangeListener, BluetoothManager.OnOpenActyTaskChangeListener,
		BluetoothManager.OnSubViewChangeListener {
	/**
	 * Taken from the singleton in onStart. The touch handlers built in initActivity call it
	 * without a null check, so they depend on onStart having run before any touch arrives.
	 */
	private BluetoothManager m_BluetoothManager = null;

	private SeekBar m_gainDisc_SeekBar = null;
	private SeekBar m_gainUsb_SeekBar = null;
	private SeekBar m_gainRadio_SeekBar = null;
	private SeekBar m_gainAux_SeekBar = null;
	private SeekBar m_gainAV_SeekBar = null;
	private SeekBar m_gainBT_SeekBar = null;
	private SeekBar m_gainSD_SeekBar = null;

	private TextView m_gainDisc_TextView = null;
	private TextView m_gainUsb_TextView = null;
	private TextView m_gainRadio_TextView = null;
	private TextView m_gainAuxin_TextView = null;
	private TextView m_gainAVin_TextView = null;
	private TextView m_gainBT_TextView = null;
	private TextView m_gainSD_TextView = null;

	private TextView m_gainSD_Name = null;
	private LinearLayout m_gainSD_Layout = null;

	private TextView m_gainDisc_Name = null;
	private LinearLayout m_gainDisc_Layout = null;

	private int m_nProductType = 0;
	/**
	 * Current slider positions in 0..6. The label shows each value minus 3.
	 */
	private int m_nDiscGain_Val = 0;
	private int m_nUsbGain_Val = 0;
	private int m_nRadioGain_Val = 0;
	private int m_nAuxinGain_Val = 0;
	private int m_nAvinGain_Val = 0;
	private int m_nBTGain_Val = 0;
	private int m_nSDGain_Val = 0;
	/**
	 * Last value handed to write_with_crc for each slider. Starting at -1, outside 0..6, makes the
	 * first user move on each slider count as a change.
	 */
	private int m_nOldDiscGain_Val = -1;
	private int m_nOldUsbGain_Val = -1;
	private int m_nOldRadioGain_Val = -1;
	private int m_nOldAuxinGain_Val = -1;
	private int m_nOldAvinGain_Val = -1;
	private int m_nOldBTGain_Val = -1;
	private int m_nOldSDGain_Val = -1;

	private int m_nParent_UI = 0;
	/**
	 * Set while the volume bar is being dragged. It gates sending in that bar's onProgressChanged
	 * and holds the overlay's idle counter at zero.
	 */
	private boolean m_bVolSeekBarTouch = false;
	/**
	 * Press timestamps for the add and sub volume buttons. A release less than 400 ms after the
	 * press counts as a tap.
	 */
	private long m_lAddBtnDownTime = 0;
	private boolean m_bVolAddBtnDown = false;
	private long m_lSubBtnDownTime = 0;
	private boolean m_bVolSubBtnDown = false;
	private boolean m_bVolMuteBtnDown = false;
	private int m_nOldMute = 0;
	/**
	 * m_nOldVolume holds the volume seen at the previous idle tick. m_nCount counts consecutive
	 * ticks with no change and nothing held.
	 */
	private int m_nOldVolume = 0;
	private int m_nMute = 0;
	private int m_nVolume = 0;
	private int m_nCount = 0;

	private ImageButton m_eq_Btn;
	private ImageButton m_fad_bal_Btn;
	private ImageButton m_sub_loud_Btn;

	private ImageButton m_exitBtn;
	private ImageButton m_resetBtn;
	private ImageButton m_min_menuBtn;
	private ImageButton m_max_menuBtn;
	private ImageButton m_gainBtn;
	private LinearLayout m_audio_menu_layout;

	TranslateAnimation m_translateAnimation_IN;
	TranslateAnimation m_translateAnimation_OUT;
	RotateAnimation m_animation;

	private ImageButton m_volBtn;
	private ImageButton m_volAddBtn;
	private ImageButton m_volSubBtn;
	private ImageButton m_volMuteBtn;
	private SeekBar m_volSeekBar;
	private TextView m_volTextView;
	private LinearLayout m_Layout1;
	private LinearLayout m_Layout2;
	private LinearLayout m_Layout3;
	private LinearLayout m_volumeLayout;
	/**
	 * Message codes for m_VolumeHandler. SEND_VOLUME_MSG pushes arg1 through updateVolumeBar.
	 * SAMPLE_DATA_CHANGE_MSG is the one-second idle tick that decides when to hide the volume
	 * overlay.
	 */
	private final int SEND_VOLUME_MSG = 1;
	private final int SAMPLE_DATA_CHANGE_MSG = 2;

	private ImageButton audioSettingBtn1;
	private ImageButton audioSettingBtn2;
	private ImageButton audioSettingBtn3;
	private ImageButton audioSettingBtn4;
	private ImageButton audioSettingBtn5;
	private ImageButton audioSettingBtn6;

	private String TAG = "gain";

	/**
	 * True from onResume until onPause or onStop. BluetoothManager callbacks check it, so an
	 * instance that is not in front neither navigates nor redraws.
	 */
	private boolean m_bIsMyUI = false;

	private Context context;

	private Ap ap;
	/**
	 * Free button slots of the currently inflated menu layout. addAudioSettingButton takes slots
	 * from the front and removes each one it fills.
	 */
	private ArrayList<ImageButton> availableSettingBtn = new ArrayList<ImageButton>();
	/**
	 * Built with the no-argument constructor, so its messages run on the thread that constructs
	 * the activity, where touching the views is allowed.
	 */
	private Handler m_VolumeHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SEND_VOLUME_MSG:
				updateVolumeBar(msg.arg1);
				break;
			case SAMPLE_DATA_CHANGE_MSG:
				// A volume change since the last tick, or any volume control still held, restarts
				// the idle count from zero.
				if (m_nVolume != m_nOldVolume) {
					m_nCount = 0;
				} else if ((m_bVolSeekBarTouch == true)
						|| (m_bVolAddBtnDown == true)
						|| (m_bVolSubBtnDown == true)
						|| (m_bVolMuteBtnDown == true)) {
					m_nCount = 0;
				} else {
					m_nCount = m_nCount + 1;
				}
				m_nOldVolume = m_nVolume;
				// Example: with nothing touched, ticks at 1 s, 2 s and 3 s raise m_nCount to 1, 2
				// and 3. The third tick hides the overlay and stops rescheduling, so the overlay
				// disappears about three seconds after the last change.
				if (m_nCount < 3) {
					m_volumeLayout.setVisibility(View.VISIBLE);
					sendEmptyMessageDelayed(SAMPLE_DATA_CHANGE_MSG, 1000);
				} else {
					removeMessages(SAMPLE_DATA_CHANGE_MSG);
					m_volumeLayout.setVisibility(View.INVISIBLE);
				}
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "++ onCreate ++");
		context = this;
		// The cast holds only when Ap is the application class. ap.audioAp.volMax later bounds the
		// volume.
		ap = (Ap) getApplicationContext();

		BluetoothAdapter mBluetoothAdapter = BluetoothAdapter
				.getDefaultAdapter();
		// Without an enabled adapter the activity finishes. finish does not return early, so
		// initActivity still runs and the views exist for the remaining lifecycle calls.
		if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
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
		// A stored main view id of 160, which switchMode writes for modes 0 and 160, closes this
		// screen at once. Only the low byte is compared, and the default -1 is used when nothing
		// is saved.
		int main_id = MyUtils.ReadSaveValue(context, AppGlobal.SAVE_PATH,
				"current.main.view.id", -1);
		int value = (main_id & 0xFF);
		if (ByteUtils.byteToUInt((byte) value) == 160) {
			finish();
		}
		// A low byte of 6 keeps this screen open. Any other value goes through switchSubView,
		// which either finishes this activity (and may open another) or, for unlisted ids, does
		// nothing.
		int sub_id = MyUtils.ReadSaveValue(context, AppGlobal.SAVE_PATH,
				"current.sub.view.id", -1);
		value = (sub_id & 0xFF);
		if (ByteUtils.byteToUInt((byte) value) == 6) {
		} else {
			switchSubView(ByteUtils.byteToUInt((byte) value));
		}
		// Registration follows the checks above and happens even after finish has been called.
		// Each start registers all seven listeners again.
		m_BluetoothManager = BluetoothManager.getInstance();
		if (m_BluetoothManager != null) {
			m_BluetoothManager.setonSunplusDataChangeListener(this);
			m_BluetoothManager.setonBTDisconnectStatusChangeListener(this);
			m_BluetoothManager.setonBTStatusChangeListener(this);
			m_BluetoothManager.setonOpenActyTaskListener(this);
			m_BluetoothManager.setonSubViewChangeListener(this);
			m_BluetoothManager.setonVolumeListener(this);
			m_BluetoothManager.setonMuteListener(this);
		}
		// Saved values replace the in-memory ones on every start. Slider moves kept only in the
		// fields survive a stop because onStop saves them first.
		readGainValue();
		updateGainValue();
	}

	/** Called when the activity is no longer visible. */
	@Override
	public void onStop() {
		// The flag is cleared here as well as in onPause. Saving before any finish keeps the
		// slider values for the next instance.
		m_bIsMyUI = false;
		saveGainValue();
		PowerManager pm = (PowerManager) this
				.getSystemService(Context.POWER_SERVICE);
		// When the screen is off, the activity closes instead of staying stopped.
		if (pm.isScreenOn() == false) {
			finish();
		}
		super.onStop();
	}

	// #region ACTIVITY_INITIALISATION
	public void initActivity() {
		// Replaces the whole content view and finds every widget again, so it can run a second
		// time after a configuration change. readGainValue comes first because the slider setup
		// below reads the fields.
		setContentView(R.layout.audio_setting_gain);
		readGainValue();
		m_exitBtn = (ImageButton) findViewById(R.id.setting_quit_btn);
		// Beeps on press. On release it sends {3, 91} and stores 254 as the current sub view. It
		// returns false, so the event is not consumed, and the handler does not finish the
		// activity itself.
		m_exitBtn.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					m_BluetoothManager.sendBeeVoice();
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					m_BluetoothManager.write_with_crc(new byte[] { 3, 91 });
					MyUtils.WriteValueToSaveFile(context, "current.sub.view.id",
							254);
				}
				return false;
			}
		});
		// Animation objects are created once per initActivity and shared by the open and close
		// paths.
		m_animation = ScreenUtils.getRotateAnimation();
		m_translateAnimation_IN = ScreenUtils.getTranslateAnimation_R2L();
		// The slide-in hides the open-menu button as it starts, and the slide-out listener shows
		// it again, so the button is hidden while the menu is open.
		m_translateAnimation_IN.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				m_max_menuBtn.setVisibility(View.INVISIBLE);
			}

			@Override
			public void onAnimationEnd(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
		m_translateAnimation_OUT = ScreenUtils.getTranslateAnimation_L2R();
		m_translateAnimation_OUT.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				m_max_menuBtn.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationEnd(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
		m_audio_menu_layout = (LinearLayout) findViewById(R.id.audio_menu_layout);
		// audio.setup.type picks how many button slots the menu layout has; prepareData explains
		// the mapping.
		int type = MyUtils.ReadSaveValue(context, AppGlobal.SAVE_PATH,
				"audio.setup.type", 0);
		prepareData(type);
		// The menu starts hidden until the open button is released.
		m_audio_menu_layout.setVisibility(View.INVISIBLE);
		// Consuming ACTION_DOWN stops taps on the open menu from reaching the views below it.
		// Other actions return false.
		m_audio_menu_layout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					return true;
				}
				return false;
			}
		});
		m_max_menuBtn = (ImageButton) findViewById(R.id.menu_max_btn);
		// Beeps on press. On release it makes the menu visible and slides it in.
		m_max_menuBtn.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					m_BluetoothManager.sendBeeVoice();
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					m_audio_menu_layout.setVisibility(View.VISIBLE);
					m_audio_menu_layout
							.startAnimation(m_translateAnimation_IN);
				}
				return false;
			}
		});
		// Sends {3, 120} on release. No field or saved value is changed here.
		m_resetBtn = (ImageButton) findViewById(R.id.gain_reset_btn);
		m_resetBtn.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					m_BluetoothManager.sendBeeVoice();
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					m_BluetoothManager.write_with_crc(new byte[] { 3, 120 });
				}
				return false;
			}
		});

		m_gainDisc_TextView = (TextView) findViewById(R.id.gain_disk_txtview);
		m_gainUsb_TextView = (TextView) findViewById(R.id.gain_usb_txtview);
		m_gainRadio_TextView = (TextView) findViewById(R.id.gain_radio_txtview);
		m_gainAuxin_TextView = (TextView) findViewById(R.id.gain_auxin_txtview);
		m_gainAVin_TextView = (TextView) findViewById(R.id.gain_avin_txtview);
		m_gainBT_TextView = (TextView) findViewById(R.id.gain_bt_txtview);
		m_gainSD_TextView = (TextView) findViewById(R.id.gain_sd_txtview);

		// Each slider spans 0..6, and its label shows progress minus 3, with a plus sign only
		// above zero: 5 shows "+2", 3 shows "0", 1 shows "-2". setProgress runs before the
		// listener is attached, so it does not reach onProgressChanged here.
		m_gainDisc_SeekBar = (SeekBar) findViewById(R.id.gain_disk_seek_bar);
		m_gainDisc_SeekBar.setMax(6);
		m_gainDisc_SeekBar.setProgress(m_nDiscGain_Val);
		String value;
		if ((m_nDiscGain_Val - 3) > 0) {
			value = "+" + Integer.toString(m_nDiscGain_Val - 3);
		} else {
			value = Integer.toString(m_nDiscGain_Val - 3);
		}
		m_gainDisc_TextView.setText(value);
		m_gainDisc_SeekBar.setOnSeekBarChangeListener(this);
		m_gainDisc_Layout = (LinearLayout) findViewById(R.id.gain_disc_layout);
		m_gainDisc_Name = (TextView) findViewById(R.id.gain_disc_name);

		m_gainUsb_SeekBar = (SeekBar) findViewById(R.id.gain_usb_seek_bar);
		m_gainUsb_SeekBar.setMax(6);
		m_gainUsb_SeekBar.setProgress(m_nUsbGain_Val);
		if ((m_nUsbGain_Val - 3) > 0) {
			value = "+" + Integer.toString(m_nUsbGain_Val - 3);
		} else {
			value = Integer.toString(m_nUsbGain_Val - 3);
		}
		m_gainUsb_TextView.setText(value);
		m_gainUsb_SeekBar.setOnSeekBarChangeListener(this);

		m_gainRadio_SeekBar = (SeekBar) findViewById(R.id.gain_radio_seek_bar);
		m_gainRadio_SeekBar.setMax(6);
		m_gainRadio_SeekBar.setProgress(m_nRadioGain_Val);
		if ((m_nRadioGain_Val - 3) > 0) {
			value = "+" + Integer.toString(m_nRadioGain_Val - 3);
		} else {
			value = Integer.toString(m_nRadioGain_Val - 3);
		}
		m_gainRadio_TextView.setText(value);
		m_gainRadio_SeekBar.setOnSeekBarChangeListener(this);

		m_gainAux_SeekBar = (SeekBar) findViewById(R.id.gain_auxin_seek_bar);
		m_gainAux_SeekBar.setMax(6);
		m_gainAux_SeekBar.setProgress(m_nAuxinGain_Val);
		if ((m_nAuxinGain_Val - 3) > 0) {
			value = "+" + Integer.toString(m_nAuxinGain_Val - 3);
		} else {
			value = Integer.toString(m_nAuxinGain_Val - 3);
		}
		m_gainAuxin_TextView.setText(value);
		m_gainAux_SeekBar.setOnSeekBarChangeListener(this);

		m_gainAV_SeekBar = (SeekBar) findViewById(R.id.gain_avin_seek_bar);
		m_gainAV_SeekBar.setMax(6);
		m_gainAV_SeekBar.setProgress(m_nAvinGain_Val);
		if ((m_nAvinGain_Val - 3) > 0) {
			value = "+" + Integer.toString(m_nAvinGain_Val - 3);
		} else {
			value = Integer.toString(m_nAvinGain_Val - 3);
		}
		m_gainAVin_TextView.setText(value);
		m_gainAV_SeekBar.setOnSeekBarChangeListener(this);

		m_gainBT_SeekBar = (SeekBar) findViewById(R.id.gain_bt_seek_bar);
		m_gainBT_SeekBar.setMax(6);
		m_gainBT_SeekBar.setProgress(m_nBTGain_Val);
		if ((m_nBTGain_Val - 3) > 0) {
			value = "+" + Integer.toString(m_nBTGain_Val - 3);
		} else {
			value = Integer.toString(m_nBTGain_Val - 3);
		}
		m_gainBT_TextView.setText(value);
		m_gainBT_SeekBar.setOnSeekBarChangeListener(this);

		// The SD slider gets no setProgress here. Its position comes from the support.card branch
		// below: 3 when the card is unsupported, m_nSDGain_Val when it is supported.
		m_gainSD_SeekBar = (SeekBar) findViewById(R.id.gain_sd_seek_bar);
		m_gainSD_SeekBar.setMax(6);
		if ((m_nSDGain_Val - 3) > 0) {
			value = "+" + Integer.toString(m_nSDGain_Val - 3);
		} else {
			value = Integer.toString(m_nSDGain_Val - 3);
		}
		m_gainSD_TextView.setText(value);
		m_gainSD_SeekBar.setOnSeekBarChangeListener(this);

		m_gainSD_Layout = (LinearLayout) findViewById(R.id.gain_sd_layout);
		m_gainSD_Name = (TextView) findViewById(R.id.gain_sd_name);

		// 是否支持SD卡
		if (MyUtils.ReadSaveValue(context, AppGlobal.SAVE_PATH,
				"support.card", 0) == 0) {
			// With support.card at 0, the SD name and value are faded to zero alpha and greyed.
			// The slider is pinned to the middle position 3 with the disabled thumb and cannot be
			// moved.
			m_gainSD_Name.setTextColor(Color.rgb(64, 64, 64));
			m_gainSD_Name.setAlpha(0);

			m_gainSD_TextView.setTextColor(Color.rgb(64, 64, 64));
			m_gainSD_TextView.setAlpha(0);

			Drawable thumb = getResources().getDrawable(R.drawable.thumb_disable);
			m_gainSD_SeekBar.setThumb(thumb);
			m_gainSD_SeekBar.setProgress(3);
			m_gainSD_SeekBar.setEnabled(false);
			m_gainSD_Layout.setEnabled(false);
		} else {
			// When the card is supported, the row is made visible and enabled, with the normal
			// thumb and the stored position.
			m_gainSD_Layout.setVisibility(View.VISIBLE);
			m_gainSD_Layout.setEnabled(true);

			m_gainSD_Name.setTextColor(Color.WHITE);
			m_gainSD_Name.setAlpha(1);

			m_gainSD_TextView.setTextColor(Color.WHITE);
			m_gainSD_TextView.setAlpha(1);

			Drawable thumb = getResources().getDrawable(R.drawable.thumb_normal);
			m_gainSD_SeekBar.setThumb(thumb);
			m_gainSD_SeekBar.setThumbOffset(0);
			m_gainSD_SeekBar.setProgress(m_nSDGain_Val);
			m_gainSD_SeekBar.setEnabled(true);
		}

		// m_gainBtn and m_sub_loud_Btn are set only by addAudioSettingButton inside prepareData
		// above, and stay null when their save flags are off, hence the checks. On this screen
		// both menu entries are disabled.
		if (m_gainBtn != null) {
			m_gainBtn.setEnabled(false);
			m_gainBtn.setAlpha(64);
		}
		if (m_sub_loud_Btn != null) {
			m_sub_loud_Btn.setEnabled(false);
			m_sub_loud_Btn.setAlpha(64);
		}

		// The volume overlay starts hidden. m_volBtn opens it, and so do volume callbacks.
		m_volumeLayout = (LinearLayout) findViewById(R.id.volume_layout_parent);
		m_volumeLayout.setVisibility(View.INVISIBLE);
		m_volBtn = (ImageButton) findViewById(R.id.vol_btn);
		// The title icon reflects the saved mute flag, where 1 shows the muted icon.
		m_nMute = MyUtils.ReadSaveValue(context, AppGlobal.SAVE_PATH,
				"mute.value", 0);
		m_volBtn.setBackgroundResource((m_nMute == 1) ? R.drawable.vol_title_mute_icon
				: R.drawable.vol_title_icon);
		// On release, opens the overlay and starts the idle timer. Setting m_nOldVolume to 255
		// makes the first tick see a change, unless the volume is itself 255, so the count resets
		// and the overlay stays for three full idle ticks.
		m_volBtn.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					m_BluetoothManager.sendBeeVoice();
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					openVolumeLayout();
					m_nOldVolume = 255;
					m_VolumeHandler.removeMessages(SAMPLE_DATA_CHANGE_MSG);
					m_VolumeHandler.sendEmptyMessageDelayed(SAMPLE_DATA_CHANGE_MSG, 1000);
				}
				return false;
			}
		});
		// Needs m_volBtn, found above, because updateVolumeMute at its end redraws that button.
		initVolumeLayout();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back stops the overlay timer and sends the same {3, 91} command and 254 sub-view value
		// as the exit button. It then finishes with the slide transition, and the event still goes
		// on to super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			m_VolumeHandler.removeMessages(SAMPLE_DATA_CHANGE_MSG);
			m_BluetoothManager.sendBeeVoice();
			m_BluetoothManager.write_with_crc(new byte[] { 3, 91 });
			MyUtils.WriteValueToSaveFile(context, "current.sub.view.id",
					254);
			finish();
			overridePendingTransition(R.anim.slide_in_left,
					R.anim.slide_out_left);
		}
		return super.onKeyDown(keyCode, event);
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

	// #endregion

	// #region SCREEN_ROTATION_MANAGEMENT
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Saving must come before initActivity. initActivity re-reads the saved values, so without
		// this step unsaved slider moves would revert. This callback runs only for changes the
		// activity declares it handles; other changes recreate it.
		super.onConfigurationChanged(newConfig);
		saveGainValue();
		initActivity();
	}

	// #end region

	// #region SWITCH_MODE
	public void switchMode(int nMode) {
		// Modes 1 to 8 each write {0x05, 0xFE}, store 254 as the sub view, set RESULT_OK, finish,
		// and start an activity in a new task: 1 RadioActivity, 2 to 4 UsbPlayActivity, 5
		// StreamPlayActivity, 6 AuxInActivity, 7 AvInActivity, 8 SxmActivity. Modes 0 and 160 also
		// store 160 as the main view id, which onStart treats as a reason to close, and start
		// nothing. Other values are ignored.
		switch (nMode) {
		case 1:
			m_BluetoothManager.write_with_crc(new byte[] {(byte)0x05, (byte)0xFE});
			MyUtils.WriteValueToSaveFile(context, "current.sub.view.id",
					254);
			setResult(Activity.RESULT_OK, new Intent());
			finish();
			Intent intent_radio = new Intent();
			intent_radio.setClass(context, RadioActivity.class);
			intent_radio.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent_radio);
			overridePendingTransition(R.anim.slide_in_left,
					R.anim.slide_out_left);
			break;
		case 2:
		case 3:
		case 4:
			m_BluetoothManager.write_with_crc(new byte[] {(byte)0x05, (byte)0xFE});
			MyUtils.WriteValueToSaveFile(context, "current.sub.view.id",
					254);
			setResult(Activity.RESULT_OK, new Intent());
			finish();
			Intent intent_play = new Intent();
			intent_play.setClass(context, UsbPlayActivity.class);
			intent_play.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent_play);
			overridePendingTransition(R.anim.slide_in_left,
					R.anim.slide_out_left);
			break;
		case 5:
			m_BluetoothManager.write_with_crc(new byte[] {(byte)0x05, (byte)0xFE});
			MyUtils.WriteValueToSaveFile(context, "current.sub.view.id",
					254);
			setResult(Activity.RESULT_OK, new Intent());
			finish();

			Intent intent_stream = new Intent();
			intent_stream.setClass(context, StreamPlayActivity.class);
			intent_stream.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent_stream);
			overridePendingTransition(R.anim.slide_in_left,
					R.anim.slide_out_left);
			break;
		case 6:
			m_BluetoothManager.write_with_crc(new byte[] {(byte)0x05, (byte)0xFE});
			MyUtils.WriteValueToSaveFile(context, "current.sub.view.id",
					254);
			setResult(Activity.RESULT_OK, new Intent());
			finish();
			Intent intent_auxin = new Intent();
			intent_auxin.setClass(context, AuxInActivity.class);
			intent_auxin.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent_auxin);
			overridePendingTransition(R.anim.slide_in_left,
					R.anim.slide_out_left);
			break;
		case 7:
			m_BluetoothManager.write_with_crc(new byte[] {(byte)0x05, (byte)0xFE});
			MyUtils.WriteValueToSaveFile(context, "current.sub.view.id",
					254);
			setResult(Activity.RESULT_OK, new Intent());
			finish();
			Intent intent_avin = new Intent();
			intent_avin.setClass(context, AvInActivity.class);
			intent_avin.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent_avin);
			overridePendingTransition(R.anim.slide_in_left,
					R.anim.slide_out_left);
			break;
		case 8:
			m_BluetoothManager.write_with_crc(new byte[] {(byte)0x05, (byte)0xFE});
			MyUtils.WriteValueToSaveFile(context, "current.sub.view.id",
					254);
			setResult(Activity.RESULT_OK, new Intent());
			finish();
			Intent intent_sxm = new Intent();
			intent_sxm.setClass(context, SxmActivity.class);
			intent_sxm.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent_sxm);
			overridePendingTransition(R.anim.slide_in_left,
					R.anim.slide_out_left);
			break;
		case 0:
		case 160:
			m_BluetoothManager.write_with_crc(new byte[] {(byte)0x05, (byte)0xFE});
			MyUtils.WriteValueToSaveFile(context, "current.sub.view.id",
					254);
			MyUtils.WriteValueToSaveFile(context, "current.main.view.id",
					160);
			finish();
			overridePendingTransition(R.anim.slide_in_left,
					R.anim.slide_out_left);
			break;
		default:
			break;
		}
	}

	@Override
	public void onSwitchModeChange(int nMode) {
		// Mode changes are ignored unless this screen is in front, so only the visible instance
		// navigates.
		Log.e(TAG, "onSwitchModeChange nMode = " + nMode + ""+ m_bIsMyUI);
		if (m_bIsMyUI) {
			switchMode(nMode);
		}
	}

	// #end region

	// #region SWITCH_SUB_VIEW
	@Override
	public void onSubViewChange(int nSubViewID) {
		// 254, the value this screen stores when it leaves, closes it with the slide transition.
		// Other ids are ignored here, unlike onOpenActyTaskChange, which routes them through
		// switchSubView.
		Log.e(TAG, "onSubViewChange mode = " + nSubViewID + ""+ m_bIsMyUI);
		if(m_bIsMyUI){
			if (nSubViewID == 254) {
				finish();
				overridePendingTransition(R.anim.slide_in_left,
						R.anim.slide_out_left);
			}
		}
	}

	public void switchSubView(int nSubViewID) {
		// Finishes this screen, then starts the mapped activity with request code 18: 0
		// AudioSettingEqActivity, 1 AudioSettingFadBalActivity, 2 AudioSettingZoneBalanceActivity,
		// 3 AudioSettingTrebleBassActivity, 4 AudioSettingSubLoudActivity, 11
		// AudioSettingTimeAlignmentActivity, 12 to 14 AudioSettingSpeakerActivity. 254 only
		// finishes. Other ids, including 6, which onStart skips, do nothing.
		switch (nSubViewID) {
		// AUDIO Setting
		case 0:
			finish();
			startActivityForResult(new Intent(this,
					AudioSettingEqActivity.class), 18);
			overridePendingTransition(R.anim.slide_in_left,
					R.anim.slide_out_left);
			break;
		case 1:
			finish();
			startActivityForResult(new Intent(this,
					AudioSettingFadBalActivity.class), 18);
			overridePendingTransition(R.anim.slide_in_left,
					R.anim.slide_out_left);
			break;
		case 4:
			finish();
			startActivityForResult(new Intent(this,
					AudioSettingSubLoudActivity.class), 18);
			overridePendingTransition(R.anim.slide_in_left,
					R.anim.slide_out_left);
			break;
		case 3:
			finish();
			startActivityForResult(new Intent(this,
					AudioSettingTrebleBassActivity.class), 18);
			overridePendingTransition(R.anim.slide_in_left,
					R.anim.slide_out_left);
			break;
		case 11:
			finish();
			startActivityForResult(new Intent(this,
					AudioSettingTimeAlignmentActivity.class), 18);
			overridePendingTransition(R.anim.slide_in_left,
					R.anim.slide_out_left);
			break;
		case 12:
		case 13:
		case 14:
			finish();
			startActivityForResult(new Intent(this,
					AudioSettingSpeakerActivity.class), 18);
			overridePendingTransition(R.anim.slide_in_left,
					R.anim.slide_out_left);
			break;
		case 2:
			finish();
			startActivityForResult(new Intent(this,
					AudioSettingZoneBalanceActivity.class), 18);
			overridePendingTransition(R.anim.slide_in_left,
					R.anim.slide_out_left);
			break;
		case 254:
			finish();
			break;
		default:
			break;
		}
	}

	// #end region

	@Override
	public void onOpenActyTaskChange(int nSubViewID) {
		// Routes the id through switchSubView only while this screen is in front.
		if (m_bIsMyUI) {
			switchSubView(nSubViewID);
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// One handler for all seven gain sliders, chosen by view id. Each branch stores the
		// position and relabels it whatever caused the change. write_with_crc is called only when
		// the user moved the slider and the value differs from the last one sent. Programmatic
		// setProgress in updateGainValue therefore relabels without sending, and it also leaves
		// the m_nOld fields as they are.
		if (seekBar.getId() == R.id.gain_disk_seek_bar) {
			m_nDiscGain_Val = progress;
			String value;
			if ((progress - 3) > 0) {
				value = "+" + Integer.toString(m_nDiscGain_Val - 3);
			} else {
				value = Integer.toString(progress - 3);
			}
			m_gainDisc_TextView.setText(value);
			if (fromUser == true) {
				if (m_nDiscGain_Val != m_nOldDiscGain_Val) {
					byte[] command = new byte[] {};
					if (m_BluetoothManager != null) {
						m_BluetoothManager.write_with_crc(command);
					}
					m_nOldDiscGain_Val = m_nDiscGain_Val;
				}
			}
		} else if (seekBar.getId() == R.id.gain_usb_seek_bar) {
			m_nUsbGain_Val = progress;
			String value;
			if ((progress - 3) > 0) {
				value = "+" + Integer.toString(m_nUsbGain_Val - 3);
			} else {
				value = Integer.toString(progress - 3);
			}
			m_gainUsb_TextView.setText(value);
			if (fromUser == true) {
				if (m_nUsbGain_Val != m_nOldUsbGain_Val) {
					byte[] command = new byte[] {};
					if (m_BluetoothManager != null) {
						m_BluetoothManager.write_with_crc(command);
					}
					m_nOldUsbGain_Val = m_nUsbGain_Val;
				}
			}
		} else if (seekBar.getId() == R.id.gain_radio_seek_bar) {
			m_nRadioGain_Val = progress;
			String value;
			if ((progress - 3) > 0) {
				value = "+" + Integer.toString(m_nRadioGain_Val - 3);
			} else {
				value = Integer.toString(progress - 3);
			}
			m_gainRadio_TextView.setText(value);
			if (fromUser == true) {
				if (m_nRadioGain_Val != m_nOldRadioGain_Val) {
					byte[] command = new byte[] {};
					if (m_BluetoothManager != null) {
						m_BluetoothManager.write_with_crc(command);
					}
					m_nOldRadioGain_Val = m_nRadioGain_Val;
				}
			}
		} else if (seekBar.getId() == R.id.gain_auxin_seek_bar) {
			m_nAuxinGain_Val = progress;
			String value;
			if ((progress - 3) > 0) {
				value = "+" + Integer.toString(m_nAuxinGain_Val - 3);
			} else {
				value = Integer.toString(progress - 3);
			}
			m_gainAuxin_TextView.setText(value);
			if (fromUser == true) {
				if (m_nAuxinGain_Val != m_nOldAuxinGain_Val) {
					byte[] command = new byte[] {};
					if (m_BluetoothManager != null) {
						m_BluetoothManager.write_with_crc(command);
					}
					m_nOldAuxinGain_Val = m_nAuxinGain_Val;
				}
			}
		} else if (seekBar.getId() == R.id.gain_avin_seek_bar) {
			m_nAvinGain_Val = progress;
			String value;
			if ((progress - 3) > 0) {
				value = "+" + Integer.toString(m_nAvinGain_Val - 3);
			} else {
				value = Integer.toString(progress - 3);
			}
			m_gainAVin_TextView.setText(value);
			if (fromUser == true) {
				if (m_nAvinGain_Val != m_nOldAvinGain_Val) {
					byte[] command = new byte[] {};
					if (m_BluetoothManager != null) {
						m_BluetoothManager.write_with_crc(command);
					}
					m_nOldAvinGain_Val = m_nAvinGain_Val;
				}
			}
		} else if (seekBar.getId() == R.id.gain_bt_seek_bar) {
			m_nBTGain_Val = progress;
			String value;
			if ((progress - 3) > 0) {
				value = "+" + Integer.toString(m_nBTGain_Val - 3);
			} else {
				value = Integer.toString(progress - 3);
			}
			m_gainBT_TextView.setText(value);
			if (fromUser == true) {
				if (m_nBTGain_Val != m_nOldBTGain_Val) {
					byte[] command = new byte[] {};
					if (m_BluetoothManager != null) {
						m_BluetoothManager.write_with_crc(command);
					}
					m_nOldBTGain_Val = m_nBTGain_Val;
				}
			}
		} else if (seekBar.getId() == R.id.gain_sd_seek_bar) {
			m_nSDGain_Val = progress;
			String value;
			if ((progress - 3) > 0) {
				value = "+" + Integer.toString(m_nSDGain_Val - 3);
			} else {
				value = Integer.toString(progress - 3);
			}
			m_gainSD_TextView.setText(value);
			if (fromUser == true) {
				if (m_nSDGain_Val != m_nOldSDGain_Val) {
					byte[] command = new byte[] {};
					if (m_BluetoothManager != null) {
						m_BluetoothManager.write_with_crc(command);
					}
					m_nOldSDGain_Val = m_nSDGain_Val;
				}
			}
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// Each gain slider beeps once when a drag begins. The volume bar has its own listener in
		// initVolumeLayout.
		if (seekBar.getId() == R.id.gain_disk_seek_bar) {
			m_BluetoothManager.sendBeeVoice();
		} else if (seekBar.getId() == R.id.gain_usb_seek_bar) {
			m_BluetoothManager.sendBeeVoice();
		} else if (seekBar.getId() == R.id.gain_radio_seek_bar) {
			m_BluetoothManager.sendBeeVoice();
		} else if (seekBar.getId() == R.id.gain_auxin_seek_bar) {
			m_BluetoothManager.sendBeeVoice();
		} else if (seekBar.getId() == R.id.gain_avin_seek_bar) {
			m_BluetoothManager.sendBeeVoice();
		} else if (seekBar.getId() == R.id.gain_usb_seek_bar) {
			m_BluetoothManager.sendBeeVoice();
		} else if (seekBar.getId() == R.id.gain_bt_seek_bar) {
			m_BluetoothManager.sendBeeVoice();
		} else if (seekBar.getId() == R.id.gain_sd_seek_bar) {
			m_BluetoothManager.sendBeeVoice();
		}
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Every branch is empty. Gain values are handled during onProgressChanged, not on release.
		if (seekBar.getId() == R.id.gain_disk_seek_bar) {

		} else if (seekBar.getId() == R.id.gain_usb_seek_bar) {

		} else if (seekBar.getId() == R.id.gain_radio_seek_bar) {

		} else if (seekBar.getId() == R.id.gain_auxin_seek_bar) {

		} else if (seekBar.getId() == R.id.gain_avin_seek_bar) {

		} else if (seekBar.getId() == R.id.gain_usb_seek_bar) {

		} else if (seekBar.getId() == R.id.gain_bt_seek_bar) {

		} else if (seekBar.getId() == R.id.gain_sd_seek_bar) {

		}
	}

	/**
	 * Pushes the fields into the existing sliders and labels after readGainValue in onStart. Any
	 * setProgress that moves a slider reaches onProgressChanged with fromUser false, which
	 * relabels but sends nothing. The SD row's look and position again follow support.card.
	 */
	public void updateGainValue() {
		m_gainDisc_SeekBar.setMax(6);
		m_gainDisc_SeekBar.setProgress(m_nDiscGain_Val);
		String value;
		if ((m_nDiscGain_Val - 3) > 0) {
			value = "+" + Integer.toString(m_nDiscGain_Val - 3);
		} else {
			value = Integer.toString(m_nDiscGain_Val - 3);
		}
		m_gainDisc_TextView.setText(value);

		m_gainUsb_SeekBar.setProgress(m_nUsbGain_Val);
		if ((m_nUsbGain_Val - 3) > 0) {
			value = "+" + Integer.toString(m_nUsbGain_Val - 3);
		} else {
			value = Integer.toString(m_nUsbGain_Val - 3);
		}
		m_gainUsb_TextView.setText(value);

		m_gainRadio_SeekBar.setMax(6);
		m_gainRadio_SeekBar.setProgress(m_nRadioGain_Val);
		if ((m_nRadioGain_Val - 3) > 0) {
			value = "+" + Integer.toString(m_nRadioGain_Val - 3);
		} else {
			value = Integer.toString(m_nRadioGain_Val - 3);
		}
		m_gainRadio_TextView.setText(value);

		m_gainAux_SeekBar.setProgress(m_nAuxinGain_Val);
		if ((m_nAuxinGain_Val - 3) > 0) {
			value = "+" + Integer.toString(m_nAuxinGain_Val - 3);
		} else {
			value = Integer.toString(m_nAuxinGain_Val - 3);
		}
		m_gainAuxin_TextView.setText(value);

		m_gainAV_SeekBar = (SeekBar) findViewById(R.id.gain_avin_seek_bar);
		m_gainAV_SeekBar.setMax(6);
		m_gainAV_SeekBar.setProgress(m_nAvinGain_Val);
		if ((m_nAvinGain_Val - 3) > 0) {
			value = "+" + Integer.toString(m_nAvinGain_Val - 3);
		} else {
			value = Integer.toString(m_nAvinGain_Val - 3);
		}
		m_gainAVin_TextView.setText(value);

		m_gainBT_SeekBar.setMax(6);
		m_gainBT_SeekBar.setProgress(m_nBTGain_Val);
		if ((m_nBTGain_Val - 3) > 0) {
			value = "+" + Integer.toString(m_nBTGain_Val - 3);
		} else {
			value = Integer.toString(m_nBTGain_Val - 3);
		}
		m_gainBT_TextView.setText(value);

		if ((m_nSDGain_Val - 3) > 0) {
			value = "+" + Integer.toString(m_nSDGain_Val - 3);
		} else {
			value = Integer.toString(m_nSDGain_Val - 3);
		}
		m_gainSD_TextView.setText(value);

		// 是否支持SD卡
		if (MyUtils.ReadSaveValue(context, AppGlobal.SAVE_PATH,
				"support.card", 0) == 0) {
			m_gainSD_Name.setTextColor(Color.rgb(64, 64, 64));
			m_gainSD_Name.setAlpha(0);

			m_gainSD_TextView.setTextColor(Color.rgb(64, 64, 64));
			m_gainSD_TextView.setAlpha(0);

			Drawable thumb = getResources().getDrawable(R.drawable.thumb_disable);
			m_gainSD_SeekBar.setThumb(thumb);
			m_gainSD_SeekBar.setProgress(3);
			m_gainSD_SeekBar.setEnabled(false);
			m_gainSD_Layout.setEnabled(false);
		} else {
			m_gainSD_Layout.setVisibility(View.VISIBLE);
			m_gainSD_Layout.setEnabled(true);

			m_gainSD_Name.setTextColor(Color.WHITE);
			m_gainSD_Name.setAlpha(1);

			m_gainSD_TextView.setTextColor(Color.WHITE);
			m_gainSD_TextView.setAlpha(1);

			Drawable thumb = getResources().getDrawable(R.drawable.thumb_normal);
			m_gainSD_SeekBar.setThumb(thumb);
			m_gainSD_SeekBar.setThumbOffset(0);
			m_gainSD_SeekBar.setProgress(m_nSDGain_Val);
			m_gainSD_SeekBar.setEnabled(true);
		}
	}

	/**
	 * Writes all seven fields under the same keys readGainValue reads, including
	 * gain.activity_radio.value for radio.
	 */
	public void saveGainValue() {
		MyUtils.WriteValueToSaveFile(context, "gain.disc.value", m_nDiscGain_Val);
		MyUtils.WriteValueToSaveFile(context, "gain.usb.value", m_nUsbGain_Val);
		MyUtils.WriteValueToSaveFile(context, "gain.activity_radio.value",
				m_nRadioGain_Val);
		MyUtils.WriteValueToSaveFile(context, "gain.auxin.value", m_nAuxinGain_Val);
		MyUtils.WriteValueToSaveFile(context, "gain.avin.value", m_nAvinGain_Val);
		MyUtils.WriteValueToSaveFile(context, "gain.bt.value", m_nBTGain_Val);
		MyUtils.WriteValueToSaveFile(context, "gain.sd.value", m_nSDGain_Val);
	}

	/**
	 * Missing keys default to 0, labelled -3, except SD, which defaults to 3, labelled 0.
	 */
	public void readGainValue() {
		m_nDiscGain_Val = MyUtils.ReadSaveValue(context, AppGlobal.SAVE_PATH,
				"gain.disc.value", 0);
		m_nUsbGain_Val = MyUtils.ReadSaveValue(context, AppGlobal.SAVE_PATH,
				"gain.usb.value", 0);
		m_nRadioGain_Val = MyUtils.ReadSaveValue(context, AppGlobal.SAVE_PATH,
				"gain.activity_radio.value", 0);
		m_nAuxinGain_Val = MyUtils.ReadSaveValue(context, AppGlobal.SAVE_PATH,
				"gain.auxin.value", 0);
		m_nAvinGain_Val = MyUtils.ReadSaveValue(context, AppGlobal.SAVE_PATH,
				"gain.avin.value", 0);
		m_nBTGain_Val = MyUtils.ReadSaveValue(context, AppGlobal.SAVE_PATH,
				"gain.bt.value", 0);
		m_nSDGain_Val = MyUtils.ReadSaveValue(context, AppGlobal.SAVE_PATH,
				"gain.sd.value", 3);
	}

	/******************* OnBTStatusChangeListener interface ****************************/
	@Override
	public void onBTDisconnectChange(byte nValue) {
		// Closes regardless of m_bIsMyUI, unlike the other BluetoothManager callbacks.
		close_and_to_home();
	}

	/**
	 * Stores 254 as the sub view, reports RESULT_OK and finishes with the slide transition. It
	 * does not start another activity.
	 */
	public void close_and_to_home() {
		MyUtils.WriteValueToSaveFile(context, "current.sub.view.id",
				254);
		setResult(Activity.RESULT_OK, new Intent());
		finish();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
	}

	@Override
	public void onBTStatusChange(int state) {
		// Only states 0 and 1 close the screen, and only while it is in front.
		if(m_bIsMyUI){
			if (state == 1 || state == 0) {
				close_and_to_home();
			}
		}
	}

	// #region VOLUME_LAYOUT
	public void initVolumeLayout() {
		// Wires the overlay's controls. Layouts 1 and 2 dismiss the overlay on touch-down with a
		// beep and cancel the idle timer. Layout 3 swallows touches without effect. Every handler
		// returns true, so each consumes its whole gesture.
		m_volTextView = (TextView) findViewById(R.id.vol_value);
		m_Layout1 = (LinearLayout) findViewById(R.id.volume_layout_1);
		m_Layout1.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					m_BluetoothManager.sendBeeVoice();
					m_VolumeHandler.removeMessages(SAMPLE_DATA_CHANGE_MSG);
					m_volumeLayout.setVisibility(View.INVISIBLE);
				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
				}
				return true;
			}
		});
		m_Layout2 = (LinearLayout) findViewById(R.id.volume_layout_2);
		m_Layout2.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					m_BluetoothManager.sendBeeVoice();
					m_VolumeHandler.removeMessages(SAMPLE_DATA_CHANGE_MSG);
					m_volumeLayout.setVisibility(View.INVISIBLE);
				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
				}
				return true;
			}
		});
		m_Layout3 = (LinearLayout) findViewById(R.id.volume_layout_3);
		m_Layout3.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
				}
				return true;
			}
		});
		m_volMuteBtn = (ImageButton) findViewById(R.id.vol_mute_btn);
		// While held, m_bVolMuteBtnDown keeps the idle count at zero. On release it sends {6,
		// m_nMute} with the stored mute value and restarts the timer. m_nMute itself changes only
		// through onMuteChange or the saved value.
		m_volMuteBtn.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					m_BluetoothManager.sendBeeVoice();
					m_bVolMuteBtnDown = true;
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					m_bVolMuteBtnDown = false;
					byte[] command = new byte[] { 6, (byte) (m_nMute & 0xFF) };
					if (m_BluetoothManager != null) {
						m_BluetoothManager.write_with_crc(command);
					}
					m_VolumeHandler.removeMessages(SAMPLE_DATA_CHANGE_MSG);
					m_VolumeHandler.sendEmptyMessageDelayed(SAMPLE_DATA_CHANGE_MSG, 1000);
				}
				return true;
			}
		});
		m_volAddBtn = (ImageButton) findViewById(R.id.vol_add_btn);
		// A release within 400 ms of the press raises the volume by one, capped at
		// ap.audioAp.volMax, and sends it through updateVolumeBar. A longer hold changes nothing.
		// Example: 29 with volMax 30 becomes 30, and another tap stays at 30. Either way mute and
		// volume are saved and the timer restarts.
		m_volAddBtn.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					m_BluetoothManager.sendBeeVoice();
					m_lAddBtnDownTime = System.currentTimeMillis();
					m_bVolAddBtnDown = true;
				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					m_bVolAddBtnDown = false;
					if ((System.currentTimeMillis() - m_lAddBtnDownTime) < 400) {
						m_nVolume++;
						if (m_nVolume > ap.audioAp.volMax) {
							m_nVolume = ap.audioAp.volMax;
						}
						updateVolumeBar(m_nVolume);
					}
					MyUtils.WriteValueToSaveFile(context, "mute.value", m_nMute);
					MyUtils.WriteValueToSaveFile(context, "volume.value", m_nVolume);
					m_VolumeHandler.removeMessages(SAMPLE_DATA_CHANGE_MSG);
					m_VolumeHandler.sendEmptyMessageDelayed(SAMPLE_DATA_CHANGE_MSG, 1000);
				}
				return true;
			}
		});
		m_volSubBtn = (ImageButton) findViewById(R.id.vol_sub_btn);
		// Same as the add button, but lowers the volume by one with a floor of 0, so a tap at 0
		// keeps 0.
		m_volSubBtn.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					m_BluetoothManager.sendBeeVoice();
					m_lSubBtnDownTime = System.currentTimeMillis();
					m_bVolSubBtnDown = true;
				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					m_bVolSubBtnDown = false;
					if ((System.currentTimeMillis() - m_lSubBtnDownTime) < 400) {
						m_nVolume--;
						if (m_nVolume < 0)
							m_nVolume = 0;
						updateVolumeBar(m_nVolume);
					}
					MyUtils.WriteValueToSaveFile(context, "mute.value", m_nMute);
					MyUtils.WriteValueToSaveFile(context, "volume.value", m_nVolume);
					m_VolumeHandler.removeMessages(SAMPLE_DATA_CHANGE_MSG);
					m_VolumeHandler.sendEmptyMessageDelayed(SAMPLE_DATA_CHANGE_MSG, 1000);
				}
				return true;
			}
		});
		m_volSeekBar = (SeekBar) findViewById(R.id.vol_seek_bar);
		// The bar's range follows ap.audioAp.volMax.
		m_volSeekBar.setMax(ap.audioAp.volMax);
		m_volSeekBar
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					public void onProgressChanged(SeekBar seekBar, int progress,
							boolean fromUser) {
						// Only drags send. Programmatic setProgress from updateVolumeMute,
						// updateVolumeBar and onVolumeChange leaves m_bVolSeekBarTouch false, so
						// those calls do not echo a volume command back. A drag vibrates, sends
						// {7, volume}, saves the volume and redraws the icons and text.
						if (m_bVolSeekBarTouch == true) {
							m_nVolume = progress;
							m_BluetoothManager.SendVibate();
							byte[] command = new byte[] { 7,
									(byte) (m_nVolume & 0xFF) };
							if (m_BluetoothManager != null) {
								m_BluetoothManager.write_with_crc(command);
							}
							MyUtils.WriteValueToSaveFile(context, "volume.value", m_nVolume);
							updateVolumeMute();
						}
					}

					public void onStartTrackingTouch(SeekBar seekBar) {
						// The flag is raised before the first progress callback of the drag, so
						// that drag's moves are sent.
						m_bVolSeekBarTouch = true;
						m_BluetoothManager.sendBeeVoice();
					}

					public void onStopTrackingTouch(SeekBar seekBar) {
						m_bVolSeekBarTouch = false;
					}
				});
		// Saved values are loaded first so the bar and icons start from them.
		readVolumeMute();
		updateVolumeMute();
	}

	/**
	 * Redraws from m_nVolume and m_nMute without sending anything. When muted (1), the number is
	 * blanked.
	 */
	public void updateVolumeMute() {
		m_volMuteBtn
				.setImageResource((m_nMute == 1) ? R.drawable.vol_mute_icon
						: R.drawable.vol_icon);
		m_volSeekBar.setProgress(m_nVolume);
		m_volBtn.setBackgroundResource((m_nMute == 1) ? R.drawable.vol_title_mute_icon
				: R.drawable.vol_title_icon);
		m_volTextView.setText((m_nMute == 1) ? "" : "" + m_nVolume);
	}

	/**
	 * Both values default to 0 when nothing is saved.
	 */
	public void readVolumeMute() {
		m_nMute = MyUtils.ReadSaveValue(context, AppGlobal.SAVE_PATH,
				"mute.value", 0);
		m_nVolume = MyUtils.ReadSaveValue(context, AppGlobal.SAVE_PATH,
				"volume.value", 0);
	}

	/**
	 * Unlike updateVolumeMute, this first sends {7, value}, masked to one byte, so 256 would go
	 * out as 0. The bar takes the argument but the text shows m_nVolume, so callers set the field
	 * first when the two should match, as the add and sub buttons do.
	 */
	public void updateVolumeBar(int nValume) {
		byte[] command = new byte[] { 7, (byte) (nValume & 0xFF) };
		if (m_BluetoothManager != null) {
			m_BluetoothManager.write_with_crc(command);
		}
		m_volSeekBar.setProgress(nValume);
		m_volMuteBtn
				.setImageResource((m_nMute == 1) ? R.drawable.vol_mute_icon
						: R.drawable.vol_icon);
		m_volBtn.setBackgroundResource((m_nMute == 1) ? R.drawable.vol_title_mute_icon
				: R.drawable.vol_title_icon);
		m_volTextView.setText((m_nMute == 1) ? "" : "" + m_nVolume);
	}

	@Override
	public void onMuteChange(byte nMute) {
		// The field updates even when the screen is not in front, so the next redraw uses the
		// latest value. The views are touched only while in front.
		m_nMute = (nMute & 0xFF);
		if(m_bIsMyUI){
			m_volMuteBtn.setImageResource((m_nMute == 1) ? R.drawable.vol_mute_icon: R.drawable.vol_icon);
			m_volBtn.setBackgroundResource((m_nMute == 1) ? R.drawable.vol_title_mute_icon : R.drawable.vol_title_icon);
			m_volTextView.setText((m_nMute == 1) ? "" : "" + m_nVolume);
		}
	}

	@Override
	public void onVolumeChange(byte nVolume) {
		// Shows the overlay, takes the byte as unsigned (0..255), and restarts the timer so the
		// overlay hides about three seconds after changes stop. setProgress here does not send,
		// because no drag flag is set.
		if(m_bIsMyUI){
			openVolumeLayout();
			m_nVolume = (nVolume & 0xFF);
			m_volSeekBar.setProgress(m_nVolume);
			m_volTextView.setText((m_nMute == 1) ? "" : "" + m_nVolume);
			m_VolumeHandler.removeMessages(SAMPLE_DATA_CHANGE_MSG);
			m_VolumeHandler.sendEmptyMessageDelayed(SAMPLE_DATA_CHANGE_MSG, 1000);
		}
	}

	public void openVolumeLayout() {
		// Only INVISIBLE is switched to VISIBLE; a GONE overlay would stay hidden.
		if (m_volumeLayout.getVisibility() == View.INVISIBLE) {
			m_volumeLayout.setVisibility(View.VISIBLE);
		}
	}

	// #endregion

	public void prepareData(int type) {
		// Builds the menu for type slots. Types 3 to 6 pick that many slots, and any other value,
		// including 0 and anything above 6, picks the two-slot layout. Slot buttons are found
		// through the activity after addView, so the menu layout must already be in the content
		// view. The close button is looked up in the inflated view.
		LinearLayout linearLayout;
		// Clearing both the views and the slot list first lets this run again after initActivity
		// rebuilds.
		m_audio_menu_layout.removeAllViews();
		availableSettingBtn.clear();
		m_audio_menu_layout.setGravity(Gravity.CENTER_VERTICAL);
		switch (type) {
		case 6:
			linearLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.audio_setting_select_6, null);
			m_audio_menu_layout.addView(linearLayout);
			audioSettingBtn1 = (ImageButton) findViewById(R.id.audio_setting_btn_1);
			availableSettingBtn.add(audioSettingBtn1);
			audioSettingBtn2 = (ImageButton) findViewById(R.id.audio_setting_btn_2);
			availableSettingBtn.add(audioSettingBtn2);
			audioSettingBtn3 = (ImageButton) findViewById(R.id.audio_setting_btn_3);
			availableSettingBtn.add(audioSettingBtn3);
			audioSettingBtn4 = (ImageButton) findViewById(R.id.audio_setting_btn_4);
			availableSettingBtn.add(audioSettingBtn4);
			audioSettingBtn5 = (ImageButton) findViewById(R.id.audio_setting_btn_5);
			availableSettingBtn.add(audioSettingBtn5);
			audioSettingBtn6 = (ImageButton) findViewById(R.id.audio_setting_btn_6);
			availableSettingBtn.add(audioSettingBtn6);
			addAudioSettingButton();
			break;
		case 5:
			linearLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.audio_setting_select_5, null);
			m_audio_menu_layout.addView(linearLayout);
			audioSettingBtn1 = (ImageButton) findViewById(R.id.audio_setting_btn_1);
			availableSettingBtn.add(audioSettingBtn1);
			audioSettingBtn2 = (ImageButton) findViewById(R.id.audio_setting_btn_2);
			availableSettingBtn.add(audioSettingBtn2);
			audioSettingBtn3 = (ImageButton) findViewById(R.id.audio_setting_btn_3);
			availableSettingBtn.add(audioSettingBtn3);
			audioSettingBtn4 = (ImageButton) findViewById(R.id.audio_setting_btn_4);
			availableSettingBtn.add(audioSettingBtn4);
			audioSettingBtn5 = (ImageButton) findViewById(R.id.audio_setting_btn_5);
			availableSettingBtn.add(audioSettingBtn5);
			addAudioSettingButton();
			break;
		case 4:
			linearLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.audio_setting_select_4, null);
			m_audio_menu_layout.addView(linearLayout);
			audioSettingBtn1 = (ImageButton) findViewById(R.id.audio_setting_btn_1);
			availableSettingBtn.add(audioSettingBtn1);
			audioSettingBtn2 = (ImageButton) findViewById(R.id.audio_setting_btn_2);
			availableSettingBtn.add(audioSettingBtn2);
			audioSettingBtn3 = (ImageButton) findViewById(R.id.audio_setting_btn_3);
			availableSettingBtn.add(audioSettingBtn3);
			audioSettingBtn4 = (ImageButton) findViewById(R.id.audio_setting_btn_4);
			availableSettingBtn.add(audioSettingBtn4);
			addAudioSettingButton();
			break;
		case 3:
			linearLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.audio_setting_select_3, null);
			m_audio_menu_layout.addView(linearLayout);
			audioSettingBtn1 = (ImageButton) findViewById(R.id.audio_setting_btn_1);
			availableSettingBtn.add(audioSettingBtn1);
			audioSettingBtn2 = (ImageButton) findViewById(R.id.audio_setting_btn_2);
			availableSettingBtn.add(audioSettingBtn2);
			audioSettingBtn3 = (ImageButton) findViewById(R.id.audio_setting_btn_3);
			availableSettingBtn.add(audioSettingBtn3);
			addAudioSettingButton();
			break;
		default:
			linearLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.audio_setting_select_2, null);
			m_audio_menu_layout.addView(linearLayout);
			audioSettingBtn1 = (ImageButton) findViewById(R.id.audio_setting_btn_1);
			availableSettingBtn.add(audioSettingBtn1);
			audioSettingBtn2 = (ImageButton) findViewById(R.id.audio_setting_btn_2);
			availableSettingBtn.add(audioSettingBtn2);
			addAudioSettingButton();
			break;
		}
		// The close button is wired to the same listener as the setting buttons, where it slides
		// the menu out.
		m_min_menuBtn = (ImageButton) linearLayout.findViewById(R.id.menu_min_btn);
		m_min_menuBtn.setOnClickListener(m_OnClickListener);
	}

	/**
	 * Gives features to slots in a fixed order: eq, treblebass, faba, zone, alignment, cross,
	 * loud, gain, each only when its audio.setup flag is 1. Example: eq, faba and gain set with
	 * three slots gives slot 1 eq, slot 2 faba, slot 3 gain. Each feature takes get(0), so the set
	 * flags must not outnumber the slots, or get throws IndexOutOfBoundsException. Unfilled slots
	 * keep their layout state.
	 */
	private void addAudioSettingButton() {
		// EQ
		if (MyUtils.ReadSaveValue(context, AppGlobal.SAVE_PATH,
				"audio.setup.eq", 0) == 1) {
			ImageButton setting = availableSettingBtn.get(0);
			setting.setImageResource(R.drawable.audio_eq_setting);
			setting.setId(R.id.audio_eq_setting_btn);
			setting.setOnClickListener(m_OnClickListener);
			availableSettingBtn.remove(0);
		}
		if (MyUtils.ReadSaveValue(context, AppGlobal.SAVE_PATH,
				"audio.setup.treblebass", 0) == 1) {
			// treblebass reuses the eq image and id, so its click also opens sub view 0.
			ImageButton setting = availableSettingBtn.get(0);
			setting.setImageResource(R.drawable.audio_eq_setting);
			setting.setId(R.id.audio_eq_setting_btn);
			setting.setOnClickListener(m_OnClickListener);
			availableSettingBtn.remove(0);
		}

		// Fade Bal
		if (MyUtils.ReadSaveValue(context, AppGlobal.SAVE_PATH,
				"audio.setup.faba", 0) == 1) {
			ImageButton setting = availableSettingBtn.get(0);
			setting.setImageResource(R.drawable.audio_fad_bal_setting);
			setting.setId(R.id.audio_fad_bal_setting_btn);
			setting.setOnClickListener(m_OnClickListener);
			availableSettingBtn.remove(0);
		}
		if (MyUtils.ReadSaveValue(context, AppGlobal.SAVE_PATH,
				"audio.setup.zone", 0) == 1) {
			// zone reuses the fad_bal image and id, so its click also opens sub view 1.
			ImageButton setting = availableSettingBtn.get(0);
			setting.setImageResource(R.drawable.audio_fad_bal_setting);
			setting.setId(R.id.audio_fad_bal_setting_btn);
			setting.setOnClickListener(m_OnClickListener);
			availableSettingBtn.remove(0);
		}

		// Alignment
		if (MyUtils.ReadSaveValue(context, AppGlobal.SAVE_PATH,
				"audio.setup.alignment", 0) == 1) {
			ImageButton setting = availableSettingBtn.get(0);
			setting.setImageResource(R.drawable.audio_time_alignment_setting);
			setting.setId(R.id.audio_alignment_setting_btn);
			setting.setOnClickListener(m_OnClickListener);
			availableSettingBtn.remove(0);
		}

		// Cross
		if (MyUtils.ReadSaveValue(context, AppGlobal.SAVE_PATH,
				"audio.setup.cross", 0) == 1) {
			ImageButton setting = availableSettingBtn.get(0);
			setting.setImageResource(R.drawable.audio_cross_over_setting);
			setting.setId(R.id.audio_cross_setting_btn);
			setting.setOnClickListener(m_OnClickListener);
			availableSettingBtn.remove(0);
		}

		// Loud
		if (MyUtils.ReadSaveValue(context, AppGlobal.SAVE_PATH,
				"audio.setup.loud", 0) == 1) {
			ImageButton setting = availableSettingBtn.get(0);
			setting.setImageResource(R.drawable.audio_sub_loud_setting);
			setting.setId(R.id.audio_sub_loud_setting_btn);
			// Kept so initActivity can disable this entry.
			m_sub_loud_Btn = setting;
			setting.setOnClickListener(m_OnClickListener);
			availableSettingBtn.remove(0);
		}

		// Gain
		if (MyUtils.ReadSaveValue(context, AppGlobal.SAVE_PATH,
				"audio.setup.gain", 0) == 1) {
			ImageButton setting = availableSettingBtn.get(0);
			setting.setImageResource(R.drawable.gain_setting);
			setting.setId(R.id.setting_gain_btn);
			// Kept so initActivity can disable this entry.
			m_gainBtn = setting;
			setting.setOnClickListener(m_OnClickListener);
			availableSettingBtn.remove(0);
		}
	}

	/**
	 * Routes by the id each slot was given. The eq id goes to sub view 0, the fad_bal id to 1 and
	 * the sub_loud id to 4, each after a beep and hiding the menu. The gain id and the close
	 * button slide the menu out and set it GONE. Ids with no case here, such as the alignment and
	 * cross ids, reach default and do nothing.
	 */
	public View.OnClickListener m_OnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.audio_eq_setting_btn:
				m_BluetoothManager.sendBeeVoice();
				m_audio_menu_layout.setVisibility(View.INVISIBLE);
				m_BluetoothManager.gotoSubViewActivity(0);
				break;
			case R.id.audio_fad_bal_setting_btn:
				m_BluetoothManager.sendBeeVoice();
				m_audio_menu_layout.setVisibility(View.INVISIBLE);
				m_BluetoothManager.gotoSubViewActivity(1);
				break;
			case R.id.audio_sub_loud_setting_btn:
				m_BluetoothManager.sendBeeVoice();
				m_audio_menu_layout.setVisibility(View.INVISIBLE);
				m_BluetoothManager.gotoSubViewActivity(4);
				break;
			case R.id.setting_gain_btn:
			case R.id.menu_min_btn:
				m_BluetoothManager.sendBeeVoice();
				// GONE is set straight after the slide-out starts, and the slide-out listener
				// shows the open button again.
				m_audio_menu_layout.startAnimation(m_translateAnimation_OUT);
				m_audio_menu_layout.setVisibility(View.GONE);
			default:
				break;
			}
		}
	};
}
