package com.dorrabex.datas;

/**
 * The eight RDS flags of the unit's rds byte, bit 0 to bit 7 in field order, each 0 or 1.
 */
public class JGcp_Radio_Rds_Icon {
	public byte eon_ta_is_being_broadcast;
	public byte ta_is_being_broadcast;
	public byte eon;
	public byte af;
	public byte ta;
	public byte tp;
	public byte tp_search;
	public byte pi_search;
}
