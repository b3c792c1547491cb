/*
 * Holds audio settings as public mutable fields: volume, a 31-slot EQ, crossover values for the
 * front, rear and swf groups, and time-alignment values for six channels. Callers read and write
 * the fields directly; the only setter, setEqFreq, builds an EQ frequency from a low and a high
 * byte. The formatting methods turn stored frequencies, EQ levels and phases into display text,
 * using eqRange and Android string resources. Nested classes define the integer codes for EQ
 * presets, crossover layouts, crossover items, speaker groups and alignment options. Nothing here
 * is synchronized.
 */
package com.dorrabex.ap;

import android.content.Context;

import com.dorrabex.R;

import java.util.ArrayList;

public class AudioAp {
    private final String TAG = "audio_ap";

    public byte vol;                           //需要显示的音量
    public byte volMax;                        //最大音量

    public byte eqType;                        //EQ模式
    /**
     * Offset between the signed EQ level and the seek-bar position; formatEqValueToNormal and
     * formatEqValueToSeekBar both read it, so it must be set before either is called.
     */
    public byte eqRange;                       //EQ范围
    public byte eqNum;                         //EQ的段数
    /**
     * Filled slot by slot through setEqFreq; the constructor sizes it to MAX_EQ_VALUE, so valid
     * indices are 0 to 30.
     */
    public short[] eqFreq;                  //EQ的频率
    public byte[] eqValue;                     //EQ的值

    public byte xoverType;                      //分频方式
    public byte xover3WType;                    //三分频类型
    public byte xoverSpeakerType;               //扬声器排列

    /**
     * Each speaker group's twelve current values are declared in the same order as the
     * XOVER_ITEM_TYPE codes 0 to 11: tweeter frequency, slope, left and right gain, then HPF, then
     * LPF, then gain and phase.
     */
    public int frontSpeakerTweeterFrqValue;    //高音频率
    public int frontSpeakerTweeterSlopeValue;  //高音斜率
    public int frontSpeakerTweeterGainLeftValue; //高音左声道增益
    public int frontSpeakerTweeterGainRightValue;//高音右声道增益
    public int frontSpeakerHpfFrqValue;       //中低音高通频率
    public int frontSpeakerHpfSlopeValue;     //中低音高通频斜率
    public int frontSpeakerHpfGainValue;      //中低音高通频增益
    public int frontSpeakerLpfFrqValue;       //中低音低通频率
    public int frontSpeakerLpfSlopeValue;     //中低音低通频率斜率
    public int frontSpeakerLpfGainValue;      //中低音低通频率增益
    public int frontSpeakerGainValue;        //相位增益
    public int frontSpeakerPhaseValue;        //中低音相位

    public int rearSpeakerTweeterFrqValue;    //高音频率
    public int rearSpeakerTweeterSlopeValue;  //高音斜率
    public int rearSpeakerTweeterGainLeftValue; //高音左声道增益
    public int rearSpeakerTweeterGainRightValue;//高音右声道增益
    public int rearSpeakerHpfFrqValue;       //中低音高通频率
    public int rearSpeakerHpfSlopeValue;     //中低音高通频斜率
    public int rearSpeakerHpfGainValue;      //中低音高通频增益
    public int rearSpeakerLpfFrqValue;       //中低音低通频率
    public int rearSpeakerLpfSlopeValue;     //中低音低通频率斜率
    public int rearSpeakerLpfGainValue;      //中低音低通频率增益
    public int rearSpeakerGainValue;        //相位增益
    public int rearSpeakerPhaseValue;        //中低音相位

    public int swfSpeakerTweeterFrqValue;    //高音频率
    public int swfSpeakerTweeterSlopeValue;  //高音斜率
    public int swfSpeakerTweeterGainLeftValue; //高音左声道增益
    public int swfSpeakerTweeterGainRightValue;//高音右声道增益
    public int swfSpeakerHpfFrqValue;       //中低音高通频率
    public int swfSpeakerHpfSlopeValue;     //中低音高通频斜率
    public int swfSpeakerHpfGainValue;      //中低音高通频增益
    public int swfSpeakerLpfFrqValue;       //中低音低通频率
    public int swfSpeakerLpfSlopeValue;     //中低音低通频率斜率
    public int swfSpeakerLpfGainValue;      //中低音低通频率增益
    public int swfSpeakerGainValue;        //相位增益
    public int swfSpeakerPhaseValue;        //中低音相位

