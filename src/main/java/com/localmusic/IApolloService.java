package com.localmusic;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * The playback service's interface. The service runs in the app's own process, so the binder
 * it hands out is the local Stub object itself.
 */
public interface IApolloService extends IInterface {

	/** Opens the track at this queue position and plays it. */
	void playAt(int position);

	void play();

	void pause();

	/** Stops playback and releases the player; play() opens the current track again. */
	void stop();

	void next();

	void prev();

	boolean isPlaying();

	int getQueuePosition();

	String getTrackName();

	String getArtistName();

	abstract class Stub extends Binder implements IApolloService {
		private static final String DESCRIPTOR = "com.localmusic.IApolloService";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static IApolloService asInterface(IBinder obj) {
			return obj == null ? null : (IApolloService) obj.queryLocalInterface(DESCRIPTOR);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
