package valrarix._engine30;

import android.content.res.Resources;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Set;

public class MeshManager {

	private HashMap meshes = new HashMap();
	
	private String lastMeshName = null;
	private Mesh lastMesh = null;
	
	/**
	 * Opens a raw resource by name first, then an asset with ".model" appended. A failure on the
	 * asset propagates as IOException.
	 */
	public static MeshData loadModelData(String resourceName) throws IOException {
		
		// Try to open file with raw name
		InputStream is;
		try {
			is = AppContext.openRawByName(resourceName);
		} catch (Resources.NotFoundException e) {
			// Try again with extension
			is = AppContext.openAsset(resourceName + ".model");
		}
		
		Log2.info("MeshManager reading " + resourceName);
		
		MeshData data;
		try {
			data = Mesh.readMeshData(resourceName, is);
		} finally {
			try {
				// A failure to close is ignored: the data has been read, or the read has failed.
				is.close();
			} catch (IOException nope) {
			}
		}
		
		return data;
	}
	
	/**
	 * One triangle listed in both windings (0,1,2 and 1,0,2) so it shows from either side. Every
	 * normal points along +x, and md.name is the requested name, so the triangle is filed under it.
	 */
	private synchronized MeshData createFallbackData(String name) {
		
		float pos[] = {
				-1.0f, 0, -1.0f,
				0, 0, 1.0f,
				1.0f, 0, -1.0f
		};
		
		byte nrm[] = new byte[3 * 3];
		nrm[0] = 127;
		nrm[3] = 127;
		nrm[6] = 127;
		
		float uvs[] = {
				-1.0f, -1.0f,
				0.0f, 1.0f,
				1.0f, -1.0f
		};

		short inx[] = new short[3 * 2];
		inx[0] = 0;
		inx[1] = 1;
		inx[2] = 2;
		inx[3] = 1;
		inx[4] = 0;
		inx[5] = 2;
		
		MeshData md = new MeshData(pos, nrm, uvs, null, inx, 1);		
		md.name = name;
		return md;
		
	}
	
	/**
	 * If the name is already registered, that mesh is returned and the passed mesh is not loaded.
	 * Otherwise single-frame data gets an InterleavedMesh. withTangents is passed on to load.
	 */
	public synchronized Mesh registerMesh(MeshData meshData, boolean withTangents, Mesh mesh) {
		Mesh m;
		
		if (this.isLoaded(meshData.name)) {
			m = getMesh(meshData.name);
		} else {
			if (mesh == null) {
				if (meshData.frameCount == 1) {
					m = new InterleavedMesh();	
				} else {
					m = new Mesh();
				}
			} else {
				m = mesh;
			}
			m.load(meshData, withTangents);
			meshes.put(meshData.name, m);
		}
		
		return m;
	}
	
	public synchronized Mesh loadMesh(String resourceName, boolean withTangents) {
		return loadMeshInto(resourceName, withTangents, null);
	}

	public synchronized Mesh loadMeshInto(String resourceName, boolean withTangents, Mesh mesh) {

		Mesh m;
		
		MeshData meshData;
		
		if (isLoaded(resourceName)) {
			// Already loaded
			Log2.info("MeshManager: Already loaded " + resourceName);
			m = getMesh(resourceName);
		} else {
		
			try {
				meshData = loadModelData(resourceName);
			} catch (Exception e) {
				Log2.error("MeshManager: ERROR opening " + resourceName);
				meshData = createFallbackData(resourceName);
			}
			
			m = registerMesh(meshData, withTangents, mesh);

		}
		
		return m;
	}
	
	public synchronized void unloadAll() {
		
		Log2.info("MeshManager unloading all meshes");
		
		for (String key : (Set<String>)meshes.keySet()) {
			Mesh m = (Mesh)meshes.get(key);
			m.unload();
		}
		
		meshes.clear();
		// Drops the cached last lookup so getMesh cannot return a mesh that has just been
		// unloaded.
		lastMeshName = null;
		lastMesh = null;
	}
	
	public boolean isLoaded(String resourceName) {
		return meshes.containsKey(resourceName);
	}
	
	public synchronized Mesh requireMesh(String resourceName) {
		return loadMeshInto(resourceName, false, null);
	}
	
	public Mesh getMesh(String resourceName) {
		Mesh m;
		
		// This is a reference comparison, so the shortcut only hits when the same String instance
		// is passed. Other calls fall through to the map lookup.
		if (resourceName == lastMeshName) {
			m = lastMesh;
		} else {
			m = (Mesh)meshes.get(resourceName);
			if (m == null) {
				// Load it
				Log2.info("MeshManager: Couldn't find " + resourceName + ", attempting to load...");
				// On a miss the mesh is loaded synchronously, using the fallback triangle if the
				// file cannot be opened.
				requireMesh(resourceName);
				m = (Mesh)meshes.get(resourceName);
			}
			lastMeshName = resourceName;
			lastMesh = m;
		}
		
		return m;
	}
	
}
