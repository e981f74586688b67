/*
 * Wraps one GL program built from a fixed pair of shader sources chosen by name. The constructor
 * compiles both shaders, links them, logs any failure and caches the location of every known
 * uniform and attribute. Callers then call use(), bind each mesh buffer to an attribute slot and
 * set uniforms by slot; a slot the shader doesn't declare resolves to -1. Both programs share a
 * vertex shader that blends two key frames by u_blend and passes view-space position and normal to
 * the lighting.
 */
package valrarix._engine30;

import android.opengl.GLES20;

import java.util.HashMap;

/**
 * A compiled shader program whose uniforms and vertex attributes are set by slot number.
 *
 * Uniform slots: 13 u_diffuse, 14 u_normals, 18 u_specular, 19 u_reflection (samplers, given a
 * texture unit), 20 u_mvp, 22 u_modelView, 30 u_eye, 32 u_light, 34 u_fade, 36 u_blend,
 * 38 u_shininess. Attribute slots: 0 a_position, 1 a_normal, 2 a_color, 3 a_tangent, 4 a_uv,
 * 5 a_position2 and 6 a_normal2 (the frame blended towards by u_blend). A slot the shader lacks is
 * skipped.
 */
public class Material {

	/**
	 * Slot numbers index uniformLocations, so they must stay below UNIFORMS.length, which is 40.
	 */
	public static final int MVP = 20;
	public static final int MODEL_VIEW = 22;
	public static final int BLEND = 36;

	/**
	 * The array is sparse by slot: null entries get no lookup and keep the location -1.
	 */
	private static final String[] UNIFORMS = new String[40];
	static {
		UNIFORMS[13] = "u_diffuse";
		UNIFORMS[14] = "u_normals";
		UNIFORMS[18] = "u_specular";
		UNIFORMS[19] = "u_reflection";
		UNIFORMS[MVP] = "u_mvp";
		UNIFORMS[MODEL_VIEW] = "u_modelView";
		UNIFORMS[30] = "u_eye";
		UNIFORMS[32] = "u_light";
		UNIFORMS[34] = "u_fade";
		UNIFORMS[BLEND] = "u_blend";
		UNIFORMS[38] = "u_shininess";
	}
	private static final String[] ATTRIBUTES = {
		"a_position", "a_normal", "a_color", "a_tangent", "a_uv", "a_position2", "a_normal2"
	};
	/**
	 * Component count per attribute slot, in the same order as ATTRIBUTES; for example, a_color
	 * has 4 and a_uv has 2.
	 */
	private static final int[] ATTRIBUTE_SIZES = { 3, 3, 4, 3, 2, 3, 3 };

	// Both materials share this: the two frames are blended, then lit in view space.
	private static final String VERTEX =
		"uniform mat4 u_mvp;\n" +
		"uniform mat4 u_modelView;\n" +
		"uniform float u_blend;\n" +
		"attribute vec3 a_position;\n" +
		"attribute vec3 a_normal;\n" +
		"attribute vec2 a_uv;\n" +
		"attribute vec3 a_position2;\n" +
		"attribute vec3 a_normal2;\n" +
		"varying vec2 v_uv;\n" +
		"varying vec3 v_normal;\n" +
		"varying vec3 v_position;\n" +
		"void main() {\n" +
		"	vec4 p = vec4(mix(a_position, a_position2, u_blend), 1.0);\n" +
		"	v_uv = a_uv;\n" +
		"	v_normal = (u_modelView * vec4(mix(a_normal, a_normal2, u_blend), 0.0)).xyz;\n" +
		"	v_position = (u_modelView * p).xyz;\n" +
		"	gl_Position = u_mvp * p;\n" +
		"}\n";

