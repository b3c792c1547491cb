package com.localmusic.service;

import android.content.ContextWrapper;
import android.content.ServiceConnection;

/** Handed out by MusicUtils.bindToService and handed back to unbindFromService. */
public final class ServiceToken {
	public final ContextWrapper mWrappedContext;
	public final ServiceConnection mConnection;

	public ServiceToken(ContextWrapper context, ServiceConnection connection) {
		mWrappedContext = context;
		mConnection = connection;
	}
}
