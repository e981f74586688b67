package valrarix._engine30;

import android.opengl.GLES20;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;
import java.util.HashMap;

/**
 * A mesh of one or more frames in GL buffers, drawn by blending two frames in the shader.
 *
 * The .model file read by readMeshData, big-endian (java.io.DataInputStream order), F frames of V
 * vertices each:
 *
 * <pre>
 *   int32    F             frame count, at least 1
 *   int32    V             vertices per frame
 *   int32    I             index count, 3 per triangle
 *   int32    flags         bit 0: colours follow the indices
 *   float32  F * V * 3     positions x y z, frame 0 vertices first, then frame 1, ...
 *   int8     F * V * 3     normals x y z, signed bytes (127 = 1.0), same order as positions
 *   float32  V * 2         uvs u v, shared by every frame
 *   uint16   I             indices into one frame's vertices, counter-clockwise triangles
 *   uint8    F * V * 4     colours r g b a (only with flags bit 0), same order as positions
 * </pre>
 *
 * Anything after that is ignored. A file that ends early is refused with an EOFException, and
 * MeshManager then uses its fallback triangle. World z is up: the default Camera sits at
 * (0, -4, 0) looking along +y, so a model about 2 units tall around the origin fills the view.
 */
public class Mesh {

	public String name;
	public HashMap attributes;
	public int vertexCount;
	public int indexBufferId;
	public int indexCount;
	public int componentType;

	private int frames;
	// index, positions, normals, uvs, colours, tangents
	private final int[] buffers = new int[6];
	private boolean hasColors;
	private boolean hasTangents;

	public static MeshData readMeshData(String name, InputStream is) throws IOException {
		DataInputStream in = new DataInputStream(new BufferedInputStream(is));
		int frames = in.readInt();
		int verts = in.readInt();
		int indexCount = in.readInt();
		int flags = in.readInt();

		float[] positions = new float[frames * verts * 3];
		for (int i = 0; i < positions.length; i++) {
			positions[i] = in.readFloat();
		}
		byte[] normals = new byte[frames * verts * 3];
		in.readFully(normals);
		float[] uvs = new float[verts * 2];
		for (int i = 0; i < uvs.length; i++) {
			uvs[i] = in.readFloat();
		}
		short[] indices = new short[indexCount];
		for (int i = 0; i < indexCount; i++) {
			indices[i] = in.readShort();
		}
		byte[] colors = null;
		if ((flags & 1) != 0) {
			colors = new byte[frames * verts * 4];
			in.readFully(colors);
		}

		MeshData md = new MeshData(positions, normals, uvs, colors, indices, frames);
		md.name = name;
		return md;
	}

	/**
	 * Each part goes into its own buffer, every frame back to back. As in InterleavedMesh,
	 * withTangents computes tangents first.
	 */
	public synchronized void load(MeshData md, boolean withTangents) {
		name = md.name;
		attributes = md.attributes;
		vertexCount = md.getVertexCount();
		frames = md.frameCount;
		componentType = GLES20.GL_FLOAT;

		if (withTangents) {
			md.computeTangents();
		}
		hasColors = md.colors != null;
		hasTangents = md.tangents != null;

		IntBuffer ids = Utility.newIntBuffer(buffers.length);
		GL20.gl.glGenBuffers(buffers.length, ids);
		ids.get(buffers);
		indexBufferId = buffers[0];

		upload(GLES20.GL_ARRAY_BUFFER, buffers[1], floats(md.positions), md.positions.length * 4);
		upload(GLES20.GL_ARRAY_BUFFER, buffers[2], bytes(md.normals), md.normals.length);
		upload(GLES20.GL_ARRAY_BUFFER, buffers[3], floats(md.uvs), md.uvs.length * 4);
		if (hasColors) {
			upload(GLES20.GL_ARRAY_BUFFER, buffers[4], bytes(md.colors), md.colors.length);
		}
		if (hasTangents) {
			upload(GLES20.GL_ARRAY_BUFFER, buffers[5], floats(md.tangents), md.tangents.length * 4);
		}

		ShortBuffer indices = Utility.newShortBuffer(md.indices.length);
		indices.put(md.indices);
		indices.position(0);
		upload(GLES20.GL_ELEMENT_ARRAY_BUFFER, indexBufferId, indices, md.indices.length * 2);
		indexCount = md.indices.length;
	}

	private static FloatBuffer floats(float[] values) {
		FloatBuffer fb = Utility.newFloatBuffer(values.length);
		Utility.copyToBuffer(values, 0, fb, values.length);
		fb.position(0);
		return fb;
	}

	private static ByteBuffer bytes(byte[] values) {
		ByteBuffer bb = ByteBuffer.allocateDirect(values.length).order(ByteOrder.nativeOrder());
		bb.put(values);
		bb.position(0);
		return bb;
	}

	private static void upload(int target, int id, Buffer data, int size) {
		GL20.gl.glBindBuffer(target, id);
		GL20.gl.glBufferData(target, size, data, GLES20.GL_STATIC_DRAW);
		GL20.gl.glBindBuffer(target, 0);
	}

	/**
	 * Binds frameNum as the shader's first frame and nextFrame as its second, blended by blend, and
	 * leaves the index buffer bound for the caller's draw. A nextFrame outside the frames, such as
	 * the -1 ParticleEmitter passes, repeats frameNum.
	 */
	public void render(Material mtl, int frameNum, int nextFrame, float blend) {
		if (frameNum >= frames || frameNum < 0) {
			Log2.error("ERROR: Mesh.render (" + name + ") given a frameNum outside of frames: " + frameNum);
			frameNum = 0;
		}
		if (nextFrame >= frames || nextFrame < 0) {
			nextFrame = frameNum;
		}
		mtl.bindAttribute(0, buffers[1], GLES20.GL_FLOAT, false, 0, frameNum * vertexCount * 12);
		mtl.bindAttribute(5, buffers[1], GLES20.GL_FLOAT, false, 0, nextFrame * vertexCount * 12);
		mtl.bindAttribute(1, buffers[2], GLES20.GL_BYTE, true, 0, frameNum * vertexCount * 3);
		mtl.bindAttribute(6, buffers[2], GLES20.GL_BYTE, true, 0, nextFrame * vertexCount * 3);
		mtl.bindAttribute(4, buffers[3], GLES20.GL_FLOAT, false, 0, 0);
		if (hasColors) {
			mtl.bindAttribute(2, buffers[4], GLES20.GL_UNSIGNED_BYTE, true, 0, frameNum * vertexCount * 4);
		}
		if (hasTangents) {
			mtl.bindAttribute(3, buffers[5], GLES20.GL_FLOAT, false, 0, frameNum * vertexCount * 12);
		}
		mtl.setFloat(Material.BLEND, blend);
		GL20.gl.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, indexBufferId);
	}

	public void draw(Material mtl) {
		drawAnimated(mtl, 0, 0, 0.0f);
	}

	public void drawAnimated(Material mtl, int frameNum, int nextFrame, float blend) {
		render(mtl, frameNum, nextFrame, blend);
		GL20.gl.glDrawElements(GLES20.GL_TRIANGLES, indexCount, GLES20.GL_UNSIGNED_SHORT, 0);
		unbind();
	}

	public void unbind() {
		GL20.gl.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
		GL20.gl.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);
	}

	/**
	 * Deletes the index buffer and the buffers this class made.
	 */
	public synchronized void unload() {
		buffers[0] = indexBufferId;
		GL20.gl.glDeleteBuffers(buffers.length, buffers, 0);
		indexBufferId = 0;
	}
}
