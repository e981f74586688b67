/*
 * Uploads MeshData to GL as one interleaved vertex buffer plus a 16-bit index buffer. On render it
 * points the material's attribute slots at the chosen frame's block of that buffer. computeLayout
 * sets each attribute's byte offset and the stride. load computes tangents if asked, builds both
 * buffers and saves frameCount. render reads the offsets and frameCount that load left behind.
 * Components are half floats when the GL wrapper reports support for them, and 32-bit floats
 * otherwise.
 */
package valrarix._engine30;

import android.opengl.GLES20;

import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;

public class InterleavedMesh extends Mesh {

	/**
	 * GL name of the interleaved array buffer. The index buffer's name goes into indexBufferId.
	 */
	private int vertexBuffer;
	private int frameCount;
	
	private int stride = 0;
	/**
	 * An offset stays -1 when its attribute is absent.
	 */
	private int positionOffset = -1;
	private int normalOffset = -1;
	private int uvOffset = -1;
	private int colorOffset = -1;
	private int extraOffset = -1;
	
	/**
	 * Offsets follow the order position, normal, uv, color, tangent, which must match the order
	 * MeshData.buildInterleaved writes. Whether an array is present decides whether it takes a
	 * slot. With positions, normals and uvs as 4-byte floats, the offsets are 0, 12 and 24 and the
	 * stride is 32; half floats halve every number.
	 */
	private void computeLayout(MeshData md, boolean tangents, boolean half) {
		stride = 0;
		
		int componentSize = 4;
		if (half) {
			componentSize = 2;
		}
		
		if (md.positions != null) {
			positionOffset = stride;
			stride += 3 * componentSize;
		}
		if (md.normals != null) {
			normalOffset = stride;
			stride += 3 * componentSize;
		}
		if (md.uvs != null) {
			uvOffset = stride;
			stride += 2 * componentSize;
		}
		if (md.colors != null) {
			colorOffset = stride;
			stride += 4 * componentSize;
		}
		if (md.tangents != null) {
			extraOffset = stride;
			stride += 3 * componentSize;
		}
		
	}

	@Override
	public synchronized void load(MeshData md, boolean withTangents) {
		name = "CreatedFromData";
		if (md.name != null) {
			name = md.name;
		}
		attributes = md.attributes;
		
		vertexCount = md.getVertexCount();
		
		// This must run before computeLayout and getInterleaved, so that md.tangents exists and
		// gets both a slot and data.
		if (withTangents) {
			md.computeTangents();
		}
		
		IntBuffer bufferIds =  Utility.newIntBuffer(2);
		GL20.gl.glGenBuffers(2, bufferIds);
		indexBufferId = bufferIds.get(0);
		vertexBuffer = bufferIds.get(1);
		
		boolean half = GL20.gl.supportsHalfFloat();
		
		componentType = GLES20.GL_FLOAT;
		if (half) {
			// GL_HALF_FLOAT_OES
			componentType = 36193;
		}
		
		computeLayout(md, withTangents, half);
		
		// Passing true puts normals into the array, so the normal slot from computeLayout is
		// filled.
		float[] ves = md.getInterleaved(true);
		Buffer veb;
		int floats = ves.length;
		// Size in bytes: 4 per float, or 2 per value once converted with Utility.floatToHalf.
		int size = floats * 4;
		if (half) {
			size = floats * 2;
			ShortBuffer sb = Utility.newShortBuffer(floats);
			veb = sb;
			for (float s : ves) {
				sb.put(Utility.floatToHalf(s));
			}
		} else {
			FloatBuffer fb = Utility.newFloatBuffer(floats);
			veb = fb;
			Utility.copyToBuffer(ves, 0, fb, floats);
		}
		
		// The half-float path's put calls move the position, so rewinding makes the upload start
		// at element 0.
		veb.position(0);
		GL20.gl.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vertexBuffer);
		GL20.gl.glBufferData(GLES20.GL_ARRAY_BUFFER, size, veb, GLES20.GL_STATIC_DRAW);
		GL20.gl.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
		
		// Copy indices into an NIO Buffer
		ShortBuffer indices = Utility.newShortBuffer(md.indices.length);
		indices.put(md.indices);
		indices.position(0);

		// Create an index buffer
		GL20.gl.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, indexBufferId);
		// Two bytes per short index.
		GL20.gl.glBufferData(GLES20.GL_ELEMENT_ARRAY_BUFFER, md.indices.length * 2, indices, GLES20.GL_STATIC_DRAW);
		GL20.gl.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);
		
		frameCount = md.frameCount;
		
		indexCount = indices.capacity();
		
	}
	
	@Override
	public void render(Material mtl, int frameNum, int nextFrame, float blend) {
		// An out-of-range frame is logged and replaced by frame 0.
		if (frameNum >= frameCount || frameNum < 0) {
			Log2.error("ERROR: InterleavedMeshMesh.renderFrame (" + name + ") given a frameNum outside of frames.length: " + frameNum);
			frameNum = 0;
		}
		
		// Frames sit back to back, each vertexCount * stride bytes long. Frame 2 of a 100-vertex
		// mesh with stride 32 starts at byte 6400.
		int startOffset = vertexCount * frameNum * stride;
		
		mtl.bindAttribute(0, vertexBuffer, componentType, false, stride, startOffset + positionOffset);
		mtl.bindAttribute(1, vertexBuffer, componentType, false, stride, startOffset + normalOffset);
		mtl.bindAttribute(4, vertexBuffer, componentType, false, stride, startOffset + uvOffset);
		// Color (slot 2) and tangent (slot 3) are bound only when their offset is positive; absent
		// ones hold -1.
		if (colorOffset > 0) {
			mtl.bindAttribute(2, vertexBuffer, componentType, false, stride, startOffset + colorOffset);
		}
		if (extraOffset > 0) {
			mtl.bindAttribute(3, vertexBuffer, componentType, false, stride, startOffset + extraOffset);
		}
		
		// The index buffer is still bound when render returns.
		GL20.gl.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, indexBufferId);
	}
	
}
