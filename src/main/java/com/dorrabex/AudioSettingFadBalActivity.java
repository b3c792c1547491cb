/*
 * Runs a fader and balance screen where two seek bars and a draggable ball edit the same pair of
 * values. The three controls are kept in step, and each change is saved to the app's save file and
 * sent over the Bluetooth link as a two-byte frame. Values are held as signed offsets from the
 * centre, while the bars and the ball work in 0..2×range, so the code adds or subtracts
 * m_nFadBal_Range whenever a value passes between them. BluetoothManager callbacks, registered in
 * onStart, push device-side changes to fader/balance, range, volume, mute and crossover type back
 * into the views. Other callbacks close this screen or open a sibling setting or source activity,
 * but only while m_bIsMyUI says the screen is in the foreground. A slide-in menu lists the other
 * settings enabled in the save file, and a pop-up volume panel hides itself after about three idle
 * seconds through a self-rescheduling Handler message.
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
 * One instance serves as all of these listeners: onStart registers it with BluetoothManager,
 * initActivity registers it with the ball view and both fader/balance seek bars, and the volume
 * bar gets its own anonymous listener instead.
 */
public class AudioSettingFadBalActivity extends Activity implements BluetoothManager.OnBTDisconnectListener, BluetoothManager.OnBTStatusChangeListener, BluetoothManager.OnFadBalChangeListener,
        BluetoothManager.OnSubViewChangeListener, BluetoothManager.OnSunplusDataChangeListener, BluetoothManager.OnVolumeChangeListener, BluetoothManager.OnMuteChangeListener, BluetoothManager.OnXoverTypeListener, BluetoothManager.OnFadBalRangeListener,
        FlipBallView.OnFlipBall_FadValueChangeListener, SeekBar.OnSeekBarChangeListener, BluetoothManager.OnOpenActyTaskChangeListener{
    private final static String TAG = "";
    private Context context;
    private Ap ap;
    private ImageButton m_exitBtn;

    /**
     * These are static, so the last fader and balance outlive this instance and are shared with
     * any other instance in the same process. readFadBalValue overwrites them from the save file
     * each time initActivity runs.
     */
    private static int m_nFader;
    private static int m_nBalance;
    /**
     * These hold the values last sent to the device. onProgressChanged sends only when the new
     * value differs from them. The -1 start means the first drag sends unless it lands exactly on
     * -1.
     */
    private static int m_nOldFader = -1;
    private static int m_nOldBalance = -1;
    /**
     * Set to true in onResume and false in onPause and onStop. The navigation, volume and mute
     * callbacks check it, so a screen that is not in the foreground ignores those events.
     */
    private boolean m_bIsMyUI = false;
    private BluetoothManager m_BluetoothManager = null;

    private TextView m_FadBal_Max_TextView;
    private TextView m_FadBal_Min_TextView;
    private FlipBallView m_FlipBallView;

    /**
     * Half the span of each fader/balance bar; the bar max is twice this. For example, a range of
     * 10 gives progress 0..20 for values -10..+10, with progress 10 meaning 0.
     */
    private int m_nFadBal_Range = 0;
    private Button m_DriverBtn;
    private Button m_AdjunctBtn;
    private Button m_AllBtn;
    private Button m_BackseatLBtn;
    private Button m_BackseatRBtn;

    /**
     * This flag and the other press flags below are read by the SAMPLE_DATA_CHANGE_MSG tick. While
     * any of them is set, the idle count stays at zero, so the volume panel does not hide under a
     * finger.
     */
    private boolean m_bVolSeekBarTouch = false;
    /**
     * Press timestamps: the add and sub buttons compare the release time against these to tell a
     * short press from a hold.
     */
    private long m_lAddBtnDownTime = 0;
    private boolean m_bVolAddBtnDown = false;
    private long m_lSubBtnDownTime = 0;
    private boolean m_bVolSubBtnDown = false;
    private boolean m_bVolMuteBtnDown = false;
    private int m_nOldMute = 0;
    /**
     * The volume seen on the previous tick. The tick compares it with m_nVolume to decide whether
     * the user is still adjusting.
     */
    private int m_nOldVolume = 0;
    private int m_nMute = 0;
    private int m_nVolume = 0;
    /**
     * Counts consecutive idle one-second ticks; the panel hides once this reaches 3.
     */
    private int m_nCount = 0;
    private final int SEND_VOLUME_MSG = 1;
    private final int SAMPLE_DATA_CHANGE_MSG = 2;

    /**
     * Created on the thread that builds the activity, so its messages run there and may touch the
     * views directly. SEND_VOLUME_MSG carries a volume in arg1 and goes through updateVolumeBar,
     * which both sends and redraws.
     */
    private Handler m_VolumeHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SEND_VOLUME_MSG:
                    int volume = msg.arg1;
                    updateVolumeBar(volume);
                    break;
                case SAMPLE_DATA_CHANGE_MSG:
                    // Idle detection. Any volume change since the last tick, or any held control,
                    // zeroes the count; otherwise the count grows by one. For example, with the
                    // volume steady at 12 and nothing pressed, ticks give counts 1, 2 and 3, and
                    // the panel hides on the third.
                    if(m_nVolume!=m_nOldVolume)
                        m_nCount = 0;
                    else
                        {
                            if(m_bVolSeekBarTouch||m_bVolAddBtnDown||m_bVolSubBtnDown||m_bVolMuteBtnDown)
                                m_nCount = 0;
                            else
                                m_nCount++;
                        }

                    // Records this tick's volume, so the next tick only sees a change that
                    // happened during the coming second.
                    m_nOldVolume = m_nVolume;

                    // hide the volume layout after three idle seconds
                    if(m_nCount<3)
                        {
                            // Keeps the panel shown and re-posts the tick, so it repeats once a
                            // second until the count reaches 3.
                            m_volumeLayout.setVisibility(View.VISIBLE);
                            sendEmptyMessageDelayed(SAMPLE_DATA_CHANGE_MSG,1000);
                        }
                    else
                        {
                            // Drops any queued tick before hiding, so no stray tick reopens the
                            // panel. The count stays at 3 until a volume change resets it.
                            removeMessages(SAMPLE_DATA_CHANGE_MSG);
                            m_volumeLayout.setVisibility(View.INVISIBLE);
                        }
                    
                    break;
            }
        }
    };

    private SeekBar m_volSeekBar;
    private ImageButton m_volBtn;
    private ImageButton m_volMuteBtn;
    private ImageButton m_volAddBtn;
    private ImageButton m_volSubBtn;
    private TextView m_volTextView;
    private LinearLayout m_Layout1;
    private LinearLayout m_Layout2;
    private LinearLayout m_Layout3;
    private LinearLayout m_volumeLayout;

    private TextView m_Balance_TextView;
    private TextView m_Fader_TextView;
    private SeekBar m_FaderSeekBar;
    private SeekBar m_BalanceSeekBar;

    RotateAnimation m_animation;
    TranslateAnimation m_translateAnimation_IN;
    TranslateAnimation m_translateAnimation_OUT;
    private LinearLayout m_audio_menu_layout;
    private ImageButton m_min_menuBtn;
    private ImageButton m_max_menuBtn;

    private ImageButton m_eq_Btn;
    private ImageButton m_sub_loud_Btn;
    private ImageButton m_fad_bal_Btn;
    private ImageButton m_gainBtn;
    /**
     * Free menu slots still to be assigned. prepareData fills this list with the slot buttons of
     * the chosen layout, and addAudioSettingButton takes slots from the front, one per enabled
     * setting.
     */
    private ArrayList<ImageButton> availableSettingBtn = new ArrayList<ImageButton>();

    private ImageButton audioSettingBtn1;
    private ImageButton audioSettingBtn2;
    private ImageButton audioSettingBtn3;
    private ImageButton audioSettingBtn4;
    private ImageButton audioSettingBtn5;
    private ImageButton audioSettingBtn6;

    /**
     * finish() only marks the activity to close and does not return from onCreate. initActivity
     * therefore still builds the layout even when Bluetooth is absent or switched off.
     */
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        context = this;
        ap = (Ap)getApplicationContext();
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
            this.finish();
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

        // ReadSaveValue defaults to -1 here, and masking with 0xFF keeps only the low byte, so a
        // missing key becomes 0xFF and cannot match. The value 0xA0 is written by switchMode's
        // case 0/0xA0, and finding it here closes this screen straight away.
        int m_nStartup_main = ByteUtils.byteToUInt((byte) ((MyUtils.ReadSaveValue(context, AppGlobal.SAVE_PATH, "current.main.view.id", -1) & 0xFF)));
        if(m_nStartup_main == 0xA0)
            finish();
        
        // Any stored sub view other than 0x01 goes to switchSubView. That method either finishes
        // this screen and opens the matching setting activity, or, for 0xFE, simply finishes; ids
        // with no case there leave the screen as it is.
        int m_nStartup_sub = ByteUtils.byteToUInt((byte) ((MyUtils.ReadSaveValue(context, AppGlobal.SAVE_PATH, "current.sub.view.id", -1) & 0xFF)));
        if (m_nStartup_sub != 0x01)
            switchSubView(m_nStartup_sub);
        

        // Listeners are set again on each start, so callbacks reach this instance after it comes
        // back to the front. If getInstance returns null, nothing is registered.
        m_BluetoothManager = BluetoothManager.getInstance();
        if (m_BluetoothManager != null) {
            m_BluetoothManager.setonSunplusDataChangeListener(this);
            m_BluetoothManager.setonBTDisconnectStatusChangeListener(this);
            m_BluetoothManager.setonBTStatusChangeListener(this);
            m_BluetoothManager.setonOpenActyTaskListener(this);
            m_BluetoothManager.setonSubViewChangeListener(this);
            m_BluetoothManager.setonVolumeListener(this);
            m_BluetoothManager.setonMuteListener(this);
            m_BluetoothManager.setOnXoverTypeChangeListener(this);
            m_BluetoothManager.setonFadBalRangeChangeListener(this);
            m_BluetoothManager.setonFadBalChangeListener(this);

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
     * Builds the whole screen and wires all of its listeners. onConfigurationChanged calls it
     * again, so it reloads fader, balance, range, volume and mute from the save file each time
     * instead of keeping the old view state.
     */
    public void initActivity() {
        setContentView(R.layout.audio_setting_fad_bal);
        context = this;
        // Fader and balance are loaded before any view is created, because the seek bars and the
        // ball further down are positioned from them.
        readFadBalValue();

        m_exitBtn = (ImageButton) findViewById(R.id.setting_quit_btn);

        // On release, sends 0x03 0x5B and records 0xFE as the sub view id, the same steps the back
        // key takes, but it does not call finish itself. Returning false keeps the button's own
        // press handling, which keeps the later release event arriving at this listener.
        m_exitBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    m_BluetoothManager.sendBeeVoice();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    byte[] bytes = new byte[]{(byte) 0x03, (byte) 0x5B};
                    m_BluetoothManager.write_with_crc(bytes);
                    MyUtils.WriteValueToSaveFile(context, "current.sub.view.id", 0xFE);
                }
                return false;
            }
        });

        m_animation=ScreenUtils.getRotateAnimation();

        m_translateAnimation_IN = ScreenUtils.getTranslateAnimation_R2L();
        // The slide-in hides the expand button as it starts. The slide-out listener below shows it
        // again, so the menu and the button are not shown together.
        m_translateAnimation_IN.setAnimationListener(new TranslateAnimation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
                m_max_menuBtn.setVisibility(View.INVISIBLE);
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
            }
        });

        m_translateAnimation_OUT = ScreenUtils.getTranslateAnimation_L2R();
        m_translateAnimation_OUT.setAnimationListener(new TranslateAnimation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
                m_max_menuBtn.setVisibility(View.VISIBLE);
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {

            }
        });

        m_audio_menu_layout = (LinearLayout) findViewById(R.id.audio_menu_layout);
        // The stored setup type decides how many slots the menu layout offers (see prepareData).
        // The menu is built now but stays hidden until m_max_menuBtn opens it.
        int m_nMenuType = MyUtils.ReadSaveValue(context, AppGlobal.SAVE_PATH, "audio.setup.type", 0);
        prepareData(m_nMenuType);
        m_audio_menu_layout.setVisibility(View.INVISIBLE);

        // Claiming ACTION_DOWN gives the menu the whole gesture, so taps on its empty area do not
        // reach the controls beneath it.
        m_audio_menu_layout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_DOWN)
                {
                    return true;
                }

                return false;
            }
        });

        m_max_menuBtn = (ImageButton) findViewById(R.id.menu_max_btn);
        m_max_menuBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_DOWN)
                {
                    m_BluetoothManager.sendBeeVoice();
                }else if(event.getAction() == MotionEvent.ACTION_UP)
                {
                    // The menu is made visible before the slide-in starts; otherwise the animation
                    // would run on a hidden view.
                    m_audio_menu_layout.setVisibility(View.VISIBLE);
                    m_audio_menu_layout.startAnimation(m_translateAnimation_IN);
                }
                return false;
            }
        });

        m_volumeLayout = (LinearLayout)findViewById(R.id.volume_layout_parent);
        m_volumeLayout.setVisibility(View.INVISIBLE);

        m_volBtn = (ImageButton)findViewById(R.id.vol_btn);
        // The saved mute state picks the title icon now, before initVolumeLayout reads volume and
        // mute again and redraws all the volume views.
        int mute = MyUtils.ReadSaveValue(context, AppGlobal.SAVE_PATH, "mute.value", 0);
        m_nMute = mute;
        if(mute == 0x01)
            m_volBtn.setBackgroundResource(R.drawable.vol_title_mute_icon);
        else
            m_volBtn.setBackgroundResource(R.drawable.vol_title_icon);



        m_volBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_DOWN)
                {
                    m_BluetoothManager.sendBeeVoice();
                }else if(event.getAction() == MotionEvent.ACTION_UP)
                {
                    // Opening the panel sets m_nOldVolume to 0xFF, so the first tick sees a change
                    // and zeroes the idle count (unless the volume itself is 0xFF). The pending
                    // tick is removed before a new one is queued, so only one chain of ticks runs.
                    openVolumeLayout();
                    m_nOldVolume = 0xFF;
                    m_VolumeHandler.removeMessages(SAMPLE_DATA_CHANGE_MSG);
                    m_VolumeHandler.sendEmptyMessageDelayed(SAMPLE_DATA_CHANGE_MSG,1000);
                }
                return false;
            }
        });

        initVolumeLayout();

        // Each of the five seat buttons beeps on press and, on release, passes the array literal
        // shown to write_with_crc. setFadBalEnable greys out and disables all five when the
        // crossover type is 1.
        m_DriverBtn = (Button) findViewById(R.id.driver_btn);
        m_DriverBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    m_BluetoothManager.sendBeeVoice();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    m_BluetoothManager.write_with_crc(new byte[]{});
                }
                return false;
            }
        });

        m_AdjunctBtn = (Button) findViewById(R.id.adjunct_btn);
        m_AdjunctBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    m_BluetoothManager.sendBeeVoice();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    m_BluetoothManager.write_with_crc(new byte[]{});
                }
                return false;
            }
        });

        m_AllBtn = (Button) findViewById(R.id.all_btn);
        m_AllBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    m_BluetoothManager.sendBeeVoice();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    m_BluetoothManager.write_with_crc(new byte[]{});
                }
                return false;
            }
        });

        m_BackseatLBtn = (Button) findViewById(R.id.backseatl_btn);
        m_BackseatLBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    m_BluetoothManager.sendBeeVoice();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    m_BluetoothManager.write_with_crc(new byte[]{});
                }
                return false;
            }
        });

        m_BackseatRBtn = (Button) findViewById(R.id.backseatr_btn);
        m_BackseatRBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    m_BluetoothManager.sendBeeVoice();

                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    m_BluetoothManager.write_with_crc(new byte[]{});
                }
                return false;
            }
        });

        m_FadBal_Min_TextView = (TextView) findViewById(R.id.fadbal_min_txtview);
        m_FadBal_Max_TextView = (TextView) findViewById(R.id.fadbal_max_txtview);
        // The min and max labels show the saved range as "-n" and "+n"; the same value sets the
        // bar maxima below.
        m_nFadBal_Range = MyUtils.ReadSaveValue(context, AppGlobal.SAVE_PATH, "fad.bal.range", 0);
        updateFadBalRange(m_nFadBal_Range);


        m_Balance_TextView = (TextView) findViewById(R.id.balance_value);
        m_Fader_TextView = (TextView) findViewById(R.id.fader_value);

        m_FaderSeekBar = (SeekBar) findViewById(R.id.fader_seek_bar);
        m_BalanceSeekBar = (SeekBar) findViewById(R.id.balance_seek_bar);

        // Each bar runs 0..2×range with its centre as zero. For example, range 10 and fader -3
        // give max 20 and progress 7.
        m_FaderSeekBar.setMax(m_nFadBal_Range * 2);
        m_FaderSeekBar.setProgress(m_nFader + m_nFadBal_Range);

        m_BalanceSeekBar.setMax(m_nFadBal_Range * 2);
        m_BalanceSeekBar.setProgress(m_nBalance + m_nFadBal_Range);

        updateFaderSeekBarText();
        updateBalanceSeekBarText();

        // The listeners are attached after the initial setProgress calls. Loading the saved
        // position therefore triggers no vibration, no save and no frame.
        m_FaderSeekBar.setOnSeekBarChangeListener(this);
        m_BalanceSeekBar.setOnSeekBarChangeListener(this);

        m_FlipBallView = (FlipBallView) findViewById(R.id.move_ball_view);
        m_FlipBallView.setonFlipBall_BalFadListener(this);
        // The ball gets the range and the offset positions, so it starts at the same spot as the
        // bars.
        m_nFadBal_Range = MyUtils.ReadSaveValue(context, AppGlobal.SAVE_PATH, "fad.bal.range", 0);
        m_FlipBallView.setRange(m_nFadBal_Range);
        m_FlipBallView.setFadBalChange(m_nFader + m_nFadBal_Range, m_nBalance + m_nFadBal_Range);

        // Applies the current crossover type, which can leave the fader bar and the seat buttons
        // disabled from the start.
        setFadBalEnable();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        // Runs for user drags and also for setProgress calls made elsewhere in this class. In both
        // cases the value is shown and saved, but only a drag sends a frame. For example, with
        // range 10, progress 13 gives fader 3, shown as "+3".
        if (seekBar.getId() == R.id.fader_seek_bar) {
            // The vibration request goes out on every progress change, including ones caused by
            // the ball, the device or a range change.
            m_BluetoothManager.SendVibate();
            m_nFader = progress - m_nFadBal_Range;
            String ProgressStr;
            if (m_nFader > 0)
                ProgressStr = "+" + Integer.toString(m_nFader);
            else
                ProgressStr = Integer.toString(m_nFader);

            m_Fader_TextView.setText(ProgressStr);

            MyUtils.WriteValueToSaveFile(context, "fader.value", m_nFader);

            // Programmatic changes come either from the device or from paths that send through
            // sendFadBalToMcu themselves, so only a drag sends here.
            if (fromUser) {
                if (m_nFader != m_nOldFader) {
                    // Moves the ball to match the bar, passing both values in offset form.
                    m_FlipBallView.setFadBalChange(m_nFader + m_nFadBal_Range, m_nBalance + m_nFadBal_Range);
                    byte data[] = new byte[2];
                    data[0] = 0x0C;
                    // Masking keeps the low byte of the signed value, so -3 goes out as 0xFD and
                    // +3 as 0x03.
                    data[1] = (byte) (m_nFader & 0xFF);
                    m_BluetoothManager.write_with_crc(data);
                    m_nOldFader = m_nFader;
                }
            }

        } else if (seekBar.getId() == R.id.balance_seek_bar) {
            m_BluetoothManager.SendVibate();
            // Balance follows the same steps as fader, using frame lead byte 0x0D and its own key
            // in the save file.
            m_nBalance = progress - m_nFadBal_Range;
            String ProgressStr;
            if (m_nBalance > 0)
                ProgressStr = "+" + Integer.toString(m_nBalance);
            else
                ProgressStr = Integer.toString(m_nBalance);

            m_Balance_TextView.setText(ProgressStr);

            MyUtils.WriteValueToSaveFile(context, "balance.value", m_nBalance);

            if (fromUser) {
                if (m_nBalance != m_nOldBalance) {
                    m_FlipBallView.setFadBalChange(m_nFader + m_nFadBal_Range, m_nBalance + m_nFadBal_Range);
                    byte data[] = new byte[2];
                    data[0] = 0x0D;
                    data[1] = (byte) (m_nBalance & 0xFF);
                    m_BluetoothManager.write_with_crc(data);
                    m_nOldBalance = m_nBalance;
                }
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        if (seekBar.getId() == R.id.fader_seek_bar) {
            m_BluetoothManager.sendBeeVoice();
        } else if (seekBar.getId() == R.id.balance_seek_bar) {
            m_BluetoothManager.sendBeeVoice();
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

        if (seekBar.getId() == R.id.fader_seek_bar) {

        } else if (seekBar.getId() == R.id.balance_seek_bar) {

        }
    }

    public void saveFadBalValue() {
        MyUtils.WriteValueToSaveFile(context, "fader.value", m_nFader);
        MyUtils.WriteValueToSaveFile(context, "balance.value", m_nBalance);
    }

    public void readFadBalValue() {
        // A missing key reads as 0, the centre of both bars.
        m_nFader = MyUtils.ReadSaveValue(context, AppGlobal.SAVE_PATH, "fader.value", 0);
        m_nBalance = MyUtils.ReadSaveValue(context, AppGlobal.SAVE_PATH, "balance.value", 0);
    }

    /**
     * Positive values get a "+" prefix; zero shows "0" and negatives already carry "-". For
     * example, 3 shows as "+3" and -3 as "-3".
     */
    public void updateFaderSeekBarText() {
        String ValueStr;
        if (m_nFader > 0)
            ValueStr = "+" + Integer.toString(m_nFader);
        else
            ValueStr = Integer.toString(m_nFader);

        m_Fader_TextView.setText(ValueStr);
    }

    public void updateBalanceSeekBarText() {
        String ValueStr;
        if (m_nBalance > 0)
            ValueStr = "+" + Integer.toString(m_nBalance);
        else
            ValueStr = Integer.toString(m_nBalance);

        m_Balance_TextView.setText(ValueStr);
    }

    /**
     * The ball reports offset positions in 0..2×range. With range 10, a ball at balance 13 and
     * fade 7 gives balance +3 and fader -3. The setProgress calls below run onProgressChanged with
     * fromUser false, so the frames go out once, through sendFadBalToMcu.
     */
    @Override
    public void onFlipBall_BalFadValueChange(int nbalance, int nFade) {
        m_nBalance = nbalance - m_nFadBal_Range;
        m_nFader = nFade - m_nFadBal_Range;
        updateFaderSeekBarText();
        m_FaderSeekBar.setProgress(m_nFader + m_nFadBal_Range);
        updateBalanceSeekBarText();
        m_BalanceSeekBar.setProgress(m_nBalance + m_nFadBal_Range);

        sendFadBalToMcu();
        MyUtils.WriteValueToSaveFile(context, "fader.value", m_nFader);
        MyUtils.WriteValueToSaveFile(context, "balance.value", m_nBalance);
    }

    /**
     * Saves fader and balance on each stop. If the screen is off, the activity also finishes, so a
     * stop caused by the screen turning off ends this screen.
     */
    @Override
    public void onStop() {
        saveFadBalValue();
        m_bIsMyUI = false;
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        boolean isScreenOn = pm.isScreenOn();
        if (!isScreenOn) {
            this.finish();
        }
        super.onStop();
    }

    /**
     * Back takes the same steps as the exit button, then finishes with a slide transition. The
     * idle tick is cancelled first so it cannot reach the panel after the activity ends. Other
     * keys go straight to the default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            m_VolumeHandler.removeMessages(SAMPLE_DATA_CHANGE_MSG);
            m_BluetoothManager.sendBeeVoice();
            byte[] sendBuf = new byte[2];
            sendBuf[0] = (byte) 0x03;
            sendBuf[1] = (byte) 0x5B;
            m_BluetoothManager.write_with_crc(sendBuf);
            MyUtils.WriteValueToSaveFile(context, "current.sub.view.id", 0xFE);
            finish();
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);

        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Sends both values unconditionally, fader first, and records them as last sent, so the next
     * drag to the same value is not resent. The (byte) cast keeps the same low byte as the & 0xFF
     * masking used elsewhere.
     */
    public void sendFadBalToMcu() {
        m_BluetoothManager.write_with_crc(new byte[]{0x0C, (byte) m_nFader});
        m_BluetoothManager.write_with_crc(new byte[]{0x0D, (byte) m_nBalance});
        m_nOldFader = m_nFader;
        m_nOldBalance = m_nBalance;
    }

    /**
     * Cases 1 to 8 share one pattern: send 0x05 0xFE, record 0xFE as the sub view id, return
     * RESULT_OK, finish, then start the source activity as a new task with a slide. Cases 2, 3 and
     * 4 all open UsbPlayActivity. Ids without a case are ignored.
     */
    public void switchMode(int id) {
        switch (id) {

            case 1:
                m_BluetoothManager.write_with_crc(new byte[] {(byte)0x05, (byte)0xFE});
                MyUtils.WriteValueToSaveFile(context, "current.sub.view.id", 0xFE);
                setResult(Activity.RESULT_OK, new Intent());
                finish();
                Intent intent1 = new Intent();
                intent1.setClass(context, RadioActivity.class);
                intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent1);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                break;

            case 2:
            case 3:
            case 4:
                m_BluetoothManager.write_with_crc(new byte[] {(byte)0x05, (byte)0xFE});
                MyUtils.WriteValueToSaveFile(context, "current.sub.view.id", 0xFE);
                setResult(Activity.RESULT_OK, new Intent());
                finish();
                Intent intent2 = new Intent();
                intent2.setClass(context, UsbPlayActivity.class);
                intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent2);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                break;

            case 5:
                m_BluetoothManager.write_with_crc(new byte[] {(byte)0x05, (byte)0xFE});
                MyUtils.WriteValueToSaveFile(context, "current.sub.view.id", 0xFE);
                setResult(Activity.RESULT_OK, new Intent());
                finish();
                Intent intent3 = new Intent();
                intent3.setClass(context, StreamPlayActivity.class);
                intent3.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent3);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                break;

            case 6:
                m_BluetoothManager.write_with_crc(new byte[] {(byte)0x05, (byte)0xFE});
                MyUtils.WriteValueToSaveFile(context, "current.sub.view.id", 0xFE);
                setResult(Activity.RESULT_OK, new Intent());
                finish();
                Intent intent4 = new Intent();
                intent4.setClass(context, AuxInActivity.class);
                intent4.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent4);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                break;

            case 7:
                m_BluetoothManager.write_with_crc(new byte[] {(byte)0x05, (byte)0xFE});
                MyUtils.WriteValueToSaveFile(context, "current.sub.view.id", 0xFE);
                setResult(Activity.RESULT_OK, new Intent());
                finish();
                Intent intent5 = new Intent();
                intent5.setClass(context, AvInActivity.class);
                intent5.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent5);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                break;

            case 8:
                m_BluetoothManager.write_with_crc(new byte[] {(byte)0x05, (byte)0xFE});
                MyUtils.WriteValueToSaveFile(context, "current.sub.view.id", 0xFE);
                setResult(Activity.RESULT_OK, new Intent());
                finish();
                Intent intent6 = new Intent();
                intent6.setClass(context, SxmActivity.class);
                intent6.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent6);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                break;
            // Cases 0 and 0xA0 open no activity. They also record 0xA0 as the main view id, which
            // onStart checks to close any later start of this screen.
            case 0:
            case 0xA0:
                m_BluetoothManager.write_with_crc(new byte[] {(byte)0x05, (byte)0xFE});
                MyUtils.WriteValueToSaveFile(context, "current.sub.view.id", 0xFE);
                MyUtils.WriteValueToSaveFile(context, "current.main.view.id", 0xA0);
                finish();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                break;
        }
    }

    /**
     * Acts only while this screen is in the foreground; otherwise the id is logged and dropped.
     */
    public void onSwitchModeChange(int id) {
        Log.d(TAG, "recv mode = " + id + "" + m_bIsMyUI);
        if (m_bIsMyUI)
            switchMode(id);
    }

    /**
     * Maps a sub view id to a setting activity: 0 EQ, 2 zone balance, 3 treble/bass, 4 sub/loud, 6
     * gain, 11 time alignment, and 12 to 14 speaker. Each case finishes this screen first and
     * starts its target with request code 18. 0xFE only finishes; other ids, 1 included, do
     * nothing.
     */
    public void switchSubView(int id) {
        switch (id) {

            case 0:
                finish();
                startActivityForResult(new Intent(context, AudioSettingEqActivity.class), 18);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                break;

            case 3:
                finish();
                startActivityForResult(new Intent(context, AudioSettingTrebleBassActivity.class), 18);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                break;

            case 2:
                finish();
                startActivityForResult(new Intent(context, AudioSettingZoneBalanceActivity.class), 18);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                break;

            case 11:
                finish();
                startActivityForResult(new Intent(context, AudioSettingTimeAlignmentActivity.class), 18);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                break;

            case 4:
                finish();
                startActivityForResult(new Intent(context, AudioSettingSubLoudActivity.class), 18);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                break;

            case 6:
                finish();
                startActivityForResult(new Intent(context, AudioSettingGainActivity.class), 18);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                break;

            case 12:
            case 13:
            case 14:
                finish();
                startActivityForResult(new Intent(context, AudioSettingSpeakerActivity.class), 18);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                break;

            case 0xFE:
                this.finish();
                break;
        }
    }

    public void onOpenActyTaskChange(int id) {
        if (m_bIsMyUI)
            switchSubView(id);
    }

    /**
     * Takes the fader from byte 1 and the balance from byte 2 of the device frame; byte 0 is not
     * read here. The bar updates run onProgressChanged with fromUser false, which saves any
     * changed value without echoing it back. Storing the values as last sent keeps the next
     * identical drag from resending.
     */
    @Override
    public void onFadBalChange(byte[] bytes) {
        m_nFader = ByteUtils.byteToInt(bytes[1]);
        m_nBalance = ByteUtils.byteToInt(bytes[2]);
        updateFaderSeekBarText();
        m_FaderSeekBar.setProgress(m_nFader + m_nFadBal_Range);
        updateBalanceSeekBarText();
        m_BalanceSeekBar.setProgress(m_nBalance + m_nFadBal_Range);

        m_FlipBallView.setFadBalChange(m_nFader + m_nFadBal_Range, m_nBalance + m_nFadBal_Range);
        m_nOldFader = m_nFader;
        m_nOldBalance = m_nBalance;
    }

    /**
     * Saves first, because initActivity reloads fader and balance from the file while it rebuilds
     * every view for the new configuration.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        saveFadBalValue();
        initActivity();
        m_nFadBal_Range = MyUtils.ReadSaveValue(context, AppGlobal.SAVE_PATH, "fad.bal.range", 0);
        // Passes the range to the rebuilt ball again, after initActivity has already set it once.
        m_FlipBallView.setRange(m_nFadBal_Range);
    }

    @Override
    public void onBTDisconnectChange(byte flag) {
        // A disconnect only closes the screen while it is in the foreground.
        if (m_bIsMyUI)
            close_and_to_home();
            
    }

    /**
     * Records 0xFE as the sub view id, returns RESULT_OK and finishes with the slide used by the
     * other exits.
     */
    public void close_and_to_home() {
        MyUtils.WriteValueToSaveFile(context, "current.sub.view.id", 0xFE);
        setResult(Activity.RESULT_OK, new Intent());
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left); 
    }

    @Override
    public void onBTStatusChange(int status) {
        if (m_bIsMyUI) {
            // Status values 0 and 1 close the screen the same way close_and_to_home does; any
            // other status is ignored.
            if (status == 1 || status == 0) {
                MyUtils.WriteValueToSaveFile(context, "current.sub.view.id", 0xFE);
                setResult(Activity.RESULT_OK, new Intent());
                finish();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
            }
        }
    }

    @Override
    public void onSubViewChange(int id) {
        if (m_bIsMyUI) {
            // Unlike the other exits, this one writes nothing to the save file and sets no result;
            // it just finishes.
            if (id == 0xFE) {
                finish();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
            }
        }
    }

    public void initVolumeLayout() {

        m_volTextView = (TextView) findViewById(R.id.vol_value);

        m_Layout1 = (LinearLayout) findViewById(R.id.volume_layout_1);
        // Touching this area closes the volume panel on press and cancels the idle tick. Returning
        // true consumes the whole gesture.
        m_Layout1.setOnTouchListener(new View.OnTouchListener() {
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

        m_Layout2 = (LinearLayout) findViewById(R.id.volume_layout_2);

        m_Layout2.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    m_BluetoothManager.sendBeeVoice();
                    m_volumeLayout.setVisibility(View.INVISIBLE);
                     m_VolumeHandler.removeMessages(SAMPLE_DATA_CHANGE_MSG);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {

                }
                return true;
            }
        });

        m_Layout3 = (LinearLayout) findViewById(R.id.volume_layout_3);

        // Consumes every event without acting on it, so touches here go no further.
        m_Layout3.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                } else if (event.getAction() == MotionEvent.ACTION_UP) {

                }
                return true;
            }
        });

        m_volMuteBtn = (ImageButton) findViewById(R.id.vol_mute_btn);
        // Holding the mute button keeps the panel open through m_bVolMuteBtnDown. On release it
        // sends 0x06 with the current m_nMute unchanged; the shown mute state changes only when
        // onMuteChange reports.
        m_volMuteBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    m_BluetoothManager.sendBeeVoice();
                    m_bVolMuteBtnDown = true;
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    m_bVolMuteBtnDown = false;
                    byte data[] = new byte[2];
                    data[0] = 0x06;
                    data[1] = (byte) (m_nMute & 0xFF);
                    if (m_BluetoothManager != null) {
                        m_BluetoothManager.write_with_crc(data);
                    }
                    m_VolumeHandler.removeMessages(SAMPLE_DATA_CHANGE_MSG);
                    m_VolumeHandler.sendEmptyMessageDelayed(SAMPLE_DATA_CHANGE_MSG,1000);
                }

                return true;
            }
        });

        m_volAddBtn = (ImageButton) findViewById(R.id.vol_add_btn);
        // A release within 400 ms of the press raises the volume by one, clamped to
        // ap.audioAp.volMax; a longer hold changes nothing here. Mute and volume are saved on
        // every release, and the idle tick restarts.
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
                    if ((System.currentTimeMillis() - m_lAddBtnDownTime) < 400) { // 短按
                        m_nVolume++;
                        if (m_nVolume > ap.audioAp.volMax)
                            m_nVolume = ap.audioAp.volMax;

                        updateVolumeBar(m_nVolume); // 发送数据
                    }
                    MyUtils.WriteValueToSaveFile(context, "mute.value", m_nMute);
                    MyUtils.WriteValueToSaveFile(context, "volume.value", m_nVolume);
                    m_VolumeHandler.removeMessages(SAMPLE_DATA_CHANGE_MSG);
                    m_VolumeHandler.sendEmptyMessageDelayed(SAMPLE_DATA_CHANGE_MSG,1000);

                }

                return true;
            }
        });

        m_volSubBtn = (ImageButton) findViewById(R.id.vol_sub_btn);
        // Mirrors the add button, but steps down and clamps at 0. For example, volume 0 pressed
        // briefly stays 0 and still sends 0.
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
                    if ((System.currentTimeMillis() - m_lSubBtnDownTime) < 400) { // 短按
                        m_nVolume--;
                        if (m_nVolume < 0)
                            m_nVolume = 0;
                        updateVolumeBar(m_nVolume); // 发送数据
                    }
                    MyUtils.WriteValueToSaveFile(context, "mute.value", m_nMute);
                    MyUtils.WriteValueToSaveFile(context, "volume.value", m_nVolume);
                    m_VolumeHandler.removeMessages(SAMPLE_DATA_CHANGE_MSG);
                    m_VolumeHandler.sendEmptyMessageDelayed(SAMPLE_DATA_CHANGE_MSG,1000);
                }

                return true;
            }
        });

        m_volSeekBar = (SeekBar) findViewById(R.id.vol_seek_bar);
        // The bar range comes from the shared ap.audioAp.volMax, the same limit the add button
        // clamps to.
        m_volSeekBar.setMax(ap.audioAp.volMax);

        m_volSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Acts only while a finger is on the bar. The setProgress calls made by
                // updateVolumeMute, updateVolumeBar and onVolumeChange therefore neither send nor
                // save.
                if (m_bVolSeekBarTouch) {
                    m_nVolume = progress;
                    m_BluetoothManager.SendVibate();
                    byte data[] = new byte[2];
                    data[0] = 0x07;
                    data[1] = (byte) (m_nVolume & 0xFF);
                    if (m_BluetoothManager != null) {
                        m_BluetoothManager.write_with_crc(data);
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

        // The saved mute and volume are read first, so the redraw shows them.
        readVolumeMute();
        updateVolumeMute();
    }

    /**
     * Redraws all volume views from m_nMute and m_nVolume without sending anything. A mute value
     * of 0x01 swaps both icons and blanks the number.
     */
    public void updateVolumeMute() {
        m_volMuteBtn.setImageResource(m_nMute == 0x01 ? R.drawable.vol_mute_icon : R.drawable.vol_icon);
        m_volSeekBar.setProgress(m_nVolume);

        m_volBtn.setBackgroundResource(m_nMute == 0x01 ? R.drawable.vol_title_mute_icon : R.drawable.vol_title_icon);
        m_volTextView.setText((m_nMute == 0x01 ? "" : "" + m_nVolume));
    }

    public void readVolumeMute() {
        m_nMute = MyUtils.ReadSaveValue(context, AppGlobal.SAVE_PATH, "mute.value", 0);
        m_nVolume = MyUtils.ReadSaveValue(context, AppGlobal.SAVE_PATH, "volume.value", 0);
    }

    /**
     * Sends 0x07 with the low byte of the volume, then redraws the bar, both icons and the number.
     * Unlike updateVolumeMute, it takes the volume as a parameter for the bar.
     */
    public void updateVolumeBar(int nVolume) {
        byte data[] = new byte[2];
        data[0] = 0x07;
        data[1] = (byte) (nVolume & 0xFF);
        if (m_BluetoothManager != null) {
            m_BluetoothManager.write_with_crc(data);
        }
        m_volSeekBar.setProgress(nVolume);

        m_volMuteBtn.setImageResource(m_nMute == 0x01 ? R.drawable.vol_mute_icon : R.drawable.vol_icon);

        m_volBtn.setBackgroundResource(m_nMute == 0x01 ? R.drawable.vol_title_mute_icon : R.drawable.vol_title_icon);

        m_volTextView.setText((m_nMute == 0x01 ? "" : "" + m_nVolume));
    }

    @Override
    public void onMuteChange(byte state) {
        // The reported state is stored even in the background, so the next redraw uses it; the
        // views are updated only while this screen is in the foreground.
        int mute = (state & 0xFF);
        m_nMute = mute;
        if (m_bIsMyUI) {

            m_volMuteBtn.setImageResource(mute == 0x01 ? R.drawable.vol_mute_icon : R.drawable.vol_icon);

            m_volBtn.setBackgroundResource(m_nMute == 0x01 ? R.drawable.vol_title_mute_icon : R.drawable.vol_title_icon);

            m_volTextView.setText((m_nMute == 0x01 ? "" : "" + m_nVolume));

        }
    }

    @Override
    public void onVolumeChange(byte value) {
        // Ignored entirely when not in the foreground, and m_nVolume is not updated either.
        // Otherwise the panel opens, the value is shown, and the idle countdown restarts.
        if (m_bIsMyUI) {
            openVolumeLayout();
            int volume = (value & 0xFF);
            m_nVolume = volume;
            m_volSeekBar.setProgress(volume);
            m_volTextView.setText((m_nMute == 0x01 ? "" : "" + m_nVolume));
            m_VolumeHandler.removeMessages(SAMPLE_DATA_CHANGE_MSG);
            m_VolumeHandler.sendEmptyMessageDelayed(SAMPLE_DATA_CHANGE_MSG,1000);
            

        }
    }

    @Override
    public void onXoverTypeChange(byte[] data) {
        // The crossover frame's content is not read; setFadBalEnable re-reads ap.audioAp.xoverType
        // instead.
        setFadBalEnable();
    }

    public void openVolumeLayout()
    {
        // INVISIBLE is the only hidden state this class gives the panel, and it is the one checked
        // here.
        if(m_volumeLayout.getVisibility() == View.INVISIBLE)
            m_volumeLayout.setVisibility(View.VISIBLE);
    }

    public void updateFadBalRange(int nRange) {
        m_FadBal_Min_TextView.setText("-" + nRange);
        m_FadBal_Max_TextView.setText("+" + nRange);
    }

    /**
     * Fader and balance are copied before setMax. Lowering a max can clamp the progress and fire
     * onProgressChanged, which would rewrite them using the new range. For example, going from
     * range 10 to 5 with fader 8: setProgress(13) clamps to 10, so the fader ends at +5.
     */
    @Override
    public void onFad_Bal_RangeChange(int nRange) {
        int fader = m_nFader, balance = m_nBalance;
        m_nFadBal_Range = nRange;
        updateFadBalRange(nRange);
        m_FaderSeekBar.setMax(nRange * 2);
        m_BalanceSeekBar.setMax(nRange * 2);
        m_FaderSeekBar.setProgress(fader + nRange);
        m_BalanceSeekBar.setProgress(balance + nRange);
        m_FlipBallView.setRange(nRange);
        m_FlipBallView.setFadBalChange(m_nFader + nRange, m_nBalance + nRange);
    }

    /**
     * Setup types 3 to 6 build a menu with that many slots; 0, 1, 2 and any other value build the
     * two-slot menu. Each branch then fills its slots and wires the collapse button.
     */
    public void prepareData(int nSetupType)
    {
         // Clearing both the views and the slot list first keeps findViewById below from finding
         // buttons left over from an earlier menu.
         m_audio_menu_layout.removeAllViews();
         availableSettingBtn.clear();
         LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
         m_audio_menu_layout.setGravity(Gravity.CENTER_VERTICAL);
         switch(nSetupType)
            {
             
               case 0:
               case 1:
               case 2:
               default:
               {
                 LinearLayout settingLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.audio_setting_select_2, null);
                 m_audio_menu_layout.addView(settingLayout);

                 audioSettingBtn1 = (ImageButton) findViewById(R.id.audio_setting_btn_1);
                 availableSettingBtn.add(audioSettingBtn1);
                 audioSettingBtn2 = (ImageButton) findViewById(R.id.audio_setting_btn_2);
                 availableSettingBtn.add(audioSettingBtn2);

                 addAudioSettingButton();
                 m_min_menuBtn = (ImageButton) settingLayout.findViewById(R.id.menu_min_btn);
                 m_min_menuBtn.setOnClickListener(m_OnClickListener);
                 
               }
               break;
             
               case 3:
               {
                 LinearLayout settingLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.audio_setting_select_3, null);
                 m_audio_menu_layout.addView(settingLayout);

                 audioSettingBtn1 = (ImageButton) findViewById(R.id.audio_setting_btn_1);
                 availableSettingBtn.add(audioSettingBtn1);
                 audioSettingBtn2 = (ImageButton) findViewById(R.id.audio_setting_btn_2);
                 availableSettingBtn.add(audioSettingBtn2);
                 audioSettingBtn3 = (ImageButton) findViewById(R.id.audio_setting_btn_3);
                 availableSettingBtn.add(audioSettingBtn3);

                 addAudioSettingButton();

                 m_min_menuBtn = (ImageButton) settingLayout.findViewById(R.id.menu_min_btn);
                 m_min_menuBtn.setOnClickListener(m_OnClickListener);
               }
               break;

               case 4:
               {
                 LinearLayout settingLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.audio_setting_select_4, null);
                 m_audio_menu_layout.addView(settingLayout);

                 audioSettingBtn1 = (ImageButton) findViewById(R.id.audio_setting_btn_1);
                 availableSettingBtn.add(audioSettingBtn1);
                 audioSettingBtn2 = (ImageButton) findViewById(R.id.audio_setting_btn_2);
                 availableSettingBtn.add(audioSettingBtn2);
                 audioSettingBtn3 = (ImageButton) findViewById(R.id.audio_setting_btn_3);
                 availableSettingBtn.add(audioSettingBtn3);
                 audioSettingBtn4 = (ImageButton) findViewById(R.id.audio_setting_btn_4);
                 availableSettingBtn.add(audioSettingBtn4);

                 addAudioSettingButton();

                 m_min_menuBtn = (ImageButton) settingLayout.findViewById(R.id.menu_min_btn);
                 m_min_menuBtn.setOnClickListener(m_OnClickListener);

               }
               break;

               case 5:
               {
                 LinearLayout settingLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.audio_setting_select_5, null);
                 m_audio_menu_layout.addView(settingLayout);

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

                 m_min_menuBtn = (ImageButton) settingLayout.findViewById(R.id.menu_min_btn);
                 m_min_menuBtn.setOnClickListener(m_OnClickListener);

               }
               break;
               
               case 6:
               {
                 LinearLayout settingLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.audio_setting_select_6, null);
                 m_audio_menu_layout.addView(settingLayout);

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

                 m_min_menuBtn = (ImageButton) settingLayout.findViewById(R.id.menu_min_btn);
                 m_min_menuBtn.setOnClickListener(m_OnClickListener);

               }
               break;
            }
    }

    /**
     * Shared by the collapse button and every assigned menu slot. Each branch beeps and hides the
     * menu. The fader/balance entry only collapses, because that screen is already open.
     */
    public View.OnClickListener m_OnClickListener = new View.OnClickListener()
    {  
       @Override
       public void onClick(View v) {
           switch (v.getId())
           {
              case R.id.menu_min_btn:
              case R.id.audio_fad_bal_setting_btn:
              {
                 m_BluetoothManager.sendBeeVoice();
                 m_audio_menu_layout.startAnimation(m_translateAnimation_OUT);
                 m_audio_menu_layout.setVisibility(View.GONE);
              }
              break;

              // Id 11 matches switchSubView's case for the time alignment activity.
              case R.id.audio_alignment_setting_btn:
              {
                 m_BluetoothManager.sendBeeVoice();
                 m_audio_menu_layout.startAnimation(m_translateAnimation_OUT);
                 m_audio_menu_layout.setVisibility(View.INVISIBLE);
                 m_BluetoothManager.gotoSubViewActivity(11);
              }
              break;

              case R.id.audio_sub_loud_setting_btn:
              case R.id.setting_gain_btn:
              case R.id.audio_cross_setting_btn:
              case R.id.audio_eq_setting_btn:
              {
                 m_BluetoothManager.sendBeeVoice();
                 m_audio_menu_layout.setVisibility(View.INVISIBLE);
                 // Maps button ids to sub view ids: EQ gives 0, sub/loud 4, gain 6, and anything
                 // else 12. The crossover button therefore asks for 12, the first of
                 // switchSubView's speaker cases.
                 m_BluetoothManager.gotoSubViewActivity(v.getId() == R.id.audio_eq_setting_btn ? 0 : v.getId() == R.id.audio_sub_loud_setting_btn ? 4 : v.getId() == R.id.setting_gain_btn ? 6 : 12);
              }
              break;
           }
       }
     };
       
    /**
     * A crossover type of 1 disables the fader bar and the five seat buttons and shows them in
     * grey. Any other type re-enables them in white. The balance bar stays enabled in both cases.
     */
    private void setFadBalEnable(){
        Log.d(TAG,"setFadBalEnable");
        if(ap.audioAp.xoverType==1){

            Drawable thumb= context.getDrawable(R.drawable.thumb_disable);
            m_FaderSeekBar.setThumb(thumb);
            m_FaderSeekBar.setEnabled(false);
            m_FaderSeekBar.setThumbOffset(0);
            // The progress is set again after the thumb is swapped, so the new thumb is drawn at
            // the current fader position.
            m_FaderSeekBar.setProgress(m_nFader+m_nFadBal_Range);

            m_DriverBtn.setTextColor(Color.GRAY);
            m_DriverBtn.setEnabled(false);
            m_AdjunctBtn.setTextColor(Color.GRAY);
            m_AdjunctBtn.setEnabled(false);
            m_AllBtn.setTextColor(Color.GRAY);
            m_AllBtn.setEnabled(false);
            m_BackseatLBtn.setTextColor(Color.GRAY);
            m_BackseatLBtn.setEnabled(false);
            m_BackseatRBtn.setTextColor(Color.GRAY);
            m_BackseatRBtn.setEnabled(false);

        }else{
            Drawable thumb= context.getDrawable(R.drawable.thumb_normal);
            m_FaderSeekBar.setThumb(thumb);
            m_FaderSeekBar.setEnabled(true);
            m_FaderSeekBar.setThumbOffset(0);
            m_FaderSeekBar.setProgress(m_nFader+m_nFadBal_Range);

            m_DriverBtn.setTextColor(Color.WHITE);
            m_DriverBtn.setEnabled(true);
            m_AdjunctBtn.setTextColor(Color.WHITE);
            m_AdjunctBtn.setEnabled(true);
            m_AllBtn.setTextColor(Color.WHITE);
            m_AllBtn.setEnabled(true);
            m_BackseatLBtn.setTextColor(Color.WHITE);
            m_BackseatLBtn.setEnabled(true);
            m_BackseatRBtn.setTextColor(Color.WHITE);
            m_BackseatRBtn.setEnabled(true);
        }

        // The ball view is told to re-check its own enabled state too.
        m_FlipBallView.setFadBalEnable();
            
    }

    /**
     * Each setting flagged 0x01 takes the next free slot from the front of availableSettingBtn, in
     * this order: EQ, treble/bass, fader/balance, zone, alignment, crossover, loud, gain. If more
     * flags are set than the layout has slots, get(0) on the empty list throws
     * IndexOutOfBoundsException. Slots left over keep their layout id and get no listener here.
     */
    private void addAudioSettingButton()
    {
      if(MyUtils.ReadSaveValue(context, AppGlobal.SAVE_PATH, "audio.setup.eq", 0) == 0x01)
      {
          ImageButton btn = availableSettingBtn.get(0);
          btn.setImageResource(R.drawable.audio_eq_setting);
          btn.setId(R.id.audio_eq_setting_btn);
          btn.setOnClickListener(m_OnClickListener);
          availableSettingBtn.remove(0);
      }

      // The treble/bass flag takes the EQ image and id, so a click on it goes through the EQ
      // branch of m_OnClickListener.
      if(MyUtils.ReadSaveValue(context, AppGlobal.SAVE_PATH, "audio.setup.treblebass", 0) == 0x01)
      {
          ImageButton btn = availableSettingBtn.get(0);
          btn.setImageResource(R.drawable.audio_eq_setting);
          btn.setId(R.id.audio_eq_setting_btn);
          btn.setOnClickListener(m_OnClickListener);
          availableSettingBtn.remove(0);
      }

      if(MyUtils.ReadSaveValue(context, AppGlobal.SAVE_PATH, "audio.setup.faba", 0) == 0x01)
      {
          ImageButton btn = availableSettingBtn.get(0);
          btn.setImageResource(R.drawable.audio_fad_bal_setting);
          btn.setId(R.id.audio_fad_bal_setting_btn);
          btn.setOnClickListener(m_OnClickListener);
          availableSettingBtn.remove(0);
      }

      // The zone flag takes the fader/balance image and id, so a click on it only collapses the
      // menu.
      if(MyUtils.ReadSaveValue(context, AppGlobal.SAVE_PATH, "audio.setup.zone", 0) == 0x01)
      {
          ImageButton btn = availableSettingBtn.get(0);
          btn.setImageResource(R.drawable.audio_fad_bal_setting);
          btn.setId(R.id.audio_fad_bal_setting_btn);
          btn.setOnClickListener(m_OnClickListener);
          availableSettingBtn.remove(0);
      }

      if(MyUtils.ReadSaveValue(context, AppGlobal.SAVE_PATH, "audio.setup.alignment", 0) == 0x01)
      {
          ImageButton btn = availableSettingBtn.get(0);
          btn.setImageResource(R.drawable.audio_time_alignment_setting);
          btn.setId(R.id.audio_alignment_setting_btn);
          btn.setOnClickListener(m_OnClickListener);
          availableSettingBtn.remove(0);
      }

      if(MyUtils.ReadSaveValue(context, AppGlobal.SAVE_PATH, "audio.setup.cross", 0) == 0x01)
      {
          ImageButton btn = availableSettingBtn.get(0);
          btn.setImageResource(R.drawable.audio_cross_over_setting);
          btn.setId(R.id.audio_cross_setting_btn);
          btn.setOnClickListener(m_OnClickListener);
          availableSettingBtn.remove(0);
      }

      if(MyUtils.ReadSaveValue(context, AppGlobal.SAVE_PATH, "audio.setup.loud", 0) == 0x01)
      {
          ImageButton btn = availableSettingBtn.get(0);
          btn.setImageResource(R.drawable.audio_sub_loud_setting);
          btn.setId(R.id.audio_sub_loud_setting_btn);
          btn.setOnClickListener(m_OnClickListener);
          availableSettingBtn.remove(0);
      }

      if(MyUtils.ReadSaveValue(context, AppGlobal.SAVE_PATH, "audio.setup.gain", 0) == 0x01)
      {
          ImageButton btn = availableSettingBtn.get(0);
          btn.setImageResource(R.drawable.gain_setting);
          btn.setId(R.id.setting_gain_btn);
          btn.setOnClickListener(m_OnClickListener);
          availableSettingBtn.remove(0);
      }
            
    }
}
