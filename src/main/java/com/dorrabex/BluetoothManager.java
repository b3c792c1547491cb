/*
 * Decodes framed messages handed to analyzeCommand, stores the decoded values in the shared Ap
 * application object and in values persisted through MyUtils, and forwards each change to the one
 * listener registered for that kind of change. There is a single instance, reached through
 * getInstance. init must run before any frame is parsed, because the command branches use the
 * context, the Ap object and the Handler it stores. Incoming frames are checked for a 0xC0 head, a
 * two-byte length and a checksum, then dispatched on their command byte; outgoing commands are
 * wrapped by write_with_crc with a 0xF0 head, length and checksum before BluetoothChatService
 * writes them. Mode changes are debounced through mDelayHandler, and some sub-view changes are
 * queued for ActyListThread, which opens at most one screen per second, so callbacks run on three
 * different threads depending on the path.
 */
package com.dorrabex;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.Vibrator;
import android.util.Log;
import android.widget.Toast;

import com.dorrabex.ap.Ap;
import com.dorrabex.datas.AppGlobal;
import com.dorrabex.utils.ByteUtils;
import com.dorrabex.utils.MyUtils;

import java.util.Arrays;
import java.util.Vector;

public class BluetoothManager {

	private static final String TAG = "BluetoothManager";
	/**
	 * Each listener field holds at most one listener for its kind of change. The matching notify
	 * method checks for null before calling, so an unregistered kind is simply not reported while
	 * its value is still stored.
	 */
	private OnVolumeChangeListener mVolumeListener;
	private OnMuteChangeListener mMuteListener;
	private OnDeviceStateListener mDeviceStateListener;
	/**
	 * Set in init by casting the application context. Command branches write decoded values into
	 * its systemAp, audioAp, rgbAp, radioAp and usbAp parts, so listeners can read the newest
	 * state from there after being notified.
	 */
	private Ap ap;// 定义ap
	private OnSunplusDataChangeListener mModeListener;
	private OnSubViewChangeListener mSubViewListener;
	private OnHomeFocusChangeListener mHomeFocusListener;
	private OnSetupFunctionModuleListener mSetupFunctionModuleListener;
	private OnDevFunctionModuleListener mDevFunctionModuleListener;
	private OnKeyCodeChangeListener mKeyCodeListener;
	private OnFadBalRangeListener mFad_Bal_RangeListener;
	private OnPlayStatusChangeListener mPlayStatusListener;
	private OnCurrentPlayTimeChangeListener mCurrentPlayTimeListener;
	private OnRadioDataChangeListener m_radioListener;
	private OnSignalChangeListener m_signalListener;
	private OnRadioAddressMSGChangeListener m_radioMsgListener;
	private OnRadioTextMSGChangeListener m_radioTextListener;
	private OnRadioPS_ChannelChangeListener m_radioPS_ChannelListener;
	private OnBTMusic_Status_ChangeListener mBTMusic_Status_Listener;
	private OnBTDisconnectListener mBT_Disconnect_Listener;
	private OnRepeatChangeListener mRepeatListener;
	private OnRandomChangeListener mRandomListener;
	private OnBalanceZoneChangeListener mBalanceZoneListener;
	private OnFaderChangeListener mFaderListener;
	private OnBalanceChangeListener mBalanceListener;
	private OnSwfChangeListener mSwfListener;
	private OnLoudChangeListener mLoudListener;
	private OnLoudCFChangeListener mLoudCFListener;
	private OnGainRangeListener mGainRangeListener;
	private OnSingleGainValueListener mSingleGainValueListener;
	private OnAllGainValueListener mAllGainValueListener;
	private OnFadBalChangeListener mFadBalListener;
	private OnRedChangeListener mRedListener;
	private OnGreenChangeListener mGreenListener;
	private OnBlueChangeListener mBlueListener;
	private OnSkinNumChangeListener mSkinNumListener;
	private OnAutoManualChangeListener mAutoManualListener;
	private OnWallpaperChangeListener mWallpaperListener;
	private OnVideoBrightnessChangeListener m_BrightnessListener;
	private OnVideoContrastChangeListener m_ContrastListener;
	private OnVideoHueChangeListener m_HueListener;
	private OnVideoSaturationChangeListener m_SaturationListener;
	private OnVideoSharpChangeListener m_SharpListener;

	private OnSwfVolChangeListener m_SwfVolListener;
	private OnSwfFreqChangeListener m_SwfFreqListener;
	private OnTotalTimeChangeListener mTotalTimeListener;
	private OnFileNameListener mFileNameListener;
	private OnMetaChangedListener mMetaChangedListener;
	private OnId3TitleListener mId3TitleListener;
	private OnId3ArtistListener mId3ArtistListener;
	private OnId3AlbumListener mId3AlbumListener;
	private OnId3PicListener mId3PicListener;
	private OnEQChangeListener mEQListener;
	private OnEqRangeChangeListener mEQRangeListener;
	private OnSingleEqValueListener singleEqValueListener;
	private OnAllEqValueListener allEqValueListener;
	private OnAlignmentUnitListener mAlignmentUnitListener;
	private OnAlignmentPositionListener mAlignmentPositionListener;
	private OnSingleAlignmentDelayListener mSingleAlignmentDelayListener;
	private OnAllAlignmentDelayListener mAllAlignmentDelayListener;
	private OnXoverTypeListener mXoverTypeListener;
	private OnXoverSpeakerEnableListener mXoverSpeakerEnableListener;
	private OnXoverSpeakerRangeListener mXoverSpeakerRangeListener;
	private OnXoverSpeakerValueListener mXoverSpeakerValueListener;
	private OnXoverSingleSpeakerValueListener mXoverSingleSpeakerValueListener;
	private OnSingleAlignmentGainValueListener mSingleAlignmentGainValueListener;
	private OnSxmLockStatusListener mSxmLockStatusListener;
	private OnSxmPWD_StatusListener mSxmPWD_StatusListener;
	private OnSxmBandListener mSxmBandListener;
	private OnSxmChannel_NumListener mSxmChannel_NumListener;
	private OnSxmChannel_NameListener mSxmChannel_NameListener;
	private OnSxmCategory_NameListener mSxmCategory_NameListener;
	private OnSxmArtistListener mSxmArtistListener;
	private OnSxmSongListener mSxmSongListener;
	private OnSxmInfoListener mSxmInfoListener;
	private OnSxmChannel_UListener mSxmChannel_UListener;
	private OnSxmCategory_NumListener mSxmCategory_NumListener;
	private OnSxmSignal_GradeListener mSxmSignal_GradeListener;
	private OnSxmTuner_StatusListener mSxmTuner_StatusListener;
	private OnSxmIndCodeListener mSxmIndCodeListener;
	private OnSxmUpdatePWDListener mSxmUpdatePWDListener;
	private OnTrebleBassListener mTrebleBassListener;
	/**
	 * Application context source for persisted writes, broadcasts and toasts; null until init, so
	 * analyzeCommand must not run before it.
	 */
	private Context context = null;
	/**
	 * Receives every frame built by write_with_crc; while it is null, frames are built and then
	 * dropped.
	 */
	private BluetoothChatService mBlueToothChatService = null;
	/**
	 * Handler supplied to init; command 5 posts a message with what 8 and the new mode in arg1 to
	 * it for each debounced mode change.
	 */
	private Handler mHandler;
	String navTag = "daohang";
	String text = "";
	String text1 = "";
	/**
	 * Worker that opens queued sub-views; it is created and started by init and cleared by stop.
	 */
	ActyListThread m_ActyListThread = null;
	
	/**
	 * The only instance, created lazily by getInstance; the private constructor prevents any
	 * other.
	 */
	private static BluetoothManager m_BluetoothManager = null;

	int temp_test = 0;
	/**
	 * Last mode that was compared in command 5; -1 means none, so the next mode frame always
	 * counts as a change. setOldMode and the device id branch of command 1 restore -1.
	 */
	private int m_nOld_Mode = -1;
	/**
	 * Last sub-view id seen in command 6; starts at 254, and setOldSubView sets -1 so the next id
	 * is treated as new.
	 */
	private int m_nOld_SubView_ID = 254;
	/**
	 * Latest mode from command 5, updated even when it did not change; commands 16 and 17 use it
	 * to choose their save keys.
	 */
	private int m_nCurrent_Mode = -1;
	/**
	 * Command 5 is ignored while this is false; the device id command sets it to true.
	 */
	private boolean m_bRecv_Dev_ID_Right = true;
	private int nIS_CD = 0;
	private int m_nTestRds = 0;
	/**
	 * Band taken from bits 0 to 3 of the fourth frame byte of the last frequency frame (command
	 * 92); command 97 uses it to pick the save keys. It is 0 until the first frequency frame
	 * arrives.
	 */
	private int m_nNewBand;

	/**
	 * Delay in milliseconds for the next posted mode message: 0 normally, 1000 once a
	 * still-pending message has been replaced, and back to 0 when a message is delivered.
	 */
	private int m_nSwitchModeDelay = 0;
	
