/*
 * Shows a speaker-selection screen for crossover settings, together with a slide-in audio settings
 * menu and a pop-up volume panel, and keeps them in step with a BluetoothManager singleton.
 * onCreate builds the views through initActivity. onStart reads saved view ids, may jump straight
 * to another sub view, and then registers this activity for every BluetoothManager callback it
 * implements. Touches either send short byte commands through write_with_crc or open other
 * activities, and several exits also save 254 under "current.sub.view.id" through MyUtils.
 * Callbacks that check m_bIsMyUI act only while it is true, which onResume sets and onPause and
 * onStop clear, and a Handler loop hides the volume panel once it goes idle.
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

import java.util.ArrayList;

/**
 * Implements eight BluetoothManager listener interfaces, and onStart registers this instance for
 * all of them. Most callbacks check m_bIsMyUI before acting, but onBTDisconnectChange,
 * onXoverTypeChange and the state update in onMuteChange run regardless.
 */
public class AudioSettingSpeakerActivity extends Activity implements BluetoothManager.OnBTDisconnectListener,
        BluetoothManager.OnBTStatusChangeListener, BluetoothManager.OnMuteChangeListener,
        BluetoothManager.OnSubViewChangeListener, BluetoothManager.OnSunplusDataChangeListener,
        BluetoothManager.OnOpenActyTaskChangeListener, BluetoothManager.OnVolumeChangeListener,
        BluetoothManager.OnXoverTypeListener {
    
    /**
     * Log tag, also passed to the DisplayUtils constructor in onCreate.
     */
    private static final String TAG = "SpeakerActivity";
    /**
     * Saved sub view id read in onStart and reduced to its low byte. The values 12, 13 and 14 keep
     * this screen; any other value goes to switchSubView.
     */
    private int sub_type;
    /**
     * Captions of the speaker rows. updateXoverLabel rewrites their text from the crossover type,
     * and clicks on them go to onSpeakerClickListener just as clicks on the buttons do.
     */
    private TextView frontSpeakerLabel,rearSpeakerLabel,wooferRightLabel, wooferLeftLabel;
    private ImageButton frontSpeakerLeftBtn, frontSpeakerRightBtn, rearSpeakerLeftBtn,
        rearSpeakerRightBtn,wooferLeftBtn,wooferRightBtn;
    
    private LinearLayout m_audio_menu_layout;
    RotateAnimation m_animation;
    /**
     * Slide-in for the settings menu. Its start hides m_max_menuBtn, so the open button disappears
     * while the menu is on screen.
     */
    TranslateAnimation m_translateAnimation_IN;
    /**
     * Slide-out for the settings menu. Its start shows m_max_menuBtn again, so the menu can be
     * reopened.
     */
    TranslateAnimation m_translateAnimation_OUT;
    /**
     * True only between onResume and onPause, and also cleared in onStop. Callbacks use it to
     * ignore device events while this screen is not in the foreground.
     */
    private boolean m_bIsMyUI = false;

    /**
     * Set in onStart from BluetoothManager.getInstance and null before that. Most touch and key
     * handlers use it directly, so they rely on onStart having set it.
     */
    private BluetoothManager m_BluetoothManager = null;

    // Variables for Volume Control
    private LinearLayout m_volumeLayout;
    /**
     * Title volume button. Its background reflects the mute flag, and releasing it opens the
     * volume panel and restarts the hide loop.
     */
    private ImageButton m_volBtn;
    /**
     * Areas of the volume panel. A touch-down on m_Layout1 or m_Layout2 closes the panel, while
     * m_Layout3 swallows every touch.
     */
    private LinearLayout m_Layout1, m_Layout2, m_Layout3;
    private ImageButton m_volMuteBtn, m_volAddBtn, m_volSubBtn;
    /**
     * Ranges from 0 to ap.audioAp.volMax, as set in initVolumeLayout; its progress mirrors
     * m_nVolume.
     */
    private SeekBar m_volSeekBar;
    /**
     * Shows the volume number, or an empty string while m_nMute is 1.
     */
    private TextView m_volTextView;
    
    /**
     * Set to this activity in onCreate and used as the Context for reading and writing saved
     * values and for starting activities.
     */
    private Context context;
    /**
     * getApplicationContext() cast to Ap in onCreate. The fields read through it are
     * audioAp.volMax, audioAp.xoverType and audioAp.xover3WType, plus systemAp.currentSubViewId.
     */
    private Ap ap;
    
    /**
     * Maps a tap on any speaker label or button to the crossover screen: the front row sends
     * XOVER_SELECTED_SPEAKER 0, the rear row 1 and the woofer row 2. For example, a tap on
     * rear_speaker_right_btn starts AudioSettingXoverActivity with the extra set to 1. A view with
     * any other id only finishes this activity.
     */
    private View.OnClickListener onSpeakerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // finish() runs before the switch, so this screen is closed whichever branch is taken,
            // and the next activity is started after finishing has been requested.
            finish();
            Intent intentSetting = new Intent();
            switch (v.getId()) {
                case R.id.front_speaker_label:
                case R.id.front_speaker_left_btn:
                case R.id.front_speaker_right_btn:
                    intentSetting.setClass(AudioSettingSpeakerActivity.this.context, AudioSettingXoverActivity.class);
                    intentSetting.putExtra("XOVER_SELECTED_SPEAKER", 0);
                    // Started through the context field with FLAG_ACTIVITY_NEW_TASK, the same
                    // pattern switchMode uses for its player screens.
                    intentSetting.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    AudioSettingSpeakerActivity.this.context.startActivity(intentSetting);
                    AudioSettingSpeakerActivity.this.overridePendingTransition(R.anim.slide_in_left,
                            R.anim.slide_out_left);
                    break;
                case R.id.rear_speaker_label:
                case R.id.rear_speaker_left_btn:
                case R.id.rear_speaker_right_btn:
                    intentSetting.setClass(AudioSettingSpeakerActivity.this.context, AudioSettingXoverActivity.class);
                    intentSetting.putExtra("XOVER_SELECTED_SPEAKER", 1);
                    intentSetting.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    AudioSettingSpeakerActivity.this.context.startActivity(intentSetting);
                    AudioSettingSpeakerActivity.this.overridePendingTransition(R.anim.slide_in_left,
                            R.anim.slide_out_left);
                    break;
                case R.id.woofer_left_label:
                case R.id.woofer_right_label:
                case R.id.woofer_speaker_left_btn:
                case R.id.woofer_speaker_right_btn:
                    intentSetting.setClass(AudioSettingSpeakerActivity.this.context, AudioSettingXoverActivity.class);
                    intentSetting.putExtra("XOVER_SELECTED_SPEAKER", 2);
                    intentSetting.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    AudioSettingSpeakerActivity.this.context.startActivity(intentSetting);
                    AudioSettingSpeakerActivity.this.overridePendingTransition(R.anim.slide_in_left,
                            R.anim.slide_out_left);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * True while the user drags the seek bar. onProgressChanged acts only then, so setProgress
     * calls made from code do not send volume commands back to the device.
     */
    private boolean m_bVolSeekBarTouch = false;

    /**
     * Time of the last ACTION_DOWN on the add button. ACTION_UP compares against it to tell a tap
     * of under 400 ms from a long press.
     */
    private long m_lAddBtnDownTime = 0;
    /**
     * True while the add button is held; the hide loop treats this as activity and keeps the panel
     * open.
     */
    private boolean m_bVolAddBtnDown = false;
    private long m_lSubBtnDownTime = 0;
    private boolean m_bVolSubBtnDown = false;
    private boolean m_bVolMuteBtnDown = false;

    private int m_nOldMute = 0;
    /**
     * Volume seen at the previous hide-loop tick. The volume button sets it to 0xFF, so the first
     * tick after opening sees a change for any volume other than 255 and resets m_nCount.
     */
    private int m_nOldVolume = 0;
    private int m_nMute = 0;
    private int m_nVolume = 0;
    /**
     * Number of consecutive idle one-second ticks; the panel hides when this reaches 3.
     */
    private int m_nCount = 0;

    /**
     * Handler message codes: SEND_VOLUME_MSG carries a volume in arg1, and SAMPLE_DATA_CHANGE_MSG
     * is the self-repeating hide-loop tick.
     */
    private final int SEND_VOLUME_MSG = 1;
    private final int SAMPLE_DATA_CHANGE_MSG = 2;
    
    /**
     * Created with the default constructor while the activity is being built, so it runs on the
     * main thread's Looper and can update views directly.
     */
    private Handler m_VolumeHandler = new Handler() {
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case SEND_VOLUME_MSG:
                    int value = msg.arg1;
                    // Sends the volume from arg1 to the device and redraws the seek bar through
                    // updateVolumeBar.
                    updateVolumeBar(value);
                    break;

                case SAMPLE_DATA_CHANGE_MSG:
                    // Hide the volume layout after three idle seconds
                    if (m_nVolume != m_nOldVolume) {
                        // A changed volume counts as activity and restarts the idle count.
                        m_nCount = 0;
                    } else {
                        // Holding a button or dragging the seek bar also counts as activity; only
                        // a tick with neither adds to the count.
                        if (false == m_bVolSeekBarTouch && false == m_bVolAddBtnDown && false == m_bVolSubBtnDown
                                && false == m_bVolMuteBtnDown) {
                            m_nCount++;
                        } else {
                            m_nCount = 0;
                        }
                    }
                    m_nOldVolume = m_nVolume;
                    // Trace after a volume-button tap with no further input. The tick at 1 s sees
                    // the 0xFF marker differ and sets the count to 0. The ticks at 2 s and 3 s
                    // raise it to 1 and then 2 and keep rescheduling. The tick at 4 s reaches 3,
                    // so the panel hides about four seconds after the tap.
                    if (m_nCount < 3) {
                        m_volumeLayout.setVisibility(View.VISIBLE);
                        sendEmptyMessageDelayed(SAMPLE_DATA_CHANGE_MSG, 1000);
                    } else {
                        // Ends the loop. It restarts only when a touch or onVolumeChange posts a
                        // new tick.
                        removeMessages(SAMPLE_DATA_CHANGE_MSG);
                        m_volumeLayout.setVisibility(View.INVISIBLE);
                    }
                    break;
            }
        }
    };

    /**
     * Menu slots not yet given a role. prepareData fills this list in order, and
     * addAudioSettingButton takes slots from the front.
     */
    private ArrayList<ImageButton> availableSettingBtn = new ArrayList<ImageButton>();
    /**
     * The audioSettingBtn fields hold the numbered slots of the inflated menu layout.
     * m_max_menuBtn opens the menu, m_min_menuBtn closes it and m_exitBtn leaves the settings.
     */
    private ImageButton audioSettingBtn1, audioSettingBtn2, audioSettingBtn3, audioSettingBtn4, audioSettingBtn5,
            audioSettingBtn6, m_max_menuBtn, m_min_menuBtn, m_exitBtn;

    /**
     * Dispatches on the view id. addAudioSettingButton rewrites the ids of the numbered slots, and
     * that is how each slot reaches its case here. Each case beeps and hides the menu. Most cases
     * also request a sub view whose number matches a case in switchSubView: sub/loud 4, alignment
     * 11, EQ 0, fader/balance 1 and gain 6. The minimize and crossover cases only hide the menu.
     */
    public View.OnClickListener m_OnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
            case R.id.menu_min_btn:
                m_BluetoothManager.sendBeeVoice();
                m_audio_menu_layout.startAnimation(m_translateAnimation_OUT);
                m_audio_menu_layout.setVisibility(View.GONE);
                break;
            case R.id.audio_sub_loud_setting_btn:
                m_BluetoothManager.sendBeeVoice();
                // Hidden without the slide-out animation, like the fader/balance and gain cases.
                m_audio_menu_layout.setVisibility(View.INVISIBLE);
                m_BluetoothManager.gotoSubViewActivity(4);
                break;
            case R.id.audio_alignment_setting_btn:
                m_BluetoothManager.sendBeeVoice();
                m_audio_menu_layout.startAnimation(m_translateAnimation_OUT);
                m_audio_menu_layout.setVisibility(View.INVISIBLE);
                m_BluetoothManager.gotoSubViewActivity(11);
                break;
            case R.id.audio_cross_setting_btn:
                m_BluetoothManager.sendBeeVoice();
                m_audio_menu_layout.startAnimation(m_translateAnimation_OUT);
                m_audio_menu_layout.setVisibility(View.GONE);
                break;
            case R.id.audio_eq_setting_btn:
                m_BluetoothManager.sendBeeVoice();
                m_audio_menu_layout.startAnimation(m_translateAnimation_OUT);
                m_audio_menu_layout.setVisibility(View.GONE);
                m_BluetoothManager.gotoSubViewActivity(0);
                break;
            case R.id.audio_fad_bal_setting_btn:
                m_BluetoothManager.sendBeeVoice();
                m_audio_menu_layout.setVisibility(View.INVISIBLE);
                m_BluetoothManager.gotoSubViewActivity(1);

                break;
            case R.id.setting_gain_btn:
                m_BluetoothManager.sendBeeVoice();
                m_audio_menu_layout.setVisibility(View.INVISIBLE);
                m_BluetoothManager.gotoSubViewActivity(6);

                break;
            default:
                break;
            }
        }
    };

    // ============================================ onCreate
    // ======================================================
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e(TAG, "++ onCreate ++");
        // Must be set before initActivity, which reads saved values and inflates layouts through
        // it.
        context = this;
        ap = (Ap) getApplicationContext();
        // Constructed only for whatever its constructor does; the instance is not kept.
        new DisplayUtils(TAG);
        initActivity();
    }

    // ============================================ onDestroy
    // ========================================================
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.e(TAG, "=== onStart() ==");
        // The saved value is masked to its low byte before conversion, so the default -1 becomes
        // 0xFF and a missing key never equals 160.
        int main_view_id = ByteUtils.byteToUInt((byte) (MyUtils.ReadSaveValue(context, AppGlobal.SAVE_PATH,
                "current.main.view.id", -1) & 0xFF));
        // 160 is the main view id that switchMode saves before leaving, so a later start after
        // that finishes at once. The rest of onStart still runs, including listener registration.
        if (main_view_id == 160) {
            finish();
        }
        sub_type = ByteUtils.byteToUInt((byte) (MyUtils.ReadSaveValue(context, AppGlobal.SAVE_PATH,
                "current.sub.view.id", -1) & 0xFF));
        // Any saved sub view other than 12, 13 or 14 goes to switchSubView. That method opens
        // another settings activity, only finishes, or does nothing for ids it has no case for.
        if (sub_type != 12
                && sub_type != 13
                && sub_type != 14) {
            switchSubView(sub_type);
        }
        m_BluetoothManager = BluetoothManager.getInstance();
        // Null-checked here, although most handlers that use m_BluetoothManager later do not check
        // it.
        if (null != m_BluetoothManager) {
            m_BluetoothManager.setonSunplusDataChangeListener(this);
            m_BluetoothManager.setonBTDisconnectStatusChangeListener(this);
            m_BluetoothManager.setonBTStatusChangeListener(this);
            m_BluetoothManager.setonOpenActyTaskListener(this);
            m_BluetoothManager.setonSubViewChangeListener(this);
            m_BluetoothManager.setonVolumeListener(this);
            m_BluetoothManager.setonMuteListener(this);
            m_BluetoothManager.setOnXoverTypeChangeListener(this);
        }
    }

    // =================================================== onResume
    // ====================================================
    @Override
    synchronized public void onResume() {
        super.onResume();
        Log.e(TAG, "++ onResume ++");
        // Enables the callbacks that check m_bIsMyUI.
        m_bIsMyUI = true;

    }

    // ============================================ onPause
    // =======================================================
    @Override
    synchronized public void onPause() {
        super.onPause();
        Log.e(TAG, "++ onPause ++");
        // Disables them again, so a paused screen neither finishes itself nor redraws on device
        // events.
        m_bIsMyUI = false;

    }

    /**
     * Builds the whole UI from audio_setting_cross_3w and rebinds every listener. onCreate and
     * onConfigurationChanged both call it, so each view reference is fetched again on every call.
     * Order matters: the animations exist before the listeners that start them, the labels are
     * found before updateXoverLabel writes them, and xover3WType is set before that method reads
     * it.
     */
    public void initActivity() {
        setContentView(R.layout.audio_setting_cross_3w);
        m_animation = ScreenUtils.getRotateAnimation();
        m_translateAnimation_IN = ScreenUtils.getTranslateAnimation_R2L();
        m_translateAnimation_IN.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                // m_max_menuBtn is assigned later in initActivity. This listener runs only when
                // the animation starts after a touch, by which time the field is set.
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

        m_audio_menu_layout = (LinearLayout) findViewById(R.id.audio_menu_layout);
        // The saved setup type decides how many menu slots prepareData builds. The default of 0
        // falls into its two-slot case.
        int current_setup_type = MyUtils.ReadSaveValue(context, AppGlobal.SAVE_PATH, "audio.setup.type", 0);
        prepareData(current_setup_type);
        // The menu starts hidden; ACTION_UP on m_max_menuBtn shows it and slides it in.
        m_audio_menu_layout.setVisibility(View.INVISIBLE);
        m_audio_menu_layout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Claims ACTION_DOWN, so the rest of the gesture stays with the menu and is not
                // passed to views behind it.
                return event.getAction() == MotionEvent.ACTION_DOWN;
            }
        });
        m_max_menuBtn = (ImageButton) findViewById(R.id.menu_max_btn);
        m_max_menuBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    m_BluetoothManager.sendBeeVoice();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    m_audio_menu_layout.setVisibility(View.VISIBLE);
                    m_audio_menu_layout.startAnimation(m_translateAnimation_IN);

                }
                // Returning false leaves the button's own touch handling in place. The beep plays
                // on press, and the menu opens on release.
                return false;
            }
        });

        m_exitBtn = (ImageButton) findViewById(R.id.setting_quit_btn);
        m_exitBtn.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    m_BluetoothManager.sendBeeVoice();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {

                    // Sends the same two-byte command and saves the same sub view 254 as the back
                    // key in onKeyDown, but this path does not call finish.
                    byte[] setting = { 0x03, 0x5B };
                    m_BluetoothManager.write_with_crc(setting);
                    MyUtils.WriteValueToSaveFile(context, "current.sub.view.id", 254);
                }
                return false;
            }
        });

        m_volumeLayout = (LinearLayout) findViewById(R.id.volume_layout_parent);
        // The volume panel starts hidden; openVolumeLayout shows it.
        m_volumeLayout.setVisibility(View.INVISIBLE);

        m_volBtn = (ImageButton) findViewById(R.id.vol_btn);
        m_nMute = MyUtils.ReadSaveValue(context, AppGlobal.SAVE_PATH, "mute.value", 0);
        // The title icon reflects the saved mute flag before the volume panel is set up.
        m_volBtn.setBackgroundResource(m_nMute == 1 ? R.drawable.vol_title_mute_icon : R.drawable.vol_title_icon);
        m_volBtn.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    m_BluetoothManager.sendBeeVoice();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    openVolumeLayout();

                    // This marker makes the first hide-loop tick treat the volume as changed, so
                    // the panel gets its full idle delay.
                    m_nOldVolume = 0xFF;

                    // Pending ticks are removed before a new one is posted, so only one loop runs.
                    // Without this, each tap would add a loop, the count would rise faster and the
                    // panel would hide sooner.
                    m_VolumeHandler.removeMessages(SAMPLE_DATA_CHANGE_MSG);
                    m_VolumeHandler.sendEmptyMessageDelayed(SAMPLE_DATA_CHANGE_MSG, 1000);

                }
                return false;
            }
        });

        initVolumeLayout();

        // Derived from the shared current sub view id: 14 gives 1 and anything else gives 0.
        // updateXoverLabel reads it for crossover type 1.
        if (ap.systemAp.currentSubViewId == 14) {
            ap.audioAp.xover3WType = 1;
        } else {
            ap.audioAp.xover3WType = 0;
        }
        Log.d(TAG, "" + ap.audioAp.xover3WType);
        frontSpeakerLabel = (TextView)findViewById(R.id.front_speaker_label);
        rearSpeakerLabel = (TextView)findViewById(R.id.rear_speaker_label);
        wooferLeftLabel = (TextView)findViewById(R.id.woofer_left_label);
        wooferRightLabel = (TextView)findViewById(R.id.woofer_right_label);
        updateXoverLabel(ap.audioAp.xoverType);
        frontSpeakerLeftBtn = (ImageButton)findViewById(R.id.front_speaker_left_btn);
        frontSpeakerRightBtn = (ImageButton)findViewById(R.id.front_speaker_right_btn);
        rearSpeakerLeftBtn = (ImageButton)findViewById(R.id.rear_speaker_left_btn);
        rearSpeakerRightBtn = (ImageButton)findViewById(R.id.rear_speaker_right_btn);
        wooferLeftBtn = (ImageButton)findViewById(R.id.woofer_speaker_left_btn);
        wooferRightBtn = (ImageButton)findViewById(R.id.woofer_speaker_right_btn);
        frontSpeakerLabel.setOnClickListener(onSpeakerClickListener);
        frontSpeakerLeftBtn.setOnClickListener(onSpeakerClickListener);
        frontSpeakerRightBtn.setOnClickListener(onSpeakerClickListener);
        rearSpeakerLabel.setOnClickListener(onSpeakerClickListener);
        rearSpeakerLeftBtn.setOnClickListener(onSpeakerClickListener);
        rearSpeakerRightBtn.setOnClickListener(onSpeakerClickListener);
        wooferLeftLabel.setOnClickListener(onSpeakerClickListener);
        wooferRightLabel.setOnClickListener(onSpeakerClickListener);
        wooferLeftBtn.setOnClickListener(onSpeakerClickListener);
        wooferRightBtn.setOnClickListener(onSpeakerClickListener);
    }

    /**
     * Only types 0 and 1 change the text; any other type leaves the labels as they were. For type
     * 1, the first two rows swap roles on xover3WType: 1 puts mid range on the front row and
     * tweeter on the rear row, and 0 does the reverse.
     */
    public void updateXoverLabel(int xoverType) {
        Log.e(TAG, "updateXoverLabel type: " + xoverType);
        switch (xoverType) {
            case 0:
                Log.e(TAG, "SUBVIEW_CROSS_OVER_2W type: " + xoverType);
                frontSpeakerLabel.setText(R.string.front_lr);
                rearSpeakerLabel.setText(R.string.rear_lr);
                wooferLeftLabel.setText(R.string.subwoofer_l);
                wooferRightLabel.setText(R.string.subwoofer_r);
                break;
            case 1:
                Log.d(TAG, "" + ap.audioAp.xover3WType);
                if (ap.audioAp.xover3WType == 1) {
                    frontSpeakerLabel.setText(R.string.mid_range);
                    rearSpeakerLabel.setText(R.string.tweeter);
                    wooferLeftLabel.setText(R.string.woofer_left);
                    wooferRightLabel.setText(R.string.woofer_right);
                } else {
                    frontSpeakerLabel.setText(R.string.tweeter);
                    rearSpeakerLabel.setText(R.string.mid_range);
                    wooferLeftLabel.setText(R.string.woofer_left);
                    wooferRightLabel.setText(R.string.woofer_right);
                }
                break;
        }
    }

    @Override
    public void onXoverTypeChange(byte[] value) {
        // Ignores the bytes passed in and redraws from ap.audioAp.xoverType. It runs even when
        // this screen is not in the foreground.
        updateXoverLabel(ap.audioAp.xoverType);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Stops the hide loop, so no tick touches the panel after finishing.
                m_VolumeHandler.removeMessages(SAMPLE_DATA_CHANGE_MSG);
                m_BluetoothManager.sendBeeVoice();
                // The same command and saved sub view as m_exitBtn, after which this screen
                // finishes and slides out.
                byte[] setting = { 0x03, 0x5B };
                m_BluetoothManager.write_with_crc(setting);
                MyUtils.WriteValueToSaveFile(context, "current.sub.view.id", 254);
                this.finish();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                break;
        }
        // The result of super is returned for every key, including the back key after finish() has
        // already been called.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.e(TAG, "++ onConfigurationChanged ++");
        // Rebuilds the layout and listeners. m_BluetoothManager keeps its value, while
        // readVolumeMute, reached through initVolumeLayout, reloads m_nVolume and m_nMute from the
        // save file.
        initActivity();
    }

    @Override
    public void onStop() {
        m_bIsMyUI = false;
        Log.e(TAG, "++ onConfigurationChanged ++");
        // Finishes if the screen is off at stop time, so turning the display off closes this
        // screen instead of leaving it stopped.
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        if (false == pm.isScreenOn()) {
            finish();
        }
        super.onStop();
    }

    /**
     * Each handled mode first sends {0x05, 0xFE}, saves sub view 254 and finishes this screen.
     * Modes 0 and 160 also save main view 160 and open nothing. Mode 1 opens RadioActivity, 2 to 4
     * UsbPlayActivity, 5 StreamPlayActivity, 6 AuxInActivity, 7 AvInActivity and 8 SxmActivity.
     * Any other mode does nothing at all.
     */
    public void switchMode(int mode) {
        switch (mode) {
            case 0:
            case 160:
                m_BluetoothManager.write_with_crc(new byte[] {(byte)0x05, (byte)0xFE});
                MyUtils.WriteValueToSaveFile(context, "current.sub.view.id", 254);
                // While main view 160 stays saved, onStart finishes any later start of this
                // activity.
                MyUtils.WriteValueToSaveFile(context, "current.main.view.id", 160);
                AudioSettingSpeakerActivity.this.finish();

                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                break;
            case 2:
            case 3:
            case 4:
                m_BluetoothManager.write_with_crc(new byte[] {(byte)0x05, (byte)0xFE});
                MyUtils.WriteValueToSaveFile(context, "current.sub.view.id", 254);
                // RESULT_OK is set before finish, so it goes to the caller. Modes 0 and 160 set no
                // result.
                setResult(RESULT_OK, new Intent());
                AudioSettingSpeakerActivity.this.finish();
                Intent intentUsb = new Intent();
                intentUsb.setClass(context, UsbPlayActivity.class);
                intentUsb.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intentUsb);

                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                break;
            case 5:
                m_BluetoothManager.write_with_crc(new byte[] {(byte)0x05, (byte)0xFE});
                MyUtils.WriteValueToSaveFile(context, "current.sub.view.id", 254);
                setResult(RESULT_OK, new Intent());
                AudioSettingSpeakerActivity.this.finish();
                Intent intentBT = new Intent();
                intentBT.setClass(context, StreamPlayActivity.class);
                intentBT.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intentBT);

                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                break;
            case 6:
                m_BluetoothManager.write_with_crc(new byte[] {(byte)0x05, (byte)0xFE});
                MyUtils.WriteValueToSaveFile(context, "current.sub.view.id", 254);
                setResult(RESULT_OK, new Intent());
                AudioSettingSpeakerActivity.this.finish();
                Intent intentAux = new Intent();
                intentAux.setClass(context, AuxInActivity.class);
                intentAux.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intentAux);

                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                break;
            case 7:
                m_BluetoothManager.write_with_crc(new byte[] {(byte)0x05, (byte)0xFE});
                MyUtils.WriteValueToSaveFile(context, "current.sub.view.id", 254);
                setResult(RESULT_OK, new Intent());
                AudioSettingSpeakerActivity.this.finish();
                Intent intentAv = new Intent();
                intentAv.setClass(context, AvInActivity.class);
                intentAv.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intentAv);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                break;
            case 1:
                m_BluetoothManager.write_with_crc(new byte[] {(byte)0x05, (byte)0xFE});
                MyUtils.WriteValueToSaveFile(context, "current.sub.view.id", 254);
                setResult(RESULT_OK, new Intent());
                AudioSettingSpeakerActivity.this.finish();
                Intent intentRadio = new Intent();
                intentRadio.setClass(context, RadioActivity.class);
                intentRadio.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intentRadio);
                overridePendingTransition(
                        R.anim.slide_in_left, R.anim.slide_out_left);
                break;
            case 8:
                m_BluetoothManager.write_with_crc(new byte[] {(byte)0x05, (byte)0xFE});
                MyUtils.WriteValueToSaveFile(context, "current.sub.view.id", 254);
                setResult(RESULT_OK, new Intent());
                AudioSettingSpeakerActivity.this.finish();
                Intent intentSXM = new Intent();
                intentSXM.setClass(context, SxmActivity.class);
                intentSXM.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intentSXM);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                break;
            default:
                break;
        }
    }

    @Override
    public void onSwitchModeChange(int mode) {
        // Mode switches are ignored while this screen is paused.
        if (m_bIsMyUI) {
            switchMode(mode);
        }
    }

    @Override
    public void onSubViewChange(int nSubViewID) {
        Log.e(TAG, "onSubViewChange mode = " + nSubViewID + "" + m_bIsMyUI);
        if (m_bIsMyUI) {
            // Only sub view 254 closes this screen; other ids are ignored here.
            if (nSubViewID == 254) {
                AudioSettingSpeakerActivity.this.finish();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
            }
        }
    }

    /**
     * Each listed id finishes this screen and starts its settings activity with request code 18: 0
     * EQ, 1 fader/balance, 2 zone balance, 3 treble/bass, 4 sub/loud, 6 gain and 11 time
     * alignment. 254 only finishes, and other ids such as 5 or 7 do nothing. This class defines no
     * onActivityResult for code 18.
     */
    public void switchSubView(int subViewType) {
        Log.e(TAG, "switchSubView = " + subViewType);
        switch (subViewType) {
            case 0:
                AudioSettingSpeakerActivity.this.finish();
                startActivityForResult(
                        new Intent(AudioSettingSpeakerActivity.this, AudioSettingEqActivity.class),
                        18);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                break;
            case 1:
                AudioSettingSpeakerActivity.this.finish();
                Intent intentSubFB = new Intent(context,
                        AudioSettingFadBalActivity.class);
                startActivityForResult(intentSubFB, 18);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                break;
            case 2:
                AudioSettingSpeakerActivity.this.finish();
                Intent intentSubZB = new Intent(AudioSettingSpeakerActivity.this,
                        AudioSettingZoneBalanceActivity.class);
                startActivityForResult(intentSubZB, 18);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                break;
            case 4:
                AudioSettingSpeakerActivity.this.finish();
                startActivityForResult(
                        new Intent(context, AudioSettingSubLoudActivity.class),
                        18);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                break;
            case 11:
                AudioSettingSpeakerActivity.this.finish();
                startActivityForResult(new Intent(AudioSettingSpeakerActivity.this,
                        AudioSettingTimeAlignmentActivity.class), 18);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                break;
            case 3:
                AudioSettingSpeakerActivity.this.finish();
                Intent intentTB = new Intent(AudioSettingSpeakerActivity.this,
                        AudioSettingTrebleBassActivity.class);
                startActivityForResult(intentTB, 18);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                break;
            case 6:
                AudioSettingSpeakerActivity.this.finish();
                startActivityForResult(new Intent(context, AudioSettingGainActivity.class), 18);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                break;
            case 254:
                AudioSettingSpeakerActivity.this.finish();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                break;
            default:
                break;
        }
    }

    @Override
    public void onOpenActyTaskChange(int nSubViewID) {
        if (m_bIsMyUI == true) {
            Log.e(TAG, "onOpenActyTaskChange recv jump subview id = " + nSubViewID);
            // Uses the same id table as the redirect in onStart, but only while in the foreground.
            switchSubView(nSubViewID);
        }

    }

    @Override
    public void onBTDisconnectChange(byte status) {
        // Not gated by m_bIsMyUI, so a disconnect closes this screen even while it is paused or
        // stopped.
        close_and_to_home();

    }

    /**
     * Saves sub view 254, sets RESULT_OK and finishes; unlike switchMode, it sends no command to
     * the device.
     */
    public void close_and_to_home() {
        MyUtils.WriteValueToSaveFile(context, "current.sub.view.id", 254);
        setResult(RESULT_OK, new Intent());
        AudioSettingSpeakerActivity.this.finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
    }

    @Override
    public void onBTStatusChange(int status) {
        if (m_bIsMyUI) {
            // Status 0 or 1 closes the screen the same way close_and_to_home does; other statuses
            // are ignored.
            if (status == 1 || status == 0) {
                MyUtils.WriteValueToSaveFile(context, "current.sub.view.id", 254);
                setResult(RESULT_OK, new Intent());
                AudioSettingSpeakerActivity.this.finish();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                return;
            }
        }
    }

    // ================================================= Volume Layout
    // ====================================================

    public void initVolumeLayout() {
        // Binds the volume panel controls, then loads the saved volume and mute and paints them.
        // initActivity calls this after binding m_volBtn, which updateVolumeMute also paints.
        m_volTextView = (TextView) findViewById(R.id.vol_value);

        m_Layout1 = (LinearLayout) findViewById(R.id.volume_layout_1);
        m_Layout1.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    m_BluetoothManager.sendBeeVoice();
                    // Cancels the loop before hiding, so a pending tick cannot make the panel
                    // visible again.
                    m_VolumeHandler.removeMessages(SAMPLE_DATA_CHANGE_MSG);
                    m_volumeLayout.setVisibility(View.INVISIBLE);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                }
                // Returning true consumes the whole gesture in this area.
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
                if (event.getAction() == MotionEvent.ACTION_DOWN) {

                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                }
                // Consumes every touch without acting, so touches in this area are not handed on
                // to its parent views.
                return true;
            }
        });

        m_volMuteBtn = (ImageButton) findViewById(R.id.vol_mute_btn);
        m_volMuteBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    m_BluetoothManager.sendBeeVoice();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Sends command byte 0x06 with the current m_nMute value. m_nMute and the
                    // icons are not changed here; they follow onMuteChange.
                    byte[] mute = new byte[2];
                    mute[0] = (byte) 0x06;
                    mute[1] = (byte) (m_nMute & 0xff);
                    if (null != m_BluetoothManager) {
                        m_BluetoothManager.write_with_crc(mute);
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
                    // Records the press time for the 400 ms tap test on release.
                    m_lAddBtnDownTime = System.currentTimeMillis();
                    m_bVolAddBtnDown = true;
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Cleared before the tap test, so the next tick can count as idle. A press of
                    // 250 ms steps the volume once; a press of 600 ms changes nothing but still
                    // saves and restarts the loop.
                    m_bVolAddBtnDown = false;
                    // Short tap steps the volume up by one
                    if (System.currentTimeMillis() - m_lAddBtnDownTime < 400) {
                        // Clamped to ap.audioAp.volMax. For example, with volMax 35 and volume 35,
                        // a tap leaves 35 and sends 35 again through updateVolumeBar.
                        m_nVolume++;
                        if (m_nVolume > ap.audioAp.volMax) {
                            m_nVolume = ap.audioAp.volMax;
                        }
                        updateVolumeBar(m_nVolume);
                    }

                    // Both values are saved on every release, so readVolumeMute restores them
                    // whenever initActivity runs again.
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
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    m_bVolSubBtnDown = false;
                    // Short tap steps the volume down by one
                    if (System.currentTimeMillis() - m_lSubBtnDownTime < 400) {
                        m_nVolume--;
                        // Clamped at 0, so a tap at 0 sends 0 again.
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
        // The seek bar range follows ap.audioAp.volMax as read at bind time.
        m_volSeekBar.setMax(ap.audioAp.volMax);
        m_volSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (m_bVolSeekBarTouch) {
                    // During a drag, each progress step sends command 0x07 with the new volume,
                    // saves it and repaints through updateVolumeMute.
                    m_nVolume = progress;

                    m_BluetoothManager.SendVibate();
                    byte[] setVolume = new byte[2];
                    setVolume[0] = (byte) 0x07;
                    // Masking keeps the low 8 bits, so a volume of 300 would go out as 44.
                    setVolume[1] = (byte) (m_nVolume & 0xff);
                    if (null != m_BluetoothManager) {
                        m_BluetoothManager.write_with_crc(setVolume);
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

        // Read first, so updateVolumeMute paints the saved values rather than whatever the fields
        // held before.
        readVolumeMute();
        updateVolumeMute();
    }

    /**
     * Repaints every volume view from m_nVolume and m_nMute without sending anything to the
     * device.
     */
    public void updateVolumeMute() {
        m_volMuteBtn.setImageResource(m_nMute == 1 ? R.drawable.vol_mute_icon : R.drawable.vol_icon);
        m_volSeekBar.setProgress(m_nVolume);
        m_volBtn.setBackgroundResource(m_nMute == 1 ? R.drawable.vol_title_mute_icon
                : R.drawable.vol_title_icon);
        m_volTextView.setText(m_nMute == 1 ? "" : m_nVolume + "");
    }

    /**
     * Missing keys read as 0, which gives volume 0 and unmuted.
     */
    public void readVolumeMute() {
        m_nMute = MyUtils.ReadSaveValue(context, AppGlobal.SAVE_PATH, "mute.value", 0);
        m_nVolume = MyUtils.ReadSaveValue(context, AppGlobal.SAVE_PATH, "volume.value", 0);
    }

    /**
     * Sends value to the device with command byte 0x07 and moves the seek bar to it. The text and
     * icons are drawn from m_nVolume and m_nMute, not from value.
     */
    public void updateVolumeBar(int value) {
        byte[] setVolume = new byte[2];
        setVolume[0] = (byte) 0x07;
        setVolume[1] = (byte) (value & 0xff);
        if (null != m_BluetoothManager) {
            m_BluetoothManager.write_with_crc(setVolume);
        }

        // This setProgress sends nothing further, because onProgressChanged acts only while
        // m_bVolSeekBarTouch is set.
        m_volSeekBar.setProgress(value);

        m_volMuteBtn.setImageResource(m_nMute == 1 ? R.drawable.vol_mute_icon : R.drawable.vol_icon);
        m_volBtn.setBackgroundResource(m_nMute == 1 ? R.drawable.vol_title_mute_icon
                : R.drawable.vol_title_icon);
        m_volTextView.setText(m_nMute == 1 ? "" : m_nVolume + "");
    }

    @Override
    public void onMuteChange(byte data) {
        // Stored even while paused, so the next repaint uses the current state; only the view
        // updates wait for m_bIsMyUI. After masking the value is 0 to 255, and only 1 shows as
        // muted.
        m_nMute = data & 0xff;

        if (m_bIsMyUI) {
            m_volMuteBtn.setImageResource(m_nMute == 1 ? R.drawable.vol_mute_icon : R.drawable.vol_icon);
            m_volBtn.setBackgroundResource(m_nMute == 1 ? R.drawable.vol_title_mute_icon
                    : R.drawable.vol_title_icon);
            m_volTextView.setText(m_nMute == 1 ? "" : m_nVolume + "");
        }
    }

    @Override
    public void onVolumeChange(byte data) {
        if (m_bIsMyUI) {
            openVolumeLayout();
            // Masking maps the signed byte to 0 to 255: for example, (byte) 0xC8 gives 200 rather
            // than -56.
            m_nVolume = data & 0xff;
            if (m_nMute == 0) {
                m_volSeekBar.setProgress(m_nVolume);
            } else if (m_nMute == 1) {
                m_volSeekBar.setProgress(m_nVolume);
            }
            m_volTextView.setText(m_nMute == 1 ? "" : m_nVolume + "");

            // Restarts the hide loop. After a real change m_nVolume differs from m_nOldVolume, so
            // the first tick resets the idle count.
            m_VolumeHandler.removeMessages(SAMPLE_DATA_CHANGE_MSG);
            m_VolumeHandler.sendEmptyMessageDelayed(SAMPLE_DATA_CHANGE_MSG, 1000);
        }
    }

    public void openVolumeLayout() {
        // Only switches from INVISIBLE to VISIBLE; this class never sets the panel to any third
        // state.
        if (m_volumeLayout.getVisibility() == View.INVISIBLE) {
            m_volumeLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Rebuilds the settings menu with setupType slots: 3, 4, 5 and 6 inflate layouts with that
     * many buttons, and any other value inflates the two-button layout. The slots are collected in
     * order into availableSettingBtn and then handed to addAudioSettingButton.
     */
    public void prepareData(int setupType) {
        // Clearing both first lets initActivity run again after a configuration change without
        // leftover views or stale slots.
        m_audio_menu_layout.removeAllViews();
        availableSettingBtn.clear();
        new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        m_audio_menu_layout.setGravity(Gravity.CENTER_VERTICAL);

        LinearLayout layout;
        switch (setupType) {
            default:
                layout = (LinearLayout) LayoutInflater.from(context).inflate(
                        R.layout.audio_setting_select_2, null);
                m_audio_menu_layout.addView(layout);
                // findViewById searches the activity's content view, which now holds the inflated
                // layout added just above.
                audioSettingBtn1 = (ImageButton) findViewById(R.id.audio_setting_btn_1);
                availableSettingBtn.add(audioSettingBtn1);
                audioSettingBtn2 = (ImageButton) findViewById(R.id.audio_setting_btn_2);
                availableSettingBtn.add(audioSettingBtn2);
                addAudioSettingButton();

                break;
            case 3:
                layout = (LinearLayout) LayoutInflater.from(context).inflate(
                        R.layout.audio_setting_select_3, null);
                m_audio_menu_layout.addView(layout);
                audioSettingBtn1 = (ImageButton) findViewById(R.id.audio_setting_btn_1);
                availableSettingBtn.add(audioSettingBtn1);
                audioSettingBtn2 = (ImageButton) findViewById(R.id.audio_setting_btn_2);
                availableSettingBtn.add(audioSettingBtn2);
                audioSettingBtn3 = (ImageButton) findViewById(R.id.audio_setting_btn_3);
                availableSettingBtn.add(audioSettingBtn3);
                addAudioSettingButton();

                break;
            case 4:
                layout = (LinearLayout) LayoutInflater.from(context).inflate(
                        R.layout.audio_setting_select_4, null);
                m_audio_menu_layout.addView(layout);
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
                layout = (LinearLayout) LayoutInflater.from(context).inflate(
                        R.layout.audio_setting_select_5, null);
                m_audio_menu_layout.addView(layout);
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
                layout = (LinearLayout) LayoutInflater.from(context).inflate(
                        R.layout.audio_setting_select_6, null);
                m_audio_menu_layout.addView(layout);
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

        }
        // The minimize button is looked up in the inflated layout itself, so every menu layout
        // variant must contain menu_min_btn.
        m_min_menuBtn = (ImageButton) layout.findViewById(R.id.menu_min_btn);
        m_min_menuBtn.setOnClickListener(m_OnClickListener);
    }

    // Assigns each enabled audio setup item to the next free menu button
    private void addAudioSettingButton() {

        // Eight saved flags are checked in a fixed order, and each enabled one claims the first
        // remaining slot. For example, with three slots and eq, faba and cross enabled, slot 1
        // becomes EQ, slot 2 fader/balance and slot 3 crossover. More enabled flags than slots
        // makes get(0) throw IndexOutOfBoundsException. Unused slots keep their layout ids and get
        // no listener here.
        if (MyUtils.ReadSaveValue(context, AppGlobal.SAVE_PATH, "audio.setup.eq", 0) == 1) {
            ImageButton button = availableSettingBtn.get(0);
            button.setImageResource(R.drawable.audio_eq_setting);
            // setId replaces the slot's id with the one m_OnClickListener switches on; the image
            // alone does not route the click.
            button.setId(R.id.audio_eq_setting_btn);
            button.setOnClickListener(m_OnClickListener);
            availableSettingBtn.remove(0);
        }

        if (MyUtils.ReadSaveValue(context, AppGlobal.SAVE_PATH, "audio.setup.treblebass", 0)==1) {
            // Treble/bass claims a slot with the same image, id and click routing as the EQ entry.
            ImageButton button = availableSettingBtn.get(0);
            button.setImageResource(R.drawable.audio_eq_setting);
            button.setId(R.id.audio_eq_setting_btn);
            button.setOnClickListener(m_OnClickListener);
            availableSettingBtn.remove(0);
        }

        if (MyUtils.ReadSaveValue(context, AppGlobal.SAVE_PATH, "audio.setup.faba", 0)==1) {

            ImageButton button = availableSettingBtn.get(0);
            button.setImageResource(R.drawable.audio_fad_bal_setting);
            button.setId(R.id.audio_fad_bal_setting_btn);
            button.setOnClickListener(m_OnClickListener);
            availableSettingBtn.remove(0);
        }

        if (MyUtils.ReadSaveValue(context, AppGlobal.SAVE_PATH, "audio.setup.zone", 0)==1) {

            // Zone claims a slot with the fader/balance image, id and click routing.
            ImageButton button = availableSettingBtn.get(0);
            button.setImageResource(R.drawable.audio_fad_bal_setting);
            button.setId(R.id.audio_fad_bal_setting_btn);
            button.setOnClickListener(m_OnClickListener);
            availableSettingBtn.remove(0);
        }

        if (MyUtils.ReadSaveValue(context, AppGlobal.SAVE_PATH, "audio.setup.alignment", 0)==1) {

            ImageButton button = availableSettingBtn.get(0);
            button.setImageResource(R.drawable.audio_time_alignment_setting);
            button.setId(R.id.audio_alignment_setting_btn);
            button.setOnClickListener(m_OnClickListener);
            availableSettingBtn.remove(0);
        }
        if (MyUtils.ReadSaveValue(context, AppGlobal.SAVE_PATH, "audio.setup.cross", 0)==1) {

            ImageButton button = availableSettingBtn.get(0);
            button.setImageResource(R.drawable.audio_cross_over_setting);
            button.setId(R.id.audio_cross_setting_btn);
            button.setOnClickListener(m_OnClickListener);
            availableSettingBtn.remove(0);
        }
        if (MyUtils.ReadSaveValue(context, AppGlobal.SAVE_PATH, "audio.setup.loud", 0)==1) {

            ImageButton button = availableSettingBtn.get(0);
            button.setImageResource(R.drawable.audio_sub_loud_setting);
            button.setId(R.id.audio_sub_loud_setting_btn);
            button.setOnClickListener(m_OnClickListener);
            availableSettingBtn.remove(0);
        }
        // Gain gets setting_gain_btn, which m_OnClickListener maps to sub view 6.
        if (MyUtils.ReadSaveValue(context, AppGlobal.SAVE_PATH, "audio.setup.gain", 0)==1) {

            ImageButton button = availableSettingBtn.get(0);
            button.setImageResource(R.drawable.gain_setting);
            button.setId(R.id.setting_gain_btn);
            button.setOnClickListener(m_OnClickListener);
            availableSettingBtn.remove(0);
        }
    }
}
