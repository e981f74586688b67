/*
 * Robolectric tests for the engine30 rendering helpers, each one checked on its own. The tests
 * cover the binary mesh reader and its fallback, KTX header parsing, texture-unit binding,
 * tangents and the interleaved vertex layout, animation frame stepping, scene slot reuse and
 * float-to-half conversion. Inputs are built in memory, as data streams or buffers, and GL calls
 * go to Robolectric's GLES20. The Units shadow records which texture each unit holds. Tests that
 * touch MeshManager, TextureManager or OrientationListener call AppContext.init first.
 */
package valrarix._engine30;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.opengl.GLES20;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class EngineTest {

	@Test
	public void modelFileReadsBackAndBadOnesFallBack() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		// Two frames and three vertices. Positions and normals each get 18 entries (2 × 3 × 3), so
		// position 17 reads 17f, normal 17 reads 17 - 9 = 8, and uv 5 reads 0.5. Colour byte 23
		// reads 200 + 23 = 223.
		out.writeInt(2); out.writeInt(3); out.writeInt(3); out.writeInt(1);
		for (int i = 0; i < 18; i++) out.writeFloat(i);
		for (int i = 0; i < 18; i++) out.writeByte(i - 9);
		for (int i = 0; i < 6; i++) out.writeFloat(i / 10f);
		out.writeShort(2); out.writeShort(1); out.writeShort(0);
		for (int i = 0; i < 24; i++) out.writeByte(200 + i);
		byte[] file = bytes.toByteArray();

		MeshData md = Mesh.readMeshData("m", new ByteArrayInputStream(file));
		assertEquals("m", md.name);
		assertEquals(2, md.frameCount);
		assertEquals(3, md.getVertexCount());
		assertEquals(17f, md.positions[17], 0f);
		assertEquals(8, md.normals[17]);
		assertEquals(0.5f, md.uvs[5], 0f);
		assertArrayEquals(new short[] { 2, 1, 0 }, md.indices);
		assertEquals((byte) 223, md.colors[23]);

		try {
			// A file one byte short fails with EOFException instead of giving a partial mesh.
			Mesh.readMeshData("cut", new ByteArrayInputStream(Arrays.copyOf(file, file.length - 1)));
			fail();
		} catch (EOFException expected) {
		}

		// Neither a raw resource nor an asset: the fallback triangle is filed under the name.
		AppContext.init(RuntimeEnvironment.getApplication());
		MeshManager meshes = new MeshManager();
		Mesh fallback = meshes.getMesh("no_such_model");
		assertEquals("no_such_model", fallback.name);
		// The fallback mesh has an index count of 6.
		assertEquals(6, fallback.indexCount);
		assertTrue(meshes.isLoaded("no_such_model"));
	}

	@Test
	public void orientationListenerIsMadeOnTheAppContext() {
		AppContext.init(RuntimeEnvironment.getApplication());
		OrientationListener listener = new OrientationListener();
		listener.enable();
		listener.disable();
	}

	private static ByteBuffer ktx(int internalFormat) {
		// A 64-byte header, then the 4-byte image size, then 16 data bytes.
		ByteBuffer b = ByteBuffer.allocate(64 + 4 + 16).order(ByteOrder.BIG_ENDIAN);
		b.put(new byte[] { -85, 75, 84, 88, 32, 49, 49, -69, 13, 10, 26, 10 });
		// The endianness value is written big-endian but the buffer is returned little-endian. The
		// reader first sees it byte-swapped and must switch the order before reading the other
		// fields.
		b.putInt(0x04030201);
		// type, type size, format, internal, base internal, 8x4, depth, array, faces, 1 level
		int[] fields = { 0, 1, 0, internalFormat, 0x1907, 8, 4, 0, 0, 1, 1, 0 };
		for (int f : fields) b.putInt(f);
		b.putInt(16);
		b.position(0);
		// Read in the other byte order: the endianness field must flip it.
		return b.order(ByteOrder.LITTLE_ENDIAN);
	}

	@Test
	public void ktxHeaderIsReadAndOnlyEtc1Passes() {
		KtxTextureLoader loader = new KtxTextureLoader();
		// Width 8 and height 4 come from the header fields. The header has one mip level, of 16
		// bytes, at offset 68 (64 header bytes plus the 4-byte size field).
		ByteBuffer etc1 = ktx(0x8D64);
		TextureData td = loader.loadTexture(etc1, true);
		assertEquals(8, td.width);
		assertEquals(4, td.height);
		KtxHeader header = new KtxHeader(etc1);
		assertEquals(1, header.mipLevels.length);
		assertEquals(16, header.mipLevels[0].size);
		assertEquals(68, header.mipLevels[0].offset);
		try {
			// Another internal format is rejected, and so is a buffer too short to hold a header.
			loader.loadTexture(ktx(0x1908), false);
			fail();
		} catch (RuntimeException expected) {
		}
		try {
			loader.loadTexture(ByteBuffer.allocate(8), false);
			fail();
		} catch (RuntimeException expected) {
		}
	}

	/** Robolectric's GLES20, keeping the texture each unit holds. */
	@Implements(GLES20.class)
	public static class Units extends ShadowGLES20 {
		/**
		 * active is the unit index, which is the argument minus GL_TEXTURE0. bound maps each unit
		 * to the texture id bound there last. Both are static and are never cleared between tests.
		 */
		static int active;
		static final HashMap<Integer, Integer> bound = new HashMap<Integer, Integer>();

		@Implementation
		protected static void glActiveTexture(int texture) {
			active = texture - GLES20.GL_TEXTURE0;
		}

		@Implementation
		protected static void glBindTexture(int target, int texture) {
			bound.put(active, texture);
		}
	}

	@Test
	@Config(shadows = Units.class)
	public void firstFrameAfterLoadPutsEachTextureOnItsUnit() {
		AppContext.init(RuntimeEnvironment.getApplication());
		TextureManager textures = new TextureManager();
		textures.bind("lens");
		textures.bind("lens_spec");
		// Setting nextUnit back to 0 stands for the start of the next frame. The same
		// unit-to-texture map after the rebinds shows that each texture goes back to the unit it
		// had in the first frame.
		HashMap<Integer, Integer> firstFrame = new HashMap<Integer, Integer>(Units.bound);
		textures.nextUnit = 0;
		textures.bind("lens");
		textures.bind("lens_spec");
		assertEquals(Units.bound, firstFrame);
	}

	@Test
	public void tangentsAndInterleavedLayout() {
		float[] pos = { 0, 0, 0, 1, 0, 0, 0, 1, 0 };
		// Normals of 127 point along +z. The triangle lies in z = 0 with u increasing along x, so
		// every tangent is (1, 0, 0).
		byte[] nrm = { 0, 0, 127, 0, 0, 127, 0, 0, 127 };
		float[] uvs = { 0, 0, 1, 0, 0, 1 };
		byte[] col = new byte[12];
		Arrays.fill(col, (byte) 128);
		// Colour bytes of 128 read as 128/255 ≈ 0.502, and 255 reads as 1. Byte 4 is the first
		// colour channel of vertex 1.
		col[4] = (byte) 255;
		MeshData md = new MeshData(pos, nrm, uvs, col, new short[] { 0, 1, 2 }, 1);
		md.computeTangents();
		assertArrayEquals(new float[] { 1, 0, 0, 1, 0, 0, 1, 0, 0 }, md.tangents, 1e-5f);

		// vertex 1: position, normal, uv, colour, tangent
		float[] all = md.getInterleaved(true);
		// Each vertex has 15 floats (3 position, 3 normal, 2 uv, 4 colour, 3 tangent), so 3
		// vertices give 45. Vertex 1 occupies indices 15 to 29.
		assertEquals(45, all.length);
		assertArrayEquals(new float[] { 1, 0, 0, 0, 0, 1, 1, 0, 1, 0.502f, 0.502f, 0.502f, 1, 0, 0 },
				Arrays.copyOfRange(all, 15, 30), 1e-3f);

		// The mesh points each attribute at the same places.
		final ArrayList<Integer> bound = new ArrayList<Integer>();
		Material mtl = new Material("eyes") {
			@Override
			public void bindAttribute(int slot, int buffer, int type, boolean normalized, int stride, int offset) {
				bound.addAll(Arrays.asList(slot, stride, offset));
			}
		};
		InterleavedMesh mesh = new InterleavedMesh();
		mesh.load(md, true);
		mesh.render(mtl, 0, 0, 0f);
		// Triples of slot, stride and offset. The stride is 60 bytes (15 floats). Slot 0 sits at
		// 0, slot 1 at 12, slot 4 at 24, slot 2 at 32 and slot 3 at 48, which matches the float
		// layout above.
		assertEquals(Arrays.asList(0, 60, 0, 1, 60, 12, 4, 60, 24, 2, 60, 32, 3, 60, 48), bound);
		assertEquals(3, mesh.indexCount);
	}

	@Test
	public void animPlayerHoldsOrWraps() {
		// Frames 0 to 20 over a length of 1f. For example, 0.37 gives 7.4, which is frame 7, next
		// frame 8, and fraction 0.4.
		AnimPlayer hold = new AnimPlayer(0, 20, 1f, false);
		AnimPlayer wrap = new AnimPlayer(0, 20, 1f, true);
		hold.update(0.37f);
		assertEquals(7, hold.getCurrentFrame());
		assertEquals(8, hold.getNextFrame());
		assertEquals(0.4f, hold.getFraction(), 1e-4f);
		hold.update(0.64f);
		wrap.update(1.01f);
		// At 1.01 the holding player stops at 20 with 20 next. The wrapping player is also at 20
		// but names 0 as next.
		assertEquals(20, hold.getCurrentFrame());
		assertEquals(20, hold.getNextFrame());
		assertEquals(20, wrap.getCurrentFrame());
		assertEquals(0, wrap.getNextFrame());

		hold.update(0.1f);
		// Further time leaves the holding player at 20. Both players report one loop, and the
		// wrapping one has moved on to frame 1.
		hold.update(5f);
		assertEquals(20, hold.getCurrentFrame());
		assertEquals(1, hold.getLoopCount());
		wrap.update(0.1f);
		assertEquals(1, wrap.getLoopCount());
		assertEquals(1, wrap.getCurrentFrame());
	}

	@Test
	public void sceneManagerReusesFreedSlots() {
		// Three slots. The fourth add fails while all three are in use.
		SceneManager scene = new SceneManager(3);
		SceneObject[] objs = new SceneObject[5];
		for (int i = 0; i < 5; i++) {
			objs[i] = new SceneObject();
			objs[i].name = "o" + i;
		}
		for (int i = 0; i < 3; i++) assertTrue(scene.add(objs[i]));
		assertFalse(scene.add(objs[3]));
		// A killed object disappears from findByName at once. Its slot is freed, and its manager
		// cleared, only at the next update.
		objs[1].kill();
		assertNull(scene.findByName("o1"));
		scene.update(0.1f);
		assertNull(objs[1].manager);
		assertTrue(scene.add(objs[3]));
		assertSame(scene, objs[3].manager);
		objs[2].kill();
		scene.update(0.1f);
		assertTrue(scene.add(objs[4]));
		assertSame(objs[4], scene.findByName("o4"));
		assertSame(objs[3], scene.findByName("o3"));
		// o0, o3 and o4 fill all three slots, so re-adding the killed o1 fails.
		assertFalse(scene.add(objs[1]));
	}

	@Test
	public void floatToHalf() {
		// 65504 is the largest finite half. 65520 and 1e6 become infinity (0x7C00). 2^-24 and
		// 2^-15 become subnormals, 1e-9 flushes to 0, and NaN gives 0x7E00.
		float[] in = { 1f, -2f, 0.1f, 65504f, 65520f, 1e6f, 0x1p-24f, 0x1p-15f, 1e-9f, 0f, Float.NaN };
		int[] half = { 0x3C00, 0xC000, 0x2E66, 0x7BFF, 0x7C00, 0x7C00, 0x0001, 0x0200, 0, 0, 0x7E00 };
		for (int i = 0; i < in.length; i++) {
			// The mask compares only the low 16 bits of the result.
			assertEquals("" + in[i], half[i], Utility.floatToHalf(in[i]) & 0xffff);
		}
	}
}
