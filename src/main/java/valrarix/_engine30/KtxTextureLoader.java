/*
 * Uploads ETC1 mip levels from an in-memory .ktx file to the GL texture that is currently bound.
 * It checks the identifier, corrects the byte order, parses a KtxHeader, rejects anything other
 * than a single 2D ETC1 image, and then calls glCompressedTexImage2D once per level. Every
 * rejection and every GL error throws a RuntimeException.
 */
package valrarix._engine30;

import android.annotation.SuppressLint;
import android.opengl.ETC1;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

import javax.microedition.khronos.opengles.GL10;

// loads ETC1 compressed textures stored in .ktx files
@SuppressLint("DefaultLocale")
public class KtxTextureLoader extends TextureLoader {
	private static boolean hasKtxMagic(ByteBuffer buffer) {
		byte[] KTX_MAGIC = {-85, 75, 84, 88, 32, 49, 49, -69, 13, 10, 26, 10};
		// A buffer shorter than the identifier fails before any bytes are read.
		if (buffer.limit() < KTX_MAGIC.length) {
			return false;
		}
	    byte[] bytes = new byte[KTX_MAGIC.length];
	    buffer.position(0);
	    buffer.get(bytes);
	    return Arrays.equals(KTX_MAGIC, bytes);
	}
	
	// the endianness field reads 0x01020304 when the file was written in the opposite byte order
	private static void fixByteOrder(ByteBuffer buffer) {
		if (0x01020304 == buffer.getInt(12)) {
			buffer.order(buffer.order() == ByteOrder.LITTLE_ENDIAN ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);
		}
	}
	
	@Override
	protected TextureData loadTexture(ByteBuffer data, boolean mipmaps) {
		if (!hasKtxMagic(data)) {
			throw new RuntimeException("Invalid .ktx format");
		}
		fixByteOrder(data);
		KtxHeader header = new KtxHeader(data);
	    // Cube maps, array textures, 3D textures and 1D images (height 0) are refused.
	    if (header.cubeMapFaces > 1 || header.arrayElements > 0 || header.depth > 0 || header.height == 0) {
	    	Log2.warn(" - Error: skipping non-2D texture in .ktx file:\n" + header);
	    	throw new RuntimeException();
	    }
	    // The only accepted combination is type 0, type size 1, format 0 and internal format
	    // ETC1_RGB8_OES.
	    if (0 != header.glType || 1 != header.glTypeSize || 0 != header.glFormat || ETC1.ETC1_RGB8_OES != header.glInternalFormat) {
	    	Log2.warn(" - Error: skipping non-ETC1 texture in .ktx file:\n" + header);
	    	throw new RuntimeException();
	    }
	    // Without mipmaps only level 0 is uploaded, and nothing at all if the file lists no
	    // levels.
	    int levelsToLoad = mipmaps ? header.mipLevels.length : Math.min(1, header.mipLevels.length);
	    for (int i = 0; i < levelsToLoad; ++i) {
	        MipLevel level = header.mipLevels[i];
	        data.position(level.offset);
	        // Sizes halve with each level and never go below 1: a 256-wide image is 32 wide at
	        // level 3, and a 4-wide one is 1.
	        int levelWidth = Math.max(1, header.width >> level.level);
	        int levelHeight = Math.max(1, header.height >> level.level);
	        GL20.gl.glCompressedTexImage2D(GL10.GL_TEXTURE_2D, level.level, header.glInternalFormat, levelWidth, levelHeight, 0, level.size, data);
	        // The error is checked after each level so that the failing level number can be
	        // reported.
	        int err = GL20.gl.glGetError();
	        if (err != GL10.GL_NO_ERROR) {
	           Log2.error(String.format(" - Error %d uploading mip level %d to OpenGL!", err, level.level));
	           throw new RuntimeException();
	        }
	    }
		return new TextureData(0, header.glType, header.width, header.height, header.width, header.height, false);
	}

	public KtxTextureLoader() {
		super("ktx");
	}
}
