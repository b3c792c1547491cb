package com.dorrabex.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.Log;

import com.dorrabex.datas.AppGlobal;

/**
 * The app's save store: one SharedPreferences file named by AppGlobal.SAVE_PATH. Reads name the
 * file, writes always go to AppGlobal.SAVE_PATH. Arrays are kept as their values in decimal,
 * separated by commas.
 */
public class MyUtils {
	private static final String TAG = "MyUtils";

	private static SharedPreferences getStore(Context context, String savePath) {
		return context.getSharedPreferences(savePath, Context.MODE_PRIVATE);
	}

	public static int ReadSaveValue(Context context, String savePath, String key, int defValue) {
		return getStore(context, savePath).getInt(key, defValue);
	}

	public static void WriteValueToSaveFile(Context context, String key, int value) {
		getStore(context, AppGlobal.SAVE_PATH).edit().putInt(key, value).apply();
	}

	/** Returns null when nothing is saved under key. */
	public static byte[] ReadByteArrayValue(Context context, String savePath, String key) {
		int[] values = ReadIntArray(context, savePath, key);
		if (values == null) {
			return null;
		}
		byte[] bytes = new byte[values.length];
		for (int i = 0; i < values.length; i++) {
			bytes[i] = (byte) values[i];
		}
		return bytes;
	}

	public static void WriteByteArrayToSaveFile(Context context, String key, byte[] bytes) {
		int[] values = new int[bytes.length];
		for (int i = 0; i < bytes.length; i++) {
			values[i] = bytes[i];
		}
		WriteIntArrayToSaveFile(context, key, values);
	}

	/** Returns null when nothing is saved under key. */
	public static int[] ReadIntArray(Context context, String savePath, String key) {
		String text = getStore(context, savePath).getString(key, null);
		if (text == null) {
			return null;
		}
		if (text.isEmpty()) {
			return new int[0];
		}
		String[] parts = text.split(",");
		int[] values = new int[parts.length];
		for (int i = 0; i < parts.length; i++) {
			values[i] = Integer.parseInt(parts[i]);
		}
		return values;
	}

	public static void WriteIntArrayToSaveFile(Context context, String key, int[] values) {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < values.length; i++) {
			if (i > 0) {
				text.append(',');
			}
			text.append(values[i]);
		}
		getStore(context, AppGlobal.SAVE_PATH).edit().putString(key, text.toString()).apply();
	}

	public static void printArray(byte[] bytes) {
		Log.d(TAG, ByteUtils.printHexBinary(bytes));
	}

	/**
	 * Returns a new bitmap of the picture's size: the picture with the frame drawn over it,
	 * stretched to its edges. Neither argument is returned, so both may be recycled after.
	 */
	public static Bitmap getNewSideFrameBitmap(Bitmap picture, Bitmap frame) {
		Bitmap result = Bitmap.createBitmap(picture.getWidth(), picture.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		canvas.drawBitmap(picture, 0, 0, null);
		canvas.drawBitmap(frame, null, new Rect(0, 0, picture.getWidth(), picture.getHeight()), null);
		return result;
	}
}
