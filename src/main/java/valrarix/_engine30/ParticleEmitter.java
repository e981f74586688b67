/*
 * Spawns, steps and draws a fixed pool of particles with one mesh, material and texture. update
 * fills free slots either with a one-off burst (pendingSpawns) or at a jittered interval while
 * emitting, steps live particles and advances a looping sprite frame. drawOriented binds material
 * and texture, builds the transform, renders the mesh at currentFrame, then draws each active
 * particle and unbinds the mesh. Subclasses hook in through onDraw, preDraw and onPostDraw.
 * getMaxParticles caps interval spawning.
 */
package valrarix._engine30;

public class ParticleEmitter {

	protected Color2 startPose;
	protected Color2 endPose;
	
	protected Color2[] poses;
	
	protected String meshName;
	protected String shaderName;
	protected String textureName;
	
	protected Vector3 direction;
	
	/**
	 * Blends a pose table evenly over tt from 0 to 1. With 5 poses and tt 0.6, frameNum is 2.4, so
	 * poses 2 and 3 are blended with weight 0.4. At tt 1 both indices clamp to 4 and the weight is
	 * 0.
	 */
	public static void interpolatePose(
			Color2 out,
			float tt,
			Color2[] poses) {
		
		int count = poses.length - 1;

		// Set the pose
		float frameNum = tt * (float) count;
		int frame1 = (int) frameNum;
		int frame2 = (int) frameNum + 1;
		if (frame1 >= count) frame1 = count;
		if (frame2 >= count) frame2 = count;
		float frameTime = frameNum - frame1;

		Color2.lerp(
				out, 
				poses[frame1], 
				poses[frame2], 
				frameTime);
		
	}	
	
	/**
	 * Seconds between interval spawns, how far a random shift can move each spawn, and the size of
	 * a one-off burst (burst mode when positive).
	 */
	protected float spawnInterval;
	protected float spawnJitter;
	protected int pendingSpawns;
	
	protected float spreadX;
	protected float spreadY;
	protected float spreadZ;
	
	protected Transform transform;
	
	/**
	 * 0 turns off the sprite-frame animation in update.
	 */
	protected int maxFrameIndex;
	protected float framesPerSecond;
	protected int frameOffset;
	
	protected float time;
	
	protected boolean rotateUpright;
	
	public boolean emitting;
	
	protected Particle[] particles;
	
	protected int currentFrame;
	
	protected int getMaxParticles() {
		return 32;
	}
	
	public void update(float dt) {
		
		int spawns = 0;
		
		if (emitting) {
			// Burst mode fills pendingSpawns slots in one update and clears emitting, so it fires
			// once. pendingSpawns itself is kept.
			if (pendingSpawns > 0) {
				spawns = pendingSpawns;
				emitting = false;
			} else {
				// Interval mode runs only while fewer than getMaxParticles particles are alive.
				// With zero jitter, interval 0.1 and a timer of 0.25, the loop gives two spawns
				// and leaves 0.05.
				if (aliveCount < getMaxParticles()) {
					spawnTimer += dt;
					while (spawnTimer + nextSpawnOffset > spawnInterval) {
						spawnTimer -= spawnInterval + nextSpawnOffset;
						nextSpawnOffset = Rng.range(-spawnJitter, spawnJitter);
						spawns++;
					}
				}
			}
		}
		
		for (int i = 0; i < particles.length; i++) {
			Particle p = particles[i];
			if (p.active) {
				// aliveCount drops when p.update returns false.
				if (!p.update(dt)) {
					// Particle is dead, count it
					aliveCount--;
				}
			} else {
				// Each free slot takes one spawn. Spawns left over once the free slots run out are
				// dropped at the end of this update.
				if (spawns > 0) {
					float pt = 0.001f;
					// Interval batches are staggered. Of 3 spawns, the first is aged 2 intervals,
					// the second 1, and the last 0.001 s, like every burst spawn.
					if (spawns > 1 && pendingSpawns == 0) {
						pt = spawnInterval * (spawns - 1);
					}
					initParticle(p);
					p.start();
					p.update(pt);
					aliveCount++;
					spawns--;
				}
			}
		}
		
		// The frame comes from total elapsed time, is shifted and wraps over 0..maxFrameIndex. 1.3
		// s at 10 fps with offset 2 and maxFrameIndex 7 gives 15 % 8 = 7.
		if (maxFrameIndex > 0) {
			elapsed += dt;
			currentFrame = (int) (elapsed * framesPerSecond);
			currentFrame += frameOffset;
			currentFrame = currentFrame % (maxFrameIndex + 1);
		}
		
		time += dt;
	}
	
