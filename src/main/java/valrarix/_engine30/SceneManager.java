/*
 * Fixed-capacity, synchronized collection of SceneObjects held in an array; count bounds the part
 * of the array in use. add fills the first free slot and sets the object's manager, updateAll
 * removes dead objects and advances the rest, and drawAll draws them in slot order.
 */
package valrarix._engine30;

/**
 * SceneManager
 * 
 * contains an array of objects ( scene is a more appropriate name, but too much local variable shadowing )
 * extend this with your own use cases
 * 
 */
public class SceneManager {
	
	private volatile SceneObject[] 	objects;
	private int 					count = 0;
	private final Pool				pool = new Pool();
	
	public SceneManager() {
		objects = new SceneObject[64];
	}
	
	public SceneManager(int size) {
		objects = new SceneObject[size];
	}

	public synchronized SceneObject findByName(String name) {
		SceneObject thing;
		for (int i = 0; i < count; ++i) {
			thing = objects[i];
			if (thing != null && thing.name != null && !thing.isDead()) {
				if (thing.name.contentEquals(name)) {
					return thing;
				}
			}
		}
		return null;
	}
	
	public synchronized void update(float secondsElapsed) {
		this.updateAll(secondsElapsed, false);
	}
	
	/**
	 * With tick true, each object's tick applies its own active and paused check; with false,
	 * update runs regardless. A dead object's slot is freed, but count shrinks only when that slot
	 * was the last one: with slots 0 to 2 in use, a death in slot 1 keeps count at 3.
	 */
	public synchronized void updateAll(float secondsElapsed, boolean tick) {
		for (int i = 0; i < count; ++i) {
			SceneObject sceneObject = objects[i];
			if (null != sceneObject) {
				if (sceneObject.isDead()) {
					sceneObject.detach();
					objects[i] = null;
					if (count == i + 1) {
						--count;
					}
				}
				else if (tick) {
					sceneObject.tick(secondsElapsed);
				}
				else {
					sceneObject.update(secondsElapsed);
				}
			}
		}
	}
	
	public synchronized void drawAll(RenderState rstate) {
		for (int i = 0; i < count; ++i) {
			SceneObject sceneObject = objects[i];
			if (null != sceneObject) {
				sceneObject.draw(rstate);
			}
		}
	}
	
	public void preloadAll(RenderState rstate) {
		for (int i = 0; i < count; ++i) {
			SceneObject sceneObject = objects[i];
			if (null != sceneObject) {
				sceneObject.preload(rstate);
			}
		}
	}

	/**
	 * A dead object keeps its slot until updateAll clears it. When the array is full, add logs a
	 * warning and returns false.
	 */
	public synchronized boolean add(SceneObject sceneObject) {
		for (int i = 0; i < objects.length; ++i) {
			if (objects[i] == null) {
				objects[i] = sceneObject;
				sceneObject.manager = this;
				if (i >= count) {
					count = i + 1;
					if (count > objects.length) {
						count = objects.length;
					}
				}
				return true;
			}
		}
		Log2.warn("ERROR: thingManager out of space!");
		return false;
	}
}
