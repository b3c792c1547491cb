package com.dorrabex.datas;

/**
 * Build switches and app-wide values read by the screens and BluetoothManager.
 */
public class AppGlobal {
	/** Name of the one SharedPreferences file that MyUtils reads and writes. */
	public static final String SAVE_PATH = "dorrabex_save";

	/** The unit checks the checksum, so every frame sent carries it. */
	public static final boolean SUPPORT_CRC = true;
	/** Beeps and drags also vibrate the phone. */
	public static final boolean SUPPORT_VIBRATE = true;
	/** Demo builds let the RGB screen close by itself; this is not one. */
	public static final boolean SUPPORT_DEMO = false;

	/** AV-IN and AUX-IN 2 in use (1) or not (0), as AvInActivity reads them. */
	public static int m_AVIn_Used = 0;
	public static int m_AuxIn2_Used = 0;
}
