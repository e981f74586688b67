/*
 * Per-object drawing hook that SceneObject.drawMesh calls with the active material.
 */
package valrarix._engine30;

abstract public class RenderCallback {
	final SceneObject owner;
	public RenderCallback(SceneObject owner) {
		this.owner = owner;
	}
	abstract public void apply(RenderState rstate, Material material);
}
