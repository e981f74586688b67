package valrarix._engine30;

/**
 * What a TextureLoader uploaded: the texture's size, and the image's size within it.
 */
public class TextureData {

	public final int textureId;
	public final int glType;
	public final int width;
	public final int height;
	public final int imageWidth;
	public final int imageHeight;
	public final boolean hasAlpha;

	public TextureData(int textureId, int glType, int width, int height, int imageWidth, int imageHeight, boolean hasAlpha) {
		this.textureId = textureId;
		this.glType = glType;
		this.width = width;
		this.height = height;
		this.imageWidth = imageWidth;
		this.imageHeight = imageHeight;
		this.hasAlpha = hasAlpha;
	}
}
