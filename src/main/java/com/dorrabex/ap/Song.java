/*
 * Holds the raw name and ID3 tag bytes of a track, each with its own encoding code, plus the
 * current and total play time in seconds. The setters copy incoming buffers, the clr methods zero
 * them in place, and id3ToUtf8 turns a buffer and its code into a String. For ANSI tags it uses a
 * charset picked once from the default locale when the Song is built.
 */
package com.dorrabex.ap;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Locale;

public class Song {
    private static final String TAG = "Song";
    public byte[] name;//用于存储文件名称
    /**
     * Id3Encode code for the bytes in name; each byte-array field is paired with such a code for
     * id3ToUtf8.
     */
    public int nameEncode;

    public byte[] title;//用于存储歌曲的名称标签
    public int titleEncode;

    public byte[] artist;//用于存储艺术家标签
    public int artistEncode;

    public byte[] album;//用于存储专辑标签
    public int albumEncode;

    public short time;//用于存储歌曲当前的时间，单位为秒
    public short totalTime;//用于存储歌曲的总时间，单位为秒
    public static final int MAX_ID3 = 256;

    //设置文件的名称
    public void setName(byte[] name, int length, int encode) {
        // Arrays.copyOf keeps the first length bytes; a length beyond the source pads with zero
        // bytes, and a negative length throws NegativeArraySizeException. The other three setters
        // follow the same rule.
        this.name = Arrays.copyOf(name, length);
        nameEncode = encode;
    }

    //设置文件的标题标签
    public void setTitle(byte[] name, int length, int encode) {
        this.title = Arrays.copyOf(name, length);
        this.titleEncode = encode;
    }

    //设置文件的艺术家标签
    public void setArtist(byte[] name, int length, int encode) {
        this.artist = Arrays.copyOf(name, length);
        this.artistEncode = encode;
    }

    //设置文件的专辑标签
    public void setAlbum(byte[] name, int length, int encode) {
        this.album = Arrays.copyOf(name, length);
        this.albumEncode = encode;
    }

    /**
     * Zeroes the bytes but keeps the array length, so id3ToUtf8 later returns a string of NUL
     * characters rather than "". The other clr methods behave the same way.
     */
    public void clrName() {
        if (name != null) {
            Arrays.fill(name, (byte) 0);
        }
    }

    public void clrTitle() {
        if (title != null) {
            Arrays.fill(title, (byte) 0);
        }
    }

    public void clrArtist() {
        if (artist != null) {
            Arrays.fill(artist, (byte) 0);
        }
    }

    public void clrAlbum() {
        if (album != null) {
            Arrays.fill(album, (byte) 0);
        }
    }

    /**
     * Used only for ANSI tags; the constructor may replace it.
     */
    private String charsetName = "ISO-8859-4";//latin4

    /**
     * Chooses the charset for ANSI tags once, from the default locale's language (for Taiwan, its
     * region) at construction.
     * A later locale change leaves this instance unchanged, and any unmatched language keeps
     * ISO-8859-4.
     */
    public Song() {

        Locale locale = Locale.getDefault();
        String language = locale.getLanguage();
        if ((language.equalsIgnoreCase("zh") && !locale.getCountry().equalsIgnoreCase("tw")) || language.equalsIgnoreCase("cn")) {
            charsetName = "GBK";
        } else if (locale.getCountry().equalsIgnoreCase("tw")) {
            charsetName = "Big5";
        } else if (language.equalsIgnoreCase("ja")) {
            charsetName = "Shift_JIS";
        } else if (language.equalsIgnoreCase("ko")) {
            charsetName = "Euc-kr";
        } else if (language.equalsIgnoreCase("ru") || language.equalsIgnoreCase("bg") ||
                language.equalsIgnoreCase("sr") || language.equalsIgnoreCase("uk")) {
            charsetName = "ISO-8859-5";
        } else if (language.equalsIgnoreCase("tr")) {
            charsetName = "ISO-8859-9";//latin5
        }
    }

    //ID3 encode type
    public static class Id3Encode {
        public static final int ANSI = 0;
        public static final int UNICODE_LE = 1;
        public static final int UNICODE_BE = 2;
        public static final int UTF = 3;
    }

    /**
     * Empty input returns "" before any decoding. ANSI decodes with the locale charset and falls
     * back to ISO-8859-1 if the platform rejects that name. The two UTF-16 cases drop a matching
     * byte-order mark first, so FF FE 41 00 gives "A". UTF and any unlisted code decode as UTF-8.
     * A null src throws NullPointerException.
     */
    public String id3ToUtf8(byte[] src, int encode) {
        String des;
        if (src.length == 0) {
            return "";
        } else {
            if (encode == Id3Encode.ANSI) {
                try {
                    des = new String(src, charsetName);
                } catch (UnsupportedEncodingException e) {
                    Log.d(TAG, "UnsupportedEncodingException : " + e.getMessage());
                    des = new String(src, StandardCharsets.ISO_8859_1);
                }

            } else if (encode == Id3Encode.UNICODE_LE) {
                // 去掉字节序标记
                if (src.length >= 2 && (src[0] == (byte) 0xFF && src[1] == (byte) 0xFE)) {
                    // The fixed-endian UTF-16LE charset does not strip a BOM on its own, so the
                    // first two bytes are skipped here to keep U+FEFF out of the text.
                    des = new String(src, 2, src.length - 2, StandardCharsets.UTF_16LE);
                } else {
                    des = new String(src, StandardCharsets.UTF_16LE);
                }
            } else if (encode == Id3Encode.UNICODE_BE) {
                if (src.length >= 2 && (src[0] == (byte) 0xFE && src[1] == (byte) 0xFF)) {
                    des = new String(src, 2, src.length - 2, StandardCharsets.UTF_16BE);
                } else {
                    des = new String(src, StandardCharsets.UTF_16BE);
                }
            } else {
                // Reached for Id3Encode.UTF and for any code outside 0 to 2.
                des = new String(src, StandardCharsets.UTF_8);
            }
        }
        return des;
    }
}
