package valrarix._engine30;

import android.opengl.GLES20;

import java.util.HashMap;

/**
 * GL textures by name, loaded on first use from the asset name + ".ktx".
 */
public class TextureManager {

	private final HashMap<String, Integer> textures = new HashMap<String, Integer>();
	private final TextureLoader loader = new KtxTextureLoader();

	// The unit the next bind uses; RenderState.useMaterial sets it back to 0.
	int nextUnit = 0;

	public synchronized void preload(String name) {
		load(name);
	}

	/**
	 * Puts the texture on the next unit: 0, 1, 2 ... in call order after each useMaterial.
	 */
	public synchronized void bind(String name) {
		GL20.gl.glActiveTexture(GLES20.GL_TEXTURE0 + nextUnit);
		int id = load(name);
		GL20.gl.glBindTexture(GLES20.GL_TEXTURE_2D, id);
		nextUnit++;
	}

	/**
	 * A texture that fails to load keeps its empty GL texture, so it is not read again.
	 */
	private int load(String name) {
		Integer id = textures.get(name);
		if (id != null) {
			return id;
		}
		int[] ids = new int[1];
		GL20.gl.glGenTextures(1, ids, 0);
		GL20.gl.glBindTexture(GLES20.GL_TEXTURE_2D, ids[0]);
		GL20.gl.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
		GL20.gl.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		GL20.gl.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
		GL20.gl.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
		try {
			// Level 0 only, matching the GL_LINEAR minification filter.
			loader.load(name, false);
		} catch (Exception e) {
			Log2.error("TextureManager: ERROR loading " + name + ": " + e);
		}
		textures.put(name, ids[0]);
		return ids[0];
	}

	public synchronized void clear() {
		for (Integer id : textures.values()) {
			GL20.gl.glDeleteTextures(1, new int[] { id }, 0);
		}
		textures.clear();
	}
}
