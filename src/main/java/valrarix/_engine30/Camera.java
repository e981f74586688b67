/*
 * Holds the viewer's position and heading and turns them into a view matrix with
 * android.opengl.Matrix.
 */
package valrarix._engine30;

import android.opengl.Matrix;

/**
 * World z is up. The camera looks along its yaw (degrees from +x towards +y) and starts 4 units
 * down -y, looking along +y at the origin.
 */
public class Camera {

	public static class Angles {
		float yaw;

		Angles(float yaw) {
			this.yaw = yaw;
		}

		public float getYaw() {
			return yaw;
		}
	}

	private final Vector3 position = new Vector3(0f, -4f, 0f);
	private final Angles angles = new Angles(90f);

	public Vector3 getPosition() {
		return position;
	}

	public Angles getAngles() {
		return angles;
	}

	void getViewMatrix(float[] out) {
		double yaw = Math.toRadians(angles.yaw);
		// The target is one unit ahead along the yaw in the horizontal plane, with z as up; a yaw
		// of 90 gives the direction (0, 1, 0).
		Matrix.setLookAtM(out, 0,
				position.x, position.y, position.z,
				position.x + (float) Math.cos(yaw), position.y + (float) Math.sin(yaw), position.z,
				0f, 0f, 1f);
	}
}
