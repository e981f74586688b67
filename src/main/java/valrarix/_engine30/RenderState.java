package valrarix._engine30;

import android.opengl.GLES20;
import android.opengl.Matrix;

/**
 * Per-frame drawing state: the three managers, the current material, the camera's view, the
 * projection and the model transform. rotate, scale and translate apply after the transform
 * built so far (each multiplies from the left).
 */
public class RenderState {

	// One manager per kind.
	public final MeshManager meshes = new MeshManager();
	public final MaterialManager materials = new MaterialManager();
	public final TextureManager textures = new TextureManager();

	private final BaseRenderer renderer;
	private final Transform view = new Transform();
	private final float[] projection = new float[16];
	private final float[] model = new float[16];
	private final float[] modelView = new float[16];
	private final float[] mvp = new float[16];
	private final float[] step = new float[16];
	private final float[] product = new float[16];
	private final float[] point = new float[4];
	private final float[] projected = new float[4];
	private Material current;

	public RenderState(BaseRenderer renderer) {
		this.renderer = renderer;
		Matrix.setIdentityM(projection, 0);
		loadIdentity();
		applyTransform();
	}

	/**
	 * Starts a frame: clears colour and depth with depth testing on, takes the camera's view and a
	 * 45 degree perspective for the surface, and drops the transform and material.
	 */
	public void reset() {
		GL20.gl.glClearColor(0f, 0f, 0f, 1f);
		GL20.gl.glEnable(GLES20.GL_DEPTH_TEST);
		GL20.gl.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
		getCamera().getViewMatrix(view.matrix);
		Matrix.perspectiveM(projection, 0, 45f, renderer.getAspect(), 0.1f, 100f);
		loadIdentity();
		current = null;
	}

	/**
	 * Starts a draw with the material: its program, texture units from 0 and an identity
	 * transform.
	 */
	public void useMaterial(Material material) {
		current = material;
		material.use();
		textures.nextUnit = 0;
		loadIdentity();
	}

	public void loadIdentity() {
		Matrix.setIdentityM(model, 0);
	}

	public void setRotation(float angle, float x, float y, float z) {
		Matrix.setRotateM(model, 0, angle, x, y, z);
	}

	public void rotate(float angle, float x, float y, float z) {
		Matrix.setRotateM(step, 0, angle, x, y, z);
		then();
	}

	public void scale(float x, float y, float z) {
		Matrix.setIdentityM(step, 0);
		Matrix.scaleM(step, 0, x, y, z);
		then();
	}

	public void translate(float x, float y, float z) {
		Matrix.setIdentityM(step, 0);
		Matrix.translateM(step, 0, x, y, z);
		then();
	}

	private void then() {
		Matrix.multiplyMM(product, 0, step, 0, model, 0);
		System.arraycopy(product, 0, model, 0, 16);
	}

	/**
	 * Computes model-view and model-view-projection from the transform.
	 */
	public void applyTransform() {
		Matrix.multiplyMM(modelView, 0, view.matrix, 0, model, 0);
		Matrix.multiplyMM(mvp, 0, projection, 0, modelView, 0);
	}

	/**
	 * applyTransform, then hands both matrices to the current material.
	 */
	public void updateMatrices() {
		applyTransform();
		current.setMatrix(Material.MVP, mvp);
		current.setMatrix(Material.MODEL_VIEW, modelView);
	}

	/**
	 * out = model-view-projection * in, with (red, green, blue, alpha) as (x, y, z, w); out may be
	 * in.
	 */
	public void project(Color2 in, Color2 out) {
		point[0] = in.red;
		point[1] = in.green;
		point[2] = in.blue;
		point[3] = in.alpha;
		Matrix.multiplyMV(projected, 0, mvp, 0, point, 0);
		out.set(projected[0], projected[1], projected[2], projected[3]);
	}

	public Camera getCamera() {
		return renderer.getCamera();
	}

	public Transform getViewMatrix() {
		return view;
	}
}
