package com.dorrabex.ap;

/**
 * The USB source's state: the song now playing.
 */
public class UsbAp {
    public Song song = new Song();
}
