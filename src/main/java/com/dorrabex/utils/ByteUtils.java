package com.dorrabex.utils;

/**
 * Byte conversions for the unit's frames. Two-byte values come low byte first.
 */
public class ByteUtils {

	/** The byte read as unsigned, 0 to 255. */
	public static int byteToUInt(byte b) {
		return b & 0xFF;
	}

	/** The byte read as signed, -128 to 127. */
	public static int byteToInt(byte b) {
		return b;
	}

	/** The 16-bit value of a low byte followed by a high byte. */
	public static short byteToShort(byte low, byte high) {
		return (short) ((low & 0xFF) | ((high & 0xFF) << 8));
	}

	/** Bits fromBit to toBit of b (bit 0 the lowest), shifted down to bit 0. */
	public static byte getBitFromByte(byte b, int fromBit, int toBit) {
		int mask = (1 << (toBit - fromBit + 1)) - 1;
		return (byte) (((b & 0xFF) >> fromBit) & mask);
	}

	/** Bit number position of b, counted 1 (the lowest) to 8, as 0 or 1. */
	public static byte byteToBit(byte b, int position) {
		return getBitFromByte(b, position - 1, position - 1);
	}

	/** "+v" for a positive value, else the value as it is. */
	public static String formatIntToStringWithSymbol(int value) {
		return value > 0 ? "+" + value : String.valueOf(value);
	}

	/** The bytes as two hex digits each, separated by spaces. */
	public static String printHexBinary(byte[] bytes) {
		StringBuilder text = new StringBuilder();
		for (byte b : bytes) {
			if (text.length() > 0) {
				text.append(' ');
			}
			text.append(String.format("%02X", b & 0xFF));
		}
		return text.toString();
	}
}
