/*
 * Marks a start vertex, vertex count and index start within its owning mesh.
 */
package valrarix._engine30;

public class MeshRange {
	
	public int startVertex;
	public int vertexCount;
	public int indexStart;
	
	final Mesh owner;
	
	protected MeshRange(Mesh owner) {
		this.owner = owner;
		startVertex = 0;
		vertexCount = 0;
		indexStart = 0;
	}
	
	
}