	private float elapsed;
	private int aliveCount;
	private float spawnTimer;
	private float nextSpawnOffset;
	
	/**
	 * Without a transform, each axis is random within ±spread, and spreads of 0.01 or less give 0.
	 * With a transform, it is applied to the reset position.
	 */
	public void initParticle(Particle p) {
		p.reset();
		Vector3 pos = p.getPosition();
		
		if (transform == null) {
			pos.set(
					spreadX > 0.01f ? Rng.range(-spreadX, spreadX) : 0.0f,
					spreadY > 0.01f ? Rng.range(-spreadY, spreadY) : 0.0f,
					spreadZ > 0.01f ? Rng.range(-spreadZ, spreadZ) : 0.0f);
		} else {
			transform.apply(pos);
		}
		
		p.active = true;
	}
	
	protected void preDraw(RenderState rs) {
		
	}
	
	public void draw(
			RenderState rs, 
			float offsetX, 
			float offsetY, 
			float offsetZ) {
		drawOriented(rs, offsetX, offsetY, offsetZ, null);
	}
	
	public void drawOriented(
			RenderState rs,
			float offsetX,
			float offsetY,
			float offsetZ, 
			Vector3 groundUp) {
		
		Mesh m = rs.meshes.getMesh(meshName);
		
		Material mtl = rs.materials.getMaterial(shaderName);
		rs.useMaterial(mtl);
		
		rs.textures.bind(textureName);
		
		// Identity is used unless both groundUp and direction are set. draw and drawAtPoint pass
		// null, so they always start from identity.
		if (groundUp == null || direction == null) {
			rs.loadIdentity();
		} else {
			alignRotation(rs, groundUp);
		}
		
		if (rotateUpright) {
			
			// Turns about the z axis by the camera's yaw minus 90 degrees.
			rs.rotate(
					rs.getCamera().getAngles().getYaw() - 90.0f,
					0.0f,
					0.0f, 
					1.0f);
		}
		
		rs.translate(offsetX, offsetY, offsetZ);
		rs.applyTransform();
		
		onDraw(rs, mtl, m);
		
		// Renders the emitter's mesh once at currentFrame with no blend. For an InterleavedMesh
		// this only binds attributes and the index buffer that the particle draws below use.
		m.render(mtl, currentFrame, -1, 0.0f);
		
		for (int i = 0; i < particles.length; i++) {
			Particle p = particles[i];
			if (p.active) {
				p.draw(rs, mtl, m);
			}
		}
		
		m.unbind();
		
		onPostDraw(rs);
		
	}
	
	/**
	 * The default only calls preDraw, so an override that skips super loses preDraw.
	 */
	protected void onDraw(RenderState rs, Material mtl, Mesh m) {
		preDraw(rs);
	}

	protected void onPostDraw(RenderState rs) {
	}
	
	public void drawAtPoint(RenderState rs, Vector3 position) {
		drawOriented(rs, position.x, position.y, position.z, null);
	}
	
	private Vector3 tempAxis;
	
	/**
	 * The rotation takes direction onto normal. The axis is direction × normal, and the angle is
	 * acos of their dot product, turned into degrees. Direction (0,0,1) to normal (0,1,0) gives
	 * axis (-1,0,0) and 90 degrees.
	 */
	protected void alignRotation(RenderState rs, Vector3 normal) {
	
		// Created on first use and then reused on later calls.
		if (tempAxis == null) {
			tempAxis = new Vector3();
		}
		
		Vector3.cross(tempAxis, direction, normal);
		tempAxis.normalize();
		// Radians to degrees
		rs.setRotation(
				(float)Math.acos(normal.dot(direction)) * 57.295776f,
				tempAxis.x,
				tempAxis.y,
				tempAxis.z);
	}
	
	boolean dirty;

}
