/*
 * Base for renderers that the wallpaper engine drives. The constructor builds a RenderState bound
 * to this renderer, and onSurfaceChanged records the size and sets the viewport. render resets
 * that state, sets the viewport again and calls onInit. Subclasses supply onDraw and may override
 * the input and lifecycle hooks; the default onPause releases the RenderState's meshes, materials
 * and textures.
 */
package valrarix._engine30;

import android.content.Context;

/**
 * BaseRenderer class for scene managers (i.e. wallpapers)
 * 
 */

public abstract class BaseRenderer
{
	protected final RenderState renderState;
	protected final Context context;
	
	/**
	 * createCamera runs from this field initializer while BaseRenderer is being constructed, so an
	 * override executes before the subclass's own fields are assigned.
	 */
	private final Camera camera = createCamera();
	private int width;
	private int height;
	private boolean active = true;
	
	// methods to be implemented by the class you extend this with
	abstract public void onDraw();
	
	// overridable hooks
	
	protected void onViewportChanged() { }
	public void onInit() { }
	
	// these are more or less for wallpapers solely
	public void onTouchMove(float xOffset, float yOffset) { }
	public void onTouch(float x, float y, int action) { }
	public void onResume() { }
	/**
	 * An override that skips super.onPause also skips these three releases.
	 */
	public void onPause() {
		renderState.meshes.unloadAll();
		renderState.materials.clear();
		renderState.textures.clear();
	}
	public void onTilt(Vector3 gravity, Vector3 rotation) { }
	public void onScroll(float dx, float dy) { }

	protected final boolean isLandscape() {
		return getWidth() > getHeight();
	}

	public void onUpdate(float secondsElapsed) { }
	
	// ctor and view
	public BaseRenderer(Context context) {
		this.context = context;
		renderState = new RenderState(this);
	}
	
	public float getScale() {
		return 1080f;
	}
	
	/**
	 * Calls that repeat the current size do nothing, so onViewportChanged fires only on a real
	 * change.
	 */
	public final void onSurfaceChanged(int w, int h) {
		if (w != width || h != height) {
			Log2.log("BaseRenderer.onSurfaceChanged( " + w + ", " + h + " )");
			width = w;
			height = h;
			GL20.gl.glViewport(0, 0, width, height);
			onViewportChanged();
		}
	}
	
	public void onSurfaceCreated() {
		return;
	}

	public final void render() {
		renderState.reset();
		GL20.gl.glViewport(0, 0, width, height);
		onInit();
	}

	public final Camera getCamera() {
		return camera;
	}
	
	protected final int getWidth()
	{
		return width;
	}
	protected final int getHeight()
	{
		return height;
	}
	
	public boolean isActive() {
		return active;
	}
	public void setActive(boolean active) {
		this.active = active;
	}

	/**
	 * Example: 1920 by 1080 gives 1.777; a zero height gives infinity or NaN.
	 */
	protected final float getAspect()
	{
		return (float)width / (float)height;
	}
	
	protected Camera createCamera() {
		return new Camera();
	}
}
