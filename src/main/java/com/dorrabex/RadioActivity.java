/*
 * Runs a radio control screen for a device reached over Bluetooth. Touches on the screen become
 * short command frames sent through BluetoothManager.write_with_crc. Callbacks from
 * BluetoothManager carry byte frames that are decoded into frequency, band, preset, flag bits and
 * texts, then drawn at once. When onStart finds a saved main view id of 1, or when a configuration
 * change rebuilds the layout, the same screen state is rebuilt from values saved under
 * AppGlobal.SAVE_PATH. Listeners are attached in onStart, and most callbacks act only while
 * m_bIsMyUI is true, which runs from onStart or onResume until onPause. A Handler polls once a
 * second and hides the volume overlay after three idle ticks.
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
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dorrabex.ap.Ap;
import com.dorrabex.datas.AppGlobal;
import com.dorrabex.datas.JGcp_Radio_Loc_dx_Icon;
import com.dorrabex.datas.JGcp_Radio_Rds_Icon;
import com.dorrabex.datas.JGcp_Radio_Station_Channels;
import com.dorrabex.utils.ByteUtils;
import com.dorrabex.utils.DisplayUtils;
import com.dorrabex.utils.EventUtils;
import com.dorrabex.utils.MyUtils;
import com.dorrabex.views.AutoScrollTextView_R2L;

import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * Receives BluetoothManager callbacks through the listener interfaces it implements, and registers
 * itself for them in onStart; each callback hands its bytes to the matching decode-and-draw method
 * below.
 */
