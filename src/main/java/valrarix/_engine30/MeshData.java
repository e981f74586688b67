package valrarix._engine30;

import java.util.HashMap;

/**
 * Vertex data for one or more frames. positions, normals and tangents hold 3 values per vertex per
 * frame, frames stored back to back. uvs hold 2 per vertex and are shared by all frames. colors
 * hold 4 bytes per vertex.
 */
public class MeshData {

	public String name;
	
	public final float[] positions;
	public final byte[] normals;
	public final float[] uvs;
	public final byte[] colors;
	public final short[] indices;
	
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
	 * Despite its name, this writes a tangent into out. The first accumulated direction is made
	 * perpendicular to the byte normal and normalized, then flipped when the cross of the byte
	 * normal with it opposes the second accumulated direction.
	 */
	private static void computeNormal(
			float[] out, 
			float[] normals, 
			float[] tangents, 
			byte[] bNormals, 
			int index) {
		float nx, ny, nz, tx, ty, tz, tw;
		
		// index is frame * verts + vertex, so this offset matches the per-frame layout of
		// positions.
		int base3 = index * 3;
		
		Vector3 bn;
		
		bn = Vector3.create(
				bNormals[base3 + 0], 
				bNormals[base3 + 1], 
				bNormals[base3 + 2]);
		
		nx = normals[base3 + 0];
		ny = normals[base3 + 1];
		nz = normals[base3 + 2];
		
		// Gram-Schmidt
		Vector3 norm = new Vector3(nx, ny, nz);
		bn.scale(bn.dot(norm));
		norm.subtract(bn);
		norm.normalize();
		
		Vector3 crossed = Vector3.create(
				bNormals[base3 + 0], 
				bNormals[base3 + 1], 
				bNormals[base3 + 2]);
		Vector3.cross(crossed, crossed, norm);
		if (crossed.dot(tangents[base3], tangents[base3 + 1], tangents[base3 + 2]) < 0) {
			tw = -1;
		} else {
			tw = 1;
		}
		
		tx = norm.x / tw;
		ty = norm.y / tw;
		tz = norm.z / tw;
		
		out[base3 + 0] = tx;
		out[base3 + 1] = ty;
		out[base3 + 2] = tz;
	}
	
	/**
	 * Solves one triangle's position-to-UV mapping and adds the two resulting directions to all
	 * three corners. Vertices shared by several triangles therefore sum every adjacent face before
	 * the second pass normalizes them.
	 */
	private static void accumulateTangent(
			float[] normals, 
			float[] tangents, 
			float[] positions, 
			float[] uvs,
			int frameBase,
			int iA,
			int iB,
			int iC) {

		float differenceA2;
		float differenceA3;
		float differenceA4;
		float differenceA5;
		float differenceA6;
		float differenceA7;
		
		differenceA2 = positions[(iB * 3) + frameBase + 0] - positions[iA * 3 + frameBase + 0];
		differenceA3 = positions[(iC * 3) + frameBase + 0] - positions[iA * 3 + frameBase + 0];
		
		differenceA4 = positions[(iB * 3) + frameBase + 1] - positions[iA * 3 + frameBase + 1];
		differenceA5 = positions[(iC * 3) + frameBase + 1] - positions[iA * 3 + frameBase + 1];
		
		differenceA6 = positions[(iB * 3) + frameBase + 2] - positions[iA * 3 + frameBase + 2];
		differenceA7 = positions[(iC * 3) + frameBase + 2] - positions[iA * 3 + frameBase + 2];
		
		float differenceB2;
		float differenceB3;
		
		differenceB2 = uvs[iB * 2 + 0] - uvs[iA * 2 + 0];
		differenceB3 = uvs[iC * 2 + 0] - uvs[iA * 2 + 0];
		
		float differenceB4;
		float differenceB5;
		
		differenceB4 = uvs[iB * 2 + 1] - uvs[iA * 2 + 1];
		differenceB5 = uvs[iC * 2 + 1] - uvs[iA * 2 + 1];
		
		// The determinant is zero when the triangle's UVs are collinear or coincide. Such a
		// triangle then adds nothing to its corners.
		float d = (differenceB2 * differenceB5) - (differenceB3 * differenceB4);
		
		float nx = 0;
		float ny = 0;
		float nz = 0;
		
		float tx = 0;
		float ty = 0;
		float tz = 0;
		
		if (d != 0) {
			float invD = 1.0f / d;
			nx = invD * (differenceB5 * differenceA2 - differenceB4 * differenceA3);
			ny = invD * (differenceB5 * differenceA4 - differenceB4 * differenceA5);
			nz = invD * (differenceB5 * differenceA6 - differenceB4 * differenceA7);	
			
			tx = invD * (differenceB2 * differenceA3 - differenceB3 * differenceA2);
			ty = invD * (differenceB2 * differenceA5 - differenceB3 * differenceA4);
			tz = invD * (differenceB2 * differenceA7 - differenceB3 * differenceA6);
		}
		
		normals[iA * 3 + frameBase + 0] += nx;
		normals[iA * 3 + frameBase + 1] += ny;
		normals[iA * 3 + frameBase + 2] += nz;
		normals[iB * 3 + frameBase + 0] += nx;
		normals[iB * 3 + frameBase + 1] += ny;
		normals[iB * 3 + frameBase + 2] += nz;
		normals[iC * 3 + frameBase + 0] += nx;
		normals[iC * 3 + frameBase + 1] += ny;
		normals[iC * 3 + frameBase + 2] += nz;
		
		tangents[iA * 3 + frameBase + 0] += tx;
		tangents[iA * 3 + frameBase + 1] += ty;
		tangents[iA * 3 + frameBase + 2] += tz;
		tangents[iB * 3 + frameBase + 0] += tx;
		tangents[iB * 3 + frameBase + 1] += ty;
		tangents[iB * 3 + frameBase + 2] += tz;
		tangents[iC * 3 + frameBase + 0] += tx;
		tangents[iC * 3 + frameBase + 1] += ty;
		tangents[iC * 3 + frameBase + 2] += tz;	
		
	}
	