    /**
     * Option lists for the same twelve items per group; they start empty and nothing in this class
     * adds to them, so callers must fill a list before indexing it.
     */
    public ArrayList<Integer> frontSpeakerTweeterFrqArray = new ArrayList<>();    //高音频率
    public ArrayList<Integer> frontSpeakerTweeterSlopeArray = new ArrayList<>();  //高音斜率
    public ArrayList<Integer> frontSpeakerTweeterGainLeftArray = new ArrayList<>(); //高音左声道增益
    public ArrayList<Integer> frontSpeakerTweeterGainRightArray = new ArrayList<>();//高音右声道增益
    public ArrayList<Integer> frontSpeakerHpfFrqArray = new ArrayList<>();       //中低音高通频率
    public ArrayList<Integer> frontSpeakerHpfSlopeArray = new ArrayList<>();     //中低音高通频斜率
    public ArrayList<Integer> frontSpeakerHpfGainArray = new ArrayList<>();      //中低音高通频增益
    public ArrayList<Integer> frontSpeakerLpfFrqArray = new ArrayList<>();       //中低音低通频率
    public ArrayList<Integer> frontSpeakerLpfSlopeArray = new ArrayList<>();     //中低音低通频率斜率
    public ArrayList<Integer> frontSpeakerLpfGainArray = new ArrayList<>();      //中低音低通频率增益
    public ArrayList<Integer> frontSpeakerGainArray = new ArrayList<>();         //相位增益
    public ArrayList<Integer> frontSpeakerPhaseArray = new ArrayList<>();        //中低音相位

    public ArrayList<Integer> rearSpeakerTweeterFrqArray = new ArrayList<>();     //高音频率
    public ArrayList<Integer> rearSpeakerTweeterSlopeArray = new ArrayList<>();   //高音斜率
    public ArrayList<Integer> rearSpeakerTweeterGainLeftArray = new ArrayList<>();  //高音左声道增益
    public ArrayList<Integer> rearSpeakerTweeterGainRightArray = new ArrayList<>(); //高音右声道增益
    public ArrayList<Integer> rearSpeakerHpfFrqArray = new ArrayList<>();        //中低音高通频率
    public ArrayList<Integer> rearSpeakerHpfSlopeArray = new ArrayList<>();      //中低音高通频斜率
    public ArrayList<Integer> rearSpeakerHpfGainArray = new ArrayList<>();       //中低音高通频增益
    public ArrayList<Integer> rearSpeakerLpfFrqArray = new ArrayList<>();        //中低音低通频率
    public ArrayList<Integer> rearSpeakerLpfSlopeArray = new ArrayList<>();      //中低音低通频率斜率
    public ArrayList<Integer> rearSpeakerLpfGainArray = new ArrayList<>();       //中低音低通频率增益
    public ArrayList<Integer> rearSpeakerGainArray = new ArrayList<>();          //相位增益
    public ArrayList<Integer> rearSpeakerPhaseArray = new ArrayList<>();         //中低音相位

    public ArrayList<Integer> swfSpeakerTweeterFrqArray = new ArrayList<>();     //高音频率
    public ArrayList<Integer> swfSpeakerTweeterSlopeArray = new ArrayList<>();   //高音斜率
    public ArrayList<Integer> swfSpeakerTweeterGainLeftArray = new ArrayList<>();  //高音左声道增益
    public ArrayList<Integer> swfSpeakerTweeterGainRightArray = new ArrayList<>(); //高音右声道增益
    public ArrayList<Integer> swfSpeakerHpfFrqArray = new ArrayList<>();        //中低音高通频率
    public ArrayList<Integer> swfSpeakerHpfSlopeArray = new ArrayList<>();      //中低音高通频斜率
    public ArrayList<Integer> swfSpeakerHpfGainArray = new ArrayList<>();       //中低音高通频增益
    public ArrayList<Integer> swfSpeakerLpfFrqArray = new ArrayList<>();        //中低音低通频率
    public ArrayList<Integer> swfSpeakerLpfSlopeArray = new ArrayList<>();      //中低音低通频率斜率
    public ArrayList<Integer> swfSpeakerLpfGainArray = new ArrayList<>();       //中低音低通频率增益
    public ArrayList<Integer> swfSpeakerGainArray = new ArrayList<>();          //相位增益
    public ArrayList<Integer> swfSpeakerPhaseArray = new ArrayList<>();         //中低音相位

