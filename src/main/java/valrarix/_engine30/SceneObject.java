/*
 * Base scene entity. update accumulates time, expires the object after its lifetime, moves it by
 * velocity, and advances its animator and optional model. draw renders the model and, when both a
 * mesh and a material are named, a mesh under the object's rotation, scale and translation. kill
 * only marks the object dead; its SceneManager removes it on the next updateAll.
 */
package valrarix._engine30;

/***
 * SceneObject base class
 * 
 * feel free to extend both this base object (for more interesting functionality) and SceneManager to maintain your objects
 *
 */
public class SceneObject 
{	
	// optional model drawn at the object's position (plus modelOffset)
	public ParticleEmitter model;
	public Vector3 modelOffset = null;
	
	// use/extend this for custom rendering
	public RenderCallback callback = null;
		
	// manager is set automatically when the object is added to a SceneManager
	public SceneManager manager;
	public String name;

	private boolean dead;
	
	protected boolean paused = false;
	protected boolean active = true;
	
	public float cullRadius = 3f;
	public boolean debugBounds = false;
	
	public Vector3 lightDir = null;
	protected Color2 shadowColor = null;
	
	public float radius = 0.1f;
	
	private final Vector3 scratch = new Vector3();
	protected Color2	  scratchColor = new Color2();

	public Vector3		position = new Vector3(0f, 0f, 0f);
	public Vector3		scale = new Vector3(1f, 1f, 1f);
	/**
	 * Held in a Color2: alpha is the rotation angle and red, green and blue are the axis. An angle
	 * of 0 means no rotation.
	 */
	public Color2		rotation = new Color2(0f, 0f, 1f, 0f);

	public Vector3		velocity = null;
	
	public float 		elapsed = 0f;
	/**
	 * A lifetime of 0 or less never expires the object.
	 */
	public float 		lifetime = 0f;
    
	public AnimPlayer   animator = null;

	public String		meshName = null;
	public String 		textureName = null;
	public String 		materialName = null;
	
	public void update(float secondsElapsed) {
		elapsed += secondsElapsed;
		if (lifetime > 0f) {
			if (elapsed > lifetime) {
				// The rest of this update still runs after kill.
				kill();
			}
		}
		if (velocity != null) {
			// One explicit step: a velocity of (2, 0, 0) over 0.5 s moves x by 1.
			position.add(velocity.x * secondsElapsed, velocity.y * secondsElapsed, velocity.z * secondsElapsed);
		}

		if (null != animator) {
			animator.update(secondsElapsed);
		}
		
		if (model != null) {
			model.update(secondsElapsed);
		}
	} 
	
	/**
	 * Only the mesh and the texture are preloaded; the material is looked up when drawing.
	 */
	public void preload(RenderState rstate) { 
		if (null != meshName) {
			rstate.meshes.requireMesh(meshName);
		}
		if (null != textureName) {
			rstate.textures.preload(textureName);
		}
	}

	protected void drawModel(RenderState rstate, ParticleEmitter model, Vector3 offset) {
		if (offset != null) {
			model.draw(rstate, position.x + offset.x, position.y + offset.y, position.z + offset.z);
		}
		else {
			model.drawAtPoint(rstate, position);
		}
	}
	
	protected void drawMesh(RenderState rstate, String meshName, String textureName, String materialName, AnimPlayer animator, RenderCallback callback) {
		Mesh m = rstate.meshes.getMesh(meshName);
		Material material = rstate.materials.getMaterial(materialName);
		// The material is made current before the transform and the texture are set, and the
		// callback runs after both, so it can change either before updateMatrices.
		rstate.useMaterial(material);
		applyTransform(rstate);
		if (null != textureName) {
			material.setInt(13, 0);
			rstate.textures.bind(textureName);
		}
		if (null != callback) {
			callback.apply(rstate, material);
		}
		rstate.updateMatrices();		
		if (debugBounds) {
			drawBounds(rstate);
		}
		if (null == animator) {
			m.draw(material);
		}
		else {
			m.drawAnimated(material, animator.getCurrentFrame(), animator.getNextFrame(), animator.getFraction());
		}
	}

	/**
	 * Unlike update, tick and draw do nothing while the object is inactive or paused.
	 */
	public void tick(float secondsElapsed) {
		if (active && !paused) {
			update(secondsElapsed);
		}
	}
	
	public void drawNow(RenderState rstate) {
		if (model != null) {
			drawModel(rstate, model, modelOffset);
		}
		// A mesh is drawn only when both a mesh name and a material name are set. textureName is
		// optional.
		if (null != meshName && null != materialName) {
			drawMesh(rstate, meshName, textureName, materialName, animator, callback);
		}
	}
	
	// projects lightDir (or the origin) through the current transform into shadowColor
	protected void drawBounds(RenderState rstate) {
		if (shadowColor == null) {
			shadowColor = new Color2();
		}
		if (lightDir != null) {
			shadowColor.setRgb(lightDir, 1f);
		}
		else {
			shadowColor.set(0f, 0f, 0f, 1f);
		}
		rstate.project(shadowColor, shadowColor);
		// The result is divided by the projected alpha, so (2, 4, 0, 2) becomes (1, 2, 0, 1). A
		// non-positive alpha sets the color to -999 instead.
		if (shadowColor.alpha > 0f) {
			shadowColor.divide(shadowColor.alpha);
		}
		else {
			shadowColor.set(-999f, -999f, -999f, 1f);
		}
	}

	public void draw(RenderState rstate) {
		if (active && !paused) {
			drawNow(rstate);
		}
	}
	
	/**
	 * The order is rotate, scale, translate. When there is no rotation, loadIdentity gives a clean
	 * starting matrix instead.
	 */
	protected void applyTransform(RenderState rstate) {
		if (rotation.alpha != 0f) {
			rstate.rotate(rotation.alpha, rotation.red, rotation.green, rotation.blue);
		}
		else {
			rstate.loadIdentity();
		}
		rstate.scale(scale.x, scale.y, scale.z);
		rstate.translate(position.x, position.y, position.z);
	}
	
	public void detach() {
		manager = null;
	}
	
	public void kill() {
		dead = true;
	}

	public boolean isDead() {
		return dead;
	}
}
