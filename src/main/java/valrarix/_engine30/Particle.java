package valrarix._engine30;

import android.opengl.GLES20;

/**
 * One particle of a ParticleEmitter: a position that lives for lifetime seconds.
 */
public class Particle {

	public boolean active;

	protected float lifetime = 1.0f;
	private float age;
	private final Vector3 position = new Vector3();

	public void reset() {
		position.set(0f, 0f, 0f);
		age = 0f;
	}

	public Vector3 getPosition() {
		return position;
	}

	public void start() {
		age = 0f;
		active = true;
	}

	/**
	 * Returns false, and turns inactive, once the lifetime is over.
	 */
	public boolean update(float dt) {
		age += dt;
		if (age >= lifetime) {
			active = false;
		}
		return active;
	}

	/**
	 * Draws the mesh the emitter bound, moved to this particle's position.
	 */
	public void draw(RenderState rs, Material mtl, Mesh m) {
		rs.translate(position.x, position.y, position.z);
		rs.updateMatrices();
		GL20.gl.glDrawElements(GLES20.GL_TRIANGLES, m.indexCount, GLES20.GL_UNSIGNED_SHORT, 0);
		rs.translate(-position.x, -position.y, -position.z);
	}
}