    /**
     * An instance field rather than static, so reading this key needs an AudioAp object.
     */
    public final String speaker_selected = "XOVER_SELECTED_SPEAKER";

    private final int MAX_EQ_VALUE = 31; /*EQ的最大段数*/
    private final int MAX_VOLUME = 40;    /*最大音量*/

    public byte alignmentUnitType;
    public byte alignmentCarType;
    public byte alignmentPositionType;
    /**
     * The delay range is a short, unlike the byte-sized alignment settings around it, so it can
     * hold values above 127.
     */
    public short alignmentDelayRange;
    public byte alignmentDelayStep;
    public byte alignmentMax;
    /**
     * These four arrays each have six slots, indexed by the ALIGNMENT_SPEAKER codes FRONT_LEFT (0)
     * to SWF_RIGHT (5).
     */
    public short[] alignmentDelay = new short[6];
    public byte[] alignmentPhase = new byte[6];
    public byte[] alignmentPhaseEnable = new byte[6];
    public byte[] alignmentGainValue = new byte[6];
    public byte alignmentGainRangeMax;
    /**
     * Starts empty and is not filled here.
     */
    public ArrayList<Byte> alignmentGainRange = new ArrayList<>();

    /**
     * Allocates the EQ arrays at their fixed maximum of 31 slots and sets volMax to 40; every
     * other field keeps the Java default of zero or its initializer.
     */
    public AudioAp() {
        eqFreq = new short[MAX_EQ_VALUE];
        eqValue = new byte[MAX_EQ_VALUE];
        volMax = MAX_VOLUME;
    }

    /**
     * EQ频率可调相关
     */
    public void setEqFreq(int i, byte l, byte h) {
        short lw = (short) (l & 0xff);
        short hw = (short) ((h & 0xff) << 8);
        int afterFormat = lw + hw;
        eqFreq[i] = (short) afterFormat;
    }

    /**
     * Values of 1000 and up are shown in kHz, with a fraction only when needed: 1250 gives
     * "1.25kHz", 2000 gives "2kHz" through integer division, and 800 gives "800Hz". Negative
     * values take the Hz branch.
     */
    public String eqFreqToStringWithUnit(short freq) {
        String temp;
        if(freq >= 1000) {
            if(freq %1000 != 0) {
                temp = freq/1000.0f + "kHz";
            } else {
                temp = freq/1000 + "kHz";
            }
        } else {
            temp = freq + "Hz";
        }
        return temp;
    }

    /**
     * Same rules as eqFreqToStringWithUnit with a bare "k" and no "Hz": 1500 gives "1.5k", 63
     * gives "63".
     */
    public String eqFreqToString(short freq) {
        String temp;
        if(freq >= 1000) {
            if(freq %1000 != 0) {
                temp = freq/1000.0f + "k";
            } else {
                temp = freq/1000 + "k";
            }
        } else {
            temp = "" + freq;
        }
        return temp;
    }

    /**
     * Turns a seek-bar position into a signed level; with eqRange 12, position 0 gives -12 and 24
     * gives 12. The result is cast back to byte, so sums outside -128 to 127 wrap.
     */
    public byte formatEqValueToNormal(byte eqValue) {
        return (byte)(eqValue - eqRange);
    }

    /**
     * Inverse of formatEqValueToNormal; with eqRange 12, level -12 gives position 0.
     */
    public byte formatEqValueToSeekBar(byte eqValue) {
        return (byte)(eqValue + eqRange);
    }

    //分频相关
    public String xoverFreqToStringWithUnit(Context context, int freq) {
        // Zero is tested only after the kHz branch and is shown with the localized "through"
        // string instead of "0Hz"; 3500 gives "3.5kHz", 80 gives "80Hz".
        String temp;
        if(freq >= 1000) {
            if(freq %1000 != 0) {
                temp = freq/1000.0f + "kHz";
            } else {
                temp = freq/1000 + "kHz";
            }
        } else if(freq == 0){
            temp = context.getResources().getString(R.string.through);
        } else {
            temp = freq + "Hz";
        }

        return temp;
    }

