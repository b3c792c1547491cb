/*
 * Shows an equalizer screen with one seek bar, frequency label and value label per band, built in
 * code as horizontal rows in portrait or vertical columns in landscape, and mirrors band values
 * held in the application's shared audio state (ap.audioAp). User drags are turned into short
 * command arrays sent through the BluetoothManager singleton with write_with_crc, while the
 * listener callbacks registered in onStart redraw bars, range, frequency, EQ type, mute and volume
 * when the device reports changes. A pop-up volume panel is shown on demand and hidden by a
 * handler that polls once a second until three idle ticks pass. A slide-in menu, filled from saved
 * feature flags, hands other audio setting screens to BluetoothManager, and most device-driven
 * navigation is gated on m_bIsMyUI, which is true only between onResume and onPause, with the
 * current sub view id persisted under current.sub.view.id.
 */
package com.dorrabex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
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
import android.view.animation.Animation.AnimationListener;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dorrabex.BluetoothManager.OnAllEqValueListener;
import com.dorrabex.BluetoothManager.OnBTDisconnectListener;
import com.dorrabex.BluetoothManager.OnBTStatusChangeListener;
import com.dorrabex.BluetoothManager.OnEQChangeListener;
import com.dorrabex.BluetoothManager.OnEqRangeChangeListener;
import com.dorrabex.BluetoothManager.OnMuteChangeListener;
import com.dorrabex.BluetoothManager.OnOpenActyTaskChangeListener;
import com.dorrabex.BluetoothManager.OnSingleEqValueListener;
import com.dorrabex.BluetoothManager.OnSubViewChangeListener;
import com.dorrabex.BluetoothManager.OnSunplusDataChangeListener;
import com.dorrabex.BluetoothManager.OnVolumeChangeListener;
import com.dorrabex.ap.Ap;
import com.dorrabex.datas.AppGlobal;
import com.dorrabex.utils.ByteUtils;
import com.dorrabex.utils.DisplayUtils;
import com.dorrabex.utils.MyUtils;
import com.dorrabex.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Implements the BluetoothManager listener interfaces so the manager can call this activity
 * directly once onStart registers it, and implements the seek bar listener for every band bar
 * created in initActivity.
 */
