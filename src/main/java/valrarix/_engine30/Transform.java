package valrarix._engine30;

import android.opengl.Matrix;

/**
 * A 4x4 column-major matrix (android.opengl.Matrix order), identity to start with.
 */
public class Transform {

	public final float[] matrix = new float[16];

	public Transform() {
		Matrix.setIdentityM(matrix, 0);
	}

	/**
	 * Transforms the point in place.
	 */
	public void apply(Vector3 v) {
		transform(v, v);
	}

	/**
	 * out = matrix * (in, 1); out may be in.
	 */
	public void transform(Vector3 in, Vector3 out) {
		float[] m = matrix;
		float x = m[0] * in.x + m[4] * in.y + m[8] * in.z + m[12];
		float y = m[1] * in.x + m[5] * in.y + m[9] * in.z + m[13];
		float z = m[2] * in.x + m[6] * in.y + m[10] * in.z + m[14];
		out.set(x, y, z);
	}
}
