/*
 * Shows the playing track and play/pause, previous and next controls that drive the playback
 * service held in MusicUtils.mService, plus the unit's EQ type, RDS flags and loudness.
 * onCreateView fills in the unit states from the application's audio state and the save store. It
 * then registers a receiver for the service's track and play-state broadcasts, which redraws the
 * track info until onDestroyView unregisters it. The controls and the redraw read the static
 * service reference when they run; while it is null, the controls do nothing and the redraw shows
 * empty text and the play icon.
 */
package com.localmusic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dorrabex.BluetoothManager;
import com.dorrabex.R;
import com.dorrabex.ap.Ap;
import com.dorrabex.datas.AppGlobal;
import com.dorrabex.utils.ByteUtils;
import com.dorrabex.utils.DisplayUtils;
import com.dorrabex.utils.MyUtils;
import com.localmusic.service.ApolloService;

/**
 * The player page: the playing track's title and artist, play/pause, previous and next, and the
 * unit's EQ type, RDS flags and loudness.
 */
public class Mp3PlayerFragment extends Fragment implements View.OnClickListener {
	private static final String TAG = "Mp3PlayerFragment";

	private final DisplayUtils mDisplayUtils = new DisplayUtils(TAG);
	private TextView mTitle;
	private TextView mArtist;
	private ImageButton mPrev;
	private ImageButton mPlay;
	private ImageButton mNext;
	private ImageView mEqStatus;
	private TextView mAf;
	private TextView mTa;
	private TextView mTp;
	private TextView mEon;
	private TextView mTaBroadcast;
	private TextView mLoud;

	/**
	 * It is registered on the activity, so onDestroyView must unregister it or it would outlive
	 * the views it writes to.
	 */
	private final BroadcastReceiver mStatusListener = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			updateTrackInfo();
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.music_player, container, false);
		mTitle = root.findViewById(R.id.music_track_title);
		mArtist = root.findViewById(R.id.music_track_artist);
		mPrev = root.findViewById(R.id.music_prev_btn);
		mPlay = root.findViewById(R.id.music_play_btn);
		mNext = root.findViewById(R.id.music_next_btn);
		mEqStatus = root.findViewById(R.id.music_eq_status);
		mAf = root.findViewById(R.id.music_af_flag);
		mTa = root.findViewById(R.id.music_ta_flag);
		mTp = root.findViewById(R.id.music_tp_flag);
		mEon = root.findViewById(R.id.music_eon_flag);
		mTaBroadcast = root.findViewById(R.id.music_ta_broadcast);
		mLoud = root.findViewById(R.id.music_loud_flag);
		mPrev.setOnClickListener(this);
		mPlay.setOnClickListener(this);
		mNext.setOnClickListener(this);

		// The unit's last reported states, as the other source screens draw them on start.
		Context context = getActivity();
		updateEQType(((Ap) context.getApplicationContext()).audioAp.eqType);
		// The saved values are cast to byte, so only their low eight bits reach the flag readers.
		// A missing value defaults to 0, which hides every flag and leaves the controls enabled.
		updateRds((byte) MyUtils.ReadSaveValue(context, AppGlobal.SAVE_PATH, "rds.array", 0));
		LoudChange((byte) MyUtils.ReadSaveValue(context, AppGlobal.SAVE_PATH, "loud.value", 0));

		IntentFilter filter = new IntentFilter(ApolloService.META_CHANGED);
		filter.addAction(ApolloService.PLAYSTATE_CHANGED);
		context.registerReceiver(mStatusListener, filter);
		updateTrackInfo();
		return root;
	}

	@Override
	public void onDestroyView() {
		getActivity().unregisterReceiver(mStatusListener);
		super.onDestroyView();
	}

	@Override
	public void onClick(View v) {
		IApolloService service = MusicUtils.mService;
		// The beep call comes before the service check, so it runs even when the tap does nothing
		// else.
		BluetoothManager.getInstance().sendBeeVoice();
		if (service == null) {
			return;
		}
		if (v == mPlay) {
			if (service.isPlaying()) {
				service.pause();
			} else {
				service.play();
			}
		} else if (v == mPrev) {
			service.prev();
		} else {
			service.next();
		}
	}

	private void updateTrackInfo() {
		IApolloService service = MusicUtils.mService;
		mTitle.setText(service == null ? null : service.getTrackName());
		mArtist.setText(service == null ? null : service.getArtistName());
		mPlay.setImageResource(service != null && service.isPlaying()
				? R.drawable.apollo_holo_light_pause : R.drawable.apollo_holo_light_play);
	}

	public void updateEQType(byte eqType) {
		if (mEqStatus != null) {
			mDisplayUtils.updateEqType(mEqStatus, eqType);
		}
	}

	/** RDS bits: 1 traffic announcement on air, 2 EON, 3 AF, 4 TA, 5 TP. */
	public void updateRds(byte rds) {
		// The public update methods can be called before onCreateView has set the views; the null
		// check on a view field skips them then.
		if (mTaBroadcast == null) {
			return;
		}
		show(mEon, ByteUtils.getBitFromByte(rds, 2, 2) == 1);
		show(mAf, ByteUtils.getBitFromByte(rds, 3, 3) == 1);
		show(mTa, ByteUtils.getBitFromByte(rds, 4, 4) == 1);
		show(mTp, ByteUtils.getBitFromByte(rds, 5, 5) == 1);
		// While the unit plays a traffic announcement the player's controls are disabled.
		boolean taOnAir = ByteUtils.getBitFromByte(rds, 1, 1) == 1;
		show(mTaBroadcast, taOnAir);
		mPrev.setEnabled(!taOnAir);
		mPlay.setEnabled(!taOnAir);
		mNext.setEnabled(!taOnAir);
	}

	public void LoudChange(byte loud) {
		if (mLoud != null) {
			show(mLoud, loud == 1);
		}
	}

	/** Stops playback. */
	public void stop() {
		if (MusicUtils.mService != null) {
			MusicUtils.mService.stop();
		}
	}

	private static void show(View v, boolean visible) {
		// INVISIBLE rather than GONE keeps each flag's space, so the row does not shift as flags
		// change.
		v.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
	}
}
