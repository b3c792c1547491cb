/*
 * Lets the user set the colour of one lighting zone, and the device volume, over a Bluetooth link.
 * onCreate picks the zone index from ap.systemAp.currentSubViewId and builds the views. onStart
 * then registers the activity with the BluetoothManager singleton and refreshes everything from
 * the shared ap.rgbAp arrays. User input from the sliders, the colour ring and the preset buttons
 * is written into those arrays at currentRgbZone and sent as short CRC-framed commands. Device
 * callbacks redraw the views, or close the activity, only while m_bIsMyUI is true. A one-second
 * self-posting message on m_VolumeHandler shows the volume panel and hides it again once the
 * volume stops changing.
 */
package com.dorrabex;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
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
import com.dorrabex.utils.EventUtils;
import com.dorrabex.utils.MyUtils;
import com.dorrabex.views.RGB_CircleProgress;

import java.util.Locale;

/**
 * Implements the many BluetoothManager listener interfaces so that one object receives every
 * device notification this screen cares about. onSkinNumChange is left empty.
 */
public class SettingRGBActivity extends Activity 
	implements 
		BluetoothManager.OnAutoManualChangeListener, 
		BluetoothManager.OnBlueChangeListener,
		BluetoothManager.OnBTDisconnectListener,
		BluetoothManager.OnBTStatusChangeListener,
		BluetoothManager.OnGreenChangeListener,
		BluetoothManager.OnMuteChangeListener,
		BluetoothManager.OnRedChangeListener,
		BluetoothManager.OnSkinNumChangeListener,
		BluetoothManager.OnSubViewChangeListener,		
		BluetoothManager.OnSunplusDataChangeListener,
		BluetoothManager.OnVolumeChangeListener,
		RGB_CircleProgress.OnRgbChangeListener,
		SeekBar.OnSeekBarChangeListener {

	/**
	 * Red, green and blue sliders get a range of 0..255 in initActivity, so that one slider step
	 * matches one byte sent to the device.
	 */
	private SeekBar m_RedSeekBar;
	private SeekBar m_GreenSeekBar;
	private SeekBar m_BlueSeekBar;
	private RGB_CircleProgress m_RGB_CircleProgress;
	/**
	 * Two-position switch whose progress mirrors ap.rgbAp.auto for the zone: 0 is manual, 1 is
	 * auto.
	 */
	private SeekBar m_Manual_Auto_SeekBar;

	private TextView m_RedTextView;
	private TextView m_BlueTextView;
	private TextView m_GreenTextView;

	private BluetoothManager m_BluetoothManager = null;

	private static final String TAG = "RGBActivity";
	
	private Context 	context;
	
	private ImageButton volBtn, volAddBtn, volSubBtn, volMuteBtn;	
	private SeekBar volSeekBar;
	private TextView volTextView;	
	private LinearLayout volumeLayout, Layout1, Layout2, Layout3;
	/**
	 * True between onStartTrackingTouch and onStopTrackingTouch of the volume slider. Only while
	 * it is set does a progress change send a volume command, so calls to setProgress from code
	 * are not echoed back to the device. It also keeps the panel's idle counter at zero.
	 */
	private boolean m_bVolSeekBarTouch = false;
	private ImageButton m_exitBtn;
	/**
	 * Colour-bar bitmap decoded in onCreate. Its cached height picks the row that getBmpPixelValue
	 * samples.
	 */
	private Bitmap        m_colorBarSrcBmp = null;
	private int           m_nColorBarWidth;
	private int           m_nColorBarHeight; 
	
	/**
	 * Set in onStart and onResume, cleared in onPause and onStop. Device callbacks test it so that
	 * a screen in the background neither redraws nor navigates.
	 */
	private boolean m_bIsMyUI = false;
	/**
	 * Last main-view mode acted on. onStart switches only when the saved mode differs from it, and
	 * switchMode overwrites it with every mode it receives.
	 */
	private int m_nOld_mode = 0;
	private int m_nColorValue = 0, m_nMixColorBarPos = 0;
	private int m_oldSubView = 0;
	private int m_curSubView = 0;
	
	/**
	 * Press timestamps for the volume + and - buttons, compared on release against a 400 ms limit.
	 */
	private long m_lAddBtnDownTime = 0, m_lSubBtnDownTime = 0;
	/**
	 * Each flag is true while its button is held, which resets the panel's idle count on every
	 * sample.
	 */
	private boolean m_bVolAddBtnDown = false, m_bVolSubBtnDown = false, m_bVolMuteBtnDown = false;	
	private int m_nOldMute = 0;
	/**
	 * Volume seen at the previous one-second sample. Opening the panel from volBtn sets it to
	 * 0xFF, so the first sample counts as a change unless the volume really is 255.
	 */
	private int  m_nOldVolume = 0;
	/**
	 * m_nCount counts consecutive one-second samples with no volume change and no touch.
	 */
	private int m_nMute = 0, m_nVolume= 0, m_nCount = 0;
	private final int SEND_VOLUME_MSG       = 1;
	private final int SAMPLE_DATA_CHANGE_MSG= 2;
	private final int SAVE_RGB_MSG = 3;
	private boolean m_bLongDown = false;
	/**
	 * Index into the ap.rgbAp red, green, blue and auto arrays, in the range 0..3. It is also the
	 * last byte of every colour command sent from this screen.
	 */
	private int currentRgbZone;
	
	/**
	 * Created while the activity is being constructed on the main thread, so the no-argument
	 * Handler runs its messages there and may touch views. SEND_VOLUME_MSG passes arg1 to
	 * updateVolumeBar. SAMPLE_DATA_CHANGE_MSG samples the volume once and re-posts itself.
	 */
	private Handler m_VolumeHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SEND_VOLUME_MSG:
				int nVolume = msg.arg1;				
				updateVolumeBar(nVolume);
				break;
			case SAMPLE_DATA_CHANGE_MSG:				
				if (m_nVolume != m_nOldVolume) {
					m_nCount = 0;
				} else if (m_bVolSeekBarTouch 
						|| m_bVolAddBtnDown 
						|| m_bVolSubBtnDown
						|| m_bVolMuteBtnDown) {
					m_nCount = 0;
				} else {					
					// Trace with nothing touched after a change: the first sample sets the count
					// to 0, and the next three set it to 1, 2 and 3. At 3 the panel hides.
					m_nCount++;
				}
				m_nOldVolume = m_nVolume;
				// hide the volume panel after about 3 idle seconds
				if (m_nCount < 3) {
					volumeLayout.setVisibility(View.VISIBLE);
					sendEmptyMessageDelayed(SAMPLE_DATA_CHANGE_MSG, 1000);
				} else {
					// Removing any pending copy stops the loop until a touch or a volume callback
					// posts the message again.
					this.removeMessages(SAMPLE_DATA_CHANGE_MSG);
					volumeLayout.setVisibility(View.INVISIBLE);
				}
				break;

			default:
				break;
			}
		}
	};
	
	private Ap ap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "++ onCreate ++");
		context = this;
		// The application object holds the state shared across screens: systemAp, rgbAp and
		// audioAp.
		ap = (Ap)getApplicationContext();
		BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		// finish() only asks for the activity to close, so the rest of onCreate still runs when
		// Bluetooth is missing or off.
		if (mBluetoothAdapter == null || mBluetoothAdapter.isEnabled() == false) {
			finish();
		}	
		//获取色表位图
		m_colorBarSrcBmp    = BitmapFactory.decodeResource(context.getResources(), R.drawable.rgb_pixel);
		m_nColorBarWidth    = m_colorBarSrcBmp.getWidth();
		m_nColorBarHeight   = m_colorBarSrcBmp.getHeight();		
		
		// initZone must come first, because initActivity logs the zone values and calls updateRgb,
		// and both index the arrays by currentRgbZone.
		initZone();
		initActivity();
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
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onStart() {
		super.onStart();
		this.m_bIsMyUI = true;
		// The saved main view id defaults to 0. Because m_nOld_mode also starts at 0, a first
		// start with nothing saved triggers no switch.
		int mode = MyUtils.ReadSaveValue(context, AppGlobal.SAVE_PATH, "current.main.view.id", 0);
		if (mode != m_nOld_mode) {
			EventUtils.switchMainView(this, mode);
			m_nOld_mode = mode;
		}
		// Click handlers and sendRgbHandler call m_BluetoothManager without a null check, so they
		// depend on this call having returned an instance.
		m_BluetoothManager = BluetoothManager.getInstance();
		if (m_BluetoothManager != null) {
			m_BluetoothManager.setonRedChangeListener(this);
			m_BluetoothManager.setonBlueChangeListener(this);
			m_BluetoothManager.setonGreenChangeListener(this);
			m_BluetoothManager.setonAutoManualChangeListener(this);
			
			m_BluetoothManager.setonSunplusDataChangeListener(this);
			m_BluetoothManager.setonSubViewChangeListener(this);
			m_BluetoothManager.setonBTStatusChangeListener(this);
			m_BluetoothManager.setonBTDisconnectStatusChangeListener(this);
			m_BluetoothManager.setonVolumeListener(this);
			m_BluetoothManager.setonMuteListener(this);	
			
			m_BluetoothManager.setonSkinNumChangeListener(this);
		}

		// Redraws from ap.rgbAp, which callbacks may have changed while the activity was stopped
		// and the views were not updated.
		updateRgb();
	}

	// sub view ids 16, 17 and 18 select zones 1 to 3, anything else zone 0
	private void initZone(){
		if(ap.systemAp.currentSubViewId == 16){
			currentRgbZone = 1;
		}
		else if(ap.systemAp.currentSubViewId == 17){
			currentRgbZone = 2;
		}
		else if(ap.systemAp.currentSubViewId == 18){
			currentRgbZone = 3;
		}
		else{
			currentRgbZone = 0;
		}
	}
	
	//更新界面上的红色亮度和环滚动条的位置
	private int getRedProgress() {
		// Reads the zone's stored red byte as an unsigned value for the slider. In auto mode the
		// slider and text show 0 but the stored byte is left as it is. For example, a stored 0xC8
		// shows as 200 with auto 0 and as 0 with auto 1.
		int progress = ByteUtils.byteToUInt(ap.rgbAp.red[currentRgbZone]);
		if(ap.rgbAp.auto[currentRgbZone] == 1) {
			progress = 0;
		}
		return progress;
	}
	/**
	 * Moves only the slider. onProgressChanged ignores this change because it does not come from
	 * the user, so nothing is sent.
	 */
	private void updateRedSeekBar(){
		m_RedSeekBar.setProgress(getRedProgress());
	}

	private void updateRedText() {
		m_RedTextView.setText(String.format(Locale.ENGLISH, "%d", getRedProgress()));		
	}
	/**
	 * Slider and text together. The device callbacks and auto switching use this pair.
	 */
	private void updateRed(){
		updateRedSeekBar();
		updateRedText();
	}

	
	private int getGreenProgress(){
		// Same rule as red: the unsigned stored byte, or 0 while the zone is in auto mode.
		int progress = ByteUtils.byteToUInt(ap.rgbAp.green[currentRgbZone]);
		if(ap.rgbAp.auto[currentRgbZone] == 1) {
			progress = 0;
		}
		return progress;
	}
	private void updateGreenSeekBar(){
		m_GreenSeekBar.setProgress(getGreenProgress());
	}
	private void updateGreenText() {
		m_GreenTextView.setText(String.format(Locale.ENGLISH, "%d", getGreenProgress()));
	}
	private void updateGreen(){
		updateGreenSeekBar();
		updateGreenText();
	}

	
	
	private int getBlueProgress(){
		// Same rule as red and green, for the blue byte of the zone.
		int progress = ByteUtils.byteToUInt(ap.rgbAp.blue[currentRgbZone]);
		if(ap.rgbAp.auto[currentRgbZone] == 1) {
			progress = 0;
		}
		return progress;
	}
	private void updateBlueSeekBar(){
		m_BlueSeekBar.setProgress(getBlueProgress());
	}
	
	private void updateBlueText() {
		m_BlueTextView.setText(String.format(Locale.ENGLISH, "%d", getBlueProgress()));
	}
	private void updateBlue(){
		updateBlueSeekBar();
		updateBlueText();
	}

	/**
	 * Last angle reported by the colour ring in onRgbChange. updateCircleProgress pushes it back
	 * to the ring.
	 */
	private int m_nAngle = 0;
	private void updateCircleProgress() {
		m_RGB_CircleProgress.updatePos(m_nAngle);
	}

	
	private void updateAuto(){
		// The auto byte is used directly as progress, which works because the switch's maximum is
		// 1 and the stored value is 0 or 1.
		m_Manual_Auto_SeekBar.setProgress(ap.rgbAp.auto[currentRgbZone]);
	}

	/**
	 * Colours first, then the auto switch. The colour values already take the auto byte into
	 * account.
	 */
	private void updateRgb() {
		updateRed();
		updateGreen();
		updateBlue();
		updateAuto();
	}
	

	/**
	 * Builds the whole layout and attaches every listener. onConfigurationChanged calls it again,
	 * so each rebuild replaces the views and re-binds the handlers. The title follows the sub view
	 * id: id 15 gets the all-zones title, although initZone maps 15 to zone 0.
	 */
	public void initActivity() {
		setContentView(R.layout.setting_rgb);
		TextView title = (TextView)findViewById(R.id.rgbsetting_menu_title);
		if (ap.systemAp.currentSubViewId == 16){
			title.setText(R.string.Zone1);
		}
		else if (ap.systemAp.currentSubViewId == 17){
			title.setText(R.string.Zone2);
		}
		else if (ap.systemAp.currentSubViewId == 18){
			title.setText(R.string.Zone3);
		}
		else if (ap.systemAp.currentSubViewId == 15){
			title.setText(R.string.Zone_All);
		}
		else{
			title.setText(R.string.R_G_B);
		}
		
		m_exitBtn = (ImageButton) findViewById(R.id.rgbsetting_quit_btn);
		// Exit beeps and sends a two-byte command whose second byte depends on
		// ap.systemAp.supportRgb, then saves sub view 254. The activity finishes here only in demo
		// mode. Otherwise it stays open until a callback such as onSubViewChange with 254 closes
		// it.
		m_exitBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				m_BluetoothManager.sendBeeVoice();
				if(ap.systemAp.supportRgb == 1) {
					m_BluetoothManager.write_with_crc(new byte[] {(byte)0x03, (byte)0x38});
				}
				else {
					m_BluetoothManager.write_with_crc(new byte[] {(byte)0x03, (byte)0x5B});
				}
				MyUtils.WriteValueToSaveFile(context, "current.sub.view.id", 254);
				if(AppGlobal.SUPPORT_DEMO) {
					finish();
				}
			}
		});
		
		m_RedSeekBar = (SeekBar) findViewById(R.id.red_seek_bar);
		// One byte per channel, so 0..255.
		m_RedSeekBar.setMax(255);
		
		m_GreenSeekBar = (SeekBar) findViewById(R.id.green_seek_bar);
		m_GreenSeekBar.setMax(255);
		
		m_BlueSeekBar = (SeekBar) findViewById(R.id.blue_seek_bar);
		m_BlueSeekBar.setMax(255);

		m_RGB_CircleProgress = (RGB_CircleProgress) findViewById(R.id.rgbsetting_rgb_seek_bar);
		m_RGB_CircleProgress.setOnRgbListener(this);
		
		m_Manual_Auto_SeekBar = (SeekBar) findViewById(R.id.auto_manual_seek_bar);
		m_Manual_Auto_SeekBar.setMax(1);

		m_RedTextView = (TextView) findViewById(R.id.red_value_txtview);
		m_BlueTextView = (TextView) findViewById(R.id.blue_value_txtview);
		m_GreenTextView = (TextView) findViewById(R.id.green_value_txtview);

		// One listener serves all four bars. onProgressChanged tells them apart by view id.
		m_RedSeekBar.setOnSeekBarChangeListener(this);
		m_GreenSeekBar.setOnSeekBarChangeListener(this);
		m_BlueSeekBar.setOnSeekBarChangeListener(this);

		m_Manual_Auto_SeekBar.setOnSeekBarChangeListener(this);
		
		// The & 0xff shows each stored byte as unsigned hex instead of a sign-extended int.
		Log.d(TAG,
				"R : " + Integer.toHexString(ap.rgbAp.red[currentRgbZone] & 0xff)
				+ " G : " + Integer.toHexString(ap.rgbAp.green[currentRgbZone] & 0xff)
				+ " B : " + Integer.toHexString(ap.rgbAp.blue[currentRgbZone] & 0xff)
				+ " A : " + Integer.toHexString(ap.rgbAp.auto[currentRgbZone] & 0xff));
		
		updateRgb();

		// preset colour buttons: 0x1C, preset index, zone
		ImageButton btn = (ImageButton) findViewById(R.id.red_btn);
		btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				m_BluetoothManager.sendBeeVoice();
				// Each preset moves the ring to its index, 0..7, and sends the same index as the
				// second byte of a 0x1C command.
				m_RGB_CircleProgress.setProgress(0);
				byte[] bs = new byte[] {(byte)0x1C, (byte)0, (byte) (currentRgbZone & 0xFF)};
				m_BluetoothManager.write_with_crc(bs);
			}
		});

		btn = (ImageButton) findViewById(R.id.pink_btn);
		btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				m_BluetoothManager.sendBeeVoice();
				m_RGB_CircleProgress.setProgress(1);
				byte[] bs = new byte[] {(byte)0x1C, (byte)1, (byte) (currentRgbZone & 0xFF)};
				m_BluetoothManager.write_with_crc(bs);
			}
		});

		btn = (ImageButton) findViewById(R.id.purple_btn);
		btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				m_BluetoothManager.sendBeeVoice();
				m_RGB_CircleProgress.setProgress(2);
				byte[] bs = new byte[] {(byte)0x1C, (byte)2, (byte) (currentRgbZone & 0xFF)};
				m_BluetoothManager.write_with_crc(bs);
			}
		});

		btn = (ImageButton) findViewById(R.id.blue_btn);
		btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				m_BluetoothManager.sendBeeVoice();
				m_RGB_CircleProgress.setProgress(3);
				byte[] bs = new byte[] {(byte)0x1C, (byte)3, (byte) (currentRgbZone & 0xFF)};
				m_BluetoothManager.write_with_crc(bs);
			}
		});

		btn = (ImageButton) findViewById(R.id.cyan_btn);
		btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				m_BluetoothManager.sendBeeVoice();
				m_RGB_CircleProgress.setProgress(4);
				byte[] bs = new byte[] {(byte)0x1C, (byte)4, (byte) (currentRgbZone & 0xFF)};
				m_BluetoothManager.write_with_crc(bs);
			}
		});

		btn = (ImageButton) findViewById(R.id.green_btn);
		btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				m_BluetoothManager.sendBeeVoice();
				m_RGB_CircleProgress.setProgress(5);
				byte[] bs = new byte[] {(byte)0x1C, (byte)5, (byte) (currentRgbZone & 0xFF)};
				m_BluetoothManager.write_with_crc(bs);
			}
		});

		btn = (ImageButton) findViewById(R.id.yellow_btn);
		btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				m_BluetoothManager.sendBeeVoice();
				m_RGB_CircleProgress.setProgress(6);
				byte[] bs = new byte[] {(byte)0x1C, (byte)6, (byte) (currentRgbZone & 0xFF)};
				m_BluetoothManager.write_with_crc(bs);
			}
		});

		btn = (ImageButton) findViewById(R.id.orange_btn);
		btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				m_BluetoothManager.sendBeeVoice();
				m_RGB_CircleProgress.setProgress(7);
				byte[] bs = new byte[] {(byte)0x1C, (byte)7, (byte) (currentRgbZone & 0xFF)};
				m_BluetoothManager.write_with_crc(bs);
			}
		});
		
		volumeLayout = (LinearLayout) findViewById(R.id.volume_layout_parent);
		// The volume panel starts hidden and is shown only by volBtn or a volume callback.
		volumeLayout.setVisibility(View.INVISIBLE);
		
		volBtn = (ImageButton) findViewById(R.id.vol_btn);		
		// The saved mute flag picks the title icon before any device callback arrives.
		m_nMute = MyUtils.ReadSaveValue(context, AppGlobal.SAVE_PATH, "mute.value", 0);
		volBtn.setBackgroundResource(m_nMute == 1 ? R.drawable.vol_title_mute_icon : R.drawable.vol_title_icon);
		
		// Releasing volBtn opens the panel and restarts sampling with m_nOldVolume forced to 0xFF.
		// Returning false leaves the event unconsumed.
		volBtn.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					m_BluetoothManager.sendBeeVoice();
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					openVolumeLayout();
					m_nOldVolume = 0xFF;
					m_VolumeHandler.removeMessages(SAMPLE_DATA_CHANGE_MSG);
					m_VolumeHandler.sendEmptyMessageDelayed(SAMPLE_DATA_CHANGE_MSG, 1000);
				}
				return false;
			}
		});

		initVolumeLayout();
		
	}
	
	@Override  
    	public void onConfigurationChanged(Configuration newConfig) {  
        	super.onConfigurationChanged(newConfig);  
        	initActivity();
           
    	}
	@Override
	public void onStop() {
		// When the screen is off at stop time the activity finishes instead of staying in the back
		// stack.
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		if (!pm.isScreenOn()) {
			finish();
		}
		this.m_bIsMyUI = false;
		super.onStop();
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back stops the volume sampling and runs the exit button's handler. The key is then still
		// passed to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			m_VolumeHandler.removeMessages(SAMPLE_DATA_CHANGE_MSG);
			m_exitBtn.callOnClick();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onRedChange(byte[] value) {
		if(this.m_bIsMyUI)
		updateRed();
	}

	@Override
	public void onGreenChange(byte[] value) {
		if(this.m_bIsMyUI)
		updateGreen();
	}

	@Override
	public void onBlueChange(byte[] value) {
		if(this.m_bIsMyUI)
		updateBlue();
	}

	@Override
	public void onAutoManualChange(byte[] value) {
		if(this.m_bIsMyUI)
		updateAuto();
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if (seekBar.getId() == R.id.red_seek_bar) {
			if (fromUser) {
				Log.d(TAG, "onProgressChanged red seek bar");
				ap.rgbAp.red[currentRgbZone] = (byte) (progress& 0xff);
				updateRedText();
				byte[] bs = new byte[] { (byte)0x15, (byte) (ap.rgbAp.red[currentRgbZone] & 0xff), (byte) (currentRgbZone & 0xFF) };
				if (m_BluetoothManager != null) {
					m_BluetoothManager.write_with_crc(bs);
				}
			}
		} else if (seekBar.getId() == R.id.green_seek_bar) {
			if (fromUser) {
				Log.d(TAG, "onProgressChanged green seek bar");
				ap.rgbAp.green[currentRgbZone] = (byte) (progress& 0xff);
				updateGreenText();
				byte[] bs = new byte[] { (byte)0x16, (byte) (ap.rgbAp.green[currentRgbZone] & 0xff), (byte) (currentRgbZone & 0xFF) };
				if (m_BluetoothManager != null) {
					m_BluetoothManager.write_with_crc(bs);
				}
			}
		} else if (seekBar.getId() == R.id.blue_seek_bar) {
			if (fromUser) {
				Log.d(TAG, "onProgressChanged blue seek bar");
				ap.rgbAp.blue[currentRgbZone] = (byte) (progress& 0xff);
				updateBlueText();
				byte[] bs = new byte[] { (byte)0x17, (byte) (ap.rgbAp.blue[currentRgbZone] & 0xff), (byte) (currentRgbZone & 0xFF) };
				if (m_BluetoothManager != null) {
					m_BluetoothManager.write_with_crc(bs);
				}
			}
		} else if (seekBar.getId() == R.id.auto_manual_seek_bar) {
			if (fromUser) {
				Log.d(TAG, "onProgressChanged auto seek bar");
				// The stored byte is compared with the new progress, so a drag that ends on the
				// same position sends nothing. When the value does change, the colour views
				// refresh because auto mode forces them to show 0.
				if (ap.rgbAp.auto[currentRgbZone] != progress)
				{
					ap.rgbAp.auto[currentRgbZone] = (byte) (progress > 0 ? 1 : 0);
					updateRed();
					updateGreen();
					updateBlue();
					byte[] bs = new byte[] { (byte)0x19, (byte) (ap.rgbAp.auto[currentRgbZone] & 0xff), (byte) (currentRgbZone & 0xFF) };
					if (m_BluetoothManager != null) {
						m_BluetoothManager.write_with_crc(bs);
					}
				}
			}
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// Every bar that uses this listener beeps once when a drag starts.
		m_BluetoothManager.sendBeeVoice();
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		
	}

	/**
	 * Returns the packed ARGB colour of the sampled pixel as Bitmap.getPixel gives it.
	 */
	public int getBmpPixelValue(Bitmap bitmap, int xPos) {
		// The middle row of the colour bar is sampled at xPos, which must be in
		// 0..m_nColorBarWidth-1, or getPixel throws IllegalArgumentException.
		return bitmap.getPixel(xPos, m_nColorBarHeight / 2) & 0xFFFFFFFF;
	}
	
	/**
	 * Acts on a main-view mode from the device. Modes 0 and 160 send {0x05, 0xFE}, persist the
	 * views and close this screen. The other handled modes persist nothing except 161, finish, and
	 * start the matching activity in a new task. An unhandled mode does nothing, but it is still
	 * recorded in m_nOld_mode.
	 */
	public void switchMode(int mode) {
		Log.e(TAG, "--- switchMode ---  mode = " + mode);
		Intent intent;
		switch (mode) {
		case 0:
		case 160:
			m_BluetoothManager.write_with_crc(new byte[] {(byte)0x05, (byte)0xFE});
			MyUtils.WriteValueToSaveFile(context, "current.sub.view.id", 254);
			MyUtils.WriteValueToSaveFile(context, "current.main.view.id", 160);
			finish();
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
			break;
		case 161:
			MyUtils.WriteValueToSaveFile(context, "current.main.view.id", 161);
			finish();
			intent = new Intent();
			intent.setClass(context, SettingActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
			break;
		case 1:
			setResult(RESULT_OK, new Intent());
			finish();
			intent = new Intent();
			intent.setClass(context, RadioActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
			break;
		case 2:
		case 3:
		case 4:
			setResult(RESULT_OK, new Intent());
			finish();
			intent = new Intent();
			intent.setClass(context, UsbPlayActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
			break;
		case 5:
			setResult(RESULT_OK, new Intent());
			finish();
			intent = new Intent();
			intent.setClass(context, StreamPlayActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
			break;
		case 6:
			setResult(RESULT_OK, new Intent());
			finish();
			intent = new Intent();
			intent.setClass(context, AuxInActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
			break;
		case 7:
			setResult(RESULT_OK, new Intent());
			finish();
			intent = new Intent();
			intent.setClass(context, AvInActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
			break;
		case 8:
			setResult(RESULT_OK, new Intent());
			finish();
			intent = new Intent();
			intent.setClass(context, SxmActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
			break;
		default:
			break;
		}
		m_nOld_mode = mode;
	}
	
	@Override
	public void onSwitchModeChange(int mode) {
		Log.e(TAG, "  onSwitchModeChange  mode = " + mode + ", m_bIsMyUI = " + m_bIsMyUI);
		// Ignored while in the background, so a stopped instance never launches another screen.
		if (this.m_bIsMyUI) {
			switchMode(mode);
		}
	}
	
	@Override
	public void onSubViewChange(int nSubViewID) {
		Log.e(TAG, "onSubViewChange mode = " + nSubViewID + ", m_bIsMyUI = " + m_bIsMyUI);
		if (this.m_bIsMyUI) {
			// Sub view 254 is the value the exit paths save, and receiving it closes the screen.
			if (nSubViewID == 254) {
				finish();	
				overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
			} 
		}
	}
	
	@Override
	public void onBTDisconnectChange(byte value) {
		if (this.m_bIsMyUI) {
			close_and_to_home();
		}
	}
	
	/**
	 * Saves sub view 254 so other screens see that no sub view is open, then returns RESULT_OK and
	 * closes.
	 */
	public void close_and_to_home() {
		MyUtils.WriteValueToSaveFile(context, "current.sub.view.id", 254);
		setResult(RESULT_OK, new Intent());
		finish();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
	}
	
	@Override
	public void onBTStatusChange(int value) {
		// Only status values 0 and 1 close the screen. Any other status is ignored.
		if(this.m_bIsMyUI && (value == 1 || value == 0) ){
			close_and_to_home();
		}
	}

	@Override
	public void onSkinNumChange(byte[] newData) {
	}
	
	/**
	 * Wires the volume panel. Touching Layout1 or Layout2 hides the panel and stops sampling.
	 * Layout3 consumes its touches with no action, so they do not reach the views beneath.
	 */
	public void initVolumeLayout() {
		Layout1 = (LinearLayout)findViewById(R.id.volume_layout_1);
		Layout1.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					m_BluetoothManager.sendBeeVoice();
					m_VolumeHandler.removeMessages(SAMPLE_DATA_CHANGE_MSG);
					volumeLayout.setVisibility(View.INVISIBLE);
				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {

				} else if (event.getAction() == MotionEvent.ACTION_UP) {

				}
				return true;
			}
		});

		Layout2 = (LinearLayout)findViewById(R.id.volume_layout_2);
		Layout2.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					m_BluetoothManager.sendBeeVoice();
					m_VolumeHandler.removeMessages(SAMPLE_DATA_CHANGE_MSG);
					volumeLayout.setVisibility(View.INVISIBLE);
				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {

				} else if (event.getAction() == MotionEvent.ACTION_UP) {

				}
				return true;
			}
		});

		Layout3 = (LinearLayout)findViewById(R.id.volume_layout_3);
		Layout3.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {

				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {

				} else if (event.getAction() == MotionEvent.ACTION_UP) {

				}
				return true;
			}
		});

		volTextView = (TextView) findViewById(R.id.vol_value);
		volMuteBtn = (ImageButton) findViewById(R.id.vol_mute_btn);
		// On release, the mute button sends the current m_nMute as the second byte of a 0x06
		// command and restarts the idle sampling. In this class m_nMute changes only through
		// onMuteChange and readVolumeMute.
		volMuteBtn.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					m_BluetoothManager.sendBeeVoice();
					m_bVolMuteBtnDown = true;
				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {

				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					m_bVolMuteBtnDown = false;
					byte[] bs = new byte[] { (byte)0x06, (byte) (m_nMute & 0xff) };
					if (m_BluetoothManager != null) {
						m_BluetoothManager.write_with_crc(bs);
					}

					m_VolumeHandler.removeMessages(SAMPLE_DATA_CHANGE_MSG);
					m_VolumeHandler.sendEmptyMessageDelayed(SAMPLE_DATA_CHANGE_MSG, 1000);
				}
				return true;
			}
		});

		volAddBtn = (ImageButton) findViewById(R.id.vol_add_btn);
		// A release within 400 ms of the press adds one and clamps to ap.audioAp.volMax. For
		// example, at volMax the volume stays at volMax but is still sent by updateVolumeBar.
		// Longer presses change nothing, yet both values are saved.
		volAddBtn.setOnTouchListener(new View.OnTouchListener() {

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
		
		volSubBtn = (ImageButton) findViewById(R.id.vol_sub_btn);
		volSubBtn.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					m_BluetoothManager.sendBeeVoice();
					m_lSubBtnDownTime = System.currentTimeMillis();
					m_bVolSubBtnDown = true;
				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {

				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					m_bVolSubBtnDown = false;
					// Same tap rule as the + button, clamped at 0.
					if (System.currentTimeMillis() - m_lSubBtnDownTime < 400) {
						m_nVolume--;
						if (m_nVolume < 0) {
							m_nVolume = 0;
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

		volSeekBar = (SeekBar) findViewById(R.id.vol_seek_bar);
		// The slider's range follows the device maximum in ap.audioAp.volMax.
		volSeekBar.setMax(ap.audioAp.volMax);
		volSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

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
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Each step of a user drag sends {0x07, volume}, vibrates and saves the value.
				if (m_bVolSeekBarTouch) {
					m_nVolume = progress;
					m_BluetoothManager.SendVibate();
					byte[] bs = new byte[] { (byte)0x07, (byte) (m_nVolume & 0xff) };
					if (m_BluetoothManager != null) {
						m_BluetoothManager.write_with_crc(bs);
					}
					MyUtils.WriteValueToSaveFile(context, "volume.value", m_nVolume);
					updateVolumeMute();
				}
			}
		});

		// Reads the saved values first so that updateVolumeMute draws them.
		readVolumeMute();
		updateVolumeMute();
	}

	public void updateVolumeMute() {
		volMuteBtn.setImageResource(m_nMute == 1 ? R.drawable.vol_mute_icon : R.drawable.vol_icon);
		volSeekBar.setProgress(m_nVolume);
		volBtn.setBackgroundResource(m_nMute == 1 ? R.drawable.vol_title_mute_icon : R.drawable.vol_title_icon);
		// While muted, the number is replaced by an empty text.
		volTextView.setText(m_nMute != 1 ? ("" + m_nVolume) : ("" + ""));
	}

	public void readVolumeMute() {
		m_nMute = MyUtils.ReadSaveValue(context, AppGlobal.SAVE_PATH, "mute.value", 0);
		m_nVolume = MyUtils.ReadSaveValue(context, AppGlobal.SAVE_PATH, "volume.value", 0);
	}
	
	/**
	 * Sends the value to the device and redraws the slider and icons. The text shows m_nVolume.
	 */
	public void updateVolumeBar(int value) {
		byte[] bs = new byte[] { (byte)0x07, (byte) (value & 0xff) };
		if (m_BluetoothManager != null) {
			m_BluetoothManager.write_with_crc(bs);
		}

		volSeekBar.setProgress(value);
		volMuteBtn.setImageResource(m_nMute == 1 ? R.drawable.vol_mute_icon : R.drawable.vol_icon);
		volBtn.setBackgroundResource(m_nMute == 1 ? R.drawable.vol_title_mute_icon : R.drawable.vol_title_icon);
		volTextView.setText(m_nMute != 1 ? ("" + m_nVolume) : ("" + ""));
	}
	
	@Override
	public void onMuteChange(byte value) {
		// m_nMute is stored even in the background, so later redraws use the latest mute state.
		m_nMute = value & 0xff;
		if(m_bIsMyUI) {
			volMuteBtn.setImageResource(m_nMute == 1 ? R.drawable.vol_mute_icon : R.drawable.vol_icon);
			volBtn.setBackgroundResource(m_nMute == 1 ? R.drawable.vol_title_mute_icon : R.drawable.vol_title_icon);
			volTextView.setText(m_nMute != 1 ? ("" + m_nVolume) : ("" + ""));
		}
	}

	@Override
	public void onVolumeChange(byte value) {
		// The device changed the volume, so the panel is shown and the idle timer restarts.
		// setProgress here sends nothing unless the user is dragging at that moment.
		if(m_bIsMyUI) {
			openVolumeLayout();
			m_nVolume = value & 0xff;
			volSeekBar.setProgress(m_nVolume);
			volTextView.setText(m_nMute != 1 ? ("" + m_nVolume) : ("" + ""));
			m_VolumeHandler.removeMessages(SAMPLE_DATA_CHANGE_MSG);
			m_VolumeHandler.sendEmptyMessageDelayed(SAMPLE_DATA_CHANGE_MSG, 1000);
		}
	}
	
	public void openVolumeLayout() {
		// Only INVISIBLE is changed to VISIBLE. Any other visibility is left as it is.
		if (volumeLayout.getVisibility() == View.INVISIBLE) {
			volumeLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onRgbChange(int rgb, int angle, boolean isSend) {
		Log.d(TAG, "onRGBValueChange angle = " + angle);
		m_nAngle = angle;
		ap.rgbAp.red[currentRgbZone] = (byte) ((rgb >> 16) & 0xff);
		ap.rgbAp.green[currentRgbZone] = (byte) ((rgb >> 8) & 0xff);
		ap.rgbAp.blue[currentRgbZone] = (byte) ((rgb) & 0xff);
		if (ap.rgbAp.auto[currentRgbZone] == 1) {
			ap.rgbAp.auto[currentRgbZone] = 0;
			updateAuto();
		}
		updateRed();
		updateGreen();
		updateBlue();
		// throttle sending the colour to at most once per 300 ms
		if (isSend) {
			Log.d(TAG, "send hanler : " + sendRgbHandler.hasMessages(1));
			// When a send is already pending, nothing is queued. The handler reads ap.rgbAp when
			// it fires, so drags at 0, 100 and 200 ms produce one command at 300 ms carrying the
			// last colour.
			if (!this.sendRgbHandler.hasMessages(1)) {
				Message msg = this.sendRgbHandler.obtainMessage();
				msg.what = 1;
				this.sendRgbHandler.sendMessageDelayed(msg, 300);
			}
		}
	}

	/**
	 * Sends the full colour as {0x18, red, green, blue, zone} from the current values in ap.rgbAp.
	 */
	private Handler sendRgbHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				byte[] bs = new byte[] { (byte)0x18, (byte) (ap.rgbAp.red[currentRgbZone] & 0xff), (byte) (ap.rgbAp.green[currentRgbZone] & 0xff), (byte) (ap.rgbAp.blue[currentRgbZone] & 0xff), (byte) (currentRgbZone & 0xFF) };
				m_BluetoothManager.write_with_crc(bs);
				break;
			}
			return false;
		}
	});
}
