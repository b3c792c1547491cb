package com.dorrabex.ap;

/**
 * Lighting colour per RGB zone: slot 0 is all zones at once, slots 1 to 3 the single zones.
 * auto is 1 where the unit cycles the colours itself, 0 where they are set by hand.
 */
public class RgbAp {
    public static final int ZONE_COUNT = 4;

    public byte[] red = new byte[ZONE_COUNT];
    public byte[] green = new byte[ZONE_COUNT];
    public byte[] blue = new byte[ZONE_COUNT];
    public byte[] auto = new byte[ZONE_COUNT];
}
