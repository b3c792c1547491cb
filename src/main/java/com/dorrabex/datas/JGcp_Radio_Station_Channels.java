package com.dorrabex.datas;

/**
 * The six preset frequencies of the current band, as the unit sends them.
 */
public class JGcp_Radio_Station_Channels {
	public int[] channels = new int[6];
}
