/*
 * Shows four wallpaper choices as image buttons and keeps the chosen index in m_nFocus. A choice
 * is stored under "wallpaper.focus.value" and sent to the connected device as a two-byte command
 * through BluetoothManager. On every start the activity re-reads the stored index, resets all four
 * buttons to plain and frames the chosen one, then registers itself for Bluetooth callbacks.
 * Callbacks that navigate or close the screen act only while m_bIsMyUI is true, between onResume
 * and onPause. The quit button and the back key both send the command 3, 91 and store 254 as
 * "current.sub.view.id"; only the back key also finishes the screen.
 */
package com.dorrabex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.ImageButton;
import android.widget.SeekBar;

import com.dorrabex.ap.Ap;
import com.dorrabex.datas.AppGlobal;
import com.dorrabex.utils.EventUtils;
import com.dorrabex.utils.MyUtils;
import com.dorrabex.utils.ScreenUtils;

/**
 * 设置桌面界面，可以选择4种不同的桌面
 */
public class SettingWallpaperActivity extends Activity implements
		BluetoothManager.OnBTDisconnectListener,
		BluetoothManager.OnBTStatusChangeListener,
		BluetoothManager.OnMuteChangeListener,
		BluetoothManager.OnSubViewChangeListener,
		BluetoothManager.OnSunplusDataChangeListener,
		BluetoothManager.OnVolumeChangeListener,
		BluetoothManager.OnWallpaperChangeListener {

	private final static String TAG = "wallpaper_act";
	/**
	 * Fetched in onStart, not onCreate, while the touch handlers and onKeyDown call it without a
	 * null check, so they expect onStart to have obtained an instance.
	 */
	private BluetoothManager m_BluetoothManager = null;

	private SeekBar m_auto_onoff_SeekBar;
	private ImageButton m_wallpaper1_Btn;
	private ImageButton m_wallpaper2_Btn;
	private ImageButton m_wallpaper3_Btn;
	private ImageButton m_wallpaper4_Btn;
	private ImageButton m_exitBtn;
	private Context context;
	private boolean m_bVolSeekBarTouch = false;
	/**
	 * Index 0 to 3 of the framed wallpaper; highLightDisplayFocusBmp draws nothing for any other
	 * value.
	 */
	private int m_nFocus = 0;
	/**
	 * Auto on/off state flipped by the seek bar; it starts at 0 and this class never reads it from
	 * or writes it to storage.
	 */
	private int m_nAuto_On = 0;
	/**
	 * Set in onResume and cleared in onPause, so a paused instance ignores device events that
	 * would finish it or start another screen.
	 */
	private boolean m_bIsMyUI = false;
	/**
	 * Last sub-view value that onSubViewChange acted on; the same value arriving again is skipped.
	 */
	private int m_oldSubView = 0;
	private int m_curSubView = 0;
	RotateAnimation m_animation;
	private Ap application;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		// Inflates the layout and finds the buttons, which onStart needs before it can reset and
		// frame them.
		initActivity();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Restores the main view from the stored "current.main.view.id", default 0, before the
		// wallpaper buttons are redrawn.
		EventUtils.switchMainView(this,
				MyUtils.ReadSaveValue(context, AppGlobal.SAVE_PATH,
						"current.main.view.id", 0));
		// Re-reading the stored index shows a value written while this screen was in the
		// background; all four are reset first because the framing step changes one button only.
		readWpFocus_Value();
		cleanHighLightDisplay();
		highLightDisplayFocusBmp(m_nFocus);
		m_BluetoothManager = BluetoothManager.getInstance();
		// Registration runs on every onStart, so this instance is attached to all seven listeners
		// again after returning to the foreground.
		if (m_BluetoothManager != null) {
			m_BluetoothManager.setonSunplusDataChangeListener(this);
			m_BluetoothManager.setonVolumeListener(this);
			m_BluetoothManager.setonMuteListener(this);
			m_BluetoothManager.setonWallpaperChangeListener(this);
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

	/**
	 * Called from onCreate and onConfigurationChanged; each call re-inflates the layout and
	 * replaces every view field with the new views.
	 */
	@SuppressWarnings("deprecation")
	public void initActivity() {
		setContentView(R.layout.setting_wallpaper);
		context = this;
		// Reading the index here lets the framing near the end of this method show the stored
		// choice before onStart runs.
		readWpFocus_Value();
		// 退出按钮
		m_exitBtn = (ImageButton) findViewById(R.id.setting_quit_btn);
		// On press plays a beep; on release sends 3, 91 with a CRC and stores 254 as the sub-view
		// id without finishing. Returning false leaves the event to the button's own handling.
		m_exitBtn.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					m_BluetoothManager.sendBeeVoice();
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					byte[] buf = new byte[2];
					buf[0] = 3;
					buf[1] = 91;
					m_BluetoothManager.write_with_crc(buf);
					MyUtils.WriteValueToSaveFile(context,
							"current.sub.view.id", 254);
				}
				return false;
			}
		});
		// 桌面按钮
		m_wallpaper1_Btn = (ImageButton) findViewById(R.id.wp1_setting_btn);
		// Each wallpaper button follows this pattern with its own index: beep on press; on release
		// reset all four, set m_nFocus (0 here), frame it, store it, then send 26 followed by the
		// index.
		m_wallpaper1_Btn.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				 if (event.getAction() == MotionEvent.ACTION_DOWN) {
						m_BluetoothManager.sendBeeVoice();
				 }else if (event.getAction() == MotionEvent.ACTION_UP){
						cleanHighLightDisplay();
						m_nFocus = 0;
						highLightDisplayFocusBmp(m_nFocus);
						saveWpFocus_Value();
						byte[] buf = new byte[2];
						buf[0] = 26;
						// Indexes 0 to 3 fit in a byte unchanged, so the device receives the same
						// value that was stored.
						buf[1] = (byte) m_nFocus;
						m_BluetoothManager.write_with_crc(buf);
				 }
				return false;
			}
		});

		m_wallpaper2_Btn = (ImageButton) findViewById(R.id.wp2_setting_btn);
		m_wallpaper2_Btn.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				 if (event.getAction() == MotionEvent.ACTION_DOWN) {
						m_BluetoothManager.sendBeeVoice();
				 }else if (event.getAction() == MotionEvent.ACTION_UP){
						cleanHighLightDisplay();
						m_nFocus = 1;
						highLightDisplayFocusBmp(m_nFocus);
						saveWpFocus_Value();
						byte[] buf = new byte[2];
						buf[0] = 26;
						buf[1] = (byte) m_nFocus;
						m_BluetoothManager.write_with_crc(buf);
				 }
				return false;
			}
		});

		m_wallpaper3_Btn = (ImageButton) findViewById(R.id.wp3_setting_btn);
		m_wallpaper3_Btn.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				 if (event.getAction() == MotionEvent.ACTION_DOWN) {
						m_BluetoothManager.sendBeeVoice();
				 }else if (event.getAction() == MotionEvent.ACTION_UP){
						cleanHighLightDisplay();
						m_nFocus = 2;
						highLightDisplayFocusBmp(m_nFocus);
						saveWpFocus_Value();
						byte[] buf = new byte[2];
						buf[0] = 26;
						buf[1] = (byte) m_nFocus;
						m_BluetoothManager.write_with_crc(buf);
				 }
				return false;
			}
		});

		m_wallpaper4_Btn = (ImageButton) findViewById(R.id.wp4_setting_btn);
		m_wallpaper4_Btn.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				 if (event.getAction() == MotionEvent.ACTION_DOWN) {
						m_BluetoothManager.sendBeeVoice();
				 }else if (event.getAction() == MotionEvent.ACTION_UP){
						cleanHighLightDisplay();
						m_nFocus = 3;
						highLightDisplayFocusBmp(m_nFocus);
						saveWpFocus_Value();
						byte[] buf = new byte[2];
						buf[0] = 26;
						buf[1] = (byte) m_nFocus;
						m_BluetoothManager.write_with_crc(buf);
				 }
				return false;
			}
		});

		// A freshly inflated layout shows plain images, so only the chosen button needs framing
		// here.
		highLightDisplayFocusBmp(m_nFocus);

		m_auto_onoff_SeekBar = (SeekBar) findViewById(R.id.wallpaper_onoff_seek_bar);
		// Progress 1 means on and 0 means off; no other position is set by this code.
		m_auto_onoff_SeekBar.setProgress(m_nAuto_On == 1 ? 1 : 0);
		m_auto_onoff_SeekBar.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Each finger release flips the state, wherever the thumb was dragged, and the
				// progress is then set to match it.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (m_nAuto_On == 0) {
						m_nAuto_On = 1;
					} else {
						m_nAuto_On = 0;
					}
					m_auto_onoff_SeekBar.setProgress(m_nAuto_On == 1 ? 1 : 0);
				}

				return false;
			}
		});

		m_animation = ScreenUtils.getRotateAnimation();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {// 横竖屏切换等时更改
		super.onConfigurationChanged(newConfig);
		initActivity();
	}

	/**
	 * Needed before framing a new choice, because highLightDisplayFocusBmp changes only the chosen
	 * button and would leave the old frame in place.
	 */
	public void cleanHighLightDisplay() {
		m_wallpaper1_Btn.setImageResource(R.drawable.wp1_setting);
		m_wallpaper2_Btn.setImageResource(R.drawable.wp2_setting);
		m_wallpaper3_Btn.setImageResource(R.drawable.wp3_setting);
		m_wallpaper4_Btn.setImageResource(R.drawable.wp4_setting);
	}

	/**
	 * Decodes the plain image and the highlight background, merges them with
	 * MyUtils.getNewSideFrameBitmap and sets the result on the matching button, then recycles both
	 * decoded sources so only the merged bitmap stays in use. Example: nFocus 2 frames wp3_setting
	 * on the third button. Any value outside 0 to 3 changes nothing, so after a reset no button is
	 * framed.
	 */
	public void highLightDisplayFocusBmp(int nFocus) {
		switch (nFocus) {
		case 0: {
			Bitmap mWpBitmap = BitmapFactory.decodeResource(
					context.getResources(), R.drawable.wp1_setting);
			Bitmap mHighLightBitmap = BitmapFactory.decodeResource(
					context.getResources(), R.drawable.wp_high_light_bg);
			Bitmap mNewsideBitmap = MyUtils.getNewSideFrameBitmap(mWpBitmap,
					mHighLightBitmap);
			m_wallpaper1_Btn.setImageBitmap(mNewsideBitmap);
			mWpBitmap.recycle();
			mHighLightBitmap.recycle();
			break;
		}

		case 1: {
			Bitmap mWpBitmap = BitmapFactory.decodeResource(
					context.getResources(), R.drawable.wp2_setting);
			Bitmap mHighLightBitmap = BitmapFactory.decodeResource(
					context.getResources(), R.drawable.wp_high_light_bg);
			Bitmap mNewsideBitmap = MyUtils.getNewSideFrameBitmap(mWpBitmap,
					mHighLightBitmap);
			m_wallpaper2_Btn.setImageBitmap(mNewsideBitmap);
			mWpBitmap.recycle();
			mHighLightBitmap.recycle();
			break;
		}

		case 2: {
			Bitmap mWpBitmap = BitmapFactory.decodeResource(
					context.getResources(), R.drawable.wp3_setting);
			Bitmap mHighLightBitmap = BitmapFactory.decodeResource(
					context.getResources(), R.drawable.wp_high_light_bg);
			Bitmap mNewsideBitmap = MyUtils.getNewSideFrameBitmap(mWpBitmap,
					mHighLightBitmap);
			m_wallpaper3_Btn.setImageBitmap(mNewsideBitmap);
			mWpBitmap.recycle();
			mHighLightBitmap.recycle();
			break;
		}

		case 3: {
			Bitmap mWpBitmap = BitmapFactory.decodeResource(
					context.getResources(), R.drawable.wp4_setting);
			Bitmap mHighLightBitmap = BitmapFactory.decodeResource(
					context.getResources(), R.drawable.wp_high_light_bg);
			Bitmap mNewsideBitmap = MyUtils.getNewSideFrameBitmap(mWpBitmap,
					mHighLightBitmap);
			m_wallpaper4_Btn.setImageBitmap(mNewsideBitmap);
			mWpBitmap.recycle();
			mHighLightBitmap.recycle();
			break;
		}

		default:
			break;

		}
	}

	/**
	 * readWpFocus_Value reads this key from AppGlobal.SAVE_PATH with default 0, so the first
	 * wallpaper is framed until a choice has been stored.
	 */
	private void saveWpFocus_Value() {
		MyUtils.WriteValueToSaveFile(context, "wallpaper.focus.value",
				m_nFocus);
	}

	private void readWpFocus_Value() {
		m_nFocus = MyUtils.ReadSaveValue(context, AppGlobal.SAVE_PATH,
				"wallpaper.focus.value", 0);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Sends the same command and stores the same value as the quit button, then finishes with
		// the slide animation; the key is still passed to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			m_BluetoothManager.sendBeeVoice();
			byte[] buf = new byte[2];
			buf[0] = 3;
			buf[1] = 91;
			m_BluetoothManager.write_with_crc(buf);
			MyUtils.WriteValueToSaveFile(context, "current.sub.view.id",
					254);
			finish();
			overridePendingTransition(R.anim.slide_in_left,
					R.anim.slide_out_left);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onWallpaperChange(byte wallpaper) {
		cleanHighLightDisplay();
		m_nFocus = wallpaper & 0xff;
		highLightDisplayFocusBmp(wallpaper);
	}

	/**
	 * Maps a mode code to a screen: 1 radio, 2 to 4 USB play, 5 stream play, 6 AUX in, 7 AV in.
	 * Each sets RESULT_OK, finishes and starts the target with FLAG_ACTIVITY_NEW_TASK. Code 160
	 * only stores 160 as the main view id and finishes; other codes do nothing.
	 */
	public void switchMode(int nMode) {
		switch (nMode) {
		case 1: // 收音机模式
			// finish only marks this activity to close, so the start call below it still runs from
			// this context.
			setResult(Activity.RESULT_OK, new Intent());
			finish();

			Intent intentRadioActivity = new Intent();
			intentRadioActivity.setClass(context, RadioActivity.class);
			intentRadioActivity
					.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intentRadioActivity);
			overridePendingTransition(R.anim.slide_in_left,
					R.anim.slide_out_left);

			break;

		case 2:
		case 3:
		case 4:

			setResult(Activity.RESULT_OK, new Intent());
			finish();

			Intent intent = new Intent(context, UsbPlayActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_left,
					R.anim.slide_out_left);

			break;

		case 5: // 蓝牙模式

			setResult(Activity.RESULT_OK, new Intent());
			finish();

			Intent intentBtPlay = new Intent();
			intentBtPlay.setClass(context, StreamPlayActivity.class);
			intentBtPlay
					.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intentBtPlay);
			overridePendingTransition(R.anim.slide_in_left,
					R.anim.slide_out_left);

			break;
		case 6: // AUX模式

			setResult(Activity.RESULT_OK, new Intent());
			finish();

			Intent intentAuxPlay = new Intent();
			intentAuxPlay.setClass(context, AuxInActivity.class);
			intentAuxPlay.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intentAuxPlay);
			overridePendingTransition(R.anim.slide_in_left,
					R.anim.slide_out_left);

			break;
		case 7: // AV模式

			setResult(Activity.RESULT_OK, new Intent());
			finish();

			Intent intentAVPlay = new Intent();
			intentAVPlay.setClass(context, AvInActivity.class);
			intentAVPlay.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intentAVPlay);
			overridePendingTransition(R.anim.slide_in_left,
					R.anim.slide_out_left);

			break;

		case 160:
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
		// Logs every call at error level, including calls ignored because the screen is not in the
		// foreground.
		Log.e(TAG, "onSwitchModeChange nMode = " + nMode + " m_bIsMyUI = " + m_bIsMyUI);
	    if (m_bIsMyUI) {
			switchMode(nMode);
		}
	}
	
	@Override
	public void onSubViewChange(int nSubView) {
		if (m_bIsMyUI) {
			m_curSubView = nSubView;
			if (m_oldSubView != m_curSubView) {
				if (m_curSubView == 7) {
					finish();
					Intent toSettingRGBAct = new Intent(context,
							SettingRGBActivity.class);
					startActivityForResult(toSettingRGBAct, 18);
					overridePendingTransition(R.anim.slide_in_left,
							R.anim.slide_out_left);

					m_oldSubView = m_curSubView;
				} else if (m_curSubView == 8) {
					finish();
					Intent toSettingWallPagerAct = new Intent(context,
							SettingWallpaperActivity.class);
					startActivityForResult(toSettingWallPagerAct, 18);
					overridePendingTransition(R.anim.slide_in_left,
							R.anim.slide_out_left);

					m_oldSubView = m_curSubView;
				}
			}
		}
		
	}
	@Override
	public void onBTDisconnectChange(byte status) {
		// Any disconnect status closes the screen while it is in the foreground.
		if (m_bIsMyUI) {
			close_and_to_home();
		}
	}
	
	/**
	 * Stores 254 as the sub-view id, sets RESULT_OK and finishes with the slide animation; both
	 * Bluetooth callbacks leave the screen this way.
	 */
	public void close_and_to_home() {
		MyUtils.WriteValueToSaveFile(context, "current.sub.view.id",
				254);
		setResult(Activity.RESULT_OK, new Intent());
		finish();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
	}


	@Override
	public void onBTStatusChange(int nStatus) {
		if (m_bIsMyUI) {
			// Statuses 0 and 1 close the screen; any other status leaves it open.
			if (nStatus == 1 || nStatus ==0) {
				close_and_to_home();
			}
		}
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
	/**
	 * Mute and volume changes are received but have no effect on this screen.
	 */
	@Override
	public void onMuteChange(byte value) {
	}


	@Override
	public void onVolumeChange(byte newValue) {
	}

}
