/*
 * Runs the playback screen for a disc, USB or SD source whose player is driven over a Bluetooth
 * link, and keeps it in step with state the player reports. In onStart the activity registers
 * itself as every listener on the shared BluetoothManager singleton and reloads last-known values
 * from the save file through MyUtils. Callbacks then refresh the views, and most of them act only
 * while m_bIsMyUI is true, between onResume and onPause. Touch handlers on the transport, exit,
 * settings and volume controls write short CRC-framed byte commands through the same manager. Song
 * text is read from the shared Ap application object, album art is rebuilt from numbered chunks on
 * the main thread, and a volume overlay stays up while a self-rescheduling handler sees activity.
 * initActivity must run before any update method, because all of them use the views it looks up.
 */
package com.dorrabex;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.localmusic.widgets.RepeatingImageButton;
import com.dorrabex.ap.Ap;
import com.dorrabex.datas.AppGlobal;
import com.dorrabex.datas.JGcp_Radio_Rds_Icon;
import com.dorrabex.utils.ByteUtils;
import com.dorrabex.utils.DisplayUtils;
import com.dorrabex.utils.EventUtils;
import com.dorrabex.utils.MyUtils;
import com.dorrabex.views.RotateImageView;

import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

/**
 * Implements the manager's listener interfaces, but no listener is registered until onStart, so
 * onCreate alone does not make this instance receive player callbacks.
 */
