/*
 * Lets AvInActivity build its frame, then inflates the SXM text views into the frame's body and
 * fills them from values BluetoothManager saved earlier. onStart adds twelve SXM listeners, and
 * each callback rewrites one view. Numbers go through showValue, shown as unsigned bytes in a
 * format string. Text frames go through showText, which drops the leading command byte. A key
 * never saved leaves its view with the layout's text until the unit reports.
 */
package com.dorrabex;

import android.view.ViewGroup;
import android.widget.TextView;

import com.dorrabex.datas.AppGlobal;
import com.dorrabex.utils.MyUtils;

import java.nio.charset.StandardCharsets;

/**
 * The SXM screen, main view 8: the frame of the AV-IN screen (exit, setup, flags, volume panel,
 * following the unit) around what the unit reports of its SXM tuner.
 */
public class SxmActivity extends AvInActivity implements BluetoothManager.OnSxmBandListener,
		BluetoothManager.OnSxmChannel_NameListener, BluetoothManager.OnSxmCategory_NameListener,
		BluetoothManager.OnSxmArtistListener, BluetoothManager.OnSxmSongListener,
		BluetoothManager.OnSxmInfoListener, BluetoothManager.OnSxmChannel_UListener,
		BluetoothManager.OnSxmSignal_GradeListener, BluetoothManager.OnSxmTuner_StatusListener,
		BluetoothManager.OnSxmLockStatusListener, BluetoothManager.OnSxmPWD_StatusListener,
		BluetoothManager.OnSxmChannel_NumListener {
	private TextView m_channel_num_txtview;
	private TextView m_band_txtview, m_preset_txtview, m_signal_txtview, m_channel_txtview, m_category_txtview,
			m_artist_txtview, m_song_txtview, m_info_txtview, m_tuner_txtview, m_lock_txtview, m_pwd_txtview;

	@Override
	protected int mainViewId() {
		// The code EventUtils.switchMainView maps to SxmActivity.
		return 8;
	}

	@Override
	public void initActivity() {
		// The frame must exist first, since the SXM layout is inflated into its aux_body below.
		super.initActivity();
		((TextView) findViewById(R.id.menu_title)).setText(R.string.sxm_title);
		((TextView) findViewById(R.id.aux_title)).setText(R.string.sxm);
		// Inflated and attached to aux_body, so the findViewById calls below find the new views in
		// the activity.
		getLayoutInflater().inflate(R.layout.sxm_info, (ViewGroup) findViewById(R.id.aux_body));
		m_band_txtview = (TextView) findViewById(R.id.sxm_band);
		m_preset_txtview = (TextView) findViewById(R.id.sxm_preset);
		m_channel_num_txtview = (TextView) findViewById(R.id.sxm_channel_num);
		m_signal_txtview = (TextView) findViewById(R.id.sxm_signal);
		m_channel_txtview = (TextView) findViewById(R.id.sxm_channel_name);
		m_category_txtview = (TextView) findViewById(R.id.sxm_category_name);
		m_artist_txtview = (TextView) findViewById(R.id.sxm_artist);
		m_song_txtview = (TextView) findViewById(R.id.sxm_song);
		m_info_txtview = (TextView) findViewById(R.id.sxm_info);
		m_tuner_txtview = (TextView) findViewById(R.id.sxm_tuner_status);
		m_lock_txtview = (TextView) findViewById(R.id.sxm_lock_status);
		m_pwd_txtview = (TextView) findViewById(R.id.sxm_pwd_status);

		// What the unit reported before these views were built, as BluetoothManager saved it.
		showSaved(m_band_txtview, R.string.sxm_band, "sxm.band");
		showSaved(m_preset_txtview, R.string.sxm_preset, "sxm.preset");
		showSaved(m_signal_txtview, R.string.sxm_signal, "sxm.signal.grade");
		showSaved(m_tuner_txtview, R.string.sxm_tuner, "sxm.tuner.status");
		showSaved(m_lock_txtview, R.string.sxm_lock, "sxm.lock.status");
		showSaved(m_pwd_txtview, R.string.sxm_password, "sxm.pwd.status");
		// Text values are saved as byte arrays; when nothing is saved the null leaves the view as
		// it is.
		showText(m_channel_txtview, MyUtils.ReadByteArrayValue(this, AppGlobal.SAVE_PATH, "sxm.channel.NAME"));
		showText(m_category_txtview, MyUtils.ReadByteArrayValue(this, AppGlobal.SAVE_PATH, "sxm.category.name"));
		showText(m_artist_txtview, MyUtils.ReadByteArrayValue(this, AppGlobal.SAVE_PATH, "sxm.artist"));
		showText(m_song_txtview, MyUtils.ReadByteArrayValue(this, AppGlobal.SAVE_PATH, "sxm.song"));
		showText(m_info_txtview, MyUtils.ReadByteArrayValue(this, AppGlobal.SAVE_PATH, "sxm.info"));
	}

	@Override
	public void onStart() {
		// super.onStart registers the frame's own listeners before the SXM ones are added.
		super.onStart();
		BluetoothManager manager = BluetoothManager.getInstance();
		if (manager != null) {
			manager.setonSxmBandChangeListener(this);
			manager.setonSxmChannel_NameListener(this);
			manager.setonSxmCategory_NameListener(this);
			manager.setonSxmArtistChangeListener(this);
			manager.setonSxmSongChangeListener(this);
			manager.setonSxmInfoChangeListener(this);
			manager.setonSxmChannel_UListener(this);
			manager.setonSxmSignal_GradeListener(this);
			manager.setonSxmTuner_StatusListener(this);
			manager.setonSxmLockStatusListener(this);
			manager.setOnSxmPWD_StatusListener(this);
			manager.setonSxmChannel_NumListener(this);
		}
	}

	/** A text frame: the command byte, then the text. */
	private void showText(TextView view, byte[] frame) {
		// A null or empty frame keeps the old text; a one-byte frame clears it.
		if (frame != null && frame.length > 0) {
			// Skips byte 0; ISO-8859-1 gives one character per remaining byte, so a 5-byte frame
			// shows 4 characters.
			view.setText(new String(frame, 1, frame.length - 1, StandardCharsets.ISO_8859_1));
		}
	}

	private void showValue(TextView view, int format, int value) {
		// Only the low 8 bits are shown, read as unsigned: a byte of -1 shows 255, and a channel
		// of 300 shows 44.
		view.setText(getString(format, value & 0xff));
	}

	private void showSaved(TextView view, int format, String key) {
		// Integer.MIN_VALUE is the default and marks a key never written, which is left unshown.
		int value = MyUtils.ReadSaveValue(this, AppGlobal.SAVE_PATH, key, Integer.MIN_VALUE);
		if (value != Integer.MIN_VALUE) {
			showValue(view, format, value);
		}
	}

	@Override
	public void onSxmBandChange(byte band) {
		showValue(m_band_txtview, R.string.sxm_band, band);
	}

	@Override
	public void onSxmChannel_NumChange(int channel, int trbString) {
		// Only channel is shown.
		showValue(m_channel_num_txtview, R.string.sxm_channel_num, channel);
	}

	@Override
	public void onSxmChannel_UChange(int preset) {
		showValue(m_preset_txtview, R.string.sxm_preset, preset);
	}

	@Override
	public void onSxmSignal_GradeChange(byte grade) {
		showValue(m_signal_txtview, R.string.sxm_signal, grade);
	}

	@Override
	public void onSxmTuner_StatusChange(byte status) {
		showValue(m_tuner_txtview, R.string.sxm_tuner, status);
	}

	@Override
	public void onSxmLockStatusChange(byte status) {
		showValue(m_lock_txtview, R.string.sxm_lock, status);
	}

	@Override
	public void onSxmPWD_StatusChange(byte status) {
		showValue(m_pwd_txtview, R.string.sxm_password, status);
	}

	@Override
	public void onSxmChannel_NameChange(byte[] frame) {
		showText(m_channel_txtview, frame);
	}

	@Override
	public void onSxmCategory_NameChange(byte[] frame) {
		showText(m_category_txtview, frame);
	}

	@Override
	public void onSxmArtistChange(byte[] frame) {
		showText(m_artist_txtview, frame);
	}

	@Override
	public void onSxmSongChange(byte[] frame) {
		showText(m_song_txtview, frame);
	}

	@Override
	public void onSxmInfoChange(byte[] frame) {
		showText(m_info_txtview, frame);
	}
}
