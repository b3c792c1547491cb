/*
 * Lists the phone's music tracks from MusicUtils.queryTracks. A tap asks the service to play that
 * row's position, which matches the queue because both use the same query. A receiver for the
 * list-position broadcast marks the service's current queue position and scrolls to it. The cursor
 * and receiver are made in onCreateView and are closed and unregistered in onDestroyView.
 */
package com.localmusic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import androidx.fragment.app.Fragment;

import com.dorrabex.R;

/** The page that lists the phone's music tracks; a tap plays that track. */
public class TracksFragment extends Fragment implements AdapterView.OnItemClickListener {
	private ListView mList;
	private Cursor mCursor;

	/**
	 * Does nothing until the service is bound and the list exists; the position is read from the
	 * service, not from the broadcast.
	 */
	private final BroadcastReceiver mPositionReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			IApolloService service = MusicUtils.mService;
			if (service != null && mList != null) {
				int pos = service.getQueuePosition();
				mList.setItemChecked(pos, true);
				mList.setSelection(pos);
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.music_tracks, container, false);
		mList = root.findViewById(R.id.music_track_list);
		mCursor = MusicUtils.queryTracks(getActivity());
		// The title and artist columns go to the two text lines of the platform's two-line row.
		mList.setAdapter(new SimpleCursorAdapter(getActivity(), android.R.layout.simple_list_item_activated_2, mCursor,
				new String[] { MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST },
				new int[] { android.R.id.text1, android.R.id.text2 }, 0));
		mList.setOnItemClickListener(this);
		getActivity().registerReceiver(mPositionReceiver, new IntentFilter("update.display.musiclist.position"));
		return root;
	}

	@Override
	public void onDestroyView() {
		getActivity().unregisterReceiver(mPositionReceiver);
		// queryTracks can return null, so the close is guarded.
		if (mCursor != null) {
			mCursor.close();
		}
		super.onDestroyView();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (MusicUtils.mService != null) {
			MusicUtils.mService.playAt(position);
		}
	}

	/** Stops playback. */
	public void stop() {
		if (MusicUtils.mService != null) {
			MusicUtils.mService.stop();
		}
	}
}