public class UsbPlayActivity extends Activity implements
        BluetoothManager.OnBTDisconnectListener, BluetoothManager.OnBTStatusChangeListener,
        BluetoothManager.OnCurrentPlayTimeChangeListener,
        BluetoothManager.OnEQChangeListener, BluetoothManager.OnLoudChangeListener, BluetoothManager.OnMetaChangedListener,
        BluetoothManager.OnFileNameListener, BluetoothManager.OnId3TitleListener, BluetoothManager.OnId3ArtistListener, BluetoothManager.OnId3AlbumListener,
        BluetoothManager.OnId3PicListener, BluetoothManager.OnMuteChangeListener, BluetoothManager.OnOpenActyTaskChangeListener,
        BluetoothManager.OnRandomChangeListener, BluetoothManager.OnRepeatChangeListener,
        BluetoothManager.OnSignalChangeListener, BluetoothManager.OnSunplusDataChangeListener, BluetoothManager.OnSubViewChangeListener,
        BluetoothManager.OnSwfChangeListener, BluetoothManager.OnTotalTimeChangeListener, BluetoothManager.OnPlayStatusChangeListener, BluetoothManager.OnVolumeChangeListener {

    private static final String TAG = "UsbPlayActivity";
    /**
     * Fetched in onCreate and again in onStart from BluetoothManager.getInstance(). Every command
     * write and listener registration goes through this shared instance.
     */
    private BluetoothManager m_BluetoothManager = null;

    /**
     * Read from the saved "current.main.view.id" value. It selects the title string in updateTitle
     * and the save key used for the total time (2 picks the cd key, anything else the usb key).
     */
    private int m_uiID = 0;       // 当前的Activity的ID 如：2/3/4

    /**
     * Holds the source this instance was opened for. onStart fills it from m_uiID on the first
     * start while it is still 0, then compares later saved ids against it to detect a switch of
     * main view.
     */
    private int m_usbSRC = 0;     // main Fun source

    private String m_id3_file_name = "";
    private String m_id3_title = "";
    private String m_id3_artist = "";
    private String m_id3_album = "";

    private RotateImageView mAlbumArt = null;

    /**
     * Set in onResume and cleared in onPause. Most callbacks test it, so player updates that
     * arrive while the screen is not in the foreground are dropped rather than drawn.
     */
    private boolean m_bIsMyUI = false;

    private ImageView m_subwoofer_logo;
    private ImageView m_eon_logo;
    private ImageView m_ta_logo;
    private ImageView m_af_logo;
    private ImageView m_tp_logo;
    private ImageView m_loud_logo;
    private TextView m_radio_ta_broadcast_txtview;
    private ImageView m_eq_status_logo;
    /**
     * Holds the individual RDS flags decoded by updateRds. ta_is_being_broadcast is checked by the
     * exit button, the back key and onActivityResult before they leave this screen.
     */
    private JGcp_Radio_Rds_Icon m_nowRdsIcon = null;
    /**
     * Raw RDS flag byte, loaded from the "rds.array" save entry or received through
     * onRdsValueChange, then decoded into m_nowRdsIcon.
     */
    private int m_rds_value = 0x00;

    private TextView m_repeatType_tv;
    private TextView m_title;
    private TextView fileNameTextView;
    private TextView titleTextView;
    private TextView artistTextView;
    private TextView albumTextView;
    private ImageButton m_exitBtn;

    private ImageButton m_nextBtn;
    private ImageButton m_previousBtn;
    private ImageButton m_playPauseView;
    private int m_nSubwoofer = 0;      //低音炮
    private int m_nLoud = 0;            //响度补偿
    /**
     * Repeat mode shown by updateRepeatType, which recognises only values 0 to 4. The default of 4
     * applies until readRepeatType or onRepeatChange replaces it.
     */
    private int m_nRepeat_type = 4;
    /**
     * Random flag. A value of 1 makes the repeat label show the random string whatever the repeat
     * mode is.
     */
    private int m_nRandom = 0;
    /**
     * Message codes handled by mDisplayTextHandler, one for each text line of the song display.
     */
    private final int DISPLAY_FILE_NAME = 0x10;
    private final int DISPLAY_TITLE = 0x11;
    private final int DISPLAY_ARTIST = 0x12;
    private final int DISPLAY_ALBUM = 0x13;
    private int m_nCurrentPlayHour = 0;
    private int m_nCurrentPlayMinute =0;
    private int m_nCurrentPlaySecond =0;
    /**
     * Track length in whole seconds, computed by displayTotaltime. It is the divisor for the
     * progress bar, and while it is 0 the bar is set to 0.
     */
    private int m_nTotalTime = 0;

    /**
     * Last play status read from the "cd.play.status" save entry, where 1 means playing and
     * anything else shows the play icon.
     */
    private int m_nPlayStatus = 0;

    private TextView mTotalTime_tv;
    private TextView mCurrentTime_tv;
    private SeekBar mProgress;
    private ImageButton m_volBtn;
    private TextView m_volTextView;

    private LinearLayout m_Layout1;
    private LinearLayout m_Layout2;
    private LinearLayout m_Layout3;     //音量选择窗口

    private ImageButton m_volSubBtn;
    private ImageButton m_volAddBtn;
    private ImageButton m_volMuteBtn;
    private SeekBar m_volSeekBar;
    /**
     * True while the user is dragging the volume seek bar. onProgressChanged sends volume commands
     * only while this is set, so progress changes made by code are not echoed back to the device.
     */
    private boolean m_bVolSeekBarTouch = false;
    private long m_lAddBtnDownTime = 0;
    private boolean m_bVolAddBtnDown = false;
    private long m_lSubBtnDownTime = 0;
    private boolean m_bVolSubBtnDown = false;
    private boolean m_bVolMuteBtnDown = false;
    /**
     * Volume seen at the previous overlay sample. The volume button sets it to 255 so that the
     * next sample usually sees a change and restarts the idle count.
     */
    private int m_nOldVolume = 0;
    private int m_nMute = 0;
    private int m_nVolume = 0;
    /**
     * Number of consecutive one-second samples with no volume change and no volume control held.
     * The overlay hides when it reaches 3.
     */
    private int m_nCount = 0;
    private final int SEND_VOLUME_MSG = 1;
    /**
     * Message code for the one-second overlay sampling tick. Each caller removes pending copies
     * before posting, so only one chain of ticks runs at a time.
     */
    private final int SAMPLE_DATA_CHANGE_MSG = 2;
    private ImageButton m_settingBtn;

    private LinearLayout m_volumeLayout;

    /**
     * Press times and long-press arm flags for the previous and next buttons. A flag is set on
     * ACTION_DOWN and cleared the first time a long press starts its repeating timer.
     */
    private long m_nLeftDownTime = 0;
    private long m_nRightDownTime = 0;
    private boolean m_bTwoRightLongclickValidate = false;
    private boolean m_bTwoLeftLongclickValidate = false;
    private Timer m_twoRight_Timer = null;
    /**
     * Period in milliseconds of the repeating write made while previous or next is held down.
     */
    private long m_nSendChannelInterval = 500;
    private TwoRight_TimerTask m_twoRight_TimerTask = null;
    private Timer m_twoLeft_Timer = null;
    private TwoLeft_TimerTask m_twoLeft_TimerTask = null;

    /**
     * Collects album-art payload bytes across successive chunk messages until buildNewBmp receives
     * the last chunk and decodes them.
     */
    public Vector<Byte> m_vec_buffer = new Vector<>();
    public int m_total_seqs = 0;
    public int m_sub_seq_num = 0;
    private final int HANDLER_USB_BMP = 0x23;

    /**
     * Holds this activity. It is used for save-file reads and writes and for registering the close
     * receiver.
     */
    private Context context;
    private DisplayUtils displayUtils;

    /** SETTING_VIDEO */
    private static final int VIEW_SETTING_VIDEO = 0x51;

    /**
     * The application object cast to Ap. It supplies the song name and ID3 fields in usbAp, and
     * the EQ type and maximum volume in audioAp.
     */
    private Ap ap;
    /**
     * Built with no Looper argument, so the handler uses the Looper of the thread that constructs
     * the activity, the main thread. Art assembly and setImageBitmap therefore run on the UI
     * thread, whatever thread onId3PicChange was called on.
     */
    private Handler m_BmpHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == HANDLER_USB_BMP) {
                byte[] buffer = (byte[]) msg.obj;
                buildNewBmp(buffer);
            }
            return false;
        }
    });

    /**
     * Maps the DISPLAY_* codes onto the matching text update methods, so a message posted here
     * refreshes one song line on the main thread.
     */
    private Handler mDisplayTextHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case DISPLAY_FILE_NAME:
                    updateFileName();
                    break;
                case DISPLAY_TITLE:
                    updateId3Title();
                    break;
                case DISPLAY_ARTIST:
                    updateId3Artist();
                    break;
                case DISPLAY_ALBUM:
                    updateId3Album();
                    break;
                default:
                    break;
            }
            return false;
        }
    });

    public UsbPlayActivity() {
        super();
    }

    /**
     * Runs on the Timer's own background thread and writes through the manager once per period for
     * as long as the next button is held.
     */
    protected class TwoRight_TimerTask extends TimerTask {
        @Override
        public void run() {
            m_BluetoothManager.write_with_crc(new byte[]{});
        }
    }

    /**
     * Counterpart of TwoRight_TimerTask for the previous button. It also writes on the Timer
     * thread once per period.
     */
    protected class TwoLeft_TimerTask extends TimerTask {
        @Override
        public void run() {
            m_BluetoothManager.write_with_crc(new byte[]{});
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "++ onCreate ++");
        context = this;
        ap = (Ap) getApplicationContext();
        displayUtils = new DisplayUtils(TAG);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !adapter.isEnabled()) {
            finish();
        }

        m_nowRdsIcon = new JGcp_Radio_Rds_Icon();

        m_BluetoothManager = BluetoothManager.getInstance();

        // initActivity has to come first, because updateTitle and updateSong write into the
        // TextViews it looks up.
        initActivity();
        updateTitle();
        updateSong();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("CLOSE_MUSIC_ACTIVITY");
        intentFilter.addAction("bt.socket.disconnect");
        // Registered here and unregistered in onDestroy, so the receiver lives for the whole life
        // of the activity, not only while it is visible.
        this.context.registerReceiver(mCloseUsbReceiver, intentFilter);
    }

    public void initActivity() {

        // setContentView replaces the whole view tree, so every field below is looked up again and
        // every listener attached again. That is why onConfigurationChanged can call this method
        // to rebuild the screen.
        setContentView(R.layout.usb_play_control);
        mAlbumArt = (RotateImageView) findViewById(R.id.audio_player_album_art);
        m_title = (TextView) findViewById(R.id.a2dp_menu_title);
        fileNameTextView = (TextView) findViewById(R.id.audio_player_file_name);
        titleTextView = (TextView) findViewById(R.id.audio_player_track);
        artistTextView = (TextView) findViewById(R.id.audio_player_artist);
        albumTextView = (TextView) findViewById(R.id.audio_player_album);

        // A TextView set to marquee ellipsizing scrolls only while it is selected, so long names
        // can scroll instead of being cut off.
        fileNameTextView.setSelected(true);
        titleTextView.setSelected(true);
        artistTextView.setSelected(true);
        albumTextView.setSelected(true);
        m_repeatType_tv = (TextView) findViewById(R.id.a2dp_repeat_status);
        m_subwoofer_logo = (ImageView) findViewById(R.id.radio_sub_flag);
        /* eon ta af tp loud */
        m_eon_logo = (ImageView) findViewById(R.id.radio_eon_flag);
        m_ta_logo = (ImageView) findViewById(R.id.radio_ta_flag);
        m_af_logo = (ImageView) findViewById(R.id.radio_af_flag);
        m_tp_logo = (ImageView) findViewById(R.id.radio_tp_flag);
        m_loud_logo = (ImageView) findViewById(R.id.radio_loud_flag);
        m_eq_status_logo = (ImageView) findViewById(R.id.eq_status);
        m_radio_ta_broadcast_txtview = (TextView) findViewById(R.id.radio_ta_broadcast_txtviedw);
        m_previousBtn = (RepeatingImageButton) findViewById(R.id.audio_player_prev);
        m_playPauseView = (ImageButton) findViewById(R.id.audio_player_play);
        m_nextBtn = (RepeatingImageButton) findViewById(R.id.audio_player_next);
        // A tap shorter than 400 ms sends one command on release. A MOVE event arriving 500 ms or
        // more after the press starts a repeating timer, once per press. Release or cancel always
        // writes and stops that timer. For example, a 450 ms press released without a late MOVE
        // sends neither the tap command nor a timer write.
        m_previousBtn.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    m_BluetoothManager.sendBeeVoice();
                    m_nLeftDownTime = System.currentTimeMillis();
                    m_bTwoLeftLongclickValidate = true;
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    if (((System.currentTimeMillis() - m_nLeftDownTime) >= 500) && m_bTwoLeftLongclickValidate) {
                        m_bTwoLeftLongclickValidate = false;
                        // Cancels any earlier timer and task before creating new ones, so two
                        // timers never write at the same time for the same button.
                        if (m_twoLeft_Timer != null) {
                            m_twoLeft_Timer.cancel();
                            m_twoLeft_Timer = null;
                        }

                        if (m_twoLeft_TimerTask != null) {
                            m_twoLeft_TimerTask.cancel();
                            m_twoLeft_TimerTask = null;
                        }

                        m_twoLeft_Timer = new Timer();
                        m_twoLeft_TimerTask = new TwoLeft_TimerTask();
                        // The first write comes 100 ms after scheduling, then one every
                        // m_nSendChannelInterval (500 ms) until release.
                        m_twoLeft_Timer.schedule(m_twoLeft_TimerTask, 100, m_nSendChannelInterval);
                    }
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    // Only a real ACTION_UP within 400 ms counts as a tap, so a cancelled gesture
                    // never sends the single-step command.
                    if (event.getAction() == MotionEvent.ACTION_UP && ((System.currentTimeMillis() - m_nLeftDownTime) < 400)) {
                        m_BluetoothManager.write_with_crc(new byte[]{3, 27});
                    }

                    m_BluetoothManager.write_with_crc(new byte[]{});
                    m_bTwoLeftLongclickValidate = false;
                    if (m_twoLeft_Timer != null) {
                        m_twoLeft_Timer.cancel();
                        m_twoLeft_Timer = null;
                    }

                    if (m_twoLeft_TimerTask != null) {
                        m_twoLeft_TimerTask.cancel();
                        m_twoLeft_TimerTask = null;
                    }
                    m_bTwoLeftLongclickValidate = false;
                }

                // Returning false lets the button's own touch handling run as well, after this
                // listener.
                return false;
            }
        });
        // Mirrors the previous-button handler with its own timestamps, flag and timer, and a
        // different tap command byte.
        m_nextBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    m_BluetoothManager.sendBeeVoice();
                    m_nRightDownTime = System.currentTimeMillis();
                    m_bTwoRightLongclickValidate = true;
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    if (((System.currentTimeMillis() - m_nRightDownTime) >= 500) && m_bTwoRightLongclickValidate) {
                        m_bTwoRightLongclickValidate = false;

                        if (m_twoRight_Timer != null) {
                            m_twoRight_Timer.cancel();
                            m_twoRight_Timer = null;
                        }

                        if (m_twoRight_TimerTask != null) {
                            m_twoRight_TimerTask.cancel();
                            m_twoRight_TimerTask = null;
                        }
                        m_twoRight_Timer = new Timer();
                        m_twoRight_TimerTask = new TwoRight_TimerTask();
                        m_twoRight_Timer.schedule(m_twoRight_TimerTask, 100, m_nSendChannelInterval);
                    }
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    if (event.getAction() == MotionEvent.ACTION_UP && ((System.currentTimeMillis() - m_nRightDownTime) < 400)) {
                        m_BluetoothManager.write_with_crc(new byte[]{3, 28});
                    }

                    m_BluetoothManager.write_with_crc(new byte[]{});
                    if (m_twoRight_Timer != null) {
                        m_twoRight_Timer.cancel();
                        m_twoRight_Timer = null;
                    }
                    if (m_twoRight_TimerTask != null) {
                        m_twoRight_TimerTask.cancel();
                        m_twoRight_TimerTask = null;
                    }
                    m_bTwoRightLongclickValidate = false;
                }
                return false;
            }
        });
        // Only sends a command. The icon and the rotating art change later, when the device
        // reports a play status through onPlayStatusChange.
        m_playPauseView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                m_BluetoothManager.sendBeeVoice();
                m_BluetoothManager.write_with_crc(new byte[]{3, 55});
            }
        });
        mTotalTime_tv = (TextView) findViewById(R.id.audio_player_total_time);
        mCurrentTime_tv = (TextView) findViewById(R.id.audio_player_current_time);
        mProgress = (SeekBar) findViewById(R.id.music_progress_bar);
        // Progress is kept in thousandths of the track, and displayCurrentPlaytime scales elapsed
        // seconds into the range 0 to 1000.
        mProgress.setMax(1000);
        m_exitBtn = (ImageButton) findViewById(R.id.quit_btn);
        // On release, and only when no traffic announcement is being broadcast, this stops the art
        // animation and sends the exit command. It does not call finish() itself.
        m_exitBtn.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    m_BluetoothManager.sendBeeVoice();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (m_nowRdsIcon.ta_is_being_broadcast == 0) {
                        stop();
                        m_BluetoothManager.write_with_crc(new byte[]{3, 56});
                    }
                }
                return false;
            }
        });

        m_settingBtn = (ImageButton) findViewById(R.id.a2dp_setting_icon);
        // Sends its command on release after the beep on press. Any sub-screen it leads to is
        // opened through the manager's callbacks, not here.
        m_settingBtn.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    m_BluetoothManager.sendBeeVoice();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    m_BluetoothManager.write_with_crc(new byte[]{3, 52});
                }
                return false;
            }
        });

        m_volumeLayout = (LinearLayout) findViewById(R.id.volume_layout_parent);
        m_volumeLayout.setVisibility(View.INVISIBLE);
        m_volBtn = (ImageButton) findViewById(R.id.vol_btn);
        // The mute flag is read here so the title volume icon is correct before initVolumeLayout
        // reloads it along with the volume.
        m_nMute = MyUtils.ReadSaveValue(this.context, AppGlobal.SAVE_PATH, "mute.value", 0);
        m_volBtn.setBackgroundResource(m_nMute == 1 ? R.drawable.vol_title_mute_icon : R.drawable.vol_title_icon);
        m_volBtn.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // On release this opens the overlay and restarts sampling: 255 in m_nOldVolume
                // makes the first tick see a change unless the volume is itself 255, so the
                // overlay gets at least three more seconds.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    m_BluetoothManager.sendBeeVoice();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    openVolumeLayout();
                    m_nOldVolume = 255;
                    // Removing pending ticks before posting keeps a single sampling chain, so the
                    // one-second interval and the idle count stay exact.
                    m_VolumeHandler.removeMessages(SAMPLE_DATA_CHANGE_MSG);
                    m_VolumeHandler.sendEmptyMessageDelayed(SAMPLE_DATA_CHANGE_MSG, 1000);
                }
                return false;
            }
        });
        initVolumeLayout();
    }

    /**
     * 设置当前显示文字
     */
    private void updateTitle() {

        // Maps the saved main view id to a label: 2 shows the disc string, 3 the USB string, and
        // any other value, including the default 0, shows SD.
        m_uiID = MyUtils.ReadSaveValue(context, AppGlobal.SAVE_PATH,
                "current.main.view.id", 0);
        if (m_uiID == 2) {
            m_title.setText(R.string.disc);
        } else if (m_uiID == 3) {
            m_title.setText(R.string.usb);
        } else {
            m_title.setText(R.string.sd);
        }
    }

    @Override
    public void onDestroy() {
        Log.e(TAG, "onDestroy, recycle bmp");
        // Pairs with the registration in onCreate. Without it the receiver would stay registered
        // and keep this activity reachable after it is destroyed.
        context.unregisterReceiver(mCloseUsbReceiver);
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every sub-screen opened by switchSubView uses request code 18. When one returns
        // RESULT_OK this screen closes too, unless a traffic announcement is on.
        switch (requestCode) {
            case 18:
                if (resultCode == Activity.RESULT_OK) {
                    if (m_nowRdsIcon.ta_is_being_broadcast == 0) {
                        finish();
                    }
                }
                break;
        }
    }

    private void readRdsData() {
        m_rds_value = MyUtils.ReadSaveValue(this.context, AppGlobal.SAVE_PATH, "rds.array", 0);
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d(TAG, "onStart.....");
        // Example: an instance opened when the saved id was 3 keeps m_usbSRC at 3. If the saved id
        // later reads 2, the branch for 3 calls switchMainView with 2 and returns, so no listeners
        // are registered and nothing is reloaded.
        m_uiID = MyUtils.ReadSaveValue(this.context, AppGlobal.SAVE_PATH, "current.main.view.id", 0);
        Log.d(TAG, m_uiID + "");

        if (m_usbSRC == 0) {
            m_usbSRC = m_uiID;
        }

        // Only sources 2, 3 and 4 are checked. For any other m_usbSRC the check is skipped and
        // m_usbSRC simply takes the new id.
        if (m_usbSRC == 2
                && m_uiID != 2) {
            EventUtils.switchMainView(this, m_uiID);
            return;
        } else if (m_usbSRC == 3
                && m_uiID != 3) {
            EventUtils.switchMainView(this, m_uiID);
            return;
        } else if (m_usbSRC == 4
                && m_uiID != 4) {
            EventUtils.switchMainView(this, m_uiID);
            return;
        }
        m_usbSRC = m_uiID;

        // The saved sub-view id is masked to 8 bits, so the default of -1 becomes 255 before it is
        // converted and passed on. switchSubView opens nothing for ids it has no case for.
        int nSubViewID = MyUtils.ReadSaveValue(this.context, AppGlobal.SAVE_PATH, "current.sub.view.id", -1) &0xff;
        switchSubView(ByteUtils.byteToUInt((byte)nSubViewID));

        m_BluetoothManager = BluetoothManager.getInstance();
        // Registers this instance for every player event on each start, so callbacks reach the
        // current foreground copy of the screen.
        if (m_BluetoothManager != null) {
            m_BluetoothManager.setonSunplusDataChangeListener(this);
            m_BluetoothManager.setOnFileNameListener(this);
            m_BluetoothManager.setOnId3TitleListener(this);
            m_BluetoothManager.setOnId3ArtistListener(this);
            m_BluetoothManager.setOnId3AlbumListener(this);
            m_BluetoothManager.setOnId3PicListener(this);
            m_BluetoothManager.setonBTDisconnectStatusChangeListener(this);
            m_BluetoothManager.setonBTStatusChangeListener(this);
            m_BluetoothManager.setonSignalChangeListener(this);
            m_BluetoothManager.setonRepeatChangeListener(this);
            m_BluetoothManager.setonRandomChangeListener(this);
            m_BluetoothManager.setonEQListener(this);
            m_BluetoothManager.setonSubViewChangeListener(this);
            m_BluetoothManager.setonOpenActyTaskListener(this);
            m_BluetoothManager.setonSwfChangeListener(this);
            m_BluetoothManager.setonLoudChangeListener(this);
            m_BluetoothManager.setonTotalTimeChangeListener(this);
            m_BluetoothManager.setonPlayStatusChangeListener(this);
            m_BluetoothManager.setOnId3MetaDataListener(this);
            m_BluetoothManager.setonCurrentPlayTimeChangeListener(this);
            m_BluetoothManager.setonVolumeListener(this);
            m_BluetoothManager.setonMuteListener(this);
        }
        // Random is read before repeat. readRepeatType then draws the label with the current
        // random flag, and its update takes the final say.
        readRandomType();
        readRepeatType();
        readSaveData();
        readRdsData();
        // updateRds can re-enable the controls and redraw the play icon from the saved status, so
        // it runs before the status is applied again further down.
        updateRds(m_rds_value);
        updateSong();
        // Both times are reset to zero here. The saved total is redrawn at the end, and the
        // current time waits for the next report from the device.
        mTotalTime_tv.setText(R.string.time_zero);
        mCurrentTime_tv.setText(R.string.time_zero);
        displayUtils.updateEqType(m_eq_status_logo, ap.audioAp.eqType);

        readSaveData();

        // When the "support.rds" entry is 1, the four RDS icons are hidden even if updateRds has
        // just shown them. Because of that, this step must stay after updateRds.
        if (MyUtils.ReadSaveValue(this.context, AppGlobal.SAVE_PATH, "support.rds", 0) == 1) {
            m_eon_logo.setVisibility(View.INVISIBLE);
            m_ta_logo.setVisibility(View.INVISIBLE);
            m_af_logo.setVisibility(View.INVISIBLE);
            m_tp_logo.setVisibility(View.INVISIBLE);
        }

        m_nPlayStatus = MyUtils.ReadSaveValue(this.context, AppGlobal.SAVE_PATH, "cd.play.status", 0);
        displayPlayStatus(m_nPlayStatus);

        // Disc sources (id 2) keep their total time under a separate key from USB and SD. A null
        // array leaves the zero time in place.
        byte[] total_time_array = MyUtils.ReadByteArrayValue(this.context, AppGlobal.SAVE_PATH, m_uiID == 2 ? "cd.total.time.value" : "usb.total.time.value");
        if (total_time_array != null) {
            displayTotaltime(total_time_array);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Rebuilds the layout for the new configuration and reloads the same saved state as
        // onStart. It skips the source check, listener registration and zeroing of the time
        // labels.
        super.onConfigurationChanged(newConfig);
        Log.d(TAG, "onConfigurationChanged");
        initActivity();
        updateTitle();
        updateSong();

        readRandomType();
        readRepeatType();
        readSaveData();
        readRdsData();
        updateRds(m_rds_value);
        displayUtils.updateEqType(m_eq_status_logo, ap.audioAp.eqType);

        if (MyUtils.ReadSaveValue(this.context, AppGlobal.SAVE_PATH, "support.rds", 0) == 1) {
            m_eon_logo.setVisibility(View.INVISIBLE);
            m_ta_logo.setVisibility(View.INVISIBLE);
            m_af_logo.setVisibility(View.INVISIBLE);
            m_tp_logo.setVisibility(View.INVISIBLE);
        }

        m_nPlayStatus = MyUtils.ReadSaveValue(this.context, AppGlobal.SAVE_PATH, "cd.play.status", 0);
        Log.d(TAG, "m_nPlayStatus = " + m_nPlayStatus);
        displayPlayStatus(m_nPlayStatus);

        byte[] total_time_array = MyUtils.ReadByteArrayValue(this.context, AppGlobal.SAVE_PATH, m_uiID == 2 ? "cd.total.time.value" : "usb.total.time.value");
        Log.d(TAG, "total_time_array " + total_time_array);
        if (total_time_array != null) {
            displayTotaltime(total_time_array);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // During a traffic announcement the back key is consumed by returning true, so the screen
        // stays. Otherwise the exit command is sent and the default back handling closes the
        // activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            m_VolumeHandler.removeMessages(SAMPLE_DATA_CHANGE_MSG);
            m_BluetoothManager.sendBeeVoice();
            if (m_nowRdsIcon.ta_is_being_broadcast != 0) {
                return true;
            }
            m_BluetoothManager.write_with_crc(new byte[]{3, 56});
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public synchronized void onPause() {
        Log.d(TAG, "onPause");
        super.onPause();
        m_bIsMyUI = false;
    }

    @Override
    public synchronized void onResume() {
        super.onResume();
        m_bIsMyUI = true;
    }

    /**
     * Switches the main view only while this screen is in the foreground, and keeps the id that
     * switchMainView returns.
     */
    @Override
    public void onSwitchModeChange(final int mode) {
        Log.e(TAG, "onSwitchModeChange nMode = " + mode + "" + m_bIsMyUI);
        if (m_bIsMyUI) {
            m_uiID = EventUtils.switchMainView(this, mode);
        }
    }

    @Override
    public void onEqTypeChange(byte nType) {
        displayUtils.updateEqType(m_eq_status_logo, ap.audioAp.eqType);
    }

    /**
     * 蓝牙
     */
    @Override
    public void onMetaChangedChange(byte[] m_buff) {
        if (m_bIsMyUI) {
            updateSong();
        }
    }

    @Override
    public void onId3TitleChange(byte[] m_buff) {
        if (m_bIsMyUI) {
            updateId3Title();
        }
    }

    @Override
    public void onId3ArtistChange(byte[] m_buff) {
        if (m_bIsMyUI) {
            updateId3Artist();
        }
    }

    @Override
    public void onId3AlbumChange(byte[] m_buff) {
        if (m_bIsMyUI) {
            updateId3Album();
        }
    }

    public void onVideoSettingChange(int nCurVideoSettingNum) {
        if (m_bIsMyUI) {
            if (nCurVideoSettingNum == VIEW_SETTING_VIDEO) {
                Intent intent = new Intent(this, SettingVideoActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                this.startActivity(intent);
                this.overridePendingTransition(R.anim.slide_in_left,
                        R.anim.slide_out_left);
            }
        }
    }

    @Override
    public void onBTDisconnectChange(byte val) {
        if (m_bIsMyUI) {
            close_and_to_home();
        }
    }

    /**
     * finish() followed by overridePendingTransition, so the close plays the slide animation
     * instead of the default one.
     */
    public void close_and_to_home() {
        finish();
        this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
    }

    @Override
    public void onBTStatusChange(int nStatus) {
        if (m_bIsMyUI) {
            // Status values 0 and 1 both close the screen; other values are ignored.
            if (nStatus == 1 || nStatus == 0) close_and_to_home();
        }
    }

    // 读取需要记录设定的值
    private boolean readSaveData() {
        // When dual support is saved as 1, the subwoofer level comes from "swf.vol.value",
        // otherwise from "swf.value". updateSubLoud then shows the icon for any level of 1 or
        // more.
        if (MyUtils.ReadSaveValue(this.context, AppGlobal.SAVE_PATH, "support.dual.2348", 0) == 1) {
            m_nSubwoofer = MyUtils.ReadSaveValue(this.context, AppGlobal.SAVE_PATH, "swf.vol.value", 0);
        } else {
            m_nSubwoofer = MyUtils.ReadSaveValue(this.context, AppGlobal.SAVE_PATH, "swf.value", 0);
        }
        m_nLoud = MyUtils.ReadSaveValue(this.context, AppGlobal.SAVE_PATH, "loud.value", 0);
        updateSubLoud(); // 更新图标显示状态
        return true;
    }

    @Override
    public void onRdsValueChange(byte nRdsValue) {
        if (m_bIsMyUI) {
            m_rds_value = nRdsValue;
            updateRds(m_rds_value);
        }
    }

    public void stop() {
        stopAnimBg();
    }

    @Override
    public void onStop() {
        stop();
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        if (!powerManager.isScreenOn()) finish();
        super.onStop();
    }

    public void updateRds(int value) {
        // Each flag is read with the same start and end index, so the eight fields take the eight
        // bit positions 0 to 7 of the byte, one bit each.
        m_nowRdsIcon.eon_ta_is_being_broadcast = ByteUtils.getBitFromByte((byte) value, 0, 0);
        m_nowRdsIcon.ta_is_being_broadcast = ByteUtils.getBitFromByte((byte) value, 1, 1);
        m_nowRdsIcon.eon = ByteUtils.getBitFromByte((byte) value, 2, 2);
        m_nowRdsIcon.af = ByteUtils.getBitFromByte((byte) value, 3, 3);
        m_nowRdsIcon.ta = ByteUtils.getBitFromByte((byte) value, 4, 4);
        m_nowRdsIcon.tp = ByteUtils.getBitFromByte((byte) value, 5, 5);
        m_nowRdsIcon.tp_search = ByteUtils.getBitFromByte((byte) value, 6, 6);
        m_nowRdsIcon.pi_search = ByteUtils.getBitFromByte((byte) value, 7, 7);

        if (m_nowRdsIcon.af == 1) {
            m_af_logo.setVisibility(View.VISIBLE);
        } else {
            m_af_logo.setVisibility(View.INVISIBLE);
        }
        if (m_nowRdsIcon.ta == 1) {
            m_ta_logo.setVisibility(View.VISIBLE);
        } else {
            m_ta_logo.setVisibility(View.INVISIBLE);
        }
        if (m_nowRdsIcon.tp == 1) {
            m_tp_logo.setVisibility(View.VISIBLE);
        } else {
            m_tp_logo.setVisibility(View.INVISIBLE);
        }
        if (m_nowRdsIcon.eon == 1) {
            m_eon_logo.setVisibility(View.VISIBLE);
        } else {
            m_eon_logo.setVisibility(View.INVISIBLE);
        }
        // While a traffic announcement is on, the text is shown, the play icon and a stopped
        // animation are forced, and play, previous and next are disabled. A value of 0 restores
        // them from the saved play status, and any other value leaves the controls as they were.
        if (m_nowRdsIcon.ta_is_being_broadcast == 1) {
            m_radio_ta_broadcast_txtview.setVisibility(View.VISIBLE);
            m_radio_ta_broadcast_txtview.setText(getResources().getString(R.string.ta_traffic));
            m_playPauseView.setImageResource(R.drawable.apollo_holo_light_play);
            stopAnimBg();
            m_playPauseView.setEnabled(false);
            m_previousBtn.setEnabled(false);
            m_nextBtn.setEnabled(false);
        } else if (m_nowRdsIcon.ta_is_being_broadcast == 0) {
            m_radio_ta_broadcast_txtview.setVisibility(View.INVISIBLE);
            displayPlayStatus(MyUtils.ReadSaveValue(this.context, AppGlobal.SAVE_PATH, "cd.play.status", 0));
            m_playPauseView.setEnabled(true);
            m_previousBtn.setEnabled(true);
            m_nextBtn.setEnabled(true);
        }
    }

    public void updateSubLoud() {
        // Loudness shows only for exactly 1, while the subwoofer shows for any level of 1 or more.
        if (m_nLoud == 1) {
            m_loud_logo.setVisibility(View.VISIBLE);
        } else {
            m_loud_logo.setVisibility(View.INVISIBLE);
        }
        if (m_nSubwoofer >= 1) {
            m_subwoofer_logo.setVisibility(View.VISIBLE);
        } else {
            m_subwoofer_logo.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onRepeatChange(byte repeatValue) {
        m_nRepeat_type = repeatValue;
        updateRepeatType(repeatValue);
    }

    public void readRepeatType() {
        m_nRepeat_type = MyUtils.ReadSaveValue(this.context, AppGlobal.SAVE_PATH,
                "repeat.value", 0) & 0xff;
        updateRepeatType(m_nRepeat_type);
    }

    public void updateRepeatType(int type) {
        // In every case the random flag wins. For example, repeat 2 with m_nRandom equal to 1
        // shows the random string, not the title-repeat string.
        switch (type) {
            case 0:
                if (m_nRandom == 1) {
                    m_repeatType_tv.setText(R.string.random);
                } else {
                    m_repeatType_tv.setText(R.string.repeat_null);
                }
                break;

            case 1:
                if (m_nRandom == 1) {
                    m_repeatType_tv.setText(R.string.random);
                } else {
                    m_repeatType_tv.setText(R.string.repeat_one);
                }
                break;

            case 2:
                if (m_nRandom == 1) {
                    m_repeatType_tv.setText(R.string.random);
                } else {
                    m_repeatType_tv.setText(R.string.repeat_title);
                }
                break;

            case 3:
                if (m_nRandom == 1) {
                    m_repeatType_tv.setText(R.string.random);
                } else {
                    m_repeatType_tv.setText(R.string.repeat_folder);
                }
                break;

            case 4:
                if (m_nRandom == 1) {
                    m_repeatType_tv.setText(R.string.random);
                } else {
                    m_repeatType_tv.setText(R.string.repeat);
                }
                break;

        }
    }

    @Override
    public void onRandomChange(byte val) {
        m_nRandom = val;
        updateRandomType(val);
    }

    public void readRandomType() {
        m_nRandom = MyUtils.ReadSaveValue(this.context, AppGlobal.SAVE_PATH,
                "random.type", 0) & 0xff;
        updateRandomType(m_nRandom);
    }

    public void updateRandomType(int type) {

        // A value of 0 redraws the repeat label from the stored mode, 1 shows random, and other
        // values change nothing.
        switch (type) {
            case 0:
                updateRepeatType(m_nRepeat_type);
                break;
            case 1:
                m_repeatType_tv.setText(R.string.random);
                break;
        }
    }

    public void switchSubView(int nID) {
        // Ids 0 to 4, 6, 11 and VIEW_SETTING_VIDEO each open one settings screen with request code
        // 18, so onActivityResult sees them all. The fade/balance screen also receives parent.ui
        // 3. Ids 5, 7 to 10 and any other value open nothing.
        switch (nID) {
            case 0: //EQ设置
                startActivityForResult(new Intent(this, AudioSettingEqActivity.class), 18);
                this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                break;
            case 1: //衰减平衡设置
                Intent intent = new Intent(this, AudioSettingFadBalActivity.class);
                intent.putExtra("parent.ui", 3);
                startActivityForResult(intent, 18);
                this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                break;
            case 2:  //声区平衡设置
                startActivityForResult(new Intent(this, AudioSettingZoneBalanceActivity.class), 18);
                this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                break;
            case 3:    //高低音设置
                startActivityForResult(new Intent(this, AudioSettingTrebleBassActivity.class), 18);
                this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                break;
            case 4:
                startActivityForResult(new Intent(this, AudioSettingSubLoudActivity.class), 18);
                this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                break;
            case 6:
                startActivityForResult(new Intent(this, AudioSettingGainActivity.class), 18);
                this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                break;
            case 11:
                startActivityForResult(new Intent(this, AudioSettingTimeAlignmentActivity.class), 18);
                this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                break;
            case VIEW_SETTING_VIDEO:  //视频设置
                startActivityForResult(new Intent(this, SettingVideoActivity.class), 18);
                this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                break;
            default:
                break;
        }
    }

    @Override
    public void onOpenActyTaskChange(int viewID) {
        if (m_bIsMyUI) {
            switchSubView(viewID);
        }
    }

    @Override
    public void onSubViewChange(int viewID) {
        if (m_bIsMyUI) {
            if (viewID == VIEW_SETTING_VIDEO) {
                Intent intent = new Intent(this, SettingVideoActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                this.startActivity(intent);
                this.overridePendingTransition(R.anim.slide_in_left,
                        R.anim.slide_out_left);
            }
        }
    }

    private void updateFileName() {
        Log.d(TAG, "updateFileName");

        // A null name leaves the previous text in place. Otherwise the raw bytes are converted
        // with their recorded encoding through id3ToUtf8.
        if (ap.usbAp.song.name == null) {
            return;
        }
        String filename = ap.usbAp.song.id3ToUtf8(ap.usbAp.song.name, ap.usbAp.song.nameEncode);
        fileNameTextView.setText(filename);
        fileNameTextView.invalidate();
    }

    private void updateId3Title() {
        Log.d(TAG, "");

        // Same pattern as updateFileName for the title field: null keeps the old text, otherwise
        // the bytes are converted with titleEncode.
        if (ap.usbAp.song.title == null) {
            return;
        }

        String content = ap.usbAp.song.id3ToUtf8(ap.usbAp.song.title, ap.usbAp.song.titleEncode);
        titleTextView.setText(content);
        titleTextView.invalidate();
    }

    private void updateId3Artist() {
        Log.d(TAG, "");
        // Artist text, converted with artistEncode. A null artist keeps the previous text.
        if (ap.usbAp.song.artist == null) {
            return;
        }
        String content = ap.usbAp.song.id3ToUtf8(ap.usbAp.song.artist, ap.usbAp.song.artistEncode);
        artistTextView.setText(content);
        artistTextView.invalidate();
    }

    private void updateId3Album() {
        Log.d(TAG, "");
        // Album text, converted with albumEncode. A null album keeps the previous text.
        if (ap.usbAp.song.album == null) {
            return;
        }
        String content = ap.usbAp.song.id3ToUtf8(ap.usbAp.song.album, ap.usbAp.song.albumEncode);
        albumTextView.setText(content);
        albumTextView.invalidate();
    }

    /**
     * Refreshes all four song lines from ap.usbAp. Each line is skipped when its field is null.
     */
    private void updateSong() {
        updateFileName();
        updateId3Title();
        updateId3Artist();
        updateId3Album();
    }

    public void stopAnimBg() {
        // Both animation helpers skip a null album-art view, so they are harmless before
        // initActivity has run.
        if (mAlbumArt != null) mAlbumArt.stop();
    }

    public void startAnimBg() {
        if (mAlbumArt != null) mAlbumArt.play();
    }

    @Override
    public void onLoudChange(byte val) {
        m_nLoud = val;
        if (m_nLoud == 1) {
            m_loud_logo.setVisibility(android.view.View.VISIBLE);
        } else {
            m_loud_logo.setVisibility(android.view.View.INVISIBLE);
        }
    }

    @Override
    public void onSwfChange(byte swfValue) {
        m_nSubwoofer = swfValue;
        if (m_nSubwoofer >= 1) {
            m_subwoofer_logo.setAlpha(255);
            m_subwoofer_logo.setVisibility(View.VISIBLE);
        } else {
            m_subwoofer_logo.setAlpha(224);
        }
    }

    /**
     * Pads single digits to two characters: 7 gives "07", while 12 stays "12".
     */
    public String reguleTime(int v) {
        if (v < 10) return "0" + v;
        return v + "";
    }

    public void displayPlayStatus(int nPlayStatus) {
        // Status 1 shows the pause icon and rotates the album art. Every other value shows play
        // and stops the rotation.
        if (nPlayStatus == 1) {
            m_playPauseView.setImageResource(R.drawable.apollo_holo_light_pause);
            startAnimBg();
        } else {
            m_playPauseView.setImageResource(R.drawable.apollo_holo_light_play);
            stopAnimBg();
        }
    }

    @Override
    public void onPlayStatusChange(byte val) {
        // Applies the status only in the foreground. onStart and updateRds redraw it later from
        // the saved "cd.play.status" value.
        if (m_bIsMyUI) {
            displayPlayStatus(val);
        }
    }

    public void displayTotaltime(byte[] m_buff) {
        // Byte 0 is skipped, and bytes 1, 2 and 3 are hours, minutes and seconds. Arrays shorter
        // than 4 are ignored, leaving the old total.
        if (m_buff != null && m_buff.length >= 4) {
            byte btHour = m_buff[1];
            byte mMin = m_buff[2];
            byte nSec = m_buff[3];
            String display_time;

            // Hours appear only when they are above zero. Example: {x, 0, 3, 25} shows "03:25" and
            // sets 205 seconds, while {x, 1, 2, 5} shows "01:02:05" and 3725 seconds.
            if (btHour > 0) {
                display_time = reguleTime(btHour) + ":" + reguleTime(mMin) + ":" + reguleTime(nSec);
            } else {
                display_time = reguleTime(mMin) + ":" + reguleTime(nSec);
            }
            Log.d(TAG, "mMin = " + mMin +  ",nSec = " + nSec + ", display_time = " + display_time);
            mTotalTime_tv.setText(display_time);
            m_nTotalTime = btHour * 3600 + mMin * 60 + nSec;
        }
    }

    @Override
    public void onTotalTimeChange(byte[] m_buff) {
        Log.d(TAG, "onTotalTimeChange " + m_buff);
        if (m_bIsMyUI) {
            Log.d(TAG, "onTotalTimeChange1 " + m_buff);
            displayTotaltime(m_buff);
        }
    }

    private void displayCurrentPlaytime(byte[] m_buff) {
        // Reads the same byte layout as displayTotaltime, and ignores arrays shorter than 4.
        if (m_buff == null || m_buff.length < 4) {
            return;
        }
        String display_time ;
        byte hour = m_buff[1] ;
        byte minute = m_buff[2] ;
        byte second = m_buff[3] ;
        m_nCurrentPlayHour = hour;
        m_nCurrentPlayMinute = minute;
        m_nCurrentPlaySecond = second;
        if(hour > 0) {
            display_time = reguleTime(m_nCurrentPlayHour) + ":" + reguleTime(m_nCurrentPlayMinute) + ":" + reguleTime(m_nCurrentPlaySecond) ;
        } else {
            display_time = reguleTime(m_nCurrentPlayMinute) + ":" + reguleTime(m_nCurrentPlaySecond) ;
        }

        mCurrentTime_tv.setText(display_time);

        int temp_progress = 0;
        // Scales elapsed seconds into thousandths of the total. Example: 1:40 elapsed (100 s) of
        // 205 s gives 100/205 × 1000 ≈ 487.8, truncated to 487.
        if(m_nTotalTime > 0) {
            temp_progress = (int) (((float)(m_nCurrentPlayHour*3600+m_nCurrentPlayMinute*60+m_nCurrentPlaySecond)/m_nTotalTime)*1000);
        }
        mProgress.setProgress(temp_progress);
    }

    @Override
    public void onCurrentPlayTimeChange(byte[] m_buff) {
        if (m_bIsMyUI) {
            displayCurrentPlaytime(m_buff);
        }
    }

    /**
     * Wires the volume overlay. The two outer layouts close it, the middle one swallows touches,
     * and the mute, plus, minus and seek-bar controls send commands and keep the overlay alive.
     */
    public void initVolumeLayout() {
        m_volTextView = (TextView) findViewById(R.id.vol_value);
        m_Layout1 = (LinearLayout) findViewById(R.id.volume_layout_1);
        m_Layout1.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A touch on either outer area hides the overlay and stops the sampling chain, so
                // it does not reappear on the next tick. Returning true claims the rest of the
                // gesture.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    m_BluetoothManager.sendBeeVoice();
                    m_VolumeHandler.removeMessages(SAMPLE_DATA_CHANGE_MSG);
                    m_volumeLayout.setVisibility(View.INVISIBLE);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {

                }
                return true;
            }
        });
        m_Layout2 = (LinearLayout) findViewById(R.id.volume_layout_2);
        m_Layout2.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    m_BluetoothManager.sendBeeVoice();
                    m_VolumeHandler.removeMessages(SAMPLE_DATA_CHANGE_MSG);
                    m_volumeLayout.setVisibility(View.INVISIBLE);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {

                }
                return true;
            }
        });
        m_Layout3 = (LinearLayout) findViewById(R.id.volume_layout_3);
        m_Layout3.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Does nothing but return true, which consumes touches on the overlay's own area
                // so they neither reach the closing layouts nor pass through.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {

                } else if (event.getAction() == MotionEvent.ACTION_UP) {

                }
                return true;
            }
        });

        m_volMuteBtn = (ImageButton) findViewById(R.id.vol_mute_btn);
        m_volMuteBtn.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The held flag keeps the sampling handler from counting idle ticks while the
                // button is down.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    m_BluetoothManager.sendBeeVoice();
                    m_bVolMuteBtnDown = true;
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    m_bVolMuteBtnDown = false;
                    // Sends the current m_nMute as the command's second byte and does not change
                    // it locally. The icons update when the device answers through onMuteChange.
                    byte[] values = new byte[]{6,
                            (byte) (m_nMute & 0xff)};
                    if (m_BluetoothManager != null) m_BluetoothManager.write_with_crc(values);
                    m_VolumeHandler.removeMessages(SAMPLE_DATA_CHANGE_MSG);
                    m_VolumeHandler.sendEmptyMessageDelayed(SAMPLE_DATA_CHANGE_MSG, 1000);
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
                    // Only a tap under 400 ms raises the volume, by 1, and never above
                    // ap.audioAp.volMax. A longer hold changes nothing here, but the volume and
                    // mute values are still saved and sampling restarted.
                    if ((System.currentTimeMillis() - m_lAddBtnDownTime) < 400) {
                        m_nVolume++;
                        if (m_nVolume > ap.audioAp.volMax) {
                            m_nVolume = ap.audioAp.volMax;
                        }
                        updateVolumeBar(m_nVolume);
                    }
                    MyUtils.WriteValueToSaveFile(context, "mute.value",
                            m_nMute);
                    MyUtils.WriteValueToSaveFile(context, "volume.value",
                            m_nVolume);
                    m_VolumeHandler.removeMessages(SAMPLE_DATA_CHANGE_MSG);

                    m_VolumeHandler.sendEmptyMessageDelayed(SAMPLE_DATA_CHANGE_MSG, 1000);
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
                    // Same as the plus button in reverse: a tap under 400 ms lowers the volume by
                    // 1, never below 0.
                    if ((System.currentTimeMillis() - m_lSubBtnDownTime) < 400) {
                        m_nVolume--;
                        if (m_nVolume < 0) {
                            m_nVolume = 0;
                        }
                        updateVolumeBar(m_nVolume);
                    }
                    MyUtils.WriteValueToSaveFile(context, "mute.value",
                            m_nMute);
                    MyUtils.WriteValueToSaveFile(context, "volume.value",
                            m_nVolume);
                    m_VolumeHandler.removeMessages(SAMPLE_DATA_CHANGE_MSG);

                    m_VolumeHandler.sendEmptyMessageDelayed(SAMPLE_DATA_CHANGE_MSG, 1000);
                }
                return true;
            }
        });

        m_volSeekBar = (SeekBar) findViewById(R.id.vol_seek_bar);
        // The bar's range is 0 to ap.audioAp.volMax, so its progress is the volume value the
        // device receives.
        m_volSeekBar.setMax(ap.audioAp.volMax);
        m_volSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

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
                // Runs only during a user drag. Each step of progress sends a volume command,
                // saves the value and redraws the icons and number.
                if (m_bVolSeekBarTouch) {
                    m_nVolume = progress;
                    m_BluetoothManager.SendVibate();
                    byte[] values = new byte[]{7,
                            (byte) (m_nVolume & 0xff)};
                    if (m_BluetoothManager != null) m_BluetoothManager.write_with_crc(values);
                    MyUtils.WriteValueToSaveFile(context, "volume.value",
                            m_nVolume);
                    updateVolumeMute();
                }
            }
        });
        // The saved values are loaded first so the first redraw shows the stored mute state and
        // volume.
        readVolumeMute();
        updateVolumeMute();
    }

    public void updateVolumeMute() {
        // When muted, the number is blanked and both mute icons are shown. Otherwise the current
        // volume is shown as text.
        m_volMuteBtn.setImageResource(m_nMute == 1 ? R.drawable.vol_mute_icon : R.drawable.vol_icon);
        m_volSeekBar.setProgress(m_nVolume);

        m_volBtn.setBackgroundResource(m_nMute == 1 ? R.drawable.vol_title_mute_icon : R.drawable.vol_title_icon);
        m_volTextView.setText(m_nMute == 1 ? "" : ("" + m_nVolume));
    }

    public void readVolumeMute() {
        m_nMute = MyUtils.ReadSaveValue(this.context, AppGlobal.SAVE_PATH, "mute.value", 0);
        m_nVolume = MyUtils.ReadSaveValue(this.context, AppGlobal.SAVE_PATH, "volume.value", 0);
    }

    public void updateVolumeBar(int nProgress) {
        // Sends only the low 8 bits of the level. The setProgress call after it sends nothing
        // more, because m_bVolSeekBarTouch is false outside a drag.
        byte[] values = new byte[]{7,
                (byte) (nProgress & 0xff)};
        if (m_BluetoothManager != null) m_BluetoothManager.write_with_crc(values);
        m_volSeekBar.setProgress(nProgress);

        m_volMuteBtn.setImageResource(m_nMute == 1 ? R.drawable.vol_mute_icon : R.drawable.vol_icon);
        m_volBtn.setBackgroundResource(m_nMute == 1 ? R.drawable.vol_title_mute_icon : R.drawable.vol_title_icon);
        m_volTextView.setText(m_nMute == 1 ? "" : ("" + m_nVolume));
    }

    @Override
    public void onMuteChange(byte val) {
        // The mute flag is always stored, masked to 0 to 255, so later redraws are correct even
        // when the icons were not refreshed in the background.
        m_nMute = val & 0xff;
        if (m_bIsMyUI) {
            m_volMuteBtn.setImageResource(val == 1 ? R.drawable.vol_mute_icon : R.drawable.vol_icon);
            m_volBtn.setBackgroundResource(m_nMute == 1 ? R.drawable.vol_title_mute_icon : R.drawable.vol_title_icon);
            m_volTextView.setText(m_nMute == 1 ? "" : ("" + m_nVolume));
        }
    }

    @Override
    public void onVolumeChange(byte val) {
        // A volume report from the device opens the overlay and restarts sampling. This
        // setProgress call sends no command because no drag is in progress.
        if (m_bIsMyUI) {
            openVolumeLayout();
            m_nVolume = val & 0xff;
            m_volSeekBar.setProgress(m_nVolume);
            m_volTextView.setText(m_nMute == 1 ? "" : ("" + m_nVolume));
            m_VolumeHandler.removeMessages(SAMPLE_DATA_CHANGE_MSG);
            m_VolumeHandler.sendEmptyMessageDelayed(SAMPLE_DATA_CHANGE_MSG, 1000);
        }
    }

    // Hides the volume layout after three idle one-second samples
    private Handler m_VolumeHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            // Example: volume unchanged and nothing held gives counts 1, 2 and 3 on three ticks
            // one second apart, and the third tick hides the overlay. Any change, or any volume
            // control held down, sets the count back to 0. SEND_VOLUME_MSG pushes msg.arg1 through
            // updateVolumeBar.
            switch (msg.what) {
                case SEND_VOLUME_MSG: {
                    int nVolume = msg.arg1;
                    updateVolumeBar(nVolume);
                }

                break;
                case SAMPLE_DATA_CHANGE_MSG: {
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
                    if (m_nCount < 3) {
                        // Each tick under the limit re-asserts visibility and posts the next tick,
                        // so the chain keeps itself going until the count reaches 3.
                        m_volumeLayout.setVisibility(View.VISIBLE);
                        m_VolumeHandler.sendEmptyMessageDelayed(SAMPLE_DATA_CHANGE_MSG, 1000);
                    } else {
                        m_VolumeHandler.removeMessages(SAMPLE_DATA_CHANGE_MSG);
                        m_volumeLayout.setVisibility(View.INVISIBLE);
                    }
                }

                break;
                default:
                    break;
            }
        }

    };

    public void openVolumeLayout() {
        // Acts only on INVISIBLE, the state every hiding path in this class uses. A view in any
        // other state is left as is.
        if (m_volumeLayout.getVisibility() == View.INVISIBLE) {
            m_volumeLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onFileNameChange(byte[] m_buff) {
        Log.d(TAG, "onID3FileNameChange");
        if (m_bIsMyUI) {
            updateFileName();
        }
    }

    @Override
    public void onId3PicChange(byte[] m_buff) {
        m_BmpHandler.obtainMessage(HANDLER_USB_BMP, m_buff).sendToTarget();
    }

    public void buildNewBmp(byte[] m_buff) {
        // Bytes 1–2 hold the chunk count and bytes 3–4 the chunk number, low byte first. For
        // example, 0x03, 0x00 gives 3. Payload runs from index 5 up to six bytes before the end,
        // so a 20-byte chunk adds 9 bytes, and one of 11 bytes or fewer adds none.
        if (m_buff == null || m_buff.length < 5) {
            return;
        }
        int nTotal_seqs = 0;
        int nSeq_NUM = 0;
        byte byte0;
        byte byte1;
        byte0 = m_buff[1];
        byte1 = m_buff[2];

        nTotal_seqs = (byte1 & 0xFF) * 256 + (byte0 & 0xFF);

        byte0 = m_buff[3];
        byte1 = m_buff[4];
        nSeq_NUM = (byte1 & 0xFF) * 256 + (byte0 & 0xFF);
        int i = 0;

        // Chunk 1 of several clears the buffer and starts over, and middle chunks append. A chunk
        // number of 0, or one above the total, matches no branch and is dropped.
        if (nSeq_NUM == 1 && nTotal_seqs > 1) {
            m_vec_buffer.clear();
            for (i = 5; i < m_buff.length - 6; ++i) {
                m_vec_buffer.add(Byte.valueOf(m_buff[i]));
            }
        } else if (nSeq_NUM > 1 && nSeq_NUM < nTotal_seqs) {
            for (i = 5; i < m_buff.length - 6; ++i) {
                m_vec_buffer.add(Byte.valueOf(m_buff[i]));
            }
        } else if (nSeq_NUM == nTotal_seqs) {
            // The last chunk appends and decodes. When it is also the first (1 of 1), the buffer
            // is cleared first so stale bytes are not included.
            if (nSeq_NUM == 1) m_vec_buffer.clear();
            for (i = 5; i < m_buff.length - 6; ++i) {
                m_vec_buffer.add(Byte.valueOf(m_buff[i]));
            }
            int nBufferSize = m_vec_buffer.size();
            byte[] byte_bitmap = new byte[nBufferSize];
            for (i = 0; i < nBufferSize; ++i) {
                byte_bitmap[i] = m_vec_buffer.get(i).byteValue();
            }
            // BitmapFactory.decodeByteArray returns null when the collected bytes are not a
            // decodable image. The buffer is kept until the next first chunk clears it.
            mAlbumArt.setImageBitmap(BitmapFactory.decodeByteArray(byte_bitmap, 0, byte_bitmap.length));
        }
    }

    private final BroadcastReceiver mCloseUsbReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // A socket disconnect closes the screen at once, whether or not it is in the
            // foreground.
            if (action.equals("bt.socket.disconnect")) {
                Log.e(TAG, "recv BT_SOCKET_DISCONNECT");
                finish();
            } else if (action.equals("CLOSE_MUSIC_ACTIVITY")) {
                // A close request sends the exit command only when bit 1 of the saved RDS byte is
                // 0, the same bit updateRds reads as ta_is_being_broadcast. The screen itself is
                // not finished here.
                byte rdsValue = (byte)MyUtils.ReadSaveValue(context, AppGlobal.SAVE_PATH, "rds.array", 0);
                if (ByteUtils.getBitFromByte(rdsValue, 1, 1) == 0)
                    m_BluetoothManager.write_with_crc(new byte[]{3, 56});
            }
        }
    };

    @Override
    public void onLocDxIconValueChange(byte nLocDXIconValue) {
    }
}
