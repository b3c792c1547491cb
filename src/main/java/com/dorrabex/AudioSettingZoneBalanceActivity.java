/*
 * Runs a screen that shows and edits a fader/balance value and two zone on/off indicators, with a
 * pop-up volume panel and a slide-in menu that leads to other audio setting pages. initActivity
 * builds the views and loads saved values. onStart registers this object with the BluetoothManager
 * singleton for device callbacks. onResume and onPause toggle m_bIsMyUI, so most callbacks act
 * only while the screen is in front. User changes go out as short byte commands through
 * write_with_crc and are also written to the save file with MyUtils; device callbacks update
 * fields and views without sending anything back.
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
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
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
 * Registered in onStart through ten BluetoothManager setters, one for each listener interface
 * here; the class itself also listens to the balance SeekBar, while the volume SeekBar gets its
 * own anonymous listener.
 */
public class AudioSettingZoneBalanceActivity extends Activity implements
		BluetoothManager.OnBalanceZoneChangeListener,
		BluetoothManager.OnBTDisconnectListener,
		BluetoothManager.OnBTStatusChangeListener,
		BluetoothManager.OnFadBalChangeListener,
		BluetoothManager.OnFadBalRangeListener,
		BluetoothManager.OnMuteChangeListener,
		BluetoothManager.OnOpenActyTaskChangeListener,
		BluetoothManager.OnSubViewChangeListener,
		BluetoothManager.OnSunplusDataChangeListener,
		BluetoothManager.OnVolumeChangeListener,
		SeekBar.OnSeekBarChangeListener {
	/**
	 * True only between onResume and onPause (onStop also clears it); callbacks that navigate or
	 * redraw check it so that a screen in the background ignores device events.
	 */
	private boolean m_bIsMyUI = false;
	private String TAG = "";
	private BluetoothManager m_BluetoothManager = null;
	/**
	 * Copied from byMsg[1] by updateBalanceZone: 0 gives the normal button background, 1 the
	 * pressed one, and any other value leaves the background as it was.
	 */
	private int m_nZone_1_OnOff = 0;
	/**
	 * Copied from byMsg[2]; same 0/1 rule as zone 1.
	 */
	private int m_nZone_2_OnOff = 0;
	/**
	 * Signed balance in the range -m_nFadBal_Range..+m_nFadBal_Range. It is static, so every
	 * instance shares it and it survives the activity being recreated. It holds -1 until
	 * readZoneBalanceValue loads the saved value.
	 */
	private static int m_nBalance = -1;
	/**
	 * Seek bar progress, not balance, of the last value sent or received; onProgressChanged
	 * compares against it so the same position is not sent twice. Also static.
	 */
	private static int m_nOldBalance = -1;
	/**
	 * Half-width R of the balance bar: the bar runs 0..2R and progress = balance + R.
	 */
	private int m_nFadBal_Range = 0;
	private Context context = null;
	private int m_bSupportCD = 0;
	private Ap ap;
	private ImageButton m_exitBtn;
	private ImageButton m_eq_Btn;
	private ImageButton m_fad_bal_Btn;
	private ImageButton m_sub_loud_Btn;
	private ImageButton m_volAddBtn;
	private ImageButton m_volSubBtn;
	private ImageButton m_volMuteBtn;
	private ImageButton m_volBtn;
	private ImageButton m_max_menuBtn;
	private ImageButton m_min_menuBtn;
	private ImageButton m_gainBtn;
	private ImageButton audioSettingBtn1;
	private ImageButton audioSettingBtn2;
	private ImageButton audioSettingBtn3;
	private ImageButton audioSettingBtn4;
	private ImageButton audioSettingBtn5;
	private ImageButton audioSettingBtn6;
	RotateAnimation m_animation;
	TranslateAnimation m_translateAnimation_IN;
	TranslateAnimation m_translateAnimation_OUT;
	private LinearLayout m_audio_menu_layout;

	private LinearLayout m_volumeLayout;

	private TextView m_volTextView;
	private LinearLayout m_Layout1;
	private LinearLayout m_Layout2;
	private LinearLayout m_Layout3;

	private TextView m_Balance_TextView;

	private SeekBar m_volSeekBar;
	private SeekBar m_BalanceSeekBar;

	/**
	 * Set between onStartTrackingTouch and onStopTrackingTouch of the volume bar; only then do
	 * progress changes send commands, so setProgress calls made in code do not echo back to the
	 * device.
	 */
	private boolean m_bVolSeekBarTouch = false;

	/**
	 * Press time of the + button; onTouch compares it with the release time to tell a tap from a
	 * long press.
	 */
	private long m_lAddBtnDownTime = 0;
	private boolean m_bVolAddBtnDown = false;

	private long m_lSubBtnDownTime = 0;
	private boolean m_bVolSubBtnDown = false;

	private boolean m_bVolMuteBtnDown = false;

	private int m_nOldMute = 0;
	/**
	 * Volume seen at the previous SAMPLE_DATA_CHANGE_MSG check; the handler compares it with
	 * m_nVolume to detect change.
	 */
	private int m_nOldVolume = 0;
	private int m_nMute = 0;
	private int m_nVolume = 0;
	/**
	 * Number of consecutive one-second checks in which the volume neither changed nor was being
	 * touched; reaching 3 hides the panel.
	 */
	private int m_nCount = 0;

	/**
	 * Message codes handled by m_VolumeHandler.
	 */
	private final int SEND_VOLUME_MSG = 1;
	private final int SAMPLE_DATA_CHANGE_MSG = 2;

	private Button m_zone1_Btn;
	private Button m_zone2_Btn;

	private TextView m_FadBal_Min_TextView;
	private TextView m_FadBal_Max_TextView;

	// Keeps the volume popup visible until the volume has stayed unchanged
	// and untouched for three consecutive checks.
	private Handler m_VolumeHandler = new Handler() {
		// SEND_VOLUME_MSG carries the volume in arg1 and hands it to updateVolumeBar, which sends
		// it and redraws. SAMPLE_DATA_CHANGE_MSG is the repeating idle check.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SEND_VOLUME_MSG:
				int nVolume = msg.arg1;
				updateVolumeBar(nVolume);
				break;
			case SAMPLE_DATA_CHANGE_MSG:
				// Example: volume 12 at three checks in a row with nothing held gives counts 1, 2,
				// 3, and the panel hides about three seconds after the last change; a change or a
				// held control sets the count back to 0.
				if (m_nVolume != m_nOldVolume) {
					m_nCount = 0;
				} else {
					if (!m_bVolSeekBarTouch && (!m_bVolAddBtnDown)
							&& (!m_bVolSubBtnDown) && (!m_bVolMuteBtnDown)) {
						m_nCount++;
					} else {
						m_nCount = 0;
					}
				}
				m_nOldVolume = m_nVolume;
				// While below 3 the check posts itself again after 1000 ms; at 3 it removes any
				// pending copy so the loop stops until a control restarts it.
				if (m_nCount < 3) {
					m_volumeLayout.setVisibility(View.VISIBLE);
					sendEmptyMessageDelayed(SAMPLE_DATA_CHANGE_MSG, 1000);
				} else {
					removeMessages(SAMPLE_DATA_CHANGE_MSG);
					m_volumeLayout.setVisibility(View.INVISIBLE);
				}
				break;
			}
		}
	};

	/**
	 * Menu slots not yet given a function; prepareData fills it from the inflated layout and
	 * addAudioSettingButton takes slots from the front.
	 */
	private ArrayList<ImageButton> availableSettingBtn = new ArrayList<ImageButton>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "++ onCreate ++");
		context = this;
		// Cast to Ap so that ap.audioAp.volMax can cap the volume seek bar and the + button.
		ap = (Ap) getApplicationContext();
		BluetoothAdapter bluetoothAdapter = BluetoothAdapter
				.getDefaultAdapter();

		// finish() only schedules the close; the rest of onCreate still runs and builds the
		// layout.
		if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
			finish();
		}
		initActivity();
		m_bSupportCD = 1;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Saved values are masked to their low 8 bits, so the default -1 for a missing key becomes
		// 255.
		int nMainView = ByteUtils.byteToUInt((byte) (MyUtils.ReadSaveValue(
				context, AppGlobal.SAVE_PATH, "current.main.view.id", -1) & 0xff));
		// 160 is 0xa0, the value switchMode writes for modes 0 and 160, so after that path this
		// screen closes as soon as it starts again.
		if (nMainView == 160) {
			finish();
		}
		int nSubViewID = ByteUtils.byteToUInt((byte) (MyUtils
				.ReadSaveValue(context, AppGlobal.SAVE_PATH,
						"current.sub.view.id", -1) & 0xff));
		// Any saved sub view id other than 2 goes to switchSubView; ids with no case there, such
		// as 255 from a missing key, leave this screen open.
		if (nSubViewID != 2) {
			switchSubView(nSubViewID);
		}
		// Listeners are registered on every onStart, so this object becomes the target of the
		// manager's callbacks each time it comes back.
		m_BluetoothManager = BluetoothManager.getInstance();
		if (m_BluetoothManager != null) {
			m_BluetoothManager.setonSunplusDataChangeListener(this);
			m_BluetoothManager.setonBTDisconnectStatusChangeListener(this);
			m_BluetoothManager.setonBTStatusChangeListener(this);
			m_BluetoothManager.setonOpenActyTaskListener(this);
			m_BluetoothManager.setonSubViewChangeListener(this);
			m_BluetoothManager.setonVolumeListener(this);
			m_BluetoothManager.setonMuteListener(this);
			m_BluetoothManager.setonBalanceZoneListener(this);
			m_BluetoothManager.setonFadBalChangeListener(this);
			m_BluetoothManager.setonFadBalRangeChangeListener(this);
		}
		// Reapplies the saved zone bytes; if the key is missing and a null array comes back,
		// onBalanceZoneChange returns without touching the buttons.
		onBalanceZoneChange(MyUtils.ReadByteArrayValue(context,
				AppGlobal.SAVE_PATH, "current.zone.value"));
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

	/**
	 * Also run again from onConfigurationChanged, so it must rebuild every view reference and
	 * listener from scratch after setContentView.
	 */
	public void initActivity() {
		setContentView(R.layout.audio_setting_zone);
		// Must come before the balance bar is set up below, because that setup reads m_nBalance.
		readZoneBalanceValue();
		m_exitBtn = (ImageButton) findViewById(R.id.setting_quit_btn);
		// Exit button: a beep on press; on release it sends {0x03, 0x5b} and saves 0xfe as the
		// current sub view id. Returning false lets the button keep its normal press handling.
		m_exitBtn.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					m_BluetoothManager.sendBeeVoice();
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					byte[] cmd = { 0x03, 0x5b };
					m_BluetoothManager.write_with_crc(cmd);
					MyUtils.WriteValueToSaveFile(context,
							"current.sub.view.id", 0xfe);
				}
				return false;
			}

		});
		m_animation = ScreenUtils.getRotateAnimation();
		m_translateAnimation_IN = ScreenUtils.getTranslateAnimation_R2L();
		// Starting the slide-in hides the open-menu button; the slide-out listener below shows it
		// again, so exactly one of menu and button is offered.
		m_translateAnimation_IN
				.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
						m_max_menuBtn.setVisibility(View.INVISIBLE);
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
					}
				});
		m_translateAnimation_OUT = ScreenUtils.getTranslateAnimation_L2R();
		m_translateAnimation_OUT
				.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
						m_max_menuBtn.setVisibility(View.VISIBLE);
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
					}
				});
		m_audio_menu_layout = (LinearLayout) findViewById(R.id.audio_menu_layout);
		// audio.setup.type selects how many menu slots prepareData inflates (2 by default,
		// otherwise 3 to 6).
		int type = MyUtils.ReadSaveValue(context, AppGlobal.SAVE_PATH,
				"audio.setup.type", 0);
		prepareData(type);
		m_audio_menu_layout.setVisibility(View.INVISIBLE);
		// Consuming ACTION_DOWN keeps taps on the open menu's empty area from reaching the views
		// behind it.
		m_audio_menu_layout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					return true;
				} else {
					return false;
				}
			}
		});
		m_max_menuBtn = (ImageButton) findViewById(R.id.menu_max_btn);
		// On release the menu is made visible and slid in; the touch is not consumed, so the
		// button still shows its press state.
		m_max_menuBtn.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					m_BluetoothManager.sendBeeVoice();
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					m_audio_menu_layout.setVisibility(View.VISIBLE);
					m_audio_menu_layout.startAnimation(m_translateAnimation_IN);
				}
				return false;
			}

		});
		// The volume panel starts hidden and appears only through vol_btn or a device volume
		// change.
		m_volumeLayout = (LinearLayout) findViewById(R.id.volume_layout_parent);
		m_volumeLayout.setVisibility(View.INVISIBLE);
		m_volBtn = (ImageButton) findViewById(R.id.vol_btn);
		m_nMute = MyUtils.ReadSaveValue(context, AppGlobal.SAVE_PATH,
				"mute.value", 0);
		m_volBtn.setBackgroundResource((m_nMute == 1) ? R.drawable.vol_title_mute_icon
				: R.drawable.vol_title_icon);
		m_volBtn.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					m_BluetoothManager.sendBeeVoice();
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					openVolumeLayout();
					// 0xff makes the first check see a change and reset the count (unless the
					// volume itself is 255), so the panel stays up for a full three idle checks.
					m_nOldVolume = 0xff;
					m_VolumeHandler.removeMessages(SAMPLE_DATA_CHANGE_MSG);
					m_VolumeHandler.sendEmptyMessageDelayed(
							SAMPLE_DATA_CHANGE_MSG, 1000);
				}
				return false;
			}

		});
		initVolumeLayout();
		m_Balance_TextView = (TextView) findViewById(R.id.fader_value);
		m_BalanceSeekBar = (SeekBar) findViewById(R.id.balance_seek_bar);
		m_nFadBal_Range = MyUtils.ReadSaveValue(context, AppGlobal.SAVE_PATH,
				"fad.bal.range", 0);
		// Example: with range 10 the bar runs 0..20, and a saved balance of -3 sets progress 7.
		m_BalanceSeekBar.setMax(m_nFadBal_Range * 2);
		m_BalanceSeekBar.setProgress(m_nBalance + m_nFadBal_Range);
		updateFaderSeekBarText(m_nBalance);
		m_BalanceSeekBar.setOnSeekBarChangeListener(this);
		m_zone1_Btn = (Button) findViewById(R.id.zone1_btn);
		m_zone2_Btn = (Button) findViewById(R.id.zone2_btn);
		// Zone buttons beep on press and pass a command to write_with_crc on release. Returning
		// true consumes the touch, so no click or press state follows.
		m_zone1_Btn.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					m_BluetoothManager.sendBeeVoice();
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					byte[] cmd = {};
					m_BluetoothManager.write_with_crc(cmd);
				}
				return true;
			}
		});
		m_zone2_Btn.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					m_BluetoothManager.sendBeeVoice();
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					byte[] cmd = {};
					m_BluetoothManager.write_with_crc(cmd);
				}
				return true;
			}
		});
		m_FadBal_Min_TextView = (TextView) findViewById(R.id.bal_min_txtview);
		m_FadBal_Max_TextView = (TextView) findViewById(R.id.bal_max_txtview);
		// Shows the end labels as "-R" and "+R" for the range just loaded.
		updateFadBalRange(m_nFadBal_Range);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Progress maps back to balance by subtracting the range: with range 10, progress 13 shows
		// "+3" and progress 7 shows "-3".
		if (seekBar.getId() == R.id.balance_seek_bar) {
			String progressString;
			if ((progress - m_nFadBal_Range) > 0) {
				progressString = "+"
						+ Integer.toString(progress - m_nFadBal_Range);
			} else {
				progressString = Integer.toString(progress - m_nFadBal_Range);
			}
			m_Balance_TextView.setText(progressString);
			// Only user drags send and save; setProgress calls from onFadBalChange,
			// onFad_Bal_RangeChange and onConfigurationChanged just refresh the text.
			if (fromUser) {
				if (progress != m_nOldBalance) {
					m_BluetoothManager.SendVibate();
					// Command 0x0d carries the balance as one byte, so negatives go out in two's
					// complement: progress 5 with range 10 gives -5, sent as 0xFB. Each change
					// also triggers SendVibate.
					byte[] cmd = { 0x0d,
							(byte) ((progress - m_nFadBal_Range) & 0xff) };
					m_BluetoothManager.write_with_crc(cmd);
					m_nOldBalance = progress;
					// Casting the masked value back to byte restores the sign (0xFB becomes -5),
					// so this only holds for balances in -128..127.
					m_nBalance = (byte) ((progress - m_nFadBal_Range) & 0xff);
					MyUtils.WriteValueToSaveFile(context, "balance.value",
							m_nBalance);
				}
			}
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// Called for the balance bar only; the volume bar has its own listener.
		m_BluetoothManager.sendBeeVoice();
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	/**
	 * Called from onStop and onConfigurationChanged so that the value survives the screen going
	 * away or being rebuilt.
	 */
	public void saveZoneFadValue() {
		MyUtils.WriteValueToSaveFile(context, "balance.value", m_nBalance);
	}

	public void readZoneBalanceValue() {
		// Defaults to 0 when nothing has been saved yet.
		m_nBalance = MyUtils.ReadSaveValue(context, AppGlobal.SAVE_PATH,
				"balance.value", 0);
	}

	/**
	 * Callers pass m_nBalance or a value just stored in it, so the sign test and the printed
	 * number agree: 3 shows "+3", 0 shows "0", -3 shows "-3".
	 */
	public void updateFaderSeekBarText(int nProgress) {
		String progressString = "";
		if (nProgress > 0) {
			progressString = "+" + Integer.toString(m_nBalance);
		} else if (nProgress == 0) {
			progressString = Integer.toString(m_nBalance);
		} else if (nProgress < 0) {
			progressString = Integer.toString(m_nBalance);
		}

		m_Balance_TextView.setText(progressString);
	}

	/**
	 * Besides saving the balance, finishes the activity when the display is off, so a screen-off
	 * stop does not leave this page to come back to.
	 */
	@Override
	public void onStop() {
		saveZoneFadValue();
		m_bIsMyUI = false;
		PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		if (!powerManager.isScreenOn()) {
			finish();
		}
		super.onStop();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back stops the pending volume checks, beeps, sends {0x03, 0x5B}, marks the sub view 0xfe
		// and finishes with a slide; super.onKeyDown still runs afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			m_VolumeHandler.removeMessages(SAMPLE_DATA_CHANGE_MSG);
			m_BluetoothManager.sendBeeVoice();
			byte[] cmd = { 0x03, 0x5B };
			m_BluetoothManager.write_with_crc(cmd);
			MyUtils.WriteValueToSaveFile(context, "current.sub.view.id", 0xfe);
			finish();
			overridePendingTransition(R.anim.slide_in_left,
					R.anim.slide_out_left);
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Source mode changes are acted on only while this screen is in front.
	 */
	@Override
	public void onSwitchModeChange(int nMode) {
		Log.e(TAG, "onSwitchModeChange nMode = " + nMode + "" + m_bIsMyUI);
		if (m_bIsMyUI)
			switchMode(nMode);
	}

	/**
	 * Modes map to screens: 1 radio, 2 to 4 USB, 5 stream, 6 aux, 7 AV-in, 8 SXM. Each sends
	 * {0x05, 0xFE}, saves 0xfe as sub view, sets RESULT_OK, finishes and starts the target in a
	 * new task. Modes 0 and 160 only finish and save 0xa0 as the main view; any other value does
	 * nothing.
	 */
	public void switchMode(int nMode) {
		switch (nMode) {
		case 1:
			m_BluetoothManager.write_with_crc(new byte[] {(byte)0x05, (byte)0xFE});
			MyUtils.WriteValueToSaveFile(context, "current.sub.view.id", 0xfe);
			setResult(RESULT_OK, new Intent());
			finish();
			Intent m_FmPlayIntent = new Intent();
			m_FmPlayIntent.setClass(context, RadioActivity.class);
			m_FmPlayIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(m_FmPlayIntent);
			overridePendingTransition(R.anim.slide_in_left,
					R.anim.slide_out_left);
			break;
		case 2:
		case 3:
		case 4:
			m_BluetoothManager.write_with_crc(new byte[] {(byte)0x05, (byte)0xFE});
			MyUtils.WriteValueToSaveFile(context, "current.sub.view.id", 0xfe);
			setResult(RESULT_OK, new Intent());
			finish();
			Intent m_UsbPlayIntent = new Intent();
			m_UsbPlayIntent.setClass(context, UsbPlayActivity.class);
			m_UsbPlayIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(m_UsbPlayIntent);
			overridePendingTransition(R.anim.slide_in_left,
					R.anim.slide_out_left);
			break;
		case 5:
			m_BluetoothManager.write_with_crc(new byte[] {(byte)0x05, (byte)0xFE});
			MyUtils.WriteValueToSaveFile(context, "current.sub.view.id", 0xfe);
			setResult(RESULT_OK, new Intent());
			finish();
			Intent m_StreamPlayIntent = new Intent();
			m_StreamPlayIntent.setClass(context, StreamPlayActivity.class);
			m_StreamPlayIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(m_StreamPlayIntent);
			overridePendingTransition(R.anim.slide_in_left,
					R.anim.slide_out_left);
			break;
		case 6:
			m_BluetoothManager.write_with_crc(new byte[] {(byte)0x05, (byte)0xFE});
			MyUtils.WriteValueToSaveFile(context, "current.sub.view.id", 0xfe);
			setResult(RESULT_OK, new Intent());
			finish();
			Intent m_AuxPlayIntent = new Intent();
			m_AuxPlayIntent.setClass(context, AuxInActivity.class);
			m_AuxPlayIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(m_AuxPlayIntent);
			overridePendingTransition(R.anim.slide_in_left,
					R.anim.slide_out_left);
			break;
		case 7:
			m_BluetoothManager.write_with_crc(new byte[] {(byte)0x05, (byte)0xFE});
			MyUtils.WriteValueToSaveFile(context, "current.sub.view.id", 0xfe);
			setResult(RESULT_OK, new Intent());
			finish();
			Intent m_AvInActivityIntent = new Intent();
			m_AvInActivityIntent.setClass(context, AvInActivity.class);
			m_AvInActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(m_AvInActivityIntent);
			overridePendingTransition(R.anim.slide_in_left,
					R.anim.slide_out_left);
			break;
		case 8:
			m_BluetoothManager.write_with_crc(new byte[] {(byte)0x05, (byte)0xFE});
			MyUtils.WriteValueToSaveFile(context, "current.sub.view.id", 0xfe);
			setResult(RESULT_OK, new Intent());
			finish();
			Intent m_SxmPlayIntent = new Intent();
			m_SxmPlayIntent.setClass(context, SxmActivity.class);
			m_SxmPlayIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(m_SxmPlayIntent);
			overridePendingTransition(R.anim.slide_in_left,
					R.anim.slide_out_left);
			break;
		case 0:
		case 160:
			m_BluetoothManager.write_with_crc(new byte[] {(byte)0x05, (byte)0xFE});
			MyUtils.WriteValueToSaveFile(context, "current.sub.view.id", 0xfe);
			// 0xa0 is 160, the main view value that makes onStart of this screen finish right
			// away.
			MyUtils.WriteValueToSaveFile(context, "current.main.view.id", 0xa0);
			finish();
			overridePendingTransition(R.anim.slide_in_left,
					R.anim.slide_out_left);
			break;
		}
	}

	/**
	 * Maps a sub view id to a settings page: 0 EQ, 3 treble/bass, 4 sub/loud, 6 gain, 11 time
	 * alignment, 12 to 14 speaker. Each finishes this screen and then starts the page with request
	 * code 18. 254 only finishes, and any other id is ignored.
	 */
	public void switchSubView(int nSubViewID) {
		switch (nSubViewID) {
		case 0:
			finish();
			Intent eqIntent = new Intent(AudioSettingZoneBalanceActivity.this,
					AudioSettingEqActivity.class);
			startActivityForResult(eqIntent, 18);
			overridePendingTransition(R.anim.slide_in_left,
					R.anim.slide_out_left);
			break;

		case 4:
			finish();
			Intent subIntent = new Intent(
					AudioSettingZoneBalanceActivity.this,
					AudioSettingSubLoudActivity.class);
			startActivityForResult(subIntent, 18);
			overridePendingTransition(R.anim.slide_in_left,
					R.anim.slide_out_left);
			break;

		case 6:
			finish();
			Intent gainIntent = new Intent(
					AudioSettingZoneBalanceActivity.this,
					AudioSettingGainActivity.class);
			startActivityForResult(gainIntent, 18);
			overridePendingTransition(R.anim.slide_in_left,
					R.anim.slide_out_left);
			break;
		case 12:
		case 13:
		case 14:
			finish();
			Intent speakerIntent = new Intent(
					AudioSettingZoneBalanceActivity.this,
					AudioSettingSpeakerActivity.class);
			startActivityForResult(speakerIntent, 18);
			overridePendingTransition(R.anim.slide_in_left,
					R.anim.slide_out_left);
			break;

		case 3:
			finish();
			Intent trebleBassIntent = new Intent(
					AudioSettingZoneBalanceActivity.this,
					AudioSettingTrebleBassActivity.class);
			startActivityForResult(trebleBassIntent, 18);
			overridePendingTransition(R.anim.slide_in_left,
					R.anim.slide_out_left);
			break;

		// 254 equals the 0xfe that exit paths save as the sub view id.
		case 254:
			finish();
			break;
		case 11:
			finish();
			Intent alignmentIntent = new Intent(AudioSettingZoneBalanceActivity.this,
					AudioSettingTimeAlignmentActivity.class);
			startActivityForResult(alignmentIntent, 18);
			overridePendingTransition(R.anim.slide_in_left,
					R.anim.slide_out_left);
			break;
		}
	}

	@Override
	public void onOpenActyTaskChange(int nSubViewID) {
		// Reached through the manager's open-task callback; ignored while in the background.
		if (m_bIsMyUI) {
			switchSubView(nSubViewID);
		}
	}

	/**
	 * Order matters: the balance is saved first, because initActivity reloads it from the file
	 * while rebuilding the views. Then the zone state is reapplied and the saved balance is pushed
	 * back into the text and the bar.
	 */
	@Override
	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);
		saveZoneFadValue();
		initActivity();
		onBalanceZoneChange(MyUtils.ReadByteArrayValue(context,
				AppGlobal.SAVE_PATH, "current.zone.value"));
		m_nBalance = MyUtils.ReadSaveValue(context, AppGlobal.SAVE_PATH,
				"balance.value", 0);
		Log.e(TAG, "onConfigchange m_nBalance = " + m_nBalance);
		updateFaderSeekBarText(m_nBalance);
		m_BalanceSeekBar.setProgress(m_nBalance + m_nFadBal_Range);
	}

	@Override
	public void onBTDisconnectChange(byte btStatus) {
		// A disconnect closes the screen only if it is in front; the btStatus value is not
		// examined.
		if (m_bIsMyUI) {
			close_and_to_home();
		}
	}

	/**
	 * Exit path for a disconnect: marks the sub view 0xfe, returns RESULT_OK and finishes with the
	 * slide animation.
	 */
	public void close_and_to_home() {
		MyUtils.WriteValueToSaveFile(context, "current.sub.view.id", 0xfe);
		setResult(RESULT_OK, new Intent());
		finish();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
	}

	@Override
	public void onBTStatusChange(int status) {
		// Status 1 or 0 closes the screen the same way as close_and_to_home; any other status is
		// ignored.
		if (m_bIsMyUI && (status == 1 || status == 0)) {
			MyUtils.WriteValueToSaveFile(context, "current.sub.view.id", 0xfe);
			setResult(RESULT_OK, new Intent());
			finish();
			overridePendingTransition(R.anim.slide_in_left,
					R.anim.slide_out_left);
		}
	}

	@Override
	public void onSubViewChange(int nSubViewID) {
		if (m_bIsMyUI) {
			// Only 254 (0xfe) closes the screen here; it does not save anything first.
			if (nSubViewID == 254) {
				finish();
				overridePendingTransition(R.anim.slide_in_left,
						R.anim.slide_out_left);
			}
		}
	}

	/**
	 * Wires the volume panel. A press on layout 1 or 2 beeps, stops the idle checks and hides the
	 * panel at once. Layout 3 consumes every touch without acting, so touches on it neither hide
	 * the panel nor reach the views behind.
	 */
	public void initVolumeLayout() {
		m_volTextView = (TextView) findViewById(R.id.vol_value);

		m_Layout1 = (LinearLayout) findViewById(R.id.volume_layout_1);
		m_Layout1.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {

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
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					m_BluetoothManager.sendBeeVoice();
					m_volumeLayout.setVisibility(View.INVISIBLE);
					m_VolumeHandler.removeMessages(SAMPLE_DATA_CHANGE_MSG);
				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {

				} else if (event.getAction() == MotionEvent.ACTION_UP) {

				}
				return true;
			}
		});
		m_Layout3 = (LinearLayout) findViewById(R.id.volume_layout_3);
		m_Layout3.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_DOWN) {

				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {

				} else if (event.getAction() == MotionEvent.ACTION_UP) {

				}
				return true;
			}
		});

		m_volMuteBtn = (ImageButton) findViewById(R.id.vol_mute_btn);
		// While held, the mute flag keeps the idle count at 0. On release it sends command 0x06
		// with the current m_nMute value and restarts the one-second checks; the mute icon itself
		// changes only when onMuteChange reports back.
		m_volMuteBtn.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					m_BluetoothManager.sendBeeVoice();
					m_bVolMuteBtnDown = true;
				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {

				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					m_bVolMuteBtnDown = false;
					byte[] cmd = { 0x06, (byte) (m_nMute & 0xff) };
					if (m_BluetoothManager != null) {
						m_BluetoothManager.write_with_crc(cmd);
					}
					m_VolumeHandler.removeMessages(SAMPLE_DATA_CHANGE_MSG);
					m_VolumeHandler.sendEmptyMessageDelayed(
							SAMPLE_DATA_CHANGE_MSG, 1000);
				}
				return true;
			}
		});

		m_volAddBtn = (ImageButton) findViewById(R.id.vol_add_btn);
		// Only a tap shorter than 400 ms raises the volume by one, capped at ap.audioAp.volMax;
		// with volMax 40, a tap at 40 stays at 40. A longer press changes nothing, but the release
		// still saves mute and volume and restarts the idle checks.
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
					m_VolumeHandler.sendEmptyMessageDelayed(
							SAMPLE_DATA_CHANGE_MSG, 1000);
				}
				return true;
			}

		});
		m_volSubBtn = (ImageButton) findViewById(R.id.vol_sub_btn);
		// Same tap rule as the + button, lowering by one with a floor of 0.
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
					if ((System.currentTimeMillis() - m_lSubBtnDownTime) < 400) {

						m_nVolume--;
						if (m_nVolume < 0x00) {
							m_nVolume = 0x00;
						}
						updateVolumeBar(m_nVolume);
					}
					MyUtils.WriteValueToSaveFile(context, "mute.value", m_nMute);
					MyUtils.WriteValueToSaveFile(context, "volume.value", m_nVolume);
					m_VolumeHandler.removeMessages(SAMPLE_DATA_CHANGE_MSG);
					m_VolumeHandler.sendEmptyMessageDelayed(
							SAMPLE_DATA_CHANGE_MSG, 1000);
				}
				return true;
			}
		});

		m_volSeekBar = (SeekBar) findViewById(R.id.vol_seek_bar);
		// The bar runs 0..volMax, so progress is the volume value itself.
		m_volSeekBar.setMax(ap.audioAp.volMax);
		m_volSeekBar
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					@Override
					public void onProgressChanged(SeekBar seekBar,
                              int progress, boolean fromUser) {
						// Acts only while the user is dragging: each change sends command 0x07
						// with the new volume, vibrates, saves, and refreshes the panel through
						// updateVolumeMute.
						if (m_bVolSeekBarTouch) {
							m_nVolume = progress;
							m_BluetoothManager.SendVibate();
							byte[] cmd = { 0x07, (byte) (m_nVolume & 0xff) };
							if (m_BluetoothManager != null) {
								m_BluetoothManager.write_with_crc(cmd);
							}
							MyUtils.WriteValueToSaveFile(context,
									"volume.value", m_nVolume);
							updateVolumeMute();
						}
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
						m_bVolSeekBarTouch = true;
						m_BluetoothManager.sendBeeVoice();
					}

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						m_bVolSeekBarTouch = false;
					}
				});
		// Loads saved mute and volume before the first redraw so that the panel opens with the
		// stored state.
		readVolumeMute();
		updateVolumeMute();
	}

	/**
	 * Redraws icons, bar and number from m_nMute and m_nVolume; when muted (1) the number is
	 * blank.
	 */
	public void updateVolumeMute() {
		m_volMuteBtn.setImageResource((m_nMute == 1) ? R.drawable.vol_mute_icon
				: R.drawable.vol_icon);
		m_volSeekBar.setProgress(m_nVolume);

		m_volBtn.setBackgroundResource((m_nMute == 1) ? R.drawable.vol_title_mute_icon
				: R.drawable.vol_title_icon);
		m_volTextView.setText((m_nMute != 1) ? ("" + m_nVolume) : "");
	}

	public void readVolumeMute() {
		// Both values default to 0 when missing.
		m_nMute = MyUtils.ReadSaveValue(context, AppGlobal.SAVE_PATH, "mute.value", 0);
		m_nVolume = MyUtils.ReadSaveValue(context, AppGlobal.SAVE_PATH,
				"volume.value", 0);
	}

	/**
	 * Sends command 0x07 with the given volume, then redraws the bar at that value; the number
	 * text is taken from m_nVolume.
	 */
	public void updateVolumeBar(int vol) {
		byte[] cmd = { 0x07, (byte) (vol & 0xff) };
		if (m_BluetoothManager != null) {
			m_BluetoothManager.write_with_crc(cmd);
		}
		m_volSeekBar.setProgress(vol);
		m_volMuteBtn.setImageResource((m_nMute == 1) ? R.drawable.vol_mute_icon
				: R.drawable.vol_icon);
		m_volBtn.setBackgroundResource((m_nMute == 1) ? R.drawable.vol_title_mute_icon
				: R.drawable.vol_title_icon);

		m_volTextView.setText((m_nMute != 1) ? ("" + m_nVolume) : "");
	}

	@Override
	public void onMuteChange(byte mute) {
		// The mute state is stored even in the background, so the icons are right the next time
		// the panel is drawn; the views are touched only while in front.
		m_nMute = mute & 0xff;
		if (m_bIsMyUI) {
			m_volMuteBtn.setImageResource((m_nMute == 1) ? R.drawable.vol_mute_icon
					: R.drawable.vol_icon);
			m_volBtn.setBackgroundResource((m_nMute == 1) ? R.drawable.vol_title_mute_icon
					: R.drawable.vol_title_icon);
			m_volTextView.setText((m_nMute != 1) ? ("" + m_nVolume) : "");
		}
	}

	@Override
	public void onVolumeChange(byte volume) {
		// Volume reports that arrive in the background are dropped entirely. In front they open
		// the panel, store the unsigned value (0..255 after & 0xff) and restart the three-check
		// hide countdown without sending anything back.
		if (m_bIsMyUI) {
			openVolumeLayout();
			m_nVolume = volume & 0xff;

			m_volSeekBar.setProgress(m_nVolume);
			m_volTextView.setText((m_nMute != 1) ? ("" + m_nVolume) : "");
			m_VolumeHandler.removeMessages(SAMPLE_DATA_CHANGE_MSG);
			m_VolumeHandler.sendEmptyMessageDelayed(SAMPLE_DATA_CHANGE_MSG,
					1000);
		}
	}

	public void openVolumeLayout() {
		// Only INVISIBLE is changed; the panel is never set to GONE elsewhere in this class.
		if (m_volumeLayout.getVisibility() == View.INVISIBLE) {
			m_volumeLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Needs an array of at least three bytes; index 0 is not read here.
	 */
	public void updateBalanceZone(byte[] byMsg) {

		m_nZone_1_OnOff = byMsg[1];
		m_nZone_2_OnOff = byMsg[2];

		if (m_nZone_1_OnOff == 0) {
			m_zone1_Btn.setBackgroundResource(R.drawable.btn_normal);
		} else if (m_nZone_1_OnOff == 1) {
			m_zone1_Btn.setBackgroundResource(R.drawable.btn_press_v2);
		}

		if (m_nZone_2_OnOff == 0) {
			m_zone2_Btn.setBackgroundResource(R.drawable.btn_normal);
		} else if (m_nZone_2_OnOff == 1) {
			m_zone2_Btn.setBackgroundResource(R.drawable.btn_press_v2);
		}
	}

	@Override
	public void onBalanceZoneChange(byte[] byMsg) {
		// A null array, such as a missing saved zone value, is ignored.
		if (byMsg == null)
			return;
		updateBalanceZone(byMsg);
	}

	@Override
	public void onFadBalChange(byte[] byMsg) {
		if (byMsg == null)
			return;
		// The balance arrives as a signed byte at index 2. Example: with range 10, a value of -4
		// sets progress 6.
		int nProgress = byMsg[2];
		m_nBalance = nProgress;
		updateFaderSeekBarText(nProgress);
		m_BalanceSeekBar.setProgress(nProgress + m_nFadBal_Range);
		// m_nOldBalance takes the progress as read back from the bar, which is kept within 0..max,
		// so a user drag to the same position is not sent again.
		m_nOldBalance = m_BalanceSeekBar.getProgress();
	}

	public void updateFadBalRange(int nRange) {
		// Example: range 10 shows "-10" and "+10".
		m_FadBal_Min_TextView.setText("-" + nRange);
		m_FadBal_Max_TextView.setText("+" + nRange);
	}

	@Override
	public void onFad_Bal_RangeChange(int nRange) {
		// A new range rescales the bar and re-places the current balance on it; the balance value
		// itself is kept, and m_nOldBalance is updated the same way as in onFadBalChange.
		m_nFadBal_Range = nRange;
		m_BalanceSeekBar.setMax(m_nFadBal_Range * 2);
		m_BalanceSeekBar.setProgress(m_nBalance + m_nFadBal_Range);
		m_nOldBalance = m_BalanceSeekBar.getProgress();
		updateFadBalRange(m_nFadBal_Range);
	}

	/**
	 * Clears the menu and the slot pool, then inflates the layout for 3, 4, 5 or 6 slots; any
	 * other type gets the 2-slot layout. Slots are found through the activity's findViewById after
	 * the layout is added, and each one goes into availableSettingBtn in order.
	 */
	public void prepareData(int type) {
		m_audio_menu_layout.removeAllViews();
		availableSettingBtn.clear();
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		m_audio_menu_layout.setGravity(Gravity.CENTER_VERTICAL);
		LinearLayout layout;
		switch (type) {
		case 3:
			layout = (LinearLayout) LayoutInflater.from(context).inflate(
					R.layout.audio_setting_select_3, null);
			m_audio_menu_layout.addView(layout);
			audioSettingBtn1 = (ImageButton) findViewById(R.id.audio_setting_btn_1);
			availableSettingBtn.add(audioSettingBtn1);
			audioSettingBtn2 = (ImageButton) findViewById(R.id.audio_setting_btn_2);
			availableSettingBtn.add(audioSettingBtn2);
			audioSettingBtn3 = (ImageButton) findViewById(R.id.audio_setting_btn_3);
			availableSettingBtn.add(audioSettingBtn3);
			addAudioSettingButton();
			break;
		case 4:
			layout = (LinearLayout) LayoutInflater.from(context).inflate(
					R.layout.audio_setting_select_4, null);
			m_audio_menu_layout.addView(layout);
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
		case 5:
			layout = (LinearLayout) LayoutInflater.from(context).inflate(
					R.layout.audio_setting_select_5, null);
			m_audio_menu_layout.addView(layout);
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
		case 6:
			layout = (LinearLayout) LayoutInflater.from(context).inflate(
					R.layout.audio_setting_select_6, null);
			m_audio_menu_layout.addView(layout);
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
		default:
			layout = (LinearLayout) LayoutInflater.from(context).inflate(
					R.layout.audio_setting_select_2, null);
			m_audio_menu_layout.addView(layout);
			audioSettingBtn1 = (ImageButton) findViewById(R.id.audio_setting_btn_1);
			availableSettingBtn.add(audioSettingBtn1);
			audioSettingBtn2 = (ImageButton) findViewById(R.id.audio_setting_btn_2);
			availableSettingBtn.add(audioSettingBtn2);
			addAudioSettingButton();
			break;
		}
		// The close button is looked up in the inflated layout and uses m_OnClickListener, a field
		// that is already set because field initializers run before onCreate.
		m_min_menuBtn = (ImageButton) layout.findViewById(R.id.menu_min_btn);
		m_min_menuBtn.setOnClickListener(m_OnClickListener);

	}

	/**
	 * Flags are checked in a fixed order (eq, treblebass, faba, zone, alignment, cross, loud,
	 * gain), and each flag set to 1 takes the next free slot and gives it an image, an id and the
	 * shared click listener. Enabling more flags than the layout has slots makes get(0) on the
	 * empty list throw IndexOutOfBoundsException. Slots left over keep the layout's own settings.
	 */
	private void addAudioSettingButton() {
		ImageButton menuBtn = null;
		int isEqSupport = MyUtils.ReadSaveValue(context,
				AppGlobal.SAVE_PATH, "audio.setup.eq", 0);
		if (isEqSupport == 1) {
			menuBtn = availableSettingBtn.get(0);
			menuBtn.setImageResource(R.drawable.audio_eq_setting);
			menuBtn.setId(R.id.audio_eq_setting_btn);
			menuBtn.setOnClickListener(m_OnClickListener);
			availableSettingBtn.remove(0);
		}

		int isTBSupport = MyUtils.ReadSaveValue(context,
				AppGlobal.SAVE_PATH, "audio.setup.treblebass", 0);
		if (isTBSupport == 1) {
			menuBtn = availableSettingBtn.get(0);
			menuBtn.setImageResource(R.drawable.audio_eq_setting);
			menuBtn.setId(R.id.audio_eq_setting_btn);
			menuBtn.setOnClickListener(m_OnClickListener);
			availableSettingBtn.remove(0);
		}

		int isFBSupport = MyUtils.ReadSaveValue(context,
				AppGlobal.SAVE_PATH, "audio.setup.faba", 0);
		if (isFBSupport == 1) {
			menuBtn = availableSettingBtn.get(0);
			menuBtn.setImageResource(R.drawable.audio_fad_bal_setting);
			menuBtn.setId(R.id.audio_fad_bal_setting_btn);
			menuBtn.setOnClickListener(m_OnClickListener);
			availableSettingBtn.remove(0);
		}
		int isZoneSupport = MyUtils.ReadSaveValue(context,
				AppGlobal.SAVE_PATH, "audio.setup.zone", 0);
		if (isZoneSupport == 1) {
			menuBtn = availableSettingBtn.get(0);
			menuBtn.setImageResource(R.drawable.audio_fad_bal_setting);
			menuBtn.setId(R.id.audio_fad_bal_setting_btn);
			menuBtn.setOnClickListener(m_OnClickListener);
			availableSettingBtn.remove(0);
		}
		int isTimeSupport = MyUtils.ReadSaveValue(context,
				AppGlobal.SAVE_PATH, "audio.setup.alignment", 0);
		if (isTimeSupport == 1) {
			menuBtn = availableSettingBtn.get(0);
			menuBtn.setImageResource(R.drawable.audio_time_alignment_setting);
			menuBtn.setId(R.id.audio_alignment_setting_btn);
			menuBtn.setOnClickListener(m_OnClickListener);
			availableSettingBtn.remove(0);
		}
		int isCrossSupport = MyUtils.ReadSaveValue(context,
				AppGlobal.SAVE_PATH, "audio.setup.cross", 0);
		if (isCrossSupport == 1) {
			menuBtn = availableSettingBtn.get(0);
			menuBtn.setImageResource(R.drawable.audio_cross_over_setting);
			menuBtn.setId(R.id.audio_cross_setting_btn);
			menuBtn.setOnClickListener(m_OnClickListener);
			availableSettingBtn.remove(0);
		}
		int isLoudSupport = MyUtils.ReadSaveValue(context,
				AppGlobal.SAVE_PATH, "audio.setup.loud", 0);
		if (isLoudSupport == 1) {
			menuBtn = availableSettingBtn.get(0);
			menuBtn.setImageResource(R.drawable.audio_sub_loud_setting);
			menuBtn.setId(R.id.audio_sub_loud_setting_btn);
			menuBtn.setOnClickListener(m_OnClickListener);
			availableSettingBtn.remove(0);
		}
		int isGainSupport = MyUtils.ReadSaveValue(context,
				AppGlobal.SAVE_PATH, "audio.setup.gain", 0);
		if (isGainSupport == 1) {
			menuBtn = availableSettingBtn.get(0);
			menuBtn.setImageResource(R.drawable.gain_setting);
			menuBtn.setId(R.id.setting_gain_btn);
			menuBtn.setOnClickListener(m_OnClickListener);
			availableSettingBtn.remove(0);
		}
	}

	public View.OnClickListener m_OnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Dispatch is by the ids that addAudioSettingButton assigned. The numbers passed to
			// gotoSubViewActivity (0, 4, 6, 11, 12) match cases in switchSubView.
			switch (v.getId()) {
			case R.id.audio_eq_setting_btn:
				m_BluetoothManager.sendBeeVoice();
				m_audio_menu_layout.setVisibility(View.INVISIBLE);
				m_BluetoothManager.gotoSubViewActivity(0);
				break;
			// The fader/balance entry and the close button only slide the menu out and hide it,
			// leaving this screen as it is.
			case R.id.audio_fad_bal_setting_btn:
				m_BluetoothManager.sendBeeVoice();
				m_audio_menu_layout.startAnimation(m_translateAnimation_OUT);
				m_audio_menu_layout.setVisibility(View.GONE);
				break;
			case R.id.audio_sub_loud_setting_btn:
				m_BluetoothManager.sendBeeVoice();
				m_audio_menu_layout.setVisibility(View.INVISIBLE);
				m_BluetoothManager.gotoSubViewActivity(4);
				break;
			case R.id.setting_gain_btn:
				m_BluetoothManager.sendBeeVoice();
				m_audio_menu_layout.setVisibility(View.INVISIBLE);
				m_BluetoothManager.gotoSubViewActivity(6);
				break;
			case R.id.audio_alignment_setting_btn:
				m_BluetoothManager.sendBeeVoice();
				m_audio_menu_layout.startAnimation(m_translateAnimation_OUT);
				m_audio_menu_layout.setVisibility(View.INVISIBLE);
				m_BluetoothManager.gotoSubViewActivity(11);
				break;
			case R.id.audio_cross_setting_btn:
				m_BluetoothManager.sendBeeVoice();
				m_audio_menu_layout.setVisibility(View.INVISIBLE);
				m_BluetoothManager.gotoSubViewActivity(12);

				break;
			case R.id.menu_min_btn:
				m_BluetoothManager.sendBeeVoice();
				m_audio_menu_layout.startAnimation(m_translateAnimation_OUT);
				m_audio_menu_layout.setVisibility(View.GONE);
				break;
			}
		}
	};

}
