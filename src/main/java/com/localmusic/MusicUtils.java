/*
 * Holds the single static handle to the playback service and binds to it. bindToService wraps the
 * caller's connection in a ServiceBinder, which stores the service in mService on connect and
 * clears it on disconnect. It returns a token that unbindFromService needs later. queryTracks is
 * the one track query, used both for the service's queue and for the list page, so queue positions
 * and list rows match.
 */
package com.localmusic;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.os.IBinder;
import android.provider.MediaStore;

import com.localmusic.service.ApolloService;
import com.localmusic.service.ServiceToken;

public final class MusicUtils {

	/** The bound playback service; null until the service is connected. */
	public static IApolloService mService = null;

	private MusicUtils() {
	}

	public static ServiceToken bindToService(Activity context, ServiceConnection callback) {
		ContextWrapper cw = new ContextWrapper(context);
		ServiceBinder sb = new ServiceBinder(cw, callback);
		// A failed bind returns null, which unbindFromService accepts and ignores.
		if (cw.bindService(new Intent(cw, ApolloService.class), sb, Context.BIND_AUTO_CREATE)) {
			return new ServiceToken(cw, sb);
		}
		return null;
	}

	public static void unbindFromService(ServiceToken token) {
		if (token == null) {
			return;
		}
		token.mWrappedContext.unbindService(token.mConnection);
		// mService is cleared only if it came from this token's connection, so unbinding an older
		// token leaves a newer binding's service in place.
		if (mService == ((ServiceBinder) token.mConnection).mBound) {
			mService = null;
		}
	}

	/** The phone's music tracks, in the order of the service's queue and of the track list. */
	public static Cursor queryTracks(Context context) {
		return context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST },
				MediaStore.Audio.Media.IS_MUSIC + " != 0", null, MediaStore.Audio.Media.TITLE);
	}

	private static final class ServiceBinder implements ServiceConnection {
		private final Context mContext;
		private final ServiceConnection mCallback;
		private IApolloService mBound;

		ServiceBinder(Context context, ServiceConnection callback) {
			mContext = context;
			mCallback = callback;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mService = mBound = IApolloService.Stub.asInterface(service);
			mCallback.onServiceConnected(name, service);
			// The pages draw the service's current track once it can be asked.
			mContext.sendBroadcast(new Intent(ApolloService.META_CHANGED));
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Clears mService whichever binding set it, after the caller's callback has run.
			mCallback.onServiceDisconnected(name);
			mService = null;
		}
	}
}
