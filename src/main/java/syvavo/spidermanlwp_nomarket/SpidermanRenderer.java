/*
 * The wallpaper renderer owns a scene holding one model, advances it each frame and draws it. A
 * touch picks an animation by screen third, and home-screen scrolling moves the light.
 */
package syvavo.spidermanlwp_nomarket;

import android.content.Context;
import android.view.MotionEvent;

import valrarix._engine30.BaseRenderer;
import valrarix._engine30.SceneManager;

public class SpidermanRenderer extends BaseRenderer {

	final SceneManager scene = new SceneManager();
	final SpidermanModel model = new SpidermanModel();

	public SpidermanRenderer(Context context) {
		super(context);
		scene.add(model);
	}

	@Override
	public void onUpdate(float secondsElapsed) {
		scene.update(secondsElapsed);
	}

	@Override
	public void onDraw() {
		scene.drawAll(renderState);
	}

	@Override
	public void onTouch(float x, float y, int action) {
		// Moves and releases are ignored, so each tap starts at most one animation.
		if (action != MotionEvent.ACTION_DOWN) {
			return;
		}
		// Left third looks left, middle third plays the spider sense, right third looks right
		if (x < getWidth() / 3f) {
			// With a width of 900, a tap at x 250 looks left, at 450 plays the spider sense, and
			// at 700 looks right.
			model.lookLeft();
		} else if (x < getWidth() * 2f / 3f) {
			model.playSpiderSense();
		} else {
			model.lookRight();
		}
	}

	/**
	 * Offsets of 0, 0.5 and 1 put the light's x at -1, 0 and 1, with y fixed at 1.
	 */
	@Override
	public void onTouchMove(float xOffset, float yOffset) {
		// The home-screen offset (0 to 1) swings the light from left to right
		model.setLightPosition(xOffset * 2f - 1f, 1.0f);
	}
}
