package com.dorrabex.datas;

/**
 * The radio status flags of the unit's loc/dx byte, bit 0 to bit 3 in field order, each 0 or 1.
 */
public class JGcp_Radio_Loc_dx_Icon {
	public byte _int;
	public byte stereo_signal_detected;
	public byte stereo_switch;
	public byte loc_dx;
}
