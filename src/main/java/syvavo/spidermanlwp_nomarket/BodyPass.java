package syvavo.spidermanlwp_nomarket;

import valrarix._engine30.Material;
import valrarix._engine30.RenderCallback;
import valrarix._engine30.RenderState;
import valrarix._engine30.SceneObject;
import valrarix._engine30.Vector3;

class BodyPass extends RenderCallback {

	final SpidermanModel model;
	final Vector3 eye = new Vector3();
	BodyPass(SpidermanModel model,SceneObject obj){
		super(obj);
		this.model = model;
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
		mat.setVec3(32, model.lightX,model.lightY, 0f); // Light position
		
		// This moves the camera into view space in place, reusing the field so no vector is made
		// per frame.
		eye.set(rstate.getCamera().getPosition());
		rstate.getViewMatrix().transform(eye,eye);
		mat.setVec3(30, eye);
	}
}
