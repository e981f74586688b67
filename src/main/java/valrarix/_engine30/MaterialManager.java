package valrarix._engine30;

import java.util.HashMap;

/**
 * Materials by shader name, each compiled on first use.
 */
public class MaterialManager {

	private final HashMap<String, Material> materials = new HashMap<String, Material>();

	public synchronized Material getMaterial(String name) {
		Material m = materials.get(name);
		if (m == null) {
			Log2.info("MaterialManager compiling " + name);
			m = new Material(name);
			materials.put(name, m);
		}
		return m;
	}

	public synchronized void clear() {
		for (Material m : materials.values()) {
			m.unload();
		}
		materials.clear();
	}
}
