/*
 * Shows a settings screen for loudness and subwoofer options. Each value is kept in a field,
 * mirrored to the save file and sent to the device as a two-byte frame through
 * BluetoothManager.write_with_crc. Values arrive three ways: readSubLoudValue loads them from the
 * save file, touch and seek listeners change them and write both frame and save file, and
 * BluetoothManager callbacks push device-side changes into the fields and views, but only while
 * m_bIsMyUI is true. onCreate builds the views through initActivity, and onStart fetches the
 * BluetoothManager singleton, registers this object for every listener, then reloads and
 * refreshes. A shared volume overlay and a slide-in menu leading to the other audio setting
 * screens are built alongside, and every navigation finishes this screen, most of them also
 * starting another activity.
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
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.dorrabex.ap.Ap;
import com.dorrabex.datas.AppGlobal;
import com.dorrabex.utils.ByteUtils;
import com.dorrabex.utils.MyUtils;
import com.dorrabex.utils.ScreenUtils;

import java.util.ArrayList;

/**
 * Registers itself for each BluetoothManager callback interface it implements. Every device
 * callback updates fields and views on this one instance.
 */
public class AudioSettingSubLoudActivity extends Activity implements
		BluetoothManager.OnSwfChangeListener, BluetoothManager.OnSwfVolChangeListener,
		BluetoothManager.OnSwfFreqChangeListener, BluetoothManager.OnLoudChangeListener,
		BluetoothManager.OnLoudCFChangeListener,
		BluetoothManager.OnSunplusDataChangeListener, BluetoothManager.OnBTDisconnectListener,
		BluetoothManager.OnBTStatusChangeListener, BluetoothManager.OnOpenActyTaskChangeListener,
		BluetoothManager.OnSubViewChangeListener, BluetoothManager.OnVolumeChangeListener,
		BluetoothManager.OnMuteChangeListener {
	/********************************** 声明区域 *****************************************/
	// 获得主上下文。
	private Context context;
	/**
	 * Application object cast to Ap; audioAp.volMax is the upper bound of the main volume seek bar
	 * and of the + button.
	 */
	private Ap ap;
	private String TAG = "loud_setting";
	/**
	 * True only between onResume and onPause. Callbacks test it, so device updates that arrive
	 * while another screen is in front leave this screen untouched.
	 */
	private boolean m_bIsMyUI = false;
	/**
	 * Stays null until onStart fetches the singleton. Some listener paths check it for null, but
	 * most call it directly.
	 */
	private BluetoothManager m_BluetoothManager = null;

	private SeekBar m_subwoofer_seekbar;
	private RadioGroup m_loudness_freq_radiogrp;
	private RadioGroup m_subwoofer_freq_radipgrp;
	private RadioButton m_swf_freq_rdbtn_1;
	private RadioButton m_swf_freq_rdbtn_2;
	private RadioButton m_swf_freq_rdbtn_3;
	private RadioButton m_loud_freq_rdbtn_1;
	private RadioButton m_loud_freq_rdbtn_2;
	private RadioButton m_loud_freq_rdbtn_3;
	/**
	 * Set while the user drags the subwoofer volume bar, so that only user drags send frames and
	 * programmatic setProgress calls do not.
	 */
	private boolean m_swf_seekbar_touchdown = false;
	private TextView m_subwoofer_volume_txtview;
	private SeekBar m_subwoofer_volume_seekbar;
	/**
	 * In-memory copies of the saved keys swf.vol.value, swf.freq.value, loud.value, swf.value and
	 * loud.cf.value, as loaded by readSubLoudValue. Listeners write both the field and the key.
	 */
	private int m_setting_nSwf_Vol = 0;
	private int m_setting_nSwf_CF = 0;
	private int m_setting_nLoudOnOff = 0;
	private int m_setting_nSwfOnOff = 0;
	private int m_setting_nLoud_CF = 0;

	/**
	 * Read from support.dual.2348. A value of 1 selects the layout with a subwoofer volume bar and
	 * frequency radio group; any other value selects the on/off switch layout.
	 */
	private int m_nSupport_2348 = 0;

	private SeekBar m_loudness_seekbar;
	/**
	 * Press flags for the volume bar and buttons. While any of them is true, the handler's idle
	 * counter is reset, so the overlay stays up.
	 */
	private boolean m_bVolSeekBarTouch = false;
	/**
	 * Time of the latest ACTION_DOWN, used to tell a short press (under 400 ms) from a long one.
	 */
	private long m_lAddBtnDownTime = 0;
	private boolean m_bVolAddBtnDown = false;
	private long m_lSubBtnDownTime = 0;
	private boolean m_bVolSubBtnDown = false;
	private boolean m_bVolMuteBtnDown = false;
	/**
	 * m_nOldVolume and m_nCount drive the auto-hide ticks in m_VolumeHandler. m_nMute and
	 * m_nVolume hold the current mute flag and volume shown in the overlay.
	 */
	private int m_nOldMute = 0;
	private int m_nOldVolume = 0;
	private int m_nMute = 0;
	private int m_nVolume = 0;
	private int m_nCount = 0;
	/**
	 * Message codes for m_VolumeHandler: SEND_VOLUME_MSG pushes arg1 through updateVolumeBar, and
	 * SAMPLE_DATA_CHANGE_MSG is the one-second auto-hide tick.
	 */
	private final int SEND_VOLUME_MSG = 1;
	private final int SAMPLE_DATA_CHANGE_MSG = 2;
	RotateAnimation m_animation;
	/**
	 * IN slides the menu in and hides the max button at its start. OUT slides the menu out and
	 * shows the max button again.
	 */
	TranslateAnimation m_translateAnimation_IN;
	TranslateAnimation m_translateAnimation_OUT;

	private LinearLayout m_audio_menu_layout;
	private ImageButton m_min_menuBtn;
	private ImageButton m_max_menuBtn;
	private ImageButton m_volBtn;
	private ImageButton m_exitBtn;
	private ImageButton m_volSubBtn;
	private ImageButton m_volAddBtn;
	private ImageButton m_volMuteBtn;
	private TextView m_volTextView;
	private LinearLayout m_Layout1;
	private LinearLayout m_Layout2;
	private LinearLayout m_Layout3;
	private LinearLayout m_volumeLayout;
	private SeekBar m_volSeekBar;

	private ImageButton audioSettingBtn1;
	private ImageButton audioSettingBtn2;
	private ImageButton audioSettingBtn3;
	private ImageButton audioSettingBtn4;
	private ImageButton audioSettingBtn5;
	private ImageButton audioSettingBtn6;
	private ImageButton m_eq_Btn;
	private ImageButton m_fad_bal_Btn;
	private ImageButton m_sub_loud_Btn;
	private ImageButton m_gainBtn;


	public AudioSettingSubLoudActivity() {
		super();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "++ onCreate ++");
		context = this;
		ap = (Ap) this.getApplicationContext();
		// When the adapter is missing or off, the screen is finished. finish only schedules the
		// close, so the reads and initActivity below still run.
		BluetoothAdapter m_BluetoothAdapter = BluetoothAdapter
				.getDefaultAdapter();
		if (m_BluetoothAdapter == null || !m_BluetoothAdapter.isEnabled()) {
			this.finish();
		}
		// Saved values are loaded before initActivity because the seek bars and radio groups built
		// there take their starting positions from these fields.
		readSubLoudValue();
		initActivity();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Only the low eight bits of the saved main view id are kept before the comparison. A main
		// view of 0xA0 closes this screen at once.
		int mNowMainView = ByteUtils
				.byteToUInt((byte) (MyUtils.ReadSaveValue(context,
						AppGlobal.SAVE_PATH, "current.main.view.id", -1) & 0xff));
		if (mNowMainView == 0xA0) {
			this.finish();
		}
		int mNowSubView = ByteUtils.byteToUInt((byte) (MyUtils.ReadSaveValue(
				context, AppGlobal.SAVE_PATH, "current.sub.view.id", -1) & 0xff));
		// Sub view 4 is this screen. Any other stored id goes to switchSubView, which for known
		// ids finishes here and opens the matching screen, and for unknown ids does nothing.
		if (mNowSubView != 0x04) {
			switchSubView(mNowSubView);
		}
		// Listener registration repeats on every start, so after another screen has taken the
		// listeners, this screen takes them back when it returns.
		m_BluetoothManager = BluetoothManager.getInstance();
		if (m_BluetoothManager != null) {
			m_BluetoothManager.setonSunplusDataChangeListener(this);
			m_BluetoothManager.setonSwfChangeListener(this);
			m_BluetoothManager.setonSwfVolChangeListener(this);
			m_BluetoothManager.setonSwfFreqChangeListener(this);
			m_BluetoothManager.setonLoudChangeListener(this);
			m_BluetoothManager.setonLoudCFChangeListener(this);
			m_BluetoothManager.setonBTDisconnectStatusChangeListener(this);
			m_BluetoothManager.setonBTStatusChangeListener(this);
			m_BluetoothManager.setonOpenActyTaskListener(this);
			m_BluetoothManager.setonSubViewChangeListener(this);
			m_BluetoothManager.setonVolumeListener(this);
			m_BluetoothManager.setonMuteListener(this);
		}
		// Values are reloaded here because another screen may have changed the save file while
		// this one was stopped. The views are then brought into line with the fields.
		readSubLoudValue();
		updateSubLoud();
		updateSwf_Vol(m_setting_nSwf_Vol);
		if (m_nSupport_2348 == 1)
			select_SwfCF_radiogrp(m_setting_nSwf_CF);
	}

	/**
	 * Sets the loudness switch to 1 only when the field is exactly 1, and checks the loudness
	 * radio button for index 0, 1 or 2. Other index values leave the group unchanged.
	 */
	public void updateSubLoud() {
		m_loudness_seekbar.setProgress(m_setting_nLoudOnOff == 1 ? 1 : 0);
		selectLoudCF_radiogrp(m_setting_nLoud_CF);
	}

	/**
	 * Opens the gate that lets BluetoothManager callbacks update this screen.
	 */
	@Override
	public synchronized void onResume() {
		super.onResume();
		m_bIsMyUI = true;

	}

	/**
	 * Closes the gate so that callbacks arriving while another screen is in front are ignored.
	 */
	@Override
	public synchronized void onPause() {
		super.onPause();
		m_bIsMyUI = false;
	}

	/**
	 * Inflates the layout, binds every view and installs all listeners. It is called from onCreate
	 * and again from onConfigurationChanged. The m_setting fields must already be loaded, because
	 * the initial progress and radio checks read them.
	 */
	public void initActivity() {
		// 获得Id信息
		m_nSupport_2348 = MyUtils.ReadSaveValue(context,
				AppGlobal.SAVE_PATH, "support.dual.2348", 0);
		// The 2348 flag chooses between two layouts with different view ids. Only the views of the
		// chosen layout are looked up below, so the other branch's fields stay null.
		if (m_nSupport_2348 == 1) {
			setContentView(R.layout.audio_setting_sub_loud);
		} else {
			setContentView(R.layout.audio_setting_sub_loud_noswfvol);
		}

		// On release, the exit button sends a {0x03, 0x5B} frame and saves sub view 0xFE. Unlike
		// the back key, it does not call finish here.
		m_exitBtn = (ImageButton) findViewById(R.id.quit_btn);
		m_exitBtn.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					m_BluetoothManager.sendBeeVoice();
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					byte[] mBuf = new byte[] { 0x03, 0x5B };
					m_BluetoothManager.write_with_crc(mBuf);
					MyUtils.WriteValueToSaveFile(context,
							"current.sub.view.id", 0xFE);

				}
				// Returning false lets the button's own touch handling continue, so pressed-state
				// drawing still works.
				return false;
			}
		});
		// Animations come from ScreenUtils. The listeners below toggle the max button when each
		// slide begins.
		m_animation = ScreenUtils.getRotateAnimation();
		m_translateAnimation_IN = ScreenUtils.getTranslateAnimation_R2L();
		m_translateAnimation_IN
				.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
						m_max_menuBtn.setVisibility(ImageButton.INVISIBLE);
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
						m_max_menuBtn.setVisibility(ImageButton.VISIBLE);
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
					}
				});
		// The menu container has to exist before prepareData fills it with the slot layout.
		m_audio_menu_layout = (LinearLayout) findViewById(R.id.audio_menu_layout);
		int mSettingType = MyUtils.ReadSaveValue(context,
				AppGlobal.SAVE_PATH, "audio.setup.type", 0);
		// audio.setup.type selects how many menu slots are inflated: 3 to 6, with any other value
		// giving 2.
		prepareData(mSettingType);
		m_audio_menu_layout.setVisibility(View.INVISIBLE);
		// Consuming ACTION_DOWN keeps taps on the open menu from reaching views underneath. Other
		// actions return false.
		m_audio_menu_layout.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return event.getAction() == MotionEvent.ACTION_DOWN;
			}
		});

		// On release, the max button makes the menu visible and slides it in. The IN listener then
		// hides the max button.
		m_max_menuBtn = (ImageButton) findViewById(R.id.menu_max_btn);
		m_max_menuBtn.setOnTouchListener(new OnTouchListener() {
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

		m_volumeLayout = (LinearLayout) findViewById(R.id.volume_layout_parent);
		m_volumeLayout.setVisibility(View.INVISIBLE);
		m_volBtn = (ImageButton) findViewById(R.id.vol_btn);
		// The mute flag is read here so the title icon is right before initVolumeLayout reads it
		// again with the volume.
		m_nMute = MyUtils.ReadSaveValue(this.context,
				AppGlobal.SAVE_PATH, "mute.value", 0x00);
		m_volBtn.setBackgroundResource(m_nMute == 1 ? R.drawable.vol_title_mute_icon
				: R.drawable.vol_title_icon);
		m_volBtn.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					m_BluetoothManager.sendBeeVoice();
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					openVolumeLayout();
					// 0xFF differs from any volume up to 254, so the first tick sees a change and
					// resets the idle count. The overlay therefore stays up at least three more
					// ticks.
					m_nOldVolume = 0xFF;
					m_VolumeHandler.removeMessages(SAMPLE_DATA_CHANGE_MSG);
					m_VolumeHandler.sendEmptyMessageDelayed(
							SAMPLE_DATA_CHANGE_MSG, 1000);
				}
				return false;
			}
		});
		// Binds the volume overlay views. This must happen before the 2348 branch, because both
		// rely on m_volBtn and m_volSeekBar being set.
		initVolumeLayout();
		if (m_nSupport_2348 == 1) {
			m_subwoofer_volume_seekbar = (SeekBar) this
					.findViewById(R.id.swf_vol_seek_bar);
			// The subwoofer volume range is 0 to 12, and 0 is shown as the "off" string by
			// updateSwf_Vol.
			m_subwoofer_volume_seekbar.setMax(12);
			m_subwoofer_volume_seekbar.setProgress(m_setting_nSwf_Vol);
			m_subwoofer_volume_seekbar
					.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
						@Override
						public void onProgressChanged(SeekBar seekBar,
								int progress, boolean fromUser) {
							// The field and label update for every progress change, including
							// setProgress calls. A frame and a save happen only during a user
							// drag, so programmatic updates are not echoed back to the device.
							m_setting_nSwf_Vol = progress;
							updateSwf_Vol(m_setting_nSwf_Vol);
							if (m_swf_seekbar_touchdown) {
								byte[] mBuf = new byte[2];
								mBuf[0] = 0x10;
								// Example: progress 7 gives the frame {0x10, 0x07}, and 7 is saved
								// under swf.vol.value.
								mBuf[1] = (byte) (m_setting_nSwf_Vol & 0xff);
								if (m_BluetoothManager != null)
									m_BluetoothManager.write_with_crc(mBuf);
								MyUtils.WriteValueToSaveFile(context, "swf.vol.value",
										m_setting_nSwf_Vol);
							}
						}

						@Override
						public void onStartTrackingTouch(SeekBar seekBar) {
							m_BluetoothManager.sendBeeVoice();
							m_swf_seekbar_touchdown = true;
						}

						@Override
						public void onStopTrackingTouch(SeekBar seekBar) {
							m_swf_seekbar_touchdown = false;
						}
					});
			m_subwoofer_volume_txtview = (TextView) findViewById(R.id.swf_vol_txtview);
			m_subwoofer_freq_radipgrp = (RadioGroup) findViewById(R.id.swf_freq_btn);
			// The group is checked from the field before the buttons are bound. Checking does not
			// fire the touch listeners below, so nothing is sent.
			select_SwfCF_radiogrp(m_setting_nSwf_CF);
			m_swf_freq_rdbtn_1 = (RadioButton) findViewById(R.id.swffreq_1_rb);
			m_swf_freq_rdbtn_2 = (RadioButton) findViewById(R.id.swffreq_2_rb);
			m_swf_freq_rdbtn_3 = (RadioButton) findViewById(R.id.swffreq_3_rb);
			// Each frequency button sets its own index (0, 1 or 2), then sends {0x11, index} and
			// saves it on release. Returning false lets the RadioButton check itself through its
			// normal touch handling.
			m_swf_freq_rdbtn_1.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						m_BluetoothManager.sendBeeVoice();
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						m_setting_nSwf_CF = 0;
						byte[] mBuf = new byte[2];
						mBuf[0] = 0x11;
						mBuf[1] = (byte) (m_setting_nSwf_CF & 0xff);
						m_BluetoothManager.write_with_crc(mBuf);
						MyUtils.WriteValueToSaveFile(context,
								"swf.freq.value", m_setting_nSwf_CF);
					}
					return false;
				}
			});
			m_swf_freq_rdbtn_2.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						m_BluetoothManager.sendBeeVoice();
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						m_setting_nSwf_CF = 1;
						byte[] mBuf = new byte[2];
						mBuf[0] = 0x11;
						mBuf[1] = (byte) (m_setting_nSwf_CF & 0xff);
						m_BluetoothManager.write_with_crc(mBuf);
						MyUtils.WriteValueToSaveFile(context,
								"swf.freq.value", m_setting_nSwf_CF);
					}
					return false;
				}
			});
			m_swf_freq_rdbtn_3.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						m_BluetoothManager.sendBeeVoice();
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						m_setting_nSwf_CF = 2;
						byte[] mBuf = new byte[2];
						mBuf[0] = 0x11;
						mBuf[1] = (byte) (m_setting_nSwf_CF & 0xff);
						m_BluetoothManager.write_with_crc(mBuf);
						MyUtils.WriteValueToSaveFile(context,
								"swf.freq.value", m_setting_nSwf_CF);
					}
					return false;
				}
			});
		} else {
			// Layout without a subwoofer volume bar: a seek bar with max 1 serves as an on/off
			// switch.
			m_subwoofer_seekbar = (SeekBar) findViewById(R.id.swf_onoff_seek_bar);
			m_subwoofer_seekbar.setMax(1);
			m_subwoofer_seekbar
					.setProgress(m_setting_nSwfOnOff == 1 ? 1 : 0);
			m_subwoofer_seekbar
					.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
						@Override
						public void onProgressChanged(SeekBar seekBar,
								int progress, boolean fromUser) {
						}

						@Override
						public void onStartTrackingTouch(SeekBar seekBar) {
							m_BluetoothManager.sendBeeVoice();
						}

						@Override
						public void onStopTrackingTouch(SeekBar seekBar) {
							// Any release toggles the value, whatever position the thumb was
							// dragged to, and then snaps the bar to the new value. A value other
							// than 0 or 1 is left unchanged. Example: 0 becomes 1, then {0x0F,
							// 0x01} is sent and 1 is saved under swf.value.
							if (m_setting_nSwfOnOff == 1)
								m_setting_nSwfOnOff = 0;
							else if (m_setting_nSwfOnOff == 0)
								m_setting_nSwfOnOff = 1;
							m_subwoofer_seekbar.setProgress(m_setting_nSwfOnOff);
							byte[] mBuf = new byte[2];
							mBuf[0] = 0x0F;
							mBuf[1] = (byte) (m_setting_nSwfOnOff & 0xff);
							if (m_BluetoothManager != null)
								m_BluetoothManager.write_with_crc(mBuf);

							MyUtils.WriteValueToSaveFile(context,
									"swf.value", m_setting_nSwfOnOff);
						}
					});

		}
		// The loudness switch follows the same pattern. Max is 1, the initial position is 1 only
		// when the field equals 1, and a release toggles the field.
		m_loudness_seekbar = (SeekBar) findViewById(R.id.loudness_onoff_seek_bar);
		m_loudness_seekbar.setMax(1);

		m_loudness_seekbar.setProgress(m_setting_nLoudOnOff == 1 ? 1 : 0);
		m_loudness_seekbar
				.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
						m_BluetoothManager.sendBeeVoice();
					}

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						// Example: loudness at 1 becomes 0 on release, the bar is set to 0, and
						// {0x12, 0x00} is sent and saved under loud.value.
						if (m_setting_nLoudOnOff == 0)
							m_setting_nLoudOnOff = 1;
						else if (m_setting_nLoudOnOff == 1)
							m_setting_nLoudOnOff = 0;
						m_loudness_seekbar.setProgress(m_setting_nLoudOnOff);
						byte[] mBuf = new byte[2];
						mBuf[0] = 0x12;
						mBuf[1] = (byte) (m_setting_nLoudOnOff & 0xff);
						if (m_BluetoothManager != null)
							m_BluetoothManager.write_with_crc(mBuf);
						MyUtils.WriteValueToSaveFile(context,
								"loud.value", m_setting_nLoudOnOff);
					}
				});
		// The loudness radio group mirrors the subwoofer one. Each button sends {0x13, index} on
		// release and saves the index under loud.cf.value.
		m_loudness_freq_radiogrp = (RadioGroup) findViewById(R.id.loudness_freq_btn);
		selectLoudCF_radiogrp(m_setting_nLoud_CF);
		m_loud_freq_rdbtn_1 = (RadioButton) findViewById(R.id.loudfreq_1_rb);
		m_loud_freq_rdbtn_2 = (RadioButton) findViewById(R.id.loudfreq_2_rb);
		m_loud_freq_rdbtn_3 = (RadioButton) findViewById(R.id.loudfreq_3_rb);
		// Returning false keeps the RadioButton's own check behaviour, so the group's selection
		// follows the touch.
		m_loud_freq_rdbtn_1.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					m_BluetoothManager.sendBeeVoice();
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					m_setting_nLoud_CF = 0;
					byte[] mBuf = new byte[2];
					mBuf[0] = 0x13;
					mBuf[1] = (byte) (m_setting_nLoud_CF & 0xff);
					m_BluetoothManager.write_with_crc(mBuf);
					MyUtils.WriteValueToSaveFile(context,
							"loud.cf.value", m_setting_nLoud_CF);
				}
				return false;
			}
		});
		m_loud_freq_rdbtn_2.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					m_BluetoothManager.sendBeeVoice();
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					m_setting_nLoud_CF = 1;
					byte[] mBuf = new byte[2];
					mBuf[0] = 0x13;
					mBuf[1] = (byte) (m_setting_nLoud_CF & 0xff);
					m_BluetoothManager.write_with_crc(mBuf);
					MyUtils.WriteValueToSaveFile(context,
							"loud.cf.value", m_setting_nLoud_CF);
				}
				return false;
			}
		});
		m_loud_freq_rdbtn_3.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					m_BluetoothManager.sendBeeVoice();
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					m_setting_nLoud_CF = 2;
					byte[] mBuf = new byte[2];
					mBuf[0] = 0x13;
					mBuf[1] = (byte) (m_setting_nLoud_CF & 0xff);
					m_BluetoothManager.write_with_crc(mBuf);
					MyUtils.WriteValueToSaveFile(context,
							"loud.cf.value", m_setting_nLoud_CF);
				}
				return false;
			}
		});

	}

	/**
	 * The back key stops the auto-hide ticks so no tick touches the closing screen. It then sends
	 * the same {0x03, 0x5B} frame as the exit button, saves sub view 0xFE, finishes with the slide
	 * transition, and still passes the key to the superclass.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			m_VolumeHandler.removeMessages(SAMPLE_DATA_CHANGE_MSG);
			m_BluetoothManager.sendBeeVoice();
			byte[] mBuf = new byte[2];
			mBuf[0] = 0x03;
			mBuf[1] = 0x5B;
			m_BluetoothManager.write_with_crc(mBuf);
			MyUtils.WriteValueToSaveFile(context,
					"current.sub.view.id", 0xFE);
			this.finish();
			this.overridePendingTransition(R.anim.slide_in_left,
					R.anim.slide_out_left);
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Rebuilds the whole view tree with initActivity, then reloads the saved values and refreshes
	 * the views. The rebuilt views would otherwise start from the fields' older values.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		initActivity();
		readSubLoudValue();
		updateSubLoud();
		updateSwf_Vol(m_setting_nSwf_Vol);
		if (m_nSupport_2348 == 1)
			select_SwfCF_radiogrp(m_setting_nSwf_CF);
	}

	/**
	 * The support flag is re-read on every call, so the branch always matches the current saved
	 * setting. In the 2348 layout nVol sets the bar and label, with 0 shown as the off string.
	 * Otherwise nVol is ignored and the on/off bar follows m_setting_nSwfOnOff.
	 */
	public void updateSwf_Vol(int nVol) {
		m_nSupport_2348 = MyUtils.ReadSaveValue(context,
				AppGlobal.SAVE_PATH, "support.dual.2348", 0);

		if (m_nSupport_2348 == 1) {
			m_subwoofer_volume_seekbar.setProgress(nVol);
			if (nVol == 0) {
				m_subwoofer_volume_txtview.setText(getString(R.string.off));
			} else {
				m_subwoofer_volume_txtview.setText(Integer.toString(nVol));
			}
		} else {
			m_subwoofer_seekbar.setProgress(m_setting_nSwfOnOff == 1 ? 1 : 0);
		}

	}

	/**
	 * Maps index 0, 1 or 2 to the matching subwoofer radio button. Any other index leaves the
	 * current check unchanged.
	 */
	public void select_SwfCF_radiogrp(int nIndex) {
		if (nIndex == 0)
			m_subwoofer_freq_radipgrp.check(R.id.swffreq_1_rb);
		else if (nIndex == 1)
			m_subwoofer_freq_radipgrp.check(R.id.swffreq_2_rb);
		else if (nIndex == 2)
			m_subwoofer_freq_radipgrp.check(R.id.swffreq_3_rb);

	}

	/**
	 * Device-side subwoofer on/off change. It is applied only while this screen is in front,
	 * through updateSwf_Vol.
	 */
	@Override
	public void onSwfChange(byte nSwfOnOff) {
		if (m_bIsMyUI) {
			m_setting_nSwfOnOff = nSwfOnOff;
			updateSwf_Vol(m_setting_nSwfOnOff);
		}
	}

	/**
	 * When the screen is off at stop time, this activity finishes instead of staying in the back
	 * stack.
	 */
	@Override
	public void onStop() {
		PowerManager pm = (PowerManager) this
				.getSystemService(Context.POWER_SERVICE);
		boolean isScreenOn = pm.isScreenOn();
		if (!isScreenOn) {
			this.finish();
		}
		super.onStop();
	}

	/**
	 * Each key defaults to 0 when absent, so a fresh install shows loudness and subwoofer off,
	 * frequency index 0, and volume 0.
	 */
	public void readSubLoudValue() {
		m_setting_nLoudOnOff = MyUtils.ReadSaveValue(context,
				AppGlobal.SAVE_PATH, "loud.value", 0x00);
		m_setting_nLoud_CF = MyUtils.ReadSaveValue(context,
				AppGlobal.SAVE_PATH, "loud.cf.value", 0x00);
		m_setting_nSwfOnOff = MyUtils.ReadSaveValue(context,
				AppGlobal.SAVE_PATH, "swf.value", 0x00);
		m_setting_nSwf_Vol = MyUtils.ReadSaveValue(context,
				AppGlobal.SAVE_PATH, "swf.vol.value", 0x00);
		m_setting_nSwf_CF = MyUtils.ReadSaveValue(context,
				AppGlobal.SAVE_PATH, "swf.freq.value", 0x00);
	}

	/**
	 * Maps loudness frequency index 0, 1 or 2 to its radio button. Other values change nothing.
	 */
	public void selectLoudCF_radiogrp(int nIndex)

	{
		if (nIndex == 0)
			m_loudness_freq_radiogrp.check(R.id.loudfreq_1_rb);
		else if (nIndex == 1)
			m_loudness_freq_radiogrp.check(R.id.loudfreq_2_rb);
		else if (nIndex == 2)
			m_loudness_freq_radiogrp.check(R.id.loudfreq_3_rb);
	}

	/**
	 * Each known mode first sends {0x05, 0xFE} and saves sub view 0xFE. Modes 0 and 0xA0 also save
	 * main view 0xA0 and just finish. Modes 1 to 8 set RESULT_OK, finish, and start the matching
	 * source activity with FLAG_ACTIVITY_NEW_TASK. Any other mode does nothing.
	 */
	public void switchMode(int nMode) {
		switch (nMode) {
		case 0:
		case 0xA0:
			m_BluetoothManager.write_with_crc(new byte[] {(byte)0x05, (byte)0xFE});
			MyUtils.WriteValueToSaveFile(context,
					"current.sub.view.id", 0xFE);
			MyUtils.WriteValueToSaveFile(context,
					"current.main.view.id", 0xA0);
			this.finish();
			this.overridePendingTransition(R.anim.slide_in_left,
					R.anim.slide_out_left);
			break;
		case 1:
			m_BluetoothManager.write_with_crc(new byte[] {(byte)0x05, (byte)0xFE});
			MyUtils.WriteValueToSaveFile(context,
					"current.sub.view.id", 0xFE);
			setResult(Activity.RESULT_OK, new Intent());
			this.finish();
			Intent m_radiointent = new Intent();
			m_radiointent.setClass(context, RadioActivity.class);
			m_radiointent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(m_radiointent);
			this.overridePendingTransition(R.anim.slide_in_left,
					R.anim.slide_out_left);
			break;
		case 2:
		// Modes 2, 3 and 4 all open the same UsbPlayActivity.
		case 3:
		case 4:
			m_BluetoothManager.write_with_crc(new byte[] {(byte)0x05, (byte)0xFE});
			MyUtils.WriteValueToSaveFile(context,
					"current.sub.view.id", 0xFE);
			setResult(Activity.RESULT_OK, new Intent());
			this.finish();
			Intent m_usbplayintent = new Intent();
			m_usbplayintent.setClass(context, UsbPlayActivity.class);
			m_usbplayintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(m_usbplayintent);
			this.overridePendingTransition(R.anim.slide_in_left,
					R.anim.slide_out_left);
			break;
		case 5:
			m_BluetoothManager.write_with_crc(new byte[] {(byte)0x05, (byte)0xFE});
			MyUtils.WriteValueToSaveFile(context,
					"current.sub.view.id", 0xFE);
			setResult(Activity.RESULT_OK, new Intent());
			this.finish();
			Intent m_streamintent = new Intent();
			m_streamintent.setClass(context, StreamPlayActivity.class);
			m_streamintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(m_streamintent);
			this.overridePendingTransition(R.anim.slide_in_left,
					R.anim.slide_out_left);
			break;
		case 8:
			m_BluetoothManager.write_with_crc(new byte[] {(byte)0x05, (byte)0xFE});
			MyUtils.WriteValueToSaveFile(context,
					"current.sub.view.id", 0xFE);
			setResult(Activity.RESULT_OK, new Intent());
			this.finish();
			Intent m_sxmintent = new Intent();
			m_sxmintent.setClass(context, SxmActivity.class);
			m_sxmintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(m_sxmintent);
			this.overridePendingTransition(R.anim.slide_in_left,
					R.anim.slide_out_left);
			break;
		case 6:
			m_BluetoothManager.write_with_crc(new byte[] {(byte)0x05, (byte)0xFE});
			MyUtils.WriteValueToSaveFile(context,
					"current.sub.view.id", 0xFE);
			setResult(Activity.RESULT_OK, new Intent());
			this.finish();
			Intent m_Auxintent = new Intent();
			m_Auxintent.setClass(context, AuxInActivity.class);
			m_Auxintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(m_Auxintent);
			this.overridePendingTransition(R.anim.slide_in_left,
					R.anim.slide_out_left);
			break;
		case 7:
			m_BluetoothManager.write_with_crc(new byte[] {(byte)0x05, (byte)0xFE});
			MyUtils.WriteValueToSaveFile(context,
					"current.sub.view.id", 0xFE);
			setResult(Activity.RESULT_OK, new Intent());
			this.finish();
			Intent m_avintent = new Intent();
			m_avintent.setClass(context, AvInActivity.class);
			m_avintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(m_avintent);
			this.overridePendingTransition(R.anim.slide_in_left,
					R.anim.slide_out_left);
			break;

		}
	}

	/**
	 * Mode switches from the device are acted on only while this screen is resumed. The log line
	 * records them either way.
	 */
	@Override
	public void onSwitchModeChange(int nMode) {
		Log.e(TAG, "onSwitchModeChange nMode = " + nMode + ""
				+ m_bIsMyUI);
		if (m_bIsMyUI) {
			switchMode(nMode);
		}
	}

	/**
	 * Only sub view 0xFE closes this screen. Other ids are ignored here and handled by
	 * onOpenActyTaskChange.
	 */
	@Override
	public void onSubViewChange(int nSubViewID) {
		Log.e(TAG, "onSubViewChange mode = " + nSubViewID + "" +
				m_bIsMyUI);
		if (m_bIsMyUI) {
			if (nSubViewID == 0xFE) {
				this.finish();
				this.overridePendingTransition(R.anim.slide_in_left,
						R.anim.slide_out_left);
			}
		}
	}

	/**
	 * Each known id except 4 and 0xFE finishes this screen and starts the matching settings
	 * activity with request code 0x12. Ids 0x0C, 0x0D and 0x0E share one activity. For 4, the id
	 * of this screen, nothing happens; 0xFE only finishes; unknown ids fall to an empty default.
	 */
	public void switchSubView(int nSubViewID) {
		switch (nSubViewID) {
		case 00:// 均衡
			this.finish();
			Intent m_eqIntent = new Intent(this, AudioSettingEqActivity.class);
			startActivityForResult(m_eqIntent, 0x12);
			this.overridePendingTransition(R.anim.slide_in_left,
					R.anim.slide_out_left);
			break;
		case 01:// 衰减/平衡
			this.finish();
			Intent m_fadintent = new Intent(this,
					AudioSettingFadBalActivity.class);
			startActivityForResult(m_fadintent, 0x12);
			this.overridePendingTransition(R.anim.slide_in_left,
					R.anim.slide_out_left);
			break;
		case 02:// 区域平衡
			this.finish();
			Intent m_zone_intent = new Intent(this,
					AudioSettingZoneBalanceActivity.class);
			startActivityForResult(m_zone_intent, 0x12);
			this.overridePendingTransition(R.anim.slide_in_left,
					R.anim.slide_out_left);
			break;
		case 03:// 高低音
			this.finish();
			Intent m_treble_intent = new Intent(this,
					AudioSettingTrebleBassActivity.class);
			startActivityForResult(m_treble_intent, 0x12);
			this.overridePendingTransition(R.anim.slide_in_left,
					R.anim.slide_out_left);
			break;
		// Already on this screen, so nothing is done.
		case 04:// 响度

			break;
		case 06:// 增益
			this.finish();
			Intent m_gain_intent = new Intent(this,
					AudioSettingGainActivity.class);
			startActivityForResult(m_gain_intent, 0x12);
			this.overridePendingTransition(R.anim.slide_in_left,
					R.anim.slide_out_left);
			break;
		case 0x0B:// 时间补偿
			this.finish();
			Intent m_delay_intent = new Intent(this,
					AudioSettingTimeAlignmentActivity.class);
			startActivityForResult(m_delay_intent, 0x12);
			this.overridePendingTransition(R.anim.slide_in_left,
					R.anim.slide_out_left);
			break;
		case 0x0C:// 分频
		case 0x0D:// 扬声器大小
		case 0x0E:// 截止频率
			this.finish();
			Intent m_speaker_intent = new Intent(this,
					AudioSettingSpeakerActivity.class);
			startActivityForResult(m_speaker_intent, 0x12);
			this.overridePendingTransition(R.anim.slide_in_left,
					R.anim.slide_out_left);
			break;
		case 0xFE:
			this.finish();
			break;
		default:

		}
	}

	/**
	 * Requests from the device to open a settings screen go to switchSubView only while this
	 * screen is in front.
	 */
	@Override
	public void onOpenActyTaskChange(int nSubViewID) {
		if (m_bIsMyUI)
			switchSubView(nSubViewID);
	}

	/**
	 * A disconnect closes this screen even when it is not in front, since m_bIsMyUI is not
	 * checked.
	 */
	@Override
	public void onBTDisconnectChange(byte nFlag) {
		close_and_to_home();
	}

	/**
	 * Saves sub view 0xFE, sets RESULT_OK, and finishes with the slide transition. No frame is
	 * sent.
	 */
	public void close_and_to_home() {
		MyUtils.WriteValueToSaveFile(context,
				"current.sub.view.id", 0xFE);
		setResult(Activity.RESULT_OK, new Intent());
		this.finish();
		AudioSettingSubLoudActivity.this.overridePendingTransition(
				R.anim.slide_in_left, R.anim.slide_out_left);
	}

	@Override
	public void onBTStatusChange(int state) {
		if (m_bIsMyUI) {
			// Only states 0 and 1 close the screen, in the same way as close_and_to_home. Other
			// states are ignored.
			if (state == 1 || state == 0) {
				MyUtils.WriteValueToSaveFile(context,
						"current.sub.view.id", 0xFE);
				setResult(Activity.RESULT_OK, new Intent());
				this.finish();
				AudioSettingSubLoudActivity.this.overridePendingTransition(
						R.anim.slide_in_left, R.anim.slide_out_left);
			}
		}
	}

	/**
	 * Device-side loudness frequency change. The field and the radio group are updated together,
	 * and nothing is saved or sent back.
	 */
	@Override
	public void onLoudCFChange(byte nLoud_CF) {
		if (m_bIsMyUI) {
			m_setting_nLoud_CF = nLoud_CF;
			selectLoudCF_radiogrp(m_setting_nLoud_CF);
		}
	}

	/**
	 * Only the value 1 puts the switch at 1. Any other byte shows 0, but it is still stored as is
	 * in the field.
	 */
	@Override
	public void onLoudChange(byte nLoudOnOff) {
		if (m_bIsMyUI) {
			m_setting_nLoudOnOff = nLoudOnOff;
			m_loudness_seekbar.setProgress(m_setting_nLoudOnOff == 1 ? 1 : 0);
		}
	}

	@Override
	public void onSwfFreqChange(int nSwfCF) {
		if (m_bIsMyUI) {
			m_setting_nSwf_CF = nSwfCF;
			select_SwfCF_radiogrp(m_setting_nSwf_CF);
		}
	}

	/**
	 * Device-side subwoofer volume. It goes through updateSwf_Vol, so in the non-2348 layout the
	 * bar shows the on/off field instead.
	 */
	@Override
	public void onSwfVolChange(int nSwfVol) {
		if (m_bIsMyUI) {
			m_setting_nSwf_Vol = nSwfVol;
			updateSwf_Vol(m_setting_nSwf_Vol);
		}
	}

	/**
	 * Builds the shared volume overlay. Layouts 1 and 2 close it on touch, layout 3 swallows
	 * touches, and the mute, +, − and seek controls send volume frames. The final read and update
	 * sync the overlay with the saved mute and volume.
	 */
	public void initVolumeLayout() {
		m_volTextView = (TextView) findViewById(R.id.vol_value);
		m_Layout1 = (LinearLayout) findViewById(R.id.volume_layout_1);
		// Touching this area beeps, cancels pending ticks and hides the overlay. Returning true
		// consumes the whole gesture so nothing underneath reacts.
		m_Layout1.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					m_BluetoothManager.sendBeeVoice();
					m_VolumeHandler.removeMessages(SAMPLE_DATA_CHANGE_MSG);
					m_volumeLayout.setVisibility(View.INVISIBLE);
				}
				return true;
			}
		});
		m_Layout2 = (LinearLayout) findViewById(R.id.volume_layout_2);
		m_Layout2.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					m_BluetoothManager.sendBeeVoice();
					m_VolumeHandler.removeMessages(SAMPLE_DATA_CHANGE_MSG);
					m_volumeLayout.setVisibility(View.INVISIBLE);
				}
				return true;
			}
		});
		m_Layout3 = (LinearLayout) findViewById(R.id.volume_layout_3);
		// Swallows every touch inside this area so it neither closes the overlay nor reaches views
		// below.
		m_Layout3.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		m_volMuteBtn = (ImageButton) findViewById(R.id.vol_mute_btn);
		// On release, sends {0x06, m_nMute} and restarts the one-second tick. m_nMute is not
		// changed here; it changes only through onMuteChange or readVolumeMute.
		m_volMuteBtn.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					m_BluetoothManager.sendBeeVoice();
					m_bVolMuteBtnDown = true;
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					m_bVolMuteBtnDown = false;
					byte[] mBuf = new byte[2];
					mBuf[0] = 0x06;
					mBuf[1] = (byte) (m_nMute & 0xff);
					if (m_BluetoothManager != null)
						m_BluetoothManager.write_with_crc(mBuf);
					m_VolumeHandler
							.removeMessages(SAMPLE_DATA_CHANGE_MSG);
					m_VolumeHandler.sendEmptyMessageDelayed(
							SAMPLE_DATA_CHANGE_MSG, 1000);
				}
				return true;
			}
		});

		// A press shorter than 400 ms adds one and sends the new value through updateVolumeBar.
		// Longer presses change nothing here, but still save mute and volume and restart the tick.
		m_volAddBtn = (ImageButton) findViewById(R.id.vol_add_btn);
		m_volAddBtn.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					m_BluetoothManager.sendBeeVoice();
					m_lAddBtnDownTime = System.currentTimeMillis();
					m_bVolAddBtnDown = true;
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					m_bVolAddBtnDown = false;
					// a short press steps the volume by one
					if (System.currentTimeMillis() - m_lAddBtnDownTime < 400) {
						m_nVolume += 1;
						// Clamp to volMax. Example: with volMax 40 and volume 40, the step gives
						// 41, which is set back to 40 and resent as {0x07, 0x28}.
						if (m_nVolume > ap.audioAp.volMax)
							m_nVolume = ap.audioAp.volMax;
						updateVolumeBar(m_nVolume);
					}
					MyUtils.WriteValueToSaveFile(context,
							"mute.value", m_nMute);
					MyUtils.WriteValueToSaveFile(context,
							"volume.value", m_nVolume);
					m_VolumeHandler
							.removeMessages(SAMPLE_DATA_CHANGE_MSG);
					m_VolumeHandler.sendEmptyMessageDelayed(
							SAMPLE_DATA_CHANGE_MSG, 1000);
				}
				return true;
			}
		});

		m_volSubBtn = (ImageButton) findViewById(R.id.vol_sub_btn);
		m_volSubBtn.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					m_BluetoothManager.sendBeeVoice();
					m_lSubBtnDownTime = System.currentTimeMillis();
					m_bVolSubBtnDown = true;
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					m_bVolSubBtnDown = false;
					// Same 400 ms short-press rule as the + button, stepping down by one.
					if (System.currentTimeMillis() - m_lSubBtnDownTime < 400) {
						m_nVolume -= 1;
						// Clamp at zero. Example: volume 0 becomes −1 and is set back to 0, so
						// {0x07, 0x00} is sent.
						if (m_nVolume < 0)
							m_nVolume = 0;
						updateVolumeBar(m_nVolume);
					}
					MyUtils.WriteValueToSaveFile(context,
							"mute.value", m_nMute);
					MyUtils.WriteValueToSaveFile(context,
							"volume.value", m_nVolume);
					m_VolumeHandler
							.removeMessages(SAMPLE_DATA_CHANGE_MSG);
					m_VolumeHandler.sendEmptyMessageDelayed(
							SAMPLE_DATA_CHANGE_MSG, 1000);
				}
				return true;
			}
		});
		m_volSeekBar = (SeekBar) findViewById(R.id.vol_seek_bar);
		// The seek range is 0 to volMax from the application object, the same bound the + button
		// clamps to.
		m_volSeekBar.setMax(ap.audioAp.volMax);
		m_volSeekBar
				.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						// Sends only during a user drag. setProgress calls from updateVolumeMute,
						// updateVolumeBar or onVolumeChange leave the flag false and so send
						// nothing.
						if (m_bVolSeekBarTouch) {
							m_nVolume = progress;
							m_BluetoothManager.SendVibate();
							byte[] mBuf = new byte[2];
							mBuf[0] = 0x07;
							// Example: progress 25 sends {0x07, 0x19} and saves 25 under
							// volume.value. Values above 255 would be cut to their low eight bits.
							mBuf[1] = (byte) (m_nVolume & 0xff);
							if (m_BluetoothManager != null)
								m_BluetoothManager.write_with_crc(mBuf);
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
		readVolumeMute();
		updateVolumeMute();
	}

	/**
	 * Redraws both mute icons, the seek position, and the label from m_nMute and m_nVolume. The
	 * label is blank while muted.
	 */
	public void updateVolumeMute() {
		m_volMuteBtn.setImageResource(m_nMute == 1 ? R.drawable.vol_mute_icon
				: R.drawable.vol_icon);
		m_volSeekBar.setProgress(m_nVolume);
		m_volBtn.setBackgroundResource(m_nMute == 1 ? R.drawable.vol_title_mute_icon
				: R.drawable.vol_title_icon);
		m_volTextView.setText(m_nMute == 1 ? "" : m_nVolume + "");
	}

	/**
	 * Both keys default to 0 when absent, so the overlay starts unmuted at volume 0.
	 */
	public void readVolumeMute() {
		m_nMute = MyUtils.ReadSaveValue(this.context,
				AppGlobal.SAVE_PATH, "mute.value", 0x00);
		m_nVolume = MyUtils.ReadSaveValue(this.context,
				AppGlobal.SAVE_PATH, "volume.value", 0x00);
	}

	/**
	 * Sends {0x07, nVolumn} and moves the seek bar to nVolumn. The icons and label are redrawn
	 * from the fields, so callers set m_nVolume first, as the + and − handlers do, for the label
	 * to match.
	 */
	public void updateVolumeBar(int nVolumn) {
		byte[] mBuf = new byte[2];
		mBuf[0] = 0x07;
		mBuf[1] = (byte) (nVolumn & 0xff);
		if (m_BluetoothManager != null)
			m_BluetoothManager.write_with_crc(mBuf);
		m_volSeekBar.setProgress(nVolumn);
		m_volMuteBtn.setImageResource(m_nMute == 1 ? R.drawable.vol_mute_icon
				: R.drawable.vol_icon);
		m_volBtn.setBackgroundResource(m_nMute == 1 ? R.drawable.vol_title_mute_icon
				: R.drawable.vol_title_icon);
		m_volTextView.setText(m_nMute == 1 ? "" : m_nVolume + "");
	}

	/**
	 * The new mute flag is stored even when the screen is paused, so the next redraw uses it.
	 * Views change only while resumed. Masking with 0xFF turns a negative byte into 128 to 255.
	 */
	@Override
	public void onMuteChange(byte nMute) {
		m_nMute = (nMute & 0xFF);
		if (m_bIsMyUI) {
			m_volMuteBtn.setImageResource(m_nMute == 1 ? R.drawable.vol_mute_icon
					: R.drawable.vol_icon);
			m_volBtn
					.setBackgroundResource(m_nMute == 1 ? R.drawable.vol_title_mute_icon
							: R.drawable.vol_title_icon);
			m_volTextView.setText(m_nMute == 1 ? "" : m_nVolume + "");
		}
	}

	/**
	 * A device volume change opens the overlay, masks the byte to 0 to 255, updates bar and label
	 * without sending, and restarts the one-second tick so the overlay stays up.
	 */
	@Override
	public void onVolumeChange(byte nVolumn) {
		if (m_bIsMyUI) {
			openVolumeLayout();
			m_nVolume = (nVolumn & 0xFF);
			m_volSeekBar.setProgress(m_nVolume);
			m_volTextView.setText(m_nMute == 1 ? "" : m_nVolume + "");
			m_VolumeHandler.removeMessages(SAMPLE_DATA_CHANGE_MSG);
			m_VolumeHandler.sendEmptyMessageDelayed(SAMPLE_DATA_CHANGE_MSG,
					1000);
		}
	}

	/**
	 * Only INVISIBLE is turned to VISIBLE; a GONE overlay stays hidden here.
	 */
	public void openVolumeLayout() {
		if (m_volumeLayout.getVisibility() == View.INVISIBLE)
			m_volumeLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Runs on the thread that created the activity, so the view changes in handleMessage happen
	 * there.
	 */
	private Handler m_VolumeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Pushes arg1 through updateVolumeBar, which both sends the frame and redraws.
			case SEND_VOLUME_MSG:
				updateVolumeBar(msg.arg1);
				break;
			case SAMPLE_DATA_CHANGE_MSG:
				// hide the volume layout after three idle ticks
				if (m_nVolume != m_nOldVolume)
					m_nCount = 0;
				else {
					// The idle count rises only when the volume is unchanged and no control is
					// pressed. Example: with volume unchanged and nothing held, ticks give counts
					// 1, 2 and 3, and the third hides the overlay about three seconds after the
					// last change.
					if (!m_bVolSeekBarTouch && !m_bVolAddBtnDown
							&& !m_bVolSubBtnDown && !m_bVolMuteBtnDown)
						m_nCount++;
					else
						m_nCount = 0;
				}
				// Remembering this tick's volume lets the next tick detect a change.
				m_nOldVolume = m_nVolume;
				// Under three idle ticks, the overlay is kept visible and another tick is queued
				// one second later. Otherwise pending ticks are dropped and the overlay is hidden.
				if (m_nCount < 3) {
					m_volumeLayout.setVisibility(View.VISIBLE);
					this.sendEmptyMessageDelayed(SAMPLE_DATA_CHANGE_MSG, 1000);
				} else {
					this.removeMessages(SAMPLE_DATA_CHANGE_MSG);
					m_volumeLayout.setVisibility(View.INVISIBLE);
				}
				break;
			}
		}
	};

	/**
	 * Menu slots not yet assigned. addAudioSettingButton takes them from the front of the list,
	 * one per enabled screen.
	 */
	private ArrayList<ImageButton> availableSettingBtn = new ArrayList<ImageButton>();

	/**
	 * Clears the menu and the slot list, inflates the layout for the slot count, and collects its
	 * buttons in order before assigning them. The layout must be added to the menu before
	 * findViewById, because the activity lookup only searches views attached to the content tree.
	 */
	public void prepareData(int type) {
		m_audio_menu_layout.removeAllViews();
		this.availableSettingBtn.clear();
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		m_audio_menu_layout.setGravity(Gravity.CENTER_VERTICAL);
		LinearLayout selectLayout = null;
		// Types 3 to 6 give that many slots; any other value, 0 included, gives two.
		switch (type) {
		case 3:
			selectLayout = (LinearLayout) LayoutInflater.from(context)
					.inflate(R.layout.audio_setting_select_3, null);
			m_audio_menu_layout.addView(selectLayout);
			audioSettingBtn1 = (ImageButton) findViewById(R.id.audio_setting_btn_1);
			this.availableSettingBtn.add(audioSettingBtn1);
			audioSettingBtn2 = (ImageButton) findViewById(R.id.audio_setting_btn_2);
			this.availableSettingBtn.add(audioSettingBtn2);
			audioSettingBtn3 = (ImageButton) findViewById(R.id.audio_setting_btn_3);
			this.availableSettingBtn.add(audioSettingBtn3);

			addAudioSettingButton();
			break;
		case 4:
			selectLayout = (LinearLayout) LayoutInflater.from(context)
					.inflate(R.layout.audio_setting_select_4, null);
			m_audio_menu_layout.addView(selectLayout);
			audioSettingBtn1 = (ImageButton) findViewById(R.id.audio_setting_btn_1);
			this.availableSettingBtn.add(audioSettingBtn1);
			audioSettingBtn2 = (ImageButton) findViewById(R.id.audio_setting_btn_2);
			this.availableSettingBtn.add(audioSettingBtn2);
			audioSettingBtn3 = (ImageButton) findViewById(R.id.audio_setting_btn_3);
			this.availableSettingBtn.add(audioSettingBtn3);
			audioSettingBtn4 = (ImageButton) findViewById(R.id.audio_setting_btn_4);
			this.availableSettingBtn.add(audioSettingBtn4);

			addAudioSettingButton();
			break;
		case 5:
			selectLayout = (LinearLayout) LayoutInflater.from(context)
					.inflate(R.layout.audio_setting_select_5, null);
			m_audio_menu_layout.addView(selectLayout);
			audioSettingBtn1 = (ImageButton) findViewById(R.id.audio_setting_btn_1);
			this.availableSettingBtn.add(audioSettingBtn1);
			audioSettingBtn2 = (ImageButton) findViewById(R.id.audio_setting_btn_2);
			this.availableSettingBtn.add(audioSettingBtn2);
			audioSettingBtn3 = (ImageButton) findViewById(R.id.audio_setting_btn_3);
			this.availableSettingBtn.add(audioSettingBtn3);
			audioSettingBtn4 = (ImageButton) findViewById(R.id.audio_setting_btn_4);
			this.availableSettingBtn.add(audioSettingBtn4);
			audioSettingBtn5 = (ImageButton) findViewById(R.id.audio_setting_btn_5);
			this.availableSettingBtn.add(audioSettingBtn5);


			addAudioSettingButton();
			break;
		case 6:
			selectLayout = (LinearLayout) LayoutInflater.from(context)
					.inflate(R.layout.audio_setting_select_6, null);
			m_audio_menu_layout.addView(selectLayout);
			audioSettingBtn1 = (ImageButton) findViewById(R.id.audio_setting_btn_1);
			this.availableSettingBtn.add(audioSettingBtn1);
			audioSettingBtn2 = (ImageButton) findViewById(R.id.audio_setting_btn_2);
			this.availableSettingBtn.add(audioSettingBtn2);
			audioSettingBtn3 = (ImageButton) findViewById(R.id.audio_setting_btn_3);
			this.availableSettingBtn.add(audioSettingBtn3);
			audioSettingBtn4 = (ImageButton) findViewById(R.id.audio_setting_btn_4);
			this.availableSettingBtn.add(audioSettingBtn4);
			audioSettingBtn5 = (ImageButton) findViewById(R.id.audio_setting_btn_5);
			this.availableSettingBtn.add(audioSettingBtn5);
			audioSettingBtn6 = (ImageButton) findViewById(R.id.audio_setting_btn_6);
			this.availableSettingBtn.add(audioSettingBtn6);

			addAudioSettingButton();
			break;
		default:
			selectLayout = (LinearLayout) LayoutInflater.from(context)
					.inflate(R.layout.audio_setting_select_2, null);
			m_audio_menu_layout.addView(selectLayout);
			audioSettingBtn1 = (ImageButton) findViewById(R.id.audio_setting_btn_1);
			this.availableSettingBtn.add(audioSettingBtn1);
			audioSettingBtn2 = (ImageButton) findViewById(R.id.audio_setting_btn_2);
			this.availableSettingBtn.add(audioSettingBtn2);

			addAudioSettingButton();
			break;
		}

		// The min button is looked up inside the inflated layout and shares the menu click
		// listener, where it slides the menu out.
		m_min_menuBtn = (ImageButton) selectLayout.findViewById(R.id.menu_min_btn);
		m_min_menuBtn.setOnClickListener(m_OnClickListener);
	}

	/**
	 * Checks the saved flags in a fixed order and gives each enabled one the next free slot, with
	 * its image, id and click listener. Example: three slots with eq, loud and gain enabled give
	 * slot 1 eq, slot 2 loud and slot 3 gain. More enabled flags than slots would make get(0)
	 * throw IndexOutOfBoundsException. Unused slots keep their inflated look and have no listener
	 * from this method.
	 */
	private void addAudioSettingButton() {
		int eq = MyUtils.ReadSaveValue(context, AppGlobal.SAVE_PATH,
				"audio.setup.eq", 0);
		if (eq == 1) {
			ImageButton button = this.availableSettingBtn.get(0);
			button.setImageResource(R.drawable.audio_eq_setting);
			button.setId(R.id.audio_eq_setting_btn);
			button.setOnClickListener(m_OnClickListener);
			this.availableSettingBtn.remove(0);
		}
		int treblebass = MyUtils.ReadSaveValue(context,
				AppGlobal.SAVE_PATH, "audio.setup.treblebass", 0);
		// The treble/bass flag gets the same image and id as the eq button, so its click also
		// opens sub view 0.
		if (treblebass == 1) {
			ImageButton button = this.availableSettingBtn.get(0);
			button.setImageResource(R.drawable.audio_eq_setting);
			button.setId(R.id.audio_eq_setting_btn);
			button.setOnClickListener(m_OnClickListener);
			this.availableSettingBtn.remove(0);
		}
		int fba = MyUtils.ReadSaveValue(context, AppGlobal.SAVE_PATH,
				"audio.setup.faba", 0);
		if (fba == 1) {
			ImageButton button = this.availableSettingBtn.get(0);
			button.setImageResource(R.drawable.audio_fad_bal_setting);
			button.setId(R.id.audio_fad_bal_setting_btn);
			button.setOnClickListener(m_OnClickListener);
			this.availableSettingBtn.remove(0);
		}
		int zone = MyUtils.ReadSaveValue(context, AppGlobal.SAVE_PATH,
				"audio.setup.zone", 0);
		// The zone flag reuses the fader/balance image and id, so its click opens sub view 1.
		if (zone == 1) {
			ImageButton button = this.availableSettingBtn.get(0);
			button.setImageResource(R.drawable.audio_fad_bal_setting);
			button.setId(R.id.audio_fad_bal_setting_btn);
			button.setOnClickListener(m_OnClickListener);
			this.availableSettingBtn.remove(0);
		}
		int alignment = MyUtils.ReadSaveValue(context,
				AppGlobal.SAVE_PATH, "audio.setup.alignment", 0);
		if (alignment == 1) {
			ImageButton button = this.availableSettingBtn.get(0);
			button.setImageResource(R.drawable.audio_time_alignment_setting);
			button.setId(R.id.audio_alignment_setting_btn);
			button.setOnClickListener(m_OnClickListener);
			this.availableSettingBtn.remove(0);
		}
		int cross = MyUtils.ReadSaveValue(context, AppGlobal.SAVE_PATH,
				"audio.setup.cross", 0);
		if (cross == 1) {
			ImageButton button = this.availableSettingBtn.get(0);
			button.setImageResource(R.drawable.audio_cross_over_setting);
			button.setId(R.id.audio_cross_setting_btn);
			button.setOnClickListener(m_OnClickListener);
			this.availableSettingBtn.remove(0);
		}
		int loud = MyUtils.ReadSaveValue(context, AppGlobal.SAVE_PATH,
				"audio.setup.loud", 0);
		if (loud == 1) {
			ImageButton button = this.availableSettingBtn.get(0);
			button.setImageResource(R.drawable.audio_sub_loud_setting);
			button.setId(R.id.audio_sub_loud_setting_btn);
			button.setOnClickListener(m_OnClickListener);
			this.availableSettingBtn.remove(0);
		}
		int gain = MyUtils.ReadSaveValue(context, AppGlobal.SAVE_PATH,
				"audio.setup.gain", 0);
		if (gain == 1) {
			ImageButton button = this.availableSettingBtn.get(0);
			button.setImageResource(R.drawable.gain_setting);
			button.setId(R.id.setting_gain_btn);
			button.setOnClickListener(m_OnClickListener);
			this.availableSettingBtn.remove(0);
		}
	}

	/**
	 * Dispatches on the id assigned in addAudioSettingButton. Each target beeps, hides the menu
	 * and asks BluetoothManager to open the sub view with that number (0, 1, 12, 11 or 6). The
	 * screen change then comes back through onOpenActyTaskChange and switchSubView.
	 */
	public OnClickListener m_OnClickListener = new OnClickListener() {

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
			case R.id.audio_cross_setting_btn:
				m_BluetoothManager.sendBeeVoice();
				m_audio_menu_layout.setVisibility(View.INVISIBLE);
				m_BluetoothManager.gotoSubViewActivity(12);
				break;
			case R.id.audio_alignment_setting_btn:
				m_BluetoothManager.sendBeeVoice();
				// The slide-out starts before the menu is hidden, so its listener still shows the
				// max button again.
				m_audio_menu_layout.startAnimation(m_translateAnimation_OUT);
				m_audio_menu_layout.setVisibility(View.INVISIBLE);
				m_BluetoothManager.gotoSubViewActivity(11);
				break;
			case R.id.setting_gain_btn:
				m_BluetoothManager.sendBeeVoice();
				m_audio_menu_layout.setVisibility(View.INVISIBLE);
				m_BluetoothManager.gotoSubViewActivity(6);
				break;
			// The loud button points at this screen, so, like the min button, it only slides the
			// menu out and sets it to GONE.
			case R.id.audio_sub_loud_setting_btn:
			case R.id.menu_min_btn:
				m_BluetoothManager.sendBeeVoice();
				m_audio_menu_layout.startAnimation(m_translateAnimation_OUT);
				m_audio_menu_layout.setVisibility(View.GONE);
				break;
			}
		}
	};

}
