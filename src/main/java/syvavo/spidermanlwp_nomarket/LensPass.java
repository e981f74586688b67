package syvavo.spidermanlwp_nomarket;

import valrarix._engine30.Material;
import valrarix._engine30.RenderCallback;
import valrarix._engine30.RenderState;
import valrarix._engine30.SceneObject;
import valrarix._engine30.Vector3;

class LensPass extends RenderCallback {

	final SpidermanModel model;
	final Vector3 eye = new Vector3();
	LensPass(SpidermanModel model,SceneObject obj){
		super(obj);
		this.model = model;
	}
	
	@Override
	public void apply(RenderState rstate, Material mat) {
		// 0 - Lens, 1 - Spec, 2 - Reflection
			
		mat.setInt(13, 0);
		rstate.textures.bind("lens");
		mat.setInt(18, 1);
		rstate.textures.bind("lens_spec");				
		// The reflection name is read on every apply, so a swap in update shows on the next draw.
		mat.setInt(19, 2);
		rstate.textures.bind(model.reflectTexture);
		
		mat.setFloat(38, 12f); // Shininess
		// The fade value runs from about 1 down to 0 and back during a reflection swap.
		mat.setFloat(34, model.fadeTimer);
		mat.setVec3(32, model.lightX,model.lightY, 0f); // Light position
		
		eye.set(rstate.getCamera().getPosition());
		rstate.getViewMatrix().transform(eye,eye);
		mat.setVec3(30, eye);
	}
}
