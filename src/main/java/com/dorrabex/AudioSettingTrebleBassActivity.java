/*
 * Runs a car-audio treble and bass screen. Two circular seek bars each set a value from -7 to +7,
 * send it to the head unit through the BluetoothManager singleton and store it in the save file.
 * The screen also holds a slide-in menu of other audio setting pages, built from saved feature
 * flags, and a pop-up volume panel that a one-second Handler tick hides once it has been idle for
 * a few seconds. In onStart the saved keys "current.sub.view.id" and "current.main.view.id" decide
 * whether the screen stays open, and every way of closing it writes 254 (home) back to the sub
 * view key. Device callbacks registered in onStart redraw the controls or close the screen and
 * switch to another one; most of them act only between onResume and onPause, while m_bIsMyUI is
 * true.
 */
package com.dorrabex;

import android.app.Activity;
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
import com.dorrabex.utils.DisplayUtils;
import com.dorrabex.utils.MyUtils;
import com.dorrabex.utils.ScreenUtils;
import com.dorrabex.views.CircleSeekBar;

import java.util.ArrayList;

/**
 * The activity registers itself for all of these callbacks in onStart, and no lifecycle method
 * here unregisters them, so the m_bIsMyUI flag is what stops most callbacks from acting while the
 * screen is not in front.
 */
public class AudioSettingTrebleBassActivity extends Activity implements BluetoothManager.OnEQChangeListener, BluetoothManager.OnVolumeChangeListener, BluetoothManager.OnMuteChangeListener, BluetoothManager.OnTrebleBassListener, BluetoothManager.OnBTStatusChangeListener, BluetoothManager.OnBTDisconnectListener, BluetoothManager.OnSunplusDataChangeListener, BluetoothManager.OnSubViewChangeListener, BluetoothManager.OnOpenActyTaskChangeListener {
    private static final String TAG = "TrebleBassActivity";
    /**
     * True only between onResume and onPause; onStop also clears it. onSwitchModeChange,
     * onSubViewChange, onOpenActyTaskChange, onBTStatusChange and onVolumeChange check it before
     * doing anything, and onMuteChange checks it before redrawing.
     */
    private boolean m_bIsMyUI=false;
    private LinearLayout m_audio_menu_layout;
    private ImageButton audioSettingBtn1;
    private ImageButton audioSettingBtn2;
    private ImageButton audioSettingBtn3;
    private ImageButton audioSettingBtn4;
    private ImageButton audioSettingBtn5;
    private ImageButton audioSettingBtn6;
    private ImageButton m_min_menuBtn;
    private ImageButton m_max_menuBtn;
    private BluetoothManager m_BluetoothManager = null;
    private ImageButton m_exitBtn;
    private Context context;
    private int m_nSupport_CD=0;
    private DisplayUtils displayUtils;
    private Button eqTypeBtn;
    private Ap ap;

    private ImageButton m_eq_Btn;
    private ImageButton m_sub_loud_Btn;
    private ImageButton m_fad_bal_Btn;
    private ImageButton m_gainBtn;

    private TextView m_eq_title;

    private TextView m_treble_value, m_treble_name,m_treble_min_name,m_treble_max_name;
    private TextView m_bass_value,m_bass_name,m_bass_min_name,m_bass_max_name;
    private CircleSeekBar m_treble_seekbar,m_bass_seekbar;

    // Sliding menu animations
    RotateAnimation m_animation;
    TranslateAnimation m_translateAnimation_IN;
    TranslateAnimation m_translateAnimation_OUT;

    // Volume control
    private ImageButton m_volBtn;
    private SeekBar m_volSeekBar;
    private LinearLayout m_volumeLayout;

    private TextView m_volTextView;

    private ImageButton m_volMuteBtn;
    private ImageButton m_volAddBtn;
    private ImageButton m_volSubBtn;

    private LinearLayout m_Layout1;
    private LinearLayout m_Layout2;
    private LinearLayout m_Layout3;

    /**
     * Set only while the user drags the volume seek bar. onProgressChanged sends a volume only
     * when it is true, so setProgress calls made by device callbacks or updateVolumeBar do not
     * echo a value back, and the idle tick treats a drag as activity.
     */
    private boolean m_bVolSeekBarTouch = false;
    /**
     * Times of ACTION_DOWN on the add and sub buttons. On ACTION_UP they separate a short press
     * (under 400 ms) from a long hold.
     */
    private long m_lAddBtnDownTime = 0;
    /**
     * These down flags mark a held add, sub or mute button; while any of them is set, the idle
     * tick keeps clearing m_nCount, so the panel stays open.
     */
    private boolean m_bVolAddBtnDown = false;
    private long m_lSubBtnDownTime = 0;
    private boolean m_bVolSubBtnDown = false;
    private boolean m_bVolMuteBtnDown = false;

    /**
     * Volume seen at the previous idle tick. The title button sets it to 255 when it opens the
     * panel, so the first tick normally sees a change.
     */
    private int m_nOldVolume = 0;
    /**
     * Mute state, where 1 means muted. It is written by onMuteChange and readVolumeMute; elsewhere
     * it only picks icons, blanks the number text, and is the byte the mute button sends.
     */
    private int m_nMute = 0;
    /**
     * Current volume. The add and sub buttons keep it within 0..ap.audioAp.volMax, and the seek
     * bar's max is also volMax.
     */
    private int m_nVolume = 0;
    /**
     * Count of consecutive idle ticks; the panel is hidden when it reaches 3.
     */
    private int m_nCount = 0;
    /**
     * Message codes for m_VolumeHandler. SEND_VOLUME_MSG carries a volume in arg1, and
     * SAMPLE_DATA_CHANGE_MSG is the one-second idle tick.
     */
    private final int SEND_VOLUME_MSG = 1;
    private final int SAMPLE_DATA_CHANGE_MSG = 2;

