/*
 * Mutable RGBA color with float channels, normally in 0..1. It can be parsed from space-separated
 * text, scaled in place, interpolated, and converted to and from packed ARGB ints. SceneObject
 * also uses one to hold a rotation as an angle and an axis.
 */
package valrarix._engine30;

import android.annotation.SuppressLint;
import android.graphics.Color;

import java.io.Serializable;

/**
 * Color2
 * 
 * simple color class ( color + alpha ), use RGB or RGB and alpha
 */
@SuppressLint("FloatMath") 
public class Color2 implements Serializable {
	public Color2(float r, float g, float b, float a) {
		red = r; green = g; blue = b; alpha = a;
	}
	
	public Color2() {
		red = 1f; green = 1f; blue = 1f; alpha = 1f;
	}
	
	public String describe() {
		return "" + red + " " + green + " " + blue + " " + alpha;
	}

	/**
	 * Scales all four channels, alpha included, by 1/f; an f of zero gives infinities or NaN.
	 */
	public void divide(float f) {
		multiplyAll(1f / f);
	}
	
	public void multiplyAll(float x) {
		multiply(x, x, x, x);
	}
	
	public boolean equalsRgba(float r, float g, float b, float a) {
		return (red == r && green == g && blue == b && alpha == a);
	}
	public void multiply(float r, float g, float b, float a) {
		this.red *= r;
		this.green *= g;
		this.blue *= b;
		this.alpha *= a;
	}
	
	public void set(float r, float g, float b, float a) {
		this.red = r;
		this.green = g;
		this.blue = b;
		this.alpha = a;
	}
	
	public void setRgb(Vector3 rgb, float a) {
		this.red = rgb.x;
		this.green = rgb.y;
		this.blue = rgb.z;
		this.alpha = a;
	}
	/**
	 * Each parsed value becomes value * multiplier + offset, so parse("0.5 0.5 1", 0, 2) sets 1,
	 * 1, 2 and leaves alpha unchanged. Fewer than three tokens change nothing. Any number format
	 * error, including one caused by an empty token from a double space, resets all four channels
	 * to 1, even ones already parsed.
	 */
	public void parse(String str, float offset, float multiplier) {
		String[] values = str.split(" ");
    	try {
			if (values.length >= 3) {
				red = Float.parseFloat(values[0]) * multiplier + offset;
				green = Float.parseFloat(values[1]) * multiplier + offset;
				blue = Float.parseFloat(values[2]) * multiplier + offset;
			}
			if (values.length >= 4) {
				alpha = Float.parseFloat(values[3]) * multiplier + offset;
			}
    	}
		catch (Exception e){
			this.alpha = 1f;
			this.blue = 1f;
			this.green = 1f;
			this.red = 1f;
			e.printStackTrace();
		}
	}

	public int toArgb() {
		return Color2.toArgbFrom(red, green, blue, alpha);
	}
	
	/**
	 * Each channel is multiplied by 255 and truncated, so 0.5 becomes 127; values outside 0..1
	 * fall outside the 0..255 range that Color.argb expects.
	 */
	public static int toArgbFrom(float r, float g, float b, float a) {
		return Color.argb((int)(a*255f), (int)(r*255f), (int)(g*255f), (int)(b*255f));
	}
	
	public void setArgb(int argb) {
		red = Color.red(argb) / 255f;
		green = Color.green(argb) / 255f;
		blue = Color.blue(argb) / 255f;
		alpha = Color.alpha(argb) / 255f;
	}
    
    /**
     * An amount of 0 gives a and 1 gives b; at 0.25, channels of 0 and 1 give 0.25. result may be
     * a or b, because all four arguments are computed before set is called.
     */
    public static void lerp(Color2 result, Color2 a, Color2 b, float amount) {
    	float inverse = 1f - amount;
    	result.set(
    		a.red * inverse + b.red * amount, 
    		a.green * inverse + b.green * amount, 
    		a.blue * inverse + b.blue * amount, 
    		a.alpha * inverse + b.alpha * amount
    	);
    }
    
	@Override
	public boolean equals(Object o) {
		return this == o || (o instanceof Color2 && equalsRgba(((Color2) o).red, ((Color2) o).green, ((Color2) o).blue, ((Color2) o).alpha));
	}

	@Override
	public int hashCode() {
		int result = 17;
		result = 31 * result + Float.floatToIntBits(red);
		result = 31 * result + Float.floatToIntBits(green);
		result = 31 * result + Float.floatToIntBits(blue);
		result = 31 * result + Float.floatToIntBits(alpha);
		return result;
	}

    @Override
    public String toString() {
    	return String.format("(%f, %f, %f, %f)", red, green, blue, alpha);
    }
    
	public float red;
	public float green;
	public float blue;
	public float alpha;
}