public class RadioActivity extends Activity implements
        BluetoothManager.OnSunplusDataChangeListener, BluetoothManager.OnRadioDataChangeListener, BluetoothManager.OnRadioAddressMSGChangeListener,
        BluetoothManager.OnRadioTextMSGChangeListener, BluetoothManager.OnSignalChangeListener,
        BluetoothManager.OnEQChangeListener, BluetoothManager.OnBTDisconnectListener, BluetoothManager.OnBTStatusChangeListener,
        BluetoothManager.OnOpenActyTaskChangeListener, BluetoothManager.OnSwfChangeListener,
        BluetoothManager.OnLoudChangeListener, BluetoothManager.OnRadioPS_ChannelChangeListener, BluetoothManager.OnVolumeChangeListener, BluetoothManager.OnMuteChangeListener,
        BluetoothManager.OnRepeatChangeListener, BluetoothManager.OnRandomChangeListener {
    /**
     * Log tag, also passed to the DisplayUtils instance created in onCreate.
     */
    private static final String TAG = "radio_Activity";
    private ImageButton m_twoRight_Channel_Btn, m_twoLeft_Channel_Btn, m_exitBtn, m_settingBtn;
    private TextView m_freq_tv, m_ps_address_txt, m_freq_tv_unit;
    private Button m_btn_radio_ch1, m_btn_radio_ch2, m_btn_radio_ch3, m_btn_radio_ch4, m_btn_radio_ch5, m_btn_radio_ch6;
    private ImageView m_band_logo_btn, m_subwoofer_logo, m_loud_logo, m_tp_logo, m_ta_logo, m_af_logo, m_eon_logo, m_st_logo, m_loc_logo, m_int_logo;
    private AutoScrollTextView_R2L m_radio_msg_txtview;
    private LinearLayout m_radio_freq_layout;
    private TextView m_radio_ta_broadcast_txtview, m_radio_eon_ta_broadcast_txtview;
    private LinearLayout m_volumeLayout, m_Layout1, m_Layout2, m_Layout3;
    private ImageButton m_volMuteBtn, m_volAddBtn, m_volSubBtn, m_volBtn;
    private TextView m_volTextView;
    private SeekBar m_volSeekBar;
    /**
     * Gates every use of m_ps_address_txt; initActivity only looks the view up while this is true,
     * and each writer checks it first.
     */
    private boolean m_bPS_Display = true;
    private Context context;
    /**
     * Filled from BluetoothManager.getInstance() in onStart, and only on the branch where the
     * saved main view id is 1.
     */
    private BluetoothManager m_BluetoothManager = null;
    private Ap ap;
    private DisplayUtils displayUtils;
    private ImageView m_eq_status_logo;
    /**
     * Band images indexed by band number 0-13; the band field decoded in updateRadioFreq is four
     * bits wide, so 14 and 15 have no image here.
     */
    private int[] listBand = {
            R.drawable.am1, R.drawable.am2, R.drawable.mw1, R.drawable.mw2, R.drawable.lw1, R.drawable.lw2, R.drawable.oirt,
            R.drawable.fm1, R.drawable.fm2, R.drawable.fm3, R.drawable.sw1, R.drawable.sw2, R.drawable.wb1, R.drawable.wb2,};
    private String NullChar = "";
    /**
     * Decoded forms of the latest preset, loc/dx and RDS frames, overwritten in place by
     * updateRadioChannels, updateLocDx and updateRds; other methods read their fields later, e.g.
     * ta_is_being_broadcast decides whether Back may leave the screen.
     */
    private JGcp_Radio_Station_Channels m_nowChannelsData = null;
    private JGcp_Radio_Loc_dx_Icon m_nowLoc_dx = null;
    private JGcp_Radio_Rds_Icon m_nowRdsIcon = null;
    /**
     * Raw copies of the last frequency and preset frames, truncated to 6 and 15 bytes by the
     * arraycopy calls.
     */
    private byte[] m_freq_array = new byte[6];
    private byte[] m_channels_array = new byte[15];
    /**
     * Last loc/dx and RDS flag bytes, loaded from save files or taken from callbacks, kept so the
     * icons can be redrawn later.
     */
    private int m_loc_dx_value = 0;
    private int m_rds_value = 0;
    /**
     * Fields of the latest frequency frame: band number (0-15), raw frequency integer and active
     * preset number (presets 1-6 are highlighted, any other value highlights none).
     */
    private int m_nNewBand = 0;
    private int m_nNewFreqNum = 0;
    private int m_nNewStation_num = 0;
    private String str_channel = "";

    /**
     * True from onStart or onResume until onPause; most callbacks return early while it is false,
     * so a screen in the background does not redraw views or switch to another screen.
     */
    private boolean m_bIsMyUI = false;
    /**
     * onStart restores this screen only when the saved id is 1; afterwards it holds the id
     * returned by EventUtils.switchMainView.
     */
    private int m_uiID = 0;
    private int m_nSubwoofer = 0;
    private int m_nLoud = 0;
    /**
     * Press state of the volume controls; while any of these flags is set the idle poll keeps
     * m_nCount at zero, so the overlay is not hidden while the user is still touching it.
     */
    private boolean m_bVolSeekBarTouch = false;
    /**
     * Press start times for the plus and minus buttons, compared on release against a 400 ms
     * limit.
     */
    private long m_lAddBtnDownTime = 0;
    private boolean m_bVolAddBtnDown = false;
    private long m_lSubBtnDownTime = 0;
    private boolean m_bVolSubBtnDown = false;
    private boolean m_bVolMuteBtnDown = false;
    /**
     * m_nOldVolume holds the volume seen at the previous idle tick; comparing it with m_nVolume
     * tells the poll whether the volume moved during the last second.
     */
    private int m_nOldMute = 0;
    private int m_nOldVolume = 0;
    /**
     * Mute flag (1 means muted) and volume, loaded from mute.value and volume.value and updated by
     * the overlay controls and by callbacks.
     */
    private int m_nMute = 0;
    private int m_nVolume = 0;
    /**
     * Count of consecutive one-second ticks with no volume change and no control held; reaching 3
     * hides the overlay.
     */
    private int m_nCount = 0;
    /**
     * What codes for m_VolumeHandler: one applies a volume passed in arg1, the other is the idle
     * poll tick.
     */
    private final int SEND_VOLUME_MSG = 1;
    private final int SAMPLE_DATA_CHANGE_MSG = 2;
    private boolean m_bLongDown = false;
    /**
     * A Handler built with no Looper binds to the thread that constructs the activity, so its
     * cases may touch views directly.
     */
    private Handler m_VolumeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Applies the volume in arg1 through updateVolumeBar, which also sends it to the
                // device.
                case SEND_VOLUME_MSG: {
                    int nVolume = msg.arg1;
                    updateVolumeBar(nVolume);
                    break;
                }
                case SAMPLE_DATA_CHANGE_MSG: {
                    // hide the volume layout after 3 idle seconds
                    if (m_nVolume != m_nOldVolume) {
                        // Any change since the last tick restarts the idle count.
                        m_nCount = 0;
                    } else if (m_bVolSeekBarTouch || m_bVolAddBtnDown || m_bVolSubBtnDown || m_bVolMuteBtnDown) {
                        m_nCount = 0;
                    } else {
                        m_nCount++;
                    }
                    // Keep this tick's volume for the comparison on the next tick.
                    m_nOldVolume = m_nVolume;
                    // Example: after the last change, idle ticks one and two set m_nCount to 1 and
                    // 2 and post again; the third makes it 3, so the overlay hides about three
                    // seconds after activity stops.
                    if (m_nCount < 3) {
                        m_volumeLayout.setVisibility(View.VISIBLE);
                        // Posting again from inside the handler keeps the poll alive; it ends only
                        // in the else branch or when another path removes the message.
                        sendEmptyMessageDelayed(SAMPLE_DATA_CHANGE_MSG, 1000);
                    } else {
                        // Removes any tick still queued, so a duplicate post cannot show the
                        // overlay again right after it is hidden.
                        removeMessages(SAMPLE_DATA_CHANGE_MSG);
                        m_volumeLayout.setVisibility(View.INVISIBLE);
                    }
                    break;
                }
            }
        }
    };

    private int m_nRandomValue = 0;
    private int m_nRepeatValue = 0;

    /**
     * switchSubView opens each settings screen with request code 18; when one returns RESULT_OK
     * and no TA broadcast flag is set, this screen closes as well.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 18: {
                if (resultCode == Activity.RESULT_OK) {
                    if (m_nowRdsIcon.ta_is_being_broadcast == 0) {
                        finish();
                    }
                }
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * Loads the saved RDS byte into m_rds_value only; icons change when updateRds is later called
     * with it.
     */
    private void readRdsData() {
        m_rds_value = MyUtils.ReadSaveValue(context, AppGlobal.SAVE_PATH, "rds.array", 0);
    }

    /**
     * Creates the decoded-state holders before initActivity so the update methods always have
     * objects to fill; the saved RDS byte read here is drawn later by onStart or
     * onConfigurationChanged.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "++ onCreate ++");
        context = this;
        ap = (Ap) getApplicationContext();
        displayUtils = new DisplayUtils(TAG);
        // Closes the screen when the device has no Bluetooth adapter or it is switched off;
        // finish() only schedules the close, so the setup below still runs.
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // If the adapter is null, then Bluetooth is not supported
        if (mBluetoothAdapter == null || !(mBluetoothAdapter.isEnabled())) {
            finish();
        }

        m_nowChannelsData = new JGcp_Radio_Station_Channels();
        m_nowLoc_dx = new JGcp_Radio_Loc_dx_Icon();
        m_nowRdsIcon = new JGcp_Radio_Rds_Icon();
        readRdsData();
        initActivity();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Inflates the layout again through initActivity, which creates fresh views, then repaints
     * them from saved values rather than from fields; initActivity must come first because every
     * update below writes to the new view references.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        initActivity();
        // A saved support.rds value of 1 hides the EON, TA, AF and TP icons at this point.
        if (1 == MyUtils.ReadSaveValue(context, AppGlobal.SAVE_PATH, "support.rds", 0)) {
            m_eon_logo.setVisibility(View.INVISIBLE);
            m_ta_logo.setVisibility(View.INVISIBLE);
            m_af_logo.setVisibility(View.INVISIBLE);
            m_tp_logo.setVisibility(View.INVISIBLE);
        }
        // Replays saved frequency and preset frames through the live decoders, so band-dependent
        // views are right before the RDS and PS updates that read m_nNewBand.
        read_updateFreq_chan_loc_swf();
        readRdsData();
        updateRds(m_rds_value);
        displayUtils.updateEqType(m_eq_status_logo, ap.audioAp.eqType);
        updateSubLoud();
        updateRadioAddressMsg();
        // Restores the last radio text; a one-byte record, as written when the marquee finishes,
        // yields an empty string.
        byte[] msg = MyUtils.ReadByteArrayValue(context, AppGlobal.SAVE_PATH, "activity_radio.text.save.msg");
        updateRadioText(msg);
        updateRandomStatus();
        updateRepeatStatus();
    }

    /**
     * Inflates activity_radio and wires every control; it runs from onCreate and again from
     * onConfigurationChanged, so it must reset all view references and listeners each time. Radio
     * controls beep and send a two-byte command through write_with_crc; the frequency and preset
     * display changes only when the device reports back through callbacks.
     */
    public void initActivity() {
        setContentView(R.layout.activity_radio);
        m_exitBtn = (ImageButton) findViewById(R.id.radio_quit_btn);
        // Beeps on press and sends the command on release; returning false leaves the event to the
        // button's own handling.
        m_exitBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    m_BluetoothManager.sendBeeVoice();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    m_BluetoothManager.write_with_crc(new byte[]{3, 56});
                }
                return false;
            }
        });
        m_settingBtn = (ImageButton) findViewById(R.id.radio_setting_icon);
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

        m_radio_freq_layout = (LinearLayout) findViewById(R.id.radio_freq_layout);
        m_radio_ta_broadcast_txtview = (TextView) findViewById(R.id.radio_ta_broadcast_txtviedw);
        m_radio_eon_ta_broadcast_txtview = (TextView) findViewById(R.id.radio_eon_ta_broadcast_txtview);
        m_freq_tv = (TextView) findViewById(R.id.radio_freq);
        // Placeholder text shown until a live or saved frequency frame is decoded.
        m_freq_tv.setText("87.50");
        m_freq_tv_unit = (TextView) findViewById(R.id.radio_freq_unit);
        m_freq_tv_unit.setText(NullChar);
        // Only beeps; returning false leaves other touch handling on the view intact.
        m_freq_tv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    m_BluetoothManager.sendBeeVoice();
                }
                return false;
            }

        });
        m_btn_radio_ch1 = (Button) findViewById(R.id.radio_preset_btn1);
        m_btn_radio_ch2 = (Button) findViewById(R.id.radio_preset_btn2);
        m_btn_radio_ch3 = (Button) findViewById(R.id.radio_preset_btn3);
        m_btn_radio_ch4 = (Button) findViewById(R.id.radio_preset_btn4);
        m_btn_radio_ch5 = (Button) findViewById(R.id.radio_preset_btn5);
        m_btn_radio_ch6 = (Button) findViewById(R.id.radio_preset_btn6);
        // Returns false so the click and long-click listeners below still receive the gesture.
        m_btn_radio_ch1.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }

        });
        // A tap sends {3, 1}; presets 2-6 follow with 2-6, and a long press sends the preset
        // number plus 10, e.g. 11 for preset 1 and 16 for preset 6.
        m_btn_radio_ch1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_BluetoothManager.sendBeeVoice();
                m_BluetoothManager.write_with_crc(new byte[]{3, 1});
            }
        });
        // Returning true consumes the long press, so the click listener does not also fire on
        // release.
        m_btn_radio_ch1.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                m_BluetoothManager.sendBeeVoice();
                m_BluetoothManager.write_with_crc(new byte[]{3, 11});
                return true;
            }
        });
        m_btn_radio_ch2.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        m_btn_radio_ch2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_BluetoothManager.sendBeeVoice();
                m_BluetoothManager.write_with_crc(new byte[]{3, 2});
            }
        });
        m_btn_radio_ch2.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                m_BluetoothManager.sendBeeVoice();
                m_BluetoothManager.write_with_crc(new byte[]{3, 12});
                return true;
            }
        });
        m_btn_radio_ch3.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        m_btn_radio_ch3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_BluetoothManager.sendBeeVoice();
                m_BluetoothManager.write_with_crc(new byte[]{3, 3});
            }
        });
        m_btn_radio_ch3.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                m_BluetoothManager.sendBeeVoice();
                m_BluetoothManager.write_with_crc(new byte[]{3, 13});
                return true;
            }
        });
        m_btn_radio_ch4.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        m_btn_radio_ch4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_BluetoothManager.sendBeeVoice();
                m_BluetoothManager.write_with_crc(new byte[]{3, 4});
            }
        });
        m_btn_radio_ch4.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                m_BluetoothManager.sendBeeVoice();
                m_BluetoothManager.write_with_crc(new byte[]{3, 14});
                return true;
            }
        });
        m_btn_radio_ch5.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        m_btn_radio_ch5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_BluetoothManager.sendBeeVoice();
                m_BluetoothManager.write_with_crc(new byte[]{3, 5});
            }
        });
        m_btn_radio_ch5.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                m_BluetoothManager.sendBeeVoice();
                m_BluetoothManager.write_with_crc(new byte[]{3, 15});
                return true;
            }
        });
        m_btn_radio_ch6.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        m_btn_radio_ch6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_BluetoothManager.sendBeeVoice();
                m_BluetoothManager.write_with_crc(new byte[]{3, 6});
            }
        });
        m_btn_radio_ch6.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                m_BluetoothManager.sendBeeVoice();
                m_BluetoothManager.write_with_crc(new byte[]{3, 16});
                return true;
            }
        });
        // The arrow buttons send one code for a tap and another for a long press; as with the
        // presets, the long-click handler consumes the gesture so only one command goes out.
        m_twoLeft_Channel_Btn = (ImageButton) findViewById(R.id.radio_two_left_arrow);
        m_twoLeft_Channel_Btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_BluetoothManager.sendBeeVoice();
                m_BluetoothManager.write_with_crc(new byte[]{3, 39});
            }
        });
        m_twoLeft_Channel_Btn.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                m_BluetoothManager.sendBeeVoice();
                m_BluetoothManager.write_with_crc(new byte[]{3, 43});
                return true;
            }
        });
        m_twoRight_Channel_Btn = (ImageButton) findViewById(R.id.radio_two_right_arrow);
        m_twoRight_Channel_Btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_BluetoothManager.sendBeeVoice();
                m_BluetoothManager.write_with_crc(new byte[]{3, 38});
            }
        });
        m_twoRight_Channel_Btn.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                m_BluetoothManager.sendBeeVoice();
                m_BluetoothManager.write_with_crc(new byte[]{3, 42});
                return true;
            }
        });
        // The band image itself changes only when a frequency frame with a new band arrives.
        m_band_logo_btn = (ImageView) findViewById(R.id.radio_band);
        m_band_logo_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_BluetoothManager.sendBeeVoice();
                m_BluetoothManager.write_with_crc(new byte[]{3, 78});
            }
        });
        m_subwoofer_logo = (ImageView) findViewById(R.id.radio_sub_flag);
        m_eon_logo = (ImageView) findViewById(R.id.radio_eon_flag);
        m_ta_logo = (ImageView) findViewById(R.id.radio_ta_flag);
        m_af_logo = (ImageView) findViewById(R.id.radio_af_flag);
        m_tp_logo = (ImageView) findViewById(R.id.radio_tp_flag);
        m_loud_logo = (ImageView) findViewById(R.id.radio_loud_flag);
        m_eq_status_logo = (ImageView) findViewById(R.id.eq_status);
        m_loc_logo = (ImageView) findViewById(R.id.radio_loc_flag);
        m_st_logo = (ImageView) findViewById(R.id.radio_st_flag);
        m_int_logo = (ImageView) findViewById(R.id.radio_interrupt_flag);
        // The PS text view is looked up and cleared only while PS display is enabled.
        if (m_bPS_Display) {
            m_ps_address_txt = (TextView) findViewById(R.id.ps_address);
            m_ps_address_txt.setText(NullChar);
        }

        // The new marquee view starts with empty text; later texts arrive through updateRadioText.
        m_radio_msg_txtview = (AutoScrollTextView_R2L) findViewById(R.id.radio_txt_msg);
        m_radio_msg_txtview.setText(NullChar);
        m_radio_msg_txtview.init();
        m_radio_msg_txtview.startScroll();
        m_radio_msg_txtview.refreshText();
        // When a scroll finishes, a one-byte record replaces the saved radio text, so the next
        // restore through updateRadioText shows an empty string (it drops the first byte).
        m_radio_msg_txtview.setOnMarqueeCompleteListener(new AutoScrollTextView_R2L.OnMarqueeCompleteListener() {

            @Override
            public void onMarqueeComplete() {
                Log.e(TAG, "onMarqueeComplete");
                byte[] Tmsg = {0x60};
                MyUtils.WriteByteArrayToSaveFile(context, "activity_radio.text.save.msg", Tmsg);
            }
        });

        // Starts visible; updateLocDx and updateRadioChannelView hide it on bands outside 7-9.
        m_st_logo.setVisibility(View.VISIBLE);

        m_volumeLayout = (LinearLayout) findViewById(R.id.volume_layout_parent);
        m_volumeLayout.setVisibility(View.INVISIBLE);
        m_volBtn = (ImageButton) findViewById(R.id.vol_btn);
        // The assignment inside the test also sets m_nMute before initVolumeLayout reads the saved
        // value again.
        if (1 == (m_nMute = MyUtils.ReadSaveValue(context, AppGlobal.SAVE_PATH, "mute.value", 0)))
            m_volBtn.setBackgroundResource(R.drawable.vol_title_mute_icon);
        else
            m_volBtn.setBackgroundResource(R.drawable.vol_title_icon);
        // On release the overlay opens and the idle poll restarts; setting m_nOldVolume to 255
        // makes the first tick see a change (unless the volume is itself 255), so the idle count
        // restarts from that tick.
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
        // Must run after m_volBtn is found, because updateVolumeMute at its end sets that button's
        // background.
        initVolumeLayout();

    }

    /**
     * If the saved main view id is not 1, hands off to EventUtils.switchMainView and does nothing
     * else. Otherwise it may open a saved settings screen, repaints from save files, and registers
     * this activity for the BluetoothManager callbacks.
     */
    @Override
    public void onStart() {
        super.onStart();
        m_bIsMyUI = true;
        if (1 != (m_uiID = MyUtils.ReadSaveValue(context, AppGlobal.SAVE_PATH, "current.main.view.id", 0))) {
            EventUtils.switchMainView(this, m_uiID);
        } else {
            // The saved sub view id passes through a byte cast, so only its low 8 bits count; the
            // default 254 matches no case in switchSubView, so no settings screen opens.
            switchSubView(ByteUtils.byteToUInt((byte) (MyUtils.ReadSaveValue(context, AppGlobal.SAVE_PATH, "current.sub.view.id", 254) & 0xff)));
            // Repaints from save files before the listeners are attached, so the last known state
            // shows even before the device sends anything.
            read_updateFreq_chan_loc_swf();
            readRdsData();
            updateRds(m_rds_value);
            displayUtils.updateEqType(m_eq_status_logo, ap.audioAp.eqType);
            // updateSubLoud reads these keys again and picks its own subwoofer key, so its result
            // replaces these values.
            m_nSubwoofer = MyUtils.ReadSaveValue(context, AppGlobal.SAVE_PATH, "swf.value", 0);
            m_nLoud = MyUtils.ReadSaveValue(context, AppGlobal.SAVE_PATH, "loud.value", 0);
            updateSubLoud();
            if (160 == m_uiID) {
                if (m_nowRdsIcon.ta_is_being_broadcast == 0) {
                    finish();
                }
            }
            // Listeners are attached only on this branch; if no instance exists, callbacks never
            // reach this screen.
            m_BluetoothManager = BluetoothManager.getInstance();
            if (m_BluetoothManager != null) {
                m_BluetoothManager.setonSunplusDataChangeListener(this);
                m_BluetoothManager.setonRadioChangeListener(this);
                m_BluetoothManager.setonSignalChangeListener(this);
                m_BluetoothManager.setonEQListener(this);
                m_BluetoothManager.setonBTDisconnectStatusChangeListener(this);
                m_BluetoothManager.setonBTStatusChangeListener(this);
                m_BluetoothManager.setonOpenActyTaskListener(this);
                m_BluetoothManager.setonSwfChangeListener(this);
                m_BluetoothManager.setonLoudChangeListener(this);
                m_BluetoothManager.setonRadioAddressMsgChangeListener(this);
                m_BluetoothManager.setonRadioTextMsgChangeListener(this);
                m_BluetoothManager.setonRadioPS_ChannelChangeListener(this);
                m_BluetoothManager.setonVolumeListener(this);
                m_BluetoothManager.setonMuteListener(this);
                m_BluetoothManager.setonRepeatChangeListener(this);
                m_BluetoothManager.setonRandomChangeListener(this);
            }
            // A saved support.rds value of 1 hides the four RDS icons after the redraw above.
            if (1 == MyUtils.ReadSaveValue(context, AppGlobal.SAVE_PATH, "support.rds", 0)) {
                m_eon_logo.setVisibility(View.INVISIBLE);
                m_ta_logo.setVisibility(View.INVISIBLE);
                m_af_logo.setVisibility(View.INVISIBLE);
                m_tp_logo.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Closes the screen when it stops while the display is off.
     */
    @Override
    public void onStop() {
        if (!((PowerManager) getSystemService(Context.POWER_SERVICE)).isScreenOn()) {
            finish();
        }
        super.onStop();
    }

    /**
     * Back stops the idle poll and beeps. Without a TA broadcast it sends {3, 56} and falls
     * through to the default Back handling; during a TA broadcast the key is consumed and the
     * screen stays.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            m_VolumeHandler.removeMessages(SAMPLE_DATA_CHANGE_MSG);
            m_BluetoothManager.sendBeeVoice();
            if (m_nowRdsIcon.ta_is_being_broadcast == 0) {
                m_BluetoothManager.write_with_crc(new byte[]{3, 56});
            } else {
                return true;
            }

        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Clearing the flag makes the gated callbacks skip view updates until onResume or onStart sets
     * it again.
     */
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

    /**
     * Only while in front: asks EventUtils to open the main view for nMode and keeps the id it
     * returns.
     */
    @Override
    public void onSwitchModeChange(int nMode) {
        Log.e(TAG, "onSwitchModeChange nMode = " + nMode + "" + m_bIsMyUI);
        if (m_bIsMyUI) {
            Log.e(TAG, "onSwitchModeChange = " + nMode);
            m_uiID = EventUtils.switchMainView(this, nMode);
        }
    }

    /**
     * Unlike the frequency callback, this one is not gated by m_bIsMyUI, so preset labels update
     * in the background too.
     */
    @Override
    public void onRadioChannelsValueChange(byte[] b) {
        updateRadioChannels(b);
    }

    /**
     * Bands 7-9 and 12-13 show the raw frequency divided by 100 with two decimals; every other
     * band shows the raw integer. Example: raw 8750 on band 7 shows "87.50", and raw 531 on band 0
     * shows "531".
     */
    public void updateRadioChannelView() {
        int band = m_nNewBand;
        if (band < 7 || band > 9) {
            if (band < 12 || band > 13) {
                if (m_band_logo_btn != null) {
                    // The four-bit band field can be 14 or 15, past the 14 images, so the index is
                    // checked here.
                    if (m_nNewBand >= 0 && m_nNewBand < listBand.length) {
                        m_band_logo_btn.setImageResource(listBand[m_nNewBand]);
                    }
                    str_channel = m_nNewFreqNum + "";
                    m_freq_tv.setText(str_channel);
                    m_freq_tv_unit.setText(NullChar);

                }
                // Outside those bands the stereo icon and the PS name are cleared.
                m_st_logo.setVisibility(View.INVISIBLE);
                if (m_bPS_Display) {
                    m_ps_address_txt.setText(NullChar);
                }
                return;
            }
        }
        // bands 7-9 and 12-13
        if (m_band_logo_btn != null) {
            // No bounds check is needed here: this path only sees bands 7-13, all inside listBand.
            m_band_logo_btn.setImageResource(listBand[m_nNewBand]);
            // Float division keeps the fraction, and Locale.ENGLISH keeps a dot as the decimal
            // separator whatever the device locale.
            float temp = m_nNewFreqNum / 100.0F;
            str_channel = "" + String.format(Locale.ENGLISH, "%.2f", temp);
            m_freq_tv.setText(str_channel);
            m_freq_tv_unit.setText(NullChar);
        }
    }

    /**
     * Relabels the six preset buttons from m_nowChannelsData.channels with the same band split as
     * updateRadioChannelView. The active preset (m_nNewStation_num 1-6) is painted opaque yellow
     * and the rest white, so a preset number of 0 or above 6 leaves all white. Both paths end with
     * updateRadioPS_Channel, which may overwrite the numbers with saved station names, so it has
     * to stay last.
     */
    private void ChanUpDate() {
        int band = m_nNewBand;
        if (band < 7 || band > 9) {
            if (band < 12 || band > 13) {
                // Integer bands print the raw value; this local str_channel shadows the field of
                // the same name, so the field keeps the frequency text.
                String str_channel = "" + String.format(Locale.ENGLISH, "%d", m_nowChannelsData.channels[0]);
                m_btn_radio_ch1.setText(str_channel);
                if (m_nNewStation_num == 1) {
                    m_btn_radio_ch1.setTextColor(0xffffff00);
                } else {
                    m_btn_radio_ch1.setTextColor(0xffffffff);
                }
                str_channel = "" + String.format(Locale.ENGLISH, "%d", m_nowChannelsData.channels[1]);
                m_btn_radio_ch2.setText(str_channel);
                if (m_nNewStation_num == 2) {
                    m_btn_radio_ch2.setTextColor(0xffffff00);
                } else {
                    m_btn_radio_ch2.setTextColor(0xffffffff);
                }
                str_channel = "" + String.format(Locale.ENGLISH, "%d", m_nowChannelsData.channels[2]);
                m_btn_radio_ch3.setText(str_channel);
                if (m_nNewStation_num == 3) {
                    m_btn_radio_ch3.setTextColor(0xffffff00);
                } else {
                    m_btn_radio_ch3.setTextColor(0xffffffff);
                }
                str_channel = "" + String.format(Locale.ENGLISH, "%d", m_nowChannelsData.channels[3]);
                m_btn_radio_ch4.setText(str_channel);
                if (m_nNewStation_num == 4) {
                    m_btn_radio_ch4.setTextColor(0xffffff00);
                } else {
                    m_btn_radio_ch4.setTextColor(0xffffffff);
                }
                str_channel = "" + String.format(Locale.ENGLISH, "%d", m_nowChannelsData.channels[4]);
                m_btn_radio_ch5.setText(str_channel);
                if (m_nNewStation_num == 5) {
                    m_btn_radio_ch5.setTextColor(0xffffff00);
                } else {
                    m_btn_radio_ch5.setTextColor(0xffffffff);
                }
                str_channel = "" + String.format(Locale.ENGLISH, "%d", m_nowChannelsData.channels[5]);
                m_btn_radio_ch6.setText(str_channel);
                if (m_nNewStation_num == 6) {
                    m_btn_radio_ch6.setTextColor(0xffffff00);
                } else {
                    m_btn_radio_ch6.setTextColor(0xffffffff);
                }
                // Runs on both paths so the station names, where saved, replace the numbers.
                updateRadioPS_Channel();
                return;
            }
        }
        // Example: channels[0] = 10150 becomes 101.5F and is shown as "101.50".
        float temp = m_nowChannelsData.channels[0] / 100.0F;
        String str_channel = "" + String.format(Locale.ENGLISH, "%.2f", temp);
        m_btn_radio_ch1.setText(str_channel);
        if (m_nNewStation_num == 1) {
            m_btn_radio_ch1.setTextColor(0xffffff00);
        } else {
            m_btn_radio_ch1.setTextColor(0xffffffff);
        }
        temp = m_nowChannelsData.channels[1] / 100.0F;
        str_channel = "" + String.format(Locale.ENGLISH, "%.2f", temp);
        m_btn_radio_ch2.setText(str_channel);
        if (m_nNewStation_num == 2) {
            m_btn_radio_ch2.setTextColor(0xffffff00);
        } else {
            m_btn_radio_ch2.setTextColor(0xffffffff);
        }
        temp = m_nowChannelsData.channels[2] / 100.0F;
        str_channel = "" + String.format(Locale.ENGLISH, "%.2f", temp);
        m_btn_radio_ch3.setText(str_channel);
        if (m_nNewStation_num == 3) {
            m_btn_radio_ch3.setTextColor(0xffffff00);
        } else {
            m_btn_radio_ch3.setTextColor(0xffffffff);
        }
        temp = m_nowChannelsData.channels[3] / 100.0F;
        str_channel = "" + String.format(Locale.ENGLISH, "%.2f", temp);
        m_btn_radio_ch4.setText(str_channel);
        if (m_nNewStation_num == 4) {
            m_btn_radio_ch4.setTextColor(0xffffff00);
        } else {
            m_btn_radio_ch4.setTextColor(0xffffffff);
        }
        temp = m_nowChannelsData.channels[4] / 100.0F;
        str_channel = "" + String.format(Locale.ENGLISH, "%.2f", temp);
        m_btn_radio_ch5.setText(str_channel);
        if (m_nNewStation_num == 5) {
            m_btn_radio_ch5.setTextColor(0xffffff00);
        } else {
            m_btn_radio_ch5.setTextColor(0xffffffff);
        }
        temp = m_nowChannelsData.channels[5] / 100.0F;
        str_channel = "" + String.format(Locale.ENGLISH, "%.2f", temp);
        m_btn_radio_ch6.setText(str_channel);
        if (m_nNewStation_num == 6) {
            m_btn_radio_ch6.setTextColor(0xffffff00);
        } else {
            m_btn_radio_ch6.setTextColor(0xffffffff);
        }
        updateRadioPS_Channel();
    }

    // bytes 1-2: frequency (low byte first), byte 3: band (bits 0-3) and preset number (bits 4-7)
    public void updateRadioFreq(byte[] data) {
        // Frames shorter than four bytes are dropped because bytes 1-3 are read below; byte 0 is
        // copied but not decoded.
        int len = data.length;
        if (len < 4) {
            return;
        }
        System.arraycopy(data, 0, m_freq_array, 0, Math.min(len, m_freq_array.length));
        // Example: data[1] = 0x2E and data[2] = 0x22 give (0x22 << 8) + 0x2E = 8750, which band 7
        // renders as 87.50.
        m_nNewFreqNum = (ByteUtils.byteToUInt(data[2]) << 8)
                + ByteUtils.byteToUInt(data[1]);
        // Band and preset share byte 3, e.g. 0x27 gives band 7 and preset 2.
        m_nNewBand = ByteUtils.getBitFromByte(data[3], 0, 3);
        m_nNewStation_num = ByteUtils.getBitFromByte(data[3], 4, 7);
        // The view is drawn before the presets and the loc/dx flags, and all three read the new
        // m_nNewBand.
        updateRadioChannelView();
        ChanUpDate();
        // Re-reads the saved loc/dx byte so the stereo icon follows the new band; the byte cast
        // and widening make values 128-255 negative, and updateLocDx casts them back to the same
        // byte.
        m_loc_dx_value = (byte) (MyUtils.ReadSaveValue(context, AppGlobal.SAVE_PATH, "loc.dx.array", 0) & 0xff);
        updateLocDx(m_loc_dx_value);
    }

    public void updateRadioChannels(byte[] data) {
        // Needs 13 bytes: six two-byte presets fill indexes 1-12, and byte 0 is not decoded.
        int len = data.length;
        if (len < 13) {
            Log.e(TAG, "b1 array len error");
            return;
        }
        System.arraycopy(data, 0, m_channels_array, 0, Math.min(len, m_channels_array.length));
        // six presets, two bytes each (low byte first) starting at index 1
        for (int i = 0; i < 6; i++) {
            // Example: data[1] = 0x2E and data[2] = 0x22 store 8750 in channels[0]; for i = 5 the
            // pair is data[11] and data[12].
            m_nowChannelsData.channels[i] = ((ByteUtils.byteToUInt(data[i * 2 + 2]) << 8) + ByteUtils.byteToUInt(data[i * 2 + 1]));
        }
        ChanUpDate();
    }

    @Override
    public void onRadioFreqValueChange(byte[] b) {
        // Frequency frames are ignored while the screen is not in front.
        if (m_bIsMyUI) {
            updateRadioFreq(b);
        }
    }

    /**
     * Replays the saved frequency and preset frames through the same decoders as live data, then
     * the saved loc/dx byte and the sub/loud flags. It returns false as soon as a frame is missing
     * or too short and skips every later step, so a missing frequency record also leaves the
     * presets and icons as they were.
     */
    private boolean read_updateFreq_chan_loc_swf() {
        byte[] savedFrame = MyUtils.ReadByteArrayValue(context, AppGlobal.SAVE_PATH, "freq_array");
        if (savedFrame != null && savedFrame.length >= 4) {
            updateRadioFreq(savedFrame);
        } else {
            return false;
        }
        savedFrame = MyUtils.ReadByteArrayValue(context, AppGlobal.SAVE_PATH, "channels_array");
        if (savedFrame != null && savedFrame.length >= 13) {
            updateRadioChannels(savedFrame);
        } else {
            return false;
        }
        m_loc_dx_value = (byte) (MyUtils.ReadSaveValue(context, AppGlobal.SAVE_PATH, "loc.dx.array", 0) & 0xff);
        updateLocDx(m_loc_dx_value);
        updateSubLoud();
        return true;
    }

    @Override
    public void onLocDxIconValueChange(byte b) {
        // Live loc/dx bytes are applied only while in front, and they are not stored in
        // m_loc_dx_value.
        if (m_bIsMyUI) {
            updateLocDx(b);
        }
    }

    /**
     * Splits the loc/dx byte into four single-bit flags, then draws the loc/dx image, the shared
     * m_int_logo and the stereo icon. m_int_logo is also drawn by updateRepeatStatus and
     * updateRandomStatus, so whichever runs last decides its image.
     */
    public void updateLocDx(int nValue) {
        byte b = (byte) nValue;
        m_nowLoc_dx._int = ByteUtils.getBitFromByte(b, 0, 0);
        m_nowLoc_dx.stereo_signal_detected = ByteUtils.getBitFromByte(b, 1, 1);
        m_nowLoc_dx.stereo_switch = ByteUtils.getBitFromByte(b, 2, 2);
        m_nowLoc_dx.loc_dx = ByteUtils.getBitFromByte(b, 3, 3);
        m_loc_logo.setImageResource((m_nowLoc_dx.loc_dx == 1) ? R.drawable.local : R.drawable.distance);
        // A single-bit value is 0 or 1, so one of these two branches always sets the image.
        if (m_nowLoc_dx._int == 1) {
            m_int_logo.setVisibility(View.VISIBLE);
            m_int_logo.setImageResource(R.drawable._int);
        } else if (m_nowLoc_dx._int == 0) {
            m_int_logo.setVisibility(View.VISIBLE);
            m_int_logo.setImageResource(R.drawable.function_null);
        }
        // Uses the band from the last decoded frequency frame, so that frame must be decoded first
        // for this check to be right.
        if (m_nNewBand < 7 || m_nNewBand > 9) {
            m_st_logo.setVisibility(View.INVISIBLE);
            return;
        }
        // stereo indicator is only shown on FM bands
        if (m_nowLoc_dx.stereo_switch == 1) {
            m_st_logo.setVisibility(View.VISIBLE);
            if (m_nowLoc_dx.stereo_signal_detected == 1) {
                m_st_logo.setVisibility(View.VISIBLE);
                m_st_logo.setImageResource(R.drawable.stoo);
            } else if (m_nowLoc_dx.stereo_signal_detected == 0) {
                m_st_logo.setVisibility(View.VISIBLE);
                m_st_logo.setImageResource(R.drawable.st);
            }
        } else if (m_nowLoc_dx.stereo_switch == 0) {
            m_st_logo.setVisibility(View.VISIBLE);
            m_st_logo.setImageResource(R.drawable.mono);
        }
    }

    @Override
    public void onRdsValueChange(byte b) {
        if (m_bIsMyUI) {
            // Stores the raw byte so later redraws can use it, then draws; both happen only while
            // in front.
            m_rds_value = b;
            updateRds(b);
        }
    }

    /**
     * Decodes eight single-bit RDS flags and shows each of the AF, TA, TP and EON icons only when
     * its bit is 1. Three blocks then choose between the frequency layout and the announcement
     * texts; they run in order, and each may override the layout visibility set by the one before.
     */
    public void updateRds(int nValue) {
        byte b = (byte) nValue;
        m_nowRdsIcon.eon_ta_is_being_broadcast = ByteUtils.getBitFromByte(b, 0, 0);
        m_nowRdsIcon.ta_is_being_broadcast = ByteUtils.getBitFromByte(b, 1, 1);
        m_nowRdsIcon.eon = ByteUtils.getBitFromByte(b, 2, 2);
        m_nowRdsIcon.ta = ByteUtils.getBitFromByte(b, 4, 4);
        m_nowRdsIcon.af = ByteUtils.getBitFromByte(b, 3, 3);
        m_nowRdsIcon.tp = ByteUtils.getBitFromByte(b, 5, 5);
        m_nowRdsIcon.tp_search = ByteUtils.getBitFromByte(b, 6, 6);
        m_nowRdsIcon.pi_search = ByteUtils.getBitFromByte(b, 7, 7);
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

        // PI search swaps the frequency layout for the pi_seek text.
        if (m_nowRdsIcon.pi_search == 1) {
            m_radio_freq_layout.setVisibility(View.INVISIBLE);
            m_radio_ta_broadcast_txtview.setVisibility(View.VISIBLE);
            m_radio_ta_broadcast_txtview.setText(getResources().getString(R.string.pi_seek));
        } else if (m_nowRdsIcon.pi_search == 0) {
            m_radio_freq_layout.setVisibility(View.VISIBLE);
            m_radio_ta_broadcast_txtview.setVisibility(View.INVISIBLE);
        }

        // A TA broadcast swaps the frequency layout for the ta_traffic text; its value also
        // decides whether Back or a settings result may close the screen.
        if (m_nowRdsIcon.ta_is_being_broadcast == 1) {
            m_radio_freq_layout.setVisibility(View.INVISIBLE);
            m_radio_ta_broadcast_txtview.setVisibility(View.VISIBLE);
            m_radio_ta_broadcast_txtview.setText(getResources().getString(R.string.ta_traffic));
        } else if (m_nowRdsIcon.ta_is_being_broadcast == 0) {
            m_radio_freq_layout.setVisibility(View.VISIBLE);
            m_radio_ta_broadcast_txtview.setVisibility(View.INVISIBLE);
        }

        // The EON block restores the frequency layout only when the TA flag is also clear, so it
        // does not undo the TA text shown just above.
        if (m_nowRdsIcon.eon_ta_is_being_broadcast == 1) {
            m_radio_freq_layout.setVisibility(View.INVISIBLE);
            m_radio_eon_ta_broadcast_txtview.setVisibility(View.VISIBLE);
            m_radio_eon_ta_broadcast_txtview.setText(getResources().getString(R.string.eon_ta));
        } else if (m_nowRdsIcon.eon_ta_is_being_broadcast == 0 && m_nowRdsIcon.ta_is_being_broadcast == 0) {
            m_radio_freq_layout.setVisibility(View.VISIBLE);
            m_radio_eon_ta_broadcast_txtview.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Reads the flags from save files rather than from the fields, so it shows whatever was last
     * saved. With support.dual.2348 set to 1 the subwoofer state comes from swf.vol.value,
     * otherwise from swf.value; a saved value of 5 shows the icon and 0 hides it, while loud shows
     * only for exactly 1.
     */
    public void updateSubLoud() {
        if (1 == MyUtils.ReadSaveValue(context, AppGlobal.SAVE_PATH, "support.dual.2348", 0)) {
            m_nSubwoofer = MyUtils.ReadSaveValue(context, AppGlobal.SAVE_PATH, "swf.vol.value", 0);
        } else {
            m_nSubwoofer = MyUtils.ReadSaveValue(context, AppGlobal.SAVE_PATH, "swf.value", 0);
        }
        m_nLoud = MyUtils.ReadSaveValue(context, AppGlobal.SAVE_PATH, "loud.value", 0);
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
    public void onEqTypeChange(byte b) {
        // The byte is not used; the redraw takes ap.audioAp.eqType, and it runs even while the
        // screen is not in front.
        displayUtils.updateEqType(m_eq_status_logo, ap.audioAp.eqType);
    }

    @Override
    public void onBTDisconnectChange(byte b) {
        // Any disconnect report closes the screen while it is in front.
        if (m_bIsMyUI) {
            close_and_to_home();
        }
    }

    /**
     * The slide animation is set right after finish() so it applies to this exit.
     */
    public void close_and_to_home() {
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
    }

    @Override
    public void onBTStatusChange(int nBTStatus) {
        // Status 1 or 0 closes the screen while in front; other values are ignored.
        if (m_bIsMyUI) {
            if (nBTStatus == 1) {
                close_and_to_home();
            } else if (nBTStatus == 0) {
                close_and_to_home();
            }
        }
    }

    /**
     * Maps sub-mode numbers 0-4, 6 and 11 to settings activities, each started with request code
     * 18 and a slide animation; any other number, such as 5, 7-10 or the default 254, opens
     * nothing. Only mode 1 passes the extra parent.ui = 1.
     */
    public void switchSubView(int nSubMode) {
        Intent intent = new Intent();
        Log.e(TAG, "recv subview mod = " + nSubMode);
        if (nSubMode == 2) {
            intent.setClass(this, AudioSettingZoneBalanceActivity.class);
            startActivityForResult(intent, 18);
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
        } else if (nSubMode == 1) {
            intent.putExtra("parent.ui", 1);
            intent.setClass(this, AudioSettingFadBalActivity.class);
            startActivityForResult(intent, 18);
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
        } else if (nSubMode == 0) {
            intent.setClass(this, AudioSettingEqActivity.class);
            startActivityForResult(intent, 18);
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);// 设置跳转特效
        } else if (nSubMode == 3) {
            intent.setClass(this, AudioSettingTrebleBassActivity.class);
            startActivityForResult(intent, 18);
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
        } else if (nSubMode == 4) {
            intent.setClass(this, AudioSettingSubLoudActivity.class);
            startActivityForResult(intent, 18);
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
        } else if (nSubMode == 6) {
            intent.setClass(this, AudioSettingGainActivity.class);
            startActivityForResult(intent, 18);
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
        } else if (nSubMode == 11) {
            intent.setClass(this, AudioSettingTimeAlignmentActivity.class);
            startActivityForResult(intent, 18);
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
        }
    }

    @Override
    public void onOpenActyTaskChange(int nNewActy) {
        // Settings screens requested by the device open only while this screen is in front.
        if (m_bIsMyUI) {
            switchSubView(nNewActy);
        }
    }

    @Override
    public void onLoudChange(byte loud) {
        // Not gated by m_bIsMyUI, so the loud icon follows every report; only 1 shows it.
        m_nLoud = loud;
        if (m_nLoud == 1) {
            m_loud_logo.setVisibility(View.VISIBLE);
        } else {
            m_loud_logo.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onSwfChange(byte swf) {
        // Not gated either; any value of 1 or above shows the subwoofer icon.
        m_nSubwoofer = swf;
        if (m_nSubwoofer >= 1) {
            m_subwoofer_logo.setVisibility(View.VISIBLE);
        } else {
            m_subwoofer_logo.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onRadioAddressMsgChange(byte[] b) {
        // Shows the PS name only on bands 7-9 and clears it on other bands. The first byte is
        // dropped and the rest is decoded as ISO-8859-1, one character per byte, so a 9-byte
        // message gives 8 characters.
        if (!m_bIsMyUI) {
            return;
        }
        if (m_nNewBand < 7 || m_nNewBand > 9) {
            if (m_bPS_Display) {
                m_ps_address_txt.setText(NullChar);
            }
            return;
        }
        if (b != null && b.length > 0) {
            byte[] Tb = new byte[b.length - 1];
            System.arraycopy(b, 1, Tb, 0, Tb.length);
            String temp = new String(Tb, StandardCharsets.ISO_8859_1);
            if (m_bPS_Display) {
                m_ps_address_txt.setText(temp);
            }
        }
    }

    /**
     * Same decoding as onRadioAddressMsgChange, but it reads the saved record and is used after a
     * layout rebuild regardless of m_bIsMyUI; a missing record clears the name.
     */
    public void updateRadioAddressMsg() {
        if (m_nNewBand < 7 || m_nNewBand > 9) {
            if (m_bPS_Display) {
                if (m_ps_address_txt == null)
                    return;
                m_ps_address_txt.setText(NullChar);
            }
            return;
        }
        byte[] b = MyUtils.ReadByteArrayValue(context, AppGlobal.SAVE_PATH, "activity_radio.address.save.msg");
        if (b == null) {
            if (m_bPS_Display) {
                m_ps_address_txt.setText(NullChar);
            }
            return;
        }
        byte[] Tb = new byte[b.length - 1];
        System.arraycopy(b, 1, Tb, 0, Tb.length);
        // for address msg
        String temp = new String(Tb, StandardCharsets.ISO_8859_1);
        // A one-byte record decodes to an empty string and clears the name.
        if (temp.length() > 0) {
            if (m_bPS_Display) {
                m_ps_address_txt.setText(temp);
            }
        } else {
            if (m_bPS_Display) {
                m_ps_address_txt.setText(NullChar);
            }
        }
    }

    /**
     * Wires the volume overlay: the two outer layouts dismiss it on touch, and the inner one
     * swallows touches so taps on the panel do not fall through. The mute, plus and minus buttons
     * and the seek bar send volume commands. It ends by loading the saved mute and volume and
     * drawing them.
     */
    public void initVolumeLayout() {
        m_Layout1 = (LinearLayout) findViewById(R.id.volume_layout_1);
        m_Layout1.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    m_BluetoothManager.sendBeeVoice();
                    // Stops the idle poll before hiding, so a pending tick cannot make the overlay
                    // visible again.
                    m_VolumeHandler.removeMessages(SAMPLE_DATA_CHANGE_MSG);
                    m_volumeLayout.setVisibility(View.INVISIBLE);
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
                }
                return true;
            }
        });
        m_Layout3 = (LinearLayout) findViewById(R.id.volume_layout_3);
        m_Layout3.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Consumes every touch on the panel, so it neither dismisses the overlay nor
                // reaches the views beneath.
                return true;
            }
        });
        m_volTextView = (TextView) findViewById(R.id.vol_value);
        m_volMuteBtn = (ImageButton) findViewById(R.id.vol_mute_btn);
        m_volMuteBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    m_BluetoothManager.sendBeeVoice();
                    // While held, the idle poll keeps the overlay open.
                    m_bVolMuteBtnDown = true;
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    m_bVolMuteBtnDown = false;
                    // Sends the current mute flag as the second byte; the displayed mute state
                    // changes only when onMuteChange reports it.
                    byte[] b = new byte[]{6, (byte) (m_nMute & 0xff)};
                    if (m_BluetoothManager != null) {
                        m_BluetoothManager.write_with_crc(b);
                    }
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
                    // Press time, compared on release to tell a tap from a hold.
                    m_lAddBtnDownTime = System.currentTimeMillis();
                    m_bVolAddBtnDown = true;
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    m_bVolAddBtnDown = false;
                    // only a short press changes the volume
                    if ((System.currentTimeMillis() - m_lAddBtnDownTime) < 400) {
                        // Example: at volume 10, a press released within 400 ms gives 11, clamped
                        // at volMax, and sends it; a longer hold changes nothing.
                        m_nVolume++;
                        if (m_nVolume > ap.audioAp.volMax) {
                            m_nVolume = ap.audioAp.volMax;
                        }
                        updateVolumeBar(m_nVolume);
                    }
                    // Both values are saved on every release, tap or hold, and the poll restarts
                    // so the overlay stays three more idle seconds.
                    MyUtils.WriteValueToSaveFile(context, "mute.value", m_nMute);
                    MyUtils.WriteValueToSaveFile(context, "volume.value", m_nVolume);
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
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    m_bVolSubBtnDown = false;
                    // Same 400 ms tap rule as the plus button, clamped at 0 instead of volMax.
                    if ((System.currentTimeMillis() - m_lSubBtnDownTime) < 400) {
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
        m_volSeekBar = (SeekBar) findViewById(R.id.vol_seek_bar);
        // The seek bar range 0 to volMax matches the clamp used by the plus button.
        m_volSeekBar.setMax(ap.audioAp.volMax);
        Log.d(TAG, "" + ap.audioAp.volMax);
        m_volSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                m_bVolSeekBarTouch = false;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // While dragging, the idle poll keeps the overlay open.
                m_bVolSeekBarTouch = true;
                m_BluetoothManager.sendBeeVoice();
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Acts only while the user drags, so setProgress calls from code
                // (updateVolumeMute, onVolumeChange, updateVolumeBar) do not send commands back to
                // the device.
                if (m_bVolSeekBarTouch) {
                    m_nVolume = progress;
                    m_BluetoothManager.SendVibate();
                    byte[] b = new byte[]{7, (byte) (m_nVolume & 0xff)};
                    if (m_BluetoothManager != null) {
                        m_BluetoothManager.write_with_crc(b);
                    }
                    MyUtils.WriteValueToSaveFile(context, "volume.value", m_nVolume);
                    // updateVolumeMute sets the same progress again; an unchanged progress does
                    // not call this listener again.
                    updateVolumeMute();
                }
            }
        });
        // Load before drawing, because updateVolumeMute reads both fields.
        readVolumeMute();
        updateVolumeMute();
    }

    /**
     * Draws the current mute and volume without sending anything; while muted the number is blank.
     */
    public void updateVolumeMute() {
        m_volMuteBtn.setImageResource((m_nMute == 1) ? R.drawable.vol_mute_icon : R.drawable.vol_icon);
        m_volSeekBar.setProgress(m_nVolume);
        m_volBtn.setBackgroundResource((m_nMute == 1) ? R.drawable.vol_title_mute_icon : R.drawable.vol_title_icon);
        m_volTextView.setText((m_nMute == 1) ? "" : m_nVolume + "");
    }

    public void readVolumeMute() {
        m_nMute = MyUtils.ReadSaveValue(context, AppGlobal.SAVE_PATH, "mute.value", 0);
        m_nVolume = MyUtils.ReadSaveValue(context, AppGlobal.SAVE_PATH, "volume.value", 0);
    }

    /**
     * Sends {7, volume}, of which only the low 8 bits go out, then redraws the seek bar, icons and
     * number.
     */
    public void updateVolumeBar(int nVolume) {
        byte[] b = new byte[]{7, (byte) (nVolume & 0xff)};
        if (m_BluetoothManager != null) {
            m_BluetoothManager.write_with_crc(b);
        }
        m_volSeekBar.setProgress(nVolume);
        m_volMuteBtn.setImageResource((m_nMute == 1) ? R.drawable.vol_mute_icon : R.drawable.vol_icon);
        m_volBtn.setBackgroundResource((m_nMute == 1) ? R.drawable.vol_title_mute_icon : R.drawable.vol_title_icon);
        m_volTextView.setText((m_nMute == 1) ? "" : m_nVolume + "");
    }

    @Override
    public void onMuteChange(byte nMute) {
        // Stores the flag even in the background so the next redraw is right; views change only
        // while in front, and only 1 counts as muted.
        m_nMute = nMute & 0xff;
        if (m_bIsMyUI) {
            m_volMuteBtn.setImageResource((m_nMute == 1) ? R.drawable.vol_mute_icon : R.drawable.vol_icon);
            m_volBtn.setBackgroundResource((m_nMute == 1) ? R.drawable.vol_title_mute_icon : R.drawable.vol_title_icon);
            m_volTextView.setText((m_nMute == 1) ? "" : m_nVolume + "");
        }
    }

    @Override
    public void onVolumeChange(byte nVolume) {
        // Shows the overlay and restarts the one-second poll; m_nOldVolume still holds the earlier
        // tick's value, so a changed volume resets the idle count on the first tick.
        if (m_bIsMyUI) {
            openVolumeLayout();
            m_nVolume = nVolume & 0xff;
            m_volSeekBar.setProgress(m_nVolume);
            m_volTextView.setText((m_nMute == 1) ? "" : m_nVolume + "");
            m_VolumeHandler.removeMessages(SAMPLE_DATA_CHANGE_MSG);
            m_VolumeHandler.sendEmptyMessageDelayed(SAMPLE_DATA_CHANGE_MSG, 1000);
        }
    }

    /**
     * Only reveals the overlay; hiding is left to the idle poll and the outer-layout touches.
     */
    public void openVolumeLayout() {
        if (m_volumeLayout.getVisibility() == View.INVISIBLE) {
            m_volumeLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * On bands 7, 8 and 9, replaces each preset label with the station name saved for that band
     * and preset, keeping the yellow/white highlight. Other bands and missing records leave the
     * labels set by ChanUpDate. A record needs at least 3 bytes: its first two bytes are skipped
     * and the rest decoded as ISO-8859-1, so a 10-byte record gives an 8-character name.
     */
    public void updateRadioPS_Channel() {
        if (m_nNewBand == 7) {//FM-1
            // PS channel 1
            byte[] PS_MSG_text = MyUtils.ReadByteArrayValue(context, AppGlobal.SAVE_PATH, "activity_radio.fm1.ps.channel_1.msg");
            // The length check guarantees at least one character after two bytes are skipped.
            if (PS_MSG_text != null && PS_MSG_text.length >= 3) {
                byte[] Tb = new byte[PS_MSG_text.length - 1];
                System.arraycopy(PS_MSG_text, 1, Tb, 0, Tb.length);
                // Starts at Tb[1], which is byte 2 of the saved record.
                String temp = new String(Tb, 1, Tb.length - 1, StandardCharsets.ISO_8859_1);
                m_btn_radio_ch1.setText(temp);
                if (m_nNewStation_num == 1) {
                    m_btn_radio_ch1.setTextColor(0xffffff00);
                } else {
                    m_btn_radio_ch1.setTextColor(0xffffffff);
                }
            }
            // PS channel 2
            PS_MSG_text = MyUtils.ReadByteArrayValue(context, AppGlobal.SAVE_PATH, "activity_radio.fm1.ps.channel_2.msg");
            if (PS_MSG_text != null && PS_MSG_text.length >= 3) {
                byte[] Tb = new byte[PS_MSG_text.length - 1];
                System.arraycopy(PS_MSG_text, 1, Tb, 0, Tb.length);
                String temp = new String(Tb, 1, Tb.length - 1, StandardCharsets.ISO_8859_1);
                m_btn_radio_ch2.setText(temp);
                if (m_nNewStation_num == 2) {
                    m_btn_radio_ch2.setTextColor(0xffffff00);
                } else {
                    m_btn_radio_ch2.setTextColor(0xffffffff);
                }
            }
            // PS channel 3
            PS_MSG_text = MyUtils.ReadByteArrayValue(context, AppGlobal.SAVE_PATH, "activity_radio.fm1.ps.channel_3.msg");
            if (PS_MSG_text != null && PS_MSG_text.length >= 3) {
                byte[] Tb = new byte[PS_MSG_text.length - 1];
                System.arraycopy(PS_MSG_text, 1, Tb, 0, Tb.length);
                String temp = new String(Tb, 1, Tb.length - 1, StandardCharsets.ISO_8859_1);
                m_btn_radio_ch3.setText(temp);
                if (m_nNewStation_num == 3) {
                    m_btn_radio_ch3.setTextColor(0xffffff00);
                } else {
                    m_btn_radio_ch3.setTextColor(0xffffffff);
                }
                Log.e(TAG, "temp13 = " + temp);
            }
            // PS channel 4
            PS_MSG_text = MyUtils.ReadByteArrayValue(context, AppGlobal.SAVE_PATH, "activity_radio.fm1.ps.channel_4.msg");
            if (PS_MSG_text != null && PS_MSG_text.length >= 3) {
                byte[] Tb = new byte[PS_MSG_text.length - 1];
                System.arraycopy(PS_MSG_text, 1, Tb, 0, Tb.length);
                String temp = new String(Tb, 1, Tb.length - 1, StandardCharsets.ISO_8859_1);
                m_btn_radio_ch4.setText(temp);
                if (m_nNewStation_num == 4) {
                    m_btn_radio_ch4.setTextColor(0xffffff00);
                } else {
                    m_btn_radio_ch4.setTextColor(0xffffffff);
                }
            }
            // PS channel 5
            PS_MSG_text = MyUtils.ReadByteArrayValue(context, AppGlobal.SAVE_PATH, "activity_radio.fm1.ps.channel_5.msg");
            if (PS_MSG_text != null && PS_MSG_text.length >= 3) {
                byte[] Tb = new byte[PS_MSG_text.length - 1];
                System.arraycopy(PS_MSG_text, 1, Tb, 0, Tb.length);
                String temp = new String(Tb, 1, Tb.length - 1, StandardCharsets.ISO_8859_1);
                m_btn_radio_ch5.setText(temp);
                if (m_nNewStation_num == 5) {
                    m_btn_radio_ch5.setTextColor(0xffffff00);
                } else {
                    m_btn_radio_ch5.setTextColor(0xffffffff);
                }
                Log.e(TAG, "temp15 = " + temp);
            }
            // PS channel 6
            PS_MSG_text = MyUtils.ReadByteArrayValue(context, AppGlobal.SAVE_PATH, "activity_radio.fm1.ps.channel_6.msg");
            if (PS_MSG_text != null && PS_MSG_text.length >= 3) {
                byte[] Tb = new byte[PS_MSG_text.length - 1];
                System.arraycopy(PS_MSG_text, 1, Tb, 0, Tb.length);
                String temp = new String(Tb, 1, Tb.length - 1, StandardCharsets.ISO_8859_1);
                m_btn_radio_ch6.setText(temp);
                if (m_nNewStation_num == 6) {
                    m_btn_radio_ch6.setTextColor(0xffffff00);
                } else {
                    m_btn_radio_ch6.setTextColor(0xffffffff);
                }
                Log.e(TAG, "temp16 = " + temp);
            }
        } else if (m_nNewBand == 8) {//FM-2
            // PS channel 1
            byte[] PS_MSG_text = MyUtils.ReadByteArrayValue(context, AppGlobal.SAVE_PATH, "activity_radio.fm2.ps.channel_1.msg");
            // Same record layout and highlight rule as FM-1, read from the fm2 keys.
            if (PS_MSG_text != null && PS_MSG_text.length >= 3) {
                byte[] Tb = new byte[PS_MSG_text.length - 1];
                System.arraycopy(PS_MSG_text, 1, Tb, 0, Tb.length);
                String temp = new String(Tb, 1, Tb.length - 1, StandardCharsets.ISO_8859_1);
                m_btn_radio_ch1.setText(temp);
                if (m_nNewStation_num == 1) {
                    m_btn_radio_ch1.setTextColor(0xffffff00);
                } else {
                    m_btn_radio_ch1.setTextColor(0xffffffff);
                }
            }
            // PS channel 2
            PS_MSG_text = MyUtils.ReadByteArrayValue(context, AppGlobal.SAVE_PATH, "activity_radio.fm2.ps.channel_2.msg");
            if (PS_MSG_text != null && PS_MSG_text.length >= 3) {
                byte[] Tb = new byte[PS_MSG_text.length - 1];
                System.arraycopy(PS_MSG_text, 1, Tb, 0, Tb.length);
                String temp = new String(Tb, 1, Tb.length - 1, StandardCharsets.ISO_8859_1);
                m_btn_radio_ch2.setText(temp);
                if (m_nNewStation_num == 2) {
                    m_btn_radio_ch2.setTextColor(0xffffff00);
                } else {
                    m_btn_radio_ch2.setTextColor(0xffffffff);
                }
            }
            // PS channel 3
            PS_MSG_text = MyUtils.ReadByteArrayValue(context, AppGlobal.SAVE_PATH, "activity_radio.fm2.ps.channel_3.msg");
            if (PS_MSG_text != null && PS_MSG_text.length >= 3) {
                byte[] Tb = new byte[PS_MSG_text.length - 1];
                System.arraycopy(PS_MSG_text, 1, Tb, 0, Tb.length);
                String temp = new String(Tb, 1, Tb.length - 1, StandardCharsets.ISO_8859_1);
                m_btn_radio_ch3.setText(temp);
                if (m_nNewStation_num == 3) {
                    m_btn_radio_ch3.setTextColor(0xffffff00);
                } else {
                    m_btn_radio_ch3.setTextColor(0xffffffff);
                }
                Log.e(TAG, "temp23 = " + temp);
            }
            // PS channel 4
            PS_MSG_text = MyUtils.ReadByteArrayValue(context, AppGlobal.SAVE_PATH, "activity_radio.fm2.ps.channel_4.msg");
            if (PS_MSG_text != null && PS_MSG_text.length >= 3) {
                byte[] Tb = new byte[PS_MSG_text.length - 1];
                System.arraycopy(PS_MSG_text, 1, Tb, 0, Tb.length);
                String temp = new String(Tb, 1, Tb.length - 1, StandardCharsets.ISO_8859_1);
                m_btn_radio_ch4.setText(temp);
                if (m_nNewStation_num == 4) {
                    m_btn_radio_ch4.setTextColor(0xffffff00);
                } else {
                    m_btn_radio_ch4.setTextColor(0xffffffff);
                }
                Log.e(TAG, "temp24 = " + temp);
            }
            // PS channel 5
            PS_MSG_text = MyUtils.ReadByteArrayValue(context, AppGlobal.SAVE_PATH, "activity_radio.fm2.ps.channel_5.msg");
            if (PS_MSG_text != null && PS_MSG_text.length >= 3) {
                byte[] Tb = new byte[PS_MSG_text.length - 1];
                System.arraycopy(PS_MSG_text, 1, Tb, 0, Tb.length);
                String temp = new String(Tb, 1, Tb.length - 1, StandardCharsets.ISO_8859_1);
                m_btn_radio_ch5.setText(temp);
                if (m_nNewStation_num == 5) {
                    m_btn_radio_ch5.setTextColor(0xffffff00);
                } else {
                    m_btn_radio_ch5.setTextColor(0xffffffff);
                }
                Log.e(TAG, "temp25 = " + temp);
            }
            // PS channel 6
            PS_MSG_text = MyUtils.ReadByteArrayValue(context, AppGlobal.SAVE_PATH, "activity_radio.fm2.ps.channel_6.msg");
            if (PS_MSG_text != null && PS_MSG_text.length >= 3) {
                byte[] Tb = new byte[PS_MSG_text.length - 1];
                System.arraycopy(PS_MSG_text, 1, Tb, 0, Tb.length);
                String temp = new String(Tb, 1, Tb.length - 1, StandardCharsets.ISO_8859_1);
                m_btn_radio_ch6.setText(temp);
                if (m_nNewStation_num == 6) {
                    m_btn_radio_ch6.setTextColor(0xffffff00);
                } else {
                    m_btn_radio_ch6.setTextColor(0xffffffff);
                }
                Log.e(TAG, "temp26 = " + temp);
            }
        } else if (m_nNewBand == 9) {// FM-3
            // PS channel 1
            byte[] PS_MSG_text = MyUtils.ReadByteArrayValue(context, AppGlobal.SAVE_PATH, "activity_radio.fm3.ps.channel_1.msg");
            // Same record layout and highlight rule as FM-1, read from the fm3 keys.
            if (PS_MSG_text != null && PS_MSG_text.length >= 3) {
                byte[] Tb = new byte[PS_MSG_text.length - 1];
                System.arraycopy(PS_MSG_text, 1, Tb, 0, Tb.length);
                String temp = new String(Tb, 1, Tb.length - 1, StandardCharsets.ISO_8859_1);
                m_btn_radio_ch1.setText(temp);
                if (m_nNewStation_num == 1) {
                    m_btn_radio_ch1.setTextColor(0xffffff00);
                } else {
                    m_btn_radio_ch1.setTextColor(0xffffffff);
                }
                Log.e(TAG, "temp31 = " + temp);
            }
            // PS channel 2
            PS_MSG_text = MyUtils.ReadByteArrayValue(context, AppGlobal.SAVE_PATH, "activity_radio.fm3.ps.channel_2.msg");
            if (PS_MSG_text != null && PS_MSG_text.length >= 3) {
                byte[] Tb = new byte[PS_MSG_text.length - 1];
                System.arraycopy(PS_MSG_text, 1, Tb, 0, Tb.length);
                String temp = new String(Tb, 1, Tb.length - 1, StandardCharsets.ISO_8859_1);
                m_btn_radio_ch2.setText(temp);
                if (m_nNewStation_num == 2) {
                    m_btn_radio_ch2.setTextColor(0xffffff00);
                } else {
                    m_btn_radio_ch2.setTextColor(0xffffffff);
                }
                Log.e(TAG, "temp32 = " + temp);
            }
            // PS channel 3
            PS_MSG_text = MyUtils.ReadByteArrayValue(context, AppGlobal.SAVE_PATH, "activity_radio.fm3.ps.channel_3.msg");
            if (PS_MSG_text != null && PS_MSG_text.length >= 3) {
                byte[] Tb = new byte[PS_MSG_text.length - 1];
                System.arraycopy(PS_MSG_text, 1, Tb, 0, Tb.length);
                String temp = new String(Tb, 1, Tb.length - 1, StandardCharsets.ISO_8859_1);
                m_btn_radio_ch3.setText(temp);
                if (m_nNewStation_num == 3) {
                    m_btn_radio_ch3.setTextColor(0xffffff00);
                } else {
                    m_btn_radio_ch3.setTextColor(0xffffffff);
                }
                Log.e(TAG, "temp33 = " + temp);
            }
            // PS channel 4
            PS_MSG_text = MyUtils.ReadByteArrayValue(context, AppGlobal.SAVE_PATH, "activity_radio.fm3.ps.channel_4.msg");
            if (PS_MSG_text != null && PS_MSG_text.length >= 3) {
                byte[] Tb = new byte[PS_MSG_text.length - 1];
                System.arraycopy(PS_MSG_text, 1, Tb, 0, Tb.length);
                String temp = new String(Tb, 1, Tb.length - 1, StandardCharsets.ISO_8859_1);
                m_btn_radio_ch4.setText(temp);
                if (m_nNewStation_num == 4) {
                    m_btn_radio_ch4.setTextColor(0xffffff00);
                } else {
                    m_btn_radio_ch4.setTextColor(0xffffffff);
                }
                Log.e(TAG, "temp34 = " + temp);
            }
            // PS channel 5
            PS_MSG_text = MyUtils.ReadByteArrayValue(context, AppGlobal.SAVE_PATH, "activity_radio.fm3.ps.channel_5.msg");
            if (PS_MSG_text != null && PS_MSG_text.length >= 3) {
                byte[] Tb = new byte[PS_MSG_text.length - 1];
                System.arraycopy(PS_MSG_text, 1, Tb, 0, Tb.length);
                String temp = new String(Tb, 1, Tb.length - 1, StandardCharsets.ISO_8859_1);
                m_btn_radio_ch5.setText(temp);
                if (m_nNewStation_num == 5) {
                    m_btn_radio_ch5.setTextColor(0xffffff00);
                } else {
                    m_btn_radio_ch5.setTextColor(0xffffffff);
                }
                Log.e(TAG, "temp35 = " + temp);
            }
            // PS channel 6
            PS_MSG_text = MyUtils.ReadByteArrayValue(context, AppGlobal.SAVE_PATH, "activity_radio.fm3.ps.channel_6.msg");
            if (PS_MSG_text != null && PS_MSG_text.length >= 3) {
                byte[] Tb = new byte[PS_MSG_text.length - 1];
                System.arraycopy(PS_MSG_text, 1, Tb, 0, Tb.length);
                String temp = new String(Tb, 1, Tb.length - 1, StandardCharsets.ISO_8859_1);
                m_btn_radio_ch6.setText(temp);
                if (m_nNewStation_num == 6) {
                    m_btn_radio_ch6.setTextColor(0xffffff00);
                } else {
                    m_btn_radio_ch6.setTextColor(0xffffffff);
                }
                Log.e(TAG, "temp36 = " + temp);
            }
        }
    }

    /**
     * Drops the first byte and shows the rest as ISO-8859-1, then calls init() on the marquee
     * view; a null or empty array leaves the current text.
     */
    public void updateRadioText(byte[] data) {
        if (data != null && data.length > 0) {
            m_radio_msg_txtview.setText(new String(data, 1, data.length - 1, StandardCharsets.ISO_8859_1));
            m_radio_msg_txtview.init();
        }
    }

    @Override
    public void onRadioTextMsgChange(byte[] text_msg) {
        // Radio text arriving while the screen is not in front is ignored.
        if (!m_bIsMyUI) {
            return;
        }
        updateRadioText(text_msg);
    }

    @Override
    public void onRadioPS_ChannelChange(byte[] ch_msg) {
        if (!m_bIsMyUI) {
            return;
        }
        // The bytes are not used; the labels are redrawn from the saved records for the current
        // band.
        updateRadioPS_Channel();
    }

    @Override
    public void onRandomChange(byte value) {
        if (!m_bIsMyUI) {
            return;
        }
        // Stored and drawn only while in front.
        m_nRandomValue = value;
        updateRandomStatus();
    }

    @Override
    public void onRepeatChange(byte value) {
        if (!m_bIsMyUI) {
            return;
        }
        // Repeat updates are dropped while random is set, so the random image on m_int_logo is not
        // replaced.
        if (m_nRandomValue == 0) {
            m_nRepeatValue = value;
            updateRepeatStatus();
        }
    }

    /**
     * Maps repeat values 0-4 to images on the shared m_int_logo; other values leave it unchanged,
     * and nothing is drawn while random is on.
     */
    public void updateRepeatStatus() {
        if (m_nRandomValue == 0) {
            if (m_nRepeatValue == 0) {
                m_int_logo.setVisibility(View.VISIBLE);
                m_int_logo.setImageResource(R.drawable.function_null);
            } else if (m_nRepeatValue == 1) {
                m_int_logo.setVisibility(View.VISIBLE);
                m_int_logo.setImageResource(R.drawable._repeat_one);
            } else if (m_nRepeatValue == 2) {
                m_int_logo.setVisibility(View.VISIBLE);
                m_int_logo.setImageResource(R.drawable._repeat_title);
            } else if (m_nRepeatValue == 3) {
                m_int_logo.setVisibility(View.VISIBLE);
                m_int_logo.setImageResource(R.drawable._repeat_folder);
            } else if (m_nRepeatValue == 4) {
                m_int_logo.setVisibility(View.VISIBLE);
                m_int_logo.setImageResource(R.drawable._repeat_all);
            }
        }
    }

    /**
     * Draws only when random is 1; a random value of 0 changes nothing here, and the image stays
     * until another update draws m_int_logo.
     */
    public void updateRandomStatus() {
        if (m_nRandomValue == 1) {
            m_int_logo.setVisibility(View.VISIBLE);
            m_int_logo.setImageResource(R.drawable._random);
        }
    }
}
