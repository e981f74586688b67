package valrarix._engine30;

/**
 * One mip level inside a texture file: its number, byte size and byte offset.
 */
public class MipLevel {

	public final int level;
	public final int size;
	public final int offset;

	public MipLevel(int level, int size, int offset) {
		this.level = level;
		this.size = size;
		this.offset = offset;
	}
}
