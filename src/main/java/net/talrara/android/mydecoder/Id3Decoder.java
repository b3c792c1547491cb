/*
 * Holds one shared object exposing native byte-array conversions from the mydecoder library, with
 * int codes for encodings and languages whose names match the encode and language parameters.
 */
package net.talrara.android.mydecoder;

public class Id3Decoder {
	private static final String Tag = "MyDecoder";
	public static final int ANSI_8859 = 0;
	public static final int UTF_16_LE = 1;
	public static final int UTF_16_BE = 2;
	public static final int UTF_8 = 3;

	public static final int LANGUAGE_ENGLISH = 1; 
	public static final int LANGUAGE_CHINESE = 2; 
	public static final int LANGUAGE_KOREA   = 3; 
	public static final int LANGUAGE_JANPAN  = 4;

	private static Id3Decoder mId3Decoder = new Id3Decoder();
	public native byte[] unicode2GBK(byte[] data);
	public native byte[] unicode2Local(byte[] data, int language);
	public native byte[] unicode2LocalWithEncode(byte[] data,int encode, int language);

	static {
		// Runs at class initialisation; if the library cannot load, the class fails to initialise
		// before getInstance can return.
		System.loadLibrary("mydecoder");
	}

	public static Id3Decoder getInstance() {
		if (mId3Decoder == null) {
			mId3Decoder = new Id3Decoder();
		}
		return mId3Decoder;
	}
}