    /**
     * displayTrebleBass must run after initActivity because it writes to the text views and seek
     * bars that initActivity binds. The EQ type button is then drawn from the shared
     * ap.audioAp.eqType.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;
        ap = (Ap) this.getApplicationContext();
        displayUtils = new DisplayUtils(TAG);

        m_nSupport_CD= MyUtils.ReadSaveValue(context, AppGlobal.SAVE_PATH, "support.cd",0);

        initActivity();
        displayTrebleBass();

        displayUtils.updateEqType(eqTypeBtn, ap.audioAp.eqType);

    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    /**
     * The saved view ids decide whether this screen stays before any listener is registered. A
     * main view id of 160 finishes it, and any sub view id other than 3 goes to switchSubView,
     * which finishes this screen and may open another page. Both ids are masked to their low byte
     * before the comparison. Because registration happens here, callbacks are re-attached each
     * time the screen comes back from the background.
     */
    @Override
    public void onStart() {
        super.onStart();

        int main_view_id=MyUtils.ReadSaveValue(context, AppGlobal.SAVE_PATH, "current.main.view.id",-1);

        int mainViewId = ByteUtils.byteToUInt((byte)( main_view_id & 0xFF));
        // finish() only marks the activity for closing and does not return, so the sub view check
        // and the listener registration below still run.
        if(mainViewId==160){
            finish();
        }

        int sub_view_id =MyUtils.ReadSaveValue(context, AppGlobal.SAVE_PATH, "current.sub.view.id",-1);

        int subViewId = ByteUtils.byteToUInt((byte)( sub_view_id & 0xFF));
        // 3 is this treble/bass sub view
        if ((subViewId) != 3) {

            Log.e(TAG, "onStart subViewId = " + subViewId);
            switchSubView(subViewId);
        }

        // If getInstance returns null, no callbacks are registered and the screen receives no
        // device updates.
        m_BluetoothManager = BluetoothManager.getInstance();
        if (m_BluetoothManager != null) {
            m_BluetoothManager.setonSunplusDataChangeListener(this);
            m_BluetoothManager.setonEQListener(this);
            m_BluetoothManager.setonBTDisconnectStatusChangeListener(this);
            m_BluetoothManager.setonBTStatusChangeListener(this);
            m_BluetoothManager.setonOpenActyTaskListener(this);
            m_BluetoothManager.setonSubViewChangeListener(this);
            m_BluetoothManager.setonVolumeListener(this);
            m_BluetoothManager.setonMuteListener(this);
            m_BluetoothManager.setonTrebleBassChangeListener(this);
        }
    }

