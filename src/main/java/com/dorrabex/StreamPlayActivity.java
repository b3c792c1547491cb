/*
 * Runs a two-page music screen, with a track list and a player, on top of a bound music service.
 * It also shows a pop-up volume panel that mirrors the volume and mute state of a Bluetooth device
 * and sends changes to it through BluetoothManager. onCreate binds the service, builds the pager,
 * inflates the volume panel for the current orientation and registers a close receiver. onStart
 * either hands off to another main view or registers this activity for the BluetoothManager
 * callbacks. The volume fields are shared by the touch handlers, the device callbacks and
 * m_VolumeHandler, which checks once a second and hides the panel when idle.
 */
package com.dorrabex;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.localmusic.IApolloService;
import com.localmusic.Mp3PlayerFragment;
import com.localmusic.MusicUtils;
import com.localmusic.TracksFragment;
import com.localmusic.adapters.PagerAdapter;
import com.localmusic.service.ServiceToken;
import com.dorrabex.ap.Ap;
import com.dorrabex.datas.AppGlobal;
import com.dorrabex.utils.ByteUtils;
import com.dorrabex.utils.EventUtils;
import com.dorrabex.utils.MyUtils;
import com.dorrabex.utils.SharedPreferencesCompat;

/**
 * BluetoothManager pushes device state into the listener methods below. They are registered in
 * onStart only when the saved main view id is 5; most of them act only while m_bIsMyUI is true.
 */
