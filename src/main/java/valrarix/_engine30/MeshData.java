/*
 * Holds one mesh's raw arrays: positions, byte normals and byte colors stored per frame, one set
 * of uvs shared by every frame, 16-bit triangle indices and optional tangents. computeTangents
 * fills tangents in two passes. The first sums per-triangle texture directions into each vertex,
 * and the second turns each sum into a tangent against that vertex's normal. buildInterleaved
 * packs everything into one float array, vertex by vertex. getInterleaved caches that array and
 * rebuilds it only when it is missing or asked for with a different normals flag.
 */
package valrarix._engine30;

import java.util.HashMap;

public class MeshData {

	public String name;
	
	/**
	 * x, y, z per vertex, with whole frames one after another: frameCount * vertexCount * 3
	 * floats.
	 */
	public final float[] positions;
	/**
	 * Signed bytes, three per vertex per frame. They are normalized when interleaved.
	 */
	public final byte[] normals;
	public final float[] uvs;
	/**
	 * Four bytes per vertex per frame, read as unsigned 0..255.
	 */
	public final byte[] colors;
	/**
	 * Three per triangle, indexing one frame's vertices. The same list serves every frame.
	 */
	public final short[] indices;
	
	/**
	 * Null until computeTangents runs. It then holds three floats per vertex per frame.
	 */
	public float[] tangents;
	
	public final int frameCount;
	
	public MeshData(float[] positions, byte[] normals, float[] uvs, byte[] colors, short[] indices, int frameCount) {
		this.positions = positions;
		this.normals = normals;
		this.uvs = uvs;
		this.colors = colors;
		this.indices = indices;
		this.frameCount = frameCount;
	}
	
	/**
	 * Writes a tangent into out. The first accumulated direction is made
	 * perpendicular to the byte normal and normalized, then flipped when the cross of the byte
	 * normal with it opposes the second accumulated direction.
	 */
	private static void computeTangent(
			float[] out, 
			float[] tangentSums, 
			float[] bitangentSums, 
			byte[] bNormals, 
			int index) {
		float sx, sy, sz, tx, ty, tz, tw;
		
		// index counts vertices across frames (f * verts + v), so base3 addresses that frame's
		// triple.
		int base3 = index * 3;
		
		Vector3 bn;
		
		bn = Vector3.create(
				bNormals[base3 + 0], 
				bNormals[base3 + 1], 
				bNormals[base3 + 2]);
		
		sx = tangentSums[base3 + 0];
		sy = tangentSums[base3 + 1];
		sz = tangentSums[base3 + 2];
		
		// Gram-Schmidt
		Vector3 tangent = new Vector3(sx, sy, sz);
		bn.scale(bn.dot(tangent));
		tangent.subtract(bn);
		tangent.normalize();
		
		Vector3 crossed = Vector3.create(
				bNormals[base3 + 0], 
				bNormals[base3 + 1], 
				bNormals[base3 + 2]);
		// The cross of the normal with the tangent is compared against the summed v-direction,
		// which decides the handedness tw of ±1.
		Vector3.cross(crossed, crossed, tangent);
		if (crossed.dot(bitangentSums[base3], bitangentSums[base3 + 1], bitangentSums[base3 + 2]) < 0) {
			tw = -1;
		} else {
			tw = 1;
		}
		
		// tw itself is not stored: out keeps only three floats per vertex.
		tx = tangent.x / tw;
		ty = tangent.y / tw;
		tz = tangent.z / tw;
		
		out[base3 + 0] = tx;
		out[base3 + 1] = ty;
		out[base3 + 2] = tz;
	}
	