    //相位，单位为度
    public String xoverPhaseToString(Context context, int phase) {
        // Takes degrees, not SPEAKER_PHASE codes: only 0 and 180 have their own strings, so the
        // code ANGLE_180 (1) would display the "unknown" string.
        String temp;
        switch (phase) {
            case 0:
                temp = context.getResources().getString(R.string.normal);
                break;
            case 180:
                temp = context.getResources().getString(R.string.reverse);
                break;
            default:
                temp = context.getResources().getString(R.string.unknown);
                break;
        }
        return temp;
    }

    /* EQ类型定义 */
    public static final class EQ_TYPE{
        /**
         * Preset codes run from 0 to 17, with user at 0 and three custom slots at 15 to 17.
         */
        public static final int EQ_USER                    = 0;
        public static final int EQ_FLAT                    = 1;
        public static final int EQ_CLASSIC                 = 2;
        public static final int EQ_ROCK                    = 3;
        public static final int EQ_POP                     = 4;
        public static final int EQ_JAZZ                    = 5;
        public static final int EQ_ELECTRIC                = 6;
        public static final int EQ_COUNTRY                 = 7;
        public static final int EQ_NATURAL                 = 8;
        public static final int EQ_EASY                    = 9;
        public static final int EQ_TOP40                   = 10;
        public static final int EQ_POWERFUL                = 11;
        public static final int EQ_TYPE_SUPERBASS          = 12;
        public static final int EQ_TYPE_DYNAMIC            = 13;
        public static final int EQ_TYPE_VOCAL              = 14;
        public static final int EQ_TYPE_CUSTOM              = 15;
        public static final int EQ_TYPE_CUSTOM1             = 16;
        public static final int EQ_TYPE_CUSTOM2             = 17;
    };

    /* 扬声器相位定义 */
    public static final class SPEAKER_PHASE{
        /**
         * Phase is coded 0 and 1 here, while xoverPhaseToString expects 0 and 180.
         */
        public static final int ANGLE_0             = 0;
        public static final int ANGLE_180           = 1;
    };

    /* 系统分频类型定义 */
    public static final class XOVER_TYPE{
        public static final int XOVER_TYPE_X2W                     = 0;
        public static final int XOVER_TYPE_X3W                     = 1;
    };

    public static final class XOVER_3W_TYPE{
        /**
         * The three-way order codes differ from XOVER_TYPE_MAP below: TMW is 0 here but 2 there,
         * and MTW is 1 in both.
         */
        public static final int XOVER_TYPE_X3W_TMW                     = 0;
        public static final int XOVER_TYPE_X3W_MTW                     = 1;
    };

    public static final class XOVER_TYPE_MAP{
        /**
         * Merges XOVER_TYPE and XOVER_3W_TYPE into one code, with 0 for two-way and 1 and 2 for
         * the two three-way orders.
         */
        public static final int XOVER_TYPE_MAP_X2W                         = 0;
        public static final int XOVER_TYPE_MAP_X3W_MTW                     = 1;
        public static final int XOVER_TYPE_MAP_X3W_TMW                     = 2;
    };

    public static final class XOVER_ITEM_TYPE{
        /**
         * These codes share their order with the twelve value fields and option lists of each
         * speaker group.
         */
        public static final int XOVER_TWEETER_FRQ                   = 0;//高音频率
        public static final int XOVER_TWEETER_SLOPE                 = 1;//高音斜率
        public static final int XOVER_TWEETER_GAIN_LEFT             = 2;//高音左声道增益
        public static final int XOVER_TWEETER_GAIN_RIGHT            = 3;//高音右声道增益
        public static final int XOVER_HPF_FRQ                       = 4;//中低音高通频率
        public static final int XOVER_HPF_SLOPE                     = 5;//中低音高通频斜率
        public static final int XOVER_HPF_GAIN                      = 6;//中低音高通频增益
        public static final int XOVER_LPF_FRQ                       = 7;//中低音低通频率
        public static final int XOVER_LPF_SLOPE                     = 8;//中低音低通频率斜率
        public static final int XOVER_LPF_GAIN                      = 9;//中低音低通频率增益
        public static final int XOVER_GAIN                          = 10;//相位增益
        public static final int XOVER_PHASE                         = 11;//中低音相位
    };

