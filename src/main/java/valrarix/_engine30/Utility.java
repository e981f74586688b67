package valrarix._engine30;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;

public class Utility {

	/**
	 * Direct buffers in native byte order, as GL reads them.
	 */
	public static IntBuffer newIntBuffer(int count) {
		return ByteBuffer.allocateDirect(count * 4).order(ByteOrder.nativeOrder()).asIntBuffer();
	}

	public static ShortBuffer newShortBuffer(int count) {
		return ByteBuffer.allocateDirect(count * 2).order(ByteOrder.nativeOrder()).asShortBuffer();
	}

	public static FloatBuffer newFloatBuffer(int count) {
		return ByteBuffer.allocateDirect(count * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
	}

	/**
	 * Puts count floats from src, starting at offset, at the buffer's position.
	 */
	public static void copyToBuffer(float[] src, int offset, FloatBuffer dst, int count) {
		dst.put(src, offset, count);
	}

	/**
	 * IEEE 754 half-float bits of value, rounded to nearest. Values beyond 65504 give infinity,
	 * values below 2^-25 give zero, and NaN stays NaN.
	 */
	public static short floatToHalf(float value) {
		int bits = Float.floatToIntBits(value);
		int sign = (bits >>> 16) & 0x8000;
		int exponent = ((bits >>> 23) & 0xff) - 127 + 15;
		int mantissa = bits & 0x7fffff;
		if (exponent >= 31) {
			boolean nan = ((bits >>> 23) & 0xff) == 0xff && mantissa != 0;
			return (short) (sign | 0x7c00 | (nan ? 0x200 : 0));
		}
		if (exponent <= 0) {
			// Subnormal half: the implicit leading 1 is shifted into the mantissa.
			if (exponent < -10) {
				return (short) sign;
			}
			mantissa |= 0x800000;
			int shift = 14 - exponent;
			int half = mantissa >> shift;
			if (((mantissa >> (shift - 1)) & 1) != 0) {
				half++;
			}
			return (short) (sign | half);
		}
		int half = sign | (exponent << 10) | (mantissa >> 13);
		// A carry out of the mantissa correctly raises the exponent, up to infinity.
		if ((mantissa & 0x1000) != 0) {
			half++;
		}
		return (short) half;
	}

	public static int floor(float value) {
		return (int) Math.floor(value);
	}
}
