/*
 * Drives the AV-in screen of the unit. It shows RDS flag icons, loudness, subwoofer and EQ
 * indicators, and a pop-up volume panel, and it forwards user actions to the unit as short byte
 * commands through BluetoothManager.write_with_crc. onStart checks the saved main view id and
 * either hands over to another main view or opens the saved sub screen, then reloads saved values
 * and registers this activity as listener for the BluetoothManager callbacks. Most callbacks act
 * only while m_bIsMyUI is true, which onResume sets and onPause clears. initActivity must run
 * before any update method, because they all use the views it looks up.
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
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dorrabex.ap.Ap;
import com.dorrabex.datas.AppGlobal;
import com.dorrabex.datas.JGcp_Radio_Rds_Icon;
import com.dorrabex.utils.ByteUtils;
import com.dorrabex.utils.DisplayUtils;
import com.dorrabex.utils.EventUtils;
import com.dorrabex.utils.MyUtils;

public class AvInActivity extends Activity implements BluetoothManager.OnSunplusDataChangeListener,
		BluetoothManager.OnBTDisconnectListener, BluetoothManager.OnBTStatusChangeListener,
		BluetoothManager.OnSignalChangeListener, BluetoothManager.OnEQChangeListener,
		BluetoothManager.OnOpenActyTaskChangeListener, BluetoothManager.OnSubViewChangeListener,
		BluetoothManager.OnVolumeChangeListener, BluetoothManager.OnMuteChangeListener,
		BluetoothManager.OnLoudChangeListener {
	private Context context;
	private Ap ap;
	private DisplayUtils displayUtils;
	/**
	 * Stays null until onStart; the touch handlers call it without a null check, so they rely on
	 * onStart having run first.
	 */
	private BluetoothManager m_BluetoothManager = null;
	/**
	 * Main view id read from the saved file, or the mode passed to switchMode and
	 * onSwitchModeChange.
	 */
	private int m_uiID = 0;
	/**
	 * True only between onResume and onPause; callbacks from BluetoothManager check it so a screen
	 * in the background does not open views or finish itself.
	 */
	private boolean m_bIsMyUI = false;
	private static final String TAG = "AvInActivity";
	
	private ImageButton m_exitBtn;
	private ImageButton m_settingBtn;
	private TextView m_title_txtview;
	private TextView m_title2_txtview;
	private JGcp_Radio_Rds_Icon m_nowRdsIcon = null;
	/**
	 * Last RDS flag byte, either read from "rds.array" or received in onRdsValueChange; updateRds
	 * decodes it into m_nowRdsIcon.
	 */
	private int m_rds_value = 0;
	
	private ImageView m_subwoofer_logo;
	private ImageView m_eon_logo;
	private ImageView m_ta_logo;
	private ImageView m_af_logo;
	private ImageView m_tp_logo;
	private ImageView m_loud_logo;
	private LinearLayout m_radio_freq_layout;
	private TextView m_radio_ta_broadcast_txtview;
	private TextView m_radio_eon_ta_broadcast_txtview;
	private ImageView m_eq_status_logo;
	
	private int	m_nSubwoofer =0; 
	private int m_nLoud = 0;
	
	private ImageButton m_volBtn;
	private LinearLayout m_volumeLayout;
	private LinearLayout m_Layout1;
	private LinearLayout m_Layout2;
	private LinearLayout m_Layout3;
	private TextView m_volTextView;
	private ImageButton m_volSubBtn;
	private ImageButton m_volAddBtn;
	private SeekBar m_volSeekBar;
	private ImageButton m_volMuteBtn;
	/**
	 * True while the user drags the seek bar; onProgressChanged sends volume only then, so
	 * progress set by code does not echo a command back.
	 */
	private boolean m_bVolSeekBarTouch = false;
	private long m_lAddBtnDownTime = 0;
	private boolean m_bVolAddBtnDown = false;
	private long m_lSubBtnDownTime = 0;
	private boolean m_bVolSubBtnDown = false;
	private boolean m_bVolMuteBtnDown = false;
	/**
	 * m_nOldVolume and m_nCount are used only by the auto-hide timer to detect a volume that has
	 * stopped changing.
	 */
	private int m_nOldMute = 0;
	private int m_nOldVolume = 0;
	private int m_nMute = 0;
	private int m_nVolume = 0;
	private int m_nCount = 0;
	
	private final int SEND_VOLUME_MSG = 1;
	private final int SAMPLE_DATA_CHANGE_MSG = 2;
	/**
	 * Runs on the main thread because it is created with the no-argument Handler constructor
	 * during construction, so handleMessage may touch views.
	 */
	private Handler m_VolumeHandler = new Handler() {
    	@Override
        public void handleMessage(Message msg) {
    		switch(msg.what){
    		case SEND_VOLUME_MSG:
    			int volume = msg.arg1;
    			updateVolumeBar(volume);
    			break;
    		case SAMPLE_DATA_CHANGE_MSG:
    			// Any volume change or any held control restarts the quiet count; only a tick with
    			// the same volume and nothing pressed counts toward hiding.
    			if( m_nVolume != m_nOldVolume){
    				m_nCount = 0;
    			}else if( m_bVolSeekBarTouch || m_bVolAddBtnDown || m_bVolSubBtnDown || m_bVolMuteBtnDown ){
    				m_nCount = 0;
    			}else{
    				m_nCount++;
    			}
    			m_nOldVolume = m_nVolume;
    			// Example: after the volume button sets m_nOldVolume to 0xff, the first tick sees
    			// a difference (count 0), then three quiet ticks give 1, 2, 3 and the third hides
    			// the panel, about four seconds after the tap.
    			if(m_nCount < 3){
    				m_volumeLayout.setVisibility(View.VISIBLE);
    				// Each tick re-posts itself, so the timer keeps running until the count
    				// reaches 3 or a caller removes the message.
    				this.sendEmptyMessageDelayed(SAMPLE_DATA_CHANGE_MSG, 1000);
    			}else{
    				removeMessages(SAMPLE_DATA_CHANGE_MSG);
    				m_volumeLayout.setVisibility(View.INVISIBLE);
    			}
    			break;
    		}
        }
    };
    
	@Override
	public void onActivityResult( int requestCode, int resultCode, Intent data )
	{
		// 18 is the request code used by every startActivityForResult in switchSubView, so results
		// from all sub screens arrive here.
		if(requestCode == 18 )
		{
			if(  resultCode == Activity.RESULT_OK )
			{
				if( m_nowRdsIcon.ta_is_being_broadcast == 0 ) //正在接收TA，点击返回不退出activity，其他情况，要退出activity
					finish();
			}else if(resultCode == 3){
				switchMode(data.getIntExtra("current mode", 0));
			}
		}	
	}

	/** The unit's main view id of this screen: 7, AV-IN. */
	protected int mainViewId() {
		return 7;
	}

    private void readRdsData(){
    	m_rds_value = MyUtils.ReadSaveValue(context, AppGlobal.SAVE_PATH, "rds.array", 0);
    }
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "++ onCreate ++");
		context = AvInActivity.this;
		ap = (Ap)getApplicationContext();
		
		displayUtils = new DisplayUtils(TAG);
		// When there is no adapter or it is off, finish() only schedules the close; initActivity
		// below still runs.
		BluetoothAdapter mBluetoothAdapter = BluetoothAdapter
				.getDefaultAdapter();
		if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
			finish();
		}
		m_nowRdsIcon = new JGcp_Radio_Rds_Icon();
		initActivity();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// initActivity calls setContentView again, so every view reference is replaced and its
		// state must be restored from saved values.
		initActivity();
		readSaveData(); 
		readRdsData();
		updateRds(m_rds_value);
		
		// This runs after updateRds so that, when "support.rds" is 1, the four RDS logos stay
		// hidden even if the flag byte would show them.
		if ( MyUtils.ReadSaveValue(context, AppGlobal.SAVE_PATH,"support.rds", 0) == 1 )
		{
			m_eon_logo.setVisibility(View.INVISIBLE);
			m_ta_logo.setVisibility(View.INVISIBLE);
			m_af_logo.setVisibility(View.INVISIBLE);
			m_tp_logo.setVisibility(View.INVISIBLE);
		}
		displayUtils.updateEqType(m_eq_status_logo, ap.audioAp.eqType);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onStart() {
		super.onStart();

		m_uiID = MyUtils.ReadSaveValue(context, AppGlobal.SAVE_PATH,"current.main.view.id", 0); 
		// mainViewId() is this screen's main view id, the same id passed as "parent.ui" to the sub screens.
		// Any other saved id hands over to that main view.
		if( m_uiID != mainViewId() )
		{
			EventUtils.switchMainView(this, m_uiID);
			return;
		}
		
		// The saved value is masked to one byte; the default -1 becomes 0xff, unsigned 255, which
		// matches no case in switchSubView, so no sub screen opens.
		int subId = ByteUtils.byteToUInt((byte)(MyUtils.ReadSaveValue(context, AppGlobal.SAVE_PATH,"current.sub.view.id", -1) & 0xff));
		switchSubView(subId);
		
	    readSaveData();
	    readRdsData();
		updateRds(m_rds_value);
		displayUtils.updateEqType(m_eq_status_logo, ap.audioAp.eqType);
		
		readSaveData();//读取保存的数据
		
	    m_BluetoothManager = BluetoothManager.getInstance();
		if( m_BluetoothManager != null )
		{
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
		
		if ( MyUtils.ReadSaveValue(context, AppGlobal.SAVE_PATH,"support.rds", 0) == 1 )
		{
			m_eon_logo.setVisibility(View.INVISIBLE);
			m_ta_logo.setVisibility(View.INVISIBLE);
			m_af_logo.setVisibility(View.INVISIBLE);
			m_tp_logo.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onStop() {
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		boolean screenOn = pm.isScreenOn();
		// When the activity stops because the screen turned off, it finishes instead of staying in
		// the back stack.
		if(!screenOn){
			finish();
		}
		super.onStop();
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			m_VolumeHandler.removeMessages(SAMPLE_DATA_CHANGE_MSG);//去掉音量条的定时消息，防止音量条的消失未到
			m_BluetoothManager.sendBeeVoice();
			// While the TA flag is set, returning true consumes the back key, so the screen
			// neither sends the command nor closes.
			if( m_nowRdsIcon.ta_is_being_broadcast != 0 ) //正在接收TA 不返回菜单 直接退出情况
				return true;

			byte[] data = {0x03, 0x38};
			m_BluetoothManager.write_with_crc(data);
		}
		// For other keys, and for back when no TA is running, the default Activity handling still
		// runs.
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	synchronized public void onPause() {
		super.onPause();
		m_bIsMyUI = false;
	}

	@Override
	synchronized public void onResume() {
		super.onResume();
		m_bIsMyUI = true;
	}
	
	/**
	 * 关闭当前界面，并打开所选主模式对应的界面
	 * @param mode 主界面模式编号
	 */
	public void switchMode(int mode) 
	{
		// m_uiID is updated even for modes with no case, such as 7; those modes leave this screen
		// open.
		m_uiID = mode;
		switch(mode) 
		{
		// Modes 0 and 160 only close this screen; the other cases close it and start the matching
		// activity in a new task.
		case 0:	
		case 160:		
			finish();
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
			break;		
		case 1:
			finish();
			Intent fmintent = new Intent();	
			fmintent.setClass(context, RadioActivity.class); 
			fmintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(fmintent);
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
			break;
		case 2:
		case 3:
		case 4:
			finish();
			Intent usbintent = new Intent();
			usbintent.setClass(context, UsbPlayActivity.class);
			usbintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(usbintent);
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
			break;
		case 5:
			finish();	
			Intent android_stream_intent = new Intent();
			android_stream_intent.setClass(context, StreamPlayActivity.class);
			android_stream_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(android_stream_intent);
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
			break;
		case 6:
			finish();
			Intent intent = new Intent();
			intent.setClass(context, AuxInActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
			break;
		case 8:
			finish();
			Intent sxmintent = new Intent();
			sxmintent.setClass(context, SxmSimpleActivity.class);
			sxmintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(sxmintent);
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
			break;
		}
	}
	
    public void onSwitchModeChange(int nMode){
    	Log.e(TAG,"onSwitchModeChange nMode = " + nMode + " m_bIsMyUI = " + m_bIsMyUI);
    	// Hands the mode to EventUtils.switchMainView and keeps the id it returns, but only while
    	// this screen is in the foreground.
    	if(m_bIsMyUI) 
    	m_uiID = EventUtils.switchMainView(this, nMode);
	}
    
    public void initActivity()
	{
		// Inflates the layout and rewires every view and listener; it is called from both onCreate
		// and onConfigurationChanged.
		setContentView(R.layout.activity_aux);
		m_exitBtn = (ImageButton)findViewById(R.id.aux_quit_btn);
		m_exitBtn
        	.setOnTouchListener(new View.OnTouchListener() {
        		@Override
        		public boolean onTouch(View v, MotionEvent event) {
        	        if( event.getAction() == MotionEvent.ACTION_DOWN)
        	        {	
        	        	m_BluetoothManager.sendBeeVoice();
        	        }else if (event.getAction() == MotionEvent.ACTION_UP) {
	        			// Returning false here skips the command; the touch is still not consumed,
	        			// because the handler always returns false.
	        			if(m_nowRdsIcon.ta_is_being_broadcast != 0 ) //正在接收TA 不返回菜单 直接退出情况
	        			{
	        				return false;
	        			}
	        			
	        			byte[] data = {0x03, 0x38};	
	    				m_BluetoothManager.write_with_crc(data);
	        		}
        		return false;
        	}
        }); 
		m_settingBtn = (ImageButton)findViewById(R.id.aux_setting_icon);
		m_settingBtn.setOnTouchListener(new View.OnTouchListener() {
    		@Override
    		public boolean onTouch(View v, MotionEvent event) {
    	        if( event.getAction() == MotionEvent.ACTION_DOWN)
    	        {	
    	        	m_BluetoothManager.sendBeeVoice();
    	        }else if (event.getAction() == MotionEvent.ACTION_UP) {
        			byte[] data = {0x03, 0x34};	
    				m_BluetoothManager.write_with_crc(data);
        		}
    		return false;}
    	}); 
		
		m_title_txtview = (TextView)findViewById(R.id.menu_title);
		m_title2_txtview = (TextView)findViewById(R.id.aux_title);
		// Titles change only for these two exact flag combinations; any other combination keeps
		// the layout's default text.
		if ( AppGlobal.m_AVIn_Used==1 && AppGlobal.m_AuxIn2_Used==0 )
		{
			m_title_txtview.setText(R.string.avin_title);
			m_title2_txtview.setText(R.string.avin);
		}
		else if ( AppGlobal.m_AVIn_Used==0 && AppGlobal.m_AuxIn2_Used==1 )
		{
			m_title_txtview.setText(R.string.auxin_2_title);
			m_title2_txtview.setText(R.string.auxin_2);
		}
		
		m_subwoofer_logo = (ImageView)findViewById(R.id.radio_sub_flag);
		m_eon_logo = (ImageView)findViewById(R.id.radio_eon_flag);
		m_ta_logo = (ImageView)findViewById(R.id.radio_ta_flag);
		m_af_logo = (ImageView)findViewById(R.id.radio_af_flag);
		m_tp_logo = (ImageView)findViewById(R.id.radio_tp_flag);
		m_loud_logo = (ImageView)findViewById(R.id.radio_loud_flag);
		m_eq_status_logo = (ImageView)findViewById(R.id.eq_status);
		
		m_volumeLayout = (LinearLayout)findViewById(R.id.volume_layout_parent);
		m_volumeLayout.setVisibility(View.INVISIBLE);
		m_volBtn = (ImageButton)findViewById(R.id.vol_btn);
    	m_nMute = MyUtils.ReadSaveValue(context, AppGlobal.SAVE_PATH,"mute.value", 0);
    	if (m_nMute==1)
			m_volBtn.setBackgroundResource(R.drawable.vol_title_mute_icon);
		else
			m_volBtn.setBackgroundResource(R.drawable.vol_title_icon);
    	m_volBtn.setOnTouchListener(new View.OnTouchListener() {
    		@Override
    		public boolean onTouch(View v, MotionEvent event) {
    	        if( event.getAction() == MotionEvent.ACTION_DOWN)
    	        {	
    	        	m_BluetoothManager.sendBeeVoice();
    	        }else if (event.getAction() == MotionEvent.ACTION_UP) {
    	        	openVolumeLayout();
    				// 0xff makes the first timer tick see a changed volume, which resets the count
    				// so the panel gets a full quiet period before hiding.
    				m_nOldVolume = 0xff;
    		        m_VolumeHandler.removeMessages(SAMPLE_DATA_CHANGE_MSG);//去掉音量条的定时消息，防止音量条的消失未到
    		        m_VolumeHandler.sendEmptyMessageDelayed(SAMPLE_DATA_CHANGE_MSG,1000);
        		}
    		return false;}
    	}); 
    	initVolumeLayout();
		m_radio_freq_layout = (LinearLayout)findViewById(R.id.title_layout);
		m_radio_ta_broadcast_txtview = (TextView)findViewById(R.id.radio_ta_broadcast_txtviedw);
    	m_radio_eon_ta_broadcast_txtview = (TextView)findViewById(R.id.radio_eon_ta_broadcast_txtview);
		
	}
	
	
    public void onBTDisconnectChange(byte status)
	{
		if( m_bIsMyUI )
		{
			// A disconnect closes the screen only while it is in the foreground; the status byte
			// itself is not checked.
			close_and_to_home();
		}
	}
	
	public void close_and_to_home()
	{
		finish();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
	}
	
	public void onBTStatusChange( int nStatus)
	{
		if( m_bIsMyUI )
		{
			// Only status values 0 and 1 close the screen; any other status is ignored.
			if( nStatus == 1 ||
				nStatus == 0 )
			{
				close_and_to_home();
			}
		}
	}
	
	private boolean readSaveData(){
		// The subwoofer value comes from "swf.vol.value" when "support.dual.2348" is 1 and from
		// "swf.value" otherwise; either way any value of 1 or more lights the logo.
		if ( MyUtils.ReadSaveValue(context, AppGlobal.SAVE_PATH,"support.dual.2348", 0) == 1 )
		{
			m_nSubwoofer = MyUtils.ReadSaveValue(context, AppGlobal.SAVE_PATH,"swf.vol.value", 0);
		} 
		else 
		{ 
			m_nSubwoofer = MyUtils.ReadSaveValue(context, AppGlobal.SAVE_PATH,"swf.value", 0);
		} 
		
		m_nLoud = MyUtils.ReadSaveValue(context, AppGlobal.SAVE_PATH,"loud.value", 0); 
		
		updateSubLoud();
		return true;
	}
	
    public void onRdsValueChange(byte value){
    	if( m_bIsMyUI )
    	{
    		m_rds_value = value;
    		updateRds(value);
    	}
    }
    
    public void updateRds(int value){
    	// Each flag takes one bit of the byte, bit 0 through bit 7, with the same start and end
    	// index passed to getBitFromByte.
    	m_nowRdsIcon.eon_ta_is_being_broadcast = ByteUtils.getBitFromByte((byte) value, 0,0); //TA广播标志 
    	m_nowRdsIcon.ta_is_being_broadcast = ByteUtils.getBitFromByte((byte) value, 1,1);// 正在接收TA标志
		m_nowRdsIcon.eon = ByteUtils.getBitFromByte((byte) value, 2,2); //EON标志 
		m_nowRdsIcon.af = ByteUtils.getBitFromByte((byte) value, 3,3);// AF标志
		m_nowRdsIcon.ta = ByteUtils.getBitFromByte((byte) value, 4,4); // TA标志
		m_nowRdsIcon.tp = ByteUtils.getBitFromByte((byte) value, 5,5);// TP标志
		m_nowRdsIcon.tp_search = ByteUtils.getBitFromByte((byte) value, 6,6);//请求搜索带TP标志的频点
		m_nowRdsIcon.pi_search = ByteUtils.getBitFromByte((byte) value, 7,7);//请求搜索带相同PI的频点
    	
    	
		if( m_nowRdsIcon.af == 1 ) {
			m_af_logo.setVisibility(View.VISIBLE);
		}else {
			m_af_logo.setVisibility(View.INVISIBLE);
		}
		if( m_nowRdsIcon.ta == 1 ) {
			m_ta_logo.setVisibility(View.VISIBLE);
		}else {
			m_ta_logo.setVisibility(View.INVISIBLE);
		}
		if( m_nowRdsIcon.tp == 1 ) {
			m_tp_logo.setVisibility(View.VISIBLE);
		}else{
			m_tp_logo.setVisibility(View.INVISIBLE);
		}
		if( m_nowRdsIcon.eon == 1 ) {
			m_eon_logo.setVisibility(View.VISIBLE);
		}else {
			m_eon_logo.setVisibility(View.INVISIBLE);
		}
		// Only 1 and 0 are handled; any other value leaves the title layout and traffic text as
		// they were.
		if( m_nowRdsIcon.ta_is_being_broadcast == 1 ){
			m_radio_freq_layout.setVisibility(View.INVISIBLE);
			m_radio_ta_broadcast_txtview.setVisibility(View.VISIBLE);
			m_radio_ta_broadcast_txtview.setText(getResources().getString(R.string.ta_traffic));
		}else if( m_nowRdsIcon.ta_is_being_broadcast == 0 ){
			m_radio_freq_layout.setVisibility(View.VISIBLE);
			m_radio_ta_broadcast_txtview.setVisibility(View.INVISIBLE);
		}
    }
    
    public void updateSubLoud() {
		if( m_nLoud == 1 ) {
			m_loud_logo.setVisibility(View.VISIBLE);
		}else {
			m_loud_logo.setVisibility(View.INVISIBLE);
		} 
		
		// Loudness shows only for exactly 1, while the subwoofer logo shows for any positive
		// level.
		if( m_nSubwoofer >= 1){
			m_subwoofer_logo.setVisibility(View.VISIBLE);
		}else{
			m_subwoofer_logo.setVisibility(View.INVISIBLE);
		}
	}
    
	/**
	 * The type argument is not used; the icon is drawn from the application's stored eqType.
	 */
	public void onEqTypeChange(byte type){
		displayUtils.updateEqType(m_eq_status_logo, ap.audioAp.eqType);
	}
	
    // 切换子菜单
    public void switchSubView(int sub)
	{
    	// Every case starts its screen for result with request code 18, so onActivityResult
    	// handles its return; ids with no case open nothing.
    	switch(sub)
		{
		case 0: //均衡
			{
				startActivityForResult(new Intent(this, AudioSettingEqActivity.class), 18);
				overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
				break;
			}
		case 1: //FAD/BAL
		{
				Intent intent = new Intent();
				intent.setClass(this, AudioSettingFadBalActivity.class );
				// mainViewId() tells the sub screen it was opened from this main view.
				intent.putExtra("parent.ui", mainViewId());
				startActivityForResult(intent, 18);
				overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
			break;
		}
		case 4: //LOUD/SUBWOFFER
		{
			Intent intent = new Intent();
			intent.setClass(this, AudioSettingSubLoudActivity.class );
			intent.putExtra("parent.ui", mainViewId());
			startActivityForResult(intent, 18);
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
			break;
		}
		case 3://高低音
		{
			startActivityForResult(new Intent(this, AudioSettingTrebleBassActivity.class), 18);
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
			break;
		}
		case 81: //视频
		{
			Intent intent = new Intent(this, SettingVideoActivity.class );
			intent.putExtra("parent.ui", mainViewId());
			startActivityForResult(intent, 18);
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
			break;
		}
		case 2: //分区音量设置
		{
			startActivityForResult(new Intent(this, AudioSettingZoneBalanceActivity.class), 18);
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
			break;
		}
		case 11: //延迟设置
		{
			startActivityForResult(new Intent(this, AudioSettingTimeAlignmentActivity.class), 18);
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
			break;
		}
		case 6: //全音频通道增益设置
		{
			Intent intent = new Intent();
			intent.setClass(this, AudioSettingGainActivity.class );
			intent.putExtra("parent.ui", mainViewId());
			startActivityForResult(intent, 18);
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
			break;
		}
		}
	}

	@Override
	public void onOpenActyTaskChange(int settingView) {
		if( m_bIsMyUI) 
		  switchSubView(settingView);
	}

	@Override	
	public void onSubViewChange(int viewId) {
		if( m_bIsMyUI)
		{
			// Unlike case 81 in switchSubView, this starts the video screen in a new task without
			// a request code, so no result returns to onActivityResult.
			if( viewId == 81 ) //视频
			{
				Intent intent = new Intent(this, SettingVideoActivity.class );
		    	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    	startActivity(intent);
				overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
			}
		}
	}
	

    public void initVolumeLayout(){
    	m_volTextView = (TextView)findViewById(R.id.vol_value); 
    	
		m_Layout1 = (LinearLayout)findViewById(R.id.volume_layout_1);
		// A tap outside the panel hides it at once and cancels the pending tick so the timer
		// cannot show it again.
		m_Layout1.setOnTouchListener( new View.OnTouchListener() {
    		@Override
    		public boolean onTouch(View v, MotionEvent event) {
    			if( event.getAction() == MotionEvent.ACTION_DOWN){	
    				m_BluetoothManager.sendBeeVoice();
    				m_VolumeHandler.removeMessages(SAMPLE_DATA_CHANGE_MSG);//去掉音量条的定时消息，防止音量条的消失未到
    				m_volumeLayout.setVisibility(View.INVISIBLE);
    			}else if (event.getAction() == MotionEvent.ACTION_UP) {
    			}
    			return true;
    		}
    	}); 
		
		m_Layout2 = (LinearLayout)findViewById(R.id.volume_layout_2);
		m_Layout2.setOnTouchListener( new View.OnTouchListener() {
    		@Override
    		public boolean onTouch(View v, MotionEvent event) {
    	        if( event.getAction() == MotionEvent.ACTION_DOWN)
    	        {	
    	        	m_BluetoothManager.sendBeeVoice();
    				m_VolumeHandler.removeMessages(SAMPLE_DATA_CHANGE_MSG);//去掉音量条的定时消息，防止音量条的消失未到
    				m_volumeLayout.setVisibility(View.INVISIBLE);
    	        }else if (event.getAction() == MotionEvent.ACTION_UP) {
        		}
    	        return true;
    		}
        }); 

		m_Layout3 = (LinearLayout)findViewById(R.id.volume_layout_3);
		// Always returning true consumes touches on this area so they do not pass through to the
		// views beneath.
		m_Layout3.setOnTouchListener( new View.OnTouchListener() {
    		@Override
    		public boolean onTouch(View v, MotionEvent event) {
    	        if( event.getAction() == MotionEvent.ACTION_DOWN)
    	        {	

    	        }else if (event.getAction() == MotionEvent.ACTION_UP) {
    	        	
    	        }
    	        return true;
    		}
    	}); 
		
		m_volMuteBtn = (ImageButton)findViewById(R.id.vol_mute_btn);
		m_volMuteBtn.setOnTouchListener( new View.OnTouchListener(){
			public boolean onTouch(View v, MotionEvent event) {
    	        if( event.getAction() == MotionEvent.ACTION_DOWN)
    	        {	
    	        	m_BluetoothManager.sendBeeVoice();
    	        	m_bVolMuteBtnDown = true;
    	        }else if (event.getAction() == MotionEvent.ACTION_UP) {
    	        	m_bVolMuteBtnDown = false;
    	            // Sends the current mute value unchanged; the icons follow only when
    	            // onMuteChange reports the new state.
    	            byte mute = (byte)(m_nMute & 0xFF);  
    	            byte[] muteData = {0x06,mute};
    				if( m_BluetoothManager != null) {
    					m_BluetoothManager.write_with_crc(muteData);
    				}
    				m_VolumeHandler.removeMessages(SAMPLE_DATA_CHANGE_MSG);//去掉音量条的定时消息，防止音量条的消失未到
    		        m_VolumeHandler.sendEmptyMessageDelayed(SAMPLE_DATA_CHANGE_MSG,1000);
        		}
    	        return true;
			} });
			
		m_volAddBtn = (ImageButton)findViewById(R.id.vol_add_btn);
		m_volAddBtn.setOnTouchListener( new View.OnTouchListener(){
		public boolean onTouch(View v, MotionEvent event) {
			
		        if( event.getAction() == MotionEvent.ACTION_DOWN)
		        {
		        	m_BluetoothManager.sendBeeVoice();
		        	m_lAddBtnDownTime = System.currentTimeMillis();
		        	m_bVolAddBtnDown = true;
		        }
		        else if (event.getAction() == MotionEvent.ACTION_MOVE)
		        {
	            }
		        else if (event.getAction() == MotionEvent.ACTION_UP)
		        {
		        	m_bVolAddBtnDown = false;
		        	// A press shorter than 400 ms counts as one step; a longer press changes
		        	// nothing but still saves both values and restarts the hide timer.
		        	if( (System.currentTimeMillis() - m_lAddBtnDownTime) < 400)
		        	{
		        		// 处理点击事件
			        	m_nVolume++;
			        	// Clamps to volMax, so at the maximum a tap resends the same value instead
			        	// of going past it.
			        	if( m_nVolume > ap.audioAp.volMax ) m_nVolume = ap.audioAp.volMax;
		        		updateVolumeBar(m_nVolume);
		        	}
		        	MyUtils.WriteValueToSaveFile(context, "mute.value", m_nMute);
                    MyUtils.WriteValueToSaveFile(context, "volume.value", m_nVolume);
    		        m_VolumeHandler.removeMessages(SAMPLE_DATA_CHANGE_MSG);//去掉音量条的定时消息，防止音量条的消失未到
    		        m_VolumeHandler.sendEmptyMessageDelayed(SAMPLE_DATA_CHANGE_MSG,1000);
		        }
		        return true;
			} });
			
		m_volSubBtn = (ImageButton)findViewById(R.id.vol_sub_btn);
		m_volSubBtn.setOnTouchListener( new View.OnTouchListener(){
		public boolean onTouch(View v, MotionEvent event) {
		        if( event.getAction() == MotionEvent.ACTION_DOWN)
		        {
		        	m_BluetoothManager.sendBeeVoice();
		        	m_lSubBtnDownTime = System.currentTimeMillis();
		        	m_bVolSubBtnDown = true;
		        }
		        else if (event.getAction() == MotionEvent.ACTION_MOVE)
		        {
	            }
		        else if (event.getAction() == MotionEvent.ACTION_UP)
		        {
		        	m_bVolSubBtnDown = false;
		        	if( (System.currentTimeMillis() - m_lSubBtnDownTime) < 400)
		        	{
				        m_nVolume--;
				        // Clamps at 0; a tap at 0 resends volume 0.
				        if( m_nVolume < 0 ) m_nVolume = 0;
		        		updateVolumeBar(m_nVolume);
		        	}
                    MyUtils.WriteValueToSaveFile(context, "mute.value", m_nMute);
                    MyUtils.WriteValueToSaveFile(context, "volume.value", m_nVolume);
    		        m_VolumeHandler.removeMessages(SAMPLE_DATA_CHANGE_MSG);//去掉音量条的定时消息，防止音量条的消失未到
    		        m_VolumeHandler.sendEmptyMessageDelayed(SAMPLE_DATA_CHANGE_MSG,1000);
		        }
		        return true;
			} });
		
		m_volSeekBar = (SeekBar)findViewById(R.id.vol_seek_bar);
		// The seek bar runs from 0 to volMax, the same range the add and sub buttons clamp to.
		m_volSeekBar.setMax(ap.audioAp.volMax);
		m_volSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if( m_bVolSeekBarTouch) 
				{
					m_nVolume = progress;
					// m_BluetoothManager is used here before its null check below, so dragging
					// relies on onStart having set it.
					m_BluetoothManager.SendVibate();
					
					byte vol = (byte)(m_nVolume & 0xFF);
					byte[] volData = {0x07,vol};
					
					if( m_BluetoothManager != null) {
						m_BluetoothManager.write_with_crc(volData);
					}
					MyUtils.WriteValueToSaveFile(context, "volume.value", m_nVolume); 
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
		
		// Reads mute and volume from the save file before drawing them, so the panel starts from
		// the last stored state.
		readVolumeMute();
		updateVolumeMute();
    }
    
    public void updateVolumeMute(){
		if (m_nMute==1)
			m_volMuteBtn.setImageResource(R.drawable.vol_mute_icon);
		else
			m_volMuteBtn.setImageResource(R.drawable.vol_icon);
		
		// Setting progress from code does not send a command, because onProgressChanged sends only
		// while the seek bar is being dragged.
		m_volSeekBar.setProgress(m_nVolume);
		
		if (m_nMute==1)
			m_volBtn.setBackgroundResource(R.drawable.vol_title_mute_icon);
		else
			m_volBtn.setBackgroundResource(R.drawable.vol_title_icon);
		
	    // While muted the number is blank; the volume stays in m_nVolume and shows again when mute
	    // is cleared.
	    m_volTextView.setText((m_nMute==1)?"":""+m_nVolume);
    }
    
    public void readVolumeMute()
    {
    	m_nMute = MyUtils.ReadSaveValue(context, AppGlobal.SAVE_PATH,"mute.value", 0);
    	m_nVolume = MyUtils.ReadSaveValue(context, AppGlobal.SAVE_PATH,"volume.value", 0); 
    }
    
	/**
	 * Sends {0x07, volume} and then redraws; the value is cut to one byte, and callers keep it
	 * within 0 to volMax.
	 */
	public void updateVolumeBar(int volume){
    	byte vol = (byte)(volume & 0xff);
    	byte[] volData = {0x07, vol};
		if(m_BluetoothManager != null) {
			m_BluetoothManager.write_with_crc(volData);
		}
		m_volSeekBar.setProgress(volume);
		
		if (m_nMute==1)
			m_volMuteBtn.setImageResource(R.drawable.vol_mute_icon);
		else
			m_volMuteBtn.setImageResource(R.drawable.vol_icon);
		if (m_nMute==1)
			m_volBtn.setBackgroundResource(R.drawable.vol_title_mute_icon);
		else
			m_volBtn.setBackgroundResource(R.drawable.vol_title_icon);
	    m_volTextView.setText((m_nMute==1)?"":""+m_nVolume);
    }

	@Override
	public void onMuteChange(byte mute) {
		// The mute value is stored even in the background, so the panel shows the right state when
		// the user returns.
		m_nMute = mute & 0xff;
		
    	if( m_bIsMyUI ) {
    		if (m_nMute==1)
    			m_volMuteBtn.setImageResource(R.drawable.vol_mute_icon);
    		else
    			m_volMuteBtn.setImageResource(R.drawable.vol_icon);
    		if (m_nMute==1)
    			m_volBtn.setBackgroundResource(R.drawable.vol_title_mute_icon);
    		else
    			m_volBtn.setBackgroundResource(R.drawable.vol_title_icon);
    	    m_volTextView.setText((m_nMute==1)?"":""+m_nVolume);
		} 
	}

	@Override
	public void onVolumeChange(byte volume) {
    	if( m_bIsMyUI ) {
    		openVolumeLayout();
    		// Stores and shows the value reported by the unit without sending it back, then
    		// restarts the hide timer so the panel stays up for a full quiet period.
    		m_nVolume = volume & 0xff;
    		m_volSeekBar.setProgress(m_nVolume);
    	    m_volTextView.setText((m_nMute==1)?"":""+m_nVolume);
    		
	        m_VolumeHandler.removeMessages(SAMPLE_DATA_CHANGE_MSG);//去掉音量条的定时消息，防止音量条的消失未到
	        m_VolumeHandler.sendEmptyMessageDelayed(SAMPLE_DATA_CHANGE_MSG,1000);
		} 
	}
	
	public void openVolumeLayout(){
		// Only an INVISIBLE panel is shown; a panel set to GONE would stay hidden.
		if(m_volumeLayout.getVisibility()==View.INVISIBLE)
			m_volumeLayout.setVisibility(View.VISIBLE);
    }

	@Override
	public void onLoudChange(byte value) {
		// Unlike most callbacks, this one updates the logo even while the screen is in the
		// background.
		m_nLoud = value;
		if( value == 1 ) {
			m_loud_logo.setVisibility(View.VISIBLE);
		}else {
			m_loud_logo.setVisibility(View.INVISIBLE);
		}
	}


	@Override
	public void onLocDxIconValueChange(byte value) {
	}

}