    public static final class XOVER_SPEAKER_TYPE{
        /**
         * Speaker group codes in the same front, rear, swf order as the field groups above.
         */
        public static final int XOVER_SPEAKER_FRONT           = 0;
        public static final int XOVER_SPEAKER_REAR            = 1;
        public static final int XOVER_SPEAKER_SWF             = 2;
    };


    /**
     * Seventy-two labels in six blocks of twelve; the first three blocks carry F-, R- and SW
     * prefixes on their filter items, and the last three use generic text.
     */
    public static final String[] xoverLabel = {
            "TWEETER FRQ",
            "TWEETER SLOPE",
            "TWEETER GAIN LEFT",
            "TWEETER GAIN RIGHT",
            "F-HPF FRQ",
            "F-HPF SLOPE",
            "F-HPF GAIN",
            "F-LPF FRQ",
            "F-LPF SLOPE",
            "F-LPF GAIN",
            "PHASE",
            "GAIN",

            "TWEETER FRQ",
            "TWEETER SLOPE",
            "TWEETER GAIN LEFT",
            "TWEETER GAIN RIGHT",
            "R-HPF FRQ",
            "R-HPF SLOPE",
            "R-HPF GAIN",
            "R-LPF FRQ",
            "R-LPF SLOPE",
            "R-LPF GAIN",
            "PHASE",
            "GAIN",

            "TWEETER FRQ",
            "TWEETER SLOPE",
            "TWEETER GAIN LEFT",
            "TWEETER GAIN RIGHT",
            "SW HPF FRQ",
            "SW HPF SLOPE",
            "SW HPF GAIN",
            "SW LPF FRQ",
            "SW LPF SLOPE",
            "SW LPF GAIN",
            "SW LPF PHASE",
            "GAIN",

            "TWEETER FRQ",
            "SLOPE",
            "GAIN LEFT",
            "GAIN RIGHT",
            "HPF FRQ",
            "HPF SLOPE",
            "HPF GAIN",
            "LPF FRQ",
            "LPF SLOPE",
            "LPF GAIN",
            "PHASE",
            "GAIN",

            "TWEETER FRQ",
            "SLOPE",
            "GAIN LEFT",
            "GAIN RIGHT",
            "HPF FRQ",
            "HPF SLOPE",
            "HPF GAIN",
            "LPF FRQ",
            "LPF SLOPE",
            "LPF GAIN",
            "PHASE",
            "GAIN",

            "TWEETER FRQ",
            "SLOPE",
            "GAIN LEFT",
            "GAIN RIGHT",
            "HPF FRQ",
            "HPF SLOPE",
            "HPF GAIN",
            "LPF FRQ",
            "LPF SLOPE",
            "LPF GAIN",
            "PHASE",
            "GAIN",

    };


    //****************************************************
    //Speaker Align
    static public final class ALIGNMENT_SPEAKER {
        /**
         * SPEAKER_MAX equals the length of the alignment arrays.
         */
        public static final int FRONT_LEFT = 0;
        public static final int FRONT_RIGHT = 1;
        public static final int REAR_LEFT = 2;
        public static final int REAR_RIGHT = 3;
        public static final int SWF_LEFT = 4;
        public static final int SWF_RIGHT = 5;
        public static final int SPEAKER_MAX = 6;
    }

    static public final class ALIGNMENT_CAR_TYPE {
        public static final int ALIGNMENT_SMALL_CAR = 0;
        public static final int ALIGNMENT_MID_CAR = 1;
        public static final int ALIGNMENT_LARGE_CAR = 2;
    }

    static public final class ALIGNMENT_UNIT_TYPE {
        /**
         * Unit codes 0 to 2.
         */
        public static final int ALIGNMENT_UNIT_MS = 0;
        public static final int ALIGNMENT_UNIT_CM = 1;
        public static final int ALIGNMENT_UNIT_INCH = 2;
        public static final int ALIGNMENT_UNIT_MAX = 2;
    }

    static public final class ALIGNMENT_POSITION_TYPE {
        /**
         * Zero selects all positions; MAX is one past the last code.
         */
        public static final int ALIGNMENT_POSITION_ALL = 0;
        public static final int ALIGNMENT_POSITION_FRONT_LEFT = 1;
        public static final int ALIGNMENT_POSITION_FRONT_RIGHT = 2;
        public static final int ALIGNMENT_POSITION_FRONT_ALL = 3;
        public static final int ALIGNMENT_POSITION_MAX = 4;
    }

}
