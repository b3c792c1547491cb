/*
 * Holds one device's configuration as public mutable fields: the customer and model codes, the
 * current main and sub view ids, a set of byte feature-support flags, and a dualScheme boolean.
 * setCustomerCode fixes the customer code and derives the model code and dual flag from it.
 * setCustomerCodeToDefault resets only the customer code. The two nested classes supply the byte
 * constants these fields are compared with.
 */
package com.dorrabex.ap;

import android.util.Log;

public class SystemAp {
    /**
     * Stores a fixed customer constant, then picks modelCode by comparing that constant with
     * others. The constant is 0x02, while the first test checks against 0x01 and 0x10, so that
     * test is false. The second test compares the constant with itself and is true, so modelCode
     * becomes 0x03.
     */
    public void setCustomerCode() {
        customerCode = CUSTOMER_CODE.NAKAMICHI;
        // Pick the model variant for the customer this build targets
        if (CUSTOMER_CODE.NAKAMICHI == CUSTOMER_CODE.AXXERA
                || CUSTOMER_CODE.NAKAMICHI == CUSTOMER_CODE.DUAL) {
            modelCode = MODEL_CODE.NORMAL;
            // dualScheme is set to true only here and never reset to false, so on the other
            // branches it keeps its earlier value (false on a new instance).
            dualScheme = true;
            Log.d(TAG, "BuildConfig.BUILD_CODE DUAL");
        } else if (CUSTOMER_CODE.NAKAMICHI == CUSTOMER_CODE.NAKAMICHI) {
            // This branch leaves dualScheme untouched.
            modelCode = MODEL_CODE.NAKAMICHI_711;
            Log.d(TAG, "BuildConfig.BUILD_CODE NAKAMICHI");
        } else {
            // Fallback for any customer that matches neither test above.
            modelCode = MODEL_CODE.NORMAL;
            Log.d(TAG, "BuildConfig.BUILD_CODE NORMAL");
        }
    }

    /**
     * Log tag used by the Log.d calls above.
     */
    private static final String TAG = "SystemAp";

    /**
     * Holds a CUSTOMER_CODE value, and is 0 (DEMO) on a new instance until one of the setters
     * runs.
     */
    public byte customerCode;
    public byte modelCode;
    public byte currentMainViewId;
    public byte currentSubViewId;

    /**
     * Each flag defaults to 0 on a new instance, and this class gives no meaning to nonzero
     * values.
     */
    public byte supportSetup;
    public byte supportEq;
    public byte supportDisc;
    public byte supportSd;
    public byte supportCard;
    public byte supportTv;
    public byte supportDvbt;
    public byte supportUsb;
    public byte supportRadio;

    public byte supportAuxIn;
    public byte supportAuxInF;
    public byte supportAuxInR;

    public byte supportZone;
    public byte supportFalBal;
    public byte supportAvIn;
    public byte supportGain;
    public byte supportRgb;
    public byte supportWallpaper;
    public byte supportRgbZone1;
    public byte supportRgbZone2;
    public byte supportRgbZone3;
    public byte supportRgbZoneAll;
    public byte supportPassword;

    public byte supportGps;
    public byte supportMhl;
    public byte supportSxm;
    public byte supportTimeAlignment;
    public byte supportSxmSimple;
    public byte supportIsdbt;
    public byte supportSdCard;
    public byte supportAvIn1;
    public byte supportAvIn2;
    public byte supportTrebleBass;
    /**
     * Only setCustomerCode writes this flag, and only ever to true.
     */
    public boolean dualScheme;
    public byte supportSwfLoud;
    public byte supportXCover;
    public byte supportUsbVideo;
    public byte supportUsbAudio;

    public byte supportBtMusic;

    /**
     * Model values compared with modelCode, with 0x00 as the general model.
     */
    public static final class MODEL_CODE {
        public static final byte NORMAL = 0x00;

        public static final byte NAKAMICHI_711 = 0x03;
    }

    /**
     * Customer ids numbered sequentially from 0x00 to 0x31, each distinct and within the positive
     * byte range, so plain == comparison is enough.
     */
    public static final class CUSTOMER_CODE {
        public static final byte DEMO = 0x00;
        public static final byte AXXERA = 0x01;
        public static final byte NAKAMICHI = 0x02;
        public static final byte HURRICANE = 0x03;
        public static final byte SANSUI = 0x04;
        public static final byte PROLOGY = 0x05;
        public static final byte NAPOLI = 0x06;
        public static final byte B52 = 0x07;
        public static final byte WORLDTECH = 0x08;
        public static final byte SOUNDSTREAM = 0x09;
        public static final byte XOMAX = 0x0a;
        public static final byte PYLE = 0x0b;
        public static final byte POWERACOUSTIK = 0x0c;
        public static final byte XOVISION = 0x0d;
        public static final byte BLAUPUNKT = 0x0e;
        public static final byte DECCON = 0x0f;
        public static final byte DUAL = 0x10;
        public static final byte STEELPRO = 0x11;
        public static final byte CALIBER = 0x12;
        public static final byte SPJ = 0x13;
        public static final byte AMERICAN_MUSCLE = 0x14;
        public static final byte WANTO = 0x15;
        public static final byte HINO = 0x16;
        public static final byte POLARPANDER = 0x17;
        public static final byte DNS = 0x18;
        public static final byte PRICOL = 0x19;
        public static final byte UNPLUG = 0x1a;
        public static final byte MAXIS = 0x1b;
        public static final byte BOSS = 0x1c;
        public static final byte CADENCE = 0x1d;
        public static final byte AAC = 0x1e;
        public static final byte CYCLONE = 0x1f;
        public static final byte FLIPKART = 0x20;
        public static final byte CARDIO = 0x21;
        public static final byte MOPAR = 0x22;
        public static final byte MG = 0x23;
        public static final byte DHS = 0x24;
        public static final byte SOUNDFACE = 0x25;
        public static final byte HEVXM = 0x26;
        public static final byte MTX = 0x27;

        public static final byte DECKER = 0x28;
        public static final byte BUYER_BRAND = 0x29;
        public static final byte SPIDER = 0x2a;
        public static final byte REISS_AUDIO = 0x2b;
        public static final byte AURA = 0x2c;
        public static final byte NXS = 0x2d;
        public static final byte ROCK_SERIES = 0x2e;
        public static final byte LINK = 0x2f;
        public static final byte JTA = 0x30;
        public static final byte BELSON = 0x31;

    }

    /**
     * Changes only customerCode to 0x00. modelCode and dualScheme keep whatever setCustomerCode
     * last set, so calling this after setCustomerCode still leaves modelCode at 0x03.
     */
    public void setCustomerCodeToDefault() {
        customerCode = CUSTOMER_CODE.DEMO;
    }

}
