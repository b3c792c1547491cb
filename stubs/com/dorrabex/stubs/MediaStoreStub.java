package com.dorrabex.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Stand-in for the phone's media store (test class path only): under Robolectric the host's
 * media store is empty. {@link #install} serves one music row per title through
 * MediaStore.Audio.Media.EXTERNAL_CONTENT_URI (a provider of the "media" authority over an
 * in-memory SQLite table), tells Robolectric's MediaPlayer how long each row's URI plays, and lets
 * Robolectric run the app's bound playback service for real (created on bind, destroyed on the
 * last unbind).
 */
public class MediaStoreStub extends ContentProvider {
	private static final int MS = 3000;
	private static SQLiteDatabase db;

	/** The phone holds these music tracks, by title (artist "Artist 1", "Artist 2", ...). */
	public static void install(String... titles) {
		Context app = RuntimeEnvironment.getApplication();
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY, title TEXT, artist TEXT, is_music INTEGER)");
		for (int i = 0; i < titles.length; i++) {
			ContentValues row = new ContentValues();
			row.put(MediaStore.Audio.Media.TITLE, titles[i]);
			row.put(MediaStore.Audio.Media.ARTIST, "Artist " + (i + 1));
			row.put(MediaStore.Audio.Media.IS_MUSIC, 1);
			long id = db.insert("audio", null, row);
			Uri uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, uri), new ShadowMediaPlayer.MediaInfo(MS, 0));
		}
		Robolectric.setupContentProvider(MediaStoreStub.class, MediaStore.AUTHORITY);
		System.setProperty("robolectric.bindRealServices", "true");
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return db.query("audio", projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException("read-only media store");
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("read-only media store");
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("read-only media store");
	}
}