	/**
	 * Adds one triangle's u- and v-directions to each of its three corners. Edges run from A to B
	 * and from A to C within one frame. du and dv are the matching uv deltas, and d is their
	 * determinant. When d is zero, for example when all three uvs are equal, zeros are added, so
	 * the triangle adds nothing.
	 */
	private static void accumulateTangent(
			float[] tangentSums, 
			float[] bitangentSums, 
			float[] positions, 
			float[] uvs,
			int frameBase,
			int iA,
			int iB,
			int iC) {

		float edge1X;
		float edge2X;
		float edge1Y;
		float edge2Y;
		float edge1Z;
		float edge2Z;
		
		// frameBase (f * 3 * verts) moves into frame f's positions. uvs get no offset because
		// every frame shares them.
		edge1X = positions[(iB * 3) + frameBase + 0] - positions[iA * 3 + frameBase + 0];
		edge2X = positions[(iC * 3) + frameBase + 0] - positions[iA * 3 + frameBase + 0];
		
		edge1Y = positions[(iB * 3) + frameBase + 1] - positions[iA * 3 + frameBase + 1];
		edge2Y = positions[(iC * 3) + frameBase + 1] - positions[iA * 3 + frameBase + 1];
		
		edge1Z = positions[(iB * 3) + frameBase + 2] - positions[iA * 3 + frameBase + 2];
		edge2Z = positions[(iC * 3) + frameBase + 2] - positions[iA * 3 + frameBase + 2];
		
		float du1;
		float du2;
		
		du1 = uvs[iB * 2 + 0] - uvs[iA * 2 + 0];
		du2 = uvs[iC * 2 + 0] - uvs[iA * 2 + 0];
		
		float dv1;
		float dv2;
		
		dv1 = uvs[iB * 2 + 1] - uvs[iA * 2 + 1];
		dv2 = uvs[iC * 2 + 1] - uvs[iA * 2 + 1];
		
		float d = (du1 * dv2) - (du2 * dv1);
		
		float sx = 0;
		float sy = 0;
		float sz = 0;
		
		float tx = 0;
		float ty = 0;
		float tz = 0;
		
		// For uvs A(0,0), B(1,0) and C(0,1), d is 1, s becomes edge1 and t becomes edge2.
		if (d != 0) {
			float invD = 1.0f / d;
			sx = invD * (dv2 * edge1X - dv1 * edge2X);
			sy = invD * (dv2 * edge1Y - dv1 * edge2Y);
			sz = invD * (dv2 * edge1Z - dv1 * edge2Z);	
			
			tx = invD * (du1 * edge2X - du2 * edge1X);
			ty = invD * (du1 * edge2Y - du2 * edge1Y);
			tz = invD * (du1 * edge2Z - du2 * edge1Z);
		}
		
		// The sums are not normalized here, so larger triangles weigh more in each vertex total.
		tangentSums[iA * 3 + frameBase + 0] += sx;
		tangentSums[iA * 3 + frameBase + 1] += sy;
		tangentSums[iA * 3 + frameBase + 2] += sz;
		tangentSums[iB * 3 + frameBase + 0] += sx;
		tangentSums[iB * 3 + frameBase + 1] += sy;
		tangentSums[iB * 3 + frameBase + 2] += sz;
		tangentSums[iC * 3 + frameBase + 0] += sx;
		tangentSums[iC * 3 + frameBase + 1] += sy;
		tangentSums[iC * 3 + frameBase + 2] += sz;
		
		bitangentSums[iA * 3 + frameBase + 0] += tx;
		bitangentSums[iA * 3 + frameBase + 1] += ty;
		bitangentSums[iA * 3 + frameBase + 2] += tz;
		bitangentSums[iB * 3 + frameBase + 0] += tx;
		bitangentSums[iB * 3 + frameBase + 1] += ty;
		bitangentSums[iB * 3 + frameBase + 2] += tz;
		bitangentSums[iC * 3 + frameBase + 0] += tx;
		bitangentSums[iC * 3 + frameBase + 1] += ty;
		bitangentSums[iC * 3 + frameBase + 2] += tz;	
		
	}
	