public class AudioSettingEqActivity extends Activity implements
		OnEqRangeChangeListener, OnEQChangeListener, OnBTDisconnectListener,
		OnSunplusDataChangeListener, OnBTStatusChangeListener,
		OnMuteChangeListener, OnVolumeChangeListener,
		OnOpenActyTaskChangeListener, OnSubViewChangeListener,
		SeekBar.OnSeekBarChangeListener ,OnSingleEqValueListener,OnAllEqValueListener{
	private static final String TAG = "AudioSettingEqActivity";

	/**
	 * True only between onResume and onPause (onStop also clears it); the navigation callbacks
	 * check it so an instance that is not in front does not finish itself or start other screens.
	 */
	private boolean m_bIsMyUI = false;
	private Context context;
	private Ap ap;
	private BluetoothManager m_BluetoothManager = null;
	private LinearLayout 		m_audio_menu_layout;
	private LinearLayout 		eqScrollContainer;
	private ImageButton 		m_max_menuBtn;
	private ImageButton 		eqChartBtn;
	private Button 				eqTypeBtn;
	private ImageButton 		audioSettingBtn1;
	private ImageButton 		audioSettingBtn2;
	private ImageButton 		audioSettingBtn3;
	private ImageButton 		audioSettingBtn4;
	private ImageButton 		audioSettingBtn5;
	private ImageButton 		audioSettingBtn6;
	private ImageButton 		m_min_menuBtn;
	private TextView            rangeMinTextView;
	private TextView            rangeMaxTextView;
	/**
	 * Band seek bars; this list and the two label lists below are parallel, index i is the same
	 * band, and all three hold exactly eqNum entries after initActivity.
	 */
	private ArrayList<SeekBar>  valueSeekBarsArrayList = new ArrayList<SeekBar>();
	private ArrayList<TextView> valueTextViewsArrayList = new ArrayList<TextView>();
	private ArrayList<TextView> freqTextViewsArrayList = new ArrayList<TextView>();
	/**
	 * Current progress of each band bar, in seek bar units rather than signed values.
	 */
	private ArrayList<Integer>  eqValueArrayList = new ArrayList<Integer>();
	/**
	 * Last progress sent to the device per band; a change is sent only when the new progress
	 * differs from this, so repeated progress events do not resend.
	 */
	private ArrayList<Integer>  eqOldValueArrayList = new ArrayList<Integer>();
	private byte[] 				m_EQ_Range_Array;
	private byte[]              m_EQ_Value_Array;
	private int[]				eqValueIntArray;
	/**
	 * Offset subtracted from bar progress to get the signed band value in onStopTrackingTouch;
	 * stays 10 unless a saved range array exists, then it is that array's byte at index 2. With
	 * 10, progress 13 gives +3 and progress 4 gives -6.
	 */
	private int 				m_nCD_EQ_Range = 10;
	private DisplayUtils		displayUtils ;
	
	private ImageButton 		m_exitBtn;
	private LinearLayout 		m_volumeLayout;
	private LinearLayout 		m_Layout1;
	private LinearLayout 		m_Layout2;
	private LinearLayout 		m_Layout3;
	private ImageButton         m_volBtn;
	private ImageButton 		m_volSubBtn;
	private ImageButton 		m_volMuteBtn;
	private ImageButton 		m_volAddBtn;
	private SeekBar 			m_volSeekBar;
	private TextView 			m_volTextView;
	/**
	 * True while the user drags the volume bar; the bar's progress listener only sends while this
	 * is set, so setProgress calls from device callbacks are not echoed back.
	 */
	private boolean 			m_bVolSeekBarTouch = false;
	/**
	 * Press timestamps for the add and sub buttons; a release within 400 ms of the press counts as
	 * a tap that steps the volume by one.
	 */
	private long 				m_lAddBtnDownTime = 0;
	private boolean 			m_bVolAddBtnDown = false;
	private long 				m_lSubBtnDownTime = 0;
	private boolean 			m_bVolSubBtnDown = false;
	private boolean 			m_bVolMuteBtnDown = false;
	private int 				m_nOldMute = 0;
	private int 				m_nOldVolume = 0;
	private int 				m_nMute = 0;
	private int 				m_nVolume = 0;
	/**
	 * Consecutive one-second ticks with no volume change and no touch; the panel hides when it
	 * reaches 3.
	 */
	private int 				m_nCount = 0;

	private ImageButton         m_gainBtn;
	private ImageButton         m_sub_loud_Btn;
	private ImageButton 		m_eq_Btn; 
	private ImageButton 		m_fad_bal_Btn; 
	
	
	/**
	 * Message code that pushes msg.arg1 to updateVolumeBar.
	 */
	private final int SEND_VOLUME_MSG			= 1;
	/**
	 * Message code for the self-rescheduling one-second poll that decides when to hide the volume
	 * panel.
	 */
	private final int SAMPLE_DATA_CHANGE_MSG	= 2;
	
	/**
	 * Runs on the thread that created the activity, so updateVolumeBar and visibility changes here
	 * touch views safely from queued messages.
	 */
	private Handler m_VolumeHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SEND_VOLUME_MSG: {
				updateVolumeBar(msg.arg1);
			}

				break;
			// Trace after opening with m_volBtn (which sets m_nOldVolume to 0xFF): tick 1 sees a
			// change and sets count 0, ticks 2, 3 and 4 raise it to 1, 2 and 3, and tick 4 hides
			// the panel, about four seconds after opening if nothing is touched.
			case SAMPLE_DATA_CHANGE_MSG: {
				// A volume change since the previous tick restarts the idle count.
				if (m_nVolume != m_nOldVolume) {
					m_nCount = 0;
				} else {
					// A held add, sub or mute button or a dragged bar also keeps the count at zero
					// so the panel never hides mid-gesture.
					if (m_bVolSeekBarTouch || m_bVolAddBtnDown
							|| m_bVolSubBtnDown || m_bVolMuteBtnDown) {
						m_nCount = 0;
					} else {
						m_nCount++;
					}
				}
				// Remember this tick's volume so the next tick can detect a change.
				m_nOldVolume = m_nVolume;

				if (m_nCount < 3) {
					m_volumeLayout.setVisibility(View.VISIBLE);
					// The chain continues only by this re-post; it ends in the else branch or when
					// another handler removes the message.
					this.sendEmptyMessageDelayed(SAMPLE_DATA_CHANGE_MSG, 1000);
				} else {
					// Drop any other queued tick so a second chain cannot reopen the panel.
					removeMessages(SAMPLE_DATA_CHANGE_MSG);
					m_volumeLayout.setVisibility(View.INVISIBLE);// 隐藏音量
				}
			}
				break;
			}
		}
	};

	TranslateAnimation m_translateAnimation_IN;
	TranslateAnimation m_translateAnimation_OUT;
	RotateAnimation m_animation;
	
	/**
	 * Menu button slots not yet given a feature; prepareData fills it in order and
	 * addAudioSettingButton takes slots from the front.
	 */
	private ArrayList<ImageButton> availableSettingBtn =new ArrayList<ImageButton>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e(TAG, "++ onCreate ++");
		
		context = this;
		ap = (Ap) getApplicationContext();   						//全局数据
		displayUtils = new DisplayUtils(TAG);
		/* EQ 配置更新 */
		m_EQ_Range_Array =  MyUtils.ReadByteArrayValue(context,AppGlobal.SAVE_PATH, "eq.8lines.range");
		m_EQ_Value_Array =  MyUtils.ReadByteArrayValue(context,AppGlobal.SAVE_PATH, "eq.all.values");
		eqValueIntArray = readAllEQValues();
		
		// With no saved range array the offset keeps its default of 10.
		if(m_EQ_Range_Array!=null)
		{
		   m_nCD_EQ_Range = m_EQ_Range_Array[2];
		}
		// Layout is chosen from the orientation at creation; rotation later rebuilds it through
		// onConfigurationChanged.
		initActivity(getResources().getConfiguration().orientation);
		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onStart() {
		super.onStart();
		Log.e(TAG, "=== onStart() ==");

		// A saved main view id of 160 (switchMode writes it for modes 0 and 160) closes this
		// screen. finish does not return early, so the rest of onStart still runs.
		if (ByteUtils.byteToUInt((byte)(MyUtils.ReadSaveValue(this,
				AppGlobal.SAVE_PATH, "current.main.view.id", -1)&0xFF)) == 160) {
			finish();
		}

		/* 有保存的子界面时直接跳转 */
		int subview = ByteUtils.byteToUInt((byte)(MyUtils.ReadSaveValue(this,
				AppGlobal.SAVE_PATH, "current.sub.view.id", -1)&0xFF));
		if (subview != 0) {
			switchSubView(subview);
		}

		// Registration repeats on each start; when getInstance returns null no listener is set and
		// the widgets are still refreshed below.
		m_BluetoothManager = BluetoothManager.getInstance();
		if (m_BluetoothManager != null) {
			m_BluetoothManager.setonSunplusDataChangeListener(this);
			m_BluetoothManager.setonEQListener(this);
			m_BluetoothManager.setOnEqRangeChangeListener(this);
			m_BluetoothManager.setOnSingleEqValueChangeListener(this);
			m_BluetoothManager.setOnAllEqValueChangeListener(this);
			m_BluetoothManager.setonBTDisconnectStatusChangeListener(this);
			m_BluetoothManager.setonBTStatusChangeListener(this);
			m_BluetoothManager.setonOpenActyTaskListener(this);
			m_BluetoothManager.setonSubViewChangeListener(this);
			m_BluetoothManager.setonVolumeListener(this);
			m_BluetoothManager.setonMuteListener(this);
		}
		
		// These updates index the per-band lists, so they rely on initActivity having built eqNum
		// rows.
		updateEqRangeText();
		updateEqFreqText();
		displayUtils.updateEqType(eqTypeBtn, ap.audioAp.eqType);
		updateAllEqSeekBarAndText();
	}

	@Override
	public synchronized void onResume() {
		super.onResume();
		Log.e(TAG, "++ onResume ++");
		
		m_bIsMyUI = true;
	}

	@Override
	public synchronized void onPause() {
		super.onPause();
		Log.e(TAG, "++ onPause ++");
		m_bIsMyUI = false;
	}
	
	
	/**
	 * Replaces the whole content view and rebuilds every widget, so it serves both the first build
	 * and rotation; the lists are cleared first so band indices restart at 0 and match the new
	 * views.
	 */
	public void initActivity(int orientation){
		
		setContentView(R.layout.audio_setting_eq);

		//动画
		m_animation 				= ScreenUtils.getRotateAnimation();
		m_translateAnimation_IN 	= ScreenUtils.getTranslateAnimation_R2L();
		// The slide-in animation hides the maximize button at its start and the slide-out one
		// shows it again, so only one of menu and button is visible.
		m_translateAnimation_IN.setAnimationListener(new AnimationListener(){
			public void onAnimationStart(Animation animation) {
				m_max_menuBtn.setVisibility(View.INVISIBLE);
			}
			public void onAnimationEnd(Animation animation) {}
			public void onAnimationRepeat(Animation animation) {}
		});
		m_translateAnimation_OUT 	= ScreenUtils.getTranslateAnimation_L2R();
		m_translateAnimation_OUT.setAnimationListener(new AnimationListener(){
			public void onAnimationStart(Animation animation) {
				m_max_menuBtn.setVisibility(View.VISIBLE);
			}
			public void onAnimationEnd(Animation animation) {}
			public void onAnimationRepeat(Animation animation) {}
		});
		
		//最大化菜单

		m_audio_menu_layout = (LinearLayout) findViewById(R.id.audio_menu_layout);
		
		// The saved audio.setup.type picks how many menu slots exist; values other than 2 to 6
		// fall back to the two-slot layout.
		prepareData(MyUtils.ReadSaveValue(this,
				AppGlobal.SAVE_PATH, "audio.setup.type", 0));
		
		// The menu starts hidden until the maximize button opens it.
		m_audio_menu_layout.setVisibility(View.INVISIBLE);
		
		// Consuming ACTION_DOWN keeps taps on the open menu from reaching the EQ bars beneath and
		// routes the rest of that gesture here.
		m_audio_menu_layout.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// 不允许穿透过去
					return true;
				}
				return false;
			}
		});

		m_max_menuBtn = (ImageButton) findViewById(R.id.menu_max_btn);
		// Returning false leaves the button's own touch handling running; the press beeps and the
		// release slides the menu in.
		m_max_menuBtn.setOnTouchListener(new OnTouchListener() {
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

		//返回按钮
		m_exitBtn = (ImageButton)findViewById(R.id.setting_quit_btn);
		// The release sends the two-byte array {3, 91} and stores sub view id 254; this listener
		// does not call finish itself.
		m_exitBtn.setOnTouchListener(new OnTouchListener() {
					public boolean onTouch(View v, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							m_BluetoothManager.sendBeeVoice();
						}else if(event.getAction() == MotionEvent.ACTION_UP) {
							m_BluetoothManager
									.write_with_crc(new byte[] { 3, 91 });
							MyUtils.WriteValueToSaveFile(context,
										"current.sub.view.id",
										254);
						}
						return false;
						
					}
				});
		
		
		//操作音量按钮 初始化设置
		m_volumeLayout = (LinearLayout) findViewById(R.id.volume_layout_parent);
		// Hidden until openVolumeLayout shows it.
		m_volumeLayout.setVisibility(View.INVISIBLE);

		m_volBtn = (ImageButton) findViewById(R.id.vol_btn);

		// Title icon reflects the saved mute flag: 1 shows the muted icon, any other value the
		// normal one.
		m_nMute = MyUtils.ReadSaveValue(context,
				AppGlobal.SAVE_PATH, "mute.value", 0);
		m_volBtn.setBackgroundResource(m_nMute == 1 ? R.drawable.vol_title_mute_icon
				: R.drawable.vol_title_icon);
		m_volBtn.setOnTouchListener(new OnTouchListener() {
					public boolean onTouch(View v, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							m_BluetoothManager.sendBeeVoice();
						}else if(event.getAction() == MotionEvent.ACTION_UP) {
							// Setting the old volume to 0xFF makes the first poll tick see a
							// change and reset the idle count; the pending tick is removed first
							// so only one chain runs.
							openVolumeLayout();
							m_nOldVolume = 0xFF;
							m_VolumeHandler
									.removeMessages(SAMPLE_DATA_CHANGE_MSG);
							m_VolumeHandler
									.sendEmptyMessageDelayed(
											SAMPLE_DATA_CHANGE_MSG, 1000);
						}
						return false;
						
					}
				});
		
		//EQ chart图标按钮事件
		eqChartBtn = (ImageButton)findViewById(R.id.eqChartButton);
		// The release finishes this screen and starts the chart screen with
		// FLAG_ACTIVITY_NEW_TASK, sliding in from the side.
		eqChartBtn.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					m_BluetoothManager.sendBeeVoice();
				}else if(event.getAction() == MotionEvent.ACTION_UP) {
					finish();
					Intent intent = new Intent();
					intent.setClass(context, AudioSettingEqChartActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
					overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
				}
				return false;
				
			}
		});
		// Binds the panel widgets and syncs them with the saved volume and mute.
		initVolumeLayout();
		
		
		/* Initialize Activity UI based on the orientation. */
		if(orientation  == Configuration.ORIENTATION_PORTRAIT){
			// 初始化layout数据
			freqTextViewsArrayList.clear();
			valueSeekBarsArrayList.clear();
			valueTextViewsArrayList.clear();
			eqValueArrayList.clear();
			eqOldValueArrayList.clear();
			// 初始界面显示
			eqScrollContainer = (LinearLayout) findViewById(R.id.scrollContainer);
			// The row count comes from ap.audioAp.eqNum; every later index into the lists assumes
			// this count until the next rebuild.
			for(int i = 0; i < ap.audioAp.eqNum; i++) {
				LinearLayout container = new LinearLayout(this);
				LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 200,1.0f);
				container.setOrientation(LinearLayout.HORIZONTAL);
				container.setLayoutParams(containerParams);
				container.setWeightSum(1);
				eqScrollContainer.addView(container);

				RelativeLayout freqLayout = new RelativeLayout(this);
				LinearLayout.LayoutParams freqLayoutParams = new LinearLayout.LayoutParams(0, LayoutParams.FILL_PARENT, 0.25f);
				freqLayout.setLayoutParams(freqLayoutParams);

				TextView tvFreq = new TextView(this);
				RelativeLayout.LayoutParams paramsFreq = new RelativeLayout
						.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
				paramsFreq.addRule(RelativeLayout.CENTER_IN_PARENT);
				tvFreq.setLayoutParams(paramsFreq);
				freqTextViewsArrayList.add(tvFreq);
				tvFreq.setTextSize(15.0f);
				tvFreq.setText("0");
				tvFreq.setTextColor(Color.WHITE);
				tvFreq.setGravity(Gravity.CENTER);
				tvFreq.setTypeface(Typeface.MONOSPACE);
				freqLayout.addView(tvFreq);
				container.addView(freqLayout);
				
				RelativeLayout seekBarLayout = new RelativeLayout(this);
				LinearLayout.LayoutParams seekBarLayoutParams = new LinearLayout.LayoutParams(0, LayoutParams.FILL_PARENT, 0.5f);
				seekBarLayout.setLayoutParams(seekBarLayoutParams);

				ImageView seekBarBackground = new ImageView(this);
				seekBarBackground.setLayoutParams(new  LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
				seekBarBackground.setBackgroundResource(R.drawable.seek_bg_hor);
				seekBarLayout.addView(seekBarBackground);
				
				// Each bar is inflated from its own layout and added to the list at the same index
				// as its frequency and value labels.
				SeekBar sb = (SeekBar)getLayoutInflater().inflate(R.layout.custom_horizontal_seekbar, null);
				RelativeLayout.LayoutParams sbParams = new RelativeLayout
						.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
				sbParams.addRule(RelativeLayout.CENTER_VERTICAL);
				sb.setLayoutParams(sbParams);
				seekBarLayout.addView(sb);
				valueSeekBarsArrayList.add(sb);
				// Zero thumb offset lets the thumb sit at the track ends so extreme values are
				// reachable.
				sb.setThumbOffset(0);
				container.addView(seekBarLayout);
				
				RelativeLayout valueLayout = new RelativeLayout(this);
				LinearLayout.LayoutParams valueLayoutParams = new LinearLayout.LayoutParams(0, LayoutParams.FILL_PARENT, 0.25f);
				valueLayout.setLayoutParams(valueLayoutParams);

				TextView tvValue = new TextView(this);
				RelativeLayout.LayoutParams paramsValue = new RelativeLayout
						.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				paramsValue.addRule(RelativeLayout.CENTER_IN_PARENT);
				tvValue.setLayoutParams(paramsValue);
				tvValue.setTextSize(15.0f);
				tvValue.setText("0");
				tvValue.setTextColor(Color.WHITE);
				tvValue.setGravity(Gravity.CENTER);
				tvValue.setTypeface(Typeface.MONOSPACE);
				valueTextViewsArrayList.add(tvValue);
				valueLayout.addView(tvValue);
				container.addView(valueLayout);

				// Placeholder entries so later set(i, ...) calls have a slot for every band.
				eqValueArrayList.add(0);
				eqOldValueArrayList.add(0);
			}
	
		} else if(orientation == Configuration.ORIENTATION_LANDSCAPE) {
		
			// 初始化layout数据
			freqTextViewsArrayList.clear();
			valueSeekBarsArrayList.clear();
			valueTextViewsArrayList.clear();
			eqValueArrayList.clear();
			eqOldValueArrayList.clear();
			// 初始界面显示
			eqScrollContainer = (LinearLayout) findViewById(R.id.scrollContainer);
			for(int i = 0; i < ap.audioAp.eqNum; i++) {
				LinearLayout container = new LinearLayout(this);
				LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(220,LinearLayout.LayoutParams.WRAP_CONTENT,1.0f);
				container.setOrientation(LinearLayout.VERTICAL);
				container.setLayoutParams(containerParams);
				container.setWeightSum(1);
				eqScrollContainer.addView(container);
				

				RelativeLayout freqLayout = new RelativeLayout(this);
				LinearLayout.LayoutParams freqLayoutParams = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, 0, 0.2f);
				freqLayout.setLayoutParams(freqLayoutParams);
		
				TextView tvFreq = new TextView(this);
				RelativeLayout.LayoutParams paramsFreq = new RelativeLayout
						.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
				paramsFreq.addRule(RelativeLayout.CENTER_IN_PARENT);
				tvFreq.setLayoutParams(paramsFreq);
				freqTextViewsArrayList.add(tvFreq);
				tvFreq.setTextSize(15.0f);
				tvFreq.setText("0");
				tvFreq.setTextColor(Color.WHITE);
				tvFreq.setGravity(Gravity.CENTER);
				tvFreq.setTypeface(Typeface.MONOSPACE);
				freqLayout.addView(tvFreq);
				container.addView(freqLayout);
							
				RelativeLayout seekBarLayout = new RelativeLayout(this);
				LinearLayout.LayoutParams seekBarLayoutParams = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, 0, 0.6f);
				seekBarLayout.setLayoutParams(seekBarLayoutParams);
		
				ImageView seekBarBackground = new ImageView(this);
				seekBarBackground.setLayoutParams(new  LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));
				seekBarBackground.setBackgroundResource(R.drawable.seek_bg_ver);
				seekBarLayout.addView(seekBarBackground);
				
				// Vertical bar layout, centered horizontally in its column over the vertical
				// background image.
				SeekBar sb = (SeekBar)getLayoutInflater().inflate(R.layout.custom_vertical_seekbar, null);
				RelativeLayout.LayoutParams sbParams = new RelativeLayout
						.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
				sbParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
				sb.setLayoutParams(sbParams);
				seekBarLayout.addView(sb);
				valueSeekBarsArrayList.add(sb);
				sb.setThumbOffset(0);
				container.addView(seekBarLayout);
												

				RelativeLayout valueLayout = new RelativeLayout(this);
				LinearLayout.LayoutParams valueLayoutParams = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, 0, 0.2f);
				valueLayout.setLayoutParams(valueLayoutParams);
		
				TextView tvValue = new TextView(this);
				RelativeLayout.LayoutParams paramsValue = new RelativeLayout
						.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				paramsValue.addRule(RelativeLayout.CENTER_IN_PARENT);
				tvValue.setLayoutParams(paramsValue);
				tvValue.setTextSize(15.0f);
				tvValue.setText("0");
				tvValue.setTextColor(Color.WHITE);
				tvValue.setGravity(Gravity.CENTER);
				tvValue.setTypeface(Typeface.MONOSPACE);
				valueTextViewsArrayList.add(tvValue);
				valueLayout.addView(tvValue);
				container.addView(valueLayout);
		
				eqValueArrayList.add(0);
				eqOldValueArrayList.add(0);
			}
			
		}
		
		
		rangeMinTextView = (TextView)findViewById(R.id.eq_range_min_value);
		rangeMaxTextView = (TextView)findViewById(R.id.eq_range_max_value);
		eqTypeBtn = (Button)findViewById(R.id.eq_type_btn);
		// The release sends {3, 54}; the button label changes only when onEqTypeChange or another
		// update reads ap.audioAp.eqType.
		eqTypeBtn.setOnTouchListener(new OnTouchListener() {
					public boolean onTouch(View v, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							m_BluetoothManager.sendBeeVoice();
						}else if(event.getAction() == MotionEvent.ACTION_UP) {
							m_BluetoothManager
									.write_with_crc(new byte[] { 3, 54 });   
						}
						return false;
						
					}
				});

		
				

	    // 初始化进度条
		for (int i = 0; i < ap.audioAp.eqNum; i ++) {
			valueSeekBarsArrayList.get(i).setMax(ap.audioAp.formatEqValueToSeekBar(ap.audioAp.eqRange));
			valueSeekBarsArrayList.get(i).setOnSeekBarChangeListener(this);
		}
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			m_VolumeHandler.removeMessages(SAMPLE_DATA_CHANGE_MSG);
			m_BluetoothManager.sendBeeVoice();
			m_BluetoothManager.write_with_crc(new byte[] { 3, 91 });
			MyUtils.WriteValueToSaveFile(context,"current.sub.view.id", 254);
			
			finish();
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Log.e(TAG, "++ onConfigurationChanged ++");
		initActivity(newConfig.orientation);
		updateEqRangeText();
		updateEqFreqText();
		updateAllEqSeekBarAndText();
		displayUtils.updateEqType(eqTypeBtn, ap.audioAp.eqType);
		
	}

	@Override
	public void onEqTypeChange(byte nEqType) {		
		displayUtils.updateEqType(eqTypeBtn, ap.audioAp.eqType);
	}

	@Override
	public void onStop() {
		m_bIsMyUI = false;
		Log.e(TAG, "++ onConfigurationChanged ++");
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// 灭屏时关闭界面
		if (pm.isScreenOn() == false) {
			finish();
		}
		super.onStop();
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		for (int i = 0; i < ap.audioAp.eqNum; i ++) {
			if(seekBar == valueSeekBarsArrayList.get(i)){
				eqValueArrayList.set(i, progress);
				// Integer.equals compares values, so equal progress numbers count as unchanged.
				if(fromUser && !eqValueArrayList.get(i).equals(eqOldValueArrayList.get(i))){
					// Progress is cut to one byte before conversion, so only values 0 to 255 pass
					// through unchanged.
					byte eqValue = (byte)(eqValueArrayList.get(i) & 0xFF);
					// update text
					ap.audioAp.eqValue[i] = ap.audioAp.formatEqValueToNormal(eqValue);
					String valueString = ByteUtils.formatIntToStringWithSymbol(ap.audioAp.eqValue[i]);
					valueTextViewsArrayList.get(i).setText(valueString);
					// write into smart handle
					if (m_BluetoothManager != null) {
						// Message layout: command byte 29, band index, then the signed band value
						// as a byte.
						byte[] write_buffer = new byte[] {
								29,
								(byte) (i & 0xFF),
								(byte) (ap.audioAp.eqValue[i] & 0xFF) };
						m_BluetoothManager.write_with_crc(write_buffer);
					}
					// save old eq value
					eqOldValueArrayList.set(i, eqValueArrayList.get(i));
					
				}
			}
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		displayUtils.updateEqType(eqTypeBtn, ap.audioAp.eqType);
		m_BluetoothManager.sendBeeVoice();
		seekBar.getParent().requestDisallowInterceptTouchEvent(true);
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		
		int [] eqValues = new int [eqValueArrayList.size()];
	
		for (int i = 0; i < eqValueArrayList.size(); i++) {
			eqValues[i]= eqValueArrayList.get(i)- m_nCD_EQ_Range;		
		}
		
		
		saveAllEQValues(eqValues);
		
		// Lets the parent intercept touches again now that the drag is over.
		seekBar.getParent().requestDisallowInterceptTouchEvent(false);
		for(int i = 0; i < valueSeekBarsArrayList.size(); i++) {
			if(seekBar == valueSeekBarsArrayList.get(i)){
				eqValueArrayList.set(i, seekBar.getProgress());
				// update text
				String valueString = eqValueArrayList.get(i)- m_nCD_EQ_Range > 0 
						? "+"+Integer.toString(eqValueArrayList.get(i)- m_nCD_EQ_Range) 
						: Integer.toString(eqValueArrayList.get(i)- m_nCD_EQ_Range);
				valueTextViewsArrayList.get(i).setText(valueString);
				if(eqValueArrayList.get(i) != eqOldValueArrayList.get(i)){
					// write into smart handle
					byte save = (byte) (eqValueArrayList.get(i)-m_nCD_EQ_Range);
					byte[] write_buffer = new byte[] {
							29, (byte)(i & 0xFF),
							(byte) (save & 0xFF) };
					if (m_BluetoothManager != null) {
						m_BluetoothManager.write_with_crc(write_buffer);
					}
					// save old eq value
					eqOldValueArrayList.set(i, eqValueArrayList.get(i));
				}
			}
		}
	}

	/**
	 * Builds symmetric labels from the range, for example a range of 12 shows "-12" and "+12".
	 */
	private void updateEqRangeText() {
		String rangMinValue = "-" + ap.audioAp.eqRange + "";
		String rangMaxValue = "+" + ap.audioAp.eqRange + "";
		rangeMinTextView.setText(rangMinValue);
		rangeMaxTextView.setText(rangMaxValue);
	}

	/**
	 * Labels each band with its frequency formatted by eqFreqToStringWithUnit; eqFreq needs at
	 * least eqNum entries.
	 */
	private void updateEqFreqText() {
		for(int i = 0; i < ap.audioAp.eqNum; i ++) {
			String freqLabel = ap.audioAp.eqFreqToStringWithUnit(ap.audioAp.eqFreq[i]);
			freqTextViewsArrayList.get(i).setText(freqLabel);
		}
	}
	
	/**
	 * Moves one band's bar and label to the shared value; the index from the callback must be
	 * below eqNum or the list lookup throws.
	 */
	private void updateSingleEqSeekBarAndText(int index) {
		byte newValue = ap.audioAp.eqValue[index];
		String newValueString = ByteUtils.formatIntToStringWithSymbol(newValue);
		valueSeekBarsArrayList.get(index).setProgress(ap.audioAp.formatEqValueToSeekBar(newValue));
		valueTextViewsArrayList.get(index).setText(newValueString);
	}
	
	
	/**
	 * Redraws every band from ap.audioAp.eqValue; the setProgress calls arrive with fromUser
	 * false, so nothing is sent back to the device.
	 */
	public void updateAllEqSeekBarAndText() {
		Log.d(TAG, "updateAllEqSeekBarAndText:"+Arrays.toString(ap.audioAp.eqValue));
		for(int i = 0; i < ap.audioAp.eqNum; i ++) {
			byte newValue = ap.audioAp.eqValue[i];
			String newValueString = ByteUtils.formatIntToStringWithSymbol(newValue);
			valueSeekBarsArrayList.get(i).setProgress(ap.audioAp.formatEqValueToSeekBar(newValue));
			valueTextViewsArrayList.get(i).setText(newValueString);
		}
	}

	/*切换模式*/
	public void switchMode(int mode) {
		switch (mode) {
		case 0:
		case 160:
			m_BluetoothManager.write_with_crc(new byte[] {(byte)0x05, (byte)0xFE});
			MyUtils.WriteValueToSaveFile(context,"current.sub.view.id",254);
			MyUtils.WriteValueToSaveFile(context,"current.main.view.id",160);
			finish();
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
	
			break;
		case 1:
		
			m_BluetoothManager.write_with_crc(new byte[] {(byte)0x05, (byte)0xFE});
			MyUtils.WriteValueToSaveFile(context,"current.sub.view.id",254);
			setResult(Activity.RESULT_OK, new Intent());
			finish();
			Intent radio = new Intent();
			radio.setClass(context, RadioActivity.class);
			radio.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(radio);
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
	
			break;
		case 2:
		case 3:
		case 4:
		
			m_BluetoothManager.write_with_crc(new byte[] {(byte)0x05, (byte)0xFE});
			MyUtils.WriteValueToSaveFile(context,"current.sub.view.id",254);
			setResult(Activity.RESULT_OK, new Intent());
			finish();
			Intent usb = new Intent();
			usb.setClass(context, UsbPlayActivity.class);
			usb.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(usb);
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
	
			break;
			
		case 5:

			m_BluetoothManager.write_with_crc(new byte[] {(byte)0x05, (byte)0xFE});
			MyUtils.WriteValueToSaveFile(context,"current.sub.view.id",254);
			setResult(Activity.RESULT_OK, new Intent());
			finish();
			Intent stream = new Intent();
			stream.setClass(context, StreamPlayActivity.class);
			stream.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(stream);
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
			break;

		case 6:

			m_BluetoothManager.write_with_crc(new byte[] {(byte)0x05, (byte)0xFE});
			MyUtils.WriteValueToSaveFile(context,"current.sub.view.id",254);
			setResult(Activity.RESULT_OK, new Intent());
			finish();
			Intent aux_in = new Intent();
			aux_in.setClass(context, AuxInActivity.class);
			aux_in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(aux_in);
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);

			break;
		case 7:
		
			m_BluetoothManager.write_with_crc(new byte[] {(byte)0x05, (byte)0xFE});
			MyUtils.WriteValueToSaveFile(context,"current.sub.view.id", 254);
			setResult(Activity.RESULT_OK, new Intent());
			finish();
			Intent av_in = new Intent();
			av_in.setClass(context, AvInActivity.class);
			av_in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(av_in);
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);

			break;
		case 8:
			
			m_BluetoothManager.write_with_crc(new byte[] {(byte)0x05, (byte)0xFE});
			MyUtils.WriteValueToSaveFile(context,"current.sub.view.id", 254);
			setResult(Activity.RESULT_OK, new Intent());
			finish();
			Intent sxm = new Intent();
			sxm.setClass(context, SxmActivity.class);
			sxm.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(sxm);
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);

			break;

		default:
			break;
		}
	}

	@Override
	public void onSwitchModeChange(int mode) {
		if (m_bIsMyUI) {
			switchMode(mode);
		}
	}

	@Override
	public void onSubViewChange(int nSubViewID) {
		Log.e(TAG, "onSubViewChange mode = " + nSubViewID + "" + m_bIsMyUI);
		if (m_bIsMyUI == true) {
			if (nSubViewID == 254) {
				finish();
				overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);

			}
		}
	}

	/**
	 * Maps a sub view id to a settings screen: 254 just closes, ids 1, 2, 3, 4, 6, 11 and 12 to 14
	 * close this screen and start their screen with request code 18, and any other id, including 0
	 * and 255, does nothing.
	 */
	public void switchSubView(int nSubViewID) {
		switch (nSubViewID) {
		case 254:
			finish();
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
			break;

		case 1:

			finish();
			Intent fad_bal = new Intent(context,
					AudioSettingFadBalActivity.class);
			startActivityForResult(fad_bal, 18);
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
			break;
		case 2:

			finish();
			Intent zone = new Intent(this, AudioSettingZoneBalanceActivity.class);
			startActivityForResult(zone, 18);
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);

			break;
		case 11:

			finish();
			Intent time = new Intent(this,
					AudioSettingTimeAlignmentActivity.class);
			startActivityForResult(time, 18);
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);

			break;
		case 12:
		case 13:
		case 14:

			finish();
			Intent speaker = new Intent(this,
					AudioSettingSpeakerActivity.class);
			startActivityForResult(speaker, 18);
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);

			break;

		case 3:

			finish();
			Intent treble = new Intent(this,
					AudioSettingTrebleBassActivity.class);
			startActivityForResult(treble, 18);
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);

			break;
			
		case 4:
			{
		
				finish();
				Intent sub = new Intent(context, AudioSettingSubLoudActivity.class);
				startActivityForResult(sub, 18);
				overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);

		
			}
			break;
		
		case 6:
			{
				finish();
				Intent gain = new Intent(context, AudioSettingGainActivity.class);
				startActivityForResult(gain, 18);
				overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
			}
			break;
			
		default:
			break;
		}
	}

	@Override
	public void onOpenActyTaskChange(int nSubViewID) {
		if (m_bIsMyUI) {
			switchSubView(nSubViewID);
		}
	}

	@Override
	public void onBTDisconnectChange(byte flag) {
		close_and_to_home();
	}

	/**
	 * Stores sub view 254, reports RESULT_OK to any caller and finishes with the slide animation.
	 */
	public void close_and_to_home() {

		MyUtils.WriteValueToSaveFile(context,"current.sub.view.id", 254);
		setResult(Activity.RESULT_OK, new Intent());
		finish();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
	}

	@Override
	public void onBTStatusChange(int status) {
		if (m_bIsMyUI) {
			if((status == 1 || status == 0)) {
				MyUtils.WriteValueToSaveFile(context, "current.sub.view.id", 254);
				setResult(Activity.RESULT_OK, new Intent());
				finish();
				overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
			}	
		}
	}

	//Save All the Eq Values
	public void saveAllEQValues(int[] numbers) {
	
		MyUtils.WriteIntArrayToSaveFile(context,"eq.all.values.int", numbers);
	}	
	
	
	//Read All the Eq Values
	public int[] readAllEQValues() {
	    return MyUtils.ReadIntArray(context, AppGlobal.SAVE_PATH, "eq.all.values.int");
	}	
	
	@Override
	public void onAllEqValueChange(byte[] data) {
		updateAllEqSeekBarAndText();
		displayUtils.updateEqType(eqTypeBtn, ap.audioAp.eqType);
	}
	
	@Override
	public void onSingleEqValueChange(int index) {
		updateSingleEqSeekBarAndText(index);
	}
	
	@Override
	public void onEqRangeChange(byte[] byRange) {
		updateEqRangeText();
		updateEqFreqText();
	}
	
	/**
	 * Binds the volume panel. Touching the outer areas 1 and 2 hides it and stops the poll, area 3
	 * consumes touches so they neither hide the panel nor reach views beneath, and the buttons and
	 * bar change the volume and restart the one-second poll.
	 */
	public void initVolumeLayout() {
		m_volTextView = (TextView) findViewById(R.id.vol_value);

		m_Layout1 = (LinearLayout) findViewById(R.id.volume_layout_1);
		m_Layout1.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					m_BluetoothManager.sendBeeVoice();
					m_VolumeHandler.removeMessages(SAMPLE_DATA_CHANGE_MSG);
					m_volumeLayout.setVisibility(View.INVISIBLE);
				}else if(event.getAction() == MotionEvent.ACTION_UP){
				}
				
				return true;
			}
		});

		m_Layout2 = (LinearLayout) findViewById(R.id.volume_layout_2);
		m_Layout2.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					m_BluetoothManager.sendBeeVoice();
					m_VolumeHandler.removeMessages(SAMPLE_DATA_CHANGE_MSG);
					m_volumeLayout.setVisibility(View.INVISIBLE);
				} else if(event.getAction() == MotionEvent.ACTION_UP){
				}
				return true;
			}
		});

		m_Layout3 = (LinearLayout) findViewById(R.id.volume_layout_3);
		m_Layout3.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
				} else if(event.getAction() == MotionEvent.ACTION_UP) {
				}
				return true;
			}
		});
		
	
		m_volMuteBtn = (ImageButton) findViewById(R.id.vol_mute_btn);
		m_volMuteBtn.setOnTouchListener(new OnTouchListener() {
					public boolean onTouch(View v, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							m_BluetoothManager.sendBeeVoice();
						}else if(event.getAction() == MotionEvent.ACTION_UP) {
							// Sends {6, current mute flag} without toggling it locally; the icons
							// change only when onMuteChange delivers a new flag.
							byte[] write_buffer = new byte[] {
									6,
									(byte) (m_nMute & 0xFF) };
							if (m_BluetoothManager != null) {
								m_BluetoothManager.write_with_crc(write_buffer);
							}
							m_VolumeHandler.removeMessages(SAMPLE_DATA_CHANGE_MSG);
							m_VolumeHandler
									.sendEmptyMessageDelayed(
											SAMPLE_DATA_CHANGE_MSG, 1000);
							
						}
						// Returning true takes the whole gesture so the release reaches this
						// listener.
						return true;
						
					}
				});
		
		m_volAddBtn = (ImageButton) findViewById(R.id.vol_add_btn);
		m_volAddBtn.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					m_BluetoothManager.sendBeeVoice();
					m_lAddBtnDownTime = System.currentTimeMillis();
					m_bVolAddBtnDown = true;
				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					m_bVolAddBtnDown = false;
					// Only a tap under 400 ms steps the volume; the result is clamped at volMax,
					// so at a volMax of 40 a tap at 40 stays 40 and still resends 40.
					if ((System.currentTimeMillis() - m_lAddBtnDownTime) < 400) {
						m_nVolume++;

						if (m_nVolume > ap.audioAp.volMax) {
							m_nVolume = ap.audioAp.volMax;
						}
						updateVolumeBar(m_nVolume);
					}

					// Mute and volume are saved on every release, tap or not, and the poll
					// restarts.
					MyUtils.WriteValueToSaveFile(context,"mute.value",m_nMute);
					MyUtils.WriteValueToSaveFile(context,"volume.value",m_nVolume);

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
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					m_BluetoothManager.sendBeeVoice();
					m_lSubBtnDownTime = System.currentTimeMillis();
					m_bVolSubBtnDown = true;
				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					m_bVolSubBtnDown = false;
					// Same tap rule as the add button, clamped at 0 instead of volMax.
					if ((System.currentTimeMillis() - m_lSubBtnDownTime) < 400) {
						m_nVolume--;
						if (m_nVolume < 0) {
							m_nVolume = 0;
						}
						updateVolumeBar(m_nVolume);
					}
					MyUtils.WriteValueToSaveFile( context,"mute.value",m_nMute);
					MyUtils.WriteValueToSaveFile(context,"volume.value",m_nVolume);

					m_VolumeHandler
							.removeMessages(SAMPLE_DATA_CHANGE_MSG);
					m_VolumeHandler.sendEmptyMessageDelayed(
							SAMPLE_DATA_CHANGE_MSG, 1000);
				}
				return true;
			}
		});
		m_volSeekBar = (SeekBar) findViewById(R.id.vol_seek_bar);
		// The bar's range is 0 to volMax, so progress equals the volume value.
		m_volSeekBar.setMax(ap.audioAp.volMax);
		m_volSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Sends {7, volume}, vibrates, saves and refreshes only during a user drag, so
				// setProgress from callbacks stays silent.
				if (m_bVolSeekBarTouch) {
					m_nVolume = progress;
					m_BluetoothManager.SendVibate();
					byte[] write_buffer = new byte[] {
							7,
							(byte) (m_nVolume & 0xFF) };
					if (m_BluetoothManager != null) {
						m_BluetoothManager.write_with_crc(write_buffer);
					}
					MyUtils.WriteValueToSaveFile(context,"volume.value",m_nVolume);
					
					updateVolumeMute();
				}
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
				m_bVolSeekBarTouch = true;
				m_BluetoothManager.sendBeeVoice();
			}

			public void onStopTrackingTouch(SeekBar seekBar) {
				m_bVolSeekBarTouch = false;
			}
		});
			
			// Loads saved mute and volume, then pushes them into the panel widgets.
			readVolumeMute();

			updateVolumeMute();
	    };
	/**
	 * Refreshes the panel from the fields; while muted the volume text is empty but the bar still
	 * shows the level.
	 */
	public void updateVolumeMute() {
			m_volMuteBtn
					.setImageResource(m_nMute == 1 ? R.drawable.vol_mute_icon
							: R.drawable.vol_icon);
			m_volSeekBar.setProgress(m_nVolume);
			m_volBtn.setBackgroundResource(m_nMute == 1 ? R.drawable.vol_title_mute_icon
					: R.drawable.vol_title_icon);
	
			m_volTextView.setText((m_nMute == 1 ? "" : "" + m_nVolume));
	    };
	/**
	 * Defaults of 0 mean unmuted and volume 0 when nothing has been saved.
	 */
	public void readVolumeMute() {
		m_nMute = MyUtils.ReadSaveValue(context, AppGlobal.SAVE_PATH, "mute.value", 0);
		m_nVolume = MyUtils.ReadSaveValue(context, AppGlobal.SAVE_PATH, "volume.value", 0);
	    };
   
	/**
	 * Sends {7, value} and moves the bar to it; the text label shows m_nVolume, which the add and
	 * sub buttons set to the same value before calling.
	 */
	public void updateVolumeBar(int value) {
			byte[] write_buffer = new byte[] { 7,
					(byte) (value & 0xFF) };
			if (m_BluetoothManager != null) {
				m_BluetoothManager.write_with_crc(write_buffer);
			}
			m_volSeekBar.setProgress(value);
			m_volMuteBtn
					.setImageResource(m_nMute == 1 ? R.drawable.vol_mute_icon
							: R.drawable.vol_icon);
			m_volBtn.setBackgroundResource(m_nMute == 1 ? R.drawable.vol_title_mute_icon
					: R.drawable.vol_title_icon);
	
			m_volTextView.setText((m_nMute == 1 ? "" : "" + m_nVolume));
	    };
	    
	/**
	 * The mute flag is always stored, so a later refresh is right even if it arrived in the
	 * background; icons update only in front.
	 */
	public void onMuteChange(byte bMute) {
			m_nMute = bMute & 0xFF;
	
			if (m_bIsMyUI) {
				m_volMuteBtn
						.setImageResource(m_nMute == 1 ? R.drawable.vol_mute_icon
								: R.drawable.vol_icon);
				m_volBtn.setBackgroundResource(m_nMute == 1 ? R.drawable.vol_title_mute_icon
						: R.drawable.vol_title_icon);
	
				m_volTextView.setText((m_nMute == 1 ? "" : "" + m_nVolume));
			}
	    };
	/**
	 * Ignored in the background; otherwise shows the panel, stores the level as unsigned (byte -1
	 * becomes 255) and restarts the one-second poll so the panel stays up while changes keep
	 * coming.
	 */
	public void onVolumeChange(byte byVolume) {
	
			if (m_bIsMyUI) {
				openVolumeLayout();
				m_nVolume = byVolume & 0xFF;
	
				if (m_nMute == 0) {
					m_volSeekBar.setProgress(m_nVolume);
				} else if (m_nMute == 1) {
					m_volSeekBar.setProgress(m_nVolume);
				}
	
				m_volTextView.setText((m_nMute == 1 ? "" : "" + m_nVolume));
				m_VolumeHandler.removeMessages(SAMPLE_DATA_CHANGE_MSG);
				m_VolumeHandler.sendEmptyMessageDelayed(SAMPLE_DATA_CHANGE_MSG,
						1000);
			}
        };
	/**
	 * Shows the panel only from INVISIBLE; other states are left as they are.
	 */
	public void openVolumeLayout() {
			if (m_volumeLayout.getVisibility() == View.INVISIBLE) {
				m_volumeLayout.setVisibility(View.VISIBLE);
			}
	}
	
	/**
	 * Rebuilds the slide-in menu: the chosen layout holds 2 to 6 slots whose buttons are found by
	 * id and queued, then addAudioSettingButton gives enabled features to them in order. The
	 * minimize button is taken from the inflated layout.
	 */
	public void prepareData(int menu_select) {
		
		LinearLayout m_LinearLayout;
		m_audio_menu_layout.removeAllViews();
		availableSettingBtn.clear();
		m_audio_menu_layout.setGravity(Gravity.CENTER_VERTICAL);

		
		 switch (menu_select) {
		 case 2:
			 m_LinearLayout = (LinearLayout) LayoutInflater.from(
						context).inflate(R.layout.audio_setting_select_2, null);
				m_audio_menu_layout.addView(m_LinearLayout);
				audioSettingBtn1 = (ImageButton) findViewById(R.id.audio_setting_btn_1);
				availableSettingBtn.add(audioSettingBtn1);
				audioSettingBtn2 = (ImageButton) findViewById(R.id.audio_setting_btn_2);
				availableSettingBtn.add(audioSettingBtn2);
				addAudioSettingButton();
			break;
		 case 3:
			 m_LinearLayout = (LinearLayout) LayoutInflater.from(
						context).inflate(R.layout.audio_setting_select_3, null);
				m_audio_menu_layout.addView(m_LinearLayout);
				audioSettingBtn1 = (ImageButton) findViewById(R.id.audio_setting_btn_1);
				availableSettingBtn.add(audioSettingBtn1);
				audioSettingBtn2 = (ImageButton) findViewById(R.id.audio_setting_btn_2);
				availableSettingBtn.add(audioSettingBtn2);
				audioSettingBtn3 = (ImageButton) findViewById(R.id.audio_setting_btn_3);
				availableSettingBtn.add(audioSettingBtn3);
				addAudioSettingButton();
		
			break;
		 case 4:
			 m_LinearLayout = (LinearLayout) LayoutInflater.from(
						context).inflate(R.layout.audio_setting_select_4, null);
				m_audio_menu_layout.addView(m_LinearLayout);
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
			 m_LinearLayout = (LinearLayout) LayoutInflater.from(
						context).inflate(R.layout.audio_setting_select_5, null);
				m_audio_menu_layout.addView(m_LinearLayout);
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
			 m_LinearLayout = (LinearLayout) LayoutInflater.from(
						context).inflate(R.layout.audio_setting_select_6, null);
				m_audio_menu_layout.addView(m_LinearLayout);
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
			 m_LinearLayout = (LinearLayout) LayoutInflater.from(
						context).inflate(R.layout.audio_setting_select_2, null);
				m_audio_menu_layout.addView(m_LinearLayout);		
				audioSettingBtn1 = (ImageButton) findViewById(R.id.audio_setting_btn_1);
				availableSettingBtn.add(audioSettingBtn1);
				audioSettingBtn2 = (ImageButton) findViewById(R.id.audio_setting_btn_2);
				availableSettingBtn.add(audioSettingBtn2);			
				addAudioSettingButton();
			break;
		 }
		 
		 
			m_min_menuBtn = (ImageButton) m_LinearLayout.findViewById(R.id.menu_min_btn);
		 //按钮加入事件
			m_min_menuBtn.setOnClickListener(m_OnClickListener);
	}
	
	/**
	 * Dispatches on ids that addAudioSettingButton assigned to the slots. The EQ entry only closes
	 * the menu since this is the EQ screen; the others hide the menu and pass a sub view id to
	 * BluetoothManager, the same ids switchSubView maps to screens.
	 */
	public OnClickListener m_OnClickListener = new OnClickListener(){

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
				
			case R.id.audio_eq_setting_btn:  //eq音频设置事件 
				m_BluetoothManager.sendBeeVoice();
				
				// The slide-out animation shows the maximize button again as it starts.
				m_audio_menu_layout.startAnimation(m_translateAnimation_OUT);
				m_audio_menu_layout.setVisibility(View.GONE);

				break;
				
			case R.id.audio_fad_bal_setting_btn: //Fad Bal音频设置事件
				m_BluetoothManager.sendBeeVoice();
				m_audio_menu_layout.setVisibility(View.INVISIBLE);
				m_BluetoothManager
						.gotoSubViewActivity(1);

				break;
				
			case R.id.audio_alignment_setting_btn://TIME ALIGNMENT音频设置事件
				m_BluetoothManager.sendBeeVoice();
				m_audio_menu_layout.startAnimation(m_translateAnimation_OUT);
				m_audio_menu_layout.setVisibility(View.INVISIBLE);
				m_BluetoothManager
						.gotoSubViewActivity(11);

				break;
				
			case R.id.audio_cross_setting_btn: //CROSS OVER音频设置事件
				m_BluetoothManager.sendBeeVoice();
				m_audio_menu_layout.setVisibility(View.INVISIBLE);
				m_BluetoothManager
						.gotoSubViewActivity(12);
                
				break;
				
			case R.id.audio_sub_loud_setting_btn: //SUB LOUD 
				m_BluetoothManager.sendBeeVoice();
				m_audio_menu_layout.setVisibility(View.INVISIBLE);
				m_BluetoothManager
						.gotoSubViewActivity(4);
                
				break;
			case R.id.menu_min_btn: //最大化的称小化事件 
				m_BluetoothManager.sendBeeVoice();
				
				m_audio_menu_layout.startAnimation(m_translateAnimation_OUT);
				m_audio_menu_layout.setVisibility(View.GONE);
				break;
				
			case R.id.setting_gain_btn: //GAIN事件 
				m_BluetoothManager.sendBeeVoice();
				
				m_audio_menu_layout.setVisibility(View.INVISIBLE);
				m_BluetoothManager
						.gotoSubViewActivity(6);
				break;
			}
			
		}
		
	};	
	
	/**
	 * Each enabled flag, checked in a fixed order (eq, treblebass, faba, zone, alignment, cross,
	 * loud, gain), takes the first free slot. With three slots and eq, faba and gain enabled,
	 * slots become EQ, Fad/Bal and Gain. More enabled flags than slots makes get(0) on the emptied
	 * list throw.
	 */
	private void addAudioSettingButton(){
		if(MyUtils.ReadSaveValue(this,
				AppGlobal.SAVE_PATH, "audio.setup.eq", 0) == 1){
			ImageButton ib = availableSettingBtn.get(0);
			ib.setImageResource(R.drawable.audio_eq_setting);
			ib.setId(R.id.audio_eq_setting_btn);	
			ib.setOnClickListener(m_OnClickListener);
			availableSettingBtn.remove(0);
		}
		// Treble/bass shares the EQ icon and id, so tapping it acts as the EQ entry.
		if(MyUtils.ReadSaveValue(this,
				AppGlobal.SAVE_PATH, "audio.setup.treblebass", 0) == 1){
			ImageButton ib = availableSettingBtn.get(0);
			ib.setImageResource(R.drawable.audio_eq_setting);
			ib.setId(R.id.audio_eq_setting_btn);	
			ib.setOnClickListener(m_OnClickListener);
			availableSettingBtn.remove(0);
		}
		
		if(MyUtils.ReadSaveValue(this,
				AppGlobal.SAVE_PATH, "audio.setup.faba", 0) == 1){
			ImageButton ib = availableSettingBtn.get(0);
			ib.setImageResource(R.drawable.audio_fad_bal_setting);
			ib.setId(R.id.audio_fad_bal_setting_btn);	
			ib.setOnClickListener(m_OnClickListener);
			availableSettingBtn.remove(0);
		}
		// Zone shares the Fad/Bal icon and id, so it opens sub view 1.
		if(MyUtils.ReadSaveValue(this,
				AppGlobal.SAVE_PATH, "audio.setup.zone", 0) == 1){
			ImageButton ib = availableSettingBtn.get(0);
			ib.setImageResource(R.drawable.audio_fad_bal_setting);
			ib.setId(R.id.audio_fad_bal_setting_btn);	
			ib.setOnClickListener(m_OnClickListener);
			availableSettingBtn.remove(0);
		}
		if(MyUtils.ReadSaveValue(this,
				AppGlobal.SAVE_PATH, "audio.setup.alignment", 0) == 1){
			ImageButton ib = availableSettingBtn.get(0);
			ib.setImageResource(R.drawable.audio_time_alignment_setting);
			ib.setId(R.id.audio_alignment_setting_btn);	
			ib.setOnClickListener(m_OnClickListener);
			availableSettingBtn.remove(0);
		}
		if(MyUtils.ReadSaveValue(this,
				AppGlobal.SAVE_PATH, "audio.setup.cross", 0) == 1){
			ImageButton ib = availableSettingBtn.get(0);
			ib.setImageResource(R.drawable.audio_cross_over_setting);
			ib.setId(R.id.audio_cross_setting_btn);	
			ib.setOnClickListener(m_OnClickListener);
			availableSettingBtn.remove(0);
		}
		if(MyUtils.ReadSaveValue(this,
				AppGlobal.SAVE_PATH, "audio.setup.loud", 0) == 1){
			ImageButton ib = availableSettingBtn.get(0);
			ib.setImageResource(R.drawable.audio_sub_loud_setting);
			ib.setId(R.id.audio_sub_loud_setting_btn);	
			ib.setOnClickListener(m_OnClickListener);
			availableSettingBtn.remove(0);
		}
		if(MyUtils.ReadSaveValue(this,
				AppGlobal.SAVE_PATH, "audio.setup.gain", 0) == 1){
			ImageButton ib = availableSettingBtn.get(0);
			ib.setImageResource(R.drawable.gain_setting);
			ib.setId(R.id.setting_gain_btn);
			ib.setOnClickListener(m_OnClickListener);
			availableSettingBtn.remove(0);
		}
	}
	
}