	// Body: diffuse map, tangent-space normal map (about a tangent made from the normal) and a
	// specular mask in the red channel.
	private static final String NORMALS_ANIM =
		"precision mediump float;\n" +
		"uniform sampler2D u_diffuse;\n" +
		"uniform sampler2D u_normals;\n" +
		"uniform sampler2D u_specular;\n" +
		"uniform vec3 u_light;\n" +
		"uniform vec3 u_eye;\n" +
		"uniform float u_shininess;\n" +
		"varying vec2 v_uv;\n" +
		"varying vec3 v_normal;\n" +
		"varying vec3 v_position;\n" +
		"void main() {\n" +
		"	vec3 n = normalize(v_normal);\n" +
		"	vec3 t = normalize(cross(n, abs(n.y) < 0.99 ? vec3(0.0, 1.0, 0.0) : vec3(1.0, 0.0, 0.0)));\n" +
		"	vec3 m = texture2D(u_normals, v_uv).xyz * 2.0 - 1.0;\n" +
		"	n = normalize(t * m.x + cross(n, t) * m.y + n * m.z);\n" +
		"	vec3 l = normalize(u_light - v_position);\n" +
		"	vec3 e = normalize(u_eye - v_position);\n" +
		"	float diffuse = max(dot(n, l), 0.0);\n" +
		"	float spec = pow(max(dot(reflect(-l, n), e), 0.0), u_shininess) * texture2D(u_specular, v_uv).r;\n" +
		"	vec4 base = texture2D(u_diffuse, v_uv);\n" +
		"	gl_FragColor = vec4(base.rgb * (0.3 + 0.7 * diffuse) + vec3(spec), base.a);\n" +
		"}\n";

	// Lens: colour map, specular mask in red, and the reflection map looked up by the reflected
	// view direction, faded by u_fade.
	private static final String EYES =
		"precision mediump float;\n" +
		"uniform sampler2D u_diffuse;\n" +
		"uniform sampler2D u_specular;\n" +
		"uniform sampler2D u_reflection;\n" +
		"uniform vec3 u_light;\n" +
		"uniform vec3 u_eye;\n" +
		"uniform float u_shininess;\n" +
		"uniform float u_fade;\n" +
		"varying vec2 v_uv;\n" +
		"varying vec3 v_normal;\n" +
		"varying vec3 v_position;\n" +
		"void main() {\n" +
		"	vec3 n = normalize(v_normal);\n" +
		"	vec3 l = normalize(u_light - v_position);\n" +
		"	vec3 e = normalize(u_eye - v_position);\n" +
		"	float mask = texture2D(u_specular, v_uv).r;\n" +
		"	vec2 r = reflect(-e, n).xy * 0.5 + 0.5;\n" +
		"	vec3 reflection = texture2D(u_reflection, r).rgb * mask * clamp(u_fade, 0.0, 1.0);\n" +
		"	float spec = pow(max(dot(reflect(-l, n), e), 0.0), u_shininess) * mask;\n" +
		"	vec4 base = texture2D(u_diffuse, v_uv);\n" +
		"	gl_FragColor = vec4(base.rgb * (0.3 + 0.7 * max(dot(n, l), 0.0)) + reflection + vec3(spec), base.a);\n" +
		"}\n";

	/**
	 * Keyed by material name; each value holds the vertex source, then the fragment source.
	 */
	private static final HashMap<String, String[]> SHADERS = new HashMap<String, String[]>();
	static {
		SHADERS.put("normals_anim", new String[] { VERTEX, NORMALS_ANIM });
		SHADERS.put("eyes", new String[] { VERTEX, EYES });
	}

	public final String name;
	private final int program;
	/**
	 * The index is the slot, and -1 means the program has no such name.
	 */
	private final int[] uniformLocations = new int[UNIFORMS.length];
	private final int[] attributeLocations = new int[ATTRIBUTES.length];

