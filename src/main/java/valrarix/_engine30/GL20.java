/*
 * A singleton passthrough to GLES20, through which engine code reaches GL as GL20.gl. Each method
 * forwards its arguments unchanged and returns what GLES20 returns. None checks errors, so callers
 * poll glGetError or read status and info logs themselves. Every call needs a GL context current
 * on the calling thread.
 */
package valrarix._engine30;

import android.opengl.GLES20;

import java.nio.Buffer;
import java.nio.IntBuffer;

/**
 * The engine's GL entry point: each method is a call to android.opengl.GLES20 on the current
 * context.
 */
public class GL20 {

	/**
	 * Shared instance; GL20 has no fields of its own, and all state lives in the GL context.
	 */
	public static final GL20 gl = new GL20();

	public void glActiveTexture(int texture) {
		GLES20.glActiveTexture(texture);
	}

	public void glAttachShader(int program, int shader) {
		GLES20.glAttachShader(program, shader);
	}

	public void glBindBuffer(int target, int buffer) {
		GLES20.glBindBuffer(target, buffer);
	}

	public void glBindTexture(int target, int texture) {
		GLES20.glBindTexture(target, texture);
	}

	/**
	 * size is in bytes, not elements; for example, 100 float vec3 vertices need 1200.
	 */
	public void glBufferData(int target, int size, Buffer data, int usage) {
		GLES20.glBufferData(target, size, data, usage);
	}

	public void glClear(int mask) {
		GLES20.glClear(mask);
	}

	public void glClearColor(float red, float green, float blue, float alpha) {
		GLES20.glClearColor(red, green, blue, alpha);
	}

	public void glCompileShader(int shader) {
		GLES20.glCompileShader(shader);
	}

	/**
	 * imageSize is the byte size of the compressed data.
	 */
	public void glCompressedTexImage2D(int target, int level, int internalformat, int width, int height, int border, int imageSize, Buffer data) {
		GLES20.glCompressedTexImage2D(target, level, internalformat, width, height, border, imageSize, data);
	}

	public int glCreateProgram() {
		return GLES20.glCreateProgram();
	}

	public int glCreateShader(int type) {
		return GLES20.glCreateShader(type);
	}

	public void glDeleteBuffers(int n, int[] buffers, int offset) {
		GLES20.glDeleteBuffers(n, buffers, offset);
	}

	public void glDeleteProgram(int program) {
		GLES20.glDeleteProgram(program);
	}

	public void glDeleteShader(int shader) {
		GLES20.glDeleteShader(shader);
	}

	public void glDeleteTextures(int n, int[] textures, int offset) {
		GLES20.glDeleteTextures(n, textures, offset);
	}

	public void glDisable(int cap) {
		GLES20.glDisable(cap);
	}

	public void glDisableVertexAttribArray(int index) {
		GLES20.glDisableVertexAttribArray(index);
	}

	/**
	 * offset is a byte offset into the bound GL_ELEMENT_ARRAY_BUFFER, so an index buffer must be
	 * bound first.
	 */
	public void glDrawElements(int mode, int count, int type, int offset) {
		GLES20.glDrawElements(mode, count, type, offset);
	}

	public void glEnable(int cap) {
		GLES20.glEnable(cap);
	}

	public void glEnableVertexAttribArray(int index) {
		GLES20.glEnableVertexAttribArray(index);
	}

	public void glGenBuffers(int n, IntBuffer buffers) {
		GLES20.glGenBuffers(n, buffers);
	}

	public void glGenTextures(int n, int[] textures, int offset) {
		GLES20.glGenTextures(n, textures, offset);
	}

	/**
	 * Returns -1 for an attribute the program lacks or doesn't use.
	 */
	public int glGetAttribLocation(int program, String name) {
		return GLES20.glGetAttribLocation(program, name);
	}

	public int glGetError() {
		return GLES20.glGetError();
	}

	/**
	 * Results are written into params from offset on; GL_LINK_STATUS, for example, writes one int
	 * that is 0 on failure.
	 */
	public void glGetProgramiv(int program, int pname, int[] params, int offset) {
		GLES20.glGetProgramiv(program, pname, params, offset);
	}

	public String glGetProgramInfoLog(int program) {
		return GLES20.glGetProgramInfoLog(program);
	}

	public void glGetShaderiv(int shader, int pname, int[] params, int offset) {
		GLES20.glGetShaderiv(shader, pname, params, offset);
	}

	public String glGetShaderInfoLog(int shader) {
		return GLES20.glGetShaderInfoLog(shader);
	}

	/**
	 * Returns -1 for a name the linked program lacks or optimised away; GL ignores uniform writes
	 * to -1.
	 */
	public int glGetUniformLocation(int program, String name) {
		return GLES20.glGetUniformLocation(program, name);
	}

	public void glLinkProgram(int program) {
		GLES20.glLinkProgram(program);
	}

	public void glShaderSource(int shader, String string) {
		GLES20.glShaderSource(shader, string);
	}

	public void glTexParameteri(int target, int pname, int param) {
		GLES20.glTexParameteri(target, pname, param);
	}

	public void glUniform1f(int location, float x) {
		GLES20.glUniform1f(location, x);
	}

	public void glUniform1i(int location, int x) {
		GLES20.glUniform1i(location, x);
	}

	public void glUniform3f(int location, float x, float y, float z) {
		GLES20.glUniform3f(location, x, y, z);
	}

	/**
	 * transpose false means value is column-major, the layout android.opengl.Matrix produces.
	 */
	public void glUniformMatrix4fv(int location, int count, boolean transpose, float[] value, int offset) {
		GLES20.glUniformMatrix4fv(location, count, transpose, value, offset);
	}

	public void glUseProgram(int program) {
		GLES20.glUseProgram(program);
	}

	/**
	 * This overload reads offset as bytes into the bound GL_ARRAY_BUFFER, so a buffer must be
	 * bound before the call.
	 */
	public void glVertexAttribPointer(int indx, int size, int type, boolean normalized, int stride, int offset) {
		GLES20.glVertexAttribPointer(indx, size, type, normalized, stride, offset);
	}

	public void glViewport(int x, int y, int width, int height) {
		GLES20.glViewport(x, y, width, height);
	}

	/**
	 * True when the context takes half-float vertex attributes (GL_OES_vertex_half_float). With no
	 * current context the extension string is null and the answer is false.
	 */
	public boolean supportsHalfFloat() {
		String extensions = GLES20.glGetString(GLES20.GL_EXTENSIONS);
		return extensions != null && extensions.contains("GL_OES_vertex_half_float");
	}
}