public class StreamPlayActivity extends AppCompatActivity
		implements ServiceConnection,
		BluetoothManager.OnSunplusDataChangeListener,
		BluetoothManager.OnEQChangeListener,
		BluetoothManager.OnSignalChangeListener,
		BluetoothManager.OnBTDisconnectListener,
		BluetoothManager.OnBTStatusChangeListener,
		BluetoothManager.OnOpenActyTaskChangeListener,
		BluetoothManager.OnSubViewChangeListener,
		BluetoothManager.OnVolumeChangeListener,
		BluetoothManager.OnMuteChangeListener,
		BluetoothManager.OnLoudChangeListener{

	private static String TAG = "stream_play_act";
	private Context context = null;
	/**
	 * Main view id read from saved values in onStart and updated by onSwitchModeChange with the id
	 * that EventUtils.switchMainView returns.
	 */
	private int m_uiID = 0;

	/**
	 * Registered in onCreate and unregistered in onDestroy, so it only receives these broadcasts
	 * while the activity exists.
	 */
	private final BroadcastReceiver mCloseMusicReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(action.equals("bt.socket.disconnect")){
				Log.e(TAG,"recv BT_SOCKET_DISCONNECT");
				StreamPlayActivity.this.finish();
			}else if (action.equals("CLOSE_MUSIC_ACTIVITY")){
				// Only the list fragment is null-checked because initPager creates both fragments
				// together.
				if(mMusicListFragment != null) {
					mMusicListFragment.stop();
					mMusicPlayFragment.stop();
				}

				// The saved "rds.array" value is cut to a byte, and the bit selected by
				// getBitFromByte(value, 1, 1) gates the fixed command. The exit button and the
				// back key use the same gate.
				int RdsValue = MyUtils.ReadSaveValue(context,  AppGlobal.SAVE_PATH, "rds.array", 0);
				if(ByteUtils.getBitFromByte((byte) RdsValue, 1, 1) == 0) {
					byte[] messageByte = new byte[2];
					messageByte[0] = 3;
					messageByte[1] = 0x38;
					m_BluetoothManager.write_with_crc(messageByte);
				}
			}
		}
	};

	private ViewPager mViewPager;
    private TracksFragment mMusicListFragment;
    private Mp3PlayerFragment mMusicPlayFragment;
    private PagerAdapter mPagerAdapter;
    private SharedPreferences mPreferences;

    private ServiceToken mToken;

    /**
     * Set in onResume and cleared only in close_and_to_home; the device callbacks check it before
     * touching the UI.
     */
    private boolean m_bIsMyUI = false;
	private BluetoothManager m_BluetoothManager = null;

	private ImageButton m_exitBtn;
	private RelativeLayout m_volumeLayout;
	private ImageButton m_volMuteBtn;
	private ImageButton m_volAddBtn;
	private ImageButton m_volSubBtn;
	private SeekBar m_volSeekBar;
	private TextView m_volTextView;
	private ImageButton m_volBtn;
	/**
	 * These four flags are true while the seek bar, plus, minus or mute control is held. Any of
	 * them resets the idle count in m_VolumeHandler, so the panel stays up during a long press.
	 */
	private boolean m_bVolSeekBarTouch = false;
	private long m_lAddBtnDownTime = 0;
	private boolean m_bVolAddBtnDown = false;
	private long m_lSubBtnDownTime = 0;
	private boolean m_bVolSubBtnDown = false;
	private boolean m_bVolMuteBtnDown = false;
	private int m_nOldMute = 0;
	/**
	 * Volume seen at the previous timer tick; comparing it with m_nVolume tells the timer whether
	 * anything changed.
	 */
	private int m_nOldVolume = 0;
	private int m_nMute = 0;
	private int m_nVolume = 0;
	/**
	 * Number of consecutive idle ticks; the panel hides when it reaches 3.
	 */
	private int m_nCount = 0;
	private final int SEND_VOLUME_MSG = 1;
	private final int SAMPLE_DATA_CHANGE_MSG = 2;
	private LinearLayout m_Layout1;
	private LinearLayout m_Layout2;
	private LinearLayout m_Layout3;

	private Ap ap;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "++ onCreate ++");
		context = StreamPlayActivity.this;
		ap = (Ap)getApplicationContext();

		BluetoothAdapter _mbtAdapter = BluetoothAdapter.getDefaultAdapter();
		if (_mbtAdapter == null || !_mbtAdapter.isEnabled()) {
			finish();
		}

		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// The saved song position, repeat mode 2 and shuffle mode 0 are written to the "Music"
		// preferences before the service is bound.
		int curPos = MyUtils.ReadSaveValue(context, AppGlobal.SAVE_PATH, "current.song.position", 0);

		mPreferences = getSharedPreferences("Music", MODE_PRIVATE);
		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putInt("curpos", curPos);
		editor.putInt("repeatmode", 2);
		editor.putInt("shufflemode", 0);
		SharedPreferencesCompat.apply(editor);

		// The token is kept so onDestroy can unbind. The service interface itself arrives later in
		// onServiceConnected.
		mToken = MusicUtils.bindToService(this,this);
        setContentView(R.layout.activity_music);
        // Must follow setContentView, because initPager looks up R.id.viewPager in that layout.
        initPager();

		// 退出
		m_exitBtn = (ImageButton) findViewById(R.id.quit_btn);
		m_exitBtn.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A press beeps and a release acts. Returning false lets the button's normal touch
				// handling run as well.
				if(event.getAction() == MotionEvent.ACTION_DOWN)
				{
					m_BluetoothManager.sendBeeVoice();
				}
				else if(event.getAction() == MotionEvent.ACTION_UP)
				{
					if (mMusicListFragment != null) {
						mMusicListFragment.stop();
						mMusicPlayFragment.stop();
					}

					int RdsValue = MyUtils.ReadSaveValue(context, AppGlobal.SAVE_PATH, "rds.array", 0);
					if(ByteUtils.getBitFromByte((byte) RdsValue, 1, 1) == 0) {
						byte[] messageByte = new byte[2];
						messageByte[0] = 3;
						messageByte[1] = 0x38;
						m_BluetoothManager.write_with_crc(messageByte);
					}
				}

				return false;
			}
		});


		// vol
		m_volumeLayout = findViewById(R.id.volume_layout_parent_music);
		m_volumeLayout.setVisibility(View.INVISIBLE);

		m_volBtn = findViewById(R.id.vol_btn);
		m_nMute = MyUtils.ReadSaveValue(context, AppGlobal.SAVE_PATH, "mute.value", 0);
		m_volBtn.setBackgroundResource(m_nMute == 1 ? R.drawable.vol_title_mute_icon:R.drawable.vol_title_icon);
		m_volBtn.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN)
				{
					m_BluetoothManager.sendBeeVoice();
				}
				else if(event.getAction() == MotionEvent.ACTION_UP)
				{
					openVolumeLayout();
					// 255 is outside the seek bar range when volMax is below 255, so the first
					// tick sees a change and restarts the count. Example: with volume 20, the
					// first tick compares 20 with 255, sets the count to 0 and keeps the panel
					// shown.
					m_nOldVolume = 255;
					// Removing any pending tick before posting keeps only one timer chain running.
					m_VolumeHandler.removeMessages(SAMPLE_DATA_CHANGE_MSG);
					m_VolumeHandler.sendEmptyMessageDelayed(SAMPLE_DATA_CHANGE_MSG, 1000);
				}

				return false;
			}
		});

		// The same orientation choice is repeated in onConfigurationChanged so that the panel
		// matches the screen.
		int orientation = context.getResources().getConfiguration().orientation;
		View view = null;
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			view = initVolumeLayout (
					R.layout.btmusic_vol_land);
		} else {
			view = initVolumeLayout (
					R.layout.btmusic_vol);
		}

		m_volumeLayout.addView(view);
		// Fields are read first, because updateVolumeMute only renders m_nMute and m_nVolume.
		readVolumeMute();
		updateVolumeMute();

		IntentFilter filter = new IntentFilter();
		filter.addAction("CLOSE_MUSIC_ACTIVITY");
		filter.addAction("bt.socket.disconnect");
		context.registerReceiver(mCloseMusicReceiver,filter);
    }


	@Override
	public void onServiceConnected(ComponentName name, IBinder binder) {
		// Stored in the static MusicUtils.mService, where code outside this activity can reach it.
		// It is cleared on disconnect.
		MusicUtils.mService = IApolloService.Stub.asInterface(binder);
	}
	@Override
	public void onServiceDisconnected(ComponentName name) {
		MusicUtils.mService = null;
	}
	@Override
	protected void onStart() {
		super.onStart();
        Log.e(TAG,"onStart");
		m_uiID = MyUtils.ReadSaveValue(context, AppGlobal.SAVE_PATH, "current.main.view.id", 0);
		// Any saved id other than 5 is passed to EventUtils.switchMainView, and the method returns
		// before any listener is registered.
		if (m_uiID != 5) {
			EventUtils.switchMainView(this, m_uiID);
			return;
		}
		else {
			// The default -1 is masked with 0xff to its low eight bits before the byte conversion.
			// switchSubView ignores ids that have no case.
			int subViewId = MyUtils.ReadSaveValue(context, AppGlobal.SAVE_PATH, "current.sub.view.id", -1) & 0xff;
			subViewId = ByteUtils.byteToUInt((byte) subViewId);
			switchSubView(subViewId);
		}

		//get bluetooth manager
		m_BluetoothManager = BluetoothManager.getInstance();
		// Registration repeats on every start that reaches this point, including a return from a
		// settings screen.
		if (null != m_BluetoothManager) {
			m_BluetoothManager.setonSunplusDataChangeListener(this);
			m_BluetoothManager.setonBTDisconnectStatusChangeListener(this);
			m_BluetoothManager.setonBTStatusChangeListener(this);
			m_BluetoothManager.setonSignalChangeListener(this);
			m_BluetoothManager.setonEQListener(this);
			m_BluetoothManager.setonSubViewChangeListener(this);
			m_BluetoothManager.setonOpenActyTaskListener(this);
			m_BluetoothManager.setonVolumeListener(this);
			m_BluetoothManager.setonMuteListener(this);
			m_BluetoothManager.setonLoudChangeListener(this);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Request code 18 is the code every switchSubView launch uses. On an OK result the
		// fragments are stopped if the adapter is off, and the activity finishes in both cases.
		if( requestCode == 18  && resultCode == RESULT_OK)
		{
			BluetoothAdapter mbtAdapter = BluetoothAdapter.getDefaultAdapter();
			if(!mbtAdapter.isEnabled())
			{
				Log.e(TAG,"onActivityResult finish");
				exit_this_acty();
			}
			finish();
		}
	}


	/**
	 * Each fragment receives its own Bundle, with its page index.
	 */
	public void initPager() {
        // The "index" arguments 0 and 1 match the order in which the fragments are added to the
        // adapter.
        mMusicListFragment = new TracksFragment();
        Bundle args = new Bundle();
        args.putInt("index", 0);
        mMusicListFragment.setArguments(args);

        mMusicPlayFragment = new Mp3PlayerFragment();
        args = new Bundle();
        args.putInt("index", 1);
        mMusicPlayFragment.setArguments(args);

        mPagerAdapter = new PagerAdapter(getSupportFragmentManager());
        mPagerAdapter.addFragment(mMusicListFragment);
        mPagerAdapter.addFragment(mMusicPlayFragment);
        mViewPager = (ViewPager) findViewById(R.id.viewPager);
        mViewPager.setPageMargin(getResources().getInteger(R.integer.viewpager_margin_width));
        mViewPager.setPageMarginDrawable(R.drawable.viewpager_margin);
        // The offscreen limit equals the page count, so both fragments stay alive while the user
        // swipes.
        mViewPager.setOffscreenPageLimit(mPagerAdapter.getCount());
        mViewPager.setAdapter(mPagerAdapter);
        // The screen opens on the player page, index 1.
        mViewPager.setCurrentItem(1);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
	        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	        }

	        public void onPageSelected(int position) {
	            // Selecting the list page broadcasts "update.display.musiclist.position".
	            if (position == 0) {
	                Intent intent = new Intent("update.display.musiclist.position");
	                context.sendBroadcast(intent);
	            }
	        }

	        public void onPageScrollStateChanged(int state) {
	        }
	    });
    }


    @Override
	public void onStop() {
		Log.e(TAG,"-- onStop --");
		// Both fragments are stopped on every stop, so playback does not continue behind another
		// screen.
		if (mMusicListFragment != null) {
	        Log.e(TAG,"mMusicListFragment.stop");
			mMusicListFragment.stop();
			mMusicPlayFragment.stop();
		}
		PowerManager power = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// If the screen is off, the activity finishes instead of staying stopped.
		if(!power.isScreenOn()){
			finish();
		}
		super.onStop();
	}

	@Override
	public void onDestroy() {
		Log.e(TAG, "--- onDestroy ---");
		if (mMusicListFragment != null) {
			mMusicListFragment.stop();
			mMusicPlayFragment.stop();
		}
		// Unbinding and unregistering undo the bind and the registration made in onCreate.
		MusicUtils.unbindFromService(mToken);
		context.unregisterReceiver(mCloseMusicReceiver);
		super.onDestroy();
	}


	/**
	 * Stops both fragments without a null check, so it relies on initPager having run.
	 */
	public void exit_this_acty(){
		mMusicListFragment.stop();
		mMusicPlayFragment.stop();
	}

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back beeps first. If the RDS bit is set, the key is consumed and the activity stays.
		// Otherwise the fragments stop, the fixed command is sent and the default back handling
		// runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			m_BluetoothManager.sendBeeVoice();

			int RdsValue = MyUtils.ReadSaveValue(context, AppGlobal.SAVE_PATH, "rds.array", 0);
			if(ByteUtils.getBitFromByte((byte) RdsValue, 1, 1) != 0) {
				return true;
			}

			if (mMusicListFragment != null) {
				mMusicListFragment.stop();
				mMusicPlayFragment.stop();
			}

			byte[] messageByte = new byte[2];
			messageByte[0] = 3;
			messageByte[1] = 0x38;
			m_BluetoothManager.write_with_crc(messageByte);
		}
		return super.onKeyDown(keyCode, event);
	}


	@Override
	public synchronized void onPause() {
		super.onPause();
	}

	@Override
    public synchronized void onResume() {
        super.onResume();
		m_bIsMyUI = true;
    }


	//switch main mode delegate
	public void onSwitchModeChange(int nMode) {
		Log.e(TAG,"onSwitchModeChange nMode = " + nMode + " m_bIsMyUI = "+m_bIsMyUI);
		if (m_bIsMyUI) {
			// m_uiID takes the view id that EventUtils.switchMainView returns.
			m_uiID = EventUtils.switchMainView(this, nMode);
		}
	}


	@Override
	public void onBTDisconnectChange(byte bState) {
		Log.e(TAG, "onBTDisconnectChange");
		if (m_bIsMyUI) {
			this.close_and_to_home();
		}
	}

	/**
	 * Clears m_bIsMyUI first, so callbacks that arrive while the activity closes no longer touch
	 * its views.
	 */
	public void close_and_to_home() {
		m_bIsMyUI = false;
		exit_this_acty();
		finish(); // jump to home.
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
	}

	@Override
	public void onBTStatusChange(int nStatus) {
        Log.e(TAG,"..... onBTStatusChange ....");
        // Statuses 0 and 1 close the screen even when m_bIsMyUI is false.
        if(nStatus == 1 || nStatus ==0 )
        {
            this.finish();
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
        }

	}


	// sub view  delegate

	public void switchSubView(int uiID) {
		// Each known id opens one audio settings screen with request code 18, which
		// onActivityResult handles. Cases 1, 4 and 6 also pass "parent.ui" as 5. Ids with no case
		// do nothing.
		switch (uiID) {
			case 0: {
				Intent it = new Intent(StreamPlayActivity.this, AudioSettingEqActivity.class);
				startActivityForResult(it, 18);
				overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
				break;
			}
			case 1: {
				Intent it = new Intent(StreamPlayActivity.this, AudioSettingFadBalActivity.class);
				it.putExtra("parent.ui", 5);
				startActivityForResult(it, 18);
				overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
				break;
			}
			case 2: {
				Intent it = new Intent(StreamPlayActivity.this, AudioSettingZoneBalanceActivity.class);
				startActivityForResult(it, 18);
				overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
				break;
			}
			case 3: {
				Intent it = new Intent(StreamPlayActivity.this, AudioSettingTrebleBassActivity.class);
				startActivityForResult(it, 18);
				overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
				break;
			}
			case 6: {
				Intent it = new Intent(StreamPlayActivity.this, AudioSettingGainActivity.class);
				it.putExtra("parent.ui", 5);
				startActivityForResult(it, 18);
				overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
				break;
			}
			case 4: {
				Intent it = new Intent(StreamPlayActivity.this, AudioSettingSubLoudActivity.class);
				it.putExtra("parent.ui", 5);
				startActivityForResult(it, 18);
				overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
				break;
			}
			case 11: {
				Intent it = new Intent(StreamPlayActivity.this, AudioSettingTimeAlignmentActivity.class);
				startActivityForResult(it, 18);
				overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
				break;
			}
			default:
				break;
		}
	}


	/**
	 * Device requests to open a settings screen reuse the same id mapping as onStart.
	 */
	public void onOpenActyTaskChange(int nType) {
		if (m_bIsMyUI) {
			this.switchSubView(nType);
		}
	}

	public void onSubViewChange(int id) {
		if (m_bIsMyUI) {
			// Only id 81 is acted on. It opens the video settings in a new task, and other ids are
			// ignored.
			if (id == 81) {
				Intent intent = new Intent(StreamPlayActivity.this, SettingVideoActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
			}
		}
	}

	@Override
	public void onLocDxIconValueChange(byte byLocDxValue) {
	}


	@Override
	public void onEqTypeChange(byte byEqType) {
		if (m_bIsMyUI) {
			mMusicPlayFragment.updateEQType(byEqType);
		}
	}

	// signal callback
	public void onRdsValueChange(byte byRdsVlue) {
		if (m_bIsMyUI ) {
			if (mMusicPlayFragment != null) {
				mMusicPlayFragment.updateRds(byRdsVlue);
			}
		}
	}



	/**
	 * Inflates the panel and binds every panel view field and listener to it. Rotation calls it
	 * again, so these fields always point at the panel that is currently attached.
	 */
	public View initVolumeLayout (int nResid) {
		// init Layout
		RelativeLayout subMenu = (RelativeLayout) LayoutInflater.from(context).inflate(nResid, null);
		m_volTextView = subMenu.findViewById(R.id.vol_value);


		// 添加透明的LinearLayout消费点击事件传递
		m_Layout1 = subMenu.findViewById(R.id.volume_layout_1);
		// Layouts 1 and 2 work as tap-outside areas. A press beeps, hides the panel and cancels
		// the timer, and returning true stops the touch from reaching the views underneath.
		m_Layout1.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// 按下操作
					m_BluetoothManager.sendBeeVoice();
					m_volumeLayout.setVisibility(View.INVISIBLE);
					m_VolumeHandler.removeMessages(SAMPLE_DATA_CHANGE_MSG);

				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					// 弹起操作
				}
				return true; // 表示不让事件继续传递
			}
		});

		m_Layout2 = subMenu.findViewById(R.id.volume_layout_2);
		m_Layout2.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// 按下操作
					m_BluetoothManager.sendBeeVoice();
					m_volumeLayout.setVisibility(View.INVISIBLE);
					m_VolumeHandler.removeMessages(SAMPLE_DATA_CHANGE_MSG);

				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					// 弹起操作
				}
				return true; // 表示不让事件继续传递
			}
		});
		// 添加透明的LinearLayout消费点击事件传递
		m_Layout3 = subMenu.findViewById(R.id.volume_layout_3);
		// Consumes touches without acting, so taps on this area neither hide the panel nor reach
		// the views underneath.
		m_Layout3.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// 按下操作
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					// 弹起操作
				}
				return true; // 表示不让事件继续传递
			}
		});

		m_volMuteBtn = subMenu.findViewById(R.id.vol_mute_btn);
		m_volMuteBtn.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// Holding the button sets m_bVolMuteBtnDown, which keeps the timer from counting.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					m_BluetoothManager.sendBeeVoice();
					m_bVolMuteBtnDown = true;

				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {

				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					// Sends the current m_nMute with first byte 6 but does not change m_nMute
					// itself. The icons change only when the device reports back through
					// onMuteChange.
					m_bVolMuteBtnDown = false;
					byte[] sendByte = new byte[2];
					sendByte[0] = 6;
					sendByte[1] = (byte) (m_nMute & 0xFF);
					if (m_BluetoothManager != null) {
						m_BluetoothManager.write_with_crc(sendByte);
					}
					m_VolumeHandler.removeMessages(SAMPLE_DATA_CHANGE_MSG);
					m_VolumeHandler.sendEmptyMessageDelayed(SAMPLE_DATA_CHANGE_MSG, 1000);
				}
				return true;
			}
		});


		m_volAddBtn = subMenu.findViewById(R.id.vol_add_btn);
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
					long downTime = System.currentTimeMillis() - m_lAddBtnDownTime;
					// Only a tap shorter than 400 ms steps the volume, and longer presses change
					// nothing here. Example: a 300 ms tap at volume 10 sends 11, which is clamped
					// to volMax.
					if (downTime < 400) {
						m_nVolume ++;
						if (m_nVolume > ap.audioAp.volMax) m_nVolume = ap.audioAp.volMax;
						updateVolumeBar(m_nVolume);
					}
					// Both values are saved on every release, even when a long press left the
					// volume unchanged.
					MyUtils.WriteValueToSaveFile(context, "mute.value", m_nMute);
					MyUtils.WriteValueToSaveFile(context, "volume.value", m_nVolume);
					m_VolumeHandler.removeMessages(SAMPLE_DATA_CHANGE_MSG);
					m_VolumeHandler.sendEmptyMessageDelayed(SAMPLE_DATA_CHANGE_MSG, 1000);
				}
				return true;
			}
		});


		m_volSubBtn = subMenu.findViewById(R.id.vol_sub_btn);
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
					long downTime = System.currentTimeMillis() - m_lSubBtnDownTime;
					// Same tap rule as the plus button, with the volume clamped at 0. Example: a
					// tap at 0 stays at 0 and sends 0 again.
					if (downTime < 400) {
						m_nVolume--;
						if (m_nVolume < 0) m_nVolume = 0;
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


		m_volSeekBar = subMenu.findViewById(R.id.vol_seek_bar);
		// The bar runs from 0 to volMax, the same limit the plus button clamps to.
		m_volSeekBar.setMax(ap.audioAp.volMax);
		m_volSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Only changes made while the user drags are sent. setProgress calls from
				// updateVolumeMute or onVolumeChange would otherwise echo the device's own value
				// back to it.
				if (m_bVolSeekBarTouch) {
					m_nVolume = progress;
					m_BluetoothManager.SendVibate();
					byte[] sendByte = new byte[2];
					sendByte[0] = 7;
					sendByte[1] = (byte) (m_nVolume & 0xFF);
					if (m_BluetoothManager != null) {
						m_BluetoothManager.write_with_crc(sendByte);
					}
					updateVolumeMute();
					MyUtils.WriteValueToSaveFile(context, "volume.value", m_nVolume);
				}


			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				// Setting the flag here, before any progress change, makes the drag's first value
				// be sent and keeps the timer from counting.
				m_bVolSeekBarTouch = true;
				m_BluetoothManager.sendBeeVoice();
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				m_bVolSeekBarTouch = false;
			}
		});

		return subMenu;
	}


	/**
	 * Renders the stored values without sending anything. While muted, the number text is empty.
	 */
	public void updateVolumeMute() {
		m_volMuteBtn.setImageResource(m_nMute == 1 ? R.drawable.vol_mute_icon : R.drawable.vol_icon);
		m_volSeekBar.setProgress(m_nVolume);
		m_volBtn.setBackgroundResource(m_nMute == 1 ? R.drawable.vol_title_mute_icon:R.drawable.vol_title_icon);
		m_volTextView.setText(m_nMute == 1 ? "" : "" + m_nVolume);
	}

	/**
	 * Both values default to 0 when nothing is saved.
	 */
	public void readVolumeMute() {
		m_nMute = MyUtils.ReadSaveValue(context, AppGlobal.SAVE_PATH, "mute.value", 0);
		m_nVolume = MyUtils.ReadSaveValue(context, AppGlobal.SAVE_PATH, "volume.value", 0);
	}

	/**
	 * Sends the volume command with first byte 7, then renders. The plus and minus buttons and
	 * SEND_VOLUME_MSG use this path.
	 */
	public void updateVolumeBar(int nVol) {
		byte[] sendByte = new byte[2];
		sendByte[0] = 7;
		sendByte[1] = (byte) (nVol & 0xFF);
		if (this.m_BluetoothManager != null)
			m_BluetoothManager.write_with_crc(sendByte);
		m_volSeekBar.setProgress(nVol);
		m_volMuteBtn.setImageResource(m_nMute == 1 ? R.drawable.vol_mute_icon : R.drawable.vol_icon);
		m_volBtn.setBackgroundResource(m_nMute == 1 ? R.drawable.vol_title_mute_icon:R.drawable.vol_title_icon);
		m_volTextView.setText(m_nMute == 1 ? "" : "" + m_nVolume);
	}

	public void onMuteChange(byte byState) {
		// m_nMute is updated even when m_bIsMyUI is false, so the next render shows the right
		// state.
		m_nMute = byState & 0xFF;
		if (m_bIsMyUI) {
			m_volMuteBtn.setImageResource(m_nMute == 1 ? R.drawable.vol_mute_icon : R.drawable.vol_icon);
			m_volBtn.setBackgroundResource(m_nMute == 1 ? R.drawable.vol_title_mute_icon:R.drawable.vol_title_icon);
			m_volTextView.setText(m_nMute == 1 ? "" : "" + m_nVolume);
		}

	}

	public void onVolumeChange(byte byVolume) {
		if (m_bIsMyUI) {
			openVolumeLayout();
			// The byte is masked to 0 through 255 and replaces the local volume. Device changes
			// reopen the panel and restart the idle timer.
			m_nVolume = byVolume & 0xFF;
			m_volSeekBar.setProgress(m_nVolume);
			m_volTextView.setText(m_nMute == 1 ? "" : "" + m_nVolume);
			m_VolumeHandler.removeMessages(SAMPLE_DATA_CHANGE_MSG);
			m_VolumeHandler.sendEmptyMessageDelayed(SAMPLE_DATA_CHANGE_MSG, 1000);
		}
	}

	public void openVolumeLayout() {
		// Only INVISIBLE is checked, because the panel is only ever toggled between VISIBLE and
		// INVISIBLE.
		if (m_volumeLayout.getVisibility() == View.INVISIBLE)
			m_volumeLayout.setVisibility(View.VISIBLE);
	}

	public void onLoudChange(byte byLoud) {
		mMusicPlayFragment.LoudChange(byLoud);
	}


	// hides the volume panel after three idle seconds without volume changes or touches
	private Handler m_VolumeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case SEND_VOLUME_MSG: {
					int nVolume = msg.arg1;
					updateVolumeBar(nVolume);
					break;
				}
				case SAMPLE_DATA_CHANGE_MSG: {
					// Example: after the volume button sets the old value to 255, tick 1 sets the
					// count to 0, ticks 2 and 3 raise it to 1 and 2, and tick 4 reaches 3 and
					// hides the panel, about four seconds after opening.
					if (m_nVolume != m_nOldVolume) {
						m_nCount  = 0;
					} else {
						if (m_bVolSeekBarTouch || m_bVolAddBtnDown || m_bVolSubBtnDown || m_bVolMuteBtnDown) {
							m_nCount = 0;
						} else {
							m_nCount++;
						}
					}
					m_nOldVolume = m_nVolume;
					if (m_nCount < 3) {
						m_volumeLayout.setVisibility(View.VISIBLE);
						// Each tick posts the next one. Callers remove pending ticks before
						// posting, so only one tick is ever queued.
						m_VolumeHandler.sendEmptyMessageDelayed(SAMPLE_DATA_CHANGE_MSG, 1000);
					} else {
						m_VolumeHandler.removeMessages(SAMPLE_DATA_CHANGE_MSG);
						m_volumeLayout.setVisibility(View.INVISIBLE);
					}
					break;
				}


				default:
					break;
			}
		}
	};

	// 重写屏幕旋转回调
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Drops the old panel views so that initVolumeLayout can rebind every field to the layout
		// for the new orientation.
		if (m_volumeLayout.getChildCount() > 0) {
			m_volumeLayout.removeAllViews();
		}
		int orientation = context.getResources().getConfiguration().orientation;
		View view = null;
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			view = initVolumeLayout (
					R.layout.btmusic_vol_land);
		} else {
			view = initVolumeLayout (
					R.layout.btmusic_vol);
		}
		m_volumeLayout.addView(view);
		// Re-reads the saved volume and mute before rendering, so the new panel shows the stored
		// state.
		readVolumeMute();
		updateVolumeMute();

	}

}