	/**
	 * Compiles and links the shaders named name. Needs the GL context current.
	 */
	Material(String name) {
		this.name = name;
		// An unknown name yields null, and the next line throws NullPointerException.
		String[] source = SHADERS.get(name);
		int vertex = compile(GLES20.GL_VERTEX_SHADER, source[0]);
		int fragment = compile(GLES20.GL_FRAGMENT_SHADER, source[1]);
		program = GL20.gl.glCreateProgram();
		GL20.gl.glAttachShader(program, vertex);
		GL20.gl.glAttachShader(program, fragment);
		GL20.gl.glLinkProgram(program);
		int[] status = new int[1];
		GL20.gl.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
		// A failed link is logged but not thrown, so construction carries on with the program as
		// it is.
		if (status[0] == 0) {
			Log2.error("Material " + name + " failed to link: " + GL20.gl.glGetProgramInfoLog(program));
		}
		// The linked program keeps the shaders; they go when it is deleted.
		GL20.gl.glDeleteShader(vertex);
		GL20.gl.glDeleteShader(fragment);
		// For example, slot 20 looks up u_mvp, while slot 21 has no name and stays -1 without a GL
		// call.
		for (int i = 0; i < UNIFORMS.length; i++) {
			uniformLocations[i] = UNIFORMS[i] == null ? -1 : GL20.gl.glGetUniformLocation(program, UNIFORMS[i]);
		}
		for (int i = 0; i < ATTRIBUTES.length; i++) {
			// An attribute the shader never reads may be optimised out and come back as -1, which
			// bindAttribute then skips.
			attributeLocations[i] = GL20.gl.glGetAttribLocation(program, ATTRIBUTES[i]);
		}
	}

	/**
	 * Returns the shader even when compilation fails; a shader that didn't compile also makes the
	 * later link fail.
	 */
	private int compile(int type, String source) {
		int shader = GL20.gl.glCreateShader(type);
		GL20.gl.glShaderSource(shader, source);
		GL20.gl.glCompileShader(shader);
		int[] status = new int[1];
		GL20.gl.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
		if (status[0] == 0) {
			Log2.error("Material " + name + " shader failed to compile: " + GL20.gl.glGetShaderInfoLog(shader));
		}
		return shader;
	}

	/**
	 * Makes this the current program with no vertex arrays enabled and no frame blending, so each
	 * draw enables only what its mesh binds.
	 */
	void use() {
		GL20.gl.glUseProgram(program);
		// Vertex array enable state belongs to the context, not the program, so arrays enabled by
		// an earlier draw stay on unless they are disabled here.
		for (int location : attributeLocations) {
			if (location >= 0) {
				GL20.gl.glDisableVertexAttribArray(location);
			}
		}
		// Setting a uniform needs this program in use, so it comes after glUseProgram; a blend of
		// 0 shows only a_position and a_normal.
		setFloat(BLEND, 0.0f);
	}

	/**
	 * Needs the GL context current; the material's program is gone afterwards.
	 */
	void unload() {
		GL20.gl.glDeleteProgram(program);
	}

	/**
	 * Used for sampler slots, where value is a texture unit index, for example 0 for GL_TEXTURE0.
	 */
	public void setInt(int slot, int value) {
		GL20.gl.glUniform1i(uniformLocations[slot], value);
	}

	/**
	 * These setters act on whichever program is in use, so use() must come first.
	 */
	public void setFloat(int slot, float value) {
		GL20.gl.glUniform1f(uniformLocations[slot], value);
	}

	public void setVec3(int slot, float x, float y, float z) {
		GL20.gl.glUniform3f(uniformLocations[slot], x, y, z);
	}

	public void setVec3(int slot, Vector3 v) {
		setVec3(slot, v.x, v.y, v.z);
	}

	/**
	 * Takes one 4x4 matrix of 16 floats, read from index 0.
	 */
	void setMatrix(int slot, float[] matrix) {
		GL20.gl.glUniformMatrix4fv(uniformLocations[slot], 1, false, matrix, 0);
	}

	/**
	 * Points the slot's attribute at offset bytes into buffer, with stride bytes between vertices
	 * (0 for tightly packed).
	 */
	public void bindAttribute(int slot, int buffer, int type, boolean normalized, int stride, int offset) {
		int location = attributeLocations[slot];
		if (location < 0) {
			return;
		}
		// The buffer is bound before the pointer call because the pointer's offset is taken
		// relative to the bound GL_ARRAY_BUFFER.
		GL20.gl.glBindBuffer(GLES20.GL_ARRAY_BUFFER, buffer);
		GL20.gl.glEnableVertexAttribArray(location);
		// The component count comes from the slot: slot 4 (a_uv), for example, reads 2 components,
		// which is 8 bytes per vertex with GL_FLOAT.
		GL20.gl.glVertexAttribPointer(location, ATTRIBUTE_SIZES[slot], type, normalized, stride, offset);
	}
}
