package syvavo.spidermanlwp_nomarket;

import android.opengl.GLES20;

import valrarix._engine30.GL20;
import valrarix._engine30.RenderCallback;
import valrarix._engine30.RenderState;
import valrarix._engine30.Rng;
import valrarix._engine30.Vector3;

public class SpidermanModel extends SpidermanState {

	@Override
	protected String defaultStateName() {
		// Half the time this picks idle. Otherwise cases 0 to 2 give huh and any other roll gives
		// breathe.
		if (Rng.nextBoolean()) {
			return "idle";
		}
		switch (Rng.nextInt(0,5)) {
		case 0:
		case 1:
		case 2:
			return "huh";
		default:
			return "breathe";
		}
	}
	
	float fadeTimer = 1.0f;
	String reflectTexture = "reflect_family";
	private String pendingTexture = null;
	
	float lightX = .33f;
	float lightY = 1.0f;
	
	public SpidermanModel(){
		materialName = "normals_anim";
		name = "spiderman";
		debugBounds = true;
		lightDir = new Vector3(0,0,24.0f);
		radius = .4f;
		callback = new BodyPass(this,this);
		lensPass = new LensPass(this,this);
	}
	
	
	@Override
	public void update(float dts) {
		super.update(dts);
		
		// Fade out, swap the reflection texture, then fade back in
		if(pendingTexture != null){
			if(fadeTimer > 0){
				fadeTimer -= dts;
			}else{
				// The swap happens on the first update after the timer reaches 0, so the lens is
				// fully faded.
				reflectTexture = pendingTexture;
				pendingTexture = null;
			}			
		}else{
			if(fadeTimer < 1){
				fadeTimer += dts;
			}
		}
	}
	
	RenderCallback lensPass;
	
	public void setLightPosition(float x, float y){
		lightX = x;
		lightY = y;
	}
	
	@Override
	protected void initStates() {
		super.initStates();
		
		// Each mesh name also needs a matching "_eyes" mesh, which drawMesh looks up.
		states.put("idle", new AnimationSpec("sm_idle",null,0,26,3.0f));
		states.put("lookleft", new AnimationSpec("sm_lookleft",null,0,41,3.0f));
		states.put("lookright", new AnimationSpec("sm_lookright",null,0,39,3.0f));
		states.put("breathe", new AnimationSpec("sm_breathe",null,0,29,3.0f));
		states.put("huh", new AnimationSpec("sm_huh",null,0,28,3.0f));
		states.put("spidersense", new AnimationSpec("sm_spidersense",null,0,50,3.0f));
		states.put("headshake", new AnimationSpec("sm_headshake",null,0,25,3.0f));
	}
	
	

	@Override
	public void drawNow(RenderState rstate) {
		GL20.gl.glDisable(GLES20.GL_BLEND);

		// Both passes draw with blending off. The eyes go first with lensPass, then the body.
		drawMesh(rstate, currentState.name + "_eyes", null, "eyes", currentState.player,lensPass);
		
		drawMesh(rstate, currentState.name, null, materialName, currentState.player,callback);
	}

	
	public void setReflectTexture(String texName){
		// This does not swap at once; update fades out first. A later call before the swap
		// replaces the pending name.
		pendingTexture = texName;		
	}
	
	public void playSpiderSense(){
		requestState("spidersense");
	}
	
	public void lookLeft(){
		requestState("lookleft");
	}
	
	public void lookRight(){
		requestState("lookright");
	}
}
