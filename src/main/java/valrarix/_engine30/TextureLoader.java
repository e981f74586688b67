package valrarix._engine30;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Reads a texture file of one kind into the currently bound GL texture.
 */
public abstract class TextureLoader {

	public final String extension;

	public TextureLoader(String extension) {
		this.extension = extension;
	}

	/**
	 * Uploads the file in data to the bound texture, all its levels when mipmaps is set.
	 */
	protected abstract TextureData loadTexture(ByteBuffer data, boolean mipmaps);

	/**
	 * Reads the asset name + "." + extension into a direct buffer and loads it.
	 */
	public TextureData load(String name, boolean mipmaps) throws IOException {
		InputStream is = AppContext.openAsset(name + "." + extension);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] chunk = new byte[8192];
		int n;
		try {
			while ((n = is.read(chunk)) > 0) {
				bytes.write(chunk, 0, n);
			}
		} finally {
			is.close();
		}
		ByteBuffer data = ByteBuffer.allocateDirect(bytes.size()).order(ByteOrder.nativeOrder());
		data.put(bytes.toByteArray());
		data.position(0);
		return loadTexture(data, mipmaps);
	}
}