	/**
	 * Rebuilds tangents for every frame. normals must hold verts * 3 * frames bytes in the same
	 * layout as positions.
	 */
	public void computeTangents() {
		int frames = frameCount;
		int verts = getVertexCount();
		// Trailing indices that do not complete a triangle are ignored.
		int tris = indices.length / 3;
		
		float[] normalTotals = new float[verts * 3 * frames];
		float[] tangentTotals = new float[verts * 3 * frames];
		
		tangents = new float[verts * 3 * frames];
		
		// First pass, just accumulate
		
		for (int f = 0; f < frames; f++) {
			for (int t = 0; t < tris; t++) {
	
				int i1 = indices[t * 3 + 0];
				int i2 = indices[t * 3 + 1];
				int i3 = indices[t * 3 + 2];
	
				accumulateTangent(normalTotals, tangentTotals, positions, uvs, f * 3 * verts, i1, i2, i3);
			}
		}
		
		// Second pass, use the totals to compute with
		
		for (int f = 0; f < frames; f++) {
			for (int v = 0; v < verts; v++) {
				computeNormal(
						tangents, 
						normalTotals, 
						tangentTotals, 
						normals, 
						f * verts + v);
			}
		}
	
	}
	
	private boolean interleaved;
	private float[] interleavedData;
	
	/**
	 * Per vertex, in this order: position 3, normal 3 (if requested), uv 2, color 4 (if present),
	 * tangent 3 (if present). Positions, normals and uvs alone give 8 floats per vertex.
	 * InterleavedMesh.computeLayout must use the same order.
	 */
	public void buildInterleaved(boolean includeNormals) {
		int numFloats = positions.length + (uvs.length * frameCount);
		if (includeNormals) numFloats += normals.length;
		if (colors != null) numFloats += colors.length;
		if (tangents != null) numFloats += tangents.length;
		interleavedData = new float[numFloats];
		
		Vector3 pn = new Vector3();
		
		int vc = getVertexCount();
		int ivc = getVertexCount();
		
		int ii = 0;
		for (int iv = 0; iv < ivc * frameCount; iv++) {
			interleavedData[ii++] = positions[iv * 3];
			interleavedData[ii++] = positions[iv * 3 + 1];
			interleavedData[ii++] = positions[iv * 3 + 2];
			
			if (includeNormals) {
				pn.set(normals[iv * 3], normals[iv * 3 + 1], normals[iv * 3 + 2]);
				// Byte normals are scaled to unit-length floats here.
				pn.normalize();
				interleavedData[ii++] = pn.x;
				interleavedData[ii++] = pn.y;
				interleavedData[ii++] = pn.z;
			}
			
			// uvs exist once per vertex, so the same pair is repeated for every frame.
			interleavedData[ii++] = uvs[(iv % (vc)) * 2];
			interleavedData[ii++] = uvs[(iv % vc) * 2 + 1];
			
			if (colors != null) {
				// Bytes are read as unsigned, so 255 maps to 1.0 and 128 to about 0.502.
				interleavedData[ii++] = (float)(colors[iv * 4] & 0xff) / 255.0f;
				interleavedData[ii++] = (float)(colors[iv * 4 + 1] & 0xff) / 255.0f;
				interleavedData[ii++] = (float)(colors[iv * 4 + 2] & 0xff) / 255.0f;
				interleavedData[ii++] = (float)(colors[iv * 4 + 3] & 0xff) / 255.0f;
			}
			
			if (tangents != null) {
				interleavedData[ii++] = tangents[iv * 3];
				interleavedData[ii++] = tangents[iv * 3 + 1];
				interleavedData[ii++] = tangents[iv * 3 + 2];
			}
			
		}
		// The cache is keyed only on this flag. Changing tangents after a build does not trigger a
		// rebuild in getInterleaved.
		interleaved = includeNormals;
	}
	
	public int getVertexCount() {
		// Vertices in one frame. frameCount must be positive, since zero throws an integer
		// division error.
		return positions.length / 3 / frameCount;
	}
	
	public float[] getInterleaved(boolean includeNormals) {
		if (interleavedData == null || includeNormals != interleaved) {
			buildInterleaved(includeNormals);
		}
		return interleavedData;
	}
	
	public HashMap attributes;

}
