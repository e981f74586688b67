/*
 * Mutable three-component float vector with in-place arithmetic, normalization, rotation about Z
 * in degrees, and static helpers for dot product, cross product and length. Equality compares
 * components exactly.
 */
package valrarix._engine30;

import java.io.Serializable;

/***
 * Vector3
 * 
 * simple vector3 class
 *
 */
public class Vector3 implements Serializable {
	public Vector3(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public Vector3() {
		x = 0f; y = 0f; z = 0f;
	}

	/**
	 * Returns a unit vector: (3, 4, 0) becomes (0.6, 0.8, 0).
	 */
	public static Vector3 create(float x, float y, float z) {
		Vector3 v = new Vector3(x, y, z);
		v.normalize();
		return v;
	}

	public void add(float a, float b, float c) {
		x += a;
		y += b;
		z += c;
	}

	public void subtract(float a, float b, float c) {
		x -= a;
		y -= b;
		z -= c;
	}
	
	/**
	 * Angle of the XY projection measured from the +X axis, in degrees between -180 and 180.
	 */
	public float angleXY() {
		return atan2Degrees(x, y);
	}
	
	/**
	 * x comes first here, while Math.atan2 takes y first. 57.295776 is 180/π, so atan2Degrees(0,
	 * 1) returns 90.
	 */
	public static float atan2Degrees(float x, float y) {
		return (float) Math.atan2(y, x) * 57.295776f;
	}

	public static float dot(float a, float b, float c, float x, float y, float z) {
		return a*x + b*y + c*z;
	}

	public float dot(float a, float b, float c) {
		return Vector3.dot(this.x, this.y, this.z, a, b, c);
	}

	public void normalize() {
		float magnitude = Vector3.length(this.x, this.y, this.z);
		// A zero vector is left unchanged rather than divided by zero.
		if (0 != magnitude) {
			magnitude = 1f / magnitude;
			this.x *= magnitude;
			this.y *= magnitude;
			this.z *= magnitude;
		}
	}

	public void scale(float multiplier) {
		this.x *= multiplier;
		this.y *= multiplier;
		this.z *= multiplier;
	}

	public void set(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public void set(Vector3 other) {
		this.x = other.x;
		this.y = other.y;
		this.z = other.z;
	}

	/**
	 * Rotates counterclockwise about Z by the given degrees: (1, 0, 0) turned by 90 gives about
	 * (0, 1, 0), and z is untouched.
	 */
	public void rotateZ(float angle) {
		double a = angle / 57.295776f;
		float sa = (float) Math.sin(a);
		float ca = (float) Math.cos(a);
		float newx = this.x * ca - this.y * sa;
		float newy = this.x * sa + this.y * ca;
		this.x = newx;
		this.y = newy;
	}
	
	/**
	 * All three components are computed into locals first, so result may be a or b.
	 */
	public static void cross(Vector3 result, Vector3 a, Vector3 b) {
		float x = a.y * b.z - a.z * b.y;
		float y = a.z * b.x - a.x * b.z;
		float z = a.x * b.y - a.y * b.x;
		result.x = x;
		result.y = y;
		result.z = z;
	}
	
	public float dot(Vector3 operand) {
		return Vector3.dot(this.x, this.y, this.z, operand.x, operand.y, operand.z);
	}

	public boolean equalsXyz(float x, float y, float z) {
		return this.x == x && this.y == y && this.z == z;
	}
	
	public void subtract(Vector3 v) {
		this.subtract(v.x, v.y, v.z);
	}

	public static float length(float x, float y, float z) {
		return (float) Math.sqrt((x * x + y * y + z * z));
	}
	
	@Override
	public boolean equals(Object o) {
		return this == o || (o instanceof Vector3 && equalsXyz(((Vector3) o).x, ((Vector3) o).y, ((Vector3) o).z));
	}

	@Override
	public int hashCode() {
		int result = 17;
		result = 31 * result + Float.floatToIntBits(x);
		result = 31 * result + Float.floatToIntBits(y);
		result = 31 * result + Float.floatToIntBits(z);
		return result;
	}

    @Override
    public String toString() {
    	return "(" + x + ", " + y + ", " + z + ")";
    }
	public float x, y, z;
}
