/*
 * Holds tuner state and display flags as plain public fields that other code reads and writes
 * directly; RADIO_AREA lists the area codes.
 */
package com.dorrabex.ap;

public class RadioAp {
    public byte band;
    public int freq;
    public byte station;
    public byte piSearch;
    public byte tpSearch;

    public byte area;
    public byte stereoOnOff;

    public byte stereoSignalDetected;
    public byte afIcon;
    public byte taIcon;
    public byte tpIcon;
    public byte eonIcon;

    public byte taIsBeingBroadcast;
    public byte eonTaIsBeingBroadcast;
    public byte intro;/*1：intro 0: not intro*/

    /*1: LOC 0: DX*/
    public byte locDx;

    public static final class RADIO_AREA {

        /**
         * Area codes start at 1, so an area of 0 matches none of them.
         */
        public static final int RADIO_AREA_EUROPE = 1;
        public static final int RADIO_AREA_USA = 2;
        public static final int RADIO_AREA_AMERICAN1 = 3;
        public static final int RADIO_AREA_AMERICAN2 = 4;
        public static final int RADIO_AREA_OIRT = 5;
    };
}