	/**
	 * Two passes are needed because each vertex's tangent uses the contributions of every triangle
	 * around it.
	 */
	public void computeTangents() {
		int frames = frameCount;
		int verts = getVertexCount();
		int tris = indices.length / 3;
		
		float[] tangentTotals = new float[verts * 3 * frames];
		float[] bitangentTotals = new float[verts * 3 * frames];
		
		tangents = new float[verts * 3 * frames];
		
		// First pass, just accumulate
		
		for (int f = 0; f < frames; f++) {
			for (int t = 0; t < tris; t++) {
	
				int i1 = indices[t * 3 + 0];
				int i2 = indices[t * 3 + 1];
				int i3 = indices[t * 3 + 2];
	
				accumulateTangent(tangentTotals, bitangentTotals, positions, uvs, f * 3 * verts, i1, i2, i3);
			}
		}
		
		// Second pass, use the totals to compute with
		
		for (int f = 0; f < frames; f++) {
			for (int v = 0; v < verts; v++) {
				// f * verts + v, times 3 inside computeTangent, lands on the same slot as
				// frameBase plus v * 3 in the first pass.
				computeTangent(
						tangents, 
						tangentTotals, 
						bitangentTotals, 
						normals, 
						f * verts + v);
			}
		}
	
	}
	
	private boolean interleaved;
	private float[] interleavedData;
	
	public void buildInterleaved(boolean includeNormals) {
		// Each byte of normals and colors becomes one float. uvs are counted once per frame
		// because they are written again for each frame.
		int numFloats = positions.length + (uvs.length * frameCount);
		if (includeNormals) numFloats += normals.length;
		if (colors != null) numFloats += colors.length;
		if (tangents != null) numFloats += tangents.length;
		interleavedData = new float[numFloats];
		
		Vector3 pn = new Vector3();
		
		int vc = getVertexCount();
		
		int ii = 0;
		// iv runs over every vertex of every frame. Each one writes position, normal, uv, color
		// and tangent in that order.
		for (int iv = 0; iv < vc * frameCount; iv++) {
			interleavedData[ii++] = positions[iv * 3];
			interleavedData[ii++] = positions[iv * 3 + 1];
			interleavedData[ii++] = positions[iv * 3 + 2];
			
			if (includeNormals) {
				pn.set(normals[iv * 3], normals[iv * 3 + 1], normals[iv * 3 + 2]);
				pn.normalize();
				interleavedData[ii++] = pn.x;
				interleavedData[ii++] = pn.y;
				interleavedData[ii++] = pn.z;
			}
			
			// iv % vc is the vertex within its frame, so the shared uvs repeat for each frame.
			interleavedData[ii++] = uvs[(iv % vc) * 2];
			interleavedData[ii++] = uvs[(iv % vc) * 2 + 1];
			
			if (colors != null) {
				// & 0xff reads the byte as unsigned, so a byte of -1 becomes 255 / 255 = 1.0.
				interleavedData[ii++] = (colors[iv * 4] & 0xff) / 255.0f;
				interleavedData[ii++] = (colors[iv * 4 + 1] & 0xff) / 255.0f;
				interleavedData[ii++] = (colors[iv * 4 + 2] & 0xff) / 255.0f;
				interleavedData[ii++] = (colors[iv * 4 + 3] & 0xff) / 255.0f;
			}
			
			if (tangents != null) {
				interleavedData[ii++] = tangents[iv * 3];
				interleavedData[ii++] = tangents[iv * 3 + 1];
				interleavedData[ii++] = tangents[iv * 3 + 2];
			}
			
		}
		interleaved = includeNormals;
	}
	
	public int getVertexCount() {
		// Two frames of 100 vertices give 600 / 3 / 2 = 100. frameCount must be positive, because
		// integer division by zero throws ArithmeticException.
		return positions.length / 3 / frameCount;
	}
	
	public float[] getInterleaved(boolean includeNormals) {
		// Changes to the arrays after a build are not picked up while the flag stays the same, so
		// computeTangents must run before the first call.
		if (interleavedData == null || includeNormals != interleaved) {
			buildInterleaved(includeNormals);
		}
		return interleavedData;
	}
	
	public HashMap attributes;

}
