package syvavo.spidermanlwp_nomarket;

import valrarix._engine30.Material;
import valrarix._engine30.RenderCallback;
import valrarix._engine30.RenderState;
import valrarix._engine30.SceneObject;
import valrarix._engine30.Vector3;

class BodyPass extends RenderCallback {

	final SpidermanModel reff;
	final Vector3 transform = new Vector3();
	BodyPass(SpidermanModel reff,SceneObject obj){
		super(obj);
		this.reff = reff;
	}
	
	@Override
	public void apply(RenderState rstate, Material mat) {
		// 0 - Body, 1 - Normals, 2 - Spec
		mat.setInt(13, 0);
		// Sampler indices are set in the order of units 0, 1 and 2 from the note above.
		rstate.textures.bind("sm_diffuse");
		mat.setInt(14, 1);
		rstate.textures.bind("sm_normals");				
		mat.setInt(18, 2);
		rstate.textures.bind("sm_spec");		
		
		mat.setFloat(38, 16f); // Shininess
		mat.setVec3(32, reff.lightX,reff.lightY, 0f); // Light position
		
		// This moves the camera into view space in place, reusing the field so no vector is made
		// per frame.
		transform.set(rstate.getCamera().getPosition());
		rstate.getViewMatrix().transform(transform,transform);
		mat.setVec3(30, transform);
	}
}
