/*
 * Stores one named tag's position, up and forward vectors for each animation frame, three floats
 * per frame in separate arrays sized at construction. Each setter writes frame i. describe formats
 * one frame, and toString shows frame 0.
 */
package valrarix._engine30;

public class TagSet {

	private String tagName;
	
	private final float[] positions;
	private final float[] ups;
	private final float[] forwards;
	
	/**
	 * The frame count is fixed here. Indices outside 0..frames-1 throw
	 * ArrayIndexOutOfBoundsException.
	 */
	public TagSet(int frames) {
		positions = new float[frames * 3];
		ups = new float[frames * 3];
		forwards = new float[frames * 3];
	}
	
	public String describe(int f) {
		return "Tag Pos " + 
			positions[f * 3] + " " +
			positions[f * 3 + 1] + " " +
			positions[f * 3 + 2] + "   " +
			"Up: " + 
			ups[f * 3] + " " +
			ups[f * 3 + 1] + " " +
			ups[f * 3 + 2] + "   " +
			"Fw: " + 
			forwards[f * 3] + " " +
			forwards[f * 3 + 1] + " " +
			forwards[f * 3 + 2];
	}
	
	protected void setPosition(float x, float y, float z, int i) {
		positions[i * 3] = x;
		positions[i * 3 + 1] = y;
		positions[i * 3 + 2] = z;
	}
	
	protected void setName(String name) {
		tagName = name;
	}

	protected void setUp(float x, float y, float z, int i) {
		ups[i * 3] = x;
		ups[i * 3 + 1] = y;
		ups[i * 3 + 2] = z;
	}

	protected void setForward(float x, float y, float z, int i) {
		forwards[i * 3] = x;
		forwards[i * 3 + 1] = y;
		forwards[i * 3 + 2] = z;
	}
	
	@Override
	public String toString() {
		// Only frame 0 is shown, even when there are more frames.
		return describe(0);
	}
	
}
