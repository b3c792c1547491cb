package com.dorrabex.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Stand-in for the phone's media store (test class path only): under Robolectric the host's
 * media store is empty. {@link #install} writes one short WAV file (a quiet tone) per title into
 * a temp folder, serves them as music rows through MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
 * (a provider of the "media" authority over an in-memory SQLite table), tells Robolectric's
 * MediaPlayer how long each one plays, and lets Robolectric run the app's bound playback service
 * for real (created on bind, destroyed on the last unbind).
 */
public class MediaStoreStub extends ContentProvider {
	private static final int RATE = 8000;
	private static final int SECONDS = 3;
	private static SQLiteDatabase db;

	/** The phone holds these music tracks, by title (artist "Artist 1", "Artist 2", ...). */
	public static void install(String... titles) {
		Context app = RuntimeEnvironment.getApplication();
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY, title TEXT, artist TEXT, is_music INTEGER,"
				+ " duration INTEGER, _data TEXT)");
		try {
			File dir = Files.createTempDirectory("music").toFile();
			for (int i = 0; i < titles.length; i++) {
				File wav = new File(dir, "track" + (i + 1) + ".wav");
				int ms = writeWav(wav);
				ContentValues row = new ContentValues();
				row.put(MediaStore.Audio.Media.TITLE, titles[i]);
				row.put(MediaStore.Audio.Media.ARTIST, "Artist " + (i + 1));
				row.put(MediaStore.Audio.Media.IS_MUSIC, 1);
				row.put(MediaStore.Audio.Media.DURATION, ms);
				row.put(MediaStore.Audio.Media.DATA, wav.getPath());
				long id = db.insert("audio", null, row);
				Uri uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);
				ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, uri), new ShadowMediaPlayer.MediaInfo(ms, 0));
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		Robolectric.setupContentProvider(MediaStoreStub.class, MediaStore.AUTHORITY);
		System.setProperty("robolectric.bindRealServices", "true");
	}

	/** 8 kHz 8-bit mono PCM, a quiet 440 Hz tone; returns its length in ms. */
	private static int writeWav(File f) throws IOException {
		int n = RATE * SECONDS;
		try (DataOutputStream out = new DataOutputStream(new FileOutputStream(f))) {
			out.writeBytes("RIFF");
			out.writeInt(Integer.reverseBytes(36 + n));
			out.writeBytes("WAVEfmt ");
			out.writeInt(Integer.reverseBytes(16));
			out.writeShort(Short.reverseBytes((short) 1));
			out.writeShort(Short.reverseBytes((short) 1));
			out.writeInt(Integer.reverseBytes(RATE));
			out.writeInt(Integer.reverseBytes(RATE));
			out.writeShort(Short.reverseBytes((short) 1));
			out.writeShort(Short.reverseBytes((short) 8));
			out.writeBytes("data");
			out.writeInt(Integer.reverseBytes(n));
			for (int i = 0; i < n; i++) {
				out.write(128 + (int) (20 * Math.sin(2 * Math.PI * 440 * i / RATE)));
			}
		}
		return (int) (1000L * n / RATE);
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