	/**
	 * Listeners fed by the public notify methods near the end of the class, not by received
	 * frames.
	 */
	private OnSxmBtnActionListener mSxmBtnActionListener;
	private OnSxmMatureLockStatusChangeListener mSxmMatureLockStatusListener;

	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs the singleton, so
	 * the first getInstance call has to come from a thread with a Looper, such as the main thread;
	 * handleMessage, and thus the mode listener on the delayed path, runs there.
	 */
	private final Handler mDelayHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == DELAY_SWITCH_MODE) {
				int nMode = msg.arg1;
				// Resetting before notifying means that the next mode change, once this one is
				// delivered, is posted again without delay.
				m_nSwitchModeDelay = 0;
				notifySwitchModeValueChange(nMode);
			}
		}
	};
	
	/**
	 * Queue of sub-view ids shared by addNewTask and ActyListThread. Vector makes each call
	 * synchronized, and its monitor is also the object used for wait and notify between the two
	 * threads.
	 */
	private Vector<Integer> m_vecActyList = new Vector<Integer>();
	/**
	 * Obtained in init; SendVibate uses it, so vibration needs init first when
	 * AppGlobal.SUPPORT_VIBRATE is set.
	 */
	private Vibrator m_vibrator = null;
	/**
	 * The only message code mDelayHandler acts on; removeMessages and hasMessages use it to find a
	 * pending mode message.
	 */
	private final static int DELAY_SWITCH_MODE = 1;
	PowerManager.WakeLock wl;

	/**
	 * 构造
	 */
	private BluetoothManager() {
	}

	/**
	 * Setters replace the stored listener instead of adding to a list, so when a second screen
	 * registers for the same kind, the first stops receiving updates; passing null switches the
	 * notification off.
	 */
	public void setonDevFunctionModuleListener(
			OnDevFunctionModuleListener l) {
		mDevFunctionModuleListener = l;
	}

	public void setonKeycodeChangeListener(
			OnKeyCodeChangeListener l) {
		this.mKeyCodeListener = l;
	}

	/**
	 * One listener covers disc, USB and SD card insertion, fed by commands 53, 54 and 55 in turn.
	 */
	public void setonDeviceStateListener(OnDeviceStateListener l) {
		mDeviceStateListener = l;
	}

	public void setonVolumeListener(OnVolumeChangeListener l) {
		mVolumeListener = l;
	}

	public void setonMuteListener(OnMuteChangeListener l) {
		mMuteListener = l;
	}

	/**
	 * Receives mode changes from command 5, either at once for modes 0 and 0xA0 or through the
	 * debounced path for the other listed modes.
	 */
	public void setonSunplusDataChangeListener(
			OnSunplusDataChangeListener l) {
		mModeListener = l;
	}

	/**
	 * Called only for sub-view ids that command 6 does not queue for ActyListThread.
	 */
	public void setonSubViewChangeListener(OnSubViewChangeListener l) {
		mSubViewListener = l;
	}

	public void setonHomeFocusChangeListener(OnHomeFocusChangeListener l) {
		mHomeFocusListener = l;
	}

	public void setonSetupFunctionModuleChangeListener(
			OnSetupFunctionModuleListener l) {
		mSetupFunctionModuleListener = l;
	}

	public void setonFadBalRangeChangeListener(OnFadBalRangeListener l) {
		mFad_Bal_RangeListener = l;
	}

	public void setonPlayStatusChangeListener(OnPlayStatusChangeListener l) {
		mPlayStatusListener = l;
	}

	public void setonCurrentPlayTimeChangeListener(
			OnCurrentPlayTimeChangeListener l) {
		mCurrentPlayTimeListener = l;
	}

	/**
	 * The same listener gets both frequency frames (command 92) and preset frames (command 93).
	 */
	public void setonRadioChangeListener(OnRadioDataChangeListener l) {
		m_radioListener = l;
	}

	/**
	 * Gets both the LOC/DX value (command 90) and the RDS flag byte (command 91).
	 */
	public void setonSignalChangeListener(OnSignalChangeListener l) {
		m_signalListener = l;
	}

	public void setonRadioAddressMsgChangeListener(
			OnRadioAddressMSGChangeListener l) {
		m_radioMsgListener = l;
	}

	public void setonRadioTextMsgChangeListener(OnRadioTextMSGChangeListener l) {
		m_radioTextListener = l;
	}

	public void setonRadioPS_ChannelChangeListener(
			OnRadioPS_ChannelChangeListener l) {
		m_radioPS_ChannelListener = l;
	}

	public void setonBTMusic_StatusChangeListener(
			OnBTMusic_Status_ChangeListener l) {
		mBTMusic_Status_Listener = l;
	}

	public void setonBTDisconnectStatusChangeListener(
			OnBTDisconnectListener l) {
		mBT_Disconnect_Listener = l;
	}

	public void setonRepeatChangeListener(OnRepeatChangeListener l) {
		mRepeatListener = l;
	}

	public void setonRandomChangeListener(OnRandomChangeListener l) {
		mRandomListener = l;
	}

	public void setonBalanceZoneListener(OnBalanceZoneChangeListener l) {
		mBalanceZoneListener = l;
	}

	public void setonFaderChangeListener(OnFaderChangeListener l) {
		mFaderListener = l;
	}

	public void setonBalanceChangeListener(OnBalanceChangeListener l) {
		mBalanceListener = l;
	}

	public void setonSwfChangeListener(OnSwfChangeListener l) {
		mSwfListener = l;
	}

	public void setonLoudChangeListener(OnLoudChangeListener l) {
		mLoudListener = l;
	}

	public void setonLoudCFChangeListener(OnLoudCFChangeListener l) {
		mLoudCFListener = l;
	}

	public void setonGainRangeListener(OnGainRangeListener l) {
		mGainRangeListener = l;
	}

	public void setonSingleGainValueListener(OnSingleGainValueListener l) {
		mSingleGainValueListener = l;
	}

	public void setonAllGainValueListener(OnAllGainValueListener l) {
		mAllGainValueListener = l;
	}

	public void setonFadBalChangeListener(OnFadBalChangeListener l) {
		mFadBalListener = l;
	}

	public void setonRedChangeListener(OnRedChangeListener l) {
		mRedListener = l;
	}

	public void setonGreenChangeListener(OnGreenChangeListener l) {
		mGreenListener = l;
	}

	public void setonBlueChangeListener(OnBlueChangeListener l) {
		mBlueListener = l;
	}

	public void setonSkinNumChangeListener(OnSkinNumChangeListener l) {
		mSkinNumListener = l;
	}

	public void setonAutoManualChangeListener(OnAutoManualChangeListener l) {
		mAutoManualListener = l;
	}

	public void setonWallpaperChangeListener(OnWallpaperChangeListener l) {
		mWallpaperListener = l;
	}

	public void setonBrightnessChangeListener(
			OnVideoBrightnessChangeListener l) {
		m_BrightnessListener = l;
	}

	public void setonContrastChangeListener(OnVideoContrastChangeListener l) {
		m_ContrastListener = l;
	}

	public void setonHueChangeListener(OnVideoHueChangeListener l) {
		m_HueListener = l;
	}

	public void setonSaturationChangeListener(
			OnVideoSaturationChangeListener l) {
		m_SaturationListener = l;
	}

	public void setonSharpChangeListener(OnVideoSharpChangeListener l) {
		m_SharpListener = l;
	}

	public void setonSwfVolChangeListener(OnSwfVolChangeListener l) {
		m_SwfVolListener = l;
	}

	public void setonSwfFreqChangeListener(OnSwfFreqChangeListener l) {
		m_SwfFreqListener = l;
	}

	public void setonTotalTimeChangeListener(OnTotalTimeChangeListener l) {
		mTotalTimeListener = l;
	}

	public void setOnFileNameListener(OnFileNameListener l) {
		mFileNameListener = l;
	}

	/**
	 * The stored listener is told when command 11 clears the song text, before new name and tag
	 * frames arrive.
	 */
	public void setOnId3MetaDataListener(OnMetaChangedListener l) {
		mMetaChangedListener = l;
	}

	public void setOnId3TitleListener(OnId3TitleListener l) {
		mId3TitleListener = l;
	}

	public void setOnId3ArtistListener(OnId3ArtistListener l) {
		mId3ArtistListener = l;
	}

	public void setOnId3AlbumListener(OnId3AlbumListener l) {
		mId3AlbumListener = l;
	}

	public void setOnId3PicListener(OnId3PicListener l) {
		mId3PicListener = l;
	}

	public void setonEQListener(OnEQChangeListener l) {
		this.mEQListener = l;
	}

	public void setOnEqRangeChangeListener(OnEqRangeChangeListener l) {
		this.mEQRangeListener = l;
	}

	public void setOnSingleEqValueChangeListener(OnSingleEqValueListener l) {
		this.singleEqValueListener = l;
	}

	public void setOnAllEqValueChangeListener(OnAllEqValueListener l) {
		this.allEqValueListener = l;
	}

	public void setOnAlignmentUnitChangeListener(OnAlignmentUnitListener l) {
		this.mAlignmentUnitListener = l;
	}

	public void setOnAlignmentPositionChangeListener(
			OnAlignmentPositionListener l) {
		this.mAlignmentPositionListener = l;
	}

	public void setOnSingleAlignmentDelayChangeListener(
			OnSingleAlignmentDelayListener l) {
		this.mSingleAlignmentDelayListener = l;
	}

	public void setOnAllAlignmentDelayAndPhaseChangeListener(
			OnAllAlignmentDelayListener l) {
		this.mAllAlignmentDelayListener = l;
	}

	public void setOnXoverTypeChangeListener(OnXoverTypeListener l) {
		this.mXoverTypeListener = l;
	}

	public void setOnXoverSpeakerEnableChangeListener(OnXoverSpeakerEnableListener l) {
		this.mXoverSpeakerEnableListener = l;
	}

	public void setOnXoverSpeakerRangeChangeListener(OnXoverSpeakerRangeListener l) {
		this.mXoverSpeakerRangeListener = l;
	}

	public void setOnXoverSpeakerValueChangeListener(OnXoverSpeakerValueListener l) {
		this.mXoverSpeakerValueListener = l;
	}

	public void setOnXoverSingleSpeakerValueChangeListener(OnXoverSingleSpeakerValueListener l) {
		this.mXoverSingleSpeakerValueListener = l;
	}

	public void setOnSingleAlignmentGainValueChangeListener(OnSingleAlignmentGainValueListener l) {
		this.mSingleAlignmentGainValueListener = l;
	}


	public void setonSxmLockStatusListener(OnSxmLockStatusListener l) {
		mSxmLockStatusListener = l;
	}

	public void setOnSxmPWD_StatusListener(OnSxmPWD_StatusListener l) {
		mSxmPWD_StatusListener = l;
	}

	public void setonSxmBandChangeListener(OnSxmBandListener l) {
		mSxmBandListener = l;
	}

	public void setonSxmChannel_NumListener(OnSxmChannel_NumListener l) {
		mSxmChannel_NumListener = l;
	}

	public void setonSxmChannel_NameListener(OnSxmChannel_NameListener l) {
		mSxmChannel_NameListener = l;
	}

	public void setonSxmCategory_NameListener(OnSxmCategory_NameListener l) {
		mSxmCategory_NameListener = l;
	}

	public void setonSxmArtistChangeListener(OnSxmArtistListener l) {
		mSxmArtistListener = l;
	}

	public void setonSxmSongChangeListener(OnSxmSongListener l) {
		mSxmSongListener = l;
	}

	public void setonSxmInfoChangeListener(OnSxmInfoListener l) {
		mSxmInfoListener = l;
	}

	public void setonSxmChannel_UListener(OnSxmChannel_UListener l) {
		mSxmChannel_UListener = l;
	}

	public void setonSxmCategory_NumListener(OnSxmCategory_NumListener l) {
		mSxmCategory_NumListener = l;
	}

	public void setonSxmSignal_GradeListener(OnSxmSignal_GradeListener l) {
		mSxmSignal_GradeListener = l;
	}

	public void setonSxmTuner_StatusListener(OnSxmTuner_StatusListener l) {
		mSxmTuner_StatusListener = l;
	}

	public void setonSxmIndCodeListener(OnSxmIndCodeListener l) {
		mSxmIndCodeListener = l;
	}

	public void setonSxmUpdatePWDListener(OnSxmUpdatePWDListener l) {
		mSxmUpdatePWDListener = l;
	}

	public void setonTrebleBassChangeListener(OnTrebleBassListener l) {
		mTrebleBassListener = l;
	}

	/**
	 * Each notify method calls its listener on the thread that called it and does nothing when no
	 * listener is set.
	 */
	private void notifyVolumeChange(byte nValue) {
		if (null != mVolumeListener)
			mVolumeListener.onVolumeChange(nValue);
	}

	private void notifyMuteChange(byte nState) {
		if (null != mMuteListener)
			mMuteListener.onMuteChange(nState);
	}

	/**
	 * The byte state is widened to int with its sign, because the device-state callbacks take int.
	 */
	private void notifyDiscStateChange(byte nState) {
		if (null != mDeviceStateListener)
			mDeviceStateListener.onDiscInStateChange(nState);
	}

	private void notifyUsbStateChange(byte nState) {
		if (null != mDeviceStateListener)
			mDeviceStateListener.onUSBInStateChange(nState);
	}

	private void notifySdCardStateChange(byte nState) {
		if (null != mDeviceStateListener)
			mDeviceStateListener.onSdCardInStateChange(nState);
	}

	/**
	 * The listener gets the whole command-plus-data array, so the command byte sits at index 0 and
	 * the first data byte at index 1.
	 */
	private void notifyDevFunctionModuleChange(byte[] DevFunctionData) {
		if (null != mDevFunctionModuleListener)
			mDevFunctionModuleListener
					.onDevFunctionModuleChange(DevFunctionData);
	}

	private void notifyKeyCodeChange(int nKeycode) {
		if (null != mKeyCodeListener)
			mKeyCodeListener.onKeyCodeChange(nKeycode);
	}

	/**
	 * Logged at error level for every delivered mode, whether it came from the immediate or the
	 * delayed path.
	 */
	private void notifySwitchModeValueChange(int nMode) {
		Log.e(TAG, "----------notifySwitchModeValueChange nMode = " + nMode);
		if (null != mModeListener) {
			mModeListener.onSwitchModeChange(nMode);
		}
	}

	/**
	 * Debounces mode changes. When no mode message is pending, the current delay, normally 0, is
	 * used, so a single change is delivered on the next handler pass. When one is still pending,
	 * it is removed and the replacement waits 1000 ms. For example, mode 3 is posted with delay 0;
	 * if mode 4 arrives before the handler runs, mode 3 is dropped and only mode 4 is delivered
	 * one second later.
	 */
	private void delay_NotifySwitchModeValueChange(int nMode) {
		if (mDelayHandler.hasMessages(DELAY_SWITCH_MODE)) {
			mDelayHandler.removeMessages(DELAY_SWITCH_MODE);
			m_nSwitchModeDelay = 1000;
		}
		Message msg = new Message();
		msg.what = DELAY_SWITCH_MODE;
		msg.arg1 = nMode;
		mDelayHandler.sendMessageDelayed(msg, m_nSwitchModeDelay);
	}

	private void notifySubViewChange(int nSubViewID) {
		if (null != mSubViewListener)
			mSubViewListener.onSubViewChange(nSubViewID);
	}

	private void notifyHomeFocusChange(int nHomeFocus) {
		if (null != mHomeFocusListener)
			mHomeFocusListener.onHomeFocusChange(nHomeFocus);
	}

	/**
	 * Passed the whole command-plus-data array; analyzeCommand has already written the decoded
	 * flags into ap.systemAp before this call.
	 */
	private void notifySetupFunctionModuleChange(byte[] ModuleData) {
		if (null != mSetupFunctionModuleListener)
			mSetupFunctionModuleListener
					.onSetupFunctionModuleChange(ModuleData);
	}

	private void notifyFad_Bal_RangeChange(int nRange) {
		if (null != mFad_Bal_RangeListener)
			mFad_Bal_RangeListener.onFad_Bal_RangeChange(nRange);
	}

	/**
	 * f is the command-plus-data array, so the frequency bytes start at index 1.
	 */
	private void notifyRadioFreqValueChange(byte[] f) {
		if (null != m_radioListener)
			m_radioListener.onRadioFreqValueChange(f);
	}

	private void notifyRadioChannelsValueChange(byte[] ch) {
		if (null != m_radioListener) {
			m_radioListener.onRadioChannelsValueChange(ch);
		}
	}

	private void notifyRadioMsgChange(byte[] s) {
		if (null != m_radioMsgListener) {
			m_radioMsgListener.onRadioAddressMsgChange(s);
		}
	}

	private void notifyRadioTextChange(byte[] s) {
		if (null != m_radioTextListener) {
			m_radioTextListener.onRadioTextMsgChange(s);
		}
	}

	private void notifyRadioPS_ChannelChange(byte[] s) {
		if (null != m_radioPS_ChannelListener) {
			m_radioPS_ChannelListener.onRadioPS_ChannelChange(s);
		}
	}

	private void notifyLocDxIconValueChange(byte flag) {
		if (null != m_signalListener)
			m_signalListener.onLocDxIconValueChange(flag);
	}

	private void notifyRadioRdsValueChange(byte flag) {
		if (null != m_signalListener)
			m_signalListener.onRdsValueChange(flag);
	}

	private void notifyBTMusicStatusChange(byte flag) {
		if (null != mBTMusic_Status_Listener)
			mBTMusic_Status_Listener.onBTMusic_StatusChange(flag);
	}

	private void notifyBT_DisconnectChange(byte flag) {
		if (null != mBT_Disconnect_Listener)
			mBT_Disconnect_Listener.onBTDisconnectChange(flag);
	}

	private void notifyRepChange(byte mode) {
		if (null != mRepeatListener)
			mRepeatListener.onRepeatChange(mode);
	}

	private void notifyRdmChange(byte mode) {
		if (null != mRandomListener)
			mRandomListener.onRandomChange(mode);
	}

	private void notifyFaderChange(byte data) {
		if (null != mFaderListener)
			mFaderListener.onFaderChange(data);
	}

	private void notifyBalanceChange(byte data) {
		if (null != mBalanceListener)
			mBalanceListener.onBalanceChange(data);
	}

	private void notifySwfChange(byte data) {
		if (null != mSwfListener)
			mSwfListener.onSwfChange(data);
	}

	private void notifyLoudChange(byte data) {
		if (null != mLoudListener)
			mLoudListener.onLoudChange(data);
	}

	private void notifyLoudCFChange(byte data) {
		if (null != mLoudCFListener)
			mLoudCFListener.onLoudCFChange(data);
	}

	private void notifyGainRangeChange(byte[] data) {
		if (null != mGainRangeListener)
			mGainRangeListener.onGainRangeChange(data);
	}

	private void notifySingleGainChange(byte[] data) {
		if (null != mSingleGainValueListener)
			mSingleGainValueListener.onSingleGainValueChange(data);
	}

	private void notifyAllGainChange(byte[] data) {
		if (null != mAllGainValueListener)
			mAllGainValueListener.onAllGainValueChange(data);
	}

	private void notifyRedChange(byte[] data) {
		if (null != mRedListener)
			mRedListener.onRedChange(data);
	}

	private void notifyGreenChange(byte[] data) {
		if (null != mGreenListener)
			mGreenListener.onGreenChange(data);
	}

	private void notifyBlueChange(byte[] data) {
		if (null != mBlueListener)
			mBlueListener.onBlueChange(data);
	}

	private void notifySkinNumChange(byte[] data) {
		if (null != mSkinNumListener)
			mSkinNumListener.onSkinNumChange(data);
	}

	private void notifyAutoManualChange(byte[] data) {
		if (null != mAutoManualListener)
			mAutoManualListener.onAutoManualChange(data);
	}

	private void notifyWallpaperChange(byte wallpaper) {
		if (null != mWallpaperListener)
			mWallpaperListener.onWallpaperChange(wallpaper);
	}

	private void notifyBrightnessChange(byte data) {
		if (null != m_BrightnessListener)
			m_BrightnessListener.onVideoBrightnessChange(data);
	}

	private void notifyContrastChange(byte data) {
		if (null != m_ContrastListener)
			m_ContrastListener.onVideoContrastChange(data);
	}

	private void notifyHueChange(byte data) {
		if (null != m_HueListener)
			m_HueListener.onVideoHueChange(data);
	}

	private void notifySaturationChange(byte data) {
		if (null != m_SaturationListener)
			m_SaturationListener.onVideoSaturationChange(data);
	}

	private void notifySharpChange(byte data) {
		if (null != m_SharpListener)
			m_SharpListener.onVideoSharpChange(data);
	}

	private void notifySwfVolChange(byte data) {
		if (null != m_SwfVolListener)
			m_SwfVolListener.onSwfVolChange(data);
	}

	private void notifySwfFreqChange(byte data) {
		if (null != m_SwfFreqListener)
			m_SwfFreqListener.onSwfFreqChange(data);
	}

	private void notifyTotalTimeChange(byte[] time_value) {
		if (null != mTotalTimeListener) {
			Log.d(TAG, "notifyTotalTimeChange");
			mTotalTimeListener.onTotalTimeChange(time_value);
		}
	}

	private void notifyPlayStatusChange(byte data) {
		if (null != mPlayStatusListener)
			mPlayStatusListener.onPlayStatusChange(data);
	}

	private void notifyCurrentPlayTimeChange(byte[] time_value) {
		if (null != mCurrentPlayTimeListener)
			mCurrentPlayTimeListener.onCurrentPlayTimeChange(time_value);
	}

	private void notifyMetaChangedChange(byte[] data) {
		if (null != mMetaChangedListener)
			mMetaChangedListener.onMetaChangedChange(data);
	}

	private void notifyFileNameChange(byte[] data) {
		if (null != mFileNameListener)
			mFileNameListener.onFileNameChange(data);
	}

	private void notifyId3TitleChange(byte[] data) {
		if (null != mId3TitleListener)
			mId3TitleListener.onId3TitleChange(data);
	}

	private void notifyId3ArtistChange(byte[] data) {
		if (null != mId3ArtistListener)
			mId3ArtistListener.onId3ArtistChange(data);
	}

	private void notifyId3AlbumChange(byte[] data) {
		if (null != mId3AlbumListener)
			mId3AlbumListener.onId3AlbumChange(data);
	}

	private void notifyID3PicChange(byte[] data) {
		if (null != mId3PicListener)
			mId3PicListener.onId3PicChange(data);
	}

	private void notifyBalanceZoneChange(byte[] data) {
		if (null != mBalanceZoneListener)
			mBalanceZoneListener.onBalanceZoneChange(data);
	}

	private void notifyFadBalChange(byte[] data) {
		if (null != mFadBalListener)
			mFadBalListener.onFadBalChange(data);
	}

	private void notifyEQChange(byte data) {
		if (mEQListener != null) {
			mEQListener.onEqTypeChange(data);
		}
	}

	private void notifyEqRangeChange(byte[] data) {
		if (mEQRangeListener != null) {
			mEQRangeListener.onEqRangeChange(data);
		}
	}

	/**
	 * Only data[0], the band index of a command 21 frame, reaches the listener, widened from byte
	 * to int.
	 */
	private void notifySingleEqValueChange(byte[] data) {
		if (singleEqValueListener != null) {
			singleEqValueListener.onSingleEqValueChange(data[0]);
		}
	}

	private void notifyAllEQValueChange(byte[] data) {
		if (allEqValueListener != null) {
			allEqValueListener.onAllEqValueChange(data);
		}
	}

	private void notifyAlignmentUnitChange(byte[] data) {
		if (null != mAlignmentUnitListener) {
			mAlignmentUnitListener.onAlignmentUnitChange(data);
		}
	}

	private void notifyAlignmentPositionChange(byte[] data) {
		if (null != mAlignmentPositionListener) {
			mAlignmentPositionListener.onAlignmentPositionChange(data);
		}
	}

	private void notifySingleAlignmentDelayChange(byte[] data) {
		if (null != mSingleAlignmentDelayListener) {
			mSingleAlignmentDelayListener.onSingleAlignmentDelayChange(data);
		}
	}

	private void notifyAllAlignmentDelayChange(byte[] data) {
		if (null != mAllAlignmentDelayListener) {
			mAllAlignmentDelayListener.onAllAlignmentDelayChange(data);
		}
	}

	private void notifyXoverTypeChange(byte[] data) {
		if (null != mXoverTypeListener) {
			mXoverTypeListener.onXoverTypeChange(data);
		}
	}

	private void notifyXoverSpeakerEnableChange(byte[] data) {
		if (null != mXoverSpeakerEnableListener) {
			mXoverSpeakerEnableListener.onXoverSpeakerEnableChange(data);
		}
	}

	private void notifyXoverSpeakerRangeChange(byte[] data) {
		if (null != mXoverSpeakerRangeListener) {
			mXoverSpeakerRangeListener.onXoverSpeakerRangeChange(data);
		}
	}

	private void notifyXoverSpeakerValueChange(byte[] data) {
		if (null != mXoverSpeakerValueListener) {
			mXoverSpeakerValueListener.onXoverSpeakerValueChange(data);
		}
	}

	private void notifyXoverSingleSpeakerValueChange(byte[] data) {
		if (null != mXoverSingleSpeakerValueListener) {
			mXoverSingleSpeakerValueListener.onXoverSingleSpeakerValueChange(data);
		}
	}

	private void notifySingleAlignmentGainValueChange(byte[] data) {
		if (null != mSingleAlignmentGainValueListener) {
			mSingleAlignmentGainValueListener.onSingleAlignmentGainValueChange(data);
		}
	}

	private void notifyTrebleBassChange(byte[] data) {
		if (null != mTrebleBassListener)
			mTrebleBassListener.onTrebleBassChange(data);
	}

	private void notifySxmLockStatusChange(byte data) {
		if (null != mSxmLockStatusListener)
			mSxmLockStatusListener.onSxmLockStatusChange(data);
	}

	private void notifyPWD_StatusChange(byte data) {
		if (null != mSxmPWD_StatusListener)
			mSxmPWD_StatusListener.onSxmPWD_StatusChange(data);
	}

	private void notifySxmBandChange(byte data) {
		if (null != mSxmBandListener)
			mSxmBandListener.onSxmBandChange(data);
	}

	/**
	 * The channel keeps its sign from the frame byte, while the second value is already converted
	 * to unsigned by the caller.
	 */
	private void notifySxmChannel_NumChange(int channel, int trbString) {
		if (null != mSxmChannel_NumListener)
			mSxmChannel_NumListener.onSxmChannel_NumChange(channel, trbString);
	}

	private void notifySxmChannel_NameChange(byte[] data) {
		if (null != mSxmChannel_NameListener)
			mSxmChannel_NameListener.onSxmChannel_NameChange(data);
	}

	private void notifySxmCategory_NameChange(byte[] data) {
		if (null != mSxmCategory_NameListener)
			mSxmCategory_NameListener.onSxmCategory_NameChange(data);
	}

	private void notifySxmArtistChange(byte[] data) {
		if (null != mSxmArtistListener)
			mSxmArtistListener.onSxmArtistChange(data);
	}

	private void notifySxmSongChange(byte[] data) {
		if (null != mSxmSongListener)
			mSxmSongListener.onSxmSongChange(data);
	}

	private void notifySxmInfoChange(byte[] data) {
		if (null != mSxmInfoListener)
			mSxmInfoListener.onSxmInfoChange(data);
	}

	private void notifySxmChannel_UChange(int channel) {
		if (null != mSxmChannel_UListener)
			mSxmChannel_UListener.onSxmChannel_UChange(channel);
	}

	private void notifySxmCategory_NumChange(int channel) {
		if (null != mSxmCategory_NumListener)
			mSxmCategory_NumListener.onSxmCategory_NumChange(channel);
	}

	private void notifySxmSignal_GradeChange(byte data) {
		if (null != mSxmSignal_GradeListener)
			mSxmSignal_GradeListener.onSxmSignal_GradeChange(data);
	}

	private void notifySxmTuner_StatusChange(byte data) {
		if (null != mSxmTuner_StatusListener)
			mSxmTuner_StatusListener.onSxmTuner_StatusChange(data);
	}

	private void notifySxmIndCodeChange(byte data) {
		if (null != mSxmIndCodeListener)
			mSxmIndCodeListener.onSxmIndCodeChange(data);
	}

	private void notifySxmUpdatePWDChange(byte[] data) {
		if (null != mSxmUpdatePWDListener)
			mSxmUpdatePWDListener.onSxmUpdatePWDChange(data);
	}

	/**
	 * Fed by command 181 after ap.audioAp.volMax has been updated from the same data.
	 */
	private void notifyVolumeRangeChange(byte[] data) {
		if (null != m_VolumeRangeListener)
			m_VolumeRangeListener.onVolumeRangeChange(data);
	}

	/**
	 * 获取实例 单例
	 * 
	 * @return BluetoothManager
	 */
	public static BluetoothManager getInstance() {
		// The first call also constructs mDelayHandler through the field initializer, which binds
		// that handler to the calling thread.
		if (null == m_BluetoothManager) {
			m_BluetoothManager = new BluetoothManager();// 构造
		}
		return m_BluetoothManager;
	}

	/**
	 * Stores the collaborators used by every other method and starts a new ActyListThread. The
	 * context's application object must be an Ap, or the cast throws ClassCastException.
	 */
	public void init(Context context, BluetoothChatService service, Handler handler) {
		this.context = context;
		ap = (Ap)context.getApplicationContext();
		mBlueToothChatService = service;
		mHandler = handler;
		m_vibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
		m_ActyListThread = new ActyListThread();
		m_ActyListThread.start();
	}

	/**
	 * Stops the worker and drops its queued ids; ids queued later by command 6 are not opened
	 * until init starts a new thread.
	 */
	public void stop() {
		if (m_ActyListThread != null) {
			m_ActyListThread.cancel();
			m_ActyListThread = null;
		}

	}

	/**
	 * Parses one complete frame. Any failed check on head, checksum or length drops the frame with
	 * only a log line, and nothing is stored or forwarded. After the checks, the command byte
	 * selects a branch that updates state, persists values and notifies listeners.
	 */
	public void analyzeCommand(byte[] buffer) {
		// Five bytes is the smallest frame: head, two length bytes, command and checksum, with no
		// data.
		if (buffer.length < 5) {
			return;
		}
		// frame: 0xC0, 2-byte length, command, data, checksum over everything between head and checksum

		if (buffer[0] != (byte) 0xc0) {
			Log.e(TAG, "head error ");
			return;
		}
		// Read as a signed byte, so the comparison below masks it to 0 to 255 before comparing.
		int crc_data = buffer[buffer.length - 1];
		int sum = 0;
		// Sums buffer[1] through buffer[length-2]: the two length bytes, the command and the data,
		// skipping the head and the checksum itself.
		for (int i = 0; i < buffer.length - 1 - 1; i++) {
			sum += buffer[i + 1];
		}
		// Adding signed bytes gives the same low eight bits as adding their unsigned values. For
		// C0 00 02 0A 05 11, the sum is 0x00+0x02+0x0A+0x05 = 0x11, which matches the last byte.
		sum = sum & 0xff;
		if (sum != (crc_data & 0xff)) {
			Log.e(TAG, "sum = " + sum + ",crc_data = " + crc_data);
			Log.e(TAG, "crc error return");
			return;
		}
		MyUtils.printArray(buffer);

		int len = 0;
		for (int i = 0; i < 2; i++) {
			// Big-endian length; bytes 0x01 0x02 give (1 << 8) + 2 = 258.
			len = (len << 8) + ByteUtils.byteToUInt(buffer[i + 1]);
		}
		// The length counts the command byte plus the data, which is the whole buffer minus head,
		// two length bytes and checksum. In the example above, 6 - 4 = 2.
		if (len != (buffer.length - 2 - 1 - 1)) {
			Log.e(TAG, "len error, return");
			return;
		}
		// commonFrame is the command followed by the data, so commonFrame[i] equals data[i-1]
		// everywhere below, and many branches read the first data byte as commonFrame[1].
		byte[] commonFrame = new byte[len];
		System.arraycopy(buffer, 3, commonFrame, 0, len);

		// Masked to unsigned so that command bytes above 0x7F match the larger case labels, for
		// example 0x9A as 154 and 0xB5 as 181.
		int cmd = buffer[3] & 0xff;
		byte[] data = new byte[len - 1];
		System.arraycopy(buffer, 4, data, 0, len - 1);

		Log.d(TAG, "cmd : " + Integer.toHexString(cmd));
		Log.d(TAG, "data(" + data.length + ") : " + ByteUtils.printHexBinary(data));
		switch (cmd) {
		case 1: // device id
			// Low nibbles of the first two data bytes, used for the log line and the branch below,
			// while customerCode and modelCode keep the full bytes.
			int nCustomerCode = commonFrame[1] & 0x0F;
			int nModelType = commonFrame[2] & 0x0F;
			nIS_CD = 1;
			// Capability flags persisted for other screens, written before the branch so both
			// outcomes see them.
			MyUtils.WriteValueToSaveFile(context, "support.cd", 1);
			MyUtils.WriteValueToSaveFile(context, "support.rds", 0);
			Log.e(TAG, "nCustomerCode = " + nCustomerCode + ", nModelType = " + nModelType);
			ap.systemAp.customerCode = data[0];
			ap.systemAp.modelCode = data[1];
			if (nCustomerCode >= 0) {
				Intent intent = new Intent("re_shake");
				context.sendBroadcast(intent);
				MyUtils.WriteValueToSaveFile(context, "support.disc", 0);
				MyUtils.WriteValueToSaveFile(context, "support.card", 0);
				MyUtils.WriteValueToSaveFile(context, "support.dual.2348", 1);
				// Resets the stored main view id, and setOldMode makes the next command 5 count as
				// a change even if it repeats the previous mode.
				MyUtils.WriteValueToSaveFile(context, "current.main.view.id", 0);
				setOldMode();
				m_bRecv_Dev_ID_Right = true;
			} else {
				Log.e(TAG, "custom name err");
				Toast.makeText(context, "Device ID Error", Toast.LENGTH_SHORT).show();
				Intent intent = new Intent("dis_shake");
				context.sendBroadcast(intent);
				m_bRecv_Dev_ID_Right = true;
			}
			break;
		case 5: // main view id
			// Mode frames are ignored while the device id flag is false.
			if (m_bRecv_Dev_ID_Right == false) {
				return;
			}
			// The mode is the unsigned first data byte, so 0xA0 and 0xA1 compare as 160 and 161.
			int mode = commonFrame[1] & 0xff;
			m_nCurrent_Mode = mode;
			if (m_nOld_Mode != mode) {
				// Modes in this list go through the debounced path and are also posted to the
				// handler from init; 0 and 0xA0 notify at once with no handler message; any other
				// value only updates the stored mode.
				if (mode == 6 || mode == 7 || mode == 5 || mode == 4 || mode == 2 || mode == 1 || mode == 3 || mode == 10
						|| mode == 0xA1 ||  mode == 8) {
					Log.e(TAG, "333 recv mode = " + mode);
					delay_NotifySwitchModeValueChange(mode);
					// Message with what 8, arg1 set to the mode and arg2 set to -1, delivered to
					// the Handler passed to init.
					mHandler.obtainMessage(8, mode, -1).sendToTarget();
				} else {
					if (mode == 0xA0 || mode == 0) {
						Log.e(TAG, "recv222 mode = " + mode);
						notifySwitchModeValueChange(mode);
					}
				}
				// Recorded for every value, including ones that triggered no notification, so a
				// repeat of such a value is also ignored.
				m_nOld_Mode = mode;
			}
			// Mode 0 arms a one-shot flag that makes the next volume frame (command 10) be saved
			// without notifying.
			if(mode == 0){
				//主界面模式
				MyUtils.WriteValueToSaveFile(context, "init.volume.status", 1);
			}

			// Saved on every mode frame, even when the mode did not change.
			MyUtils.WriteValueToSaveFile(context, "current.main.view.id", mode);
			break;
		case 6: // sub view id
			// Unsigned first data byte; it is also stored in ap.systemAp before the change test,
			// so the Ap copy is refreshed even for repeats.
			int subViewID = data[0] & 0xff;
			ap.systemAp.currentSubViewId = (byte)subViewID;
			Log.d(TAG, "m_nOld_SubView_ID " + m_nOld_SubView_ID + " subViewId " + subViewID);
			if (m_nOld_SubView_ID != subViewID) {
				// Ids in this list are queued for ActyListThread, which paces openings and keeps
				// only the newest when several wait; other ids notify the sub-view listener
				// directly on this thread.
				if (subViewID == 0 || subViewID == 1 || subViewID == 6 || subViewID == 4 || subViewID == 2
						|| subViewID == 3 || subViewID == 11 || subViewID == 12 || subViewID == 13 || subViewID == 14) {
					addNewTask(subViewID);
				} else {
					notifySubViewChange(subViewID);
				}
			}
			// Updated after the test for every frame, so a repeated id is never queued or notified
			// twice in a row.
			m_nOld_SubView_ID = subViewID;
			MyUtils.WriteValueToSaveFile(context, "current.sub.view.id", subViewID);
			break;

		case 7: // home focus
			// Unsigned first data byte, forwarded and persisted as the current source.
			int nSource = commonFrame[1] & 0xff;
			notifyHomeFocusChange(nSource);
			MyUtils.WriteValueToSaveFile(context, "current.source", nSource);
			break;

		case 10: // volume
			// The volume is persisted before the one-shot check, so the saved value stays current
			// even when the notification is skipped.
			MyUtils.WriteValueToSaveFile(context, "volume.value", commonFrame[1]);
			// One-shot flag armed by mode 0: the first volume frame after it clears the flag and
			// returns; the one after that notifies normally.
			if(MyUtils.ReadSaveValue(context, AppGlobal.SAVE_PATH, "init.volume.status", 0) == 1){
				MyUtils.WriteValueToSaveFile(context, "init.volume.status", 0);
				return;
			}
			notifyVolumeChange(commonFrame[1]);
			break;
		case 9: // mute
			notifyMuteChange(commonFrame[1]);
			MyUtils.WriteValueToSaveFile(context, "mute.value", commonFrame[1]);
			break;
		case 4: // key code
			// Unsigned, so key codes arrive in the range 0 to 255.
			int nKeydata = commonFrame[1] & 0xff;
			notifyKeyCodeChange(nKeydata);
			break;
		case 2: // device function
			notifyDevFunctionModuleChange(commonFrame);
			break;
		case 8: // setup function modules
			// Bit n of the first data byte is read with getBitFromByte(b, n, n); bits 0 to 7 map,
			// in order, to treble/bass, zone, EQ, fader/balance, subwoofer/loudness, gain, time
			// alignment and crossover.
			ap.systemAp.supportTrebleBass = ByteUtils.getBitFromByte(data[0], 0, 0);
			ap.systemAp.supportZone = ByteUtils.getBitFromByte(data[0], 1, 1);
			ap.systemAp.supportEq = ByteUtils.getBitFromByte(data[0], 2, 2);
			ap.systemAp.supportFalBal = ByteUtils.getBitFromByte(data[0], 3, 3);
			ap.systemAp.supportSwfLoud = ByteUtils.getBitFromByte(data[0], 4, 4);
			ap.systemAp.supportGain = ByteUtils.getBitFromByte(data[0], 5, 5);
			ap.systemAp.supportTimeAlignment = ByteUtils.getBitFromByte(data[0], 6, 6);
			ap.systemAp.supportXCover = ByteUtils.getBitFromByte(data[0], 7, 7);
			MyUtils.WriteValueToSaveFile(context, "audio.setup.eq", ap.systemAp.supportEq);
			MyUtils.WriteValueToSaveFile(context, "audio.setup.treblebass", ap.systemAp.supportTrebleBass);
			MyUtils.WriteValueToSaveFile(context, "audio.setup.faba", ap.systemAp.supportFalBal);
			MyUtils.WriteValueToSaveFile(context, "audio.setup.zone", ap.systemAp.supportZone);
			MyUtils.WriteValueToSaveFile(context, "audio.setup.alignment", ap.systemAp.supportTimeAlignment);
			MyUtils.WriteValueToSaveFile(context, "audio.setup.cross", ap.systemAp.supportXCover);
			MyUtils.WriteValueToSaveFile(context, "audio.setup.loud", ap.systemAp.supportSwfLoud);
			MyUtils.WriteValueToSaveFile(context, "audio.setup.gain", ap.systemAp.supportGain);
			// Stores the sum of the eight flags, which is the number of supported audio pages when
			// each flag is 0 or 1.
			MyUtils.WriteValueToSaveFile(context, "audio.setup.type", ap.systemAp.supportEq + ap.systemAp.supportTrebleBass
					+ ap.systemAp.supportFalBal + ap.systemAp.supportZone + ap.systemAp.supportTimeAlignment
					+ ap.systemAp.supportXCover + ap.systemAp.supportSwfLoud + ap.systemAp.supportGain);

			// The second data byte carries bits 0 to 6 for RGB, wallpaper, password and the three
			// RGB zones plus the all-zones flag.
			ap.systemAp.supportRgb = ByteUtils.getBitFromByte(data[1], 0, 0);
			ap.systemAp.supportWallpaper = ByteUtils.getBitFromByte(data[1], 1, 1);
			ap.systemAp.supportPassword = ByteUtils.getBitFromByte(data[1], 2, 2);
			ap.systemAp.supportRgbZoneAll = ByteUtils.getBitFromByte(data[1], 3, 3);
			ap.systemAp.supportRgbZone1 = ByteUtils.getBitFromByte(data[1], 4, 4);
			ap.systemAp.supportRgbZone2 = ByteUtils.getBitFromByte(data[1], 5, 5);
			ap.systemAp.supportRgbZone3 = ByteUtils.getBitFromByte(data[1], 6, 6);


			Log.d(TAG, "support treble bass : " + ap.systemAp.supportTrebleBass);
			Log.d(TAG, "support zone : " + ap.systemAp.supportZone);
			Log.d(TAG, "support eq : " + ap.systemAp.supportEq);
			Log.d(TAG, "support fal bal : " + ap.systemAp.supportFalBal);
			Log.d(TAG, "support swf loud : " + ap.systemAp.supportSwfLoud);
			Log.d(TAG, "support gain : " + ap.systemAp.supportGain);
			Log.d(TAG, "support time alignment : " + ap.systemAp.supportTimeAlignment);
			Log.d(TAG, "support x cover : " + ap.systemAp.supportXCover);

			Log.d(TAG, "support rgb : " + ap.systemAp.supportRgb);
			Log.d(TAG, "support wallpaper : " + ap.systemAp.supportWallpaper);
			Log.d(TAG, "support password : " + ap.systemAp.supportPassword);

			Log.d(TAG, "support rgb all : " + ap.systemAp.supportRgbZoneAll);
			Log.d(TAG, "support rgb zone1 : " + ap.systemAp.supportRgbZone1);
			Log.d(TAG, "support rgb zone2 : " + ap.systemAp.supportRgbZone2);
			Log.d(TAG, "support rgb zone3 : " + ap.systemAp.supportRgbZone3);

			// Notified only after every flag is written to ap.systemAp, so the listener can read
			// the new values from there.
			notifySetupFunctionModuleChange(commonFrame);
			break;
		case 23: // treble bass range
			// The range is only logged; nothing is stored or forwarded.
			Log.d(TAG, "RECV_TREBLE_BASS_RANGE " + commonFrame[1]);

			break;
		case 27:
			// The listener receives the range as int, widened with sign from the first data byte.
			notifyFad_Bal_RangeChange(commonFrame[1]);
			Log.d(TAG, "RECV_FADER_BALANCE_RANGE " + commonFrame[1]);
			MyUtils.WriteValueToSaveFile(context, "fad.bal.range", commonFrame[1]);
			break;
		case 28:
			notifyFaderChange(commonFrame[1]);
			MyUtils.WriteValueToSaveFile(context, "fader.value", commonFrame[1]);
			break;
		case 29:
			notifyBalanceChange(commonFrame[1]);
			MyUtils.WriteValueToSaveFile(context, "balance.value", commonFrame[1]);
			break;
		case 30:
			// commonFrame[1] is the fader and commonFrame[2] the balance; both are converted with
			// ByteUtils.byteToInt before saving, while the listener gets the raw frame.
			notifyFadBalChange(commonFrame);
			int fader= ByteUtils.byteToInt(commonFrame[1]);
			int bal= ByteUtils.byteToInt(commonFrame[2]);
			MyUtils.WriteValueToSaveFile(context, "fader.value", fader);
			MyUtils.WriteValueToSaveFile(context, "balance.value", bal);
			break;
		case 52: // balance zone
			// The whole command-plus-data array is both forwarded and persisted.
			notifyBalanceZoneChange(commonFrame);
			MyUtils.WriteByteArrayToSaveFile(context, "current.zone.value", commonFrame);
			break;
		case 31:
			notifySwfChange(commonFrame[1]);
			MyUtils.WriteValueToSaveFile(context, "swf.value", commonFrame[1]);
			break;
		case 36:
			notifyLoudChange(commonFrame[1]);
			MyUtils.WriteValueToSaveFile(context, "loud.value", commonFrame[1]);
			break;
		case 38:
			notifyLoudCFChange(commonFrame[1]);
			MyUtils.WriteValueToSaveFile(context, "loud.cf.value", commonFrame[1]);
			break;
		case 39:
			// The listener gets the whole frame, but only the first data byte is persisted.
			notifyGainRangeChange(commonFrame);
			MyUtils.WriteValueToSaveFile(context, "gain.range", commonFrame[1]);
			break;
		case 40: // single gain
			notifySingleGainChange(commonFrame);
			// Used for index 0 and for any index without a case below, so those values are all
			// saved under the gps key.
			String save_name = "gain.gps.value";
			switch (commonFrame[1]) {
			// Labels 01 to 07 are octal literals equal to decimal 1 to 7; 8 and 9 are written in
			// decimal because 08 and 09 are not valid octal.
			case 01:
				save_name = "gain.activity_radio.value";
				break;
			case 02:
				save_name = "gain.disc.value";
				break;
			case 03:
				save_name = "gain.usb.value";
				break;
			case 04:
				save_name = "gain.sd.value";
				break;
			case 05:
				save_name = "gain.bt.value";
				break;
			case 06:
				save_name = "gain.auxin.value";
				break;
			case 07:
				save_name = "gain.avin.value";
				break;
			case 8:
				save_name = "gain.sxm.value";
				break;
			case 9:
				save_name = "gain.tv.value";
				break;
			case 0xc:
				save_name = "gain.mhl.value";
				break;
			default:
				break;
			}
			// The gain value is the second data byte; the first one only selects the key.
			MyUtils.WriteValueToSaveFile(context, save_name, commonFrame[2]);
			break;
		case 41: // all gains
			notifyAllGainChange(commonFrame);
			// All eleven gains arrive in a fixed order in commonFrame[1] to [11], with the gps
			// gain last.
			MyUtils.WriteValueToSaveFile(context, "gain.activity_radio.value", commonFrame[1]);
			MyUtils.WriteValueToSaveFile(context, "gain.disc.value", commonFrame[2]);
			MyUtils.WriteValueToSaveFile(context, "gain.usb.value", commonFrame[3]);
			MyUtils.WriteValueToSaveFile(context, "gain.sd.value", commonFrame[4]);
			MyUtils.WriteValueToSaveFile(context, "gain.bt.value", commonFrame[5]);
			MyUtils.WriteValueToSaveFile(context, "gain.auxin.value", commonFrame[6]);
			MyUtils.WriteValueToSaveFile(context, "gain.avin.value", commonFrame[7]);
			MyUtils.WriteValueToSaveFile(context, "gain.sxm.value", commonFrame[8]);
			MyUtils.WriteValueToSaveFile(context, "gain.tv.value", commonFrame[9]);
			MyUtils.WriteValueToSaveFile(context, "gain.mhl.value", commonFrame[10]);
			MyUtils.WriteValueToSaveFile(context, "gain.gps.value", commonFrame[11]);
			break;
		case 42:
			notifyRepChange(commonFrame[1]);
			MyUtils.WriteValueToSaveFile(context, "repeat.value", commonFrame[1]);
			break;
		case 43:
			notifyRdmChange(commonFrame[1]);
			MyUtils.WriteValueToSaveFile(context, "random.type", commonFrame[1]);
			break;

		case 44: // red
			
			// The value is data[0]; a second data byte, when present, is the zone index, otherwise
			// index 0 is used. For example, data {0x7F, 2} writes red[2] = 0x7F.
			int index = 0;
			if (data.length == 2) {
				index = data[1];
			}
			// A negative or too-large index, including a byte above 0x7F read as negative, drops
			// the frame without notifying.
			if (data.length < 1 || !isIndexInRange(index, ap.rgbAp.red.length)) {
				break;
			}
			ap.rgbAp.red[index] = data[0];
			// The listener gets data, not commonFrame, so the value is at index 0 and the optional
			// zone index at index 1.
			notifyRedChange(data);
			break;
		case 45: // green
			
			// index was declared in case 44; the cases of a switch share one scope, so it is only
			// reassigned here.
			index = 0;
			if (data.length == 2) {
				index = data[1];
			}
			if (data.length < 1 || !isIndexInRange(index, ap.rgbAp.green.length)) {
				break;
			}
			ap.rgbAp.green[index] = data[0];
			notifyGreenChange(data);
			break;
		case 46: // blue
			
			index = 0;
			if (data.length == 2) {
				index = data[1];
			}
			if (data.length < 1 || !isIndexInRange(index, ap.rgbAp.blue.length)) {
				break;
			}
			ap.rgbAp.blue[index] = data[0];
			notifyBlueChange(data);
			break;
		case 47: // rgb
			
			index = 0;
			// At least red, green and blue must be present; a fourth byte selects the zone.
			if (data.length < 3) {
				break;
			}
			if (data.length == 4) {
				index = data[3];
			}
			// The index must fit all three arrays before any of them is written, so a frame never
			// updates only part of a colour.
			if (!isIndexInRange(index, ap.rgbAp.red.length) || !isIndexInRange(index, ap.rgbAp.green.length)
					|| !isIndexInRange(index, ap.rgbAp.blue.length)) {
				break;
			}
			ap.rgbAp.red[index] = data[0];
			ap.rgbAp.green[index] = data[1];
			ap.rgbAp.blue[index] = data[2];
			// Each of the three colour listeners receives the same 3- or 4-byte array.
			notifyRedChange(data);
			notifyGreenChange(data);
			notifyBlueChange(data);
			break;
		case 71: // skin
			// The data, without the command byte, is forwarded and nothing is stored.
			notifySkinNumChange(data);
			break;
		case 48: // auto / manual
			
			index = 0;
			if (data.length == 2) {
				index = data[1];
			}
			if (data.length < 1 || !isIndexInRange(index, ap.rgbAp.auto.length)) {
				break;
			}
			// Any value other than 1 stores 0; for example, data[0] of 2 is stored as manual.
			if (data[0] == 1) {
				ap.rgbAp.auto[index] = 1;
			} else {
				ap.rgbAp.auto[index] = 0;
			}
			notifyAutoManualChange(data);
			break;
		case 50: // wallpaper
			// Forwarded and persisted from the first data byte.
			notifyWallpaperChange(commonFrame[1]);
			MyUtils.WriteValueToSaveFile(context, "wallpaper.focus.value", commonFrame[1]);
			break;

		case 33:
			notifySwfVolChange(commonFrame[1]);
			MyUtils.WriteValueToSaveFile(context, "swf.vol.value", commonFrame[1]);
			break;
		case 35:
			notifySwfFreqChange(commonFrame[1]);
			MyUtils.WriteValueToSaveFile(context, "swf.freq.value", commonFrame[1]);
			break;
		case 181: // volume range
			Log.d(TAG, "RECV_VOLUME_RANGE = " + Arrays.toString(data));
			// Only the first data byte is stored as the maximum volume before the listener sees
			// the full range data.
			ap.audioAp.volMax = data[0];
			notifyVolumeRangeChange(data);
			break;

		case 17: // total time
			notifyTotalTimeChange(commonFrame);
			Log.e(TAG, "recv total time, cur_mode = " + m_nCurrent_Mode);
			// Mode 2 uses the CD key, modes 3 and 4 share the USB key, and in any other mode the
			// time is forwarded but not saved.
			if (m_nCurrent_Mode == 2) {//cd
				MyUtils.WriteByteArrayToSaveFile(context, "cd.total.time.value", commonFrame);
			} else if (m_nCurrent_Mode == 3) {//usb
				MyUtils.WriteByteArrayToSaveFile(context, "usb.total.time.value", commonFrame);
			} else if (m_nCurrent_Mode == 4) {
				MyUtils.WriteByteArrayToSaveFile(context, "usb.total.time.value", commonFrame);
			}
			break;
		case 16: // play status
			notifyPlayStatusChange(commonFrame[1]);
			// All three modes save to the same CD key; other modes only notify.
			if (m_nCurrent_Mode == 2) {//cd
				MyUtils.WriteValueToSaveFile(context, "cd.play.status", commonFrame[1]);
			} else if (m_nCurrent_Mode == 3) {//usb
				MyUtils.WriteValueToSaveFile(context, "cd.play.status", commonFrame[1]);
			} else if (m_nCurrent_Mode == 4) {
				MyUtils.WriteValueToSaveFile(context, "cd.play.status", commonFrame[1]);
			}
			break;
		case 18: // current play time
			// The current play time is forwarded only and not persisted.
			notifyCurrentPlayTimeChange(commonFrame);
			break;
		case 11: // meta changed
			// All four text fields are cleared first, so fields that the next name and tag frames
			// do not resend stay empty.
			ap.usbAp.song.clrName();
			ap.usbAp.song.clrTitle();
			ap.usbAp.song.clrArtist();
			ap.usbAp.song.clrAlbum();
			notifyMetaChangedChange(data);
			break;
		case 12:
			// The third argument is fixed at 0x01 here, while commands 66 to 69 take it from the
			// frame.
			ap.usbAp.song.setName(data, data.length, 0x01);
			notifyFileNameChange(data);
			break;
		case 13:
			ap.usbAp.song.setTitle(data, data.length, 0x01);
			notifyId3TitleChange(data);
			break;
		case 14:
			ap.usbAp.song.setArtist(data, data.length, 0x01);
			notifyId3ArtistChange(data);
			break;
		case 15:
			ap.usbAp.song.setAlbum(data, data.length, 0x01);
			notifyId3AlbumChange(data);
			break;
		case 70:
			// Picture data is forwarded only, not stored in the song object.
			notifyID3PicChange(data);
			break;
		case 66:
			// The first data byte is passed as the setter's third argument and the rest is the
			// text. For data {0x02, 0x41, 0x42}, strLen is 2, strData holds 0x41 0x42, and the
			// third argument is 2.
			int strLen = data.length - 1;
			byte[] strData = new byte[strLen];
			System.arraycopy(data, 1, strData, 0, strLen);
			ap.usbAp.song.setName(strData, strLen, data[0]);
			// The listener gets the full data, including the leading byte, not the stripped text.
			notifyFileNameChange(data);
			break;
		case 67:
			strLen = data.length - 1;
			strData = new byte[strLen];
			System.arraycopy(data, 1, strData, 0, strLen);
			ap.usbAp.song.setTitle(strData, strLen, data[0]);
			notifyId3TitleChange(data);
			break;
		case 68:
			strLen = data.length - 1;
			strData = new byte[strLen];
			System.arraycopy(data, 1, strData, 0, strLen);
			ap.usbAp.song.setArtist(strData, strLen, data[0]);
			notifyId3ArtistChange(data);
			break;
		case 69:
			strLen = data.length - 1;
			strData = new byte[strLen];
			System.arraycopy(data, 1, strData, 0, strLen);
			ap.usbAp.song.setAlbum(strData, strLen, data[0]);
			notifyId3AlbumChange(data);
			break;

		case 19: // eq type
			Log.d(TAG, "RECV_EQ_TYPE" + data[0]);
			// data[0] and commonFrame[1] are the same byte, so the stored EQ type and the notified
			// value always agree.
			ap.audioAp.eqType = data[0];
			notifyEQChange(commonFrame[1]);
			Log.d(TAG, "RECV_EQ_TYPE readBuf " + commonFrame[1]);
			MyUtils.WriteValueToSaveFile(context, "eq.key", commonFrame[1]);
			break;

		case 20: // eq range
			Log.d(TAG, "RECV_EQ_RANGE");
			// Needs a band count within eqFreq and two bytes per band after the count and range
			// bytes. For a count of 3, data must hold at least 3 * 2 + 2 = 8 bytes.
			if (data.length < 2 || data[0] < 0 || data[0] > ap.audioAp.eqFreq.length
					|| data.length < data[0] * 2 + 2) {
				Log.e(TAG, "eq range length error");
				break;
			}
			ap.audioAp.eqNum = data[0];
			ap.audioAp.eqRange = data[1];
			// Band i takes its frequency from data[2i+2] and data[2i+3], combined by
			// ByteUtils.byteToShort.
			for (int i = 0; i < ap.audioAp.eqNum; i++) {
				ap.audioAp.eqFreq[i] = ByteUtils.byteToShort(data[i * 2 + 2], data[i * 2 + 3]);
			}
			notifyEqRangeChange(data);
			
			// The whole command-plus-data array is persisted, not the decoded frequencies.
			MyUtils.WriteByteArrayToSaveFile(context, "eq.8lines.range", commonFrame);
			break;

		case 21: // single eq
			// data[0] is the band index and must lie within eqValue; data[1] is the new level.
			if (data.length < 2 || !isIndexInRange(data[0], ap.audioAp.eqValue.length)) {
				break;
			}
			int nNum = data[0];
			ap.audioAp.eqValue[nNum] = data[1];
			notifySingleEqValueChange(data);
			// The whole frame is saved under one key, so only the most recent single-band change
			// is kept there.
			MyUtils.WriteByteArrayToSaveFile(context, "eq.single.bar", commonFrame);
			break;

		case 22: // all eq
			Log.d(TAG, "RECV_ALL_EQ");
			// With len of 1 the frame holds only the command byte and there is no type byte.
			if (len < 2) {
				break;
			}
			// Holds the band levels, that is commonFrame[2] to commonFrame[len-1], so it has len -
			// 2 entries.
			int eqValue[] = new int[len - 2];
			for (int m = 0; m < len; m++) {
				if (m < 2) {
					continue;
				}
				int value = commonFrame[m] & 0xff;
				// Converts back to signed; for example, 0xF6 becomes 246 and then -10.
				if (value > 127) {
					value -= 256;
				}
				eqValue[m - 2] = value;
			}
			
			ap.audioAp.eqType = data[0];
			// Copies at most eqValue.length levels; extra levels are ignored, and when fewer
			// arrive the remaining entries keep their previous values.
			System.arraycopy(data, 1, ap.audioAp.eqValue, 0, Math.min(data.length - 1, ap.audioAp.eqValue.length));
			// The type listener is notified first, then the all-values listener with the whole
			// frame.
			notifyEQChange(commonFrame[1]);
			notifyAllEQValueChange(commonFrame);
			MyUtils.WriteByteArrayToSaveFile(context, "eq.all.values", commonFrame);
			// Saved both as raw bytes and as signed ints, so readers can use either form.
			MyUtils.WriteIntArrayToSaveFile(context, "eq.all.values.int", eqValue);
			Log.d(TAG, "RECV_TREBLE_BASS_RANGE " + commonFrame[1]);
			break;

		case 154: // DSP, first data byte selects the sub command
			if (data.length < 1) {
				break;
			}
			// The first data byte picks the DSP sub-command, and dspData holds everything after
			// it.
			byte dspCmd = data[0];
			int dspLen = data.length - 1;
			byte[] dspData = new byte[dspLen];
			System.arraycopy(data, 1, dspData, 0, dspLen);
			switch (dspCmd) {
			case 0: // alignment unit
				Log.d(TAG, "RECV_DSP_ALIGNMENT_UNIT dspData: " + Arrays.toString(dspData));
				// The first byte after the sub-command is the alignment unit.
				ap.audioAp.alignmentUnitType = dspData[0];
				Log.d(TAG, "alignmentUnitType: " + ap.audioAp.alignmentUnitType);
				notifyAlignmentUnitChange(dspData);
				break;
			case 1: // alignment position
				ap.audioAp.alignmentPositionType = dspData[0];
				notifyAlignmentPositionChange(dspData);
				break;
			case 2: // single alignment delay
				Log.d(TAG, "RECV_DSP_SINGLE_ALIGNMENT_DELAY: " + commonFrame);
				Log.d(TAG, "RECV_DSP_SINGLE_ALIGNMENT_DELAY dspData: " + Arrays.toString(dspData));
				// Layout is index, then two bytes for the delay; the index must fit
				// alignmentDelay, or the frame is ignored without notifying.
				if (dspData.length > 2 && isIndexInRange(dspData[0], ap.audioAp.alignmentDelay.length)) {
					ap.audioAp.alignmentDelay[dspData[0]] = ByteUtils.byteToShort(dspData[1], dspData[2]);
					notifySingleAlignmentDelayChange(dspData);
				}
				break;
			case 3: // all alignment delays
				Log.d(TAG, "RECV_DSP_ALL_ALIGNMENT_DELAY: " + commonFrame);
				Log.d(TAG, "RECV_DSP_ALL_ALIGNMENT_DELAY dspData: " + Arrays.toString(dspData));
				// Six header bytes come first: car type, unit, step, a two-byte delay range and
				// the speaker count.
				if (dspData.length < 6) {
					Log.e(TAG, "out of alignmentMax!!!");
					// return instead of break leaves analyzeCommand at once; the outer switch is
					// its last statement, so nothing else is skipped.
					return;
				}
				ap.audioAp.alignmentCarType = dspData[0];
				ap.audioAp.alignmentUnitType = dspData[1];
				ap.audioAp.alignmentDelayStep = dspData[2];
				ap.audioAp.alignmentDelayRange = ByteUtils.byteToShort(dspData[3], dspData[4]);
				ap.audioAp.alignmentMax = dspData[5];
				// The speaker count must fit both the delay and gain arrays, and two delay bytes
				// per speaker must follow the header.
				if (ap.audioAp.alignmentMax < 0 || ap.audioAp.alignmentMax > ap.audioAp.alignmentDelay.length
						|| ap.audioAp.alignmentMax > ap.audioAp.alignmentGainValue.length
						|| dspData.length < ap.audioAp.alignmentMax * 2 + 6) {
					Log.e(TAG, "out of alignmentMax!!!");
					return;
				}
				for (int i = 0; i < ap.audioAp.alignmentMax; i++) {
					// Speaker i's delay comes from the bytes at 6 + 2i and 7 + 2i.
					ap.audioAp.alignmentDelay[i] = ByteUtils.byteToShort(dspData[i * 2 + 6], dspData[i * 2 + 6 + 1]);
				}
				// The gain range count follows the delays; with 2 speakers it is at 6 + 2 * 2 =
				// 10.
				int rangeIndex = 6 + ap.audioAp.alignmentMax * 2;
				if (dspData.length <= rangeIndex) {
					Log.e(TAG, "out of alignmentMax!!!");
					return;
				}
				ap.audioAp.alignmentGainRangeMax = dspData[rangeIndex];
				Log.d(TAG, "ap.audioAp.alignmentGainRangeMax: " + ap.audioAp.alignmentGainRangeMax);
				int gainValueIndex = rangeIndex + 1;
				// The gain range count needs that many range bytes followed by one gain per
				// speaker. With 2 speakers and a count of 3, the range bytes are 11 to 13 and the
				// gains 14 to 15, so at least 16 bytes are needed.
				if (ap.audioAp.alignmentGainRangeMax < 0
						|| dspData.length < gainValueIndex + ap.audioAp.alignmentGainRangeMax + ap.audioAp.alignmentMax) {
					Log.e(TAG, "out of alignmentGainRangeMax!!!");
					return;
				}
				// Cleared before refilling, so entries from an earlier, longer range do not
				// remain.
				ap.audioAp.alignmentGainRange.clear();
				for (int i = 0; i < ap.audioAp.alignmentGainRangeMax; i++) {
					ap.audioAp.alignmentGainRange.add(dspData[gainValueIndex + i]);
					Log.d(TAG, "ap.audioAp.alignmentGainRange[" + i + "]: " + String.valueOf(ap.audioAp.alignmentGainRange.get(i)));
				}
				// Copies one gain byte per speaker, starting right after the gain range bytes.
				System.arraycopy(dspData, gainValueIndex + ap.audioAp.alignmentGainRangeMax, ap.audioAp.alignmentGainValue, 0, ap.audioAp.alignmentMax);
				Log.d(TAG, "ap.audioAp.alignmentGainValue: " + Arrays.toString(ap.audioAp.alignmentGainValue));
				notifyAllAlignmentDelayChange(dspData);
				break;

			case 4: // xover type
				// Value 0 stores type 0 with xover3WType 1; value 1 stores type 1 with xover3WType
				// 1; any other value stores type 1 with xover3WType 0.
				if (dspData[0] == 0) {
					ap.audioAp.xoverType = 0x00;
					ap.audioAp.xover3WType = 0x01;
				} else {
					ap.audioAp.xoverType = 0x01;
					if (dspData[0] == 1) {
						ap.audioAp.xover3WType = 0x01;
					} else {
						ap.audioAp.xover3WType = 0x00;
					}
				}
				notifyXoverTypeChange(dspData);
				break;
			case 6: // xover speaker range
				Log.e(TAG, "RECV_DSP_XOVER_SPEAKER_RANGE dsp = " + Arrays.toString(dspData));
				// Layout is speaker, parameter index, byte count, then that many value bytes; the
				// count must be non-negative and fully present.
				if (dspData.length < 3 || dspData[2] < 0 || dspData.length < 3 + dspData[2]) {
					Log.e(TAG, "xover speaker range length error");
					return;
				}
				int dataLen = dspData[2];
				int[] array = null;
				// Parameters 0, 4 and 7 use two bytes per entry; the other indices from 1 to 10
				// use one byte per entry converted with ByteUtils.byteToInt, and 0x0b uses one
				// byte with ByteUtils.byteToUInt.
				switch (dspData[1]) {
				case 0x00:
				case 0x07:
				case 0x04:
					// two bytes per entry
					array = new int[dataLen / 2];
					for (int i = 0; i < dataLen / 2; i++) {
						int pos = 3 + i * 2;
						array[i] = ByteUtils.byteToShort(dspData[pos], dspData[pos + 1]);
					}
					break;
				case 0x01:
				case 0x03:
				case 0x08:
				case 0x0A:
				case 0x06:
				case 0x09:
				case 0x05:
				case 0x02:
					array = new int[dataLen];
					for (int i = 0; i < dataLen; i++) {
						array[i] = ByteUtils.byteToInt(dspData[3 + i]);
					}
					break;
				case 0x0b:
					array = new int[dataLen];
					for (int i = 0; i < dataLen; i++) {
						array[i] = ByteUtils.byteToUInt(dspData[3 + i]);
					}
					break;

				// Only a parameter index above 11 leaves array null, and the write helpers ignore
				// such indices, so the stored lists stay unchanged.
				default:
					break;
				}
				// Speaker 0 is front, 1 is rear and 2 is subwoofer; any other value stores
				// nothing, but the listener below is still notified.
				switch (dspData[0]) {
				case 0x00:
					// The parameter index is masked to 0 to 255, so a byte above 0x7F falls to the
					// helper's default case instead of matching a negative label.
					writeValueToXoverFrontSpeaker(dspData[1] & 0xff, array);
					break;
				case 0x01:
					writeValueToXoverRearSpeaker(dspData[1] & 0xff, array);
					break;
				case 0x02:
					writeValueToXoverSWFSpeaker(dspData[1] & 0xff, array);
					break;

				default:
					break;
				}
				notifyXoverSpeakerRangeChange(dspData);
				break;
			case 7: // xover speaker values
				Log.e(TAG, "RECV_DSP_XOVER_SPEAKER_VALUE dsp = " + Arrays.toString(dspData));
				// A speaker byte plus twelve values are required.
				if (dspData.length < 13) {
					Log.e(TAG, "xover speaker value length error");
					return;
				}
				switch (dspData[0]) {
				case 0x00:
					// The twelve values follow the same order as positions 0 to 11 in the update
					// helpers: tweeter frequency, slope and left and right gain, high-pass
					// frequency, slope and gain, low-pass frequency, slope and gain, overall gain
					// and phase.
					ap.audioAp.frontSpeakerTweeterFrqValue = dspData[1];
					ap.audioAp.frontSpeakerTweeterSlopeValue = dspData[2];
					ap.audioAp.frontSpeakerTweeterGainLeftValue = dspData[3];
					ap.audioAp.frontSpeakerTweeterGainRightValue = dspData[4];
					ap.audioAp.frontSpeakerHpfFrqValue = dspData[5];
					ap.audioAp.frontSpeakerHpfSlopeValue = dspData[6];
					ap.audioAp.frontSpeakerHpfGainValue = dspData[7];
					ap.audioAp.frontSpeakerLpfFrqValue = dspData[8];
					ap.audioAp.frontSpeakerLpfSlopeValue = dspData[9];
					ap.audioAp.frontSpeakerLpfGainValue = dspData[10];
					ap.audioAp.frontSpeakerGainValue = dspData[11];
					ap.audioAp.frontSpeakerPhaseValue = dspData[12];
					break;
				case 0x01:
					ap.audioAp.rearSpeakerTweeterFrqValue = dspData[1];
					ap.audioAp.rearSpeakerTweeterSlopeValue = dspData[2];
					ap.audioAp.rearSpeakerTweeterGainLeftValue = dspData[3];
					ap.audioAp.rearSpeakerTweeterGainRightValue = dspData[4];
					ap.audioAp.rearSpeakerHpfFrqValue = dspData[5];
					ap.audioAp.rearSpeakerHpfSlopeValue = dspData[6];
					ap.audioAp.rearSpeakerHpfGainValue = dspData[7];
					ap.audioAp.rearSpeakerLpfFrqValue = dspData[8];
					ap.audioAp.rearSpeakerLpfSlopeValue = dspData[9];
					ap.audioAp.rearSpeakerLpfGainValue = dspData[10];
					ap.audioAp.rearSpeakerGainValue = dspData[11];
					ap.audioAp.rearSpeakerPhaseValue = dspData[12];
					break;
				case 0x02:
					ap.audioAp.swfSpeakerTweeterFrqValue = dspData[1];
					ap.audioAp.swfSpeakerTweeterSlopeValue = dspData[2];
					ap.audioAp.swfSpeakerTweeterGainLeftValue = dspData[3];
					ap.audioAp.swfSpeakerTweeterGainRightValue = dspData[4];
					ap.audioAp.swfSpeakerHpfFrqValue = dspData[5];
					ap.audioAp.swfSpeakerHpfSlopeValue = dspData[6];
					ap.audioAp.swfSpeakerHpfGainValue = dspData[7];
					ap.audioAp.swfSpeakerLpfFrqValue = dspData[8];
					ap.audioAp.swfSpeakerLpfSlopeValue = dspData[9];
					ap.audioAp.swfSpeakerLpfGainValue = dspData[10];
					ap.audioAp.swfSpeakerGainValue = dspData[11];
					ap.audioAp.swfSpeakerPhaseValue = dspData[12];
					break;

				default:
					break;
				}
				notifyXoverSpeakerValueChange(dspData);
				break;
			case 8: // xover single speaker value
				// Layout is speaker, position and value.
				if (dspData.length < 3) {
					return;
				}
				switch (dspData[0]) {
				case 0x00:
					// The bytes are widened to int with their sign, so a position above 0x7F
					// matches no case and changes nothing.
					updateXoverFrontSpeakerValue(dspData[1], dspData[2]);
					break;
				case 0x01:
					updateXoverRearSpeakerValue(dspData[1], dspData[2]);
					break;
				case 0x02:
					updateXoverSWFSpeakerValue(dspData[1], dspData[2]);
					break;

				default:
					break;
				}
				notifyXoverSingleSpeakerValueChange(dspData);
				break;
			case 9: // single alignment gain
				// The index must fit both the received gain range list and the gain value array;
				// otherwise the frame is dropped.
				if (dspData.length < 2 || dspData[0] < 0 || dspData[0] >= ap.audioAp.alignmentGainRange.size()
						|| dspData[0] >= ap.audioAp.alignmentGainValue.length) {
					return;
				}
				ap.audioAp.alignmentGainValue[dspData[0]] = dspData[1];
				notifySingleAlignmentGainValueChange(dspData);
				break;

			default:
				break;
			}
			break;

		case 90: // loc / dx
			// Forwarded and persisted from the first data byte.
			notifyLocDxIconValueChange(commonFrame[1]);
			MyUtils.WriteValueToSaveFile(context, "loc.dx.array", commonFrame[1]);
			break;
		case 91: // rds
			// Eight RDS flags come from positions 1 to 8 of the first data byte, read with
			// ByteUtils.byteToBit, before the listener receives the raw byte.
			ap.radioAp.eonTaIsBeingBroadcast = ByteUtils.byteToBit(commonFrame[1], 1);
			ap.radioAp.taIsBeingBroadcast = ByteUtils.byteToBit(commonFrame[1], 2);
			ap.radioAp.eonIcon = ByteUtils.byteToBit(commonFrame[1], 3);
			ap.radioAp.afIcon = ByteUtils.byteToBit(commonFrame[1], 4);
			ap.radioAp.taIcon = ByteUtils.byteToBit(commonFrame[1], 5);
			ap.radioAp.tpIcon = ByteUtils.byteToBit(commonFrame[1], 6);
			ap.radioAp.tpSearch = ByteUtils.byteToBit(commonFrame[1], 7);
			ap.radioAp.piSearch = ByteUtils.byteToBit(commonFrame[1], 8);
			notifyRadioRdsValueChange(commonFrame[1]);
			MyUtils.WriteValueToSaveFile(context, "rds.array", commonFrame[1]);
			break;
		case 92: // radio frequency, band in the low bits of byte 3
			notifyRadioFreqValueChange(commonFrame);
			MyUtils.WriteByteArrayToSaveFile(context, "freq_array", commonFrame);
			// Kept for command 97, which uses it to choose the save keys.
			m_nNewBand = ByteUtils.getBitFromByte(commonFrame[3], 0, 3);

			break;
		case 93: // radio presets
			// A frame whose first two data bytes are both zero is neither forwarded nor stored.
			if (commonFrame[1] == 0 && commonFrame[2] == 0) {
			} else {
				notifyRadioChannelsValueChange(commonFrame);
				MyUtils.WriteByteArrayToSaveFile(context, "channels_array", commonFrame);
			}
			break;
		case 95:
			// The whole frame is forwarded and persisted.
			notifyRadioMsgChange(commonFrame);
			MyUtils.WriteByteArrayToSaveFile(context, "activity_radio.address.save.msg", commonFrame);
			break;
		case 96:
			notifyRadioTextChange(commonFrame);
			MyUtils.WriteByteArrayToSaveFile(context, "activity_radio.text.save.msg", commonFrame);
			break;
		case 97: // radio PS channel
			// Band 7, 8 or 9 selects the FM1, FM2 or FM3 keys, and the first data byte selects
			// channel 1 to 6; for other bands nothing is saved, but the listener below is still
			// notified.
			if (m_nNewBand == 7) {//fm1
				String str = "";
				int ch_num = commonFrame[1];
				if (ch_num == 1) {
					str = "activity_radio.fm1.ps.channel_1.msg";
				} else if (ch_num == 2) {
					str = "activity_radio.fm1.ps.channel_2.msg";
				} else if (ch_num == 3) {
					str = "activity_radio.fm1.ps.channel_3.msg";
				} else if (ch_num == 4) {
					str = "activity_radio.fm1.ps.channel_4.msg";
				} else if (ch_num == 5) {
					str = "activity_radio.fm1.ps.channel_5.msg";
				} else if (ch_num == 6) {
					str = "activity_radio.fm1.ps.channel_6.msg";
				}
				Log.e(TAG, "11ch_num = " + ch_num + ",save_name = " + str);
				MyUtils.WriteByteArrayToSaveFile(context, str, commonFrame);
			} else if (m_nNewBand == 8) {//fm2
				String str = "";
				int ch_num = commonFrame[1];
				if (ch_num == 1) {
					str = "activity_radio.fm2.ps.channel_1.msg";
				} else if (ch_num == 2) {
					str = "activity_radio.fm2.ps.channel_2.msg";
				} else if (ch_num == 3) {
					str = "activity_radio.fm2.ps.channel_3.msg";
				} else if (ch_num == 4) {
					str = "activity_radio.fm2.ps.channel_4.msg";
				} else if (ch_num == 5) {
					str = "activity_radio.fm2.ps.channel_5.msg";
				} else if (ch_num == 6) {
					str = "activity_radio.fm2.ps.channel_6.msg";
				}

				Log.e(TAG, "22ch_num = " + ch_num + ",save_name = " + str);
				MyUtils.WriteByteArrayToSaveFile(context, str, commonFrame);
			} else if (m_nNewBand == 9) {//fm3
				String str = "";
				int ch_num = commonFrame[1];
				if (ch_num == 1) {
					str = "activity_radio.fm3.ps.channel_1.msg";
				} else if (ch_num == 2) {
					str = "activity_radio.fm3.ps.channel_2.msg";
				} else if (ch_num == 3) {
					str = "activity_radio.fm3.ps.channel_3.msg";
				} else if (ch_num == 4) {
					str = "activity_radio.fm3.ps.channel_4.msg";
				} else if (ch_num == 5) {
					str = "activity_radio.fm3.ps.channel_5.msg";
				} else if (ch_num == 6) {
					str = "activity_radio.fm3.ps.channel_6.msg";
				}

				Log.e(TAG, "33ch_num = " + ch_num + ",save_name = " + str);
				MyUtils.WriteByteArrayToSaveFile(context, str, commonFrame);
			}

			// Notified for every band, after any save above.
			notifyRadioPS_ChannelChange(commonFrame);
			Log.e(TAG, "RECV_RADIO_PS_CH m_nNewBand = " + m_nNewBand);

			break;
		case 26: // treble / bass
			// The first data byte is treble and the second is bass.
			notifyTrebleBassChange(commonFrame);
			MyUtils.WriteValueToSaveFile(context, "eq.treble", commonFrame[1]);
			MyUtils.WriteValueToSaveFile(context, "eq.bass", commonFrame[2]);
			break;

		case 53:
			// Forwarded and persisted from the first data byte; 54 and 55 follow the same pattern
			// for USB and SD card.
			notifyDiscStateChange(commonFrame[1]);
			MyUtils.WriteValueToSaveFile(context, "disc.insert", commonFrame[1]);
			break;
		case 54:
			notifyUsbStateChange(commonFrame[1]);
			MyUtils.WriteValueToSaveFile(context, "usb.insert", commonFrame[1]);
			break;
		case 55:
			notifySdCardStateChange(commonFrame[1]);
			MyUtils.WriteValueToSaveFile(context, "sd.insert", commonFrame[1]);
			break;

		case 114:
			// Bluetooth music status and disconnect frames are forwarded only, not persisted.
			notifyBTMusicStatusChange(commonFrame[1]);
			break;
		case 116:
			notifyBT_DisconnectChange(commonFrame[1]);
			break;

		case 129: // sxm lock status
			// Forwarded and persisted from the first data byte.
			byte lock_status = commonFrame[1];
			notifySxmLockStatusChange(lock_status);
			MyUtils.WriteValueToSaveFile(context, "sxm.lock.status", lock_status);
			break;
		case 130: // sxm password status
			byte pwd_status = commonFrame[1];
			notifyPWD_StatusChange(pwd_status);
			MyUtils.WriteValueToSaveFile(context, "sxm.pwd.status", pwd_status);
			break;
		case 132: // sxm band
			byte band = commonFrame[1];
			notifySxmBandChange(band);
			MyUtils.WriteValueToSaveFile(context, "sxm.band", band);
			break;
		case 133: // sxm channel number
			// The channel keeps its sign, the second value is read unsigned, and neither is
			// persisted.
			int channel_num = commonFrame[1];
			int trbString = ByteUtils.byteToUInt(commonFrame[2]);
			notifySxmChannel_NumChange(channel_num, trbString);

			break;

		case 134:
			notifySxmChannel_NameChange(commonFrame);
			MyUtils.WriteByteArrayToSaveFile(context, "sxm.channel.NAME", commonFrame);
			break;

		case 135:
			notifySxmCategory_NameChange(commonFrame);
			MyUtils.WriteByteArrayToSaveFile(context, "sxm.category.name", commonFrame);
			break;

		case 136:
			notifySxmArtistChange(commonFrame);
			MyUtils.WriteByteArrayToSaveFile(context, "sxm.artist", commonFrame);
			break;

		case 137:
			notifySxmSongChange(commonFrame);
			MyUtils.WriteByteArrayToSaveFile(context, "sxm.song", commonFrame);
			break;

		case 138:
			notifySxmInfoChange(commonFrame);
			MyUtils.WriteByteArrayToSaveFile(context, "sxm.info", commonFrame);
			break;

		case 139: // sxm category number / preset
			// The same data byte is reported and saved both as category number and as preset.
			notifySxmCategory_NumChange(commonFrame[1]);
			MyUtils.WriteValueToSaveFile(context, "sxm.category.num", commonFrame[1]);
			notifySxmChannel_UChange(commonFrame[1]);
			MyUtils.WriteValueToSaveFile(context, "sxm.preset", commonFrame[1]);
			break;

		case 141:
			notifySxmTuner_StatusChange(commonFrame[1]);
			MyUtils.WriteValueToSaveFile(context, "sxm.tuner.status", commonFrame[1]);
			break;

		case 142:
			notifySxmSignal_GradeChange(commonFrame[1]);
			MyUtils.WriteValueToSaveFile(context, "sxm.signal.grade", commonFrame[1]);
			break;

		case 143:
			notifySxmIndCodeChange(commonFrame[1]);
			MyUtils.WriteValueToSaveFile(context, "sxm.ind.code", commonFrame[1]);
			break;

		case 144:
			// The whole frame is forwarded and persisted.
			notifySxmUpdatePWDChange(commonFrame);
			MyUtils.WriteByteArrayToSaveFile(context, "sxm.update.pwd", commonFrame);
			break;

		default:
			break;
		}
	}

	/**
	 * Makes the next command 5 count as a change, so its mode is reported even if it repeats the
	 * previous one.
	 */
	public void setOldMode() {
		m_nOld_Mode = -1;
	}

	/**
	 * Half-open range check: for length 3, indices 0, 1 and 2 pass, while -1 and 3 fail.
	 */
	private static boolean isIndexInRange(int index, int length) {
		return index >= 0 && index < length;
	}

	/**
	 * Consumes m_vecActyList and calls notifyOpenNextActivity on its own thread, pausing one
	 * second after each opening.
	 */
	private class ActyListThread extends Thread {
		/**
		 * Loop flag; cancel clears it, and the loop stops once its current pass ends.
		 */
		boolean bWork = false;

		public ActyListThread() {
			bWork = true;
		}

		/**
		 * When the queue is empty the thread waits on the vector's monitor until addNewTask
		 * notifies or cancel interrupts it. Trace: id 1 arrives, is opened and removed, and the
		 * thread sleeps; ids 2 and 3 arrive during the sleep; on the next pass the size is 2, so
		 * only 3 is opened and the queue is cleared.
		 */
		public void run() {
			while (bWork) {
				int segQueueLen;
				if (m_vecActyList.isEmpty() == false) {
					segQueueLen = m_vecActyList.size();
					if (segQueueLen > 0) {
						Log.e(TAG, "segQueueLen = " + segQueueLen + ", send = " + m_vecActyList.get(segQueueLen - 1));
						if (segQueueLen == 1) {
							notifyOpenNextActivity(m_vecActyList.get(0));
							m_vecActyList.remove(0);
						} else if (segQueueLen > 1) {
							// With several ids waiting, only the newest is opened and the rest are
							// discarded.
							notifyOpenNextActivity(m_vecActyList.get(segQueueLen - 1));
							m_vecActyList.clear();
						}
						try {
							// The one-second pause limits how fast screens are opened; ids added
							// meanwhile are collected for the next pass.
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				} else {
					try {
						// The empty check is repeated under the lock, so an id added just before
						// this block is handled without waiting.
						synchronized (m_vecActyList) {
							if (m_vecActyList.isEmpty()) {
								m_vecActyList.wait();
							}
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

			}
		}

		/**
		 * Clearing the flag ends the loop, and the interrupt wakes a waiting or sleeping thread;
		 * the caught InterruptedException lets the loop recheck the flag.
		 */
		public void cancel() {
			bWork = false;
			m_vecActyList.clear();
			interrupt();
		}
	}

	/**
	 * Queues a sub-view id and wakes the worker; called by command 6 on the parsing thread.
	 */
	public void addNewTask(int SubViewID) {
		m_vecActyList.add(SubViewID);
		synchronized (m_vecActyList) {
			m_vecActyList.notify();
		}
	}

	/**
	 * Sends command 1 with two data bytes; with write_with_crc this becomes F0 00 03 01 01 01 06.
	 */
	public void firstSyncShakeHands() {
		byte[] Dev_ID_data = { 1, 0x01, 0x01 };
		write_with_crc(Dev_ID_data);
	}

	/**
	 * 加上帧头、长度和校验后发送数据
	 * 
	 * @param buffer
	 */
	public void write_with_crc(byte[] buffer) {
		// Builds head 0xF0, a two-byte big-endian payload length, the payload and a checksum byte,
		// then hands the frame to the chat service. A null payload sends nothing.
		if (buffer == null) {
			return;
		}
		byte[] head = { (byte) 0xf0 };
		int nDataLen = buffer.length;
		// Big-endian length; a payload of 258 bytes gives 0x01 0x02.
		byte[] length = { (byte) (nDataLen >> 8 & 0xff), (byte) (nDataLen & 0xff) };
		byte[] frame = new byte[4 + nDataLen];
		// The checksum starts from the payload length and adds each signed payload byte; only the
		// low eight bits are sent. For {4, 3}: 2 + 4 + 3 = 9, giving F0 00 02 04 03 09.
		int sum = nDataLen;
		frame[0] = head[0];
		frame[1] = length[0];
		frame[2] = length[1];
		for (int i = 0; i < nDataLen; i++) {
			sum += buffer[i];
			frame[i + 3] = buffer[i];
		}
		// When checksums are off, the last byte stays 0, the default value of a new Java byte
		// array.
		if (AppGlobal.SUPPORT_CRC) {
			frame[buffer.length + 3] = (byte) (sum & 0xff);
		}
		if (null != mBlueToothChatService) {
			mBlueToothChatService.write(frame);
		}
	}

	public void resposeShakeHands_v2() {
	}

	/**
	 * Stores the listener that setBt_Status forwards to.
	 */
	public void setonBTStatusChangeListener(OnBTStatusChangeListener listener) {
		this.mBT_StatusListener = listener;
	}

	private OnBTStatusChangeListener mBT_StatusListener;

	public static interface OnBTStatusChangeListener {
		public void onBTStatusChange(int bt_status);
	}

	/**
	 * Forwards the status straight to the listener; no frame is sent or parsed.
	 */
	public void setBt_Status(int status) {
		notifyBT_StatusChange(status);
	}

	private void notifyBT_StatusChange(int status) {
		if (null != mBT_StatusListener) {
			mBT_StatusListener.onBTStatusChange(status);
		}
	}

	public void setonOpenActyTaskListener(OnOpenActyTaskChangeListener l) {
		this.mOpenActyTaskChangeListener = l;
	}

	/**
	 * Implemented by whoever opens a screen for a queued sub-view id.
	 */
	public static interface OnOpenActyTaskChangeListener {// 服务器要求打开新的Activity
		public void onOpenActyTaskChange(int subViewID);
	}

	private OnOpenActyTaskChangeListener mOpenActyTaskChangeListener;

	/**
	 * Runs on ActyListThread, so a listener that touches views has to switch to the main thread
	 * itself.
	 */
	private void notifyOpenNextActivity(int nextActvity) {
		if (null != mOpenActyTaskChangeListener) {
			mOpenActyTaskChangeListener.onOpenActyTaskChange(nextActvity);
		}
	}

	/**
	 * Makes the next command 6 count as a change, so even a repeat of the last sub-view id is
	 * queued or notified.
	 */
	public void setOldSubView() {
		m_nOld_SubView_ID = -1;
	}

	/**
	 * Sends command 3 with data 0x47, framed as F0 00 02 03 47 4C, and then vibrates when enabled.
	 */
	public void sendBeeVoice() {
		byte[] beeVoice = { 3, 0x47 };
		write_with_crc(beeVoice);
		SendVibate();
	}

	/**
	 * Pattern {0, 20} starts at once and vibrates for 20 ms; repeat index -1 means it runs once.
	 */
	public void SendVibate() {
		if (AppGlobal.SUPPORT_VIBRATE) {
			m_vibrator.vibrate(new long[] { 0, 20 }, -1);
		}
	}

	/**
	 * Replaces the front speaker list picked by the parameter index (0 to 11) with the decoded
	 * values; a null or empty array leaves that list empty, and an index outside 0 to 11 changes
	 * nothing.
	 */
	private void writeValueToXoverFrontSpeaker(int nIndex, int[] values) {
		switch (nIndex) {
		case 0:
			ap.audioAp.frontSpeakerTweeterFrqArray.clear();
			if (values != null && values.length > 0) {
				for (int i : values) {
					ap.audioAp.frontSpeakerTweeterFrqArray.add(i);
				}
			}
			Log.e(TAG, "frontSpeakerTweeterFrqArray: " + ap.audioAp.frontSpeakerTweeterFrqArray.toString());
			Log.e(TAG, "empty arraylist: " + ap.audioAp.frontSpeakerTweeterFrqArray.isEmpty());
			break;
		case 1:
			ap.audioAp.frontSpeakerTweeterSlopeArray.clear();
			if (values != null && values.length > 0) {
				for (int i : values) {
					ap.audioAp.frontSpeakerTweeterSlopeArray.add(i);
				}
			}
			Log.e(TAG, "frontSpeakerTweeterSlopeArray: " + ap.audioAp.frontSpeakerTweeterSlopeArray.toString());
			Log.e(TAG, "empty arraylist: " + ap.audioAp.frontSpeakerTweeterSlopeArray.isEmpty());
			break;
		case 2:
			ap.audioAp.frontSpeakerTweeterGainLeftArray.clear();
			if (values != null && values.length > 0) {
				for (int i : values) {
					ap.audioAp.frontSpeakerTweeterGainLeftArray.add(i);
				}
			}
			Log.e(TAG, "frontSpeakerTweeterGainLeftArray: " + ap.audioAp.frontSpeakerTweeterGainLeftArray.toString());
			Log.e(TAG, "empty arraylist: " + ap.audioAp.frontSpeakerTweeterGainLeftArray.isEmpty());
			break;
		case 3:
			ap.audioAp.frontSpeakerTweeterGainRightArray.clear();
			if (values != null && values.length > 0) {
				for (int i : values) {
					ap.audioAp.frontSpeakerTweeterGainRightArray.add(i);
				}
			}
			Log.e(TAG, "frontSpeakerTweeterGainRightArray: " + ap.audioAp.frontSpeakerTweeterGainRightArray.toString());
			Log.e(TAG, "empty arraylist: " + ap.audioAp.frontSpeakerTweeterGainRightArray.isEmpty());
			break;
		case 4:
			ap.audioAp.frontSpeakerHpfFrqArray.clear();
			if (values != null && values.length > 0) {
				for (int i : values) {
					ap.audioAp.frontSpeakerHpfFrqArray.add(i);
				}
			}
			Log.e(TAG, "frontSpeakerHpfFrqArray: " + ap.audioAp.frontSpeakerHpfFrqArray.toString());
			Log.e(TAG, "empty arraylist: " + ap.audioAp.frontSpeakerHpfFrqArray.isEmpty());
			break;
		case 5:
			ap.audioAp.frontSpeakerHpfSlopeArray.clear();
			if (values != null && values.length > 0) {
				for (int i : values) {
					ap.audioAp.frontSpeakerHpfSlopeArray.add(i);
				}
			}
			Log.e(TAG, "frontSpeakerHpfSlopeArray: " + ap.audioAp.frontSpeakerHpfSlopeArray.toString());
			Log.e(TAG, "empty arraylist: " + ap.audioAp.frontSpeakerHpfSlopeArray.isEmpty());
			break;
		case 6:
			ap.audioAp.frontSpeakerHpfGainArray.clear();
			if (values != null && values.length > 0) {
				for (int i : values) {
					ap.audioAp.frontSpeakerHpfGainArray.add(i);
				}
			}
			Log.e(TAG, "frontSpeakerHpfGainArray: " + ap.audioAp.frontSpeakerHpfGainArray.toString());
			Log.e(TAG, "empty arraylist: " + ap.audioAp.frontSpeakerHpfGainArray.isEmpty());
			break;
		case 7:
			ap.audioAp.frontSpeakerLpfFrqArray.clear();
			if (values != null && values.length > 0) {
				for (int i : values) {
					ap.audioAp.frontSpeakerLpfFrqArray.add(i);
				}
			}
			Log.e(TAG, "frontSpeakerLpfFrqArray: " + ap.audioAp.frontSpeakerLpfFrqArray.toString());
			Log.e(TAG, "empty arraylist: " + ap.audioAp.frontSpeakerLpfFrqArray.isEmpty());
			break;
		case 8:
			ap.audioAp.frontSpeakerLpfSlopeArray.clear();
			if (values != null && values.length > 0) {
				for (int i : values) {
					ap.audioAp.frontSpeakerLpfSlopeArray.add(i);
				}
			}
			Log.e(TAG, "frontSpeakerLpfSlopeArray: " + ap.audioAp.frontSpeakerLpfSlopeArray.toString());
			Log.e(TAG, "empty arraylist: " + ap.audioAp.frontSpeakerLpfSlopeArray.isEmpty());
			break;
		case 9:
			ap.audioAp.frontSpeakerLpfGainArray.clear();
			if (values != null && values.length > 0) {
				for (int i : values) {
					ap.audioAp.frontSpeakerLpfGainArray.add(i);
				}
			}
			Log.e(TAG, "frontSpeakerLpfGainArray: " + ap.audioAp.frontSpeakerLpfGainArray.toString());
			Log.e(TAG, "empty arraylist: " + ap.audioAp.frontSpeakerLpfGainArray.isEmpty());
			break;
		case 10:
			ap.audioAp.frontSpeakerGainArray.clear();
			if (values != null && values.length > 0) {
				for (int i : values) {
					ap.audioAp.frontSpeakerGainArray.add(i);
				}
			}
			Log.e(TAG, "frontSpeakerGainArray: " + ap.audioAp.frontSpeakerGainArray.toString());
			Log.e(TAG, "empty arraylist: " + ap.audioAp.frontSpeakerGainArray.isEmpty());
			break;
		case 11:
			ap.audioAp.frontSpeakerPhaseArray.clear();
			if (values != null && values.length > 0) {
				for (int i : values) {
					ap.audioAp.frontSpeakerPhaseArray.add(i);
				}
			}
			Log.e(TAG, "frontSpeakerPhaseArray: " + ap.audioAp.frontSpeakerPhaseArray.toString());
			Log.e(TAG, "empty arraylist: " + ap.audioAp.frontSpeakerPhaseArray.isEmpty());
			break;

		default:
			break;
		}
	}

	/**
	 * Same index-to-list mapping as the front speaker helper, applied to the rear speaker lists.
	 */
	private void writeValueToXoverRearSpeaker(int nIndex, int[] values) {
		switch (nIndex) {
		case 0:
			ap.audioAp.rearSpeakerTweeterFrqArray.clear();
			if (values != null && values.length > 0) {
				for (int i : values) {
					ap.audioAp.rearSpeakerTweeterFrqArray.add(i);
				}
			}
			break;
		case 1:
			ap.audioAp.rearSpeakerTweeterSlopeArray.clear();
			if (values != null && values.length > 0) {
				for (int i : values) {
					ap.audioAp.rearSpeakerTweeterSlopeArray.add(i);
				}
			}
			break;
		case 2:
			ap.audioAp.rearSpeakerTweeterGainLeftArray.clear();
			if (values != null && values.length > 0) {
				for (int i : values) {
					ap.audioAp.rearSpeakerTweeterGainLeftArray.add(i);
				}
			}
			break;
		case 3:
			ap.audioAp.rearSpeakerTweeterGainRightArray.clear();
			if (values != null && values.length > 0) {
				for (int i : values) {
					ap.audioAp.rearSpeakerTweeterGainRightArray.add(i);
				}
			}
			break;
		case 4:
			ap.audioAp.rearSpeakerHpfFrqArray.clear();
			if (values != null && values.length > 0) {
				for (int i : values) {
					ap.audioAp.rearSpeakerHpfFrqArray.add(i);
				}
			}
			break;
		case 5:
			ap.audioAp.rearSpeakerHpfSlopeArray.clear();
			if (values != null && values.length > 0) {
				for (int i : values) {
					ap.audioAp.rearSpeakerHpfSlopeArray.add(i);
				}
			}
			break;
		case 6:
			ap.audioAp.rearSpeakerHpfGainArray.clear();
			if (values != null && values.length > 0) {
				for (int i : values) {
					ap.audioAp.rearSpeakerHpfGainArray.add(i);
				}
			}
			break;
		case 7:
			ap.audioAp.rearSpeakerLpfFrqArray.clear();
			if (values != null && values.length > 0) {
				for (int i : values) {
					ap.audioAp.rearSpeakerLpfFrqArray.add(i);
				}
			}
			break;
		case 8:
			ap.audioAp.rearSpeakerLpfSlopeArray.clear();
			if (values != null && values.length > 0) {
				for (int i : values) {
					ap.audioAp.rearSpeakerLpfSlopeArray.add(i);
				}
			}
			break;
		case 9:
			ap.audioAp.rearSpeakerLpfGainArray.clear();
			if (values != null && values.length > 0) {
				for (int i : values) {
					ap.audioAp.rearSpeakerLpfGainArray.add(i);
				}
			}
			break;
		case 10:
			ap.audioAp.rearSpeakerGainArray.clear();
			if (values != null && values.length > 0) {
				for (int i : values) {
					ap.audioAp.rearSpeakerGainArray.add(i);
				}
			}
			break;
		case 11:
			ap.audioAp.rearSpeakerPhaseArray.clear();
			if (values != null && values.length > 0) {
				for (int i : values) {
					ap.audioAp.rearSpeakerPhaseArray.add(i);
				}
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Same index-to-list mapping as the front speaker helper, applied to the subwoofer lists.
	 */
	private void writeValueToXoverSWFSpeaker(int nIndex, int[] values) {
		switch (nIndex) {
		case 0:
			ap.audioAp.swfSpeakerTweeterFrqArray.clear();
			if (values != null && values.length > 0) {
				for (int i : values) {
					ap.audioAp.swfSpeakerTweeterFrqArray.add(i);
				}
			}
			break;
		case 1:
			ap.audioAp.swfSpeakerTweeterSlopeArray.clear();
			if (values != null && values.length > 0) {
				for (int i : values) {
					ap.audioAp.swfSpeakerTweeterSlopeArray.add(i);
				}
			}
			break;
		case 2:
			ap.audioAp.swfSpeakerTweeterGainLeftArray.clear();
			if (values != null && values.length > 0) {
				for (int i : values) {
					ap.audioAp.swfSpeakerTweeterGainLeftArray.add(i);
				}
			}
			break;
		case 3:
			ap.audioAp.swfSpeakerTweeterGainRightArray.clear();
			if (values != null && values.length > 0) {
				for (int i : values) {
					ap.audioAp.swfSpeakerTweeterGainRightArray.add(i);
				}
			}
			break;
		case 4:
			ap.audioAp.swfSpeakerHpfFrqArray.clear();
			if (values != null && values.length > 0) {
				for (int i : values) {
					ap.audioAp.swfSpeakerHpfFrqArray.add(i);
				}
			}
			break;
		case 5:
			ap.audioAp.swfSpeakerHpfSlopeArray.clear();
			if (values != null && values.length > 0) {
				for (int i : values) {
					ap.audioAp.swfSpeakerHpfSlopeArray.add(i);
				}
			}
			break;
		case 6:
			ap.audioAp.swfSpeakerHpfGainArray.clear();
			if (values != null && values.length > 0) {
				for (int i : values) {
					ap.audioAp.swfSpeakerHpfGainArray.add(i);
				}
			}
			break;
		case 7:
			ap.audioAp.swfSpeakerLpfFrqArray.clear();
			if (values != null && values.length > 0) {
				for (int i : values) {
					ap.audioAp.swfSpeakerLpfFrqArray.add(i);
				}
			}
			break;
		case 8:
			ap.audioAp.swfSpeakerLpfSlopeArray.clear();
			if (values != null && values.length > 0) {
				for (int i : values) {
					ap.audioAp.swfSpeakerLpfSlopeArray.add(i);
				}
			}
			break;
		case 9:
			ap.audioAp.swfSpeakerLpfGainArray.clear();
			if (values != null && values.length > 0) {
				for (int i : values) {
					ap.audioAp.swfSpeakerLpfGainArray.add(i);
				}
			}
			break;
		case 10:
			ap.audioAp.swfSpeakerGainArray.clear();
			if (values != null && values.length > 0) {
				for (int i : values) {
					ap.audioAp.swfSpeakerGainArray.add(i);
				}
			}
			break;
		case 11:
			ap.audioAp.swfSpeakerPhaseArray.clear();
			if (values != null && values.length > 0) {
				for (int i : values) {
					ap.audioAp.swfSpeakerPhaseArray.add(i);
				}
			}
			Log.e(TAG, "swfSpeakerPhaseArray: " + ap.audioAp.swfSpeakerPhaseArray.toString());
			Log.e(TAG, "empty arraylist: " + ap.audioAp.swfSpeakerPhaseArray.isEmpty());
			break;

		default:
			break;
		}
	}

	/**
	 * Sets one front speaker value by position, using the same 0 to 11 order as the full-value
	 * frame; other positions are ignored.
	 */
	private void updateXoverFrontSpeakerValue(int nPosition, int nValue) {
		switch (nPosition) {
		case 0:
			ap.audioAp.frontSpeakerTweeterFrqValue = nValue;
			break;
		case 1:
			ap.audioAp.frontSpeakerTweeterSlopeValue = nValue;
			break;
		case 2:
			ap.audioAp.frontSpeakerTweeterGainLeftValue = nValue;
			break;
		case 3:
			ap.audioAp.frontSpeakerTweeterGainRightValue = nValue;
			break;
		case 4:
			ap.audioAp.frontSpeakerHpfFrqValue = nValue;
			break;
		case 5:
			ap.audioAp.frontSpeakerHpfSlopeValue = nValue;
			break;
		case 6:
			ap.audioAp.frontSpeakerHpfGainValue = nValue;
			break;
		case 7:
			ap.audioAp.frontSpeakerLpfFrqValue = nValue;
			break;
		case 8:
			ap.audioAp.frontSpeakerLpfSlopeValue = nValue;
			break;
		case 9:
			ap.audioAp.frontSpeakerLpfGainValue = nValue;
			break;
		case 10:
			ap.audioAp.frontSpeakerGainValue = nValue;
			break;
		case 11:
			ap.audioAp.frontSpeakerPhaseValue = nValue;
			break;

		default:
			break;
		}
	}

	/**
	 * Same position mapping as the front helper, applied to the rear speaker values.
	 */
	private void updateXoverRearSpeakerValue(int nPosition, int nValue) {
		switch (nPosition) {
		case 0:
			ap.audioAp.rearSpeakerTweeterFrqValue = nValue;
			break;
		case 1:
			ap.audioAp.rearSpeakerTweeterSlopeValue = nValue;
			break;
		case 2:
			ap.audioAp.rearSpeakerTweeterGainLeftValue = nValue;
			break;
		case 3:
			ap.audioAp.rearSpeakerTweeterGainRightValue = nValue;
			break;
		case 4:
			ap.audioAp.rearSpeakerHpfFrqValue = nValue;
			break;
		case 5:
			ap.audioAp.rearSpeakerHpfSlopeValue = nValue;
			break;
		case 6:
			ap.audioAp.rearSpeakerHpfGainValue = nValue;
			break;
		case 7:
			ap.audioAp.rearSpeakerLpfFrqValue = nValue;
			break;
		case 8:
			ap.audioAp.rearSpeakerLpfSlopeValue = nValue;
			break;
		case 9:
			ap.audioAp.rearSpeakerLpfGainValue = nValue;
			break;
		case 10:
			ap.audioAp.rearSpeakerGainValue = nValue;
			break;
		case 11:
			ap.audioAp.rearSpeakerPhaseValue = nValue;
			break;

		default:
			break;
		}
	}

	/**
	 * Same position mapping as the front helper, applied to the subwoofer values.
	 */
	private void updateXoverSWFSpeakerValue(int nPosition, int nValue) {
		switch (nPosition) {
		case 0:
			ap.audioAp.swfSpeakerTweeterFrqValue = nValue;
			break;
		case 1:
			ap.audioAp.swfSpeakerTweeterSlopeValue = nValue;
			break;
		case 2:
			ap.audioAp.swfSpeakerTweeterGainLeftValue = nValue;
			break;
		case 3:
			ap.audioAp.swfSpeakerTweeterGainRightValue = nValue;
			break;
		case 4:
			ap.audioAp.swfSpeakerHpfFrqValue = nValue;
			break;
		case 5:
			ap.audioAp.swfSpeakerHpfSlopeValue = nValue;
			break;
		case 6:
			ap.audioAp.swfSpeakerHpfGainValue = nValue;
			break;
		case 7:
			ap.audioAp.swfSpeakerLpfFrqValue = nValue;
			break;
		case 8:
			ap.audioAp.swfSpeakerLpfSlopeValue = nValue;
			break;
		case 9:
			ap.audioAp.swfSpeakerLpfGainValue = nValue;
			break;
		case 10:
			ap.audioAp.swfSpeakerGainValue = nValue;
			break;
		case 11:
			ap.audioAp.swfSpeakerPhaseValue = nValue;
			break;

		default:
			break;
		}
	}

	/** 通知MCU，APP启动到目标界面
	 * @param destAddress
	 */
	public void gotoDestActivity(int destAddress) {
		// Only the low byte of the destination is sent; destination 3 becomes the payload {4, 3}.
		byte[] current_info = { 4, (byte) (destAddress & 0xFF) };
		write_with_crc(current_info);
	}

	/** 通知MCU，APP启动到目标二级界面
	 * @param subViewId
	 */
	public void gotoSubViewActivity(int subViewId) {
		byte[] current_info = { 5, (byte) (subViewId & 0xFF) };
		// Goes through the static instance, which is this same object, because getInstance is the
		// only place where one is created.
		m_BluetoothManager.write_with_crc(current_info);
	}

	/**
	 * Both callbacks receive the command-plus-data array, so payload bytes start at index 1.
	 */
	public static interface OnRadioDataChangeListener { // radio交互接口
		public void onRadioFreqValueChange(byte[] fre);

		public void onRadioChannelsValueChange(byte[] channels);
	}

	/**
	 * The LOC/DX value comes from command 90 and the RDS flag byte from command 91.
	 */
	public static interface OnSignalChangeListener { // signal的状态交互接口
		public void onLocDxIconValueChange(byte loc);

		public void onRdsValueChange(byte flag);
	}

	public static interface OnRadioAddressMSGChangeListener { // msg交互接口
		public void onRadioAddressMsgChange(byte[] address_msg);
	}

	public static interface OnRadioTextMSGChangeListener { // text交互接口
		public void onRadioTextMsgChange(byte[] text_msg);
	}

	/**
	 * Called for every PS channel frame, whether or not the current band led to a save.
	 */
	public static interface OnRadioPS_ChannelChangeListener { // ps交互接口
		public void onRadioPS_ChannelChange(byte[] ch_msg);
	};

	public static interface OnBTMusic_Status_ChangeListener {// bt music interface
		public void onBTMusic_StatusChange(byte play_status);
	};

	public static interface OnBTDisconnectListener {// bt disconnect interface
		public void onBTDisconnectChange(byte flag);
	};

	/** EQ交互接口 */
	public static interface OnEQChangeListener {
		void onEqTypeChange(byte nEqType);
	}

	/** Balance And Fader交互接口 */
	public static interface OnFadBalChangeListener {
		void onFadBalChange(byte[] data);
	}

	public static interface OnTotalTimeChangeListener {
		void onTotalTimeChange(byte[] total_time);
	}

	public static interface OnBalanceZoneChangeListener {
		void onBalanceZoneChange(byte[] data);
	}

	public static interface OnCurrentPlayTimeChangeListener {
		void onCurrentPlayTimeChange(byte[] current_time);
	}

	public static interface OnPlayStatusChangeListener {
		void onPlayStatusChange(byte status);
	}

	public static interface OnVolumeChangeListener {
		void onVolumeChange(byte value);
	}

	public static interface OnMuteChangeListener {
		void onMuteChange(byte state);
	}

	/**
	 * The state arrives as int, widened with sign from the frame byte.
	 */
	public static interface OnDeviceStateListener {
		void onDiscInStateChange(int state);

		void onUSBInStateChange(int state);

		void onSdCardInStateChange(int state);
	}

	/**
	 * Gets modes from the immediate path and from the debounced path, so it may run on the parsing
	 * thread or on mDelayHandler's thread.
	 */
	public static interface OnSunplusDataChangeListener {
		void onSwitchModeChange(int nMode);
	}

	/**
	 * Only sub-view ids outside the queued list reach this callback.
	 */
	public static interface OnSubViewChangeListener {
		void onSubViewChange(int nSubViewID);
	}

	public static interface OnHomeFocusChangeListener {
		void onHomeFocusChange(int nSource);
	}

	public static interface OnSetupFunctionModuleListener {
		void onSetupFunctionModuleChange(byte[] data);
	}

	public static interface OnFadBalRangeListener {
		void onFad_Bal_RangeChange(int bal_range);
	}

	public static interface OnDevFunctionModuleListener {
		void onDevFunctionModuleChange(byte[] data);
	}

	public static interface OnKeyCodeChangeListener {
		void onKeyCodeChange(int nKeyCode);
	}

	public static interface OnRepeatChangeListener {
		void onRepeatChange(byte mode);
	};

	public static interface OnRandomChangeListener {
		void onRandomChange(byte mode);
	};

	public static interface OnFaderChangeListener {
		void onFaderChange(byte fader_value);
	};

	public static interface OnBalanceChangeListener {
		void onBalanceChange(byte balance_value);
	};

	public static interface OnSwfChangeListener {
		void onSwfChange(byte swf_value);
	};

	public static interface OnLoudChangeListener {
		void onLoudChange(byte loud_value);
	};

	public static interface OnLoudCFChangeListener {
		void onLoudCFChange(byte loud_cf_value);
	};

	public static interface OnGainRangeListener {
		void onGainRangeChange(byte[] gain_range);
	};

	public static interface OnSingleGainValueListener {
		void onSingleGainValueChange(byte[] gain_value);
	};

	public static interface OnAllGainValueListener {
		void onAllGainValueChange(byte[] gain_values);
	};

	public static interface OnRedChangeListener {
		void onRedChange(byte[] red_value);
	};

	public static interface OnGreenChangeListener {
		void onGreenChange(byte[] green_value);
	};

	public static interface OnBlueChangeListener {
		void onBlueChange(byte[] blue_value);
	};

	public static interface OnSkinNumChangeListener {
		void onSkinNumChange(byte[] data);
	}

	public static interface OnAutoManualChangeListener {
		void onAutoManualChange(byte[] data);
	}

	public static interface OnWallpaperChangeListener {
		void onWallpaperChange(byte wallpaper);
	}

	public static interface OnVideoBrightnessChangeListener {
		void onVideoBrightnessChange(int data);
	}

	public static interface OnVideoContrastChangeListener {
		void onVideoContrastChange(int data);
	}

	public static interface OnVideoHueChangeListener {
		void onVideoHueChange(int data);
	}

	public static interface OnVideoSaturationChangeListener {
		void onVideoSaturationChange(int data);
	}

	public static interface OnVideoSharpChangeListener {
		void onVideoSharpChange(int data);
	}

	public static interface OnSwfVolChangeListener {
		void onSwfVolChange(int data);
	}

	public static interface OnSwfFreqChangeListener {
		void onSwfFreqChange(int data);
	}

	public static interface OnFileNameListener {
		void onFileNameChange(byte[] filename);
	}

	public static interface OnMetaChangedListener {
		void onMetaChangedChange(byte[] data);
	}

	public static interface OnId3TitleListener {
		void onId3TitleChange(byte[] id3title);
	}

	public static interface OnId3ArtistListener {
		void onId3ArtistChange(byte[] id3artist);
	}

	public static interface OnId3AlbumListener {
		void onId3AlbumChange(byte[] id3album);
	}

	public static interface OnId3PicListener {
		void onId3PicChange(byte[] id3pic);
	}

	public static interface OnEqRangeChangeListener {
		public void onEqRangeChange(byte[] data);
	}

	/**
	 * Receives the band index from a command 21 frame as int; the level itself is in
	 * ap.audioAp.eqValue.
	 */
	public static interface OnSingleEqValueListener {
		public void onSingleEqValueChange(int eqValue);
	}

	/**
	 * Receives the whole command 22 frame: command, EQ type, then the raw band levels.
	 */
	public static interface OnAllEqValueListener {
		public void onAllEqValueChange(byte[] data);
	}

	public static interface OnAlignmentUnitListener {
		public void onAlignmentUnitChange(byte[] data);
	}

	public static interface OnAlignmentPositionListener {
		public void onAlignmentPositionChange(byte[] data);
	}

	public static interface OnSingleAlignmentDelayListener {
		public void onSingleAlignmentDelayChange(byte[] data);
	}

	public static interface OnSingleAlignmentPhaseListener {
		public void onSingleAlignmentPhaseChange(byte[] data);
	}

	/**
	 * Receives the DSP data after the sub-command byte, in the layout parsed by sub-command 3.
	 */
	public static interface OnAllAlignmentDelayListener {
		public void onAllAlignmentDelayChange(byte[] data);
	}

	public static interface OnXoverTypeListener {
		public void onXoverTypeChange(byte[] data);
	}

	public static interface OnXoverSpeakerEnableListener {
		public void onXoverSpeakerEnableChange(byte[] data);
	}

	/**
	 * Receives speaker, parameter index, byte count and raw values; the decoded lists are already
	 * in ap.audioAp.
	 */
	public static interface OnXoverSpeakerRangeListener {
		public void onXoverSpeakerRangeChange(byte[] data);
	}

	public static interface OnXoverSpeakerValueListener {
		public void onXoverSpeakerValueChange(byte[] data);
	}

	public static interface OnXoverSingleSpeakerValueListener {
		public void onXoverSingleSpeakerValueChange(byte[] data);
	}

	public static interface OnSingleAlignmentGainValueListener {
		public void onSingleAlignmentGainValueChange(byte[] data);
	}

	public static interface OnTrebleBassListener {
		public void onTrebleBassChange(byte[] data);
	}

	/**
	 * sxm 交互接口
	 *
	 */

	public static interface OnSxmLockStatusListener {
		public void onSxmLockStatusChange(byte receive_data);
	}

	/**
	 * sxm 交互接口
	 *
	 */
	public static interface OnSxmBtnActionListener {
		/**
		 * Fed through the public notifyBtnActionChange, not by a received frame.
		 */
		public void onSxmBtnActionChange(int index);
	}

	public void setonSxmBtnActionListener(OnSxmBtnActionListener listener) {
		mSxmBtnActionListener = listener;
	}

	public void notifyBtnActionChange(int index) {
		if (null != mSxmBtnActionListener) {
			mSxmBtnActionListener.onSxmBtnActionChange(index);
		}
	}

	/**
	 * sxm mature lock status
	 *
	 */
	public static interface OnSxmMatureLockStatusChangeListener {
		/**
		 * Fed through the public notifySxmMatureLockStatusChange, not by a received frame.
		 */
		public void onSxmMatureLockStatusChange(int status);
	}

	public void setonSxmMatureLockStatusListener(OnSxmMatureLockStatusChangeListener listener) {
		mSxmMatureLockStatusListener = listener;
	}

	public void notifySxmMatureLockStatusChange(int status) {
		if (null != mSxmMatureLockStatusListener) {
			mSxmMatureLockStatusListener.onSxmMatureLockStatusChange(status);
		}
	}

	public static interface OnSxmPWD_StatusListener {
		public void onSxmPWD_StatusChange(byte status);
	}

	public static interface OnSxmBandListener {
		public void onSxmBandChange(byte receive_data);
	}

	public static interface OnSxmChannel_NumListener {
		/**
		 * The first argument is the signed channel byte and the second is an unsigned value from
		 * the next byte.
		 */
		public void onSxmChannel_NumChange(int receive_data, int trbString);
	}

	public static interface OnSxmChannel_NameListener {
		public void onSxmChannel_NameChange(byte[] receive_data);
	}

	public static interface OnSxmCategory_NameListener {
		public void onSxmCategory_NameChange(byte[] receive_data);
	}

	public static interface OnSxmArtistListener {
		public void onSxmArtistChange(byte[] receive_data);
	}

	public static interface OnSxmSongListener {
		public void onSxmSongChange(byte[] receive_data);
	}

	public static interface OnSxmInfoListener {
		public void onSxmInfoChange(byte[] receive_data);
	}

	public static interface OnSxmChannel_UListener {
		public void onSxmChannel_UChange(int receive_data);
	}

	public static interface OnSxmCategory_NumListener {
		public void onSxmCategory_NumChange(int receive_data);
	}

	public static interface OnSxmSignal_GradeListener {
		public void onSxmSignal_GradeChange(byte receive_data);
	}

	public static interface OnSxmTuner_StatusListener {
		public void onSxmTuner_StatusChange(byte receive_data);
	}

	public static interface OnSxmIndCodeListener {
		public void onSxmIndCodeChange(byte receive_data);
	}

	public static interface OnSxmUpdatePWDListener {
		public void onSxmUpdatePWDChange(byte[] receive_data);
	}

	public static interface OnVolumeRangeChangeListener {
		/**
		 * Receives the command 181 data after ap.audioAp.volMax has been taken from its first
		 * byte.
		 */
		public void onVolumeRangeChange(byte[] volume_range);
	}

	/**
	 * Checked for null in notifyVolumeRangeChange before each call.
	 */
	private OnVolumeRangeChangeListener m_VolumeRangeListener;
}