    /**
     * Marks the screen as in front, which the guarded callbacks require before they act.
     */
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
     * Calls setContentView and then binds every view and touch listener from scratch, so it can
     * run again to rebuild the layout, as onConfigurationChanged does; the fields simply take the
     * new views. Order matters here. The animations are created before the buttons that start
     * them, prepareData fills the menu before it is hidden, and initVolumeLayout runs only after
     * m_volumeLayout and m_volBtn are found, because its updateVolumeMute writes to m_volBtn.
     */
    public void initActivity(){
        setContentView(R.layout.audio_setting_treble_bass);

        m_animation = ScreenUtils.getRotateAnimation();

        m_translateAnimation_IN = ScreenUtils.getTranslateAnimation_R2L();
        // The slide-in hides the open-menu button when it starts, and the slide-out below shows it
        // again, so each animation sets that button's visibility.
        m_translateAnimation_IN.setAnimationListener(new Animation.AnimationListener() {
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
        m_translateAnimation_OUT.setAnimationListener(new Animation.AnimationListener() {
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

        m_audio_menu_layout = (LinearLayout) this.findViewById(R.id.audio_menu_layout);
        // The saved "audio.setup.type" sets how many buttons the menu layout holds; prepareData
        // falls back to the two-button layout for values outside 2..6.
        int eq_type = MyUtils.ReadSaveValue(context, AppGlobal.SAVE_PATH, "audio.setup.type",0);
        prepareData(eq_type);

        // Side menu starts hidden and swallows touch-down events
        m_audio_menu_layout.setVisibility(View.INVISIBLE);
        // Consuming ACTION_DOWN makes the menu panel take the whole gesture, so touches on empty
        // parts of the panel do not reach the controls under it.
        m_audio_menu_layout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return event.getAction() == MotionEvent.ACTION_DOWN;
            }
        });

        m_max_menuBtn = (ImageButton) this.findViewById(R.id.menu_max_btn);
        // Like the other touch handlers here, this one beeps on ACTION_DOWN, acts on ACTION_UP and
        // returns false, so the button's own pressed-state handling still runs.
        m_max_menuBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    m_BluetoothManager.sendBeeVoice();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    // The panel is made visible before its slide-in starts, so the animation has
                    // something to draw.
                    m_audio_menu_layout.setVisibility(View.VISIBLE);
                    m_audio_menu_layout.startAnimation(m_translateAnimation_IN);
                }
                return false;
            }
        });

        m_exitBtn = (ImageButton) this.findViewById(R.id.setting_quit_btn);
        m_exitBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    m_BluetoothManager.sendBeeVoice();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Sends the same command and stores the same sub view id (254, home) as the
                    // back key, but unlike onKeyDown it does not call finish itself.
                    m_BluetoothManager.write_with_crc(new byte[]{0x03, 0x5b});
                    MyUtils.WriteValueToSaveFile(context, "current.sub.view.id", 254);
                }
                return false;
            }
        });


        m_volumeLayout = (LinearLayout) this.findViewById(R.id.volume_layout_parent);
        // The volume panel starts hidden. Only openVolumeLayout and the idle tick make it visible.
        m_volumeLayout.setVisibility(View.INVISIBLE);

        m_volBtn = (ImageButton) this.findViewById(R.id.vol_btn);
        // The title icon reflects the saved mute state even before the volume panel is first
        // opened.
        m_nMute = MyUtils.ReadSaveValue(context, AppGlobal.SAVE_PATH, "mute.value", 0);
        m_volBtn.setBackgroundResource(m_nMute==1?R.drawable.vol_title_mute_icon:R.drawable.vol_title_icon);
        m_volBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    m_BluetoothManager.sendBeeVoice();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Setting m_nOldVolume to 255 makes the first tick see a change, unless the
                    // volume is itself 255, and that clears any m_nCount left over from an earlier
                    // showing. Removing pending ticks before scheduling a new one keeps only one
                    // tick chain running.
                    openVolumeLayout();
                    m_nOldVolume = 255;
                    m_VolumeHandler.removeMessages(SAMPLE_DATA_CHANGE_MSG);
                    m_VolumeHandler.sendEmptyMessageDelayed(SAMPLE_DATA_CHANGE_MSG, 1000);
                }
                return false;
            }
        });
        initVolumeLayout();

        //eq
        eqTypeBtn = (Button)this.findViewById(R.id.eq_type_btn);
        eqTypeBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    m_BluetoothManager.sendBeeVoice();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Sends command bytes {0x03, 0x36}. This handler does not change
                    // ap.audioAp.eqType; the label is redrawn only by onEqTypeChange or by the
                    // seek bar handlers.
                    m_BluetoothManager.write_with_crc(new byte[]{0x03, 0x36});
                }
                return false;
            }
        });

        m_eq_title = (TextView)this.findViewById(R.id.setting_eq_menu_title);

        m_treble_value = (TextView)this.findViewById(R.id.treble_value);
        m_treble_name = (TextView)this.findViewById(R.id.treble_name);
        m_treble_min_name = (TextView)this.findViewById(R.id.treble_min_name);
        m_treble_max_name = (TextView)this.findViewById(R.id.treble_max_name);
        m_bass_value = (TextView)this.findViewById(R.id.bass_value);
        m_bass_name = (TextView)this.findViewById(R.id.bass_name);
        m_bass_min_name = (TextView)this.findViewById(R.id.bass_min_name);
        m_bass_max_name = (TextView)this.findViewById(R.id.bass_max_name);

        m_treble_seekbar = (CircleSeekBar)this.findViewById(R.id.treble_circleSeekBar);
        m_bass_seekbar = (CircleSeekBar)this.findViewById(R.id.bass_circleSeekBar);

        // A max progress of 14 gives 15 positions, which the handler maps to -7..+7 by subtracting
        // 7. The progress of 0 set here is overwritten by displayTrebleBass right after
        // initActivity.
        m_treble_seekbar.setMaxProgress(14);
        m_treble_seekbar.setProgress(0);
        m_treble_seekbar.setonTrebleBassListener(new CircleSeekBar.OnTrebleBassValueChangeListener() {

            @Override
            public void onTrebleBassValueChange(int curValue) {
                BluetoothManager.getInstance().SendVibate();
                m_nTreble = curValue - 7;
                String string_treble_value="";
                // Positive values get a leading "+" and zero gets a leading space; negative values
                // already carry their "-".
                if(m_nTreble>0){
                    string_treble_value="+" + m_nTreble + " ";
                }else if(m_nTreble==0){
                    string_treble_value=" " + m_nTreble + " ";
                }else{
                    string_treble_value=m_nTreble + " ";
                }
                m_treble_value.setText(string_treble_value);

                // Masking with 0xFF and casting keeps the two's-complement byte, so -2 is sent as
                // 0xFE and -7 as 0xF9.
                byte[] msg = new byte[]{9, (byte)(m_nTreble & 0xFF)};
                m_BluetoothManager.write_with_crc(msg);
                MyUtils.WriteValueToSaveFile(context,"eq.treble",m_nTreble);
                // A manual treble change sets the shared ap.audioAp.eqType to 0, and the EQ type
                // button is redrawn to match.
                ap.audioAp.eqType = 0;
                displayUtils.updateEqType(eqTypeBtn, ap.audioAp.eqType);
            }
        });

        // Bass
        m_bass_seekbar.setMaxProgress(14);
        m_bass_seekbar.setProgress(0);
        m_bass_seekbar.setonTrebleBassListener(new CircleSeekBar.OnTrebleBassValueChangeListener() {

            @Override
            public void onTrebleBassValueChange(int curValue) {
                BluetoothManager.getInstance().SendVibate();
                m_nBass = curValue - 7;
                String string_bass_value="";
                if(m_nBass>0){
                    string_bass_value="+" + m_nBass + " ";
                }else if(m_nBass==0){
                    string_bass_value=" " + m_nBass + " ";
                }else{
                    string_bass_value=m_nBass + " ";
                }
                m_bass_value.setText(string_bass_value);

                byte[] msg = new byte[]{10, (byte)(m_nBass & 0xFF)};
                m_BluetoothManager.write_with_crc(msg);
                MyUtils.WriteValueToSaveFile(context,"eq.bass",m_nBass);
                ap.audioAp.eqType = 0;
                displayUtils.updateEqType(eqTypeBtn, ap.audioAp.eqType);
            }
        });


    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        switch (keyCode){
            case KeyEvent.KEYCODE_BACK :
                m_VolumeHandler.removeMessages(SAMPLE_DATA_CHANGE_MSG);
                m_BluetoothManager.sendBeeVoice();
                m_BluetoothManager.write_with_crc(new byte[]{0x03, 0x5b});
                MyUtils.WriteValueToSaveFile(context, "current.sub.view.id", 254);
                this.finish();
                this.overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_left);
                break;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);

        m_nSupport_CD= MyUtils.ReadSaveValue(context, AppGlobal.SAVE_PATH, "support.cd",0);
        m_nSupport_CD= 1;

        initActivity();
        displayTrebleBass();

        displayUtils.updateEqType(eqTypeBtn, ap.audioAp.eqType);

    }

    @Override
    public void onStop() {
        m_bIsMyUI = false;
        PowerManager powerManager = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
        boolean isScreenOn = powerManager.isScreenOn();
        if (!isScreenOn) {
            this.finish();
        }
        super.onStop();
    }

    /**
     * Each handled mode sends {0x05, 0xFE}, stores sub view 254, sets RESULT_OK, finishes, and
     * starts the matching activity with FLAG_ACTIVITY_NEW_TASK. Mode 1 opens RadioActivity, 2 to 4
     * UsbPlayActivity, 5 StreamPlayActivity, 6 AuxInActivity, 7 AvInActivity and 8 SxmActivity.
     * Modes 0 and 160 also store main view id 160 and only finish. Any other mode does nothing.
     */
    public void switchMode(int nMode) {
        Log.e(TAG, "switchMode = " + nMode);

        switch (nMode) {
            case 1:
                m_BluetoothManager.write_with_crc(new byte[] {(byte)0x05, (byte)0xFE});
                MyUtils.WriteValueToSaveFile(context, "current.sub.view.id", 254);
                this.setResult(RESULT_OK, new Intent());
                this.finish();
                // The intent variable declared in this case stays in scope for the later cases,
                // which reassign it, because they all share one switch block.
                Intent intent = new Intent();
                intent.setClass(context, RadioActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                // Called after both finish and startActivity, so the slide animation applies to
                // this screen change.
                this.overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_left);
                break;
            case 2:
            case 3:
            case 4:
                m_BluetoothManager.write_with_crc(new byte[] {(byte)0x05, (byte)0xFE});
                MyUtils.WriteValueToSaveFile(context, "current.sub.view.id", 254);
                this.setResult(RESULT_OK, new Intent());
                this.finish();
                intent = new Intent();
                intent.setClass(context, UsbPlayActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                this.overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_left);
                break;
            case 5:
                m_BluetoothManager.write_with_crc(new byte[] {(byte)0x05, (byte)0xFE});
                MyUtils.WriteValueToSaveFile(context, "current.sub.view.id", 254);
                this.setResult(RESULT_OK, new Intent());
                this.finish();
                intent = new Intent();
                intent.setClass(context, StreamPlayActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                this.overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_left);
                break;
            case 6:
                m_BluetoothManager.write_with_crc(new byte[] {(byte)0x05, (byte)0xFE});
                MyUtils.WriteValueToSaveFile(context, "current.sub.view.id", 254);
                this.setResult(RESULT_OK, new Intent());
                this.finish();
                intent = new Intent();
                intent.setClass(context, AuxInActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                this.overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_left);
                break;
            case 7:
                m_BluetoothManager.write_with_crc(new byte[] {(byte)0x05, (byte)0xFE});
                MyUtils.WriteValueToSaveFile(context, "current.sub.view.id", 254);
                this.setResult(RESULT_OK, new Intent());
                this.finish();
                intent = new Intent();
                intent.setClass(context, AvInActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                this.overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_left);
                break;
            case 8:
                m_BluetoothManager.write_with_crc(new byte[] {(byte)0x05, (byte)0xFE});
                MyUtils.WriteValueToSaveFile(context, "current.sub.view.id", 254);
                this.setResult(RESULT_OK, new Intent());
                this.finish();
                intent = new Intent();
                intent.setClass(context, SxmActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                this.overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_left);
                break;
            case 0:
            case 160:
                m_BluetoothManager.write_with_crc(new byte[] {(byte)0x05, (byte)0xFE});
                MyUtils.WriteValueToSaveFile(context, "current.sub.view.id", 254);
                // Storing main view id 160 makes onStart finish this screen at once if it starts
                // again while that id is still saved.
                MyUtils.WriteValueToSaveFile(context, "current.main.view.id", 160);
                finish();
                this.overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_left);
                break;
        }
    }

    @Override
    public void onSwitchModeChange(int nMode) {
        Log.e(TAG, "onSwitchModeChange nMode = " + nMode + "" + m_bIsMyUI);
        if (m_bIsMyUI) {
            switchMode(nMode);
        }
    }

    @Override
    public void onSubViewChange(int nSubViewID) {
        Log.e(TAG, "onSubViewChange mode = " + nSubViewID + "" + m_bIsMyUI);
        if (m_bIsMyUI) {
            if (nSubViewID == 254) {
                finish();
                this.overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_left);
            }
        }
    }

    /**
     * Maps a sub view id to its settings page: this activity finishes first, then starts the page
     * with request code 18 and the slide transition. Id 3 is this screen and does nothing, 254
     * only finishes, 12 to 14 share AudioSettingSpeakerActivity, and unknown ids are ignored. It
     * is called from onStart with the saved id and from onOpenActyTaskChange.
     */
    public void switchSubView(int nSubViewID) {
        Intent intent;
        switch (nSubViewID){
            case 254:// home: close the sub menu
                finish();
                break;

            case 0:// equalizer
                finish();
                intent = new Intent(this, AudioSettingEqActivity.class);
                startActivityForResult(intent, 18);
                this.overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_left);
                break;

            case 3:// treble/bass (this screen)
                break;

            case 1:// fader/balance
                finish();
                intent = new Intent(this, AudioSettingFadBalActivity.class);
                startActivityForResult(intent, 18);
                this.overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_left);
                break;

            case 2:// zone balance
                finish();
                intent = new Intent(this, AudioSettingZoneBalanceActivity.class);
                startActivityForResult(intent, 18);
                this.overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_left);
                break;

            case 4:// subwoofer/loudness
                finish();
                intent = new Intent(this, AudioSettingSubLoudActivity.class);
                startActivityForResult(intent, 18);
                this.overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_left);
                break;

            case 6:// gain
                finish();
                intent = new Intent(this, AudioSettingGainActivity.class);
                startActivityForResult(intent, 18);
                this.overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_left);
                break;

            // Id 11 opens AudioSettingTimeAlignmentActivity, the same id that the menu's alignment
            // button passes to gotoSubViewActivity.
            case 11:
                finish();
                intent = new Intent(this, AudioSettingTimeAlignmentActivity.class);
                startActivityForResult(intent, 18);
                this.overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_left);

                break;

            case 12:
            case 13:
            case 14:
                finish();
                intent = new Intent(this, AudioSettingSpeakerActivity.class);
                startActivityForResult(intent, 18);
                this.overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_left);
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
    public void onBTDisconnectChange(byte status) {
        close_and_to_home();

    }

    /**
     * Stores home (254) as the sub view, returns RESULT_OK with an empty intent and finishes.
     * Unlike the back key it sends no command to the device.
     */
    public void close_and_to_home(){
        MyUtils.WriteValueToSaveFile(context, "current.sub.view.id", 254);
        setResult(RESULT_OK, new Intent());
        finish();
        this.overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_left);
    }

    @Override
    public void onBTStatusChange(int status) {
        if (m_bIsMyUI) {
            if (status == 1
                    || status == 0) {
                MyUtils.WriteValueToSaveFile(context, "current.sub.view.id", 254);
                setResult(RESULT_OK, new Intent());
                finish();
                this.overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_left);
            }
        }
    }

    /**
     * Bit 7 picks the scale. When it is clear, the low seven bits are multiplied by 10; when it is
     * set, they are used as they are. For example, 0x05 gives "50" and 0x85 gives "5". The shift
     * acts on the sign-extended int, but masking with 1 still yields the top bit, so negative
     * bytes take the second branch. Since that bit is always 0 or 1, the empty string is never
     * returned.
     */
    public String convertRangeValue(byte value)
    {
        int valuebit7 = (value >> 7) & 1;
        int valuebit6 = value & 0x7f;

        String rangeValue = "";

        if( valuebit7 == 0 )
            rangeValue = "" + (valuebit6) * 10;
        else if( valuebit7 == 1 )
            rangeValue = "" + (valuebit6);

        return rangeValue;

    }


    /**
     * Volume control
     */

    private Handler m_VolumeHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            switch(msg.what){
                case SEND_VOLUME_MSG:
                    // arg1 holds the volume, and updateVolumeBar both sends it and redraws the
                    // panel.
                    int nVolume = (msg.arg1);

                    updateVolumeBar(nVolume);
                    break;
                case SAMPLE_DATA_CHANGE_MSG:
                    // Trace, panel opened from the title button at volume 10 and left alone. Tick
                    // 1 compares 10 with 255 and clears m_nCount. Ticks 2, 3 and 4 find the volume
                    // unchanged and no control held, so the count goes 1, 2, 3, and tick 4 hides
                    // the panel about four seconds after it opened. Any volume change or held
                    // control resets the count and so extends that time.
                    if( m_nVolume != m_nOldVolume )
                    {
                        m_nCount = 0;
                    }
                    else
                    {
                        if(m_bVolSeekBarTouch || m_bVolAddBtnDown || m_bVolSubBtnDown || m_bVolMuteBtnDown){
                            m_nCount = 0;
                        }else{
                            m_nCount++;
                        }
                    }
                    m_nOldVolume = m_nVolume;
                    if( m_nCount < 3 )// keep the volume window shown while it is in use
                    {
                        m_volumeLayout.setVisibility(View.VISIBLE);
                        this.sendEmptyMessageDelayed(SAMPLE_DATA_CHANGE_MSG, 1000);
                    }else{
                        removeMessages(SAMPLE_DATA_CHANGE_MSG);
                        m_volumeLayout.setVisibility(View.INVISIBLE);
                    }

                    break;



                default:
                    break;
            }
        }

    };


    /**
     * Binds the panel's controls, then loads the saved volume and mute into the fields and draws
     * them. It must run after m_volBtn is bound, because updateVolumeMute sets that button's
     * background.
     */
    public void initVolumeLayout(){
        m_volTextView = (TextView)this.findViewById(R.id.vol_value);

        m_Layout1 = (LinearLayout)this.findViewById(R.id.volume_layout_1);
        // Layouts 1 and 2 close the panel on touch-down and cancel the pending tick. Layout 3 only
        // consumes touches, so touching it neither closes the panel nor reaches views below it.
        // Returning true claims the whole gesture.
        m_Layout1.setOnTouchListener(new View.OnTouchListener() {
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

        m_Layout2 = (LinearLayout)this.findViewById(R.id.volume_layout_2);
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

        m_Layout3 = (LinearLayout)this.findViewById(R.id.volume_layout_3);
        m_Layout3.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        m_volMuteBtn = (ImageButton) this.findViewById(R.id.vol_mute_btn);
        // While the button is held, m_bVolMuteBtnDown keeps the panel open. On release it sends
        // {6, m_nMute} with the current mute value; this handler never changes m_nMute, which
        // changes only through onMuteChange or readVolumeMute.
        m_volMuteBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    m_BluetoothManager.sendBeeVoice();
                    m_bVolMuteBtnDown = true;
                }else  if (event.getAction() == MotionEvent.ACTION_UP) {
                    m_bVolMuteBtnDown = false;

                    byte[] msg = new byte[]{6, (byte)(m_nMute & 0xFF)};
                    if( m_BluetoothManager != null )
                    	m_BluetoothManager.write_with_crc(msg);
                    m_VolumeHandler.removeMessages(SAMPLE_DATA_CHANGE_MSG);
                    m_VolumeHandler.sendEmptyMessageDelayed(SAMPLE_DATA_CHANGE_MSG, 1000);

                }
                return true;
            }
        });

        m_volAddBtn = (ImageButton) this.findViewById(R.id.vol_add_btn);
        // A release less than 400 ms after the press raises the volume by one, clamped to volMax,
        // and sends it through updateVolumeBar; a longer hold sends nothing from this handler. In
        // both cases mute and volume are saved and the idle tick restarts. If volMax were 40 and
        // the volume already 40, a tap would keep 40 and still send it again.
        m_volAddBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    m_BluetoothManager.sendBeeVoice();
                    m_lAddBtnDownTime = System.currentTimeMillis();
                    m_bVolAddBtnDown = true;
                }else  if (event.getAction() == MotionEvent.ACTION_UP) {
                    m_bVolAddBtnDown = false;

                    // only a short press changes the volume
                    long time = System.currentTimeMillis() - m_lAddBtnDownTime;
                    if( time < 400 ){
                        m_nVolume++;
                        if(m_nVolume >= ap.audioAp.volMax){
                            m_nVolume = ap.audioAp.volMax;
                        }
                        updateVolumeBar(m_nVolume);
                    }

                    MyUtils.WriteValueToSaveFile(context,"mute.value",m_nMute);
                    MyUtils.WriteValueToSaveFile(context,"volume.value",m_nVolume);

                    m_VolumeHandler.removeMessages(SAMPLE_DATA_CHANGE_MSG);
                    m_VolumeHandler.sendEmptyMessageDelayed(SAMPLE_DATA_CHANGE_MSG, 1000);
                }

                return true;
            }
        });

        m_volSubBtn = (ImageButton) this.findViewById(R.id.vol_sub_btn);
        // Mirrors the add button, but lowers the volume by one on a short press and clamps it at
        // 0, so a tap at 0 sends 0 again.
        m_volSubBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    m_BluetoothManager.sendBeeVoice();
                    m_lSubBtnDownTime = System.currentTimeMillis();
                    m_bVolSubBtnDown = true;
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    m_bVolSubBtnDown = false;

                    // only a short press changes the volume
                    long time = System.currentTimeMillis() - m_lSubBtnDownTime;
                    if (time < 400) {
                        m_nVolume--;
                        if(m_nVolume < 0){
                            m_nVolume = 0;
                        }
                        updateVolumeBar(m_nVolume);
                    }

                    MyUtils.WriteValueToSaveFile(context,"mute.value",m_nMute);
                    MyUtils.WriteValueToSaveFile(context,"volume.value",m_nVolume);

                    m_VolumeHandler.removeMessages(SAMPLE_DATA_CHANGE_MSG);
                    m_VolumeHandler.sendEmptyMessageDelayed(SAMPLE_DATA_CHANGE_MSG, 1000);
                }

                return true;
            }
        });

        m_volSeekBar = (SeekBar)this.findViewById(R.id.vol_seek_bar);
        m_volSeekBar.setMax(ap.audioAp.volMax);
        // Acts only on drags: each step while touched sends {7, volume}, saves it and redraws
        // through updateVolumeMute. Unlike the buttons, this sends on every step of a drag.
        m_volSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                if(m_bVolSeekBarTouch)
                {
                    m_nVolume = progress;
                    m_BluetoothManager.SendVibate();
                    byte[] msg = new byte[]{7, (byte)(m_nVolume & 0xFF)};
                    if( m_BluetoothManager != null )
                    	m_BluetoothManager.write_with_crc(msg);
                    MyUtils.WriteValueToSaveFile(context,"volume.value",m_nVolume);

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

        // The fields are filled from the save file before the first redraw, so the panel opens at
        // the last stored volume rather than 0.
        readVolumeMute();
        updateVolumeMute();

    }

    /**
     * Redraws every volume widget from the fields and sends nothing to the device; when muted, the
     * number text is blank.
     */
    public void updateVolumeMute(){
        m_volMuteBtn.setImageResource(m_nMute == 1 ? R.drawable.vol_mute_icon : R.drawable.vol_icon);
        m_volSeekBar.setProgress(m_nVolume);
        m_volBtn.setBackgroundResource(m_nMute==1?R.drawable.vol_title_mute_icon:R.drawable.vol_title_icon);
        m_volTextView.setText(m_nMute != 1 ? "" + m_nVolume : "");
    }

    /**
     * Both values default to 0 when the save file lacks the key.
     */
    public void readVolumeMute(){

        m_nMute = MyUtils.ReadSaveValue(context, AppGlobal.SAVE_PATH, "mute.value", 0);
        m_nVolume = MyUtils.ReadSaveValue(context, AppGlobal.SAVE_PATH, "volume.value", 0);
    }

    /**
     * Sends the given volume as {7, volume} and redraws. The seek bar follows the argument, while
     * the label and icons come from m_nVolume and m_nMute; the add and sub buttons pass m_nVolume,
     * so the two agree in those calls.
     */
    public void updateVolumeBar(int nVolume){
        byte[] msg = new byte[]{7, (byte)(nVolume & 0xFF)};
        if( m_BluetoothManager != null )
        	m_BluetoothManager.write_with_crc(msg);

        m_volSeekBar.setProgress(nVolume);
        m_volMuteBtn.setImageResource(m_nMute == 1 ? R.drawable.vol_mute_icon: R.drawable.vol_icon);
        m_volBtn.setBackgroundResource(m_nMute == 1 ? R.drawable.vol_title_mute_icon:R.drawable.vol_title_icon);
        m_volTextView.setText(m_nMute != 1 ? "" + m_nVolume : "");

    }

    @Override
    public void onMuteChange(byte nMute) {

        m_nMute = (nMute & 0xff);
        if (m_bIsMyUI) {
            m_volMuteBtn.setImageResource(m_nMute == 1 ? R.drawable.vol_mute_icon: R.drawable.vol_icon);
            m_volBtn.setBackgroundResource(m_nMute == 1 ? R.drawable.vol_title_mute_icon:R.drawable.vol_title_icon);
            m_volTextView.setText(m_nMute!=1?""+m_nVolume:"");
        }
    }

    @Override
    public void onVolumeChange(byte nVolume) {

        if (m_bIsMyUI) {

            openVolumeLayout();

            m_nVolume = (nVolume & 0xff);
            m_volSeekBar.setProgress( m_nVolume);
            m_volTextView.setText(m_nMute != 1 ? "" + m_nVolume : "");
            m_VolumeHandler.removeMessages(SAMPLE_DATA_CHANGE_MSG);
            m_VolumeHandler.sendEmptyMessageDelayed(SAMPLE_DATA_CHANGE_MSG, 1000);
        }
    }

    /**
     * Only an INVISIBLE panel is switched to VISIBLE; this class only ever hides the panel with
     * INVISIBLE, never GONE.
     */
    public void openVolumeLayout(){
        if( m_volumeLayout.getVisibility() == View.INVISIBLE ){
            m_volumeLayout.setVisibility(View.VISIBLE);
        }
    }

    // EQ

    @Override
    public void onEqTypeChange(byte nEqType) {
        // The button is redrawn from the shared ap.audioAp.eqType; the nEqType argument is not
        // read, and this runs whether or not the screen is in front.
        displayUtils.updateEqType(eqTypeBtn, ap.audioAp.eqType);
    }

    /**
     * Saved values default to 0. Masking and casting to byte turns a stored -3 into the byte 0xFD
     * before displayCurrentTrebleBase converts it back with ByteUtils.byteToInt.
     */
    public void displayTrebleBass(){
        byte treble = (byte) (MyUtils.ReadSaveValue(context, AppGlobal.SAVE_PATH, "eq.treble", 0)&0xff);
        byte bass = (byte) (MyUtils.ReadSaveValue(context, AppGlobal.SAVE_PATH, "eq.bass", 0)&0xff);
        displayCurrentTrebleBase(treble,bass);
    }

    /**
     * Shared by startup and onTrebleBassChange. It converts each byte with ByteUtils.byteToInt,
     * writes the signed labels without the trailing space the seek bar handlers add, and sets each
     * seek bar to the value plus 7. It updates m_nTreble and m_nBass but neither sends nor saves
     * anything.
     */
    public  void displayCurrentTrebleBase(byte treble,byte bass){

        m_nTreble = ByteUtils.byteToInt(treble);
        m_nBass = ByteUtils.byteToInt(bass);

        String string_treble_value="";
        if(m_nTreble>0){
            string_treble_value="+" + m_nTreble + "";
            m_treble_value.setText(string_treble_value);
        }else if(m_nTreble==0){
            string_treble_value=" " + m_nTreble + "";
            m_treble_value.setText(string_treble_value);
        }else if(m_nTreble<0){
            string_treble_value=m_nTreble + "";
            m_treble_value.setText(string_treble_value);
        }
        // Progress is the value plus 7, the inverse of the handlers' curValue - 7: a treble of -7
        // sits at progress 0 and +7 at 14.
        m_treble_seekbar.setProgress(m_nTreble + 7);

        String string_bass_value="";
        if(m_nBass>0){
            string_bass_value="+" + m_nBass + "";
            m_bass_value.setText(string_bass_value);
        }else if(m_nBass==0){
            string_bass_value=" " + m_nBass + "";
            m_bass_value.setText(string_bass_value);
        }else if(m_nBass<0){
            string_bass_value= m_nBass + "";
            m_bass_value.setText(string_bass_value);
        }
        m_bass_seekbar.setProgress(m_nBass + 7);

    }

    /**
     * Current treble and bass as last shown or set; in the seek bar handlers they lie in -7..+7.
     */
    private int m_nTreble = 0;
    private int m_nBass = 0;

    @Override
    public void onTrebleBassChange(byte[] data) {
        // data[1] is the treble and data[2] the bass. data[0] is not read, so the array must hold
        // at least three bytes. The values are shown but not saved, and the update runs even while
        // the screen is in the background.
        displayCurrentTrebleBase(data[1],data[2]);
    }

    /**
     * land select menu
     */
    public void prepareData(int audio_setup_type) {
        // Clearing the old menu contents and the button list first means each call, one per
        // initActivity, replaces rather than stacks layouts and stale buttons. The layout matching
        // audio_setup_type (2..6 buttons, otherwise 2) is then inflated, its buttons are collected
        // in slot order, and addAudioSettingButton assigns features to them.
        m_audio_menu_layout.removeAllViews();
        availableSettingBtn.clear();

        LinearLayout.LayoutParams landLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

        m_audio_menu_layout.setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout layout = null;

        switch (audio_setup_type){
            case 2:
                layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.audio_setting_select_2, null);
                m_audio_menu_layout.addView(layout);

                // The buttons are found through the activity rather than the inflated layout; this
                // works because addView has already attached the layout to the content view.
                audioSettingBtn1 = (ImageButton) this.findViewById(R.id.audio_setting_btn_1);
                availableSettingBtn.add(audioSettingBtn1);
                audioSettingBtn2 = (ImageButton) this.findViewById(R.id.audio_setting_btn_2);
                availableSettingBtn.add(audioSettingBtn2);

                addAudioSettingButton();
                break;
            case 3:
                layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.audio_setting_select_3, null);
                m_audio_menu_layout.addView(layout);

                audioSettingBtn1 = (ImageButton) this.findViewById(R.id.audio_setting_btn_1);
                availableSettingBtn.add(audioSettingBtn1);
                audioSettingBtn2 = (ImageButton) this.findViewById(R.id.audio_setting_btn_2);
                availableSettingBtn.add(audioSettingBtn2);
                audioSettingBtn3 = (ImageButton) this.findViewById(R.id.audio_setting_btn_3);
                availableSettingBtn.add(audioSettingBtn3);

                addAudioSettingButton();
                break;
            case 4:
                layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.audio_setting_select_4, null);
                m_audio_menu_layout.addView(layout);

                audioSettingBtn1 = (ImageButton) this.findViewById(R.id.audio_setting_btn_1);
                availableSettingBtn.add(audioSettingBtn1);
                audioSettingBtn2 = (ImageButton) this.findViewById(R.id.audio_setting_btn_2);
                availableSettingBtn.add(audioSettingBtn2);
                audioSettingBtn3 = (ImageButton) this.findViewById(R.id.audio_setting_btn_3);
                availableSettingBtn.add(audioSettingBtn3);
                audioSettingBtn4 = (ImageButton) this.findViewById(R.id.audio_setting_btn_4);
                availableSettingBtn.add(audioSettingBtn4);

                addAudioSettingButton();
                break;
            case 5:
                layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.audio_setting_select_5, null);
                m_audio_menu_layout.addView(layout);

                audioSettingBtn1 = (ImageButton) this.findViewById(R.id.audio_setting_btn_1);
                availableSettingBtn.add(audioSettingBtn1);
                audioSettingBtn2 = (ImageButton) this.findViewById(R.id.audio_setting_btn_2);
                availableSettingBtn.add(audioSettingBtn2);
                audioSettingBtn3 = (ImageButton) this.findViewById(R.id.audio_setting_btn_3);
                availableSettingBtn.add(audioSettingBtn3);
                audioSettingBtn4 = (ImageButton) this.findViewById(R.id.audio_setting_btn_4);
                availableSettingBtn.add(audioSettingBtn4);
                audioSettingBtn5 = (ImageButton) this.findViewById(R.id.audio_setting_btn_5);
                availableSettingBtn.add(audioSettingBtn5);

                addAudioSettingButton();
                break;
            case 6:
                layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.audio_setting_select_6, null);
                m_audio_menu_layout.addView(layout);

                audioSettingBtn1 = (ImageButton) this.findViewById(R.id.audio_setting_btn_1);
                availableSettingBtn.add(audioSettingBtn1);
                audioSettingBtn2 = (ImageButton) this.findViewById(R.id.audio_setting_btn_2);
                availableSettingBtn.add(audioSettingBtn2);
                audioSettingBtn3 = (ImageButton) this.findViewById(R.id.audio_setting_btn_3);
                availableSettingBtn.add(audioSettingBtn3);
                audioSettingBtn4 = (ImageButton) this.findViewById(R.id.audio_setting_btn_4);
                availableSettingBtn.add(audioSettingBtn4);
                audioSettingBtn5 = (ImageButton) this.findViewById(R.id.audio_setting_btn_5);
                availableSettingBtn.add(audioSettingBtn5);
                audioSettingBtn6 = (ImageButton) this.findViewById(R.id.audio_setting_btn_6);
                availableSettingBtn.add(audioSettingBtn6);

                addAudioSettingButton();
                break;
            default:
                layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.audio_setting_select_2, null);
                m_audio_menu_layout.addView(layout);

                audioSettingBtn1 = (ImageButton) this.findViewById(R.id.audio_setting_btn_1);
                availableSettingBtn.add(audioSettingBtn1);
                audioSettingBtn2 = (ImageButton) this.findViewById(R.id.audio_setting_btn_2);
                availableSettingBtn.add(audioSettingBtn2);

                addAudioSettingButton();
                break;
        }

        // The close button is looked up inside the inflated layout, so each layout file must
        // contain menu_min_btn; layout is never null here because every branch of the switch
        // inflates one.
        m_min_menuBtn = (ImageButton) layout.findViewById(R.id.menu_min_btn);
        // m_OnClickListener is set by a field initializer, so it already exists when onCreate
        // reaches this line even though it is declared further down.
        m_min_menuBtn.setOnClickListener(m_OnClickListener);
    }

    /**
     * Holds the menu buttons that have not yet been given a feature; addAudioSettingButton takes
     * them from the front.
     */
    private ArrayList<ImageButton> availableSettingBtn = new ArrayList<ImageButton>();
    /**
     * Checks the saved "audio.setup.*" flags in a fixed order: eq, treblebass, faba, zone,
     * alignment, cross, loud, gain. Each flag equal to 1 takes the first unused button, gives it
     * an image, a new view id and the shared click listener, and removes it from the list. With a
     * three-button layout and eq, faba and gain set, buttons 1, 2 and 3 become EQ, fader/balance
     * and gain. Buttons left over keep their layout look and get no listener here. The set flags
     * must not outnumber the slots from "audio.setup.type", or get(0) fails on the empty list.
     */
    private void addAudioSettingButton(){
        ImageButton imageButton;
        int eq_setting = MyUtils.ReadSaveValue(context, AppGlobal.SAVE_PATH, "audio.setup.eq",0);
        if( eq_setting== 1 ) {
            imageButton = availableSettingBtn.get(0);
            imageButton.setImageResource(R.drawable.audio_eq_setting);
            // setId replaces the button's layout id, so m_OnClickListener dispatches on the
            // feature ids given here, not on audio_setting_btn_N.
            imageButton.setId(R.id.audio_eq_setting_btn);
            imageButton.setOnClickListener(m_OnClickListener);

            availableSettingBtn.remove(0);
        }


        int audio_setup_treblebass = MyUtils.ReadSaveValue(context, AppGlobal.SAVE_PATH, "audio.setup.treblebass",0);
        if( audio_setup_treblebass == 1 ){
            imageButton = availableSettingBtn.get(0);
            imageButton.setImageResource(R.drawable.audio_eq_setting);
            imageButton.setId(R.id.audio_eq_setting_btn);
            imageButton.setOnClickListener(m_OnClickListener);

            availableSettingBtn.remove(0);
        }

        int audio_setup_faba = MyUtils.ReadSaveValue(context, AppGlobal.SAVE_PATH, "audio.setup.faba",0);
        if( audio_setup_faba == 1 ){
            imageButton = availableSettingBtn.get(0);
            imageButton.setImageResource(R.drawable.audio_fad_bal_setting);
            imageButton.setId(R.id.audio_fad_bal_setting_btn);
            imageButton.setOnClickListener(m_OnClickListener);

            availableSettingBtn.remove(0);
        }

        int audio_setup_zone = MyUtils.ReadSaveValue(context, AppGlobal.SAVE_PATH, "audio.setup.zone",0);
        if( audio_setup_zone == 1 ){
            imageButton = availableSettingBtn.get(0);
            imageButton.setImageResource(R.drawable.audio_fad_bal_setting);
            imageButton.setId(R.id.audio_fad_bal_setting_btn);
            imageButton.setOnClickListener(m_OnClickListener);

            availableSettingBtn.remove(0);
        }

        int audio_setup_alignment = MyUtils.ReadSaveValue(context, AppGlobal.SAVE_PATH, "audio.setup.alignment",0);
        if( audio_setup_alignment == 1 ){
            imageButton = availableSettingBtn.get(0);
            imageButton.setImageResource(R.drawable.audio_time_alignment_setting);
            imageButton.setId(R.id.audio_alignment_setting_btn);
            imageButton.setOnClickListener(m_OnClickListener);

            availableSettingBtn.remove(0);
        }

        int audio_setup_cross = MyUtils.ReadSaveValue(context, AppGlobal.SAVE_PATH, "audio.setup.cross",0);
        if( audio_setup_cross == 1 ){
            imageButton = availableSettingBtn.get(0);
            imageButton.setImageResource(R.drawable.audio_cross_over_setting);
            imageButton.setId(R.id.audio_cross_setting_btn);
            imageButton.setOnClickListener(m_OnClickListener);

            availableSettingBtn.remove(0);
        }

        int audio_setup_loud = MyUtils.ReadSaveValue(context, AppGlobal.SAVE_PATH, "audio.setup.loud",0);
        if( audio_setup_loud == 1 ){
            imageButton = availableSettingBtn.get(0);
            imageButton.setImageResource(R.drawable.audio_sub_loud_setting);
            imageButton.setId(R.id.audio_sub_loud_setting_btn);
            imageButton.setOnClickListener(m_OnClickListener);

            availableSettingBtn.remove(0);
        }

        int audio_setup_gain = MyUtils.ReadSaveValue(context, AppGlobal.SAVE_PATH, "audio.setup.gain",0);
        if( audio_setup_gain == 1 ){
            imageButton = availableSettingBtn.get(0);
            imageButton.setImageResource(R.drawable.gain_setting);
            imageButton.setId(R.id.setting_gain_btn);
            imageButton.setOnClickListener(m_OnClickListener);

            availableSettingBtn.remove(0);
        }

    }

    /**
     * Button click listener
     */
    public View.OnClickListener m_OnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // The EQ button stands for this page, so it only slides the menu out. The other
            // buttons hide the menu and ask BluetoothManager for another sub view; ids 1, 12, 4, 6
            // and 11 match the fader/balance, speaker, subwoofer/loudness, gain and time alignment
            // cases in switchSubView.
            switch (v.getId()) {
                case R.id.audio_eq_setting_btn:// equalizer: closes the side menu
                    m_BluetoothManager.sendBeeVoice();
                    m_audio_menu_layout.startAnimation(m_translateAnimation_OUT);
                    m_audio_menu_layout.setVisibility(View.GONE);
                    break;

                case R.id.audio_fad_bal_setting_btn:// fader/balance
                    m_BluetoothManager.sendBeeVoice();
                    m_audio_menu_layout.setVisibility(View.INVISIBLE);
                    m_BluetoothManager.gotoSubViewActivity(1);
                    break;

                case R.id.audio_cross_setting_btn:// crossover
                    m_BluetoothManager.sendBeeVoice();
                    m_audio_menu_layout.setVisibility(View.INVISIBLE);
                    m_BluetoothManager.gotoSubViewActivity(12);
                    break;

                case R.id.audio_sub_loud_setting_btn:// subwoofer/loudness
                    m_BluetoothManager.sendBeeVoice();
                    m_audio_menu_layout.setVisibility(View.INVISIBLE);
                    m_BluetoothManager.gotoSubViewActivity(4);
                    break;

                case R.id.setting_gain_btn: // gain
                    m_BluetoothManager.sendBeeVoice();
                    m_audio_menu_layout.setVisibility(View.INVISIBLE);
                    m_BluetoothManager.gotoSubViewActivity(6);
                    break;

                case R.id.audio_alignment_setting_btn:// time alignment
                    m_BluetoothManager.sendBeeVoice();
                    m_audio_menu_layout.startAnimation(m_translateAnimation_OUT);
                    m_audio_menu_layout.setVisibility(View.INVISIBLE);
                    m_BluetoothManager.gotoSubViewActivity(11);
                    break;

                // Does the same as the EQ button. The GONE state is undone by the open-menu
                // button, which sets VISIBLE before sliding the menu in.
                case R.id.menu_min_btn:
                    m_BluetoothManager.sendBeeVoice();
                    m_audio_menu_layout.startAnimation(m_translateAnimation_OUT);
                    m_audio_menu_layout.setVisibility(View.GONE);
                    break;

            }
        }
    };


}
