/*
 * Keeps the track queue as three parallel arrays, filled once in onCreate, and drives a single
 * MediaPlayer through it. Each track change goes through openAt, which drops the old player,
 * records and saves the new position, announces META_CHANGED and prepares a new player.
 * startPlayback then starts it and announces PLAYSTATE_CHANGED. The binder methods, completion
 * handling and next/previous all reuse these two steps.
 */
package com.localmusic.service;

import android.app.Service;
import android.content.ContentUris;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.provider.MediaStore;
import android.util.Log;

import com.dorrabex.utils.MyUtils;
import com.localmusic.IApolloService;
import com.localmusic.MusicUtils;

import java.io.IOException;
import java.util.Random;

/**
 * Plays the phone's music tracks (MediaStore) with MediaPlayer as a queue. It starts from the
 * "Music" preferences that StreamPlayActivity writes before it binds, and saves the playing
 * position as "current.song.position" in the app's save store.
 */
public class ApolloService extends Service implements MediaPlayer.OnCompletionListener {
	private static final String TAG = "ApolloService";

	public static final String META_CHANGED = "com.localmusic.metachanged";
	public static final String PLAYSTATE_CHANGED = "com.localmusic.playstatechanged";

	/** Values of the "repeatmode" preference. */
	public static final int REPEAT_NONE = 0;
	public static final int REPEAT_CURRENT = 1;
	public static final int REPEAT_ALL = 2;

	/**
	 * Parallel arrays indexed by queue position; when the cursor is not null, all three have its
	 * row count.
	 */
	private long[] mIds = new long[0];
	private String[] mTitles = new String[0];
	private String[] mArtists = new String[0];
	private int mPlayPos = 0;
	private int mRepeatMode = REPEAT_NONE;
	private int mShuffleMode = 0;
	private MediaPlayer mPlayer;
	private final Random mRandom = new Random();

	private final IBinder mBinder = new IApolloService.Stub() {
		public void playAt(int position) {
			if (position >= 0 && position < mIds.length && openAt(position)) {
				startPlayback();
			}
		}

		public void play() {
			startPlayback();
		}

		public void pause() {
			if (mPlayer != null && mPlayer.isPlaying()) {
				mPlayer.pause();
				notifyChange(PLAYSTATE_CHANGED);
			}
		}

		public void stop() {
			releasePlayer();
			notifyChange(PLAYSTATE_CHANGED);
		}

		public void next() {
			gotoNext();
		}

		public void prev() {
			// Steps back with wraparound: with 5 tracks at position 0, (0 + 5 - 1) % 5 = 4, the
			// last track.
			if (mIds.length > 0 && openAt((mPlayPos + mIds.length - 1) % mIds.length)) {
				startPlayback();
			}
		}

		public boolean isPlaying() {
			return mPlayer != null && mPlayer.isPlaying();
		}

		public int getQueuePosition() {
			return mPlayPos;
		}

		public String getTrackName() {
			return mIds.length == 0 ? null : mTitles[mPlayPos];
		}

		public String getArtistName() {
			return mIds.length == 0 ? null : mArtists[mPlayPos];
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		Cursor c = MusicUtils.queryTracks(this);
		if (c != null) {
			mIds = new long[c.getCount()];
			mTitles = new String[mIds.length];
			mArtists = new String[mIds.length];
			for (int i = 0; c.moveToNext(); i++) {
				mIds[i] = c.getLong(0);
				mTitles[i] = c.getString(1);
				mArtists[i] = c.getString(2);
			}
			c.close();
		}
		SharedPreferences prefs = getSharedPreferences("Music", MODE_PRIVATE);
		mPlayPos = prefs.getInt("curpos", 0);
		// A saved position outside the queue, which includes any position when the queue is empty,
		// falls back to 0.
		if (mPlayPos < 0 || mPlayPos >= mIds.length) {
			mPlayPos = 0;
		}
		mRepeatMode = prefs.getInt("repeatmode", REPEAT_NONE);
		mShuffleMode = prefs.getInt("shufflemode", 0);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public void onDestroy() {
		releasePlayer();
		super.onDestroy();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		if (mRepeatMode == REPEAT_CURRENT) {
			if (openAt(mPlayPos)) {
				startPlayback();
			}
		} else if (mRepeatMode == REPEAT_NONE && mShuffleMode == 0 && mPlayPos == mIds.length - 1) {
			releasePlayer();
			notifyChange(PLAYSTATE_CHANGED);
		} else {
			gotoNext();
		}
	}

	private void gotoNext() {
		if (mIds.length == 0) {
			return;
		}
		// Shuffle picks any position, possibly the same one; otherwise the step wraps, so 5 tracks
		// at position 4 go to 0.
		int pos = mShuffleMode != 0 ? mRandom.nextInt(mIds.length) : (mPlayPos + 1) % mIds.length;
		if (openAt(pos)) {
			startPlayback();
		}
	}

	/** Makes the track at pos the current one, ready to play; false if it cannot be opened. */
	private boolean openAt(int pos) {
		releasePlayer();
		// The position is set, saved and announced before the open is tried, so a track that fails
		// to open still becomes current and is announced, with no player left.
		mPlayPos = pos;
		MyUtils.WriteValueToSaveFile(this, "current.song.position", pos);
		notifyChange(META_CHANGED);
		MediaPlayer player = new MediaPlayer();
		try {
			player.setDataSource(this, ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, mIds[pos]));
			player.prepare();
		} catch (IOException e) {
			Log.e(TAG, "cannot open track " + pos, e);
			player.release();
			return false;
		}
		player.setOnCompletionListener(this);
		mPlayer = player;
		return true;
	}

	private void startPlayback() {
		// With no player, as after stop or on the first play, it reopens the current position. An
		// empty queue or a failed open returns without announcing.
		if (mPlayer == null && (mIds.length == 0 || !openAt(mPlayPos))) {
			return;
		}
		mPlayer.start();
		notifyChange(PLAYSTATE_CHANGED);
	}

	private void releasePlayer() {
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
	}

	private void notifyChange(String what) {
		sendBroadcast(new Intent(what));
	}
}
